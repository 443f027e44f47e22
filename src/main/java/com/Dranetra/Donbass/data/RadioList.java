/*
 * Keeps one in-memory catalogue of radio channels. It merges stations read from a bundled JSON
 * playlist with user-added channels stored as XML in the cache directory, and keeps favorites and
 * play history in a database. The constructor loads these sources in a fixed order, then buildList
 * merges custom and enabled internal channels into originChannels, which the id, name and URL
 * lookups search. getGroups derives the displayed groups from that data, the search text and the
 * sort preference, caching them in preparedGroups, and getGroupedList flattens them for next,
 * previous, random and media-browser navigation. Edits to channels, favorites, search text or the
 * sort preference call invalidateCache so the next read rebuilds the groups, and history is cached
 * in historyList until it is cleared.
 */
package com.Dranetra.Donbass.data;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.Xml;

import com.Dranetra.Donbass.MyApp;
import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.db.DatabaseHelper;
import com.Dranetra.Donbass.db.DatabaseHelperStable;
import com.Dranetra.utils.LogHelper;
import com.Dranetra.utils.FileUtils;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

public class RadioList {
    /**
     * Quality levels ordered low (0), medium (1) and high (2).
     */
    public static final int QUALITY_HI = 2;
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MED = 1;
    /**
     * 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week; history older than this is removed when
     * the instance is built.
     */
    private static final long ONE_WEEK = 604800000L;
    /**
     * Upper bound on how many rows getHistory loads into historyList.
     */
    private static final int SONG_COUNT = 300;
    private static final String TAG = "RadioList";
    /**
     * Gate for log(); while false, log prints nothing.
     */
    static boolean inDebug = false;
    private static RadioList instance;
    /**
     * User-added channels; their ids come from lastCustomId at load time, because the saved XML
     * stores only name, stream and type.
     */
    private final ArrayList<RadioChannel> customChannels = new ArrayList<>();
    private RadioChannel[] internalChannels;
    private ArrayList<GroupItem> internalGroups;
    /**
     * Cache of the history query; an empty list means the next getHistory reloads from the
     * database, so clearing it forces a refresh.
     */
    private ArrayList<HistoryItem> historyList = new ArrayList<>();
    private PlaylistConfig playlistConfig;
    /**
     * Stored trimmed and lower-case by setSearchText, so matchSearch can compare it against
     * lowercased names directly.
     */
    private String searchText = "";
    /**
     * Custom channels followed by enabled internal ones, rebuilt by buildList; id, name and URL
     * lookups search only this list, so disabled internal stations are never found.
     */
    private ArrayList<RadioChannel> originChannels = new ArrayList<>();
    /**
     * The flattened view and the grouped view are rebuilt lazily when empty; invalidateCache
     * empties both.
     */
    private ArrayList<RadioChannel> preparedChannels = new ArrayList<>();
    private ArrayList<GroupItem> preparedGroups = new ArrayList<>();
    /**
     * String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
     */
    Comparator<RadioChannel> sortComparator = new Comparator<RadioChannel>() {
        @Override
        public int compare(RadioChannel o1, RadioChannel o2) {
            return o1.name.compareTo(o2.name);
        }
    };

    SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the sort preference affects the groups; getGroups reads it again when it
            // rebuilds after invalidation.
            if (key.equals("pref_sort_by_name")) {
                invalidateCache();
            }
        }
    };
    /**
     * Next id for a custom channel; it starts at 1000 and increases for each channel loaded or
     * added, so ids restart from 1000 on each launch, in file order.
     */
    private int lastCustomId = 1000;
    private DatabaseHelper databaseHelper;
    private DatabaseHelperStable stableDatabaseHelper;
    private SharedPreferences prefs;

    /**
     * Order matters: channels must be loaded before loadFavorites flags them, and buildList runs
     * last so originChannels holds custom and internal channels with their favorite flags already
     * set.
     */
    private RadioList() {
        databaseHelper = new DatabaseHelper(MyApp.getContext());
        stableDatabaseHelper = new DatabaseHelperStable(MyApp.getContext());
        prefs = Prefs.getPrefs(MyApp.getContext());
        prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
        stableDatabaseHelper.removeOldHistory(ONE_WEEK);
        loadInternalList();
        loadCustomList();
        loadOldFavorites();
        loadFavorites();
        buildList();
    }

    /**
     * Clearing first keeps repeated calls after an add or remove from duplicating entries; custom
     * channels always come before internal ones.
     */
    private void buildList() {
        originChannels.clear();
        originChannels.addAll(customChannels);

        for (int i = 0; i < internalChannels.length; i++) {
            if (internalChannels[i].enabled) {
                originChannels.add(internalChannels[i]);
            }
        }
    }

    /**
     * Decodes an asset logo at half size (inSampleSize 2, so 200×200 becomes 100×100), crops it to
     * a circle and caches it under logo + "_small"; returns null if the asset cannot be opened.
     */
    private Bitmap createSmallLogo(String logo) {
        Bitmap out = ImageLoader.getInstance().getMemoryCache().get(logo + "_small");
        if (out == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            AssetManager assets = MyApp.getContext().getAssets();
            InputStream is = null;
            try {
                is = assets.open(logo);
                out = getCroppedBitmap(BitmapFactory.decodeStream(is, null, options));
                is.close();
                ImageLoader.getInstance().getMemoryCache().put(logo + "_small", out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Creates the single instance on first call; the constructor does all disk and database
     * loading.
     */
    public static RadioList getInstance() {
        if (instance == null) {
            instance = new RadioList();
        }
        return instance;
    }

    /**
     * Matches the full name case-insensitively; returns 0 when no channel has that name.
     */
    private int getStationId(String trackTitle) {
        for (RadioChannel channel : originChannels) {
            if (channel.name.equalsIgnoreCase(trackTitle))
                return channel.id;
        }
        return 0;
    }

    /**
     * Parses channel elements with name, stream and type attributes from playlist.xml; if the file
     * is absent, customChannels stays empty.
     */
    private void loadCustomList() {
        LogHelper.i(TAG, "loadCustomList");
        if (FileUtils.checkFile(MyApp.getContext().getCacheDir() + "playlist.xml")) {
            try {
                String xmlString = FileUtils.readFile(MyApp.getContext().getCacheDir() + "playlist.xml");
                RootElement root = new RootElement("playlist");
                Element channel = root.getChild("channel");
                channel.setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Ids are handed out in document order, so on a fresh start the third
                        // channel gets 1002.
                        customChannels.add(new RadioChannel(lastCustomId++, attributes.getValue("name"), attributes.getValue("stream"), attributes.getValue("type")));
                    }
                });
                try {
                    // Cleared just before parsing, so a parse error partway through keeps the
                    // channels read up to that point.
                    customChannels.clear();
                    Xml.parse(xmlString, root.getContentHandler());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets each channel's flag from whether its id has a row in the favorites table; a database
     * error leaves the remaining flags unchanged.
     */
    private void loadFavorites() {
        try {
            for (RadioChannel radioChannel : internalChannels) {
                radioChannel.isFavorite = stableDatabaseHelper.getFavoritesDao().idExists(radioChannel.id);
            }

            for (RadioChannel radioChannel : customChannels) {
                radioChannel.isFavorite = stableDatabaseHelper.getFavoritesDao().idExists(radioChannel.id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the playlist.plf asset as JSON into stations, groups and config; on IOException these
     * fields stay null.
     */
    private void loadInternalList() {
        try {
            Gson gson = new Gson();
            String s = FileUtils.readAssetTextFile(MyApp.getContext(), "playlist.plf");
            PlaylistFileFormat playlistFileFormat = gson.fromJson(s, PlaylistFileFormat.class);
            internalChannels = playlistFileFormat.stations;
            internalGroups = playlistFileFormat.groups;
            playlistConfig = playlistFileFormat.config;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves favorites from an older favorites.xml into the database; the file is deleted only
     * after a parse that did not throw, so a failed move is attempted again on the next launch.
     */
    private void loadOldFavorites() {
        String fav_file = MyApp.getContext().getCacheDir() + "favorites.xml";
        if (FileUtils.checkFile(fav_file)) {
            LogHelper.i(TAG, "loadOldFavorites");
            try {
                String xmlString = FileUtils.readFile(MyApp.getContext().getCacheDir() + "favorites.xml");
                RootElement root = new RootElement("favorites");
                Element channel = root.getChild("favorite");
                channel.setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Integer.valueOf throws for a missing or non-numeric id, which ends the
                        // parse and keeps the file.
                        int id = Integer.valueOf(attributes.getValue("id"));
                        String name = attributes.getValue("name");
                        updateFavorite(id, true);
                        if (name != null) {
                            setFavorite(name);
                        } else if (getChannel(id) != null) {
                            getChannel(id).isFavorite = true;
                        }
                    }
                });
                try {
                    Xml.parse(xmlString, root.getContentHandler());
                    FileUtils.deleteFile(fav_file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void log(String str) {
        if (inDebug) {
            if (str != null) {
                LogHelper.i(TAG, str);
            }
        }
    }

    /**
     * Every channel matches when the search is empty; otherwise the text must appear in the
     * lowercased name or in the bitrate as written, so "rock" matches "Classic Rock".
     */
    private boolean matchSearch(RadioChannel channel) {
        if (TextUtils.isEmpty(searchText)) {
            return true;
        } else if (channel.name.toLowerCase().contains(searchText)
                || channel.bitrate.contains(searchText)) {
            return true;
        }
        return false;
    }

    /**
     * Writes name, stream and type for each custom channel. If serialisation throws, the file is
     * not written.
     */
    private void saveCustomChannels() {
        LogHelper.i(TAG, "saveCustomChannels");
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "playlist");
            for (RadioChannel channel : customChannels) {
                serializer.startTag("", "channel");
                serializer.attribute("", "name", channel.name);
                serializer.attribute("", "stream", channel.stream);
                serializer.attribute("", "type", channel.type);
                serializer.endTag("", "channel");
            }
            serializer.endTag("", "playlist");
            serializer.endDocument();
            String filename = MyApp.getContext().getCacheDir() + "playlist.xml";
            FileUtils.writeFile(writer.toString(), filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new channel takes the next custom id; the list is saved, merged and the group cache is
     * dropped, in that order, so the next getGroups shows it.
     */
    public void addChannel(String name, String streamUrl) {
        customChannels.add(new RadioChannel(lastCustomId++, name, streamUrl, null));
        save();
        buildList();
        invalidateCache();
    }

    /**
     * Skips songs lacking artist or title, and a case-insensitive repeat of the newest song.
     * Clearing historyList makes the next getHistory reload from the database.
     */
    public void addToHistory(String artist, String songTitle, int stationId) {
        if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(songTitle))
            return;

        // getHistory may load from the database here; getLastHistoryItem then queries the newest
        // row by time alone, without favorites first.
        if (getHistory().size() > 0) {
            HistoryItem lastItem = getLastHistoryItem();
            if (lastItem.artist.equalsIgnoreCase(artist) && lastItem.track.equalsIgnoreCase(songTitle)) {
                return;
            }
        }

        try {
            HistoryItem item = new HistoryItem(artist, songTitle, stationId, System.currentTimeMillis(), false);
            stableDatabaseHelper.getHistoryDao().createOrUpdate(item);
            historyList.clear();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the cache as well, so getHistory reflects the emptied table.
     */
    public void clearHistory() {
        stableDatabaseHelper.clearHistory(true);
        historyList.clear();
    }

    /**
     * Id 0 marks a new channel, which gets the next custom id and is appended. A non-zero id
     * replaces the custom channel with that id at the same position; if no id matches, the list is
     * unchanged but is still saved.
     */
    public void createOrUpdate(RadioChannel radioChannel) {
        if (radioChannel.id != 0) {
            for (int i = 0; i < customChannels.size(); i++) {
                if (radioChannel.id == customChannels.get(i).id) {
                    customChannels.remove(i);
                    customChannels.add(i, radioChannel);
                    break;
                }
            }
        } else {
            radioChannel.id = lastCustomId++;
            customChannels.add(radioChannel);
        }
        save();
        buildList();
        invalidateCache();
    }

    /**
     * Builds distinct "type bitrate" strings, joined by a space, in originChannels order;
     * duplicates are detected by exact string match.
     */
    public List<String> getBitrates() {
        List<String> bitrates = new ArrayList<>();
        for (RadioChannel radioChannel : originChannels) {
            String bitrate = radioChannel.type + " " + radioChannel.bitrate;
            if (!bitrates.contains(bitrate)) {
                bitrates.add(bitrate);
            }
        }
        return bitrates;
    }

    /**
     * Returns null for -1; any other id not found in originChannels falls back to the first
     * internal channel instead of null.
     */
    public RadioChannel getChannel(int id) {
        if (id == -1)
            return null;
        for (RadioChannel rc : originChannels) {
            if (rc.id == id)
                return rc;
        }
        return getFirstChannel();
    }

    /**
     * Matches the stream URL case-insensitively; returns null when none matches.
     */
    public RadioChannel getChannelByUrl(String streamUrl) {
        for (RadioChannel rc : originChannels) {
            if (rc.stream.equalsIgnoreCase(streamUrl))
                return rc;
        }
        return null;
    }

    // Masks the bitmap to a circle inscribed in its bounds
    public Bitmap getCroppedBitmap(Bitmap originalBitmap) {
        // ARGB_8888 lets pixels outside the circle stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawCircle(
                originalBitmap.getWidth() / 2,
                originalBitmap.getHeight() / 2,
                originalBitmap.getWidth() / 2,
                paint
        );
        // SRC_IN keeps the source pixels only where the circle was drawn, so a 100×100 logo keeps
        // the disc centred at (50, 50) with radius 50.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, rect, rect, paint);
        return bitmap;
    }

    /**
     * Channels with isCustom set are left out, since custom channels have their own group.
     */
    public ArrayList<RadioChannel> getFavorites() {
        ArrayList<RadioChannel> favorites = new ArrayList<>();
        for (RadioChannel rc : originChannels) {
            if (rc.isFavorite && !rc.isCustom)
                favorites.add(rc);
        }
        return favorites;
    }

    public RadioChannel getFirstChannel() {
        return internalChannels[0];
    }

    /**
     * Concatenates each group's channels in group order, so navigation follows the grouped view,
     * including its search filtering.
     */
    public List<RadioChannel> getGroupedList() {
        if (preparedChannels.isEmpty()) {
            for (GroupItem groupItem : getGroups()) {
                preparedChannels.addAll(groupItem.channels);
            }
        }
        return preparedChannels;
    }

    /**
     * Group order is custom, favorites, then the internal groups, with the generic stations group
     * placed before or after them according to config.stationsBeforeGroups. Empty groups are left
     * out. Stations listed in an internal group are removed from the generic group in both
     * placements, before it is added.
     */
    public ArrayList<GroupItem> getGroups() {
        // Rebuilds only after the cache was emptied; otherwise the same list instance is returned.
        if (preparedGroups.isEmpty()) {
            GroupItem customStations = new GroupItem(MyApp.getContext().getString(R.string.custom_stations), true);
            for (RadioChannel radioChannel : customChannels) {
                if (matchSearch(radioChannel)) {
                    customStations.channels.add(radioChannel);
                }
            }
            if (customStations.channels.size() > 0) {
                preparedGroups.add(customStations);
            }

            GroupItem favoritesGroup = new GroupItem(MyApp.getContext().getString(R.string.favorites), true);
            ArrayList<RadioChannel> favorites = getFavorites();
            for (RadioChannel radioChannel : favorites) {
                if (matchSearch(radioChannel))
                    favoritesGroup.channels.add(radioChannel);
            }
            if (favoritesGroup.channels.size() > 0) {
                preparedGroups.add(favoritesGroup);
            }
            GroupItem genericGroup = new GroupItem(MyApp.getContext().getString(R.string.stations), false);
            for (RadioChannel channel : internalChannels) {
                // Favorites are left out because they already appear in the favorites group.
                if (channel.enabled && !channel.isFavorite && matchSearch(channel)) {
                    genericGroup.channels.add(channel);
                }
            }

            // This is the position just after the custom and favorites groups, used when the
            // config puts the generic group before the internal groups.
            int genericIndex = preparedGroups.size();

            for (GroupItem internalGroup : internalGroups) {
                GroupItem group = new GroupItem(internalGroup.name, false);
                for (int stationId : internalGroup.stationsIds) {
                    // getChannel falls back to the first internal channel for an unknown id, so
                    // the id is compared before the station joins this group.
                    RadioChannel station = getChannel(stationId);
                    if (station.id == stationId && station.enabled && !station.isFavorite && matchSearch(station)) {
                        group.channels.add(station);
                        // Removing the station here keeps it from appearing in both its own group
                        // and the generic one.
                        genericGroup.channels.remove(station);
                    }
                }

                if (group.channels.size() > 0) {
                    preparedGroups.add(group);
                }
            }

            if (genericGroup.channels.size() > 0) {
                // Without a config, the generic group goes last.
                preparedGroups.add(playlistConfig != null && playlistConfig.stationsBeforeGroups
                        ? genericIndex : preparedGroups.size(), genericGroup);
            }

            // Sorting reorders channels within each group; the order of the groups is unchanged.
            if (prefs.getBoolean(Prefs.PREF_SORT_BY_NAME, false)) {
                for (GroupItem group : preparedGroups) {
                    Collections.sort(group.channels, sortComparator);
                }
            }
        }

        return preparedGroups;
    }

    /**
     * Loads favorites first, then newest, up to 300 rows; an empty table leaves the cache empty,
     * so each call queries again.
     */
    public List<HistoryItem> getHistory() {
        if (historyList.isEmpty()) {
            try {
                QueryBuilder<HistoryItem, Integer> songsQuery = stableDatabaseHelper.getHistoryDao().queryBuilder();
                songsQuery.orderBy("isFavorite", false);
                songsQuery.orderBy("time", false);
                songsQuery.limit((long) SONG_COUNT);
                List<HistoryItem> songList = stableDatabaseHelper.getHistoryDao().query(songsQuery.prepare());
                historyList.addAll(songList);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return historyList;
    }

    public List<GroupItem> getInternalGroups() {
        return internalGroups;
    }

    /**
     * Picks the newest row by time only; returns null when the table is empty or the query fails.
     */
    public HistoryItem getLastHistoryItem() {
        try {
            QueryBuilder<HistoryItem, Integer> songsQuery = stableDatabaseHelper.getHistoryDao().queryBuilder();
            songsQuery.orderBy("time", false);
            songsQuery.limit((long) 1);
            List<HistoryItem> songList = stableDatabaseHelper.getHistoryDao().query(songsQuery.prepare());
            return songList.isEmpty() ? null : songList.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<RadioChannel> getList() {
        return getGroupedList();
    }

    public List<MediaBrowserCompat.MediaItem> getMediaChildren(String id, Resources resources) {
        List<RadioChannel> channels = getList();
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        for (int i = 0; i < channels.size(); i++) {

            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId(String.valueOf(channels.get(i).id))
                    .setTitle(channels.get(i).name)
                    .setIconBitmap(createSmallLogo(channels.get(i).logo.replace("assets://", "")))
                    .setMediaUri(Uri.parse(channels.get(i).stream));
            mediaItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        LogHelper.d(TAG, "getMediaChildren " + mediaItems.size());
        return mediaItems;
    }

    public List<MediaBrowserCompat.MediaItem> getMediaGroups() {
        return null;
    }

    public RadioChannel getNextChannel(int channelId) {
        return getNextChannel(channelId, getList());
    }

    /**
     * Wraps around: for [A, B, C], the id of C gives A; an absent id gives null.
     */
    public RadioChannel getNextChannel(int channelId, List<RadioChannel> items) {
        for (int n = 0; n < items.size(); n++) {
            if (items.get(n).id == channelId) {
                if (n < items.size() - 1) {
                    return items.get(n + 1);
                } else {
                    return items.get(0);
                }
            }
        }
        return null;
    }

    public RadioChannel getNextChannel(RadioChannel radioChannel) {
        return getNextChannel(radioChannel.id, getList());
    }

    public RadioChannel getPrevChannel(int channelId) {
        return getPrevChannel(channelId, getList());
    }

    /**
     * Wraps the other way: for [A, B, C], the id of A gives C; an absent id gives null.
     */
    public RadioChannel getPrevChannel(int channelId, List<RadioChannel> items) {
        for (int n = 0; n < items.size(); n++) {
            if (items.get(n).id == channelId) {
                if (n > 0) {
                    return items.get(n - 1);
                } else {
                    return items.get(items.size() - 1);
                }
            }
        }
        return null;
    }

    public RadioChannel getPrevChannel(RadioChannel radioChannel) {
        return getPrevChannel(radioChannel.id, getList());
    }

    public RadioChannel getRandomChannel() {
        return getRandomChannel(null);
    }

    /**
     * This picks uniformly and tries again recursively when the pick is currentStation or its
     * stream contains "radionomy". One channel is returned as is, and an empty list, or one with
     * no other channel to pick, gives null.
     */
    public RadioChannel getRandomChannel(RadioChannel currentStation) {
        RadioChannel newStation = null;
        if (getList().size() > 1) {
            newStation = getList().get(new Random().nextInt(getList().size()));
            // The comparison with currentStation is by reference, not by id.
            if (currentStation == newStation || newStation == null || newStation.stream.toLowerCase().contains("radionomy")) {
                // Recursion happens only after this scan finds at least one acceptable channel, so
                // the retries end with probability one.
                for (RadioChannel channel : getList()) {
                    if (channel != currentStation && !channel.stream.toLowerCase().contains("radionomy"))
                        return getRandomChannel(currentStation);
                }
                return null;
            }
        } else if (getList().size() == 1) {
            newStation = getList().get(0);
        }
        return newStation;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Empties both caches so the next getGroups or getGroupedList rebuilds from current data.
     */
    public void invalidateCache() {
        if (preparedChannels != null)
            preparedChannels.clear();
        if (preparedGroups != null)
            preparedGroups.clear();
    }

    /**
     * Removing a channel that is not in customChannels leaves the list unchanged but still
     * rewrites the file.
     */
    public void removeChannel(RadioChannel radioChannel) {
        customChannels.remove(radioChannel);
        saveCustomChannels();
        buildList();
        invalidateCache();
    }

    public void save() {
        saveCustomChannels();
    }

    /**
     * Returns the first channel whose name contains the text case-insensitively, searching in
     * originChannels order, custom channels first.
     */
    public RadioChannel searchForChannel(String searchString) {
        for (RadioChannel radioChannel : originChannels) {
            if (radioChannel.name.toLowerCase().contains(searchString.toLowerCase())) {
                return radioChannel;
            }
        }
        return null;
    }

    /**
     * Marks only the first case-insensitive name match.
     */
    protected void setFavorite(String name) {
        for (RadioChannel radioChannel : originChannels) {
            if (radioChannel.name.equalsIgnoreCase(name)) {
                radioChannel.isFavorite = true;
                return;
            }
        }
    }

    /**
     * "  Rock " becomes "rock"; the cache is dropped only when the normalized text differs, so
     * input that normalizes to the same text does not trigger a rebuild.
     */
    public synchronized void setSearchText(String searchText) {
        LogHelper.d(TAG, "setSearchText ", searchText);
        String normalizedText = searchText.trim().toLowerCase();
        if (!(this.searchText.equalsIgnoreCase(normalizedText))) {
            this.searchText = normalizedText;
            invalidateCache();
        }
    }

    /**
     * Sets the flag on the channel returned by getChannel, stores or deletes the favorite row by
     * id, and drops the group cache so the favorites group is rebuilt.
     */
    public void updateFavorite(int id, boolean isFavorite) {
        try {
            RadioChannel channel = getChannel(id);
            channel.isFavorite = isFavorite;
            if (isFavorite) {
                FavoriteItem favorite = new FavoriteItem(id);
                stableDatabaseHelper.getFavoritesDao().createOrUpdate(favorite);
            } else {
                stableDatabaseHelper.getFavoritesDao().delete(new FavoriteItem(id));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        invalidateCache();
    }

    /**
     * Saves the flag on the history row and clears historyList, so the next getHistory re-sorts
     * with favorites first.
     */
    public void updateFavorite(HistoryItem song, boolean isFavorite) {
        song.isFavorite = isFavorite;
        try {
            stableDatabaseHelper.getHistoryDao().update(song);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        historyList.clear();
    }
}
