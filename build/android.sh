#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs that maven-dependency-plugin
# copied to target/aars (classes into target/classes, res/ kept for aapt), then runs Debian's aapt
# on the app's resources and theirs: R classes for selronix.jp.papers, jp.renrerel.viewer and every
# library package (compiled into target/classes), and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
T=target; mkdir -p $T/classes $T/aar $T/generated-sources/r
res_args=(); pkgs=jp.renrerel.viewer
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null; fi
    done
    # aapt 1 reads <item type="id"/> only, and lacks the API 31 attribute android:lStar.
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' 2>/dev/null | while read -r f; do
      sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
             -e '/<attr name="android:lStar"\s*\/>/d' "$f"
    done || true
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
find $T/generated-sources/r -name '*.java' > $T/r-sources
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-sources
