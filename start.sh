#!/usr/bin/env bash
# Builds the client and the stand-in server, starts the stand-in on this machine, then starts the
# MIDlet GameMidletNothing in MicroEmulator on a 240x320 screen. The stand-in logs to
# target/stand-in.log and stops when the emulator closes.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
mkdir -p target/stubs
javac -d target/stubs stubs/*.java
java -cp target/stubs StandInServer 7070 stubs/data > target/stand-in.log 2>&1 &
server=$!
trap 'kill $server' EXIT
java -cp "$(cat target/cp.txt):target/classes" org.microemu.app.Main \
    --usesystemclassloader --resizableDevice 240 320 GameMidletNothing
