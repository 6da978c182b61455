#!/usr/bin/env bash
# Build step for the Android parts that Maven lacks: puts the classes of each AAR dependency on the
# class path (main ones in target/classes, test-only ones in target/test-classes) and runs Debian's aapt
# over the app's resources and the libraries' resources, giving R.java and the resource table
# (target/resources.ap_) that Robolectric loads.
set -euo pipefail
target=$1 framework=$2
aar=$target/aar
mkdir -p "$aar/x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1 the AAR, $2 where its classes go
  local dir=$aar/x/$(basename "$1" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"; }
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' 2>&1 | grep -v '^caution' || true; }
  done
  return 0
}

res=(-S src/main/res) packages=()
IFS=: read -ra main <<< "$(cat "$aar/main.txt")"
for f in "${main[@]}"; do
  unpack "$f" "$target/classes"
  dir=$aar/x/$(basename "$f" .aar)
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview.R is the app's own source file; the others are generated here
  if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
done
IFS=: read -ra all <<< "$(cat "$aar/test.txt")"
for f in "${all[@]}"; do
  [[ ":$(cat "$aar/main.txt"):" == *":$f:"* ]] || unpack "$f" "$target/test-classes"
done

# The page libraries that utils/LoadLocalScripts answers from R.raw: bootstrap and jquery from their
# webjars (unpacked by Maven), jquery-lazyload from the npm registry.
raw=$target/generated-res/raw
mkdir -p "$raw"
cp "$(find "$target/webjars" -name bootstrap.min.css | head -1)" "$raw/bootstrap_min.css"
cp "$(find "$target/webjars" -name bootstrap.min.js | head -1)" "$raw/bootstrap_min_js.js"
cp "$(find "$target/webjars" -name jquery.min.js | head -1)" "$raw/jquery_min.js"
if [ ! -f "$raw/lazyload_min.js" ]; then
  (cd "$target" && npm pack --silent jquery-lazyload@1.9.7 >/dev/null)
  tar xzf "$target/jquery-lazyload-1.9.7.tgz" -O package/jquery.lazyload.js > "$raw/lazyload_min.js"
fi
res+=(-S "$target/generated-res")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  "${res[@]}" -A src/main/assets --extra-packages "$extra"
