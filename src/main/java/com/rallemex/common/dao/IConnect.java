package com.rallemex.common.dao;

import com.rallemex.common.model.StorageObject;

/** 
 * 
 * 名称：IConnect.java
 * 描述：共外部调用and数据层与业务层分离
 *
 */ 

public interface IConnect {
	
	/**
	 * 
	 * 存储数据
	 * @param key				关键字
	 * @param storage			数据封装
	 * @param timeout			存储超时时间
	 * @return
	 * @throws Exception
	 * @see com.rallemex.common.model.StorageObject
	 */
	public int insert(String key, StorageObject storage, long timeout)throws Exception;
	
	/**
	 * 
	 * 删除数据
	 * @param key				关键字
	 * @param storage			数据封装
	 * @param timeout			存储超时时间
	 * @return
	 * @throws Exception
	 * @see com.rallemex.common.model.StorageObject
	 */
	public int delete(String key, StorageObject storage, long timeout)throws Exception;
	
	/**
	 * 
	 * 获取数据
	 * @param key				关键字
	 * @param storage			数据封装
	 * @param timeout			存储超时时间
	 * @return
	 * @throws Exception
	 * @see com.rallemex.common.model.StorageObject
	 */
	public Object get(String key, StorageObject storage, long timeout, int selectType)throws Exception;
	
	/**
	 * 
	 * 更新数据
	 * @param key				关键字
	 * @param storage			数据封装
	 * @param timeout			存储超时时间
	 * @return
	 * @throws Exception
	 * @see com.rallemex.common.model.StorageObject
	 */
	public int update(String key, StorageObject storage, long timeout)throws Exception;
	
	/**
	 * 
	 * 释放数据源
	 */
	public void release();
}
