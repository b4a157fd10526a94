#!/bin/bash
# Run by Maven (generate-sources) after dependency:copy-dependencies put the AARs in
# target/aar-files/<scope>. Unpacks each AAR, puts its classes on the class path (test scope in
# target/test-classes), makes R for the app and the libraries with Debian's aapt, and tells
# Robolectric where the manifest and the resource apk lie.
set -e
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aar-files/*/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    out=$t/classes
    [ "$(basename "$(dirname "$aar")")" = test ] && out=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt v1 reads no <id name="x"/>.
        sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$dir"/res/values/values.xml
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/res.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/res.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
