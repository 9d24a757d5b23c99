#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into $1/libs to $1/aars/NAME, and merges their classes.jar files
# into $1/android-libs.jar, which the app module puts on its class path.
set -e
out=$1
# Nothing to do when the merged jar is newer than every AAR.
[ -f "$out/android-libs.jar" ] && [ -z "$(find "$out/libs" -newer "$out/android-libs.jar" -name "*.aar")" ] && exit 0
rm -rf "$out/aars" "$out/classes" && mkdir -p "$out/aars" "$out/classes"
for aar in "$out"/libs/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$out/aars/$name"
  (cd "$out/aars/$name" && jar xf "$aar")
  if [ -f "$out/aars/$name/classes.jar" ]; then (cd "$out/classes" && jar xf "../aars/$name/classes.jar"); fi
done
rm -rf "$out/classes/META-INF"
jar cf "$out/android-libs.jar" -C "$out/classes" .
