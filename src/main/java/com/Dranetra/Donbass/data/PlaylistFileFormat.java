/*
 * Mirrors a playlist file's top level: a group list that starts empty, plus stations and config,
 * which are null unless set.
 */
package com.Dranetra.Donbass.data;

import java.util.ArrayList;

public class PlaylistFileFormat {
	public ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
	public RadioChannel[] stations;
	public PlaylistConfig config;
}
