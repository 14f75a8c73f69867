#!/bin/sh
# Unpacks the support-library AARs that Maven copied into target/ (their classes onto the class
# paths, their resources beside the app's) and makes R and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=""
packages=""
for aar in target/aar-main/*.aar target/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    case "$aar" in
        target/aar-main/*) classes=target/classes ;;
        *) [ -e "target/aar-main/$name.aar" ] && continue; classes=target/test-classes ;;
    esac
    dir=target/aar/$name
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ "$classes" = target/classes ]; then
        [ -d "$dir/res" ] && res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${packages#:}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/os9conceptlockscreen.ap_
