/*
 * Draws a live spectrum analyser for a BASS channel. Each onDraw reads an FFT of the channel set
 * by setChannel and reduces it to 30 bands spaced on a log frequency scale. It paints one bar per
 * band with a peak marker that falls with growing speed. Drawing keeps itself going by posting a
 * new invalidate at the end of every frame until stop() is called, and init() clears that flag.
 * Width and height come only from onSizeChanged, so before the first layout the bars have zero
 * width and height.
 */
package com.Dranetra.Donbass.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.Dranetra.Donbass.base.R;
import com.un4seen.bass.BASS;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class SpectrumView extends View {
    Paint barsPaint;
    Paint textPaint;
    Paint peaksPaint;

    int bgColor;
    int barsColor;
    int peaksColor;

    int bufferSize;
    int handle;

    ByteBuffer bbuf;
    float[] fft;

    private final int bands = 30;
    /**
     * Per band, the height in pixels of the falling peak marker and its current fall speed in
     * pixels per frame; both carry over from frame to frame.
     */
    int[] barsPeaks = new int[bands];
    float[] barsPeaksSpeeds = new float[bands];

    private int width;
    private int height;

    /**
     * Clock time at the end of the previous frame, used to grow the peak fall speed; it starts at
     * 0.
     */
    long frameTime;

    private boolean isStopped = false;

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }


    /* Private */

    private int getBand(int piano_n) {
        // Centre frequency in Hz for band n: the step 0.31034482758 is about 9/29, so band 0 gives
        // 2^5 = 32, band 29 gives 2^14 = 16384, and each band is about 1.24 times the one below.
        return (int)Math.pow(2,(piano_n*0.31034482758f+5));
    }

    private int getFreqIdx(int bufferSize, int inFreq, int sampleRate) {

        // Maps a frequency to an FFT bin: with the 4096 and 48000 that onDraw passes, 32 Hz gives
        // 2.73, truncated to bin 2, and 16384 Hz gives bin 1398.
        float idx = (bufferSize * inFreq) / (float)sampleRate;

        return (int)idx;
    }

    public static int mixTwoColors( int color1, int color2, float amount ) {
        final byte ALPHA_CHANNEL = 24;
        final byte RED_CHANNEL   = 16;
        final byte GREEN_CHANNEL =  8;
        final byte BLUE_CHANNEL  =  0;

        final float inverseAmount = 1.0f - amount;

        // Each channel is a linear blend weighted toward color1 by amount: at 0.5, a channel of
        // 255 and one of 0 give 127.5, truncated to 127.
        int a = ((int)((color1 >> ALPHA_CHANNEL & 0xff )*amount +
                (color2 >> ALPHA_CHANNEL & 0xff )*inverseAmount)) & 0xff;
        int r = ((int)((color1 >> RED_CHANNEL & 0xff )*amount +
                (color2 >> RED_CHANNEL & 0xff )*inverseAmount)) & 0xff;
        int g = ((int)((color1 >> GREEN_CHANNEL & 0xff )*amount +
                (color2 >> GREEN_CHANNEL & 0xff )*inverseAmount)) & 0xff;
        int b = ((int)((color1 & 0xff )*amount +
                (color2 & 0xff )*inverseAmount)) & 0xff;

        return a << ALPHA_CHANNEL | r << RED_CHANNEL | g << GREEN_CHANNEL | b << BLUE_CHANNEL;
    }


    /* Public */

    public void init(Context context) {


        barsColor = getResources().getColor(R.color.colorAccent);
        bgColor = getResources().getColor(R.color.main_bg);
        peaksColor = Color.argb(255, 255,0,0);

        // bbuf is sized for 2048 floats and fft receives them, the count that the FFT4096 request
        // fills.
        bufferSize = 2048; // 256*8 samples
        bbuf = ByteBuffer.allocateDirect(bufferSize * 4); // samples in float
        bbuf.order(null);
        fft = new float[bufferSize];

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);

        barsPaint = new Paint();
        // The default bar and peak paints sit halfway between their colour and the background;
        // setBarsColor and setPeaksColor set the raw colour instead.
        barsPaint.setColor(mixTwoColors(barsColor,bgColor,0.5f));

        peaksPaint = new Paint();
        peaksPaint.setColor(mixTwoColors(peaksColor,bgColor,0.5f));


        // Clearing the stop flag and posting an invalidate start the self-repeating draw loop in
        // onDraw.
        isStopped = false;
        postInvalidate();
    }

    public void setChannel(int channel) {
        this.handle = channel;
        // After stop(), this causes a single redraw only, since onDraw re-posts only while
        // isStopped is false.
        postInvalidate();
    }

    public void stop() {
        isStopped = true;
    }

    public void setBarsColor(int barsColor) {
        this.barsColor = barsColor;
        barsPaint.setColor(barsColor);
    }

    public void setPeaksColor(int peaksColor) {
        this.peaksColor = peaksColor;
        peaksPaint.setColor(peaksColor);
    }


    /* Overridden */

    @Override
    protected void onDraw(Canvas canvas) {
        // BASS returns -1 on failure; the spectrum is then zeroed, so every bar drops to nothing
        // instead of showing stale data.
        if (BASS.BASS_ChannelGetData(handle, bbuf, BASS.BASS_DATA_FFT4096) != -1) {
            bbuf.asFloatBuffer().get(fft);
        } else
            Arrays.fill(fft, 0.0f);

        // each bar takes 90% of its band width, leaving a gap between bars
        int bandWidth = (int)(width / (float)bands);

        for (int i=0; i<bands; i++) {
            int freqIdx = getFreqIdx(4096, getBand(i), 48000);
            float yRevert = 0;

            // Bands at 192 Hz and above take the loudest of delta+1 bins centred on the band's
            // bin: 16384 Hz gives delta 256 and scans bins 1270 to 1526. Lower bands read a single
            // bin.
            int delta = getBand(i)/64;
            if (delta > 2) {
                for (int j = -delta/2; j<=delta/2; j++) {
                    if (yRevert < fft[freqIdx+j]) yRevert = fft[freqIdx+j];
                }
            } else {
                yRevert = fft[freqIdx];
            }

            double k = 3; // amplitude scale coefficient
            // The square root compresses the magnitude before scaling: magnitude 0.01 with height
            // 400 gives 0.1*3*200 = 60 px, and anything above the height is clamped.
            double oldY = (Math.sqrt(yRevert)*k)*(height/2);
            int y;
            if (oldY > height) y = height; else y = (int)oldY;

            float left = i*bandWidth;
            int top = height - y;
            float right = left + bandWidth*0.9f;
            int bottom = height;
            canvas.drawRect(left, top, right, bottom, barsPaint);

            // draw peaks
            if (y >= 0.95f*height) {
                // Only when the bar reaches the top 5%, this fills from the bar's top down to the
                // 5% line, tinting the top of the bar in the peak paint.
                canvas.drawRect(left, height-y, right, height*0.05f, peaksPaint);
            }

            // z = Xoi + a*t*t/2

            if (y>barsPeaks[i]) {
                barsPeaks[i] = y;
                barsPeaksSpeeds[i] = 0;
            } else if (barsPeaks[i] >= 0.95f*height) {
                canvas.drawRect(left, height - barsPeaks[i], right, height - barsPeaks[i] + height*0.01f, peaksPaint);
            } else {
                canvas.drawRect(left, height - barsPeaks[i], right, height - barsPeaks[i] + height*0.01f, barsPaint);
            }

            // Fall speed grows by elapsed ms/50 each frame, so the peak accelerates, and it never
            // sinks below 1% of the height. On the first frame frameTime is 0, so the elapsed time
            // is huge and every peak drops straight to that floor.
            barsPeaksSpeeds[i] += (float)(System.currentTimeMillis() - frameTime)/50;
            barsPeaks[i] = (int)Math.max(barsPeaks[i] - barsPeaksSpeeds[i], height*0.01f);
        }

        frameTime = System.currentTimeMillis();

        // Re-posting keeps the animation running frame after frame until stop() sets the flag.
        if (!isStopped) postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        width = w;
        height = h;
    }
}
