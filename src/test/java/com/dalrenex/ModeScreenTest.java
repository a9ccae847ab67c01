/*
 * Opens game 7's mode screen, checks the class counters, then sends class 5 to the ranking and
 * class 4 into play.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import ZenleBex.UiBase.CGU;
import org.junit.Test;

public class ModeScreenTest extends AppTest {
	@Test
	public void modeScreenShowsClassesAndGoesToEndlessAndRank() {
		App app = new App();
		app.openGame(7);
		CGameOption mode = (CGameOption) CGU.GetUi(5);
		assertEquals("000/150", mode.aTxtArea[0].m_szShow);
		assertEquals("000/900", mode.aTxtArea[3].m_szShow);
		app.chooseClass(5);
		app.settle();
		assertEquals(20, CGU.flagUiNow);
		app.back();
		app.settle();
		assertEquals(5, CGU.flagUiNow);
		// Class 4 starts play with modeSelect 4 and the title counter "000001".
		app.chooseClass(4);
		app.playing();
		assertEquals(4, CGV.modeSelect);
		assertEquals("000001", Game25.title());
		app.back();
		app.settle();
		assertEquals(5, CGU.flagUiNow);
	}
}
