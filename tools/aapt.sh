#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt: R classes (the app's three R packages and each
# library's) and the resources apk that Robolectric loads through test_config.properties.
# Also unpacks each AAR (Maven puts none on a class path) and copies its classes.jar into the classes dir.
# Usage: aapt.sh <dir of the AAR files> <classes dir> <build dir>
set -euo pipefail
aars=$1; classes=$2; out=$3; root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes"
for f in "$aars"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    (cd "$classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
  fi
done
gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$out/test-classes/com/android/tools"
res=(-S "$root/src/main/res"); pkgs=com.norvero.smarthome:com.telletor.tydom.contract
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --custom-package com.telletor.tydom.app --extra-packages "$pkgs"
# the committed com.norvero.smarthome.Manifest stays the one in the build
find "$gen" -name Manifest.java -delete
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.norvero.smarthome
PROPS
