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
psql_app() { PGPASSWORD="$PASS" psql -h localhost -p "$PORT" -U "$USER" -d "$DB" -v ON_ERROR_STOP=1 -q "$@"; }
psql_app -f src/main/resources/sql/00_schemas.sql
# The workflow engine's act_* tables, in schema activiti, from Activiti's own scripts in its jar.
if [ -z "$(psql_app -At -c "select to_regclass('activiti.act_ge_property')" )" ]; then
  JAR=~/.m2/repository/org/activiti/activiti-engine/5.22.0/activiti-engine-5.22.0.jar
  [ -f "$JAR" ] || mvn -B -q dependency:get -Dartifact=org.activiti:activiti-engine:5.22.0 -Dtransitive=false
  for part in engine history identity; do
    { echo "set search_path to activiti;"; unzip -p "$JAR" "org/activiti/db/create/activiti.postgres.create.$part.sql"; } | psql_app
  done
fi
for f in src/main/resources/sql/*.sql; do
  psql_app -f "$f"
done
echo "database $DB ready"
