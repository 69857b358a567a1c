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
