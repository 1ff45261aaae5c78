#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path,
# renames Glide 3.7.0's support-library fragment references to androidx (what jetifier does),
# links the resources with Debian's aapt (R classes and target/resources.ap_) and writes the
# class-path file that Robolectric reads to find the app.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

if [ ! -f $T/aar/.done ]; then
    rm -rf $T/aar
    for a in $T/aars/*.aar; do
        d=$T/aar/$(basename "$a" .aar)
        mkdir -p "$d"
        unzip -q -o "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
        if [ -d "$d/res" ]; then
            # aapt v1 reads forms that these aapt2-era resources use differently.
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<id name="\([^"]*\)"[^>]*></id>#<item type="id" name="\1"/>#g' \
                -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
            find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
    done
    java -cp $T/tools/asm-9.7.1.jar:$T/tools/asm-commons-9.7.1.jar build/Jetify.java \
        $T/tools/glide-3.7.0.jar $T/classes
    touch $T/aar/.done
fi

RES_ARGS=()
PACKAGES=()
for d in $T/aar/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS+=(-S "${d}res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    "${RES_ARGS[@]}" -A src/main/assets -I $FRAMEWORK --extra-packages "$EXTRA" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenvitor.photovideoeditorwithsong
PROPS
