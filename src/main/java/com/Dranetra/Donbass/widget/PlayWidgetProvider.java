/*
 * Keeps the app's home-screen widgets in step with RadioService playback. The widget does not read
 * player state itself: onEnabled and each system update call RadioHelper.requestStatus. The reply
 * arrives as an ACTION_WIDGET_UPDATE broadcast, whose extras onReceive copies into fields before
 * calling onUpdate. onUpdate rebuilds one RemoteViews for all widget ids, wiring the play, pause,
 * next and previous buttons to RadioService actions and the widget body to RadioActivity. It also
 * fills in the texts, the button visibility and the channel logo.
 */
package com.Dranetra.Donbass.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.Dranetra.Donbass.Dependence;
import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.service.RadioHelper;
import com.Dranetra.Donbass.service.RadioService;
import com.Dranetra.utils.ImageViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlayWidgetProvider extends AppWidgetProvider {

	/**
	 * Action of the status broadcast; its extras are playbackState as an enum ordinal, channelId,
	 * radioTitle and songInfo.
	 */
	public static final String ACTION_WIDGET_UPDATE = Dependence.APP_NAME +".ACTION_WIDGET_UPDATE";

	private final int WIDGET_IMAGE_SIZE_DP = 83;
	private final int INTENT_FLAGS = 0;
	private final int REQUEST_CODE = 0;

	static String tag = "PlayWidgetProvider";
	static boolean inDebug = true;

	/**
	 * These are set only in onReceive's ACTION_WIDGET_UPDATE branch. Any other onUpdate call sees
	 * the defaults: STOPPED, channel -1, and null texts, until the status it asks for arrives.
	 */
	private RadioChannel radioChannel;
	private int channelId = -1;
	private RadioService.PlaybackState playbackState = RadioService.PlaybackState.STOPPED;
	private String title;
	private String song;

	public static void log(String msg) {
		if(inDebug && msg != null)
			Log.i(tag, msg);
	}

	public static Bitmap scaleDownBitmap(Bitmap bm, int dp, Context context) {
		// Scales to a target height of dp converted to pixels while keeping the aspect ratio.
		// filteredHeight holds source width times target height, and dividing it by source height
		// gives the width. For example, 83 dp at density 2 is 166 px, so a 200x100 bitmap becomes
		// 332x166.
		int value = (int) (dp * context.getResources().getDisplayMetrics().density);

		double filteredHeight = bm.getWidth() * value;
		double filteredWidth = filteredHeight / bm.getHeight();

		return Bitmap.createScaledBitmap(bm, (int) filteredWidth, value, true);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		log("onDisabled");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		log("onEnabled");

		// Asks for the current status so that the reply broadcast fills in a newly placed widget.
		RadioHelper.requestStatus(context, true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if(ACTION_WIDGET_UPDATE.equals(action)) {
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, PlayWidgetProvider.class));

			// Status is stored only when at least one widget of this provider exists. Missing
			// extras fall back to ordinal 0 and channel 0, not to the field defaults, and an
			// ordinal outside PlaybackState's range would throw here.
			if(appWidgetIds.length > 0) {
				playbackState = RadioService.PlaybackState.values()[intent.getIntExtra("playbackState", 0)];
				channelId = intent.getIntExtra("channelId", 0);
				title = intent.getStringExtra("radioTitle");
				song = intent.getStringExtra("songInfo");
				radioChannel = RadioList.getInstance().getChannel(channelId);
				onUpdate(context, appWidgetManager, appWidgetIds);
			}

		}
		// super dispatches the standard widget broadcasts, so a system update first redraws with
		// the stored fields. It then requests fresh status, and the reply redraws again.
		super.onReceive(context, intent);
		if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action))
			RadioHelper.requestStatus(context, true);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		log("onUpdate " + appWidgetIds.length);

		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.new_widget);

		Intent play = new Intent(context, RadioService.class);
		play.setAction(RadioService.ACTION_PLAY_STREAM);
		Intent next = new Intent(context, RadioService.class);
		next.setAction(RadioService.ACTION_PLAY_NEXT_STREAM);
		Intent prev = new Intent(context, RadioService.class);
		prev.setAction(RadioService.ACTION_PLAY_PREV_STREAM);

		PendingIntent playPI;
		PendingIntent nextPI;
		PendingIntent prevPI;
		// From Android 8.0 on, the service is started through foreground-service pending intents;
		// earlier versions use plain service ones. The three share a request code but differ by
		// action, so they stay distinct pending intents.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			playPI = PendingIntent.getForegroundService(context, REQUEST_CODE, play, INTENT_FLAGS);
			nextPI = PendingIntent.getForegroundService(context, REQUEST_CODE, next, INTENT_FLAGS);
			prevPI = PendingIntent.getForegroundService(context, REQUEST_CODE, prev, INTENT_FLAGS);
		} else {
			playPI = PendingIntent.getService(context, REQUEST_CODE, play, INTENT_FLAGS);
			nextPI = PendingIntent.getService(context, REQUEST_CODE, next, INTENT_FLAGS);
			prevPI = PendingIntent.getService(context, REQUEST_CODE, prev, INTENT_FLAGS);
		}

		Intent i = new Intent(context, RadioActivity.class);
		PendingIntent openActivityPI = PendingIntent.getActivity(context, REQUEST_CODE, i, INTENT_FLAGS);

		remoteView.setOnClickPendingIntent(R.id.btnPlay, playPI);
		// Play and pause send the same ACTION_PLAY_STREAM; only their visibility differs.
		remoteView.setOnClickPendingIntent(R.id.btnPause, playPI);
		remoteView.setOnClickPendingIntent(R.id.btnNext, nextPI);
		remoteView.setOnClickPendingIntent(R.id.btnPrev, prevPI);

		remoteView.setTextViewText(R.id.tvTitle, title);
		// CONNECTING replaces the song line with a fixed message. Other states show song, which is
		// null until a status arrives.
		if(playbackState == RadioService.PlaybackState.CONNECTING)
			remoteView.setTextViewText(R.id.tvTrack, context.getString(R.string.connecting_to_stream));
		else
			remoteView.setTextViewText(R.id.tvTrack, song);

		// Play shows only when STOPPED; every other state shows pause.
		if(playbackState == RadioService.PlaybackState.STOPPED) {
			remoteView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			remoteView.setViewVisibility(R.id.btnPause, View.GONE);
		} else {
			remoteView.setViewVisibility(R.id.btnPlay, View.GONE);
			remoteView.setViewVisibility(R.id.btnPause, View.VISIBLE);
		}

		// With no channel, the image views are left as the layout defines them. loadImageSync
		// blocks the broadcast thread until the logo loads or fails. The blurred background is
		// used only when the logo loaded; otherwise both images fall back to bundled drawables.
		if(radioChannel != null) {

			Bitmap bitmap = ImageViewUtils.getBlurredImage(context, null, radioChannel.logo);
			Bitmap loadedLogoBitmap = ImageLoader.getInstance().loadImageSync(radioChannel.logo);

			if(loadedLogoBitmap != null) {
				remoteView.setImageViewBitmap(R.id.ivLogo, scaleDownBitmap(loadedLogoBitmap, WIDGET_IMAGE_SIZE_DP, context));
				remoteView.setImageViewBitmap(R.id.ivBlurredBg, bitmap);
			}else {
				remoteView.setImageViewResource(R.id.ivLogo, R.drawable.default_image);
				remoteView.setImageViewResource(R.id.ivBlurredBg, R.drawable.default_blurred);
			}
		}

		remoteView.setOnClickPendingIntent(R.id.rlWidget, openActivityPI);

		// One RemoteViews replaces the layout of every widget id passed in.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
	}
}
