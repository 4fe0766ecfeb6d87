/*
 * Integration tests covering the entity base class, the Hibernate and JDBC DAOs, the services,
 * Page and PropertyFilter. Each test runs in its own Spring test transaction, which is rolled back
 * afterwards. setUp saves three books and flushes them: Alpha (status 0, price 10), Beta (1, 20)
 * and Gamma1 (9, 30). The page and filters helpers build the inputs most tests pass to the DAOs.
 * Calls that must run outside the test transaction are submitted to a separate thread.
 */
package com.privilix.core.test;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.orm.hibernate.SimpleHibernateDaoImpl;
import com.privilix.core.orm.jdbc.MVLogData;
import com.privilix.core.orm.jdbc.SimpleJdbcDaoImpl;
import com.privilix.core.service.CommonService;
import com.privilix.core.service.impl.SimpleServiceImpl;
import com.privilix.core.utils.ReflectionUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.beanutils.ConversionException;
import org.hibernate.criterion.Restrictions;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

/** 001_core: 实体基类、Hibernate/JDBC DAO、服务 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext-test.xml")
@Transactional
public class CoreTest {
	@Autowired
	private TestBookDao dao;
	@Autowired
	private TestBookService service;
	@Autowired
	private SimpleHibernateDaoImpl simpleDao;
	@Autowired
	private SimpleJdbcDaoImpl jdbcDao;
	@Autowired
	private CommonService commonService;
	@Autowired
	private SimpleServiceImpl simpleService;

	private TestBook a, b, c;

	@Before
	public void setUp() {
		a = new TestBook("Alpha", "0", 10);
		b = new TestBook("Beta", "1", 20);
		c = new TestBook("Gamma1", "9", 30);
		dao.batchSaveOrUpdate(asList(a, b, c));
		// Flushing makes native SQL and JDBC queries in the same transaction see the uncommitted
		// rows.
		dao.getSession().flush();
	}

	static <T> Page<T> page(int pageSize, int pageNo, String orderBy, String orderDir) {
		Page<T> page = new Page<T>();
		page.setPageSize(pageSize);
		page.setPageNo(pageNo);
		page.setOrderBy(orderBy);
		page.setOrderDir(orderDir);
		// Every helper page asks for a total count, so tests can assert totalCount.
		page.setCountTotal(true);
		return page;
	}

	static List<PropertyFilter> filters(String... args) {
		List<PropertyFilter> filters = new ArrayList<PropertyFilter>();
		// Arguments come in groups of four: name, PropertyType name, MatchType name and value; a
		// trailing partial group throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i += 4) {
			filters.add(new PropertyFilter(args[i], args[i + 1], args[i + 2], args[i + 3]));
		}
		return filters;
	}

	@Test
	public void entityBase() {
		// clone yields a separate object that is still equal to the original.
		TestBook copy = (TestBook) a.clone();
		assertNotSame(a, copy);
		assertEquals(a, copy);
		assertFalse(a.equals(b));
		TestBook sameKey = new TestBook();
		sameKey.setId(a.getId());
		// Equality and hashing rest on the id, so a book holding only a's id equals a and
		// collapses with it in a HashSet.
		assertEquals(a, sameKey);
		assertEquals(1, new HashSet<TestBook>(asList(a, sameKey)).size());
		// An anonymous subclass with the same id is not equal, so equality also requires the same
		// runtime class.
		assertFalse(a.equals(new TestBook() {
			private static final long serialVersionUID = 1L;
			{
				setId(a.getId());
			}
		}));
		// Two new books without ids are never equal.
		assertFalse(new TestBook().equals(new TestBook()));
		// get and set reach properties by name, and set("price", 11) lands in the Integer price.
		assertEquals("Alpha", a.get("name"));
		a.set("price", 11);
		assertEquals(Integer.valueOf(11), a.getPrice());
		TestBook noStatus = new TestBook("X", null, 1);
		// toStringBuffer(false) skips null fields, while toStringBuffer(true) prints them as null.
		assertTrue(noStatus.toStringBuffer(false).toString().contains("name=X,"));
		assertFalse(noStatus.toStringBuffer(false).toString().contains("status="));
		assertTrue(noStatus.toStringBuffer(true).toString().contains("status=null,"));
	}

	@Test
	public void hibernateCrud() {
		assertEquals(3, dao.getTotalCount());
		// get returns the instance already held by the session, which is why assertSame is used.
		assertSame(b, dao.get(b.getId()));
		assertEquals(3, dao.getAll().size());
		// Descending price gives 30, 20, 10.
		assertEquals(asList(c, b, a), dao.getAllWithOrder("price", false));
		assertEquals(asList(b), dao.findByProperty("status", "1"));
		assertSame(a, dao.findUniqueBy("name", "Alpha"));
		// Delta is unused, Alpha equals the old value, and Beta belongs to another book.
		assertTrue(dao.isPropertyUnique("name", "Delta", "Alpha"));
		assertTrue(dao.isPropertyUnique("name", "Alpha", "Alpha"));
		assertFalse(dao.isPropertyUnique("name", "Beta", "Alpha"));
		String id = dao.save(new TestBook("Delta", "0", 40));
		TestBook d = dao.get(id);
		d.setPrice(41);
		dao.saveOrUpdate(d);
		dao.getSession().flush();
		// clear empties the session, so the next get reloads price 41 from the database instead of
		// returning the cached object.
		dao.getSession().clear();
		assertEquals(Integer.valueOf(41), dao.get(id).getPrice());
		// Deleting by id and by entity removes one row each, leaving 4 - 2 = 2 rows after the
		// flush.
		dao.delete(id);
		dao.delete(dao.get(a.getId()));
		dao.getSession().flush();
		assertEquals(2, dao.getTotalCount());
	}

	@Test
	public void pagedQueries() {
		// Size 2 and page 2 by price desc over Gamma1, Beta, Alpha leave only Alpha on the second
		// page.
		Page<TestBook> page = dao.getAllByPage(CoreTest.<TestBook>page(2, 2, "price", "desc"));
		assertEquals(asList(a), page.getResult());
		assertEquals(3, page.getTotalCount());
		// price > 10 matches Beta and Gamma1; page 1 of size 1 desc holds Gamma1, while the total
		// counts both books.
		page = dao.findPage(CoreTest.<TestBook>page(1, 1, "price", "desc"), "from TestBook where price > ?", 10);
		assertEquals(asList(c), page.getResult());
		assertEquals(2, page.getTotalCount());
		// The Criterion price >= 20 with size 5 ascending returns Beta, then Gamma1.
		page = dao.findPage(CoreTest.<TestBook>page(5, 1, "price", "asc"), Restrictions.ge("price", 20));
		assertEquals(asList(b, c), page.getResult());
		// Native SQL with price < 30 matches Alpha and Beta; page 2 of size 1 ascending holds
		// Beta.
		page = dao.findPageBySql(CoreTest.<TestBook>page(1, 2, "price", "asc"), TestBook.class, "select * from test_book where price < ?", 30);
		assertEquals(asList(b), page.getResult());
		assertEquals(2, page.getTotalCount());
		// A default Page (page 1, size 20, no count) returns all three books and leaves totalCount
		// at -1.
		Page<TestBook> uncounted = new Page<TestBook>();
		assertEquals(3, dao.getAllByPage(uncounted).getResult().size());
		assertEquals(-1, uncounted.getTotalCount());
	}

	@Test
	public void filterQueries() {
		// LIKE finds "et" inside Beta, so the value is matched anywhere within the name.
		assertEquals(asList(b), dao.findByFilter("name", "et", "LIKE"));
		// Compared with price 20 over prices 10, 20, 30: LT gives Alpha, LE two, GT Gamma1, GE
		// two, NE two, and EQ Beta.
		assertEquals(asList(a), dao.findByFilter("price", 20, "LT"));
		assertEquals(2, dao.findByFilter("price", 20, "LE").size());
		assertEquals(asList(c), dao.findByFilter("price", 20, "GT"));
		assertEquals(2, dao.findByFilter("price", 20, "GE").size());
		assertEquals(2, dao.findByFilter("price", 20, "NE").size());
		assertEquals(asList(b), dao.findByFilter("price", 20, "EQ"));
		// IN accepts a comma-separated string or a list; statuses 0 and 9 match Alpha and Gamma1.
		assertEquals(2, dao.findByFilter("status", "0,9", "IN").size());
		assertEquals(2, dao.findByFilter("status", asList("0", "9"), "IN").size());
		// No book has a null status, so ISNULL finds none.
		assertEquals(0, dao.findByFilter("status", null, "ISNULL").size());
		// Several filters are combined with and: status in (0, 1) and price >= 20 leaves only
		// Beta.
		List<PropertyFilter> filters = filters("status", "STRING", "IN", "0,1", "price", "INTEGER", "GE", "20");
		assertEquals(asList(b), dao.findByFilters(filters));
		// price >= 20 ascending, page 1 of size 1, holds Beta out of a total of 2.
		Page<TestBook> page = dao.findPageByFilters(CoreTest.<TestBook>page(1, 1, "price", "asc"), filters("price", "INTEGER", "GE", "20"));
		assertEquals(asList(b), page.getResult());
		assertEquals(2, page.getTotalCount());
		// Each condition is appended after 1=1 with and, the quote in O'Neil is doubled, and
		// ISNULL ignores its empty value.
		assertEquals(" where 1=1  and  name = 'O''Neil' and  status is null",
				dao.createWhereByFilters(filters("name", "STRING", "EQ", "O'Neil", "status", "STRING", "ISNULL", "")));
	}

	@Test
	public void blankValuesOrNamesAndInTextInBothPaths() {
		// LIKE 1 on name_OR_status matches Beta by status and Gamma1 by name; the filter with a
		// blank price value is left out.
		List<PropertyFilter> orFilters = filters("name_OR_status", "STRING", "LIKE", "1", "price", "INTEGER", "EQ", "");
		// The IN value stays the text "0,9" and must select Alpha and Gamma1.
		List<PropertyFilter> inFilters = filters("status", "STRING", "IN", "0,9");
		assertEquals(new HashSet<TestBook>(asList(b, c)), new HashSet<TestBook>(dao.findByFilters(orFilters)));
		// The typed DAO and the entity-name query must give the same books for both filter lists.
		assertEquals(new HashSet<Object>(asList(b, c)), new HashSet<Object>(simpleDao.findByEntityName("TestBook", orFilters)));
		assertEquals(new HashSet<TestBook>(asList(a, c)), new HashSet<TestBook>(dao.findByFilters(inFilters)));
		assertEquals(new HashSet<Object>(asList(a, c)), new HashSet<Object>(simpleDao.findByEntityName("TestBook", inFilters)));
	}

	@Test
	public void queriesByEntityOrTableName() throws Exception {
		List<PropertyFilter> filters = filters("price", "INTEGER", "GE", "20");
		// Queries by entity name return the same books as the typed DAO.
		assertEquals(3, simpleDao.findByEntityName("TestBook").size());
		assertEquals(2, simpleDao.findByEntityName("TestBook", filters).size());
		// Size 1, page 2 ascending over all three books gives Beta.
		Page<Object> page = simpleDao.findPageByEntityName(CoreTest.page(1, 2, "price", "asc"), "TestBook");
		assertEquals(asList((Object) b), page.getResult());
		assertEquals(3, page.getTotalCount());
		// With price >= 20, the second page holds Gamma1 out of 2.
		page = simpleDao.findPageByEntityName(CoreTest.page(1, 2, "price", "asc"), "TestBook", filters);
		assertEquals(asList((Object) c), page.getResult());
		assertEquals(2, page.getTotalCount());
		assertEquals(3, simpleDao.findByTableName("test_book").size());
		// A table argument can carry its own where clause, and the filters are added to it: price
		// < 30 and price >= 20 leave one book.
		assertEquals(1, simpleDao.findByTableName("test_book where price < 30", filters).size());
		// The table carries the alias i, and the class name makes the rows come back as books;
		// page 1 of size 2 by price desc gives Gamma1, then Beta.
		page = simpleDao.findPageByTableName(CoreTest.page(2, 1, "price", "desc"), "test_book i", TestBook.class.getName());
		assertEquals(asList((Object) c, b), page.getResult());
		// The filter joins the alias's where clause, and only Beta has a price in [20, 30).
		page = simpleDao.findPageByTableName(CoreTest.page(2, 1, "price", "desc"), "test_book i where i.price < 30", TestBook.class.getName(), filters);
		assertEquals(asList((Object) b), page.getResult());
		assertEquals(1, page.getTotalCount());
	}

	@Test
	public void oidPrimaryKeys() {
		// Generated ids are twelve digits long and consecutive in save order.
		assertTrue(a.getId().matches("\\d{12}"));
		assertEquals(Long.parseLong(a.getId()) + 1, Long.parseLong(b.getId()));
		assertEquals(Long.parseLong(b.getId()) + 1, Long.parseLong(c.getId()));
		// The sm_sequence row for test_book holds a max_value above the last id handed out.
		Map<?, ?> sequence = jdbcDao.findByPk("sm_sequence", "seq_id", "test_book");
		assertTrue(Long.parseLong((String) sequence.get("max_value")) > Long.parseLong(c.getId()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jdbcDao() throws Exception {
		// The last two arguments sort by price desc; values come back as strings, e.g. price "20".
		List<Map<String, Object>> rows = jdbcDao.find("select name, price from test_book where price > 10", "price", "desc");
		assertEquals("Gamma1", rows.get(0).get("name"));
		assertEquals("20", rows.get(1).get("price"));
		assertEquals(3, jdbcDao.find("select * from test_book").size());
		// findTotalCount takes either a table name or a full select.
		assertEquals(3, jdbcDao.findTotalCount("test_book"));
		assertEquals(2, jdbcDao.findTotalCount("select * from test_book where price > 10"));
		assertEquals("Beta", jdbcDao.findByPk("test_book", "id", b.getId()).get("name"));
		// findByPk returns null when no row matches.
		assertNull(jdbcDao.findByPk("test_book", "id", "none"));
		assertEquals(3, jdbcDao.findByTable("test_book").size());
		// batchUpdate binds :price and :name from bean properties or from maps, setting prices to
		// 11, 21 and 31.
		jdbcDao.batchUpdate("update test_book set price = :price where name = :name", asList(new TestBook("Alpha", null, 11), new TestBook("Beta", null, 21)));
		Map<String, Object> gamma = new HashMap<String, Object>();
		gamma.put("name", "Gamma1");
		gamma.put("price", 31);
		jdbcDao.batchUpdate("update test_book set price = :price where name = :name", new Map[] { gamma });
		assertEquals(3, jdbcDao.findTotalCount("select * from test_book where price in (11, 21, 31)"));
		// The ResultSet stays readable after the call returns: 11 + 21 + 31 = 63.
		ResultSet rs = jdbcDao.queryForRowSet("select sum(price) from test_book");
		assertTrue(rs.next());
		assertEquals(63, rs.getInt(1));
		// 事务外调用也归还连接;SQL出错时抛出异常
		String sessions = "select count(*) from information_schema.sessions";
		int open = jdbcDao.getJdbcTemplate().queryForInt(sessions);
		ExecutorService thread = Executors.newSingleThreadExecutor();
		// The call runs on a new thread with no transaction, and its rows are still readable
		// afterwards.
		assertTrue(thread.submit(() -> jdbcDao.queryForRowSet("select 1")).get().next());
		thread.shutdown();
		assertEquals(open, jdbcDao.getJdbcTemplate().queryForInt(sessions));
		try {
			// A missing table surfaces as Spring's BadSqlGrammarException.
			jdbcDao.queryForRowSet("select * from none");
			fail();
		} catch (BadSqlGrammarException expected) {
		}
		// deleteByPk removes one row, and deleteAll then removes the rest.
		jdbcDao.deleteByPk("test_book", "id", a.getId());
		assertEquals(2, jdbcDao.findTotalCount("test_book"));
		jdbcDao.deleteAll("test_book");
		assertEquals(0, jdbcDao.findTotalCount("test_book"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mvLogSync() {
		// Each log row holds a row key, a sequence, a change type and an id. Here r1 is inserted
		// and then updated twice, r2 is deleted, and r3 is updated.
		jdbcDao.getJdbcTemplate().update("insert into mlog$_test_book values ('r1', 1, 'I', 'a'), ('r1', 2, 'U', 'a'),"
				+ " ('r1', 3, 'U', 'a'), ('r2', 4, 'D', 'b'), ('r3', 5, 'U', 'c')");
		// hasMV_log is true only for the existing log table.
		assertTrue(jdbcDao.hasMV_log("mlog$_test_book"));
		assertFalse(jdbcDao.hasMV_log("mlog$_none"));
		MVLogData log = jdbcDao.getDMLLog("mlog$_test_book");
		// r1 yields a single insert log despite its later updates, and r2 yields the delete log.
		assertEquals("a", ((Map<String, Object>) log.getInsert_logs().get(0)).get("id"));
		assertEquals(1, log.getInsert_logs().size());
		assertEquals("b", ((Map<String, Object>) log.getDelete_logs().get(0)).get("id"));
		// Updates keep one row per key, the latest: sequence 3 for r1 and sequence 5 for r3.
		Set<Object> updated = new HashSet<Object>();
		for (Object row : log.getUpdate_logs()) {
			updated.add(((Map<String, Object>) row).get("sequence$$"));
		}
		assertEquals(new HashSet<Object>(asList("3", "5")), updated);
		// The highest sequence read is 5, and the processed log rows are gone afterwards.
		assertEquals(5, log.getMaxSequence());
		assertEquals(0, jdbcDao.findTotalCount("mlog$_test_book"));
		// 两次读取之间写入的日志留待下次同步,不被删除
		SimpleJdbcDaoImpl racing = new SimpleJdbcDaoImpl() {
			{
				// This JdbcTemplate inserts two more log rows just after running the query whose
				// SQL contains <> 'U'.
				jdbcTemplate = new JdbcTemplate(jdbcDao.getJdbcTemplate().getDataSource()) {
					public SqlRowSet queryForRowSet(String sql, Object... args) {
						SqlRowSet rs = super.queryForRowSet(sql, args);
						if (sql.contains("<> 'U'")) {
							update("insert into mlog$_test_book values ('r4', 6, 'I', 'd'), ('r1', 7, 'U', 'a')");
						}
						return rs;
					}

					// Sends the no-argument overload through the hooked one, so either form
					// triggers the insert.
					public SqlRowSet queryForRowSet(String sql) {
						return queryForRowSet(sql, new Object[0]);
					}
				};
			}
		};
		racing.getDMLLog("mlog$_test_book");
		// The two rows written during the sync, sequences 6 and 7, remain.
		assertEquals(2, jdbcDao.findTotalCount("mlog$_test_book"));
	}

	@Test
	public void services() throws Exception {
		// queryById returns the instance already held by the session.
		assertSame(b, service.queryById(b.getId()));
		// 事务外调用(如 Action):另起线程,数据先提交
		ExecutorService thread = Executors.newSingleThreadExecutor();
		// On its own thread the save commits before queryById runs. The finally block removes the
		// committed row with JDBC, because no test rollback will undo it.
		TestBook found = thread.submit(() -> {
			String id = service.save(new TestBook("Delta", "0", 40));
			try {
				return service.queryById(id);
			} finally {
				jdbcDao.deleteByPk("test_book", "id", id);
			}
		}).get();
		thread.shutdown();
		assertEquals("Delta", found.getName());
		// getSysDate returns today as yyyy-MM-dd, and getSysTime returns a yyyy-MM-dd HH:mm:ss
		// string.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), service.getSysDate());
		assertTrue(service.getSysTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		List<PropertyFilter> filters = filters("price", "INTEGER", "GE", "20");
		// Counts the 2 books priced 20 or more; a null orderBy and orderDir are accepted.
		assertEquals(2, commonService.queryEntitysPage(CoreTest.page(1, 1, null, null), "TestBook", filters).getTotalCount());
		// Lists records by table alias and class name; with size 5, both matching books fit on one
		// page.
		Page<Object> page = commonService.queryRecordsPage(CoreTest.page(5, 1, null, null), "test_book i", TestBook.class.getName(), filters);
		assertEquals(2, page.getResult().size());
		// Reading the fields through reflection shows that both DAOs of simpleService were
		// injected.
		assertNotNull(ReflectionUtils.getFieldValue(simpleService, "jdbcDao"));
		assertNotNull(ReflectionUtils.getFieldValue(simpleService, "hibernateDao"));
	}

	@Test
	public void pageSortPairingAndFirstRecord() {
		// (3 - 1) * 10 = 20 is the first record, and with orderDir still null, isOrderBySetted is
		// false.
		Page<TestBook> page = CoreTest.page(10, 3, "name, price", null);
		assertEquals(20, page.getFirstRecord());
		assertFalse(page.isOrderBySetted());
		// Directions pair with fields by position and are lowercased.
		page.setOrderDir("DESC,asc");
		List<Page.Sort> sorts = page.genSort();
		assertEquals("name", sorts.get(0).getProperty());
		assertEquals("desc", sorts.get(0).getDir());
		assertEquals("price", sorts.get(1).getProperty());
		assertEquals("asc", sorts.get(1).getDir());
		// Uppercase DESC still sorts descending.
		assertEquals(asList(c, b, a), dao.getAllByPage(CoreTest.<TestBook>page(3, 1, "price", "DESC")).getResult());
		// One direction for two fields makes genSort throw IllegalArgumentException.
		page.setOrderDir("desc");
		try {
			page.genSort();
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void propertyFilterConvertsByType() throws Exception {
		// Each type name yields its Java class: Integer 5, 5L, 2.5, BigDecimal 1.50 with its scale
		// kept, and Boolean true.
		assertEquals(5, filters("p", "INTEGER", "EQ", "5").get(0).getPropertyValue());
		assertEquals(5L, filters("p", "LONG", "EQ", "5").get(0).getPropertyValue());
		assertEquals(2.5, filters("p", "DOUBLE", "EQ", "2.5").get(0).getPropertyValue());
		assertEquals(new BigDecimal("1.50"), filters("p", "BIGDECIMAL", "EQ", "1.50").get(0).getPropertyValue());
		assertEquals(Boolean.TRUE, filters("p", "BOOLEAN", "EQ", "true").get(0).getPropertyValue());
		// DATE picks its pattern by text length, either date only or date and time with seconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2014-01-02"), filters("p", "DATE", "GE", "2014-01-02").get(0).getPropertyValue());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2014-01-02 03:04"),
				filters("p", "DATE", "GE", "2014-01-02 03:04:00").get(0).getPropertyValue());
		// STRING and ENUM values stay text, as does any IN value.
		assertEquals("5", filters("p", "STRING", "EQ", "5").get(0).getPropertyValue());
		assertEquals("1", filters("p", "ENUM", "EQ", "1").get(0).getPropertyValue());
		assertEquals("1,2", filters("p", "INTEGER", "IN", "1,2").get(0).getPropertyValue());
		// A blank value skips conversion, and getMatchType returns the constant's name.
		assertEquals("GE", filters("p", "INTEGER", "GE", "").get(0).getMatchType());
		try {
			// Text that cannot be converted throws ConversionException during construction.
			filters("p", "INTEGER", "EQ", "five");
			fail();
		} catch (ConversionException expected) {
		}
	}
}
