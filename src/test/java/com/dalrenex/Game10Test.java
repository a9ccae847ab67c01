/*
 * Taps the level's stored boxes from the last to the first, waiting for each move to end, then
 * loads the next level. It checks game 10's level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game10Test extends AppTest {
	@Test
	public void mergingFromTheLastSeedBackWins() {
		App app = new App();
		CGameMain0010 g = (CGameMain0010) app.play(10, 0);
		for (int n = g.cData.C - 1; n >= 0; n--) {
			// A stored box gives x at index 0 and y at index 1, while the picture grid is indexed
			// row first.
			Point p = App.abs(g.aaPicBox[g.cData.aaBox[n][1]][g.cData.aaBox[n][0]]);
			app.tap(p.x + 39, p.y + 39);
			app.waitMoveOver(g, 5000);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[10 * 5 + 1]);
	}
}
