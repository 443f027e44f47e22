/*
 * Maps a RadioChannel subclass onto the same "channels" table, adding no fields.
 */
package com.Dranetra.Donbass.data;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="channels")
public class CustomRadioChannel extends RadioChannel {
}
