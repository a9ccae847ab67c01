/*
 * Solves game 54 by dragging along each stored line, last index first, from its earliest to its
 * latest cell in row-major order.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game54Test extends AppTest {
	@Test
	public void clearingTheLinesLastLaidFirstEmptiesTheBoard() {
		App app = new App();
		CGameMain0054 g = (CGameMain0054) app.play(54, 0);
		Point o = App.abs(g.uiBack);
		for (int i = g.cData.C - 1; i >= 0; i--) {
			int fx = -1, fy = -1, lx = -1, ly = -1, best = -1, worst = Integer.MAX_VALUE;
			for (int y = 0; y < g.cData.H; y++)
				for (int x = 0; x < g.cData.W; x++)
					if (g.cData.aaData0[y][x] == i) {
						// 16y + x orders cells row-major for widths up to 16. For example, (2,1)
						// scores 18 and (0,2) scores 32, so they become the start and end.
						int along = 16 * y + x;
						if (along < worst) {
							worst = along;
							fx = x;
							fy = y;
						}
						if (along > best) {
							best = along;
							lx = x;
							ly = y;
						}
					}
			// Drags on the 68-px grid from uiBack's absolute origin.
			app.drag(o.x + 68 * fx + 34, o.y + 68 * fy + 34, o.x + 68 * lx + 34, o.y + 68 * ly + 34);
			app.frames(300);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[54 * 5 + 1]);
	}
}
