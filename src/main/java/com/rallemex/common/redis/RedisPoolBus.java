/*
 * Process-wide registry of RedisPool objects keyed by host:port, created on the first getInstance
 * call. Creating it starts three background loops, each calling validate on every registered pool
 * and then sleeping 20 s, which keeps each pool's health flag current.
 */
package com.rallemex.common.redis;

import com.rallemex.common.util.ExecutorUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * <p>
 * Redis缓存服务器消息总线<br>
 * </p>
 */
public class RedisPoolBus {
    private static final Logger log = Logger.getLogger(RedisPoolBus.class);

    private Map<String/* ip:port */, RedisPool> POOLS_MAP = new ConcurrentHashMap<String, RedisPool>();

    private RedisPoolBus() {
        // 创建并启动三个监控线程
        for (int k = 0; k < 3; k++) {
            // The loops never exit; an interruption is printed and the loop carries on.
            ExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        validate();//执行缓存服务状态监控
                        try {
                            Thread.sleep(20000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            log.info("启动" + (k + 1) + "个监控线程...");
        }
    }

    /**
     * 单例模式创建<br>
     * 消息总线
     */
    private static class RPBusSingletonHolder {
        /**
         * Holder-class idiom: the JVM initializes this class once, on the first getInstance call,
         * and that is when the monitor threads start.
         */
        public static RedisPoolBus instance = new RedisPoolBus();
    }

    /**
     * 获取唯一实例对象
     */
    public static RedisPoolBus getInstance() {
        return RPBusSingletonHolder.instance;
    }

    public void add(RedisPool rp) {
        if (rp != null) {
            final String key = rp.getHost() + ":" + rp.getPort();
            // The first pool for a key wins; a later pool with the same host:port is not stored.
            if (!POOLS_MAP.containsKey(key)) {
                POOLS_MAP.put(key, rp);
            }
        }
    }

    public RedisPool get(String key) {
        return POOLS_MAP.get(key);
    }

    /**
     * Unknown keys are ignored. The destroyed pool is unregistered, so a new pool for the same
     * host:port can be added.
     */
    public void shutdown(String key) {
        if (POOLS_MAP.containsKey(key)) {
            POOLS_MAP.remove(key).destroy();
        }
    }

    private void validate() {
        if (!POOLS_MAP.isEmpty()) {
            for (String key : POOLS_MAP.keySet()) {
                POOLS_MAP.get(key).validate();
            }
        }
    }
}
