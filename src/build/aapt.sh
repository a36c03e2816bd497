#!/bin/bash
# aapt.sh <basedir> <target> <jar tool>. Runs at generate-sources, after dependency:copy-dependencies
# copied the AARs to <target>/aar/{main,test}: explodes each AAR's classes into target/classes
# (test scope: target/test-classes), then compiles app + library res with aapt into target/app.ap_
# and writes R.java for app.BraroTro and for every library package whose code reads its own R.
set -eu
base=$1; target=$2; jar=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $fw ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
res=(-S $base/src/main/res); pkgs=()
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  mkdir -p $out
  for f in $target/aar/$scope/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}; rm -rf $d; mkdir -p $d/classes; (cd $d && $jar xf $f)
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && (cd $d/classes && $jar xf $j); done
    cp -r $d/classes/. $out/
    [ $scope = main ] || continue
    [ -n "$(ls -A $d/res 2>/dev/null)" ] && res+=(-S $d/res)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    if [ -n "$pkg" ] && grep -rqaF "${pkg//./\/}/R\$" $d/classes; then pkgs+=($pkg); fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
echo "aapt: $(( ${#res[@]} / 2 )) res dirs, R for app + $extra"
mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $base/src/main/AndroidManifest.xml "${res[@]}" -I $fw \
  -J $target/generated-sources/r ${extra:+--extra-packages $extra} \
  -F $target/app.ap_
# aapt -J also writes <pkg>/Manifest.java when the manifest declares <permission>/<permission-group>;
# drop it where the app has its own hand-written class of that name
(cd $target/generated-sources/r && find . -name Manifest.java) | while read m; do
  [ ! -f $base/src/main/java/$m ] || rm $target/generated-sources/r/$m; done
