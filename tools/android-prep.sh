#!/bin/bash
# generate-sources: links src/main/java less the exclusion list into target/src-main,
# puts the AARs' classes into target/classes, and links the app's and the AARs' resources with aapt2
# into R.java (one per package) and target/resources.ap_.
set -euo pipefail
base=$1; fw=$2; extra_app=${3:-}; excluded=${4:-}
t=$base/target; aar=$t/aar; gen=$t/generated-sources/r; flat=$t/flat; src=$t/src-main

# 1. the sources that are built
rm -rf "$src"; mkdir -p "$src"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > "$t/all-sources.txt"
printf '%s\n' $excluded | sed '/^$/d' | sort > "$t/excluded-sources.txt"
comm -23 "$t/all-sources.txt" "$t/excluded-sources.txt" | while IFS= read -r f; do
  mkdir -p "$src/$(dirname "$f")"; ln -s "$base/src/main/java/$f" "$src/$f"
done

# 2. AAR classes onto the class path; AAR resources compiled for the link
rm -rf "$t/classes"; mkdir -p "$t/classes"; rm -rf "$flat"; mkdir -p "$flat"
overlays=(); pkgs=()
for a in "$aar"/*.aar; do
  d=${a%.aar}; n=$(basename "$d"); rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$t/classes" || true
  done
  [ -s "$d/R.txt" ] || continue
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$flat/$n.zip"
    overlays+=(-R "$flat/$n.zip")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ -n "$extra_app" ] && pkgs+=(${extra_app//:/ })
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
# -R = overlay, and the last one wins: libraries first, the app last
aapt2 link -o "$t/resources.ap_" -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" \
  --java "$gen" --auto-add-overlay "${overlays[@]}" -R "$flat/app.zip" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
