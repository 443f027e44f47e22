/*
 * Records one played track as a row of the "history" table: artist, track, station id, a time
 * value and a favorite flag, with the row id generated by the database.
 */
package com.Dranetra.Donbass.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="history")
public class HistoryItem {
	
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String artist;
	@DatabaseField
	public String track;
	@DatabaseField
	public long time;
	@DatabaseField
	public int stationId;
	@DatabaseField
	public boolean isFavorite;
	
	/**
	 * ORMLite needs this no-argument constructor to build objects when reading rows.
	 */
	public HistoryItem()
	{
		
	}
	
	/**
	 * id stays 0 here until ORMLite creates the row and fills in the generated value.
	 */
	public HistoryItem(String artist, String track, int stationId, long time, boolean isFavorite)
	{
		this.artist = artist;
		this.track = track;
		this.time = time;
		this.stationId = stationId;
		this.isFavorite = isFavorite;
	}
}
