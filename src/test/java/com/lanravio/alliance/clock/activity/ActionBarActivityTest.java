/*
 * Robolectric test that a screen passing a bare view to setContentView, or a view with layout
 * params, gets that view placed in ActionBarActivity's content container and attached to the
 * window together with the action bar title.
 */
package com.lanravio.alliance.clock.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarActivityTest {

	/** A screen that gives its content as a view, with or without layout params. */
	public static class ViewContentActivity extends ActionBarActivity {
		TextView content;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			content = new TextView(this);
			// The params extra picks which setContentView overload runs, so one activity class
			// covers both cases.
			if (getIntent().getBooleanExtra("params", false)) {
				setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				setContentView(content);
			}
		}
	}

	@Test
	public void contentGivenAsAViewShowsUnderTheActionBar() {
		// A fresh activity is built for each case, because setup runs onCreate only once.
		for (boolean params : new boolean[] { false, true }) {
			ViewContentActivity activity = Robolectric.buildActivity(ViewContentActivity.class,
					new Intent().putExtra("params", params)).setup().get();
			// The view's parent must be the container returned by getContentView, not some other
			// part of the window.
			assertSame(activity.getContentView(), activity.content.getParent());
			assertTrue("shown in the window", activity.content.isAttachedToWindow());
			assertTrue(activity.findViewById(R.id.action_bar_title).isAttachedToWindow());
		}
	}
}
