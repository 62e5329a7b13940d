package com.rallemex.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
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
		write("a.properties", "k=2\n");
		write("b.properties", "k=2\n");
		assertEquals("2", r1.getConfig("k"));
		assertEquals("1", r2.getConfig("k"));
	}

	@Test
	public void xmlParamsKeyedByIdOrTagName() throws Exception {
		File file = write("p.xml", "<params><param id=\" host \">h1</param><port>80</port></params>");
		XmlParamParse parse = XmlParamParse.getXmlParamParse(file);
		assertEquals("h1", parse.getConfig("host"));
		assertEquals("80", parse.getConfig("port"));
	}

	@Test
	public void sqlMappingGivesSqlResultTypeAndFields() throws Exception {
		File file = write("sql.xml", "<sqls><sql id=\"user\" class=\"java.lang.StringBuilder\">SELECT u.id id, name FROM user u</sql>"
				+ "<sql id=\"all\">SELECT * FROM t</sql></sqls>");
		SqlConfigReader reader = SqlConfigReader.getSqlConfigReader(file.getPath());
		assertEquals("SELECT u.id id, name FROM user u", reader.getConfig("user").getSql());
		assertEquals(StringBuilder.class, reader.getConfig("user").getResultType());
		assertEquals(Arrays.asList("id", "name"), reader.getConfig("user").getFields());
		assertNull(reader.getConfig("all").getFields());
	}
}
