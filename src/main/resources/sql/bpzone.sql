-- P9: workflow runtime tables of schema bpzone (columns taken from the given SQL).
create table if not exists bpzone.syspara (
  config_name varchar(100) not null,
  config_value varchar(2000)
);
create table if not exists bpzone.dataversion (
  dataversion varchar(50) not null
);
create table if not exists bpzone.wd_sequence_config (
  seq_name varchar(100) not null,
  wd_seq_name varchar(100),
  dw_seq_name varchar(100)
);
create table if not exists bpzone.wd_table_config (
  table_name varchar(100) not null,
  wd_table_name varchar(100),
  dw_table_name varchar(100)
);
create table if not exists bpzone.app_process_deploy_stamp (
  appid varchar(50) not null,
  appprocessdeploystamp integer,
  sefcoreprocessdeploystamp integer
);
-- the engine starts only in a TestZone or RunZone whose BPZone version it supports
insert into bpzone.syspara (config_name, config_value)
  select 'apptype', 'TestZone' where not exists (select 1 from bpzone.syspara where config_name = 'apptype');
insert into bpzone.syspara (config_name, config_value)
  select 'version', '1.0.48' where not exists (select 1 from bpzone.syspara where config_name = 'version');

-- P10: process definitions and their versions as the inspection pages (sefpdavap.do, debug trees) read them
create table if not exists bpzone.process_define (
  pdid varchar(100),
  pdaid varchar(100),
  pdlabel varchar(200)
);
create table if not exists bpzone.process_define_in_activiti (
  pdaid varchar(100) primary key,
  pdid varchar(100),
  pdlabel varchar(200),
  wso_appid varchar(50),
  wso_fullname varchar(300),
  wsdid varchar(100),
  versiontype varchar(20),
  dpmnpng bytea
);
create table if not exists bpzone.process_vapinfor (
  pdaid varchar(100),
  vapsn varchar(20),
  vaplabel varchar(200),
  vaptreeclassname varchar(300),
  vapurl varchar(500),
  vaptreepara varchar(500),
  vaptreeinitmethod varchar(100)
);
