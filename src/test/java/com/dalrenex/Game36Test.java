/*
 * Walks game 36's gem back along its saved path, tapping one cell per step, then waits for the
 * clearing to finish.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game36Test extends AppTest {
	@Test
	public void slidingTheGemBackStartsTheClearingCascade() {
		App app = new App();
		CGameMain0036 g = (CGameMain0036) app.play(36, 0);
		int x = g.cData.aMoveData[2], y = g.cData.aMoveData[3];
		// Starts at aMoveData[2..3] and visits aaMoveSave from last to first.
		for (int i = g.cData.cntMoveSave - 1; i >= 0; i--) {
			int tx = g.cData.aaMoveSave[i][0], ty = g.cData.aaMoveSave[i][1];
			// x moves first; y steps on the same tap that x reaches its target. From (0,0) to
			// (2,1) this taps (1,0) then (2,1).
			while (x != tx || y != ty) {
				x += Integer.signum(tx - x);
				if (x == tx)
					y += Integer.signum(ty - y);
				app.tap(80 * x + 40, 80 * y + 110);
				app.frames(100);
			}
		}
		// Waits up to 20000 for m_flagMain to reach 9999 before advancing.
		app.waitFor(() -> CGameMain.m_flagMain >= 9999, 20000);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[36 * 5 + 1]);
	}
}
