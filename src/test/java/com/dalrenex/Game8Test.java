package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game8Test extends AppTest {
	@Test
	public void swipingTheStoredMovesWins() {
		App app = new App();
		CGameMain0008 g = (CGameMain0008) app.play(8, 0);
		int[][] d = { { 0, -80 }, { -80, 0 }, { 0, 80 }, { 80, 0 } };
		for (int i = 0; i < g.m_cData.m_cntMove; i++) {
			int m = g.m_cData.m_moveSave[i];
			app.drag(240, 400, 240 + d[m][0], 400 + d[m][1]);
			app.frames(2000);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[8 * 5 + 1]);
	}
}
