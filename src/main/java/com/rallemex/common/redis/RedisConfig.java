/*
 * Each call to getJedisPoolConfig copies the ten pool fields into a new JedisPoolConfig, so a
 * setter called later affects only configs built after it. The servers list is null until
 * setServers runs.
 */
package com.rallemex.common.redis;

import java.util.List;

import redis.clients.jedis.JedisPoolConfig;

/**
 * Settings read by RedisConfigReader: the pool values, with the reader's fallbacks as defaults, and
 * the servers.
 */
public class RedisConfig {
	/**
	 * Upper bound on connections one pool holds open at once; the test config lowers it to 20.
	 */
	private int maxActive = 10000;
	private int maxIdle = 100;
	private int minIdle = 10;
	/**
	 * Milliseconds a borrow may wait for a free connection when all maxActive are in use.
	 */
	private long maxWait = 1000L;
	private boolean testOnBorrow = false;
	private boolean testOnReturn = false;
	/**
	 * The three eviction settings work together: every 30000 ms an idle-connection sweep runs, it
	 * tests idle connections, and any that have been idle for 60000 ms or more may be closed.
	 */
	private boolean testWhileIdle = true;
	private long minEvictableIdleTimeMillis = 60000L;
	/**
	 * In commons-pool a negative value means ceil(idle / |n|) tests per sweep, so -1 tests every
	 * idle connection; with 8 idle, ceil(8/1) = 8 are checked.
	 */
	private int numTestsPerEvictionRun = -1;
	private long timeBetweenEvictionRunsMillis = 30000L;
	private String statisticsDir;
	private List<RedisNodeConfig> servers;

	/**
	 * A new pool config carrying the ten pool values.
	 */
	public JedisPoolConfig getJedisPoolConfig() {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxActive(maxActive);
		config.setMaxIdle(maxIdle);
		config.setMinIdle(minIdle);
		config.setMaxWait(maxWait);
		config.setTestOnBorrow(testOnBorrow);
		config.setTestOnReturn(testOnReturn);
		config.setTestWhileIdle(testWhileIdle);
		config.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
		config.setNumTestsPerEvictionRun(numTestsPerEvictionRun);
		config.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
		return config;
	}

	public List<RedisNodeConfig> getServers() {
		return servers;
	}

	public void setServers(List<RedisNodeConfig> servers) {
		this.servers = servers;
	}

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	public void setMaxWait(long maxWait) {
		this.maxWait = maxWait;
	}

	public void setTestOnBorrow(boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public void setTestOnReturn(boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}

	public void setTestWhileIdle(boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}

	public void setNumTestsPerEvictionRun(int numTestsPerEvictionRun) {
		this.numTestsPerEvictionRun = numTestsPerEvictionRun;
	}

	public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
	}

	public void setStatisticsDir(String statisticsDir) {
		this.statisticsDir = statisticsDir;
	}
}
