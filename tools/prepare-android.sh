#!/usr/bin/env bash
# Called by Maven in generate-sources, with the build folder as $1: unpacks the AARs that
# copy-dependencies put in aars/, runs aapt on the app's manifest and resources, and writes the
# file through which Robolectric finds them.
set -euo pipefail
top=$(pwd)
cd "$1"
rm -rf unpacked && mkdir -p unpacked classes test-classes generated-sources/r
res=()
packages=()
for aar in $(find aars -name '*.aar' | sort); do
  dir=unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$OLDPWD/$aar")
  case "$aar" in aars/test/*) out=test-classes ;; *) out=classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$OLDPWD/$jar")
  done
  if [ "$out" = classes ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$top/src/main/res" "${res[@]}" \
  "${extra[@]}" -J generated-sources/r -F resources.ap_
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=com.dalvomex.word.search
PROPS
