/*
 * Backs a list of game servers: it keeps its own copy of the server beans and draws each row with
 * a name, a background marking the one selected position, and a status icon. updateServers
 * replaces the copy and setSelectPosition moves the highlight, and both call notifyDataSetChanged
 * so the list redraws its rows through getView.
 */
package net.prisafen.gameplatform.entry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.prisafen.gameplatform.application.data.GameServerBean;
import com.zalritra.appframework.utils.ResourceUtil;

public class GameServerAdapter extends BaseAdapter {
	/**
	 * Filled by copying the caller's list, so later changes to that list show only after
	 * updateServers.
	 */
	List<GameServerBean> gameServers = new ArrayList<GameServerBean>();
	/**
	 * Starts at 0, so the first row is highlighted until setSelectPosition is called.
	 */
	int selectPosition;
	Context mContext;
	public GameServerAdapter(Context context, List<GameServerBean> servers) {
		mContext = context;
		gameServers.addAll(servers);
	}
	
	public void updateServers(List<GameServerBean> servers){
		gameServers.clear();
		gameServers.addAll(servers);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return gameServers.size();
	}

	@Override
	public Object getItem(int position) {
		return gameServers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setSelectPosition(int position){
		selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		GameServerBean pm = gameServers.get(position);
		// Rows are recycled: the holder is built once per inflated view and read back from its
		// tag, so every field below must be set on each bind.
		if(convertView==null){
			convertView = View.inflate(mContext,ResourceUtil.getLayoutId(mContext, "item_game_server"), null);
			holder = new ViewHolder();
			holder.server_name = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "server_name"));
			holder.ll_server_bt = (LinearLayout) convertView.findViewById(ResourceUtil.getId(mContext, "ll_server_bt"));
			holder.gw_server_item_icon = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "gw_server_item_icon"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.server_name.setText(pm.getServer_name());
		
		if(position == selectPosition){
			holder.ll_server_bt.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "server_bt_s"));
		}else{
			holder.ll_server_bt.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "server_bt_d"));
		}
		
		// Only one icon shows, checked in the order maintenance, new, recommended. The flags are
		// strings and only "1" counts, so a null flag counts as off.
		if("1".equals(pm.getIs_weihu())){//维护
			holder.gw_server_item_icon.setImageResource(ResourceUtil.getDrawableId(mContext, "gw_server_weihu_icon"));
		}else if("1".equals(pm.getIs_new())){//新服
			holder.gw_server_item_icon.setImageResource(ResourceUtil.getDrawableId(mContext, "gw_server_new_icon"));
		}else if("1".equals(pm.getIs_command())){//推荐
			holder.gw_server_item_icon.setImageResource(ResourceUtil.getDrawableId(mContext, "gw_server_recommend_icon"));
		}else{
			// Clearing the image keeps a recycled row from showing the icon of the server it held
			// before.
			holder.gw_server_item_icon.setImageDrawable(null);
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView server_name;
		LinearLayout ll_server_bt;
		ImageView gw_server_item_icon;
	}

}
