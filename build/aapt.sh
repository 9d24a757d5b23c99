#!/usr/bin/env bash
# Compiles the app's resources with those of the unpacked AARs: R classes for the app package, for each
# library package and for the other R packages that the code imports, a resource apk for Robolectric, and the
# test_config.properties that tells Robolectric where they are.
# Usage: aapt.sh BASEDIR TARGET
set -e
base=$1; target=$2; aars=$base/aars/target/aars
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
res=(-S "$base/src/main/res"); pkgs=(com.daltedex.business com.cynoza com.daltedex.privacywrapper daltedex.eldedor.android.mediation.impl com.facebook.ads)
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$base/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$base/src/main/assets
android_custom_package=com.you.rec.screen.recorder.video.capture.gameplayer
PROPS
