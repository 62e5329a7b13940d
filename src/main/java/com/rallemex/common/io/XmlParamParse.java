package com.rallemex.common.io;

import com.rallemex.common.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Element;

/** 
 * 
 * 名称：XmlParamParse.java
 * 描述：xml参数配置读取类
 *
 */ 
public class XmlParamParse extends XmlConfigReader{
	
	/**
	 * xml缓存解析对象
	 */
	private static Map<String, XmlParamParse> XRO_MAP = new HashMap<String, XmlParamParse>();
	
	/**
	 * 默认间隔时间
	 */
	private static final long DEFAULT_INTERVAL = 5 * 60 * 1000;
	
	/**
	 * 并发锁对象
	 */
	private static final Lock lock = new ReentrantLock();
	
	/**
	 * 
	 * 构造方法
	 * @param file
	 * @param loadType
	 * @param interval
	 * @see XmlParamParse
	 */
	private XmlParamParse(File file, int loadType, long interval){
		setFile(file);
		setInterval(interval);
		setLoadType(loadType);
	}
	
	/**
	 * 
	 * 获取解析对象
	 * @param filePath			文件路径
	 * @return
	 * @see XmlParamParse#getXmlParamParse(File, int, long)
	 */
	public static XmlParamParse getXmlParamParse(String filePath){
		// Uses the defaults: reload on file change, with a 5 minute interval.
		return getXmlParamParse(new File(filePath), LOAD_ON_TIME, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取解析对象
	 * @param file				文件对象
	 * @return
	 * @see XmlParamParse#getXmlParamParse(File, int, long)
	 */
	public static XmlParamParse getXmlParamParse(File file){
		return getXmlParamParse(file, LOAD_ON_TIME, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取解析对象
	 * @param filePath			文件路径
	 * @param interval			间隔时间
	 * @return
	 * @see XmlParamParse#getXmlParamParse(File, int, long)
	 */
	public static XmlParamParse getXmlParamParse(String filePath, long interval){
		// Overloads taking a long interval switch to LOAD_INTERVAL_TIME. An int argument selects
		// the load-type overload instead, so pass intervals as long, e.g. 60000L.
		return getXmlParamParse(new File(filePath), LOAD_INTERVAL_TIME, interval);
	}
	
	/**
	 * 
	 * 获取解析对象
	 * @param file				文件对象
	 * @param interval			间隔时间
	 * @return
	 * @see XmlParamParse#getXmlParamParse(File, int, long)
	 */
	public static XmlParamParse getXmlParamParse(File file, long interval){
		return getXmlParamParse(file, LOAD_INTERVAL_TIME, interval);
	}
	
	/**
	 * 
	 * 获取解析对象
	 * @param path				文件路径
	 * @param loadType			加载模式
	 * @return
	 * @see XmlParamParse#getXmlParamParse(File, int, long)
	 */
	public static XmlParamParse getXmlParamParse(String path, int loadType){
		return getXmlParamParse(new File(path), loadType, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取解析对象
	 * @param file				文件对象
	 * @param loadType			加载模式
	 * @return
	 * @see XmlParamParse#getXmlParamParse(File, int, long)
	 */
	public static XmlParamParse getXmlParamParse(File file, int loadType){
		return getXmlParamParse(file, loadType, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取缓存解析对象
	 * @param file				文件对象
	 * @param loadType			加载模式
	 * @param interval			间隔时间
	 * @return
	 * @see XmlParamParse
	 */
	public static XmlParamParse getXmlParamParse(File file, int loadType, long interval){
		// Keyed by getPath. The first caller's load type and interval stay, and later arguments
		// for the same path are ignored.
		String path = file.getPath();
		XmlParamParse xpp = null;
		lock.lock();
		try {
			xpp = XRO_MAP.get(path);
			if (xpp == null) {
				xpp = new XmlParamParse(file, loadType, interval);
				XRO_MAP.put(path, xpp);
			}
		} finally {
			lock.unlock();
		}
		return xpp;
	}

	@Override
	protected void readXml() {
		if (document != null) {
			Element rootElement = document.getRootElement();
			if (rootElement != null) {
				Iterator iter = rootElement.elementIterator();
				while (iter.hasNext()) {
					Element el = (Element) iter.next();
					// Only direct children of the root are read. An element without an id is keyed
					// by its tag name, otherwise by the trimmed id. For duplicate keys the last
					// element wins.
					String eid = el.attributeValue("id");
					if (StringUtil.isNullOrEmpty(eid)) 
						this.P_MAP.put(el.getName(), el.getText());
					else 
						this.P_MAP.put(eid.trim(), el.getText());
				}
			}
		}
	}
	
	@Override
	protected void clean() {
		if (!this.P_MAP.isEmpty()) 
			this.P_MAP.clear();
	}
}
