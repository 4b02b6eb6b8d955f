package com.jaldezo.article;

import com.jaldezo.AlgorithmConfiguration;
import com.jaldezo.histogram.Histogram;
import com.jaldezo.histogram.HistogramBucket;
import com.jaldezo.histogram.Token;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the segments of a histogram: runs of consecutive buckets whose smoothed value reaches the
 * minimum text ratio.
 * 
 * This class is thread-safe.
 */
public final class HistogramSegmentExtractor {
	private static final HistogramSegmentExtractor INSTANCE = new HistogramSegmentExtractor();
	
	private HistogramSegmentExtractor() {}
	
	public static HistogramSegmentExtractor getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Runs shorter than the minimum segment size are dropped. Segments come in document order,
	 * or only the highest-ranked one (the first on a tie) when not all segments are processed.
	 * 
	 * @param histogram histogram to segment
	 * @param conf algorithm configuration
	 * @return a possibly empty list of segments
	 */
	public List<HistogramSegment> extract(Histogram histogram, AlgorithmConfiguration conf) {
		Preconditions.checkNotNull(histogram);
		Preconditions.checkNotNull(conf);
		
		List<HistogramSegment> segments = new ArrayList<HistogramSegment>();
		List<HistogramBucket> run = new ArrayList<HistogramBucket>();
		for(HistogramBucket bucket: histogram) {
			if(bucket.getSmoothValue() >= conf.getMinBucketTextRatio()) {
				run.add(bucket);
			}
			else {
				addSegment(run, segments, conf);
				// The list is cleared and reused, not replaced; addSegment copies the run's tokens
				// and sums, so nothing keeps a reference to it.
				run.clear();
			}
		}
		// The last run has no failing bucket after it to close it, so it is flushed here; without
		// this, a segment ending at the last bucket would be lost.
		addSegment(run, segments, conf);
		
		if(conf.getProcessAllSegments() || segments.isEmpty()) {
			return segments;
		}
		
		HistogramSegment maxSegment = segments.get(0);
		for(HistogramSegment segment: segments) {
			// Strictly greater keeps the earliest segment on a tie.
			if(segment.getRank() > maxSegment.getRank()) {
				maxSegment = segment;
			}
		}
		return Collections.singletonList(maxSegment);
	}
	
	/**
	 * Rank is the sum of the run's bucket values, text ratio their mean.
	 */
	private void addSegment(List<HistogramBucket> run, List<HistogramSegment> segments,
			AlgorithmConfiguration conf) {
		// A run shorter than the minimum adds nothing.
		if(run.size() < conf.getMinSegBuckets()) {
			return;
		}
		
		HistogramSegment segment = new HistogramSegment();
		double rank = 0.0;
		double textRatio = 0.0;
		for(HistogramBucket bucket: run) {
			for(Token token: bucket.getTokens()) {
				segment.addToken(token);
			}
			// Example with one word a bucket: buckets g f g of value 1, 0.9 and 1 give rank 2.9.
			rank += bucket.getValue();
			textRatio += bucket.getTextRatio();
		}
		segment.setRank(rank);
		segment.setTextRatio(textRatio / run.size());
		segments.add(segment);
	}
}
