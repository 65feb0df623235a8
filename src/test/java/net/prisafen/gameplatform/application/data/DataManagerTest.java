/*
 * Hands DataManager replies in the server's envelope and checks what jsonParse returns for each
 * request code. It also checks what jsonParse leaves in BeanFactory or on the manager itself. The
 * ok helper wraps a data part in a success envelope, and validateResult reads state and message,
 * giving null for text that is no envelope. Across login, payment, order, history, product and
 * account-check replies, numbers come back as text, missing keys as null, and arrays of objects as
 * lists.
 */
package net.prisafen.gameplatform.application.data;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zalritra.appframework.core.Result;

import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;

/** Platform server reply shapes read through DataManager. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/**
	 * getInstance gives one shared manager; values a parse stores on it, such as the game id or
	 * the mail lists, stay there for later calls.
	 */
	private final DataManager dm = DataManager.getInstance();

	private static String ok(String data) {
		// Also turns single quotes into double, so {'a':1} becomes {"a":1} and the replies below
		// need no escapes.
		return "{\"state\":0,\"message\":\"\",\"data\":" + data.replace('\'', '"') + "}";
	}

	@Test
	public void envelopeStateMessageAndNonReplies() {
		Result r = dm.validateResult("{\"state\":11,\"message\":\"wrong password\"}");
		assertEquals(11, r.getState());
		assertEquals("wrong password", r.getMessage());
		// An HTML gateway error yields null rather than an exception, from both methods.
		assertNull(dm.validateResult("<html>502 Bad Gateway</html>"));
		assertNull(dm.validateResult("{\"data\":{}}"));
		assertNull(dm.jsonParse("<html>502 Bad Gateway</html>", 101));
	}

	@Test
	public void loginFillsUserAndReturnsServers() {
		// Code 101 is a login reply: the server list is returned and the account fields go into
		// the UserBean cached under USER.
		List<GameServerBean> servers = (List<GameServerBean>) dm.jsonParse(ok("{'session':'S1','uid':'7@x',"
				+ "'platformUid':'9@x','roleaccount':'r7','nickname':'nick','mail':'a@b.cd',"
				+ "'servers':[{'server_id':3,'server_name':'One','is_weihu':'1'},{'server_id':'4'}],"
				+ "'lastserver':[{'server_id':'4','server_url':'http://127.0.0.1/'}]}"), 101);
		assertEquals(2, servers.size());
		// server_id 3 is a JSON number and comes back as the text "3".
		assertEquals("3", servers.get(0).getServer_id());
		assertEquals("1", servers.get(0).getIs_weihu());
		// The second server lacks server_name, which gives null here instead of failing the whole
		// list.
		assertNull(servers.get(1).getServer_name());
		UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
		assertSame(servers, user.getServers());
		assertEquals("S1", user.getSession());
		// platformUid is read into platformId and mail into email, keys that differ from the
		// getters.
		assertEquals("9@x", user.getPlatformId());
		assertEquals("7@x", user.getUid());
		assertEquals("r7", user.getRoleaccount());
		assertEquals("a@b.cd", user.getEmail());
		assertEquals("http://127.0.0.1/", user.getLastserver().get(0).getServer_url());
	}

	@Test
	public void paymentModesWithChannelsAndAmounts() {
		PaymentBean p = (PaymentBean) dm.jsonParse(ok("{'gameIcon':'i','gameName':'G','email':'e',"
				+ "'gameRate':'1,RMB,10,coins','paymentModes':[{'id':'1','code':'mycard','name':'MyCard',"
				+ "'channels':[{'id':'5','code':'service','amounts':[{'amount':'50'},{'amount':150}]}]}]}"), 819);
		assertSame(p, BeanFactory.get(CacheKey.Bean.PAYMENT, PaymentBean.class));
		assertEquals("1,RMB,10,coins", p.getGameRate());
		PaymentModeBean mode = p.getPaymentModes().get(0);
		assertEquals("mycard", mode.getCode());
		PayChannelBean channel = mode.getChannels().get(0);
		assertEquals("service", channel.getCode());
		// One amount is the text '50' and the other the number 150; both end up as 50 and 150.
		assertEquals("[50, 150]", channel.getAmountsList().toString());
	}

	@Test
	public void orderFormAndSentOrder() {
		OrderFromBean f = (OrderFromBean) dm.jsonParse(ok("{'status':'0','captchaurl':'c','mold':'1','payid':'1',"
				+ "'channelid':'5','gameid':'0','orderNumber':'N1','amounts':[{'amount':'100'},{'amount':'300'}]}"), 821);
		assertEquals("0", f.getStatus());
		assertEquals("N1", f.getOrderNumber());
		assertEquals("[100, 300]", f.getAmountsName().toString());
		// Nothing is returned for checking; the order number is read back from the ORDER bean.
		dm.jsonParse(ok("{'order_number':'O42','amount':'300'}"), 822);
		assertEquals("O42", BeanFactory.get(CacheKey.Bean.ORDER, OrderBean.class).getOrder_number());
		// Code 824 gives the data's keys as a map of text: status 7 becomes "7", and msg, null in
		// the reply, is left out.
		Map<String, String> res = (Map<String, String>) dm.jsonParse(ok("{'success':'1','status':7,'amount':'300.00','msg':null}"), 824);
		assertEquals("7", res.get("status"));
		assertFalse(res.containsKey("msg"));
	}

	@Test
	public void historyPage() {
		List<RechargeHistory> rows = (List<RechargeHistory>) dm.jsonParse(ok("[{'amount':'10.5','orderid':'A','time':'1700000000'},"
				+ "{'amount':'20','orderid':'B','time':'1700000100'}]"), 825);
		assertEquals(2, rows.size());
		assertEquals("B", rows.get(1).getOrderid());
		assertEquals("1700000000", rows.get(0).getTime());
	}

	@Test
	public void productListKeepsGameSettings() {
		List<ProductBean> ps = (List<ProductBean>) dm.jsonParse(ok("{'gameid':'12','selfRecharge':'0','googlePlayKey':'KEY',"
				+ "'products':[{'productId':'p1','name':'Gems','price':'0.99','productKey':'gems_1','currency':'USD','consume':true}]}"), 841);
		assertEquals("gems_1", ps.get(0).getProductKey());
		assertEquals("USD", ps.get(0).getCurrency());
		assertTrue(ps.get(0).isConsume());
		// Settings beside the product list are kept on the manager; getGameid and getGameId both
		// give 12.
		assertEquals("12", dm.getGameid());
		assertEquals("12", dm.getGameId());
		assertEquals("0", dm.getSelfRecharge());
		assertEquals("KEY", dm.getGooglePlayKey());
	}

	@Test
	public void checkLoginStatusAndAccountLists() {
		String status = (String) dm.jsonParse(ok("{'status':'1','macmails':[{'mail':'m@x'}],"
				+ "'gamemails':[{'mail':'g1@x'},{'mail':'g2@x'}]}"), 837);
		assertEquals("1", status);
		assertEquals("m@x", dm.getLoginMacMailList().get(0).getMail());
		assertEquals(2, dm.getLoginGameMailList().size());
		assertEquals("g1@x", dm.getLoginGameMailList().get(0).getMail());
		// A later reply without gamemails leaves that list empty rather than keeping g1 and g2.
		dm.jsonParse(ok("{'status':'0'}"), 837);
		assertTrue(dm.getLoginGameMailList().isEmpty());
	}
}
