/*
 * Gives Struts2 actions shortcuts to the current servlet context, request, response and session.
 * It also has helpers that write a string straight to the response under a fixed content type, and
 * a parser that turns a JSON search string into PropertyFilter conditions. Every typed render
 * helper goes through render, which hands the content type, body and extra headers to
 * Struts2Utils.render. getSearchFilterByString reads a JSON array of condition maps and yields
 * zero, one or two filters per entry. When an entry says its property is an enum, it first turns
 * the label into its code.
 */
package com.privilix.core.web;

import com.privilix.core.orm.MatchType;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.orm.PropertyType;
import com.privilix.core.utils.EnumUtils;
import com.privilix.core.utils.json.JsonUtil;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseAction extends ActionSupport {
	private static final long serialVersionUID = 297117862165711025L;
	
	/**
	 * Built from getClass(), so subclasses log under their own runtime class name rather than
	 * BaseAction.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	public ServletContext getServletContext(){
		return ServletActionContext.getServletContext();
	}
	public HttpServletRequest getRequest(){
		return ServletActionContext.getRequest();
	}
	public HttpServletResponse getResponse(){
		return ServletActionContext.getResponse();
	}
	public Map<String,Object> getSession(){
		return ActionContext.getContext().getSession();
	}
	/**
	 * 获取从请求的页面的参数
	 * @param val
	 * @return
	 */
	public String getParameter(String val){
		return ServletActionContext.getRequest().getParameter(val);
	}
	/**
	 * 直接输出内容的简便函数.
	 * 
	 * @param headers 可变的header数组
	 */
	public  void render(final String contentType, final String content, final String... headers) {
		Struts2Utils.render(contentType, content, headers);
	}
	
	/**
	 * 直接输出文本.
	 * 
	 * @see #render(String, String, String...)
	 */
	public  void renderText(final String text, final String... headers) {
		render("text/plain", text, headers);
	}
	
	/**
	 * 直接输出HTML.
	 * 
	 * @see #render(String, String, String...)
	 */
	public  void renderHtml(final String html, final String... headers) {
		render("text/html", html, headers);
	}
	
	/**
	 * 直接输出脚本字符串.
	 * 
	 * @see #render(String, String, String...)
	 */
	public  void renderScript(final String script, final String... headers) {
		render("text/javascript", script, headers);
	}
	
	/**
	 * 直接输出XML.
	 * 
	 * @see #render(String, String, String...)
	 */
	public  void renderXml(final String xml, final String... headers) {
		render("text/xml", xml, headers);
	}
	
	/**
	 * 直接输出JSON.
	 * 
	 * @see #render(String, String, String...)
	 */
	public  void renderJson(final String string, final String... headers) {
		render("application/json", string, headers);
	}
	
	/**
	 * Each array element is a map that may hold propertyName, propertyType, matchType,
	 * propertyValue and enumType. A blank querystr returns an empty ArrayList that callers may
	 * still add to, as BasePageAction.query does with its initial filter.
	 */
	protected List<PropertyFilter> getSearchFilterByString(String querystr) throws Exception{
		List<PropertyFilter> filters = new ArrayList<PropertyFilter>();
		if(StringUtils.isBlank(querystr)){
			return filters;
		}
		
		Object[] conditions = JsonUtil.getDTOArray(querystr, Map.class);
		for(int i=0;i<conditions.length;i++){
			Map<String,String> condition=(Map<String,String>)conditions[i];
			// Entries with a blank propertyValue are dropped whole. For any entry that passes,
			// matchType must be present, because equalsIgnoreCase is called on it.
			if(StringUtils.isNotBlank(condition.get("propertyValue"))){
				String matchType=condition.get("matchType");
				if(matchType.equalsIgnoreCase("BT")){	//区间查询 拆分成两个条件						
					String value=condition.get("propertyValue");
					// Splits at the first comma: "10,20" gives GE "10" and LE "20". ",20" gives a
					// blank GE, so only the LE filter is kept. "10" with no comma gives an empty
					// LE, so only the GE filter is kept.
					String valueGE=StringUtils.substringBefore(value, ",");
					String valueLE=StringUtils.substringAfter(value, ",");

					String enumType = condition.get("enumType");				
					
					PropertyFilter filterGE=null,filterLE=null;
					// For enums, both bounds are looked up by label in the class named by enumType
					// and compared as STRING codes. If enumType is blank, both filters stay null
					// and the range is dropped.
					if(PropertyType.ENUM.name().equals(condition.get("propertyType"))){
						if(StringUtils.isNotBlank(enumType)) {
							String enumCodeGE=EnumUtils.getEnumByLabel(Class.forName(enumType), valueGE).getCode();
							String enumCodeLE=EnumUtils.getEnumByLabel(Class.forName(enumType), valueLE).getCode();
							filterGE=new PropertyFilter(condition.get("propertyName"), PropertyType.STRING.name(),MatchType.GE.name(),enumCodeGE);
							filterLE=new PropertyFilter(condition.get("propertyName"), PropertyType.STRING.name(),MatchType.LE.name(),enumCodeLE);
						}
					}else{
						filterGE=new PropertyFilter(condition.get("propertyName"), condition.get("propertyType"),MatchType.GE.name(),valueGE);
						filterLE=new PropertyFilter(condition.get("propertyName"), condition.get("propertyType"),MatchType.LE.name(),valueLE);
					}
					// Each half of the range is added only if its value is non-blank, so one-sided
					// ranges work.
					if(filterGE!=null && StringUtils.isNotBlank(valueGE)) filters.add(filterGE);
					if(filterLE!=null && StringUtils.isNotBlank(valueLE)) filters.add(filterLE);
				}else{
					PropertyFilter filter=null;
					// Non-range conditions pass matchType through unchanged. Enum labels are
					// swapped for codes here too, and the condition is skipped when enumType is
					// blank.
					if(PropertyType.ENUM.name().equals(condition.get("propertyType"))){
						String enumValue=condition.get("propertyValue");
						String enumType = condition.get("enumType");				
						if(StringUtils.isNotBlank(enumType)) {
							String enumCode=EnumUtils.getEnumByLabel(Class.forName(enumType), enumValue).getCode();
							filter=new PropertyFilter(condition.get("propertyName"), PropertyType.STRING.name(),matchType,enumCode);
						}
					}else{
						filter=new PropertyFilter(condition.get("propertyName"), condition.get("propertyType"),matchType,condition.get("propertyValue"));
					}
					if(filter!=null) filters.add(filter);
				}
			}
		}
		return filters;
	}
	
}
