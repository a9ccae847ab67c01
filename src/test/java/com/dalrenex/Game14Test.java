/*
 * Visits each movable cell that does not yet hold its goal value. For each, it drags over a
 * movable piece with that value which is itself misplaced, then checks the win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game14Test extends AppTest {
	@Test
	public void swappingPiecesIntoTheGearChainWins() {
		App app = new App();
		CGameMain0014 g = (CGameMain0014) app.play(14, 0);
		int[][] goal = g.m_cData.aaData;
		for (int y = 0; y < g.MY && CGameMain.m_flagMain == 100; y++)
			for (int x = 0; x < g.MX && CGameMain.m_flagMain == 100; x++) {
				// Skips fixed cells (aaMove not 1), cells whose goal is negative, and cells that
				// are already right.
				if (g.aaMove[y][x] != 1 || goal[y][x] < 0 || g.aaData[y][x] == goal[y][x])
					continue;
				// Requiring the source to be misplaced keeps a drag from pulling a piece out of a
				// cell it already fills; 99 ends the search after one drag.
				for (int sy = 0; sy < g.MY; sy++)
					for (int sx = 0; sx < g.MX; sx++)
						if (g.aaMove[sy][sx] == 1 && g.aaData[sy][sx] == goal[y][x] && g.aaData[sy][sx] != goal[sy][sx]) {
							Point a = App.abs(g.m_aaPicBack[sy][sx]), b = App.abs(g.m_aaPicBack[y][x]);
							app.drag(a.x + 40, a.y + 40, b.x + 40, b.y + 40);
							app.frames(200);
							sx = sy = 99;
						}
			}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[14 * 5 + 1]);
	}
}
