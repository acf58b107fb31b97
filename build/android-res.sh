#!/usr/bin/env bash
# Runs in generate-sources. Uses the AARs that dependency:copy-dependencies put in target/aars/:
#  0. unpacks each AAR once and rewrites its res/ for aapt v1 (build/AarResFix.java)
#  1. extracts every AAR's classes.jar (and libs/*.jar) into target/classes (= on every class path)
#  2. aapt: src/main/res + all AAR res/ -> target/app.ap_ and R.java for the app and each AAR package
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$1"; T="${2:-$BASE/target}"; LEFT_OUT="${3:-$BASE/build/left-out.txt}"; AARS="$T/aars"; GEN="$T/generated-sources/r"
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$T/AndroidManifest.xml"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"

# the sources that compile: src/main/java less the files listed in build/left-out.txt
rm -rf "$T/src"; cp -rp "$BASE/src/main/java" "$T/src"
sed '/^#/d' "$LEFT_OUT" | sed -n 's#^src/main/java/##p' | while read -r f; do rm -f "$T/src/$f"; done
# the manifest less the components whose classes are left out
python3 "$BASE/build/manifest-filter.py" "$BASE/src/main/AndroidManifest.xml" "$LEFT_OUT" "$T/AndroidManifest.xml.new"
cmp -s "$T/AndroidManifest.xml.new" "$MANIFEST" && rm "$T/AndroidManifest.xml.new" || mv "$T/AndroidManifest.xml.new" "$MANIFEST"
# the stand-ins for outside SDKs and device services that the app links to (README, stubs/)
[ -d "$BASE/stubs/java" ] && cp -rp "$BASE/stubs/java/." "$T/src/"

if [ ! -f "$AARS/.unpacked" ] || [ -n "$(find "$AARS" -maxdepth 1 -name '*.aar' -newer "$AARS/.unpacked" | head -1)" ]; then
  find "$AARS" -mindepth 1 -maxdepth 1 -type d -exec rm -rf {} +
  for a in "$AARS"/*.aar; do
    d="${a%.aar}"; mkdir -p "$d"
    unzip -qq -o "$a" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qq -o "$j" -d "$T/classes" -x 'META-INF/*' 'module-info.class' || [ $? = 11 ]; }
      # Kotlin finds the AARs' top-level functions (repeatOnLifecycle ...) through their .kotlin_module files
      [ -f "$j" ] && { unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true; }
    done
  done
  aapt dump resources "$FW" 2>/dev/null | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$AARS/fw-attrs.txt"
  java "$BASE/build/AarResFix.java" "$AARS/fw-attrs.txt" "$AARS/_compat/res" "$AARS"/*/res
  touch "$AARS/.unpacked"
fi

# aapt only when res/, assets/, the manifest or the AARs changed (unchanged R.java = no forced recompile)
INPUTS=("$BASE/src/main/res" "$MANIFEST" "$AARS/.unpacked"); [ -d "$BASE/src/main/assets" ] && INPUTS+=("$BASE/src/main/assets")
if [ ! -f "$T/app.ap_" ] || [ ! -d "$GEN" ] || [ -n "$(find "${INPUTS[@]}" -newer "$T/app.ap_" | head -1)" ]; then
  RES=(-S "$BASE/src/main/res" -S "$AARS/_compat/res"); PKGS=()
  for d in "$AARS"/*/; do
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
  EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
  ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
  rm -rf "$GEN" "$T/app.ap_"; mkdir -p "$GEN"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" "${RES[@]}" "${ASSETS[@]}" \
    -I "$FW" -J "$GEN" -F "$T/app.ap_" ${EXTRA:+--extra-packages "$EXTRA"}
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app.ap_
android_custom_package=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
PROPS
