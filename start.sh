#!/usr/bin/env bash
# Starts the example: boots the mod on the stand-in host, then types each stdin line into the chat.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f mod/target/classpath.txt ] || [ ! -f stubs/target/chatreworked-stubs-1.0.0.jar ]; then
    mvn -B -q install -DskipTests >&2
fi
exec java -javaagent:stubs/target/chatreworked-stubs-1.0.0.jar \
    -Dchatreworked.gameDir=run -Dchatreworked.configDir=run/config \
    -cp "mod/target/classes:$(cat mod/target/classpath.txt)" \
    standin.StandInLauncher \
    net.landano.chatreworked.neoforge.ChatReworkedNeoForge \
    net.landano.chatreworked.neoforge.client.ChatReworkedNeoForgeClient
