#!/bin/bash
# Resource step of the build: compiles src/main/res (and the ViewPagerIndicator apklib's res) with
# Debian's aapt2 and links them into one resource table, giving every resource the id that the given
# src/main/java/vn/fennetra/R.java holds. Usage: tools/link-res.sh BASEDIR BUILDDIR
set -euo pipefail
base=$1; out=$2
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/res-gen"
# One line "vn.fennetra:TYPE/NAME = 0x7fXXXXXX" per int field of R.java (styleable aside).
awk '
/public static final class /{ t=$5; next }
t != "styleable" && /public static final int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
	s = $0; sub(/.*public static final int /, "", s); split(s, a, / *= */)
	name = a[1]; v = a[2]; sub(/ *;.*/, "", v)
	if (v !~ /^0x/) v = sprintf("0x%08x", v)
	if (t == "style" && name ~ /^[A-Z]/) gsub(/_/, ".", name)
	print "vn.fennetra:" t "/" name " = " v
}' "$base/src/main/java/vn/fennetra/R.java" > "$out/ids.txt"
rm -f "$out/res.zip" "$out/vpi-res.zip"
"$aapt2" compile --dir "$out/vpi/res" -o "$out/vpi-res.zip"
"$aapt2" compile --dir "$base/src/main/res" -o "$out/res.zip"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$out/res-gen/java"
"$aapt2" link --manifest "$base/src/main/AndroidManifest.xml" -I "$framework" \
	--stable-ids "$out/ids.txt" --auto-add-overlay "${assets[@]}" \
	"$out/vpi-res.zip" -R "$out/res.zip" \
	--extra-packages com.viewpagerindicator --java "$out/res-gen/java" -o "$out/resources.ap_"
# The given R classes stay the source of truth: only the library's R is taken from aapt2.
mkdir -p "$out/generated-sources/vpi-r/com/viewpagerindicator"
cp "$out/res-gen/java/com/viewpagerindicator/R.java" "$out/generated-sources/vpi-r/com/viewpagerindicator/R.java"
