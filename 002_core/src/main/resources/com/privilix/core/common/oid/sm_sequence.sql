-- OID/序列表:seq_id为序列名称(如表名),max_value为下一个可分配的值
create table sm_sequence (
	seq_id varchar(64) not null primary key,
	max_value numeric(19) not null
);
