#!/bin/bash
# Run by Maven in generate-sources (see pom.xml). Unpacks the AARs that maven-dependency-plugin
# copied to target/aar (main) and target/aar-test (test only), puts the classes of each on the
# class path (target/classes, target/test-classes) and runs aapt over the app's res/ together with
# the libraries' res/: R.java for the app and for every library package, and target/resources.ap_.
set -euo pipefail
T=target
APP=eu.valriza.game.worldprovinces
rm -rf $T/lib; mkdir -p $T/lib $T/classes $T/test-classes
res=(); pkgs=()
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/lib/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  case $aar in $T/aar-test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
  done
  [ $out = $T/classes ] || continue
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt 1 knows neither the <id name="x"/> shorthand (lifecycle 2.3, savedstate 1.1) nor a
    # format on an android: attr inside declare-styleable (constraintlayout 2.0)
    sed -i 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g
            s#<attr format="[^"]*" name="android:#<attr name="android:#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  # a library whose R.txt is not empty reads its own <package>.R at run time
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"); fi
done
rm -f $T/aar/*.aar $T/aar-test/*.aar   # copied afresh by the next build, so no stale versions linger
# aapt 1 rejects @id/x used before its @+id/x in the same file: declare every id up front
mkdir -p $T/lib/ids/values
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res $T/lib/*/res 2>/dev/null | sed 's#.*/##' | sort -u |
    sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > $T/lib/ids/values/ids.xml
res+=(-S $T/lib/ids)
# the manifest Robolectric reads (test_config.properties) and aapt compiles
sed "s/\${applicationId}/$APP/g" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F $T/resources.ap_
