package com.rallemex.common.io;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/** 
 * 
 * 名称：XmlConfigReader.java
 * 描述：xml配置读取类
 *
 */ 
public abstract class XmlConfigReader extends ConfigReader{
	
	/**
	 * 配置缓存
	 */
	protected Map<String, String> P_MAP = new HashMap<String, String>();
	
	/**
	 * 配置文件对象
	 */
	protected Document document;
	
	/**
	 * 
	 * 获取值
	 * @param key
	 * @return
	 * @see XmlConfigReader#getConfigMap()
	 */
	public synchronized String getConfig(String key){ return this.getConfigMap().get(key);}
	
	/**
	 * 
	 * 获取值缓存map
	 * @return
	 * @see XmlConfigReader#load()
	 */
	public synchronized Map<String, String> getConfigMap(){
		//如果需要读取数据
		if (needLoad()) {
			//加载文件信息
			load();
		}
		// Returns the live cache. Subclasses fill P_MAP in readXml and empty it in clean.
		return this.P_MAP;
	}
	
	/**
	 * 
	 * 加载文件信息
	 */
	protected void load(){
		SAXReader srd = new SAXReader();
		// 禁止加载外部实体
		try {
			// External entities and external DTD loading are switched off. A rejected feature is
			// printed and parsing continues.
			srd.setFeature("http://xml.org/sax/features/external-general-entities", false);
			srd.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			srd.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			// P_MAP is cleared only after the file parsed, so a parse failure keeps the old values.
			document = srd.read(getFile());
			//清除缓存信息
			clean();
			if (document != null) 
				readXml();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 读取xml内容
	 */
	protected abstract void readXml();
	
	/**
	 * 
	 * 清除缓存数据
	 */
	protected abstract void clean();
}
