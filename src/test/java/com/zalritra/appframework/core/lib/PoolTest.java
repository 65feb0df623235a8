/*
 * Fills a pool of capacity 3 with a and b one at a time, then with c to g through
 * freeWithMoveOldest. Iteration must then yield only e, f and g, so the oldest entries, the singly
 * freed ones included, are pushed out.
 */
package com.zalritra.appframework.core.lib;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The pool keeps at most max free objects, the newest ones. */
public class PoolTest {

	@Test
	public void freeingMoreThanMaxKeepsTheNewest() {
		Pool<String> pool = new Pool<String>(3) {
			protected String newObject() { return "new"; }
		};
		pool.free("a");
		pool.free("b");
		pool.freeWithMoveOldest(Arrays.asList("c", "d", "e", "f", "g"));
		List<String> kept = new ArrayList<String>();
		pool.iterator().forEachRemaining(kept::add);
		assertEquals(Arrays.asList("e", "f", "g"), kept);
	}
}
