package com.Dranetra.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread handler that holds back the messages and runnables it would dispatch while paused,
 * and delivers them in order on resume.
 */
public class ActiveHandler extends Handler {
    private final List<Message> held = new ArrayList<>();
    private boolean paused;

    public ActiveHandler() {
        super(Looper.getMainLooper());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        while (!paused && !held.isEmpty()) {
            super.dispatchMessage(held.remove(0));
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (paused) {
            held.add(Message.obtain(msg));
        } else {
            super.dispatchMessage(msg);
        }
    }
}
