/*
 * Wins game 2's first level with Game2.solve, then loads the next and checks the level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game2Test extends AppTest {
	@Test
	public void rowsFilledWithTheLevelsNumbersWin() {
		App app = new App();
		app.play(2, 0);
		Game2.solve(app);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[2 * 5 + 1]);
	}
}
