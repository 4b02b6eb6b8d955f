/*
 * Runs end-to-end checks of Jaldezo.extractArticle on pages served by a local PageServer: each
 * test registers HTML under a path, extracts the article by URL, and checks the title, main image
 * and body markup, an absent result for a page without article text, an IOException for a missing
 * page, and how the head title is trimmed.
 */
package com.jaldezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldezo.article.Article;

import java.io.IOException;
import java.net.URL;

import org.junit.ClassRule;
import org.junit.Test;

public class JaldezoTest {
	/**
	 * One server for the whole class; every page registered with serve stays reachable for all
	 * tests.
	 */
	@ClassRule
	public static final PageServer SERVER = new PageServer();

	@Test
	public void extractsTitleImageAndCleanBody() throws IOException {
		// The page mixes article text with navigation, a footer, a share link, a link list with
		// its header, and an anchor carrying onclick, class and style, so each can be checked
		// below.
		URL url = SERVER.serve("/news/bridge.html", "<html><head><title>Bridge | Gazette</title></head><body>\n"
				+ "<nav><a href=\"/city/\">City menu</a></nav>\n"
				+ "<div class=\"story\">\n"
				+ "<h1>Harbour Bridge Reopens After Repairs</h1>\n"
				+ "<img src=\"img/mayor.jpg\" alt=\"Mayor portrait\"/>\n"
				+ "<img src=\"img/bridge.jpg\" alt=\"The harbour bridge reopens\"/>\n"
				+ PageServer.paragraphs("Harbour", 4)
				+ "<p class=\"lead\" style=\"color:red\">See the <a href=\"plan.html\" onclick=\"track()\">transport plan</a>"
				+ " for the new bus routes across the reopened harbour bridge, which the council published last month.</p>\n"
				+ "<p><a href=\"https://twitter.com/share?u=1\">Tweet this</a></p>\n"
				+ "<h3>Related stories</h3><ul>\n"
				+ "<li><a href=\"/a.html\">Ferry timetable changes for the coming summer season</a></li>\n"
				+ "<li><a href=\"/b.html\">Council approves new cycle lanes along the river road</a></li>\n"
				+ "</ul></div>\n"
				+ "<footer><p>Copyright notice of the Gazette</p></footer></body></html>");

		// get() fails the test at once if no article was found.
		Article article = Jaldezo.extractArticle(url).get();
		String body = article.getBody().get();

		assertEquals("Harbour Bridge Reopens After Repairs", article.getTitle().get());
		// The h1 supplies the title and is expected not to reach the body.
		assertFalse(body.contains("<h1"));
		// The second image, not the first, is expected as main image, with its relative src
		// resolved against the page URL.
		assertEquals(new URL(url, "img/bridge.jpg").toString(), article.getMainImageUrl().get());
		assertTrue(body.contains("<p>Harbour words of plain article text"));
		// The exact anchor markup is compared, so the href must be absolute and onclick, class and
		// style must all be gone.
		assertTrue(body.contains("<a href=\"" + new URL(url, "plan.html") + "\">transport plan</a>"));
		for (String gone : new String[] {"City menu", "Copyright", "Tweet this", "Related stories", "Ferry",
				"onclick", "class=", "style="}) {
			// The leftover string is passed as the message, so a failure names which part slipped
			// through.
			assertFalse(gone, body.contains(gone));
		}
	}

	@Test
	public void pageWithoutArticleTextGivesAbsent() throws IOException {
		// A page holding only a navigation link gives absent rather than an empty article.
		URL url = SERVER.serve("/empty.html", "<html><body><div><a href=\"/\">Home</a></div></body></html>");

		assertFalse(Jaldezo.extractArticle(url).isPresent());
	}

	@Test(expected = IOException.class)
	public void missingPageThrows() throws IOException {
		// The URL is resolved against a served page so it hits the same server, which answers 404
		// for the unregistered path.
		Jaldezo.extractArticle(new URL(SERVER.serve("/present.html", "<html></html>"), "missing.html"));
	}

	@Test
	public void headTitleIsCutOnceAtTheLastBarOrElseTheLastDash() throws IOException {
		String body = "<body><div>" + PageServer.paragraphs("Market", 3) + "</div></body></html>";
		URL bar = SERVER.serve("/bar.html", "<html><head><title>Night - Market | Hall | Gazette</title></head>" + body);
		URL dash = SERVER.serve("/dash.html", "<html><head><title>Night Market - Gazette</title></head>" + body);

		// With a bar present, only the part after the last bar is cut; the dash and the earlier
		// bar stay.
		assertEquals("Night - Market | Hall", Jaldezo.extractArticle(bar).get().getTitle().get());
		// Without a bar, the part after the last dash is cut.
		assertEquals("Night Market", Jaldezo.extractArticle(dash).get().getTitle().get());

		// The head title is cut at its last bar only, so the dash inside it survives.
		URL cutOnce = SERVER.serve("/once.html", "<html><head><title>Night Market - plain article words | Gazette</title></head>"
				+ body.replace("<div>", "<div><h1>Market</h1>"));
		assertEquals("Night Market - plain article words", Jaldezo.extractArticle(cutOnce).get().getTitle().get());
	}
}
