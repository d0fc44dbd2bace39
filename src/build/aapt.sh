#!/bin/bash
# usage: aapt.sh BASEDIR TARGETDIR
# Explodes the AARs that maven-dependency-plugin copied into TARGET/aar-files/{main,test},
# puts their classes into TARGET/aar-classes / TARGET/aar-test-classes, then runs aapt.
set -euo pipefail
BASE=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
explode() { # $1 = dir with .aar files, $2 = classes dir
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    # test-scope copy also contains the main AARs: skip those
    [ "$1" != "$T/aar-files/main" ] && [ -e "$T/aar-files/main/$(basename "$a")" ] && continue
    d="$T/aar/$(basename "$a" .aar)"
    mkdir -p "$d"; (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$j"); done
    # aapt1 does not know the aapt2 short form <id name="x"/>: rewrite to <item type="id" .../>
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  done
  rm -rf "$2/META-INF"
}
# re-explode only when the set of AAR files (names carry versions) changed
SIG=$(ls "$T/aar-files/main" "$T/aar-files/test" | md5sum)
if [ "$SIG" != "$(cat "$T/aar/.sig" 2>/dev/null)" ]; then
  rm -rf "$T/aar" "$T/aar-classes" "$T/aar-test-classes"
  explode "$T/aar-files/main" "$T/aar-classes"
  explode "$T/aar-files/test" "$T/aar-test-classes"
  echo "$SIG" > "$T/aar/.sig"
fi
RES=(-S "$BASE/src/main/res")
PKGS=(com.telrorio.aboutus)
for a in "$T"/aar-files/main/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
mkdir -p "$T/generated-sources/r"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
echo "aapt: ${#RES[@]} -S args; extra packages: $EXTRA"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${RES[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"
