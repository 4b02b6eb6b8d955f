/*
 * Checks ArticleExtractor options on one page served before the class: a nav link, two Alpha
 * paragraphs, ten divs holding only images, then four Beta paragraphs. The gallery splits the text
 * into two runs, so the page shows the effect of keeping all segments versus only the best one,
 * and which nodes an added manipulator receives.
 */
package com.jaldezo.article;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldezo.AlgorithmConfiguration;
import com.jaldezo.PageServer;
import com.jaldezo.article.manipulators.HtmlNodeManipulator;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeRange;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class ArticleExtractorTest {
	@ClassRule
	public static final PageServer SERVER = new PageServer();
	private static URL sTwoSegmentsUrl;

	@BeforeClass
	public static void servePage() throws IOException {
		StringBuilder gallery = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			// Ten divs with images and no text sit between the Alpha and Beta runs.
			gallery.append("<div><img src=\"photo").append(i).append(".jpg\"/></div>");
		}
		sTwoSegmentsUrl = SERVER.serve("/gallery.html", "<html><body><nav><a href=\"/\">Home</a></nav><div>"
				+ PageServer.paragraphs("Alpha", 2) + gallery + PageServer.paragraphs("Beta", 4) + "</div></body></html>");
	}

	@Test
	public void processingOnlyTheBestSegmentDropsTheOther() throws IOException {
		// The default configuration keeps both text runs.
		String all = new ArticleExtractor().extractArticle(sTwoSegmentsUrl).get().getBody().get();
		String best = new ArticleExtractor()
				.withAlgorithmConfiguration(new AlgorithmConfiguration().withProcessAllSegments(false))
				.extractArticle(sTwoSegmentsUrl).get().getBody().get();

		assertTrue(all.contains("Alpha") && all.contains("Beta"));
		// Beta has twice Alpha's paragraphs, so its segment is expected to rank higher and be the
		// one kept.
		assertTrue(best.contains("Beta"));
		assertFalse(best.contains("Alpha"));
	}

	@Test
	public void addedManipulatorIsCalledForArticleNodes() throws IOException {
		final List<String> names = new ArrayList<String>();
		// The manipulator only records each node name it receives; nav lies outside the article
		// and is expected not to appear.
		new ArticleExtractor().addNodeManupulator(new HtmlNodeManipulator() {
			@Override
			public void manipulate(HtmlNode htmlNode, Article article, HtmlNodeRange maxRankRange) {
				names.add(htmlNode.getName());
			}
		}).extractArticle(sTwoSegmentsUrl);

		assertTrue(names.contains("p"));
		assertFalse(names.contains("nav"));
	}
}
