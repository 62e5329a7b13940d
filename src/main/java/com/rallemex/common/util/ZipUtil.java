/*
 * Extracts zip archives into a directory and packs a file or a directory tree into one archive.
 * unzip walks the archive entries, checks that each resolves inside the canonical output
 * directory, then creates folders or copies entry bytes through a BUFFER-sized array. zip opens
 * one ZipOutputStream and hands it, with one shared buffer, to the recursive private zip, which
 * names entries by joining parent folder names with "/" and writes each file's bytes under its
 * entry.
 */
package com.rallemex.common.util;

import java.io.IOException;

public class ZipUtil
{
	/**
	 * Chunk size in bytes for each copy loop and for the buffered streams given an explicit size.
	 */
	private static final int BUFFER = 2048;
	
    /**
     * 解压文件
     * @param zipFilePath  压缩文件路径
     * @param outDir  输出路径
     * @throws java.io.IOException
     */
    public static void unzip(String zipFilePath, String outDir) throws IOException
    {
    	unzip(new java.io.File(zipFilePath),new java.io.File(outDir));
    }
    
    /**
     * 解压文件
     * @param zip  压缩文件
     * @param outFile  输出路径
     * @throws IOException
     */
    @SuppressWarnings("rawtypes")
	public static void unzip(java.io.File zip, java.io.File outFile) throws IOException
    {
    	if(zip==null) {
    		return;
    	}
    	
    	// Without outFile, entries go next to the archive in its parent directory; a parentless
    	// path falls back to the working directory.
    	String outDir=zip.getParent();
    	if(outFile!=null) {
    		outDir=outFile.getPath();
    	}
    	
    	// canonical output directory, used to reject entries that escape it
    	String baseDir=new java.io.File(outDir==null?".":outDir).getCanonicalPath();
    	// The trailing separator stops a sibling such as /data/out2 from passing the prefix test
    	// for /data/out.
    	if(!baseDir.endsWith(java.io.File.separator)) {
    		baseDir=baseDir+java.io.File.separator;
    	}
    	
    	java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zip);  
    	try
    	{
	        java.util.Enumeration emu = zipFile.entries();
	        
	        while (emu.hasMoreElements())
	        {
	            java.util.zip.ZipEntry entry = (java.util.zip.ZipEntry) emu.nextElement();
	            
	            java.io.File file=new java.io.File(outDir,entry.getName());
	            String entryPath=file.getCanonicalPath();
	            // An entry name such as "../x" resolves outside baseDir and aborts the whole
	            // extraction, while entries already written stay on disk. The second test admits
	            // an entry that resolves to baseDir itself, such as "./".
	            if(!entryPath.startsWith(baseDir)&&!(entryPath+java.io.File.separator).equals(baseDir)) {
	            	throw new IOException("Zip entry outside of target directory: "+entry.getName());
	            }
	            
	            if(!entry.isDirectory())
	            {
	            	// Parent folders are created here because archives need not contain directory
	            	// entries.
	            	mkdirs(file.getParentFile());
	            	
	            	java.io.BufferedInputStream bis=null;
	            	java.io.BufferedOutputStream bos=null;
	            	
	            	try
	            	{
	            		bis=new java.io.BufferedInputStream(zipFile.getInputStream(entry));
	                	bos = new java.io.BufferedOutputStream(new java.io.FileOutputStream(file), BUFFER);
	                    int count;
	                    byte data[] = new byte[BUFFER];
	                    while ((count = bis.read(data, 0, BUFFER)) != -1)
	                    {
	                        bos.write(data, 0, count);
	                    }
	                    bos.flush();
	            	}
	            	finally
	            	{
	            		if(bos!=null) 
	            		{
	            			bos.close();
	            			bos=null;
	            		}
	            		
	            		if(bis!=null) 
	            		{
	            			bis.close();
	            			bis=null;
	            		}
	            	}
	            }
	            else
	            {
	            	// Directory entries, whose names end in "/", only create the folder.
	            	mkdirs(file);
	            }
	        }
    	}
    	finally
    	{
    		zipFile.close();
    	}
    }
    
    /**
     * 压缩文件
     * @param inDir  输入目录
     * @param outFile  输出文件
     * @throws IOException
     */
    public static void zip(String inDir, String outFile) throws IOException
    {
    	zip(new java.io.File(inDir),new java.io.File(outFile));
    }
    
    
    /**
     * 压缩文件
     * @param inFile  输入目录
     * @param outFile  输出文件
     * @throws IOException
     */
	public static void zip(java.io.File inFile, java.io.File outFile) throws IOException
	{
		java.util.zip.ZipOutputStream out =null;
		
		try
		{
			// A missing input returns before outFile is opened, so no archive is created.
			if((inFile==null)||!inFile.exists()) {
				return;
			}
			
			out=new java.util.zip.ZipOutputStream(
	    			new java.io.BufferedOutputStream(new java.io.FileOutputStream(outFile)));
			
			byte data[] = new byte[BUFFER];
			if(inFile.isDirectory())
			{
				// The directory's own name is not stored: for data holding a.txt and sub/b.txt the
				// entries are a.txt and sub/b.txt.
				java.io.File[] files=inFile.listFiles();
		    	// An empty or unreadable directory produces an archive with no entries.
		    	if(files!=null&&files.length!=0) {
			    	for(java.io.File file:files) {
			    		zip(null, file, out, data);
			    	}
		    	}
			}
			else
			{
				zip(null, inFile, out, data);
			}
	    	
	    	out.closeEntry();
		}
		finally
    	{
			if(out!=null) 
    		{
    			out.close();
    			out=null;
    		}
    	}
	}
	
    private static void mkdirs(java.io.File file)
    {
    	if(file != null && !file.exists())
    	{
    		file.mkdirs();
    	}
    }
	
   	/**
   	 * folder is the entry-name prefix for inFile, joined with "/", as zip entry names are on every
   	 * platform.
   	 */
   	private static void zip(String folder, java.io.File inFile, java.util.zip.ZipOutputStream out, 
   			byte[] buffer) throws IOException
   	{
   		if(inFile==null) {
   			return;
   		}
   		
   		String folderName=inFile.getName();
   		if(!StringUtil.isNullOrEmpty(folder)) {
   			folderName=folder+"/"+folderName;
   		}
		
		if(inFile.isDirectory())
		{
			java.io.File[] files=inFile.listFiles();
	    	// An empty folder is stored as an entry ending in "/" so unzip recreates it; a folder
	    	// with content needs no entry of its own.
	    	if(files==null||files.length==0)
	    	{
	    		out.putNextEntry(new java.util.zip.ZipEntry(folderName+"/"));
	    		out.closeEntry();
	    	    return;
	    	}
	    	
	    	for(java.io.File file:files)
	    	{
	    		zip(folderName, file, out, buffer);
	    	}
		}
		else
		{
        	// Callers pass the one BUFFER-sized array so it is reused across the recursion; the
        	// read below assumes room for at least BUFFER bytes.
        	if(buffer==null) {
        		buffer = new byte[BUFFER];
        	}
        	
        	out.putNextEntry(new java.util.zip.ZipEntry(folderName));
        	
        	java.io.BufferedInputStream bis=null;
        	try
        	{
        		bis=new java.io.BufferedInputStream(
            			new java.io.FileInputStream(inFile), BUFFER);
        		int count;
        		while ((count = bis.read(buffer, 0, BUFFER)) != -1) {
        			out.write(buffer, 0, count);
        		}
        		out.closeEntry();
        	}
        	finally
        	{
        		if(bis!=null) 
        		{
        			bis.close();
        			bis=null;
        		}
        	}
		}
   	}
}
