#!/usr/bin/env bash
# Run by Maven: unpacks the AARs' classes into target/classes, packs the manifest, src/main/res and
# the AARs' res with Debian's aapt into target/resources.ap_ (which Robolectric loads), and compiles
# the library packages' R classes. The app's R is the hand-written R.java.
set -euo pipefail
w=target/res-work
rm -rf $w && mkdir -p $w/gen $w/lstar/res/values target/classes && cp -r src/main/res $w/app
# A public.xml keeps each resource that the app defines at the id that R.java gives it.
{
    echo '<resources>'
    awk '/ class /{t=$5} /static int/{print t, $4, $6}' src/main/java/it/ixvoria/radio/R.java | tr -d ';' |
        while read -r t n id; do
            grep -qs "name=\"$n\"\|@+id/$n\"" $w/app/values/*.xml $w/app/layout/*.xml || ls $w/app/$t/$n.* &> /dev/null || continue
            echo "<public type=\"$t\" name=\"$n\" id=\"$id\"/>"
            [ "$t" != id ] || echo "<item type=\"id\" name=\"$n\"/>"
        done
    echo '</resources>'
} > $w/app/values/public.xml
res=(-S $w/app) pkgs=()
for aar in target/aar/*.aar; do
    d=$w/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d target/classes; done
    if [ -d "$d/res" ]; then
        # aapt v1 does not know <id name="x"/>.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    [ ! -s "$d/R.txt" ] || pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# androidx.core uses android:lStar (API 31), which the API 29 framework-res lacks.
echo '<manifest package="android"/>' > $w/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > $w/lstar/res/values/attrs.xml
aapt package -f -x -M $w/lstar/AndroidManifest.xml -S $w/lstar/res -F $w/lstar.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $w/lstar.apk \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $w/gen -F target/resources.ap_ 2> $w/aapt.log || { cat $w/aapt.log; exit 1; }
rm $w/gen/it/ixvoria/radio/R.java
javac -nowarn -d target/classes $(find $w/gen -name R.java)
