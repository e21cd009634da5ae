#!/usr/bin/env bash
# Put AAR classes on the class paths and compile all Android resources with aapt2 (Debian package aapt).
# usage: aapt.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
BASE=$1; OUT=$2; FW=$3
GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT/classes" "$OUT/test-classes"

# 0. unpack the AARs copied by maven-dependency-plugin
for kind in aar-files:aars test-aar-files:test-aars; do
  src=$OUT/${kind%%:*}; dst=$OUT/${kind##*:}
  rm -rf "$dst"; mkdir -p "$dst"
  [ -d "$src" ] || continue
  for f in "$src"/*.aar; do
    [ -f "$f" ] && unzip -qo "$f" -d "$dst/$(basename "$f" .aar)"
  done
done

# 1. classes.jar and libs/*.jar of every AAR: main ones into target/classes, test-only ones into target/test-classes
for kind in aars:classes test-aars:test-classes; do
  src=$OUT/${kind%%:*}; dst=$OUT/${kind##*:}
  [ -d "$src" ] || continue
  for d in "$src"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$dst" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]   # 11: nothing to exclude
    done
  done
done

# 1b. drop what Debian's aapt2 (v10) can't link against framework-res.apk (API 29): -v30+ folders, macros, android:lStar
python3 "$BASE/build/fix-res.py" "$OUT/aars"

# 2. compile each res folder, libraries first, the app last (in overlay order the last one wins)
FLAT=$OUT/res-flat; rm -rf "$FLAT"; mkdir -p "$FLAT"
INPUTS=(); PKGS=()
for d in "$OUT"/aars/*/; do
  n=$(basename "$d")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ -d "$d"res -o -f "$d"R.txt ] && PKGS+=("$p")
  if [ -d "$d"res ]; then
    aapt2 compile --dir "$d"res -o "$FLAT/$n.zip"
    INPUTS+=(-R "$FLAT/$n.zip")
  fi
done
aapt2 compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"
INPUTS+=(-R "$FLAT/app.zip")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
for d in "$OUT"/aars/*/assets; do [ -d "$d" ] && ASSETS+=(-A "$d"); done
STABLE=(); [ -f "$BASE/src/main/res-ids.txt" ] && STABLE=(--stable-ids "$BASE/src/main/res-ids.txt")

# 3. link: resource apk for Robolectric, R.java for the app
aapt2 link -o "$OUT/resources.ap_" --manifest "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" --auto-add-overlay "${INPUTS[@]}" "${ASSETS[@]}" "${STABLE[@]}" \
  --java "$GEN" --min-sdk-version 21 --target-sdk-version 35

# 4. one R class per library package. Instead of aapt2 --extra-packages (a full copy of R.java per
#    package, ~2 MB each), each library's R.<type> extends the app's R.<type>: the JVM resolves
#    getstatic androidx/core/R$attr.x through the superclass, so library bytecode finds every id.
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
APP_R=$GEN/${APP_PKG//.//}/R.java
sed -i 's/public static final class /public static class /' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue
  f=$GEN/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"; echo "  private R() {}"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t { private $t() {} }"; done
    echo "}"; } > "$f"
done

# 5. androidx.core reads R.styleable.ColorStateListItem_android_lStar (dropped in 1b): alias it to app:lStar
sed -i 's/^\(\s*public static \(final \)\?int ColorStateListItem_lStar *= *\([0-9]*\);\)/\1\n    public static \2int ColorStateListItem_android_lStar=\3;/' "$APP_R"
