/*
 * Solves game 3 by tapping each pipe cell until its ends match the solved ends. For each cell it
 * computes how many turns are needed, using turn and same, then taps that many times.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game3Test extends AppTest {
	/**
	 * Each turn lowers an end index by one, wrapping from 0 to 3, so turn(1, 2) = 3.
	 */
	static int turn(int end, int t) {
		for (int i = 0; i < t; i++)
			end = end == 0 ? 3 : end - 1;
		return end;
	}

	/**
	 * A layer matches when its two turned ends equal the goal's in either order.
	 */
	static boolean same(int[] layer, int t, int[] goal) {
		int a = turn(layer[0], t), b = turn(layer[1], t);
		return (a == goal[0] && b == goal[1]) || (a == goal[1] && b == goal[0]);
	}

	@Test
	public void turningEachPipeToItsSolvedEndsWins() {
		App app = new App();
		CGameMain0003 g = (CGameMain0003) app.play(3, 0);
		int[][][][] goal = g.m_cData.m_aaaaData;
		for (int j = 1; j < 10; j++)
			for (int i = 0; i < 8; i++) {
				// A negative first goal end marks a cell with nothing to set.
				if (goal[j][i][0][0] < 0)
					continue;
				int[][] now = g.m_aaaaData[j][i];
				int t = 0;
				// Finds the smallest t. With no second goal layer, either current layer may match
				// the first. Otherwise both layers must match, under either pairing.
				while (!(goal[j][i][1][0] < 0 ? same(now[0], t, goal[j][i][0]) || same(now[1], t, goal[j][i][0])
						: same(now[0], t, goal[j][i][0]) && same(now[1], t, goal[j][i][1])
								|| same(now[0], t, goal[j][i][1]) && same(now[1], t, goal[j][i][0])))
					t++;
				// Taps stop early if m_flagMain leaves 100.
				for (int k = 0; k < t && CGameMain.m_flagMain == 100; k++) {
					app.tap(i * 60 + 30, 60 + j * 60 + 30);
					app.frames(450);
				}
			}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[3 * 5 + 1]);
	}
}
