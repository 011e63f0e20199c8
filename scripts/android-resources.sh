#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that dependency:copy-dependencies
# put under target/aar, compiles the resources with aapt into R and target/resources.ap_, writes
# BuildConfig and Robolectric's test_config.properties.  Arguments: build type, platform url.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; root=$PWD
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res_args=() ; packages=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
      for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$j" ]; then (cd $out && jar xf "$root/$j"); fi
      done
      # aapt 10 reads no <id name="x"/>
      if [ -d "$dir/res" ]; then
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)[^/]*\/>/<item type="id" name=\1\/>/g' || true
      fi
    fi
    if [ $kind = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/generated-sources/r/com/talrilio/edu
cat > $T/generated-sources/r/com/talrilio/edu/BuildConfig.java <<JAVA
package com.talrilio.edu;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talrilio.edu";
    public static final String BUILD_TYPE = "$1";
    public static final String PLATFORM_URL = "$2";
}
JAVA
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.talrilio.edu
PROPS
