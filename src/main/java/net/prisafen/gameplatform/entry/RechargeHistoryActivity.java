/*
 * Shows the player's recharge records in three tabs (all, done, undone), each kept as its own list
 * that begins with a shared header row and grows page by page. A tab's first request, and each
 * load-more click, sends a paged request whose Task parameter carries the tab's status. handleTask
 * reads that status back, and parseHistory appends the page to that tab's list, advances its start
 * offset and sets its exhausted and full-page flags. Display then goes through posted messages:
 * handleMessage binds the selected tab's adapter and decides from list size and flags whether the
 * load-more footer shows. The done tab is requested on creation; the other two are fetched on
 * their first click, and later clicks only redisplay the cached list.
 */
package net.prisafen.gameplatform.entry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.RechargeHistory;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.AsyncLoadImageView;
import net.prisafen.gameplatform.entry.view.AutoResizeListView;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;
import net.prisafen.gameplatform.util.StringUtil;

@SuppressLint("SimpleDateFormat")
public class RechargeHistoryActivity extends ActivityPattern{
	/**
	 * Prefix of each request's Task parameter; the tab status is appended to it, e.g.
	 * "recharge_history2" for the undone tab.
	 */
	private static final String RECHARGE_HISTORY = "recharge_history";
	private static final String TAG = RechargeHistoryActivity.class
			.getSimpleName();
	/**
	 * Shared formatter for record times, rendered in the device's default time zone.
	 */
	private static final DateFormat FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	/**
	 * Message codes handled in handleMessage: 302 and 303 toggle the load-more footer, 300 and 301
	 * redraw the list, and 304 and 305 toggle the item-controller layout.
	 */
	private static final int SHOW_LOAD_MORE = 303;
	private static final int HIDDEN_LOAD_MORE = 302;
	private static final int SHOW_RECHARGE_HISTORY = 300;
	private static final int UPDATE_RECHARGE_HISTORY = 301;
	private static final int SHOW_ITEM = 304;
	private static final int HIDDEN_ITEM = 305;
	private String gameIconUrl;
	private String gameName;
	private String account;
	private String where;

	private AutoResizeListView gw_self_lv;

	private Button back;
	private CustomTitle customTitle;
	private TextView gw_tv_undone;
	private TextView gw_tv_done;
	private AsyncLoadImageView gw_self_game_icon;
	private TextView gw_tv_game_name;
	private TextView gw_tv_account;
	private TextView gw_tv_full;

	private Button bt_more;

	private RechargeHistoryAdapter historyAdapter_all;
	private RechargeHistoryAdapter historyAdapter_done;
	private RechargeHistoryAdapter historyAdapter_undone;

	/**
	 * Per-tab record lists. Index 0 of each is the same header object added in onCreate, so a list
	 * of size 1 means the tab has no records yet.
	 */
	private List<RechargeHistory> allRechargeHistories = new ArrayList<RechargeHistory>();

	private List<RechargeHistory> done_histories = new ArrayList<RechargeHistory>();
	private List<RechargeHistory> undone_histories = new ArrayList<RechargeHistory>();
	/**
	 * Points at the selected tab's list after a tab click, but parseHistory overwrites it with the
	 * page just parsed, which filterRechargeHistories then appends.
	 */
	private List<RechargeHistory> rechargeHistories;
	// 0 == all
	// 1 == done
	// 2 == nodone
	int status = 1;

	/**
	 * isExactly20_* says the tab's last page held exactly 20 records (or, after a click, that the
	 * tab has records) and gates the no-data toast. is*First marks a tab not yet requested.
	 * is*Exhausted keeps the footer hidden once an empty page or a failed response arrives.
	 */
	boolean isExactly20_done;
	boolean isExactly20_undone;
	boolean isExactly20_full;
	boolean isUndoneFirst = true;
	boolean isFullFirst = true;
	boolean isDoneFirst = true;
	boolean isDoneExhausted = false;
	boolean isUndoneExhausted = false;
	boolean isFullExhausted = false;
	/**
	 * Next start offset per tab, advanced by each parsed page's size; e.g. after pages of 20 and 7
	 * records the done tab's offset is 27.
	 */
	int startid_done;
	int startid_undone;
	int startid_full;

	private LinearLayout gw_ll_recharge_history_item_controller;

