#!/bin/bash
# Unpacks the aar dependencies onto the class path and turns the app's and the
# libraries' resources into R classes and a resource apk with Debian's aapt.
set -euo pipefail
target=$1
aars=$target/aar
stamp=$target/android-resources.stamp
framework=/usr/share/android-framework-res/framework-res.apk

if [[ -f $stamp ]] && [[ -z $(find src/main/res src/main/AndroidManifest.xml "$aars"/main "$aars"/test -newer "$stamp" 2>/dev/null | head -1) ]]; then
  exit 0
fi

unpack() { # scope classes-folder
  local scope=$1 classes=$2
  mkdir -p "$classes"
  for aar in "$aars/$scope"/*.aar; do
    [[ -e $aar ]] || continue
    if [[ $scope == test && -e $aars/main/$(basename "$aar") ]]; then continue; fi
    local dir=$aars/unpacked/$scope/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -e $jar ]] || continue
      # exit code 11: nothing to leave out, or a jar with nothing but META-INF
      unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || (($? == 11))
    done
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

args=(-S src/main/res)
packages=(com.renvitec.ui_library)
for dir in "$aars"/unpacked/main/*/; do
  if [[ -d $dir/res ]]; then args+=(-S "$dir/res"); fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [[ -n $package ]]; then packages+=("$package"); fi
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -A src/main/assets -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/app.ap_"
touch "$stamp"
