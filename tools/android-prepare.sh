#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:
#   android-prepare.sh <basedir> <target dir> <app package> <minSdk> <targetSdk>
# In:  src/{main,test}/{java,kotlin}, src/main/res, src/main/AndroidManifest.xml, build-excludes.txt,
#      tools/framework-ext/, target/aars/{main,test}/*.aar (copied there by maven-dependency-plugin)
# Out: target/src/{main,test}                 sources minus build-excludes.txt (+ R.java in main)
#      target/classes, target/test-classes    classes of the main / test-only AARs
#      target/AndroidManifest.xml             src/main/AndroidManifest.xml + package/uses-sdk if missing
#      target/app-res.apk                     resources compiled by aapt (Robolectric reads it)
#      target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PACKAGE=$3; MIN_SDK=$4; TARGET_SDK=$5
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "need aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2; exit 1; }
# unzip is much faster than starting one JVM per archive; the JDK's jar tool is the fallback
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi

# 1. sources (src/{main,test}/{java,kotlin}) minus build-excludes.txt: one line per path or find -path glob,
#    relative to basedir, e.g. src/main/java/hu/example/app/Broken.kt or src/main/java/hu/example/app/old/*
rm -rf "$TARGET/src"; mkdir -p "$TARGET/src/main" "$TARGET/src/test"
for s in main test; do for l in java kotlin; do
  [ -d "$BASEDIR/src/$s/$l" ] && cp -r "$BASEDIR/src/$s/$l/." "$TARGET/src/$s/"
done; done
# stubs/: stand-ins for outside code, a second source root (its sources only)
[ -d "$BASEDIR/stubs" ] && (cd "$BASEDIR/stubs" && find . \( -name '*.kt' -o -name '*.java' \) -exec cp --parents {} "$TARGET/src/main/" \;)
if [ -f "$BASEDIR/build-excludes.txt" ]; then
  while read -r pat; do
    pat=${pat%%#*}; pat=$(echo "$pat" | xargs); [ -z "$pat" ] && continue
    [[ $pat =~ ^src/(main|test)/(java|kotlin)/(.+)$ ]] || {
      echo "build-excludes.txt: not under src/{main,test}/{java,kotlin}: $pat" >&2; exit 1; }
    find "$TARGET/src/${BASH_REMATCH[1]}" -path "$TARGET/src/${BASH_REMATCH[1]}/${BASH_REMATCH[3]}" -delete
  done < "$BASEDIR/build-excludes.txt"
fi

# 2. unpack AARs; their classes go straight into the output dirs, which are on every classpath
AAR=$TARGET/aar
rm -rf "$AAR"; mkdir -p "$AAR" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"
res_args=(); rtxts=()
for scope in main test; do
  out=$TARGET/classes; [ $scope = test ] && out=$TARGET/test-classes
  for f in "$TARGET"/aars/$scope/*.aar; do
    [ -e "$f" ] || continue
    d=$AAR/$(basename "$f" .aar); mkdir -p "$d"; x "$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$out"; done
    if [ $scope = main ] && [ -s "$d/R.txt" ]; then   # the library's classes use <its package>.R
      rtxts+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)=$d/R.txt")
    fi
    if [ $scope = main ] && [ -d "$d/res" ]; then
      # AAR resources were compiled by aapt2; rewrite what aapt v1 cannot read:
      #  <id name=".."/> shorthand; format= on android: attrs inside declare-styleable; "30%" dimens;
      #  forward "@id/x" references inside layouts; <macro> resources (material >= 1.7)
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' \
        -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\?\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      perl "$BASEDIR/tools/expand-macros.pl" "$d/res"
      res_args+=(-S "$d/res")
    fi
  done
done
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

# 3. manifest: aapt v1 needs package="..." (AGP moved it to build.gradle's namespace) and Robolectric
#    reads targetSdkVersion from it (AGP injected <uses-sdk> from build.gradle): add them if missing
perl -0pe 's/<manifest\b(?![^>]*\bpackage=)/<manifest package="'"$APP_PACKAGE"'"/;
  s/(<manifest\b[^>]*>)/$1\n    <uses-sdk android:minSdkVersion="'"$MIN_SDK"'" android:targetSdkVersion="'"$TARGET_SDK"'"\/>/ unless /<uses-sdk/' \
  "$BASEDIR/src/main/AndroidManifest.xml" > "$TARGET/AndroidManifest.xml"

# 4. aapt: framework-res (API 29) + framework-ext (API 30-35 public resources, see gen-framework-ext.sh);
#    -> app R.java + R.txt + the resource apk; then a small R.java per library package from its R.txt
"$AAPT" package -f -x -M "$BASEDIR/tools/framework-ext/AndroidManifest.xml" -S "$BASEDIR/tools/framework-ext/res" \
  -F "$TARGET/framework-ext.apk"
if ! "$AAPT" package -f -m --auto-add-overlay \
    -M "$TARGET/AndroidManifest.xml" \
    -S "$BASEDIR/src/main/res" "${res_args[@]}" \
    -I "$FRAMEWORK_RES" -I "$TARGET/framework-ext.apk" \
    --custom-package "$APP_PACKAGE" -J "$TARGET/src/main" --output-text-symbols "$TARGET" -F "$TARGET/app-res.apk" \
    > "$TARGET/aapt.log" 2>&1; then
  cat "$TARGET/aapt.log" >&2; echo "aapt failed" >&2; exit 1
fi
# the ext package makes aapt warn about "entry count inconsistent"/"Package not found for #0101...": noise
grep -v -e '^ResourceType W' -e 'Package not found for resource #0101' "$TARGET/aapt.log" >&2 || true
perl "$BASEDIR/tools/gen-lib-r.pl" "$TARGET/R.txt" "$TARGET/src/main" "${rtxts[@]}"
# first-commit files also import app.R, hu.hd.sdk.startalizer.R, resources.R and sdk.mappings.R: the app's R under those packages
for pkg in app hu.hd.sdk.startalizer resources sdk.mappings; do
  d=$TARGET/src/main/${pkg//.//}; mkdir -p "$d"
  sed "s/^package ${APP_PACKAGE//./\\.};/package $pkg;/" "$TARGET/src/main/${APP_PACKAGE//.//}/R.java" > "$d/R.java"
done

# 5. Robolectric's build-system API (read from the test classpath)
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$TARGET/AndroidManifest.xml
android_resource_apk=$TARGET/app-res.apk
android_custom_package=$APP_PACKAGE
PROPS
