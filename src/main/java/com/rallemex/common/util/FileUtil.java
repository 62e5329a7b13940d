/*
 * Resolves relative paths to absolute ones and appends text lines to files. getPath resolves a
 * relative path against the classpath root and caches the answer per input in a static map, so
 * repeat calls skip the lookup. The String-based writeLine prepares the target directory and hands
 * a File to the second overload, which opens it in append mode, writes one line and closes it.
 */
package com.rallemex.common.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class FileUtil
{
	/**
	 * Maps each path as passed in to its resolved absolute path; blank keys are never stored, so
	 * they always resolve to null.
	 */
	private static Map<String,String> PATH_MAP = new HashMap<String,String>();
	
	public static String getPath(String relativePath)
	{
		String path = PATH_MAP.get(relativePath);
		if(path == null && !StringUtil.isNullOrEmpty(relativePath))
		{
			File file = new File(relativePath);
	        if(file.isAbsolute()) {
	        	path = relativePath;
		    } else {
		    	// Relative paths are resolved against the classpath root, not the working
		    	// directory.
		    	String proPath = FileUtil.class.getResource("/").getPath();
		    	file = new File(proPath, relativePath);
			    path = file.getAbsolutePath();
		    }
	        PATH_MAP.put(relativePath, path);
		}
        return path;
	}
	
	public static void writeLine(String targetDir, String fileName ,String content ) throws Exception 
	{
        File target =null;
        if (!StringUtil.isNullOrEmpty(targetDir)) 
        {
            File file = new File(targetDir);
            // An existing regular file at targetDir makes the call return without writing
            // anything.
            if (file.isFile())
                return ;
            
            if (!file.exists())
                file.mkdirs();
            
            target = new File(targetDir, fileName);
        } 
        else 
        {
            target = new File(fileName);
        }
        
        writeLine(target, content);
    }
	
	
	public static void writeLine(File file, String content) throws Exception 
    {
		synchronized (file) 
		{
	        if (file != null) 
	        {
	            FileWriter fwrite = null;
	            PrintWriter pwrite = null;
	            try 
	            {
	                // Append mode keeps earlier lines; println adds the platform line separator
	                // after content.
	                fwrite = new FileWriter(file,true);
	                pwrite =new PrintWriter(fwrite);
	                pwrite.println(content);
	                pwrite.flush();
	            } 
	            finally 
	            {
	                if (pwrite != null) 
	                {
	                    pwrite.close();
	                    pwrite = null;
	                }
	                
	                if (fwrite != null) 
	                {
	                    fwrite.close();
	                    fwrite = null;
	                }
	            }
	        }
		}
    }
}
