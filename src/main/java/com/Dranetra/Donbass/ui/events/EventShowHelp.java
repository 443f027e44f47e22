/*
 * Empty marker event; on receiving it, ControlsFragment shows its tooltips again.
 */
package com.Dranetra.Donbass.ui.events;

public class EventShowHelp {
}
