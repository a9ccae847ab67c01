/*
 * After winning only level 0 of game 25, checks that the level list refuses an unplayed level and
 * opens a played one.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ZenleBex.UiBase.CGU;
import org.junit.Test;

public class LevelListTest extends AppTest {
	@Test
	public void levelListOpensPlayedLevelsOnly() {
		App app = new App();
		app.play(25, 0);
		Game25.win(app);
		app.back();
		app.settle();
		assertEquals(200, CGU.flagUiNow);
		CGameList list = (CGameList) CGU.GetUi(200);
		// The third button stays inactive because only level 0 has been won.
		assertFalse(list.m_aBtnList[2].m_isActive);
		app.tapFlash(15 + 2 * 90 + 39, 120 + 39);
		assertEquals(200, CGU.flagUiNow);
		app.back();
		app.settle();
		assertEquals(100, CGU.flagUiNow);
		// Each list button's centre is at x 15 + 90·i + 39, so this is the first button, level 0.
		app.tapFlash(15 + 39, 120 + 39);
		app.settle();
		assertEquals(200, CGU.flagUiNow);
		app.tapFlash(15 + 39, 120 + 39);
		app.playing();
		assertEquals(0, CGV.levelSelect);
	}
}
