-- Test data: the process that arranges an ad-hoc item (OTI), assign_oti (version assign_oti.1) as the OTI code names it,
-- in the process tables as the deployment writes them; its BPMN is assignoti.bpmn. Its one step, arrange, is the item's
-- work sheet: run as an automatic step (aUT.do?method=redoAUT) it makes the item's design row (OTIWSO.initWS) as the user
-- who runs it, the item's assigner. The user OTIUSER handles the step through the step's role.
delete from bpzone.process_define where pdid = 'assign_oti';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('assign_oti', 'assign_oti.1', '安排事项', 'assign_oti', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'assign_oti.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('assign_oti.1', 'assign_oti', '安排事项', now(), 'otiws', '事项工作单', '', 'sef',
    '1', '0', '0', '0', '', '0', 'arrange', '', '', 'released', 'assign_oti', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'assign_oti';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('arrange', '安排', 'assign_oti', '0');
delete from bpzone.dutyposition_task_role where pdid = 'assign_oti';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('arrange', 'assign_oti', 'assignoti_role', '-', '1');
delete from bpzone.task_point where pdaid = 'assign_oti.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  values ('ut.assign_oti.1.arrange', 'assign_oti.1', 'assign_oti', 'arrange', '安排', 'UT', 'ut.assign_oti.1.arrange', 'arrange', 'arrange',
    '', 'sef', '安排', '1', '0', null, '0');
delete from bpzone.task_btn where tpid = 'ut.assign_oti.1.arrange';
insert into bpzone.task_btn (tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, check_presubmit, isvisible, btn_order, m_visible, changepioperatedflag)
  values ('ut.assign_oti.1.arrange', 'next', '下一步', '', '1', '1', '', '1', 1, '1', '0');
delete from bpzone.task_fjsx where tpid = 'ut.assign_oti.1.arrange';
insert into bpzone.task_fjsx (tpid, fjsx, fjsxz) values
  ('ut.assign_oti.1.arrange', 'executeclass', 'com.solvovex.apps.process.OTI.OTIWSO'),
  ('ut.assign_oti.1.arrange', 'executemethod', 'initWS');
insert into activiti.act_id_group (id_, rev_, name_, type_) values ('assignoti_role1ORGROOT', 1, '安排人', 'assignment') on conflict do nothing;
insert into activiti.act_id_user (id_, rev_, first_, last_) values ('OTIUSER', 1, 'user', 'oti') on conflict do nothing;
insert into activiti.act_id_membership (user_id_, group_id_) values ('OTIUSER', 'assignoti_role1ORGROOT') on conflict do nothing;
