package com.dalrenex;

/** Game 2 (arithmetic rows) solved by touches from the level's own numbers. */
class Game2 {
	/** From the start: game 2, class 0, its first level won. */
	static void win(App app) {
		app.play(2, 0);
		solve(app);
		app.waitFor(() -> CGameMain.m_flagMain == 10000, 10000);
	}

	static void solve(App app) {
		CGameMain0002 g = (CGameMain0002) CGameMain.m_gmb;
		for (int k = 0; k < 12; k++)
			if (g.aData0[k] < 0) {
				int x = g.aPicBack[k / 3].m_ptPos.x + g.m_aBtnNum[k].m_ptPos.x, y = g.aPicBack[k / 3].m_ptPos.y + g.m_aBtnNum[k].m_ptPos.y;
				app.tap(x + 40, y + 40);
				int d = g.aData[k] - 1;
				app.tap(g.m_aBtnDown[d].m_ptPos.x + 40, g.m_aBtnDown[d].m_ptPos.y + 40);
				app.frames(600);
			}
	}
}
