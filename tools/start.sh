#!/bin/bash
# Starts the app: MainActivity under Robolectric, fed from standard input (see README.md).
set -e
cd "$(dirname "$0")/.."
REPO=$(mvn -B -q help:evaluate -Dexpression=settings.localRepository -DforceStdout </dev/null | sed "s/\x1b\[[0-9;]*m//g")
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Dmaven.repo.local="$REPO" -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.evdero.golddigger.Start
