#!/usr/bin/env bash
# Stand-in for the app's backend: makes its self-signed TLS certificate (a SAN for every host in
# ./hosts) into $1/server.p12 (used by backend.Backend) and $1/truststore.p12 (trusted by the test
# JVM). Run by Maven (exec-maven-plugin, generate-test-resources).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$1
pass=standin
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.cer"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$here/hosts")ip:127.0.0.1
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend-stand-in \
  -ext "san=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" 2>/dev/null
keytool -exportcert -rfc -alias backend -keystore "$out/server.p12" -storepass "$pass" -file "$out/server.cer" 2>/dev/null
keytool -importcert -noprompt -alias backend -file "$out/server.cer" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass "$pass" 2>/dev/null
