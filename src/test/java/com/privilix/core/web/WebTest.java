/*
 * Spring-wired tests that run web actions and ExceptionInterceptor without a server. setUp
 * installs a new ActionContext with a session map, puts mock request and response objects into
 * ServletActionContext, and saves three books: Alpha 10 status 0, Beta 20 status 1, Gamma1 30
 * status 9. tearDown deletes every test_book row, so the unique name does not break the next
 * setUp. renderedJson parses what an action wrote and installs a fresh response, so each read sees
 * only the latest output. intercept drives the interceptor directly through a mock invocation.
 */
package com.privilix.core.web;

import static org.junit.Assert.*;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.mock.MockActionInvocation;
import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.orm.jdbc.SimpleJdbcDaoImpl;
import com.privilix.core.test.TestBook;
import com.privilix.core.test.TestBookService;
import com.privilix.core.utils.ApplicationException;

import java.util.*;
import java.util.concurrent.Callable;

import net.sf.json.JSONObject;

import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** 003_web: 在Struts的ServletActionContext中,使用mock的request/response运行Action及拦截器 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext-test.xml")
public class WebTest {
	@Autowired
	private ApplicationContext context;
	@Autowired
	private TestBookService service;
	@Autowired
	private SimpleJdbcDaoImpl jdbcDao;

	private MockHttpServletRequest request;
	private MockHttpServletResponse response;

	public static class TestBookAction extends BasePageAction<TestBook> {
		private static final long serialVersionUID = 1L;
		@Autowired
		private TestBookService testBookService;
		private TestBook model = new TestBook();
		/**
		 * Package-visible so a test can set the extra filter returned by getInitPropertity.
		 */
		PropertyFilter initFilter;

		public TestBook getModel() {
			return model;
		}

		public Page<TestBook> queryForPage(Page<TestBook> page, List<PropertyFilter> filters) {
			return testBookService.findPage(page, filters);
		}

		public PropertyFilter getInitPropertity() {
			return initFilter;
		}

		protected String addEntity(TestBook entity) {
			return null;
		}

		protected String editEntity(TestBook entity) {
			return null;
		}
	}

	@Before
	public void setUp() {
		request = new MockHttpServletRequest();
		response = new MockHttpServletResponse();
		// A new context for each test keeps session and response state from leaking between tests.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ActionContext.getContext().setSession(new HashMap<String, Object>());
		ServletActionContext.setRequest(request);
		ServletActionContext.setResponse(response);
		service.save(new TestBook("Alpha", "0", 10));
		service.save(new TestBook("Beta", "1", 20));
		service.save(new TestBook("Gamma1", "9", 30));
	}

	@After
	public void tearDown() {
		// Clears the rows saved by setUp and any rows saved by a test.
		jdbcDao.deleteAll("test_book");
	}

	private JSONObject renderedJson() throws Exception {
		JSONObject json = JSONObject.fromObject(response.getContentAsString());
		// The field is reassigned as well, so later assertions read the new response.
		ServletActionContext.setResponse(response = new MockHttpServletResponse());
		return json;
	}

	private String intercept(final Callable<String> action) throws Exception {
		// invoke is overridden to run the callable, so the interceptor sees either its result name
		// or its exception.
		MockActionInvocation invocation = new MockActionInvocation() {
			public String invoke() throws Exception {
				return action.call();
			}
		};
		invocation.setInvocationContext(ActionContext.getContext());
		return new ExceptionInterceptor().intercept(invocation);
	}

