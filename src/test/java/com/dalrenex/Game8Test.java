/*
 * Spends all of game 8's moves swiping back and forth until it fails, retries, undoes the rest,
 * then replays the stored moves to win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game8Test extends AppTest {
	/**
	 * Swipe offsets for directions 0 to 3: up, left, down, right.
	 */
	static final int[][] D = { { 0, -80 }, { -80, 0 }, { 0, 80 }, { 80, 0 } };

	static void swipe(App app, int m) {
		app.drag(240, 400, 240 + D[m][0], 400 + D[m][1]);
		// Waits for the slide to finish before the next swipe.
		app.frames(2000);
	}

	@Test
	public void usingUpTheMovesFailsAndTheStoredMovesWin() {
		App app = new App();
		CGameMain0008 g = (CGameMain0008) app.play(8, 0);
		int n = g.m_cData.m_cntMove, first = g.m_cData.m_moveSave[0];
		for (int i = 0; i < n; i++)
			swipe(app, i % 2 == 0 ? first : (first + 2) % 4);
		app.waitFor(() -> CGameMain.m_flagMain == 20000, 10000);
		app.tapFlash(240, 360);
		app.playing();
		assertEquals(0, CGV.levelSelect);
		// the retry took back one move; undo the rest
		for (int i = 1; i < n; i++)
			app.tap(435, 30);
		for (int i = 0; i < n; i++)
			swipe(app, g.m_cData.m_moveSave[i]);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[8 * 5 + 1]);
	}
}
