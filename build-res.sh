#!/bin/bash
# Run by Maven (generate-sources). Unpacks the AndroidX AARs that Maven copied to target/aar and
# target/aar-test, puts their classes on the class path (target/classes, target/test-classes),
# compiles their resources and the app's with Debian's aapt2, links them into
# target/resources.ap_ (assets inside) with R.java for the app and every AAR package, and writes
# the test_config.properties that Robolectric's binary resource mode reads.
set -e
t=$PWD/target
rm -rf "$t/res-flat" "$t/generated-sources/r"
mkdir -p "$t/res-flat" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
packages=
unpack() {
    for aar in "$t/$1"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        (cd "$t/$2" && jar xf "$dir/classes.jar")
        if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$t/res-flat/$(basename "$dir").zip"
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        fi
    done
}
unpack aar classes
unpack aar-test test-classes
aapt2 compile --dir src/main/res -o "$t/res-flat/app.zip"
aapt2 link -o "$t/resources.ap_" --manifest src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets --auto-add-overlay \
    --java "$t/generated-sources/r" --extra-packages "${packages#:}" "$t"/res-flat/*.zip
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=wait.what.bassbooster
EOF
