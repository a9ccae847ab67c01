/*
 * Wins game 7 by tapping the walk's cells in reverse step order, checking before each tap that the
 * target cell is highlighted.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import org.junit.Test;

public class Game7Test extends AppTest {
	static void hop(App app, CGameMain0007 g, int s) {
		for (int y = 0; y < g.cData.hFinal; y++)
			for (int x = 0; x < g.cData.wFinal; x++)
				if (g.cData.stepGrid[y][x] == s) {
					assertTrue(g.aaaEffMask[y][x][1].m_isShow);
					Point p = App.abs(g.aaPicBack[y][x]);
					app.tap(p.x + 40, p.y + 40);
					app.frames(300);
				}
	}

	@Test
	public void hoppingTheWalkBackwardsWins() {
		App app = new App();
		CGameMain0007 g = (CGameMain0007) app.play(7, 0);
		// Starts from step cFinal - 2 and goes down to step 0.
		for (int s = g.cData.cFinal - 2; s >= 0; s--)
			hop(app, g, s);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[7 * 5 + 1]);
	}
}
