/*
 * Turns one RedisNodeConfig into a master pool and a backup pool, registers both in the shared
 * RedisPoolBus singleton under their host:port keys, and on each getRedisPool call picks the pool
 * to use, switching Redis replication roles for failover. Pools live only in the bus and are
 * looked up by key on every call, so the constructor must run before getRedisPool. Health comes
 * from each pool's poolEnable flag, which the bus's monitor threads update through
 * RedisPool.validate. shutDown destroys and unregisters both pools.
 */
package com.rallemex.common.redis;

import com.rallemex.common.util.StringUtil;

import org.apache.log4j.Logger;

import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis节点 <br>
 */
public class RedisNode {
    private static final Logger log = Logger.getLogger(RedisNode.class);

    private JedisPoolConfig jedisPoolConfig;
    private RedisNodeConfig redisNodeConfig;

    public RedisNode(JedisPoolConfig jedisPoolConfig, RedisNodeConfig redisNodeConfig) {
        this.jedisPoolConfig = jedisPoolConfig;
        this.redisNodeConfig = redisNodeConfig;

        // Registration happens inside the constructor, so a node is usable as soon as it is built;
        // when jedisPoolConfig is null nothing is registered and getRedisPool finds no pools.
        initNode();
    }

    /**
     * 初始化节点
     */
    private void initNode() {
        if (jedisPoolConfig != null && redisNodeConfig != null) {
            log.info("初始节点::正在初始化节点...");

            RedisPool masterPool = null;
            RedisPool bakPool = null;

            String password = redisNodeConfig.getPassword();

            // A null or empty password selects the JedisPool constructor without authentication;
            // otherwise both pools authenticate with the same password.
            if (StringUtil.isNullOrEmpty(password)) {
                log.info("初始节点::正在初始化节点主机->" + redisNodeConfig.getMasterHost() + ":" + redisNodeConfig.getMasterPort() + " " + redisNodeConfig.getTimeout());
                masterPool = new RedisPool(jedisPoolConfig, redisNodeConfig.getMasterHost(), redisNodeConfig.getMasterPort(), redisNodeConfig.getTimeout());

                log.info("初始节点::正在初始化节点备机->" + redisNodeConfig.getBakHost() + ":" + redisNodeConfig.getBakPort() + " " + redisNodeConfig.getTimeout());
                bakPool = new RedisPool(jedisPoolConfig, redisNodeConfig.getBakHost(), redisNodeConfig.getBakPort(), redisNodeConfig.getTimeout());
            } else {
                log.info("初始节点::正在初始化节点主机->" + redisNodeConfig.getMasterHost() + ":" + redisNodeConfig.getMasterPort() + " " + redisNodeConfig.getTimeout());
                masterPool = new RedisPool(jedisPoolConfig, redisNodeConfig.getMasterHost(), redisNodeConfig.getMasterPort(), redisNodeConfig.getTimeout(), password);

                log.info("初始节点::正在初始化节点备机->" + redisNodeConfig.getBakHost() + ":" + redisNodeConfig.getBakPort() + " " + redisNodeConfig.getTimeout());
                bakPool = new RedisPool(jedisPoolConfig, redisNodeConfig.getBakHost(), redisNodeConfig.getBakPort(), redisNodeConfig.getTimeout(), password);
            }

            // Roles are set locally, not read from the servers; with auto false validate does
            // nothing, so both pools keep poolEnable true and getRedisPool always returns the
            // master.
            masterPool.setMode(RedisPool.MASTER);
            masterPool.setValidateEnable(redisNodeConfig.isAuto());

            bakPool.setMode(RedisPool.SLAVE);
            bakPool.setValidateEnable(redisNodeConfig.isAuto());

            // RedisPoolBus.add keeps the first pool registered for a host:port, so a second node
            // with the same addresses gets the existing pools from the lookups below.
            RedisPoolBus.getInstance().add(masterPool);
            RedisPoolBus.getInstance().add(bakPool);
        }
    }

