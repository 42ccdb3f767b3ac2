#!/bin/sh
# Unzips the AARs that Maven copied to $1/aars: their classes (and libs/*.jar) into $1/classes, which
# becomes this module's jar, and the rest into $1/aar/<name> for aapt. aapt v1 (Android 10) can't read
# two forms in the AARs' values: `<attr name="android:lStar"/>` (API 31) becomes the local attr
# `android_lStar`, which keeps the R field ColorStateListItem_android_lStar, and `<id name="x"/>`
# becomes `<item type="id" name="x"/>`.
set -e
cd "$1"
mkdir -p classes aar
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf "aar/$n"
  mkdir -p "aar/$n"
  unzip -qo "$f" -d "aar/$n"
  for j in "aar/$n/classes.jar" aar/"$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes -x 'META-INF/MANIFEST.MF' 'module-info.class'; fi
  done
  for x in aar/"$n"/res/values*/*.xml; do
    if [ -f "$x" ]; then
      sed -i -e 's|<attr name="android:lStar" */>|<attr name="android_lStar" format="float"/>|g' \
        -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' "$x"
    fi
  done
done
