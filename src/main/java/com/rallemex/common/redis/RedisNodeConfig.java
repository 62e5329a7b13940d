package com.rallemex.common.redis;

import com.rallemex.common.util.StringUtil;

import java.util.List;

public class RedisNodeConfig {
    /** 主缓存服务器IP */
    private String masterHost = "127.0.0.1";
    /** 主缓存服务器端口 */
    private int masterPort = 6379;

    /** 备机缓存服务器IP */
    private String bakHost;
    /** 备机缓存服务器端口 */
    private int bakPort;

    /** 连接密码 */
    private String password;

    /** 连接权重 */
    private int weight = 1;
    /** 超时限制 */
    private int timeout = 2000;

    /** 是否自动检测 */
    private boolean auto = false;

    public RedisNodeConfig() {

    }

    /**
     * This constructor leaves password null and auto false, so pools are built without
     * authentication and are never health-checked.
     */
    public RedisNodeConfig(String masterHost, int masterPort, String bakHost, int bakPort, int weight, int timeout) {
        this.masterHost = masterHost;
        this.masterPort = masterPort;

        this.bakHost = bakHost;
        this.bakPort = bakPort;

        this.weight = weight;

        this.timeout = timeout;
    }

    /**
     * Null or empty input is ignored. The first element of the list becomes masterHost; a second
     * element, when present, becomes masterPort through toInt with 6379 as its default, otherwise
     * the earlier port is kept.
     */
    public void setMaster(String master) {
        if (!StringUtil.isNullOrEmpty(master)) {
            List<String> list = StringUtil.toList(master, ":");
            if (list != null && !list.isEmpty()) {
                masterHost = list.get(0);
                if (list.size() > 1)
                    masterPort = StringUtil.toInt(list.get(1), 6379);
            }
        }
    }

    /**
     * Parses like setMaster, but bakPort starts at 0, so a value without a port leaves the backup
     * on port 0 unless setBakPort is called.
     */
    public void setBak(String bak) {
        if (!StringUtil.isNullOrEmpty(bak)) {
            List<String> list = StringUtil.toList(bak, ":");
            if (list != null && !list.isEmpty()) {
                bakHost = list.get(0);
                if (list.size() > 1)
                    bakPort = StringUtil.toInt(list.get(1), 6379);
            }
        }
    }

    public String getMasterHost() {
        return masterHost;
    }

    public void setMasterHost(String masterHost) {
        this.masterHost = masterHost;
    }

    public int getMasterPort() {
        return masterPort;
    }

    public void setMasterPort(int masterPort) {
        this.masterPort = masterPort;
    }

    public String getBakHost() {
        return bakHost;
    }

    public void setBakHost(String bakHost) {
        this.bakHost = bakHost;
    }

    public int getBakPort() {
        return bakPort;
    }

    public void setBakPort(int bakPort) {
        this.bakPort = bakPort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * RedisNode copies this into each pool's validateEnable; when false, the pools are never
     * health-checked.
     */
    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

}
