#!/bin/sh
# Makes R and the resource table with aapt, and puts the unpacked AARs' classes on the class path.
# Called by Maven (generate-sources) with the build folder: sh build/aapt.sh target
set -e
T=$1
GEN=$T/generated-sources/r
mkdir -p "$GEN" "$T/classes" "$T/test-classes"
RES="-S src/main/res"
PKGS=""
for a in "$T"/aar/*.aar; do
  d="${a%.aar}"
  [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; touch "$d"; }
  out="$T/classes"
  case "$(basename "$d")" in androidx.test.monitor*|androidx.tracing*) out="$T/test-classes";; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
  done
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$d/res" ] && PKGS="$PKGS:$pkg"
done
# every package whose R the code takes, by import or from its own package
PKGS="$PKGS:$( (grep -rhoE '^import [a-z0-9_.]+\.R;' src/main/java | sed -E 's/import (.*)\.R;/\1/';
  grep -rlE '(^|[^.A-Za-z0-9_])R\.[a-z]+\.' src/main/java | xargs grep -L '^import [a-z0-9_.]*\.R;' | xargs sed -n 's/^package \([a-z0-9_.]*\);.*/\1/p') | sort -u | tr '\n' ':')"
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml $RES --auto-add-overlay \
  --extra-packages "$(echo "$PKGS" | sed 's/^:*//; s/:*$//; s/::*/:/g')" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
