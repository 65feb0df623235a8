/*
 * Collects the fields of one in-app purchase and packs them into a Base64 string held in order.
 * Callers set product_id, price, goods and local_order_id through setters, then call setPurchase,
 * which copies the order id, SKU, time and state from the Purchase, fixes quantity and currency,
 * reads the server id from shared preferences and finally serializes the fields to JSON through
 * RequestParamUtil. getUser_mail fills the mail lazily from the device's first account and is
 * called during that serialization. The five-argument constructor instead takes an already built
 * order string directly.
 */
package net.prisafen.gameplatform.application.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.util.HashMap;

import net.prisafen.android.trivialdrivesample.util.Purchase;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.SharedPreferencesHelper;

public class GooglePlayParam {
    private String product_id;
	
	private String transaction_id;
	
    private String product_key;
	
    private int quantity;
	
    private String create_time;
	
    private int status;
	
    private String local_order_id;
	
    private String price;
	
    private String total_price;
	
    private String goods;
	
    private String currency;
	
    private String sfrom;
	private String serverid;
	private String user_mail;
	
	private String order;
	
	/**
	 * original and signture start as empty strings rather than null, and become null only if a
	 * setter passes null.
	 */
	private String original = "";
	private String signture = "";	
	
	private Purchase purchase;
	
	public GooglePlayParam() {
	    
	}
	   
	/**
	 * Fields not passed here stay null or 0, and sfrom is set to a fixed literal, the same one
	 * setPurchase uses.
	 */
	public GooglePlayParam(String transaction_id,String order,String serverid,String original,String signture) {
	    this.transaction_id = transaction_id;
	    this.order=order;
	    this.serverid = serverid;
	    this.original = original;
	    this.signture = signture;
	    this.sfrom = "yeapgame";
	}
	
    public int getQuantity() {
        return quantity;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getProduct_id() {
        return product_id;
    }
    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
    public String getTransaction_id() {
        return transaction_id;
    }
    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }
    public String getProduct_key() {
        return product_key;
    }
    public void setProduct_key(String product_key) {
        this.product_key = product_key;
    }
    public String getCreate_time() {
        return create_time;
    }
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    public String getLocal_order_id() {
        return local_order_id;
    }
    public void setLocal_order_id(String local_order_id) {
        this.local_order_id = local_order_id;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getGoods() {
        return goods;
    }
    public void setGoods(String goods) {
        this.goods = goods;
    }
    public String getTotal_price() {
        return total_price;
    }
    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }
    public String getUser_mail(Context ctx) {
        // A null or empty value triggers a lookup; when the device has no accounts the field
        // becomes empty, so the next call looks again.
        if(user_mail == null || "".equals(user_mail)){
            AccountManager accountManager = AccountManager.get(ctx);
            Account account[] = accountManager.getAccounts();
            if(account.length>0){
                // Takes the first account AccountManager returns and keeps it for later calls.
                user_mail = account[0].name;
            }else{
                user_mail= "";
            }
        }
        return user_mail;
    }
    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getSfrom() {
		return sfrom;
	}
	public void setSfrom(String sfrom) {
		this.sfrom = sfrom;
	}
	public String getServerid() {
		return serverid;
	}
	public void setServerid(String serverid) {
		this.serverid = serverid;
	}
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
	public String getSignture() {
		return signture;
	}
	public void setSignture(String signture) {
		this.signture = signture;
	}
	public Purchase getPurchase(){
		return purchase;
	}
	
	public void setPurchase(Purchase purchase,Context ctx){
		this.purchase = purchase;
		// Fields are assigned before getOrderJson runs because it reads them; product_id,
		// local_order_id, price and goods are not touched here, so they must be set beforehand or
		// the JSON carries null. A null purchase throws NullPointerException here.
		this.transaction_id = purchase.getOrderId();
		this.product_key = purchase.getSku();
		this.quantity = 1;
		this.create_time = String.valueOf(purchase.getPurchaseTime());
		this.status = purchase.getPurchaseState();
		this.currency = "HKD";
		this.sfrom = "yeapgame";
		// serverid comes from the private preferences file config under key server_id, and is not
		// part of the encoded JSON.
		this.serverid = SharedPreferencesHelper.getValue(ctx, "config", Context.MODE_PRIVATE, "server_id");
		// Base64 flag 0 is DEFAULT, which wraps lines and ends with a newline; getBytes uses the
		// platform charset, UTF-8 on Android.
		this.order = new String(Base64.encode(getOrderJson(ctx).getBytes(), 0));
	}
	
	private String getOrderJson(Context ctx){
	    final HashMap<String,Object> params = new HashMap<String,Object>();
	    params.put("product_id", product_id);
	    params.put("transaction_id", transaction_id);
	    params.put("product_key", product_key);
	    params.put("quantity", quantity);
	    params.put("create_time", create_time);
	    params.put("status", status);
	    params.put("local_order_id", local_order_id);
	    params.put("price", price);
	    params.put("total_price", price);
	    params.put("goods", goods);
	    params.put("currency", currency);
	    // This call may query AccountManager and cache the result in user_mail as a side effect.
	    params.put("user_mail", getUser_mail(ctx));
	    return RequestParamUtil.getInstance(ctx).mapToJson(params);
	}
}
