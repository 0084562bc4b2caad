/*
 * Shows a three-column grid of temperature and timer recipes for one probe and hands the chosen
 * recipe back to the calling activity. The list is loaded from the database once, in the first
 * onStart, and is seeded with nine built-in entries when the table is empty. The first nine grid
 * positions are treated as those built-in entries and every later position as a user-added one.
 * Tapping a built-in entry opens PreferenceAct to adjust it, tapping a user-added entry returns it
 * directly, and the bottom buttons open TempAct or TimerAct to create a new one. Each successful
 * path sets RESULT_OK with the recipe under "data" and the probe index under "id", then finishes.
 */
package com.ky.bbqwireless.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendatro.sdk.base.db.DBManage;
import com.rendatro.sdk.utils.ToastUtil;
import com.rendatro.sdk.utils.log.L;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.adapter.TempMenuAdapter;
import com.ky.bbqwireless.base.BaseAct;
import com.ky.bbqwireless.bean.TempMenuBean;

import java.util.ArrayList;
import java.util.List;

public class TempMenuAct extends BaseAct implements View.OnClickListener {
    /**
     * Request codes tell onActivityResult which child activity is answering; each handler forwards
     * the returned recipe to this activity's own caller rather than updating the grid.
     */
    private static final int requestCodeDefault = 11;
    private static final int requestCodeAddTemp = 12;
    private static final int requestCodeAddTimer = 13;

