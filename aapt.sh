#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aar
# (classes into target/classes, test-only AARs into target/aar-test/classes), then runs Debian's aapt
# over the app's and the AARs' resources to make R and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x $T/aar-test/classes $T/generated-sources/r
mkdir -p $T/classes $T/aar-test/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for a in $T/aar/*.aar; do
  d=$T/aar/x/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $T/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
for a in $T/aar-test/*.aar; do
  d=$T/aar-test/x/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/aar-test/classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/salestrack.ap_ --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_custom_package=com.ixvelor.salestrack\n' "$(cd $T && pwd)/salestrack.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
