-- Test data: the process watchdogdemo (version watchdogdemo.1), a receive task "wait" and then a step "check" watched by a watchdog.
-- Both run the TAP watchdog method TAPWSO.TIOExecutionWatchdog of this application (SEF): the receive task as the
-- process's WSO (wso_fullname) with the method named in task_point.watchdog_method, the step through its tpwatchdog
-- settings (class, method, appid, priority h). The method answers from the instance's trading service
-- (dwlesb.tradingcredential.tsflag): 1 next (when registered), 2 abort, 3 not yet, other an error.
-- Its BPMN is watchdogdemo.bpmn; the step is handled by the user demo through the role of approvaldemo (approvaldemo.sql).
delete from bpzone.process_define where pdid = 'watchdogdemo';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('watchdogdemo', 'watchdogdemo.1', '等待与看门狗', 'watchdogdemo', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'watchdogdemo.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('watchdogdemo.1', 'watchdogdemo', '等待与看门狗', now(), 'watchdogws', '测试工作单', 'com.solvovex.apps.process.component.tap.TAPWSO', 'SEF',
    '1', '0', '0', '0', '', '0', 'check', '', '', 'released', 'watchdogdemo', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'watchdogdemo';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('check', '看门狗', 'watchdogdemo', '0'), ('wait', '等待', 'watchdogdemo', '0');
delete from bpzone.dutyposition_task_role where pdid = 'watchdogdemo';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('check', 'watchdogdemo', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'watchdogdemo.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive, watchdog_method,
    tpwatchdogclass, tpwatchdogmethod, tpwatchdogappid, tpwatchdog_priority)
  values ('rt.watchdogdemo.1.wait', 'watchdogdemo.1', 'watchdogdemo', 'wait', '等待', '1', 'rt.watchdogdemo.1.wait', 'wait', 'wait', '', 'SEF', '等待', '1', '0', null, '0',
          'TIOExecutionWatchdog', null, null, null, null),
         ('ut.watchdogdemo.1.check', 'watchdogdemo.1', 'watchdogdemo', 'check', '看门狗', 'UT', 'ut.watchdogdemo.1.check', 'check', 'check', '', 'SEF', '看门狗', '1', '0', null, '0',
          null, 'com.solvovex.apps.process.component.tap.TAPWSO', 'TIOExecutionWatchdog', 'SEF', 'h');
-- the receive task may go on "next" or "abort"; the watched step only on "next"
delete from bpzone.pathkey where tpid in ('rt.watchdogdemo.1.wait', 'ut.watchdogdemo.1.check');
insert into bpzone.pathkey (tpid, path_value) values ('rt.watchdogdemo.1.wait', 'next'), ('rt.watchdogdemo.1.wait', 'abort'), ('ut.watchdogdemo.1.check', 'next');
