package com.jaldezo.histogram;

import com.jaldezo.AlgorithmConfiguration;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * A builder for histograms. For more details about histograms and its use
 * see {@link Histogram}. 
 * 
 * <br><br>
 * 
 * This class is thread-safe.
 * 
 */
public final class HistogramBuilder {
	private static final HistogramBuilder INSTANCE = new HistogramBuilder();
	
	private HistogramBuilder() {}
	
	public static HistogramBuilder getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Builds a histogram out of the given tokens with default {@link TokenRanker} and 
	 * {@link AlgorithmConfiguration}.
	 * 
	 * @param tokens tokens to create a histogram out of
	 * @return the built histogram
	 */
	public Histogram build(final List<Token> tokens) {
		return build(tokens, SimpleTokenRanker.getInstance(), AlgorithmConfiguration.getDefault());
	}
	
	/**
	 * Builds a histogram out of the given tokens. This implementation builds a 
	 * histogram. The histogram is defined as follows: <br><br>
	 * 
	 * The histogram of a document <b>D</b> of n tokens is denoted by 
	 * H(D) = {B<sub>1</sub>, ..., B<sub>k</sub>} is a histogram for a document 
	 * if B<sub>j</sub> is a set of adjacent tokens, B<sub>j+1</sub> follows 
	 * B<sub>j</sub>, and B<sub>1</sub> U B<sub>2</sub> U ... U B<sub>k</sub> = 1, ..., n<br><br>
	 * 
	 * additionally: 
	 * For all j, having the same number of tokens
	 * |B<sub>j</sub>| = max{|B<sub>i</sub>| / 1 <= i <= k}<br><br>
	 * 
	 * FIXME: Histogram algorithm would need a minor correction i.e. if the last Bucket
	 * contains only few Tokens then it should be merged with the second last one to get 
	 * better results.
	 * 
	 * @param tokens tokens to create a histogram out of
	 * @param ranker ranking function for evaluating importance of a {@code Token} 
	 * @param conf algorithm configuration
	 * @return the built histogram
	 */
	public Histogram build(final List<Token> tokens, TokenRanker ranker, AlgorithmConfiguration conf) {
		Preconditions.checkNotNull(tokens);
		Preconditions.checkNotNull(ranker);
		Preconditions.checkArgument(tokens.size() > 0);
		
		// Ceiling division: 25 tokens with 10 per bucket gives 2 full buckets plus 1, so 3.
		int nbuckets = tokens.size() / conf.getBucketTokens();
		nbuckets += (tokens.size() % conf.getBucketTokens()) > 0 ? 1 : 0;
		Histogram hist = new Histogram(nbuckets);
		
		int count = 0;
		HistogramBucket bucket = new HistogramBucket().withTokenRanker(ranker);
		for(Token token: tokens) {
			// A bucket is closed only when the next token arrives, so the last bucket is never
			// empty but may hold as few as one token.
			if(count == conf.getBucketTokens()) {
				// reached maximum bucket size
				hist.addBucket(bucket);
				// FIXME: Use a Filter function for smoothing as well! 
				bucket.setSmoothValue(bucket.getValue());
				if(hist.size() > 1) {
					// Smooths the second last bucket, the first one that now has both neighbours
					// added.
					smoothBucket(hist, hist.size() - 2, conf);
				}
				
				count = 0;
				bucket = new HistogramBucket().withTokenRanker(ranker);
			}
			
			count++;
			bucket.addToken(token);
		}
		// The remaining bucket is always added, since the input is non-empty.
		hist.addBucket(bucket);
		// FIXME: Use a Filter function for smoothing as well!
		bucket.setSmoothValue(bucket.getValue());
		if(hist.size() > 1) {
			smoothBucket(hist, hist.size() - 2, conf);
		}
		
		return hist;
	}
	
	/**
	 * Makes the bucket smoother. 
	 * 
	 * @param hist positions of all buckets
	 * @param bucketIdx index of the bucket to smooth
	 * @param conf algorithm configuration
	 */
	private void smoothBucket(Histogram hist, int bucketIdx, AlgorithmConfiguration conf) {
		// The first two buckets and the last one are never smoothed; the last has no following
		// neighbour.
		if (bucketIdx < 2 || bucketIdx >= (hist.size() - 1)) {
			return;
		}
		
		HistogramBucket bucket = hist.getBucketAt(bucketIdx);
		// Smooth values are compared against the minimum text ratio setting, not against a text
		// ratio.
		if (bucket.getSmoothValue() < conf.getMinBucketTextRatio()) {
			double bucketPrevVal = hist.getBucketAt(bucketIdx - 1).getSmoothValue();
			double bucketNextVal = hist.getBucketAt(bucketIdx + 1).getSmoothValue();
			if (bucketPrevVal >= conf.getMinBucketTextRatio()
					&& bucketNextVal >= conf.getMinBucketTextRatio()) {
				// average the current one with the neighbours
				double smoothValue = bucket.getValue() + bucketPrevVal + bucketNextVal;
				smoothValue = smoothValue / 3.0;
				bucket.setSmoothValue(smoothValue);
			}
			
			// Same condition as above, so a bucket that was averaged is then raised by a further
			// 0.1, capped at 1.0.
			if (bucketPrevVal >= conf.getMinBucketTextRatio()
					&& bucketNextVal >= conf.getMinBucketTextRatio()) {
				// low value bucket in the middle of two good ones => boost the current bucket
				double smoothValue = Math.min(bucket.getSmoothValue() + 0.1, 1.0);
				bucket.setSmoothValue(smoothValue);
			}
		}
	}
}
