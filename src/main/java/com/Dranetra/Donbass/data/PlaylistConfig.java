/*
 * Holds playlist options, with stationsBeforeGroups false unless set.
 */
package com.Dranetra.Donbass.data;

public class PlaylistConfig {
	public boolean stationsBeforeGroups = false;
}
