package com.jaldezo.histogram;

import com.jaldezo.HistogramConstants;
import com.jaldezo.util.TokenUtil;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Bucket in the histogram representing a set of HTML tokens.
 * 
 */
public class HistogramBucket {
	private final static TokenRanker TOKEN_RANKER = SimpleTokenRanker.getInstance();
	
	private final List<Token> mTokens = new ArrayList<Token>(HistogramConstants.HIST_BUCKET_NTOKENS);
	/**
	 * -1 marks "not yet computed"; real values are never negative since ranks and ratios are
	 * averages of non-negative numbers.
	 */
	private double mValue = -1;
	private double mSmoothValue = -1;
	private double mTextRatio = -1;
	
	private TokenRanker mTokenRanker = TOKEN_RANKER;
	
	public HistogramBucket() {}
	
	public HistogramBucket withTokenRanker(TokenRanker tokenRanker) {
		Preconditions.checkNotNull(tokenRanker);
		mTokenRanker = tokenRanker;
		return this;
	}
	
	/**
	 * Sets the value smoothed by aggregating neighbourhood information.
	 * FIXME: This method violates the rules of immutability. 
	 */
	public void setSmoothValue(double smoothValue) {
		// Negative values are rejected because -1 is reserved for the unset state.
		Preconditions.checkArgument(smoothValue >= 0);
		mSmoothValue = smoothValue;
	}
	
	/**
	 * @return smoothed value of this bucket
	 */
	public double getSmoothValue() {
		return mSmoothValue;
	}

	/**
	 * @return calculated value of this bucket where each token has its own value
	 */
	public double getValue() {
		// Computed lazily and cached until addToken resets the cache.
		if(mValue < 0) {
			mValue = calcValue();
		}
		return mValue;
	}
	
	/**
	 * The text ratio is a ratio of text elements to all elements.
	 * I.e. <code>ratio = text_tag_count / tag_count</code> where {@code text_tag_count}
	 * is the number of tags which represent text (like <i>, <strong>, <b>, text etc.)
	 * and {@code tag_count} is the total number of HTML tags.
	 * 
	 * The larger the ratio, the more text tags are present. It is a good indicator 
	 * for detecting a large non-text objects in the HTML document.
	 * 
	 * @return text ratio
	 */
	public double getTextRatio() {
		// Cached on first use and reset by addToken.
		if(mTextRatio < 0) {
			mTextRatio = calcTextRatio();
		}
		return mTextRatio;
	}
	
	private double calcTextRatio() {
		double value = 0.0;
		for(Token token: mTokens) {
			if(TokenUtil.isTextToken(token)
					|| TokenUtil.isHeaderToken(token)
					|| TokenUtil.hasName(token, "b")
					|| TokenUtil.hasName(token, "i")
					|| TokenUtil.hasName(token, "em")
					|| TokenUtil.hasName(token, "strong")
					|| TokenUtil.hasName(token, "span")) {
				value += 1;
			}
		}
		
		// An empty bucket gives 0 instead of dividing by zero.
		if(mTokens.isEmpty()) {
			value = 0.0;
		}
		else {
			value = value / mTokens.size();
		}
		return value;
	}
	
	private double calcValue() {
		double value = 0.0;
		for(Token token: mTokens) {
			// Value is the mean rank, e.g. ranks 1, 0.4 and 0 average to about 0.47.
			value += mTokenRanker.rank(token);
		}
		
		if(mTokens.isEmpty()) {
			value = 0.0;
		}
		else {
			value = value / mTokens.size();
		}
		return value;
	}
	
	/**
	 * FIXME: This function violates the rules of immutability.
	 */
	public void addToken(Token token) {
		Preconditions.checkNotNull(token);
		mValue = -1;
		mTextRatio = -1;
		mTokens.add(token);
	}
	
	public List<Token> getTokens() {
		// Returns the live list; changes through it bypass the value cache reset.
		return mTokens;
	}
}
