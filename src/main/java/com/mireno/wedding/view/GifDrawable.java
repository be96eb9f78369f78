/*
 * Builds a looping AnimationDrawable from a decoded GIF, wrapping each non-null frame in a
 * BitmapDrawable scaled to the given density and showing it for the decoder's delay. Construction
 * leaves the animation stopped, and drawing starts it.
 */
package com.mireno.wedding.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * 可以动画播放的图片
 */
public class GifDrawable extends AnimationDrawable {

    int density = DisplayMetrics.DENSITY_DEFAULT;
    GifDecoder mGifDecoder;

    public GifDrawable(GifDecoder decoder, int density) {
        this.density = density;
        mGifDecoder = decoder;
        initGif();
    }
    public GifDrawable(InputStream in, int density) {
        this.density = density;
        mGifDecoder = new GifDecoder();
        // Reading must finish before initGif, because addFrams asks the decoder for its frame
        // count and frames.
        mGifDecoder.read(in);
        initGif();
    }

    private void initGif() {
        addFrams();
        setOneShot(false);
        setVisible(true, true);
        // Keeps the drawable idle after setup, so playback begins only when draw calls start.
        stop();
    }

    private void addFrams() {
        if (mGifDecoder != null) {
            int len = mGifDecoder.getFrameCount();
            for (int i = 0; i < len; i++) {
                Bitmap bmp = mGifDecoder.getFrame(i);
                int delay = mGifDecoder.getDelay(i);
                if (bmp != null) {
                    addFrame(bmp, delay);
                }
            }
        }
    }

    public void addFrame(Bitmap bitmap, int duration) {
        // can't add a null frame
        if ((bitmap == null) || (duration < 0)) {
            // A frame with a negative delay is dropped without error.
            return;
        }

        BitmapDrawable frame = new BitmapDrawable(bitmap);
        frame.setTargetDensity(density);

        // Bounds are reset for every added frame, so the last frame's intrinsic size decides the
        // drawable's size.
        setBounds(0, 0, frame.getIntrinsicWidth(), frame.getIntrinsicHeight());

        addFrame(frame, duration);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        start();
    }

}
