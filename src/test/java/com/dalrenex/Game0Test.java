/*
 * Wins game 0's first level by dragging each piece into the hole, then checks the level entry at 0
 * * 5 + 1.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game0Test extends AppTest {
	@Test
	public void piecesDraggedIntoTheHoleWin() {
		App app = new App();
		app.play(0, 0);
		Game0.solve(app);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[0 * 5 + 1]);
	}
}
