#!/usr/bin/env bash
# Starts beltara with the receiver stand-in (stubs/beltara/ReceiverStandIn.java) in place of the device:
# a pty pair (/dev/ttyS90 for beltara, ttyS90-device for the stand-in) and the stand-in on TCP
# 127.0.0.1:<port> (default 5017) in the background, then beltara (built first if needed).
# The background processes are ended when beltara exits. Usage: stubs/beltara/start.sh [port]
set -eu
cd "$(dirname "$0")/../.."
PORT=${1:-5017}
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo
PIDS=""
trap 'for p in $PIDS; do $SUDO kill $p 2>/dev/null || true; done' EXIT
$SUDO socat pty,raw,echo=0,link=/dev/ttyS90,user="$(id -un)" pty,raw,echo=0,link=ttyS90-device,user="$(id -un)" &
PIDS="$!"
java stubs/beltara/ReceiverStandIn.java "$PORT" firmware-upload.bin ttyS90-device &
PIDS="$PIDS $!"
mvn -q -B -pl beltara compile exec:java
