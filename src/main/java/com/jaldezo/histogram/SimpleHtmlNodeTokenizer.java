package com.jaldezo.histogram;

import com.jaldezo.dom.HtmlNode;
import com.jaldezo.util.NodeUtil;
import com.google.common.base.Preconditions;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple token parser for a given {@link HtmlNode} tree.
 * 
 */
public final class SimpleHtmlNodeTokenizer implements HtmlNodeTokenizer {
	private static final SimpleHtmlNodeTokenizer INSTANCE = new SimpleHtmlNodeTokenizer();
	
	private SimpleHtmlNodeTokenizer () {}
	
	public static SimpleHtmlNodeTokenizer getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Stack entry for DFS
	 */
	private static class Entry {
		public HtmlNode node;
		public Token token;
		
		public Entry(HtmlNode node) {
			this.node = node;
		}
		
		public Entry(Token token) {
			this.token = token;
		}
	}
	
	/**
	 * Tokenize the given html tree
	 */
	public List<Token> tokenize(final HtmlNode htmlNode)	{
		Preconditions.checkNotNull(htmlNode);
		
		final LinkedList<Token> tokens = new LinkedList<Token>();
		// Explicit stack avoids recursion depth limits on deeply nested trees.
		final Deque<Entry> stack = new LinkedList<Entry>();
		stack.push(new Entry(htmlNode));
		while(!stack.isEmpty()) {
			Entry entry = stack.pop();
			if (entry.token != null) {
				// Tokens are prepended and the stack is processed last child first, so the final
				// list comes out in document order.
				tokens.addFirst(entry.token);
				continue;
			}

			HtmlNode node = entry.node;
			if (skipNode(node)) {
				continue;
			}

			if (NodeUtil.isContentNode(node)) {
				final LinkedList<Token> contentTokens = buildContentTokens(node);
				// Iterating backwards while prepending keeps these words in their original order.
				Iterator<Token> contTokensIt = contentTokens.descendingIterator();
				// reverse order of the tokens!
				while (contTokensIt.hasNext()) {
					Token token = contTokensIt.next();
					tokens.addFirst(token);
				}
				continue;
			}
			if (NodeUtil.isNodeTypeEmpty(node)) {
				Token token = new TagToken(TagType.EMPTY, node);
				tokens.addFirst(token);
				continue;
			}

			// Closing is prepended before the children and opening after them, giving open,
			// children, close in the final list.
			Token tokenOpening = new TagToken(TagType.OPENING, node);
			Token tokenClose = new TagToken(TagType.CLOSING, node);
			// the elements will be added in reverse order later 
			// => that's why the order is reversed!
			tokens.addFirst(tokenClose);

			if (node.getChildren().isEmpty()) {
				tokens.addFirst(tokenOpening);
			}
			else {
				// put on the stack how to process it
				stack.push(new Entry(tokenOpening));
				for (HtmlNode child: node.getChildren()) {
					stack.push(new Entry(child));
				}
			}
		}
		return tokens;
	}
	
	/**
	 * Builds content tokens out of the given node
	 */
	private LinkedList<Token> buildTextTokens(final HtmlNode node) {
		final String text = node.getRawHtml().trim();
		// Splits on spaces only; tabs and newlines stay inside a token.
		final String[] tokens = text.split("[ ]+");
		final LinkedList<Token> htmlTokens = new LinkedList<Token>();
		for (String token: tokens) {
			ContentToken htmlToken = new ContentToken(token, node);
			htmlTokens.add(htmlToken);
		}
		return htmlTokens;
	}
	
	private LinkedList<Token> buildContentTokens(HtmlNode node) {
		if (NodeUtil.hasName(node, "#text")) {
			return buildTextTokens(node);
		}
		
		// Non-text content nodes become one token with their raw html.
		final String content = node.getRawHtml(); 
		final LinkedList<Token> tokens = new LinkedList<Token>();
		tokens.add(new ContentToken(content, node));
		return tokens;
	}
	
	/**
	 * Whether the node should be skipped or not
	 */
	private boolean skipNode(final HtmlNode node) {
		// Whitespace-only content nodes yield no tokens.
		return NodeUtil.isContentNode(node) && node.getRawHtml().trim().isEmpty();
	}
}
