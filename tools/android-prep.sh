#!/usr/bin/env bash
# Prepares an Android (AAR + aapt) build for Maven. Called by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin has copied every AAR into target/aar-files/.
#  0. unzip each AAR to target/aars/<name>/
#  1. target/src-filtered = src/main/java minus the patterns in build-excludes.txt
#  2. classes.jar (+ libs/*.jar) of every AAR -> target/classes  (javac, kotlinc and surefire see it there)
#  3. aapt v1 on sanitized copies of app + AAR res: app R.java, R.txt, resources apk for Robolectric;
#     R.java for every AAR package from its R.txt with the app's ids (tools/lib-r.awk)
#  4. target/test-classes/com/android/tools/test_config.properties for Robolectric binary resources
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
APP_PKG=${2:?app package}
ANDROID_ALL_JAR=${3:?android-all jar}   # only used to read android.R.attr ids (see lStar below)
T=${PREP_TARGET:-$BASE/target}   # PREP_TARGET: another target folder, for a side build
AARS=$T/aars
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 0. unpack AARs
rm -rf "$AARS"; mkdir -p "$AARS"
for a in "$T"/aar-files/*.aar; do n=$(basename "$a" .aar); unzip -qo "$a" -d "$AARS/$n"; done

# 1. filtered source copy
rm -rf "$T/src-filtered"; mkdir -p "$T/src-filtered"
cp -a "$BASE/src/main/java/." "$T/src-filtered/"
if [ -f "$BASE/build-excludes.txt" ]; then
  shopt -s globstar nullglob
  ( cd "$T/src-filtered"
    while IFS= read -r pat || [ -n "$pat" ]; do
      pat=${pat%%#*}; pat=$(echo "$pat" | xargs)          # strip comments/blanks
      [ -z "$pat" ] && continue
      for f in $pat; do rm -rf -- "$f"; done
    done < "$BASE/build-excludes.txt" )
fi
# stand-ins for outside code that can't be had (stubs/) compile beside the sources
[ -d "$BASE/stubs" ] && cp -a "$BASE/stubs/." "$T/src-filtered/"

# Copies that get sanitized for aapt v1 (sources are never modified)
rm -rf "$T/app-res" "$T/manifest"; mkdir -p "$T/manifest"
cp -a "$BASE/src/main/res" "$T/app-res"
cp "$BASE/src/main/AndroidManifest.xml" "$T/manifest/AndroidManifest.xml"

# resource dirs for API 30+ (e.g. color-v31) reference framework resources API 29 lacks: drop them
find "$T/app-res" "$AARS"/*/res -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
  -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +

# aapt2-only syntax in res/values -> aapt v1 syntax
#   <id name="x"/>                         -> <item type="id" name="x"/>
#   <attr format="f" name="android:x"/>    -> <attr name="android:x"/>   (v1: "already defined")
find "$T/app-res" "$AARS" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
  -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'

# android:* attributes newer than the API-29 framework: drop them from the manifest and XML
# files (android:foo="...") and from styles (<item name="android:foo">) instead of failing.
FWATTRS=$T/framework-attrs.txt
aapt dump resources "$FW" | sed -n 's#^ *spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > "$FWATTRS"
STRIPPED=$T/stripped-styleable-attrs.txt; : > "$STRIPPED"
# aapt2 <macro name="m">value</macro> (material 1.6+): inline @macro/m references, drop the macros
MACROS=$T/macros.txt
find "$T/app-res" "$AARS"/*/res -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0777 -ne \
  'while (/<macro\s+name="(\w+)"\s*>(.*?)<\/macro>/gs) { print "$1\t$2\n" }' > "$MACROS"
export FWATTRS STRIPPED MACROS
find "$T/manifest" "$T/app-res" "$AARS"/*/res -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -pe '
  BEGIN { open my $f, "<", $ENV{FWATTRS} or die; local $/; %k = map { $_ => 1 } split /\n/, <$f>;
          open $S, ">>", $ENV{STRIPPED} or die;
          open my $m, "<", $ENV{MACROS} or die; %mac = map { split /\t/, $_, 2 } split /\n/, <$m> }
  s{<macro\s+name="\w+"\s*>.*?</macro>\s*}{}gs;
  for my $pass (1..3) { s{\@macro/(\w+)}{ exists $mac{$1} ? $mac{$1} : $& }ge }
  if ($ARGV =~ m{/values[^/]*/[^/]+$}) {
    s{<item\s+name="android:(\w+)"[^>]*>.*?</item>\s*}{ exists $k{$1} ? $& : "" }gse;
    s{(<declare-styleable\s+name="([\w.]+)"[^>]*>)(.*?)(</declare-styleable>)}{
      my ($o, $n, $b, $c) = ($1, $2, $3, $4); (my $rn = $n) =~ tr/./_/;
      $b =~ s{<attr\s+name="android:(\w+)"\s*/>}{ exists $k{$1} ? $& : do { print {$S} "$rn $1\n"; "" } }ge;
      "$o$b$c" }gse;
  } else {
    s{\s+android:(\w+)\s*=\s*"[^"]*"}{ exists $k{$1} ? $& : "" }ge;
  }'

