/*
 * Tests ObjectFill, which makes an instance of a class and fills its fields by name, and
 * WriteManager, which buffers lines per directory and file name and writes them out later. The
 * file tests check that appending keeps earlier content and that blank lines create no file. They
 * also check that two directory and name pairs never mix, and that pending lines still reach disk
 * when the JVM exits.
 */
package com.rallemex.common.bis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BisTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Has private fields only; the asserts can read them directly because User is nested in this
	 * test class.
	 */
	public static class User {
		private String userName;
		private int age;

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setAge(int age) {
			this.age = age;
		}
	}

	@Test
	public void objectFillSetsFieldsByName() throws Exception {
		ObjectFill fill = new ObjectFill();
		fill.init(User.class);
		fill.setValue("userName", "tom");
		fill.setValue("age", 7);
		User user = (User) fill.getObject();
		assertEquals("tom", user.userName);
		assertEquals(7, user.age);
	}

	@Test(expected = Exception.class)
	public void objectFillUnknownFieldThrows() throws Exception {
		ObjectFill fill = new ObjectFill();
		fill.init(User.class);
		// User has no field named nickName, and setValue is expected to throw.
		fill.setValue("nickName", "x");
	}

	@Test
	public void writeManagerFlushesBufferedLinesPerFile() throws Exception {
		String dir = new File(tmp.getRoot(), "out").getPath();
		new File(dir).mkdirs();
		// a.log already holds "old", so the expected result shows that the flush appends rather
		// than overwrites.
		Files.write(new File(dir, "a.log").toPath(), "old\n".getBytes("UTF-8"));
		WriteManager wm = WriteManager.getInstance();
		wm.write(dir, "a.log", "1");
		wm.write(dir, "a.log", "2");
		wm.write(dir, "b.log", "b1");
		// A line made only of a space; the test expects that c.log is never created.
		wm.write(dir, "c.log", " ");
		// These two pairs would clash if directory and name were joined with an underscore: dir_x
		// + a.log and dir + x_a.log would both give dir_x_a.log. The asserts expect x2 alone in
		// x_a.log and no x1 in a.log.
		wm.write(dir + "_x", "a.log", "x1");
		wm.write(dir, "x_a.log", "x2");
		// The trailing true forces a flush; after it, the asserts expect a.log, b.log and x_a.log
		// to be on disk.
		wm.write(dir, "a.log", "3", true);
		assertEquals(Arrays.asList("old", "1", "2", "3"), Files.readAllLines(new File(dir, "a.log").toPath()));
		assertEquals(Arrays.asList("b1"), Files.readAllLines(new File(dir, "b.log").toPath()));
		assertEquals(Arrays.asList("x2"), Files.readAllLines(new File(dir, "x_a.log").toPath()));
		assertFalse(new File(dir, "c.log").exists());
	}

	/** Buffers a second line after the first call's flush, then ends. */
	public static void main(String[] args) throws Exception {
		WriteManager.getInstance().write(args[0], "a.log", "1");
		// No forced flush follows, so "2" reaches a.log only if WriteManager writes pending lines
		// when the JVM shuts down.
		WriteManager.getInstance().write(args[0], "a.log", "2");
	}

	@Test
	public void writeManagerFlushesWhenTheProcessEnds() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		String dir = tmp.getRoot().getPath();
		// Runs main in a new JVM on the same class path, so that process exit, not this test,
		// triggers the last write; waitFor makes sure the file is complete before it is read.
		new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), BisTest.class.getName(), dir).inheritIO().start().waitFor();
		assertEquals(Arrays.asList("1", "2"), Files.readAllLines(new File(dir, "a.log").toPath()));
	}
}
