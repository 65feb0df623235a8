/*
 * Gives LoadUtil.loadRawConfig an activity whose Resources serve a chosen text as raw gw_config,
 * then reads the result through PropertiesWrapper. ConfigActivity keeps its normal Resources while
 * config is null. Once config is set, it builds one wrapping Resources whose getIdentifier and
 * openRawResource answer only that lookup.
 */
package com.zalritra.appframework.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.Resources;

import com.zalritra.appframework.core.lib.PropertiesWrapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Loading the caller's res/raw/gw_config and reading it through PropertiesWrapper. */
@RunWith(RobolectricTestRunner.class)
public class LoadUtilTest {

	/** A caller's activity whose package holds res/raw/gw_config (the app's own resources have no raw folder). */
	public static class ConfigActivity extends Activity {
		/**
		 * Set only after create(), so activity creation sees the ordinary Resources; a null value
		 * keeps them for good, which the missing-config test uses.
		 */
		String config;
		Resources res;

		@Override
		public Resources getResources() {
			if (config == null) return super.getResources();
			if (res == null) {
				Resources base = super.getResources();
				res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String type, String pkg) {
						// Any other name, type or package gives 0, the not-found id.
						return "raw".equals(type) && "gw_config".equals(name) && getPackageName().equals(pkg)
								? 0x7f0f0001 : 0;
					}

					@Override
					public InputStream openRawResource(int id) {
						if (id != 0x7f0f0001) throw new Resources.NotFoundException("#0x" + Integer.toHexString(id));
						return new ByteArrayInputStream(config.getBytes());
					}
				};
			}
			return res;
		}
	}

	private ConfigActivity activity(String config) {
		ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).create().get();
		a.config = config;
		return a;
	}

	@Test
	public void loadRawConfigReadsGwConfigAndTheWrapperTrimsAndConverts() {
		// Keys and values carry spaces and a tab, as in "level =  12  ". They must come back
		// trimmed before parsing, and name keeps its inner space.
		Properties prop = LoadUtil.loadRawConfig(activity("gamekey = gk1 \nrate= 1.5\t\nlevel =  12  \nname=x y\n"));
		PropertiesWrapper w = new PropertiesWrapper(prop);
		assertEquals(12, w.getInt("level"));
		assertEquals(1.5f, w.getFloat("rate"), 0f);
		assertEquals("x y", w.getStringValue("name"));
		assertEquals("gk1", prop.getProperty("gamekey")); // trimmed in the caller's own Properties
		try {
			w.getInt("name");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void aMissingConfigFailsInsteadOfGivingEmptyProperties() {
		// With config null, the activity's own Resources have no gw_config, so loadRawConfig must
		// throw.
		ConfigActivity a = activity(null);
		try {
			LoadUtil.loadRawConfig(a);
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
