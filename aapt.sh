#!/bin/bash
# Puts the support libraries' classes on the class path and links the resources with aapt.
set -e
t=target; mkdir -p $t/classes/com/android/tools $t/generated-sources/r
res=(); pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages $extra}
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lorsalix.android.queeryme
P
