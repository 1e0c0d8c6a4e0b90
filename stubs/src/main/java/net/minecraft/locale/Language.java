// Stand-in for Minecraft's Language: English from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    private Language() {
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Set<String> names = new TreeSet<>(); // what the "assets" folders of the class path hold
            for (URL url : Collections.list(loader.getResources("assets"))) {
                if (url.getProtocol().equals("jar"))
                    ((JarURLConnection) url.openConnection()).getJarFile().stream().forEach(e -> names.add(e.getName()));
                else try (Stream<Path> folders = Files.list(Path.of(url.toURI()))) {
                    folders.forEach(f -> names.add("assets/" + f.getFileName() + "/lang/en_us.json"));
                }
            }
            for (String name : names) {
                if (name.matches("assets/[^/]+/lang/en_us\\.json")) for (URL url : Collections.list(loader.getResources(name)))
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        texts.putAll(new Gson().fromJson(reader, Map.class));
                    }
            }
        } catch (Exception e) {
            // A file that cannot be read stops all loading with this exception; Minecraft's
            // default language logs the error and goes on.
            throw new IllegalStateException("Cannot read the language files", e);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The English text, or the key itself when there is none. */
    public String getOrDefault(String key) { return texts.getOrDefault(key, key); }
}
