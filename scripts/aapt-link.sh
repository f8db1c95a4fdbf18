#!/bin/bash
# Links the app's resources with those of the support-library AARs through Debian's aapt, writes the
# R classes of the app and of each library package, and puts the AARs' classes on the class path.
set -e
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES=(-S src/main/res)
PACKAGES=()
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && unzip -qo "$aar" classes.jar AndroidManifest.xml "res/*" 2>/dev/null || true)
  [ -f "$dir/classes.jar" ] && (cd $T/classes && unzip -qo "$dir/classes.jar" -x "META-INF/*" 2>/dev/null || true)
  if [ -d "$dir/res" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    RES+=(-S "$dir/res")
    PACKAGES+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
  fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
# The app's assets (the HTML5 player scripts) and the tests' data files are read through
# getAssets(), and under Robolectric assets come only from the linked package.
ASSETS=(-A src/main/assets -A src/test/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk "${ASSETS[@]}" -J $T/generated-sources/r \
  ${EXTRA:+--extra-packages $EXTRA} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galladex.android.apps.mobile
P
