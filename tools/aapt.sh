#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes,
# mends the pieces of their res that Debian's aapt (v1) rejects, and runs aapt over the app's res
# and theirs to make R.java and target/resources.ap_ (with the assets) for Robolectric.
# Usage: tools/aapt.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
top=$PWD
t=$top/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
for f in "$t"/aars/*.aar; do
  n=$(basename "$f" .aar)
  mkdir "$t/aar/$n"
  (cd "$t/aar/$n" && jar xf "$f")
  if [ -f "$t/aar/$n/classes.jar" ]; then
    (cd "$t/classes" && jar xf "$t/aar/$n/classes.jar")
  fi
done

# Pieces of the AARs' res that aapt v1 cannot read against API 29's framework.
sed -i 's/<id name=/<item type="id" name=/' "$t"/aar/*/res/values/values.xml 2>/dev/null || true
sed -i '/<attr name="android:lStar"\/>/d' "$t"/aar/core/res/values/values.xml
sed -i -E 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' \
  "$t"/aar/material/res/values/values.xml
rm -rf "$t"/aar/*/res/*-v3[0-9]* "$t"/aar/constraintlayout/res
rm -f "$t"/aar/material/res/layout*/material_clock* "$t"/aar/material/res/layout*/material_*timepicker* \
  "$t"/aar/material/res/layout*/material_radial*

args=() packages=()
for d in "$t"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"

# core's colour-state-list inflater reads the android:lStar field that aapt left out.
for r in $(find "$t/generated-sources/r" -name R.java); do
  sed -i -E 's/^(\s*public static( final)? int ColorStateListItem_lStar\s*=\s*([0-9x]+);)/\1 public static final int ColorStateListItem_android_lStar=\3;/' "$r"
done
