/*
 * Base activity that applies the saved language to its context before creation and clears this
 * app's notifications each time it starts.
 */
package com.ky.bbqwireless.base;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.rendatro.sdk.base.BaseActivity;
import com.rendatro.sdk.utils.LanguageUtil;
import com.rendatro.sdk.utils.SharedPreferences.SpUtils;
import com.ky.bbqwireless.entity.Constant;

public class BaseAct extends BaseActivity {

    public NotificationManager manager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up once and reused; cancelAll then runs on every start.
        if (manager == null)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the static LANGUAGE_POSITION is set first; the looked-up index
        // must lie within Constant.language or the array access throws.
        Constant.LANGUAGE_POSITION = SpUtils.getInt(newBase, Constant.LANGUAGE_INDEX, 0);
        super.attachBaseContext(LanguageUtil.switchLanguage(newBase, Constant.language[Constant.LANGUAGE_POSITION], ""));
    }

    public void onChangeShow(boolean isShow) {
    }


}
