/*
 * Draws each colour's line as one drag through its stored cells, pressing 30 px into each cell
 * picture, then checks game 1's level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game1Test extends AppTest {
	@Test
	public void drawingEachLineAlongItsPathWins() {
		App app = new App();
		CGameMain0001 g = (CGameMain0001) app.play(1, 0);
		for (int k = 0; k < g.m_cData.cFinal; k++) {
			int n = g.m_cData._aCntColor[k];
			int[] xy = new int[2 * n];
			for (int m = 0; m < n; m++) {
				int[] c = g.m_cData._aaaColor[k][m];
				// Stored cells give x at index 0 and y at index 1, while the picture array is
				// indexed row first.
				Point p = App.abs(g.aaaPicMain[c[1]][c[0]][0]);
				xy[2 * m] = p.x + 30;
				xy[2 * m + 1] = p.y + 30;
			}
			app.drag(xy);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[1 * 5 + 1]);
	}
}