# 2. AAR classes + 3. collect res dirs
mkdir -p "$T/classes"
RES_ARGS=()
for d in "$AARS"/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
# aapt v1 needs every id declared before use (aapt2 does not): declare all ids referenced
# anywhere (@id/x, @+id/x) in app + AAR res in a generated values file (lowest priority).
# This also declares the ids named in src/main/res/values/public.xml.
IDS_RES=$T/generated-res/ids
mkdir -p "$IDS_RES/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$T/app-res" "$AARS"/*/res 2>/dev/null \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS_RES/values/ids.xml"
RES_ARGS+=(-S "$IDS_RES")

GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/r-txt"; mkdir -p "$GEN" "$T/r-txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/manifest/AndroidManifest.xml" \
  -S "$T/app-res" "${RES_ARGS[@]}" \
  -I "$FW" \
  -J "$GEN" --output-text-symbols "$T/r-txt" \
  -F "$T/resources.ap_"

# Styleables that lost android:attrs newer than API 29: put the real (API 35, from android-all)
# attr ids back into R.txt and generate the app R from it too, so indices stay consistent.
if [ -s "$STRIPPED" ]; then
  javap -constants -cp "$ANDROID_ALL_JAR" 'android.R$attr' | sed -n 's/.* int \([A-Za-z0-9_]*\) = \(-\?[0-9]*\);/\1 \2/p' \
    | awk '{ printf "%s 0x%08x\n", $1, $2 }' > "$T/android-attr-ids.txt"
  awk -f "$BASE/tools/patch-r.awk" "$STRIPPED" "$T/android-attr-ids.txt" "$T/r-txt/R.txt" > "$T/r-txt/R.txt.new"
  mv "$T/r-txt/R.txt.new" "$T/r-txt/R.txt"
  awk -v pkg="$APP_PKG" -f "$BASE/tools/lib-r.awk" "$T/r-txt/R.txt" "$T/r-txt/R.txt" > "$GEN/${APP_PKG//.//}/R.java"
fi

# aapt's javadoc makes R.java several MB: drop the comments, since R is copied to many packages
perl -0777 -i -pe 's{/\*.*?\*/\s*}{}gs' "$GEN/${APP_PKG//.//}/R.java"

# R for each library package: only the symbols its AAR's R.txt lists, with the app's ids
# (same result as aapt --extra-packages, but far smaller, so javac stays fast)
declare -A RTXT=()
for d in "$AARS"/*/; do
  d=${d%/}; [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && RTXT[$p]+="$d/R.txt "
done
for p in "${!RTXT[@]}"; do
  mkdir -p "$GEN/${p//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$p" -f "$BASE/tools/lib-r.awk" "$T/r-txt/R.txt" ${RTXT[$p]} > "$GEN/${p//.//}/R.java"
done
NLIB=${#RTXT[@]}

# R for the code's own module packages (tools/r-packages.txt): all made from the one res/ folder,
# so each is the app's R under another package name
if [ -f "$BASE/tools/r-packages.txt" ]; then
  while IFS= read -r p || [ -n "$p" ]; do
    p=${p%%#*}; p=$(echo "$p" | xargs); [ -z "$p" ] && continue
    [ -n "${RTXT[$p]:-}" ] && continue
    mkdir -p "$GEN/${p//.//}"
    sed "s/^package ${APP_PKG//./\\.};/package $p;/" "$GEN/${APP_PKG//.//}/R.java" > "$GEN/${p//.//}/R.java"
    NLIB=$((NLIB + 1))
  done < "$BASE/tools/r-packages.txt"
fi

# 4. Robolectric binary-resources config
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(ls "$AARS" | wc -l) AARs, R for $APP_PKG + ${NLIB:-0} library packages"
