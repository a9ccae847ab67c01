/*
 * Taps every cell whose solution value aaData0 is positive, using 60 px cells from the frame's
 * corner. It stops if the level ends, then checks game 21's level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game21Test extends AppTest {
	@Test
	public void carvingTheSolutionWallsWins() {
		App app = new App();
		CGameMain0021 g = (CGameMain0021) app.play(21, 0);
		for (int y = 0; y < g.hFinal && CGameMain.m_flagMain == 100; y++)
			for (int x = 0; x < g.wFinal && CGameMain.m_flagMain == 100; x++)
				if (g.aaData0[y][x] > 0)
					app.tap(g.picMainFrame.m_ptPos.x + 60 * x + 30, g.picMainFrame.m_ptPos.y + 60 * y + 30);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[21 * 5 + 1]);
	}
}
