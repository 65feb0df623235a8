/*
 * Runs the recharge screen. It fetches the payment modes and lets the user pick a mode and
 * channel. It then fetches the order form for that pick and submits an order. Each request is a
 * Task published with initiator 1 and a string tag; handleTask routes each reply by tag to a
 * parser, which stores the data in fields and posts a SHOW_* code, and handleMessage then redraws
 * views or starts the next request. Submitting chains send order, third-party address, then either
 * a direct result query or a web dialog whose callback queries the result, ending in showResult.
 * The selected codes, orderFrom, billings and rates are shared across these steps, so each step
 * relies on earlier replies having arrived.
 */
package net.prisafen.gameplatform.entry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.prisafen.gameplatform.application.data.BillingPoint;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.OrderBean;
import net.prisafen.gameplatform.application.data.OrderBilling;
import net.prisafen.gameplatform.application.data.OrderFromBean;
import net.prisafen.gameplatform.application.data.PaymentBean;
import net.prisafen.gameplatform.application.data.PaymentModeBean;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.adapter.PayChannelAdapter;
import net.prisafen.gameplatform.entry.adapter.PaymentModeAdapter;
import net.prisafen.gameplatform.entry.view.CustomDropDownView;
import net.prisafen.gameplatform.entry.view.CustomEditText;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import com.zalritra.appframework.utils.Logger;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.SharedPreferencesHelper;
import net.prisafen.gameplatform.util.StringUtil;
import net.prisafen.gameplatform.util.TimeUtil;

/**
 * Uses publishTask, postMessage, postWaitingDialog, handleMessage and handleTask from
 * ActivityPattern to drive the request and message loop described above.
 */
public class RechargeActivity extends ActivityPattern {

	private CustomTitle customTitle;
	private ListView lv_payment_mode;
	private PaymentBean payment;
	private PaymentModeAdapter mAdapter;
	/**
	 * Codes of the selected payment mode and channel. They start as the first mode's first channel
	 * and change on channel clicks; the form layout, the submit listener, the amount listener and
	 * getSendParams all branch on them.
	 */
	private String mModeCode,mChannelCode;
	/**
	 * Positions of the clicked mode and channel, read only by getOrderNumTask. They stay 0 until a
	 * channel is clicked, which matches the default pick of (0, 0).
	 */
	private int mModePos,mChannelPos;
	private LinearLayout ll_fill_in;
	private LinearLayout ll_input_card_number;
	private LinearLayout ll_input_card_pwd;
	private LinearLayout ll_method_select;
	private LinearLayout ll_money_select;
	private Button bt_submit;
	private TextView tv_recharge_money;
	private RadioButton rb_method_select;
	private RadioButton rb_money_select;
	private CustomEditText et_card_number;
	private CustomEditText et_card_password;
	private OrderFromBean orderFrom;
	private CustomDropDownView et_money_select;
	private CustomDropDownView et_method_select;
	private static final String TAG = "RechargeActivity";
    private int state;
	/**
	 * Message codes posted by the parsers once a reply is stored; handleMessage turns each into a
	 * view update or the next request.
	 */
	private static final int SHOW_PAYMENT = 200;
	private static final int SHOW_ORDER_FROM = 201;
	private static final int SHOW_ORDER_BILLING = 202;
	private static final int SHOW_ORDER_NEXT = 203;
	private static final int SHOW_ORDER_RESULT = 204;
    private static final int SHOW_THIRD_PAGE = 205;
	private static final int SHOW_ORDER_NUM = 206;
	/**
	 * Tags passed as the Task parameter; handleTask compares task.getParameter() with them to
	 * choose the parser, so each request kind needs its own distinct tag.
	 */
	private static final String ORDER_PAYMENT = "order_payment"; //返回支付方式
    private static final String ORDER_FROM = "order_form"; //返回用户账务详情
    private static final String ORDER_BILLING = "order_billing"; // 优惠计费点
    private static final String ORDER_NEXT = "order_next"; //登录账务详情
    private static final String ORDER_RESULT = "order_result"; //查询支付
    private static final String ORDER_THIRD = "order_third"; //查询支付地址
    // 账务参数
	private String pointkey;
	/**
	 * Index into billings of the product picked in the amount dropdown; the point listener reads
	 * that product's points, so it is reset to 0 whenever the billing dropdowns are refilled.
	 */
	private int productNum;
	private String productkey;
	private List<OrderBilling> billings;
	// 查询充值结果
	private String success;
	private String status;
	/**
	 * Amount sent for the service channel and for non-mycard modes. It starts as "0", takes the
	 * raw amount name (not the shown label) on selection, and is overwritten by the whole-number
	 * part of a queried result.
	 */
	private String amount;
	private String errMsg;
	private String order_number;
	private String error_msg;
	
