-- Test data: the process btrundemo (version btrundemo.1), called by btdemo's call activity. Its step "init" runs
-- DoBTWSO.initBTSTM (opens the background task of the caller's seed); its receive task "wait" runs the process's WSO
-- DoBTWSO with the method waitBTWatchdog (cg once the task has run, sb when it failed). Its BPMN is btrundemo.bpmn;
-- the step is handled by the user demo through the role of approvaldemo (approvaldemo.sql).
delete from bpzone.process_define where pdid = 'btrundemo';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('btrundemo', 'btrundemo.1', '执行后台任务', 'btrundemo', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'btrundemo.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('btrundemo.1', 'btrundemo', '执行后台任务', now(), 'btws', '测试工作单', 'com.solvovex.apps.process.component.bt.doBTProcess.DoBTWSO', 'SEF',
    '1', '0', '0', '0', '', '0', 'init', '', '', 'released', 'btrundemo', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'btrundemo';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('init', '执行后台任务', 'btrundemo', '0');
delete from bpzone.dutyposition_task_role where pdid = 'btrundemo';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('init', 'btrundemo', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'btrundemo.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive, watchdog_method)
  values ('ut.btrundemo.1.init', 'btrundemo.1', 'btrundemo', 'init', '初始化后台任务', '0', 'ut.btrundemo.1.init', 'init', 'init', '', 'SEF', '初始化后台任务', '1', '0', null, '0', null),
         ('rt.btrundemo.1.wait', 'btrundemo.1', 'btrundemo', 'wait', '等待后台任务', '1', 'rt.btrundemo.1.wait', 'wait', 'init', '', 'SEF', '等待后台任务', '1', '0', null, '0', 'waitBTWatchdog');
delete from bpzone.task_btn where tpid = 'ut.btrundemo.1.init';
insert into bpzone.task_btn (tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, check_presubmit, isvisible, btn_order, m_visible, changepioperatedflag)
  values ('ut.btrundemo.1.init', 'next', '下一步', '', '1', '1', '', '1', 1, '1', '0');
delete from bpzone.task_fjsx where tpid = 'ut.btrundemo.1.init';
insert into bpzone.task_fjsx (tpid, fjsx, fjsxz) values
  ('ut.btrundemo.1.init', 'executeclass', 'com.solvovex.apps.process.component.bt.doBTProcess.DoBTWSO'),
  ('ut.btrundemo.1.init', 'executemethod', 'initBTSTM');
delete from bpzone.pathkey where tpid = 'rt.btrundemo.1.wait';
insert into bpzone.pathkey (tpid, path_value) values ('rt.btrundemo.1.wait', 'cg'), ('rt.btrundemo.1.wait', 'sb');
