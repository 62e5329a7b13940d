/*
 * Runs single cache operations against Redis through pooled Jedis connections. Every public method
 * has the same shape: count the attempt, pick the pool for the key, borrow a connection, run the
 * command, count the success, and hand the connection back in finally. A connection error returns
 * the connection as broken and rethrows. A missing pool throws a plain Exception, while a missing
 * connection or bad input gives -1 or null. Object values use byte keys made by getBytes, while
 * the hash and counter methods use the string key directly.
 */
package com.rallemex.common.redis;

import com.rallemex.common.util.ObjectUtil;

import java.util.Map;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class RedisClient extends Redis {
	private static final Logger log = Logger.getLogger(RedisClient.class);

	/**
	 * Returns the next value of a shared counter. A key created here starts at 10000000, so the
	 * first call gives 10000001 and the next 10000002. Returns -1 if no connection is available.
	 */
	public long getAutoIncrease(String key, int timeout) throws Exception {
		statisticsGet();
		if (log.isDebugEnabled()) {
			log.debug("获取自增长量：开始->" + key);
		}

		RedisPool pool = this.getRedisPool(key);
		Jedis jedis = null;

		// pool is non-null whenever the catch runs, because a JedisConnectionException can only
		// come from getResource or later.
		try {
			if (pool == null) {
				throw new Exception("获取缓存服务失败");
			}

			jedis = pool.getResource();
			if (jedis == null) {
				return -1L;
			}

			if (!jedis.exists(key)) {
				if (log.isDebugEnabled()) {
					log.debug("获取自增长量：初始化增长量...");
				}

				// seed a new counter with a fixed start value, unless another client seeded it first
				Long initRst = jedis.setnx(key, "10000000");
				// Only the client whose setnx created the key sets the expiry, so later callers do
				// not restart the lifetime. A timeout of 0 or less leaves the counter without
				// expiry.
				if (initRst == 1L && timeout > 0) {
					jedis.expire(key, timeout);
				}
			}

			// INCR is atomic on the server, so concurrent callers never get the same value, even
			// if several raced through the exists check.
			long incr = jedis.incr(key);

			if (log.isDebugEnabled()) {
				log.debug("获取自增长量：incr->" + incr);
			}

			statisticsGetSuccess();
			return incr;
		} catch (JedisConnectionException e) {
			// a connection that failed is not handed out again
			pool.releaseBroken(jedis);
			jedis = null;
			throw e;
		} finally {
			if (pool != null) {
				pool.release(jedis);
			}
		}
	}

	/**
	 * Stores an object under the byte form of the key. Returns 1 on success, and -1 when no
	 * connection is available, when the key or value cannot be turned into bytes, or when the
	 * server reply is not OK.
	 */
	public int setObject(String key, Object obj, int timeout) throws Exception {
		statisticsAdd();
		if (log.isDebugEnabled()) {
			log.debug("存储对象：key=" + key + ", obj=" + obj + ", timeout=" + timeout);
		}

		RedisPool pool = this.getRedisPool(key);
		Jedis jedis = null;

		try {
			if (pool == null) {
				throw new Exception("获取缓存服务失败");
			}

			jedis = pool.getResource();
			if (jedis == null) {
				return -1;
			}

			if (log.isDebugEnabled()) {
				log.debug("存储对象[" + pool.getHost() + ":" + pool.getPort() + "]：正在处理存储参数...");
			}

			byte[] keyBytes = this.getBytes(key);
			byte[] storageBytes = this.getBytes(obj);
			if (keyBytes == null || storageBytes == null) {
				return -1;
			}

			String rst = jedis.set(keyBytes, storageBytes);
			if (log.isDebugEnabled()) {
				log.debug("存储对象[" + pool.getHost() + ":" + pool.getPort() + "]：存储操作 ->" + rst);
			}

			if (!OK.equals(rst)) {
				return -1;
			}

			// The timeout is in seconds, as EXPIRE takes it. Zero or less keeps the value until it
			// is deleted.
			if (timeout > 0) {
				log.debug("存储对象[" + pool.getHost() + ":" + pool.getPort() + "]：正在设置失效时间...");
				jedis.expire(keyBytes, timeout);
			}

			this.statisticsAddSuccess();
		} catch (JedisConnectionException e) {
			// a connection that failed is not handed out again
			pool.releaseBroken(jedis);
			jedis = null;
			throw e;
		} finally {
			if (pool != null) {
				pool.release(jedis);
			}
		}

		return 1;
	}

	/**
	 * Deletes the key in the same byte form that setObject and getObject use, and returns 1 only
	 * when the server removed it.
	 */
	public int delete(String key) throws Exception {
		this.statisticsDelete();
		if (log.isDebugEnabled()) {
			log.debug("删除缓存对象：key=" + key);
		}

		RedisPool pool = this.getRedisPool(key);
		Jedis jedis = null;

		try {
			if (pool == null) {
				throw new Exception("获取缓存服务失败");
			}

			jedis = pool.getResource();
			if (jedis == null) {
				return -1;
			}

			if (log.isDebugEnabled()) {
				log.debug("删除缓存对象[" + pool.getHost() + ":" + pool.getPort() + "]：正在处理存储参数...");
			}

			byte[] keyBytes = this.getBytes(key);
			if (keyBytes == null) {
				return -1;
			}

			long d = jedis.del(keyBytes);
			if (log.isDebugEnabled()) {
				log.debug("删除缓存对象[" + pool.getHost() + ":" + pool.getPort() + "]：删除操作->" + d);
			}

			// DEL reports how many keys it removed, so 0 means the key was already absent; that
			// gives -1 without counting a success.
			if (d > 0L) {
				this.statisticsDeleteSuccess();
				return 1;
			}

			return -1;
		} catch (JedisConnectionException e) {
			// a connection that failed is not handed out again
			pool.releaseBroken(jedis);
			jedis = null;
			throw e;
		} finally {
			if (pool != null) {
				pool.release(jedis);
			}
		}
	}

	/**
	 * Returns the stored object, or null for a miss, a missing connection or a key that cannot be
	 * turned into bytes. Callers cannot tell these cases apart.
	 */
	public Object getObject(String key) throws Exception {
		this.statisticsGet();
		if (log.isDebugEnabled()) {
			log.debug("获取缓存对象：key=" + key);
		}

		RedisPool pool = this.getRedisPool(key);
		Jedis jedis = null;

		try {
			if (pool == null) {
				throw new Exception("获取缓存服务失败");
			}

			jedis = pool.getResource();
			if (jedis == null) {
				return null;
			}

			byte[] keyBytes = this.getBytes(key);
			if (keyBytes == null) {
				return null;
			}

			byte[] data = jedis.get(keyBytes);
			if (data == null) {
				return null;
			}

			if (log.isDebugEnabled()) {
				log.debug("获取缓存对象[" + pool.getHost() + ":" + pool.getPort() + "]：获取缓存对象成功");
			}

			// The success is counted once the bytes arrive, before ObjectUtil turns them back into
			// an object, so a failing conversion still counts as a hit.
			this.statisticsGetSuccess();
			return ObjectUtil.getObject(data);
		} catch (JedisConnectionException e) {
			// a connection that failed is not handed out again
			pool.releaseBroken(jedis);
			jedis = null;
			throw e;
		} finally {
			if (pool != null) {
				pool.release(jedis);
			}
		}
	}

	/**
	 * Writes one field of a hash under the string key. Returns 1 on success and -1 when no
	 * connection is available.
	 */
	public int hset(String key, String field, String value, int timeout) throws Exception {
		this.statisticsAdd();
		if (log.isDebugEnabled()) {
			log.debug("hash存储：key=" + key + ", field=" + field + ", value=" + value + ", timeout=" + timeout);
		}

		RedisPool pool = this.getRedisPool(key);
		Jedis jedis = null;

		try {
			if (pool == null) {
				throw new Exception("获取缓存服务失败");
			}

			jedis = pool.getResource();
			if (jedis == null) {
				return -1;
			}

			if (log.isDebugEnabled()) {
				log.debug("hash存储对象[" + pool.getHost() + ":" + pool.getPort() + "]：正在处理存储参数...");
			}

			Long rst = jedis.hset(key, field, value);
			if (log.isDebugEnabled()) {
				log.debug("hash存储对象[" + pool.getHost() + ":" + pool.getPort() + "]：存储操作 ->" + rst);
			}

			// HSET replies 1 for a new field and 0 for an overwritten one, and both pass this
			// check.
			if (rst < 0L) {
				return -1;
			}

			// EXPIRE applies to the whole hash and restarts its lifetime on each write that passes
			// a timeout.
			if (timeout > 0) {
				log.debug("hash存储对象[" + pool.getHost() + ":" + pool.getPort() + "]：正在设置失效时间...");
				jedis.expire(key, timeout);
			}

			this.statisticsAddSuccess();
		} catch (JedisConnectionException e) {
			// a connection that failed is not handed out again
			pool.releaseBroken(jedis);
			jedis = null;
			throw e;
		} finally {
			if (pool != null) {
				pool.release(jedis);
			}
		}

		return 1;
	}

	/**
	 * Writes all entries of map into the hash with one HMSET, then applies the optional expiry to
	 * the whole key. Returns 1 on an OK reply, otherwise -1.
	 */
	public int hmset(String key, Map<String, String> map, int timeout) throws Exception {
		this.statisticsAdd();
		if (log.isDebugEnabled()) {
			log.debug("hashmap存储：key=" + key + ", map=" + map + ", timeout=" + timeout);
		}

		RedisPool pool = this.getRedisPool(key);
		Jedis jedis = null;

		try {
			if (pool == null) {
				throw new Exception("获取缓存服务失败");
			}

			jedis = pool.getResource();
			if (jedis == null) {
				return -1;
			}

			if (log.isDebugEnabled()) {
				log.debug("hashmap存储对象[" + pool.getHost() + ":" + pool.getPort() + "]：正在处理存储参数...");
			}

			String rst = jedis.hmset(key, map);
			if (log.isDebugEnabled()) {
				log.debug("hashmap存储对象[" + pool.getHost() + ":" + pool.getPort() + "]：存储操作 ->" + rst);
			}

			if (!OK.equals(rst)) {
				return -1;
			}

			if (timeout > 0) {
				log.debug("hashmap存储对象[" + pool.getHost() + ":" + pool.getPort() + "]：正在设置失效时间...");
				jedis.expire(key, timeout);
			}

			this.statisticsAddSuccess();
		} catch (JedisConnectionException e) {
			// a connection that failed is not handed out again
			pool.releaseBroken(jedis);
			jedis = null;
			throw e;
		} finally {
			if (pool != null) {
				pool.release(jedis);
			}
		}

		return 1;
	}

	/**
	 * Reads one hash field. null covers both a missing field and a missing connection, and only a
	 * found value counts as a success.
	 */
	public String hget(String key, String field) throws Exception {
		this.statisticsGet();
		if (log.isDebugEnabled()) {
			log.debug("hash获取缓存对象：key=" + key + ", field=" + field);
		}

		RedisPool pool = this.getRedisPool(key);
		Jedis jedis = null;

		try {
			if (pool == null) {
				throw new Exception("获取缓存服务失败");
			}

			jedis = pool.getResource();
			if (jedis == null) {
				return null;
			}

			String data = jedis.hget(key, field);
			if (data == null) {
				return null;
			}

			if (log.isDebugEnabled()) {
				log.debug("hash获取缓存对象[" + pool.getHost() + ":" + pool.getPort() + "]：获取缓存对象成功");
			}

			this.statisticsGetSuccess();
			return data;
		} catch (JedisConnectionException e) {
			// a connection that failed is not handed out again
			pool.releaseBroken(jedis);
			jedis = null;
			throw e;
		} finally {
			if (pool != null) {
				pool.release(jedis);
			}
		}
	}

	/**
	 * Reads every field of the hash at key. A missing connection skips the block and reaches the
	 * final return null.
	 */
	public Map<String, String> hget(String key) throws Exception {
		this.statisticsGet();
		if (log.isDebugEnabled()) {
			log.debug("hash获取缓存对象：key=" + key);
		}

		RedisPool pool = this.getRedisPool(key);
		Jedis jedis = null;

		try {
			if (pool == null) {
				throw new Exception("获取缓存服务失败");
			}

			jedis = pool.getResource();
			if (jedis != null) {
				Map<String, String> map = jedis.hgetAll(key);
				// Redis keeps no empty hash, so an empty map means the key is missing: null, as for a miss.
				if (map != null && map.isEmpty())
					map = null;
				if (map != null) {
					this.statisticsGetSuccess();
				}

				return map;
			}
		} catch (JedisConnectionException e) {
			// a connection that failed is not handed out again
			pool.releaseBroken(jedis);
			jedis = null;
			throw e;
		} finally {
			if (pool != null) {
				pool.release(jedis);
			}
		}

		return null;
	}
}