	@Test
	public void baseActionRenderAndSearchFilters() throws Exception {
		BaseAction action = new BaseAction();
		request.setParameter("q", "v");
		// Request, response, parameters and session all come from the Struts contexts set in
		// setUp.
		assertSame(request, action.getRequest());
		assertSame(response, action.getResponse());
		assertEquals("v", action.getParameter("q"));
		action.getSession().put("user", "u");
		assertEquals("u", ActionContext.getContext().getSession().get("user"));
		// Each render call sets its own UTF-8 content type and appends to the same body; the extra
		// argument in name: value form becomes a response header.
		action.renderText("文本", "X-Token: 1");
		assertEquals("text/plain;charset=UTF-8", response.getContentType());
		assertEquals("1", response.getHeader("X-Token"));
		action.renderHtml("<b/>");
		assertEquals("text/html;charset=UTF-8", response.getContentType());
		action.renderScript("f();");
		assertEquals("text/javascript;charset=UTF-8", response.getContentType());
		action.renderXml("<x/>");
		assertEquals("text/xml;charset=UTF-8", response.getContentType());
		action.renderJson("{}");
		assertEquals("application/json;charset=UTF-8", response.getContentType());
		assertEquals("文本<b/>f();<x/>{}", response.getContentAsString());

		String enumType = "com.privilix.core.enums.DataStatus";
		// A BT range becomes a GE and an LE filter split at the comma, and an empty side is
		// dropped, so ,25 gives only LE 25. ENUM labels are converted to codes (正常 to 0, 已修改 to 1,
		// 已作废 to 9), INTEGER values become Integer, and a LIKE with an empty value produces no
		// filter.
		List<PropertyFilter> filters = action.getSearchFilterByString("[{propertyName:'price',propertyType:'INTEGER',matchType:'BT',propertyValue:'10,20'},"
				+ "{propertyName:'price',propertyType:'INTEGER',matchType:'BT',propertyValue:',25'},"
				+ "{propertyName:'status',propertyType:'ENUM',enumType:'" + enumType + "',matchType:'BT',propertyValue:'正常,已修改'},"
				+ "{propertyName:'status',propertyType:'ENUM',enumType:'" + enumType + "',matchType:'EQ',propertyValue:'已作废'},"
				+ "{propertyName:'name',propertyType:'STRING',matchType:'LIKE',propertyValue:''}]");
		StringBuilder text = new StringBuilder();
		for (PropertyFilter filter : filters) {
			text.append(filter.getPropertyName()).append(filter.getMatchType()).append(filter.getPropertyValue()).append(' ');
		}
		assertEquals("priceGE10 priceLE20 priceLE25 statusGE0 statusLE1 statusEQ9 ", text.toString());
		assertEquals(Integer.valueOf(10), filters.get(0).getPropertyValue());
		// A blank string yields no filters.
		assertTrue(action.getSearchFilterByString(" ").isEmpty());
	}

	@Test
	public void basePageActionQuery() throws Exception {
		// createBean autowires the nested action so its service field is set.
		TestBookAction action = context.getAutowireCapableBeanFactory().createBean(TestBookAction.class);
		// price >= 20 matches Beta (20) and Gamma1 (30); sorted by price descending with one row
		// per page, page 2 holds Beta.
		request.setParameter("searchStr", "[{propertyName:'price',propertyType:'INTEGER',matchType:'GE',propertyValue:'20'}]");
		request.setParameter("pageSize", "1");
		request.setParameter("pageNo", "2");
		request.setParameter("orderBy", "price");
		request.setParameter("orderDir", "desc");
		// query writes the page as JSON, with status as a label, and returns null instead of a
		// result name.
		assertNull(action.query());
		JSONObject page = renderedJson();
		assertEquals(2, page.getInt("totalCount"));
		assertEquals("Beta", page.getJSONArray("result").getJSONObject(0).get("name"));
		assertEquals("已修改", page.getJSONArray("result").getJSONObject(0).get("status"));
		// With initFilter set to status 9, only Gamma1 is counted.
		action.initFilter = new PropertyFilter("status", "STRING", "EQ", "9");
		action.query();
		assertEquals(1, renderedJson().getInt("totalCount"));

		// mapEnumValue turns a label into its code, keeps a value that is already a code, and sets
		// an unknown label to null without touching other properties.
		TestBook book = new TestBook("N", "已作废", 1);
		assertEquals("9", action.mapEnumValue(book).getStatus());
		book.setStatus("1");
		assertEquals("1", action.mapEnumValue(book).getStatus());
		book.setStatus("未知");
		assertNull(action.mapEnumValue(book).getStatus());
		assertEquals("N", book.getName());
	}

