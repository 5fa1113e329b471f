#!/usr/bin/env bash
# Build step (process-classes): copies the classes that kotlinc made from the .kt files under src/main/java
# to target/kotlin-out (marked by .keep), so that a javac run over the Java sources alone, as the check of
# the exclude list does, finds the Kotlin classes the Java code calls.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/kotlin-out; mkdir -p target/kotlin-out; touch target/kotlin-out/.keep
find src/main/java -name '*.kt' | while read -r kt; do
  dir=$(dirname "${kt#src/main/java/}")
  for class in target/classes/"$dir"/*.class; do
    # a class file names its source file
    if [ -f "$class" ] && grep -qaF "$(basename "$kt")" "$class"; then
      mkdir -p target/kotlin-out/"$dir"; cp "$class" target/kotlin-out/"$dir"/
    fi
  done
done
exit 0
