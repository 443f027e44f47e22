/*
 * Tests RadioList against the fixed station set the assertions expect (ids 1 to 6 with five named
 * channels) and its database. It covers grouping, search and name sorting, favourites that persist
 * and are imported once from an old XML file, custom channels that keep their ids across restarts,
 * a song history that drops duplicates, old and surplus songs but keeps favourites, and next,
 * previous and random navigation. restart() rebuilds the instance from scratch, so any state seen
 * after it must have come from storage.
 */
package com.Dranetra.Donbass.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.Singletons;
import com.Dranetra.Donbass.db.DatabaseHelperStable;
import com.Dranetra.utils.FileUtils;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadioListTest {
    /**
     * One day in milliseconds, 86,400,000; being a long, products such as 8 * DAY are computed in
     * long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Context context;

    @Before
    public void setUp() {
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Resetting Singletons drops the cached RadioList, so getInstance reloads everything from
     * preferences and the database as a new process would.
     */
    private static RadioList restart() {
        Singletons.reset();
        return RadioList.getInstance();
    }

    /**
     * Renders groups as "Group:ch,ch|Group:ch" so a single string comparison checks both group
     * order and channel order within each group.
     */
    private static String groups(RadioList list) {
        StringBuilder sb = new StringBuilder();
        for (GroupItem group : list.getGroups()) {
            sb.append(sb.length() > 0 ? "|" : "").append(group.name).append(":");
            for (int i = 0; i < group.channels.size(); i++) {
                sb.append(i > 0 ? "," : "").append(group.channels.get(i).name);
            }
        }
        return sb.toString();
    }

    /**
     * Each item is cast to HistoryItem and written as "artist-track", joined by commas,
     * newest-first as getHistory returns them.
     */
    private static String names(List<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            HistoryItem song = (HistoryItem) item;
            sb.append(sb.length() > 0 ? "," : "").append(song.artist).append("-").append(song.track);
        }
        return sb.toString();
    }

    @Test
    public void groupsFollowConfigSearchAndSort() {
        RadioList list = RadioList.getInstance();
        assertEquals("Stations:Night News,Easy Jazz|Rock:Rock One|Jazz:Zulu Jazz,Blue Jazz", groups(list));

        // A custom channel creates "My stations" at the top, and favouriting id 6 puts Blue Jazz
        // in "Favorites" after it and takes it out of its Jazz group.
        list.addChannel("My Jazz", "http://stream.station.example/mine");
        list.updateFavorite(6, true);
        assertEquals("My stations:My Jazz|Favorites:Blue Jazz|Stations:Night News,Easy Jazz|Rock:Rock One|Jazz:Zulu Jazz",
                groups(list));

        // The search text is trimmed and matched regardless of case; groups left with no matching
        // channel disappear, so Rock and its channel drop out.
        list.setSearchText("  JAZZ ");
        assertEquals("My stations:My Jazz|Favorites:Blue Jazz|Stations:Easy Jazz|Jazz:Zulu Jazz", groups(list));
        list.setSearchText("zulu");
        assertEquals("Jazz:Zulu Jazz", groups(list));
        // "320" appears in no channel name yet Blue Jazz still matches, so the search also looks
        // at channel data beyond the name.
        list.setSearchText("320");
        assertEquals("Favorites:Blue Jazz", groups(list));

        list.setSearchText("");
        list.updateFavorite(6, false);
        // The sort preference is read when groups are built, so committing it changes the next
        // getGroups: Easy Jazz now precedes Night News, and Blue Jazz precedes Zulu Jazz.
        Prefs.getPrefs(context).edit().putBoolean(Prefs.PREF_SORT_BY_NAME, true).commit();
        assertEquals("My stations:My Jazz|Stations:Easy Jazz,Night News|Rock:Rock One|Jazz:Blue Jazz,Zulu Jazz",
                groups(list));
    }

    @Test
    public void favoritesPersistAndOldFileIsMigratedOnce() throws Exception {
        String oldFile = context.getCacheDir() + "favorites.xml";
        // The old file marks ids 3 and 4 as favourites; the first getInstance imports them and
        // deletes the file.
        FileUtils.writeFile("<favorites><favorite id=\"3\"/><favorite id=\"4\" name=\"easy jazz\"/></favorites>", oldFile);
        RadioList list = RadioList.getInstance();
        assertFalse(new File(oldFile).exists());
        list.updateFavorite(2, true);
        list.updateFavorite(3, false);

        // After 2 is added and 3 removed, the restart shows 2 and 4, with 2 listed first even
        // though 4 became a favourite earlier.
        list = restart();
        List<RadioChannel> favorites = list.getFavorites();
        assertEquals(2, favorites.size());
        assertEquals(2, favorites.get(0).id);
        assertEquals(4, favorites.get(1).id);
        assertFalse(list.getChannel(3).isFavorite);
    }

    @Test
    public void brokenOldFavoritesFileIsKept() throws Exception {
        String oldFile = context.getCacheDir() + "favorites.xml";
        // A non-numeric id makes the import fail: no favourites appear and the old file is left in
        // place rather than deleted.
        FileUtils.writeFile("<favorites><favorite id=\"x\"/></favorites>", oldFile);
        assertTrue(RadioList.getInstance().getFavorites().isEmpty());
        assertTrue(new File(oldFile).exists());
    }

    @Test
    public void customChannelsComeBackAfterRestart() {
        RadioList list = RadioList.getInstance();
        list.addChannel("First", "http://stream.station.example/first");
        // A channel built with id 0 is given the next custom id, so the three channels get 1000,
        // 1001 and 1002 in order of adding.
        RadioChannel second = new RadioChannel(0, "Second", "http://stream.station.example/second", "aac");
        list.createOrUpdate(second);
        list.addChannel("Third", "http://stream.station.example/third");
        assertEquals("First,Second,Third", list.getChannel(1000).name + "," + list.getChannel(1001).name
                + "," + list.getChannel(1002).name);
        // An existing custom id is renamed in place, while the unknown id 1009 is not added: after
        // removing Second only First Renamed and Third remain, hence two channels in My stations.
        list.createOrUpdate(new RadioChannel(1000, "First Renamed", "http://stream.station.example/first", null));
        list.createOrUpdate(new RadioChannel(1009, "Unknown", "http://stream.station.example/unknown", null));
        list.removeChannel(second);

        list = restart();
        RadioChannel first = list.getChannelByUrl("http://stream.station.example/first");
        assertEquals("First Renamed", first.name);
        assertEquals(1000, first.id);
        assertTrue(first.isCustom);
        assertEquals(null, list.getChannelByUrl("http://stream.station.example/second"));
        assertEquals("My stations", list.getGroups().get(0).name);
        assertEquals(2, list.getGroups().get(0).channels.size());
    }

    @Test
    public void historyKeepsFavoriteSongsAndDropsOldOnes() throws Exception {
        Dao<HistoryItem, Integer> dao = new DatabaseHelperStable(context).getHistoryDao();
        long now = System.currentTimeMillis();
        // Seeds two non-favourite songs, one eight days old and one a day old; only the recent one
        // shows in the history below.
        dao.create(new HistoryItem("Old", "Song", 1, now - 8 * DAY, false));
        dao.create(new HistoryItem("Recent", "Song", 1, now - DAY, false));

        RadioList list = RadioList.getInstance();
        // A song with an empty artist or a null track is ignored, and "RECENT"/"song" matches the
        // stored song regardless of case, so nothing new is added and the stored spelling stays.
        list.addToHistory("", "Title", 1);
        list.addToHistory("Artist", null, 1);
        list.addToHistory("RECENT", "song", 2);
        assertEquals("Recent-Song", names(list.getHistory()));
        list.addToHistory("New", "Song", 2);
        assertEquals("New-Song,Recent-Song", names(list.getHistory()));

        // Favouriting the song at index 1, Recent-Song, moves it ahead of the newer New-Song.
        list.updateFavorite(list.getHistory().get(1), true);
        assertEquals("Recent-Song,New-Song", names(list.getHistory()));
        // A case-insensitive repeat of the latest song adds no entry and leaves the order as it
        // was.
        list.addToHistory("NEW", "song", 2);
        assertEquals("Recent-Song,New-Song", names(list.getHistory()));
        // clearHistory removes only the non-favourite songs.
        list.clearHistory();
        assertEquals("Recent-Song", names(list.getHistory()));

        // After restart the nine-day-old favourite is kept while the eight-day-old plain song is
        // dropped again.
        dao.create(new HistoryItem("Old", "Loved", 1, now - 9 * DAY, true));
        dao.create(new HistoryItem("Old", "Song", 1, now - 8 * DAY, false));
        assertEquals("Recent-Song,Old-Loved", names(restart().getHistory()));
    }

    @Test
    public void historyHoldsAtMostThreeHundredSongs() throws Exception {
        Dao<HistoryItem, Integer> dao = new DatabaseHelperStable(context).getHistoryDao();
        long now = System.currentTimeMillis();
        assertNull(RadioList.getInstance().getLastHistoryItem());
        // 305 songs each one second older than the last; the history keeps the newest 300, Song 0
        // first.
        for (int i = 0; i < 305; i++) {
            dao.create(new HistoryItem("Artist", "Song " + i, 1, now - i * 1000L, false));
        }
        List<HistoryItem> history = RadioList.getInstance().getHistory();
        assertEquals(300, history.size());
        assertEquals("Song 0", history.get(0).track);
    }

    @Test
    public void navigationWrapsAndRandomSkipsCurrent() {
        RadioList list = RadioList.getInstance();
        // The flat list follows the grouped order, starting at id 3 (Night News) and ending at id
        // 6 (Blue Jazz).
        RadioChannel first = list.getList().get(0);
        RadioChannel last = list.getList().get(list.getList().size() - 1);
        assertEquals(3, first.id);
        assertEquals(6, last.id);
        // Navigation wraps: after the last channel comes the first, and before the first comes the
        // last.
        assertSame(first, list.getNextChannel(last));
        assertSame(last, list.getPrevChannel(first));
        assertEquals(4, list.getNextChannel(3).id);
        // Id 5 gives null instead of a neighbour.
        assertEquals(null, list.getNextChannel(5));
        // Fifty draws make it near certain that a random pick which could return the current
        // channel would be caught.
        for (int i = 0; i < 50; i++) {
            assertNotSame(first, list.getRandomChannel(first));
        }

        // With "rock" as the search only id 1 matches, so a random pick from it returns that same
        // channel; once a custom rock channel on a radionomy URL is added the pick becomes null.
        list.setSearchText("rock");
        assertEquals(1, list.getRandomChannel(list.getChannel(1)).id);
        list.addChannel("Rock Radionomy", "http://radionomy.station.example/rock");
        assertNull(list.getRandomChannel(list.getChannel(1)));
    }
}
