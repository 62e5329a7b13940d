package com.rallemex.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class RedisClientTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File config;

	/** Writes a config in the form RedisConfigReader reads, with the given server elements. */
	public static File writeConfig(File dir, String servers) throws Exception {
		// createTempFile picks a fresh name on each call, so several configs can share one folder.
		File file = File.createTempFile("redis", ".xml", dir);
		String xml = "<redis><maxActive>20</maxActive><servers>" + servers + "</servers></redis>";
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		return file;
	}

	/** Has the server close the connection that the pool hands out next, as a network failure would. */
	public static void breakNextConnection(RedisPool pool) throws Exception {
		Jedis jedis = pool.getResource();
		int port = jedis.getClient().getSocket().getLocalPort();
		pool.release(jedis);
		new ProcessBuilder("redis-cli", "-p", "" + pool.getPort(), "CLIENT", "KILL", "127.0.0.1:" + port).start().waitFor();
	}

	@BeforeClass
	public static void init() throws Exception {
		config = writeConfig(tmp.getRoot(), "<server master=\"127.0.0.1:6379\"/>");
		assertTrue(RedisManager.getInstance().init(config.getPath()));
	}

	/**
	 * statistics() does nothing, so the counts only add up and can be read at the end.
	 */
	static class Counter extends AbstractRedisStatistics {
		@Override
		protected void statistics() {
		}
	}

	@Test
	public void clientStoresReadsDeletesAndCounts() throws Exception {
		RedisClient client = new RedisClient();
		String key = "test:client:" + System.nanoTime();
		Counter counter = new Counter();
		RedisManager.getInstance().setStatistics(counter);
		try {
			ArrayList<String> value = new ArrayList<String>(Arrays.asList("a", "b"));
			assertEquals(1, client.setObject(key, value, 60));
			assertEquals(value, client.getObject(key));
			assertEquals(1, client.delete(key));
			assertNull(client.getObject(key));

			assertEquals(1, client.hset(key + ":h", "f", "1", 60));
			assertEquals(1, client.hset(key + ":h", "f", "2", 60));
			assertEquals("2", client.hget(key + ":h", "f"));
			Map<String, String> map = Collections.singletonMap("x", "y");
			assertEquals(1, client.hmset(key + ":m", map, 60));
			assertEquals(map, client.hget(key + ":m"));

			// The test expects a new counter to start at 10000001 and the next call to give
			// 10000002.
			assertEquals(10000001L, client.getAutoIncrease(key + ":n", 60));
			assertEquals(10000002L, client.getAutoIncrease(key + ":n", 60));
		} finally {
			RedisManager.getInstance().setStatistics(null);
		}
		// Adds: setObject, two hset calls and hmset make 4, all successful. Gets: two getObject,
		// two hget and two getAutoIncrease make 6, and only the getObject after delete found
		// nothing, so 5 succeed.
		assertEquals(4, counter.getAddCount());
		assertEquals(4, counter.getAddOKCount());
		assertEquals(6, counter.getGetCount());
		assertEquals(5, counter.getGetOKCount());
		assertEquals(1, counter.getDeleteCount());
		assertEquals(1, counter.getDeleteOKCount());
	}

	@Test
	public void configDefaultsAndMissingFile() throws Exception {
		// A server element without timeout or weight gets 2000 and 1; a missing file gives a null
		// config rather than an exception.
		RedisNodeConfig node = RedisConfigReader.getRedisConfigReader(config).getRedisConfig().getServers().get(0);
		assertEquals(2000, node.getTimeout());
		assertEquals(1, node.getWeight());
		File missing = new File(tmp.getRoot(), "missing.xml");
		assertNull(RedisConfigReader.getRedisConfigReader(missing).getRedisConfig());
	}

	@Test
	public void failedConnectionIsNotReused() throws Exception {
		RedisClient client = new RedisClient();
		String key = "test:broken:" + System.nanoTime();
		breakNextConnection(RedisManager.getInstance().getRedisPool(key));
		try {
			client.setObject(key, 1, 60);
			fail();
		} catch (JedisConnectionException e) {
		}
		// The first call hit the killed connection and threw; this call succeeding shows the
		// broken connection was not put back into the pool.
		assertEquals(1, client.setObject(key, 1, 60));
		client.delete(key);
	}

	@Test
	public void newCounterIsSeededOnceUnderConcurrentCalls() throws Exception {
		RedisClient client = new RedisClient();
		ExecutorService threads = Executors.newFixedThreadPool(8);
		try {
			for (int k = 0; k < 50; k++) {
				String key = "test:counter:" + System.nanoTime();
				CountDownLatch start = new CountDownLatch(1);
				List<Future<Long>> values = new ArrayList<Future<Long>>();
				for (int t = 0; t < 8; t++)
					values.add(threads.submit(() -> {
						start.await();
						return client.getAutoIncrease(key, 60);
					}));
				start.countDown();
				Set<Long> seen = new HashSet<Long>();
				for (Future<Long> value : values)
					assertTrue(seen.add(value.get()));
			}
		} finally {
			threads.shutdown();
		}
	}
}
