/*
 * Starts game 51's first level, lets Game0.solve play it, and checks the level is recorded as
 * cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game51Test extends AppTest {
	@Test
	public void halfCellPiecesDraggedIntoTheHoleWin() {
		App app = new App();
		app.play(51, 0);
		Game0.solve(app);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[51 * 5 + 1]);
	}
}
