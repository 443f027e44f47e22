/*
 * Describes a playlist group: its name, whether it starts expanded, the station ids read by Gson
 * from the JSON key "stations", and a channel list that starts empty.
 */
package com.Dranetra.Donbass.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupItem {
	public String name;
	public ArrayList<RadioChannel> channels;
	@SerializedName("stations")
	public int[] stationsIds;
	public boolean defaultExpanded = false;

	public GroupItem(String name, boolean defaultExpanded)
	{
		this.name = name;
		this.defaultExpanded = defaultExpanded;
		this.channels = new ArrayList<RadioChannel>();
	}
}
