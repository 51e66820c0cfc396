#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (and target/test-aars) and runs Debian's aapt:
# classes go to the class paths, resources and R to target/resources.ap_ and target/generated-sources/r.
# Usage: bash build-res.sh main|test
set -euo pipefail
cd "$(dirname "$0")"
unpack() { # $1 aar folder, $2 classes dir
    for aar in "$1"/*.aar; do
        dir=target/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
if [ "$1" = test ]; then
    unpack target/test-aars target/test-classes
    exit 0
fi
mkdir -p target/classes target/generated-sources/r
unpack target/aars target/classes
res=() packages=kd.kdApp.kdlib
for dir in target/aar/*/; do
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$packages"
