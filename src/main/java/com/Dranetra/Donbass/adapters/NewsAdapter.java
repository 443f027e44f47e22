/*
 * Lists the titles of RssItem articles in list_item_news rows.
 */
package com.Dranetra.Donbass.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RssItem;

import java.util.ArrayList;

/**
 * Article titles of one news feed
 */
public class NewsAdapter extends ArrayAdapter<RssItem> {

    public NewsAdapter(Context context, ArrayList<RssItem> articles) {
        // Passing tvTitle lets ArrayAdapter inflate and recycle the rows. It fills that view with
        // toString(), so getView overwrites it with the article title.
        super(context, R.layout.list_item_news, R.id.tvTitle, articles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getItem(position).title);
        return view;
    }
}
