/*
 * Fills a Dest from a Src whose fields are spread over both classes and their superclasses, then
 * checks each case. Marked fields are copied by name, allow = false and unmarked fields are left
 * alone, a type mismatch is skipped, and a null source is rejected with IllegalArgumentException.
 */
package com.zalritra.appframework.utils;

import static org.junit.Assert.*;

import com.zalritra.appframework.utils.FillUtil.Transferable;

import org.junit.Test;

/** Copying a caller's marked fields from one bean into a bean of another type, by field name. */
public class FillUtilTest {

	static class SrcBase {
		@Transferable String account = "a@b.cd";
	}

	static class Src extends SrcBase {
		@Transferable String nick = "Neo";
		@Transferable int level = 9;
		/**
		 * Marked, but allow = false keeps it out of the copy, so Dest.pwd stays none.
		 */
		@Transferable(allow = false) String pwd = "secret";
		String note = "plain";
		@Transferable String missing = "nowhere";
	}

	static class DestBase {
		String nick = "old";
	}

	static class Dest extends DestBase {
		String account;
		String level = "keep";
		String pwd = "none";
		String note = "none";
	}

	@Test
	public void fillCopiesOnlyMarkedAssignableFieldsAcrossBothHierarchies() {
		Dest d = new Dest();
		FillUtil.fill(new Src(), d);
		assertEquals("a@b.cd", d.account); // from the source's superclass
		assertEquals("Neo", d.nick); // into the destination's superclass, after a name dest lacks
		assertEquals("none", d.pwd);
		assertEquals("none", d.note);
		assertEquals("keep", d.level); // int into String: skipped, the rest still copied
		try {
			FillUtil.fill(null, d);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
