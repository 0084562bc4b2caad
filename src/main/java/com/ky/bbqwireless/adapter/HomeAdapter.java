/*
 * Renders one card per probe channel in a RecyclerView, each with a food or timer label, a target
 * setting, an arc progress bar and a start/stop button. Binding reads the static flags
 * IS_CONNECTED and DEVICE_UNIT from Constant, so every card follows them together. A card's
 * setStatus picks one of three layouts: not set, temperature target, or timer. Clicks on the
 * button and the settings area are forwarded with the probe's id, and a touch listener on the
 * button lets setNotifyDataSetChanged hold off redraws while a press is in progress.
 */
package com.ky.bbqwireless.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendatro.sdk.utils.Utils;
import com.rendatro.sdk.utils.dateUtils.DateUtil;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.bean.ProbeDevBean;
import com.ky.bbqwireless.entity.Constant;
import com.ky.bbqwireless.view.ColorArcProgressBar;

import java.util.List;

import static com.rendatro.sdk.utils.dateUtils.DateUtil.secondToDate;
import static com.ky.bbqwireless.entity.Constant.DEVICE_UNIT;
import static com.ky.bbqwireless.entity.Constant.ICON_DEGREE;
import static com.ky.bbqwireless.entity.Constant.ICON_DEGREE_GRAY;
import static com.ky.bbqwireless.entity.Constant.IS_CONNECTED;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnTouchListener {

    private Typeface typeface_n;
    private Typeface typeface_h;
    private OnItemClickListener listener;
    private Context mContext;
    private List<ProbeDevBean> mList;
    /**
     * True from a button ACTION_DOWN until ACTION_UP or ACTION_CANCEL; one flag covers the buttons
     * of all rows.
     */
    private boolean isClick;

    public HomeAdapter(Context mContext, List<ProbeDevBean> mList) {
        this.mContext = mContext;
        this.mList = mList;

        typeface_n = Typeface.createFromAsset(mContext.getAssets(), "fonts/UnidreamLED.ttf");
        typeface_h = Typeface.createFromAsset(mContext.getAssets(), "fonts/DIN_Condensed_Bold.ttf");
    }

    //重写的方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_probe, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills a card from its ProbeDevBean: maxValue and currentValue become the bar's range and
     * fill, stringValue its centre text and time its time text. The defaults "---" and "00:00:00"
     * stay in place when no branch below replaces them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //得到子项
        ProbeDevBean bean = mList.get(position);
        int maxValue = 0, currentValue = 0, temp = 0;
        String stringValue = "---", time = "00:00:00", degree = "";

        Log.e("TAG", "連接斷開=" + IS_CONNECTED);

        // When disconnected, the bar is reset to zero with gray text and no unit title, and the
        // labels, icon, button and click listeners are not bound.
        if (!IS_CONNECTED) {
            ((ViewHolder) holder).bar.setCurrentValues(0, stringValue, time);
            ((ViewHolder) holder).bar.setCurrentValuesColor(ContextCompat.getColor(mContext, R.color.text_gray), ContextCompat.getColor(mContext, R.color.text_gray));
            ((ViewHolder) holder).bar.setTitle("");
        } else {
            //判断设置
            if (bean.getSetStatus() == 0) {//未设置
                ((ViewHolder) holder).item_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.default_rou));
                ((ViewHolder) holder).item_food.setText(mContext.getString(R.string.select_recipe));
                // DEVICE_UNIT true means Fahrenheit throughout this method; false means Celsius.
                if (DEVICE_UNIT) {
                    ((ViewHolder) holder).item_set.setText("_ _ _ °F");
                } else {
                    ((ViewHolder) holder).item_set.setText("_ _ _ °C");
                }
                // A placeholder range of 100 gives the empty bar a nonzero maximum.
                maxValue = 100;

            } else if (bean.getSetStatus() == 1) {//已设置 食材
                // An active temperature alarm shows the colored icon indexed by food and degree
                // icon; otherwise the gray icon for the same food is shown.
                if (bean.isAlarmDegree()) {
                    ((ViewHolder) holder).item_icon.setImageDrawable(ContextCompat.getDrawable(mContext, ICON_DEGREE[bean.getIcon()][bean.getDegreeIcon()]));
                } else {
                    ((ViewHolder) holder).item_icon.setImageDrawable(ContextCompat.getDrawable(mContext, ICON_DEGREE_GRAY[bean.getIcon()]));
                }
                // Icon indexes 0 to 8 are built-in foods named from FOOD_NAME_ARRAY. Higher
                // indexes are custom entries that show either the generic temperature label or the
                // user-entered name.
                if (bean.getIcon() < 9) {//内置食材
                    ((ViewHolder) holder).item_food.setText(mContext.getString(Constant.FOOD_NAME_ARRAY[bean.getIcon()]));
                } else {//自定义食材
                    if (bean.isDefaultDegree()) {
                        ((ViewHolder) holder).item_food.setText(mContext.getString(R.string.temperature));
                    } else {
                        ((ViewHolder) holder).item_food.setText(bean.getDegreeName());
                    }
                }

                // Set temperatures are stored as ten times the Celsius value: Celsius text divides
                // by 10, and Fahrenheit text goes through Utils.getIntCtoF. With a minimum set the
                // text shows a range, so stored 550 and 700 appear as 55~70°C.
                if (bean.isMinTemp()) {
                    if (DEVICE_UNIT) {
                        ((ViewHolder) holder).item_set.setText(Utils.getIntCtoF(bean.getSetMinTemp()) + "~" + Utils.getIntCtoF(bean.getSetMaxTemp()) + "°F");
                    } else {
                        ((ViewHolder) holder).item_set.setText((bean.getSetMinTemp() / 10) + "~" + (bean.getSetMaxTemp() / 10) + "°C");
                    }
                } else {
                    if (DEVICE_UNIT) {
                        ((ViewHolder) holder).item_set.setText(Utils.getIntCtoF(bean.getSetMaxTemp()) + "°F");
                    } else {
                        ((ViewHolder) holder).item_set.setText((bean.getSetMaxTemp() / 10) + "°C");
                    }
                }

                // The bar works in whole Celsius degrees whatever the display unit. It fills with
                // the probe temperature only when bit 0x01 marks a reading as present; otherwise
                // it stays empty.
                maxValue = bean.getSetMaxTemp() / 10;
                temp = bean.getTemp() / 10;
                if ((bean.getIsBarHasTempOrTimer() & 0x01) != 0) {
                    currentValue = temp;
                } else {
                    currentValue = 0;
                }

            } else {//计时
                // Timer mode: the alarm clock icon is colored while the time alarm is active and
                // gray otherwise.
                if (bean.isAlarmTime()) {
                    ((ViewHolder) holder).item_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.naozhong));
                } else {
                    ((ViewHolder) holder).item_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.naozhong_heibai));
                }
                if (bean.isDefaultDegree()) {
                    ((ViewHolder) holder).item_food.setText(mContext.getString(R.string.timer));
                } else {
                    ((ViewHolder) holder).item_food.setText(bean.getDegreeName());
                }

                ((ViewHolder) holder).item_set.setText(secondToDate(bean.getTimer()));
                // The bar shows time remaining: a 600-second timer with 150 seconds run fills 450
                // of 600.
                maxValue = bean.getTimer();
                currentValue = maxValue - bean.getTimerRunningTime();
            }

            ((ViewHolder) holder).item_title.setText(mContext.getString(R.string.ch) + (bean.getId() + 1));

            ((ViewHolder) holder).bar.setCurrentValuesColor(ContextCompat.getColor(mContext, R.color.black), ContextCompat.getColor(mContext, R.color.text_gray));
            //探针-1
            if ((bean.getIsBarHasTempOrTimer() & 0x01) != 0) {

                // Centre text follows the display unit: a stored 754 gives "75" with ℃, or the
                // string from Utils.getStringCtoF with °F. When bit 0x01 is clear this block is
                // skipped and the value colour becomes white_fonts.
                if (DEVICE_UNIT) {
                    stringValue = Utils.getStringCtoF(bean.getTemp());
                    degree = "°F";
                } else {
                    stringValue = String.valueOf(bean.getTemp() / 10);
                    degree = "℃";
                }

                // Only a temperature target can turn the reading red. With a minimum set, red
                // means outside the min-to-max range; otherwise it means above the maximum. The
                // comparisons use the stored values before division.
                if (bean.getSetStatus() == 1) {
                    if (bean.isMinTemp()) {
                        if (bean.getTemp() > bean.getSetMaxTemp() || bean.getTemp() < bean.getSetMinTemp()) {
                            ((ViewHolder) holder).bar.setCurrentValuesColor(ContextCompat.getColor(mContext, R.color.red), ContextCompat.getColor(mContext, R.color.text_gray));
                        }
                    } else {
                        if (bean.getTemp() > bean.getSetMaxTemp()) {
                            ((ViewHolder) holder).bar.setCurrentValuesColor(ContextCompat.getColor(mContext, R.color.red), ContextCompat.getColor(mContext, R.color.text_gray));
                        }
                    }

                } else {
                    bean.getSetStatus();
                }
            } else {
                ((ViewHolder) holder).bar.setCurrentValuesColor(ContextCompat.getColor(mContext, R.color.white_fonts), ContextCompat.getColor(mContext, R.color.text_gray));
            }

            // The running time replaces "00:00:00" only when a reading or timer bit is set and
            // isStart is false.
            if (bean.getIsBarHasTempOrTimer() != 0 && !bean.isStart()) {
                time = secondToDate(bean.getTimerRunningTime());
            }

            ((ViewHolder) holder).bar.setTitle(degree);
            // Raises the maximum to the current value so the bar never overfills: a 70-degree
            // target with a 75-degree reading gives a full bar of 75.
            if (currentValue >= maxValue) {
                maxValue = currentValue;
            }
            ((ViewHolder) holder).bar.setMaxValues(maxValue);
            ((ViewHolder) holder).bar.setCurrentValues(currentValue, stringValue, time);


            //开始停止探针
            ((ViewHolder) holder).linear_set.setTag(bean.getId());
            ((ViewHolder) holder).item_btn.setTag(bean.getId());
            // The button's text and background follow isStart. Both clickable views are tagged
            // with the probe id, so the listener receives that id rather than the adapter
            // position.
            if (bean.isStart()) {//已启动
                ((ViewHolder) holder).item_btn.setText(mContext.getString(R.string.start));
                ((ViewHolder) holder).item_btn.setBackgroundResource(R.mipmap.start_buttom);
            } else {
                ((ViewHolder) holder).item_btn.setText(mContext.getString(R.string.stop));
                ((ViewHolder) holder).item_btn.setBackgroundResource(R.mipmap.stop_buttom);
            }

            //设置子项点击事件
            ((ViewHolder) holder).item_btn.setOnClickListener(this);
            ((ViewHolder) holder).item_btn.setOnTouchListener(this);
            ((ViewHolder) holder).linear_set.setOnClickListener(this);
        }
    }

    private int mSelectPosition = -1;


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Reports the probe id stored as the tag on item_btn or linear_set; nothing happens without a
     * listener.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            int position = (int) view.getTag();
            listener.onClick(view, position);
        }
    }

    // 定义接口
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    // 提供set方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //自定义ViewHolder
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linear_set;
        ColorArcProgressBar bar;
        TextView item_title, item_set, item_food, item_btn;

        ImageView item_icon;

        public ViewHolder(View view) {
            super(view);
            item_title = view.findViewById(R.id.item_title);
            item_food = view.findViewById(R.id.item_food);
            item_icon = view.findViewById(R.id.item_icon);
            linear_set = view.findViewById(R.id.linear_set);
            item_set = view.findViewById(R.id.item_set);
            item_btn = view.findViewById(R.id.item_btn);
            bar = view.findViewById(R.id.bar);

        }

    }

    /**
     * Returns false so the button's own click handling still runs after these events; ACTION_MOVE
     * leaves isClick unchanged.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                log("Item: ACTION_DOWN");
                break;
            //手指在view上移动的时候（down-move-move...）
            case MotionEvent.ACTION_MOVE:
                log("Item: ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                isClick = false;
                log("Item: ACTION_UP");
                break;
            case MotionEvent.ACTION_CANCEL:
                log("Item: ACTION_CANCEL");
                isClick = false;
                break;
        }
        return false;
    }

    public boolean isClick() {
        return isClick;
    }

    /**
     * Refreshes every card unless a button is being pressed. A refresh skipped this way is
     * dropped, not queued, so another call must come after the press ends.
     */
    public void setNotifyDataSetChanged() {
        if (!isClick) {
            notifyDataSetChanged();
        }
    }

    private void log(String string) {
    }

}
