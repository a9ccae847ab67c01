/*
 * For each stored box, taps the cell named by its entries 2 and 3, using 60 px cells from the back
 * picture, then checks the win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game31Test extends AppTest {
	@Test
	public void drawingTheStoredLinesWins() {
		App app = new App();
		CGameMain0031 g = (CGameMain0031) app.play(31, 0);
		Point o = App.abs(g.uiBack);
		for (int i = 0; i < g.cData.C; i++) {
			int[] b = g.cData.aaBox[i];
			app.tap(o.x + 60 * b[2] + 30, o.y + 60 * b[3] + 30);
			app.frames(100);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[31 * 5 + 1]);
	}
}
