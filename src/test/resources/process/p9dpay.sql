-- Test data: the process p9dpay (version p9dpay.1), online payment inside a process; its BPMN is p9dpay.bpmn.
-- Its steps are handled by the user demo through the role of approvaldemo (approvaldemo.sql). The steps init, order and
-- abort are automatic steps running IPayWSO; the step fruit reads the payment result (analysisIPayFruit.do).
-- The order waits for its payer at the step abort, so its tdid is waitNetBankPay, the name the payment code looks for.
delete from bpzone.process_define where pdid = 'p9dpay';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('p9dpay', 'p9dpay.1', 'P9D测试支付', 'p9dpay', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'p9dpay.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('p9dpay.1', 'p9dpay', 'P9D测试支付', now(), 'p9dws', 'P9D测试工作单', '', 'sef',
    '1', '0', '0', '0', '', '0', 'pay', '', '', 'released', 'p9dpay', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'p9dpay';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('pay', '支付', 'p9dpay', '0');
delete from bpzone.dutyposition_task_role where pdid = 'p9dpay';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('pay', 'p9dpay', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'p9dpay.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  select 'ut.p9dpay.1.' || s, 'p9dpay.1', 'p9dpay', replace(s, 'abort', 'waitNetBankPay'), s, 'UT', 'ut.p9dpay.1.' || s, s, 'pay', '', 'sef', s, '1', '0', null, '0'
    from unnest(array['init', 'order', 'abort', 'fruit']) s;
delete from bpzone.task_btn where tpid like 'ut.p9dpay.1.%';
insert into bpzone.task_btn (tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, check_presubmit, isvisible, btn_order, m_visible, changepioperatedflag)
  select 'ut.p9dpay.1.' || s, 'next', '下一步', '', '1', '1', '', '1', 1, '1', '0' from unnest(array['init', 'order', 'abort']) s;
delete from bpzone.task_fjsx where tpid like 'ut.p9dpay.1.%';
insert into bpzone.task_fjsx (tpid, fjsx, fjsxz)
  select 'ut.p9dpay.1.' || s, 'executeclass', 'com.solvovex.apps.process.component.iPay.iPayProcess.IPayWSO' from unnest(array['init', 'order', 'abort']) s
  union all values ('ut.p9dpay.1.init', 'executemethod', 'initWSSTM'), ('ut.p9dpay.1.order', 'executemethod', 'createIBankOrderSTM'),
                   ('ut.p9dpay.1.abort', 'executemethod', 'abortOrderSTM');
