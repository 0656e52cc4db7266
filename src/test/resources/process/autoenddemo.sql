-- Test data: the process autoenddemo (version autoenddemo.1), one step "fill" of this application (SEF), whose definition allows the
-- auto-end of unoperated instances (support_unoperatedautoend '1', UnoperatedAutoEndPWO). Its BPMN is autoenddemo.bpmn;
-- the step is handled by the user demo through the role of approvaldemo (approvaldemo.sql).
delete from bpzone.process_define where pdid = 'autoenddemo';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('autoenddemo', 'autoenddemo.1', '未操作自动结束', 'autoenddemo', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'autoenddemo.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion,
    support_unoperatedautoend)
  values ('autoenddemo.1', 'autoenddemo', '未操作自动结束', now(), 'autoendws', '测试工作单', '', 'SEF',
    '1', '0', '0', '0', '', '0', 'fill', '', '', 'released', 'autoenddemo', '0', 2, '1');
delete from bpzone.dutyposition_task where pdid = 'autoenddemo';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('fill', '填写', 'autoenddemo', '0');
delete from bpzone.dutyposition_task_role where pdid = 'autoenddemo';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('fill', 'autoenddemo', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'autoenddemo.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  values ('ut.autoenddemo.1.fill', 'autoenddemo.1', 'autoenddemo', 'fill', '填写', '0', 'ut.autoenddemo.1.fill', 'fill', 'fill', '', 'SEF', '填写', '1', '0', null, '0');
