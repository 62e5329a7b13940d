/*
 * Tests the file-backed readers: PropertiesConfigReader in both load modes, XmlParamParse and
 * SqlConfigReader. It checks that a reader keeps its old values when a changed file fails to
 * parse, and that reads never come back empty while another thread triggers reloads. The tests
 * signal every change only through the file's modification time.
 */
package com.rallemex.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// A rewrite within the same clock tick can leave lastModified unchanged on coarse
		// filesystems. Moving it 5000 ms past the old value makes each rewrite look newer; for
		// example, 1000000 becomes 1005000.
		boolean existed = file.exists();
		long before = file.lastModified();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		if (existed)
			file.setLastModified(before + 5000);
		return file;
	}

	@Test
	public void propertiesReloadOnChangeOnlyInLoadOnTime() throws Exception {
		File onTime = write("a.properties", "k=1\n");
		File oneTime = write("b.properties", "k=1\n");
		PropertiesConfigReader r1 = PropertiesConfigReader.getConfigReader(onTime, ConfigReader.LOAD_ON_TIME);
		PropertiesConfigReader r2 = PropertiesConfigReader.getConfigReader(oneTime, ConfigReader.LOAD_ONE_TIME);
		assertEquals("1", r1.getConfig("k"));
		assertEquals("1", r2.getConfig("k"));
		// After both files change, the LOAD_ON_TIME reader returns 2 while the LOAD_ONE_TIME
		// reader keeps the 1 it read first.
		write("a.properties", "k=2\n");
		write("b.properties", "k=2\n");
		assertEquals("2", r1.getConfig("k"));
		assertEquals("1", r2.getConfig("k"));
	}

	@Test
	public void xmlParamsKeyedByIdOrTagName() throws Exception {
		// The id " host " is looked up as "host", so ids are trimmed; the port element has no id
		// and is keyed by its tag name.
		File file = write("p.xml", "<params><param id=\" host \">h1</param><port>80</port></params>");
		XmlParamParse parse = XmlParamParse.getXmlParamParse(file);
		assertEquals("h1", parse.getConfig("host"));
		assertEquals("80", parse.getConfig("port"));
	}

	@Test
	public void sqlMappingGivesSqlResultTypeAndFields() throws Exception {
		// The class attribute becomes the result type as a Class object. The fields come from the
		// select list, so "u.id id" gives its alias "id" and "name" stays "name". "SELECT *" gives
		// null fields.
		File file = write("sql.xml", "<sqls><sql id=\"user\" class=\"java.lang.StringBuilder\">SELECT u.id id, name FROM user u</sql>"
				+ "<sql id=\"all\">SELECT * FROM t</sql></sqls>");
		SqlConfigReader reader = SqlConfigReader.getSqlConfigReader(file.getPath());
		assertEquals("SELECT u.id id, name FROM user u", reader.getConfig("user").getSql());
		assertEquals(StringBuilder.class, reader.getConfig("user").getResultType());
		assertEquals(Arrays.asList("id", "name"), reader.getConfig("user").getFields());
		assertNull(reader.getConfig("all").getFields());
	}

	@Test
	public void brokenXmlOnReloadKeepsOldValues() throws Exception {
		File params = write("p2.xml", "<params><port>80</port></params>");
		File sqls = write("sql2.xml", "<sqls><sql id=\"all\">SELECT * FROM t</sql></sqls>");
		XmlParamParse parse = XmlParamParse.getXmlParamParse(params);
		SqlConfigReader reader = SqlConfigReader.getSqlConfigReader(sqls.getPath());
		assertEquals("80", parse.getConfig("port"));
		assertEquals("SELECT * FROM t", reader.getConfig("all").getSql());
		// The truncated XML carries a newer time, so a reload is attempted; the asserts expect the
		// values from before the failed parse.
		write("p2.xml", "<params><port>8");
		write("sql2.xml", "<sqls><sql id=\"all\">SEL");
		assertEquals("80", parse.getConfig("port"));
		assertEquals("SELECT * FROM t", reader.getConfig("all").getSql());
	}

	/** Reads while another thread keeps touching the file, so reloads run under the reads. */
	private static void readDuringReloads(File file, Callable<Object> read) throws Exception {
		AtomicBoolean stop = new AtomicBoolean();
		// Moves the modification time on by 1000 ms and reads on each pass, so a reload starts
		// again and again. Its exceptions are ignored because only the main loop's reads are
		// checked.
		Thread touch = new Thread(() -> {
			for (long time = file.lastModified(); !stop.get();) {
				file.setLastModified(time += 1000);
				try {
					read.call();
				} catch (Exception e) {
				}
			}
		});
		touch.start();
		try {
			// 20000 reads, each of which must see a non-null value even while a reload is under
			// way.
			for (int k = 0; k < 20000; k++)
				assertNotNull(read.call());
		} finally {
			stop.set(true);
			touch.join();
		}
	}

	@Test
	public void readersStayFilledWhileAnotherThreadReloads() throws Exception {
		PropertiesConfigReader props = PropertiesConfigReader.getConfigReader(write("c.properties", "k=1\n"));
		readDuringReloads(props.getFile(), () -> props.getConfig("k"));
		SqlConfigReader sqls = SqlConfigReader.getSqlConfigReader(write("sql3.xml", "<sqls><sql id=\"a\">SELECT 1</sql></sqls>").getPath());
		readDuringReloads(sqls.getFile(), () -> sqls.getConfig("a"));
		XmlParamParse params = XmlParamParse.getXmlParamParse(write("p3.xml", "<params><port>80</port></params>"));
		readDuringReloads(params.getFile(), () -> params.getConfig("port"));
	}
}
