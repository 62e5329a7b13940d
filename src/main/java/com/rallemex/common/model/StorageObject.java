/*
 * Carries one value to or from a connection, together with the hash field name it is stored under
 * and the storage type that selects how it is stored. storageType stays 0 unless setStorageType is
 * called.
 */
package com.rallemex.common.model;

/** 
 * 
 * 名称：StorageObject.java
 * 描述：存储数据封装
 *
 */ 
public class StorageObject {
	
	/**
	 * 存储标识（hash字段名）
	 */
	private String storageId;
	
	/**
	 * 存储对象
	 */
	private Object storageObject;
	
	/**
	 * 存储类型：0整个对象，1 hash，2、3 缓存层不处理，4 计数器
	 */
	private int storageType;
	
	public StorageObject(String storageId, Object storageObject){
		this.storageId = storageId;
		this.storageObject = storageObject;
	}

	public String getStorageId() {
		return storageId;
	}

	public Object getStorageObject() {
		return storageObject;
	}

	public int getStorageType() {
		return storageType;
	}

	public void setStorageType(int storageType) {
		this.storageType = storageType;
	}
}
