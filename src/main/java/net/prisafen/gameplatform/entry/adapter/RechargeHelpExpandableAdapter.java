/*
 * Drives an expandable help list with nine fixed groups, each holding one text child. Group titles
 * come from NAMES_GROUP, and each child's text comes from a string resource picked by group index.
 * No data objects or real ids are exposed. The caller tracks which group is open through
 * setGroupSelectPosition, which chooses the arrow image and redraws the list.
 */
package net.prisafen.gameplatform.entry.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritra.appframework.utils.ResourceUtil;

public class RechargeHelpExpandableAdapter extends BaseExpandableListAdapter {
	public static final String NAMES_GROUP[] = { "支付宝", "快捷支付", "神州行", "中国联通",
			"中国电信", "QQ充值卡", "盛大一卡通", "骏网一卡通", "mo9 先玩后付" };
	public static final int DEFAULT_GROUPSELECTPOSITION = -1;

	private Context context;
	/**
	 * DEFAULT_GROUPSELECTPOSITION is -1 and matches no group, so every arrow starts with the
	 * collapsed image.
	 */
	int groupSelectPosition = DEFAULT_GROUPSELECTPOSITION;

	public RechargeHelpExpandableAdapter(Context context) {
		this.context = context;
	}

	public void setGroupSelectPosition(int groupSelectPosition) {
		this.groupSelectPosition = groupSelectPosition;
		this.notifyDataSetChanged();
	}

	/**
	 * Builds the child text view in code, with multi-line light grey text on black.
	 */
	private TextView createTextView() {
		TextView tv = new TextView(context);
		tv.setBackgroundColor(Color.BLACK);
		tv.setSingleLine(false);
		tv.setTextColor(0xffd4d4d4);
		return tv;
	}

	/**
	 * 分组个数
	 */
	@Override
	public int getGroupCount() {
		return NAMES_GROUP.length;
	}

	/**
	 * 返回特定组中的子元素个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, its help text.
		return 1;
	}

	/**
	 * 返回索引为groupPosition的组数据
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * 返回特定组中的特定子元素
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * 返回groupPosition组的Id
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * 返回特定组的特定子元素的Id
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * 指示分组和子元素的ID在基础数据改变时是否保持稳定。如果为true，意味着同一个子元素或分组的ID总是返回相同的数字
	 */
	@Override
	public boolean hasStableIds() {
		// All ids are returned as 0, so they are declared unstable.
		return false;
	}

	/**
	 * 获取显示一级标题的视图
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder;
		// Group rows are recycled through the holder kept in the view tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					ResourceUtil.getLayoutId(context, "item_recharge_help_group"),
					null);

			holder = new GroupViewHolder();
			convertView.setTag(holder);

			holder.tv_name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "gw_tv_name_group"));
			holder.iv = (ImageView)  convertView.findViewById(ResourceUtil.getId(context, "gw_bt_state"));
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(NAMES_GROUP[groupPosition]);
		
		// The expanded image follows groupSelectPosition, which the caller sets, not the isExpanded
		// argument.
		if(groupSelectPosition==groupPosition){
			holder.iv.setImageResource(ResourceUtil.getDrawableId(context, "gw_bg_expansion"));
		}else{
			holder.iv.setImageResource(ResourceUtil.getDrawableId(context, "gw_bg_packup"));
		}

		return convertView;
	}

	/**
	 * 获取一个视图用于显示给定分组中的给定子元素
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Unlike the group rows, the child row is inflated fresh on every call and convertView is
		// ignored. The layout's own children are removed so only the generated text view remains.
		LinearLayout ll = (LinearLayout) View.inflate(context,
				ResourceUtil.getLayoutId(context, "item_recharge_help_child"), null);
		ll.removeAllViews();
		TextView tv = createTextView();
		// Each group index maps to a string resource name in the same order as NAMES_GROUP. An
		// index outside 0 to 8 leaves the text empty.
		switch (groupPosition) {
		case 0: {
			tv.setText(getStringText("gw_zhifubao"));
			break;
		}
		case 1: {
			tv.setText(getStringText("gw_pay_fast"));
			break;
		}
		case 2: {
			tv.setText(getStringText("gw_shenzhouxing"));
			break;
		}
		case 3: {
			tv.setText(getStringText("gw_china_unicom"));
			break;
		}
		case 4: {
			tv.setText(getStringText("gw_cmct"));
			break;
		}
		case 5: {
			tv.setText(getStringText("gw_qq_card"));
			break;
		}
		case 6: {
			tv.setText(getStringText("gw_shengda_card"));
			break;
		}
		case 7: {
			tv.setText(getStringText("gw_junnet_card"));
			break;
		}
		case 8: {
			tv.setText(getStringText("gw_mo9"));
			break;
		}
		default:
			break;
		}

		ll.addView(tv);

		return ll;
	}

	/**
	 * Resolves a resource name to its id at run time, then reads the text as a CharSequence, which
	 * can keep any styling the resource has.
	 */
	private CharSequence getStringText(String resName) {
		return context.getText(ResourceUtil.getStringId(context, resName));
	}

	/**
	 * 指定数组中特定位置的子元素是否可选
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children only show text, so taps on them are not treated as selections.
		return false;
	}

	static class GroupViewHolder {
		TextView tv_name;
		ImageView iv;
	}

}
