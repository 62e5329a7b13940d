/*
 * getCacheKey hands back the caller's key unchanged; it is protected and not final, so subclasses
 * may override it.
 */
package com.rallemex.common.dao;

/** 
 * 
 * 名称：AbstractCacheConnect.java
 * 描述：缓存数据访问抽象类
 *
 */ 
public abstract class AbstractCacheConnect extends AbstractConnect {
	
	/**
	 * 
	 * 获取缓存关键字
	 * @param key				关键字
	 * @return					缓存存储所用关键字，即原关键字
	 */
	protected String getCacheKey(String key){
		return key;
	}
}
