package com.jaldezo.histogram;

import com.jaldezo.dom.HtmlNode;
import com.google.common.base.Preconditions;

/**
 * A smallest unit for building {@link Histogram}'s indicating 
 * that an HTML tag has been opened, closed or string content has
 * been reached.
 * Tokens cannot be ranked together to know more about the content 
 * of the HTML document. For that they should be aggregated into {@link HistogramBucket}'s
 * each of which contains (approximately) the same number of tokens.
 * For the actual ranking process a {@link TokenRanker} is used. 
 * 
 */
public abstract class Token {
	/**
	 * Tag name for tags, or the '#'-prefixed node name for content.
	 */
	private final String mTokenName;
	private final HtmlNode mHtmlNode;
	
	Token(final String tokenName, final HtmlNode htmlNode) {
		// Both fields are required, so getName and getHtmlNode never return null.
		Preconditions.checkNotNull(tokenName);
		Preconditions.checkNotNull(htmlNode);
		mTokenName = tokenName;
		mHtmlNode = htmlNode;
	}
	
	public String getName() {
		return mTokenName;
	}
	
	/**
	 * @return The HTML node this token represents
	 */
	public HtmlNode getHtmlNode() {
		return mHtmlNode;
	}
	
	/**
	 * Each token has a string representation which is identical or
	 * similar to the source Html representation.
	 * 
	 * @return string representing the token
	 */
	protected abstract String getToken();
	
	@Override
	public String toString() {
		// Content tokens print their text, tag tokens a rebuilt tag.
		return getToken();
	}
}
