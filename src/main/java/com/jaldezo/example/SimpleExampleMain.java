package com.jaldezo.example;

import com.jaldezo.Jaldezo;
import com.jaldezo.article.Article;
import com.google.common.base.Optional;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

/**
 * Extracts articles from a set of urls and saves their main content into html
 * files.
 */
public final class SimpleExampleMain {
	/**
	 * Relative to the working directory, so running from another directory writes the files
	 * elsewhere.
	 */
	private static final String OUTPUT_DIR = "target"
			+ File.separatorChar + "exampleout";
	/**
	 * Leading slash makes getResourceAsStream resolve from the classpath root, not from this
	 * class's package.
	 */
	private static final String URLS_FILENAME = "/urls.txt";
	
	private SimpleExampleMain() {}
	
	
	public static void main(String[] argv) throws IOException {
		System.out.println("Executing " + SimpleExampleMain.class.getSimpleName());
		
		try {
			File f = new File(OUTPUT_DIR);
			// mkdirs returns false both when the directory already exists and when it cannot be
			// made, so a false result only warns; a real failure surfaces later when a file is
			// opened.
			boolean created = f.mkdirs();
			if (!created) {
				// already exists or cannot be created
				System.out.println("Warning: "
						+ "Cannot create dir " + OUTPUT_DIR);
			}
		}
		catch(Exception ex) {
			System.out.println("Cannot create dir " + OUTPUT_DIR
					+ ": " + ex.getMessage());
			System.exit(-1);
		}
		
		// Steps run in order: all urls are read first, then all articles extracted, then all
		// written.
		final List<URL> urls = readUrls(URLS_FILENAME);
		final List<Article> articles = extractArticles(urls);
		writeArticles(articles, OUTPUT_DIR);
	}

	/**
	 * Writes all articles into {@code outputDir} directory.
	 * 
	 * @param articles articles to write
	 * @param outputDir output directory
	 */
	private static void writeArticles(List<Article> articles, String outputDir) 
			throws IOException {
		int count = 0;
		for (Article article: articles) {
			// Files are named by position in the list of extracted articles, e.g. 0.html, 1.html;
			// urls with no article take no number, so names do not match lines in the url file.
			String filename = outputDir + File.separatorChar + count + ".html";
			writeArticle(article, filename);
			count++;
		}
	}
	
	/**
	 * Creates and writes the given article into a file with the 
	 * given {@code filename}.
	 * 
	 * @param article content of the article to write
	 * @param filename output filename
	 * @throws IOException error writing the file
	 */
	private static void writeArticle(Article article, String filename) 
			throws IOException {
		Optional<String> title = article.getTitle();
		Optional<String> img = article.getMainImageUrl();
		Optional<String> body = article.getBody();
		
		final String headerStr = "<html><head>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "</head><body>";
		// The url is inserted unescaped into the href attribute.
		final String originalLinkStr = "<a href=\"" 
				+ article.getUrl().toString() + "\">"
				+ "original page" + "</a>" + "<br/><br/>";
		final byte[] header = str2Bytes(headerStr);
		final byte[] originalLink = str2Bytes(originalLinkStr);
		final byte[] footer = str2Bytes("</body></html>");
		
		File f = new File(filename);
		// Opened before the try, so the stream is never null inside finally; a failure to open
		// throws straight out.
		FileOutputStream fos = new FileOutputStream(f);
		try {
			fos.write(header);
			fos.write(originalLink);
			
			// Output order is link, image, title, body; each optional part is simply omitted when
			// absent.
			if (img.isPresent()) {
				final String imgStr = "<img src=\"" + img.get() + "\" "
						+ "style=\"border:solid 3px black\"/>" + "<br/><br/>";
				fos.write(str2Bytes(imgStr));
			}

			if (title.isPresent()) {
				final String titleStr = "<h1>" + title.get() + "</h1>";
				fos.write(str2Bytes(titleStr));
			}

			if(body.isPresent()) {
				// Body is written as is, without wrapping or escaping.
				fos.write(str2Bytes(body.get()));
			}

			fos.write(footer);
			System.out.println("wrote file " + filename);
		}
		finally {
			if(fos != null) {
				fos.close();
			}
		}
	}
	
	/**
	 * Extracts articles from the given urls.
	 * If the url content could not be extracted the method logs the error
	 * to {@code System.out}.
	 * 
	 * @param urls urls to extract articles from
	 * @return list of articles
	 */
	private static List<Article> extractArticles(List<URL> urls) {
		// Only urls that yield an article are kept, so the result can be shorter than the input,
		// or empty.
		final List<Article> articles = new LinkedList<Article>();
		for (URL url: urls) {
			try {
				System.out.println("Extracting article @ "
						+ url + " ...");
				Optional<Article> article = Jaldezo.extractArticle(url);
				if (article.isPresent()) {
					System.out.println("took "
							+ article.get().getProcessingTime() + "ms.");
					articles.add(article.get());
				}
				else {
					System.out.println("Article not found @ " + url);
				}
			}
			catch (IOException ex) {
				// continue. do not save
				System.out.println("Couldn't extract article from "
						+ url + ": " + ex.getMessage());
			}
		}
		return articles;
	}
	
	/**
	 * Reads the urls from given file {@code filename} and returns it.
	 * The given file has to be located in the classpath. 
	 * Lines starting with '#' and blank lines are skipped.
	 * 
	 * @return list of urls from filename
	 * @throws IOException cannot read the file
	 */
	private static List<URL> readUrls(final String filename) throws IOException {
		// Returns null when the resource is missing; the Scanner then fails, while the null check
		// in finally only guards close.
		InputStream is = SimpleExampleMain.class.getResourceAsStream(filename);
		try {
			final Scanner scanner = new Scanner(is);
			final List<URL> urls = new LinkedList<URL>();
			while (scanner.hasNextLine()) {
				final String url = scanner.nextLine();
				// Only lines whose first character is '#' count as comments; an indented '#' line
				// is passed to URL and fails. A malformed url throws and aborts reading.
				if (!url.startsWith("#") && !url.trim().isEmpty()) {
					urls.add(new URL(url));
				}
			}
			return urls;
		}
		finally {
			if(is != null) {
				is.close();
			}
		}
	}
	
	/**
	 * Converts the given string to byte array assuming UTF-8 encoding.
	 * 
	 * @param str string to convert
	 * @return given str converted into a byte array
	 * @throws UnsupportedEncodingException if UTF-8 is not supported
	 */
	private static byte[] str2Bytes(String str) throws UnsupportedEncodingException {
		// The "UTF8" alias names the same charset as the utf-8 declared in the written header.
		return str.getBytes("UTF8");
	}
}
