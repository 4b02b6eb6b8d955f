/*
 * Turns a web page into an Article. The page is built into an HtmlDocument with ranked nodes; the
 * top-ranked node is tokenized into a histogram and split into segments, and each segment becomes
 * a node range. From those ranges the code picks a title and a main image, then walks the tree to
 * mark what to display and run the manipulators, and renders the root as the body. Collaborators
 * are volatile fields that the chaining with... methods can replace.
 */
package com.jaldezo.article;

import com.jaldezo.AlgorithmConfiguration;
import com.jaldezo.article.manipulators.HtmlNodeManipulator;
import com.jaldezo.dom.HtmlDocument;
import com.jaldezo.dom.HtmlDocumentBuilder;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeArticleRanker;
import com.jaldezo.dom.HtmlNodeDisplayMode;
import com.jaldezo.dom.HtmlNodeRange;
import com.jaldezo.dom.SimpleHtmlNodeArticleRanker;
import com.jaldezo.dom.SimpleTextTokenizer;
import com.jaldezo.dom.TextTokenizer;
import com.jaldezo.histogram.Histogram;
import com.jaldezo.histogram.HistogramBuilder;
import com.jaldezo.histogram.HtmlNodeTokenizer;
import com.jaldezo.histogram.SimpleHtmlNodeTokenizer;
import com.jaldezo.histogram.SimpleTokenRanker;
import com.jaldezo.histogram.Token;
import com.jaldezo.histogram.TokenRanker;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class ArticleExtractor {	
	

	private static final String SRC_ATTR = "src";
	
	private static final String ALT_ATTR = "alt";
	private static final String TITLE_ATTR = "title";
	
	private static final int TIMEOUT = 30000;
	
	private static final HtmlDocumentBuilder HTML_DOCUMENT_BUILDER = HtmlDocumentBuilder.getInstance();
	
	private volatile HtmlNodeArticleRanker mHtmlNodeRanker = SimpleHtmlNodeArticleRanker.getInstance();
	private volatile HtmlNodeTokenizer mNodeTokenizer = SimpleHtmlNodeTokenizer.getInstance();
	private volatile TextTokenizer mTextTokenizer = SimpleTextTokenizer.getInstance();
	private volatile TokenRanker mTokenRanker = SimpleTokenRanker.getInstance();
	private volatile AlgorithmConfiguration mAlgoConfig = AlgorithmConfiguration.getDefault();
	
	private volatile int mConnectionTimeout = TIMEOUT;
	
	private final HistogramBuilder mHistogramBuilder;
	private final HistogramSegmentExtractor mHistogramSegExtractor;
	/**
	 * Copy-on-write, so manipulators can be added while another thread iterates them in
	 * manipulateDocument; iteration follows insertion order.
	 */
	private final List<HtmlNodeManipulator> mManipulators;
	
	public ArticleExtractor(){
		mHistogramBuilder = HistogramBuilder.getInstance();
		mHistogramSegExtractor = HistogramSegmentExtractor.getInstance();
		mManipulators = new CopyOnWriteArrayList<HtmlNodeManipulator>();
	}
	
	public ArticleExtractor addNodeManupulator(HtmlNodeManipulator nodeManipulator){
		Preconditions.checkNotNull(nodeManipulator);
		mManipulators.add(nodeManipulator);
		
		return this;
	}
	
	public ArticleExtractor withNodeArticleRanker(HtmlNodeArticleRanker nodeRanker){
		Preconditions.checkNotNull(nodeRanker);
		mHtmlNodeRanker = nodeRanker;
		
		return this;
	}
	
	public ArticleExtractor withNodeTokenizer(HtmlNodeTokenizer tokenizer){
		Preconditions.checkNotNull(tokenizer);
		mNodeTokenizer = tokenizer;
		
		return this;
	}
	
	public ArticleExtractor withTextTokenizer(TextTokenizer tokenizer){
		Preconditions.checkNotNull(tokenizer);
		mTextTokenizer = tokenizer;
		
		return this;
	}
	
	public ArticleExtractor withTokenRanker(TokenRanker ranker){
		Preconditions.checkNotNull(ranker);
		mTokenRanker = ranker;
		
		return this;
	}
	
	public ArticleExtractor withConnectionTimeout(int timeout){
		Preconditions.checkArgument(timeout>=0);
		mConnectionTimeout = timeout;
		
		return this;
	}
	
	public ArticleExtractor withAlgorithmConfiguration(AlgorithmConfiguration configuration){
		Preconditions.checkNotNull(configuration);
		mAlgoConfig = configuration;
		return this;
	}
	
	/**
	 * Preorder walk with an explicit stack. Each node not already hidden becomes DISPLAY if it
	 * lies in a multi-node range, and DISPLAY_ONLY_CHILDREN otherwise; nodes inside articleRange
	 * are also passed, together with maxRange, to every manipulator.
	 */
	private void manipulateDocument(final HtmlDocument htmlDoc, 
									final List<HtmlNodeRange> ranges, 
									final HtmlNodeRange articleRange,
									final HtmlNodeRange maxRange, 
									final Article article){
		
		Deque<HtmlNode> stack = new LinkedList<HtmlNode>();
		
		stack.push(htmlDoc.getRootNode());
		
		while (!stack.isEmpty()){
			HtmlNode node = stack.pop();
			
			// Continuing before the children are pushed prunes the whole subtree, which keeps the
			// heading hidden by findTitleAndSet out of the body.
			if (node.getDisplayMode() == HtmlNodeDisplayMode.NOT_DISPLAY){
				continue;
			}
			else if (!isNodeInRanges(ranges, node)){
				node.setDisplayMode(HtmlNodeDisplayMode.DISPLAY_ONLY_CHILDREN);
			}
			else {
				node.setDisplayMode(HtmlNodeDisplayMode.DISPLAY);
			}
			
			if (articleRange.isNodeInRange(node)){
				for (HtmlNodeManipulator manipulator : mManipulators){
					manipulator.manipulate(node, article, maxRange);
				}
			}
			
			// Pushing the children last-to-first leaves the first child on top, so nodes are
			// visited in document order.
			Iterator<HtmlNode> childrenDescendingIt = node.getChildren().descendingIterator();
			
			while (childrenDescendingIt.hasNext()){
				stack.push(childrenDescendingIt.next());
			}
			
		}
	}
	
	/**
	 * A range whose start and end are the same node is skipped here, though it still counts toward
	 * maxSegment and the article span.
	 */
	private boolean isNodeInRanges(final List<HtmlNodeRange> ranges, final HtmlNode node){
		for (HtmlNodeRange range : ranges){
			
			HtmlNode start = range.getStartNode().get();
			HtmlNode end = range.getEndNode().get();
			
			if (start == end){
				continue;
			}
			
			if (range.isNodeInRange(node)){
				return true;
			}
		}
		
		return false;
	}
	
	private HtmlDocumentBuilder.HtmlDocumentWrapper buildDocument(final URL url) throws IOException{
		return HTML_DOCUMENT_BUILDER.build(mHtmlNodeRanker, mTextTokenizer, url, mConnectionTimeout);
	}
	
	/**
	 * Gives three absent results: no ranked node, no tokens or segments from it, or no segment
	 * with a node range.
	 */
	public Optional<Article> extractArticle(final URL url) throws IOException{
		Preconditions.checkNotNull(url);
		
		final HtmlDocumentBuilder.HtmlDocumentWrapper htmlDocWrapper = buildDocument(url);
		final long t1 = htmlDocWrapper.getStartProcessingTime();
		
		HtmlDocument htmlDoc = htmlDocWrapper.getHtmlDocument();
		
		Optional<HtmlNode> maxNodeOpt = htmlDoc.getNodeWithMaxRank();
		
		if (!maxNodeOpt.isPresent()){
			return Optional.absent();
		}
		
		final HtmlNode maxNode = maxNodeOpt.get();
	
		List<HistogramSegment> segments = buildHistogramSegments(maxNode);
		
		if (segments.isEmpty()){
			return Optional.absent();
		}
		
		List<HtmlNodeRange> ranges = new ArrayList<HtmlNodeRange>(segments.size());
		HistogramSegment maxSegment = null;
		
		// Ranges keep segment order; on a rank tie the earlier segment stays maxSegment because
		// the comparison is strict.
		for (final HistogramSegment segment : segments){
			final Optional<HtmlNodeRange> range = segment.getNodeRange();
			
			if (!range.isPresent()){
				continue;
			}
			
			ranges.add(range.get());
			
			if (maxSegment == null || segment.getRank() > maxSegment.getRank()){
				maxSegment = segment;
			}
		}
		
		// Null means no range was added, so this check also guards ranges.get(0) below.
		if (maxSegment == null){
			return Optional.absent();
		}
		
		HtmlNodeRange maxSegmentRange = maxSegment.getNodeRange().get();
		//El rango del articulo va desde el inicio del primer range hasta el final del ultimo
		HtmlNodeRange firstRange = ranges.get(0);
		HtmlNodeRange lastRange = ranges.get(ranges.size()-1);
		// Both ends are included; e.g. ranges A..B and C..D give the span A..D, which also covers
		// whatever lies between the segments.
		HtmlNodeRange articleWeakRange = new HtmlNodeRange().withIncludedStartNode(firstRange.getStartNode().get())
														    .withIncludedEndNode(lastRange.getEndNode().get());
		
		final Article article = new Article(url);
		
		// Must run before manipulateDocument: it marks the chosen heading NOT_DISPLAY, and the
		// walk then skips that heading.
		findTitleAndImageAndSet(articleWeakRange, maxSegmentRange, htmlDoc, article);
		
		manipulateDocument(htmlDoc, ranges, articleWeakRange, maxSegmentRange, article);
		
		final String body = htmlDoc.getRootNode().toDisplayString();
		
		article.setBody(body);
		
		final long processingTime = System.currentTimeMillis() - t1;
		article.setProcessingTime(processingTime);
		
		return Optional.of(article);
	}
	
	/**
	 * An empty token list returns an empty list without building a histogram, and extractArticle
	 * reports that as absent.
	 */
	private List<HistogramSegment> buildHistogramSegments(final HtmlNode node){
		List<Token> tokens = mNodeTokenizer.tokenize(node);
		
		if (tokens.isEmpty()){
			return Collections.EMPTY_LIST;
		}

		final Histogram histogram = mHistogramBuilder.build(tokens, mTokenRanker, mAlgoConfig);
		return mHistogramSegExtractor.extract(histogram, mAlgoConfig);
	}
	
	/**
	 * Images are searched in the best segment unless the chosen heading lies outside it; in that
	 * case the search runs from the heading to the end of the article span.
	 */
	private void findTitleAndImageAndSet(HtmlNodeRange articleRange, HtmlNodeRange maxRange, HtmlDocument htmlDoc, Article article){
		HtmlNode titleNode = findTitleAndSet(maxRange, htmlDoc, article);
		
		HtmlNodeRange imgSearchRange = maxRange;
		
		if (titleNode != null && !maxRange.isNodeInRange(titleNode)){
			HtmlNode endNode = articleRange.getEndNode().get();
			imgSearchRange = new HtmlNodeRange(titleNode, endNode);
		}
		
		findImageAndSet(imgSearchRange, htmlDoc, article);
	}
	
	/**
	 * Lower-cased multiset of the non-blank tokens with repeats counted, so 'Rain' and 'rain' give
	 * rain×2, and size() is the total number of occurrences.
	 */
	private Multiset<String> tokenize(final String str){
		HashMultiset<String> terms = HashMultiset.create();
		
		final String[] words = mTextTokenizer.tokenize(str);
		
		for (final String word : words){
			if (!word.trim().isEmpty()){
				terms.add(word.toLowerCase());
			}
		}
		
		return terms;
	}
	
	/**
	 * The candidates are every h1 from the root up to the start of articleRange, excluding that
	 * start, plus the first h1 inside it, each scored by rankFor. The best score above zero wins.
	 * The cleaned head title is used instead when no h1 scores above zero or when it outscores the
	 * winner; in the second case null is returned and no node is hidden.
	 */
	private HtmlNode findTitleAndSet(HtmlNodeRange articleRange, HtmlDocument htmlDoc, Article article){
		String headTitle = null;
		
		Optional<String> htmlTitleOpt = htmlDoc.getTitle();
		
		if (htmlTitleOpt.isPresent()){
			headTitle = cleanHeadTitle(htmlTitleOpt.get());
		}
		
		Optional<HtmlNode> maxRankNodeOpt = htmlDoc.getNodeWithMaxRank();
		
		if (!maxRankNodeOpt.isPresent()){
			if (headTitle != null){
				article.setTitle(headTitle);
			}
			
			return null;
		}
		
		//buscamos desde el principio del documento pero sin llegar al articulo h1 title...
		HtmlNodeRange range = new HtmlNodeRange().withIncludedStartNode(htmlDoc.getRootNode());
		Optional<HtmlNode> startNode = articleRange.getStartNode();
		if (startNode.isPresent()){
			range.withExcludedEndNode(startNode.get());
		}
		
		List<HtmlNode> titleNodes = htmlDoc.getAllNodesByName("h1", range);
		
		Optional<HtmlNode> firstH1 = htmlDoc.getFirstNodeByName("h1", articleRange);
		
		if (firstH1.isPresent()){
			titleNodes.add(firstH1.get());
		}
	
		final HtmlNode maxRankNode = maxRankNodeOpt.get();
		
		HtmlNode maxTitleNode = null;
		String maxTitle = null;
		
		// Starting at zero means a zero-scoring heading is never picked; a one-word heading
		// shorter than five letters scores 0 + ln 1 = 0.
		double maxRank = 0d;
		
		for (HtmlNode titleNode : titleNodes){
			
			final String title = titleNode.toText();
			double rank = rankFor(title, maxRankNode);
			
			if (rank > maxRank){
				maxRank = rank;
				maxTitleNode = titleNode;
				maxTitle = title.trim();
			}
		}
		
		if (maxTitleNode == null && headTitle != null){
			maxTitle = headTitle;
		}
		else if (headTitle != null){
			//Solo uso el titulo de la cabecera si su rank es mejor que el del tag elegido
			
			double rank = rankFor(headTitle, maxRankNode);
		
			if (rank > maxRank){
				maxTitle = headTitle;
				
				maxTitleNode = null;
			}
		}
		
		if (maxTitle != null){
			article.setTitle(maxTitle);
		}
		
		if (maxTitleNode != null){
			maxTitleNode.setDisplayMode(HtmlNodeDisplayMode.NOT_DISPLAY);
		}
		
		return maxTitleNode;
	}
	
	/**
	 * Cuts after the last '|', or if there is none after the last '-', then trims; e.g. 'Storm
	 * hits coast - Daily' gives 'Storm hits coast', and 'A | B | Site' gives 'A | B'.
	 */
	private String cleanHeadTitle(final String headTitle){
		String title = headTitle;
		
		if (title.contains("|")){
			title = title.substring(0, title.lastIndexOf("|"));
			title = title.trim();
		}
		else if (title.contains("-")){
			title = title.substring(0, title.lastIndexOf("-"));
			title = title.trim();
		}
		
		return title;
	}
	
	/**
	 * Needs the title, so it runs after findTitleAndSet. Each img with a src and an alt or title
	 * attribute is scored by how often its terms of five or more letters occur in the title and in
	 * the top-ranked node. Each count is divided by the image's term count times the title's or
	 * the node's token count, and the highest sum above zero supplies the src.
	 */
	private void findImageAndSet(HtmlNodeRange articleRange, HtmlDocument htmlDoc, Article article){
		Optional<String> titleOpt = article.getTitle();
		
		if (!titleOpt.isPresent()){
			return;
		}
		
		String title = titleOpt.get();
	
		Multiset<String> titleTerms = tokenize(title);
		
		List<HtmlNode> images = htmlDoc.getAllNodesByName("img", articleRange);
		// The unchecked get() relies on extractArticle having already found a top-ranked node.
		HtmlNode maxRankNode = htmlDoc.getNodeWithMaxRank().get();
		
		String srcImg = null;
		double maxRank = 0d;
		
		for (HtmlNode img : images){
			if (!img.hasAttribute(SRC_ATTR)){
				continue;
			}
			
			String imgDescr = "";
			
			if (img.hasAttribute(ALT_ATTR)){
				imgDescr = img.getAttributeValue(ALT_ATTR);
			}
			
			if (img.hasAttribute(TITLE_ATTR)){
				imgDescr += " " + img.getAttributeValue(TITLE_ATTR);
			}
			
			if (imgDescr.isEmpty()){
				continue;
			}
			
			final String[] imgTerms = mTextTokenizer.tokenize(imgDescr.toLowerCase());
			
			double countArticleBodyTerms = 0d;
			double countArticleTitleTerms = 0d;
			
			for (String imgTerm : imgTerms){
				// Short terms add nothing to the counts but still enlarge both denominators
				// through imgTerms.length.
				if (imgTerm.length() >= 5){
					countArticleBodyTerms += maxRankNode.getCountForTerm(imgTerm);
					countArticleTitleTerms += titleTerms.count(imgTerm);
				}
			}
			
			double titleRank = 0d;
			double bodyRank = 0d;
			double titleDen = imgTerms.length * titleTerms.size();
			double bodyDen = imgTerms.length * maxRankNode.getNumTextTokens();
			
			if (titleDen > 0d){
				titleRank = countArticleTitleTerms/titleDen;
			}
			
			if (bodyDen > 0d){
				bodyRank = countArticleBodyTerms/bodyDen;
			}
			
			// E.g. with image terms mayor and speaks and title tokens mayor, speaks, at, rally:
			// titleRank = 2/(2*4) = 0.25. If the node holds mayor three times and speaks once
			// among 200 tokens, bodyRank = 4/400 = 0.01, so the rank is 0.26.
			double rank = titleRank + bodyRank;
			
			if (rank > maxRank){
				maxRank = rank;
				srcImg = img.getAttributeValue(SRC_ATTR);
			}
		}
		
		if (srcImg != null){
			//El src suele ser relativo, asi que se reconstruye la URL
			//usando como contexto la URL del artículo.
			if (!srcImg.startsWith("http://")){
				try{
					final URL imgURL = new URL(article.getUrl(), srcImg);
					srcImg = imgURL.toString();
				}
				catch (MalformedURLException ex){
					//Se ignora y se mantiene el src original
				}
			}
			
			article.setMainImageUrl(srcImg);
		}
	}
	
	/**
	 * Sums, for each token of five or more characters in the unescaped title, its count in the
	 * top-ranked node, then adds the natural log of the token count. E.g. three tokens with counts
	 * 2, 1 and 4 give 7 + ln 3 ≈ 8.10; no tokens give 0.
	 */
	private double rankFor(final String title, final HtmlNode maxRankNode){
		String titleUnescaped = StringEscapeUtils.unescapeHtml(title);
		String[] terms = mTextTokenizer.tokenize(titleUnescaped);
		
		double termsCount = 0;
		
		for (String term : terms){
			
			if (term.length() >= 5){
				termsCount += maxRankNode.getCountForTerm(term);
			}
			
		}
		
		double rank = 0d;
		
		if (terms.length > 0){
			rank = termsCount + Math.log(terms.length);
		}
		
		return rank;
	}
	
	

}
