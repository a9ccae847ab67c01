/*
 * Replays the level's stored help swaps as drags, last entry first, waiting for each to settle. It
 * then checks game 11's level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game11Test extends AppTest {
	@Test
	public void theStoredSwapsClearTheBoard() {
		App app = new App();
		CGameMain0011 g = (CGameMain0011) app.play(11, 0);
		for (int k = 0; k < g.maxMove; k++) {
			int[] s = g.m_cData.aaHelp[g.maxMove - 1 - k];
			int sx = s[0], sy = s[1], tx = s[2], ty = s[3];
			// A negative value marks an empty cell, so when the pair's first cell is empty the
			// drag starts from its second cell instead.
			if (g.aaData[sy][sx] < 0) {
				sx = s[2]; sy = s[3]; tx = s[0]; ty = s[1];
			}
			Point p = App.abs(g.m_aaPicBox[sy][sx]);
			// Cells are 70 px apart, and y is negated, so a higher row index is higher on screen;
			// for example, one row up gives dy = -70.
			int dx = 70 * (tx - sx), dy = -70 * (ty - sy);
			app.drag(p.x + 33, p.y + 33, p.x + 33 + dx / 2, p.y + 33 + dy / 2, p.x + 33 + dx, p.y + 33 + dy);
			app.waitFor(() -> (g.m_flagMain == 100 && g.m_flagNext == 100) || CGameMain.m_flagMain >= 9999, 10000);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[11 * 5 + 1]);
	}
}
