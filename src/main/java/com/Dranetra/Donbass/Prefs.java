/*
 * Central list of SharedPreferences key strings, plus the name of the preferences file that
 * getPrefs opens. Stored values are matched only by these string values, not by the constant
 * names. Renaming a constant is therefore harmless, but changing its string loses what users
 * already saved under the old one. Some values differ from their constant names, such as
 * PREF_INSTALL_TIME being stored as "firstUpdateTime", and they must be kept exactly as written.
 */
package com.Dranetra.Donbass;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    /**
     * Opens the file named by PREFS_NAME in MODE_PRIVATE, so only this app can read it. Android
     * hands back the same instance for the same name within a process, so callers share edits.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(Prefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Several keys are declared in one statement; the comments between them describe the entry
     * that follows each one.
     */
    public static final String
            // playlist update time
            PREFS_LAST_UPDATE_TIME = "lastUpdateTime",

    // time to remind reminder to next rate app
    PREFS_LAST_REMIND_TIME = "lastRemind",

    // first run time
    PREF_INSTALL_TIME = "firstUpdateTime",

    PREFS_APP_VERSION = "version",

    // channel list view
    PREFS_GROUPS_VIEW = "groupView",

    // country id
    PREFS_COUNTRY_ID = "currentCountryId",

    // last selected channel id
    PREFS_LAST_CHANNEL = "lastChannelId",

    // favorite mode
    PREFS_FAV_MODE = "favoriteMode",

    // bitrate quality
    PREFS_STREAM_QUALITY = "Quality",

    // is need to update list
    PREFS_NEED_UPDATE = "updateChannels",

    // shared preferences file name
    PREFS_NAME = "Radio90s";

    /**
     * Only the string values matter here; which preferences file holds each key depends on the
     * caller that reads or writes it.
     */
    public static final String PREFS_TURNOFF_TIME = "turnoff_time";

    // last set timer
    public static final String PREFS_LAST_TIMER = "prefs_last_timer";

    /**
     * Each value must stay unique across the class, since two constants sharing a string would
     * read and overwrite one another's data.
     */
    public static final String PREF_AUTOMATIC_LIST_UPDATE = "pref_list_update";
    public static final String PREF_STOP_WHEN_UNPLUGGED = "pref_pause_on_unplug";
    public static final String PREF_PAUSE_ON_LOST_AUDIO_FOCUS = "pref_pause_on_lost_audio_focus";
    public static final String PREF_KEEP_TRYING_RECONNECT = "pref_keep_try_reconnect";
    public static final String PREF_STUCK_BUFFER_TIMEOUT = "pref_stuck_buffer_timeout";
    public static final String PREF_RESUME_ON_START = "pref_resume_on_start";
    public static final String PREF_SHOW_BUFFER_BAR = "pref_show_buffer_bar";
    public static final String PREF_SORT_BY_NAME = "pref_sort_by_name";
    public static final String PREF_LOAD_IMAGES = "pref_load_images";
    public static final String PREF_LOCKSCREEN_NOTIFICATION = "pref_lockscreen_notification";

    public static final String PREF_EQ_ENABLED = "pref_eq_enabled";
    /**
     * Unlike its neighbours this value ends in an underscore, and any key built from it has to
     * keep that exact text to find stored values.
     */
    public static final String PREF_EQ_PARAM = "pref_eq_param_";
    public static final String PREF_EQ_PREAMP = "pref_eq_preamp";
    public static final String PREF_EQ_VOLUME = "pref_eq_volume";
    public static final String PREF_EQ_BANDWIDTH = "pref_eq_bandwidth";
    public static final String PREF_SELECTED_EQ = "pref_selected_eq";
    public static final String PREF_LOAD_TRACK_IMAGE = "pref_load_track_image";

    public static final String PREF_COMPRESSOR_ENABLED = "pref_compressor_enabled";
    public static final String PREF_OUTPUT_FREQ = "pref_output_freq";
    public static final String PREF_DEV_BUFFER = "pref_audio_dev_buffer_size";
    public static final String PREF_NET_BUFFER = "pref_net_buffer_size";
    public static final String PREF_USE_FLOAT_POINT_AUDIO = "pref_use_float_point_audio";
    /**
     * These two values lack the pref_ start used by the keys around them; stored data is found
     * only by the exact strings as written.
     */
    public static final String PREF_USE_PROXY = "use_proxy";
    public static final String PREF_PROXY_SERVER = "proxy_server";
    public static final String PREF_ENABLE_LOCKSCREEN_CONTROLS = "pref_enable_lockscreen_controls";

    public static final String DONATE_ID_AD = "donate_ad";

    public static final String HIDE_BANNER = "hide_banner";

    public static final String PREF_RADIO_PLAYER = "pref_radio_player";

    public static final String PREFS_LAST_MESSAGE_ID = "last_message_id";
}
