/*
 * Binds each FeedItem to a list_item_feed row, reusing recycled rows. Each row shows the feed
 * name, and the logo is loaded through the shared ImageLoader.
 */
package com.Dranetra.Donbass.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.FeedItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * News feeds: name, and logo where the feed gives one
 */
public class FeedAdapter extends ArrayAdapter<FeedItem> {
    private final LayoutInflater inflater;

    public FeedAdapter(Context context, ArrayList<FeedItem> feeds) {
        // The resource id is 0 because getView inflates its own layout and never uses the base
        // class's default view.
        super(context, 0, feeds);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_feed, parent, false);
        }
        FeedItem feed = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(feed.name);
        ImageView ivLogo = convertView.findViewById(R.id.ivLogo);
        // Visibility is set on every bind because a recycled row may still show the previous
        // feed's logo. A null or empty logo hides the image.
        ivLogo.setVisibility(TextUtils.isEmpty(feed.logo) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(feed.logo)) {
            ImageLoader.getInstance().displayImage(feed.logo, ivLogo);
        }
        return convertView;
    }
}
