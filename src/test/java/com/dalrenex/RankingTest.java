/*
 * Wins game 25, then checks that the ranking shows the player alone at rank 1, and that settings
 * can be opened from it and left again.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import ZenleBex.UiBase.CGU;
import org.junit.Test;

public class RankingTest extends AppTest {
	@Test
	public void rankingListsThePlayerAndOpensSettings() {
		App app = new App();
		app.play(25, 0);
		Game25.win(app);
		app.backTo(5);
		app.chooseClass(5);
		app.settle();
		assertEquals(20, CGU.flagUiNow);
		CGameRank rank = (CGameRank) CGU.GetUi(20);
		assertEquals("No. 1  -  Level. 1", rank.txfRank.m_szShow);
		assertEquals("1.", rank.aTxfRank[0].m_szShow);
		assertEquals(CGV.nameUser, rank.txfName.m_szShow);
		// Only the player is ranked, so the second row is empty.
		assertEquals("", rank.aatxtRank[1][0].m_szShow);
		assertEquals("1/1", rank.txtPage.m_szShow);
		app.tap(49, 672);
		app.settle();
		assertEquals(300, CGU.flagUiNow);
		app.back();
		app.settle();
		assertEquals(20, CGU.flagUiNow);
	}
}
