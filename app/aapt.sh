#!/bin/sh
# Builds the resource apk and every R class (the app's and the libraries', with the same ids) with
# Debian's aapt v1 against its API 29 framework. $1: this module, $2: the AARs that
# android-libs/unpack.sh unpacked. A library gets an R when its R.txt lists symbols;
# com.google.accompanist.drawablepainter keeps its R.java in src/main/java.
set -e
app=$1
res=""
pkgs=""
for d in $(ls -d "$2"/*/ | sort); do
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -s "$d/R.txt" ] && [ -n "$p" ] && [ "$p" != com.google.accompanist.drawablepainter ]; then pkgs="$pkgs:$p"; fi
done
mkdir -p "$app/target/generated-sources/r"
# shellcheck disable=SC2086
aapt package -f --auto-add-overlay --no-version-vectors -M "$app/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$app/src/main/res" $res \
  -F "$app/target/resources.ap_" -m -J "$app/target/generated-sources/r" \
  --custom-package de.valvitor --extra-packages "${pkgs#:}"
