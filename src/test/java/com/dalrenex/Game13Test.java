/*
 * For each step number d from 1 up to cntBox - 1, finds the cell whose aaData0 equals d and taps
 * it. This walks the path in order before checking the win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game13Test extends AppTest {
	@Test
	public void walkingThePathStepByStepWins() {
		App app = new App();
		CGameMain0013 g = (CGameMain0013) app.play(13, 0);
		for (int d = 1; d < g.cData.cntBox; d++)
			for (int y = 0; y < g.cData.hFinal; y++)
				for (int x = 0; x < g.cData.wFinal; x++)
					if (g.aaData0[y][x] == d) {
						Point p = App.abs(g.aaPicBack[y][x]);
						app.tap(p.x + 32, p.y + 32);
						// Setting x and y to 99 ends both inner loops after the first match, so
						// each step taps one cell.
						x = y = 99;
					}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[13 * 5 + 1]);
	}
}
