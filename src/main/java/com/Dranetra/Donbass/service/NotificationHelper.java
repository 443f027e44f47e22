/*
 * Builds and posts the playback notification for RadioService and keeps the service in the
 * foreground. The constructor creates a silent channel on API 26 and later and posts a default
 * notification right away. showNotification then replaces it with track text, cover art and
 * play/pause, next, previous and stop buttons whose PendingIntents send actions back to
 * RadioService. The last notification and its layouts are kept in fields, so updatePlayState can
 * swap only the play/pause button and repost, checkForeground can reuse the notification, and
 * killNotification clears it.
 */
package com.Dranetra.Donbass.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.base.R;
import com.andrew.apollo.utils.ApolloUtils;

public class NotificationHelper {

    /**
     * Every startForeground and notify call uses this id, so each new post replaces the one before
     * it.
     */
    public static final int RADIO_NOTIFICATION_ID = 10;

    /**
     * These are both the selectors for retrievePlaybackActions and the request codes of its
     * PendingIntents; the values 1 to 5 keep the five intents apart.
     */
    private static final int ACTION_PLAY = 1;
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_NEXT = 3;
    private static final int ACTION_PREV = 4;
    private static final int ACTION_STOP = 5;

    private static final String PLAYBACK_CHANNEL_ID = "playback_channel_id";

    private final NotificationManager notificationManager;
    /**
     * Holds the last built notification. It is null until showNotification runs and again after
     * killNotification; while it is null, updatePlayState does nothing and checkForeground falls
     * back to the default notification.
     */
    private Notification notification = null;
    /**
     * Holds the collapsed layout from the last showNotification call, so updatePlayState can
     * change its play button.
     */
    private RemoteViews notificationTemplate;
    /**
     * Holds the expanded layout, which is only created on the hasJellyBean branch of
     * showNotification.
     */
    private RemoteViews expandedView;
    private final RadioService service;

    /**
     * Puts the service back in the foreground with the stored notification. If there is none, or
     * startForeground throws, the plain default notification is used instead.
     */
    void checkForeground() {
        if (notification != null) {
            try {
                service.startForeground(RADIO_NOTIFICATION_ID, notification);
            } catch (Throwable e) {
                showSystemMessage();
            }
        } else {
            showSystemMessage();
        }
    }

    public NotificationHelper(RadioService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26 and later. The channel sound is cleared so that posts on
        // this channel play no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = service.getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(PLAYBACK_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setShowBadge(true);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
        // The service enters the foreground at once with the default notification, before any
        // track data exists.
        showSystemMessage();
    }

    /**
     * Returns the minimal notification: app name, small icon, and a tap that opens RadioActivity.
     * It is used as the fallback whenever the full notification is missing or fails to post.
     */
    private Notification getDefaultNotification() {
        return new NotificationCompat.Builder(service, PLAYBACK_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_radio)
                .setContentIntent(getPendingIntent())
                .setContentTitle(service.getString(R.string.app_name)).build();
    }

