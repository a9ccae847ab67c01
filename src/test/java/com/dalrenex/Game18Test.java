/*
 * Draws each stream as one drag, then checks the win. The drag presses at the top row above its
 * start column, moves through its stored path cells, then runs down to y 690.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game18Test extends AppTest {
	@Test
	public void layingEachStreamAlongItsPathWins() {
		App app = new App();
		CGameMain0018 g = (CGameMain0018) app.play(18, 0);
		CGameData0003 d = g.m_cData;
		for (int s = 0; s < g.m_cntLine; s++) {
			int x0 = 0;
			// The start column is the one whose top-row data names stream s; cells are 60 px with
			// the top at y 90.
			while (d.m_aaaaData[0][x0][0][2] != s)
				x0++;
			int n = d.m_aCntLineData[s];
			int[] xy = new int[2 * n + 4];
			xy[0] = 60 * x0 + 30;
			xy[1] = 90;
			for (int m = 0; m < n; m++) {
				xy[2 + 2 * m] = 60 * d.m_aaaLineData[s][m][0] + 30;
				xy[3 + 2 * m] = 90 + 60 * d.m_aaaLineData[s][m][1];
			}
			// The last point keeps the final path cell's x and drops to y 690.
			xy[2 * n + 2] = xy[2 * n];
			xy[2 * n + 3] = 690;
			app.drag(xy);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[18 * 5 + 1]);
	}
}
