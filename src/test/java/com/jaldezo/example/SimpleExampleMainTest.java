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
	 * Serves the sample site where the shipped urls.txt points, as the README starts it.
	 */
	@Rule
	public final PageServer mServer = new PageServer(8000);

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writesOneFilePerSamplePage() throws IOException {
		for (File page : new File("stubs/site/news").listFiles()) {
			mServer.serve("/news/" + page.getName(), read(page));
		}
		new File("target/exampleout/0.html").delete();
		new File("target/exampleout/1.html").delete();
		SimpleExampleMain.main(new String[0]);

		String first = read(new File("target/exampleout/0.html"));
		String second = read(new File("target/exampleout/1.html"));
		assertTrue(first.contains("<h1>Riverton Opens Restored Harbour Bridge After Two Years of Repairs</h1>"));
		assertTrue(first.contains("The harbour bridge in Riverton reopened"));
		assertTrue(second.contains("<h1>Night Market Returns to the Old Market Hall</h1>"));
		assertTrue(second.contains("Anyone who would like a stall"));
	}
}
