#!/usr/bin/env bash
# Build step (Maven generate-sources) for the web stand-in (stubs/java/standin/web): target/web/hosts
# maps every https host that src/main/java names (and localhost, this machine's name) to 127.0.0.1;
# a self-signed certificate for all those hosts goes to the stand-in's key store (server.p12) and to
# the trust store (trust.p12). surefire's argLine hands both to the test JVM. Made anew when the hosts change.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/web
hosts=$(grep -rhoE 'https://[A-Za-z0-9.-]+' src/main/java | cut -c9- | sort -u | paste -sd' ')
line="127.0.0.1 localhost $HOSTNAME $hosts"
[ -f $out/trust.p12 ] && [ "$(cat $out/hosts)" = "$line" ] && exit 0
rm -rf $out && mkdir -p $out
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -keystore $out/server.p12 -storepass changeit -alias web -keyalg RSA -validity 3650 \
  -dname CN=web-stand-in -ext "san=${san%,}"
keytool -exportcert -keystore $out/server.p12 -storepass changeit -alias web -file $out/web.cer
keytool -importcert -noprompt -keystore $out/trust.p12 -storepass changeit -alias web -file $out/web.cer
echo "$line" > $out/hosts
