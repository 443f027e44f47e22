package com.Dranetra.Donbass.data;

import com.Dranetra.basslib.player.config.EQConfig;

public class EQPreset {	
	public String title;
	/**
	 * The constructor replaces this array with preset as given, without copying or checking its length.
	 */
	public float[] preset = new float[EQConfig.EQ_LINES];
	
	public EQPreset(String title, float[] preset)
	{
		this.title = title;
		this.preset = preset;
	}
}
