/*
 * Null-tolerant string helpers for blank checks, splitting, parsing with a fallback, and string
 * and byte conversion. The splitters and parsers all judge blank input with isNullOrEmpty and
 * return null or the default for it; parse errors print a stack trace and return the default, and
 * encoding errors give null. toStringArray and toIntegerArray build on toList, and the byte and
 * string converters fall back to UTF-8 when no encoding is given.
 */
package com.rallemex.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtil
{
	/**
	 * 是否空字符串
	 * @param inv
	 * @return
	 */
	public static boolean isNullOrEmpty(String inv)
	{
		// Trims only for the test, so "  " counts as empty while the value itself is never
		// changed.
		return (inv==null||"".equals(inv.trim()));
	}
	
	/**
	 * 转为List实例，若未包含分隔符，list只有1个元素
	 * @param inv
	 * @param seperator 分隔符
	 * @return
	 */
    public static List<String> toList(String inv,String seperator)
    {
    	// Stays null for a blank inv, so callers must check for null, not just for an empty list.
    	List<String> list=null;
    	
    	if(!isNullOrEmpty(inv))
    	{
	    	list=new ArrayList<String>();
			if(!isNullOrEmpty(seperator))
			{
				// StringTokenizer treats each character of seperator as a delimiter and drops
				// empty tokens: "a;b,,c" with ",;" gives [a, b, c].
				StringTokenizer stk=new StringTokenizer(inv,seperator);
				while(stk.hasMoreTokens()) {
					list.add(stk.nextToken());
				}
			}
			else
			{
				// A blank separator keeps the whole untrimmed input as one element.
				list.add(inv);
			}
    	}

		return list;
    }
    
    /**
    * 由分隔符号分隔的字符串转为String数组
    * @param inv
    * @param seperator
    * @return
    */
    public static String[] toStringArray(String inv,String seperator)
    {
    	List<String> list=toList(inv,seperator);
    	// The isEmpty check covers input made only of delimiters, such as ",," with ",", which
    	// returns null like blank input.
    	if(list!=null&&!list.isEmpty())
    	{
	    	int len=list.size();
	    	String[] arr=new String[len];
	    	for(int k=0;k<len;k++) {
	    		arr[k]=list.get(k);
	    	}
	    	return arr;
    	}
    	
    	return null;
    }
    
    /**
    * 由分隔符号分隔的字符串转为Integer数组
    * @param inv
    * @param seperator
    * @return
    */
    public static Integer[] toIntegerArray(String inv,String seperator)
    {
    	List<String> list=toList(inv,seperator);
    	if(list!=null&&!list.isEmpty())
    	{
	    	int len=list.size();
	    	Integer[] arr=new Integer[len];
	    	for(int k=0;k<len;k++) {
	    		// Tokens that do not parse become 0 rather than failing the whole array: "1,x,3"
	    		// gives [1, 0, 3].
	    		arr[k]=toInt(list.get(k),0);
	    	}
	    	
	    	return arr;
    	}
    	
    	return null;
    }
    
    /**
     * 转为整形
     * @param inv
     * @param defaultValue
     * @return
     */
    public static int toInt(String inv, int defaultValue)
    {
    	if(isNullOrEmpty(inv)) {
    		return defaultValue;
    	}
    	
    	int result;
    	try
    	{
    		// parseInt does not trim, so " 5" passes the blank check but fails here and yields
    		// defaultValue.
    		result = Integer.parseInt(inv);
    	}
    	catch (Exception e)
		{
			result = defaultValue;
			e.printStackTrace();
		}
    	
    	return result;
    }
    
    /**
     * 转为Long
     * @param inv
     * @param defaultValue
     * @return
     */
    public static long toLong(String inv, long defaultValue)
    {
    	if(isNullOrEmpty(inv)) {
    		return defaultValue;
    	}
    	
    	long result;
    	try
    	{
    		result = Long.parseLong(inv);
    	}
    	catch (Exception e)
		{
			result = defaultValue;
			// Besides the stack trace, prints the rejected input to standard output with no line
			// break.
			System.out.print("转换为整形错误："+inv);
			e.printStackTrace();
		}
    	
    	return result;
    }
    
    /**
     * 转为浮点
     * @param inv
     * @param defaultValue
     * @return
     */
    public static float toFloat(String inv, float defaultValue)
    {
      if(isNullOrEmpty(inv)) {
          return defaultValue;
      }
      
      float result;
      try
      {
          // Unlike parseInt, parseFloat ignores surrounding whitespace, so " 1.5" gives 1.5.
          result = Float.parseFloat(inv);
      }
      catch (Exception e)
        {
            result = defaultValue;
            e.printStackTrace();
        }
    	return result;
    }
    
    /**
     * 转为浮点
     * @param inv
     * @param defaultValue
     * @return
     */
    public static double toDouble(String inv, double defaultValue)
    {
      if(isNullOrEmpty(inv)) {
          return defaultValue;
      }
      
      double result;
      try
      {
          result = Double.parseDouble(inv);
      }
      catch (Exception e)
        {
            result = defaultValue;
            e.printStackTrace();
        }
    	return result;
    }
 
    /**
     * 转为布尔值
     * @param inv
     * @param defaultValue
     * @return
     */
    public static boolean toBoolean(String inv, boolean defaultValue)
    {
    	boolean result;
    	if(isNullOrEmpty(inv))
    	{
    		return defaultValue;
    	}

    	try
    	{
    		// parseBoolean never throws: only a case-insensitive "true" gives true, so "yes" or
    		// "1" yield false and defaultValue applies only to blank input.
    		result = Boolean.parseBoolean(inv);
    	}
    	catch (Exception e)
		{
			result = defaultValue;
			e.printStackTrace();
		}

    	return result;
    }
    
    /**
     * 获取字节数组(UTF-8)
     * @param inv
     * @return
     */
    public static byte[] getBytes(String inv) {
    	return getBytes(inv, "UTF-8");
    }
    
    /**
     * 获取字节数组
     * @param inv
     * @param encoding
     * @return
     */
    public static byte[] getBytes(String inv, String encoding)
    {
    	if(inv == null) {
    		return null;
    	}
    	
    	byte[] result;
    	// A blank encoding falls back to UTF-8; an unsupported encoding name makes the result
    	// null.
    	if(isNullOrEmpty(encoding))
    	{
    		result = getBytes(inv);
    	}
    	else
    	{
    		try
    		{
        		result = inv.getBytes(encoding);
        	}
        	catch (Exception e)
    		{
    			result = null;
    			e.printStackTrace();
    		}
    	}
    	return result;
    }
    
    /**
     * 将字节数组转化为字符串(UTF-8)
     * @param data
     * @return
     */
    public static String getString(byte[] data) {
    	return getString(data, "UTF-8");
    }
    
    /**
     * 将字节数组转化为字符串
     * @param data
     * @param encoding
     * @return
     */
    public static String getString(byte[] data, String encoding)
    {

    	String result;
    	if(isNullOrEmpty(encoding))
    	{
    		result = getString(data);
    	}
    	else
    	{
    		try
    		{
    			// A null data array throws here as well and is likewise turned into a null result.
    			result=new String(data,encoding);
        	}
        	catch (Exception e)
    		{
    			result = null;
    			e.printStackTrace();
    		}
    	}
    	
    	return result;
    }
}
