/*
 * Shows recharge help as an expandable list whose group clicks are handled by a custom listener,
 * and the back button returns to the user center. The listener remembers the last clicked group,
 * collapses it when a different group is clicked, and toggles it when the same group is clicked
 * again. After each click it tells the adapter which group to mark as selected: the clicked group
 * if it is now expanded, otherwise the adapter's default.
 */
package net.prisafen.gameplatform.entry;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import net.prisafen.gameplatform.entry.adapter.RechargeHelpExpandableAdapter;

public class RechargeHelpActivity extends UserCenterBaseActivity {
	private ExpandableListView gw_exlv;
	private RechargeHelpExpandableAdapter adapter;

	private Button gw_bt_back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("gw_activity_user_center_help"));
		initViews();
	}
	private void initViews() {
		gw_bt_back = (Button) findView("gw_bt_back");
		gw_bt_back.setOnClickListener(this);

		gw_exlv = (ExpandableListView) findView("gw_exlv");
		// Removes the default group arrow and the row dividers.
		gw_exlv.setGroupIndicator(null);
		gw_exlv.setDivider(null);
		adapter = new RechargeHelpExpandableAdapter(this);

		gw_exlv.setAdapter(adapter);
		setGroupClickListener();
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == gw_bt_back.getId()) {
			change2Target(MainActivityGroup.USER_CENTER, null, true, false);
		}
	}
	private void setGroupClickListener() {
		gw_exlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// -1 means no group has been clicked yet. The value lives in this listener instance.
			int lastGroupClickPosition = -1;

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				if (lastGroupClickPosition == -1) {
					gw_exlv.expandGroup(groupPosition);
				}else {
					// Collapses the previously clicked group first, so switching groups leaves
					// only the new one expanded.
					if (lastGroupClickPosition != groupPosition) {
						gw_exlv.collapseGroup(lastGroupClickPosition);

						gw_exlv.expandGroup(groupPosition);
					}else {
						if (gw_exlv.isGroupExpanded(groupPosition)) {
							gw_exlv.collapseGroup(groupPosition);
						}else {
							gw_exlv.expandGroup(groupPosition);
						}
					}
				}
				lastGroupClickPosition = groupPosition;
				// The selection follows the expanded state, so collapsing a group clears the mark.
				if (gw_exlv.isGroupExpanded(groupPosition)) {
					adapter.setGroupSelectPosition(groupPosition);
				}else {
					adapter.setGroupSelectPosition(RechargeHelpExpandableAdapter.DEFAULT_GROUPSELECTPOSITION);
				}
				// Returning true stops the list's own expand and collapse handling, so a click is
				// not toggled a second time.
				return true;
			}
		});
	}

}
