/*
 * Shows a selectable list of languages and, on confirm, saves the choice, switches the app locale
 * and restarts the UI at HomeAct. initView builds the list and its click handler, onStart fills it
 * once from the shared LANGUAGE_POSITION, taps only move the pending selection in mPosition, and
 * saveLanguage persists and applies it. The chosen index is used into both Constant.language and
 * Constant.LANGUAGE_ARRAY, which are parallel arrays.
 */
package com.ky.bbqwireless.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendatro.sdk.utils.LanguageUtil;
import com.rendatro.sdk.utils.SharedPreferences.SpUtils;
import com.rendatro.sdk.utils.log.L;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.adapter.LanguageAdapter;
import com.ky.bbqwireless.app.App;
import com.ky.bbqwireless.base.BaseAct;
import com.ky.bbqwireless.bean.LanguageBean;
import com.ky.bbqwireless.entity.Constant;

import java.util.ArrayList;
import java.util.List;

import static com.ky.bbqwireless.entity.Constant.LANGUAGE_ARRAY;
import static com.ky.bbqwireless.entity.Constant.LANGUAGE_POSITION;
import static com.ky.bbqwireless.entity.Constant.language;

public class LanguageAct extends BaseAct implements View.OnClickListener {
    private LanguageAdapter langAdapter;
    List<LanguageBean> mList;
    /**
     * Pending choice; it differs from LANGUAGE_POSITION until saveLanguage copies it there.
     */
    int mPosition;

    /**
     * Limits onStart's setup to the first start of this instance, so coming back from the
     * background does not reset a selection made but not yet confirmed.
     */
    private boolean isInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setBarTou19To20(0,0);
        initView();
    }

    private void initView() {
        ImageView iv_left = findViewById(R.id.iv_left);
        ImageView iv_right = findViewById(R.id.iv_right);
        TextView tv_title = findViewById(R.id.tv_title);
        RecyclerView recycler_list = findViewById(R.id.recycler_list);
        recycler_list.setLayoutManager(new LinearLayoutManager(this));
        mList = new ArrayList<>();

        recycler_list.setAdapter(langAdapter = new LanguageAdapter(this, mList));

        iv_left.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.back));
        iv_right.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.yes_normal));

        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_title.setText(getString(R.string.language));

        langAdapter.setOnItemClickListener(new LanguageAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Exactly one item stays selected because all are cleared before the tapped one is
                // set; the tap is only recorded here and nothing is saved until the confirm icon
                // is pressed.
                for (LanguageBean bean : mList) {
                    bean.setSelect(false);
                }
                mList.get(position).setSelect(true);
                mPosition = position;
                langAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isInit) {
            isInit = true;
            // Starts from the language in effect, so confirming without any tap keeps the current
            // language.
            mPosition = LANGUAGE_POSITION;
            if (mList.isEmpty()) {
                initData();
            }
            langAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        // Only the first three labels (Auto, English, Deutsch) are listed, so a list position
        // equals the index into Constant.language; LANGUAGE_POSITION must be 0, 1 or 2 for the get
        // below.
        for (int i = 0; i < 3; i++) {
            mList.add(new LanguageBean(LANGUAGE_ARRAY[i], false));
        }
        mList.get(LANGUAGE_POSITION).setSelect(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                saveLanguage();
                break;
        }
    }

    /**
     * 保存语言配置和修改语言
     */
    private void saveLanguage() {
        //动态更改语言
        SpUtils.putInt(this, Constant.LANGUAGE_INDEX, mPosition);
        SpUtils.putString(this, Constant.LANGUAGE_CONFIG, language[mPosition]);
        boolean restartDevice = false;
        // Compared before LANGUAGE_POSITION is overwritten below, since after that assignment the
        // two would always match. Example: current 0 (Auto), user picks 1, so index 1 and en are
        // saved and the flag is true.
        if (mPosition != LANGUAGE_POSITION) {
            restartDevice = true;
        }
        LANGUAGE_POSITION = mPosition;
        LanguageUtil.switchLanguage(this, language[LANGUAGE_POSITION], "");
        Intent intent = new Intent(this, HomeAct.class);
        intent.putExtra("Language", restartDevice);
        // Every open activity is closed before HomeAct starts, so screens are rebuilt under the
        // new locale; the Language extra tells HomeAct whether the choice changed.
        App.APP.getAppManager().finishAllActivity();
        startActivity(intent);
    }

    private void log(String s) {
        L.i(getClass().getSimpleName(), s);
    }
}
