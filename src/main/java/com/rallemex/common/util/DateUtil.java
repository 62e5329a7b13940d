/*
 * Formats the current time with a SimpleDateFormat pattern in the default time zone, either a
 * caller-given pattern or a fixed day or hour pattern.
 */
package com.rallemex.common.util;

public class DateUtil
{
	public static final String PATTERN = "yyyyMMdd";
	
	
	public static String getFormatDate(String pattern)
	{
		java.text.SimpleDateFormat format=new java.text.SimpleDateFormat(pattern);
		return format.format(new java.util.Date());
	}
	
    public static String getSimpleDate() {
    	return getFormatDate(PATTERN);
	}
    
    public static String getSimpleHour() {
    	return getFormatDate("yyyyMMddHH");
	}
}