	/**
	 * Scroll position captured by onScroll and used to move the list after each redraw.
	 */
	private int visibleLastIndex;
	private int visibleItemCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("gw_recharge_history"));
		Intent intent = getIntent();
		gameIconUrl = intent.getStringExtra("gameIconUrl");
		gameName = intent.getStringExtra("gameName");
		account = intent.getStringExtra("account");
		where = intent.getStringExtra("where");
		initView();
		setListeners();
		// Header row shown as position 0 of every list; it holds column label text instead of
		// record values, and the same instance is shared by all three lists.
		RechargeHistory history = new RechargeHistory();
		history.setAmount(getText("gw_recharge_amount"));
		history.setOrderid(getText("gw_recharge_orderid"));
		history.setTime(getText("gw_recharge_time"));
		done_histories.add(history);
		undone_histories.add(history);
		allRechargeHistories.add(history);
		postMessage(POPUP_PROGRESS, getText("sending"));
		// Only the done tab (status 1) loads at start; clearing isDoneFirst keeps a later click on
		// that tab from requesting it again.
		sendRechargeHistoryTask(0, status);
		isDoneFirst = false;
	}

	private void initView() {
		gw_ll_recharge_history_item_controller = (LinearLayout) this
				.findView("gw_ll_recharge_history_item_controller");
		customTitle = (CustomTitle) findView("gw_self_custom_title");
		customTitle.showLeftButton();
		back = customTitle.getLeft_btn();
		back.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				ResourceUtil.getDrawableId(this, "back"),
				ResourceUtil.getDrawableId(this, "back"),
				ResourceUtil.getDrawableId(this, "back")));
		customTitle.setTitleValue(getStringId("gw_recharge_history"));
		gw_self_game_icon = (AsyncLoadImageView) findView("gw_self_game_icon");
		gw_tv_game_name = (TextView) findView("gw_tv_game_name");
		gw_tv_account = (TextView) findView("gw_tv_account");
		gw_self_lv = (AutoResizeListView) findView("gw_self_lv");
		gw_self_lv.setDivider(null);
		gw_self_game_icon.setImage(gameIconUrl, null, null);
		gw_tv_game_name.setText(gameName);
		// Long accounts are cut to 20 characters plus an ellipsis, e.g. a 25-character account
		// shows only its first 20.
		if (account.length() > 20) {
			gw_tv_account.setText(account.substring(0, 20) + "...");
		} else {
			gw_tv_account.setText(account);
		}
		gw_tv_full = (TextView) findView("gw_tv_full");
		gw_tv_done = (TextView) findView("gw_tv_done");
		gw_tv_undone = (TextView) findView("gw_tv_undone");
		// Done is the tab highlighted at start, matching the initial status of 1.
		setStateBackgroundById(gw_tv_done);
		// Load-more button built in code and attached as a list footer, so it sits after the last
		// row; its visibility is toggled later by the load-more messages.
		bt_more = new Button(this);
		bt_more.setVisibility(View.VISIBLE);
		bt_more.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		bt_more.setBackgroundResource(getDrawableId("gw_bg_bt_load_more"));
		bt_more.setTextColor(Color.WHITE);
		bt_more.setTextSize(18);
		bt_more.setText(getText("gw_load_more"));
		gw_self_lv.addFooterView(bt_more);
	}

	@Override
	public void onClick(View v) {
		// A tab click switches status, highlights the tab and either fetches its first page or
		// just redraws what it has cached.
		if (v.getId() == back.getId()) {
			onBackPressed();
		} else if (v.getId() == gw_tv_full.getId()) {
			status = 0;
			setStateBackgroundById(gw_tv_full);
			// Marks the tab as having records when its list holds more than the header, which
			// suppresses the no-data toast if a later request for it fails.
			if (allRechargeHistories.size() > 1) {
				isExactly20_full = true;
			} else {
				isExactly20_full = false;
			}
			rechargeHistories = allRechargeHistories;
			if (isFullFirst) {
				postMessage(POPUP_PROGRESS, getText("sending"));
				sendRechargeHistoryTask(0, status);
				isFullFirst = false;
			} else {
				postMessage(UPDATE_RECHARGE_HISTORY);
			}
		} else if (v.getId() == gw_tv_done.getId()) {
			status = 1;
			setStateBackgroundById(gw_tv_done);
			if (done_histories.size() > 1) {
				isExactly20_done = true;
			} else {
				isExactly20_done = false;
			}
			rechargeHistories = done_histories;
			if (isDoneFirst) {
				postMessage(POPUP_PROGRESS, getText("sending"));
				sendRechargeHistoryTask(0, status);
				isDoneFirst = false;
			} else {
				postMessage(UPDATE_RECHARGE_HISTORY);
			}
			// The done tab also hides the footer straight away when it holds only the header.
			if (done_histories.size() <= 1) {
				postMessage(HIDDEN_LOAD_MORE);
			}
		} else if (v.getId() == gw_tv_undone.getId()) {
			status = 2;
			setStateBackgroundById(gw_tv_undone);
			if (undone_histories.size() > 1) {
				isExactly20_undone = true;
			} else {
				isExactly20_undone = false;
			}
			rechargeHistories = undone_histories;
			if (isUndoneFirst) {
				postMessage(POPUP_PROGRESS, getText("sending"));
				sendRechargeHistoryTask(0, status);
				isUndoneFirst = false;
			} else {
				postMessage(UPDATE_RECHARGE_HISTORY);
			}
		} else if (v.getId() == bt_more.getId()) {
			// Load-more continues from the offset of the tab on screen, 20 records at a time.
			switch (status) {
			case 0:
				loadMore(startid_full, 20, status);
				break;
			case 1:
				loadMore(startid_done, 20, status);
				break;
			case 2:
				loadMore(startid_undone, 20, status);
				break;
			}

		}
	}

	private void setListeners() {
		back.setOnClickListener(this);
		gw_tv_full.setOnClickListener(this);
		gw_tv_done.setOnClickListener(this);
		gw_tv_undone.setOnClickListener(this);
		gw_self_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Only records the position; scrolling itself triggers no loading.
				RechargeHistoryActivity.this.visibleItemCount = visibleItemCount;
				// 计算最后可见条目的索引
				visibleLastIndex = (firstVisibleItem + visibleItemCount) - 1;

			}
		});
		bt_more.setOnClickListener(this);
	}

	private void loadMore(int startid, int count, int status) {
		// The label goes back to the load-more text when the next redraw message is handled.
		bt_more.setText(getText("gw_loading"));
		sendRechargeHistoryTask(startid, count, 1, status);

	}

	/**
	 * Highlights the given tab in red and darkens the other two; a view that is none of the three
	 * changes nothing.
	 */
	private void setStateBackgroundById(TextView view) {
		if (view == gw_tv_full) {
			gw_tv_full
					.setBackgroundResource(getDrawableId("gw_bg_recharge_history_red"));
			gw_tv_done.setBackgroundResource(getDrawableId("gw_bg_black"));
			gw_tv_undone.setBackgroundResource(getDrawableId("gw_bg_black"));
		} else if (view == gw_tv_done) {
			gw_tv_done
					.setBackgroundResource(getDrawableId("gw_bg_recharge_history_red"));
			gw_tv_full.setBackgroundResource(getDrawableId("gw_bg_black"));
			gw_tv_undone.setBackgroundResource(getDrawableId("gw_bg_black"));
		} else if (view == gw_tv_undone) {
			gw_tv_undone
					.setBackgroundResource(getDrawableId("gw_bg_recharge_history_red"));
			gw_tv_full.setBackgroundResource(getDrawableId("gw_bg_black"));
			gw_tv_done.setBackgroundResource(getDrawableId("gw_bg_black"));
		}
	}

	/**
	 * First-page shorthand: 20 records of type 1 from the given offset.
	 */
	private void sendRechargeHistoryTask(int startid, int status) {
		sendRechargeHistoryTask(startid, 20, 1,
				status);
	}

	private void sendRechargeHistoryTask(int startid, int count, int type,
			int status) {
		// The tag passed as the Task parameter comes back in handleTask and tells which tab the
		// response belongs to; publishing with initiator 1 routes the result to case 1 there.
		Task rechargeHistoryTask = new Task(null, C.RECHARGE_HISTORY_URL, null,
				RECHARGE_HISTORY + status, this);
		rechargeHistoryTask
				.setPostData(getRechargeHistoryParams(startid, count, type,
						status).getBytes());
		publishTask(rechargeHistoryTask, 1);
	}

	/**
	 * 充值记录请求参数
	 */

	private String getRechargeHistoryParams(int startid, int count, int type,
			int status) {
		// All values are sent as strings, with gameid fixed at "0"; e.g. a done-tab load-more from
		// offset 20 puts startid "20", count "20", type "1" and status "1" into the map.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gameid", "0");
		map.put("startid", startid + "");
		map.put("count", count + "");
		map.put("type", type + "");
		map.put("status", status + "");
		return RequestParamUtil.getInstance(this).getRequestParams(map);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs only for messages the base class did not handle and posts DISMISS_PROGRESS after
		// each of them; returning true marks every message as handled.
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			case SHOW_RECHARGE_HISTORY:
			case UPDATE_RECHARGE_HISTORY:
				switch (status) {
				case 0:
					// Redraw uses the tab on screen (this.status), not the tab that sent a
					// request. A list with only the header hides the footer and the
					// item-controller layout. Otherwise the tab's adapter is made once and reused;
					// it wraps the live list, so appended records show when it is set again.
					if (allRechargeHistories.size() > 1) {
						if (historyAdapter_all == null) {
							historyAdapter_all = new RechargeHistoryAdapter(
									allRechargeHistories);
						}
						gw_self_lv.setAdapter(historyAdapter_all);
						// 代表totalCount除以20的余数
						int dis = (allRechargeHistories.size() - 1) % 20;
						// 当totalCount除以20的余数大于0或者allRechargeHistories只有起始条目的时候,代表没有更多数据了
						if (dis > 0 || allRechargeHistories.size() == 1) {
							postMessage(HIDDEN_LOAD_MORE);
						} else {
							// A record count that is a multiple of 20 may mean more pages, unless
							// an empty page or error already marked the tab exhausted. E.g. 40
							// records give dis 0 and show the footer; 35 give dis 15 and hide it.
							if (!isFullExhausted) {
								postMessage(SHOW_LOAD_MORE);
							} else {
								postMessage(HIDDEN_LOAD_MORE);
							}
						}
						postMessage(SHOW_ITEM);
					} else {
						postMessage(HIDDEN_LOAD_MORE);
						postMessage(HIDDEN_ITEM);
					}
					break;
				case 1:
					if (done_histories.size() > 1) {
						if (historyAdapter_done == null) {
							historyAdapter_done = new RechargeHistoryAdapter(
									done_histories);
						}
						gw_self_lv.setAdapter(historyAdapter_done);

						// 用来计算是否有更多数据了,dis等于totalCount除以20的余数
						// 当dis大于0或者totalCount等于1的时候,代表没有更多数据了,隐藏按钮
						int dis = (done_histories.size() - 1) % 20;
						if (dis > 0 || done_histories.size() == 1) {
							postMessage(HIDDEN_LOAD_MORE);
						} else {
							if (!isDoneExhausted) {
								postMessage(SHOW_LOAD_MORE);
							} else {
								postMessage(HIDDEN_LOAD_MORE);
							}
						}
						postMessage(SHOW_ITEM);
					} else {
						postMessage(HIDDEN_LOAD_MORE);
						postMessage(HIDDEN_ITEM);
					}
					break;
				case 2:
					if (undone_histories.size() > 1) {
						if (historyAdapter_undone == null) {
							historyAdapter_undone = new RechargeHistoryAdapter(
									undone_histories);
						}
						gw_self_lv.setAdapter(historyAdapter_undone);
						// dis代表totalCount除以20的余数
						int dis = (undone_histories.size() - 1) % 20;
						if (dis > 0 || undone_histories.size() == 1) {
							postMessage(HIDDEN_LOAD_MORE);
						} else {
							if (!isUndoneExhausted) {
								postMessage(SHOW_LOAD_MORE);
							} else {
								postMessage(HIDDEN_LOAD_MORE);
							}
						}
						postMessage(SHOW_ITEM);
					} else {
						postMessage(HIDDEN_LOAD_MORE);
						postMessage(HIDDEN_ITEM);
					}
					break;
				}

				bt_more.setText(getText("gw_load_more"));
				// Jumps about one screen past the last visible row; e.g. with rows 10 to 17
				// visible (last index 17, count 8) row 24 is selected.
				gw_self_lv.setSelection((visibleLastIndex + visibleItemCount)-1);
				break;
			case HIDDEN_LOAD_MORE:
				bt_more.setVisibility(View.GONE);
				break;
			case SHOW_LOAD_MORE:
				bt_more.setVisibility(View.VISIBLE);
				break;
			case SHOW_ITEM:
				gw_ll_recharge_history_item_controller
						.setVisibility(View.VISIBLE);
				break;
			case HIDDEN_ITEM:
				gw_ll_recharge_history_item_controller
						.setVisibility(View.GONE);
				break;
			}
			postMessage(DISMISS_PROGRESS);
		}
		return true;
	}

	@Override
	public void handleTask(int initiator, Task task, int code) {
		super.handleTask(initiator, task, code);
		switch (initiator) {
		case 1:
			// Only byte-array payloads are decoded, using the platform default charset.
			if (task.getData() instanceof byte[]) {
				String data = new String((byte[]) task.getData());
				String tag = (String) task.getParameter();
				// The tag is the parameter given to the Task in sendRechargeHistoryTask, so only
				// responses for this screen are parsed here, each for the tab that asked for it.
				if (tag.startsWith(RECHARGE_HISTORY)) {
					parseHistory(data, Integer.parseInt(tag.substring(RECHARGE_HISTORY.length())));
				}
			}
			break;
		}
	}

	private void parseHistory(String data, int status) {
		// State 0 is a successful page; every other state is handled as the end of data. A null
		// result is ignored and posts nothing.
		Result result = DataManager.getInstance().validateResult(data);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				rechargeHistories = (List<RechargeHistory>) DataManager
						.getInstance().jsonParse(data, 825);
				// The page is filed under the tab that sent the request (status), even when another
				// tab is selected by the time the response arrives.
				switch (status) {
				case 0:
					// The offset advances by the page size, so the next request starts after the
					// last record received; an empty page marks the tab exhausted.
					startid_full += rechargeHistories.size();
					if (rechargeHistories.size() == 0) {
						isFullExhausted = true;
					}
					break;
				case 1:
					startid_done += rechargeHistories.size();
					if (rechargeHistories.size() == 0) {
						isDoneExhausted = true;
					}
					break;
				case 2:
					startid_undone += rechargeHistories.size();
					if (rechargeHistories.size() == 0) {
						isUndoneExhausted = true;
					}
					break;
				}

				// A page under 20 records means the server has no more for this tab.
				if (rechargeHistories.size() < 20) {
					postMessage(HIDDEN_LOAD_MORE);
				} else {
					postMessage(SHOW_LOAD_MORE);
				}
				// Must run after the assignment above, because it appends whatever
				// rechargeHistories now holds to the requesting tab's list.
				filterRechargeHistories(status);
				postMessage(UPDATE_RECHARGE_HISTORY);

				// 根据请求所属的状态更改对应的isExactly20_*的值
				switch (status) {
				case 0:
					// A full page lets a following failed request be treated as the end of data
					// rather than an empty tab, so no toast is shown then.
					if (rechargeHistories.size() == 20) {
						isExactly20_full = true;
					} else {
						isExactly20_full = false;
					}
					break;
				case 1:
					if (rechargeHistories.size() == 20) {
						isExactly20_done = true;
					} else {
						isExactly20_done = false;
					}
					break;
				case 2:
					if (rechargeHistories.size() == 20) {
						isExactly20_undone = true;

					} else {
						isExactly20_undone = false;
					}
					break;
				}
				postMessage(SHOW_ITEM);
				break;
			// Any non-zero state marks the tab that asked as exhausted.
			default:
				switch (status) {
				case 0:
					isFullExhausted = true;
					break;
				case 1:
					isDoneExhausted = true;
					break;
				case 2:
					isUndoneExhausted = true;
					break;
				}
				// The "no data" notice is for the tab on screen (this.status). It is shown only when
				// that tab's last page was not full. After a click, the flag is true whenever the
				// tab already holds records.
				switch (this.status) {
				case 0:
					if (!isExactly20_full) {
						postMessage(HIDDEN_ITEM);
						postMessage(POPUP_TOAST,
								getText("temp_havenot_data"));
					}
					break;
				case 1:
					if (!isExactly20_done) {
						postMessage(HIDDEN_ITEM);
						postMessage(POPUP_TOAST,
								getText("temp_havenot_data"));
					}
					break;
				case 2:
					if (!isExactly20_undone) {
						postMessage(HIDDEN_ITEM);
						postMessage(POPUP_TOAST,
								getText("temp_havenot_data"));
					}
					break;
				}
				// For every tab, a failed response hides the footer and dismisses the progress
				// dialog.
				postMessage(HIDDEN_LOAD_MORE);
				postMessage(DISMISS_PROGRESS);
				break;
			}
		}
	}

	/**
	 * Appends the parsed page to the given tab's list; other status values change nothing.
	 */
	private void filterRechargeHistories(int status) {
		switch (status) {
		case 0:
			allRechargeHistories.addAll(rechargeHistories);
			break;
		case 1:
			done_histories.addAll(rechargeHistories);
			break;
		case 2:
			undone_histories.addAll(rechargeHistories);
			break;
		}
	}

	/**
	 * Binds a tab's list, header row included, to the list view. The list is held by reference, so
	 * records appended to it elsewhere appear once the adapter is set again.
	 */
	class RechargeHistoryAdapter extends BaseAdapter {
		List<RechargeHistory> histories;

		public RechargeHistoryAdapter(List<RechargeHistory> histories) {
			this.histories = histories;
		}

		/**
		 * Appends to the held list, which is also the activity's tab list, and refreshes the view.
		 */
		public void addAll(List<RechargeHistory> histories) {
			this.histories.addAll(histories);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return histories.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item and a fixed id of 0; getView reads rows straight from histories.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// New rows are inflated with their three text views cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				view = View.inflate(RechargeHistoryActivity.this
						.getApplicationContext(), getLayoutId("item_recharge_history"),
						null);
				holder = new ViewHolder();
				holder.tv_amount = (TextView) view.findViewById(getId("gw_tv_recharge_money"));
				holder.tv_orderid = (TextView) view.findViewById(getId("gw_tv_orderid"));
				holder.tv_time = (TextView) view.findViewById(getId("gw_tv_recharge_time"));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			RechargeHistory history = histories.get(position);
			TextView tv_amount = holder.tv_amount;
			TextView tv_orderid = holder.tv_orderid;
			TextView tv_time = holder.tv_time;
			tv_orderid.setText(history.getOrderid());
			// the first row is the header
			if (position == 0) {
				tv_amount.setText(history.getAmount());
				tv_time.setText(history.getTime());
				tv_amount.setGravity(Gravity.CENTER);
				tv_orderid.setGravity(Gravity.CENTER);
				tv_time.setGravity(Gravity.CENTER);
			} else {
				// Record rows show the amount without decimals followed by the currency label, and
				// the time converted from seconds. Gravity is set on every bind because a recycled
				// view may come from the header row.
				tv_amount.setText(StringUtil.removeDecimal(history.getAmount()) + getText("money"));
				tv_time.setText(formatTime(history.getTime()));
				tv_amount.setGravity(Gravity.CENTER_HORIZONTAL);
				tv_orderid.setGravity(Gravity.CENTER_HORIZONTAL);
				tv_time.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			// Rows alternate backgrounds: even positions, the header included, are dark and odd
			// positions light.
			if (position % 2 == 1) {
				view.setBackgroundResource(getDrawableId("gw_bg_light_black"));
			} else {
				view.setBackgroundResource(getDrawableId("gw_bg_dark_black"));
			}
			return view;
		}
	}

	/**
	 * Caches a row's text views so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		TextView tv_orderid;
		TextView tv_amount;
		TextView tv_time;
	}

	// time is in seconds
	private static String formatTime(String time) {
		// Seconds are scaled to milliseconds, e.g. "90" becomes 90000 ms; a non-numeric time
		// throws NumberFormatException.
		return FORMAT.format(new Date(Long.parseLong(time) * 1000));
	}

	@Override
	public void onBackPressed() {
		// Returns to the user center when the where extra says the screen was opened from there;
		// any other or missing value goes back to the recharge screen.
		if("user_center".equals(where)){
			change2Target(
					MainActivityGroup.USER_CENTER,
					null, true, false);
		}else{
			changeStatesTo(MainActivityGroup.RECHARGE, null, false);
		}
	}
}
