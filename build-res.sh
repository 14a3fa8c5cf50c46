#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and links
# their resources with the app's through Debian's aapt, which writes the R classes and
# target/resources.ap_ (read by Robolectric). Run by Maven in generate-sources.
set -euo pipefail
target=$1
gen=$2
base=$(cd "$(dirname "$0")" && pwd)
out="$target/aar-unpacked"
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" "$target/classes"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # com.parse keeps the R class that the sources hold.
  if [ -d "$dir/res" ] && [ "$pkg" != "com.parse" ]; then
    # aapt 10 knows no android:lStar and no <id> tags inside values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e '/<attr name="android:lStar"\/>/d' \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"

# The AARs' code reads ColorStateListItem_android_lStar, which aapt 10 leaves out.
grep -rl 'int ColorStateListItem_lStar' "$gen" | while read -r r; do
  sed -i 's/\(\s*\)public static final int ColorStateListItem_lStar=\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar=\2;/' "$r"
done
