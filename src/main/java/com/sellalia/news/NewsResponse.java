package com.sellalia.news;

/**
 * One news title of the reply to a news title request.
 */
public class NewsResponse {
}
