/*
 * Shows the history list held by the RadioList singleton, reading it on every call instead of
 * keeping a copy, so the count, items and ids follow its current contents. Each row shows the
 * artist and track, the station name looked up by stationId, and the play time. A star on the row
 * flips the favourite flag through RadioList and then redraws the list. The sticky headers group
 * rows by that flag.
 */
package com.Dranetra.Donbass.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.HistoryItem;
import com.Dranetra.Donbass.data.RadioList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Played songs from {@link RadioList#getHistory()}, favourite songs first under their own header
 */
public class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final LayoutInflater inflater;

    public HistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return RadioList.getInstance().getHistory().size();
    }

    @Override
    public HistoryItem getItem(int position) {
        return RadioList.getInstance().getHistory().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the stored item rather than the position, so they stay with the song
        // when the list reorders.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_history, parent, false);
        }
        final HistoryItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvSong)).setText(item.artist + " - " + item.track);
        ((TextView) convertView.findViewById(R.id.tvStation)).setText(RadioList.getInstance().getChannel(item.stationId).name);
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(DateUtils.formatDateTime(context, item.time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        ImageView ivStar = convertView.findViewById(R.id.ivStar);
        // The star image is set on every bind because a recycled row keeps the previous item's
        // image.
        ivStar.setImageResource(item.isFavorite ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
        ivStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is a final local captured at bind time, so when a row is recycled its new
                // listener flips the newly bound item.
                RadioList.getInstance().updateFavorite(item, !item.isFavorite);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(getItem(position).isFavorite ? R.string.history_favorites : R.string.history_recent);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent rows with the same id share one header. For example, three favourites followed
        // by five recent songs produce two headers, 1 then 0, provided the list keeps favourites
        // together.
        return getItem(position).isFavorite ? 1 : 0;
    }
}
