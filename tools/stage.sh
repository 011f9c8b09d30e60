#!/usr/bin/env bash
# Staged compile: links the listed parts of src/main/java (folders or files, relative to it) into
# <build-dir>/staged, the one source root kotlinc and javac compile until the whole tree builds.
# Usage: stage.sh <project-dir> <build-dir> <path>...
set -euo pipefail
PROJ=$1; OUT=$2; shift 2
rm -rf "$OUT/staged"; mkdir -p "$OUT/staged"
for p in "$@"; do
  mkdir -p "$OUT/staged/$(dirname "$p")"
  cp -rs "$PROJ/src/main/java/$p" "$OUT/staged/$p"
done
