package com.rallemex.common.io;

import com.rallemex.common.model.SqlObject;
import com.rallemex.common.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/** 
 * 
 * 名称：SqlConfigReader.java
 * 描述：SqlMapping配置读取类
 *
 */ 
public class SqlConfigReader extends ConfigReader{
	
	/**
	 * xml缓存解析对象
	 */
	private static Map<String, SqlConfigReader> XRO_MAP = new HashMap<String, SqlConfigReader>();
	
	/**
	 * 默认间隔时间
	 */
	private static final long DEFAULT_INTERVAL = 5 * 60 * 1000;
	
	/**
	 * 并发锁对象
	 */
	private static final Lock lock = new ReentrantLock();
	
	/**
	 * 配置文件对象
	 */
	protected Document document;
	
	/**
	 * 配置缓存
	 */
	private Map<String, SqlObject> SQL_MAP = new HashMap<String, SqlObject>();
	
	/**
	 * 
	 * 构造方法
	 * @param file
	 * @param loadType
	 * @param interval
	 * @see SqlConfigReader
	 */
	private SqlConfigReader(File file, int loadType, long interval){
		setFile(file);
		setInterval(interval);
		setLoadType(loadType);
	}
	
	/**
	 * 
	 * 获取解析对象
	 * @param filePath			文件路径
	 * @return
	 * @see SqlConfigReader#getSqlConfigReader(File, int, long)
	 */
	public static SqlConfigReader getSqlConfigReader(String filePath){
		return getSqlConfigReader(new File(filePath), LOAD_ON_TIME, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取解析对象
	 * @param path				文件路径
	 * @param loadType			加载模式
	 * @return
	 * @see SqlConfigReader#getSqlConfigReader(File, int, long)
	 */
	public static SqlConfigReader getSqlConfigReader(String path, int loadType){
		return getSqlConfigReader(new File(path), loadType, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取缓存解析对象
	 * @param file				文件对象
	 * @param loadType			加载模式
	 * @param interval			间隔时间
	 * @return
	 * @see SqlConfigReader
	 */
	public static SqlConfigReader getSqlConfigReader(File file, int loadType, long interval){
		// Keyed by getPath, not the absolute path, so one file reached by different relative paths
		// gets separate readers. The first caller's load type and interval stay.
		String path = file.getPath();
		SqlConfigReader xpp = null;
		lock.lock();
		try {
			xpp = XRO_MAP.get(path);
			if (xpp == null) {
				xpp = new SqlConfigReader(file, loadType, interval);
				XRO_MAP.put(path, xpp);
			}
		} finally {
			lock.unlock();
		}
		return xpp;
	}
	
	/**
	 * 
	 * 获取值
	 * @param key
	 * @return
	 * @see SqlConfigReader#getConfigMap()
	 */
	public synchronized SqlObject getConfig(String key){ return this.getConfigMap().get(key);}
	
	/**
	 * 
	 * 获取值缓存map
	 * @return
	 * @see SqlConfigReader#load()
	 */
	public synchronized Map<String, SqlObject> getConfigMap(){
		//如果需要读取数据
		if (needLoad()) {
			//加载文件信息
			load();
		}
		return this.SQL_MAP;
	}
	
	/**
	 * 
	 * 加载文件信息
	 */
	private void load(){
		SAXReader srd = new SAXReader();
		// 禁止加载外部实体
		try {
			// External entities and external DTD loading are switched off before parsing. If the
			// parser rejects a feature, the error is printed and parsing still goes ahead.
			srd.setFeature("http://xml.org/sax/features/external-general-entities", false);
			srd.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			srd.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			// SQL_MAP is cleared only after the file parsed, so a parse failure keeps the old entries.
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
	 * 读取xml文件，加载到本地缓存
	 */
	private void readXml(){
		if (document != null) {
			// Only direct children of the root are read. Each child with a non-empty id becomes
			// one entry: its text is the SQL and its class attribute is the result type. A later
			// duplicate id replaces an earlier one.
			Element rootElement = document.getRootElement();
			if (rootElement != null) {
				Iterator iter = rootElement.elementIterator();
				while (iter.hasNext()) {
					Element el = (Element) iter.next();
					String id = el.attributeValue("id");
					String className = el.attributeValue("class");
					String value = el.getText();
					if (!StringUtil.isNullOrEmpty(id)) {
						SqlObject obj = new SqlObject();
						obj.setSql(value);
						try {
							// If the class is not found, the error is printed and the entry is
							// still stored.
							obj.setResultType(className);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						this.SQL_MAP.put(id, obj);
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * 清除缓存map
	 */
	protected void clean(){
		if (!this.SQL_MAP.isEmpty()) 
			this.SQL_MAP.clear();
	}
}
