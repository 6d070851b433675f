#!/bin/bash
# Part of the backend stand-in replacing the real Parse server and the public postal-code service:
# starts PostgreSQL, the garvetia role and database, the stand-in server, and loads data.json. Idempotent.
set -e
cd "$(dirname "$0")"
HEALTH=http://127.0.0.1:1337/parse/health

if ! command -v pg_ctlcluster >/dev/null; then
    apt-get update && apt-get install -y postgresql
fi
if ! pg_ctlcluster 15 main status >/dev/null 2>&1; then
    pg_ctlcluster 15 main start
    touch pg-started   # stop.sh stops the cluster only when this marker says we started it
fi
(cd / && su postgres -c 'psql -q -v ON_ERROR_STOP=1 -v name=garvetia') <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'name', :'name')
    WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'name') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'name', :'name')
    WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'name') \gexec
SQL

if [ package-lock.json -nt node_modules/.package-lock.json ]; then
    npm ci
fi

if ! curl -fs "$HEALTH" >/dev/null; then
    nohup node index.js >server.log 2>&1 &
    echo $! >server.pid
    for i in $(seq 60); do
        curl -fs "$HEALTH" | grep -q '"ok"' && break
        kill -0 "$(cat server.pid)" 2>/dev/null || { echo "server died, see server.log" >&2; exit 1; }
        sleep 1
    done
    curl -fs "$HEALTH" | grep -q '"ok"' || { echo "server not answering, see server.log" >&2; exit 1; }
fi
node load-data.js
