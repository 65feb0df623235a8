/*
 * Shows the order to be confirmed and, when the user presses next, takes the order forward. The
 * game icon, name and account come from the cached PaymentBean, the amount and server name come
 * from C.ORDER_BUNDLE, and the order number comes from the cached OrderBean. For modeid "yeepay"
 * the order number is posted to ORDER_THIRD_URL; a response with state 0 schedules
 * ORDER_SUBMIT_COMPLETE, which dismisses the progress dialog and opens the payment result. Any
 * other modeid moves straight to the ORDERTHIRD screen.
 */
package net.prisafen.gameplatform.entry;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.OrderBean;
import net.prisafen.gameplatform.application.data.PaymentBean;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.AsyncLoadImageView;
import net.prisafen.gameplatform.entry.view.CustomEditText;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;

/**
 * Confirm step of an order. It reads the beans stored under CacheKey.Bean.ORDER and PAYMENT and
 * the amount from C.ORDER_BUNDLE, and all of them must be filled before this screen starts.
 */
public class OrderConfirmActivity extends ActivityPattern 
{

    private CustomTitle customTitle;
    
    private Button back;
    
    private Button next;
    
    private CustomEditText et_verification_code;
    
    private OrderBean orderBean;
    
    /**
     * 支付金额
     */
    private String payMoney;
    
