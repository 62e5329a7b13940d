/*
 * Buffers the lines still waiting to be written to one file, which is named by a directory and a
 * file name. addContent appends them in call order. getContentList returns the list object itself,
 * not a copy, so a caller that reads or clears it changes this buffer.
 */
package com.rallemex.common.bis;

import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * 名称：RecordEntity.java
 * 描述：一个文件待写入的内容缓存
 *
 */ 
public class RecordEntity {
	
	/**
	 * 写入目录
	 */
	private String recordFileDir;
	
	/**
	 * 文件名
	 */
	private String recordFileName;
	
	/**
	 * 待写入内容，按加入顺序
	 */
	private List<String> contentList = new ArrayList<String>();
	
	public void addContent(String content){ this.contentList.add(content);}

	public List<String> getContentList() {
		return contentList;
	}

	public String getRecordFileDir() {
		return recordFileDir;
	}

	public void setRecordFileDir(String recordFileDir) {
		this.recordFileDir = recordFileDir;
	}

	public String getRecordFileName() {
		return recordFileName;
	}

	public void setRecordFileName(String recordFileName) {
		this.recordFileName = recordFileName;
	}
}
