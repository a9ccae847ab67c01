/*
 * Solves game 42 by drawing each stored path as one multi-point drag across 66-px cells, then
 * checks the level is recorded as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game42Test extends AppTest {
	@Test
	public void drawingEachPathFromItsStartFillsTheBoard() {
		App app = new App();
		CGameMain0042 g = (CGameMain0042) app.play(42, 0);
		Point o = App.abs(g.uiBack);
		for (int i = 0; i < g.cData.C; i++) {
			int[] b = g.cData.aaBox[i];
			// aaBox[i][0] is the point count, followed by x,y pairs: {2, 1,0, 1,1} gives four
			// screen coordinates.
			int[] xy = new int[2 * b[0]];
			for (int j = 0; j < b[0]; j++) {
				xy[2 * j] = o.x + 66 * b[2 * j + 1] + 33;
				xy[2 * j + 1] = o.y + 66 * b[2 * j + 2] + 33;
			}
			app.drag(xy);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[42 * 5 + 1]);
	}
}
