/*
 * Tests how RedisManager spreads keys by server weight and that it can be set up again after
 * shutdown.
 */
package com.rallemex.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RedisManagerTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keysSpreadByWeight() throws Exception {
		// Weights 1 and 3 give 6394 three parts in four, about 7500 of 10000 keys; the assert
		// allows anything between 7000 and 8000.
		String servers = "<server master=\"127.0.0.1:6393\" weight=\"1\"/><server master=\"127.0.0.1:6394\" weight=\"3\"/>";
		RedisManager manager = RedisManager.getInstance();
		assertTrue(manager.init(RedisClientTest.writeConfig(tmp.getRoot(), servers)));
		int second = 0;
		for (int k = 0; k < 10000; k++) {
			if (manager.getRedisPool("key" + k).getPort() == 6394)
				second++;
		}
		assertTrue("second node got " + second, second > 7000 && second < 8000);
	}

	@Test
	public void initAgainAfterShutdownServes() throws Exception {
		RedisManager manager = RedisManager.getInstance();
		assertTrue(manager.init(RedisClientTest.writeConfig(tmp.getRoot(), "<server master=\"127.0.0.1:6379\"/>")));
		manager.shutdown();
		// A second init after shutdown must give working pools, shown by a real write and delete.
		assertTrue(manager.init(RedisClientTest.writeConfig(tmp.getRoot(), "<server master=\"127.0.0.1:6379\"/>")));
		assertEquals(1, new RedisClient().setObject("test:reinit", 1, 60));
		assertEquals(1, new RedisClient().delete("test:reinit"));
	}
}
