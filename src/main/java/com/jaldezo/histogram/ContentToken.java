package com.jaldezo.histogram;

import com.jaldezo.dom.HtmlNode;
import com.google.common.base.Preconditions;

/**
 * Token containing a fragment of the HTML document i.e. text without any HTML.
 * 
 */
public class ContentToken extends Token {
	private final String mContent;
	
	ContentToken(String content, HtmlNode htmlNode) {
		super(htmlNode.getName(), htmlNode);
		// Only pseudo-nodes whose name starts with '#' carry content; tag nodes must use TagToken
		// instead.
		Preconditions.checkArgument(htmlNode.getName().startsWith("#"));
		Preconditions.checkNotNull(content);
		mContent = content;
	}

	@Override
	public String getToken() {
		return mContent;
	}
}
