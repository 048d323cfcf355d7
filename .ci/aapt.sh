#!/bin/bash
# Unpacks the AARs' classes, then one aapt call makes R.java for the app and every library, and target/resources.ap_.
set -e
T=target; S=() P=()
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r $T/generated-test-resources/robo/com/android/tools
jars() { # aar dir, destination
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'R.class' '*/R.class' '*/R$*.class' 2>/dev/null || [ $? = 11 ]; }
  done; true
}
for a in $T/aars/*.aar $T/test-aars/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  if [[ $a == $T/test-aars/* ]]; then jars "$d" $T/test-aar-classes; continue; fi
  jars "$d" $T/classes
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && S+=(-S "$d/res")
  P+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${S[@]}" "${A[@]}" -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${P[*]}")" -F $T/resources.ap_
cat > $T/generated-test-resources/robo/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenvivex.tubophone
P