    private PendingIntent getPendingIntent() {
        // With request code 0 and flags 0, repeated calls return the same PendingIntent for this
        // Intent.
        return PendingIntent.getActivity(service, 0, new Intent(service, RadioActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
    }

    private void initCollapsedLayout(final RemoteViews views, final String title, final String line2, final String line3, Bitmap largeIcon)  {

        //set up the text strings
        views.setTextViewText(R.id.notification_base_line_one, title);
        // For example, artist "A" and album "B" give "A - B"; an empty or null album gives just
        // "A".
        views.setTextViewText(R.id.notification_base_line_two, line2 + (TextUtils.isEmpty(line3) ? "" :  " - " + line3));

        Resources resources = service.getResources();
        resources.getDimension(R.dimen.notification_big_icon_height);
        resources.getDimension(R.dimen.notification_big_icon_width);

        // A recycled bitmap cannot be drawn, so it is treated like a missing one and the default
        // image is shown.
        if (largeIcon != null && !largeIcon.isRecycled()) {
            views.setImageViewBitmap(R.id.notification_base_image, largeIcon);
        } else {
            views.setImageViewResource(R.id.notification_base_image, R.drawable.default_image);
        }

    }

    private void initExpandedLayout(final String title, final String line2, final String line3, Bitmap largeIcon) {

        //set up the text strings
        expandedView.setTextViewText(R.id.notification_expanded_base_line_one, title);
        expandedView.setTextViewText(R.id.notification_expanded_base_line_two, line2);
        expandedView.setTextViewText(R.id.notification_expanded_base_line_three, line3);

        //set up the cover art
        if(largeIcon != null && !largeIcon.isRecycled()) {
            expandedView.setImageViewBitmap(R.id.notification_expanded_base_image, largeIcon);
        } else {
            expandedView.setImageViewResource(R.id.notification_expanded_base_image, R.drawable.default_image);
        }

    }

    /**
     * Wires the expanded layout the same way initPlaybackActions wires the collapsed one, using
     * the expanded view ids. While playing, the play button sends pause; while stopped, it sends
     * play.
     */
    private void initExpandedPlaybackActions(boolean isPlaying) {
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play, retrievePlaybackActions(isPlaying ? ACTION_PAUSE : ACTION_PLAY));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_next, retrievePlaybackActions(ACTION_NEXT));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous, retrievePlaybackActions(ACTION_PREV));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, retrievePlaybackActions(ACTION_STOP));

        expandedView.setImageViewResource(R.id.notification_expanded_base_play, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
    }

    private void initPlaybackActions(RemoteViews rv, boolean isPlaying) {
        rv.setOnClickPendingIntent(R.id.notification_base_play, retrievePlaybackActions(isPlaying ? ACTION_PAUSE : ACTION_PLAY));
        rv.setOnClickPendingIntent(R.id.notification_base_next, retrievePlaybackActions(ACTION_NEXT));
        rv.setOnClickPendingIntent(R.id.notification_base_previous, retrievePlaybackActions(ACTION_PREV));
        rv.setOnClickPendingIntent(R.id.notification_base_collapse, retrievePlaybackActions(ACTION_STOP));
        rv.setImageViewResource(R.id.notification_base_play, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
    }

    /**
     * Builds a PendingIntent that delivers the matching RadioService action to RadioService, with
     * the selector itself as request code. Any other value returns null.
     */
    private final PendingIntent retrievePlaybackActions(final int which) {
        final ComponentName serviceName = new ComponentName(service, RadioService.class);
        Intent intent = null;

        switch (which) {
            case ACTION_PLAY:
                intent = new Intent(RadioService.ACTION_PLAY_STREAM);
                intent.setComponent(serviceName);
                return PendingIntent.getService(service, ACTION_PLAY, intent, 0);
            case ACTION_PAUSE:
                intent = new Intent(RadioService.ACTION_PAUSE_PLAYBACK);
                intent.setComponent(serviceName);
                return PendingIntent.getService(service, ACTION_PAUSE, intent, 0);
            case ACTION_NEXT:
                intent = new Intent(RadioService.ACTION_PLAY_NEXT_STREAM);
                intent.setComponent(serviceName);
                return PendingIntent.getService(service, ACTION_NEXT, intent, 0);
            case ACTION_PREV:
                intent = new Intent(RadioService.ACTION_PLAY_PREV_STREAM);
                intent.setComponent(serviceName);
                return PendingIntent.getService(service, ACTION_PREV, intent, 0);

            case ACTION_STOP:
                intent = new Intent(RadioService.ACTION_STOP_PLAYBACK);
                intent.setComponent(serviceName);
                return PendingIntent.getService(service, ACTION_STOP, intent, 0);
        }
        return null;
    }


    private void showSystemMessage() {
        service.startForeground(RADIO_NOTIFICATION_ID, getDefaultNotification());
    }

    /**
     * Removes the notification together with the foreground state and forgets it, so later
     * updatePlayState calls return early until showNotification runs again.
     */
    public void killNotification() {
        service.stopForeground(true);
        notification = null;
    }

    /**
     * Builds a fresh notification from the track data and posts it. With onlyNotif, it is posted
     * through NotificationManager without touching the foreground state; otherwise startForeground
     * is called.
     */
    public void showNotification(final String title, final String artist, final String album,
                                 Bitmap bitmap, MediaSessionCompat mediaSession, boolean isPlaying, boolean onlyNotif) {

        // A new RemoteViews is made on each call, so no earlier text or intents carry over.
        notificationTemplate = new RemoteViews(service.getPackageName(), R.layout.notification_template_base);

        initCollapsedLayout(notificationTemplate, title, artist, album, bitmap);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, PLAYBACK_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_radio)
                .setContentIntent(getPendingIntent())
                .setContentTitle(title)
                .setContentText(artist + (TextUtils.isEmpty(album) ? "" :  " - " + album))
                .setContent(notificationTemplate);



        initPlaybackActions(notificationTemplate, isPlaying);

        // There are three paths: MediaStyle with standard actions when hasO is true, the custom
        // expanded layout when only hasJellyBean is true, and the collapsed layout alone
        // otherwise.
        if(ApolloUtils.hasO()) {

            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setCategory(Notification.CATEGORY_SERVICE);

            if (ApolloUtils.hasLollipop()) {
                final SharedPreferences mPreferences = Prefs.getPrefs(service);
                // The preference defaults to true, which gives public visibility, so the full
                // content shows on the lock screen.
                boolean useLockscreenArt = mPreferences.getBoolean("pref_enable_lockscreen_controls", true);
                if(useLockscreenArt) {
                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                 } else {
                    builder.setVisibility(Notification.VISIBILITY_PRIVATE);
                }
            }

            // Compact view indices 1, 2 and 3 pick prev, play/pause and next from the four actions
            // added below; stop, at index 0, shows only in the expanded view. The session token is
            // read here, so mediaSession must not be null on this path.
            builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowActionsInCompactView(1, 2, 3)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(retrievePlaybackActions(ACTION_STOP))
            );

            builder.setLargeIcon(bitmap);
            // The order of addAction calls matters: updatePlayState replaces actions[2], which has
            // to stay the play/pause action.
            builder.addAction(R.drawable.ic_action_close, "stop", retrievePlaybackActions(ACTION_STOP));
            builder.addAction(R.drawable.ic_skip_previous, "prev", retrievePlaybackActions(ACTION_PREV));

            if (isPlaying) {
                builder.addAction(R.drawable.ic_pause, "pause", retrievePlaybackActions(ACTION_PAUSE));
            } else {
                builder.addAction(R.drawable.ic_play_arrow, "play", retrievePlaybackActions(ACTION_PLAY));
            }

            builder.addAction(R.drawable.ic_skip_next, "next", retrievePlaybackActions(ACTION_NEXT));

            notification = builder.build();
        } else

        if (ApolloUtils.hasJellyBean()) {

            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setCategory(Notification.CATEGORY_SERVICE);

            if (ApolloUtils.hasLollipop()) {
                final SharedPreferences mPreferences = Prefs.getPrefs(service);
                boolean useLockscreenArt = mPreferences.getBoolean("pref_enable_lockscreen_controls", true);
                if(useLockscreenArt) {
                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                } else {
                    builder.setVisibility(Notification.VISIBILITY_PRIVATE);
                }
            }

            // The expanded layout is created on each call and stored, so updatePlayState can
            // update its play button later.
            expandedView = new RemoteViews(service.getPackageName(), R.layout.notification_template_expanded_base);

            builder.setCustomBigContentView(expandedView);

            notification = builder.build();

            initExpandedPlaybackActions(isPlaying);
            initExpandedLayout(title, artist, album, bitmap);

        } else {
            notification = builder.build();
        }

        // If posting the built notification throws, the same path is tried again with the default
        // notification, so at least that one shows.
        try {
            if (onlyNotif)
                notificationManager.notify(RADIO_NOTIFICATION_ID, notification);
            else
                service.startForeground(RADIO_NOTIFICATION_ID, notification);
        } catch (Throwable e) {
            if (onlyNotif)
                notificationManager.notify(RADIO_NOTIFICATION_ID, getDefaultNotification());
            else
                service.startForeground(RADIO_NOTIFICATION_ID, getDefaultNotification());
        }
    }

    /**
     * Switches the play/pause button between pause and play on the stored notification and reposts
     * it under the same id. It does nothing before showNotification or after killNotification.
     */
    public void updatePlayState(final boolean isPlaying) {

        if(notification == null || notificationManager == null) {
            return;
        }

        if(notificationTemplate != null) {
            notificationTemplate.setImageViewResource(R.id.notification_base_play, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
            initPlaybackActions(notificationTemplate, isPlaying);
        }

        if(ApolloUtils.hasO()) {
            // Index 2 is play/pause, as added in showNotification; the length check guards against
            // a notification with fewer actions.
            if (notification.actions.length > 2) {
                notification.actions[2] = isPlaying
                        ? new Notification.Action(R.drawable.ic_pause, "pause", retrievePlaybackActions(ACTION_PAUSE))
                        : new Notification.Action(R.drawable.ic_play_arrow, "play", retrievePlaybackActions(ACTION_PLAY));
            }
        } else if(ApolloUtils.hasJellyBean()) {
            if(expandedView != null) {
                expandedView.setImageViewResource(R.id.notification_expanded_base_play, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
                initExpandedPlaybackActions(isPlaying);
            }
        }

        // Reposting under the same id replaces the visible notification with the changed one.
        notificationManager.notify(RADIO_NOTIFICATION_ID, notification);
    }
}
