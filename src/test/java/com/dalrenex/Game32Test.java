/*
 * Sorts the board in reading order, then checks the win. Each movable cell (value under 10) that
 * differs from its aaData0 goal is swapped with the first later movable cell holding the wanted
 * value.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game32Test extends AppTest {
	@Test
	public void swappingTheShapesIntoTheLatinSquareWins() {
		App app = new App();
		CGameMain0032 g = (CGameMain0032) app.play(32, 0);
		int w = g.cData.W, h = g.cData.H;
		Point o = App.abs(g.picBack);
		for (int n = 0; n < w * h && CGameMain.m_flagMain == 100; n++) {
			// Reading order maps n to (n % w, n / w); for example, w = 5 and n = 7 give cell (2,
			// 1).
			int x = n % w, y = n / w;
			// Values of 10 or more are never dragged, and cells already matching the goal are left
			// alone.
			if (g.aaData[y][x] >= 10 || g.aaData[y][x] == g.cData.aaData0[y][x])
				continue;
			for (int m = n + 1; m < w * h; m++) {
				int x2 = m % w, y2 = m / w;
				if (g.aaData[y2][x2] < 10 && g.aaData[y2][x2] == g.cData.aaData0[y][x]) {
					app.drag(o.x + 60 * x + 30, o.y + 60 * y + 30, o.x + 60 * x2 + 30, o.y + 60 * y2 + 30);
					app.frames(100);
					break;
				}
			}
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[32 * 5 + 1]);
	}
}
