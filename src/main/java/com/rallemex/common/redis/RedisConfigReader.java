/*
 * Loads Redis pool and server settings from an XML file and hands them out as a RedisConfig. One
 * reader is cached per absolute file path in a static map, so callers asking for the same file
 * share that reader and its parsed result. getRedisConfig parses again whenever the inherited
 * needLoad check asks for it, and otherwise returns the config built by the last parse that
 * reached the root element. A servers element yields the node list, and each other known element
 * name sets one pool field.
 */
package com.rallemex.common.redis;

import com.rallemex.common.io.ConfigReader;
import com.rallemex.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class RedisConfigReader extends ConfigReader {

	/**
	 * Keyed by absolute path, so relative and absolute spellings of the same file share one
	 * reader; the map is only read or written while holding lock.
	 */
	private static Map<String, RedisConfigReader> RC_MAP = new HashMap<String, RedisConfigReader>();
	private static ReentrantLock lock = new ReentrantLock();

	private RedisConfig redisConfig;

	private RedisConfigReader(File file, int loadType) {
		this.setFile(file);
		this.setLoadType(loadType);
	}

	public static RedisConfigReader getRedisConfigReader(String path) {
		return getRedisConfigReader(new File(path));
	}

	public static RedisConfigReader getRedisConfigReader(File file) {
		String path = file.getAbsolutePath();
		RedisConfigReader rcf = null;
		// Lookup and insert sit under one lock, so two threads asking for a new path cannot each
		// create and store their own reader.
		lock.lock();
		try {
			rcf = RC_MAP.get(path);
			if (rcf == null) {
				rcf = new RedisConfigReader(file, LOAD_INTERVAL_TIME);
				RC_MAP.put(path, rcf);
			}
		} finally {
			lock.unlock();
		}
		return rcf;
	}

	/**
	 * Stays null until a parse reaches the root element; a parse that fails earlier leaves the
	 * previous result in place.
	 */
	public RedisConfig getRedisConfig() {
		if (this.needLoad()) {
			readXml();
		}
		return redisConfig;
	}

	private void readXml() {
		SAXReader reader = new SAXReader();
		// keep external entities and DTDs out of the parse
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		InputStream in = null;
		try {
			in = new FileInputStream(getFile());
			Document doc = reader.read(in);

			if (doc == null)
				return;
			Element root = doc.getRootElement();
			if (root == null)
				return;
			// A fresh object is built on each parse, so settings absent from the file take
			// RedisConfig's own values rather than those of an earlier load.
			this.redisConfig = new RedisConfig();
			Iterator iter = root.elementIterator();
			while (iter.hasNext()) {
				Element rcEL = (Element) iter.next();
				if (rcEL == null)
					continue;
				String rcELName = rcEL.getName();
				if (StringUtil.isNullOrEmpty(rcELName))
					continue;
				// Names are trimmed and matched case-sensitively; unknown names are ignored, and a
				// repeated element overwrites the value set by an earlier one.
				rcELName = rcELName.trim();
				if (rcELName.equals("servers")) {
					List<RedisNodeConfig> rncList = new ArrayList<RedisNodeConfig>();
					Iterator serIter = rcEL.elementIterator();
					while (serIter.hasNext()) {
						Element sEL = (Element) serIter.next();
						if (sEL == null)
							continue;
						String sELName = sEL.getName();
						if (StringUtil.isNullOrEmpty(sELName))
							continue;
						if ("server".equals(sELName.trim())) {
							String master = sEL.attributeValue("master");
							String bak = sEL.attributeValue("bak");
							String wStr = sEL.attributeValue("weight");
							String toStr = sEL.attributeValue("timeout");
							String password = sEL.attributeValue("password");
							String auto = sEL.attributeValue("auto");

							RedisNodeConfig rnc = new RedisNodeConfig();
							rnc.setBak(bak);
							rnc.setMaster(master);
							// Weight falls back to 1 and timeout to 2000, as in RedisNodeConfig.
							rnc.setWeight(StringUtil.toInt(wStr, 1));
							rnc.setTimeout(StringUtil.toInt(toStr, 2000));
							rnc.setAuto(StringUtil.toBoolean(auto, false));
							// An empty password attribute is treated like an absent one and leaves
							// the node's password unset.
							if (!StringUtil.isNullOrEmpty(password)) {
								rnc.setPassword(password);
							}
							rncList.add(rnc);
						}
					}
					// A later servers element replaces this list rather than adding to it.
					this.redisConfig.setServers(rncList);
					continue;
				}

				// Each conversion below is given a fallback alongside the text, such as 10000 for
				// maxActive and true for testWhileIdle.
				String rcELValue = rcEL.getText();
				if (rcELName.equals("maxActive")) {
					this.redisConfig.setMaxActive(StringUtil.toInt(rcELValue,
							10000));
					continue;
				}
				if (rcELName.equals("maxIdle")) {
					this.redisConfig.setMaxIdle(StringUtil.toInt(rcELValue, 100));
					continue;
				}
				if (rcELName.equals("minIdle")) {
					this.redisConfig.setMinIdle(StringUtil.toInt(rcELValue, 10));
					continue;
				}
				if (rcELName.equals("maxWait")) {
					this.redisConfig.setMaxWait(StringUtil.toLong(rcELValue,
							1000L));
					continue;
				}
				if (rcELName.equals("testOnBorrow")) {
					this.redisConfig.setTestOnBorrow(StringUtil.toBoolean(
							rcELValue, false));
					continue;
				}
				if (rcELName.equals("testOnReturn")) {
					this.redisConfig.setTestOnReturn(StringUtil.toBoolean(
							rcELValue, false));
					continue;
				}
				if (rcELName.equals("testWhileIdle")) {
					this.redisConfig.setTestWhileIdle(StringUtil.toBoolean(
							rcELValue, true));
					continue;
				}
				if (rcELName.equals("minEvictableIdleTimeMillis")) {
					this.redisConfig.setMinEvictableIdleTimeMillis(StringUtil
							.toLong(rcELValue, 60000L));
					continue;
				}
				if (rcELName.equals("numTestsPerEvictionRun")) {
					this.redisConfig.setNumTestsPerEvictionRun(StringUtil.toInt(
							rcELValue, -1));
					continue;
				}
				if (rcELName.equals("timeBetweenEvictionRunsMillis")) {
					this.redisConfig.setTimeBetweenEvictionRunsMillis(StringUtil
							.toLong(rcELValue, 30000L));
					continue;
				}
				// statisticsDir is stored as the raw, untrimmed element text.
				if (rcELName.equals("statisticsDir")) {
					this.redisConfig.setStatisticsDir(rcELValue);
					continue;
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including after the early returns for a null
			// document or root.
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