    /**
     * Shared with the adapter and only mutated in place after initView, so the adapter's notify
     * calls always see the current contents.
     */
    List<TempMenuBean> mList;
    private TempMenuAdapter tempMenuAdapter;
    private LinearLayout bottom_btn_two, bottom_red;
    private Button btn_set_time, btnLeft, btnRight;
    /**
     * isEdit switches taps between picking a recipe and marking entries for deletion; isInit keeps
     * the database load in onStart from running more than once per instance.
     */
    private boolean isEdit, isInit;
    int mProbeId;//对应哪一个探针

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_menu);
        setBarTou19To20(0, 0);

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent; the value is not used for lookup here, only
            // echoed back in every result intent.
            mProbeId = intent.getIntExtra("id", 0);
        }

        initView();
    }

    private void initView() {

        ImageView iv_left = findViewById(R.id.iv_left);
        ImageView iv_right = findViewById(R.id.iv_right);
        TextView tv_title = findViewById(R.id.tv_title);

        bottom_btn_two = findViewById(R.id.bottom_btn_two);
        bottom_red = findViewById(R.id.bottom_red);
        btn_set_time = findViewById(R.id.btn_set_time);
        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_right);
        Button btnLeftRed = findViewById(R.id.btn_left_red);
        Button btnRightRed = findViewById(R.id.btn_right_red);

        RecyclerView recyclerList = findViewById(R.id.recycler_list);
        recyclerList.setLayoutManager(new GridLayoutManager(this, 3));
        mList = new ArrayList<>();
        tempMenuAdapter = new TempMenuAdapter(this, mList);
        // mList is still empty at this point; it is filled in onStart, which runs after onCreate,
        // followed by notifyDataSetChanged.
        recyclerList.setAdapter(tempMenuAdapter);

        iv_left.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.back));
        iv_right.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.recipe_nav_delete));

        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);

        btnLeftRed.setOnClickListener(this);
        btnRightRed.setOnClickListener(this);
        btn_set_time.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        tv_title.setText(getString(R.string.select_recipe));

        tempMenuAdapter.setOnItemClickListener(new TempMenuAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // In edit mode only positions 9 and above, the user-added entries, can be toggled;
                // taps on the nine built-in entries are ignored.
                if (isEdit) {
                    if (position > 8) {
                        TempMenuBean tempMenuBean = mList.get(position);
                        tempMenuBean.setSelect(!tempMenuBean.isSelect());
                        tempMenuAdapter.notifyItemChanged(position);
                    }

                } else {
                    // Built-in entries go through PreferenceAct first; the position travels as
                    // "pos" so the result can be applied to the same list item.
                    if (position < 9) {
                        Intent preferenceIntent = new Intent(TempMenuAct.this, PreferenceAct.class);
                        preferenceIntent.putExtra("data", mList.get(position));
                        preferenceIntent.putExtra("pos", position);
                        startActivityForResult(preferenceIntent, requestCodeDefault);
                    } else {

                        // User-added entries are returned to the caller unchanged, with no further
                        // editing step.
                        TempMenuBean tempMenuBean = mList.get(position);

                        Intent intent = new Intent();
                        intent.putExtra("data", tempMenuBean);
                        intent.putExtra("id", mProbeId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        // isEdit is still false here, so the screen starts with the set-time and add buttons
        // visible and the red delete bar hidden.
        showEdit(isEdit);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs each time a child activity returns; without this guard the database
        // rows would be appended to mList again on every return.
        if (!isInit) {
            isInit = true;
            mList.addAll(DBManage.getInstance().findAll(TempMenuBean.class));
            if (mList.isEmpty()) {
                // On an empty table the nine built-in entries get ids 0 to 8 and icons 0 to 8, and
                // are saved so later launches load them instead of recreating them.
                for (int i = 0; i < 9; i++) {
                    mList.add(getDefaultTempMenu(i, i));
                }
                DBManage.getInstance().saveArray(mList);
            }

            tempMenuAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                // Edit mode can only be entered when there is at least one user-added entry (more
                // than nine items), but it can always be left.
                if (isEdit || mList.size() > 9) {
                    isEdit = !isEdit;
                    tempMenuAdapter.setEdit(isEdit);
                    showEdit(isEdit);
                }
                break;
            case R.id.btn_set_time://设置时间
                intent = new Intent(TempMenuAct.this, TimerAct.class);
                startActivityForResult(intent, requestCodeAddTimer);
                break;
            case R.id.btn_left_red: //删除菜单
                // Ids are gathered first and removed in a second pass, because removing from mList
                // inside a for-each over mList would throw ConcurrentModificationException.
                List<Long> deleteIds = new ArrayList<>();
                for (TempMenuBean tempMenuBean : mList) {
                    if (tempMenuBean.isSelect()) {
                        deleteIds.add(tempMenuBean.getId());
                    }
                }

                // Each id removes only the first matching item, and the break stops iterating a
                // list that was just modified.
                for (Long id : deleteIds) {
                    for (TempMenuBean tempMenuBean : mList) {
                        if (tempMenuBean.getId() == id) {
                            mList.remove(tempMenuBean);
                            break;
                        }
                    }
                }

                // Instead of deleting rows one by one, the whole table is cleared and the
                // remaining list rewritten, so afterwards the database holds exactly what mList
                // holds.
                DBManage.getInstance().deleteTableData(TempMenuBean.class);
                DBManage.getInstance().saveArray(mList);
                tempMenuAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_left:
                intent = new Intent(TempMenuAct.this, TempAct.class);
                // Both add buttons open TempAct with the same request code and differ only in the
                // "range" flag.
                intent.putExtra("range", true);
                startActivityForResult(intent, requestCodeAddTemp);
                break;
            case R.id.btn_right:
                intent = new Intent(TempMenuAct.this, TempAct.class);
                intent.putExtra("range", false);
                startActivityForResult(intent, requestCodeAddTemp);
                break;
            case R.id.btn_right_red:
                isEdit = false;
                tempMenuAdapter.setEdit(false);
                showEdit(isEdit);
                break;

            default:

                break;
        }

    }

    /**
     * position becomes the id and i the icon index; onStart passes the same counter for both, so
     * built-in entry n has id n and icon n, level 0, and is flagged as a default temperature
     * recipe rather than a timer.
     */
    private TempMenuBean getDefaultTempMenu(int position, int i) {
        TempMenuBean tempMenu = new TempMenuBean();
        tempMenu.setId(position);
        tempMenu.setDefault(true);

        tempMenu.setIcon(i);
        tempMenu.setLevel(0);
        tempMenu.setTempOrTimer(true);

        return tempMenu;
    }

    /**
     * Edit mode shows only the red bar with delete and cancel; normal mode shows the set-time
     * button and the two add buttons instead.
     */
    private void showEdit(boolean isEdit) {
        if (isEdit) {
            btn_set_time.setVisibility(View.GONE);
            bottom_red.setVisibility(View.VISIBLE);
            bottom_btn_two.setVisibility(View.GONE);
        } else {
            btn_set_time.setVisibility(View.VISIBLE);
            bottom_red.setVisibility(View.GONE);
            bottom_btn_two.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled child, leaves this screen open and the list
        // untouched.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case requestCodeDefault:
                    if (data != null) {
                        // pos is the position sent to PreferenceAct; only level and maximum
                        // temperature are copied from the returned object onto the in-memory list
                        // item, and that list item is what gets returned.
                        int pos = data.getIntExtra("pos", 0);
                        TempMenuBean menuBean = (TempMenuBean) data.getSerializableExtra("data");
                        log("Default " + menuBean.toString());
                        TempMenuBean tempMenuBean = mList.get(pos);
                        tempMenuBean.setLevel(menuBean.getLevel());
                        tempMenuBean.setMaxTemp(menuBean.getMaxTemp());

                        Intent intent = new Intent();
                        intent.putExtra("data", tempMenuBean);
                        intent.putExtra("id", mProbeId);
                        setResult(RESULT_OK,intent );
                        finish();
                    }
                    break;
                case requestCodeAddTemp:
                    if (data != null) {
                        TempMenuBean tempMenuBean = (TempMenuBean) data.getSerializableExtra("data");
                        // Only recipes flagged with "save" are persisted; in both cases the recipe
                        // is returned and this screen closes, so the grid itself is not refreshed
                        // here.
                        boolean save = data.getBooleanExtra("save", false);
                        log("add " + tempMenuBean.toString());
                        if (save) {
                            DBManage.getInstance().save(tempMenuBean);
                        }

                        int pos = data.getIntExtra("pos", 0);

                        Intent intent = new Intent();
                        intent.putExtra("data", tempMenuBean);
                        intent.putExtra("id", mProbeId);
                        setResult(RESULT_OK,intent );
                        finish();
                    }
                    break;
                case requestCodeAddTimer:
                    if (data != null) {
                        TempMenuBean tempMenuBean = (TempMenuBean) data.getSerializableExtra("data");
                        log(" requestCodeAddTimer >>>>>> " + requestCodeAddTimer);
                        // TimerAct sets "save" to true only for a named collection timer; a
                        // one-off timer arrives with false and is forwarded without being stored.
                        boolean save = data.getBooleanExtra("save", false);
                        log(save + "  timer " + tempMenuBean.toString());

                        if (save) {
                            DBManage.getInstance().save(tempMenuBean);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("data", tempMenuBean);
                        intent.putExtra("id", mProbeId);
                        setResult(RESULT_OK,intent );
                        finish();
                    }
                    break;
            }
    }

    /**
     * Tags log lines with the simple class name, here TempMenuAct.
     */
    private void log(String s) {
        L.i(getClass().getSimpleName(), s);
    }

    private void toast(String s) {
        ToastUtil.toastShort(this, s);
    }
}
