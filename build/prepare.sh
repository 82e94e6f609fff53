#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes, makes R with Debian's aapt,
# writes Robolectric's test config and builds the native stand-ins under stubs/ with gcc.
set -euo pipefail
java_home=$1
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt $t/native $t/aar/x
res=() pkgs=()
unpack() { # $1 aar, $2 class output, $3 "res" to link its resources
  local d=$t/aar/x/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ "${3:-}" = res ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  return 0
}
for a in $t/aar/main/*.aar; do unpack "$a" $t/classes res; done
for a in $t/aar/test/*.aar; do [ -f "$t/aar/main/${a##*/}" ] || unpack "$a" $t/test-classes; done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
  -J $t/generated-sources/aapt --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.evvirio.gd145
P
inc="-I$java_home/include -I$java_home/include/linux"
gcc -shared -fPIC -O2 $inc -o $t/native/libup_handSDK.so stubs/native/up_hand.c
gcc -shared -fPIC -O2 $inc -o $t/native/libUFOSDK.so stubs/native/ufosdk*.c \
  $(pkg-config --cflags --libs libavcodec libavformat libswscale libavutil)
