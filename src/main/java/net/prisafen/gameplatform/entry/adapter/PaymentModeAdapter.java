package net.prisafen.gameplatform.entry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.prisafen.gameplatform.application.data.PaymentModeBean;
import net.prisafen.gameplatform.entry.view.AutoResizeGridView;
import com.zalritra.appframework.utils.ResourceUtil;

/**
 * One row per payment mode, each row holding its own grid of channels.
 */
public class PaymentModeAdapter extends BaseAdapter {

	private List<PaymentModeBean> paymentModes;
	int selectedMode;
	int selectedPosition;

	public PaymentModeAdapter(List<PaymentModeBean> payModes) {
		paymentModes = payModes;
	}
	public void setSelectedPosition(int selectedMode, int selectedPosition){
		this.selectedMode = selectedMode;
		this.selectedPosition = selectedPosition;
		this.notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return paymentModes.size();
	}

	@Override
	public Object getItem(int position) {
		return paymentModes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private PayChannelAdapter.IItemClickListener mItemClickListener;
	
	public void setPayChannelItemClickListener(PayChannelAdapter.IItemClickListener listener){
		mItemClickListener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Context context = parent.getContext();
		PaymentModeBean pm = paymentModes.get(position);
		if (convertView == null) {
			convertView = View.inflate(context,
					ResourceUtil.getLayoutId(context, "recharge_payment_item"),
					null);
			holder = new ViewHolder();
			holder.tv_payment_name = (TextView) convertView
					.findViewById(ResourceUtil.getId(context, "tv_payment_name"));
			holder.gv_channel = (AutoResizeGridView) convertView
					.findViewById(ResourceUtil.getId(context, "gv_channel"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_payment_name.setText(pm.getName());
		// A new channel adapter is built on every bind. Its constructor pads pm's channel list in
		// place, and binding again adds nothing because the list is already a multiple of 3.
		// position becomes modeNum in click callbacks.
		PayChannelAdapter channelAdapter = new PayChannelAdapter(position, pm.getChannels());
		// Only the selected mode's grid gets the selected index; -1 marks no cell in the others.
		channelAdapter.setSelected(position == selectedMode ? selectedPosition : -1);
		channelAdapter.setItemClickListener(mItemClickListener);
		holder.gv_channel.setAdapter(channelAdapter);
		return convertView;
	}
	
	static class ViewHolder {
		AutoResizeGridView gv_channel;
		TextView tv_payment_name;
	}

}
