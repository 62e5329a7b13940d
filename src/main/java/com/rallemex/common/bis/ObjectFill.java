package com.rallemex.common.bis;

import com.rallemex.common.util.StringUtil;

import java.lang.reflect.Method;

/** 
 * 名称：ObjectFill.java
 * 描述：对象填充类
 *
 */ 
public class ObjectFill {
	
	/**
	 * 填充对象目标
	 */
	private Object object;

	/**
	 * 对象方法列表，反射获取
	 */
	private Method[] methods;
	
	/**
	 * 
	 * 初始化数据
	 * @param clazz		对象类
	 * @throws Exception
	 */
	public void init(Class<?> clazz)throws Exception{
		// newInstance needs an accessible no-argument constructor; every setValue call acts on
		// this one instance.
		this.object = clazz.newInstance();
		this.methods = clazz.getMethods();
	}

	/**
	 * 
	 * 设置对象
	 * @param field		方法名或标识名
	 * @param args		参数列表
	 * @throws Exception
	 */
	public void setValue(String field, Object... args)throws Exception{
		Method method = getSetterMethod(field);
		method.invoke(this.object, args);
	}

	/**
	 * 
	 * 获取对象
	 * @return		填充好的对象
	 * @see Object
	 */
	public Object getObject() {
		return object;
	}
	
	/**
	 * 
	 * 获取类方法
	 * @param field		方法名或标识名
	 * @return
	 * @throws Exception
	 * @see Method
	 */
	private Method getSetterMethod(String field)throws Exception{
		if (this.methods == null || this.methods.length == 0) 
			throw new Exception("对象未初始化");
		
		if (StringUtil.isNullOrEmpty(field)) 
			throw new Exception("方法标识不能为能空");
		
		field = field.trim();
		String methodName = "";
		int len = field.length();
		// The setter name comes from upper-casing only the first character, e.g. "userName" gives
		// "setUserName" and "x" gives "setX".
		methodName = String.valueOf(Character.toUpperCase(field.charAt(0)));
		methodName = "set" + methodName;
		if (len > 1) 
			methodName += field.substring(1);
		// Matches by name only, so among overloaded setters the first one getMethods returns is
		// used, whatever the argument types.
		for (Method method : this.methods) {
			String mName = method.getName();
			if (mName.equals(methodName)) 
				return method;
		}
		throw new Exception("方法" + methodName + "不存在");
	}
}
