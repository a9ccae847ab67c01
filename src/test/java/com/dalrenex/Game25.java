package com.dalrenex;

/** Game 25 (rectangle toggles) played by touches: what the screen tests use to win or fail a level. */
class Game25 {
	/** Plays one rectangle of game 25's level (press on one corner, drag to the other). */
	static void toggle(App app, CGameMain0025 g, int[] box) {
		int x = g.picMainFrame.m_ptPos.x, y = g.picMainFrame.m_ptPos.y;
		app.drag(x + 60 * box[0] + 30, y + 60 * box[1] + 30, x + 60 * (box[2] - 1) + 30, y + 60 * (box[3] - 1) + 30);
	}

	/** Wins game 25's level in play. */
	static void win(App app) {
		CGameMain0025 g = (CGameMain0025) CGameMain.m_gmb;
		for (int k = 0; k < g.cData.C; k++)
			toggle(app, g, g.cData.aaBox[k]);
		app.waitFor(() -> CGameMain.m_flagMain == 10000, 10000);
	}

	static String title() {
		return CGameMainBase.m_cTitle.m_txtMain.m_szShow;
	}
}
