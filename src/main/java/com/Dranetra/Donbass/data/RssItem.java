/*
 * Holds one feed entry as title, link and content strings. It is built from a ROME SyndEntry or
 * rebuilt from a Parcel, so it can be passed in bundles and intents.
 */
package com.Dranetra.Donbass.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;

/**
 * One article of a news feed
 */
public class RssItem implements Parcelable {
	public String title;
	public String link;
	public String content;

	/**
	 * The content is the entry's first content block, or its description when it has none.
	 */
	public RssItem(SyndEntry entry) {
		title = entry.getTitle();
		link = entry.getLink();
		SyndContent body = entry.getContents().isEmpty() ? entry.getDescription() : entry.getContents().get(0);
		// When the chosen block is null, content becomes an empty string rather than null.
		content = body != null ? body.getValue() : "";
	}

	protected RssItem(Parcel in) {
		title = in.readString();
		link = in.readString();
		content = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in the Parcel constructor: title, then link,
		// then content.
		out.writeString(title);
		out.writeString(link);
		out.writeString(content);
	}

	public static final Parcelable.Creator<RssItem> CREATOR = new Parcelable.Creator<RssItem>() {
		@Override
		public RssItem createFromParcel(Parcel in) {
			return new RssItem(in);
		}

		@Override
		public RssItem[] newArray(int size) {
			return new RssItem[size];
		}
	};
}
