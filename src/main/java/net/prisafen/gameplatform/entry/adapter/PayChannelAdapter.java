/*
 * Fills one grid of payment channels for a single payment mode, and passes that mode's index,
 * modeNum, back on clicks. The constructor pads the given list in place with empty beans so the
 * count is a multiple of three. getView draws empty-named beans as blank cells, shows the divider
 * lines except on every third cell, and marks the cell at selected. A tap on any cell calls the
 * listener set through setItemClickListener with the bean's code, modeNum and the cell position.
 */
package net.prisafen.gameplatform.entry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.prisafen.gameplatform.application.data.PayChannelBean;
import net.prisafen.gameplatform.entry.view.AsyncLoadImageView;
import com.zalritra.appframework.utils.Logger;
import com.zalritra.appframework.utils.ResourceUtil;

public class PayChannelAdapter extends BaseAdapter {
	int modeNum;
	List<PayChannelBean> payChannels;
	/**
	 * Starts at 0. A value no position matches, such as -1, leaves every cell unmarked.
	 */
	int selected;

	public PayChannelAdapter(int modeNum, List<PayChannelBean> list) {
		payChannels = list;
		if (list != null && list.size() > 0) {
			// 补足空项，使条目数为3的倍数
			int num = 3 - list.size() % 3;
			// For 7 channels, num is 3 - 1 = 2 and the list grows to 9. For 6 channels, num is 3,
			// which means no padding is needed. The caller's list itself grows, so building
			// another adapter on it adds nothing.
			if (num != 3) {
				for (int i = 0; i < num; i++) {
					payChannels.add(new PayChannelBean());
				}
			}
		}
		this.modeNum = modeNum;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return payChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return payChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private IItemClickListener mItemClickListener;

	public interface IItemClickListener{
		public void onClick(String channelCode, int paymentPosition, int channelPosition);
	}
	
	public void setItemClickListener(IItemClickListener listener){
		mItemClickListener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Logger.v("channel", "getView", "position="+position);
		PayChannelHolder holder;
		Context context = parent.getContext();
		PayChannelBean pc = payChannels.get(position);
		final String code = pc.getCode();
		if (convertView == null) {
			convertView = View.inflate(context, ResourceUtil.getLayoutId(
					context, "payment_channel_item"), null);
			holder = new PayChannelHolder();
			holder.channel_name = (TextView) convertView
					.findViewById(ResourceUtil.getId(context, "channel_name"));
			holder.channel_icon = (AsyncLoadImageView) convertView.findViewById(ResourceUtil.getId(context, "channel_icon"));
			holder.iv_recharge = (ImageView) convertView
					.findViewById(ResourceUtil.getId(context, "iv_recharge"));
			holder.iv_select_icon = (ImageView) convertView
					.findViewById(ResourceUtil.getId(context, "iv_select_icon"));
			holder.high_line = convertView.findViewById(ResourceUtil.getId(
					context, "high_line"));
			holder.low_line = convertView.findViewById(ResourceUtil.getId(
					context, "low_line"));
			convertView.setTag(holder);
		} else {
			holder = (PayChannelHolder) convertView.getTag();
		}

		// Both lines are hidden on positions 2, 5, 8 and so on, the third cell of each group of
		// three.
		if (position == 0 || position % 3 != 2) {
			holder.high_line.setVisibility(View.VISIBLE);
			holder.low_line.setVisibility(View.VISIBLE);
		} else {
			holder.high_line.setVisibility(View.GONE);
			holder.low_line.setVisibility(View.GONE);
		}
		if (position == selected) {
			holder.iv_select_icon.setVisibility(View.VISIBLE);
		} else {
			// set为不显示，还保留位置的大小
			holder.iv_select_icon.setVisibility(View.INVISIBLE);
		}
		// Padding beans land here. Their views are hidden but keep their space so the grid keeps
		// its size, and iv_recharge loses its click listener.
		if(pc.getName()==null||"".equals(pc.getName())){
			holder.channel_name.setText("test");
			holder.channel_name.setVisibility(View.INVISIBLE);
			holder.channel_icon.setVisibility(View.INVISIBLE);
			
			holder.iv_recharge.setVisibility(View.INVISIBLE);
			holder.iv_recharge.setOnClickListener(null);
		}else{
			holder.channel_name.setText(pc.getName());
			holder.channel_icon.setImage(pc.getIcon(), null, null);
			holder.channel_name.setVisibility(View.VISIBLE);
			holder.channel_icon.setVisibility(View.VISIBLE);
			holder.iv_recharge.setVisibility(View.VISIBLE);
		}
		
		// Set on every bind, padding cells included. position and code are captured as finals, so
		// a recycled view reports the item it was last bound to.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mItemClickListener.onClick(code, modeNum,position);
			}});
		return convertView;
	}
	
	static class PayChannelHolder {
		AsyncLoadImageView channel_icon;
		ImageView iv_recharge;
		ImageView iv_select_icon;
		TextView channel_name;
		View high_line;
		View low_line;
	}

}
