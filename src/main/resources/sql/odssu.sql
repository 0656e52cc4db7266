-- Tables of schema odssu (columns taken from the given SQL).
-- P9e: users paused in a role of an organ; the average-task step leaves them out (group id roleno@bljgid)
create table if not exists odssu.role_pause (
  userid varchar(100),
  roleno varchar(100),
  bljgid varchar(100)
);
