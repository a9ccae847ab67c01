/*
 * Taps each cell with odd x + y as many times as its goal value, then checks game 26's level
 * entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game26Test extends AppTest {
	@Test
	public void settingEveryEdgeToItsLineCountWins() {
		App app = new App();
		CGameMain0026 g = (CGameMain0026) app.play(26, 0);
		int[][] goal = g.cData.aaData;
		// Goals of 100 or more are skipped; cells are 68 px, so cell (1, 0) is tapped 102 px right
		// of cBox.
		for (int y = 0; y < g.cData.H && CGameMain.m_flagMain == 100; y++)
			for (int x = 0; x < g.cData.W; x++)
				if ((x + y) % 2 == 1 && goal[y][x] < 100)
					for (int t = 0; t < goal[y][x] && CGameMain.m_flagMain == 100; t++)
						app.tap(g.cBox.m_ptPos.x + 68 * x + 34, g.cBox.m_ptPos.y + 68 * y + 34);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[26 * 5 + 1]);
	}
}
