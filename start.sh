#!/usr/bin/env bash
# Builds the client and starts the MIDlet GameMidletNothing in MicroEmulator on a 240x320 screen.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -cp "$(cat target/cp.txt):target/classes" org.microemu.app.Main \
    --usesystemclassloader --resizableDevice 240 320 GameMidletNothing
