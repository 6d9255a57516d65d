#!/usr/bin/env bash
# Prepares Android bits for a plain-Maven (no Gradle, no SDK) build:
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files
#  2. runs aapt (v1, Debian package "aapt") over app res + all AAR res -> resources apk + R.java
#     (R.java also generated for every AAR package via --extra-packages)
#  3. extracts each AAR's classes.jar (+ libs/*.jar) into target/aar-classes (NOT target/classes: kotlinc
#     cannot resolve nested classes that live in its own -d output directory), which the pom adds to the
#     kotlinc classpath (-classpath arg) and to surefire (additionalClasspathElements)
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASEDIR="${1:?basedir}"
APP_PACKAGE="${2:?app package}"
T="$BASEDIR/target"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AARS="$T/aars"; GEN="$T/generated-sources/r"; CLASSES="$T/aar-classes"
rm -rf "$AARS" "$GEN" "$CLASSES"; mkdir -p "$AARS" "$GEN" "$CLASSES" "$T/android"

res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d="$AARS/$name"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # library classes -> target/aar-classes (AAR classes.jar never contains R classes)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$CLASSES"; fi
  done
  # com.android.support.* (pre-androidx, only pulled in for Parse's NotificationCompat use) duplicates
  # androidx.core's attrs with other formats -> keep its classes, skip its res (its R comes from androidx res)
  if [[ "$name" != com.android.support.* ]] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${pkgs[@]}" ${EXTRA_R_PACKAGES:-} | sort -u | grep -vx "$APP_PACKAGE" | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$BASEDIR/src/main/assets" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$T/android/resources.ap_"

TC="$T/test-classes/com/android/tools"
mkdir -p "$TC"
cat > "$TC/test_config.properties" <<PROPS
android_resource_apk=$T/android/resources.ap_
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS
echo "android-prep: $(ls "$T"/aar-files/*.aar | wc -l) AARs, R for $APP_PACKAGE + $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
