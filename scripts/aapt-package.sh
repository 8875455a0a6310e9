#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# makes R for the app and every library package with Debian's aapt, puts the libraries' classes
# on the class paths and writes the test_config.properties that Robolectric reads.
set -euo pipefail
target="$PWD/target"
aars="$target/aars"
manifest="$PWD/src/main/AndroidManifest.xml"
framework=/usr/share/android-framework-res/framework-res.apk

unpack() {  # $1 aar file, $2 folder
  rm -rf "$2"; mkdir -p "$2"
  (cd "$2" && jar xf "$1")
}

res_args=(-S "$PWD/src/main/res")
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$aars"/main/*.aar; do
  dir="$aars/unpacked/$(basename "$aar" .aar)"
  unpack "$aar" "$dir"
  if [ -d "$dir/res" ]; then
    # Debian's aapt (v1) does not know the aapt2-only form <id name="x"/>.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
done
# The test-only AARs (androidx.test's monitor and the like): their classes go to the tests alone.
for aar in "$aars"/test/*.aar; do
  [ -f "$aars/main/$(basename "$aar")" ] && continue
  dir="$aars/unpacked-test/$(basename "$aar" .aar)"
  unpack "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/test-classes" && jar xf "$jar")
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${res_args[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=hu.mivebex.f1countdown
PROPS
