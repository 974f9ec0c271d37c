#!/usr/bin/env bash
# Builds the mod and runs it on the stand-in server (stubs/standin/StandInServer.java) in run/.
# Script lines come from standard input, e.g.: printf 'join Steve op\nas Steve balance\nstop\n' | bash start.sh
# Arguments are extra loaded mod ids, e.g. `bash start.sh gts`.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package >&2
mkdir -p run
cd run
exec java -cp "../target/classes:$(cat ../target/classpath.txt)" standin.StandInServer "$@"