    /**
     * 获取Redis连接池
     */
    public RedisPool getRedisPool() {
        // Keys must match the host:port format built in RedisPoolBus.add, or both lookups return
        // null and the method ends with null.
        RedisPool masterPool = RedisPoolBus.getInstance().get(redisNodeConfig.getMasterHost() + ":" + redisNodeConfig.getMasterPort());
        RedisPool bakPool = RedisPoolBus.getInstance().get(redisNodeConfig.getBakHost() + ":" + redisNodeConfig.getBakPort());

        // 如果主机能用，则先取主机
        if (masterPool != null) {
            if (log.isDebugEnabled()) log.debug("获取缓存池[" + masterPool.getHost() + ":" + masterPool.getPort() + "]：正在获取主机服务状态->" + masterPool.isPoolEnable());
            if (masterPool.isPoolEnable()) {
                if (log.isDebugEnabled()) log.debug("获取缓存池[" + masterPool.getHost() + ":" + masterPool.getPort() + "]：取得主机缓存服务对象");
                // A backup still marked MASTER means an earlier call promoted it; now that the
                // master is healthy it is told to replicate the master, and the master is returned
                // whether or not that succeeds.
                if (bakPool != null && bakPool.getMode() == RedisPool.MASTER) {
                    log.info("获取缓存池[" + masterPool.getHost() + ":" + masterPool.getPort() + "]：主机故障恢复，正在降低备机级别...");
                    boolean b = bakPool.slaveof(masterPool.getHost(), masterPool.getPort());
                    if (b) log.info("获取缓存池[" + masterPool.getHost() + ":" + masterPool.getPort() + "]：主机故障恢复，降低备机级别成功");
                    else log.error("获取缓存池[" + masterPool.getHost() + ":" + masterPool.getPort() + "]：主故障恢复，降低备机级别失败");
                }
                return masterPool;
            }
        } else {
            log.error("获取缓存池：主机未初始化");
        }

        // 如果备机可用了，则取备机
        if (bakPool != null) {
            if (log.isDebugEnabled()) log.debug("获取缓存池[" + bakPool.getHost() + ":" + bakPool.getPort() + "]：正在获取备机服务状态->" + bakPool.isPoolEnable());
            if (bakPool.isPoolEnable()) {
                if (log.isDebugEnabled()) log.debug("获取缓存池[" + bakPool.getHost() + ":" + bakPool.getPort() + "]：取得备机缓存池服务对象");

                // Example: after three failed checks the master's poolEnable is false while the
                // backup is healthy and still SLAVE, so it is promoted with SLAVEOF NO ONE and
                // returned; once the master recovers, the branch above demotes it again.
                if (bakPool.getMode() == RedisPool.SLAVE) {
                    log.info("获取缓存池[" + bakPool.getHost() + ":" + bakPool.getPort() + "]：主机故障，正在提升备机为主机...");
                    boolean b = bakPool.slaveofNoOne();
                    if (b) {
                        log.info("获取缓存池[" + bakPool.getHost() + ":" + bakPool.getPort() + "]：master故障，提升bak为master角色完成");
                        return bakPool;
                    } else
                        log.error("获取缓存池[" + bakPool.getHost() + ":" + bakPool.getPort() + "]：master故障，提升bak为master角色失败");
                }

                // After a failed promotion mode is still SLAVE, so this check fails and the method
                // returns null.
                if (bakPool.getMode() == RedisPool.MASTER)
                    return bakPool;
            } else {
                log.info("获取缓存池[" + bakPool.getHost() + ":" + bakPool.getPort() + "]：备机缓存故障");
            }
        } else {
            log.error("获取缓存池：备机未初始化");
        }

        log.error("获取缓存池：节点故障，将自动选择其它缓存服务器");
        // Null means neither pool is usable, and callers must handle it.
        return null;
    }

    /**
     * 关闭节点
     */
    public void shutDown() {
        RedisPoolBus.getInstance().shutdown(redisNodeConfig.getMasterHost() + ":" + redisNodeConfig.getMasterPort());
        RedisPoolBus.getInstance().shutdown(redisNodeConfig.getBakHost() + ":" + redisNodeConfig.getBakPort());
    }

}
