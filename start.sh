#!/usr/bin/env bash
# Builds, then starts the stand-in dedicated server (or with `client`, the text client) with the mod in run/.
# Extra JVM options (system properties such as -Dcustomchunks.selftest=true) come from JAVA_OPTS.
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25* | head -n 1)
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
mvn -q -B -DskipTests package
side=${1:-server}
[ $# -gt 0 ] && shift
mkdir -p run/world/datapacks
if [ -d example ]; then rm -rf run/world/datapacks/example && cp -r example run/world/datapacks/example; fi
cd run
exec java ${JAVA_OPTS:-} -cp "../mod/target/classes:$(cat ../mod/target/classpath.txt)" \
    net.fabricmc.loader.impl.launch.Launch "$side" "$@"
