/*
 * Lists languages in a RecyclerView, with a check mark on each selected entry, and passes row
 * clicks to an OnItemClickListener with the row position. Selection lives in each LanguageBean's
 * isSelect flag, so the caller changes the beans and then notifies the adapter to move the mark.
 */
package com.ky.bbqwireless.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.bbqwireless.R;
import com.ky.bbqwireless.bean.LanguageBean;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private OnItemClickListener listener;
    private Context mContext;
    private List<LanguageBean> mList;

    public LanguageAdapter(Context mContext, List<LanguageBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    //重写的方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Tags the row with its position for onClick. The check mark shows for every bean whose
     * isSelect is true, so several rows can be marked at once if several beans are set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //得到子项
        LanguageBean bean = mList.get(position);

        ((ViewHolder) holder).item_name.setText(bean.getLanguage());
        //设置子项点击事件
        ((ViewHolder) holder).item_language.setTag(position);
        ((ViewHolder) holder).item_language.setOnClickListener(this);

        //设置是否被选中
        if (bean.isSelect()) {
            ((ViewHolder) holder).iv_select.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).iv_select.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Clicks are ignored while no listener is set; otherwise the tagged position is passed on.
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

        FrameLayout item_language;
        ImageView iv_select;
        TextView item_name;

        public ViewHolder(View view) {
            super(view);
            item_language = view.findViewById(R.id.item_language);
            iv_select = view.findViewById(R.id.iv_select);
            item_name = view.findViewById(R.id.item_name);
        }

    }

}
