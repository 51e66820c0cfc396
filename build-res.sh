#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (and target/test-aars) and runs Debian's aapt:
# classes go to the class paths, resources and R to target/resources.ap_ and target/generated-sources/r;
# for the tests it also makes the stand-in server's TLS key store and trust store in target/tls.
# Usage: bash build-res.sh main|test
set -euo pipefail
cd "$(dirname "$0")"
unpack() { # $1 aar folder, $2 classes dir
    for aar in "$1"/*.aar; do
        dir=target/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
if [ "$1" = test ]; then
    unpack target/test-aars target/test-classes
    # The stand-in server's TLS key and a trust store holding its certificate, for the app's hosts (stubs/hosts)
    if [ ! -f target/tls/trust.p12 ]; then
        mkdir -p target/tls
        san=$(sed -n 's/^127\.0\.0\.1 localhost //p' stubs/hosts | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')
        keytool -genkeypair -alias venue -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.venue.example \
            -ext "SAN=$san" -keystore target/tls/venue.p12 -storetype PKCS12 -storepass changeit -keypass changeit
        keytool -exportcert -alias venue -keystore target/tls/venue.p12 -storepass changeit -rfc -file target/tls/venue.pem
        keytool -importcert -noprompt -alias venue -file target/tls/venue.pem -keystore target/tls/trust.p12 \
            -storetype PKCS12 -storepass changeit
    fi
    exit 0
fi
mkdir -p target/classes target/generated-sources/r
unpack target/aars target/classes
res=() packages=kd.kdApp.kdlib
for dir in target/aar/*/; do
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$packages"
