#!/usr/bin/env bash
# Starts the example: the stand-in host with the mod loaded. It reads one player action a line from standard input.
# Run it under a display: xvfb-run -a ./example.sh < actions.txt
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests >&2
mvn -B -q -pl stubs dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
cp="mod/target/classes:stubs/target/classes:$(cat stubs/target/classpath.txt)"
exec java -javaagent:stubs/target/craftahead-stubs-1.0.0-agent.jar -cp "$cp" standin.Example "$@"
