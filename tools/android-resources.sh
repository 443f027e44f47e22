#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (the build's classes
# folder), compiles the app's and the AARs' resources with aapt into R classes and a resource
# APK, and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
build=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
classes=$build/classes
mkdir -p "$classes" "$build/aar" "$build/generated-sources/r"

res_args=()
packages=()
for aar in "$build"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$build/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes"
        done
    fi
    has_res=false
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        has_res=true
    fi
    if $has_res || [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    --custom-package com.Dranetra.Donbass.base \
    --extra-packages "$extra" \
    -J "$build/generated-sources/r" \
    -F "$build/resources.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$build/resources.ap_
PROPS
