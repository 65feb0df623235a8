package net.prisafen.gameplatform.db;

import android.content.Context;

import net.prisafen.gameplatform.application.data.GooglePlayParam;

/**
 * 本机保存的 google 订单：付款后先存下，服务器确认并消费后删除；
 * 下次查询库存时按订单号找回未完成的记录补单。
 */
public class OrderService {
	private Context context;
	private OrderDao orderDao;

	public OrderService(Context context) {
		this.context = context;
		orderDao = new OrderDao(context);
	}

	public void addContact(GooglePlayParam param) {
		orderDao.save(param);
	}

	public void delContact(String orderid) { // 删除指定订单的记录
		orderDao.delete(orderid);
	}

	public GooglePlayParam findParamByOrderId(String orderid) {
		return orderDao.find(orderid);
	}
}
