#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory.
# 1. unpacks every AAR listed in target/aars.txt into target/aar/<name>/
# 2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes, so they are
#    on the compile and test class path
# 3. compiles src/main/res plus every AAR's res/ with aapt v1 against framework-res (API 29)
#    into target/resources.ap_ and R.java files: the app's R and one R per library package
# 4. writes the file Robolectric reads to find the manifest and the compiled resources
set -eu
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=""; P=""
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then   # the library's code reads <its package>.R
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  fi
done
ASSETS=""; if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
# The first -S wins; the AARs' res dirs are overlays (--auto-add-overlay adds what only they define).
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S $ASSETS \
  -I "$FRAMEWORK" --extra-packages "${P#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# Same file and keys as Android Gradle Plugin's unitTests.includeAndroidResources.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
