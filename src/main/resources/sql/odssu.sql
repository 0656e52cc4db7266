-- Tables of schema odssu (columns taken from the application's SQL).
-- Users paused in a role of an organ; the average-task step leaves them out (group id roleno@bljgid)
create table if not exists odssu.role_pause (
  userid varchar(100),
  roleno varchar(100),
  bljgid varchar(100)
);
-- the sleep marking of definitions (CalculatePdSleepBPO.setStatusForDBID) reads the system's dbid
-- (csm 'dbid') and the customer foundations (orgno, matched with bpzone.pd_customed.orgno); empty: no dbid configured
create table if not exists odssu.sys_para (
  csm varchar(100),
  csz varchar(2000)
);
create table if not exists odssu.custome_footstone (
  orgno varchar(500)
);
