/*
 * Stores, reads and deletes cached values in Redis through a RedisClient, picking the operation by
 * the StorageObject's storage type: 0 is one whole object, 1 is a hash, 2 and 3 do nothing, and 4,
 * on reads only, fetches an auto-increase value. Every key passes through getCacheKey first, and
 * updates reuse the insert path, so an update overwrites rather than merges.
 */
package com.rallemex.common.dao;

import com.rallemex.common.model.StorageObject;
import com.rallemex.common.redis.RedisClient;
import com.rallemex.common.util.StringUtil;

import java.util.Map;

import org.apache.log4j.Logger;

/** 
 * 
 * 名称：RedisConnect.java
 * 描述：Redis存取实现
 *
 */ 
public class RedisConnect extends AbstractCacheConnect {
	
	/**
	 * 日志对象
	 */
	private static final Logger log = Logger.getLogger(RedisConnect.class);
	
	/**
	 * redis访问对象
	 */
	private RedisClient client;
	
	public RedisConnect(){
		this.client = new RedisClient();
	}
	
	@Override
	protected int insertData(String key, StorageObject storage, long timeout)throws Exception {
		int result = -1;
		if (log.isDebugEnabled())
			log.debug("存储对象：key=" + key + ", storage=" + storage + ", timeout=" + timeout);
		String cacheKey = getCacheKey(key);
		// The millisecond timeout becomes whole seconds, with sub-second values raised to 1 and
		// zero or negative meaning 0: 1500 gives 1, 500 gives 0 then 1, and 0 stays 0.
		int time = 0;
		if (timeout > 0) {
			time = (int) (timeout / 1000);
			if (time == 0) 
				time = 1;
		}
		if (storage.getStorageType() == 0) {
			result = this.client.setObject(cacheKey, storage.getStorageObject(), time);
			if (log.isDebugEnabled())
				log.debug("存储对象：存储结果->" + result);
		} else if (storage.getStorageType() == 1) {
			Object obj = storage.getStorageObject();
			if (obj instanceof Map<?, ?>)
				result = this.client.hmset(cacheKey, (Map)obj, time);
			else {
				// A value that is not a map becomes one hash field named by the storage id, stored
				// as its toString text.
				result = this.client.hset(cacheKey, storage.getStorageId(), obj.toString(), time);
			}
		} else if (storage.getStorageType() == 2 || storage.getStorageType() == 3) {
			// 类型2、3不做处理
		} else
			throw new Exception("未知存储类型");
		return result;
	}

	@Override
	protected Object getData(String key, StorageObject storage, long timeout, int selectType)throws Exception {
		Object obj = null;
		if (log.isDebugEnabled())
			log.debug("获取缓存对象：key=" + key + ", storage=" + storage + ", timeout=" + timeout + ",selectType=" + selectType);
		String cacheKey = getCacheKey(key);
		// A null storage is read as a plain object, the same as type 0.
		if (storage == null || storage.getStorageType() == 0) {
			obj = this.client.getObject(cacheKey);
			if (log.isDebugEnabled())
				log.debug("获取缓存对象：完成->" + obj);
		} else if (storage.getStorageType() == 1) {
			// With no storage id the whole hash is fetched, otherwise only that one field.
			if (StringUtil.isNullOrEmpty(storage.getStorageId()))
				obj = this.client.hget(cacheKey);
			else 
				obj = this.client.hget(cacheKey, storage.getStorageId());
		} else if (storage.getStorageType() == 2 || storage.getStorageType() == 3) {
			// 类型2、3不做处理，返回null
		} else if (storage.getStorageType() == 4) {
			int time = 0;
			if (timeout > 0) {
				time = (int) (timeout / 1000);
				if (time == 0) 
					time = 1;
			}
			return this.client.getAutoIncrease(cacheKey, time);
		}  else
			throw new Exception("未知存储类型");
		return obj;
	}

	@Override
	protected int updateData(String key, StorageObject storage, long timeout)throws Exception {
		return insertData(key, storage, timeout);
	}
	
	@Override
	protected int deleteData(String key, StorageObject storage, long timeout)throws Exception {
		int result = -1;
		if (log.isDebugEnabled())
			log.debug("删除存储对象：key=" + key + ", storage=" + storage + ", timeout=" + timeout);
		String cacheKey = getCacheKey(key);
		// The whole key is removed whatever the storage type or id, so every field of a hash goes
		// at once.
		result = this.client.delete(cacheKey);
		if (log.isDebugEnabled())
			log.debug("删除存储对象：删除结果->" + result);
		return result;
	} 

	@Override
	protected void releaseResource() {
		this.client = null;
	}
}
