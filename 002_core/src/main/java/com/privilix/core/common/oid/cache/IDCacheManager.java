/*
 * Keeps one process-wide list of ID caches, looked up by name. Every method synchronizes on the
 * class, so a caller that also locks IDCacheManager.class can do lookup, add and remove as one
 * atomic step.
 */
package com.privilix.core.common.oid.cache;

import java.util.ArrayList;

/***
 * OID缓存对象管理,各方法以本类为锁
 */
public class IDCacheManager {
	
	//OID对象队列
	static ArrayList<IDCache> oidCacheList = null;
	
	public static synchronized void addIDCache(IDCache idCache){
		getIDCacheList().add(idCache);
	}
	
	/**
	 * Returns the first cache whose name equals idName, or null when none matches.
	 */
	public static synchronized IDCache getIDCache(String idName){
		for(int i=0;i<getIDCacheList().size();i++){
			IDCache idCache = getIDCacheList().get(i);
			if(idCache.getIdName().equals(idName)) 
				return idCache;
		}
		return null;
	}

	private static synchronized ArrayList<IDCache> getIDCacheList() {
		// The list is created lazily on first use.
		if(oidCacheList == null){
			oidCacheList = new ArrayList<IDCache>();
		}
		return oidCacheList;
	}
	
	public static synchronized void removeIDCache(String idName){
		for(int i=0;i<getIDCacheList().size();i++){
			IDCache idCache = getIDCacheList().get(i);
			if(idCache.getIdName().equals(idName)) {
				// Only the first matching entry is removed, and break ends the scan because later
				// indexes shift after a removal.
				getIDCacheList().remove(i);
				break;
			}
		}
	}
}
