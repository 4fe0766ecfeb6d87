/*
 * Struts2 action for books. queryForPage passes the page and filters to BookService. save maps the
 * status value, adds or edits the book, and writes the id back as JSON.
 */
package com.privilix.example;

import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.web.BasePageAction;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * book_query.action分页查询,book_save.action保存(状态可传标签或代码)
 */
public class BookAction extends BasePageAction<Book> {
	private static final long serialVersionUID = -2317512957166840613L;

	@Autowired
	private BookService bookService;

	private Book book = new Book();

	@Override
	public Book getModel() {
		return book;
	}

	@Override
	public Page<Book> queryForPage(Page<Book> page, List<PropertyFilter> filters) {
		return bookService.queryPage(page, filters);
	}

	public String save() throws Exception {
		mapEnumValue(book);
		// A blank id means a new book; both branches end in bookService.save, which calls
		// saveOrUpdate.
		String id = StringUtils.isBlank(book.getId()) ? addEntity(book) : editEntity(book);
		renderJson("{\"status\":1,\"id\":\"" + id + "\"}");
		// Returning null means Struts2 renders no result view, since the JSON body has already
		// been written.
		return null;
	}

	@Override
	protected String addEntity(Book entity) {
		return bookService.save(entity);
	}

	@Override
	protected String editEntity(Book entity) {
		return bookService.save(entity);
	}
}
