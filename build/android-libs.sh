#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths, links the app's
# resources with theirs through aapt (writing R for each package) and tells Robolectric where the
# resources are. Called by the pom in generate-sources, with the build folder as its argument.
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
B=${1:-$here/target}
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = aars folder, $2 = unpack folder, $3 = classes folder
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$2" != "$B/aars/unpacked/test" ] || [ ! -e "$B/aars/main/$name.aar" ] || continue
    dir="$2/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"
      unzip -qo "$aar" -d "$dir"
      fix_res "$dir"
      touch "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$3" -x 'META-INF/*'
    done
  done
  return 0
}

# aapt v1 reads what newer tools wrote only after three rewrites.
fix_res() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g'
  find "$1/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

unpack "$B/aars/main" "$B/aars/unpacked/main" "$B/classes"
unpack "$B/aars/test" "$B/aars/unpacked/test" "$B/test-classes"

# aapt: the app's resources first, then each library's, with an R for every library package.
args=(-S "$here/src/main/res")
packages=()
for dir in "$B/aars/unpacked/main"/*; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$B/generated-sources/r"
mkdir -p "$B/generated-sources/r" "$B/aapt"
assets=()
[ -d "$here/src/main/assets" ] && assets=(-A "$here/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  -M "$here/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$B/generated-sources/r" -F "$B/aapt/resources.ap_"

mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_resource_apk=$B/aapt/resources.ap_
android_custom_package=com.cyvavik.reatop
EOF
