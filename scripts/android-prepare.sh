#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, makes R with Debian's aapt
# from src/main/res and the AARs' res, writes Robolectric's test_config.properties and links
# OpenCV's JNI library under the name the code loads ("opencv_java3").
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r $T/android $T/native

res_args=()
packages=()
for scope_dir in $T/aar/*; do
  [ -d "$scope_dir" ] || continue
  dest=$T/classes
  [ "$(basename "$scope_dir")" = test ] && dest=$T/test-classes
  for aar in "$scope_dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out=$T/aar-res/$name
    if [ ! -f "$out/.done" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
      for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
      done
      if [ -d "$out/res" ]; then
        # aapt v1 and API 29: drop newer qualifiers and rewrite aapt2-only forms.
        find "$out/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
        find "$out/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
          s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
          s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
          s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
          s{<dimen name="([^"]+)">([0-9.]+%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;'
        find "$out/res" -path '*layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
      fi
      touch "$out/.done"
    fi
    if [ -d "$out/res" ]; then
      res_args+=(-S "$out/res")
      pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$out/AndroidManifest.xml")
      if [ -f "$out/classes.jar" ] && [ "$(unzip -p "$out/classes.jar" | grep -ac "${pkg//.//}/R\\$")" != 0 ]; then
        packages+=("$pkg")
      fi
    fi
  done
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" "${extra[@]}" -J $T/generated-sources/r -F $T/android/resources.ap_

mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$(pwd)/$T/android/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

for lib in /usr/lib/jni/libopencv_java4*.so; do
  [ -e "$lib" ] && ln -sf "$lib" $T/native/libopencv_java3.so
done
exit 0
