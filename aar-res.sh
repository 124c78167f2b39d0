#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/{main,test}, puts their classes on the class paths and
# builds R (app + every AAR package) and target/resources.ap_ with Debian's aapt.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
gen="$t/generated-sources/aapt"
rm -rf "$t/aar/x" "$gen"
mkdir -p "$t/aar/x" "$gen" "$t/classes" "$t/test-classes"
res_args=(); asset_args=(); pkgs=()
for scope in main test; do
  [ -d "$t/aar/$scope" ] || continue
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$t/aar/x/$scope/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$dest"; done
    [ "$scope" = main ] || continue
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$d/res")
    fi
    [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
inc=(-I "$fw")
if ! unzip -p "$fw" resources.arsc | grep -aq lStar; then
  l="$t/aar/x/lstar"; mkdir -p "$l/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$l/AndroidManifest.xml"
  cat > "$l/res/values/lstar.xml" <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
  aapt package -f -x -M "$l/AndroidManifest.xml" -S "$l/res" -F "$l/lstar.apk" > "$t/aapt-lstar.log" 2>&1
  inc+=(-I "$l/lstar.apk")
fi
manifest="$base/src/main/AndroidManifest.xml"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
app_res=(); [ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
app_assets=(); [ -d "$base/src/main/assets" ] && app_assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "com.elratix.swingmobile:com.elratix.swingmobilelib:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -0 rsw -M "$manifest" "${app_res[@]}" "${res_args[@]}" "${app_assets[@]}" "${asset_args[@]}" \
  "${inc[@]}" --extra-packages "$extra" -J "$gen" -F "$t/resources.ap_" > "$t/aapt.log" 2>&1 || { cat "$t/aapt.log" >&2; exit 1; }
cfg="$t/test-classes/com/android/tools"
mkdir -p "$cfg"
{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$t/resources.ap_"
  echo "android_custom_package=$app_pkg"
} > "$cfg/test_config.properties"
