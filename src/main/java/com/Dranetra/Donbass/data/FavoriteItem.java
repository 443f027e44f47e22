/*
 * Stores one favorite as a row of the "favorites" table keyed by channel id, so each channel
 * appears at most once.
 */
package com.Dranetra.Donbass.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "favorites")
public class FavoriteItem {
	@DatabaseField(id=true)
	public int channelId;
	public FavoriteItem()
	{
		
	}
	
	public FavoriteItem(int id)
	{
		channelId = id;
		
	}
}
