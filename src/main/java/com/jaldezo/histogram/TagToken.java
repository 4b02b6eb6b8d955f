/*
 * Turns one named, non-text HTML node into an opening, closing or empty tag token and renders it
 * back as tag text for the histogram's token list.
 */
package com.jaldezo.histogram;

import com.jaldezo.dom.HtmlNode;
import com.google.common.base.Preconditions;

/**
 * A token representing a html tags e.g. opening "{@code <}tag{@code >}" 
 * closing "{@code </}tag{@code >}" or empty "{@code <}tag{@code />}".
 * 
 */
public class TagToken extends Token {
	private final TagType mTagType;
	
	TagToken(TagType tagType, HtmlNode htmlNode) {
		super(htmlNode.getName(), htmlNode);
		Preconditions.checkNotNull(tagType);
		// Names starting with "#" are required by ContentToken, so a node becomes either a tag
		// token or a content token, not both.
		Preconditions.checkArgument(!htmlNode.getName().startsWith("#"));
		mTagType =  tagType;
	}

	public boolean isOpening() {
		return mTagType == TagType.OPENING;
	}
	
	public boolean isClosing() {
		return mTagType == TagType.CLOSING;
	}
	
	public boolean isEmpty() {
		return mTagType == TagType.EMPTY;
	}
	
	@Override
	public String getToken() {
		// For example, CLOSING on "p" gives "</p>", EMPTY on "br" gives "<br/>", and OPENING adds
		// no slash.
		StringBuilder tagBuilder = new StringBuilder();
		
		tagBuilder.append("<");
		if(isClosing()) {
			tagBuilder.append("/");
		}
		tagBuilder.append(getName());
		
		if(isEmpty()) {
			tagBuilder.append("/");
		}
		
		tagBuilder.append(">");
		return tagBuilder.toString();
	}
}
