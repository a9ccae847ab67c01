/*
 * Solves game 53 by tapping aaHelp's cells from last to first, then checks the level is recorded
 * as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game53Test extends AppTest {
	@Test
	public void jumpingTheWalkBackwardsClearsTheStars() {
		App app = new App();
		CGameMain0053 g = (CGameMain0053) app.play(53, 0);
		Point o = App.abs(g.uiBack);
		for (int k = g.cData.C; k >= 1; k--) {
			int[] h = g.cData.aaHelp[k - 1];
			app.tap(o.x + 60 * h[0] + 30, o.y + 60 * h[1] + 30);
			// The wait grows with h[3]: h[3] = 2 waits 800 frames.
			app.frames(h[3] * 200 + 400);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[53 * 5 + 1]);
	}
}
