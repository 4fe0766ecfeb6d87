/*
 * Abstract base for model-driven Struts2 list actions. query builds a Page from the pageSize,
 * pageNo, orderBy and orderDir parameters, and combines filters parsed from searchStr with an
 * optional fixed filter from getInitPropertity. It passes both to the subclass's queryForPage and
 * writes the returned page as JSON. Subclasses must supply queryForPage, addEntity and editEntity.
 * mapEnumValue rewrites enum-annotated bean fields to enum codes through reflection.
 */
package com.privilix.core.web;

import com.privilix.core.entity.EnumClass;
import com.privilix.core.enums.EnumType;
import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.utils.EnumUtils;
import com.privilix.core.utils.ReflectionUtils;
import com.privilix.core.utils.json.JsonUtil;
import com.opensymphony.xwork2.ModelDriven;
import com.opensymphony.xwork2.Preparable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public abstract class BasePageAction<T> extends BaseAction implements Preparable,ModelDriven<T>{
	
	private static final long serialVersionUID = -6706763073130990716L;
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Page size used when the request sends no pageSize, so a plain request returns 20 rows per
	 * page.
	 */
	private static int DEFAULT_PAGE_SIZE=20;

	public String execute() throws Exception {
		return SUCCESS;
	}
	
	public String query() throws Exception {
		Page<T> page=new Page<T>();
		
		String pageSize = getParameter("pageSize");
		if (StringUtils.isNotBlank(pageSize)) {
			// A non-numeric pageSize or pageNo throws NumberFormatException out of query.
			page.setPageSize(Integer.parseInt(pageSize));
		} else {
			page.setPageSize(DEFAULT_PAGE_SIZE);
		}
		//获得用户输入查询参数过滤条件
		String querystr = getParameter("searchStr");
		List<PropertyFilter> filters = getSearchFilterByString(querystr);
		//获得初始过滤条件
		PropertyFilter initFilter=getInitPropertity();
		if(initFilter!=null) {
			filters.add(initFilter);
		}
		
		page.setCountTotal(true);
		
		String pageNo = getParameter("pageNo");
		if (StringUtils.isNotBlank(pageNo)) {
			// Without pageNo the Page keeps its own default page number.
			page.setPageNo(Integer.parseInt(pageNo));
		}
		
		page.setOrderBy(getParameter("orderBy"));
		page.setOrderDir(getParameter("orderDir"));

		page = queryForPage(page, filters);
		renderJson(JsonUtil.getJSONString(page));
		// The JSON is already written to the response, so returning null tells Struts to render no
		// result view.
		return null;

	}

	public abstract Page<T> queryForPage(Page<T> page, List<PropertyFilter> filters);



	public String exportExcel() throws Exception{
		return null;
	}

	public String importExcel() throws Exception{
		return null;
	}

	public void prepare() throws Exception{
	}

	
	/**
	 * Hook returning null by default. A subclass can override it to add one filter that is always
	 * applied, whatever the user searched for.
	 */
	public PropertyFilter getInitPropertity(){
		return null;
	}
	protected T mapEnumValue(T bean) {
		
		Field[] fields = ReflectionUtils.getAccessibleFields(bean);
		
		for(int i=0;i<fields.length;i++){
			String fieldName = fields[i].getName();
			logger.debug("filedName:"+fieldName);
			String getterMethodName = "get" + StringUtils.capitalize(fieldName);
			Method method = ReflectionUtils.getAccessibleMethod(bean, getterMethodName);
			
			if(method==null){
				getterMethodName = "is" + StringUtils.capitalize(fieldName);
				method = ReflectionUtils.getAccessibleMethod(bean, getterMethodName);
				if(method==null){
					logger.info("找不到对象的getter方法 可以跳过: "+getterMethodName);
					continue;
				}
			}
			if(method.isAnnotationPresent(EnumClass.class)){
				Object fieldValue = ReflectionUtils.getFieldValue(bean,fieldName);
				if(fieldValue==null || "".equals(fieldValue) ) continue; //为空则跳过
				EnumClass anno = method.getAnnotation(EnumClass.class);
				Class enumClass = anno.value();
				EnumType labelEnumType = EnumUtils.getEnumByLabel(enumClass, fieldValue.toString());
				if(labelEnumType==null){
					EnumType codeEnumType = EnumUtils.getEnumByCode(enumClass, fieldValue.toString());
					if(codeEnumType==null){
						ReflectionUtils.setFieldValue(bean, fieldName, null);
					}else{
						ReflectionUtils.setFieldValue(bean, fieldName, codeEnumType.getCode());
					}
				}else{
					ReflectionUtils.setFieldValue(bean, fieldName, labelEnumType.getCode());

				}
			}
			
		}
		return bean;
	}
	
	protected abstract String addEntity(T entity);

	protected abstract String editEntity(T entity);

}
