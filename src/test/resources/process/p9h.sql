-- Test data: the process p9h (version p9h.1), one step "fill" of this application (SEF), whose definition allows the
-- auto-end of unoperated instances (support_unoperatedautoend '1', UnoperatedAutoEndPWO). Its BPMN is p9h.bpmn;
-- the step is handled by the user demo through the role of approvaldemo (approvaldemo.sql).
delete from bpzone.process_define where pdid = 'p9h';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('p9h', 'p9h.1', 'P9H未操作自动结束', 'p9h', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'p9h.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion,
    support_unoperatedautoend)
  values ('p9h.1', 'p9h', 'P9H未操作自动结束', now(), 'p9hws', 'P9H测试工作单', '', 'SEF',
    '1', '0', '0', '0', '', '0', 'fill', '', '', 'released', 'p9h', '0', 2, '1');
delete from bpzone.dutyposition_task where pdid = 'p9h';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('fill', '填写', 'p9h', '0');
delete from bpzone.dutyposition_task_role where pdid = 'p9h';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('fill', 'p9h', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'p9h.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  values ('ut.p9h.1.fill', 'p9h.1', 'p9h', 'fill', '填写', '0', 'ut.p9h.1.fill', 'fill', 'fill', '', 'SEF', '填写', '1', '0', null, '0');
