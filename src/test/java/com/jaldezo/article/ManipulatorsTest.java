/*
 * Checks each node manipulator directly on a document built by PageServer, with the body wrapped
 * in a div. manipulate is called with the node, an article that is null unless the manipulator
 * reads it, and a range from the root, and results are read back through display modes or the
 * toDisplayString rendering.
 */
package com.jaldezo.article;

import static com.jaldezo.PageServer.node;
import static com.jaldezo.dom.HtmlNodeDisplayMode.DISPLAY;
import static com.jaldezo.dom.HtmlNodeDisplayMode.NOT_DISPLAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldezo.PageServer;
import com.jaldezo.article.manipulators.HtmlNodeManipulator;
import com.jaldezo.article.manipulators.ListNodeManipulator;
import com.jaldezo.article.manipulators.OnClickNodeManipulator;
import com.jaldezo.article.manipulators.PolishManipulator;
import com.jaldezo.article.manipulators.SocialNetworkItem;
import com.jaldezo.article.manipulators.SocialNetworkNodeManipulator;
import com.jaldezo.article.manipulators.URLManipulator;
import com.jaldezo.dom.HtmlDocument;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeRange;

import java.io.IOException;
import java.net.URL;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Each manipulator's rule on a served document, called as ArticleExtractor calls it.
 */
public class ManipulatorsTest {
	@ClassRule
	public static final PageServer SERVER = new PageServer();

	private static HtmlDocument document(String body) throws IOException {
		// The extra div wrapper makes div index 0 this outer div in every document.
		return SERVER.document("<html><body><div>" + body + "</div></body></html>");
	}

	private static HtmlNodeRange from(HtmlDocument doc) {
		// A range from the root with no end, covering the whole document.
		return new HtmlNodeRange().withIncludedStartNode(doc.getRootNode());
	}

	@Test
	public void listManipulatorHidesLinkListsAndTheirHeader() throws IOException {
		// The ul holds only link text, so more than half of it is link text; the ol has 2 link
		// tokens out of 7 text tokens, and 2 * 2 = 4 is not more than 7.
		HtmlDocument doc = document("<h2>Related</h2>\n<ul><li><a href=\"/a\">one linked story</a></li>"
				+ "<li><a href=\"/b\">another linked story</a></li></ul>\n"
				+ "<h2>Facts</h2>\n<ol><li>a plain item</li><li>with <a href=\"/c\">a link</a> inside</li></ol>");
		// The lists themselves are passed, since the rule only acts on ul and ol nodes.
		ListNodeManipulator.getInstance().manipulate(node(doc, "ul", 0), null, from(doc));
		ListNodeManipulator.getInstance().manipulate(node(doc, "ol", 0), null, from(doc));

		assertEquals(NOT_DISPLAY, node(doc, "ul", 0).getDisplayMode());
		// The h2 before the ul is hidden even though a newline text node sits between them.
		assertEquals(NOT_DISPLAY, node(doc, "h2", 0).getDisplayMode());
		assertEquals(DISPLAY, node(doc, "ol", 0).getDisplayMode());
		// The ol is not a link list, so its header stays shown.
		assertEquals(DISPLAY, node(doc, "h2", 1).getDisplayMode());
	}

	@Test
	public void socialManipulatorHidesShareLinksTheirListsAndWhatFollowsTheBestRange() throws IOException {
		HtmlDocument doc = document("<p>before</p><a href=\"https://twitter.com/share?u=1\">Tweet</a>\n"
				+ "<h3>Share</h3>\n<ul><li><a href=\"http://www.facebook.com/sharer.php?u=1\">Share</a></li></ul>"
				+ "<p>end of best range</p><a href=\"https://twitter.com/intent/tweet?t=1\">Tweet</a><p>after</p>");
		// The best range ends at p index 1, end of best range, included.
		HtmlNodeRange maxRange = from(doc).withIncludedEndNode(node(doc, "p", 1));
		HtmlNodeManipulator social = SocialNetworkNodeManipulator.newWithDefaultSocialFilter();
		for (int i = 0; i < 3; i++) {
			// Each of the three share anchors is passed in turn.
			social.manipulate(node(doc, "a", i), null, maxRange);
		}

		assertEquals(NOT_DISPLAY, node(doc, "a", 0).getDisplayMode());
		// The list holding a share link is hidden, and its h3 header with it.
		assertEquals(NOT_DISPLAY, node(doc, "ul", 0).getDisplayMode());
		assertEquals(NOT_DISPLAY, node(doc, "h3", 0).getDisplayMode());
		assertEquals(DISPLAY, node(doc, "p", 1).getDisplayMode());
		// The paragraph after the best range is expected hidden, while the one ending it stays.
		assertEquals(NOT_DISPLAY, node(doc, "p", 2).getDisplayMode());
		// Content before the share links is untouched.
		assertEquals(DISPLAY, node(doc, "p", 0).getDisplayMode());
	}

