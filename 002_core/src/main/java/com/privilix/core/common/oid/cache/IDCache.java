/*
 * Hands out consecutive IDs from a block reserved in memory: currId is the next value to issue and
 * cacheCount is how many are still unused.
 */
package com.privilix.core.common.oid.cache;

/***
 * OID缓存，记录当前值与剩余可用数量，按顺序分配OID。
 */
public class IDCache {
	//ID名称
	private String idName;
	
	//当前最大值
	private Long currId;
	
	//当前遗留的数量
	private int cacheCount = 0;
	
	
	public IDCache(String idName,Long initID, int initOIDCount){
		this.idName = idName;
		this.currId = initID;
		this.setCacheCount(initOIDCount);
	}
	
	/***
	 * 追加缓存OID的数量
	 * @param count
	 */
	public void addCacheCount(int count){
		this.cacheCount += count;
	}
	
	/***
	 * 获取指定个数的OID
	 * @param count OID个数
	 * @return 返回指定个数组的OID数据
	 */
	public synchronized Long[] getIDs(int count){
		// A request larger than what remains fails before any state changes. For example, currId
		// 50, cacheCount 3 and count 2 return [50, 51], leaving currId 52 and cacheCount 1.
		if(count>this.getCacheCount()) throw new IllegalStateException("OID overflow");
		this.cacheCount = cacheCount - count;
		Long[] array = new Long[count];
		for(int i=0;i<count;i++){
			array[i] = currId;
			currId++;
		}
		return array;
	}


	public int getCacheCount() {
		return cacheCount;
	}


	public void setCacheCount(int cacheCount) {
		this.cacheCount = cacheCount;
	}


	public Long getCurrId() {
		return currId;
	}


	public void setCurrId(Long currId) {
		this.currId = currId;
	}


	public String getIdName() {
		return idName;
	}


	public void setIdName(String idName) {
		this.idName = idName;
	}
	
}
