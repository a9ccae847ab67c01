/*
 * Checks the game grid's paging and caption toggle, then opens game 3 and checks that its play
 * screen and game object are set up.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZenleBex.UiBase.CGU;
import org.junit.Test;

public class GridTest extends AppTest {
	@Test
	public void gridPagesTogglesCaptionsAndOpensAGame() {
		App app = new App();
		CGameOptionN grid = (CGameOptionN) CGU.GetUi(1);
		assertEquals("0", grid.aTxtArea[0].m_szShow);
		app.tap(445, 619);
		assertEquals(1, grid.scrPage.GetPosition());
		// Two taps at y 101 from page 1 reach page 8.
		app.tap(445, 101);
		app.tap(445, 101);
		assertEquals(8, grid.scrPage.GetPosition());
		// The button at y 619 steps from page 8 around to page 0.
		app.tap(445, 619);
		assertEquals(0, grid.scrPage.GetPosition());
		// This tap switches the captions to the level form, with isListNo 1.
		app.tap(445, 42);
		assertEquals(1, grid.isListNo);
		assertEquals("Lv.0", grid.aTxtArea[0].m_szShow);
		app.openGame(3);
		assertEquals(5, CGU.flagUiNow);
		assertEquals(3, CGV.gameSelect);
		assertTrue(CGameMain.m_gmb instanceof CGameMain0003);
	}
}
