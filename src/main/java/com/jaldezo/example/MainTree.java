/*
 * Reads URLs from a list file, extracts an article for each with Jaldezo, and writes every
 * extracted article as a numbered HTML page into a directory while printing timing statistics.
 * main builds the URL list and hands it to testVISURLs, which calls printBlock for each present
 * article; printBlock updates static running totals to report the mean processing time.
 */
package com.jaldezo.example;

import com.jaldezo.Jaldezo;
import com.jaldezo.article.Article;
import com.google.common.base.Optional;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

/**
 * This Class is used to test {@link Jaldezo} with a list of URLs.
 * The URLs are read from a list file (lines starting with '#' and blank lines are skipped)
 * and each extracted article is written as an HTML page into the given directory.
 */
public class MainTree {
	public static void main(final String[] argv) throws Exception {
		System.out.println("run");
		//prepare urls
		final String urlsFilename = "/Users/jdoe/Downloads/testUrls/url_list4.txt";
		final File urlsFile = new File(urlsFilename);
		// A missing path or a directory exits with status 0 before any URL is read.
		if(!urlsFile.exists() || !urlsFile.isFile()) {
			System.out.println(urlsFile.getAbsolutePath()+" does not exist.");
			System.exit(0);
		}
		final Scanner fileScanner = new Scanner(urlsFile);
		final List<URL> urls = new LinkedList<>();
		try {
			while(fileScanner.hasNextLine()) {
				final String line = fileScanner.nextLine();
				// A malformed remaining line makes new URL throw, which ends main after the
				// finally block closes the scanner.
				if(line.startsWith("#") || line.trim().isEmpty())
					continue;
				System.out.println("adding url "+line);
				urls.add(new URL(line));
			}
		} finally {
			fileScanner.close();
		}
		//test all urls
		testVISURLs(urls,"/Users/jdoe/Downloads/testUrls");
	}
	private static void testVISURLs(final List<URL> urls, final String directory) throws IOException {
		// The counter advances only after a page is written, so skipped URLs leave no gaps: if the
		// second URL yields no article, the third one is written as 2.html.
		int count = 1;
		for(final URL url : urls) {
			final String filename = directory+"/"+count+".html";
			try {
				final Optional<Article> article = Jaldezo.extractArticle(url);
				if(!article.isPresent()) {
					System.out.println("article not present");
					continue;
				}
				printBlock(article.get(),filename);
				++count;
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	//stuff for printing only
	private static long TOT = 0;
	private static int COUNT = 0;
	private static void printBlock(final Article article,final String filename) throws IOException {
		// Running totals are shared across calls, and the mean uses integer division: times of 100
		// and 151 ms give 251/2 = 125 ms.
		++COUNT;
		TOT += article.getProcessingTime();
		System.out.println("writing "+filename+"... took "+article.getProcessingTime()+"ms"+" mean "+(TOT/COUNT)+"ms");
		final Optional<String> title = article.getTitle();
		final Optional<String> img = article.getMainImageUrl();
		final byte[] header = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head><body>".
				getBytes("UTF8");
		final byte[] link = ("<a href=\""+article.getUrl().toString()+"\">original page</a><br/><br/>").getBytes("UTF8");
		final byte[] footer = "</body></html>".getBytes("UTF8");
		final File f = new File(filename);
		// The stream creates or truncates the target file.
		final FileOutputStream fos = new FileOutputStream(f);
		try {
			fos.write(header);
			fos.write(link);
			if (img.isPresent()) {
				final String imgStr = "<img src=\""+img.get()+"\" style=\"border:solid 1px black\"/>";
				fos.write(imgStr.getBytes("UTF8"));
			}
			if(title.isPresent())
				fos.write(("<h1>"+"-"+title.get()+"-</h1>").getBytes("UTF8"));
			// An absent body makes get() throw; the finally block still closes the stream, and
			// testVISURLs catches the exception.
			final byte[] arr = article.getBody().get().getBytes("UTF8");
			fos.write(arr);
			fos.write(footer);
		} finally {
			fos.close();
		}
	}
}
