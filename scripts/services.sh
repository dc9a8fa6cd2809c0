#!/usr/bin/env bash
# Installs PostgreSQL and RabbitMQ where missing, starts both, creates the database modulereq and its
# user, and applies conf/schema.sql. Runs again safely on a machine where all that is done.
set -euo pipefail
cd "$(dirname "$0")/.."

if [ ! -x /usr/sbin/rabbitmq-server ] || [ -z "$(ls /usr/lib/postgresql/*/bin/postgres 2>/dev/null)" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql rabbitmq-server
fi

service postgresql start
service rabbitmq-server start
rabbitmqctl await_startup

until runuser -u postgres -- psql -qc 'select 1' >/dev/null 2>&1; do sleep 1; done
runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q <<'SQL'
select 'create role modulereq login password ''modulereq'''
  where not exists (select from pg_roles where rolname = 'modulereq') \gexec
select 'create database modulereq owner modulereq'
  where not exists (select from pg_database where datname = 'modulereq') \gexec
SQL
PGPASSWORD=modulereq PGOPTIONS="-c client_min_messages=warning" psql -h localhost -U modulereq -d modulereq -v ON_ERROR_STOP=1 -q -f conf/schema.sql
