-- Test data: the process atdemo (version atdemo.1), one automatic step "auto" (task_point.atofullname): the 受理 news
-- step XzxkslATO, which with the news push off (CX_SEND_NEWS false) reports done and sends nothing.
-- Its BPMN is atdemo.bpmn; the step is handled by the user demo through the role of approvaldemo (approvaldemo.sql).
delete from bpzone.process_define where pdid = 'atdemo';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('atdemo', 'atdemo.1', '自动任务', 'atdemo', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'atdemo.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('atdemo.1', 'atdemo', '自动任务', now(), 'newsws', '测试工作单', '', 'sef',
    '1', '0', '0', '0', '', '0', 'auto', '', '', 'released', 'atdemo', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'atdemo';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('auto', '自动任务', 'atdemo', '0');
delete from bpzone.dutyposition_task_role where pdid = 'atdemo';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('auto', 'atdemo', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'atdemo.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive, atofullname)
  values ('ut.atdemo.1.auto', 'atdemo.1', 'atdemo', 'auto', '自动任务', '0', 'ut.atdemo.1.auto', 'auto', 'auto', '', 'SEF', '自动任务', '1', '0', null, '0',
          'com.solvovex.apps.process.component.cxsendnews.xzxksl.XzxkslATO');
