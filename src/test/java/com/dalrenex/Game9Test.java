/*
 * Clears game 9's groups in the stored order, tapping one cell of each group's label and waiting
 * for the move to end before the next.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game9Test extends AppTest {
	@Test
	public void clearingTheGroupsInTheStoredOrderWins() {
		App app = new App();
		CGameMain0009 g = (CGameMain0009) app.play(9, 0);
		for (int i = 0; i < g.m_cData.cntTouchSave; i++) {
			int label = g.m_cData.aHelpSave[i];
			for (int y = 0; y < g.MY; y++)
				for (int x = 0; x < g.MX; x++)
					if (g.aaData0[y][x] == label) {
						app.tap(60 + 60 * x, 115 + 60 * y);
						// Setting both indices to 99 stops the scan after the first matching cell.
						x = y = 99;
					}
			app.waitMoveOver(g, 5000);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[9 * 5 + 1]);
	}
}
