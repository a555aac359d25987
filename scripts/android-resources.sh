#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR and apklib dependencies that
# maven-dependency-plugin copied to target/aars, puts their classes in target/classes, and runs aapt
# over the app's and the libraries' resources to make the R classes and target/resources.ap_.
# It also writes Robolectric's test_config.properties so that tests find those resources.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/unpacked" "$T/generated-sources/r" "$T/generated-sources/apklib"
mkdir -p "$T/unpacked" "$T/classes" "$T/generated-sources/r" "$T/generated-sources/apklib" "$T/test-classes/com/android/tools"
res_args=()
packages=()
for lib in "$T"/aars/*.aar "$T"/aars/*.apklib; do
  true
  name=$(basename "$lib"); dir="$T/unpacked/${name%.*}"
  mkdir -p "$dir" && unzip -qo "$lib" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/libs" ]; then for j in "$dir"/libs/*.jar; do unzip -qo "$j" -d "$T/classes"; done; fi
  case "$lib" in *.apklib) cp -r "$dir/src/." "$T/generated-sources/apklib/";; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/R.txt" ] || [[ "$lib" == *.apklib ]]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
