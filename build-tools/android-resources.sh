#!/usr/bin/env bash
# Android resource step of the Maven build (bound to generate-sources by pom.xml), using aapt v1.
#
#   android-resources.sh <project-basedir> <classpath-file> <out-dir> [framework-res.apk]
#
# <classpath-file> is `dependency:build-classpath` output. Entries ending in .aar.d/classes.jar
# were unpacked by the AAR core extension; their res/, AndroidManifest.xml and R.txt sit beside.
# Produces in <out-dir>:
#   AndroidManifest.xml   src/main manifest + <application> children of src/test/AndroidManifest.xml
#   resources.ap_         app + library resources compiled by aapt (what Robolectric loads)
#   r-src/                R.java of every library package with resources (--extra-packages);
#                         the app's own R is checked against the committed R.java, then dropped
#   assets/               merged assets (app first, then libraries)
#   test-config/com/android/tools/test_config.properties   for Robolectric
# aapt v1 only knows the API 29 framework: library res is copied and patched first, see patch_res.
set -euo pipefail
BASE=$(cd "$1" && pwd); CPFILE=$2; OUT=$3
FW=${4:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: run build.sh" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: run build.sh" >&2; exit 1; }

MAIN_MANIFEST=$BASE/src/main/AndroidManifest.xml
TEST_MANIFEST=$BASE/src/test/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_PKG=$(grep -o 'package="[^"]*"' "$MAIN_MANIFEST" | head -1 | cut -d'"' -f2)
COMMITTED_R=$BASE/src/main/java/${APP_PKG//.//}/R.java

rm -rf "$OUT"; mkdir -p "$OUT"/assets "$OUT"/test-config/com/android/tools
OUT=$(cd "$OUT" && pwd)

# framework attributes that aapt can resolve
aapt dump resources "$FW" | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$OUT/framework-attrs.txt"

# Copy a library's res/ without what aapt v1 cannot compile against the API 29 framework:
#  - only if aapt still fails (or AAPT_MAX_API is set): folders qualified -vNN with NN > 29
#    (values-v31 ...) are dropped, and a second attempt is made; at run time the unqualified
#    resources are used instead
#  - android:X attributes / <item name="android:X"> / <attr name="android:X"/> where X is not an
#    attribute of the framework (android:lStar, android:enableOnBackInvokedCallback, ...): removed
#  - aapt2-only elements (<macro>, <overlayable>, <staging-public-group>): removed, and the
#    aapt2 shorthand <id name="x"/> is rewritten as <item type="id" name="x"/>
patch_res() {
  local src=$1 dst=$2 d q
  mkdir -p "$dst"
  for d in "$src"/*/; do
    d=${d%/}; q=$(basename "$d")
    if [[ $q =~ -v([0-9]+)($|-) ]] && (( BASH_REMATCH[1] > MAX_API )); then continue; fi
    cp -r "$d" "$dst/$q"
  done
  find "$dst" -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -pe '
    BEGIN { open(my $f, "<", $ENV{ATTRS}) or die; while (<$f>) { chomp; $ok{$_} = 1 } close $f; }
    s{<(macro|overlayable|staging-public-group)\b.*?(?:/>|</\1>)}{}gs;
    s{<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)}{<item type="id" name="$1"/>}g;
    s{\s*<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)}{ $ok{$1} ? $& : "" }gse;
    s{\s*<attr\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</attr>)}{ $ok{$1} ? $& : "" }gse;
    s{\s+android:(\w+)\s*=\s*"[^"]*"}{ $ok{$1} ? $& : "" }ge;'
}
export ATTRS=$OUT/framework-attrs.txt

# assets: app first, then libraries
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/assets/"
for jar in $(tr ':' '\n' < "$CPFILE" | grep '\.aar\.d/classes\.jar$' || true); do
  d=$(dirname "$jar"); [ -d "$d/assets" ] && cp -rn "$d/assets/." "$OUT/assets/"
done

# merged manifest: main + the <application> children of the test manifest (test-only activities)
if [ -f "$TEST_MANIFEST" ]; then
  # (line based: <application ...> and </application> must each start a line)
  awk 'FNR==NR { if (/^[ \t]*<application([ \t>]|$)/) a=1; else if (/^[ \t]*<\/application>/) a=0; else if (a) buf = buf $0 "\n"; next }
       /^[ \t]*<\/application>/ { printf "%s", buf } { print }' "$TEST_MANIFEST" "$MAIN_MANIFEST" > "$OUT/AndroidManifest.xml"
else
  cp "$MAIN_MANIFEST" "$OUT/AndroidManifest.xml"
fi
# manifest placeholders: ${applicationId} is the app's package
sed -i "s/\${applicationId}/$APP_PKG/g" "$OUT/AndroidManifest.xml"

run_aapt() {
  MAX_API=$1
  rm -rf "$OUT/libres" "$OUT/r-src"; mkdir -p "$OUT/libres" "$OUT/r-src"
  res_args=(-S "$APP_RES")
  pkgs=()
  n=0
  for jar in $(tr ':' '\n' < "$CPFILE" | grep '\.aar\.d/classes\.jar$' || true); do
    d=$(dirname "$jar")
    if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
      n=$((n + 1)); dst=$OUT/libres/$(printf '%03d' $n)-$(basename "$d" .aar.d)
      patch_res "$d/res" "$dst"
      res_args+=(-S "$dst")
    fi
    if [ -s "$d/R.txt" ]; then
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
    fi
  done
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
    -M "$OUT/AndroidManifest.xml" "${res_args[@]}" -A "$OUT/assets" -I "$FW" \
    -F "$OUT/resources.ap_" -J "$OUT/r-src" ${extra:+--extra-packages "$extra"} > "$OUT/aapt.log" 2>&1
}
# aapt v1 honours src/main/res/values/public.xml (sparse ids are fine, no padding needed)
if ! run_aapt "${AAPT_MAX_API:-1000}"; then
  if [ -z "${AAPT_MAX_API:-}" ]; then
    echo "android-resources: aapt failed with all library res; retrying without -vNN folders above 29:" >&2
    grep -m5 -i error "$OUT/aapt.log" >&2 || true
    run_aapt 29 || { cat "$OUT/aapt.log" >&2; echo "aapt failed (log: $OUT/aapt.log)" >&2; exit 1; }
  else
    cat "$OUT/aapt.log" >&2; echo "aapt failed (log: $OUT/aapt.log)" >&2; exit 1
  fi
fi

# the committed R.java must agree with what aapt assigned; then drop aapt's copy of it
GEN_R=$OUT/r-src/${APP_PKG//.//}/R.java
if [ -f "$COMMITTED_R" ]; then
  bad=0
  while read -r cls name val; do
    got=$(awk -v c="$cls" -v n="$name" '
      $0 ~ "class " c " " { inside = 1 } inside && $0 ~ "^    }" { inside = 0 }
      inside && $0 ~ " " n " *= *0x" { match($0, /0x[0-9a-fA-F]+/); print substr($0, RSTART, RLENGTH); exit }' "$GEN_R")
    if [ "${got,,}" != "${val,,}" ]; then echo "R.$cls.$name: committed $val, aapt gave ${got:-nothing}" >&2; bad=1; fi
  done < <(awk '/static final class/ { c = $5 } / int [A-Za-z0-9_]+ *= *0x/ { n = $0; sub(/.* int /, "", n); sub(/ *=.*/, "", n); match($0, /0x[0-9a-fA-F]+/); print c, n, substr($0, RSTART, RLENGTH) }' "$COMMITTED_R")
  [ $bad = 0 ] || { echo "resource ids differ from the committed R.java (pin them in res/values/public.xml)" >&2; exit 1; }
  rm -f "$GEN_R"
fi

cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$OUT/assets
android_custom_package=$APP_PKG
PROPS
echo "android-resources: $((${#res_args[@]} / 2)) res dirs, $(echo "$extra" | tr ':' '\n' | grep -c . || true) library R packages -> $OUT"
