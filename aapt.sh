#!/usr/bin/env bash
# Run by Maven (generate-sources): opens the AARs that copy-dependencies put in target/aars,
# unpacks their classes, makes R and the resource package with Debian's aapt, and writes the
# config that Robolectric reads to find them.
set -e
cd target/aars
for a in */*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
for j in compile/*/classes.jar compile/*/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d ../classes -x 'META-INF/*'; done
for j in test/*/classes.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d ../test-classes -x 'META-INF/*'; done
res=; packages=
for d in compile/*/; do
  [ ! -d "$d/res" ] || res="$res -S target/aars/$d/res"
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
cd ../..
mkdir -p target/generated-sources/r target/assets target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A target/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$packages" -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.milero.app.dolan\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/assets" "$PWD/target/resources.ap_" \
  > target/test-classes/com/android/tools/test_config.properties
