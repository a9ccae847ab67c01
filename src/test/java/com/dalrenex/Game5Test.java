/*
 * Fills game 5's board wrongly until the game fails, takes the retry, undoes the remaining pieces,
 * then puts each piece on its box origin and checks the win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game5Test extends AppTest {
	/** Drags the next palette piece onto cell (x, y) of the board. */
	static void place(App app, CGameMain0005 g, int x, int y) {
		for (int i = 0; i < g.m_cData.C; i++)
			if (g.aaData[g.MY - 1][i] >= 0) {
				Point from = App.abs(g.m_aaPicBox[g.MY - 1][i]), to = App.abs(g.m_aaPicBox[y][x]);
				app.drag(from.x + 30, from.y + 30, to.x + 24, to.y + 24);
				return;
			}
	}

	@Test
	public void aWrongFillFailsARetryTakesOneBackAndTheOriginsWin() {
		App app = new App();
		CGameMain0005 g = (CGameMain0005) app.play(5, 0);
		// Each pass places one piece on the first empty cell that is not box k's origin, and the
		// passes stop once m_flagMain leaves 100.
		for (int k = 0; k < g.m_cData.C && CGameMain.m_flagMain == 100; k++)
			for (int y = 0; y < g.m_cData.H; y++)
				for (int x = 0; x < g.m_cData.W; x++)
					if (g.aaData[y][x] == -1 && (x != g.m_cData.aaBox[k][0] || y != g.m_cData.aaBox[k][1])) {
						place(app, g, x, y);
						// Setting both indices to 99 ends both inner loops after a single
						// placement.
						x = y = 99;
					}
		app.waitFor(() -> CGameMain.m_flagMain == 20000, 10000);
		app.tapFlash(240, 360);
		app.playing();
		assertEquals(0, CGV.levelSelect);
		// The retry already took back one piece, so C - 1 taps on the undo button empty the board.
		for (int k = 1; k < g.m_cData.C; k++)
			app.tap(435, 30);
		for (int k = 0; k < g.m_cData.C; k++)
			place(app, g, g.m_cData.aaBox[k][0], g.m_cData.aaBox[k][1]);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[5 * 5 + 1]);
	}
}
