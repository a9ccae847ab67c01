/*
 * Solves game 49 by tapping the path cells in the order of their step numbers in cData.aaData.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game49Test extends AppTest {
	/**
	 * Taps only the first cell in row-major order that holds step, on the 68-px grid at +36, and
	 * taps nothing if none does.
	 */
	static void paint(App app, CGameMain0072 g, int step) {
		Point o = App.abs(g.uiBack);
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				if (g.cData.aaData[y][x] == step) {
					app.tap(o.x + 68 * x + 36, o.y + 68 * y + 36);
					return;
				}
	}

	@Test
	public void paintingThePathInOrderWins() {
		App app = new App();
		CGameMain0072 g = (CGameMain0072) app.play(49, 0);
		for (int s = 0; s < g.cData.cntBox; s++)
			paint(app, g, s);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[49 * 5 + 1]);
	}
}
