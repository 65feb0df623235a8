/*
 * Checks that OrderService stores a GooglePlayParam under its transaction id and returns every
 * field as given. It finds nothing for an unknown id, and a delete removes only the row named.
 */
package net.prisafen.gameplatform.db;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.prisafen.gameplatform.application.data.GooglePlayParam;

@RunWith(RobolectricTestRunner.class)
public class OrderServiceTest {

	@Test
	public void storedOrderIsFoundUntilDeleted() {
		OrderService service = new OrderService(RuntimeEnvironment.getApplication());
		// The original value holds a quote, a semicolon and a comment marker; the assertion below
		// shows that it is stored and read back unchanged.
		service.addContact(new GooglePlayParam("GPA.1", "b3JkZXI=\n", "3", "orig'; drop table gw_order;--", "sig"));
		service.addContact(new GooglePlayParam("GPA.2", "x", "4", "o2", "s2"));

		GooglePlayParam p = service.findParamByOrderId("GPA.1");
		assertEquals("GPA.1", p.getTransaction_id());
		assertEquals("b3JkZXI=\n", p.getOrder());
		assertEquals("3", p.getServerid());
		assertEquals("orig'; drop table gw_order;--", p.getOriginal());
		assertEquals("sig", p.getSignture());
		// sfrom is not a constructor argument, so the stored row gets this value from the service
		// itself.
		assertEquals("yeapgame", p.getSfrom());
		assertNull(service.findParamByOrderId("GPA.3"));

		service.delContact("GPA.1");
		assertNull(service.findParamByOrderId("GPA.1"));
		assertEquals("o2", service.findParamByOrderId("GPA.2").getOriginal());
	}
}
