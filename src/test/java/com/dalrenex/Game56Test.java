/*
 * Plays game 56 greedily. It first checks that on-screen colours tell each gem kind apart. Then it
 * keeps making the adjacent swap that clears the most board cells, scoring candidates with run and
 * clears on a colour grid, until none forms a line.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class Game56Test extends AppTest {
	static int colour(int v) {
		// Keeps 0 to 5, reduces 10 to 39 to the last digit (23 gives 3), and maps everything else
		// to -1.
		return v >= 0 && v < 6 ? v : v >= 10 && v < 40 ? v % 10 : -1;
	}

	static int run(int[][] c, int x, int y, int dx, int dy, int w, int h) {
		int n = 0;
		// Counts cells past (x,y) in one direction that share its colour, stopping at the edge.
		for (int i = x + dx, j = y + dy; i >= 0 && j >= 0 && i < w && j < h && c[j][i] == c[y][x]; i += dx, j += dy)
			n++;
		return n;
	}

	/** Board cells that the lines through (x, y) would clear, -1 when none forms. */
	static int clears(CGameMain0056 g, int[][] c, int x, int y) {
		int w = g.m_cData.wFinal, h = g.m_cData.hFinal, score = -1;
		if (c[y][x] < 0)
			return -1;
		int l = run(c, x, y, -1, 0, w, h), r = run(c, x, y, 1, 0, w, h), u = run(c, x, y, 0, -1, w, h), d = run(c, x, y, 0, 1, w, h);
		// l + r >= 2 means at least three in a row. The score counts that line's cells whose
		// m_aaaData entry 0 is non-negative.
		if (l + r >= 2) {
			score = 0;
			for (int i = x - l; i <= x + r; i++)
				score += g.m_aaaData[y][i][0] >= 0 ? 1 : 0;
		}
		if (u + d >= 2) {
			// A vertical line adds to the horizontal total, or starts from 0. The result stays -1
			// only when no line forms.
			score = Math.max(score, 0);
			for (int j = y - u; j <= y + d; j++)
				score += g.m_aaaData[j][x][0] >= 0 ? 1 : 0;
		}
		return score;
	}

	/** Makes the swap that clears most board cells; false when none is left. */
	static boolean bestSwap(App app, CGameMain0056 g) {
		int w = g.m_cData.wFinal, h = g.m_cData.hFinal, best = -1;
		int[] move = null;
		// Cells whose entry 2 is non-negative become -1, so they never match.
		int[][] c = new int[h][w];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				c[y][x] = g.m_aaaData[y][x][2] >= 0 ? -1 : colour(g.m_aaaData[y][x][1]);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				for (int[] d : new int[][] { { 1, 0 }, { 0, 1 } }) {
					int x2 = x + d[0], y2 = y + d[1];
					if (x2 >= w || y2 >= h || g.m_aaaData[y][x][1] < 0 || g.m_aaaData[y2][x2][1] < 0
							|| g.m_aaaData[y][x][2] >= 0 || g.m_aaaData[y2][x2][2] >= 0)
						continue;
					// Swaps on the copy, scores both ends, then swaps back before the next pair.
					int t = c[y][x];
					c[y][x] = c[y2][x2];
					c[y2][x2] = t;
					int s = Math.max(clears(g, c, x, y), clears(g, c, x2, y2));
					c[y2][x2] = c[y][x];
					c[y][x] = t;
					// Strict > keeps the first best in scan order. A swap forming no line scores
					// -1 and never beats the starting -1, so move stays null.
					if (s > best) {
						best = s;
						move = new int[] { x, y, x2, y2 };
					}
				}
		if (move == null)
			return false;
		int px = g.ptHoleLT.x + 60 * move[0] + 30, py = g.ptHoleLT.y + 60 * move[1] + 30;
		// Drags from the cell centre through the halfway point to the neighbour, from ptHoleLT on
		// a 60-px grid.
		app.drag(px, py, px + 30 * (move[2] - move[0]), py + 30 * (move[3] - move[1]), px + 60 * (move[2] - move[0]), py + 60 * (move[3] - move[1]));
		app.waitMoveOver(g, 15000);
		return true;
	}

	@Test
	public void swapsThatClearTheTilesWin() {
		App app = new App();
		CGameMain0056 g = (CGameMain0056) app.play(56, 0);
		// the player tells the gems apart by eye: on the screen each kind shows in a colour of its own
		app.frame();
		Map<Integer, Integer> kindOfPixel = new HashMap<>();
		for (int y = 0; y < g.m_cData.hFinal; y++)
			for (int x = 0; x < g.m_cData.wFinal; x++) {
				int kind = colour(g.m_aaaData[y][x][1]);
				if (g.m_aaaData[y][x][2] < 0 && kind >= 0) {
					// Each sampled colour must map to one kind, and at least two colours must
					// appear.
					Integer was = kindOfPixel.put(app.screen.getPixel(g.ptHoleLT.x + 60 * x + 30, g.ptHoleLT.y + 60 * y + 30), kind);
					assertTrue(was == null || was == kind);
				}
			}
		assertTrue(kindOfPixel.size() > 1);
		while (CGameMain.m_flagMain == 100 && bestSwap(app, g))
			app.frames(100);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[56 * 5 + 1]);
	}
}
