/*
 * Writes a response body directly for the current Struts2 request, after setting the content type
 * with UTF-8 and any extra headers.
 */
package com.privilix.core.web;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Struts2工具类,直接向Struts的response输出内容
 *
 */
public class Struts2Utils {

	protected static Logger logger = LoggerFactory.getLogger(Struts2Utils.class);

	/**
	 * 以UTF-8编码直接输出内容
	 * 
	 * @param contentType 内容类型,如"text/plain"
	 * @param headers 可变的header数组,格式为"name:value"
	 */
	public static void render(final String contentType, final String content, final String... headers) {
		// Works only on a thread that is handling an action request, where ServletActionContext
		// holds the response.
		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType(contentType + ";charset=UTF-8");
		for (String header : headers) {
			// Splits at the first colon and trims both parts, so "Cache-Control: no-cache" sets
			// Cache-Control to no-cache.
			response.setHeader(StringUtils.substringBefore(header, ":").trim(), StringUtils.substringAfter(header, ":").trim());
		}
		try {
			response.getWriter().write(content);
			response.getWriter().flush();
		} catch (IOException e) {
			// Write failures are logged and not rethrown, so the caller sees no error.
			logger.error("输出内容发生错误:" + e.getMessage(), e);
		}
	}

	/**
	 * 直接输出JSON.
	 */
	public static void renderJson(final String content, final String... headers) {
		render("application/json", content, headers);
	}
}
