-- Test data: the process p20news (version p20news.1), one step "accept" (受理) whose message to the government system
-- (cXSendNews.do, news type 2) the process's WSO NewsTestWSO (among the tests) makes; then the end.
-- Its BPMN is p20news.bpmn; the step is handled by the user demo through the role of approvaldemo (approvaldemo.sql).
delete from bpzone.process_define where pdid = 'p20news';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('p20news', 'p20news.1', 'P20消息推送', 'p20news', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'p20news.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('p20news.1', 'p20news', 'P20消息推送', now(), 'p20ws', 'P20测试工作单', 'com.solvovex.apps.process.NewsTestWSO', 'SEF',
    '1', '0', '0', '0', '', '0', 'accept', '', '', 'released', 'p20news', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'p20news';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('accept', '受理', 'p20news', '0');
delete from bpzone.dutyposition_task_role where pdid = 'p20news';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('accept', 'p20news', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'p20news.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  values ('ut.p20news.1.accept', 'p20news.1', 'p20news', 'accept', '受理', '0', 'ut.p20news.1.accept', 'accept', 'accept', '', 'SEF', '受理', '1', '0', null, '0');
delete from bpzone.task_btn where tpid = 'ut.p20news.1.accept';
insert into bpzone.task_btn (tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, check_presubmit, isvisible, btn_order, m_visible, changepioperatedflag)
  values ('ut.p20news.1.accept', 'submit', '提交', '', '1', '1', '', '1', 1, '1', '0');
