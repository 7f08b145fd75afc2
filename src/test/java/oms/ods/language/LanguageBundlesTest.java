package oms.ods.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The language bundles as LanguageManager loads them at start: Main puts the chosen code into
 * GlobalSettings, then LanguageManager's static block fills its public static String fields
 * (English through ResourceBundle, the others through NLS).
 */
public class LanguageBundlesTest {

	private static final String[] LANGUAGES = { "ch", "fr", "pt", "sp" };

	/** A fresh copy of the program's own classes, so LanguageManager's static block runs again. */
	private static Class<?> loadLanguageManager(String code) throws Exception {
		URL classes = LanguageManager.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader loader = new URLClassLoader(new URL[] { classes }, LanguageBundlesTest.class.getClassLoader()) {
			@Override
			protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("oms.")) {
					return super.loadClass(name, resolve);
				}
				Class<?> c = findLoadedClass(name);
				return c != null ? c : findClass(name);
			}
		};
		Class.forName("oms.ods.GlobalSettings", true, loader).getMethod("setLanguage", String.class).invoke(null, code);
		return Class.forName(LanguageManager.class.getName(), true, loader);
	}

	/** Every declared key is filled; a text may be empty only where the English one is. */
	@Test
	public void everyBundleFillsEveryDeclaredKey() throws Exception {
		Properties en = load("en");
		String[] codes = { "en", "zh", "fr", "pt", "sp" };
		for (String code : codes) {
			Class<?> lm = loadLanguageManager(code);
			List<String> bad = new ArrayList<String>();
			int declared = 0;
			for (Field f : lm.getDeclaredFields()) {
				if (f.getType() != String.class || !Modifier.isPublic(f.getModifiers())
						|| !Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				declared++;
				String v = (String) f.get(null);
				if (v == null || v.startsWith("NLS missing message")
						|| (v.trim().isEmpty() && !en.getProperty(f.getName(), "").trim().isEmpty())) {
					bad.add(f.getName());
				}
			}
			assertTrue(declared > 1000);
			// CALENDAR_JUN names January (CalendarUtils.month[0]), CALENDAR_JUNE names June
			assertTrue(code, !lm.getField("CALENDAR_JUN").get(null).equals(lm.getField("CALENDAR_JUNE").get(null)));
			assertEquals(code + ": missing or empty " + bad, 0, bad.size());
		}
	}

	private static Properties load(String code) throws IOException {
		String name = "oms/ods/language/" + code + ".properties";
		InputStream in = LanguageBundlesTest.class.getClassLoader().getResourceAsStream(name);
		assertNotNull(name, in);
		byte[] bytes;
		try {
			bytes = in.readAllBytes();
		} finally {
			in.close();
		}
		for (byte b : bytes) {
			assertTrue(name + " must be ASCII (\\u escapes)", b >= 0);
		}
		Properties p = new Properties();
		p.load(new ByteArrayInputStream(bytes));
		return p;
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
