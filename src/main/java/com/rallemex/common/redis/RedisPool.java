/*
 * Extends JedisPool with the server address, a locally tracked replication role and a health flag.
 * RedisPoolBus threads call validate periodically: it pings the server, disables the pool after
 * three failures close together and re-enables it on the next successful ping. slaveof and
 * slaveofNoOne send the Redis replication commands over a pooled connection and change mode only
 * when the server replies OK.
 */
package com.rallemex.common.redis;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisPool extends JedisPool {
    private static final Logger log = Logger.getLogger(RedisPool.class);

    /** 主机模式 */
    public static final int MASTER = 0;
    /** 从机（备机）模式 */
    public static final int SLAVE = 1;

    /** Redis服务器地址 */
    private String host;
    /** Redis服务器端口 */
    private int port;

    /** 检测时间 */
    private volatile long lastTime;
    /** 检测异常次数 */
    private volatile long expCount;
    /** 缓存池是否正在服务 */
    private boolean poolEnable = true;
    /** 设置是否为：主(master)或备(bak) */
    private int mode;

    /** 设置是否启用自动检测 */
    private boolean validateEnable = false;

    public RedisPool(final GenericObjectPool.Config poolConfig, final String host, int port, int timeout) {
        super(poolConfig, host, port, timeout);

        this.host = host;
        this.port = port;
    }

    public RedisPool(final GenericObjectPool.Config poolConfig, final String host, int port, int timeout,
                     final String password) {
        super(poolConfig, host, port, timeout, password);

        this.host = host;
        this.port = port;
    }

    /**
     * 状态检测
     */
    public void validate() {
        // When checking is disabled poolEnable is never changed, so it stays at its initial true.
        if (!isValidateEnable())
            return;

        // 为了让过期记录与最后一次通讯时间有一定关联性，清空过期标记
        long time = System.currentTimeMillis();
        // Failures count toward the limit only when checks come within 10 s of each other:
        // failures at 0, 5 and 9 s give counts 1, 2, 3 and disable the pool, while a check at 25 s
        // first resets the count to 0.
        if (time - lastTime > 10 * 1000)
            expCount = 0; // 离上次检测时间已超过一段时间，重置异常计数

        lastTime = time;

        Jedis jedis = null;
        try {
            jedis = getResource();
            // Healthy means a connected client whose ping reply is PONG; any other outcome counts
            // one failure.
            if (jedis != null && jedis.isConnected() && jedis.ping().equals("PONG")) {
                if (!poolEnable) {
                    poolEnable = true;
                }
                expCount = 0;
            } else {
                expCount++;
            }
        } catch (Exception e) {
            log.error("执行缓存池连接状况检测[" + host + ":" + port + "]::获取检测连接异常", e);
            expCount++;
            e.printStackTrace();
            // The connection goes back as broken, and the local is cleared so the finally block
            // does not return it a second time.
            releaseBroken(jedis);
            jedis = null;
        } finally {
            this.release(jedis);
        }

        if (expCount >= 3) {
            log.error("执行缓存池连接状况检测[" + host + ":" + port + "]::检测结束，缓存故障");
            if (poolEnable)
                poolEnable = false;
        }
    }

    /**
     * 设置为备机
     */
    public boolean slaveof(String host, int port) {
        // Relies on the local mode flag, so no command is sent when the pool is already marked
        // SLAVE. The arguments name the master to follow, not this pool's own address.
        if (mode == SLAVE)
            return true;

        Jedis jedis = null;

        try {
            jedis = getResource();

            if (jedis == null)
                return false;

            // mode changes only on an OK reply; any other reply or an exception returns false and
            // leaves mode as it was.
            String ok = jedis.slaveof(host, port);
            if (!ok.equals("OK"))
                return false;
            else
                mode = SLAVE;
        } catch (Exception e) {
            e.printStackTrace();
            releaseBroken(jedis);
            jedis = null;
            return false;
        } finally {
            this.release(jedis);
        }

        return true;
    }

    /**
     * 验证是否从属于另一个类型，如是则提升为master<br>
     * 释放bak从属状态<br>
     */
    public boolean slaveofNoOne() {
        // Returns true without sending a command when mode is MASTER, which is also mode's value
        // before setMode is called, since MASTER is 0.
        if (mode == MASTER)
            return true;

        Jedis jedis = null;

        try {
            jedis = getResource();

            if (jedis == null)
                return false;

            String ok = jedis.slaveofNoOne();
            if (!ok.equals("OK"))
                return false;
            else
                mode = MASTER;
        } catch (Exception e) {
            e.printStackTrace();
            releaseBroken(jedis);
            jedis = null;
            return false;
        } finally {
            this.release(jedis);
        }

        return true;
    }

    public void release(Jedis jedis) {
        if (jedis != null) {
            try {
                // If returning the connection fails, it is disconnected and handed back as broken;
                // errors there are printed and swallowed.
                returnResource(jedis);
            } catch (Exception e) {
                try {
                    jedis.disconnect();
                    returnBrokenResource(jedis);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            jedis = null;
        }
    }

    /**
     * Accepts null. Returns a connection that failed as broken, so the pool does not hand it out
     * again.
     */
    public void releaseBroken(Jedis jedis) {
        if (jedis != null)
            returnBrokenResource(jedis);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isPoolEnable() {
        return poolEnable;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isValidateEnable() {
        return validateEnable;
    }

    public void setValidateEnable(boolean validateEnable) {
        this.validateEnable = validateEnable;
    }

}
