#!/usr/bin/env bash
# Starts the example: the stand-in host with the mod loaded. It reads one player action a line from standard input.
# Run it under a display: xvfb-run -a ./example.sh < actions.txt
set -euo pipefail
cd "$(dirname "$0")"
log=$(mktemp)
if ! mvn -B -q package -DskipTests >"$log" 2>&1 \
    || ! mvn -B -q -pl stubs dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >>"$log" 2>&1; then
  cat "$log" >&2
  exit 1
fi
rm -f "$log"
cp="mod/target/classes:stubs/target/classes:$(cat stubs/target/classpath.txt)"
exec java -javaagent:stubs/target/craftahead-stubs-1.0.0-agent.jar -cp "$cp" standin.Example "$@"
