/*
 * Fires the stored shots from last to first by tapping at y 695, waiting out each one, then checks
 * game 17's level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game17Test extends AppTest {
	@Test
	public void firingThePlannedShotsEmptiesTheBoard() {
		App app = new App();
		CGameMain0017 g = (CGameMain0017) app.play(17, 0);
		for (int k = g.cData.C - 1; k >= 0 && CGameMain.m_flagMain == 100; k--) {
			int[] shot = g.cData.aaBox[k];
			// x is 60 px per column plus 15 when shot[1] is 4, else 45; for example, column 2 with
			// shot[1] = 4 taps x = 135.
			app.tap(60 * shot[0] + (shot[1] == 4 ? 15 : 45), 695);
			app.waitMoveOver(g, 20000);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[17 * 5 + 1]);
	}
}
