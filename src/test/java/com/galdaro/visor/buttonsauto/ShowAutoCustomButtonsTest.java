/*
 * Checks that an auto custom button attached to an activity starts WebActivity with its tile's URL
 * when the app enters the foreground. After the page returns, it checks that a positive answer in
 * the follow-up dialog disables the button for that URL, so the next foreground event starts
 * nothing. The steps depend on their order: insert, set the tile, resume, then the foreground
 * events. The main looper is idled after each step so that posted work has run before the checks.
 */
package com.galdaro.visor.buttonsauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.fragments.TileMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The auto custom button opens its page when the app comes back to the foreground, until the user
 * answers that it should not open again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAutoCustomButtonsTest {

	private static final String URL = "http://127.0.0.1:8765/web/index.html";

	@Test
	public void opensItsPageOnForegroundUntilTurnedOff() {
		// setup() takes the activity through create, start and resume, so it can start other
		// activities.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShowAutoCustomButtons auto = ShowAutoCustomButtons.insertAutoCustomButton(activity);
		auto.setCustomButton(new TileMenu(TileMenu.TileType.WEB_LINK, URL, "Web", null, null));
		auto.onResumeActivity();

		VisorApp.getInstance().appEnterForeground();
		// idleFor moves the main looper's clock on by one second and runs anything posted with a
		// delay up to that point; the started intent is read only after this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(URL, page.getStringExtra("uri_web"));

		// Stands for the return from the opened page; the question it raises is read as the latest
		// AlertDialog.
		auto.onActivityResult();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The URL is not disabled before the answer, so the flag change below comes from the
		// click.
		assertFalse(ShowAutoCustomButtons.isDisabled(URL));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShowAutoCustomButtons.isDisabled(URL));

		VisorApp.getInstance().appEnterForeground();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Null means that no activity was started on the second foreground event.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
