-- Test data: the process btdemo (version btdemo.1), whose step "seed" runs the background-task pages:
-- prepare-seed reads the BKO of the background task from the step's attributes; the call activity then runs
-- btrundemo (btrundemo.sql), which opens the task and waits for it; the step "fruit" analyses the task's result.
-- Its BPMN is btdemo.bpmn; the steps are handled by the user demo through the role of approvaldemo (approvaldemo.sql).
-- Its main business object is BT:BIZNO=${bizno}, one instance at a time (yztdlc 1).
delete from bpzone.process_define where pdid = 'btdemo';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('btdemo', 'btdemo.1', '后台任务', 'btdemo', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'btdemo.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('btdemo.1', 'btdemo', '后台任务', now(), 'btws', '测试工作单', '', 'sef',
    '1', '0', '0', '1', '', '0', 'seed', 'BT:BIZNO=${bizno}', '', 'released', 'btdemo', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'btdemo';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('seed', '后台任务', 'btdemo', '0');
delete from bpzone.dutyposition_task_role where pdid = 'btdemo';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('seed', 'btdemo', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'btdemo.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  values ('ut.btdemo.1.seed', 'btdemo.1', 'btdemo', 'seed', '后台任务', '0', 'ut.btdemo.1.seed', 'seed', 'seed', '', 'SEF', '后台任务', '1', '0', null, '0'),
         ('ut.btdemo.1.fruit', 'btdemo.1', 'btdemo', 'fruit', '后台任务结果', '0', 'ut.btdemo.1.fruit', 'fruit', 'seed', '', 'SEF', '后台任务结果', '1', '0', null, '0');
delete from bpzone.task_btn where tpid = 'ut.btdemo.1.seed';
insert into bpzone.task_btn (tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, check_presubmit, isvisible, btn_order, m_visible, changepioperatedflag)
  values ('ut.btdemo.1.seed', 'next', '下一步', '', '1', '1', '', '1', 1, '1', '0');
delete from bpzone.task_fjsx where tpid = 'ut.btdemo.1.seed';
insert into bpzone.task_fjsx (tpid, fjsx, fjsxz) values
  ('ut.btdemo.1.seed', 'BKOClassFullName', 'com.solvovex.apps.process.component.bt.doBTProcess.DoBTWSO'),
  ('ut.btdemo.1.seed', 'BKOMethodName', 'initBTSTM'),
  ('ut.btdemo.1.seed', 'BKOAppid', 'SEF'),
  ('ut.btdemo.1.seed', 'BTLabel', 'BT${biz}');
