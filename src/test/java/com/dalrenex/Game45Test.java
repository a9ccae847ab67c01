/*
 * Solves game 45 by setting each arrow along the stored chain, dragging a matching arrow from
 * elsewhere when needed, then tapping the start cell.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game45Test extends AppTest {
	@Test
	public void arrowsSetAlongTheChainHitEveryTarget() {
		App app = new App();
		CGameMain0045 g = (CGameMain0045) app.play(45, 0);
		boolean[][] fixed = new boolean[g.MY][g.MX];
		for (int i = 0; i < g.cData.C; i++) {
			// Each aaHelp entry gives a cell and the value it must hold.
			int x = g.cData.aaHelp[i][0], y = g.cData.aaHelp[i][1], f = g.cData.aaHelp[i][2];
			// The first unfixed other cell holding f is dragged in; setting sx = sy = 99 ends both
			// loops.
			if (g.aaData[y][x] != f)
				for (int sy = 0; sy < g.MY; sy++)
					for (int sx = 0; sx < g.MX; sx++)
						if (!fixed[sy][sx] && g.aaData[sy][sx] == f && (sx != x || sy != y)) {
							app.drag(60 * sx + 30, 60 * sy + 95, 60 * x + 30, 60 * y + 95);
							app.frames(100);
							sx = sy = 99;
						}
			// The cell is marked fixed even when no drag was needed, so later steps never take
			// from it.
			fixed[y][x] = true;
		}
		app.tap(60 * g.cData.aStart[0] + 30, 60 * g.cData.aStart[1] + 95);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[45 * 5 + 1]);
	}
}
