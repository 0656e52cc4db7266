-- Workflow runtime tables of schema bpzone (columns taken from the application's SQL).
create table if not exists bpzone.syspara (
  config_name varchar(100) not null,
  config_value varchar(2000)
);
-- the engine starts only in a TestZone or RunZone whose BPZone version it supports
insert into bpzone.syspara (config_name, config_value)
  select 'apptype', 'TestZone' where not exists (select 1 from bpzone.syspara where config_name = 'apptype');
insert into bpzone.syspara (config_name, config_value)
  select 'version', '1.0.48' where not exists (select 1 from bpzone.syspara where config_name = 'version');


-- The tables and views the workflow runtime reads and writes (columns taken from the application's SQL)
create table if not exists bpzone.ad_td (
  adid varchar(500),
  tdid varchar(500)
);
create table if not exists bpzone.additionalpo (
  pdaid varchar(500),
  poid varchar(500),
  poid_schema varchar(500),
  potypeid varchar(500),
  potypelabel varchar(500)
);
create table if not exists bpzone.aggdefine_btn (
  adid varchar(500),
  btnactionmethod varchar(500),
  btnid varchar(500),
  btnlabel varchar(500),
  btnname varchar(500),
  btnsn numeric,
  iconid varchar(500),
  tosubmit varchar(500)
);
create table if not exists bpzone.aggregation_define (
  adcurl varchar(500),
  adid varchar(500),
  adlabel varchar(500),
  adptitle varchar(500),
  aggregation_height numeric,
  aggregation_width numeric,
  jjfs varchar(500),
  jjms varchar(500),
  wsdid varchar(500)
);
-- the free aggregation's page (wLEngine.do?method=fwWorklistForAggfree)
alter table bpzone.aggregation_define add column if not exists afcurl varchar(500);
create table if not exists bpzone.app_process_deploy_stamp (
  appid varchar(500),
  appprocessdeploystamp numeric,
  sefcoreprocessdeploystamp numeric
);
create table if not exists bpzone.approvelog (
  isvalid varchar(500),
  piid varchar(500),
  spjg varchar(500),
  spr varchar(500),
  spsj timestamp,
  spyj text,
  tiid varchar(500),
  tpid varchar(500)
);
create table if not exists bpzone.btlist (
  bkoappid varchar(500),
  bkoclass varchar(500),
  bkomethod varchar(500),
  btflag varchar(500),
  btid numeric,
  btlabel varchar(500),
  btreporttext text,
  createtime timestamp,
  eid varchar(500),
  endtime timestamp,
  iscurrent varchar(500),
  isterminate varchar(500),
  piid varchar(500),
  poid varchar(500),
  starttime timestamp
);
create table if not exists bpzone.btlocker (
  btid numeric
);
create table if not exists bpzone.callactiviti_task (
  act_id_ varchar(500),
  catid varchar(500),
  dpmnpng bytea,
  pdaid varchar(500),
  pdid varchar(500)
);
create table if not exists bpzone.cx_send_news_log (
  cancel_flag varchar(500) default '0',
  cancel_sj varchar(500),
  eid varchar(500),
  news_body text,
  news_sj varchar(500),
  news_type varchar(500),
  piid varchar(500),
  tid varchar(500)
);
-- CXSendNewsTool writes news_sj and cancel_sj as text ('' clears cancel_sj) and leaves cancel_flag to its default,
-- '0' (not cancelled); a database made before gets the columns changed
alter table bpzone.cx_send_news_log alter column cancel_flag set default '0',
  alter column cancel_sj type varchar(500), alter column news_sj type varchar(500);
create table if not exists bpzone.dataversion (
  dataversion varchar(500)
);
create table if not exists bpzone.dpp (
  dppsn numeric,
  jgtz varchar(500),
  pdaid varchar(500)
);
create table if not exists bpzone.dutyposition_task (
  dptdid varchar(500),
  dptdlabel varchar(500),
  nid numeric,
  pdid varchar(500),
  status varchar(500),
  tocdmbh varchar(500),
  wd_menuid varchar(500),
  zcslz varchar(500)
);
create table if not exists bpzone.dutyposition_task_role (
  dptdid varchar(500),
  pdid varchar(500),
  roleeffectmode varchar(500),
  roleid varchar(500),
  toccode varchar(500)
);
create table if not exists bpzone.ei_addition (
  ancestoreid varchar(500),
  createtime timestamp,
  current_did varchar(500),
  eid varchar(500),
  receivetask_workflag varchar(500),
  receivetask_worktime timestamp,
  rootpiid varchar(500),
  wd_ae02_id numeric
);
create table if not exists bpzone.ei_callback (
  desktopadjustjs varchar(500),
  desktopadjustjsp varchar(500),
  eid varchar(500)
);
create table if not exists bpzone.ei_dp_user (
  dptdid varchar(500),
  eid varchar(500),
  userid varchar(500)
);
create table if not exists bpzone.ei_listener_exception (
  eid varchar(500),
  exceptionclob text,
  exceptiontext text,
  exceptiontime timestamp,
  listenername varchar(500),
  piid varchar(500)
);
create table if not exists bpzone.ei_receivetask_error_log (
  eid varchar(500),
  receivetask_error_time timestamp,
  receivetask_error_txt text
);
create table if not exists bpzone.loadws (
  pdaid varchar(500),
  wsdid varchar(500),
  wso_appid varchar(500),
  wsoname varchar(500)
);
create table if not exists bpzone.oti_attachment (
  attachment bytea,
  belong_tpid varchar(500),
  filename varchar(500),
  fileno varchar(500),
  oti_piid varchar(500),
  upload_sj varchar(500),
  upload_tpid varchar(500),
  userid varchar(500)
);
create table if not exists bpzone.oti_d (
  oti_bpmn_deploy_version varchar(500),
  oti_pd_create_sj varchar(500),
  oti_pd_createuser varchar(500),
  oti_pdcomments text,
  oti_pdid varchar(500),
  oti_piid varchar(500)
);
create table if not exists bpzone.oti_d_task_users (
  tpid varchar(500),
  userid varchar(500)
);
create table if not exists bpzone.oti_d_tp (
  cqsj varchar(500),
  gjsj varchar(500),
  gjts numeric,
  oti_tp_elementid varchar(500),
  task_description text,
  tpid varchar(500),
  yyzb varchar(500)
);
create table if not exists bpzone.oti_i_watcher (
  oti_piid varchar(500),
  send_msg varchar(500),
  userid varchar(500)
);
create table if not exists bpzone.pathkey (
  path_value varchar(500),
  tpid varchar(500)
);
create table if not exists bpzone.pd_customed (
  customed_pdid varchar(500),
  orgno varchar(500),
  standard_pdid varchar(500)
);
create table if not exists bpzone.pd_dbid (
  pdid varchar(500)
);
create table if not exists bpzone.pd_timelimit (
  cqsj numeric,
  gjsj numeric,
  pdid varchar(500)
);
create table if not exists bpzone.pi_addition (
  alarmtype varchar(500),
  biz_from varchar(500),
  createtime timestamp,
  operatedflag varchar(500),
  pdaid varchar(500),
  pdid varchar(500),
  pi_start_user_id varchar(500),
  pi_start_user_name varchar(500),
  piid varchar(500),
  pistartappid varchar(500),
  poid varchar(500),
  polabel varchar(500),
  standardpdid varchar(500),
  wd_ae02_id numeric,
  wd_piid varchar(500)
);
-- an instance starts as not operated (DealCalleeSeedListener leaves operatedflag out; UnoperatedAutoEndPWO looks for '0')
alter table bpzone.pi_addition alter column operatedflag set default '0';
create table if not exists bpzone.pi_dp_list (
  alarmtype varchar(500),
  begintime timestamp,
  bljgid varchar(500),
  did varchar(500),
  dptdid varchar(500),
  eid varchar(500),
  endtime timestamp,
  first_claim_time timestamp,
  first_claim_userid varchar(500),
  pdid varchar(500),
  piid varchar(500),
  userid varchar(500),
  wd_ae06_id varchar(500),
  wd_ze50_id numeric
);
create table if not exists bpzone.pi_hi_addition (
  alarmtype varchar(500),
  archive_flag varchar(500),
  pdaid varchar(500),
  pdid varchar(500),
  pi_end_biz varchar(500),
  pi_end_bljgid varchar(500),
  pi_init_biz varchar(500),
  pi_init_bljgid varchar(500),
  piid varchar(500),
  pistartappid varchar(500),
  standardpdid varchar(500),
  zfbz varchar(500)
);
-- process.do?method=changePiOperatedFlag sets operatedflag '1' on the history too
alter table bpzone.pi_hi_addition add column if not exists operatedflag varchar(500) default '0';
create table if not exists bpzone.pi_hi_pso (
  mutc_url varchar(500),
  name_ varchar(500),
  piid varchar(500),
  proc_inst_id_ varchar(500),
  psoid varchar(500),
  text_ varchar(500),
  tpid varchar(500)
);
create table if not exists bpzone.pi_pso (
  piid varchar(500),
  psoid varchar(500)
);
create table if not exists bpzone.process_boundary_vars (
  eid varchar(500),
  varname varchar(500),
  vartype varchar(500),
  varvalue_clob text,
  varvalue_text varchar(500)
);
create table if not exists bpzone.process_businesstype (
  pdaid varchar(500)
);
create table if not exists bpzone.process_define (
  alldbidflag varchar(500),
  classificationbh varchar(500),
  mwsdataurl varchar(500),
  pdaid varchar(500),
  pdalias varchar(500),
  pdid varchar(500),
  pdlabel varchar(500),
  standard_pdid varchar(500),
  standardflag varchar(500),
  status varchar(500),
  wsdataurl varchar(500),
  xtkqlczxms varchar(500),
  yhpzkqlcms varchar(500)
);
create table if not exists bpzone.process_define_in_activiti (
  bpmn_orig bytea,
  bv varchar(500),
  ddlb varchar(500),
  deployed_bpmn_activiti_ver varchar(500),
  deployed_dpmn_activiti_ver varchar(500),
  deployedflag varchar(500),
  dpmnpng bytea,
  dpmnxml bytea,
  filterbiz varchar(500),
  firstdptdid varchar(500),
  mv varchar(500),
  pdaid varchar(500),
  pdalias varchar(500),
  pdid varchar(500),
  pdlabel varchar(500),
  peqlabel varchar(500),
  pequrl varchar(500),
  poid varchar(500),
  potypeid varchar(500),
  ptms varchar(500),
  publish_time timestamp,
  qsyth varchar(500),
  status varchar(500),
  support_unoperatedautoend varchar(500),
  sutieversion numeric,
  sv varchar(500),
  versiontype varchar(500),
  wsdid varchar(500),
  wsdlabel varchar(500),
  wso_appid varchar(500),
  wso_fullname varchar(500),
  ywbljglx varchar(500),
  yztdlc varchar(500)
);
alter table bpzone.process_define_in_activiti add column if not exists wpt varchar(500);
alter table bpzone.process_define_in_activiti add column if not exists wit varchar(500);
create table if not exists bpzone.process_dictionary (
  pddichtml bytea,
  pdid varchar(500)
);
create table if not exists bpzone.process_vapinfor (
  iconid varchar(500),
  pdaid varchar(500),
  vapid varchar(500),
  vaplabel varchar(500),
  vapsn numeric,
  vaptreeclassname varchar(500),
  vaptreeinitmethod varchar(500),
  vaptreekey varchar(500),
  vaptreepara varchar(500),
  vaptype varchar(500),
  vapurl varchar(500),
  vapwintitle varchar(500)
);
create table if not exists bpzone.process_var (
  comments varchar(500),
  isnotnull varchar(500),
  objectkey varchar(500),
  pdaid varchar(500),
  var_chname varchar(500),
  var_name varchar(500),
  var_type varchar(500),
  wsdidlist varchar(500)
);
create table if not exists bpzone.task_allocation (
  bljgid varchar(500),
  dptdid varchar(500),
  lastassignee varchar(500),
  pdid varchar(500)
);
create table if not exists bpzone.task_btn (
  bp_method varchar(500),
  btn_label varchar(500),
  btn_name varchar(500),
  btn_order numeric,
  changepioperatedflag varchar(500),
  check_presubmit varchar(500),
  desktopadjustjs varchar(500),
  desktopadjustjsp varchar(500),
  hovericonid varchar(500),
  hovericonname varchar(500),
  hovericonpath varchar(500),
  iconid varchar(500),
  iconname varchar(500),
  iconpath varchar(500),
  is_closewindow varchar(500),
  is_tosubmit varchar(500),
  isvisible varchar(500),
  m_iconid varchar(500),
  m_visible varchar(500),
  tpid varchar(500)
);
create table if not exists bpzone.task_fjsx (
  fjsx varchar(500),
  fjsxz varchar(500),
  tpid varchar(500)
);
create table if not exists bpzone.task_point (
  adid varchar(500),
  atofullname varchar(500),
  autodpclaim varchar(500),
  close_btn_visible varchar(500),
  dpexclusivedflag varchar(500),
  dpmnpng bytea,
  dptdid varchar(500),
  elementid varchar(500),
  exclusivedp varchar(500),
  is_todo_drive varchar(500),
  mutc_url varchar(500),
  name_ varchar(500),
  nodename varchar(500),
  pdaid varchar(500),
  pdid varchar(500),
  piid varchar(500),
  proc_inst_id_ varchar(500),
  psoid varchar(500),
  task_appid varchar(500),
  task_def_key_ varchar(500),
  task_operation varchar(500),
  task_type varchar(500),
  tdid varchar(500),
  tdlabel varchar(500),
  text_ varchar(500),
  todoabstractmodel varchar(500),
  tpid varchar(500),
  tpwatchdog_priority varchar(500),
  tpwatchdogappid varchar(500),
  tpwatchdogclass varchar(500),
  tpwatchdogmethod varchar(500),
  utp_height numeric,
  utp_width numeric,
  utpclosejs varchar(500),
  utpclosejsp varchar(500),
  utptitle varchar(500),
  watchdog_method varchar(500),
  zcyqclr varchar(500)
);
create table if not exists bpzone.ti_addition (
  adid varchar(500),
  alarmtype varchar(500),
  atoexetime timestamp,
  atoreport text,
  atoworkflag varchar(500),
  createtime timestamp,
  eid varchar(500),
  exclusiveuser varchar(500),
  piid varchar(500),
  pistartappid varchar(500),
  rootpiid varchar(500),
  tid varchar(500),
  tid_ varchar(500),
  tpid varchar(500),
  tpwatchdog_workflag varchar(500),
  tpwatchdog_worktime timestamp,
  utpdistitle varchar(500)
);
create table if not exists bpzone.ti_listener_exception (
  eid varchar(500),
  exceptionclob text,
  exceptiontext text,
  exceptiontime timestamp,
  listenername varchar(500),
  piid varchar(500),
  tid varchar(500)
);
create table if not exists bpzone.ti_tpwatchdog_error_log (
  tid varchar(500),
  tpwathcdog_error_time timestamp,
  tpwathcdog_error_txt text
);
create table if not exists bpzone.wd_ae02 (
  dsrid numeric,
  dsrlb varchar(500),
  xm varchar(500),
  ywrzid numeric,
  zzmc varchar(500)
);
create table if not exists bpzone.wd_menuid_toccode (
  toccode varchar(500),
  wd_menuid varchar(500)
);
create table if not exists bpzone.wd_sequence_config (
  dw_seq_name varchar(500),
  seq_name varchar(500),
  wd_seq_name varchar(500)
);
create table if not exists bpzone.wd_table_config (
  dw_table_name varchar(500),
  table_name varchar(500),
  wd_table_name varchar(500)
);
create table if not exists bpzone.workday_type (
  commonday varchar(500),
  workdayflag varchar(500)
);
create table if not exists bpzone.workday_worktime (
  afternoonbegintime varchar(500),
  afternoonendtime varchar(500),
  morningbegintime varchar(500),
  morningendtime varchar(500),
  qsrq timestamp
);
create table if not exists bpzone.ws_ipay_abandon_order (
  appid varchar(500),
  biz varchar(500),
  bljgid varchar(500),
  customid varchar(500),
  customname varchar(500),
  customtype varchar(500),
  dsforderid varchar(500),
  jfdzsj timestamp,
  jfje numeric,
  jfjzrq varchar(500),
  jgid varchar(500),
  jym varchar(500),
  netbank_opened varchar(500),
  orderid varchar(500),
  paystate varchar(500),
  piid varchar(500),
  rebirthpdid varchar(500),
  yhid varchar(500),
  ywlxid varchar(500),
  description varchar(500)
);
create table if not exists bpzone.ws_ipay_order (
  appid varchar(500),
  biz varchar(500),
  bljgid varchar(500),
  customid varchar(500),
  customname varchar(500),
  customtype varchar(500),
  dsforderid varchar(500),
  jfdzsj timestamp,
  jfje numeric,
  jfjzrq varchar(500),
  jgid varchar(500),
  jym varchar(500),
  netbank_opened varchar(500),
  orderid varchar(500),
  paystate varchar(500),
  piid varchar(500),
  rebirthpdid varchar(500),
  yhid varchar(500),
  ywlxid varchar(500),
  description varchar(500)
);
create table if not exists bpzone.ws_oti_d (
  oti_bpmn bytea,
  oti_bpmn_deploy_version varchar(500),
  oti_pd_create_sj varchar(500),
  oti_pd_createuser varchar(500),
  oti_pdalias varchar(500),
  oti_pdcomments text,
  oti_pdid varchar(500),
  oti_pdlabel varchar(500),
  oti_piid varchar(500),
  piid varchar(500)
);
create table if not exists bpzone.ws_oti_d_task_users (
  oti_tp_elementid varchar(500),
  piid varchar(500),
  userid varchar(500)
);
create table if not exists bpzone.ws_oti_d_tp (
  cqsj varchar(500),
  gjts numeric,
  isused varchar(500),
  oti_tp_elementid varchar(500),
  oti_tp_label varchar(500),
  piid varchar(500),
  task_description text,
  yyzb varchar(500)
);
create table if not exists bpzone.ws_oti_i_ti (
  handle_sj varchar(500),
  handler varchar(500),
  piid varchar(500),
  tid varchar(500),
  work_summary text
);
create table if not exists bpzone.ws_table (
  is_mastertable varchar(500),
  pdaid varchar(500),
  table_name varchar(500),
  wsdid varchar(500)
);
-- the process-detail pages (PdaVAPBPO, PiVAPBPO) read each work sheet's label
alter table bpzone.ws_table add column if not exists wsdlabel varchar(500);
create sequence if not exists bpzone.btid_seq;
create sequence if not exists bpzone.seq_wd_piid;
create sequence if not exists bpzone.seq_cx_send_news;
create table if not exists bpzone.syscode (code varchar(100), value varchar(500), dbid varchar(100), content varchar(500));
create table if not exists bpzone.dp_timelimit (pdid varchar(500), dptdid varchar(500), cqsj numeric, gjsj numeric);
create table if not exists bpzone.mongodb_config (csm varchar(200), csz varchar(500));
-- the views read the engine's act_* tables in schema activiti, which db/create-db.sh makes first
do $$
begin
  if to_regclass('activiti.act_ru_task') is not null then
    execute $v$
      create or replace view bpzone.ti_view as
      select t.id_ tid, t.name_, t.assignee_, t.description_, t.execution_id_ eid, t.proc_inst_id_ piid,
             t.proc_def_id_, t.task_def_key_, t.create_time_, a.tpid, a.rootpiid, a.adid, a.alarmtype, a.atoexetime,
             a.atoreport, a.atoworkflag, a.exclusiveuser, a.utpdistitle, a.pistartappid, a.createtime,
             a.tpwatchdog_workflag, a.tpwatchdog_worktime
        from activiti.act_ru_task t join bpzone.ti_addition a on a.tid = t.id_ $v$;
    execute $v$
      create or replace view bpzone.pi_view as
      select a.piid, a.pdaid, a.pdid, a.standardpdid, a.poid, a.polabel, a.pistartappid, a.createtime, a.alarmtype,
             a.operatedflag, a.pi_start_user_id, a.pi_start_user_name, a.biz_from
        from bpzone.pi_addition a
       where exists (select 1 from activiti.act_ru_execution e where e.id_ = a.piid and e.parent_id_ is null) $v$;
    execute $v$
      create or replace view bpzone.pi_hi_view as
      select h.id_ piid, a.pdaid, a.pdid, a.standardpdid, a.pistartappid, h.start_time_ createtime, h.end_time_ endtime,
             a.alarmtype, a.zfbz, a.archive_flag
        from activiti.act_hi_procinst h join bpzone.pi_hi_addition a on a.piid = h.id_ $v$;
    execute $v$
      create or replace view bpzone.pi_view_with_define_info as
      select v.*, d.pdlabel, d.pdalias
        from bpzone.pi_view v left join bpzone.process_define d on d.pdid = v.pdid $v$;
    execute $v$
      create or replace view bpzone.pi_hi_view_with_define_info as
      select v.*, d.pdlabel, d.pdalias
        from bpzone.pi_hi_view v left join bpzone.process_define d on d.pdid = v.pdid $v$;
    execute 'drop view if exists bpzone.worklist_view';
    execute 'drop view if exists bpzone.worklist_assigned_view';
    execute 'drop view if exists bpzone.worklist_unassigned_view';
    execute $v$
      create view bpzone.worklist_assigned_view as
      select t.id_ tid, t.proc_inst_id_ piid, a.adid, t.assignee_ assignee_user_id, cast(null as varchar) candidate_user_id,
             t.execution_id_ eid, a.tpid, t.description_, t.create_time_ task_create_time
        from activiti.act_ru_task t join bpzone.ti_addition a on a.tid = t.id_
       where t.assignee_ is not null $v$;
    execute $v$
      create view bpzone.worklist_unassigned_view as
      select distinct t.id_ tid, t.proc_inst_id_ piid, a.adid, cast(null as varchar) assignee_user_id,
             coalesce(l.user_id_, m.user_id_) candidate_user_id,
             t.execution_id_ eid, a.tpid, t.description_, t.create_time_ task_create_time
        from activiti.act_ru_task t join bpzone.ti_addition a on a.tid = t.id_
        join activiti.act_ru_identitylink l on l.task_id_ = t.id_ and l.type_ = 'candidate'
        left join activiti.act_id_membership m on m.group_id_ = l.group_id_
       where t.assignee_ is null and coalesce(a.exclusiveuser, '-') <> coalesce(l.user_id_, m.user_id_) $v$;
    execute $v$
      create view bpzone.worklist_view as
      select * from bpzone.worklist_assigned_view union all select * from bpzone.worklist_unassigned_view $v$;
  end if;
end $$;
-- An item's creation time is text, as OTIWSO writes and reads it; a database made before gets the column changed
-- (and its views made again below)
do $$
begin
  if exists (select 1 from information_schema.columns where table_schema = 'bpzone' and table_name = 'oti_d'
             and column_name = 'oti_pd_create_sj' and data_type like 'timestamp%') then
    drop view if exists bpzone.oti_i_watcher_view;
    drop view if exists bpzone.oti_d_view;
    alter table bpzone.oti_d alter column oti_pd_create_sj type varchar(500);
    alter table bpzone.ws_oti_d alter column oti_pd_create_sj type varchar(500);
  end if;
end $$;
-- The views of the ad-hoc processes (OTI): a published definition with its label, alias and the
-- times of its running instance, and each watcher of an instance with that definition's data
do $$
begin
  if to_regclass('activiti.act_hi_procinst') is not null then
    execute $v$
      create or replace view bpzone.oti_d_view as
      select d.oti_pdid, d.oti_piid, d.oti_pdcomments, d.oti_pd_createuser, d.oti_pd_create_sj, d.oti_bpmn_deploy_version,
             p.pdlabel oti_pdlabel, p.pdalias oti_pdalias, h.start_time_ oti_pi_create_sj, h.end_time_ oti_pi_end_sj
        from bpzone.oti_d d
        left join bpzone.process_define p on p.pdid = d.oti_pdid
        left join activiti.act_hi_procinst h on h.id_ = d.oti_piid $v$;
    execute $v$
      create or replace view bpzone.oti_i_watcher_view as
      select w.oti_piid, w.userid, w.send_msg, v.oti_pdid, v.oti_pdlabel, v.oti_pdalias, v.oti_pd_createuser,
             v.oti_pd_create_sj, v.oti_pi_create_sj, v.oti_pi_end_sj
        from bpzone.oti_i_watcher w join bpzone.oti_d_view v on v.oti_piid = w.oti_piid $v$;
  end if;
end $$;
-- an instance's history starts as not archived (the engine reads archive_flag '0' as "read from Activiti history")
alter table bpzone.pi_hi_addition alter column archive_flag set default '0';
-- The process archive (apps.process.archive) is the MongoDB on this machine (the in-memory stand-in at bizSceneLoggerPlugin.xml's MONGODB_ADDR)
insert into bpzone.mongodb_config (csm, csz)
  select 'MONGODB_SERVER_LIST', '127.0.0.1:27017' where not exists (select 1 from bpzone.mongodb_config where csm = 'MONGODB_SERVER_LIST');
insert into bpzone.mongodb_config (csm, csz)
  select 'CONNECTION_SPER_HOST', '10' where not exists (select 1 from bpzone.mongodb_config where csm = 'CONNECTION_SPER_HOST');
insert into bpzone.mongodb_config (csm, csz)
  select v.csm, v.csz from (values ('MAX_WAIT_TIME', '10000'), ('CONNECT_TIME_OUT', '10000'), ('THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER', '5')) v(csm, csz)
   where not exists (select 1 from bpzone.mongodb_config c where c.csm = v.csm);
-- The work-day calendar is rebuilt when this stamp (yyyy-MM-dd HH-mm-ss) changes; Workday reads it unchecked
insert into bpzone.syspara (config_name, config_value)
  select 'WDConTime', '2026-01-01 00-00-00' where not exists (select 1 from bpzone.syspara where config_name = 'WDConTime');
