/*
 * Decides when a configuration file should be read again, keeping in lastTime either the file's
 * last seen modification time or the time of the last check, depending on the load type.
 */
package com.rallemex.common.io;

import java.io.File;

/** 
 * 
 * 名称：ConfigReader.java
 * 描述：配置读取
 *
 */ 
public class ConfigReader {

	/**
	 * 文件修改后读取
	 */
	public static final int LOAD_ON_TIME = 0;
	
	/**
	 * 首次读取
	 */
	public static final int LOAD_ONE_TIME = 1;
	
	/**
	 * 按间隔时间读取
	 */
	public static final int LOAD_INTERVAL_TIME = 2;
	
	/**
	 * 文件对象
	 */
	private File file;
	
	/**
	 * 读取类型
	 */
	private int loadType;
	
	/**
	 * 最后读取时间
	 */
	private long lastTime;
	
	/**
	 * 间隔时间，单位毫秒，默认5分钟
	 */
	private long interval = 5 * 60 * 1000;
	
	/**
	 * 是否需要读取
	 * @return
	 * @see ConfigReader
	 */
	public boolean needLoad(){
		boolean isNeedLoad = false;
		long fileModifiedTime = file.lastModified();
		//如果为LOAD_ONE_TIME，首次调用
		if (this.loadType == LOAD_ONE_TIME) {
			// lastTime stays 0 until the first call, so this mode answers true exactly once.
			if (lastTime == 0) {
				this.lastTime = fileModifiedTime;
				isNeedLoad = true;
			}
		} else if (this.loadType == LOAD_INTERVAL_TIME) {
			long currentTime = System.currentTimeMillis();
			// Here lastTime is the last check time: with the 5 minute default, a call 300001 ms
			// after the last check reloads if the file changed since then, and the check time
			// moves forward either way.
			if ((currentTime - this.lastTime) > this.interval) {
				if (fileModifiedTime >= this.lastTime)
					isNeedLoad = true;
				this.lastTime = currentTime;
			}
		} else {
			// Any other load type compares modification times; a missing file reports 0 and so
			// never triggers a load.
			if (fileModifiedTime > this.lastTime) {
				this.lastTime = fileModifiedTime;
				isNeedLoad = true;
			}
		}
		return isNeedLoad;
	}
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	public int getLoadType() {
		return loadType;
	}
	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
