/*
 * Clears game 35's first level by tapping every cell marked 1 in aaData0, then checks the level is
 * recorded as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game35Test extends AppTest {
	@Test
	public void boxesMatchingTheCluesWin() {
		App app = new App();
		CGameMain0035 g = (CGameMain0035) app.play(35, 0);
		// Indices stop one short of hFinal and wFinal, and the tap adds 1 to each, so data cell
		// (0,0) is the second 60-px cell of picMainFrame.
		for (int y = 0; y < g.hFinal - 1 && CGameMain.m_flagMain == 100; y++)
			for (int x = 0; x < g.wFinal - 1 && CGameMain.m_flagMain == 100; x++)
				if (g.aaData0[y][x] == 1)
					app.tap(g.picMainFrame.m_ptPos.x + 60 * (x + 1) + 30, g.picMainFrame.m_ptPos.y + 60 * (y + 1) + 30);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[35 * 5 + 1]);
	}
}
