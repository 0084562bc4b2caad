/*
 * Shows a list of PreferenceBean entries in a RecyclerView, with each row giving an icon, a name
 * and a temperature in °F or °C. The adapter keeps the caller's list by reference, so changes to
 * that list appear after the usual notify calls. Clicks pass through the adapter itself: each
 * row's tag holds its bound position, and onClick forwards the view and that position to the
 * registered OnItemClickListener. A row's grey background follows its bean's own select flag.
 */
package com.ky.bbqwireless.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendatro.sdk.utils.Utils;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.bean.PreferenceBean;
import com.ky.bbqwireless.entity.Constant;

import java.util.List;

public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<PreferenceBean> mList;
    private Context mContext;
    private int mSelectPosition = -1;

    public LevelAdapter(Context context, List<PreferenceBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_livel, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PreferenceBean bean = mList.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;
        // The icon comes from a two-dimensional table: getDegreeId picks the row and getIcon picks
        // the column. An index outside either bound throws ArrayIndexOutOfBoundsException during
        // binding.
        viewHolder.iv_icon.setImageDrawable(ContextCompat.getDrawable(mContext, Constant.ICON_DEGREE[bean.getDegreeId()][bean.getIcon()]));
        // The displayed name is a string resource looked up by the bean's level, so the level must
        // be a valid index into Constant.PRE_NAME.
        viewHolder.tv_name.setText(mContext.getString(Constant.PRE_NAME[bean.getLevel()]));

        // Constant.DEVICE_UNIT is read on every bind. After the unit changes, rows refresh only
        // when they are rebound.
        if (Constant.DEVICE_UNIT) {
            viewHolder.tv_temp.setText(Utils.getIntCtoF(bean.getTemp()) + "°F");
        } else {
            // The stored value is divided by 10 before the °C suffix is added. If it is an
            // integer, 635 shows as "63°C" and the fraction is dropped.
            viewHolder.tv_temp.setText((bean.getTemp()) / 10  + "°C");
        }

        // The tag and listener are set again on every bind because holders are recycled. The tag
        // must match the holder's current position for onClick to report the correct row.
        viewHolder.item_level.setTag(position);
        viewHolder.item_level.setOnClickListener(this);

        // Both branches set a background, so a recycled row that was grey does not keep that
        // background for an unselected bean.
        if(bean.isSelect())
            viewHolder.item_level.setBackgroundResource(R.drawable.shape_item_bg_gray);
        else
            viewHolder.item_level.setBackgroundResource(R.drawable.shape_item_bg);
    }

    public void setSelectPostion(int position) {

        mSelectPosition = position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout item_level;
        ImageView iv_icon;
        TextView tv_name, tv_temp;


        public ViewHolder(View itemView) {
            super(itemView);

            item_level = itemView.findViewById(R.id.item_level);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_temp = itemView.findViewById(R.id.tv_temp);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is an Integer set in onBindViewHolder, and the cast unboxes it.
            int position = (int) v.getTag();
            listener.onClick(v, position);
        }
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called. Until then, onClick ignores row taps.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

}