    /**
     * Message code for the delayed switch to the payment result; onDestroy clears it by this
     * value.
     */
    private final int ORDER_SUBMIT_COMPLETE = 200; 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "order_confirm"));
        // Both cached values are read once here, so a later change to the cache does not reach
        // this screen.
        orderBean = BeanFactory.get(CacheKey.Bean.ORDER, OrderBean.class);
        payMoney = C.ORDER_BUNDLE.getString("confirm_payMoney");
        setView();
        setListener();
    }

    private void setView()
    {
        customTitle = (CustomTitle)findViewById(ResourceUtil.getId(this, "custom_title"));
        customTitle.setTitleValue(ResourceUtil.getStringId(this, "order_confirm"));
        customTitle.showLeftButton();
        back = customTitle.getLeft_btn();
        // The same drawable is used for all three states, so the back button looks the same when
        // pressed.
        back.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this, ResourceUtil.getDrawableId(this, "back"),
                ResourceUtil.getDrawableId(this, "back"),
                ResourceUtil.getDrawableId(this, "back")));
        next = (Button)findViewById(ResourceUtil.getId(this, "next"));
        next.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this, ResourceUtil.getDrawableId(this, "common_red_button"),
                ResourceUtil.getDrawableId(this, "common_button_selected"),
                ResourceUtil.getDrawableId(this, "common_button_selected")));
        PaymentBean payment = BeanFactory.get(CacheKey.Bean.PAYMENT, PaymentBean.class);
        AsyncLoadImageView game_icon = (AsyncLoadImageView)findViewById(ResourceUtil.getId(this, "game_icon"));
        game_icon.setImage(payment.getGameIcon(), null, null);
        TextView game_name = (TextView)findViewById(ResourceUtil.getId(this, "game_name"));
        game_name.setText(payment.getGameName());
        TextView game_user = (TextView)findViewById(ResourceUtil.getId(this, "game_user"));
        game_user.setText(payment.getEmail());
        //总金额
        TextView gw_tv_total_money = (TextView)findViewById(ResourceUtil.getId(this, "total_money"));
        gw_tv_total_money.setText(payMoney);
        
        et_verification_code = (CustomEditText)findViewById(ResourceUtil.getId(this, "et_verification_code"));
        // Limits the verification code input to a numeric keyboard.
        et_verification_code.getInput().setInputType(InputType.TYPE_CLASS_NUMBER);
        //屏蔽充值窗口
        LinearLayout gw_ll_recharge_title = (LinearLayout)findViewById(ResourceUtil.getId(this, "gw_ll_recharge_title"));
        // The recharge title, new-charge info and separator are hidden, and the second pay-money
        // row is shown in their place.
        gw_ll_recharge_title.setVisibility(View.GONE);
        LinearLayout gw_ll_new_charge_info = (LinearLayout)findViewById(ResourceUtil.getId(this, "gw_ll_new_charge_info"));
        gw_ll_new_charge_info.setVisibility(View.GONE);
        findViewById(ResourceUtil.getId(this, "gwid_separate_line")).setVisibility(View.GONE);
        LinearLayout gw_ll_pay_money2 = (LinearLayout)findViewById(ResourceUtil.getId(this, "gw_ll_pay_money2"));
        gw_ll_pay_money2.setVisibility(View.VISIBLE);
        
        TextView gw_tv_pay_money_content2 = (TextView)findViewById(ResourceUtil.getId(this, "gw_tv_pay_money_content2"));
        String rmb_sign = getString(ResourceUtil.getStringId(this, "rmb_sign"));
        // For example, a payMoney of "10" is shown as the rmb_sign string, a space, then "10".
        gw_tv_pay_money_content2.setText(rmb_sign + " " + payMoney);
        TextView gw_tv_game_server_content = (TextView)findViewById(ResourceUtil.getId(this, "gw_tv_game_server_content"));
        String gameServer = C.ORDER_BUNDLE.getString("gameServerName");
        // A missing server name is shown as empty text.
        if (gameServer == null)
        {
            gameServer = "";
        }
        gw_tv_game_server_content.setText(gameServer);
    }
    
    private void setListener()
    {
        back.setOnClickListener(this);
        next.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        if (v.getId() == back.getId())
        {
            back();
        }
        else if (v.getId() == next.getId())
        {
            // modeid is the extra that MainActivityGroup puts in from the map passed with
            // ORDERCONFIRM.
            String modeId = getIntent().getStringExtra("modeid");
            if ("yeepay".equals(modeId))
            {
                // The progress dialog stays up until ORDER_SUBMIT_COMPLETE dismisses it.
                postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "sending")));
                getOrderThirdTask();
            }
            else 
            {
                changeStatesTo(MainActivityGroup.ORDERTHIRD, null, true);
            }
        }
    }
    
    private void getOrderThirdTask()
    {
        Task task = new Task(null, C.ORDER_THIRD_URL, null, null, this);
        task.setPostData(getOrderThirdParams().getBytes());
        // Initiator 1 routes the response to the case 1 branch of handleTask.
        publishTask(task, 1);
    }
    
    private String getOrderThirdParams()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderid", orderBean.getOrder_number());
        return RequestParamUtil.getInstance(this).getRequestParams(params);
    }
    
    @Override
    public void handleTask(int initiator, Task task, int operation)
    {
        super.handleTask(initiator, task, operation);
        switch(initiator)
        {
            case 1:
                // Only a byte array response is parsed; it is decoded with the platform default
                // charset.
                if (task.getData() instanceof byte[])
                {
                    String result = new String((byte[] )task.getData());
                    parserOrderThird(result);
                }
                break;
        }
    }
    
    private void parserOrderThird(String params)
    {
        // Only state 0 is acted on here; any other state or a null result gets no handling in this
        // method.
        Result result = DataManager.getInstance().validateResult(params);
        if (result != null)
        {
            switch(result.getState())
            {
                case 0:
                    // Waits 2000 before the switch, during which the progress dialog stays
                    // visible.
                    postDelay(ORDER_SUBMIT_COMPLETE, 2000);
                    break;
            }
        }
    }
    
    @Override
    public boolean handleMessage(Message msg)
    {
        // Our codes are handled only when the base class did not handle the message; true is
        // returned either way.
        if (!super.handleMessage(msg))
        {
            switch(msg.what)
            {
                case ORDER_SUBMIT_COMPLETE:
                    postMessage(DISMISS_PROGRESS);
                    // The Map is built as a HashMap, which the PAYMENTRESULT case in
                    // MainActivityGroup needs for its cast.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("orderid", orderBean.getOrder_number());
                    changeStatesTo(MainActivityGroup.PAYMENTRESULT, params, true);
                    break;
            }
        }
        return true;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops any ORDER_SUBMIT_COMPLETE still queued on mHandler, so the switch to the payment
        // result cannot fire after this screen is gone.
        mHandler.removeMessages(ORDER_SUBMIT_COMPLETE);
    }
}
