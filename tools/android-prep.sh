#!/bin/bash
# The Android part of the Maven build. exec-maven-plugin runs it in generate-sources, after
# maven-dependency-plugin has copied every AAR the build depends on into target/aar/.
#  1. unpacks each AAR into target/aar-x/<group.artifact-version>/, and its classes.jar and
#     libs/*.jar into target/classes (Maven puts no AAR on a class path; target/classes is on
#     every class path: kotlinc's, javac's and the tests')
#  2. compiles src/main/res and every AAR's res/ with aapt (v1) into target/resources.ap_, and
#     compiles into target/classes the R classes of the app and of each library package whose
#     classes use their R
#  3. writes target/test-classes/com/android/tools/test_config.properties, where Robolectric
#     finds the manifest, the assets and the resource apk
# Needs: apt-get install aapt android-framework-res unzip
#  0. writes the app's manifest as Gradle's merger would, into target/AndroidManifest.xml: its package
#     becomes the application id (BuildConfig.APPLICATION_ID) and relative class names are written
#     out in the namespace, where R stays
# Usage: android-prep.sh <project dir> <build dir> <java home> <application id>
set -euo pipefail
base=$1 out=$2 javac=$3/bin/javac application_id=$4
framework=/usr/share/android-framework-res/framework-res.apk
for t in aapt unzip; do
  command -v $t >/dev/null || { echo "android-prep: no $t: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f $framework ] || { echo "android-prep: no $framework: apt-get install android-framework-res" >&2; exit 1; }
manifest=$base/src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
app_pkg=$(pkg_of "$manifest")
# No Gradle here to fill the manifest in: it must name its package (and should have <uses-sdk>)
[ -n "$app_pkg" ] || { echo "android-prep: $manifest needs package=\"...\"" >&2; exit 1; }
! grep -q '\${' "$manifest" || { echo "android-prep: $manifest has \${...} placeholders: write the values" >&2; exit 1; }
mkdir -p "$out"
sed -e "s#android:name=\"\.#android:name=\"$app_pkg.#g" -e "s#package=\"$app_pkg\"#package=\"$application_id\"#" \
  "$manifest" > "$out/AndroidManifest.xml"
merged=$out/AndroidManifest.xml

# 1. The AARs and their classes
rm -rf "$out/aar-x"; mkdir -p "$out/aar-x" "$out/classes"
for a in "$out"/aar/*.aar; do
  d=$out/aar-x/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out/classes"; fi
  done
done
rm -rf "$out/aar"   # copied afresh by the next build, so that no AAR of an older version stays

# 2. Resources. aapt v1 lacks some aapt2 forms that the libraries' resources use; rewrite them:
#  - a format on a framework attribute, <attr format="y" name="android:x"/> (constraintlayout):
#    drop the format, as aapt2 does;
#  - <id name="x"/> (lifecycle, savedstate): <item type="id" name="x"/>;
#  - a reference to an id that the same layout declares further down (material): @+id/.
find "$out"/aar-x/*/res -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
  -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
  -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g'
find "$out"/aar-x/*/res -path '*/res/values*' -prune -o -name '*.xml' -print0 |
  xargs -0 -r sed -i 's/"@id\//"@+id\//g'
# The app's res comes first: it overrides the libraries'.
res=(-S "$base/src/main/res")
for d in "$out"/aar-x/*/res; do res+=(-S "$d"); done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# R classes: the app's, and those of the library packages whose classes refer to their own R
pkgs=$(for m in "$out"/aar-x/*/AndroidManifest.xml; do pkg_of "$m"; done | sort -u |
  { grep -vx "$app_pkg" || true; } | sed 's#\.#/#g; s#$#/R$#' |
  { grep -rhoaF -f - "$out/classes" || true; } | sort -u | sed 's#/R\$$##; s#/#.#g' | paste -sd: -)
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$merged" --custom-package "$app_pkg" "${res[@]}" "${assets[@]}" \
  -I $framework ${pkgs:+--extra-packages "$pkgs"} -J "$out/generated-sources/r" -F "$out/resources.ap_"
find "$out/generated-sources/r" -name R.java -print0 | xargs -0 "$javac" -nowarn -d "$out/classes"

# 3. For Robolectric
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$merged
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
PROPS
