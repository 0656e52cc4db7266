-- Schema pwe: the scheduled-work engine. Columns as PweBPO, DoWork, PWO and WorkEngine use them.
create sequence if not exists pwe.seq_logid;
create table if not exists pwe.planed_work_define (
  pwdid varchar(50) primary key,
  pwdname varchar(200),
  appinstanceid varchar(50),
  executeworkclass varchar(300),
  availableflag varchar(1),
  comments varchar(1000),
  trigger_type varchar(1),
  pausebegintime timestamp,
  pauseendtime timestamp,
  pauseuser varchar(50)
);
create table if not exists pwe.planed_work_instance (
  pwiid varchar(50) primary key,
  pwiname varchar(200),
  pwdid varchar(50),
  paras varchar(2000),
  support_server_limit varchar(1)
);
create table if not exists pwe.planed_work_trigger (
  pwdid varchar(50),
  startclock int,
  endclock int,
  startminute int,
  endminute int,
  interval int,
  exemonth int,
  exeday int,
  serial int
);
create table if not exists pwe.planed_work_run_info (
  pwiid varchar(50),
  run_log_id int,
  serveraddr varchar(100),
  serverport int,
  starttime timestamp,
  endtime timestamp,
  segmentnum int,
  dualobjectnum int,
  status varchar(10)
);
create table if not exists pwe.planed_work_log (
  pwiid varchar(50),
  run_log_id int,
  starttime timestamp,
  endtime timestamp,
  serveraddr varchar(100),
  serverport int,
  segmentnum int,
  dualobjectnum int,
  status varchar(10)
);
create table if not exists pwe.planed_work_exception_log (
  pwiid varchar(50),
  run_log_id int,
  segmentnum int,
  exceptioninfo text,
  starttime timestamp,
  endtime timestamp,
  isdealflag varchar(1) default '0',
  dealtime timestamp,
  dealuser varchar(50)
);
create table if not exists pwe.planed_work_business_log (
  logid varchar(40),
  run_log_id int,
  pwiid varchar(50),
  logtime timestamp,
  loginfo text
);
create table if not exists pwe.business_exception_log (
  logid varchar(40),
  run_log_id int,
  pwiid varchar(50),
  logtime timestamp,
  exceptioninfo text,
  isdealflag varchar(1) default '0',
  dealtime timestamp,
  dealuser varchar(50)
);
