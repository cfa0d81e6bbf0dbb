#!/usr/bin/env bash
# Android build steps Maven has no plugin for: the AARs' classes onto the class path,
# aapt's R classes and resource package, and Robolectric's test_config.properties.
# Usage: tools/android-build.sh <maven target dir>   (run by the pom at generate-sources)
set -euo pipefail
T="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: src/main/java less the first-commit files not yet compiled.
rm -rf "$T/src-main"
cp -r src/main/java "$T/src-main"
{ grep -v '^\s*\(#\|$\)' "${NYC_LIST:-tools/not-yet-compiled.txt}" || true; } | while read -r f; do rm -f "$T/src-main/$f"; done

# 2. AARs: classes.jar and libs/*.jar onto the (test) class path; res dirs and packages for aapt.
unpack() { # <aar dir> <classes dir>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/x/$(basename "$aar" .aar)"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qqo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' || [ $? -eq 11 ]; fi
    done
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

res_args=(); pkgs=()
for aar in "$T"/aar/main/*.aar; do
  d="$T/aar/x/$(basename "$aar" .aar)"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res"); pkgs+=("$pkg")
  fi
done

# 3. aapt: R for the app and every library package, and the resource package Robolectric reads.
gen="$T/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
rm -rf "$T/assets"; mkdir -p "$T/assets/echarts/js"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
unzip -qqjo "$T/tools/echarts.jar" '*/dist/echarts.min.js' -d "$T/assets/echarts/js"
assets=(-A "$T/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I "$FRAMEWORK" "${assets[@]}" -J "$gen" -F "$T/resources.ap_"
# com.zenbeza.pangu.Manifest is checked in.
rm -f "$gen/com/zenbeza/pangu/Manifest.java"

# 4. Robolectric's binary resource mode.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenbeza.pangu
PROPS
