/*
 * Service contract for books that adds a filtered page query and a save that returns the book's
 * id.
 */
package com.privilix.example;

import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.service.BaseService;

import java.util.List;

public interface BookService extends BaseService<Book, String> {

	public Page<Book> queryPage(Page<Book> page, List<PropertyFilter> filters);

	public String save(Book book);
}
