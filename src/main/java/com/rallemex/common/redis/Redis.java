/*
 * Base for cache clients: it finds the connection pool for a key, turns values into bytes, and
 * forwards operation counts to the shared statistics object held by RedisManager. Each counting
 * helper looks that object up again on every call and does nothing when none is set, so counting
 * is optional.
 */
package com.rallemex.common.redis;

import com.rallemex.common.util.ObjectUtil;

import java.io.Serializable;

public abstract class Redis {
	protected static final String OK = "OK";

	protected RedisPool getRedisPool(String key) {
		return RedisManager.getInstance().getRedisPool(key);
	}

	/**
	 * Returns null for null or non-Serializable objects, which callers treat as a failed store or
	 * lookup rather than as an error.
	 */
	protected byte[] getBytes(Object obj) throws Exception {
		return obj != null && obj instanceof Serializable ? ObjectUtil.getBytes(obj) : null;
	}

	protected void statisticsAdd() {
		AbstractRedisStatistics sttcs = getStatistics();
		if (sttcs != null) {
			sttcs.add();
		}

	}

	protected void statisticsAddSuccess() {
		AbstractRedisStatistics sttcs = getStatistics();
		if (sttcs != null) {
			sttcs.addSuccess();
		}

	}

	protected void statisticsDelete() {
		AbstractRedisStatistics sttcs = getStatistics();
		if (sttcs != null) {
			sttcs.delete();
		}

	}

	protected void statisticsDeleteSuccess() {
		AbstractRedisStatistics sttcs = getStatistics();
		if (sttcs != null) {
			sttcs.deleteSuccess();
		}

	}

	protected void statisticsGet() {
		AbstractRedisStatistics sttcs = getStatistics();
		if (sttcs != null) {
			sttcs.get();
		}

	}

	protected void statisticsGetSuccess() {
		AbstractRedisStatistics sttcs = getStatistics();
		if (sttcs != null) {
			sttcs.getSuccess();
		}

	}

	protected void statisticsUpdate() {
		AbstractRedisStatistics sttcs = getStatistics();
		if (sttcs != null) {
			sttcs.update();
		}

	}

	protected void statisticsUpdateSuccess() {
		AbstractRedisStatistics sttcs = getStatistics();
		if (sttcs != null) {
			sttcs.updateSuccess();
		}

	}

	private AbstractRedisStatistics getStatistics() {
		return RedisManager.getInstance().getStatistics();
	}
}
