/*
 * Solves game 41 by dragging each box from its tray slot to the cell recorded in aaBox, then
 * checks the level is recorded as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game41Test extends AppTest {
	@Test
	public void droppingEachBoxWhereItWasPlacedZeroesTheBoard() {
		App app = new App();
		CGameMain0041 g = (CGameMain0041) app.play(41, 0);
		for (int k = 0; k < g.cFinal; k++) {
			int[] b = g.cData.aaBox[k];
			// The source is row 8, column k of aaPicBack; the target is row b[2], column b[1].
			// Both get +32 to centre.
			Point a = App.abs(g.aaPicBack[8][k]), t = App.abs(g.aaPicBack[b[2]][b[1]]);
			app.drag(a.x + 32, a.y + 32, t.x + 32, t.y + 32);
			app.frames(200);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[41 * 5 + 1]);
	}
}
