/*
 * Static helpers that sort maps and lists. Values can be ordered by their natural order, by a
 * string field with missing entries moved to the end, or by several bean properties in turn.
 * sortMuti works through the private compareNULL for null handling and through commons-beanutils
 * for property access. The main method is a runnable demonstration of sortMuti.
 */
package com.privilix.core.utils;

import com.privilix.core.orm.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

public class CollectionUtils {
	
	/**
	 * Returns a new LinkedHashMap whose iteration order is ascending by value. Collections.sort is
	 * stable, so entries with equal values keep their entrySet order. A null value throws
	 * NullPointerException once the map has two or more entries.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        if (map.size() > 1) {
        	Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            // 通过匿名类，实现 Comparator 接口
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        }
        // 新建一个 map 来储存排序后的结果
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
	
	/**
	 * Entries whose sortField is missing or equal to "NAN" are set aside and appended after the
	 * sorted ones, in their original order. The rest are compared as strings, so "10" sorts before
	 * "9".
	 */
	public static Iterable<Map<String,String>> sortIterable(Iterable<Map<String,String>> iter,final String sortField){
		Iterator<Map<String,String>> itor=iter.iterator();
		List<Map<String,String>> sortList=new LinkedList<Map<String,String>>();
		List<Map<String,String>> nullList=new ArrayList<Map<String,String>>();
		while(itor.hasNext()){
			Map<String,String> map=itor.next();
			String sortValue=map.get(sortField);
			if(null==sortValue||"NAN".equals(sortValue)){
				nullList.add(map);
			}else{
				sortList.add(map);
			}
		}
		// Only entries with a non-null field reach this comparator, so the get calls cannot return
		// null here.
		Collections.sort(sortList, new Comparator<Map<String, String>>() {
			// 通过匿名类，实现 Comparator 接口
			public int compare(Map<String, String> o1, Map<String, String> o2) {
				return o1.get(sortField).compareTo(o2.get(sortField));
			}
		});
		for(Map<String,String> map:nullList){
			sortList.add(map);
		}
		return sortList;
	}
	
	public static void putToMap(Map<String,String> target,String keyName,String value){
		// A null or blank value leaves target untouched, so an existing entry for keyName
		// survives.
		if(StringUtils.isNotBlank(value) || "NAN".equals(value)){
			target.put(keyName, value);
		}
	}
	
	/**
	 * 排序
	 */
	public static void sortMuti(List list, final List<Page.Sort> sorts) {
		// Null list elements sort first. Each Page.Sort is then tried in order, and the first
		// non-zero result decides.
		Collections.sort(list, new Comparator() {
			@SuppressWarnings("unchecked")
			public int compare(Object o1, Object o2) {
				if(o1==null && o2==null) return 0;
				if(o1==null) return -1;
				if(o2==null) return 1;
				for (Page.Sort sort : sorts) {
					int result = 0;
					Object value1=null;
					Object value2=null;
					try {
						value1 = PropertyUtils.getProperty(o1, sort.getProperty());
						value2 = PropertyUtils.getProperty(o2, sort.getProperty());

					} catch (Exception e) {
						e.printStackTrace();
					}
					BeanComparator comparator=new BeanComparator(sort.getProperty());
					// Any direction other than "desc" is treated as ascending.
					if ("desc".equals(sort.getDir())){
						// Ascending puts null values first and descending puts them last. Only
						// when both values are non-null does BeanComparator compare the property,
						// with the operands swapped for descending order.
						Integer temp=compareNULL(value1, value2, "desc");
						if(temp!=null){ result=temp;
						}else{
							result = comparator.compare(o2,o1);
						}
					}else{
						
						Integer temp=compareNULL(value1, value2, "asc");
						if(temp!=null){ result=temp; 
						}else{
							result = comparator.compare(o1,o2);
						}
						
					}
					if (result != 0)
						return result;
				}
				return 0;
			}
		});
	}

	/**
	 * Returns null when both values are non-null, telling the caller to compare the real values.
	 */
	private static Integer compareNULL(Object o1, Object o2, String order) {
		Integer result=null;
		if ("desc".equals(order)) {
			if(o1==null&&o2==null){ result=0; }
			else if(o2==null){ result=-1;}
			else if(o1==null){result=1;}
		}else{
			if(o1==null&&o2==null){ result=0; }
			else if(o1==null){ result=-1;}
			else if(o2==null){result=1;}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args){
		List<Map<String,Object>> list =new LinkedList<Map<String,Object>>();
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("order1", "5");
		map.put("order2", "abc");
		map.put("order3", "118");
		list.add(map);
		map=new HashMap<String,Object>();
		map.put("order1", "2");
		map.put("order2", "bcd");
		map.put("order3", "112");
		list.add(map);
		map=new HashMap<String,Object>();
		map.put("order1", "5");
		map.put("order2", "abc");
		map.put("order3", "113");
		list.add(map);
		map=new HashMap<String,Object>();
		map.put("order1", "2");
		map.put("order2", "efg");
		map.put("order3", "113");
		list.add(map);
		List<Page.Sort> sorts=new ArrayList<Page.Sort>();
		Page.Sort s1=new Page.Sort("order1", "asc");
		Page.Sort s2=new Page.Sort("order2", "desc");
		Page.Sort s3=new Page.Sort("order3", "desc");
		sorts.add(s1);
		sorts.add(s2);
		sorts.add(s3);
		// Sorting by order1 ascending, then order2 descending, then order3 descending prints
		// 2-efg-113, 2-bcd-112, 5-abc-118, 5-abc-113. The two "5/abc" rows tie on the first two
		// keys, and "118" beats "113" under descending order.
		CollectionUtils.sortMuti(list, sorts);
		for(Map<String,Object> o:list){
			System.out.println(o.get("order1")+"----"+o.get("order2")+ "----"+o.get("order3"));
		}
	}
	

}
