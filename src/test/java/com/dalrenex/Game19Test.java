/*
 * Solves the board with a depth-first search over gestures, then replays each gesture as a drag
 * and checks the win. solve picks a counter (absolute value over 1) that has an opposite-sign
 * plain neighbour, and walk steps it across such cells. walks records the current branch's
 * gestures and is trimmed on backtrack, so after a true result it holds the winning sequence. seen
 * keeps every board already tried, as text, across all branches.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class Game19Test extends AppTest {
	/**
	 * The four step directions as x, y pairs: up, left, down, right.
	 */
	static final int[][] D = { { 0, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 } };
	int mx, my;
	Set<String> seen = new HashSet<>();
	/** gestures: each a list of cells, the first pressed, the others moved over */
	List<List<int[]>> walks = new ArrayList<>();

	/**
	 * True when the cell is on the board and is a plain cell of the other sign: -1 against a
	 * positive counter, 1 against a negative one.
	 */
	boolean opposite(int[][] b, int x, int y, int v) {
		return x >= 0 && y >= 0 && x < mx && y < my && b[y][x] == (v > 0 ? -1 : 1);
	}

	boolean hasOpposite(int[][] b, int x, int y, int v) {
		for (int[] d : D)
			if (opposite(b, x + d[0], y + d[1], v))
				return true;
		return false;
	}

	static boolean done(int[][] b) {
		for (int[] r : b)
			for (int v : r)
				if (v > 0)
					return false;
		return true;
	}

	static int[][] copy(int[][] a) {
		int[][] b = new int[a.length][];
		for (int i = 0; i < a.length; i++)
			b[i] = a[i].clone();
		return b;
	}

	/** Search by the game's rules: pick up a counter, step over opposite plain cells, drop or spend it. */
	boolean solve(int[][] b) {
		// A board seen before in any branch is not searched again, which bounds the search.
		if (!seen.add(Arrays.deepToString(b)))
			return false;
		for (int y = 0; y < my; y++)
			for (int x = 0; x < mx; x++) {
				int v = b[y][x];
				if (Math.abs(v) <= 1 || !hasOpposite(b, x, y, v))
					continue;
				int[][] t = copy(b);
				// Picking a counter up leaves a plain cell of its own sign where it stood.
				t[y][x] = v > 0 ? 1 : -1;
				List<int[]> walk = new ArrayList<>();
				walk.add(new int[] { x, y });
				walks.add(walk);
				if (walk(t, x, y, v, walk))
					return true;
				walks.remove(walks.size() - 1);
			}
		return false;
	}

	boolean walk(int[][] b, int x, int y, int v, List<int[]> walk) {
		for (int[] d : D) {
			int nx = x + d[0], ny = y + d[1];
			if (!opposite(b, nx, ny, v))
				continue;
			int[][] t = copy(b);
			// Each step takes one from the counter's magnitude and turns the crossed cell to its
			// sign; for example, 3 becomes 2.
			int nv = v > 0 ? v - 1 : v + 1;
			t[ny][nx] = v > 0 ? 1 : -1;
			walk.add(new int[] { nx, ny });
			boolean ok;
			// At magnitude 1 the counter is spent. With no opposite neighbour left it is dropped
			// on the current cell; otherwise the walk goes on.
			if (Math.abs(nv) == 1)
				ok = done(t) || solve(t);
			else if (!hasOpposite(t, nx, ny, nv)) {
				t[ny][nx] = nv;
				ok = solve(t);
			} else
				ok = walk(t, nx, ny, nv, walk);
			if (ok)
				return true;
			walk.remove(walk.size() - 1);
		}
		return false;
	}

	@Test
	public void walkingTheCountersFoundBySearchEmptiesTheBoard() {
		App app = new App();
		CGameMain0019 g = (CGameMain0019) app.play(19, 0);
		mx = g.MX;
		my = g.MY;
		// The result is not read; walks holds the gestures of the solved branch.
		solve(copy(g.aaData));
		for (List<int[]> w : walks) {
			int[] xy = new int[2 * w.size()];
			for (int i = 0; i < w.size(); i++) {
				// Cells are 80 px square with the board top at y 110, so cell (1, 2) is pressed at
				// (120, 310).
				xy[2 * i] = 80 * w.get(i)[0] + 40;
				xy[2 * i + 1] = 110 + 80 * w.get(i)[1];
			}
			app.drag(xy);
			app.frames(100);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[19 * 5 + 1]);
	}
}
