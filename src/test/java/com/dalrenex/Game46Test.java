/*
 * Solves game 46 by dragging across each colour group, highest colour index first, then checks the
 * level is recorded as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game46Test extends AppTest {
	@Test
	public void removingTheGroupsLastFirstEmptiesTheBoard() {
		App app = new App();
		CGameMain0046 g = (CGameMain0046) app.play(46, 0);
		int x0 = g.picMainFrame.m_ptPos.x, y0 = g.picMainFrame.m_ptPos.y;
		for (int c = g.cData.colorCount - 1; c >= 0; c--) {
			int fx = -1, fy = -1, lx = -1, ly = -1;
			// A row-major scan makes the first and last cells of colour c the drag ends.
			for (int y = 0; y < g.cData.height; y++)
				for (int x = 0; x < g.cData.width; x++)
					if (g.cData.aaData[y][x] == c) {
						if (fx < 0) {
							fx = x;
							fy = y;
						}
						lx = x;
						ly = y;
					}
			// Drags on picMainFrame's 60-px grid from the first cell to the last.
			app.drag(x0 + 60 * fx + 30, y0 + 60 * fy + 30, x0 + 60 * lx + 30, y0 + 60 * ly + 30);
			app.frames(300);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[46 * 5 + 1]);
	}
}
