#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (classes onto the
# class path), runs aapt over the app's res and the AARs' res to make R and the resource
# apk, and writes the config by which Robolectric finds them. Called by the pom in
# generate-sources with the build directory.
set -e
T="$1"
BASE="$(pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
EXTRA=()
RES=()
for aar in $(find "$T/aar" -name '*.aar' | sort); do
  rel="${aar#$T/aar/}"
  x="$T/aar-x/${rel%.aar}"
  case "$rel" in androidx/test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    touch "$x/.done"
  fi
  case "$rel" in androidx/core/*) continue ;; esac  # classes for the DFU service; its res repeats support-compat's
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    RES+=(-S "$x/res")
    pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && EXTRA+=("$pkg")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA+=(im.xingzhe.lib.devices)  # DfuUpgrader imports the devices module R
EXTRA_LIST=$(IFS=:; echo "${EXTRA[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${ASSETS[@]}" -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA_LIST" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=im.xingzhe
PROPS
