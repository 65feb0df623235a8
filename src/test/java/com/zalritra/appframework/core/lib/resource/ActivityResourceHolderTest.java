/*
 * Creates a plain activity with Robolectric and sets its content view from the layout id that
 * ActivityResourceHolder finds for common_top. It then finds the view title, which must be a
 * TextView, and the string determine, which must read OK.
 */
package com.zalritra.appframework.core.lib.resource;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Finding the app's own layouts, views and texts by name, without R. */
@RunWith(RobolectricTestRunner.class)
public class ActivityResourceHolderTest {

	@Test
	public void namesResolveToTheActivitysLayoutViewsAndTexts() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		ActivityResourceHolder holder = new ActivityResourceHolder(activity);
		activity.setContentView(holder.getLayoutId("common_top"));
		assertTrue(holder.findView("title") instanceof TextView);
		assertEquals("OK", holder.getText("determine").toString());
		// an unknown name is id 0, so no view is found
		assertEquals(0, holder.getId("no_such_view"));
		assertNull(holder.findView("no_such_view"));
	}
}
