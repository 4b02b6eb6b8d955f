package com.jaldezo;

import com.jaldezo.dom.HtmlDocument;
import com.jaldezo.dom.HtmlDocumentBuilder;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeRange;
import com.jaldezo.dom.SimpleHtmlNodeArticleRanker;
import com.jaldezo.dom.SimpleTextTokenizer;
import com.jaldezo.histogram.SimpleHtmlNodeTokenizer;
import com.jaldezo.histogram.Token;
import com.jaldezo.histogram.TokenRanker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.rules.ExternalResource;

/**
 * Test helper, a JUnit rule: serves HTML pages on a free port of 127.0.0.1 while the test runs;
 * unknown paths answer 404.
 */
public final class PageServer extends ExternalResource {
	/**
	 * Ranks a one-word token by its word: "g" 1, "f" 0.9, anything else 0.
	 */
	public static final TokenRanker WORD_RANKER = new TokenRanker() {
		@Override
		public double rank(Token token) {
			// Example: the tokens g f g rank 1 + 0.9 + 1 = 2.9, the rank
			// HistogramSegmentExtractorTest expects.
			return "g".equals(token.toString()) ? 1 : "f".equals(token.toString()) ? 0.9 : 0;
		}
	};
	private static final String FILLER = " words of plain article text that readers came for, written in full"
			+ " sentences with enough length to fill several histogram buckets on its own.";

	/**
	 * ConcurrentHashMap, because the test thread adds pages while the server's handler thread
	 * reads them.
	 */
	private final Map<String, String> mPages = new ConcurrentHashMap<String, String>();
	private HttpServer mServer;
	private int mDocuments = 0;

	@Override
	protected void before() throws IOException {
		// Port 0 lets the system pick a free loopback port, so test classes do not clash; serve()
		// reads the port back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String page = mPages.get(exchange.getRequestURI().getPath());
				if (page == null) {
					// A length of -1 means the response has no body.
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = page.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				// The length is the byte count of the UTF-8 text, not the string length, so
				// non-ASCII pages are not cut short.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	public URL serve(String path, String html) throws IOException {
		mPages.put(path, html);
		// Serving a path again replaces its page.
		return new URL("http", "127.0.0.1", mServer.getAddress().getPort(), path);
	}

	/**
	 * Serves the page and builds it as the extractor does.
	 */
	public HtmlDocument document(String html) throws IOException {
		// Each call gets a new path, so an earlier document's page is never replaced.
		URL url = serve("/doc" + (++mDocuments) + ".html", html);
		return HtmlDocumentBuilder.getInstance().build(SimpleHtmlNodeArticleRanker.getInstance(),
				SimpleTextTokenizer.getInstance(), url, 5000).getHtmlDocument();
	}

	/**
	 * One content token a word, from a served page holding only these words.
	 */
	public List<Token> wordTokens(String words) throws IOException {
		// The page has no other markup, so its first text node holds all the words.
		HtmlNode text = node(document("<html><body>" + words + "</body></html>"), "#text", 0);
		return SimpleHtmlNodeTokenizer.getInstance().tokenize(text);
	}

	@Override
	protected void after() {
		mServer.stop(0);
	}

	/**
	 * The index-th node of that name in the document.
	 */
	public static HtmlNode node(HtmlDocument doc, String name, int index) {
		// The range starts at the root, included, so the whole document is searched; an index past
		// the matches throws IndexOutOfBoundsException.
		return doc.getAllNodesByName(name, new HtmlNodeRange().withIncludedStartNode(doc.getRootNode())).get(index);
	}

	/**
	 * Paragraphs of plain text, each starting with the marker.
	 */
	public static String paragraphs(String marker, int count) {
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < count; i++) {
			html.append("<p>").append(marker).append(FILLER).append("</p>\n");
		}
		return html.toString();
	}
}
