-- Test data: the process paydemo (version paydemo.1), online payment inside a process; its BPMN is paydemo.bpmn.
-- Its steps are handled by the user demo through the role of approvaldemo (approvaldemo.sql). The steps init, order and
-- abort are automatic steps running IPayWSO; the step fruit reads the payment result (analysisIPayFruit.do).
-- The order waits for its payer at the step abort, so its tdid is waitNetBankPay, the name the payment code looks for.
delete from bpzone.process_define where pdid = 'paydemo';
insert into bpzone.process_define (pdid, pdaid, pdlabel, pdalias, xtkqlczxms, yhpzkqlcms, status)
  values ('paydemo', 'paydemo.1', '测试支付', 'paydemo', '1', '1', '0');
delete from bpzone.process_define_in_activiti where pdaid = 'paydemo.1';
insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time, wsdid, wsdlabel, wso_fullname, wso_appid,
    bv, mv, sv, yztdlc, deployed_bpmn_activiti_ver, deployedflag, firstdptdid, poid, potypeid, versiontype, pdalias, status, sutieversion)
  values ('paydemo.1', 'paydemo', '测试支付', now(), 'payws', '测试工作单', '', 'sef',
    '1', '0', '0', '0', '', '0', 'pay', '', '', 'released', 'paydemo', '0', 2);
delete from bpzone.dutyposition_task where pdid = 'paydemo';
insert into bpzone.dutyposition_task (dptdid, dptdlabel, pdid, status) values ('pay', '支付', 'paydemo', '0');
delete from bpzone.dutyposition_task_role where pdid = 'paydemo';
insert into bpzone.dutyposition_task_role (dptdid, pdid, roleid, toccode, roleeffectmode) values ('pay', 'paydemo', 'approvaldemo_role', '-', '1');
delete from bpzone.task_point where pdaid = 'paydemo.1';
insert into bpzone.task_point (tpid, pdaid, pdid, tdid, tdlabel, task_type, task_def_key_, elementid, dptdid, task_operation, task_appid,
    utptitle, close_btn_visible, autodpclaim, exclusivedp, is_todo_drive)
  select 'ut.paydemo.1.' || s, 'paydemo.1', 'paydemo', replace(s, 'abort', 'waitNetBankPay'), s, 'UT', 'ut.paydemo.1.' || s, s, 'pay', '', 'sef', s, '1', '0', null, '0'
    from unnest(array['init', 'order', 'abort', 'fruit']) s;
delete from bpzone.task_btn where tpid like 'ut.paydemo.1.%';
insert into bpzone.task_btn (tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, check_presubmit, isvisible, btn_order, m_visible, changepioperatedflag)
  select 'ut.paydemo.1.' || s, 'next', '下一步', '', '1', '1', '', '1', 1, '1', '0' from unnest(array['init', 'order', 'abort']) s;
delete from bpzone.task_fjsx where tpid like 'ut.paydemo.1.%';
insert into bpzone.task_fjsx (tpid, fjsx, fjsxz)
  select 'ut.paydemo.1.' || s, 'executeclass', 'com.solvovex.apps.process.component.iPay.iPayProcess.IPayWSO' from unnest(array['init', 'order', 'abort']) s
  union all values ('ut.paydemo.1.init', 'executemethod', 'initWSSTM'), ('ut.paydemo.1.order', 'executemethod', 'createIBankOrderSTM'),
                   ('ut.paydemo.1.abort', 'executemethod', 'abortOrderSTM');
