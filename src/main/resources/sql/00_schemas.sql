-- Schemas of the application, and the one-row table DUAL that the application's SQL selects from on PostgreSQL too.
create schema if not exists sep;
create schema if not exists bpzone;
create schema if not exists odssu;
create schema if not exists odsv;
create schema if not exists pwe;
create schema if not exists activiti;
create or replace view public.dual as select 'X'::varchar(1) as dummy;
-- Schema of the service-bus trading tables the TAP watchdog (TAPWSO.TIOExecutionWatchdog) reads
create schema if not exists dwlesb;
