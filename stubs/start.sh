#!/usr/bin/env bash
# Starts iUtils here: Redis (Debian's redis-server) if it isn't running, then the launcher, which
# starts the Mongo and HTTP stand-ins and the host example with the built plug-in in server/plugins/.
set -e
cd "$(dirname "$0")/.."
[ -f target/iutils-1.0.jar ] || mvn -q -DskipTests package
redis-cli -p 6379 ping >/dev/null 2>&1 || redis-server --port 6379 --save '' --daemonize yes >/dev/null
mkdir -p server/plugins
cp target/iutils-1.0.jar server/plugins/iUtils.jar
exec java -cp "target/iutils-1.0-host.jar:target/host-lib/*" stubs.Start server
