package com.rallemex.common.bis;

import com.rallemex.common.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 
 * 名称：WriteManager.java
 * 描述：文件写入管理类，作缓存作用
 *
 */ 
public class WriteManager {
	
	/**
	 * 最大数字
	 */
	private static final int MAX_COUNT = 1000;
	
	/**
	 * 间隔时间
	 */
	private static final long INTERVAL_TIME = 5 * 60 * 1000;
	
	/**
	 * 写入管理类单例
	 */
	private static WriteManager instance = new WriteManager();
	
	/**
	 * 内容缓存数据
	 */
	private Map<String, RecordEntity> recordMap;
	 
	/**
	 * 最后一次写入时间
	 */
	private long lastTime;
	
	/**
	 * 影响次数
	 */
	private int count;
	
	private WriteManager(){
		this.recordMap = new HashMap<String, RecordEntity>();
		// Content still buffered when the process ends is written then, so it is not lost.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				synchronized (WriteManager.this) {
					try {
						write();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 
	 * 写入管理类
	 * @return
	 * @see WriteManager
	 */
	public static WriteManager getInstance(){ return instance;}
	
	/**
	 * 
	 * 写内容
	 * @param targetDir			写入目录
	 * @param fileName			文件名
	 * @param content			内容
	 * @throws Exception
	 * @see WriteManager#write(String, String, String, boolean)
	 */
	public synchronized void write(String targetDir, String fileName, String content)throws Exception{
		write(targetDir, fileName, content, false);
	}
	
	/**
	 * 
	 * 写内容，可根据规则写入，也可强制写入
	 * @param targetDir			写入目录
	 * @param fileName			文件名
	 * @param content			内容
	 * @param isImmediately		是否立即写入
	 * @throws Exception
	 */
	public synchronized void write(String targetDir, String fileName, String content, boolean isImmediately)throws Exception{
		// An empty file name or empty content is ignored and is not counted.
		if (StringUtil.isNullOrEmpty(fileName) || StringUtil.isNullOrEmpty(content)) return ;
		// A null directory still makes a key, since concatenation turns it into "null". The path
		// separator joins the two, so only names of the same file share a key.
		String key = targetDir + File.separator + fileName;
		if (this.recordMap.containsKey(key))
			this.recordMap.get(key).addContent(content);
		else {
			RecordEntity rentity = new RecordEntity();
			rentity.setRecordFileDir(targetDir);
			rentity.setRecordFileName(fileName);
			rentity.addContent(content);
			this.recordMap.put(key, rentity);
		}
		// Counts calls, not files or lines, so 1000 buffered calls force a flush.
		count++;
		long currentTime = System.currentTimeMillis();
		
		if (isImmediately) {
			write();
		} else {
			// lastTime starts at 0, so the first non-immediate call always flushes. After that,
			// content waits until a call arrives at least 300000 ms (5 minutes) after the last
			// flush.
			if (count >= MAX_COUNT)
				write();
			else if ((currentTime - this.lastTime) >= INTERVAL_TIME)
				write();
		}
	}
	
	/**
	 * 
	 * 写入
	 * @throws Exception
	 */
	private void write()throws Exception{
		// Runs only from the synchronized write or the shutdown hook, which hold the lock that guards
		// recordMap, count and lastTime. If a file write throws, the clearing below is skipped and
		// every entry stays buffered for the next flush.
		for (Iterator<String> iterator = this.recordMap.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			RecordEntity entity = this.recordMap.get(key);
			if (entity != null)
				write(entity.getRecordFileDir(), entity.getRecordFileName(), entity.getContentList());
		}
		this.recordMap.clear();
		this.count = 0;
		this.lastTime = System.currentTimeMillis();
	}

	/**
	 * 
	 * 写IO操作
	 * @param targetDir			写入路径
	 * @param fileName			文件名
	 * @param contentList		内容列表
	 * @throws Exception
	 * @see WriteManager#write(File, List)
	 */
	private void write(String targetDir, String fileName, List<String> contentList)throws Exception{
		File target = null;
		if (!StringUtil.isNullOrEmpty(targetDir)) {
			File file = new File(targetDir);
			// If a regular file exists at the directory path, this entry's content is dropped
			// without error.
			if (file.isFile())
				return;
			if (!file.exists()) 
				file.mkdirs();
			target = new File(targetDir, fileName);
		} else {
			target = new File(fileName);
		}
		write(target, contentList);
	}
	
	/**
	 * 
	 * 真正写操作
	 * @param file				写入文件
	 * @param contentList		写入内容
	 * @throws Exception
	 */
	private void write(File file, List<String> contentList)throws Exception{
		if (null == file) return ;
		FileWriter fwrite = null;
		PrintWriter pwrite = null;
		try {
			// Opens in append mode, so each flush adds to the end of the file.
			fwrite = new FileWriter(file, true);
			pwrite = new PrintWriter(fwrite);
			for (String content : contentList)
				pwrite.println(content);
			pwrite.flush();
		} finally {
			if (null != pwrite) {
				pwrite.close();
				pwrite = null;
			}
			if (null != fwrite) {
				fwrite.close();
				fwrite = null;
			}
		}
	}
}
