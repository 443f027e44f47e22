package com.Dranetra.Donbass.data;

import com.Dranetra.basslib.player.config.EQConfig;

public class EQPreset {	
	public String title;
	/**
	 * The constructor replaces this array with p as given, without copying or checking its length.
	 */
	public float[] preset = new float[EQConfig.EQ_LINES];
	
	public EQPreset(String t, float[] p)
	{
		title = t;
		preset = p;
	}
}
