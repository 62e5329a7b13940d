package com.rallemex.common;

/** 
 * 
 * 名称：Constants.java
 * 描述：公共常量类
 *
 */ 
public class Constants {
	
	/**
	 * 默认编码格式
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";
}
