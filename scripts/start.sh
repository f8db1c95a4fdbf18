#!/bin/bash
# The start: builds the app, then runs the device console (stubs/src/test/java/stubs/console), which
# starts the stand-in API server and the app's launcher activity under Robolectric and reads touch
# commands from standard input. Option: --tablet starts it with a tablet's screen. BUILD_DIR and
# STUB_SERVER_ADDRESS (a 127.x address) let two runs share a machine.
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${BUILD_DIR:-target}")
mvn -B -q process-test-classes dependency:build-classpath -DbuildDir="$T" -Dmdep.outputFile="$T/console.classpath" </dev/null >&2
TABLET=false
[ "$1" = "--tablet" ] && TABLET=true
exec java -Xmx2g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dconsole.tablet=$TABLET -Dconsole.certs="$T/stub-certs" \
  -Dstub.server.address="${STUB_SERVER_ADDRESS:-127.0.0.1}" \
  -Djdk.net.hosts.file="$T/stub-certs/hosts" -Djavax.net.ssl.trustStore="$T/stub-certs/trust.p12" \
  -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "$T/test-classes:$T/classes:$(cat "$T/console.classpath")" \
  org.junit.runner.JUnitCore stubs.console.DeviceConsole
