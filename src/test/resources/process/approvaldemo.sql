-- Test data: the process approvaldemo (version approvaldemo.1) in the process tables, as the deployment writes it;
-- its BPMN is approvaldemo.bpmn. ProcessTestData deploys the BPMN and then marks the version deployed.
delete from bpzone.process_define where pdid = 'approvaldemo';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('approvaldemo', 'approvaldemo.1', '测试审批', 'approvaldemo', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'approvaldemo.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('approvaldemo.1', 'approvaldemo', '测试审批', now(), 'approvalws', '测试工作单', '', 'sef',
    '1', '0', '0', '0', '', '0', 'apply', '', '', 'released', 'approvaldemo', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'approvaldemo';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('apply', '申请', 'approvaldemo', '0'), ('approve', '审批', 'approvaldemo', '0');
delete from bpzone.dutyposition_task_role where pdid = 'approvaldemo';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode)
  values ('apply', 'approvaldemo', 'approvaldemo_role', '-', '1'), ('approve', 'approvaldemo', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'approvaldemo.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  values ('ut.approvaldemo.1.apply', 'approvaldemo.1', 'approvaldemo', 'apply', '申请', '0', 'ut.approvaldemo.1.apply', 'apply', 'apply', '', 'SEF', '申请', '1', '0', null, '0'),
         ('ut.approvaldemo.1.approve', 'approvaldemo.1', 'approvaldemo', 'approve', '审批', '0', 'ut.approvaldemo.1.approve', 'approve', 'approve', '', 'SEF', '审批', '1', '0', null, '0');
-- the approval step is handled in batch: its tasks belong to the aggregation approvalagg
update bpzone.task_point set adid = 'approvalagg' where tpid = 'ut.approvaldemo.1.approve';
delete from bpzone.aggregation_define where adid = 'approvalagg';
insert into bpzone.aggregation_define (adid, adlabel, adptitle, jjfs, jjms, adcurl, wsdid)
  values ('approvalagg', '批量审批', '批量审批', '1', '1', 'approvalAgg.jsp', 'approvalws');
delete from bpzone.aggdefine_btn where adid = 'approvalagg';
insert into bpzone.aggdefine_btn (adid, btnid, btnlabel, btnactionmethod, tosubmit, btnname, btnsn, iconid)
  values ('approvalagg', 'b2', '退回', 'back', '0', 'back', 2, ''), ('approvalagg', 'b1', '同意', 'agree', '1', 'agree', 1, '');
delete from bpzone.task_btn where tpid in ('ut.approvaldemo.1.apply', 'ut.approvaldemo.1.approve');
insert into bpzone.task_btn (tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, check_presubmit, isvisible, btn_order, m_visible, changepioperatedflag)
  values ('ut.approvaldemo.1.apply', 'submit', '提交', '', '1', '1', '', '1', 1, '1', '0'),
         ('ut.approvaldemo.1.approve', 'agree', '同意', '', '1', '1', '', '1', 1, '1', '0');
-- the user demo may handle both steps: member of the step's group (roleid || roleeffectmode || bljgid) in the engine's identity tables
insert into activiti.act_id_group (id_, rev_, name_, type_) values ('approvaldemo_role1ORGROOT', 1, '测试角色', 'assignment') on conflict do nothing;
insert into activiti.act_id_user (id_, rev_, first_, last_) values ('demo', 1, 'demo', 'demo') on conflict do nothing;
insert into activiti.act_id_membership (user_id_, group_id_) values ('demo', 'approvaldemo_role1ORGROOT') on conflict do nothing;
-- the apply step may run as an automatic step whose work opens a background task: DoBTWSO.initBTSTM
delete from bpzone.task_fjsx where tpid = 'ut.approvaldemo.1.apply';
insert into bpzone.task_fjsx (tpid, fjsx, fjsxz) values
  ('ut.approvaldemo.1.apply', 'executeclass', 'com.solvovex.apps.process.component.bt.doBTProcess.DoBTWSO'),
  ('ut.approvaldemo.1.apply', 'executemethod', 'initBTSTM');
