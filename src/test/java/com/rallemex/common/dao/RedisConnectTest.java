package com.rallemex.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallemex.common.model.StorageObject;
import com.rallemex.common.redis.RedisClientTest;
import com.rallemex.common.redis.RedisManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RedisConnectTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private final String key = "test:connect:" + System.nanoTime();

	@BeforeClass
	public static void init() throws Exception {
		assertTrue(RedisManager.getInstance().init(RedisClientTest.writeConfig(tmp.getRoot(), "<server master=\"127.0.0.1:6379\"/>")));
	}

	private static StorageObject storage(String id, Object value, int type) {
		StorageObject storage = new StorageObject(id, value);
		storage.setStorageType(type);
		return storage;
	}

	/** The lower layer a caller hands in, kept in a map. */
	static class MapConnect implements IConnect {
		/**
		 * Holds the last value stored per key; delete answers -1 for an absent key and 1
		 * otherwise, and update simply inserts again.
		 */
		final Map<String, Object> map = new HashMap<String, Object>();

		public int insert(String key, StorageObject storage, long timeout) {
			map.put(key, storage.getStorageObject());
			return 1;
		}

		public int delete(String key, StorageObject storage, long timeout) {
			return map.remove(key) == null ? -1 : 1;
		}

		public Object get(String key, StorageObject storage, long timeout, int selectType) {
			return map.get(key);
		}

		public int update(String key, StorageObject storage, long timeout) {
			return insert(key, storage, timeout);
		}

		public void release() {
		}
	}

	@Test
	public void objectInsertGetUpdateDelete() throws Exception {
		RedisConnect connect = new RedisConnect();
		ArrayList<Integer> value = new ArrayList<Integer>(Arrays.asList(1, 2));
		assertEquals(1, connect.insert(key, new StorageObject(null, value), 60000));
		assertEquals(value, connect.get(key, new StorageObject(null, null), 60000, 0));
		value.add(3);
		// update replaces the whole stored list, so the next read must return all three elements.
		assertEquals(1, connect.update(key, new StorageObject(null, value), 500));
		assertEquals(value, connect.get(key, null, 0, 0));
		assertEquals(1, connect.delete(key, null, 0));
		// After delete, get returns null for the missing key and does not throw.
		assertNull(connect.get(key, null, 0, 0));
	}

	@Test
	public void hashAndCounter() throws Exception {
		RedisConnect connect = new RedisConnect();
		Map<String, String> map = Collections.singletonMap("a", "1");
		// With type 1 and a null id, the whole map is stored as a hash; with id "f" only that one
		// field is written.
		assertEquals(1, connect.insert(key + ":m", storage(null, map, 1), 60000));
		assertEquals(map, connect.get(key + ":m", storage(null, null, 1), 0, 0));
		assertEquals(1, connect.insert(key + ":f", storage("f", 1, 1), 60000));
		assertEquals(1, connect.update(key + ":f", storage("f", 2, 1), 60000));
		// The field was last written as the Integer 2 and is read back as the String "2".
		assertEquals("2", connect.get(key + ":f", storage("f", null, 1), 0, 0));
		// Each type-4 get moves the counter on, so a second call returns the first value plus 1.
		long first = (Long) connect.get(key + ":n", storage(null, null, 4), 60000, 0);
		assertEquals(first + 1, connect.get(key + ":n", storage(null, null, 4), 60000, 0));
	}

	@Test(expected = Exception.class)
	public void unknownStorageTypeThrows() throws Exception {
		// Type 9 is none of the documented storage types, so insert is expected to throw.
		new RedisConnect().insert(key, storage(null, 1, 9), 0);
	}

	@Test
	public void chainWritesBelowAndRefillsCacheOnMiss() throws Exception {
		RedisConnect cache = new RedisConnect();
		RedisConnect chained = new RedisConnect();
		MapConnect next = new MapConnect();
		chained.setNext(next);
		assertEquals(1, cache.insert(key, new StorageObject(null, 1), 0));
		assertEquals(1, chained.insert(key, new StorageObject(null, 2), 0));
		assertEquals(2, next.map.get(key));
		// The chained insert leaves Redis with neither the 1 written by cache nor the 2, and the 2
		// sits only in next.
		assertNull(cache.get(key, null, 0, 0));
		// The chained read misses in Redis, takes 2 from next and writes it back, which is why the
		// unchained cache then reads 2.
		assertEquals(2, chained.get(key, null, 0, 0));
		assertEquals(2, cache.get(key, null, 0, 0));
		// Removes the refilled key from the shared server before the hash cases reuse it.
		cache.delete(key, null, 0);
		next.map.put(key + ":h", "v");
		// A hash-field miss is filled from next's plain value "v", and the following cache read
		// shows field f was written to Redis.
		assertEquals("v", chained.get(key + ":h", storage("f", null, 1), 0, 0));
		assertEquals("v", cache.get(key + ":h", storage("f", null, 1), 0, 0));
		cache.delete(key + ":h", null, 0);
		next.map.put(key + ":m", new HashMap<String, String>(Collections.singletonMap("a", "1")));
		// A whole-hash miss returns next's map and refills Redis, so the unchained read gets an
		// equal map.
		assertEquals(next.map.get(key + ":m"), chained.get(key + ":m", storage(null, null, 1), 0, 0));
		assertEquals(next.map.get(key + ":m"), cache.get(key + ":m", storage(null, null, 1), 0, 0));
		cache.delete(key + ":m", null, 0);
	}
}
