package com.rallemex.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** 
 * 
 * 名称：PropertiesConfigReader.java
 * 描述：配置读取类
 *
 */ 
public class PropertiesConfigReader extends ConfigReader{
	
	/**
	 * 默认5分钟
	 */
	private static final long DEFAULT_INTERVAL = 5 * 60 * 1000;
	
	/**
	 * 本类缓存
	 */
	private static Map<String, PropertiesConfigReader> READER_MAP = new HashMap<String, PropertiesConfigReader>();
	
	/**
	 * 配置缓存
	 */
	private Map<String, String> CONFIG_MAP = new HashMap<String, String>();
	
	/**
	 * 并发锁对象
	 */
	private static final Lock lock = new ReentrantLock();
	
	/**
	 * 
	 * 私有构造
	 * @param file
	 * @param loadType
	 * @param interval
	 * @see PropertiesConfigReader
	 */
	private PropertiesConfigReader(File file, int loadType, long interval){
		setFile(file);
		setLoadType(loadType);
		setInterval(interval);
	}
	
	/**
	 * 
	 * 获取PropertiesConfigReader实例
	 * @param path					文件路径
	 * @return
	 * @see PropertiesConfigReader#getConfigReader(File, int, long)
	 */
	public static PropertiesConfigReader getConfigReader(String path){
		// Uses the defaults: reload on file change, with a 5 minute interval that this mode does
		// not use.
		return getConfigReader(new File(path), LOAD_ON_TIME, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取PropertiesConfigReader实例
	 * @param path					文件路径
	 * @param loadType				文件加载模式
	 * @return
	 * @see PropertiesConfigReader#getConfigReader(File, int, long)
	 */
	public static PropertiesConfigReader getConfigReader(String path, int loadType){
		return getConfigReader(new File(path), loadType, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取PropertiesConfigReader实例
	 * @param path					文件路径
	 * @param loadType				文件加载模式
	 * @param interval				间隔时间
	 * @return
	 * @see PropertiesConfigReader#getConfigReader(File, int, long)
	 */
	public static PropertiesConfigReader getConfigReader(String path, int loadType, long interval){
		return getConfigReader(new File(path), loadType, interval);
	}

	/**
	 * 
	 * 获取PropertiesConfigReader实例
	 * @param file					文件对象
	 * @return
	 * @see PropertiesConfigReader#getConfigReader(File, int, long)
	 */
	public static PropertiesConfigReader getConfigReader(File file){
		return getConfigReader(file, LOAD_ON_TIME, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取PropertiesConfigReader实例
	 * @param file					文件对象
	 * @param loadType				文件加载模式
	 * @return
	 * @see PropertiesConfigReader#getConfigReader(File, int, long)
	 */
	public static PropertiesConfigReader getConfigReader(File file, int loadType){
		return getConfigReader(file, loadType, DEFAULT_INTERVAL);
	}
	
	/**
	 * 
	 * 获取PropertiesConfigReader实例
	 * @param file					文件对象
	 * @param loadType				文件加载模式
	 * @param interval				间隔时间
	 * @return
	 * @see PropertiesConfigReader
	 */
	public static PropertiesConfigReader getConfigReader(File file, int loadType, long interval){
		// One instance per absolute path. The first request's load type and interval stay, and
		// later arguments for the same path are ignored.
		String path = file.getAbsolutePath();
		PropertiesConfigReader pcr = null;
		// The static lock guards only READER_MAP. Loading and reading CONFIG_MAP lock the reader itself.
		lock.lock();
		try {
			pcr = READER_MAP.get(path);
			if (pcr == null) {
				pcr = new PropertiesConfigReader(file, loadType, interval);
				READER_MAP.put(path, pcr);
			}
		} finally {
			lock.unlock();
		}
		return pcr;
	}
	
	/**
	 * 
	 * 获取值
	 * @param key
	 * @return
	 * @see PropertiesConfigReader#getConfigMap()
	 */
	public synchronized String getConfig(String key){ return this.getConfigMap().get(key);}
	
	/**
	 * 
	 * 获取值缓存map
	 * @return
	 * @see PropertiesConfigReader#loadConfig()
	 */
	public synchronized Map<String, String> getConfigMap(){
		//如果需要读取数据
		if (needLoad()) {
			//加载文件信息
			loadConfig();
		}
		// Returns the live cache, which is cleared and refilled in place on each reload that reads
		// the file.
		return this.CONFIG_MAP;
	}
	
	/**
	 * 
	 * 加载文件信息
	 */
	private void loadConfig(){
		// Every value is stored as its toString form. The old values are cleared only once the file
		// was read, so a file that can't be read leaves them in place.
		Properties prop = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(getFile());
			prop.load(in);	
			//清除缓存信息
			clean();
			for (Object key : prop.keySet())
				this.CONFIG_MAP.put(key.toString(), prop.get(key).toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
				if (prop != null) {
					prop.clone();
					prop = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * 清除缓存map
	 */
	private void clean(){
		if (!this.CONFIG_MAP.isEmpty()) 
			this.CONFIG_MAP.clear();
	}
}
