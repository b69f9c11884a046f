#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# target/aars, puts their classes into target/classes, makes R with Debian's aapt v1, writes
# Robolectric's test_config.properties and makes the stand-in service's TLS certificate.
set -euo pipefail
base=$1
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res_args=()
pkgs=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar/$name
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
        # Rewrites that aapt v1 needs; API 31+ resource folders are left out.
        find "$d/res" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
        find "$d/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e '
            s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
            s{(<attr[^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"}{$1}g;
            s{(<attr[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]+")}{$1$2}g;
            s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
        ' {} +
        find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$fw" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.selteza.eg4mobile
PROPS

# Certificate for the https hosts that the app names, served by the stand-in service (stubs/service).
s=$t/standin
if [ ! -f "$s/standin-trust.p12" ]; then
    mkdir -p "$s"
    keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias standin -storetype PKCS12 \
        -keystore "$s/standin-key.p12" -storepass changeit -dname CN=library-service.example \
        -ext SAN=dns:library-service.example,dns:files.example,dns:covers.openlibrary.org,dns:isbnsearch.org,dns:library.example,dns:eresources.example,dns:catalogue.example,dns:localhost
    keytool -exportcert -alias standin -keystore "$s/standin-key.p12" -storepass changeit -file "$s/standin.cer"
    keytool -importcert -noprompt -alias standin -storetype PKCS12 -keystore "$s/standin-trust.p12" \
        -storepass changeit -file "$s/standin.cer"
fi
