/*
 * Converts between objects, byte arrays and files. getBytes(Object) turns a value into bytes by
 * Java serialization and getObject reverses that; getBytes(File) reads a whole file into memory
 * and getFile writes bytes out to a path. Each method closes its streams in a finally block, so
 * they are closed even when a read or write throws.
 */
package com.rallemex.common.util;

import java.io.File;

public class ObjectUtil
{
	public static byte[] getBytes(Object obj) throws Exception
    {
    	if(obj == null) {
    		return null;
    	}
    	
    	// Strings become raw UTF-8 bytes rather than a serialization stream, so they are read back
    	// with StringUtil.getString, not getObject.
    	if(obj instanceof java.lang.String) {
    		return StringUtil.getBytes(obj.toString());
    	}
    	
    	// Values that are neither strings nor Serializable yield null instead of an exception.
    	if(!(obj instanceof java.io.Serializable))
    	{
    		return null;
    	}
    	
	    java.io.ByteArrayOutputStream bout=new java.io.ByteArrayOutputStream();
	    java.io.ObjectOutputStream oout=null;
	    
	    try
	    {
	    	oout=new java.io.ObjectOutputStream(bout);
	    	oout.writeObject(obj);
	    	return bout.toByteArray(); 	
	    }
	    finally
	    {
	    	if(oout!=null) 
		    {
			    oout.close();
			    oout=null;
		    }
	    	if(bout!=null) 
		    {
			    bout.close();
			    bout=null;
		    }
	    }
    }

	public static byte[] getBytes(File file) throws Exception 
	{
        java.io.FileInputStream in = null;
        java.io.ByteArrayOutputStream out = null;
        
        try 
        {
            in = new java.io.FileInputStream(file);
            out= new java.io.ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes three reads
            // of 1024, 1024 and 452 bytes.
            byte[] b = new byte[1024];
            int n = -1;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            
            return out.toByteArray();
        } 
        finally 
        {
        	if(out != null) 
        	{
    			out.close();
    			out = null;
    		}
            if(in != null) 
            {
    			in.close();
    			in = null;
    		}
        } 
    }
	
	public static File getFile(byte[] bytes, String filePath) throws Exception 
	{
        java.io.BufferedOutputStream out = null;
        java.io.FileOutputStream fout = null;
        
        try 
        {
        	java.io.File file = new java.io.File(filePath);
        	// An existing file at filePath is overwritten, not appended to.
        	fout = new java.io.FileOutputStream(file);
        	out = new java.io.BufferedOutputStream(fout);
            out.write(bytes);
            return file;
        } 
        finally 
        {
			if (out != null) 
			{
				out.close();
				out = null;
			}
			if(fout != null) 
			{
				fout.close();
				fout = null;
			}
		}
    }
	
	
	public static Object getObject(byte[] bytes) throws Exception
    {
    	// Null or zero-length input gives null before any stream is opened.
    	if(bytes==null||bytes.length==0) {
    		return null;
    	}
    	
    	java.io.ByteArrayInputStream bins=new java.io.ByteArrayInputStream(bytes);
    	java.io.ObjectInputStream oin=null;
    	
    	try
    	{
    		oin=new java.io.ObjectInputStream(bins);
            return oin.readObject();
    	}
    	finally
    	{
    		if(oin!=null) 
    		{
        		oin.close();
        		oin=null;
    		}
    		
    		if(bins!=null) 
    		{
	    		bins.close();
	    		bins=null;
    		}
    	}
    }
}
