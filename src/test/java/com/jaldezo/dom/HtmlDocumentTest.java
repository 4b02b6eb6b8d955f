/*
 * Checks HtmlDocument queries, range membership, display-mode rendering, the tokenizer and the
 * node ranker on documents served by PageServer. A shared document with paragraphs one, two and
 * three is built once for the class; sP0 to sP2 hold those paragraphs and serve as range bounds.
 */
package com.jaldezo.dom;

import static com.jaldezo.PageServer.node;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldezo.PageServer;
import com.jaldezo.util.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Document queries and rendering, and the range, tokenizer and ranker rules they rest on.
 */
public class HtmlDocumentTest {
    @ClassRule
    public static final PageServer SERVER = new PageServer();
    private static HtmlDocument sDoc;
    private static HtmlNode sP0;
    private static HtmlNode sP1;
    private static HtmlNode sP2;

    @BeforeClass
    public static void buildDocument() throws IOException {
        // Built once for the class and shared by the tests that only read it.
        sDoc = SERVER.document("<html><head><title>Page title</title></head><body>"
                + "<div><p>one</p><p>two</p><p>three</p></div></body></html>");
        sP0 = node(sDoc, "p", 0);
        sP1 = node(sDoc, "p", 1);
        sP2 = node(sDoc, "p", 2);
    }

    @Test
    public void queriesFindOnlyNodesInsideTheRange() throws IOException {
        // Both bounds are excluded by default, so only the middle paragraph lies inside.
        HtmlNodeRange middle = new HtmlNodeRange(sP0, sP2);

        assertEquals("Page title", sDoc.getTitle().get());
        // A page with no title element gives absent.
        assertFalse(SERVER.document("<html><body><p>x</p></body></html>").getTitle().isPresent());
        // An included start with no end takes in all three paragraphs.
        assertEquals(Arrays.asList(sP0, sP1, sP2), sDoc.getAllNodesByName("p", new HtmlNodeRange().withIncludedStartNode(sP0)));
        assertEquals(Arrays.asList(sP1), sDoc.getAllNodesByName("p", middle));
        assertEquals(sP1, sDoc.getFirstNodeByName("p", middle).get());
        assertEquals(sP1, sDoc.getLastNodeByName("p", middle).get());
        // The div opens before the first paragraph, so it is not found inside the middle range.
        assertFalse(sDoc.getFirstNodeByName("div", middle).isPresent());
        assertFalse(sDoc.getLastNodeByName("div", middle).isPresent());
    }

    @Test
    public void consumeVisitsTheRangeInDocumentOrder() {
        final List<String> visited = new ArrayList<String>();
        // Starts at the second paragraph, included, with no end.
        sDoc.consumeNodesInRange(new HtmlNodeRange().withIncludedStartNode(sP1), new Consumer<HtmlNode>() {
            @Override
            public void consume(HtmlNode node) {
                // Records the name, plus the trimmed text when there is any.
                visited.add(node.toText().trim().isEmpty() ? node.getName() : node.getName() + ":" + node.toText().trim());
            }
        });

        // Each p comes before its #text child, and the first paragraph lies before the range.
        assertEquals(Arrays.asList("p:two", "#text:two", "p:three", "#text:three"), visited);
    }

    @Test
    public void displayModesRenderTheNodeItsChildrenOrNothing() throws IOException {
        HtmlDocument doc = SERVER.document("<html><body><div><p class=\"x\">one</p><p>two</p></div></body></html>");
        HtmlNode div = node(doc, "div", 0);

        assertEquals("<div><p class=\"x\">one</p><p>two</p></div>", div.toDisplayString());
        // DISPLAY_ONLY_CHILDREN drops the p tag and its class but keeps the text one; NOT_DISPLAY
        // drops the second p with its text.
        node(doc, "p", 0).setDisplayMode(HtmlNodeDisplayMode.DISPLAY_ONLY_CHILDREN);
        node(doc, "p", 1).setDisplayMode(HtmlNodeDisplayMode.NOT_DISPLAY);
        assertEquals("<div>one</div>", div.toDisplayString());
    }

    @Test
    public void rangeEndsAreExclusiveUntilIncluded() {
        HtmlNodeRange range = new HtmlNodeRange(sP0, sP2);

        assertFalse(range.isNodeInRange(sP0));
        assertTrue(range.isNodeInRange(sP1));
        assertFalse(range.isNodeInRange(sP2));
        // An excluded start bound counts as before the range, an excluded end bound as after it.
        assertTrue(range.isNodeBeforeRange(sP0));
        assertTrue(range.isNodeAfterRange(sP2));
        assertFalse(range.isNodeAfterRange(sP1));

        // The with calls change this range object itself, as the checks that follow on range show.
        range.withStartIncluded().withEndIncluded();
        assertTrue(range.isNodeInRange(sP0));
        assertTrue(range.isNodeInRange(sP2));
        assertFalse(range.isNodeBeforeRange(sP0));
        assertFalse(range.isNodeAfterRange(sP2));
        // The root comes before the first paragraph, so it stays before the range.
        assertTrue(range.isNodeBeforeRange(sDoc.getRootNode()));

        // With no end, nothing counts as after the range.
        HtmlNodeRange open = new HtmlNodeRange().withIncludedStartNode(sP1);
        assertTrue(open.isNodeInRange(sP2));
        assertFalse(open.isNodeAfterRange(sP2));
    }

    @Test
    public void tokenizerSplitsAtNonLetterOrDigitRuns() {
        SimpleTextTokenizer tokenizer = SimpleTextTokenizer.getInstance();

        assertArrayEquals(new String[] {"Hello", "world"}, tokenizer.tokenize("Hello, world!"));
        // The dash, parentheses and dots split; accented letters and digits stay inside terms.
        assertArrayEquals(new String[] {"Café", "año", "2024"}, tokenizer.tokenize("  Café—año (2024)..."));
        // Empty strings are omitted, so empty or separator-only input gives an empty array.
        assertArrayEquals(new String[0], tokenizer.tokenize(""));
        assertArrayEquals(new String[0], tokenizer.tokenize(" ,;! "));
    }

    @Test
    public void rankerPrefersTextBlockToLinkBlock() throws IOException {
        StringBuilder links = new StringBuilder();
        // Twelve links make the second div almost all link text.
        for (int i = 0; i < 12; i++) {
            links.append("<a href=\"/").append(i).append("\">another linked story title here</a> ");
        }
        HtmlDocument doc = SERVER.document("<html><body><div>" + PageServer.paragraphs("Text", 3) + "</div><div>"
                + links + "</div></body></html>");
        HtmlNodeArticleRanker ranker = SimpleHtmlNodeArticleRanker.getInstance();

        assertTrue(ranker.rank(node(doc, "div", 0), SimpleTextTokenizer.getInstance())
                > ranker.rank(node(doc, "div", 1), SimpleTextTokenizer.getInstance()));
        // The text div is also expected as the document's top-ranked node.
        assertEquals(node(doc, "div", 0), doc.getNodeWithMaxRank().get());
    }
}
