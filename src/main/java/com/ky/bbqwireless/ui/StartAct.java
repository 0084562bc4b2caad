/*
 * Splash screen that fades its full-screen layout in over two seconds. When the fade ends, it
 * routes by the stored binding: to HomeAct when a bound device address is saved, otherwise to
 * SearchDevAct. The saved value is copied into the shared Constant.bindMac before routing, so
 * later screens can read it.
 */
package com.ky.bbqwireless.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.rendatro.sdk.utils.SharedPreferences.SpUtils;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.base.BaseAct;
import com.ky.bbqwireless.entity.Constant;

public class StartAct extends BaseAct {
    private static final String TAG = "StartActivity";
    AlphaAnimation animation = null;
    View view = null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainWithAnimation();
    }

    private void startAnimation() {
        // The fade starts at 0.1 alpha, so the layout is faintly visible at once and reaches full
        // opacity after 2000 ms.
        animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(2000);
        view.startAnimation(animation);
    }

    private void jumpMain() {

        // An empty string, the default when nothing is saved, means no device is bound.
        Constant.bindMac = SpUtils.getString(this, Constant.SP_BIND_DEVICE, "");
        if (!TextUtils.isEmpty(Constant.bindMac)) {
            Intent intent = new Intent();
            intent.setClass(StartAct.this, HomeAct.class);
            startActivity(intent);
            // Finishing after the jump keeps the splash off the back stack in both branches.
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(StartAct.this, SearchDevAct.class);
            startActivity(intent);
            finish();
        }
    }

    private void mainWithAnimation() {
        view = View.inflate(this, R.layout.activity_start, null);
        setContentView(view);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startAnimation();
        view.startAnimation(animation);
        // Navigation waits for the end of the fade, so the splash always shows for the full
        // animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                jumpMain();
            }
        });
    }
}
