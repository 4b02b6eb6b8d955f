package com.jaldezo.histogram;

import com.jaldezo.dom.HtmlNode;

import java.util.List;

/**
 * Tokenizes nodes of the {@link HtmlNode} tree into 
 * a list of {@link Token}'s. 
 * 
 */
public interface HtmlNodeTokenizer {
	/**
	 * Returns tokens in document order as opening, content and closing tags.
	 */
	public List<Token> tokenize(HtmlNode htmlNode);
}
