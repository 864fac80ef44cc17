#!/usr/bin/env bash
# Build step that Maven runs in generate-sources: unpacks the AARs that the dependency plugin
# copied to target/aar, puts their classes on the class paths, and compiles the app's and the
# libraries' resources with Debian's aapt into target/resources.ap_ and the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target x=$PWD/target/aar-x
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
# material first: the first -S wins where two libraries give the same name
for a in "$t/aar/material.aar" $(ls "$t"/aar/*.aar | grep -v /material.aar); do
  n=$(basename "$a" .aar) d=$x/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  case $n in monitor|espresso-idling-resource) out=$t/test-classes ;; *) out=$t/classes ;; esac
  # the entries are dated 1980, so they must overwrite whatever is there
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # aapt (v1) does not read some aapt2 syntax of these libraries
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.torvizo.cachecleaner | paste -sd:)"
# Robolectric reads the binary resources through this file
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.torvizo.cachecleaner
END
