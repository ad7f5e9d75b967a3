#!/usr/bin/env bash
# Starts the mod as a server does: builds, then runs the stand-in launcher with the mixin agent and
# reads console commands from standard input until it ends.
# Settings: SIDE=client also applies the client mixins; WORLD=<folder> picks the world (default ./world).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
(cd stubs && mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt)
exec java -javaagent:stubs/target/mdfix-stubs-1.0.0.jar -Dloader.side="${SIDE:-server}" -Dworld.dir="${WORLD:-world}" \
    -cp "target/mdfix-1.0.0.jar:stubs/target/mdfix-stubs-1.0.0.jar:$(cat stubs/target/classpath.txt)" \
    net.neoforged.fml.loading.ServerLauncher
