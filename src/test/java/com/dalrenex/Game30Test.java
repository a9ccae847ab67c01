/*
 * Enters the missing digits in help order, starting at m_nSave, then checks game 30's level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game30Test extends AppTest {
	@Test
	public void fillingTheMissingDigitsWins() {
		App app = new App();
		CGameMain0030 g = (CGameMain0030) app.play(30, 0);
		for (int k = g.m_nSave; k < 9; k++) {
			int n = g.m_aHelp[k], d = g.m_aData[n];
			// The 3 × 3 cells are 104 px apart, so n = 4 is tapped at (201, 295).
			app.tap(97 + 104 * (n % 3), 191 + 104 * (n / 3));
			// Digits 1 to 5 sit at y 580 and 6 to 9 at y 670, 95 px apart; for example, 7 taps x =
			// 185.
			app.tap(d <= 5 ? 50 + 95 * (d - 1) : 90 + 95 * (d - 6), d <= 5 ? 580 : 670);
			app.frames(600);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[30 * 5 + 1]);
	}
}