	@Test
	public void commonActionQueries() throws Exception {
		CommonAction action = context.getAutowireCapableBeanFactory().createBean(CommonAction.class);
		// The entity class comes from entityName; IN 0,9 matches Alpha and Gamma1, whose statuses
		// render as labels.
		request.setParameter("entityName", TestBook.class.getName());
		request.setParameter("searchStr", "[{propertyName:'status',propertyType:'STRING',matchType:'IN',propertyValue:'0,9'}]");
		assertNull(action.query());
		JSONObject page = renderedJson();
		assertEquals(2, page.getInt("totalCount"));
		Set<Object> labels = new HashSet<Object>();
		for (int i = 0; i < 2; i++) {
			labels.add(page.getJSONArray("result").getJSONObject(i).get("status"));
		}
		assertEquals(new HashSet<Object>(Arrays.asList("正常", "已作废")), labels);
		// searchStr still applies, so status in (0,9) and price >= 20 leave only Gamma1. queryPage
		// keeps its page on the action and returns success instead of rendering.
		request.setParameter("keyWord", "[{propertyName:'price',propertyType:'INTEGER',matchType:'GE',propertyValue:'20'}]");
		assertEquals("success", action.queryPage());
		assertEquals(1, action.getPage().getTotalCount());
		// fromString supplies the table and alias for the SQL-based queries; under the same two
		// filters Gamma1 comes first.
		request.setParameter("fromString", "test_book i");
		assertNull(action.queryBySql());
		assertEquals("Gamma1", renderedJson().getJSONArray("result").getJSONObject(0).get("name"));
		// Without keyWord only the IN filter remains, so the page holds two rows.
		request.removeParameter("keyWord");
		assertEquals("success", action.queryPageBySql());
		assertEquals(2, action.getPage().getResult().size());
	}

	@Test
	public void exceptionInterceptorOnCommonAction() throws Exception {
		final CommonAction action = context.getAutowireCapableBeanFactory().createBean(CommonAction.class);
		// With no parameters set, query fails; the interceptor returns syserror and puts the
		// generic message in the errMsg header.
		assertEquals("syserror", intercept(action::query));
		assertEquals("系统异常,请联系管理员!", response.getHeader("errMsg"));
		// For an XMLHttpRequest the interceptor writes JSON with status 0 and msg, and returns
		// null.
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		assertNull(intercept(action::query));
		JSONObject json = renderedJson();
		assertEquals(0, json.getInt("status"));
		assertEquals("系统异常,请联系管理员!", json.get("msg"));
		// A normal result name passes through unchanged.
		assertEquals("success", intercept(() -> "success"));
	}

	@Test
	public void exceptionInterceptorMessageByKind() throws Exception {
		// An ApplicationException gives the result error, and its own message goes into errMsg.
		assertEquals("error", intercept(() -> {
			throw new ApplicationException("名称不能为空");
		}));
		assertEquals("名称不能为空", response.getHeader("errMsg"));
		// A fresh response keeps the header from the previous call from being read again.
		ServletActionContext.setResponse(response = new MockHttpServletResponse());
		// A second Alpha breaks the unique name, and the integrity failure maps to the constraint
		// message with the result error.
		assertEquals("error", intercept(() -> service.save(new TestBook("Alpha", "0", 1))));
		assertEquals("违反数据库非空约束或唯一性约束!", response.getHeader("errMsg"));
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		// The DataIntegrityViolationException is still recognised when it is wrapped two causes
		// deep.
		assertNull(intercept(() -> {
			throw new RuntimeException(new RuntimeException(new DataIntegrityViolationException("dup")));
		}));
		assertEquals("违反数据库非空约束或唯一性约束!", renderedJson().get("msg"));
		assertNull(intercept(() -> {
			throw new ApplicationException("名称不能为空");
		}));
		assertEquals("名称不能为空", renderedJson().get("msg"));
	}
}
