package oms.ods.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The ch/fr/pt/sp bundles as LanguageManager loads them at start (NLS.initializeMessages reads
 * oms/ods/language/<code>.properties from the class path with Properties.load, ISO-8859-1).
 * The declared keys are LanguageManager's public static String fields.
 */
public class LanguageBundlesTest {

	private static final String[] LANGUAGES = { "ch", "fr", "pt", "sp" };

	private static List<String> declaredKeys() throws IOException {
		String src = new String(Files.readAllBytes(Paths.get("src/main/java/oms/ods/language/LanguageManager.java")),
				StandardCharsets.UTF_8);
		List<String> keys = new ArrayList<String>();
		Matcher m = Pattern.compile("public static String (\\w+)\\s*;").matcher(src);
		while (m.find()) {
			keys.add(m.group(1));
		}
		assertTrue(keys.size() > 1000);
		return keys;
	}

	private static Properties load(String code) throws IOException {
		String name = "oms/ods/language/" + code + ".properties";
		InputStream in = LanguageBundlesTest.class.getClassLoader().getResourceAsStream(name);
		assertNotNull(name, in);
		byte[] bytes = new byte[0];
		try {
			bytes = readAll(in);
		} finally {
			in.close();
		}
		for (byte b : bytes) {
			assertTrue(name + " must be ASCII (\\u escapes)", b >= 0);
		}
		Properties p = new Properties();
		p.load(new java.io.ByteArrayInputStream(bytes));
		return p;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Every declared key is there and filled; it may be empty only where the English text is. */
	@Test
	public void everyBundleFillsEveryDeclaredKey() throws IOException {
		List<String> keys = declaredKeys();
		Properties en = load("en");
		for (String code : LANGUAGES) {
			Properties p = load(code);
			List<String> bad = new ArrayList<String>();
			for (String key : keys) {
				String v = p.getProperty(key);
				if (v == null || (v.trim().isEmpty() && !en.getProperty(key, "").trim().isEmpty())) {
					bad.add(key);
				}
			}
			assertEquals(code + ": missing or empty " + bad, 0, bad.size());
			assertEquals(code + ": keys LanguageManager does not declare", keys.size(), p.size());
		}
	}

	/**
	 * Texts keep the English placeholders ({n} survive MessageFormat, %s survive String.format), and
	 * the widget data keys of the file explorer keep their English values.
	 */
	@Test
	public void placeholdersAndDataKeysMatchEnglish() throws IOException {
		Properties en = load("en");
		Pattern arg = Pattern.compile("\\{(\\d)\\}");
		String[] dataKeys = { "TreeItemfile", "TreeItemimageExpanded", "TreeItemimageCollapsed", "TreeItemstub",
				"TableItemfile", "Tabledir" };
		for (String code : LANGUAGES) {
			Properties p = load(code);
			for (String key : dataKeys) {
				assertEquals(code + " " + key, en.getProperty(key), p.getProperty(key));
			}
			for (String key : en.stringPropertyNames()) {
				String e = en.getProperty(key);
				String v = p.getProperty(key, "");
				TreeSet<String> want = new TreeSet<String>();
				for (Matcher m = arg.matcher(e); m.find();) {
					want.add(m.group(1));
				}
				if (!want.isEmpty()) {
					String out = MessageFormat.format(v, "ARG0", "ARG1", "ARG2");
					for (String n : want) {
						if (!out.contains("ARG" + n)) {
							fail(code + " " + key + " loses {" + n + "}: " + out);
						}
					}
				}
				assertEquals(code + " " + key, count(e, "%s"), count(v, "%s"));
			}
		}
	}

	private static int count(String s, String part) {
		int n = 0;
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
