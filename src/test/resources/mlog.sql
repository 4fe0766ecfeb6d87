-- H2上代替Oracle物化视图日志的表
create table mlog$_test_book (
	m_row$$ varchar(255),
	sequence$$ numeric(10),
	dmltype$$ char(1),
	id varchar(20)
);
