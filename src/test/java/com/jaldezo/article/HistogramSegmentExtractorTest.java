/*
 * Checks HistogramSegmentExtractor on histograms built from word lists with one word per bucket,
 * where WORD_RANKER scores g as 1, f as 0.9 and any other word as 0, and a run needs at least two
 * buckets to become a segment.
 */
package com.jaldezo.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldezo.AlgorithmConfiguration;
import com.jaldezo.PageServer;
import com.jaldezo.histogram.Histogram;
import com.jaldezo.histogram.HistogramBuilder;

import java.io.IOException;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

public class HistogramSegmentExtractorTest {
	@ClassRule
	public static final PageServer SERVER = new PageServer();

	/**
	 * One word a bucket, segments of at least two buckets.
	 */
	private static List<HistogramSegment> extract(String words, boolean processAll) throws IOException {
		AlgorithmConfiguration conf = new AlgorithmConfiguration().withBucketTokens(1).withMinSegBuckets(2)
				.withProcessAllSegments(processAll);
		Histogram histogram = HistogramBuilder.getInstance().build(SERVER.wordTokens(words),
				PageServer.WORD_RANKER, conf);
		return HistogramSegmentExtractor.getInstance().extract(histogram, conf);
	}

	@Test
	public void runsOfGoodBucketsBecomeSegmentsInOrder() throws IOException {
		// Expected: g f g is a run of three with rank 1 + 0.9 + 1 = 2.9; b b breaks it; the lone g
		// is shorter than two buckets and dropped; g g g g gives rank 4.
		List<HistogramSegment> segments = extract("g f g b b g b b g g g g", true);

		assertEquals(2, segments.size());
		assertEquals("g f g ", segments.get(0).toString());
		assertEquals(2.9, segments.get(0).getRank(), 1e-9);
		assertEquals("g g g g ", segments.get(1).toString());
		assertEquals(4.0, segments.get(1).getRank(), 1e-9);
	}

	@Test
	public void withoutProcessAllOnlyTheBestSegmentIsKept() throws IOException {
		List<HistogramSegment> segments = extract("g f g b b g b b g g g g", false);

		assertEquals(1, segments.size());
		// Rank 4.0 beats 2.9, so the last run is the one kept.
		assertEquals("g g g g ", segments.get(0).toString());
	}

	@Test
	public void noGoodBucketGivesNoSegment() throws IOException {
		// Every bucket scores 0, so no run forms.
		assertTrue(extract("b b b b", true).isEmpty());
	}
}
