/*
 * Lets the user pick a doneness level for one food and returns the choice to the caller. The
 * caller passes a TempMenuBean under data and a list position under pos; onStart builds one
 * PreferenceBean per temperature in that food's table and preselects the entry at the bean's
 * stored level. Confirming copies the selected entry's icon index and converted temperature into
 * the bean and returns it with the same pos under RESULT_OK, while cancel and back finish with no
 * result. The list keeps a single selected item throughout, which the confirm handler relies on.
 */
package com.ky.bbqwireless.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendatro.sdk.utils.Utils;
import com.rendatro.sdk.utils.log.L;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.adapter.LevelAdapter;
import com.ky.bbqwireless.base.BaseAct;
import com.ky.bbqwireless.bean.PreferenceBean;
import com.ky.bbqwireless.bean.TempMenuBean;
import com.ky.bbqwireless.entity.Constant;

import java.util.ArrayList;
import java.util.List;

public class PreferenceAct extends BaseAct implements View.OnClickListener {
    TempMenuBean tempMenuBean;
    List<PreferenceBean> mList;
    private LevelAdapter levelAdapter;
    private int mDegree;
    /**
     * Sent back unchanged in the result so the caller knows which entry the returned bean belongs
     * to.
     */
    int mPosition;
    private boolean isInit;
    /**
     * Per-food temperature tables, one value per doneness choice in list order; their lengths
     * match the ICON_DEGREE rows in Constant for the same food.
     */
    private int[] beef_t = {1250, 1350, 1450, 1600, 1700, 1800};//牛肉
    private int[] lamb_t = {1350, 1450, 1500, 1650, 1700};//羊
    private int[] veal_t = {1250, 1350, 1450, 1600, 1700};//牛小腿
    private int[] hamburger_t = {1600, 1650};//汉堡
    private int[] pork_t = {1500, 1550, 1650, 1750};//猪
    private int[] turkey_t = {1750, 1810};//火鸡
    private int[] chicken_t = {1650, 1700};//鸡
    private int[] fish_t = {1250, 1350, 1450};//水产
    private int[] venison_t = {1350, 1450, 1600, 1700};//鹿

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        setBarTou19To20(0,0);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing data extra leaves tempMenuBean null, and initView reads it straight away.
            tempMenuBean = (TempMenuBean) intent.getSerializableExtra("data");
            mPosition = intent.getIntExtra("pos", 0);
        }
        initView();
    }

    private void initView() {
        ImageView iv_left = findViewById(R.id.iv_left);
        ImageView iv_right = findViewById(R.id.iv_right);
        TextView tv_title = findViewById(R.id.tv_title);
        Button btn_left = findViewById(R.id.btn_left);
        Button btn_right = findViewById(R.id.btn_right);
        RecyclerView recycler_list = findViewById(R.id.recycler_list);

        recycler_list.setLayoutManager(new LinearLayoutManager(this));
        mList = new ArrayList<>();
        recycler_list.setAdapter(levelAdapter = new LevelAdapter(this, mList));

        iv_left.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.back));
        btn_left.setText(getString(R.string.set));
        btn_right.setText(getString(R.string.cancel));

        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        // The bean's icon is the food index into Constant.FOOD_NAME_ARRAY and also selects the
        // temperature table in initData.
        tv_title.setText(getString(Constant.FOOD_NAME_ARRAY[tempMenuBean.getIcon()]));

        levelAdapter.setOnItemClickListener(new LevelAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                for (PreferenceBean bean : mList) {
                    bean.setSelect(false);
                }
                mList.get(position).setSelect(true);
                levelAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Builds the list once per instance rather than on each return to the foreground, which
        // would drop the user's current pick.
        if (!isInit) {
            isInit = true;
            if (mList.isEmpty()) {
                initData();
            }
            levelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_left:
                PreferenceBean bean = null;
                // Takes the first selected item; this relies on initData preselecting one and the
                // click handler always leaving exactly one set.
                for (PreferenceBean item : mList) {
                    if (item.isSelect()) {
                        bean = item;
                        break;
                    }
                }
                // Stores the list index (icon), not the offset level, so the next initData can use
                // getLevel directly as the position to preselect; the temperature is the value
                // already converted in getDegree.
                tempMenuBean.setLevel(bean.getIcon());
                tempMenuBean.setMaxTemp(bean.getTemp());
                Intent intent = new Intent();
                intent.putExtra("data", tempMenuBean);
                intent.putExtra("pos", mPosition);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_right:
                finish();
                break;
        }
    }

    private void initData() {
        log(tempMenuBean.toString());
        // Cases 0 to 8 follow the order of Constant.FOOD_NAME_ARRAY. The second argument offsets
        // the level so every food's choices fall within 0 to 5: pork adds 2, giving levels 2, 3,
        // 4, 5 for its four temperatures, and turkey adds 4, giving 4 and 5.
        switch (tempMenuBean.getIcon()) {
            case 0://牛肉
                for (int i = 0; i < beef_t.length; i++) {
                    mList.add(getDegree(tempMenuBean.getIcon(), i, i, beef_t[i]));
                }
                break;
            case 1://牛小腿
                for (int i = 0; i < veal_t.length; i++) {
                    mList.add(getDegree(tempMenuBean.getIcon(), i, i, veal_t[i]));
                }
                break;
            case 2://羊
                for (int i = 0; i < lamb_t.length; i++) {
                    mList.add(getDegree(tempMenuBean.getIcon(), i, i, lamb_t[i]));
                }
                break;
            case 3://鹿
                for (int i = 0; i < venison_t.length; i++) {
                    mList.add(getDegree(tempMenuBean.getIcon(), i + 1, i, venison_t[i]));
                }
                break;
            case 4://猪
                for (int i = 0; i < pork_t.length; i++) {
                    mList.add(getDegree(tempMenuBean.getIcon(), i + 2, i, pork_t[i]));
                }
                break;
            case 5://汉堡
                for (int i = 0; i < hamburger_t.length; i++) {
                    mList.add(getDegree(tempMenuBean.getIcon(), i + 3, i, hamburger_t[i]));
                }
                break;
            case 6://鸡
                for (int i = 0; i < chicken_t.length; i++) {
                    mList.add(getDegree(tempMenuBean.getIcon(), i + 3, i, chicken_t[i]));
                }
                break;
            case 7://火鸡
                for (int i = 0; i < turkey_t.length; i++) {
                    mList.add(getDegree(tempMenuBean.getIcon(), i + 4, i, turkey_t[i]));
                }
                break;
            case 8://水产
                for (int i = 0; i < fish_t.length; i++) {
                    mList.add(getDegree(tempMenuBean.getIcon(), i + 2, i, fish_t[i]));
                }
                break;
        }
        //默认选中
        mList.get(tempMenuBean.getLevel()).setSelect(true);
    }

    /**
     * Bundles the food index, the offset level, the list-local icon index and the temperature
     * after Utils.getIntFtoC45; for pork with i equal to 1 it yields level 3, icon 1 and the
     * converted 1550.
     */
    private PreferenceBean getDegree(int degreeId, int level, int icon, int temp) {
        PreferenceBean bean = new PreferenceBean();
        bean.setDegreeId(degreeId);
        bean.setLevel(level);
        bean.setIcon(icon);
        bean.setTemp(Utils.getIntFtoC45(temp));
        return bean;
    }

    private void log(String s) {
        L.i(getClass().getSimpleName(), s);
    }
}
