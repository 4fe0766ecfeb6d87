/*
 * Spring-wired JUnit tests for the core utilities, run against the test data source. They cover ID
 * generation from the sm_sequence table through DefaultIDGenerator, OIDGeneratorUtils and
 * SequenceUtils, then enum lookup, collection sorting, value conversion, cron strings, bean
 * population and cloning, properties files, SQL helpers, XML parsing and JSON output. Two private
 * helpers are shared: storedValue reads a key's persisted max_value to show how far a block was
 * reserved, and printedBy captures what a main method prints. Each sequence test uses its own
 * seq_id keys, and the expected numbers rely on those keys starting unused.
 */
package com.privilix.core.test;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.privilix.core.common.oid.generator.DefaultIDGenerator;
import com.privilix.core.common.oid.generator.OIDGeneratorUtils;
import com.privilix.core.enums.DataStatus;
import com.privilix.core.enums.LogStatus;
import com.privilix.core.utils.*;
import com.privilix.core.utils.json.JsonUtil;

import java.io.*;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

import javax.sql.DataSource;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** 002_core: OID及序列、枚举、工具类、JSON */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext-test.xml")
public class UtilsTest {
	/**
	 * Injected from the test application context; passed straight to the generators and also used
	 * for direct JDBC checks.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * A request holding two USER records under USERS, parsed by the XMLParser list tests.
	 */
	private static final String USERS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST><USERS>"
			+ "<USER><USER_CODE>01</USER_CODE><USER_NAME>测试用户</USER_NAME></USER>"
			+ "<USER><USER_CODE>02</USER_CODE><USER_NAME>测试用户2</USER_NAME></USER></USERS></REQUEST>";

	/**
	 * Returns the max_value row for one key, the next number not yet reserved; Spring's
	 * queryForLong throws if no row matches.
	 */
	private long storedValue(String seqId) {
		return new JdbcTemplate(dataSource).queryForLong("select max_value from sm_sequence where seq_id = ?", seqId);
	}

