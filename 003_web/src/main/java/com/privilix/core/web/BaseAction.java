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
	
	protected List<PropertyFilter> getSearchFilterByString(String querystr) throws Exception{
		List<PropertyFilter> filters = new ArrayList<PropertyFilter>();
		if(StringUtils.isBlank(querystr)){
			return filters;
		}
		
		Object[] object = JsonUtil.getDTOArray(querystr, Map.class);
		for(int i=0;i<object.length;i++){
			Map<String,String> temp=(Map<String,String>)object[i];
			if(StringUtils.isNotBlank(temp.get("propertyValue"))){
				String matchType=((Map<String,String>)object[i]).get(
				"matchType")
						;
				if(matchType.equalsIgnoreCase("BT")){	//区间查询 拆分成两个条件						
					String enumValue=temp.get("propertyValue");
					String enumValueGE=StringUtils.substringBefore(enumValue, ",");
					String enumValueLE=StringUtils.substringAfter(enumValue, ",");

					String enumType = temp.get("enumType");				
					
					PropertyFilter filterGE=null,filterLE=null;
					if(PropertyType.ENUM.name().equals(temp.get("propertyType"))){
						if(StringUtils.isNotBlank(enumType)) {
							String enumCodeGE=EnumUtils.getEnumByLabel(Class.forName(enumType), enumValueGE).getCode();
							String enumCodeLE=EnumUtils.getEnumByLabel(Class.forName(enumType), enumValueLE).getCode();
							filterGE=new PropertyFilter(temp.get("propertyName"), PropertyType.STRING.name(),MatchType.GE.name(),enumCodeGE);
							filterLE=new PropertyFilter(temp.get("propertyName"), PropertyType.STRING.name(),MatchType.LE.name(),enumCodeLE);
						}
					}else{
						filterGE=new PropertyFilter(temp.get("propertyName"), temp.get("propertyType"),MatchType.GE.name(),enumValueGE);
						filterLE=new PropertyFilter(temp.get("propertyName"), temp.get("propertyType"),MatchType.LE.name(),enumValueLE);
					}
					if(filterGE!=null && StringUtils.isNotBlank(enumValueGE)) filters.add(filterGE);
					if(filterLE!=null && StringUtils.isNotBlank(enumValueLE)) filters.add(filterLE);
				}else{
					PropertyFilter filter=null;
					if(PropertyType.ENUM.name().equals(temp.get("propertyType"))){
						String enumValue=temp.get("propertyValue");
						String enumType = temp.get("enumType");				
						if(StringUtils.isNotBlank(enumType)) {
							String enumCode=EnumUtils.getEnumByLabel(Class.forName(enumType), enumValue).getCode();
							filter=new PropertyFilter(temp.get("propertyName"), PropertyType.STRING.name(),temp.get(
							"matchType"),enumCode);
						}
					}else{
						filter=new PropertyFilter(temp.get("propertyName"), temp.get("propertyType"),temp.get(
						"matchType"),temp.get("propertyValue"));
					}
					if(filter!=null) filters.add(filter);
				}
			}
		}
		return filters;
	}
	
}
