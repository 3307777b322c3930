#!/bin/bash
# Unpacks the AAR dependencies onto the class path and makes R with Debian's aapt.
# Called by Maven at generate-sources (pom.xml); needs aapt and android-framework-res.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res_args=()
packages=()
for scope in main test; do
	[ "$scope" = main ] && dest=$T/classes || dest=$T/test-classes
	for aar in $T/aars/$scope/*.aar; do
		[ -e "$aar" ] || continue
		[ "$scope" = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
		dir=$T/aar-unpacked/$(basename "$aar" .aar)
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" 
		if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
			res_args+=(-S "$dir/res")
		fi
		if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
		fi
	done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
	${extra:+--extra-packages "$extra"} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.syrorix.myflarealert
PROPS
# copy-dependencies fills target/aars afresh on each build, so no stale version stays behind
rm -rf $T/aars
