/*
 * Solves game 4 by dragging each box to the cell aaData0 assigns it, on a 68-px grid 114 px down.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game4Test extends AppTest {
	@Test
	public void movingTheBoxesToTheirUntangledCellsWins() {
		App app = new App();
		CGameMain0004 g = (CGameMain0004) app.play(4, 0);
		for (int r = 0; r < 9 && CGameMain.m_flagMain == 100; r++)
			for (int c = 0; c < 7 && CGameMain.m_flagMain == 100; c++) {
				// A negative aaData0 means no box is wanted there; cells already right are
				// skipped.
				int b = g.aaData0[r][c];
				if (b < 0 || g.aaData[r][c] == b)
					continue;
				for (int r2 = 0; r2 < 9; r2++)
					for (int c2 = 0; c2 < 7; c2++)
						if (g.aaData[r2][c2] == b) {
							app.drag(68 * c2 + 36, 68 * r2 + 114, 68 * c + 36, 68 * r + 114);
							// Setting r2 = c2 = 99 ends both search loops after the first drag.
							r2 = c2 = 99;
						}
				app.frames(200);
			}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[4 * 5 + 1]);
	}
}
