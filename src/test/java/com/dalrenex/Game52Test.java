/*
 * Solves game 52 by replaying aaMove in reverse as taps on the edge cells outside a 6×8 board,
 * then checks the level is recorded as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game52Test extends AppTest {
	@Test
	public void pushingFromTheSolutionEdgesInOrderCoversTheTargets() {
		App app = new App();
		CGameMain0052 g = (CGameMain0052) app.play(52, 0);
		int c = g.m_cData.C, w = 6, h = 8;
		for (int k = 0; k < c && CGameMain.m_flagMain == 100; k++) {
			int[] m = g.m_cData.aaMove[c - 1 - k];
			// m[2] picks the edge. 0 taps the top (ry = 0) and 2 the bottom (ry = h+1), at column
			// m[0]+1. 1 taps the left (rx = 0) and 3 the right (rx = w+1), at row m[1]+1. {2, 5,
			// 0} taps (3, 0).
			int rx = m[2] == 0 || m[2] == 2 ? m[0] + 1 : m[2] == 1 ? 0 : w + 1;
			int ry = m[2] == 1 || m[2] == 3 ? m[1] + 1 : m[2] == 0 ? 0 : h + 1;
			app.tap(60 * rx + 30, 90 + 60 * ry + 30);
			app.frames(1500);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[52 * 5 + 1]);
	}
}
