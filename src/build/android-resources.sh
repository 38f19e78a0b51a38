#!/usr/bin/env bash
# Android build step for a plain-Maven project; exec-maven-plugin runs it in generate-sources,
# after maven-dependency-plugin has copied every AAR (copy-dependencies, repository layout):
#   compile/runtime-scope AARs -> target/aar-files,  test-only AARs -> target/test-aar-files
# It then
#   1. unzips each AAR to target/aar/<repo path>/ (test ones to target/test-aar/<repo path>/)
#   2. extracts each AAR's classes.jar + libs/*.jar into target/classes (test AARs: target/test-classes),
#      which Maven always puts on the compile / test class path
#   3. runs aapt once: app res first, then every AAR's res/ (--auto-add-overlay), --extra-packages = every
#      AAR's manifest package -> R.java for the app and each library in target/generated-sources/r,
#      compiled resources (resources.arsc, binary XML, manifest) in target/app.ap_
#   4. writes target/test-classes/com/android/tools/test_config.properties, which Robolectric reads
# usage: android-resources.sh <project basedir> <project build dir>
# needs: aapt + android-framework-res (Debian), unzip (optional, faster) or the JDK's jar tool
set -euo pipefail

BASE=$(cd "$1" && pwd)
mkdir -p "$2"
OUT=$(cd "$2" && pwd)
AAPT=${AAPT:-aapt}
JAR=${JAR:-jar}   # the pom passes ${java.home}/bin/jar; used only when unzip is missing
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_RES="$BASE/src/main/res"
GEN="$OUT/generated-sources/r"
APK="$OUT/app.ap_"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { grep -o 'package="[^"]*"' "$1" | head -1 | sed 's/package="\(.*\)"/\1/'; }

# unzip archive $1 into directory $2: unzip if installed (fast), else the JDK's jar tool (a JVM start each)
unzip_into() {
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

# unpack every *.aar below $1 into $2/<relative path without .aar>; extract its classes into $3.
# prints each AAR's unpacked root directory
unpack_aars() {
  local from=$1 to=$2 classes=$3 aar rel dest jar
  rm -rf "$to"
  [ -d "$from" ] || return 0
  mkdir -p "$classes"
  while IFS= read -r aar; do
    rel=${aar#"$from"/}
    dest="$to/${rel%.aar}"
    unzip_into "$aar" "$dest" >&2
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
      [ -f "$jar" ] && unzip_into "$jar" "$classes" >&2
    done
    echo "$dest"
  done < <(find "$from" -name '*.aar' -type f | sort)
  rm -f "$classes/META-INF/MANIFEST.MF"
}

unpack_aars "$OUT/aar-files" "$OUT/aar" "$OUT/classes" > "$OUT/aar-dirs.txt"   # (not in <(...): keep set -e)
unpack_aars "$OUT/test-aar-files" "$OUT/test-aar" "$OUT/test-classes" >/dev/null
mapfile -t AARS < "$OUT/aar-dirs.txt"

APP_PACKAGE=$(manifest_package "$MANIFEST")
res_args=(-S "$APP_RES")   # the first -S wins on conflicts: app before libraries
packages=()
for dir in "${AARS[@]}"; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then packages+=("$pkg"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN" "$APK"
mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
echo "android-resources: ${#AARS[@]} AARs, $(echo "$extra" | tr ':' '\n' | wc -l) library packages, R.java in $GEN, resources in $APK"
