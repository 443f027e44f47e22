/*
 * Feeds a RecyclerView with one logo per channel in RadioList, reading the list on each call so
 * positions and the count match it. Each ViewHolder caches its ImageView, and logos are loaded
 * through ImageLoader with the app's circle display options.
 */
package com.Dranetra.Donbass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Dranetra.Donbass.MyApp;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Station logos for the dock mode carousel, in the order of {@link RadioList#getList()}
 */
public class StationsDockAdapter extends RecyclerView.Adapter<StationsDockAdapter.ViewHolder> {
    private final LayoutInflater inflater;

    public StationsDockAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_dock_station, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RadioChannel channel = RadioList.getInstance().getList().get(position);
        // The channel name becomes the image's content description, so accessibility services can
        // announce a station that is shown only as a logo.
        holder.ivLogo.setContentDescription(channel.name);
        ImageLoader.getInstance().displayImage(AppUtils.getChannelLogo(channel), holder.ivLogo,
                MyApp.getContext().circleDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // The count is read from the list each time. If the list changes, the adapter must be
        // notified, or RecyclerView may bind positions that no longer exist.
        return RadioList.getInstance().getList().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivLogo;

        ViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.ivLogo);
        }
    }
}
