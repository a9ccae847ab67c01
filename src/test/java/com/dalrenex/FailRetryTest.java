package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FailRetryTest extends AppTest {
	@Test
	public void failShowsTheFailTextAndRetriesTheSameBoard() {
		App app = new App();
		CGameMain0025 g = (CGameMain0025) app.play(25, 0);
		int[] cell = { 0, 0, 1, 1 };
		for (int k = 0; k < g.cData.C; k++)
			Game25.toggle(app, g, cell);
		app.waitFor(() -> CGameMain.m_flagMain == 20000, 10000);
		app.tapFlash(240, 360);
		app.playing();
		assertEquals(0, CGV.levelSelect);
		assertEquals("001/150", Game25.title());
		// the retry takes back the last move; undo the others, then solve the board
		for (int k = 1; k < g.cData.C; k++)
			app.tap(435, 30);
		Game25.win(app);
		assertEquals(1, CGV.sdLevel.an[25 * 5 + 1]);
	}
}
