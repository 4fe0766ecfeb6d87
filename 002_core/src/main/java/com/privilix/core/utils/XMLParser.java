/*
 * Extracts values from XML with dom4j, reading from a file path or from a string. Each reader
 * first goes through disableExternalEntities. Each method then walks a fixed depth under the root:
 * a first-level element chosen by its id attribute or its name, then its children chosen by name,
 * and for some methods their children's text keyed by element name. Parse errors are logged rather
 * than thrown. The file methods then return an empty map or the string false, while the string
 * methods return null.
 */
package com.privilix.core.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class XMLParser {

	protected static Logger logger = LoggerFactory.getLogger(XMLParser.class);

	/**
	 * 禁止解析外部实体和外部DTD
	 * @param saxReader
	 */
	private static void disableExternalEntities(SAXReader saxReader) {
		// If the parser rejects a feature, the warning is logged, the features after it in this
		// block are not set, and parsing still goes ahead.
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn(e.getMessage());
		}
	}

	/**
	 * For each name in keys, stores the full text, descendants included, of a matching grandchild.
	 * The grandchild must sit under a second-level element named nodeName, inside a first-level
	 * element whose id equals nodeId. A later match for the same key overwrites an earlier one.
	 */
	public static HashMap<String, String> getMapByNodeId(String xmlPath, String nodeId, String nodeName, String[] keys) {

		HashMap<String,String> hashMap = new HashMap<String,String> ();

		File inputXml = new File(xmlPath);

		SAXReader saxReader = new SAXReader();
		disableExternalEntities(saxReader);

		try {
			Document document = saxReader.read(inputXml);

			Element root = document.getRootElement();

			//for循环遍历根节点下的子节点
			for (Iterator i = root.elementIterator(); i.hasNext();) {

				Element firstNode = (Element) i.next();

				if(firstNode == null){
					continue;
				}

				//判断节点的id属性值是否为nodeId
				//如果是，则遍历其下面的子节点
				if(nodeId.equals(firstNode.attributeValue("id"))){

					//for循环遍历该节点下面的节点
					for (Iterator j = firstNode.elementIterator(); j.hasNext();) {

						Element secondNode = (Element) j.next();

						if(secondNode == null){
							continue;
						}

						//判断子节点名称为nodeName
						if(nodeName.equals(secondNode.getName())){

							//for循环遍历该子节点下面的所有子节点
							for (Iterator k = secondNode.elementIterator(); k.hasNext();) {

								Element thirdNode = (Element) k.next();

								if(thirdNode == null){
									continue;
								}

								for(int m=0;m<keys.length;m++){
									if(keys[m].equals(thirdNode.getName())){
										hashMap.put(keys[m], thirdNode.getStringValue());
									}
								}
							}
						}

						// Once every key has a value, the scan of this first-level element's
						// remaining children stops, though other first-level elements are still
						// checked. Duplicate names in keys keep the size below keys.length, so
						// this never fires; an empty keys array stops after the first child.
						if(hashMap.size() == keys.length){
							break;
						}
					}
				}
			}


		} catch (DocumentException e) {
			// A missing or malformed file is only logged, and the caller gets the empty map.
			logger.error(e.getMessage());
		}

		return hashMap;
	}

	/**
	 * Returns the trimmed text of a second-level element named nodeName under a first-level
	 * element whose id is nodeId. If several match, the last in document order wins. For a root
	 * holding org id=1 with a child name containing " x ", nodeId 1 and nodeName name give x. No
	 * match or a parse error gives the string false.
	 */
	public static String getNodeValueByOrgId(String xmlPath, String nodeId, String nodeName){

		String resStr = "false";

		File inputXml = new File(xmlPath);

		SAXReader saxReader = new SAXReader();
		disableExternalEntities(saxReader);

		try {
			Document document = saxReader.read(inputXml);

			Element root = document.getRootElement();
			//for循环遍历根节点下的子节点
			for (Iterator i = root.elementIterator(); i.hasNext();) {

				Element firstNode = (Element) i.next();

				if(firstNode == null){
					continue;
				}

				//判断节点的id属性值是否为nodeId
				//如果是，则遍历其下面的子节点
				if(nodeId.equals(firstNode.attributeValue("id"))){

					//for循环遍历该节点下面的节点
					for (Iterator j = firstNode.elementIterator(); j.hasNext();) {

						Element secondNode = (Element) j.next();

						if(secondNode == null){
							continue;
						}

						//判断子节点名称为nodeName
						if(nodeName.equals(secondNode.getName())){
							resStr = secondNode.getTextTrim();
						}

					}
				}
			}


		} catch (DocumentException e) {
			logger.error(e.getMessage());
		}

		return resStr;
	}


	/**
	 * 从字符串中获取对象列表（不带命名空间）
	 * @param xmlString 待解析的字符串
	 * @param fatherNodeName 父节点名称
	 * @param nodeName 子节点名称
	 * @param keys 需要获取的子节点子节点名称数组
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<HashMap<String,String>> getObjectList(String xmlString,String fatherNodeName,String nodeName,String[] keys){
		List<HashMap<String,String>> ret = new ArrayList<HashMap<String,String>>();

		SAXReader saxReader = new SAXReader();
		saxReader.setEncoding("UTF-8");
		disableExternalEntities(saxReader);
		try {

			// The string is turned into UTF-8 bytes and read back through a UTF-8 reader, so
			// non-ASCII text such as the Chinese names in main survives the round trip.
			InputStream inputStream=new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
			Document document = saxReader.read(inputStreamReader);

			Element root = document.getRootElement();
			//for循环遍历根节点下的子节点
			for (Iterator i = root.elementIterator(); i.hasNext();) {

				Element firstNode = (Element) i.next();

				// Only direct children of the root whose name equals fatherNodeName are searched;
				// in main the root is REQUEST and its USERS child is the one matched.
				if(firstNode == null || !firstNode.getName().equals(fatherNodeName)){
					continue;
				}

				//for循环遍历父节点下面的节点
				for (Iterator j = firstNode.elementIterator(); j.hasNext();) {
					// Each child element named nodeName adds one map to the result.
					HashMap<String,String> hashMap = new HashMap<String,String> ();
					Element secondNode = (Element) j.next();

					if(secondNode == null){
						continue;
					}

					//判断子节点名称为nodeName
					if(nodeName.equals(secondNode.getName())){

						//for循环遍历该子节点下面的所有子节点
						for (Iterator k = secondNode.elementIterator(); k.hasNext();) {

							Element thirdNode = (Element) k.next();

							if(thirdNode == null){
								continue;
							}

							//如果有设置子节点，则只获取设置的子节点值，否则，获取所有子节点
							if(keys.length>0){
								for(int m=0;m<keys.length;m++){
									if(keys[m].equals(thirdNode.getName())){
										hashMap.put(keys[m], thirdNode.getStringValue());
									}
								}
							}else{
								// With no keys, every grandchild is stored under its own tag name,
								// so repeated tags keep only the last value.
								hashMap.put(thirdNode.getName(), thirdNode.getStringValue());
							}
						}
						// Each entry is also printed to standard output before the map is added.
						for(String k:hashMap.keySet()){
							System.out.println(k+"="+hashMap.get(k));
						}
						ret.add(hashMap);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, a malformed string or a null xmlString among them, is logged, and the
			// method returns null instead of a partial list, so callers must check for null.
			logger.error("从XML中获取数据失败:"+e.getMessage());
			ret = null;
		}
		return ret;
	}

	/**
	 * 从字符串中获取子节点的XML字符串列表（不带命名空间）
	 * @param xmlString 待解析的字符串
	 * @param fatherNodeName 父节点名称
	 * @param nodeName 子节点名称
	 * @param keys 未使用
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<String> getStringList(String xmlString,String fatherNodeName,String nodeName,String[] keys){
		List<String> ret = new ArrayList<String>();

		SAXReader saxReader = new SAXReader();
		saxReader.setEncoding("UTF-8");
		disableExternalEntities(saxReader);
		try {

			InputStream inputStream=new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
			Document document = saxReader.read(inputStreamReader);

			Element root = document.getRootElement();
			//for循环遍历根节点下的子节点
			for (Iterator i = root.elementIterator(); i.hasNext();) {

				Element firstNode = (Element) i.next();

				if(firstNode == null || !firstNode.getName().equals(fatherNodeName)){
					continue;
				}

				//for循环遍历父节点下面的节点
				for (Iterator j = firstNode.elementIterator(); j.hasNext();) {
					Element secondNode = (Element) j.next();

					if(secondNode == null){
						continue;
					}

					//判断子节点名称为nodeName
					if(nodeName.equals(secondNode.getName())){	
						// Each match is serialized with asXML, its own tag and all descendants
						// included; keys is never read.
						ret.add(secondNode.asXML());
					}
				}
			}
		} catch (Exception e) {
			logger.error("从XML中获取数据失败:"+e.getMessage());
			// As in getObjectList, any failure gives null rather than a partial list.
			ret = null;
		}
		return ret;
	}

	/**
	 * Sample run with two USER elements under USERS and an empty keys array. Each of the two maps
	 * gets all 14 child tags, and empty ones such as CA_CODE map to an empty string. Every pair is
	 * printed twice, once inside getObjectList and once here.
	 */
	public static void main(String[] args) {
		String xmlString="<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
				"<REQUEST JHIPMsgVersion=\"1.0.1\">" + 
				"<USERS>" + 
				"	<USER>" + 
				"		<DEPT_CODE>0103010001</DEPT_CODE>" + 
				"		<USER_CODE>00001454</USER_CODE>" + 
				"		<USER_NAME>测试用户</USER_NAME>" + 
				"		<SEX>1</SEX>" + 
				"		<BIRTHDAY>2014/1/1</BIRTHDAY>" + 
				"		<ID_CODE>000000000000000000</ID_CODE>" + 
				"		<WORK_PHONE>00000000000</WORK_PHONE>" + 
				"		<IS_STOP>0</IS_STOP>" + 
				"		<FIRSTJOB_DAY>2014/1/1</FIRSTJOB_DAY>" + 
				"		<IS_LOGIN>1</IS_LOGIN>" + 
				"		<PYM>PZ</PYM>" + 
				"		<CA_CODE></CA_CODE>" + 
				"		<CA_STATUS>0</CA_STATUS>" + 
				"		<CA_BDDATE></CA_BDDATE>" + 
				"	</USER>" + 
				"	<USER>" + 
				"		<DEPT_CODE>0103010002</DEPT_CODE>" + 
				"		<USER_CODE>00001455</USER_CODE>" + 
				"		<USER_NAME>测试用户2</USER_NAME>" + 
				"		<SEX>2</SEX>" + 
				"		<BIRTHDAY>2014/1/1</BIRTHDAY>" + 
				"		<ID_CODE>000000000000000000</ID_CODE>" + 
				"		<WORK_PHONE>00000000000</WORK_PHONE>" + 
				"		<IS_STOP>0</IS_STOP>" + 
				"		<FIRSTJOB_DAY>2014/1/1</FIRSTJOB_DAY>" + 
				"		<IS_LOGIN>1</IS_LOGIN>" + 
				"		<PYM>PZ</PYM>" + 
				"		<CA_CODE></CA_CODE>" + 
				"		<CA_STATUS>0</CA_STATUS>" + 
				"		<CA_BDDATE></CA_BDDATE>" + 
				"	</USER></USERS></REQUEST>";
		String[] keys = {};
		List<HashMap<String,String>> ret = XMLParser.getObjectList(xmlString, "USERS", "USER", keys);
		for(HashMap<String, String> hm:ret){
			for(String k:hm.keySet()){
				System.out.println(k+"="+hm.get(k));
			}
		}
	}


}
