/*
 * Drags each of game 59's blocks from the tray row at y 680 to its help cell on the board, then
 * checks that the level counts as won.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game59Test extends AppTest {
	@Test
	public void blocksOnTheirSolutionCellsLightEveryEnd() {
		App app = new App();
		CGameMain0062 g = (CGameMain0062) app.play(59, 0);
		// Tray spacing example: with c 4, dc is 240/8 = 30 and x0 is (240 - 90)/2 = 75, so the
		// block centres are 105, 195, 285 and 375.
		int c = g.cData.C, dc = (480 - 60 * c) / 8, x0 = (480 - 60 * c - (c - 1) * dc) / 2;
		for (int n = 0; n < c; n++) {
			int sx = x0 + n * (60 + dc) + 30, tx = 60 * g.cData.aaHelp[n][0] + 30, ty = 80 + 60 * g.cData.aaHelp[n][1] + 30;
			app.drag(sx, 680, (sx + tx) / 2, (680 + ty) / 2, tx, ty);
			app.frames(100);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[59 * 5 + 1]);
	}
}
