#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the androidx AAR classes on the class path, links the app's
# resources with those of the AARs through Debian's aapt, and tells Robolectric where the result is.
# Usage: android-build.sh <project dir> <target dir>
set -euo pipefail
base=$1 target=$2
aars=$target/aars classes=$target/classes gen=$target/generated-sources
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" "$gen/aapt" "$gen/aapt-all"

res_args=() packages=()
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -q -o "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -d "$classes"
  if [ -d "$aar/res" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

# aapt v1 needs attr as the first type (0x7f01), where webs/R.java has anim: link with the two swapped, then swap back.
rm -rf "$target/res" "$gen/aapt-all"; mkdir -p "$gen/aapt-all"; cp -r "$base/src/main/res" "$target/res"
sed -i 's/0x7f01/0x7fXX/; s/0x7f04/0x7f01/; s/0x7fXX/0x7f04/' "$target/res/values/public.xml"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$target/res" "${res_args[@]}" \
  $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") -I "$framework" --extra-packages "$extra" -J "$gen/aapt-all" -F "$target/resources.ap_"
python3 "$base/tools/swap-type-ids.py" 1 4 "$target/resources.ap_" $(find "$gen/aapt-all" -name R.java)
# Fonts named by hidden strings ("" at run time, e.g. IntroActivity, the app bar titles) are opened at the asset
# path "" itself, the APK entry "assets/": it holds a copy of the app's font.
python3 -c 'import sys, zipfile; z = zipfile.ZipFile(sys.argv[1], "a"); z.writestr(zipfile.ZipInfo("assets/"), open(sys.argv[2], "rb").read()); z.close()' \
  "$target/resources.ap_" "$base/src/main/assets/NanumBarunGothic.ttf"

# webs/R.java is the app's own R class: check that aapt gave every id it names the same number, then keep only
# the library R classes.
app_r=$base/src/main/java/com/WellaVik/mVaccine/webs/R.java
linked=$gen/aapt-all/com/WellaVik/mVaccine/webs/R.java
ids() { grep -oE 'int [A-Za-z0-9_]+ ?= ?0x7f[0-9a-f]{6}' "$1" | tr -d ' ' | sed 's/^int//' | sort -u; }
missing=$(comm -23 <(ids "$app_r") <(ids "$linked"))
[ -z "$missing" ] || { echo "ids of webs/R.java not given by aapt: $missing" >&2; exit 1; }
rm -rf "$gen/aapt"; mkdir -p "$gen/aapt"
(cd "$gen/aapt-all" && find . -name R.java ! -path ./com/WellaVik/mVaccine/webs/R.java -exec cp --parents {} "$gen/aapt" \;)

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.WellaVik.mVaccine.webs
PROPS

# Native engine stand-in (stubs/native): built with this machine's gcc for its own CPU and packed with the
# bundle's data files into the class-path bundle SmartMedic installs its engine from: the zip
# com/solrelia/smartmedic/core/resource/db/mac (engine under the name installZipFiles copies, License_Local.ini,
# default patterns) and mac.ini next to it. Engine version from the library, pattern version from the pattern
# file's header: both must match mac.ini and License_Local.ini.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
native=$base/stubs/native mac=$target/native/mac bundle=$classes/com/solrelia/smartmedic/core/resource/db
rm -rf "$mac"; mkdir -p "$mac" "$bundle"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$mac/libsmartmedic-jni.so" "$native"/*.c -lcrypto
cp "$native/bundle/License_Local.ini" "$native/bundle/smartmedic.db.pz" "$mac/"
engine=$(grep -ao 'SMARTMEDIC-ENGINE [0-9.]*' "$mac/libsmartmedic-jni.so" | head -n 1 | cut -d' ' -f2)
pattern=$(head -n 1 "$mac/smartmedic.db.pz" | cut -d' ' -f2)
for ini in "$native/bundle/mac.ini" "$native/bundle/License_Local.ini"; do
  grep -qx "ENGINE_VERSION=$engine" "$ini" && grep -qx "PATTERN_VERSION=$pattern" "$ini" ||
    { echo "$ini: versions differ from engine $engine / patterns $pattern" >&2; exit 1; }
done
rm -f "$bundle/mac"; (cd "$mac" && python3 -m zipfile -c "$bundle/mac" *)
cp "$native/bundle/mac.ini" "$bundle/mac.ini"
