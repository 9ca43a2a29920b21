#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AAR dependencies
# onto the class path, makes R.java and the resource APK with Debian's aapt, writes the
# Robolectric test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar-x
if [ ! -f $t/aar-x/.done ]; then
  for a in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -d $t/classes -x "META-INF/*" >/dev/null 2>&1 || [ $? = 11 ]; }
    done
  done
  touch $t/aar-x/.done
fi
res=(-S src/main/res); pkgs=()
for d in $t/aar-x/*/; do
  case "$d" in */androidx.*) continue;; esac  # their resources repeat the support library's
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=com.elralix.android.tracker
PROPS
