package dev.telverio.craftahead.storage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls methods of other mods' storage classes by name, without a compile-time dependency. */
public final class StorageReflection {
    private StorageReflection() {}

    /**
     * Calls the first public method with this name and arity whose parameters accept the
     * arguments. An int parameter also accepts an Integer, and a null argument never matches. A
     * Class target makes the call static. The result is null when the target is null or no method
     * matches. Reflective failures are rethrown unchecked.
     */
    public static Object call(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        Class<?> type = target instanceof Class<?> cls ? cls : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < args.length; i++) {
                Class<?> parameter = method.getParameterTypes()[i];
                if (!parameter.isInstance(args[i]) && !(parameter == int.class && args[i] instanceof Integer)) {
                    match = false;
                }
            }
            if (match) {
                try {
                    return method.invoke(target instanceof Class ? null : target, args);
                } catch (InvocationTargetException failure) {
                    if (failure.getCause() instanceof RuntimeException runtime) throw runtime;
                    if (failure.getCause() instanceof Error error) throw error;
                    throw new IllegalStateException(failure.getCause());
                } catch (IllegalAccessException failure) {
                    throw new IllegalStateException(failure);
                }
            }
        }
        return null;
    }
}
