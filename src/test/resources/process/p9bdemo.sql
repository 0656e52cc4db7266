-- Test data: the process p9bdemo (version p9bdemo.1) in the process tables, as the deployment writes it;
-- its BPMN is p9bdemo.bpmn. ProcessTestData deploys the BPMN and then marks the version deployed.
delete from bpzone.process_define where pdid = 'p9bdemo';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('p9bdemo', 'p9bdemo.1', 'P9B测试审批', 'p9bdemo', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'p9bdemo.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('p9bdemo.1', 'p9bdemo', 'P9B测试审批', now(), 'p9bws', 'P9B测试工作单', '', 'sef',
    '1', '0', '0', '0', '', '0', 'apply', '', '', 'released', 'p9bdemo', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'p9bdemo';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('apply', '申请', 'p9bdemo', '0'), ('approve', '审批', 'p9bdemo', '0');
delete from bpzone.dutyposition_task_role where pdid = 'p9bdemo';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode)
  values ('apply', 'p9bdemo', 'p9bdemo_role', '-', '1'), ('approve', 'p9bdemo', 'p9bdemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'p9bdemo.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  values ('ut.p9bdemo.1.apply', 'p9bdemo.1', 'p9bdemo', 'apply', '申请', 'UT', 'ut.p9bdemo.1.apply', 'apply', 'apply', '', 'sef', '申请', '1', '0', '0', '0'),
         ('ut.p9bdemo.1.approve', 'p9bdemo.1', 'p9bdemo', 'approve', '审批', 'UT', 'ut.p9bdemo.1.approve', 'approve', 'approve', '', 'sef', '审批', '1', '0', '0', '0');
