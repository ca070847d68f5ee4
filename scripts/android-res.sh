#!/usr/bin/env bash
# Android resources for the Maven build (run in generate-sources):
# unpacks each AAR in target/aar, puts its classes on the class path (target/classes),
# and links the app's resources and assets with the AARs' through Debian's aapt, which writes the R classes
# and the resource package that Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}     # the build directory
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/test-libs" "$t/generated-sources/r" "$t/res"
res_args=()
packages=com.att.encore
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  if [[ $name == monitor-* || $name == espresso-* ]]; then   # Robolectric's own: the tests' class path only
    cp "$dir/classes.jar" "$t/test-libs/${name%%-[0-9]*}.jar"
    continue
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_args[@]}" \
  --extra-packages "$packages" -I "$framework" -F "$t/res/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$t" && pwd)/res/resources.ap_
android_custom_package=com.att.android.tablet.attmessages
PROPS
