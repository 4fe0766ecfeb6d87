/*
 * Struts2 interceptor that wraps each action invocation and turns any thrown Exception into a
 * user-facing message. It inspects the exception and up to four levels of its cause chain, and the
 * first matching branch picks the message. It logs the exception and every cause. For Ajax
 * requests (X-Requested-With equal to XMLHttpRequest) it writes JSON {status:0,msg} and returns
 * null. Otherwise it adds an errMsg response header and returns "error" or "syserror".
 */
package com.privilix.core.web;

import com.privilix.core.utils.ApplicationException;
import com.privilix.core.utils.json.JsonUtil;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.StrutsStatics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;

public class ExceptionInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 1L;

	protected Logger logger = LoggerFactory.getLogger(getClass());

	public String intercept(ActionInvocation invocation) throws Exception {
		String result = null;
		String errorResult = null;
		
		HttpServletResponse response = (HttpServletResponse) invocation.getInvocationContext().get(StrutsStatics.HTTP_RESPONSE);
		HttpServletRequest request = (HttpServletRequest) invocation.getInvocationContext().get(StrutsStatics.HTTP_REQUEST);
		String requestedWith=request.getHeader("X-Requested-With"); 
		logger.debug("request.getHeader(X-Requested-With)="+requestedWith);
		
		try {
			// When nothing is thrown, the action's result passes through unchanged.
			result = invocation.invoke();
		} catch (Exception exception) {
			logger.error("ExceptionInterceptor:" + exception.getMessage());
			errorResult = "error";	
			
			Throwable cause1 = exception.getCause();
			Throwable cause2 = cause1 != null ? cause1.getCause() : null;
			Throwable cause3 = cause2 != null ? cause2.getCause() : null;
			Throwable cause4 = cause3 != null ? cause3.getCause() : null;
			
			String message = "";

			// Branch order matters. An ApplicationException at the top or first cause wins even
			// when a DataIntegrityViolationException sits deeper in the chain.
			if (exception instanceof ApplicationException
					|| cause1 instanceof ApplicationException) {
				message = (exception instanceof ApplicationException ? exception : cause1).getMessage() + message;

			} else if (exception instanceof DataIntegrityViolationException
					|| cause1 instanceof DataIntegrityViolationException
					|| cause2 instanceof DataIntegrityViolationException
					|| cause3 instanceof DataIntegrityViolationException
					|| cause4 instanceof DataIntegrityViolationException
			) {
				message = "违反数据库非空约束或唯一性约束!";

			} else if (cause1 instanceof ApplicationException
					|| cause2 instanceof ApplicationException) {

				message = cause2 != null ? cause2.getMessage() : cause1
						.getMessage();

			} else if (cause3 instanceof ApplicationException
					|| cause4 instanceof ApplicationException) {

				message = cause3 instanceof ApplicationException ? cause3.getMessage() : cause4
						.getMessage();

			} else {
				// Only exceptions matched by none of the branches give "syserror". Every
				// recognised case keeps "error".
				message = "系统异常,请联系管理员!";
				errorResult = "syserror";
			}
			logger.error("",exception);
			
			if(cause1!=null){
				logger.error("",cause1);
			}
			if(cause2!=null){
				logger.error("",cause2);
			}
			if(cause3!=null){
				logger.error("",cause3);
			}
			if(cause4!=null){
				logger.error("",cause4);
			}
			
			
			// Exact match on the header value chooses a JSON body over a result page. The
			// interceptor returns null because the response is already written.
			if("XMLHttpRequest".equals(requestedWith)){
				//返回javascript异常信息
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("status", 0);
				resultMap.put("msg", message);
				Struts2Utils.renderJson(JsonUtil.getJSONString(resultMap));
				return null;
			}else{
				// Non-Ajax callers get the message only as the errMsg header, and the returned
				// result name picks the error view.
				response.addHeader("errMsg", message);

				return errorResult;
			}
		}
		return result;
	}

}
