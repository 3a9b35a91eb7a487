#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, then compiles src/main/res with every AAR's res/
# into R classes (the app's and each library's package) and into target/app.ap_, the resource file that
# Robolectric reads. Maven runs it in generate-sources.
set -e
base=$1; out=$base/target
res=(-S "$base/src/main/res"); pk=()
for f in "$out"/aar-files/*.aar; do
  d=$out/aar/$(basename "$f" .aar)
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$f")
  case "$d" in */androidx.test__*) continue;; esac
  m=$d/AndroidManifest.xml
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pk+=("$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)")
done
pk+=(com.miguelcatalan.materialsearchview)  # the R of the stand-in in stubs/android
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/app.ap_" \
  --extra-packages "$(IFS=:; echo "${pk[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.weldenia.app_1cuc\n' \
  "$out/app.ap_" "$base/src/main/AndroidManifest.xml" > "$out/test-classes/com/android/tools/test_config.properties"
