/*
 * Holds one news feed entry: an id plus name, RSS and site addresses, flag, logo and encoding
 * strings, stored as given without checks.
 */
package com.Dranetra.Donbass.data;

public class FeedItem {
	public int id;
	public String name, rssUrl, siteUrl, flag, logo, encoding;
	
	public FeedItem(int id, String name, String rssUrl, String siteUrl, String flag, String logo, String encoding)
	{
		this.id = id;
		this.name = name;
		this.rssUrl = rssUrl;
		this.siteUrl = siteUrl;
		this.flag = flag;
		this.logo = logo;
		this.encoding = encoding;
	}
}
