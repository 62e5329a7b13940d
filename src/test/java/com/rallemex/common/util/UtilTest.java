/*
 * Tests the util helpers: line appending, zip packing and unpacking with a guard on entry paths,
 * byte serialisation round trips, string parsing with fallbacks and the date format.
 */
package com.rallemex.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileUtilAppendsLinesInNewFolder() throws Exception {
		// Folders a/b don't exist yet, so writeLine must create them, and the second call must
		// append rather than overwrite.
		String dir = new File(tmp.getRoot(), "a/b").getPath();
		FileUtil.writeLine(dir, "f.txt", "one");
		FileUtil.writeLine(dir, "f.txt", "two");
		assertEquals(Arrays.asList("one", "two"), Files.readAllLines(new File(dir, "f.txt").toPath()));
	}

	@Test
	public void zipAndUnzipFolder() throws Exception {
		File in = tmp.newFolder("in");
		new File(in, "sub").mkdirs();
		Files.write(new File(in, "sub/x.txt").toPath(), "hello".getBytes("UTF-8"));
		File zip = new File(tmp.getRoot(), "in.zip");
		ZipUtil.zip(in, zip);
		File out = tmp.newFolder("out");
		ZipUtil.unzip(zip.getPath(), out.getPath());
		assertEquals("hello", new String(Files.readAllBytes(new File(out, "sub/x.txt").toPath()), "UTF-8"));
	}

	@Test
	public void unzipRefusesEntryOutsideTarget() throws Exception {
		File zip = new File(tmp.getRoot(), "bad.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry "../x" would unpack into tmp itself, one level above out; unzip must throw
			// IOException and leave no x there.
			out.putNextEntry(new ZipEntry("../x"));
			out.write(1);
			out.closeEntry();
		}
		File out = tmp.newFolder("out");
		try {
			ZipUtil.unzip(zip, out);
			fail();
		} catch (IOException e) {
			assertFalse(new File(tmp.getRoot(), "x").exists());
		}
	}

	@Test
	public void objectUtilRoundTrips() throws Exception {
		// Serialises a list to bytes and back, then writes the bytes to a file with getFile and
		// reads the same bytes from it.
		byte[] bytes = ObjectUtil.getBytes(Arrays.asList(1, 2));
		assertEquals(Arrays.asList(1, 2), ObjectUtil.getObject(bytes));
		String path = new File(tmp.getRoot(), "copy.bin").getPath();
		File copy = ObjectUtil.getFile(bytes, path);
		assertArrayEquals(bytes, ObjectUtil.getBytes(copy));
	}

	@Test
	public void stringUtilBadValuesGiveDefault() {
		assertEquals(12, StringUtil.toInt("12", 0));
		// " 12" gives the default 5, so numbers are not trimmed before parsing.
		assertEquals(5, StringUtil.toInt(" 12", 5));
		assertEquals(6L, StringUtil.toLong("x", 6L));
		assertEquals(1.5f, StringUtil.toFloat("y", 1.5f), 0);
		assertEquals(2.5, StringUtil.toDouble("", 2.5), 0);
		assertTrue(StringUtil.toBoolean(null, true));
		// The four pieces of "1,x,,3" give only three entries, with 0 in the middle.
		assertArrayEquals(new Integer[] {1, 0, 3}, StringUtil.toIntegerArray("1,x,,3", ","));
	}

	@Test
	public void dateUtilSimpleDatePattern() {
		// getSimpleDate must return exactly eight digits.
		assertTrue(DateUtil.getSimpleDate().matches("\\d{8}"));
	}
}
