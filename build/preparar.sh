#!/bin/bash
# Unpacks the AndroidX aars, builds the resource table with Debian's aapt and
# writes Robolectric's test_config.properties. Run by the build (generate-sources).
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/res-aar
paquetes=()
resdirs=()
for tipo in aar test-aar; do
  destino=$T/classes; [ $tipo = test-aar ] && destino=$T/test-classes
  for f in $T/$tipo/*.aar; do
    n=$(basename "$f" .aar)
    d=$T/res-aar/$n
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$f" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $destino
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\/>/d' {} +
      fi
    fi
    if [ $tipo = aar ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      resdirs+=(-S "$d/res")
    fi
  done
done
extra=$(IFS=:; echo "${paquetes[*]}")
# This aapt (Android 10) does not know API 34's specialUse: it reads a copy without it.
sed 's/ android:foregroundServiceType="specialUse"//' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M $T/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" -A src/main/assets -I $FW -J $T/generated-sources/r -F $T/resources.ap_
rm -f $T/generated-sources/r/com/torteza/app/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.torteza.app
P
# The update and Drive servers' stand-in (stubs/servidor) answers on 127.0.0.1 under their real names:
# a hosts file, its self-signed certificate and a trust store that holds it, for the test JVM.
printf '127.0.0.1 localhost %s servidor.example www.googleapis.com\n' "$(hostname)" > $T/hosts
if [ ! -f $T/confianza.p12 ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext SAN=dns:servidor.example,dns:www.googleapis.com -storetype PKCS12 -keystore $T/standin.p12 \
    -storepass standin -keypass standin > /dev/null 2>&1
  keytool -exportcert -alias standin -keystore $T/standin.p12 -storepass standin -file $T/standin.cer > /dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file $T/standin.cer -storetype PKCS12 -keystore $T/confianza.p12 \
    -storepass standin > /dev/null 2>&1
fi
