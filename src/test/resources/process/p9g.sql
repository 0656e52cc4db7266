-- Test data: the process p9g (version p9g.1), a receive task "wait" and then a step "check" watched by a watchdog.
-- Both run the TAP watchdog method TAPWSO.TIOExecutionWatchdog of this application (SEF): the receive task as the
-- process's WSO (wso_fullname) with the method named in task_point.watchdog_method, the step through its tpwatchdog
-- settings (class, method, appid, priority h). The method answers from the instance's trading service
-- (dwlesb.tradingcredential.tsflag): 1 next (when registered), 2 abort, 3 not yet, other an error.
-- Its BPMN is p9g.bpmn; the step is handled by the user demo through the role of approvaldemo (approvaldemo.sql).
delete from bpzone.process_define where pdid = 'p9g';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('p9g', 'p9g.1', 'P9G等待与看门狗', 'p9g', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'p9g.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('p9g.1', 'p9g', 'P9G等待与看门狗', now(), 'p9gws', 'P9G测试工作单', 'com.solvovex.apps.process.component.tap.TAPWSO', 'SEF',
    '1', '0', '0', '0', '', '0', 'check', '', '', 'released', 'p9g', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'p9g';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('check', '看门狗', 'p9g', '0'), ('wait', '等待', 'p9g', '0');
delete from bpzone.dutyposition_task_role where pdid = 'p9g';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('check', 'p9g', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'p9g.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive, watchdog_method,
    tpwatchdogclass, tpwatchdogmethod, tpwatchdogappid, tpwatchdog_priority)
  values ('rt.p9g.1.wait', 'p9g.1', 'p9g', 'wait', '等待', '1', 'rt.p9g.1.wait', 'wait', 'wait', '', 'SEF', '等待', '1', '0', null, '0',
          'TIOExecutionWatchdog', null, null, null, null),
         ('ut.p9g.1.check', 'p9g.1', 'p9g', 'check', '看门狗', 'UT', 'ut.p9g.1.check', 'check', 'check', '', 'SEF', '看门狗', '1', '0', null, '0',
          null, 'com.solvovex.apps.process.component.tap.TAPWSO', 'TIOExecutionWatchdog', 'SEF', 'h');
-- the receive task may go on "next" or "abort"; the watched step only on "next"
delete from bpzone.pathkey where tpid in ('rt.p9g.1.wait', 'ut.p9g.1.check');
insert into bpzone.pathkey (tpid, path_value) values ('rt.p9g.1.wait', 'next'), ('rt.p9g.1.wait', 'abort'), ('ut.p9g.1.check', 'next');
