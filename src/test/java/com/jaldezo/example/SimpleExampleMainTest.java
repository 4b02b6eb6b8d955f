/*
 * Runs the example program end to end against locally served pages. Two stored news pages are
 * served, their addresses are written one per line into urls.txt, and main is run with no
 * arguments. The test then checks that 0.html and 1.html hold each page's headline and opening
 * text, in the same order as the addresses.
 */
package com.jaldezo.example;

import static org.junit.Assert.assertTrue;

import com.jaldezo.PageServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

public class SimpleExampleMainTest {
	/**
	 * Written at the root of the test classpath, ahead of the shipped urls.txt.
	 */
	private static final File URLS = new File("target/test-classes/urls.txt");

	/**
	 * A non-static rule gives each test its own server.
	 */
	@Rule
	public final PageServer mServer = new PageServer();

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writesOneFilePerSamplePage() throws IOException {
		StringBuilder urls = new StringBuilder();
		for (String name : new String[] {"harbour-bridge.html", "market-hall.html"}) {
			// Each returned address ends with a newline, so the first name's page is expected in
			// 0.html.
			urls.append(mServer.serve("/news/" + name, read(new File("stubs/site/news", name)))).append('\n');
		}
		// Stale outputs are removed first so that files left by an earlier run cannot satisfy the
		// assertions.
		new File("target/exampleout/0.html").delete();
		new File("target/exampleout/1.html").delete();
		Files.write(URLS.toPath(), urls.toString().getBytes(StandardCharsets.UTF_8));
		try {
			SimpleExampleMain.main(new String[0]);
		} finally {
			// This runs even if main throws, so later tests see the shipped urls.txt again.
			URLS.delete();
		}

		String first = read(new File("target/exampleout/0.html"));
		String second = read(new File("target/exampleout/1.html"));
		assertTrue(first.contains("<h1>Riverton Opens Restored Harbour Bridge After Two Years of Repairs</h1>"));
		assertTrue(first.contains("The harbour bridge in Riverton reopened"));
		assertTrue(second.contains("<h1>Night Market Returns to the Old Market Hall</h1>"));
		assertTrue(second.contains("Anyone who would like a stall"));
	}
}
