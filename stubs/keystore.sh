#!/usr/bin/env bash
# Stand-in TLS: makes, once, a self-signed key and certificate whose names cover every host the app calls
# (stubs.p12, read by the stand-in) and a store holding only that certificate (stubs-trust.p12), which
# the app's JVM trusts through -Djavax.net.ssl.trustStore. Both go into $1; the password is "changeit".
# A host the app calls that these names miss fails its TLS handshake: add it here and delete the stores.
# (Java takes '*.example' for any one-label name under .example; curl and OpenSSL want the names spelt out.)
set -euo pipefail
out=$1 keytool=${2:-keytool}
[ -f "$out/stubs-trust.p12" ] && exit 0
mkdir -p "$out"
names=(
  '*.example' '*.worker.example' example.com '*.example.com' backend.example media-service.example catalog.example
  catalog-worker.example catalog.worker.example vod-catalog.example tv-channels.example tv-sources.example
  m3u-lists.example releases.example app-updates.example mirror.example anime-api.example addon.example
  api.themoviedb.org '*.themoviedb.org' image.tmdb.org '*.tmdb.org' www.omdbapi.com api.qrserver.com
  '*.metahub.space' '*.strem.io' '*.strem.fun' '*.pages.dev' '*.supabase.co' '*.vercel.app'
  github.com api.github.com '*.githubusercontent.com' '*.hayu.site' net52.cc '*.tech-cdn.top'
  aponteiecair.lat '*.cloutteam.com' '*.fenixhub.online' localhost
)
san=$(printf 'dns:%s,' "${names[@]}")
rm -f "$out/stubs.p12" "$out/stubs.cer"
"$keytool" -genkeypair -keystore "$out/stubs.p12" -storetype PKCS12 -storepass changeit -alias stubs \
  -keyalg RSA -keysize 2048 -validity 3650 -dname 'CN=DalroTix stand-in' -ext "SAN=${san%,}" >/dev/null 2>&1
"$keytool" -exportcert -keystore "$out/stubs.p12" -storepass changeit -alias stubs -file "$out/stubs.cer" >/dev/null 2>&1
"$keytool" -importcert -noprompt -keystore "$out/stubs-trust.p12" -storetype PKCS12 -storepass changeit \
  -alias stubs -file "$out/stubs.cer" >/dev/null 2>&1
rm -f "$out/stubs.cer"
