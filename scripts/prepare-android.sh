#!/bin/bash
# Build step that Maven runs at generate-sources (see pom.xml), after the AARs are copied:
# - each AAR is unpacked; its classes go to target/classes (main) or target/test-classes (test);
# - Debian's aapt makes R.java for the app and each library package, and the resource APK;
# - Robolectric's test_config.properties points at the manifest, that APK and the assets;
# - the jni-helper stand-in (stubs/native) is built for BaseGameActivity;
# - the server stand-in's key pair for the tracking host (target/standin.p12), once, which the tests trust.
set -euo pipefail
base=$1
java_home=$2
target=$base/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

res=()
pkgs=()
unpack() {
  for f in "$target/$1"/*.aar; do
    mkdir -p "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
    # an umbrella AAR's classes.jar holds nothing but its manifest (unzip then exits 11)
    [ -f "${f%.aar}/classes.jar" ] && { unzip -qo "${f%.aar}/classes.jar" -d "$target/$2" -x 'META-INF/*' || [ $? = 11 ]; }
  done
}
unpack aar classes
unpack aar-test test-classes
for aar in "$target"/aar/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# the app's sources hold their own com.rensara.ttwyen.Manifest
rm -f "$target/generated-sources/r/com/rensara/ttwyen/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.rensara.ttwyen
PROPS

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libjni-helper.so" "$base/stubs/native/jni-helper.c"

[ -f "$target/standin.p12" ] || "$java_home/bin/keytool" -genkeypair -keystore "$target/standin.p12" -storepass standin \
  -alias standin -keyalg RSA -dname CN=www.valriria.com.tw -ext san=dns:www.valriria.com.tw -validity 36500
