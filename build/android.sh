#!/bin/bash
# Android build steps that Maven has no plugin for.
#   android.sh explode <android-libs dir>  unpacks each AAR and puts its classes in target/classes
#   android.sh link <app dir> <root dir>    compiles all resources with aapt2 and makes R and resources.ap_
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

explode() {
    local target="$1/target"
    rm -rf "$target/aar"
    mkdir -p "$target/aar" "$target/classes"
    for aar in "$target"/aars/*/*.aar; do
        local dir="$target/aar/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
        done
    done
    # plain jars (the IMA SDK) are on the class path through Maven already
    return 0
}

link() {
    local app="$1" root="$2"
    local target="$app/target" aars="$root/android-libs/target/aar"
    local work="$target/aapt" gen="$target/generated-sources/r"
    rm -rf "$work" "$gen"
    mkdir -p "$work/flat" "$gen"
    local inputs=() packages=()
    for dir in "$aars"/*/; do
        local name
        name=$(basename "$dir")
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
            inputs+=(-R "$work/flat/$name.zip")
        fi
        local package
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        case "$package" in
            ''|androidx.cardview|androidx.lifecycle.viewmodel.ktx) ;;
            *) packages+=("$package") ;;
        esac
    done
    aapt2 compile --dir "$root/src/main/res" -o "$work/flat/app.zip"
    inputs+=(-R "$work/flat/app.zip")
    # ids that first-commit R classes hold as constants keep their values
    for r in "$root"/src/main/java/androidx/cardview/R.java "$root"/src/main/java/androidx/lifecycle/viewmodel/ktx/R.java; do
        awk '/static final class/ { type = $5 }
             /static final int [A-Za-z_]+ = [0-9]+;/ && type != "styleable" {
                 name = $5; if (type == "style") gsub("_", ".", name); gsub(";", "", $7)
                 printf "br.com.evvonex.android:%s/%s = 0x%08x\n", type, name, $7 }' "$r"
    done > "$work/stable-ids.txt"
    packages+=(com.fennobex.mediaDetail com.fennobex.misc com.fennobex.player com.fennobex.externPlayer com.fennobex.creditCard)
    local extra
    extra=$(IFS=:; echo "${packages[*]}")
    local assets=()
    [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
    aapt2 link -o "$target/resources.ap_" -I "$FRAMEWORK" --manifest "$root/src/main/AndroidManifest.xml" \
        --auto-add-overlay --no-version-vectors --stable-ids "$work/stable-ids.txt" \
        --java "$gen" --extra-packages "$extra" "${assets[@]}" "${inputs[@]}"
    mkdir -p "$target/test-classes/com/android/tools"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=br.com.evvonex.android
PROPS
}

"$@"
