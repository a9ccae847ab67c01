/*
 * Presses the turn buttons in the level's stored step order, then checks the win. turn maps 0 to
 * clockwise, 1 to counter-clockwise and any other value to up-down, and waits out each move.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import ZenleBex.UiBase.CUiButton;
import org.junit.Test;

public class Game29Test extends AppTest {
	static void turn(App app, CGameMain0029 g, int step) {
		CUiButton b = step == 0 ? g.btnClockwise : step == 1 ? g.btnCounterClockwise : g.btnUpDown;
		Point p = App.abs(b);
		// Taps the button's middle, found from its bitmap's size.
		app.tap(p.x + b.m_bmpArea.getWidth() / 2, p.y + b.m_bmpArea.getHeight() / 2);
		app.frames(200);
		app.waitMoveOver(g, 10000);
	}

	@Test
	public void thePlannedTurnsEmptyTheBox() {
		App app = new App();
		CGameMain0029 g = (CGameMain0029) app.play(29, 0);
		for (int i = 0; i < g.cData.C && CGameMain.m_flagMain == 100; i++)
			turn(app, g, g.cData.aStep[i]);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[29 * 5 + 1]);
	}
}
