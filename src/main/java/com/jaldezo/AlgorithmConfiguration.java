/*
 * Mutable, fluent settings for the histogram step, seeded from HistogramConstants;
 * ArticleExtractor reads them when it builds a histogram and extracts segments from it. The fields
 * are volatile, so a change made on one thread is seen by extractors running on others.
 */
package com.jaldezo;

import com.google.common.base.Preconditions;

public class AlgorithmConfiguration {
	/**
	 * One shared instance that every ArticleExtractor uses until it is given its own, so a with...
	 * call on it changes the behaviour of all of them.
	 */
	private static final AlgorithmConfiguration DEFAULT_INSTANCE = new AlgorithmConfiguration();
	
	private volatile int mBucketTokens = HistogramConstants.HIST_BUCKET_NTOKENS;
	private volatile double mMinHistBucketTextRatio = HistogramConstants.TEXT_TOKEN_RATIO_TH;
	private volatile int mMinHistSegmentBuckets = HistogramConstants.MIN_BUCKETS_PER_SEGMENT_TH;
	private volatile boolean mAllSegments = true;
	
	public static AlgorithmConfiguration getDefault(){
		return DEFAULT_INSTANCE;
	}
	
	public AlgorithmConfiguration withBucketTokens(int number){
		Preconditions.checkArgument(number>0);
		mBucketTokens = number;
		
		return this;
	}
	
	public int getBucketTokens(){
		return mBucketTokens;
	}
	
	public AlgorithmConfiguration withMinBucketTextRatio(double ratio){
		Preconditions.checkArgument(ratio>0d);
		mMinHistBucketTextRatio = ratio;
		
		return this;
	}
	
	public double getMinBucketTextRatio(){
		return mMinHistBucketTextRatio;
	}
	
	public AlgorithmConfiguration withMinSegBuckets(int number){
		Preconditions.checkArgument(number>0);
		mMinHistSegmentBuckets = number;
		
		return this;
	}
	
	public int getMinSegBuckets(){
		return mMinHistSegmentBuckets;
	}
	
	public AlgorithmConfiguration withProcessAllSegments(boolean processAll){
		mAllSegments = processAll;
		return this;
	}
	
	public boolean getProcessAllSegments(){
		return mAllSegments;
	}

}
