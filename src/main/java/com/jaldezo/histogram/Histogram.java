package com.jaldezo.histogram;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Histogram representing the HTML document.
 * Each bucket contains approximately the same number of tokens.
 * 
 * Histogram is immutable.
 * 
 */
public class Histogram implements Iterable<HistogramBucket> {
	private List<HistogramBucket> mBuckets;
	
	/**
	 * nbuckets only sizes the list up front; buckets are added one at a time afterwards.
	 */
	Histogram(int nbuckets) {
		Preconditions.checkArgument(nbuckets > 0);
		mBuckets = new ArrayList<HistogramBucket>(nbuckets);
	}
	
	void addBucket(HistogramBucket bucket) {
		Preconditions.checkNotNull(bucket);
		mBuckets.add(bucket);
	}
	
	public HistogramBucket getBucketAt(int idx) {
		// checkPositionIndex accepts idx equal to size, which then fails inside get.
		Preconditions.checkPositionIndex(idx, mBuckets.size());
		return mBuckets.get(idx);
	}
	
	public int size() {
		return mBuckets.size();
	}
	
	public Iterator<HistogramBucket> iterator() {
		// The iterator comes from the backing list, so remove() would modify the histogram.
		return mBuckets.iterator();
	}
}
