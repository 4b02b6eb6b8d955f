/*
 * Result holder for one extraction: ArticleExtractor fills it through the package-private setters,
 * and callers read it through getters that return Optional.absent() for anything never set.
 */
package com.jaldezo.article;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.net.URL;

public class Article {
	private volatile String mTitle;
	private volatile String mImageUrl;
	private volatile String mBody;
	
	private final URL mUrl;
	/**
	 * Milliseconds, set by ArticleExtractor as currentTimeMillis minus the document builder's
	 * start time.
	 */
	private volatile long mProcessingTime;
	
	Article(final URL url){
		Preconditions.checkNotNull(url);
		mUrl = url;
	}
	
	void setProcessingTime(final long time){
		Preconditions.checkArgument(time >= 0);
		mProcessingTime = time;
	}
	
	public long getProcessingTime(){
		return mProcessingTime;
	}
	
	public URL getUrl(){
		return mUrl;
	}
	
	public Optional<String> getBody(){
		return optionalOf(mBody);
	}
	
	/**
	 * The setters reject null with NullPointerException, so once a field is set it can be replaced
	 * but never cleared.
	 */
	void setBody(final String body){
		Preconditions.checkNotNull(body);
		mBody = body;
	}
	
	void setTitle(final String title){
		Preconditions.checkNotNull(title);
		mTitle = title;
	}
	
	public Optional<String> getTitle(){
		return optionalOf(mTitle);
	}
	
	
	void setMainImageUrl(final String url){
		Preconditions.checkNotNull(url);
		mImageUrl = url;
	}
	
	public Optional<String> getMainImageUrl(){
		return optionalOf(mImageUrl);
	}
	
	private<T> Optional<T> optionalOf(final T obj){
		if (obj==null)
			return Optional.absent();
		
		return Optional.of(obj);
	}

}
