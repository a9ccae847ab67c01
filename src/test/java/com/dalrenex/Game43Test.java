/*
 * Solves game 43 by a depth-first search over merges that copies the game's rules. Each tap pulls
 * the stacks from the cells above into the tapped cell. The search stops when the bottom row
 * equals aaEnd. The taps found are then replayed on the aaEffBack positions.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class Game43Test extends AppTest {
	/** The cells above (x, y) that a tap there pulls from, as the game takes them. */
	static int[] above(int x, int y, int mx) {
		// Odd rows pull from x and x+1. Even rows pull from x-1 and x, but only one cell at the
		// edges: x = 0 gives {0}, and x = mx-1 gives {mx-2}.
		if (y % 2 == 1)
			return new int[] { x, x + 1 };
		return x == 0 ? new int[] { 0 } : x == mx - 1 ? new int[] { x - 1 } : new int[] { x - 1, x };
	}

	/**
	 * Copies all three levels, so merges on t leave s intact for backtracking.
	 */
	static int[][][] copy(int[][][] a) {
		int[][][] b = new int[a.length][][];
		for (int y = 0; y < a.length; y++) {
			b[y] = new int[a[y].length][];
			for (int x = 0; x < a[y].length; x++)
				b[y][x] = a[y][x].clone();
		}
		return b;
	}

	/** Depth-first search over merges by the game's rules; fills taps, true when the bottom row ends as its target. */
	static boolean search(CGameMain0043 g, int[][][] s, List<int[]> taps, Set<String> seen) {
		// The bottom row is compared on W-1 columns, four slots each.
		int h = g.cData.H, bottom = h - 1, mismatched = 0;
		for (int x = 0; x < g.cData.W - 1; x++)
			for (int z = 0; z < 4; z++)
				if (s[bottom][x][z] != g.cData.aaEnd[x][z]) {
					// A filled slot that differs cannot be fixed, so the branch is cut. Only
					// negative slots count as still to fill.
					if (s[bottom][x][z] >= 0)
						return false;
					mismatched++;
				}
		if (mismatched == 0)
			return true;
		// Boards already explored, keyed by deepToString, are not searched again.
		if (!seen.add(java.util.Arrays.deepToString(s)))
			return false;
		for (int y = 1; y < h; y++)
			for (int x = 0; x < (y % 2 == 0 ? g.MX : g.MX - 1); x++) {
				if (!g.aaEffBack[y][x].m_isShow)
					continue;
				int[] up = above(x, y, g.MX);
				// Entry 4 holds the stack count. A tap that pulls nothing, or would exceed 4, is
				// skipped: 2 + 1 + 2 = 5 is rejected.
				int n = s[y][x][4];
				for (int u : up)
					n += s[y - 1][u][4];
				if (n == s[y][x][4] || n > 4)
					continue;
				int[][][] t = copy(s);
				int n2 = t[y][x][4];
				// Items are appended after the existing n2 in the order of up. Source slots become
				// -1 and their counts 0.
				for (int u : up) {
					for (int i = 0; i < t[y - 1][u][4]; i++) {
						t[y][x][n2 + i] = t[y - 1][u][i];
						t[y - 1][u][i] = -1;
					}
					n2 += t[y - 1][u][4];
					t[y - 1][u][4] = 0;
				}
				t[y][x][4] = n2;
				// The tap is pushed before recursing and popped on failure, so a failed search
				// leaves taps empty.
				taps.add(new int[] { x, y });
				if (search(g, t, taps, seen))
					return true;
				taps.remove(taps.size() - 1);
			}
		return false;
	}

	@Test
	public void mergingTheStacksDownMatchesTheTargets() {
		App app = new App();
		CGameMain0043 g = (CGameMain0043) app.play(43, 0);
		List<int[]> taps = new ArrayList<>();
		search(g, copy(g.aaaData), taps, new HashSet<>());
		Point o = App.abs(g.uiBack);
		for (int[] t : taps) {
			Point p = g.aaEffBack[t[1]][t[0]].m_ptPos;
			// Taps at +55, -5 from the cell's aaEffBack position, offset by uiBack.
			app.tap(o.x + p.x + 55, o.y + p.y - 5);
			app.frames(700);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[43 * 5 + 1]);
	}
}
