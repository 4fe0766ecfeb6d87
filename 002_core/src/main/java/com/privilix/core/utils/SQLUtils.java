/*
 * Static helpers for JDBC work: quoting a string list for an SQL IN clause, re-decoding text
 * between character sets, reading CLOB and BLOB contents, running a script of semicolon-separated
 * statements as one batch, and turning rows into maps keyed by lower-cased column name. The row
 * converters choose a conversion for each column from its JDBC type. Character and most other
 * values go through convertFromDBEncoding, and date and time values are formatted with the
 * DateUtils pattern. In resultSet2Map, CLOB and BLOB columns go through the reading helpers. No
 * state is shared between calls besides the logger.
 */
package com.privilix.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class SQLUtils{
	protected static Logger logger = LoggerFactory.getLogger(SQLUtils.class);
	/**
	 * List转SQL语句的in能识别的字符串
	 * @param list
	 * @return
	 */
	public static String convertList2SqlIn(List<String> list){
		// Builds a comma-separated list of quoted values: for ["a", "b'c"] the result is
		// 'a','b''c', and an empty list gives an empty string.
		StringBuffer str = new StringBuffer();
		int i=1;
		Iterator<String> iter = list.iterator();
		while(iter.hasNext()){
			//给每一个属性值两边加上单引号，值中的单引号转义为两个单引号
			str.append("'"+String.valueOf(iter.next()).replace("'", "''")+"'");
			// The counter i starts at 1, so a comma follows every value except the last; a null
			// element is written as 'null' through String.valueOf.
			if(i < list.size()){
				str.append(",");
			}
			i++;
		}
		 
		return str.toString();
	}
	
	/**
	 * 将'US7ASCII'编码的字符串解码为'GBK'
	 * @param obj
	 * @return
	 */
	public static String getUs7StrValue(Object obj){
		// Each char becomes one ISO-8859-1 byte, and the bytes are re-read as GBK; a null input
		// and an unsupported charset both give an empty string.
		if(obj != null){
			try{
				//前台返回的字符为乱码,其实是GBK->ISO-8859-1(系统缺省编码为ISO-8859-1)
				//这里为解码,所以从系统缺省编码转为GBK
				return new String(obj.toString().getBytes("ISO-8859-1"),"GBK");
			}catch(UnsupportedEncodingException e){
				logger.warn("转换'"+obj+"'US7ASCII编码发生错误");
				return "";
			}
		}else{
			return "";
		}
	}
	
	/**
	 * Mind the argument order: the text is encoded with toEncoding and those bytes are decoded
	 * with fromEncoding. If either name is blank, the text is only converted with toString. A null
	 * obj or an unsupported charset leaves the result null, and any other result is trimmed.
	 */
	public static String convert2Encoding(String fromEncoding,String toEncoding,Object obj){
		String strObj = null;
		if(obj != null){
			try{
				if(StringUtils.isNotBlank(toEncoding) && StringUtils.isNotBlank(fromEncoding)){
					strObj = new String(obj.toString().getBytes(toEncoding),fromEncoding);
				}else{
					strObj = obj.toString();
				}
			}catch(UnsupportedEncodingException e){
				logger.warn("将'"+obj+"'从"+fromEncoding+"编码转换为"+toEncoding+"发生错误");
			}
		}
		if(strObj != null){
			strObj = strObj.trim();
		}
		return strObj;
	}
	
	/**
	 * 将数据库字符编码串为UTF-8
	 * @param obj
	 * @param dbEncoding
	 * @return
	 */
	public static String convertFromDBEncoding(Object obj, String dbEncoding, String sysEncoding){
		// Blank names default to UTF-8; with both at UTF-8 the round trip keeps the text as it is,
		// so the net effect is toString plus trim.
		if(StringUtils.isBlank(dbEncoding)){
			dbEncoding = "UTF-8";
		}
		if(StringUtils.isBlank(sysEncoding)){
			sysEncoding = "UTF-8";
		}
		// sysEncoding goes in as fromEncoding and dbEncoding as toEncoding, so the text is encoded
		// in the database charset and decoded in the system charset.
		return convert2Encoding(sysEncoding,dbEncoding,obj);
	}
	
	/**
	 * 将Clob转换为String
	 * @param clb
	 * @return
	 * @throws IOException
	 * @throws SQLException
	 */
	public static String convertClob2String(Clob clb) throws IOException, SQLException {
		if(clb == null){
			return "";
		}
		StringBuffer str = new StringBuffer();
		String strng;
		// readLine strips line terminators, so a CLOB holding the two lines a and b comes back as
		// ab; the reader is closed in finally even when reading fails.
		BufferedReader bufferRead = new BufferedReader(clb.getCharacterStream());
		try {
			while ((strng = bufferRead.readLine()) != null){
				str.append(strng);
			}
		} finally {
			bufferRead.close();
		}
		return str.toString();
	}
	
	
	/**
	 * Reads the whole BLOB into an array sized from length(). Any exception, including the one
	 * from a null blob, is printed and swallowed. The result is then null if the failure came
	 * before the array was made, or a partly filled array if it came after.
	 */
	private static byte[] blobToBytes(Blob blob) {   
	      BufferedInputStream is = null;   
	   
	      byte[] bytes = null;
	      try {   
	          is = new BufferedInputStream(blob.getBinaryStream());   
	   
	          bytes = new byte[(int) blob.length()];   
	   
	          int len = bytes.length;   
	          int offset = 0;   
	          int read = 0;   
	   
	          // read may return fewer bytes than asked for, so offset advances until the array is
	          // full or the stream reports -1.
	          while (offset < len   
	                && (read = is.read(bytes, offset, len - offset)) >= 0) {   
	              offset += read;   
	          }   
	      } catch (Exception e) {   
	          e.printStackTrace();   
	      } finally {
	          try {
	              if (is != null) is.close();
	          } catch (IOException e) {
	              e.printStackTrace();
	          }
	      }
	   
	      return bytes;   
	  }
	
	/**
	 * 将Blob转换为String
	 * @param blobContent
	 * @return
	 * @throws IOException
	 * @throws SQLException
	 */
	public static String convertBlob2String(Blob blobContent) throws IOException, SQLException {
		byte[] msgContent = blobToBytes(blobContent);
		String newStr = "";
		long blobLength = 0;
		try {
			blobLength = blobContent.length();
			// A null Blob makes blobToBytes return null and length() throw, and both cases end in
			// "". Database and decoding errors are thrown as declared.
			if(msgContent == null || blobLength == 0){
				 return "";
			}
			
			//GB2312编码，取前900个字节
			newStr = new String(blobContent.getBytes(1, 900),"gb2312");
			return newStr;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		
		return newStr;
	}
	
	/**
	 * 执行sql文件
	 * @param conn
	 * @param sqlFileIn
	 * @throws Exception
	 */
	public static void execute(Connection conn ,InputStream sqlFileIn ) throws Exception{
		Statement stmt = null;

		List<String> sqlList = new ArrayList<String>();

		StringBuffer sqlSb = new StringBuffer();
		
		byte[] buff = new byte[1024];
		int byteRead = 0;
		
		//先读取全部字节再解码，避免多字节字符被缓冲区截断
		ByteArrayOutputStream sqlBytes = new ByteArrayOutputStream();
		while((byteRead = sqlFileIn.read(buff)) != -1){
			sqlBytes.write(buff, 0, byteRead);
		}
		// The bytes are decoded with the platform default charset, so the script has to be written
		// in that charset.
		sqlSb.append(new String(sqlBytes.toByteArray()));
		
		// Splits only where a semicolon is followed by optional whitespace and then an LF or CRLF
		// line break, so several statements on one line stay in one piece; split drops trailing
		// empty pieces.
		String[] sqlArr = sqlSb.toString().split("(;\\s*\\r\\n)|(;\\s*\\n)");
		
		for(int i=0; i < sqlArr.length; i++) {
            // Removes each "--" through the end of its line, because '.' does not match line
            // breaks, then trims. For a piece holding a comment line followed by insert into t
            // values(1), only the insert is kept, and pieces left empty are skipped.
            String sql = sqlArr[i].replaceAll("--.*", "").trim();
            
            if(!sql.equals("")) {
                  sqlList.add(sql);
            }
        }
		
		// All statements go into one batch on a single Statement and run in one executeBatch call,
		// which returns one update count per statement in order. The statement is closed in
		// finally; the connection stays open and its commit mode is left to the caller.
		stmt = conn.createStatement();
		try {
			for(String sql : sqlList){
				logger.debug(sql);
				stmt.addBatch(sql);
			}
			
			int[] rows = stmt.executeBatch();

			logger.info("Row count:" + Arrays.toString(rows));
		} finally {
			stmt.close();
		}
	}
	
	public static Map<String, Object> sqlRowSet2Map(SqlRowSet rs)
			throws SQLException {
		// Uses UTF-8 for both charsets, which reduces string conversion to toString plus trim.
		return sqlRowSet2Map(rs, "UTF-8", "UTF-8");
	}

	/**
	 * 将ResultSet转成Map<String,Object>格式，其中Map的<key>放的是字段名，而<Value>则放的是字段值
	 * 将'${dbEncoding}'格式的值转换为'UTF-8'
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	public static Map<String, Object> sqlRowSet2Map(SqlRowSet rs, String dbEncoding, String sysEncoding)
			throws SQLException {

		// Reads only the row the SqlRowSet is positioned on, so the caller must call next() first.
		// Keys are lower-cased column names, so names that differ only in case overwrite one
		// another. SQL NULL is stored as an empty string.
		int nColumnCount = rs.getMetaData().getColumnCount();
		Map<String, Object> tmpv = new HashMap<String, Object>();

		for (int i = 1; i <= nColumnCount; i++) {
			Object o = null;
			// CHAR and VARCHAR are re-decoded, DATE, TIME and TIMESTAMP become strings in the
			// DateUtils pattern, and any other value, numbers included, becomes a trimmed string
			// through convertFromDBEncoding.
			if (rs.getMetaData().getColumnType(i) == Types.CHAR
					|| rs.getMetaData().getColumnType(i) == Types.VARCHAR) {
				o = SQLUtils.convertFromDBEncoding(rs.getString(i), dbEncoding, sysEncoding);
			} else if (rs.getMetaData().getColumnType(i) == Types.DATE
					|| rs.getMetaData().getColumnType(i) == Types.TIME
					|| rs.getMetaData().getColumnType(i) == Types.TIMESTAMP) {
				Timestamp time = rs.getTimestamp(i);
				if (time != null) {
					SimpleDateFormat df = new SimpleDateFormat(DateUtils.getDateTimePattern());
					o = df.format(rs.getTimestamp(i));
				}
			} else {
				o = SQLUtils.convertFromDBEncoding(rs.getObject(i), dbEncoding, sysEncoding);
			}
			tmpv.put(rs
					.getMetaData().getColumnName(i).toLowerCase(), (null == o)?"":o);
		}

		return tmpv;
	}
	
	/**
	 * 将ResultSet转成Map<String,Object>格式，其中Map的<key>放的是字段名，而<Value>则放的是字段值
	 * 将'${dbEncoding}'格式的值转换为'UTF-8'
	 * @param rs
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> resultSet2Map(ResultSet rs, String dbEncoding, String sysEncoding)
			throws Exception {

		// Same row conversion as sqlRowSet2Map, on a plain ResultSet that the caller has already
		// moved to a row, with extra branches for CLOB and BLOB columns.
		int nColumnCount = rs.getMetaData().getColumnCount();
		Map<String, Object> tmpv = new HashMap<String, Object>();

		for (int i = 1; i <= nColumnCount; i++) {
			Object o = null;
			if (rs.getMetaData().getColumnType(i) == Types.CHAR
					|| rs.getMetaData().getColumnType(i) == Types.VARCHAR) {
				o = SQLUtils.convertFromDBEncoding(rs.getString(i), dbEncoding, sysEncoding);
			} else if (rs.getMetaData().getColumnType(i) == Types.DATE
					|| rs.getMetaData().getColumnType(i) == Types.TIME
					|| rs.getMetaData().getColumnType(i) == Types.TIMESTAMP) {
				Timestamp time = rs.getTimestamp(i);
				if (time != null) {
					SimpleDateFormat df = new SimpleDateFormat(DateUtils.getDateTimePattern());
					o = df.format(rs.getTimestamp(i));
				}
			} else if (rs.getMetaData().getColumnType(i) == Types.CLOB) {
				Clob clob = rs.getClob(i);
				o = SQLUtils.convertClob2String(clob);
			} else if (rs.getMetaData().getColumnType(i) == Types.BLOB) {
				Blob blob = rs.getBlob(i);
				o = SQLUtils.convertBlob2String(blob);
			} else {
				o = SQLUtils.convertFromDBEncoding(rs.getObject(i), dbEncoding, sysEncoding);
			}
			tmpv.put(rs
					.getMetaData().getColumnName(i).toLowerCase(), (null == o)?"":o);
		}

		return tmpv;
	}

	/**
	 * 将ResultSet转成List
	 * 
	 * List中的对象是Map<String,Object>，其中Map的<key>放的是字段名（小写），而<Value>则放的是字段值
	 * 将'dbEncoding'格式的值转换为'UTF-8'
	 * 
	 * @param rs
	 * @return
	 */
	public static List sqlRowSet2List(SqlRowSet rs, String dbEncoding, String sysEncoding){
		// Calls next() from the current position to the end, giving one map per row in row order,
		// with the same conversion for each column as sqlRowSet2Map. Unlike the single-row
		// methods, SQL NULL stays null in the map. A set with no rows gives an empty list.
		List list = new ArrayList();
		int nColumnCount = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			Map tmpv = new HashMap();// 定义一个MAP
			for (int i = 1; i <= nColumnCount; i++) {
				Object o = null;
				if (rs.getMetaData().getColumnType(i) == Types.CHAR
						|| rs.getMetaData().getColumnType(i) == Types.VARCHAR) {
					o = SQLUtils.convertFromDBEncoding(rs.getString(i), dbEncoding, sysEncoding);
				} else if (rs.getMetaData().getColumnType(i) == Types.DATE
						|| rs.getMetaData().getColumnType(i) == Types.TIME
						|| rs.getMetaData().getColumnType(i) == Types.TIMESTAMP) {
					Timestamp time = rs.getTimestamp(i);
					if (time != null) {
						SimpleDateFormat df = new SimpleDateFormat(DateUtils.getDateTimePattern());
						o = df.format(rs.getTimestamp(i));
					}
				} else {
					o = SQLUtils.convertFromDBEncoding(rs.getObject(i), dbEncoding, sysEncoding);
				}
				tmpv.put(rs
						.getMetaData().getColumnName(i).toLowerCase(), o);
			}
			list.add(tmpv);
		}
		return list;
	}
	
}