	@Test
	public void socialManipulatorHonoursAddedItems() throws IOException {
		HtmlDocument doc = document("<a href=\"http://share.example/x\">Share</a><a href=\"http://other.example/\">Other</a>"
				+ "<iframe src=\"http://any.example/\"></iframe>");
		SocialNetworkNodeManipulator social = new SocialNetworkNodeManipulator();
		// Matches anchors whose href starts with this prefix.
		social.addSocialItem(new SocialNetworkItem("a").withAttribute("href", "http://share.example/"));
		// An item with no attributes matches every iframe.
		social.addSocialItem(new SocialNetworkItem("iframe"));
		social.manipulate(node(doc, "a", 0), null, from(doc));
		social.manipulate(node(doc, "a", 1), null, from(doc));
		social.manipulate(node(doc, "iframe", 0), null, from(doc));

		assertEquals(NOT_DISPLAY, node(doc, "a", 0).getDisplayMode());
		// This href does not start with the prefix, so the anchor stays shown.
		assertEquals(DISPLAY, node(doc, "a", 1).getDisplayMode());
		assertEquals(NOT_DISPLAY, node(doc, "iframe", 0).getDisplayMode());
	}

	@Test
	public void onClickManipulatorDropsOnlyTheAttribute() throws IOException {
		HtmlDocument doc = document("<a href=\"x.html\" onclick=\"go()\">go</a>");
		OnClickNodeManipulator.getInstance().manipulate(node(doc, "a", 0), null, from(doc));

		// Only onclick goes; href and the link text remain in the rendering.
		assertEquals("<a href=\"x.html\">go</a>", node(doc, "a", 0).toDisplayString());
	}

	@Test
	public void urlManipulatorResolvesRelativeUrlsOnly() throws IOException {
		HtmlDocument doc = document("<a href=\"rel/x.html\">r</a><a href=\"https://abs.example/y\">a</a>"
				+ "<a href=\"#top\">t</a><img src=\"../i.jpg\"/>");
		// The article URL is the base that relative URLs resolve against.
		Article article = new Article(new URL("http://news.example/dir/page.html"));
		for (HtmlNode link : doc.getAllNodesByName("a", from(doc))) {
			URLManipulator.getInstance().manipulate(link, article, from(doc));
		}
		URLManipulator.getInstance().manipulate(node(doc, "img", 0), article, from(doc));

		// rel/x.html resolves under /dir/, ../i.jpg climbs to the host root, and the absolute and
		// #top hrefs stay as written.
		assertEquals("<div><a href=\"http://news.example/dir/rel/x.html\">r</a><a href=\"https://abs.example/y\">a</a>"
				+ "<a href=\"#top\">t</a><img src=\"http://news.example/i.jpg\"/></div>", node(doc, "div", 0).toDisplayString());
	}

	@Test
	public void polishManipulatorStripsAllButLinksAndImages() throws IOException {
		HtmlDocument doc = document("<div id=\"d\" class=\"c\" style=\"color:red\"><a href=\"h\" class=\"k\">x</a>"
				+ "<img src=\"i\" class=\"m\"/></div>");
		// Index 1 is the inner div, index 0 being the wrapper added by document().
		HtmlNode div = node(doc, "div", 1);
		for (HtmlNode node : new HtmlNode[] {div, node(doc, "a", 0), node(doc, "img", 0)}) {
			PolishManipulator.getInstance().manipulate(node, null, from(doc));
		}

		// The div loses id, class and style, while the anchor and image keep even their class.
		assertEquals("<div><a href=\"h\" class=\"k\">x</a><img src=\"i\" class=\"m\"/></div>", div.toDisplayString());
	}
}
