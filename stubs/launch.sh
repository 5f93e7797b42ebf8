#!/usr/bin/env bash
# Starts the mod under the stand-in host: the built mod jar, the stand-in and the run-time libraries.
# Usage: stubs/launch.sh [GAME_DIR] [-Dname=value ...]   (build first: see the README)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
java=$(ls -d /usr/lib/jvm/temurin-25-jdk-*/bin/java | head -n 1)
jar=$(ls "$root"/target/betterhitsounds-*.jar | head -n 1)
dir=. props=()
for arg in "$@"; do
    case "$arg" in
        -D*) props+=("$arg") ;;
        *) dir=$arg ;;
    esac
done
mkdir -p "$dir" && cd "$dir"
export ALSA_CONFIG_PATH="$root/stubs/asound.conf"
exec "$java" "${props[@]}" -cp "$jar:$(cat "$root/target/classpath.txt")" standin.Launcher
