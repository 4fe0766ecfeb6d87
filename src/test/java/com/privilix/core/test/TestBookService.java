/*
 * Transactional Spring service for TestBook. It supplies the base service's DAO through getDao,
 * and it implements filtered paging and save by delegating to the injected TestBookDao. The
 * class-level @Transactional runs its public methods in Spring-managed transactions.
 */
package com.privilix.core.test;

import com.privilix.core.orm.BaseDao;
import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.service.impl.BaseServiceImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TestBookService extends BaseServiceImpl<TestBook, String> {
	@Autowired
	private TestBookDao testBookDao;

	public BaseDao<TestBook, String> getDao() {
		return testBookDao;
	}

	public Page<TestBook> findPage(Page<TestBook> page, List<PropertyFilter> filters) {
		return testBookDao.findPageByFilters(page, filters);
	}

	public String save(TestBook book) {
		return testBookDao.save(book);
	}
}
