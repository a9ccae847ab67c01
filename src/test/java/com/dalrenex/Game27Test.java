/*
 * Undoes the stored scramble swaps from last to first by dragging between their cells, then checks
 * the win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game27Test extends AppTest {
	@Test
	public void undoingTheScrambleSwapsWins() {
		App app = new App();
		CGameMain0027 g = (CGameMain0027) app.play(27, 0);
		// x0 centres W cells across 480 px, and y0 centres H rows in 660 px below a 60 px top;
		// space 80 with W 4 gives x0 = 80.
		int s = g.space, x0 = (480 - s * g.cData.W) / 2, y0 = (660 - s * g.cData.H) / 2 + 60;
		for (int k = g.cData.C - 1; k >= 0; k--) {
			int[] h = g.cData.aaHelp[k];
			app.drag(x0 + s * h[0] + s / 2, y0 + s * h[1] + s / 2, x0 + s * h[2] + s / 2, y0 + s * h[3] + s / 2);
			app.frames(300);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[27 * 5 + 1]);
	}
}
