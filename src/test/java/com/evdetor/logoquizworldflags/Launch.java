/*
 * Prints which menu buttons are visible after a launch, after checking that the launcher intent
 * targets IntroActivity.
 */
package com.evdetor.logoquizworldflags;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way its launcher does, under Robolectric, and leaves it on its menu:
 * mvn test -Dtest=Launch. The test runs leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		// The launcher intent comes from the package manager, so this checks the manifest's
		// launcher entry, not just the class.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evdetor.logoquizworldflags");
		assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();

		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);
		// The flipper's current child is taken as the menu, and its direct children as the
		// buttons.
		ViewGroup menu = (ViewGroup) flipper.getCurrentView();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < menu.getChildCount(); i++) {
			View button = menu.getChildAt(i);
			// Only visible children are named, by resource entry name, such as play_button and
			// settings_button when consent hides the games buttons.
			if (button.getVisibility() == View.VISIBLE)
				shown.append(' ').append(activity.getResources().getResourceEntryName(button.getId()));
		}
		System.out.println("IntroActivity started, on the menu (flipper child "
				+ flipper.getDisplayedChild() + "), showing:" + shown);
	}
}
