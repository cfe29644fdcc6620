#!/usr/bin/env bash
# Runs the mod's self-test on a fresh world: selftest/run.sh [sky|sky.shared|structures|replace]... [bands=a:b,c:d]
# Prints the SELFTEST lines; exits 0 only on SELFTEST PASSED.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25* | head -n 1)
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
if [ ! -f "$root/mod/target/classpath.txt" ] || [ -n "$(find "$root/src/main" "$root/stubs/src" -newer "$root/mod/target/classpath.txt" -print -quit)" ]; then
    (cd "$root" && mvn -q -B -DskipTests package)
fi

opts=(-Dcustomchunks.selftest=true -Dcustomchunks.identity.mods=customchunks)
for word in "$@"; do
    case "$word" in
        bands=*) opts+=("-Dcustomchunks.selftest.bands=${word#bands=}") ;;
        sky|sky.shared|structures|replace) opts+=("-Dcustomchunks.selftest.$word=true") ;;
        *) echo "unknown self-test word: $word" >&2; exit 2 ;;
    esac
done

# A fresh world each run: the self-test compares newly generated chunks only.
work="$root/selftest/work"
rm -rf "$work" && mkdir -p "$work/world/datapacks/control/data/customchunks/dimension"
pack="$work/world/datapacks/control"
echo '{"pack": {"description": "self-test control dimensions", "pack_format": 80}}' > "$pack/pack.mcmeta"
# The overworld's own generator and type, to compare a replaced overworld band against.
cat > "$pack/data/customchunks/dimension/control_overworld.json" <<'JSON'
{
  "type": "minecraft:overworld",
  "generator": {
    "type": "minecraft:noise",
    "biome_source": {"type": "minecraft:fixed", "biome": "minecraft:plains"},
    "settings": "minecraft:overworld"
  }
}
JSON

cd "$work"
log="$work/server.log"
java "${opts[@]}" -cp "$root/mod/target/classes:$(cat "$root/mod/target/classpath.txt")" \
    net.fabricmc.loader.impl.launch.Launch server < /dev/null > "$log" 2>&1 || true
grep 'SELFTEST' "$log" || { tail -n 40 "$log"; exit 1; }
grep -q 'SELFTEST PASSED' "$log"
