#!/usr/bin/env bash
# The start: ./build/start.sh [Activity] [seconds] [png] - runs the app in Robolectric (see Start.java).
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java --add-opens java.base/java.io=ALL-UNNAMED -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false -Dufo.host=127.0.0.1 \
  -Dstart.activity="${1:-}" -Dstart.seconds="${2:-5}" -Dstart.png="${3:-start.png}" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.evvirio.gd145.Start
