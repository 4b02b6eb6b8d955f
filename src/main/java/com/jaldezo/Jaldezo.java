/*
 * Static entry point that extracts an article from a URL with one shared, preconfigured
 * ArticleExtractor.
 */
package com.jaldezo;

import com.jaldezo.article.Article;
import com.jaldezo.article.ArticleExtractor;
import com.jaldezo.article.manipulators.ListNodeManipulator;
import com.jaldezo.article.manipulators.OnClickNodeManipulator;
import com.jaldezo.article.manipulators.PolishManipulator;
import com.jaldezo.article.manipulators.SocialNetworkNodeManipulator;
import com.jaldezo.article.manipulators.URLManipulator;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URL;

public final class Jaldezo {
	
	/**
	 * ArticleExtractor runs manipulators in the order they were added, so on each node
	 * ListNodeManipulator goes first and PolishManipulator last.
	 */
	private static final ArticleExtractor DEFAULT_EXTRACTOR = 
			new ArticleExtractor()
			.addNodeManupulator(ListNodeManipulator.getInstance())
			.addNodeManupulator(SocialNetworkNodeManipulator.newWithDefaultSocialFilter())
			.addNodeManupulator(OnClickNodeManipulator.getInstance())
			.addNodeManupulator(URLManipulator.getInstance())
			.addNodeManupulator(PolishManipulator.getInstance());
	
	private Jaldezo(){}
	
	/**
	 * Returns absent when no node is ranked or no segment yields a node range; a null URL throws
	 * NullPointerException.
	 */
	public static Optional<Article> extractArticle(URL url) throws IOException{
		Preconditions.checkNotNull(url);
		
		return DEFAULT_EXTRACTOR.extractArticle(url);
	}
}
