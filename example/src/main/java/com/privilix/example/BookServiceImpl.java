/*
 * Transactional book service that passes its calls to BookDao, which getDao also exposes to
 * BaseServiceImpl.
 */
package com.privilix.example;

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
public class BookServiceImpl extends BaseServiceImpl<Book, String> implements BookService {

	@Autowired
	private BookDao bookDao;

	@Override
	public BaseDao<Book, String> getDao() {
		return bookDao;
	}

	@Override
	public Page<Book> queryPage(Page<Book> page, List<PropertyFilter> filters) {
		return bookDao.findPageByFilters(page, filters);
	}

	/**
	 * 新增或修改,返回主键
	 */
	@Override
	public String save(Book book) {
		// After saveOrUpdate, a new book carries its generated id, which is returned; an existing
		// book returns its own id.
		bookDao.saveOrUpdate(book);
		return book.getId();
	}
}