	/**
	 * Swaps System.out for an in-memory stream while main runs and restores it in finally, so
	 * output stays redirected only during the call even if main throws. The captured bytes are
	 * decoded with the platform default charset.
	 */
	private static String printedBy(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void oidAndSequenceGeneration() throws Exception {
		// Arguments are table sm_sequence, key column seq_id, key u_ds and value column max_value;
		// a fresh key gives 1, and a batch of 2 continues with 2 and 3.
		DefaultIDGenerator generator = new DefaultIDGenerator("sm_sequence", "seq_id", "u_ds", "max_value");
		assertEquals(Long.valueOf(1), generator.getOID(dataSource));
		assertArrayEquals(new Long[] { 2L, 3L }, generator.getOIDs(dataSource, 2));
		Connection conn = dataSource.getConnection();
		try {
			// The same logic driven through a caller-supplied Connection, with its own key u_conn
			// starting again at 1.
			generator = new DefaultIDGenerator("sm_sequence", "seq_id", "u_conn", "max_value");
			assertEquals(Long.valueOf(1), generator.getOID(conn));
			assertArrayEquals(new Long[] { 2L, 3L }, generator.getOIDs(conn, 2));
			// The connection must still be in autocommit mode after the generator runs, because it
			// is reused in the steps below.
			assertTrue(conn.getAutoCommit());
			// genID pads to twelve digits; the Connection overload shares the u_gen counter and so
			// gives 2.
			assertEquals("000000000001", OIDGeneratorUtils.genID("u_gen"));
			assertEquals("000000000002", OIDGeneratorUtils.genID(conn, "u_gen"));
			// 调用方事务中未提交的数据不被提交
			conn.setAutoCommit(false);
			// The pending row is inserted on the same connection the generator then uses; a count
			// of zero after rollback shows the generator ran no commit on that connection.
			conn.createStatement().execute("insert into sm_sequence values ('u_pending', 1)");
			new DefaultIDGenerator("sm_sequence", "seq_id", "u_tx", "max_value").getOID(conn);
			conn.rollback();
			assertEquals(0, new JdbcTemplate(dataSource).queryForInt("select count(*) from sm_sequence where seq_id = 'u_pending'"));
		} finally {
			conn.close();
		}
		// Two u_gen ids leave 101 stored, so genID reserved the block 1..100. This fits the rule
		// shown below, where perCount 5 stores 6 after the first id.
		assertEquals(101, storedValue("u_gen"));
		// SequenceUtils keeps a separate counter per key, starting at 1.
		assertEquals(Long.valueOf(1), SequenceUtils.genID("u_seq"));
		assertEquals(Long.valueOf(2), SequenceUtils.genID("u_seq"));
		// 另一节点预留号段未提交时,等其提交后接着取号
		Connection node = dataSource.getConnection();
		// Reserves ten more u_ds numbers in an open transaction, as another node would, and leaves
		// the update uncommitted.
		node.setAutoCommit(false);
		node.createStatement().executeUpdate("update sm_sequence set max_value = max_value + 10 where seq_id = 'u_ds'");
		// A batch of 101 runs on a separate thread so it can wait on the uncommitted reservation
		// while this thread commits it.
		FutureTask<Long[]> ids = new FutureTask<Long[]>(() -> new DefaultIDGenerator("sm_sequence", "seq_id", "u_ds", "max_value").getOIDs(dataSource, 101));
		new Thread(ids).start();
		// The sleep gives the generator thread time to reach the database before the commit; the
		// expected value depends on this timing.
		Thread.sleep(300);
		node.commit();
		node.close();
		// get waits for the thread. A first id of 111 shows the batch started after the committed
		// value, 101 + 10, instead of reusing the numbers the other node reserved.
		assertEquals(Long.valueOf(111), ids.get()[0]);
	}

	@Test
	public void oidsFromConcurrentGenerators() throws Exception {
		// 各线程每次新建生成器(同genID),共用缓存,号码不重复
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Callable<Long>> calls = new ArrayList<Callable<Long>>();
		// 400 tasks on 4 threads; a set of 400 distinct values proves that no id was issued twice.
		for (int i = 0; i < 400; i++) {
			calls.add(() -> {
				DefaultIDGenerator generator = new DefaultIDGenerator("sm_sequence", "seq_id", "u_race", "max_value");
				// A block of only 3 makes new table reservations frequent, which is where
				// overlapping threads could collide.
				generator.setPerCount(3);
				return generator.getOID(dataSource);
			});
		}
		Set<Long> ids = new HashSet<Long>();
		// invokeAll waits for every task, and get rethrows any task's failure.
		for (Future<Long> id : pool.invokeAll(calls)) {
			ids.add(id.get());
		}
		pool.shutdown();
		assertEquals(400, ids.size());
	}

	@Test
	public void oidBlockCacheAndStartChar() {
		DefaultIDGenerator generator = new DefaultIDGenerator("sm_sequence", "seq_id", "u_cache", "max_value");
		// Each reservation takes five numbers, and max_value stores the next unreserved one.
		generator.setPerCount(5);
		assertEquals(Long.valueOf(1), generator.getOID(dataSource));
		// The first call reserves 1..5, returns 1 and stores 6.
		assertEquals(6, storedValue("u_cache"));
		assertArrayEquals(new Long[] { 2L, 3L, 4L }, generator.getOIDs(dataSource, 3));
		// 2, 3 and 4 come from the cached block, so max_value stays 6.
		assertEquals(6, storedValue("u_cache"));
		// Only 5 is left in the cache, yet the batch of 2 gets 6 and 7 straight from the table,
		// storing 8; the leftover 5 is not handed out here.
		assertArrayEquals(new Long[] { 6L, 7L }, generator.getOIDs(dataSource, 2));
		assertEquals(8, storedValue("u_cache"));
		// The cache is empty after that batch, so this call reserves 8..12 and stores 13.
		assertEquals(Long.valueOf(8), generator.getOID(dataSource));
		assertEquals(13, storedValue("u_cache"));
		// A batch of 6 is larger than the block and reserves exactly 13..18, storing 19.
		assertEquals(6, generator.getOIDs(dataSource, 6).length);
		assertEquals(19, storedValue("u_cache"));
		// Length and prefix are static settings: length 6 with prefix X gives X plus five digits.
		// Resetting both to null in finally keeps other tests on the twelve-digit form.
		OIDGeneratorUtils.setLength(6);
		OIDGeneratorUtils.setStartChar("X");
		try {
			assertEquals("X00001", OIDGeneratorUtils.genID("u_start"));
		} finally {
			OIDGeneratorUtils.setLength(null);
			OIDGeneratorUtils.setStartChar(null);
		}
	}

	@Test
	public void enums() {
		// getEnumMap keys are compared as a list, so their order must follow the declaration
		// order. The lookups by label and by code find constants, and a code with no match gives
		// null instead of throwing.
		assertSame(DataStatus.VOIDED, EnumUtils.getEnum(DataStatus.class, "VOIDED"));
		assertEquals(asList("SUCESSED", "FAILD"), new ArrayList<Object>(EnumUtils.getEnumMap(LogStatus.class).keySet()));
		assertEquals(asList(DataStatus.values()), EnumUtils.getEnumList(DataStatus.class));
		assertSame(DataStatus.VALID, EnumUtils.iterator(DataStatus.class).next());
		assertSame(DataStatus.VERIFIED, EnumUtils.getEnumByLabel(DataStatus.class, "已审核"));
		assertSame(DataStatus.VOIDED, EnumUtils.getEnumByCode(DataStatus.class, "9"));
		assertSame(LogStatus.FAILD, EnumUtils.getEnumByCode(LogStatus.class, "1"));
		assertNull(EnumUtils.getEnumByCode(DataStatus.class, "3"));
	}

	@Test
	public void collectionsAndCompare() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("a", 3);
		map.put("b", 1);
		map.put("c", 2);
		// Keys come back ordered by ascending value: b=1, c=2, a=3.
		assertEquals(asList("b", "c", "a"), new ArrayList<String>(CollectionUtils.sortByValue(map).keySet()));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String value : new String[] { "2", "NAN", "1" }) {
			Map<String, String> row = new HashMap<String, String>();
			// A blank value follows each real one; the sorted values show the blank did not
			// replace the entry already stored under k.
			CollectionUtils.putToMap(row, "k", value);
			CollectionUtils.putToMap(row, "k", " ");
			rows.add(row);
		}
		List<String> sorted = new ArrayList<String>();
		// Rows come back ordered by k as 1, 2, NAN.
		for (Map<String, String> row : CollectionUtils.sortIterable(rows, "k")) {
			sorted.add(row.get("k"));
		}
		assertEquals(asList("1", "2", "NAN"), sorted);
		// CollectionUtils.main prints sample rows; the output is split on whitespace and checked
		// in order.
		String printed = printedBy(() -> CollectionUtils.main(null));
		assertEquals(asList("2----efg----113", "2----bcd----112", "5----abc----118", "5----abc----113"), asList(printed.trim().split("\\s+")));
		// Two distinct String instances with the same text compare true, so the comparison is by
		// value, not by identity.
		assertTrue(CompareUtils.compareValue("ab", new String("ab")));
		assertFalse(CompareUtils.compareValue("ab", "ba"));
	}

	@Test
	public void convertUtil() throws Exception {
		// null becomes an empty string, not the text null.
		assertEquals("", ConvertUtil.getStrValue(null));
		assertEquals("5", ConvertUtil.getStrValue(5));
		// The (10) area form yields its last two digit groups; the (21) form and non-numeric text
		// yield null.
		assertEquals("1234 5678", ConvertUtil.getMobile("+86 (10) 1234-5678"));
		assertNull(ConvertUtil.getMobile("+86 (21) 2345-6789"));
		assertNull(ConvertUtil.getMobile("not a number"));
		// Pinyin comes out upper case with spaces between syllables. The limit cuts the result, so
		// 5 keeps only ZHANG, and non-Chinese characters pass through unchanged.
		assertEquals("ZHANG SAN", ConvertUtil.converterToSpellWithSpace("张三", 20));
		assertEquals("ZHANG", ConvertUtil.converterToSpellWithSpace("张三", 5));
		assertEquals("ZHANG é", ConvertUtil.converterToSpellWithSpace("张é", 20));
		assertEquals(new BigDecimal("1.5"), ConvertUtil.getBigDecimalValue("1.5"));
		// Input that cannot be parsed gives null instead of an exception, here and for the integer
		// case below.
		assertNull(ConvertUtil.getBigDecimalValue("x"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2014-01-02"), ConvertUtil.getDateValue("2014-01-02", "yyyy-MM-dd"));
		// An empty pattern falls back to yyyy-MM-dd HH:mm:ss, while a null pattern makes the
		// result null.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2014-01-02 03:04:05"), ConvertUtil.getDateValue("2014-01-02 03:04:05", ""));
		assertNull(ConvertUtil.getDateValue("2014-01-02", null));
		assertEquals(Integer.valueOf(12), ConvertUtil.getIntegerValue("12"));
		// 1.5 is not an integer, so the result is null.
		assertNull(ConvertUtil.getIntegerValue("1.5"));
	}

	@Test
	public void cornEL() {
		// Date parts map to cron fields in reverse order: second 5, minute 4, hour 3, day 2, month
		// 1, ? for the day of week, then year 2014. null gives the daily-midnight expression, and
		// getTimeFromCorn reverses the mapping.
		assertEquals("5 4 3 2 1 ? 2014", CornELUtils.getCornEL("2014-01-02 03:04:05"));
		assertEquals("0 0 0 * * ? *", CornELUtils.getCornEL(null));
		assertEquals("2014-01-02 03:04:05", CornELUtils.getTimeFromCorn("5 4 3 2 1 ? 2014"));
	}

	@Test
	public void beanPopulateAndDeepClone() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("name", "Book");
		values.put("price", "12");
		values.put("id", "000000000007");
		TestBook book = new TestBook();
		// Map values are copied onto properties of the same name, and the string 12 is converted
		// to Integer for price.
		GWBeanUtils.populate(values, book);
		assertEquals("Book", book.getName());
		assertEquals(Integer.valueOf(12), book.getPrice());
		// The clone is a separate instance but equal; TestBook defines no equals, so equality
		// comes from the inherited one.
		TestBook copy = (TestBook) GWBeanUtils.deepClone(book);
		assertNotSame(book, copy);
		assertEquals(book, copy);
		assertEquals(Integer.valueOf(12), copy.getPrice());
	}

	@Test
	public void properties() {
		// An empty key gives an empty string. An added key can be read back through getProperties.
		// Both main's printed output and the hello key are expected to be world. A missing file
		// gives empty Properties rather than an error.
		assertEquals("", PropertiesUtils.getPropertyValue("test.properties", ""));
		PropertiesUtils.addPropertyValue("test.properties", "greeting", "你好");
		assertEquals("你好", PropertiesUtils.getProperties("test.properties").getProperty("greeting"));
		assertEquals("world", printedBy(() -> PropertiesUtils.main(null)).trim());
		assertEquals("world", PropertiesUtils.getPropertyValue("test.properties", "hello"));
		assertTrue(PropertiesUtils.getProperties("missing.properties").isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sqlUtils() throws Exception {
		// Each item is quoted and an embedded single quote is doubled, as SQL string literals
		// require.
		assertEquals("'a','b''c'", SQLUtils.convertList2SqlIn(asList("a", "b'c")));
		// Text made by decoding GBK bytes as ISO-8859-1 is turned back into the original
		// characters.
		assertEquals("中文", SQLUtils.getUs7StrValue(new String("中文".getBytes("GBK"), "ISO-8859-1")));
		// With the same source and target encoding, only the surrounding spaces are removed.
		assertEquals("中文", SQLUtils.convert2Encoding("GBK", "GBK", " 中文 "));
		// A non-string value with null encodings comes back as its string form.
		assertEquals("5", SQLUtils.convertFromDBEncoding(5, null, null));
		// The line break between the two lines is dropped.
		assertEquals("ab", SQLUtils.convertClob2String(new SerialClob("a\nb".toCharArray())));
		// Bytes written in gb2312 are read back as the original text.
		assertEquals("中文", SQLUtils.convertBlob2String(new SerialBlob("中文".getBytes("gb2312"))));
		Connection conn = dataSource.getConnection();
		List<Statement> statements = new ArrayList<Statement>();
		// A dynamic proxy over the real connection records each Statement it creates, so the test
		// can check that execute closes the statement.
		Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			Object result = method.invoke(conn, args);
			if (result instanceof Statement) {
				statements.add((Statement) result);
			}
			return result;
		});
		try {
			// The script holds two semicolon-terminated statements with a -- comment line between
			// them; the two rows read back later show that both ran.
			SQLUtils.execute(watched, new ByteArrayInputStream(("create table t_exec (id int, name varchar(10), born date);\n"
					+ "-- 两行数据\ninsert into t_exec values (1, ' a ', date '2014-01-02'), (2, null, null);\n").getBytes()));
			assertTrue(statements.get(0).isClosed());
			ResultSet rs = conn.createStatement().executeQuery("select * from t_exec order by id");
			rs.next();
			// With null encodings every value becomes a string: the int becomes 1, name is trimmed
			// to a, and the date is rendered with a zero time.
			Map<String, Object> row = SQLUtils.resultSet2Map(rs, null, null);
			assertEquals(asList("1", "a", "2014-01-02 00:00:00"), asList(row.get("id"), row.get("name"), row.get("born")));
		} finally {
			conn.close();
		}
		SqlRowSet rowSet = new JdbcTemplate(dataSource).queryForRowSet("select * from t_exec order by id");
		// With empty encodings the list keeps the SQL null in row 2's name, while sqlRowSet2Map on
		// the same row gives an empty string.
		List<Map<String, Object>> rows = SQLUtils.sqlRowSet2List(rowSet, "", "");
		assertEquals(2, rows.size());
		assertNull(rows.get(1).get("name"));
		// Moves the cursor back to row 2 before one row is read on its own.
		rowSet.absolute(2);
		assertEquals("", SQLUtils.sqlRowSet2Map(rowSet).get("name"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void xmlParser() throws Exception {
		// A temporary UTF-8 file with padded name text in org 1, which lets the test check
		// trimming.
		File file = File.createTempFile("org", ".xml");
		file.deleteOnExit();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		writer.write("<orgs><org id=\"1\"><name> 总部 </name><info><k1>v1</k1><k2>v2</k2></info></org><org id=\"2\"><name>分部</name></org></orgs>");
		writer.close();
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("k1", "v1");
		expected.put("k2", "v2");
		// Finds the org with id 1 and maps the listed child tags of its info element to their
		// text.
		assertEquals(expected, XMLParser.getMapByNodeId(file.getPath(), "1", "info", new String[] { "k1", "k2" }));
		// The name text comes back trimmed.
		assertEquals("总部", XMLParser.getNodeValueByOrgId(file.getPath(), "1", "name"));
		// Only the listed fields are kept for each USER, so each map holds USER_NAME alone.
		List<HashMap<String, String>> users = XMLParser.getObjectList(USERS, "USERS", "USER", new String[] { "USER_NAME" });
		assertEquals(asList("测试用户", "测试用户2"), asList(users.get(0).get("USER_NAME"), users.get(1).get("USER_NAME")));
		assertEquals(1, users.get(0).size());
		// With a null field list, each USER element comes back as serialized XML text.
		List<String> xml = XMLParser.getStringList(USERS, "USERS", "USER", null);
		assertEquals("<USER><USER_CODE>02</USER_CODE><USER_NAME>测试用户2</USER_NAME></USER>", xml.get(1));
		assertTrue(printedBy(() -> XMLParser.main(null)).contains("USER_NAME=测试用户2"));
		// 读取或解析失败时的返回值
		assertTrue(XMLParser.getMapByNodeId("missing.xml", "1", "info", new String[] { "k1" }).isEmpty());
		assertEquals("false", XMLParser.getNodeValueByOrgId("missing.xml", "1", "name"));
		assertEquals("false", XMLParser.getNodeValueByOrgId(file.getPath(), "3", "name"));
		assertNull(XMLParser.getObjectList("<USERS>", "USERS", "USER", new String[0]));
		assertNull(XMLParser.getStringList("<USERS>", "USERS", "USER", null));
	}

	@Test
	public void jsonUtil() {
		// Status code 1 is written as its DataStatus label, while name keeps the value 1 even
		// though it looks like a code.
		TestBook book = new TestBook("1", "1", 5);
		JSONObject json = JSONObject.fromObject(JsonUtil.getJSONString(book));
		assertEquals("已修改", json.get("status"));
		assertEquals("1", json.get("name"));
		// Inside a map, the map's own status entry stays the raw code; only the nested books'
		// status properties are converted, for example 9 to its voided label.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", "1");
		map.put("books", asList(new TestBook("2", null, 6), book, new TestBook("3", "9", 6)));
		json = JSONObject.fromObject(JsonUtil.getJSONString(map));
		assertEquals("1", json.get("status"));
		assertEquals("1", json.getJSONArray("books").getJSONObject(1).get("name"));
		assertEquals("已作废", json.getJSONArray("books").getJSONObject(2).get("status"));
		// Lists of entities are converted in the same way.
		assertEquals("已修改", JSONArray.fromObject(JsonUtil.getJSONString(asList(book))).getJSONObject(0).get("status"));
		// One object is built per array element, and the second element's missing propertyValue
		// does not cause a failure.
		Object[] maps = JsonUtil.getDTOArray("[{propertyName:'name',propertyValue:'A'},{propertyName:'price'}]", Map.class);
		assertEquals("A", ((Map<?, ?>) maps[0]).get("propertyValue"));
		assertEquals("price", ((Map<?, ?>) maps[1]).get("propertyName"));
		// The unknown field is ignored, and the numeric price binds to Integer.
		Object[] books = JsonUtil.getDTOArray("[{name:'N',price:3,unknown:1}]", TestBook.class);
		assertEquals("N", ((TestBook) books[0]).getName());
		assertEquals(Integer.valueOf(3), ((TestBook) books[0]).getPrice());
	}
}
