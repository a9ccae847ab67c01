/*
 * Plays game 33's first level by swapping tiles until every free cell matches the goal layout held
 * in m_cData.aaaData. It then checks that the level is recorded as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class Game33Test extends AppTest {
	static boolean same(int[] a, int[] b) {
		// Compares only the first five entries of each cell. copyOf pads shorter arrays with
		// zeros, so a short cell still compares like a five-entry one.
		return Arrays.equals(Arrays.copyOf(a, 5), Arrays.copyOf(b, 5));
	}

	@Test
	public void swappingThePipesIntoPlaceWatersEveryEnd() {
		App app = new App();
		CGameMain0033 g = (CGameMain0033) app.play(33, 0);
		int[][][] goal = g.m_cData.aaaData;
		// Walks 88 cells row by row on an 8-wide grid, so n = 13 gives i = 5, j = 1. Play stops as
		// soon as m_flagMain is no longer 100.
		for (int n = 0; n < 88 && CGameMain.m_flagMain == 100; n++) {
			int i = n % 8, j = n / 8;
			// Skips cells whose aaaData0 entry 4 is positive, and cells already matching the goal.
			if (g.aaaData0[j][i][4] > 0 || same(g.aaaData[j][i], goal[j][i]))
				continue;
			// Searches only later cells for the tile this cell needs, drags it over on the 60-px
			// grid (90 px down), and takes the first match.
			for (int m = n + 1; m < 88; m++) {
				int i2 = m % 8, j2 = m / 8;
				if (g.aaaData0[j2][i2][4] <= 0 && same(g.aaaData[j2][i2], goal[j][i])) {
					app.drag(60 * i + 30, 60 * j + 90, 60 * i2 + 30, 60 * j2 + 90);
					app.frames(100);
					break;
				}
			}
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[33 * 5 + 1]);
	}
}
