-- The service-bus trading tables the TAP watchdog (TAPWSO.TIOExecutionWatchdog) reads, columns from its SQL.
create table if not exists dwlesb.tapregister (
  tappiid varchar(500),
  tsid varchar(500)
);
create table if not exists dwlesb.tradingcredential (
  tsflag varchar(500),
  tsid varchar(500)
);
