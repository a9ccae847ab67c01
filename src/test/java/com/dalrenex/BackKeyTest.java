/*
 * Plays game 25, then presses back four times and checks the screen flag after each press. The
 * walk ends on the game grid. One more back must start an activity with the home category.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZenleBex.UiBase.CGU;
import android.content.Intent;
import org.junit.Test;

public class BackKeyTest extends AppTest {
	@Test
	public void backKeyWalksBackToTheGridAndHome() {
		App app = new App();
		app.play(25, 0);
		// These are the screen flags expected after each back press, in order; flag 1 is the grid
		// that App.openGame starts from.
		int[] screens = { 200, 100, 5, 1 };
		for (int s : screens) {
			app.back();
			app.settle();
			assertEquals(s, CGU.flagUiNow);
		}
		// the grid frames the game last played
		assertTrue(((CGameOptionN) CGU.GetUi(1)).aPicFrame[25].m_isShow);
		app.back();
		// This last back leaves the screens, so the check reads the activity the shadow recorded
		// as started instead of a screen flag.
		Intent home = shadowOf(app.activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
