#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes) and
# target/test-aars (classes into target/test-classes), then makes R and target/resources.ap_ from
# src/main/res, src/main/assets and the AARs' resources with Debian's aapt.
# Usage: scripts/aapt.sh <framework-res.apk>
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar
res=() pkgs=()
unpack() { # aar dir, classes dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        d=$T/aar/$name
        if [ ! -d "$d" ]; then
            unzip -q -o "$aar" -d "$d"
            [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
            for jar in "$d"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
            done
        fi
        if [ "$1" = "$T/aars" ] && [ -d "$d/res" ]; then
            res+=(-S "$d/res")
            if [ -s "$d/R.txt" ]; then
                pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
}
unpack $T/aars $T/classes
for aar in $T/test-aars/*.aar; do
    [ -e "$T/aars/$(basename "$aar")" ] && rm -f "$aar"
done
unpack $T/test-aars $T/test-classes
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    "${assets[@]}" -J $T/generated-sources/r -F $T/resources.ap_
