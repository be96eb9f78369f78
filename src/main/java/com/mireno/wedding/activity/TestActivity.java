package com.mireno.wedding.activity;

import android.animation.ObjectAnimator;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;

/**
 * Screen that spins the loading image on tap and stops the spin when it is destroyed; every other
 * lifecycle and message hook does nothing.
 */
public class TestActivity extends AbsActivity {

    private ImageView flipView;
    private ObjectAnimator flipAnim;

    
    @Override
    public boolean handleMessage(final Message msg) {
        return false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.loading:
                flipit();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.flip_loading);
    }

    @Override
    public void initData() {   }

    @Override
    public void initView() {
        flipView = (ImageView) findViewById(R.id.loading);
        flipView.setOnClickListener(this);
    }

    /**
     * Every tap creates and starts a new animator on the same view, which cancels the one before.
     */
    private void flipit() {
        // One full turn around the vertical axis, 2000 ms per turn, easing in and out of each
        // turn.
        ObjectAnimator animator = ObjectAnimator.ofFloat(flipView, "rotationY",
               0f, 360f);
        animator.setAutoCancel(true);
        flipAnim = animator;
        animator.setDuration(2000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // INFINITE repeats the spin without end.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }

    @Override
    public void saveData() {  }

    @Override
    public void updateView() {  }

    @Override
    public boolean handleAsynMsg(final Message msg) {
        return false;
    }

    @Override
    public void onEventMainThread(final HttpResponseEvent evt) {  }

    @Override
    public void freeData() {
        if (flipAnim != null) {
            flipAnim.cancel();
        }
    }

}
