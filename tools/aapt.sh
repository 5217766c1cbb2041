#!/bin/bash
# Unpacks the AndroidX AARs that Maven copied to target/aar, puts their classes on the class path,
# and runs Debian's aapt over the app's and the AARs' resources: R.java for the app's packages and
# the AARs' own, and target/resources.ap_ (resources + assets) for Robolectric.
set -e
shopt -s extglob nullglob
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt
RES=()
for scope in $T/aar/*/; do
    dest=$T/classes; [ "$(basename $scope)" = test ] && dest=$T/test-classes
    for aar in $scope*.aar; do
        d=$T/aar-unpacked/$(basename "$aar" .aar)
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
            [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $dest
            for v in "$d"/res/values*/values*.xml; do
                sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' "$v"
            done
        fi
        [ "$dest" = $T/classes ] && [ -d "$d/res" ] && RES+=(-S "$d/res")
    done
done
PKGS=com.evdero.baseutils:androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/aapt --extra-packages $PKGS -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evdero.golddigger
PROPS
