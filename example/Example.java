/*
 * Loads the Redis config named by the first argument and then drives RedisConnect once through
 * each storage kind. It writes a list as a whole value and a map as a hash (type 1), reads a
 * counter (type 4) twice, then deletes the list and reads it once more. The counter is only ever
 * read, never inserted, so each get returns the next value. The final get shows what a read of a
 * deleted key gives.
 */
import com.rallemex.common.dao.RedisConnect;
import com.rallemex.common.model.StorageObject;
import com.rallemex.common.redis.RedisManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores a value, a hash and a counter through RedisConnect, reads each back and deletes one.
 * Run: java -cp "target/classes:target/dependency/*" example/Example.java example/redis.xml
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// RedisConnect gets its pools from RedisManager, so init must succeed before any call
		// below; a false result ends the run here.
		if (!RedisManager.getInstance().init(args[0])) {
			System.out.println("init failed");
			return;
		}
		RedisConnect connect = new RedisConnect();

		ArrayList<String> fruits = new ArrayList<String>(Arrays.asList("apple", "pear"));
		System.out.println("insert value: " + connect.insert("example:fruits", new StorageObject(null, fruits), 60000));
		System.out.println("get value: " + connect.get("example:fruits", null, 0, 0));

		Map<String, String> user = new HashMap<String, String>();
		user.put("name", "tom");
		user.put("city", "paris");
		StorageObject hash = new StorageObject(null, user);
		hash.setStorageType(1);
		System.out.println("insert hash: " + connect.insert("example:user", hash, 60000));
		System.out.println("get hash: " + connect.get("example:user", hash, 0, 0));

		StorageObject counter = new StorageObject(null, null);
		counter.setStorageType(4);
		System.out.println("counter: " + connect.get("example:counter", counter, 60000, 0));
		System.out.println("counter: " + connect.get("example:counter", counter, 60000, 0));

		System.out.println("delete value: " + connect.delete("example:fruits", null, 0));
		System.out.println("get after delete: " + connect.get("example:fruits", null, 0, 0));
	}
}
