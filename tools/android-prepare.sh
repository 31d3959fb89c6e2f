#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# the AAR dependencies to target/aar-files/{main,test}:
#  1. unpack each AAR to target/aar/{main,test}/<name>/
#  2. put its classes.jar (and libs/*.jar) on the class path: unzip into target/classes
#     (main) or target/test-classes (test) -- Maven itself never adds an AAR to a class path
#  3. aapt: app res + every library res -> target/resources.ap_ (for Robolectric) and
#     R.java for the app and every library package whose classes use an R class
#     -> target/generated-sources/r
# Needs: unzip, Debian packages aapt and android-framework-res.
set -euo pipefail
target=$1          # ${project.build.directory}
src=$2             # src/main (AndroidManifest.xml, res/)
fw=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-prepare: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "android-prepare: $fw missing (apt-get install android-framework-res)" >&2; exit 1; }

# The set of AARs changed (new versions, removed deps): start the unpacked state over, so no
# stale library classes stay in target/classes; and the compiler's record of the classes it made,
# else a stand-in removed for a library's class deletes that class (unpacked below) on recompile.
set_id=$(ls "$target"/aar-files/main "$target"/aar-files/test 2>/dev/null | md5sum | cut -d' ' -f1)
if [ "$(cat "$target/aar/.set" 2>/dev/null)" != "$set_id" ]; then
  rm -rf "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/resources.ap_" "$target/maven-status"
fi

unpack() { # <dir with .aar files> <unpack dir> <classes dir>
  mkdir -p "$2" "$3"
  local aar d j
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"
    [ -f "$d/.unpacked" ] && continue
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then
        # no MANIFEST.MF; no .kotlin_module (a newer Kotlin's module file crashes kotlinc 1.7)
        unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.kotlin_module' -d "$3" 2> >(grep -v 'excluded filename not matched' >&2)
      fi
    done
    touch "$d/.unpacked"
  done
}
unpack "$target/aar-files/main" "$target/aar/main" "$target/classes"
unpack "$target/aar-files/test" "$target/aar/test" "$target/test-classes"
echo "$set_id" > "$target/aar/.set"

# resource dirs: the app first (highest priority), then the libraries
res_args=(-S "$src/res")
for d in "$target"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d%/}/res"); fi
done
# R classes: one per package whose R is referenced by the libraries' code (CONSTANT_Utf8 "pkg/R$...")
extra=$( (for d in "$target"/aar/main/*/; do if [ -f "$d/classes.jar" ]; then unzip -p "$d/classes.jar" '*.class'; fi; done) \
  | LC_ALL=C grep -aoP '\x01\x00[\x00-\xff]\K[A-Za-z0-9_/]+(?=/R\$[a-z]+)' | sort -u | grep -vx android \
  | tr / . | paste -sd: - || true)

stamp="$target/resources.ap_"
if [ -f "$stamp" ] && [ -d "$target/generated-sources/r" ] && [ -z "$(find "$src/res" "$src/AndroidManifest.xml" "$target/aar/main" -newer "$stamp" -print -quit)" ]; then
  echo "android-prepare: resources up to date"
  exit 0
fi
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
echo "android-prepare: aapt package, R for: app + ${extra//:/ }"
aapt package -f -m --auto-add-overlay \
  -M "$src/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$fw" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_" \
  -J "$target/generated-sources/r"
