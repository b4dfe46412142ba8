#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes and makes R
# for the app and for each AAR with Debian's aapt, into target/generated-sources/r and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/../target"
rm -rf aar-unpacked generated-sources/r && mkdir -p aar-unpacked classes generated-sources/r
res=() packages=()
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    # aapt 1 reads an id only as <item type="id" .../>
    [ -f "$dir/res/values/values.xml" ] && sed -i 's|<id name=|<item type="id" name=|' "$dir/res/values/values.xml"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -F resources.ap_ -J generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")"