	/**
	 * Third-party page address from the ORDER_THIRD reply; showThirdDialog loads it.
	 */
	private String url;
	private String client;
	private String trans;
	
	private InputMethodManager mInputManager;
	/**
	 * Game rate parts split on commas. amountShow appends index 1 after the amount, multiplies by
	 * index 2 and appends index 3 after the converted value.
	 */
	private String[] rates;
	/**
	 * The web dialog from the last showThirdDialog call; its own listeners read this field to
	 * close it.
	 */
	private CustomThirdDialog mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "recharge_channel"));
		// Default amount until a service amount is chosen or a result is read.
		amount="0";
		String session = SharedPreferencesHelper.getValue(this, "config",
				Context.MODE_PRIVATE, "session");
		// The stored session is handed to the request builder only when it is non-empty.
		if (session != null && !"".equals(session)) {
			RequestParamUtil.getInstance(this).setSession(session);
		}
		mInputManager=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		Logger.v(TAG, "server:"+SPHelper.getValue(this, "server_id"));
	    this.setView();
	    this.setListener();
	    // This waiting dialog is closed by the DISMISS_PROGRESS that handleTask posts when the
	    // payment reply arrives.
	    this.postWaitingDialog();
	    this.getPaymentTask();
	}

	@Override
	public boolean handleMessage(Message msg) {
	    // Codes reach this switch only when the base class returns false; true is returned either
	    // way.
	    if (!super.handleMessage(msg)) {
		    switch (msg.what) {
			    case SHOW_PAYMENT:
				    // The adapter is built only on the first payment reply. That first time also
				    // selects the first channel of the first mode and requests its order form, so
				    // the form appears without a click.
				    if (mAdapter == null) {
					     mAdapter = new PaymentModeAdapter((List<PaymentModeBean>) msg.obj);
					     lv_payment_mode.setAdapter(mAdapter);
					     // Both the mode list and the first mode's channel list must be non-empty
					     // here.
					     mModeCode = payment.getPaymentModes().get(0).getCode();
					     mChannelCode = payment.getPaymentModes().get(0).getChannels().get(0).getCode();
						 this.postWaitingDialog();
						 this.getOrderFromTask(0, 0);
					     mAdapter.setPayChannelItemClickListener(new PayChannelAdapter.IItemClickListener() {
							      // 点击Item 回调
						    @Override
							public void onClick(String code, int gPos, int cPos) {
								// A "secure" channel is refused before any field changes, so the
								// previous selection and form stay in place.
								if ("secure".equals(code)) {
									Toast.makeText(RechargeActivity.this, "暂不支持此支付渠道", Toast.LENGTH_SHORT).show();
								    return;
								}
									mModeCode = payment.getPaymentModes().get(gPos).getCode();
									mChannelCode = payment.getPaymentModes().get(gPos).getChannels().get(cPos).getCode();
									mModePos = gPos;
									mChannelPos = cPos;
									mAdapter.setSelectedPosition(gPos, cPos);
									RechargeActivity.this.postWaitingDialog();
									RechargeActivity.this.getOrderFromTask(gPos, cPos);
							  }
						});
				    } else {
					     mAdapter.notifyDataSetChanged();
				    }
				    // If the rate string is missing or splitting throws, fixed defaults with a
				    // multiplier of "1" are used.
				    try {
				    	rates=payment.getGameRate().split("\\,");
				    } catch (Exception e) {
						rates=new String[]{"1","人民币","1","游戏币"};
					}
						
				    break;
			    case SHOW_ORDER_FROM:
					
				  // Only mycard channels change the form layout here; for other modes the reply
				  // just enables submit below.
				  if ("mycard".equals(mModeCode)) {
				    if ("ingame".equals(mChannelCode)) { // 游戏内充值
						// With mold "1" the card number and password rows are shown; otherwise the
						// whole fill-in block is hidden and submit needs no typed input.
						if (orderFrom.getMold() != null
							    && "1".equals(orderFrom.getMold())) {
					           tv_recharge_money.setVisibility(View.GONE);
					           ll_method_select.setVisibility(View.GONE);
					           ll_money_select.setVisibility(View.GONE);
					           ll_input_card_number.setVisibility(View.VISIBLE);
					           ll_input_card_pwd.setVisibility(View.VISIBLE);
					           ll_fill_in.setVisibility(View.VISIBLE);
					     } else {
						         tv_recharge_money.setVisibility(View.GONE);
						         ll_method_select.setVisibility(View.GONE);
						         ll_money_select.setVisibility(View.GONE);
						         ll_input_card_number.setVisibility(View.GONE);
						         ll_input_card_pwd.setVisibility(View.GONE);
						         ll_fill_in.setVisibility(View.GONE);
					      }
					} else if ("billing".equals(mChannelCode)) { // 计费点充值
							tv_recharge_money.setVisibility(View.GONE);
							this.postWaitingDialog();
							this.getBillingTask();
					      
	                } else if ("service".equals(mChannelCode)) { // 服务卡充值
							tv_recharge_money.setVisibility(View.GONE);
							ll_method_select.setVisibility(View.GONE);
							ll_money_select.setVisibility(View.VISIBLE);
							ll_input_card_number.setVisibility(View.GONE);
							ll_input_card_pwd.setVisibility(View.GONE);
							ll_fill_in.setVisibility(View.VISIBLE);
							// The dropdown shows converted labels from amountShow, but amount
							// keeps the raw first amount name, which getSendParams sends.
							List<String> lists=amountShow(orderFrom.getAmountsName());
							et_money_select.setListData(lists);
							et_money_select.getSelect_text().setText(lists.get(0));
							amount=orderFrom.getAmountsName().get(0);
						}
				     }
				     // Submit starts disabled in setView and is enabled once an order form has
				     // been parsed.
				     if (orderFrom != null) {
					      bt_submit.setBackgroundResource(this.getDrawableId("common_red_button"));
					      bt_submit.setEnabled(true);
				     }
				     break;
			    case SHOW_ORDER_RESULT: // 显示充值结果 
				     this.showResult();
				     this.postMessage(DISMISS_PROGRESS);
				     break;
			   case SHOW_ORDER_BILLING:
				     // Fills both dropdowns from the first product and its first point and stores
				     // their keys, so a submit without any selection sends the first product and
				     // point keys. The billing list and the first product's points must not be
				     // empty.
				     ll_method_select.setVisibility(View.VISIBLE);
				     ll_money_select.setVisibility(View.VISIBLE);
				     ll_input_card_number.setVisibility(View.GONE);
				     ll_input_card_pwd.setVisibility(View.GONE);
				     ll_fill_in.setVisibility(View.VISIBLE);
				     et_money_select.setListData(this.getProductNames());
				     et_method_select.setListData(this.getPointNames(0));
				     et_money_select.getSelect_text().setText(billings.get(0).getProductName());
				     et_method_select.getSelect_text().setText(billings.get(0).getPoints().get(0).getPointDesc());
				     productkey=billings.get(0).getProductKey();
				     pointkey=billings.get(0).getPoints().get(0).getPointKey();
				     rb_method_select.setChecked(true);
                     rb_money_select.setChecked(true);
                     productNum=0;
				     break;
			   // The order was accepted; the next step asks for the third-party address of the
			   // cached order.
			   case SHOW_ORDER_NEXT: // 第一次提交执行
				     this.postWaitingDialog();
				     this.getOrderThirdTask();
				     break;					                   
			  case SHOW_THIRD_PAGE:
				     // Only the mycard mode is handled here. Mold "1" (card typed in the app)
				     // queries the result at once; other mycard channels open the page in a
				     // dialog.
				     if ("mycard".equals(mModeCode)) {
					     if (orderFrom.getMold() != null && "1".equals(orderFrom.getMold())) {
					         this.postWaitingDialog();
					         this.getOrderResultTask();
					     } else {
					         this.showThirdDialog();
					     }
				     }
				     break;
				// Reached after the ingame submit re-fetched the form; sendOrderTask then sends
				// the order built from the fresh orderFrom.
				case SHOW_ORDER_NUM:
					this.sendOrderTask();
					break;
			  default:
				   Logger.w(TAG, "handleMessage", "error msg.what=" + msg.what);
				   break;
		   }
		}

		return true;
	}
	
	/**
	 * Binds views by resource name; the fill-in block starts hidden and submit stays disabled
	 * until an order form arrives.
	 */
	private void setView() {
		customTitle = (CustomTitle) findView("custom_title");
		customTitle.setTitleValue(ResourceUtil.getStringId(this, "gw_user_center_recharge"));
		customTitle.showLeftButton();
		customTitle.getLeft_btn().setBackgroundResource(ResourceUtil.getDrawableId(this, "back"));
		lv_payment_mode = (ListView) findView("lv_payment_mode");
		tv_recharge_money = (TextView) findView("tv_recharge_money");
        ll_fill_in = (LinearLayout) findView("ll_fill_in");
        ll_fill_in.setVisibility(View.GONE);
		ll_input_card_number = (LinearLayout) findView("ll_input_card_number");
		ll_input_card_pwd = (LinearLayout) findView("ll_input_card_pwd");
		ll_money_select = (LinearLayout) findView("ll_money_select");
		ll_method_select = (LinearLayout) findView("ll_method_select");
		et_card_number = (CustomEditText) findView("et_card_number");
		et_card_password = (CustomEditText) findView("et_card_password");
		et_money_select = (CustomDropDownView) findView("et_money_select");
		et_method_select = (CustomDropDownView) findView("et_method_select");
		rb_money_select = (RadioButton) findView("rb_money_select");
		rb_method_select = (RadioButton) findView("rb_method_select");
		bt_submit = (Button) findView("bt_submit");
		bt_submit.setEnabled(false);
	}
	
	private void setListener() {
	    // Opening either dropdown also checks its radio button.
	    et_money_select.getDropdown().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_money_select.showDialog();
				if (!rb_money_select.isChecked()) {
					rb_money_select.setChecked(true);
                 }
			}
       });
	   et_method_select.getDropdown().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_method_select.showDialog();
				 if (!rb_method_select.isChecked()) {
					rb_method_select.setChecked(true);
				 }
			}
       });
	   et_method_select.setOnClickItemListener(new CustomDropDownView.ClickItemListener() {
			
			@Override
			public void onClickItem(int position) {
			    // Indexes by productNum, so the point belongs to the product last picked. Example:
			    // product 2 picked, then point 1 clicked, gives the key of billings[2].points[1].
			    pointkey=billings.get(productNum).getPoints().get(position).getPointKey();
			    Logger.d(TAG, "select  pointkey = "+pointkey);
		     }
	   });
	   et_money_select.setOnClickItemListener(new CustomDropDownView.ClickItemListener() {
			
			@Override
			public void onClickItem(int position) {
				// One dropdown serves several channels: for billing it picks a product and resets
				// the points to that product's first; for service it sets the raw amount; for
				// ingame it does nothing.
				if ("mycard".equals(mModeCode)) {
					if ("ingame".equals(mChannelCode)) {
						return;
					}else if ("billing".equals(mChannelCode)) {
						productNum=position;
						et_method_select.setListData(getPointNames(position));
						et_method_select.getSelect_text().setText(billings.get(position).getPoints().get(0).getPointDesc());
						productkey=billings.get(position).getProductKey();
						pointkey=billings.get(position).getPoints().get(0).getPointKey();
						rb_method_select.setChecked(true);
					}else if ("service".equals(mChannelCode)) {
						amount=orderFrom.getAmountsName().get(position);
					}
				}
			 }
	    });
		customTitle.getLeft_btn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RechargeActivity.this.finish();
			}
		});
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ingame re-fetches the form before sending, checking the typed card first when
				// mold is "1"; billing, service and other modes send at once.
				if ("mycard".equals(mModeCode)) {
					if ("ingame".equals(mChannelCode)) {
						if (orderFrom.getMold() == null
							    || !"1".equals(orderFrom.getMold())
							    || checkAllowed()) {
							RechargeActivity.this.postWaitingDialog();
					        // This asks for the selected mode and channel again. It reuses the
					        // order-from URL under the "order_num" tag, so the reply goes to
					        // parserOrderNum, which submits the order instead of redrawing the
					        // form.
					        RechargeActivity.this.getOrderNumTask(mModePos, mChannelPos);
						}
					} else if ("billing".equals(mChannelCode)) {
						RechargeActivity.this.sendOrderTask();
					} else if ("service".equals(mChannelCode)) {
						RechargeActivity.this.sendOrderTask();
					}
				} else {
					RechargeActivity.this.sendOrderTask();
				}
			}
		});
	}
	/**
	 * Checks card number and password in order and shows the message of the first failing rule;
	 * returns true only when every rule passes. The number is trimmed before the empty check, the
	 * password is not.
	 */
	protected boolean checkAllowed() {
		boolean allow = false;
		if (TextUtils.isEmpty(et_card_number.getText().trim()))
			showMsg(getStringId("gw_cardNum_empty_notice"));
		else if (TextUtils.isEmpty(et_card_password.getText()))
			showMsg(getStringId("gw_cardPwd_empty_notice"));
		else if (StringUtil.checkChinese(et_card_number.getText().trim()) || !StringUtil.checkNumberAndLetter(et_card_number.getText())) //英文
			showMsg(getStringId("gw_cardNum_chinese_notice"));
		else if (StringUtil.checkChinese(et_card_password.getText().trim()) || !StringUtil.checkNumberAndLetter(et_card_password.getText())) //英文
			showMsg(getStringId("gw_cardPwd_chinese_notice"));
		else if (!StringUtil.checkCharacterNum(et_card_number.getText().trim())
				|| !StringUtil.checkCharacterNum(et_card_password.getText().trim())) {
			showMsg(getStringId("gw_cardNum_incorrect_notice"));
		} else 
			allow = true;
		return allow;
	}
	
	// 请求支付方式列表
	private void getPaymentTask() {
		Task task = new Task(null, C.ORDER_PAYMENT_URL, null, ORDER_PAYMENT, this); // 返回支付方式
		task.setPostData(getPaymentParams().getBytes());
		this.publishTask(task, 1);
	}
	/**
	 * The payment list is requested with gameid "0".
	 */
	private String getPaymentParams() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("gameid", "0");
		return RequestParamUtil.getInstance(this).getRequestParams(hashMap);
	}

	// 支付选项回调，获取到orderbean
	private void getOrderFromTask(int gPos, int cPos) {
		Task task = new Task(null, C.ORDER_FROM_URL, null, ORDER_FROM, this);
		task.setPostData(getOrderFromParams(gPos, cPos).getBytes());
		this.publishTask(task, 1);
	}
    private void getOrderNumTask(int gPos, int cPos) {
		Task task = new Task(null, C.ORDER_FROM_URL, null, "order_num", this);
		task.setPostData(getOrderFromParams(gPos, cPos).getBytes());
		this.publishTask(task, 1);
	}
	/**
	 * Looks up the ids of the mode at gPos and its channel at cPos; payment must already be parsed
	 * and both positions must be in range.
	 */
	private String getOrderFromParams(int gPos, int cPos) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("payid", payment.getPaymentModes().get(gPos).getId());
		hashMap.put("channelid", payment.getPaymentModes().get(gPos).getChannels().get(cPos).getId());
		return RequestParamUtil.getInstance(this).getRequestParams(hashMap);
	}
   
	// 充值结果显示
	private void showResult() {
		// Inflates a fresh view each call and shows one of three panels by status: "7" or "8"
		// success, "1" waiting, anything else, null included, failed. The failed panel shows
		// errMsg when non-empty, otherwise the msg field.
		View view=View.inflate(this, ResourceUtil.getLayoutId(this,"gw_order_result_view"), null);
		TextView tv_third_result=(TextView) view.findViewById(ResourceUtil.getId(this, "tv_third_result"));
		LinearLayout ll_recharge_success=(LinearLayout) view.findViewById(ResourceUtil.getId(this, "ll_recharge_success"));
		LinearLayout ll_recharge_failed=(LinearLayout) view.findViewById(ResourceUtil.getId(this, "ll_recharge_failed"));
		TextView tv_recharge_failed_ordernum=(TextView) view.findViewById(ResourceUtil.getId(this, "tv_recharge_failed_ordernum"));
		TextView tv_recharge_failed_course=(TextView) view.findViewById(ResourceUtil.getId(this, "tv_recharge_failed_course"));
		LinearLayout ll_recharge_wait=(LinearLayout) view.findViewById(ResourceUtil.getId(this, "ll_recharge_wait"));
		TextView tv_recharge_wait_ordernum=(TextView) view.findViewById(ResourceUtil.getId(this, "tv_recharge_wait_ordernum"));	
		if ("7".equals(status) || "8".equals(status)) {
			tv_third_result.setText(ResourceUtil.getStringId(this, "gw_third_result_success"));
			ll_recharge_success.setVisibility(View.VISIBLE);
			ll_recharge_failed.setVisibility(View.GONE);
			ll_recharge_wait.setVisibility(View.GONE);
		}else if ("1".equals(status)) {
			tv_third_result.setText(ResourceUtil.getStringId(this, "gw_third_result_wait"));
			ll_recharge_success.setVisibility(View.GONE);
			ll_recharge_failed.setVisibility(View.GONE);
			ll_recharge_wait.setVisibility(View.VISIBLE);	
			tv_recharge_wait_ordernum.setText(BeanFactory.get(CacheKey.Bean.ORDER,OrderBean.class).getOrder_number());
		}else {
			tv_third_result.setText(ResourceUtil.getStringId(this, "gw_third_result_failed"));
			ll_recharge_success.setVisibility(View.GONE);
			ll_recharge_failed.setVisibility(View.VISIBLE);
			ll_recharge_wait.setVisibility(View.GONE);
			tv_recharge_failed_ordernum.setText(BeanFactory.get(CacheKey.Bean.ORDER,OrderBean.class).getOrder_number());
			if (errMsg != null && !"".equals(errMsg)) {
				tv_recharge_failed_course.setText(errMsg);
			}else {
				tv_recharge_failed_course.setText(error_msg);
			}
		    
		}
		// A dialog is shown for every status except "1"; its button only closes it.
		if (!"1".equals(status)) {
			 new AlertDialog.Builder(this)
				  .setView(view)
				  .setPositiveButton(this.getStringId("determine"), new DialogInterface.OnClickListener() {
					 @Override
							public void onClick(DialogInterface dialog, int which) {
			                    return;		
				       }
			        }).show();
		}
	
	}
	
	
	private void showThirdDialog() {
		mDialog = new CustomThirdDialog(this, ResourceUtil.getStyleId(this, "my_dialog"));
        // Back closes the dialog through this key listener, as the dialog is made non-cancelable
        // below.
        mDialog.setThirdUrl(url).setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
				    if (keyCode == KeyEvent.KEYCODE_BACK) {
					    System.out.println("back被按下...");
					    if(dialog!=null) dialog.dismiss(); // 返回键关闭对话框
					    handled = true;
				     }
				    return handled;
				}
		});
        mDialog.setClickCloseListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDialog.isShowing()){
						mDialog.dismiss();
					}
				}
		}).setOnThirdListener(new CustomThirdDialog.OnThirdListener() {

				@Override
				public void onNeedResult(String url) {
					if(mDialog.isShowing()){
						mDialog.dismiss();
					}
					RechargeActivity.this.postWaitingDialog();
					RechargeActivity.this.getOrderResultTask();
				}
		}).setPageListener(new CustomThirdDialog.PageListener() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					RechargeActivity.this.postWaitingDialog();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Each page load posts the waiting dialog when it starts, and DISMISS_PROGRESS
					// when it finishes, the same code handleTask posts after every reply.
					RechargeActivity.this.postMessage(DISMISS_PROGRESS);
				}
		}).setCancelable(false);
        mDialog.show();
	}

	// 发送账务的请求网络参数
	private void getBillingTask() {
		Task task = new Task(null, C.ORDER_BILLING_URL, null, ORDER_BILLING, this);
		// Billing points need no extra fields, so null is passed to the request builder.
		task.setPostData(RequestParamUtil.getInstance(this).getRequestParams(null).getBytes());
		this.publishTask(task, 1);
	}

	@Override
	public void handleTask(int initiator, Task task, int operation) {
		super.handleTask(initiator, task, operation);
		// DISMISS_PROGRESS is posted after every finished task, whatever its tag.
		this.postMessage(DISMISS_PROGRESS);
		switch (initiator) {
			case 1:
				// Only byte-array replies are parsed; the tag picks the parser and an unknown tag
				// is ignored.
				if (task.getData() instanceof byte[]) {
					String result = new String((byte[]) task.getData());
					Logger.v(TAG, "handleTask", "tag=" + ((String) task.getParameter()));
					if (((String) task.getParameter()).equals(ORDER_PAYMENT)) {
						this.parserPayment(result);
					} else if (((String) task.getParameter()).equals(ORDER_FROM)) {
						this.parserOrderFrom(result);
					} else if (((String) task.getParameter()).equals(ORDER_BILLING)) {
						this.parserOrderBilling(result);
					} else if (((String) task.getParameter()).equals(ORDER_NEXT)) {
						this.parserOrderNext(result);
					} else if (((String) task.getParameter()).equals(ORDER_THIRD)) {
						this.parserOrderThird(result);
					} else if (((String) task.getParameter()).equals(ORDER_RESULT)) {
						this.parserOrderResult(result);
					}  else if (((String) task.getParameter()).equals("order_num")) {
						this.parserOrderNum(result);
					}
				}
				break;
			default:
				break;
		}
	}
	
		/**
     * 账务详情返回
     */
    private void parserOrderNum(String oData) {
	   // Parses the same form type as parserOrderFrom but posts SHOW_ORDER_NUM, so the fresh form
	   // is sent rather than redrawn. A parse or status error is swallowed and nothing is posted;
	   // a null result also posts nothing.
	   Result result = DataManager.getInstance().validateResult(oData);
	   if (result != null) {
		  switch (result.getState()) {
		     case 0:
			    try {
				    orderFrom = (OrderFromBean) DataManager.getInstance().jsonParse(oData, 821);
				    state=Integer.parseInt(orderFrom.getStatus().trim());
				    this.postMessage(SHOW_ORDER_NUM);
				   } catch (Exception e) {	
			  } 
			 break;
			default:
			    this.postMessage(POPUP_TOAST, result.getMessage());
			    break;
		    }
	   }
    }
	/**********查询充值结果返回*********/
	private void parserOrderResult(String oData) {
		// On state 0 stores the result fields and cuts amount to its whole part, e.g. "150.00"
		// becomes "150". A non-zero state still posts SHOW_ORDER_RESULT, so showResult uses
		// whatever status the field last held.
		Result result = DataManager.getInstance().validateResult(oData);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				Map<String, String> map = (Map<String, String>) DataManager
						.getInstance().jsonParse(oData,
								824);
				success = map.get("success");
				status = map.get("status").trim();
				amount = map.get("amount").trim();
				if (amount.contains(".")) {
					amount=amount.split("\\.")[0];
				}
				errMsg = map.get("errMsg");
				order_number = map.get("order_number");
				error_msg = map.get("msg");
				Logger.v(TAG, "parserOrderResult", "errMsg=" + errMsg + ", error_msg=" + error_msg);
				this.postMessage(SHOW_ORDER_RESULT);
				break;
			default:
				this.postMessage(SHOW_ORDER_RESULT);
				break;
			}
		}
       this.postMessage(DISMISS_PROGRESS);
	}
	/**第一次提交返回*/
	private void parserOrderNext(String oData) {
		Result result = DataManager.getInstance().validateResult(oData);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// The parsed value is not kept here; getOrderThirdParams and getOrderResultParams
				// read the order number from the cached ORDER bean.
				DataManager.getInstance().jsonParse(oData, 822);
				this.postMessage(SHOW_ORDER_NEXT);
				break;
			default:
				this.postMessage(POPUP_TOAST, result.getMessage());
				break;
			}
		}
	}
	/********第一次提交支付返回的第三方地址**********/
	private void parserOrderThird(String oData) {
		Logger.v(TAG, "parserOrderThird", "返回数据："+oData);
		Result result = DataManager.getInstance().validateResult(oData);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				Map<String, String> map = (Map<String, String>) DataManager
						.getInstance().jsonParse(oData,
								823);
				// url is what showThirdDialog loads.
				url = map.get("url");
				client = map.get("client");
				trans = map.get("trans");
				this.postMessage(SHOW_THIRD_PAGE);
				break;
			default:
				this.postMessage(POPUP_TOAST, result.getMessage());
				break;
			}
		}
	}
	
	// 计费点返回
	private void parserOrderBilling(String oData) {
		Result result = DataManager.getInstance().validateResult(oData);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// Stores the billing list read by the dropdowns, the point listener and
				// SHOW_ORDER_BILLING, which uses its first entry.
				billings = (List<OrderBilling>) DataManager.getInstance().jsonParse(oData, 838);
				this.postMessage(SHOW_ORDER_BILLING);
				break;
			default:
				this.postMessage(POPUP_TOAST, result.getMessage());
				break;
			}
		}
	}

	// 返回用户账务详情
	private void parserOrderFrom(String oData) {
		Result result = DataManager.getInstance().validateResult(oData);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				try {
					// Replaces orderFrom, which the form layout, the submit branches and
					// getSendParams read; a parse or status error is swallowed and no message is
					// posted.
					orderFrom = (OrderFromBean) DataManager.getInstance().jsonParse(oData, 821);
					state=Integer.parseInt(orderFrom.getStatus().trim());
					this.postMessage(SHOW_ORDER_FROM);
				} catch (Exception e) {
				}
				break;
			default:
				this.postMessage(POPUP_TOAST, result.getMessage());
				break;
			}
		}
	}

	/**
	 * 支付方式返回
	 */
	private void parserPayment(String oData) {
		Result result = DataManager.getInstance().validateResult(oData);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// payment is kept for later position lookups; its mode list goes to SHOW_PAYMENT
				// as msg.obj.
				payment = (PaymentBean) DataManager.getInstance().jsonParse(
						oData, 819);
				this.postMessage(SHOW_PAYMENT, payment.getPaymentModes());
			    break;
			default:
				this.postMessage(POPUP_TOAST,
						result.getMessage());
				break;
			 }
		}
	}

	/**
	 * Returns one name per product in billings order, or null when billings is unset.
	 */
	private List<String> getProductNames() {
		List<String> list=new ArrayList<String>();
		if (this.billings == null) {
			list = null;
		} else {
			for (int i = 0; i < this.billings.size(); i++) {
				list.add(this.billings.get(i).getProductName());
			}
		}
		return list;
	}
	/**
	 * Returns the point descriptions of product po, or null when it has no point list; po must be
	 * a valid index.
	 */
	private List<String> getPointNames(int po) {
		List<String> list=new ArrayList<String>();
		List<BillingPoint> points = this.billings.get(po).getPoints();
		if (points == null) {
			list = null;
		} else {
			for (int i = 0; i < points.size(); i++) {
				list.add(points.get(i).getPointDesc());
			}
		}
		return list;
	}
	
	/*********发送账务详情提交充值********/
	private void sendOrderTask() {
		// Posts its own waiting dialog, so callers need not.
		this.postWaitingDialog();
		Task task = new Task(null, C.SEND_ORDER_URL, null, ORDER_NEXT, this);
		task.setPostData(getSendParams().getBytes());
		this.publishTask(task, 1);
	}
	/**
	 * Builds the order from orderFrom plus channel-specific fields. For mycard, ingame and billing
	 * send amount "0", billing sends product and point keys as cardno and cardkey, and service
	 * sends blank card fields; other modes send amount and the typed card fields.
	 */
	private String getSendParams() {
	 	HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("payid", orderFrom.getPayid());
		hashMap.put("channelid", orderFrom.getChannelid());
		hashMap.put("captcha", orderFrom.getCaptchaurl());
		if ("mycard".equals(mModeCode)) {
			if ("ingame".equals(mChannelCode)) {
				hashMap.put("amount", "0");
			} else if ("billing".equals(mChannelCode)) {
				hashMap.put("amount", "0");
			} else if ("service".equals(mChannelCode)) {
				hashMap.put("amount", amount);
			}
		} else {
			hashMap.put("amount", amount);
		}
		hashMap.put("gameid", orderFrom.getGameid());
		hashMap.put("mobile", "");
		hashMap.put("orderNumber", orderFrom.getOrderNumber());
		hashMap.put("timestamp", TimeUtil.getTimeStamp()+"");
		hashMap.put("mail", SPHelper.getValue(this, "gw_account", ""));
		hashMap.put("serverid", SPHelper.getValue(this, "server_id"));		
		if ("mycard".equals(mModeCode)) {
			if ("ingame".equals(mChannelCode)) {
				hashMap.put("cardno", et_card_number.getText());
				hashMap.put("cardkey", et_card_password.getText());
			} else if ("billing".equals(mChannelCode)) {
					hashMap.put("cardno", productkey);
					hashMap.put("cardkey", pointkey);
			    } else if ("service".equals(mChannelCode)) {
				    hashMap.put("cardno", "");
				    hashMap.put("cardkey", "");
                 }
		} else {
			hashMap.put("cardno", et_card_number.getText());
			hashMap.put("cardkey", et_card_password.getText());
		}
		hashMap.put("country", StringUtil.getSimCountryCode(this));
		hashMap.put("gameuserid",C.RECHARGE_STR_GAMEUSERID);
		hashMap.put("gameextend",C.RECHARGE_STR_GAMEEXTEND);
		return RequestParamUtil.getInstance(this).getRequestParams(hashMap);
	}
	/*****获取第三方支付地址**********************/
	private void getOrderThirdTask() {
		Task task = new Task(null, C.ORDER_THIRD_URL, null, ORDER_THIRD, this);
		task.setPostData(this.getOrderThirdParams().getBytes());
		this.publishTask(task, 1);
	}
	private String getOrderThirdParams() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The order number comes from the cached ORDER bean; this request is made from
		// SHOW_ORDER_NEXT, after the send-order reply was parsed.
		hashMap.put("orderid", BeanFactory.get(CacheKey.Bean.ORDER,OrderBean.class).getOrder_number());
		return RequestParamUtil.getInstance(this).getRequestParams(hashMap);
	}
	
	/*********请求充值结果********/
	private void getOrderResultTask() {
		Task task = new Task(null, C.ORDER_RESULT_URL, null, ORDER_RESULT, this);
		task.setPostData(this.getOrderResultParams().getBytes());
		this.publishTask(task, 1);
	} 
	/**
	 * Uses the same cached order number as getOrderThirdParams.
	 */
	private String getOrderResultParams() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("orderid", BeanFactory.get(CacheKey.Bean.ORDER,OrderBean.class).getOrder_number());
		return RequestParamUtil.getInstance(this).getRequestParams(hashMap);
	}

	/**
	 * Labels each amount with its converted value rounded half up. Example: "150" with rates[2]
	 * "1.5" gives 150*1.5+0.5 = 225.5, cast to 225, so "150 <rates[1]> = 225 <rates[3]>". Each
	 * entry must parse as an integer.
	 */
	private List<String> amountShow(List<String> list) {
		List<String> ls=new ArrayList<String>();
		for (String string : list) {
			ls.add(string+" "+rates[1]+" = "+(int)((Integer.parseInt(string)*Float.parseFloat(rates[2]))+0.5f)+" "+rates[3]);
		}
		return ls;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes true to the platform's setOrientation when the screen is destroyed.
		GWPlatform.getInstance().setOrientation(true);
	}
	
}
