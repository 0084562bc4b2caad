/*
 * Renders TempMenuBean entries as cells that show a food icon and a label. The label is a
 * localized food name, a temperature target or range, or a timer value. When edit mode is on
 * (setEdit), entries after the first nine show a delete marker whose image follows the bean's
 * select flag. Row taps reach the registered OnItemClickListener through the same position-tag
 * path LevelAdapter uses. The list is held by reference, so the caller's changes appear after a
 * notify call.
 */
package com.ky.bbqwireless.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatro.sdk.utils.Utils;
import com.rendatro.sdk.utils.dateUtils.DateUtil;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.bean.TempMenuBean;
import com.ky.bbqwireless.entity.Constant;

import java.util.List;

public class TempMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<TempMenuBean> mList;
    private Context mContext;
    /**
     * Starts false, so the adapter opens outside edit mode and no delete markers are shown.
     */
    private boolean isEdit;

    public TempMenuAdapter(Context context, List<TempMenuBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_degree, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TempMenuBean bean = mList.get(position);

        // Positions 0 to 8, nine entries in all, never show the delete marker, whether or not edit
        // mode is on. For example, position 9 in edit mode shows the marker and position 8 does
        // not.
        if (position <= 8) {
            ((ViewHolder) holder).iv_select.setVisibility(View.GONE);
        } else {
            if (isEdit) {
                ((ViewHolder) holder).iv_select.setVisibility(View.VISIBLE);
                // A selected bean shows the _s drawable and an unselected one shows the _n
                // drawable, so the marker reflects the current selection on every rebind.
                if (bean.isSelect())
                    ((ViewHolder) holder).iv_select.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.perference_delete_s));
                else
                    ((ViewHolder) holder).iv_select.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.perference_delete_n));
            } else {
                ((ViewHolder) holder).iv_select.setVisibility(View.GONE);
            }
        }

        ViewHolder viewHolder = (ViewHolder) holder;
        // The cell icon comes from Constant.ICON_DEGREE_SELECT, indexed by getIcon. The same index
        // also picks the food name below, so it must fit both arrays.
        viewHolder.item_icon.setImageDrawable(ContextCompat.getDrawable(mContext, Constant.ICON_DEGREE_SELECT[bean.getIcon()]));

        // A true value marks a temperature entry and a false value marks a timer entry.
        if(bean.isTempOrTimer()){
            // Default entries hide iv_select again, which overrides the edit-mode visibility set
            // above. Because of this, a default entry past position 8 still shows no marker.
            if(bean.isDefault()){
                viewHolder.iv_select.setVisibility(View.GONE);
                viewHolder.item_tv.setText(mContext.getString(Constant.FOOD_NAME_ARRAY[bean.getIcon()]));
            }else{
                String name;
                // A range entry shows min~max and a single entry shows only the max temperature.
                if(bean.isRange()){
                    if(Constant.DEVICE_UNIT){
                        // For °F, both ends go through Utils.getStringCtoF and the unit suffix is
                        // added once, after the max value.
                        name = bean.getDegreeName()+"\n"+Utils.getStringCtoF(bean.getMinTemp()) + "~" + Utils.getStringCtoF(bean.getMaxTemp()) + "°F";
                    }else {
                        // For °C, the stored values are divided by 10. A min of 600 and a max of
                        // 700 give "Name\n60~70°C".
                        name =  bean.getDegreeName() + "\n" + bean.getMinTemp()/10 + "~" + bean.getMaxTemp()/10 + "°C";
                    }
                }else {
                    if (Constant.DEVICE_UNIT)
                        name = bean.getDegreeName() + "\n" + Utils.getStringCtoF(bean.getMaxTemp()) + "°F";
                    else {
                        name =  bean.getDegreeName() + "\n" + bean.getMaxTemp()/10 + "°C";
                    }
                }
                viewHolder.item_tv.setText(name);
            }
        }else{
            // The timer value is formatted by DateUtil.secondToDate and placed on the line below
            // the entry name.
            String name = bean.getDegreeName() + "\n" + DateUtil.secondToDate(bean.getTimer());
            viewHolder.item_tv.setText(name);
        }

        // The tag is refreshed on every bind because holders are recycled, and onClick reads it
        // back as the row position.
        viewHolder.item_degree.setTag(position);
        viewHolder.item_degree.setOnClickListener(this);
    }

    /**
     * Every row is redrawn because the marker's visibility in each row depends on isEdit.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView item_tv;
        ImageView iv_select, item_icon;
        RelativeLayout item_degree;

        public ViewHolder(View itemView) {
            super(itemView);

            item_tv = itemView.findViewById(R.id.item_tv);
            iv_select = itemView.findViewById(R.id.iv_select);
            item_icon = itemView.findViewById(R.id.item_icon);
            item_degree = itemView.findViewById(R.id.item_degree);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Unboxes the Integer position stored by onBindViewHolder. When no listener is set,
            // the tap is ignored.
            int position = (int) v.getTag();
            listener.onClick(v, position);
        }
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

}
