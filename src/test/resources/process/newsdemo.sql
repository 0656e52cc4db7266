-- Test data: the process newsdemo (version newsdemo.1), one step "accept" (受理) whose message to the government system
-- (cXSendNews.do, news type 2) the process's WSO NewsTestWSO (among the tests) makes; then the end.
-- Its BPMN is newsdemo.bpmn; the step is handled by the user demo through the role of approvaldemo (approvaldemo.sql).
delete from bpzone.process_define where pdid = 'newsdemo';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('newsdemo', 'newsdemo.1', '消息推送', 'newsdemo', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'newsdemo.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('newsdemo.1', 'newsdemo', '消息推送', now(), 'newsws', '测试工作单', 'com.solvovex.apps.process.NewsTestWSO', 'SEF',
    '1', '0', '0', '0', '', '0', 'accept', '', '', 'released', 'newsdemo', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'newsdemo';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('accept', '受理', 'newsdemo', '0');
delete from bpzone.dutyposition_task_role where pdid = 'newsdemo';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('accept', 'newsdemo', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'newsdemo.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  values ('ut.newsdemo.1.accept', 'newsdemo.1', 'newsdemo', 'accept', '受理', '0', 'ut.newsdemo.1.accept', 'accept', 'accept', '', 'SEF', '受理', '1', '0', null, '0');
delete from bpzone.task_btn where tpid = 'ut.newsdemo.1.accept';
insert into bpzone.task_btn (tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, check_presubmit, isvisible, btn_order, m_visible, changepioperatedflag)
  values ('ut.newsdemo.1.accept', 'submit', '提交', '', '1', '1', '', '1', 1, '1', '0');
