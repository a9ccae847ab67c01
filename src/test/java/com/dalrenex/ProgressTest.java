/*
 * Checks that the stored level and the player's name are saved and read back when the app starts
 * again.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import ZenleBex.UiBase.CGU;
import org.junit.Test;

public class ProgressTest extends AppTest {
	@Test
	public void progressIsReadBackAtTheNextStart() {
		App app = new App();
		app.play(25, 0);
		CGV.sdLevel.aStr[0] = "Alice";
		Game25.win(app);
		// Waits for the save to finish before the activity is torn down.
		app.waitFor(() -> !CGV.sdLevel.isNeedSave, 5000);
		app.controller.pause().stop().destroy();
		// Clearing the values in memory means the checks after the restart can only pass if the
		// values are read back from storage.
		CGV.sdLevel.an[25 * 5 + 1] = 0;
		CGV.sdLevel.aStr[0] = "";
		app = new App();
		assertEquals(1, CGV.sdLevel.an[25 * 5 + 1]);
		assertEquals("Alice", CGV.sdLevel.aStr[0]);
		app.openGame(25);
		// If opening the game lands on another screen, back returns to the mode screen.
		if (CGU.flagUiNow != 5) {
			app.back();
			app.settle();
		}
		assertEquals("001/150", ((CGameOption) CGU.GetUi(5)).aTxtArea[0].m_szShow);
	}
}
