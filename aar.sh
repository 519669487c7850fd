#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs aapt over the
# app's resources and theirs: R.java for the app and each library, and the resource package Robolectric loads.
# Usage: sh aar.sh <target> <r-dir> <.ap_> <framework-res.apk>
set -e
target=$1; rdir=$2; apk=$3; framework=$4
base=$(dirname "$0")
mkdir -p "$rdir" "$target/classes" "$target/test-classes" "$target/aar"
res="-S $base/src/main/res"
pkgs=""
for kind in app test; do
  if [ "$kind" = app ]; then dest=$target/classes; else dest=$target/test-classes; fi
  for f in "$target"/aar-files/$kind/*.aar; do
    if [ ! -f "$f" ]; then continue; fi
    d=$target/aar/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    if [ "$kind" = app ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      case ":$pkgs:" in *":$p:"*) ;; *) pkgs="$pkgs${pkgs:+:}$p";; esac
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res="$res -S $d/res"; fi
    fi
  done
done
# Bundled data: the catalogue satDB.db and the tile archive maps.sqlite, made from src/main/sql.
mkdir -p "$target/assets"
out=$(cd "$target/assets" && pwd)
rm -f "$out/satDB.db" "$out/maps.sqlite"
sqlite3 "$out/satDB.db" < "$base/src/main/sql/satDB.sql"
(cd "$base/src/main/sql" && sqlite3 "$out/maps.sqlite" < maps.sql)
assets=""
if [ -d "$base/src/main/assets" ]; then assets="-A $base/src/main/assets"; fi
if [ -d "$target/assets" ]; then assets="$assets -A $target/assets"; fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  $res $assets --extra-packages "$pkgs" -J "$rdir" -F "$apk"
