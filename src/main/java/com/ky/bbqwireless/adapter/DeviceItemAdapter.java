/*
 * Shows a list of Bluetooth devices in a RecyclerView, one row per device, with a name, a signal
 * icon and a check mark on the selected row. The device list and the address-to-signal map are
 * kept by reference from the caller, so changes made there appear once the caller notifies the
 * adapter. Row clicks are passed out through OnItemClickListener with the row's position.
 */
package com.ky.bbqwireless.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.bbqwireless.R;
import com.ky.bbqwireless.entity.Constant;

import java.util.ArrayList;

public class DeviceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private OnItemClickListener listener;
    private Context mContext;
    private ArrayList<BluetoothDevice> deviceArrayList;
    /**
     * Index of the row that shows the check mark; -1 matches no row, so nothing is marked until
     * setSelectPostion is called.
     */
    private int mSelectPosition = -1;
    /**
     * Signal values keyed by device address; each bound row looks its device up here to choose its
     * icon.
     */
    private ArrayMap<String, Integer> rssiMap;

    public DeviceItemAdapter(Context mContext, ArrayList<BluetoothDevice> deviceArrayList, ArrayMap<String, Integer> rssiMap) {
        this.mContext = mContext;
        this.deviceArrayList = deviceArrayList;
        this.rssiMap = rssiMap;
    }

    //重写的方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Binds one row: the signal icon comes from rssiMap through getResId, and the row is tagged
     * with its position so onClick can report it. A device with a null or empty name shows the
     * text "null". The check mark is visible only when position equals mSelectPosition.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //得到子项
        BluetoothDevice device = deviceArrayList.get(position);
        //设置信号图片
        ((ViewHolder) holder).iv_rssi.setImageDrawable(ContextCompat.getDrawable(mContext, getResId(rssiMap.get(device.getAddress()))));
        //设置子项点击事件
        ((ViewHolder) holder).item_device.setTag(position);
        ((ViewHolder) holder).item_device.setOnClickListener(this);
        //设置子项数据
        if (!TextUtils.isEmpty(device.getName())) {
            ((ViewHolder) holder).item_name.setText(device.getName());
        } else {
            ((ViewHolder) holder).item_name.setText("null");
        }

        //设置是否被选中
        if (position == mSelectPosition) {
            ((ViewHolder) holder).iv_select.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).iv_select.setVisibility(View.GONE);
        }

    }

    /**
     * Only stores the index; nothing is redrawn until the caller notifies the adapter, and then
     * the mark moves to the new row.
     */
    public void setSelectPostion(int postion) {
        this.mSelectPosition = postion;
    }

    @Override
    public int getItemCount() {
        return deviceArrayList.size();
    }

    /**
     * Reads back the position stored as the row's tag during binding; clicks are ignored while no
     * listener is set.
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

        FrameLayout item_device;
        ImageView iv_rssi, iv_select;
        TextView item_name;

        public ViewHolder(View view) {
            super(view);
            item_device = view.findViewById(R.id.item_device);
            iv_rssi = view.findViewById(R.id.iv_rssi);
            iv_select = view.findViewById(R.id.iv_select);
            item_name = view.findViewById(R.id.item_name);
        }

    }

    /**
     * Maps a signal value to one of four icons in Constant.ICON_RSSI by range: up to 60 gives
     * index 0, 61 to 70 gives 1, 71 to 80 gives 2, and anything above 80 gives 3, so 65 selects
     * index 1.
     */
    private int getResId(int rssi) {
        int position;
        if (rssi <= 60) {
            position = 0;
        } else if (rssi > 60 && rssi <= 70) {
            position = 1;
        } else if (rssi > 70 && rssi <= 80) {
            position = 2;
        } else {
            position = 3;
        }
        return Constant.ICON_RSSI[position];
    }

}
