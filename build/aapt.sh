#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar and has aapt write R for the app and
# for every package whose R the code or a library reads.
set -euo pipefail
cd "$(dirname "$0")/.."
aar=target/aar
res=(-S src/main/res)
packages=de.selnora.android:com.sothree.slidinguppanel.library
for f in "$aar"/*.aar; do
	d="${f%.aar}"
	rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
	case "$(basename "$d")" in monitor) continue ;; esac
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
	fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
	-M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J target/generated-sources/r -F target/resources.ap_
