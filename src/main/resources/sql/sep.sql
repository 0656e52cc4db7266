-- Schema sep: the framework's own tables (system parameters, error log, sequences, ...).
create table if not exists sep.syspara (
  csbh varchar(100) primary key,
  csz varchar(2000),
  csms varchar(500)
);
insert into sep.syspara (csbh, csz, csms) values ('FORMAL_RUN_DB', 'false', '是否正式运行库')
  on conflict (csbh) do nothing;

create table if not exists sep.exceptioninfo (
  csbh varchar(100) primary key,
  csz varchar(2000)
);

create sequence if not exists sep.seq_errorlogid;
create table if not exists sep.error_log (
  errorlogid varchar(40) primary key,
  requri varchar(1000),
  reqpara text,
  errormsg varchar(4000),
  errorstack text,
  createtime timestamp
);

create sequence if not exists sep.sq_bizlog_id;
create table if not exists sep.biz_log_today (
  id varchar(40) primary key,
  appid varchar(50),
  czlx varchar(50),
  ywdx varchar(200),
  ywdxbs varchar(200),
  data text,
  hs integer,
  bz varchar(2000),
  jbr varchar(50),
  jbsj timestamp,
  ip varchar(50)
);

create table if not exists sep.duid_info (
  duidname varchar(100) primary key,
  puredigital varchar(1),
  currenthead varchar(50),
  fixedheadlength varchar(10)
);

create table if not exists sep.ddgrid_data_info (
  ddgriddataname varchar(100) primary key,
  initsql text,
  griddefine text,
  searchablecolumns varchar(2000),
  visiablecolumns varchar(2000),
  widthconfig varchar(2000)
);
create table if not exists sep.ddgrid_data (
  ddgriddataname varchar(100),
  patentid varchar(100),
  ddgriddata bytea,
  md5 varchar(64),
  datarowcount integer,
  primary key (ddgriddataname, patentid)
);

-- Thread and SQL monitor (SystemSaveThreadBPO, SystemMonitorBPO) and the update log (UpdateLogBPO).
create table if not exists sep.m_monitor_thread_info (
  uuid varchar(50) primary key,
  threadlabel varchar(500),
  clientip varchar(50),
  clientname varchar(100),
  starttime timestamp,
  endtime timestamp,
  sqlnumber int,
  threadstate varchar(10)
);
create table if not exists sep.m_monitor_sql_info (
  uuid varchar(50),
  sqlno int,
  sqlstate varchar(10),
  sqlpara varchar(4000),
  sqlbegintime timestamp,
  sqlendtime timestamp,
  sqlnrows int,
  sqlstring bytea
);
create sequence if not exists sep.seq_update_log;
create table if not exists sep.update_log (
  logid varchar(40) primary key,
  title varchar(500),
  content text,
  importtime timestamp
);
create table if not exists sep.update_log_read (
  logid varchar(40),
  userid varchar(50),
  readtime timestamp
);
create table if not exists sep.update_log_custom (
  logid varchar(40),
  orgid varchar(100),
  userid varchar(50),
  customtime timestamp
);

-- Print configuration (PrintConfigBPO) and print templates (SPrinter).
create table if not exists sep.printconfig (
  jqid varchar(100),
  biosid varchar(200),
  dylx varchar(50),
  dyjxh varchar(200),
  systemtype varchar(100)
);
create table if not exists sep.printingtemplate (
  mbmc varchar(200) primary key,
  dylx varchar(50),
  yzmx numeric,
  yzmy numeric,
  zlbbh varchar(50),
  zx numeric,
  zy numeric
);
create table if not exists sep.syscode (
  dmbh varchar(50),
  code varchar(100),
  content varchar(500)
);

-- Integration and outside services
create table if not exists sep.digitalcertinfo (
  apptypeid varchar(50),
  dsid varchar(50),
  digitalcert bytea,
  primary key (apptypeid, dsid)
);
create table if not exists sep.dda_info (
  dwdigitalauthid varchar(100) primary key,
  dwdigitalauthversion varchar(50),
  authtypeid varchar(100),
  licenseetypecode varchar(100),
  licenseetypename varchar(200),
  licenseeid varchar(100),
  licenseename varchar(200),
  licenseeadditionalinfor text,
  authtext text,
  ddabasestr text
);
create table if not exists sep.dukey_info (
  dukeyid varchar(100) primary key,
  filesize varchar(20),
  publickey text
);
create table if not exists sep.sms_model (
  mbbh varchar(100) primary key,
  mbmc varchar(200),
  mbnr text,
  sql text,
  tfbz varchar(10),
  appid varchar(50)
);

-- MUI front end: log-on tokens (muif.token.WingTokenBPO, WingTokenUtil)
create table if not exists sep.token (
  token varchar(100) primary key,
  loginname varchar(100),
  passwd varchar(200),
  appid varchar(50),
  custominfo varchar(4000)
);

-- Business-code rows the ad-hoc items (OTI) draw from: item definition ids (OTIWSO.initWS) and attachment numbers (OTIBPO.importOTIAttachment)
insert into sep.duid_info (duidname, puredigital, currenthead, fixedheadlength) values ('oti_seq', '1', '1000', '4') on conflict do nothing;
insert into sep.duid_info (duidname, puredigital, currenthead, fixedheadlength) values ('file_seq', '1', '1000', '4') on conflict do nothing;
-- MUI log-on tokens (WingTokenBPO.generateToken)
insert into sep.duid_info (duidname, puredigital, currenthead, fixedheadlength) values ('logon_token', '1', '1000', '4') on conflict do nothing;
