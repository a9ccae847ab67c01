/*
 * Replays game 38's stored chain of slides as swipes from the screen centre, then checks the level
 * is recorded as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game38Test extends AppTest {
	@Test
	public void slidingTheStoredChainReachesTheGoal() {
		App app = new App();
		CGameMain0038 g = (CGameMain0038) app.play(38, 0);
		// Indexed by aaBox[i][0]: 0 up, 1 left, 2 down, 3 right, with screen y growing downward.
		int[][] d = { { 0, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 } };
		for (int i = 0; i < g.cData.C && CGameMain.m_flagMain == 100; i++) {
			int k = g.cData.aaBox[i][0];
			// Every swipe starts at (240,400) and moves 60 px in that direction.
			app.drag(240, 400, 240 + 60 * d[k][0], 400 + 60 * d[k][1]);
			app.frames(800);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[38 * 5 + 1]);
	}
}
