#!/usr/bin/env bash
# Plain-Maven Android helper (no Gradle, no Android SDK). Called by exec-maven-plugin in generate-sources.
#  1. unpacks every AAR listed by dependency:build-classpath (includeTypes=aar) into target/aar/
#     (dependency:unpack-dependencies can't: plexus-archiver has no 'aar' unarchiver)
#  2. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (compile/runtime AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor from Robolectric)
#  3. runs Debian's aapt 1 over src/main/res + every AAR's res/ -> R.java for the app and every
#     library package + target/resources.ap_ (skipped when no input changed)
#  4. writes com/android/tools/test_config.properties and robolectric-deps.properties (test-classes)
# Usage: android-res.sh BASEDIR BUILD_DIR MAIN_AAR_LIST ALL_AAR_LIST APP_PACKAGE ANDROID_ALL_JAR
set -euo pipefail
BASEDIR=$1; BUILD=$2; MAIN_LIST=$3; ALL_LIST=$4; APP_PACKAGE=$5; ANDROID_ALL_JAR=$6
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_DIR=$BUILD/aar; GEN=$BUILD/generated-sources/r; APK=$BUILD/resources.ap_
CLASSES=$BUILD/classes; TEST_CLASSES=$BUILD/test-classes
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml; RES=$BASEDIR/src/main/res; ASSETS=$BASEDIR/src/main/assets
mkdir -p "$AAR_DIR" "$GEN" "$CLASSES" "$TEST_CLASSES/com/android/tools" "$BUILD/tmp"  # tmp = surefire java.io.tmpdir

command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

x() { # x ZIP DEST: extract without META-INF (unzip if present, else the JDK's jar tool)
  if command -v unzip >/dev/null; then
    local out rc=0; out=$(unzip -qo "$1" -d "$2" -x 'META-INF/*' 2>&1) || rc=$?
    printf '%s\n' "$out" | grep -v -e '^caution: excluded filename not matched' -e '^$' >&2 || true
    return $rc
  else (cd "$2" && jar xf "$1" && rm -rf META-INF); fi
}

# build-classpath writes one line, entries separated by ':' (the Linux/macOS path separator)
IFS=: read -r -a MAIN <<< "$(cat "$MAIN_LIST" 2>/dev/null || true)"
IFS=: read -r -a ALL  <<< "$(cat "$ALL_LIST" 2>/dev/null || true)"

RES_ARGS=(); RES_DIRS=(); PKGS=()
for aar in "${ALL[@]}"; do
  [ -n "$aar" ] || continue
  v=$(dirname "$aar"); a=$(dirname "$v"); g=$(dirname "$a")
  d="$AAR_DIR/$(basename "$g")_$(basename "$aar" .aar)"
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; x "$aar" "$d"
    # AARs are built for aapt2: rewrite the two aapt2-only constructs that aapt 1 rejects
    #  - <attr format=".." name="android:x"/> inside declare-styleable ("Attribute android:x has already been defined")
    #  - <id name="x"/> ("Found tag id where item is expected")
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    touch "$d/.unpacked"
  fi
  # classes: always (cheap, ~0.5 s), so a deleted target/classes is refilled
  dest=$TEST_CLASSES
  for m in "${MAIN[@]}"; do [ "$m" = "$aar" ] && dest=$CLASSES && break; done
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$dest"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); RES_DIRS+=("$d/res"); fi
  # an R class is needed for every library whose code refers to R (non-empty R.txt)
  if [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && PKGS+=("$p|$d/R.txt")
  fi
done

# aapt only when an input is newer than the last resources.ap_
if [ ! -f "$APK" ] || [ ! -f "$GEN/${APP_PACKAGE//.//}/R.java" ] || [ -n "$(find "$MANIFEST" "$RES" "$MAIN_LIST" "$ALL_LIST" "$0" $( [ -d "$ASSETS" ] && echo "$ASSETS") -newer "$APK" -print -quit)" ]; then
  # aapt 1 rejects forward references (@id/x used before @+id/x); declare every id used anywhere up front
  IDS=$BUILD/aapt1-ids/values; mkdir -p "$IDS"
  { echo '<resources>'
    { grep -rhoE '"@\+?id/[A-Za-z0-9_]+"' --include='*.xml' "$RES" "${RES_DIRS[@]}" || true; } \
      | sed -E 's#"@\+?id/([A-Za-z0-9_]+)"#\1#' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'; } > "$IDS/ids.xml"
  ASSET_ARGS=(); [ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
  CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
       -M "$MANIFEST" -I "$FRAMEWORK_RES"
       -S "$RES" "${RES_ARGS[@]}" -S "$BUILD/aapt1-ids" "${ASSET_ARGS[@]}"
       --output-text-symbols "$BUILD" -J "$GEN" -F "$APK")
  rm -rf "$GEN"; mkdir -p "$GEN"
  "${CMD[@]}" || { echo "android-res.sh: aapt failed:" >&2; printf '%q ' "${CMD[@]}" >&2; echo >&2; rm -f "$APK"; exit 1; }
  # Library R classes (like AGP did with aapt 1): each holds only the symbols in the library's own R.txt,
  # with the ids aapt gave them in the app's R.txt. (aapt --extra-packages would put ALL ~6000 ids
  # into every library R.java: 70 MB of source, +10 s javac.)
  for pr in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
    pkg=${pr%%|*}; rtxt=${pr#*|}; [ -f "$rtxt" ] || rtxt=$BUILD/R.txt   # no R.txt in the AAR: all symbols
    out="$GEN/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
    [ -f "$out" ] && continue   # two AARs, one package: first wins
    awk -v pkg="$pkg" '
      FNR == NR { k = $2 " " $3; t[k] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
      { k = $2 " " $3; if (k in val && !(k in seen)) { seen[k] = 1; body[$2] = body[$2] "    public static final " t[k] " " $3 " = " val[k] ";\n" } }
      END { print "package " pkg ";\n\npublic final class R {"
            for (c in body) printf "  public static final class %s {\n%s  }\n", c, body[c]
            print "}" }' "$BUILD/R.txt" "$rtxt" > "$out"
  done
fi

cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_resources=$RES
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
# Robolectric takes android-all from the jar Maven already resolved (no download at test time)
v=$(basename "$(dirname "$ANDROID_ALL_JAR")")
printf 'org.robolectric\\:android-all\\:%s=%s\n' "$v" "$ANDROID_ALL_JAR" > "$TEST_CLASSES/robolectric-deps.properties"
