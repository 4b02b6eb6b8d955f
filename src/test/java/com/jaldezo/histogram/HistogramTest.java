/*
 * Checks the tokenizer's tag-and-word stream for one node, and the builder's bucket count and
 * smoothing. Both tests use pages from one shared local server.
 */
package com.jaldezo.histogram;

import static com.jaldezo.PageServer.node;
import static org.junit.Assert.assertEquals;

import com.jaldezo.AlgorithmConfiguration;
import com.jaldezo.PageServer;

import java.io.IOException;

import org.junit.ClassRule;
import org.junit.Test;

public class HistogramTest {
	/**
	 * One server is started for the whole class rather than per test.
	 */
	@ClassRule
	public static final PageServer SERVER = new PageServer();

	@Test
	public void tokenizerYieldsTagsAndWordsInDocumentOrder() throws IOException {
		HtmlNodeTokenizer tokenizer = SimpleHtmlNodeTokenizer.getInstance();

		// Text is split on whitespace, including the newline, and the unclosed br comes out as
		// <br/>.
		assertEquals("[<div>, <p>, one, two, </p>, <br/>, <b>, three, </b>, </div>]", tokenizer.tokenize(node(
				SERVER.document("<html><body><div><p>one two</p>\n<br><b>three</b></div></body></html>"), "div", 0)).toString());
	}

	@Test
	public void builderMakesCeilingBucketsAndRaisesALowBucketBetweenGoodOnes() throws IOException {
		Histogram histogram = HistogramBuilder.getInstance().build(SERVER.wordTokens("g g g g g g b b g g g g g"),
				PageServer.WORD_RANKER, new AlgorithmConfiguration().withBucketTokens(2));

		// Thirteen tokens in buckets of two round up to seven buckets, and the last bucket holds
		// one token.
		assertEquals(7, histogram.size());
		// Bucket 3 covers tokens 6 and 7, the two b words, so its raw value is 0.
		assertEquals(0.0, histogram.getBucketAt(3).getValue(), 1e-9);
		assertEquals(2.0 / 3 + 0.1, histogram.getBucketAt(3).getSmoothValue(), 1e-9);
	}
}
