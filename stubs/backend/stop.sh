#!/bin/bash
# Part of the backend stand-in replacing the real Parse server and the public postal-code service:
# stops the server start.sh started, and PostgreSQL too when start.sh was the one that started it.
cd "$(dirname "$0")"
if [ -f server.pid ]; then
    kill "$(cat server.pid)" 2>/dev/null
    rm -f server.pid
fi
if [ -f pg-started ]; then
    pg_ctlcluster 15 main stop
    rm -f pg-started
fi
