# Unpacks the support libraries' AARs onto the class path and makes R with aapt from the app's and their resources.
set -e
t=target
rm -rf $t/classes $t/test-classes $t/r $t/aar-x
mkdir -p $t/classes $t/r $t/aar-x
res=""; pkgs=""
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename $aar .aar)
    unzip -qo $aar -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
    if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages ${pkgs#:} -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.ap_
javac -nowarn -source 8 -target 8 -d $t/classes $(find $t/r -name R.java)
