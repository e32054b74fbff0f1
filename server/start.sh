#!/usr/bin/env bash
# Starts the app's backend on this machine: PostgreSQL, parse-server on port 1337, then the seed.
set -e
cd "$(dirname "$0")"
pg_ctlcluster 15 main status >/dev/null || pg_ctlcluster 15 main start
if ! su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname = 'dormevan'\"" | grep -q 1; then
  su postgres -c "psql -c \"CREATE ROLE dormevan LOGIN PASSWORD 'dormevan'\" -c 'CREATE DATABASE dormevan OWNER dormevan'"
fi
[ -d node_modules ] || npm ci --ignore-scripts --no-audit --no-fund
# Uploaded files and logs are kept beside the database, on this machine, not in the checkout.
data=/var/lib/dormevan
mkdir -p $data
if ! curl -sf http://localhost:1337/parse/health >/dev/null; then
  (cd $data && nohup "$OLDPWD/node_modules/.bin/parse-server" "$OLDPWD/config.json" > parse-server.log 2>&1 &)
  for i in $(seq 60); do curl -sf http://localhost:1337/parse/health >/dev/null && break; sleep 1; done
fi
curl -sf http://localhost:1337/parse/health >/dev/null || { cat $data/parse-server.log; exit 1; }
node seed.js
