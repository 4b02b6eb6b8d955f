package com.jaldezo.dom;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * A builder for a {@link HtmlDocument}.
 * 
 */
public final class HtmlDocumentBuilder {
    
    /**
     * A wrapper around an html document including info about it.
     */
    public static final class HtmlDocumentWrapper {
        private final HtmlDocument mHtmlDoc;
        /**
         * Taken after the fetch and parse finish, so it does not include network time.
         */
        private final long mStartProcessingTime;
        
        private HtmlDocumentWrapper(HtmlDocument htmlDoc, long startProcessingTime) {
            mHtmlDoc = htmlDoc;
            mStartProcessingTime = startProcessingTime;
        }
        
        /**
         * Get the wrapped html document.
         * 
         * @return the wrapped {@link HtmlDocument}
         */
        public HtmlDocument getHtmlDocument() {
            return mHtmlDoc;
        }
        
        /**
         * Get the start-time of processing this document.
         * 
         * @return the time, in millis, this document started to be processed.
         */
        public long getStartProcessingTime() {
            return mStartProcessingTime;
        }
    }
    
    private static final HtmlDocumentBuilder INSTANCE = new HtmlDocumentBuilder();
    
    private HtmlDocumentBuilder() { }
    
    public static HtmlDocumentBuilder getInstance() {
        return INSTANCE;
    }
    
    /**
     * Create a html document from a source.
     * 
     * @param nodeRanker the node ranking system to use (must be not {@code null})
     * @param textTokenizer the text tokenizer to use (must be not {@code null})
     * @param url the url of the document to parse (must be not {@code null})
     * @param msTimeout the timeout to set on the http connection
     * @return the newly created html document
     */
    public HtmlDocumentWrapper build(HtmlNodeArticleRanker nodeRanker, TextTokenizer textTokenizer,
            URL url, int msTimeout) throws IOException {
        Preconditions.checkNotNull(nodeRanker);
        Preconditions.checkNotNull(textTokenizer);
        Preconditions.checkNotNull(url);
        // 0 is allowed and is passed straight to Jsoup.parse; a negative timeout throws
        // IllegalArgumentException.
        Preconditions.checkArgument(msTimeout >= 0);
        
        // Performs the HTTP fetch; network failures and HTTP errors come back as IOException.
        Document jsoupDoc = Jsoup.parse(url, msTimeout);
        long startProcTime = System.currentTimeMillis();
        
        HtmlDocument htmlDoc = new HtmlDocument();
        // The ranker and tokenizer must be set before parse, because parse uses them while it
        // builds the tree.
        htmlDoc.setNodeRanker(nodeRanker);
        htmlDoc.setTextTokenizer(textTokenizer);
        htmlDoc.parse(jsoupDoc);
        
        return new HtmlDocumentWrapper(htmlDoc, startProcTime);
    }
}
