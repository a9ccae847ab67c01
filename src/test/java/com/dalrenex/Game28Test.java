/*
 * For each domino m, finds its cell and drags it to the stored target if it lies elsewhere, then
 * checks the win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game28Test extends AppTest {
	@Test
	public void swappingEachDominoToItsPlaceWins() {
		App app = new App();
		CGameMain0028 g = (CGameMain0028) app.play(28, 0);
		Point all = App.abs(g.uiAll);
		for (int m = 0; m < g.cData.C && CGameMain.m_flagMain == 100; m++) {
			int[] box = g.cData.aaBox[m];
			// A domino cell has an even positive value whose value mod 100, halved, is m; for
			// example, 106 gives 6 / 2 = domino 3.
			for (int y = 0; y < g.MY; y++)
				for (int x = 0; x < g.MX; x++)
					if (g.aaData[y][x] > 0 && g.aaData[y][x] % 2 == 0 && g.aaData[y][x] % 100 / 2 == m) {
						if (x != box[0] || y != box[1])
							app.drag(all.x + 66 * x + 33, all.y + 66 * y + 33, all.x + 66 * box[0] + 33, all.y + 66 * box[1] + 33);
						// Stops scanning after the first matching cell, whether or not it was
						// dragged.
						x = y = 99;
					}
			app.frames(200);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[28 * 5 + 1]);
	}
}
