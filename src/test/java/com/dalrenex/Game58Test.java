/*
 * Plays game 58 level 0 by tapping each frame cell not yet holding its solution value, then the
 * lower button with that value, and checks that game 58's first stored level becomes 1.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game58Test extends AppTest {
	@Test
	public void placingTheSolutionTilesBalancesTheFrame() {
		App app = new App();
		CGameMain0058 g = (CGameMain0058) app.play(58, 0);
		int[][] cell = { { 96, 96 }, { 200, 96 }, { 304, 96 }, { 96, 200 }, { 304, 200 }, { 96, 304 }, { 200, 304 }, { 304, 304 } };
		for (int c = 0; c < 8; c++) {
			if (g.m_aBtnNum[c].m_idx == 1 || g.m_aBtnNum[c].m_num == g.aData0[c])
				continue;
			app.tap(cell[c][0] + 40, cell[c][1] + 120);
			for (int k = 0; k < 9; k++)
				if (g.m_aBtnDown[k].m_isActive && g.m_aBtnDown[k].m_num == g.aData0[c]) {
					// Buttons 0 to 3 sit on the row at y 525 with one column skipped after the
					// second, so k 2 lands at x 295; buttons 4 to 8 fill the row at y 620.
					int x = k < 4 ? 10 + 95 * (k < 2 ? k : k + 1) : 10 + 95 * (k - 4), y = k < 4 ? 525 : 620;
					app.tap(x + 40, y + 40);
					break;
				}
			app.frames(600);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[58 * 5 + 1]);
	}
}
