/*
 * Ordered run of histogram tokens with a non-negative rank and text ratio; getNodeRange maps the
 * run onto the HTML nodes it covers, which ArticleExtractor uses to choose what to display.
 */
package com.jaldezo.article;

import com.jaldezo.dom.HtmlNodeRange;
import com.jaldezo.histogram.Token;
import com.jaldezo.util.TokenUtil;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.LinkedList;

public class HistogramSegment {
	
	private LinkedList<Token> mTokens;
	
	private double mRank;
	private double mTextRatio;
	
	public HistogramSegment(){
		mTokens = new LinkedList<Token>();
	}
	
	public double getTextRatio(){
		return mTextRatio;
	}
	
	public void setTextRatio(double textRatio){
		Preconditions.checkArgument(textRatio>=0d);
		this.mTextRatio = textRatio;
	}
	
	public double getRank(){
		return mRank;
	}
	
	public void setRank(double rank){
		Preconditions.checkArgument(rank>=0d);
		mRank = rank;
	}
	
	public void addToken(Token token){
		Preconditions.checkNotNull(token);
		mTokens.add(token);
	}
	
	public int size(){
		return mTokens.size();
	}
	
	/**
	 * The range starts at the first token that is not a closing tag. It ends at the last token,
	 * found by scanning backwards, that is neither an opening nor a closing tag, and both ends are
	 * included. E.g. </p> <p> 'a' 'b' </p> gives <p>..'b'. If the backward scan reaches the start
	 * token first there is no range, so a segment whose start token is also its last text token
	 * gives absent.
	 */
	public Optional<HtmlNodeRange> getNodeRange(){
		if (mTokens.isEmpty()){
			return Optional.absent();
		}
		
		Token firstToken = null;
		Iterator<Token> tokensIt = mTokens.iterator();
		
		while (tokensIt.hasNext() && firstToken == null){
			Token token = tokensIt.next();
			if (!TokenUtil.isClosingTag(token)){
				firstToken = token;
			}
		}
		
		if (firstToken == null){
			return Optional.absent();
		}
		
		Token lastToken = null;
		Iterator<Token> tokensInverseIt = mTokens.descendingIterator();
		
		while (tokensInverseIt.hasNext() && lastToken == null){
			Token token = tokensInverseIt.next();
			if (token == firstToken){
				//Si no hemos encontrado el último token y hemos alcanzado el primero
				//indica que no hay rango valido
				break;
			}
			//Si encontramos un opening tag no puede ser el final del rango...
			else if (!TokenUtil.isOpeningTag(token) && !TokenUtil.isClosingTag(token)){
				lastToken = token;
			}
		}
		
		if (lastToken == null){
			return Optional.absent();
		}

		HtmlNodeRange range = new HtmlNodeRange(firstToken.getHtmlNode(), lastToken.getHtmlNode()).withStartIncluded()
																												 .withEndIncluded();
	
		return Optional.of(range);
	}

	/**
	 * Each token's string followed by a space.
	 */
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		
		for (Token token : mTokens){
			builder.append(token);
			builder.append(" ");
		}
		
		return builder.toString();
	}
}
