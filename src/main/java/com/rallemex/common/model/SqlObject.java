/*
 * Holds a SQL query together with the class its rows map to, and derives the selected field names
 * from the query text on demand. getFields parses the query once and caches the list in fields,
 * and setSql does not clear that cache.
 */
package com.rallemex.common.model;

import com.rallemex.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SqlObject {
	private String sql;
	private Class<?> resultType;
	private List<String> fields;

	public List<String> getFields() {
		// Example: "SELECT id, name n FROM t" gives [id, n]. A "*" list leaves fields null, so the
		// query is parsed again on every call.
		if (fields == null && !StringUtil.isNullOrEmpty(sql)) {
			sql = sql.trim();
			int idx = sql.toUpperCase().indexOf(" FROM ");
			if (idx > 6) {
				// skip the leading "SELECT" keyword
				String fieldSrc = sql.substring(6, idx).trim();
				if (!"*".equals(fieldSrc)) {
					List<String> fieldComp = StringUtil.toList(fieldSrc, ",");
					if (fieldComp != null && !fieldComp.isEmpty()) {
						fields = new ArrayList<>();

						String[] fcArr;
						int len;
						for (String fcomp : fieldComp) {
							fcomp = fcomp.trim();
							fcArr = fcomp.split(" ");
							if (fcArr != null) {
								len = fcArr.length;
								// the last word is the field: the alias, or the column itself
								if (len > 0) {
									fields.add(fcArr[len - 1]);
								}
							}
						}
					}
				}
			}
		}

		return fields;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Class<?> getResultType() {
		return resultType;
	}

	public void setResultType(Class<?> resultType) {
		this.resultType = resultType;
	}

	/**
	 * An empty or null name clears the type, and an unknown name throws ClassNotFoundException.
	 */
	public void setResultType(String typeName) throws ClassNotFoundException {
		if (!StringUtil.isNullOrEmpty(typeName)) {
			this.resultType = Class.forName(typeName);
		} else {
			this.resultType = null;
		}
	}
}
