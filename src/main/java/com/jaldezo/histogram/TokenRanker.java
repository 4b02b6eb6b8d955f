package com.jaldezo.histogram;

/**
 * An interface for ranking {@link Token}'s. 
 * 
 */
public interface TokenRanker {
	/** 
	 * Returns the ranking score of the given token.
	 * 
	 * @param token token to evaluate
	 * @return ranking score
	 */
	public double rank(final Token token);
}
