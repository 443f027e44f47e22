/*
 * Tests PlayWidgetProvider with two widgets placed through Robolectric's AppWidgetManager shadow.
 * Enabling the provider must start RadioService with ACTION_SEND_STATUS, and running that command
 * in a built service fills each widget with the first channel. Later updates go straight to the
 * provider as ACTION_WIDGET_UPDATE broadcasts carrying channel, title, song and playback state.
 * Widget button clicks must start RadioService with the play, next and previous actions.
 */
package com.Dranetra.Donbass.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dranetra.Donbass.Singletons;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.service.RadioService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PlayWidgetProviderTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View widget, int id) {
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    private static Bitmap image(View widget, int id) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Clears earlier service starts so the next one read comes from this click, then checks that
     * it targets RadioService.
     */
    private String clicked(View widget, int id) {
        shadowOf(app).clearStartedServices();
        widget.findViewById(id).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RadioService.class.getName(), started.getComponent().getClassName());
        return started.getAction();
    }

    private void update(RadioChannel channel, RadioService.PlaybackState state, String song) {
        app.sendBroadcast(new Intent(app, PlayWidgetProvider.class).setAction(PlayWidgetProvider.ACTION_WIDGET_UPDATE)
                .putExtra(RadioService.FIELD_CHANNEL_ID, channel.id).putExtra(RadioService.FIELD_RADIO_TITLE, channel.name)
                .putExtra(RadioService.FIELD_SONG_INFO, song).putExtra(RadioService.FIELD_PLAYBACK_STATE, state.ordinal()));
        idle();
    }

    @Test
    public void serviceUpdatesEachPlacedWidgetAndButtonsStartTheService() {
        int[] ids = widgets.createWidgets(PlayWidgetProvider.class, R.layout.new_widget, 2);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, PlayWidgetProvider.class));
        idle();
        Intent status = shadowOf(app).getNextStartedService();
        assertEquals(RadioService.ACTION_SEND_STATUS, status.getAction());
        // Runs the status command with flags 0 and start id 1, which is what fills the widgets.
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class, status).create().startCommand(0, 1);
        idle();

        RadioChannel channel = RadioList.getInstance().getFirstChannel();
        // 83 dp in pixels; at density 2.0 the logo bitmap must be 166 px high.
        int logoHeight = (int) (83 * app.getResources().getDisplayMetrics().density);
        for (int id : ids) {
            View widget = widgets.getViewFor(id);
            assertEquals(channel.name, text(widget, R.id.tvTitle));
            assertEquals(View.VISIBLE, widget.findViewById(R.id.btnPlay).getVisibility());
            assertEquals(View.GONE, widget.findViewById(R.id.btnPause).getVisibility());
            assertEquals(logoHeight, image(widget, R.id.ivLogo).getHeight());
            // The blurred logo is cached under the logo key plus "_blured", and the background
            // image must be that cached bitmap's width.
            assertNotNull(ImageLoader.getInstance().getMemoryCache().get(channel.logo + "_blured"));
            assertEquals(ImageLoader.getInstance().getMemoryCache().get(channel.logo + "_blured").getWidth(),
                    image(widget, R.id.ivBlurredBg).getWidth());
        }
        // After destroy, widget changes come only from the update broadcasts below.
        service.destroy();

        update(channel, RadioService.PlaybackState.CONNECTING, "Artist - Song");
        View widget = widgets.getViewFor(ids[1]);
        assertEquals(app.getString(R.string.connecting_to_stream), text(widget, R.id.tvTrack));
        // While connecting, the track line shows the connecting text instead of the song, and
        // pause is visible.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.btnPause).getVisibility());
        update(channel, RadioService.PlaybackState.PLAY, "Artist - Song");
        widget = widgets.getViewFor(ids[1]);
        assertEquals("Artist - Song", text(widget, R.id.tvTrack));
        assertEquals(View.GONE, widget.findViewById(R.id.btnPlay).getVisibility());

        // The pause button's click starts ACTION_PLAY_STREAM, as asserted.
        assertEquals(RadioService.ACTION_PLAY_STREAM, clicked(widget, R.id.btnPause));
        assertEquals(RadioService.ACTION_PLAY_NEXT_STREAM, clicked(widget, R.id.btnNext));
        assertEquals(RadioService.ACTION_PLAY_PREV_STREAM, clicked(widget, R.id.btnPrev));
    }
}
