#!/usr/bin/env bash
# Starts norvanex with the MB2 stand-in (MB2StandIn.java, in place of the receiver) on a pty pair:
# the program opens /dev/ttyS90, the stand-in the other end, ttyS90-device. Run as root (socat makes
# the /dev/ttyS90 link). Maven rebuilds norvanex only where it is out of date. Closing the window
# ends socat and the stand-in.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B -pl norvanex compile
STANDIN=""
socat pty,raw,echo=0,link=/dev/ttyS90 pty,raw,echo=0,link=ttyS90-device &
SOCAT=$!
trap 'set +e; [ -n "$STANDIN" ] && kill $STANDIN && wait $STANDIN; kill $SOCAT' EXIT
for i in $(seq 50); do [ -e /dev/ttyS90 ] && [ -e ttyS90-device ] && break; sleep 0.1; done
java stubs/norvanex/MB2StandIn.java ttyS90-device &
STANDIN=$!
mvn -q -pl norvanex exec:java
