/*
 * Picks a Redis connection pool for a key from a fixed set of weighted server nodes, and steers
 * around nodes whose pool is unavailable. A single shared instance is filled by init from a config
 * file; until then getRedisPool returns null. Keys are hashed with MurmurHash and mapped onto
 * nodes either through weight ranges over 0..WEIGHT_SEED or by plain modulo. healthNodes mirrors
 * nodes with failed entries nulled out, and the synchronized helpers keep it and healthNodeTotal
 * in step.
 */
package com.rallemex.common.redis;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.util.MurmurHash;

public class RedisManager {
	private static final Logger log = Logger.getLogger(RedisManager.class);
	private static final int WEIGHT_SEED = 100000;
	private RedisNode[] nodes;
	private int nodeTotal;
	private int[] weights;
	private int[] weightRanges;
	/**
	 * Same indexes as nodes; a slot is null while that node counts as failed, and healthNodeTotal
	 * counts the non-null slots.
	 */
	private RedisNode[] healthNodes;
	private int healthNodeTotal;
	private boolean isRedisInited = false;
	private AbstractRedisStatistics statistics;

	private RedisManager() {
	}

	private static class RMSingletonHolder {
		public static RedisManager instance = new RedisManager();
	}

	public static RedisManager getInstance() {
		return RMSingletonHolder.instance;
	}

	public boolean init(String cfgPath) {
		return init(new File(cfgPath));
	}

	public boolean init(File cfgFile) {
		log.info("初始化缓存：config=" + cfgFile.getPath());
		RedisConfigReader configReader = RedisConfigReader
				.getRedisConfigReader(cfgFile);
		log.info("初始化缓存：正在解释配置文件...");
		RedisConfig config = configReader.getRedisConfig();
		if (config != null) {
			log.info("初始化缓存：配置文件解释完成");
			JedisPoolConfig jpcof = config.getJedisPoolConfig();

			List<RedisNodeConfig> rncList = config.getServers();
			if (rncList != null && !rncList.isEmpty()) {
				log.info("初始化缓存：正在解释缓存服务器参数...");
				this.nodeTotal = rncList.size();
				nodes = new RedisNode[nodeTotal];
				weights = new int[nodeTotal];

				for (int k = 0; k < nodeTotal; k++) {
					nodes[k] = new RedisNode(jpcof, rncList.get(k));
					weights[k] = rncList.get(k).getWeight();
				}

				log.info("初始化缓存：正在处理缓存服务器权重...");
				// Weights must be filled before this call, since proccessWeights reads them to
				// build weightRanges.
				proccessWeights();
				healthNodes = new RedisNode[nodeTotal];
				for (int m = 0; m < nodeTotal; m++) {
					healthNodes[m] = nodes[m];
				}
				healthNodeTotal = nodeTotal;
				log.info("初始化缓存：初始化完成");
				isRedisInited = true;
			} else {
				log.error("初始化缓存：解释缓存服务器参数错误");
			}
		} else {
			log.error("初始化缓存：配置文件解释错误");
		}
		// On a failed parse or empty server list the flag keeps whatever value an earlier init
		// set.
		return isRedisInited;
	}

	public RedisPool getRedisPool(String key) {
		if (log.isDebugEnabled()) {
			log.debug("获取缓存节点：key=" + key);
		}
		if (nodes == null) {
			log.error("获取缓存节点：缓存未初始化");
			return null;
		}

		int nodeIndex = getPoolIndex(key);
		if (log.isDebugEnabled()) {
			log.debug("获取缓存节点：节点序号->" + nodeIndex);
		}

		RedisNode node = nodes[nodeIndex];
		RedisPool pool = node.getRedisPool();
		if (pool != null) {
			// A node whose pool answers again is put back in the health set; addHealthNode repeats
			// this check under its lock.
			if (healthNodes[nodeIndex] == null)
				addHealthNode(nodeIndex, node);
			if (log.isDebugEnabled()) {
				log.debug("获取缓存节点：获取节点成功->[" + pool.getHost() + ":" + pool.getPort() + "]");
			}
			return pool;
		}
		log.error("获取缓存节点：节点故障，获取健康节点");
		removeHealthNode(nodeIndex);
		// The search starts at the next index, wraps to 0 past the end, and returns null once no
		// healthy node is left.
		return getHealthPool(nodeIndex + 1);
	}

