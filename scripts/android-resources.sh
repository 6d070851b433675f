#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar/files, puts their classes into target/classes
# (the app's class path, as an APK carries its libraries), links the app's and the libraries' resources with aapt into R classes and
# target/resources.ap_, and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aar=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$aar/unpacked" "$gen"
mkdir -p "$aar/unpacked" "$gen" "$target/classes"
res_args=(-S src/main/res)
packages=com.garvetia.vitoria.yahoo
for file in "$aar"/files/*.aar; do
    name=$(basename "$file" .aar)
    dir=$aar/unpacked/$name
    unzip -q -o "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages=$packages:$package
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$packages"
# The committed com/garvetia/Manifest.java is the only Manifest class.
find "$gen" -name Manifest.java -delete

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.garvetia
PROPS
