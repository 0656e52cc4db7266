#!/usr/bin/env bash
# Starts the local PostgreSQL cluster if it is down, makes the application's user, database and
# schemas from src/main/resources/db.properties, and (re)loads the tables from
# src/main/resources/sql/*.sql, one file per schema. Run as root or as a user that may sudo to postgres.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" src/main/resources/db.properties; }
DB=$(prop jdbc.database); USER=$(prop jdbc.username); PASS=$(prop jdbc.password); PORT=$(prop jdbc.port)

if ! pg_lsclusters -h | awk '{print $4}' | grep -q online; then
  cluster=$(pg_lsclusters -h | head -1)
  pg_ctlcluster "$(echo "$cluster" | awk '{print $1}')" "$(echo "$cluster" | awk '{print $2}')" start
fi
as_pg() { if [ "$(id -un)" = postgres ]; then "$@"; else su postgres -c "$(printf '%q ' "$@")"; fi; }
psql_pg() { as_pg psql -p "$PORT" -v ON_ERROR_STOP=1 -qAt "$@"; }

if [ -z "$(psql_pg -c "select 1 from pg_roles where rolname='$USER'")" ]; then
  psql_pg -c "create role $USER login password '$PASS'"
fi
if [ -z "$(psql_pg -c "select 1 from pg_database where datname='$DB'")" ]; then
  psql_pg -c "create database $DB owner $USER"
fi
for f in src/main/resources/sql/*.sql; do
  PGPASSWORD="$PASS" psql -h localhost -p "$PORT" -U "$USER" -d "$DB" -v ON_ERROR_STOP=1 -q -f "$f"
done
echo "database $DB ready"
