/*
 * Splash screen that fades a full-screen drawable in over a gray background for mDuration
 * milliseconds, then opens MainActivityDrawer and finishes itself. The launch intent's data URI is
 * passed on, so a link that opened the app reaches the main screen.
 */
package de.selnora.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.selnora.android.R;

/**
 * Simple Intro activity
 */
public class IntroActivity extends Activity {

    /** duration of the splash fade-in in milliseconds **/
    public int mDuration = 2000;

    private ImageView mImageView;

    private Animation.AnimationListener	animListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            startMainActivity();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which setIntro calls.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setIntro();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the splash drawable from the view once the screen is destroyed.
        mImageView.setBackgroundResource(0);
    }

    public void setIntro() {
        Animation fadeIn = AnimationUtils.loadAnimation(IntroActivity.this, android.R.anim.fade_in);
        // Read when the animation is built in onCreate, so changing mDuration later has no effect
        // on this run.
        fadeIn.setDuration(mDuration);

        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.GRAY);
        setContentView(layout);

        mImageView = new ImageView(this);
        mImageView.setBackgroundResource(R.drawable.bg_splash);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(mImageView);

        fadeIn.setAnimationListener(animListener);
        mImageView.startAnimation(fadeIn);
    }

    public void startMainActivity() {
        Intent intent = new Intent(IntroActivity.this, MainActivityDrawer.class);
        // CLEAR_TOP with SINGLE_TOP reuses a main activity already in the task, clearing
        // activities above it and delivering this intent to its onNewIntent instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(getIntent().getData());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Removes the splash from the back stack, so Back from the main screen does not return
        // here.
        finish();
    }
}
