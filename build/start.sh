#!/bin/sh
# Starts the app the way a user runs it here (README "Start the app"):
#   build/start.sh [APP] [COMMAND...]
# builds if needed, starts the stand-in server on 127.0.0.1 and MainActivity under Robolectric for
# APP (chat by default), then runs each COMMAND argument, or the commands typed on standard input.
# MOCHI_PORT=N puts the stand-in server on port N (else a free one).
set -e
cd "$(dirname "$0")/.."
app=chat
if [ $# -gt 0 ]; then app=$1; shift; fi
driver=target/test-classes/org/telvara/mochi/MochiDriver.class
if [ ! -f "$driver" ] || [ ! -f target/test.classpath ] || [ -n "$(find src stubs build pom.xml -newer "$driver" -print -quit)" ]; then
    # Maven reads no standard input: what is typed there while it builds is for the driver.
    mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test </dev/null
fi
commands=""
for c in "$@"; do commands="$commands$c
"; done
# A window gets the size it asks for, as on a device (else Robolectric frames a dialog wider than it
# measured, and a dialog holding a text field is measured again every frame); the pom's argLine too.
# Commands are read as UTF-8 (prices in £, names with accents), whatever the locale.
set -- -Dfile.encoding=UTF-8 -Drobolectric.usePreinstrumentedJars=false -Drobolectric.windowManager.useRequestedSize=true -Xmx3g -Dmochi.app="$app"
if [ -n "$commands" ]; then set -- "$@" -Dmochi.commands="$commands"; fi
if [ -n "$MOCHI_PORT" ]; then set -- "$@" -Dmochi.port="$MOCHI_PORT"; fi
exec java "$@" -cp "target/test-classes:target/classes:$(cat target/test.classpath)" org.junit.runner.JUnitCore org.telvara.mochi.MochiDriver
