#!/usr/bin/env bash
# Android side of the Maven build (called by pom.xml in generate-sources):
# unpacks each AAR (classes onto the class path, res/ for aapt), compiles all
# resources with Debian's aapt into R classes and the resource APK, and writes
# the config Robolectric reads in its binary resource mode.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
manifest=$root/001_mobile/src/main/AndroidManifest.xml

unpack() { # <aar dir> <unpack dir> <classes dir>
  mkdir -p "$2" "$3"
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    local dir=$2/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -q -o "$aar" -d "$dir"
      # what Debian's aapt (v1) refuses in these libraries' resources
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} + 2>/dev/null || true
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
    done
  done
}

unpack "$target/aars/main" "$target/aar" "$target/classes"
unpack "$target/aars/test" "$target/aar-test" "$target/test-classes"

res_args=()
for part in 001_mobile 002_verifimelib; do
  [ -d "$root/$part/src/main/res" ] && res_args+=(-S "$root/$part/src/main/res")
done
packages=verifime.tallatia.com.verifimelib
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

assets=$target/assets
rm -rf "$assets"; mkdir -p "$assets"
for part in 001_mobile 002_verifimelib; do
  [ -d "$root/$part/src/main/assets" ] && cp -r "$root/$part/src/main/assets/." "$assets/"
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" -A "$assets" \
  "${res_args[@]}" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=com.tallatia.mobile
EOF
