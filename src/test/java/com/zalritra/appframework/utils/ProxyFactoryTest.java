/*
 * Wraps a RealShop in a proxy from ProxyFactory.createProxy and records which interceptor hooks
 * run around each call. A successful call runs before, the target, after and afterFinally. A
 * failing call runs before, afterThrowing and afterFinally, with the target's exception one
 * getCause down. PerformanceInterceptor instead lets the failure out, and an object with no
 * interface is refused.
 */
package com.zalritra.appframework.utils;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wrapping a caller's bean in a proxy whose interceptor sees every call. */
@RunWith(RobolectricTestRunner.class)
public class ProxyFactoryTest {

	public interface Shop {
		int buy(int count);
	}

	static class RealShop implements Shop {
		public int buy(int count) {
			if (count <= 0) throw new IllegalArgumentException("count");
			// So buy(3) is 15 and buy(2) is 10; zero or less throws, which drives the failure
			// paths.
			return count * 5;
		}
	}

	static class Recorder implements ProxyFactory.Interceptor {
		final List<String> seen = new ArrayList<String>();

		public void before(Method m, Object[] a) { seen.add("before " + m.getName() + " " + a[0]); }
		public void afterThrowing(Method m, Object[] a, Throwable t) { seen.add("throwing " + t.getCause().getMessage()); }
		public void after(Method m, Object[] a) { seen.add("after"); }
		public void afterFinally(Method m, Object[] a) { seen.add("finally"); }
	}

	@Test
	public void proxyCallsTheTargetBetweenTheInterceptorsHooks() {
		Recorder r = new Recorder();
		Shop shop = ProxyFactory.createProxy((Shop) new RealShop(), r);
		assertEquals(15, shop.buy(3));
		assertEquals("[before buy 3, after, finally]", r.seen.toString());
		r.seen.clear();
		try {
			shop.buy(0); // the recorder swallows the failure: no result for a primitive
			fail();
		} catch (NullPointerException expected) {
		}
		assertEquals("[before buy 0, throwing count, finally]", r.seen.toString());
	}

	@Test
	public void performanceInterceptorRethrowsAndPlainClassesAreRefused() {
		Shop shop = ProxyFactory.createProxy((Shop) new RealShop(), new ProxyFactory.PerformanceInterceptor());
		assertEquals(10, shop.buy(2));
		try {
			shop.buy(-1);
			fail();
		} catch (RuntimeException e) {
			// Two getCause steps lead from what the caller sees to the target's
			// IllegalArgumentException.
			assertTrue(e.getCause().getCause() instanceof IllegalArgumentException);
		}
		try {
			// Object implements no interface, so there is nothing for the proxy to present.
			ProxyFactory.createProxy(new Object(), new ProxyFactory.PerformanceInterceptor());
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
