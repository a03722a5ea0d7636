#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml). Needs: bash, unzip, Debian aapt.
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar/{main,test}/
#     and extracts its classes.jar (+ libs/*.jar) into target/classes or target/test-classes;
#  2. links the app's res/ + assets/ with the AARs' res/ through aapt v1 into target/resources.ap_,
#     writing R.java for the app package and for each AAR package whose R class the unpacked classes use;
#  3. writes com/android/tools/test_config.properties so Robolectric finds the apk and the manifest.
set -euo pipefail
: "${AAPT:?}" "${FRAMEWORK_RES:?}" "${APP_PACKAGE:?}" "${SRC_MAIN:?}" "${BUILD_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"

AAR_DIR="$BUILD_DIR/aar"
GEN_DIR="$BUILD_DIR/generated-sources/aapt"
APK="$BUILD_DIR/resources.ap_"
res_args=(); candidates=(); packages=()

for scope in main test; do
  [ "$scope" = main ] && dest="$CLASSES_DIR" || dest="$TEST_CLASSES_DIR"
  mkdir -p "$dest"
  for aar in "$AAR_DIR/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ "$scope" = main ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    # an AAR whose R.txt is empty had no R class; the others may be referenced from classes.jar
    [ -s "$dir/R.txt" ] && candidates+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  done
done

# generate R only for library packages whose R class some unpacked class actually uses
for pkg in $(printf '%s\n' "${candidates[@]-}" | sort -u); do
  grep -rqF "${pkg//.//}/R\$" "$CLASSES_DIR" && packages+=("$pkg")
done

rm -rf "$GEN_DIR" && mkdir -p "$GEN_DIR"
app_res=(); [ -d "$SRC_MAIN/res" ] && app_res=(-S "$SRC_MAIN/res")
assets=();  [ -d "$SRC_MAIN/assets" ] && assets=(-A "$SRC_MAIN/assets")
extra=();   [ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")

# First -S wins, later ones are overlays: app res first, then the libraries.
"$AAPT" package -f -m --auto-add-overlay \
  -M "$SRC_MAIN/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" "${extra[@]}" -J "$GEN_DIR" -F "$APK"

cfg="$TEST_CLASSES_DIR/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$cfg")"
cat > "$cfg" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$SRC_MAIN/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS
echo "aapt: linked $((${#res_args[@]} / 2)) library res dirs; R for $APP_PACKAGE ${packages[*]-}"
