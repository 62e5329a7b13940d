package com.rallemex.common.dao;

import com.rallemex.common.model.StorageObject;

import java.util.Date;

/** 
 * 
 * 名称：AbstractConnect.java
 * 描述：数据访问抽象类,主要作对象返回
 *
 */ 
public abstract class AbstractConnect implements IConnect{
	
	/**
	 * 下一处理类
	 */
	private IConnect next;

	/**
	 * Writes go down the chain. Only the last layer stores data itself. An upper layer deletes its
	 * own copy once the next layer succeeds, so a later read refills it. A -1 from the next layer
	 * leaves this layer untouched.
	 */
	@Override
	public int insert(String key, StorageObject storage, long timeout)throws Exception {
		int result = -1;
		if (this.next != null) {
			result = this.next.insert(key, storage, timeout);
			if (result != -1)
				deleteData(key, storage, timeout);
		} else {
			result = insertData(key, storage, timeout);
		}
		return result;
	}

	@Override
	public int delete(String key, StorageObject storage, long timeout)throws Exception {
		int result = -1;
		if (this.next != null) {
			result = this.next.delete(key, storage, timeout);
			if (result != -1)
				deleteData(key, storage, timeout);
		} else {
			result = deleteData(key, storage, timeout);
		}
		return result;
	}

	@Override
	public Object get(String key, StorageObject storage, long timeout, int selectType)throws Exception {
		// Reads this layer first. On a miss it asks the next layer and stores any value found
		// here, wrapped with the read's own id and storage type and the same timeout.
		Object obj = getData(key, storage, timeout, selectType);
		
		if (obj == null && this.next != null) {
			obj = this.next.get(key, storage, timeout, selectType);
			
			if (obj != null) {
				StorageObject fill = new StorageObject(storage == null ? null : storage.getStorageId(), obj);
				if (storage != null)
					fill.setStorageType(storage.getStorageType());
				insertData(key, fill, timeout);
			}
		}
		
		return obj;
	}

	@Override
	public int update(String key, StorageObject storage, long timeout)throws Exception {
		int result = -1;
		if (this.next != null) {
			result = this.next.update(key, storage, timeout);
			if (result != -1)
				deleteData(key, storage, timeout);
		} else {
			result = updateData(key, storage, timeout);
		}
		return result;
	}
	
	@Override
	public void release() {
		// Releases the far end of the chain first, then this layer.
		if (this.next != null)
			this.next.release();
		releaseResource();
	}
	
	/**
	 * 
	 * 真正insert实现
	 * @param key				关键字
	 * @param storage			数据封装
	 * @param timeout			存储超时时间
	 * @return
	 * @throws Exception
	 * @see AbstractConnect#insert(String, StorageObject, long)
	 */
	protected abstract int insertData(String key, StorageObject storage, long timeout)throws Exception;
	
	/**
	 * 
	 * 真正delete实现
	 * @param key				关键字
	 * @param storage			数据封装
	 * @param timeout			存储超时时间
	 * @return
	 * @throws Exception
	 * @see AbstractConnect#delete(String, StorageObject, long)
	 */
	protected abstract int deleteData(String key, StorageObject storage, long timeout)throws Exception;
	
	/**
	 * 
	 * 真正get实现
	 * @param key				关键字
	 * @param storage			数据封装
	 * @param timeout			存储超时时间
	 * @return
	 * @throws Exception
	 * @see AbstractConnect#get(String, StorageObject, long, int)
	 */
	protected abstract Object getData(String key, StorageObject storage, long timeout, int selectType)throws Exception;
	
	/**
	 * 
	 * 真正update实现
	 * @param key				关键字
	 * @param storage			数据封装
	 * @param timeout			存储超时时间
	 * @return
	 * @throws Exception
	 * @see AbstractConnect#update(String, StorageObject, long)
	 */
	protected abstract int updateData(String key, StorageObject storage, long timeout)throws Exception;
	
	/**
	 * 
	 * 释放数据源
	 * @see AbstractConnect#release()
	 */
	protected abstract void releaseResource();
	
	/**
	 * 
	 * 获取时间戳
	 * @param timeout			超时时间
	 * @return
	 * @see Date
	 */
	protected Date getTimeoutDate(long timeout){
		// A timeout of zero or less means no expiry and is returned as null. For example, 60000
		// gives a date one minute from now.
		if (timeout > 0) {
			long time = System.currentTimeMillis() + timeout;
			return new Date(time);
		}
		return null;
	}
	
	/**
	 * 
	 * 获取时间
	 * @param timeout			超时时间
	 * @return
	 * @see AbstractConnect#getTimeoutDate(long)
	 */
	protected long getTimeout(long timeout){
		// Uses the same rule as getTimeoutDate but returns epoch milliseconds, with 0 meaning no
		// expiry.
		if (timeout > 0) 
			return System.currentTimeMillis() + timeout;
		return 0;
	}

	public IConnect getNext() {
		return next;
	}
	
	public void setNext(IConnect next) {
		this.next = next;
	}
}
