#!/bin/bash
# Runs in generate-sources (exec-maven-plugin). Arguments: <basedir> <build dir>
# 1) unzips every AAR that dependency:copy-dependencies put in target/aar-files into target/aars/<name>/
#    and patches its res for aapt1 (aapt2-only constructs)
# 2) puts every AAR's classes.jar + libs/*.jar into target/classes (compile + test class path)
# 3) compiles the app's res + every AAR's res with Debian's aapt against framework-res into target/app.ap_
#    and writes R.java for the app, the library and every AAR package into target/generated-sources/r
# 4) builds the JNI stand-in library (stubs/jni) into target/native with the machine's gcc
set -euo pipefail
BASE=$1; OUT=$2
AARS=$OUT/aars; GEN=$OUT/generated-sources/r; CLASSES=$OUT/classes
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$GEN" "$CLASSES" "$AARS"
STAMP=$OUT/aar-classes.stamp

fix_res() { # aapt2-only constructs -> aapt1 equivalents
  local r=$1
  find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
  # aapt1 cannot resolve a forward @id/x to an id declared later (@+id/x) in the same file
  find "$r" \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) -name '*.xml' -print0 \
    | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
}

for f in "$OUT"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  d=$AARS/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; rm -f "$STAMP"
    [ -d "$d/res" ] && fix_res "$d/res"
  fi
done

res_args=(-S "$BASE/src/main/res")
pkgs=(com.evvitix.ixonosottlibrary)
for m in $(find "$AARS" -maxdepth 2 -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  if [ ! -f "$STAMP" ]; then
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$CLASSES" -x 'META-INF/*' || true; fi
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES" -x 'META-INF/*' || true; fi; done
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res"); pkgs+=("$p")
  fi
done
touch "$STAMP"

# the JNI stand-in library (stubs/jni), for the host's architecture
JNI=$BASE/stubs/jni; NATIVE=$OUT/native
if [ -d "$JNI" ] && { [ ! -d "$NATIVE" ] || [ -n "$(find "$JNI" -newer "$NATIVE" | head -1)" ]; }; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p "$NATIVE"
  for c in "$JNI"/*.c; do
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$NATIVE/lib$(basename "$c" .c).so" "$c"
  done
  touch "$NATIVE"
fi

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# up to date? (nothing newer than app.ap_ among res, manifest, AARs and this script)
if [ -f "$OUT/app.ap_" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$OUT/aar-files" "$0" \
      -newer "$OUT/app.ap_" 2>/dev/null | head -1)" ]; then
  echo "aapt: $OUT/app.ap_ is up to date"; exit 0
fi
rc=0
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$FRAMEWORK" --min-sdk-version 21 --target-sdk-version 29 \
  --extra-packages "$extra" \
  -J "$GEN" -F "$OUT/app.ap_" > "$OUT/aapt.log" 2>&1 || rc=$?
grep -v 'nothing matches overlay file' "$OUT/aapt.log" || true
[ $rc -eq 0 ] || { echo "aapt failed ($rc)" >&2; exit $rc; }
# new R ids: the app's and the tests' classes inline them (final), so both compiles must rebuild all
rm -rf "$OUT/maven-status/maven-compiler-plugin/compile/default-compile" "$OUT/maven-status/maven-compiler-plugin/testCompile/default-testCompile"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for $(find "$GEN" -name R.java | wc -l) packages -> $OUT/app.ap_"
