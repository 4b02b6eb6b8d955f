package com.jaldezo.histogram;

/**
 * HTML Tag representations e.g. opening "{@code <}tag{@code >}" 
 * closing "{@code </}tag{@code >}" or empty "{@code <}tag{@code />}".
 * 
 */
public enum TagType {
	/**
	 * Selects how TagToken renders and classifies the tag.
	 */
	OPENING,
	CLOSING,
	EMPTY;
}
