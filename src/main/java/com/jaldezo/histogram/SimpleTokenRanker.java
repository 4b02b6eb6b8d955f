package com.jaldezo.histogram;

import com.jaldezo.util.TokenUtil;
import com.google.common.base.Preconditions;

/**
 * This class implements a {@link TokenRanker} for html {@link Token}'s
 * by using a set of fixed rules. It is designed for de-facto news articles 
 * and not for general purpose. The general structure of the documents are 
 * developed by communities such as W3C.
 * Since most of the html documents on the net are not correctly finished 
 * with its standards 
 * these rules might fail if some of the tags are missing (e.g. {@code <p> text </p>}
 * is incorrect if the closing tag is missing. It would work correctly without
 * the closing tag: {@code <p> text}).
 * 
 */
public final class SimpleTokenRanker implements TokenRanker {
	private static final SimpleTokenRanker INSTANCE = new SimpleTokenRanker();
	
	private SimpleTokenRanker() {}
	
	public static SimpleTokenRanker getInstance() {
		return INSTANCE;
	}
	
	public double rank(Token token) {
		Preconditions.checkNotNull(token);
		
		// Text-like tags rank highest; the checks run in order, so the first match decides.
		if (TokenUtil.hasName(token, "#text") 
				|| TokenUtil.isHeaderToken(token)
				|| isTextFormatter(token)
				|| TokenUtil.hasName(token, "p")
				|| TokenUtil.hasName(token, "br")
				|| TokenUtil.hasName(token, "span")) {
			// Opening and closing tokens of a tag get the same rank.
			return 1;
		}
		
		if (TokenUtil.isTableToken(token)) {
			return 0.65;
		}
		
		// Links rank low.
		if (TokenUtil.hasName(token, "a")) {
			return 0.4;
		}
		
		if (TokenUtil.hasName(token, "li") || TokenUtil.hasName(token, "ul")) {
			return 0.8;
		}
		
		// Unknown tags, including block containers, add nothing to a bucket's value.
		return 0;
	}
	
	private boolean isTextFormatter(Token token) {
		return TokenUtil.hasName(token, "b") 
				|| TokenUtil.hasName(token, "i") 
				|| TokenUtil.hasName(token, "em") 
				|| TokenUtil.hasName(token, "strong")
				|| TokenUtil.hasName(token, "pre")
				|| TokenUtil.hasName(token, "code");
	}
}
