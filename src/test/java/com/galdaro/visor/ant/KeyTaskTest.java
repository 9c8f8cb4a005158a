/*
 * Runs KeyTask in a child JVM on a small plist and checks the result by parsing the file. A
 * present key's string is replaced by a form that KeyDecoder.decrypt turns back into the original
 * URL. A missing key exits with 1 or 0, depending on the last argument. writePlist makes a fresh
 * plist in the rule's temporary folder for each test. runKeyTask builds the command from the
 * current Java home and class path, and readString reads a value back by its key name.
 */
package com.galdaro.visor.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/**
 * KeyTask as a build step runs it: its own process (it calls System.exit) with the plist tool
 * stand-in stubs/plistbuddy.py, on a plist in a temporary folder.
 */
public class KeyTaskTest {

	private static final String KIOSK_URL = "http://127.0.0.1:8080/kiosk/";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void replacesTheValueByItsEncodedForm() throws Exception {
		File plist = writePlist();

		// The key path names the quiosco entry inside the URL dictionary; "1" as the last argument
		// asks for a failing exit if the key is missing.
		assertEquals(0, runKeyTask(plist, ":URL:quiosco", "1"));

		String encoded = readString(plist, "quiosco");
		assertNotEquals(KIOSK_URL, encoded);
		assertEquals(KIOSK_URL, KeyDecoder.decrypt(encoded));
	}

	@Test
	public void missingKeyExitsAsFailIfMissingSays() throws Exception {
		File plist = writePlist();

		assertEquals(1, runKeyTask(plist, ":URL:missing", "1"));
		assertEquals(0, runKeyTask(plist, ":URL:missing", "0"));
		// Neither run changed the existing entry.
		assertEquals(KIOSK_URL, readString(plist, "quiosco"));
	}

	private File writePlist() throws Exception {
		File plist = mFolder.newFile("IPVconfig.plist");
		Files.write(plist.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n"
				+ "<dict>\n\t<key>URL</key>\n\t<dict>\n\t\t<key>quiosco</key>\n\t\t<string>" + KIOSK_URL
				+ "</string>\n\t</dict>\n</dict>\n</plist>\n").getBytes(StandardCharsets.UTF_8));
		return plist;
	}

	private static int runKeyTask(File plist, String key, String failIfMissing) throws Exception {
		// Uses the test's own JVM and class path, so the child process finds KeyTask and
		// everything it loads.
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				KeyTask.class.getName(), new File("stubs/plistbuddy.py").getAbsolutePath(), plist.getPath(), key,
				failIfMissing).inheritIO().start();
		// A 60 s limit keeps a hung child from stalling the run; it is killed before the test
		// fails.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("KeyTask did not end");
		}
		return process.exitValue();
	}

	/** The string after <key>name</key>, read without fetching the plist's DTD. */
	private static String readString(File plist, String name) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Takes the first string sibling after the matching key; XPath string evaluation gives an
		// empty string when no key matches.
		return XPathFactory.newInstance().newXPath().evaluate("//key[.='" + name + "']/following-sibling::string[1]",
				factory.newDocumentBuilder().parse(plist));
	}
}
