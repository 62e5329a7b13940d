/*
 * Starts separate redis-server processes on 6391 and 6392 for master and backup switching, and
 * after each test stops every process that was started. The failover test makes the backup a
 * replica of the master and points the manager at both with auto set. It then kills the master and
 * waits until the key routes to the backup in MASTER mode, writes and reads there, restarts the
 * master, and expects routing to go back with the backup in SLAVE mode.
 */
package com.rallemex.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;

public class RedisFailoverTest {
	private static final int MASTER = 6391;
	private static final int BAK = 6392;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Process> servers = new ArrayList<Process>();

	/**
	 * Each server runs without snapshots or an append log, in its own temporary folder, and is
	 * only handed back once it answers PING.
	 */
	private Process start(int port, String... extra) throws Exception {
		File dir = tmp.newFolder();
		List<String> cmd = new ArrayList<String>(Arrays.asList("redis-server", "--port", "" + port, "--bind", "127.0.0.1",
				"--save", "", "--appendonly", "no", "--dir", dir.getPath(), "--logfile", "redis.log"));
		cmd.addAll(Arrays.asList(extra));
		Process process = new ProcessBuilder(cmd).start();
		servers.add(process);
		// Up to 50 tries 100 ms apart, about 5 seconds, before giving up.
		for (int k = 0; k < 50; k++) {
			try {
				Jedis jedis = new Jedis("127.0.0.1", port);
				jedis.ping();
				jedis.disconnect();
				return process;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new Exception("redis-server on " + port + " did not start");
	}

	@After
	public void stop() throws Exception {
		for (Process process : servers) {
			process.destroy();
			process.waitFor();
		}
	}

	private RedisPool waitForPort(String key, int port) throws Exception {
		// The switch happens in the background and not on request, so this asks the manager again
		// every 500 ms for up to 60 seconds.
		long end = System.currentTimeMillis() + 60000;
		RedisPool pool = RedisManager.getInstance().getRedisPool(key);
		while ((pool == null || pool.getPort() != port) && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			pool = RedisManager.getInstance().getRedisPool(key);
		}
		assertEquals(port, pool.getPort());
		return pool;
	}

	@Test
	public void backupTakesOverWhileMasterIsDown() throws Exception {
		Process master = start(MASTER);
		start(BAK, "--replicaof", "127.0.0.1", "" + MASTER);
		String servers = "<server master=\"127.0.0.1:" + MASTER + "\" bak=\"127.0.0.1:" + BAK + "\" auto=\"true\"/>";
		assertTrue(RedisManager.getInstance().init(RedisClientTest.writeConfig(tmp.getRoot(), servers)));
		String key = "test:failover";
		waitForPort(key, MASTER);

		master.destroy();
		master.waitFor();
		RedisPool bak = waitForPort(key, BAK);
		assertEquals(RedisPool.MASTER, bak.getMode());
		RedisClient client = new RedisClient();
		assertEquals(1, client.setObject(key, 42, 60));
		assertEquals(42, client.getObject(key));

		start(MASTER);
		waitForPort(key, MASTER);
		assertEquals(RedisPool.SLAVE, bak.getMode());
	}

	@Test
	public void failedHealthCheckDropsItsConnection() throws Exception {
		// A pool built directly, outside the manager, with validation turned on. After one of its
		// connections is broken, validate() must drop it so the next borrow answers PONG.
		RedisPool pool = new RedisPool(new JedisPoolConfig(), "127.0.0.1", 6379, 2000);
		pool.setValidateEnable(true);
		RedisClientTest.breakNextConnection(pool);
		pool.validate();
		assertEquals("PONG", pool.getResource().ping());
		pool.destroy();
	}
}
