-- Test data: the process p9fbtc (version p9fbtc.1), called by p9fbt's call activity. Its step "init" runs
-- DoBTWSO.initBTSTM (opens the background task of the caller's seed); its receive task "wait" runs the process's WSO
-- DoBTWSO with the method waitBTWatchdog (cg once the task has run, sb when it failed). Its BPMN is p9fbtc.bpmn;
-- the step is handled by the user demo through the role of approvaldemo (approvaldemo.sql).
delete from bpzone.process_define where pdid = 'p9fbtc';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('p9fbtc', 'p9fbtc.1', 'P9F执行后台任务', 'p9fbtc', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'p9fbtc.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('p9fbtc.1', 'p9fbtc', 'P9F执行后台任务', now(), 'p9fws', 'P9F测试工作单', 'com.solvovex.apps.process.component.bt.doBTProcess.DoBTWSO', 'SEF',
    '1', '0', '0', '0', '', '0', 'init', '', '', 'released', 'p9fbtc', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'p9fbtc';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('init', '执行后台任务', 'p9fbtc', '0');
delete from bpzone.dutyposition_task_role where pdid = 'p9fbtc';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('init', 'p9fbtc', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'p9fbtc.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive, watchdog_method)
  values ('ut.p9fbtc.1.init', 'p9fbtc.1', 'p9fbtc', 'init', '初始化后台任务', '0', 'ut.p9fbtc.1.init', 'init', 'init', '', 'SEF', '初始化后台任务', '1', '0', null, '0', null),
         ('rt.p9fbtc.1.wait', 'p9fbtc.1', 'p9fbtc', 'wait', '等待后台任务', '1', 'rt.p9fbtc.1.wait', 'wait', 'init', '', 'SEF', '等待后台任务', '1', '0', null, '0', 'waitBTWatchdog');
delete from bpzone.task_btn where tpid = 'ut.p9fbtc.1.init';
insert into bpzone.task_btn (tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, check_presubmit, isvisible, btn_order, m_visible, changepioperatedflag)
  values ('ut.p9fbtc.1.init', 'next', '下一步', '', '1', '1', '', '1', 1, '1', '0');
delete from bpzone.task_fjsx where tpid = 'ut.p9fbtc.1.init';
insert into bpzone.task_fjsx (tpid, fjsx, fjsxz) values
  ('ut.p9fbtc.1.init', 'executeclass', 'com.solvovex.apps.process.component.bt.doBTProcess.DoBTWSO'),
  ('ut.p9fbtc.1.init', 'executemethod', 'initBTSTM');
delete from bpzone.pathkey where tpid = 'rt.p9fbtc.1.wait';
insert into bpzone.pathkey (tpid, path_value) values ('rt.p9fbtc.1.wait', 'cg'), ('rt.p9fbtc.1.wait', 'sb');
