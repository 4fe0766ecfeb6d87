/*
 * Generic paging action that works for any entity named by the entityName request parameter.
 * Filters come from both searchStr and keyWord, each parsed by getSearchFilterByString and
 * concatenated. Pages are sized by pageSize (default 10) and pageNo. queryPage and queryPageBySql
 * store the result in the page field for the SUCCESS view, while query and queryBySql write it as
 * JSON. The SQL variants also pass fromString and the fully qualified class name to
 * queryRecordsPage. The others pass only the simple class name to queryEntitysPage.
 */
package com.privilix.core.web;

import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.orm.hibernate.SimpleHibernateDaoImpl;
import com.privilix.core.service.CommonService;
import com.privilix.core.utils.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class CommonAction extends BaseAction{
	
	private static final long serialVersionUID = 8129287744396974549L;
	
	private static int DEFAULT_PAGE_SIZE=10;
	@Autowired
	protected SimpleHibernateDaoImpl simpleHibernateDao;
	
	@Autowired
	protected CommonService commonService;

	/**
	 * Holds the result of queryPage or queryPageBySql for the view through getPage. query and
	 * queryBySql use a local variable and leave this field unchanged.
	 */
	Page<Object> page =new Page<Object>();

	
	/**
	 * @return the page
	 */
	public Page<Object> getPage() {
		return page;
	}


	/**
	 * @param page the page to set
	 */
	public void setPage(Page<Object> page) {
		this.page = page;
	}


	public String queryPage() throws Exception{
		
		page=findPage();
		
		return SUCCESS;
	}
	
	
	public String query() throws Exception{
		// This local shadows the page field, so the JSON path never changes what getPage returns.
		Page<Object> page=findPage();
		renderJson(JsonUtil.getJSONString(page));
		return null;
	}
	private Page<Object> findPage() throws Exception{
		String searchStr = getParameter("searchStr");
		List<PropertyFilter> pfList1 = getSearchFilterByString(searchStr);
		String keyWord = getParameter("keyWord");
		List<PropertyFilter> pfList2 = getSearchFilterByString(keyWord);
		List<PropertyFilter> filters = new ArrayList<PropertyFilter>();
		// searchStr conditions come before keyWord conditions. An absent parameter adds nothing,
		// since blank input parses to an empty list.
		filters.addAll(pfList1);
		filters.addAll(pfList2);
		//分页设置
		Page<Object> pageObject =new Page<Object>();
		String pageSize = getParameter("pageSize");
		if(StringUtils.isNotBlank(pageSize)){
			pageObject.setPageSize(Integer.parseInt(pageSize));
		}else{
			pageObject.setPageSize(DEFAULT_PAGE_SIZE);
		}
		pageObject.setCountTotal(true);
		String pageNo = getParameter("pageNo");
		if(StringUtils.isNotBlank(pageNo)){
			pageObject.setPageNo(Integer.parseInt(pageNo));
		}

		String entityName = getParameter("entityName");
		// entityName must be a fully qualified, loadable class name, or ClassNotFoundException
		// propagates. Only the simple name is forwarded, so a class com.example.User is queried as
		// "User".
		Class<?> entity= Class.forName(entityName);
		pageObject=commonService.queryEntitysPage(pageObject, entity.getSimpleName(), filters);		
		return pageObject;
	}

	public String queryPageBySql() throws Exception{
		
		page=findPageBySql();
		
		return SUCCESS;
	}
	
	
	public String queryBySql() throws Exception{
		Page<Object> page=findPageBySql();
		renderJson(JsonUtil.getJSONString(page));
		return null;
	}
	
	private Page<Object> findPageBySql() throws Exception{
		String searchStr = getParameter("searchStr");
		List<PropertyFilter> pfList1 = getSearchFilterByString(searchStr);
		String keyWord = getParameter("keyWord");
		List<PropertyFilter> pfList2 = getSearchFilterByString(keyWord);
		List<PropertyFilter> filters = new ArrayList<PropertyFilter>();
		filters.addAll(pfList1);
		filters.addAll(pfList2);
		//分页设置
		Page<Object> pageObject =new Page<Object>();
		String pageSize = getParameter("pageSize");
		if(StringUtils.isNotBlank(pageSize)){
			pageObject.setPageSize(Integer.parseInt(pageSize));
		}else{
			pageObject.setPageSize(DEFAULT_PAGE_SIZE);
		}
		pageObject.setCountTotal(true);
		String pageNo = getParameter("pageNo");
		if(StringUtils.isNotBlank(pageNo)){
			pageObject.setPageNo(Integer.parseInt(pageNo));
		}

		String entityName = getParameter("entityName");
		Class<?> entity= Class.forName(entityName);
		String fromString=getParameter("fromString");
		// Unlike findPage, this passes the fully qualified name together with the caller-supplied
		// fromString.
		pageObject=commonService.queryRecordsPage(pageObject, fromString,entity.getName(), filters);		
		return pageObject;
	}

	
	public String execute() throws Exception {
		return SUCCESS;
	}

}
