/*
 * Solves game 44 by swapping tiles until each boxed cell matches aaaData0. Each misplaced cell is
 * filled from a later cell that holds its goal tile.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import java.util.Arrays;
import org.junit.Test;

public class Game44Test extends AppTest {
	@Test
	public void swappingTheTilesBackPairsEveryLink() {
		App app = new App();
		CGameMain0044 g = (CGameMain0044) app.play(44, 0);
		int[][][] now = g.aaaData, goal = g.cData.aaaData0;
		int h = now.length, w = now[0].length;
		for (int n = 0; n < w * h && CGameMain.m_flagMain == 100; n++) {
			int x = n % w, y = n / w;
			// Cells with no aaCBox take no part.
			if (g.aaCBox[y][x] == null || Arrays.equals(now[y][x], goal[y][x]))
				continue;
			for (int m = n + 1; m < w * h; m++) {
				int x2 = m % w, y2 = m / w;
				// The partner must hold this cell's goal and be out of place itself, so a swap
				// only moves tiles that are both wrong.
				if (g.aaCBox[y2][x2] != null && Arrays.equals(now[y2][x2], goal[y][x]) && !Arrays.equals(now[y2][x2], goal[y2][x2])) {
					Point a = App.abs(g.aaCBox[y][x]), b = App.abs(g.aaCBox[y2][x2]);
					// Drags from box to box at +40, +30 and takes the first match.
					app.drag(a.x + 40, a.y + 30, b.x + 40, b.y + 30);
					app.frames(100);
					break;
				}
			}
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[44 * 5 + 1]);
	}
}
