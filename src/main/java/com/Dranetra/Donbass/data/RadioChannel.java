/*
 * Models one radio station. It is stored as a row of the "channels" table and passed between
 * Android components as a Parcelable. The stored fields are the id key, text fields that default
 * to empty strings, and three flags; isCustom and isFavorite are not stored but do travel through
 * the parcel. The four-argument constructor builds a user-added channel, and the seven-argument
 * one builds a channel from supplied data. getStreamType maps the type text to a MIME type.
 */
package com.Dranetra.Donbass.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.Dranetra.Donbass.base.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="channels")
public class RadioChannel implements Parcelable {

	@DatabaseField(id = true)
	public int id;
	@DatabaseField
	public String name = "";
	@DatabaseField
	public String stream = "";
	@DatabaseField
	public String site = "";
	@DatabaseField
	public String logo = "";
	@DatabaseField
	public String type = "";
	@DatabaseField
	public String bitrate = "";
	@DatabaseField
	public boolean enabled;
	@DatabaseField
	public boolean isNew;
	@DatabaseField
	public boolean notWorked;
	
	/**
	 * This field has no DatabaseField annotation, so channels read from the table get false here.
	 * Only constructors or a parcel set it.
	 */
	public boolean isCustom;
	public boolean isFavorite;
	
	/**
	 * Used by ORMLite and the JSON mapper, which fill the fields afterwards.
	 */
	public RadioChannel()
	{
		
	}

	public RadioChannel(int id, String name, String streamUrl, String channelType)
	{
		this.id = id;
		this.name = name;
		this.stream = streamUrl;
		this.site = "";
		this.logo = "drawable://"+R.drawable.default_image;
		// A null type falls back to "mp3", which getStreamType maps to audio/mpeg.
		this.type = channelType == null ? "mp3" : channelType;
		this.bitrate = "";
		this.isCustom = true;
	}

	public RadioChannel(int id, String name, String streamUrl, String siteUrl, String imageUrl, String type, String bitrate)
	{
		this.id = id;
		this.name = name;
		this.stream = streamUrl;
		this.site = siteUrl;
		this.logo = imageUrl;
		this.type = type;
		this.bitrate = bitrate;
		this.isCustom = false;
	}

	// поддержка репликации с помощью Parcelable
	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no special content flags apply.
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor exactly. Each boolean goes out as one
	 * byte, 1 for true and 0 for false.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(id);
		out.writeString(name);
		out.writeString(stream);
		out.writeString(site);
		out.writeString(logo);
		out.writeString(type);
		out.writeString(bitrate);
		out.writeByte((byte) (enabled ? 1 : 0));
		out.writeByte((byte) (isNew ? 1 : 0));
		out.writeByte((byte) (notWorked ? 1 : 0));
		out.writeByte((byte) (isCustom ? 1 : 0));
		out.writeByte((byte) (isFavorite ? 1 : 0));
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them; any byte other than 0 becomes true.
	 */
	protected RadioChannel(Parcel in) {
		id = in.readInt();
		name = in.readString();
		stream = in.readString();
		site = in.readString();
		logo = in.readString();
		type = in.readString();
		bitrate = in.readString();
		enabled = in.readByte() != 0;
		isNew = in.readByte() != 0;
		notWorked = in.readByte() != 0;
		isCustom = in.readByte() != 0;
		isFavorite = in.readByte() != 0;
	}

	public static final Parcelable.Creator<RadioChannel> CREATOR = new Parcelable.Creator<RadioChannel>() {
		@Override
		public RadioChannel createFromParcel(Parcel in) {
			return new RadioChannel(in);
		}

		@Override
		public RadioChannel[] newArray(int size) {
			return new RadioChannel[size];
		}
	};

	// The stream number is ignored; a channel has a single stream
	public String getStream(int streamNumber)
	{
		return stream;
	}

	/**
	 * Matching ignores case, so "AAC" gives audio/aacp. Any type other than mp3, aac or ogg,
	 * including an empty string, gives plain "audio".
	 */
	public String getStreamType()
	{
		if (type.equalsIgnoreCase("mp3"))
			return "audio/mpeg";
		else if (type.equalsIgnoreCase("aac"))
			return "audio/aacp";
		else if (type.equalsIgnoreCase("ogg"))
			return "audio/ogg";
			
		return "audio";
	}
}
