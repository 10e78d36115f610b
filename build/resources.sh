#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX and material AARs, makes R for
# the app and each library with Debian's aapt, points Robolectric at the result, and prepares the
# device's data folder that DbHelper uses.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

tr ':' '\n' <"$target/aars/app.txt" | sort -u >"$target/aars/app.list"
tr ':' '\n' <"$target/aars/test.txt" | sort -u >"$target/aars/test.list"

res_args=() packages=()
unpack() { # $1 AAR, $2 where its classes go
    local dir="$target/aars/$(basename "$1" .aar)"
    rm -rf "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -d "$2"
    done
    if [[ -d $dir/res ]]; then
        # aapt v1 rejects these forms that aapt2 accepts.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/"@id\//"@+id\//g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}
while read -r aar; do [[ -n $aar ]] && unpack "$aar" "$target/classes"; done <"$target/aars/app.list"
while read -r aar; do [[ -n $aar ]] && unpack "$aar" "$target/test-aar-classes"; done \
    < <(comm -13 "$target/aars/app.list" "$target/aars/test.list")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/tc.ap_"

base=$(pwd)
cat >"$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/tc.ap_
android_custom_package=com.fenrevan.tc
PROPS

# The device's data folder: DbHelper copies assets/jokes.db into its databases/ on first start.
mkdir -p /data/data/com.fenrevan.tc
rm -f /data/data/com.fenrevan.tc/databases/jokes.db*
