-- Test data: a second candidate of approvaldemo's steps (member of its group), the person a task is handed over to.
insert into activiti.act_id_user (id_, rev_, first_, last_) values ('rwtsuser', 1, 'R', 'handover') on conflict do nothing;
insert into activiti.act_id_membership (user_id_, group_id_) values ('rwtsuser', 'approvaldemo_role1ORGROOT') on conflict do nothing;
-- the average-task step starts its round on approvaldemo afresh
delete from bpzone.task_allocation where pdid = 'approvaldemo';
