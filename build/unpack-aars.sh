#!/usr/bin/env bash
# Puts the AARs that maven-dependency-plugin copied into $1 onto a class path folder ($2): each AAR's
# classes.jar and libs/*.jar are unzipped there (Maven never puts an AAR on a class path itself).
# With a third argument (a work folder) it also builds the resource table with Debian's aapt from the
# app's manifest and res/ and every library's res/, writing R.java for the app and for each library
# package into $3/r and the table into $3/resources.ap_ (Robolectric reads it).
set -euo pipefail
aars=$1 classes=$2 work=${3:-}
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes"
x=${work:-$classes/../aar-x}/x
mkdir -p "$x"
for a in "$aars"/*.aar; do
  d="$x/$(basename "$a" .aar)"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$classes"
  done
done
[ -n "$work" ] || exit 0
rm -rf "$work/res" "$work/r" && mkdir -p "$work/res" "$work/r"
args=() pkgs=()
for d in "$x"/*/; do
  n=$(basename "$d")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  cp -r "$d/res" "$work/res/$n"
  # Two things this aapt (v1, API 29 framework) can't read in newer library resources.
  find "$work/res/$n" -name '*.xml' -path '*values*' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
  args+=(-S "$work/res/$n")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$work/r" --extra-packages "$extra" -F "$work/resources.ap_"