	public boolean isInited() {
		return this.isRedisInited;
	}

	public void shutdown() {
		if (nodes == null)
			return;
		for (int k = 0; k < nodeTotal; k++) {
			nodes[k].shutDown();
		}
	}

	// maps the key hash onto a node, by weight range if weights were set up
	private int getPoolIndex(String key) {
		// Masking clears the sign bit, so the modulo results below are never negative.
		long hash = MurmurHash.MURMUR_HASH.hash(key) & Long.MAX_VALUE;
		if (nodeTotal > 1) {
			if (weightRanges != null) {
				// With ranges 0, 25000, 75000, 100000 a value of 60000 falls in [25000, 75000) and
				// picks node 1; a zero-weight node has an empty range and is skipped.
				int range = (int) (hash % WEIGHT_SEED);
				for (int k = 0; k < nodeTotal; k++) {
					int wr1 = weightRanges[k];
					int wr2 = weightRanges[k + 1];
					if (wr1 == wr2)
						continue;
					if (wr1 <= range && range < wr2)
						return k;
				}
				// The hash is never negative, so this is not reached while the ranges cover [0, WEIGHT_SEED).
				return 0;
			} else {
				return (int) (hash % nodeTotal);
			}
		}
		return 0;
	}

	// walks the health nodes from index onwards, wrapping around, until one has a pool
	private synchronized RedisPool getHealthPool(int index) {
		index = index >= nodeTotal ? 0 : index;
		if (healthNodeTotal == 0)
			return null;
		RedisNode node = healthNodes[index];
		if (node != null) {
			RedisPool pool = node.getRedisPool();
			if (pool != null)
				return pool;
			// Each pass returns a pool, removes a node and lowers healthNodeTotal, or skips a null
			// slot, so the recursion stops once the total reaches 0; the lock is reentrant, so
			// these nested synchronized calls do not block.
			removeHealthNode(index);
		}
		return getHealthPool(index + 1);
	}

	// splits 0..WEIGHT_SEED into consecutive ranges sized by each node's weight
	private void proccessWeights() {
		if (weights == null)
			return;
		int weightTotal = 0;
		for (int k = 0; k < nodeTotal; k++) {
			weightTotal += weights[k];
		}
		// If the weights sum to 0 or less, weightRanges stays null and getPoolIndex falls back to
		// modulo.
		if (weightTotal > 0) {
			// Weights 1, 2, 1 give a total of 4 and div 25000, so the ranges become 0, 25000,
			// 75000, 100000.
			int div = Math.round((float) ((double) WEIGHT_SEED / weightTotal));
			div = div < 1 ? 1 : div;

			weightRanges = new int[nodeTotal + 1];
			weightRanges[0] = 0;
			int wCount = 0;
			for (int k = 0; k < nodeTotal; k++) {
				if (weights[k] > 0) {
					weightRanges[k + 1] = weightRanges[k] + div * weights[k];
				} else {
					weightRanges[k + 1] = weightRanges[k];
				}
				wCount += weights[k];
				// Once the running sum reaches the total, the range end is forced to WEIGHT_SEED
				// to absorb rounding; weights 3, 3, 3 give div 11111 and ends 33333, 66666, then
				// 100000 instead of 99999.
				if (wCount == weightTotal)
					weightRanges[k + 1] = WEIGHT_SEED;
			}
		}
	}

	private synchronized void addHealthNode(int index, RedisNode node) {
		if (healthNodes[index] == null) {
			healthNodes[index] = node;
			healthNodeTotal++;
		}
	}

	private synchronized void removeHealthNode(int index) {
		if (healthNodes[index] != null) {
			healthNodes[index] = null;
			healthNodeTotal--;
		}
	}

	public AbstractRedisStatistics getStatistics() {
		return statistics;
	}

	public void setStatistics(AbstractRedisStatistics statistics) {
		this.statistics = statistics;
	}

}
