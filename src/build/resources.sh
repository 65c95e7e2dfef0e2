#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path, and links the app's and the
# libraries' resources with Debian's aapt, which writes the libraries' R classes.
# The app's own R stays the hand-written src/main/java/.../R.java; res/values/public.xml pins its ids.
set -euo pipefail
cd "$(dirname "$0")/../.."
target=target
gen=$target/generated-sources/r
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$gen"
res=() packages=()
for kind in main test; do
  classes=$target/classes
  [ "$kind" = test ] && classes=$target/test-classes
  for aar in "$target"/aars/"$kind"/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$kind" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

# aapt v1 does not know these newer forms of the libraries' resources; each is rewritten to the
# older form with the same meaning.
find "$target/aar" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find "$target/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F "$target/app.ap_"
rm "$gen/in/galravio/blackmotivationalwallpapers/R.java"
