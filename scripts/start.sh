#!/bin/bash
# The start: builds the app, then runs the device console (stubs/src/test/java/stubs/console), which
# starts the stand-in API server and the app's launcher activity under Robolectric and reads touch
# commands from standard input. Option: --tablet starts it with a tablet's screen.
set -e
cd "$(dirname "$0")/.."
mvn -B -q process-test-classes dependency:build-classpath -Dmdep.outputFile=target/console.classpath >&2
TABLET=false
[ "$1" = "--tablet" ] && TABLET=true
exec java -Drobolectric.usePreinstrumentedJars=false -Dconsole.tablet=$TABLET \
  -Djdk.net.hosts.file=target/stub-certs/hosts -Djavax.net.ssl.trustStore=target/stub-certs/trust.p12 \
  -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:$(cat target/console.classpath)" \
  org.junit.runner.JUnitCore stubs.console.DeviceConsole
