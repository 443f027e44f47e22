/*
 * Loads the feed list from the feeds.xml asset into a lazily created single instance. The private
 * constructor runs load once. load reads the asset text, registers a listener on each feed child
 * of the feeds root that turns its attributes into a FeedItem, and then parses. Ids come from a
 * counter starting at 0, so they follow document order: the third feed gets id 2.
 */
package com.Dranetra.Donbass.data;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.Dranetra.Donbass.MyApp;
import com.Dranetra.utils.FileUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class FeedList {
	
	private static FeedList instance;
	public ArrayList<FeedItem> feedList = new ArrayList<FeedItem>();
	private int lastInternalId = 0;

	private FeedList()
	{
		// If the asset cannot be read, the failure is printed and the list stays empty.
		try {
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first call creates the instance and loads the feeds; later calls return that same
	 * instance.
	 */
	public static FeedList getInstance()
	{
		if (instance == null)
			instance = new FeedList();
		return instance;
	}
	
	private void load() throws UnsupportedEncodingException, IOException
	{
		String xml = FileUtils.readAssetTextFile(MyApp.getContext(), "feeds.xml");

		RootElement root = new RootElement("feeds");
		Element feed = root.getChild("feed");
		
		feed.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				
				
				// An attribute missing from a feed element yields null for that FeedItem field.
				feedList.add(new FeedItem(
						lastInternalId++,
						attributes.getValue("name"),
						attributes.getValue("rss"),
						attributes.getValue("site"),
						attributes.getValue("flag"),
						attributes.getValue("logo"),
						attributes.getValue("encoding")
							));
			}
		});
		
		// A parse error is printed, and any feeds added before the error stay in the list.
		try {
			feedList.clear();
			Xml.parse(xml, root.getContentHandler());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
