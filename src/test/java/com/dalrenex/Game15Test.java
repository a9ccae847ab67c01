/*
 * Taps each box until its stored rotation is undone, giving each turn 650 ms, then checks game
 * 15's level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game15Test extends AppTest {
	@Test
	public void turningEachBoxBackWins() {
		App app = new App();
		CGameMain0015 g = (CGameMain0015) app.play(15, 0);
		for (int y = 0; y < g.cData.H; y++)
			for (int x = 0; x < g.cData.W; x++)
				for (int t = 0; t < (4 - g.cData.aaRotate[y][x]) % 4 && CGameMain.m_flagMain == 100; t++) {
					Point p = App.abs(g.aaBtnBox[y][x]);
					app.tap(p.x + 75, p.y + 75);
					app.frames(650);
				}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[15 * 5 + 1]);
	}
}
