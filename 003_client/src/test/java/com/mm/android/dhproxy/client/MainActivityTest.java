/*
 * Drives MainActivity through its Robolectric lifecycle until visible, then expects the content
 * root to hold exactly one child, a FrameLayout, and expects onCreateOptionsMenu to return true
 * when given a fresh RoboMenu.
 */
package com.mm.android.dhproxy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithLayoutAndMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}
}
