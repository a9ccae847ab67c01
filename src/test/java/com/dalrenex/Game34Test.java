/*
 * Solves game 34's first level by tapping the generator's recorded moves (aaHelp) in reverse
 * order, then checks the level is recorded as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game34Test extends AppTest {
	@Test
	public void mergingInTheReverseOfTheGeneratorsMovesWins() {
		App app = new App();
		CGameMain0084 g = (CGameMain0084) app.play(34, 0);
		Point o = App.abs(g.uiBack);
		for (int j = 0; j < g.cData.cntMove; j++) {
			// With cntMove = 3 this taps entries 2, 1, 0.
			int[] h = g.cData.aaHelp[g.cData.cntMove - 1 - j];
			// Cells are 68 px from uiBack's absolute origin; +34 hits the centre.
			app.tap(o.x + 68 * h[0] + 34, o.y + 68 * h[1] + 34);
			app.frames(300);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[34 * 5 + 1]);
	}
}
