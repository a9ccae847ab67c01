/*
 * Solves game 37 by a breadth-first search over slides. Each candidate board is settled with the
 * game's own DownData and full-row clearing. Boards are keyed by deepToString. prev and slide let
 * the shortest path to an empty board be rebuilt and replayed as drags.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class Game37Test extends AppTest {
	/** After a release: a fall, and only when something fell, full rows clear and it goes on. */
	static void settle(CGameMain0037.CGameData037 d, int[][] b) {
		// A row is full when its first W cells are all non-negative, and clearing writes -1 into
		// them. The loop ends on the first DownData result of 0 or less.
		while (d.DownData(b, d.H) > 0) {
			for (int y = 0; y < d.H; y++) {
				int x = 0;
				while (x < d.W && b[y][x] >= 0)
					x++;
				if (x == d.W)
					Arrays.fill(b[y], 0, d.W, -1);
			}
		}
	}

	/**
	 * Copies each row, so a candidate can be changed without touching its parent or g.aaData.
	 */
	static int[][] copy(int[][] a) {
		int[][] b = new int[a.length][];
		for (int y = 0; y < a.length; y++)
			b[y] = a[y].clone();
		return b;
	}

	/**
	 * Zero and negative cells both count as clear.
	 */
	static boolean empty(int[][] b) {
		for (int[] row : b)
			for (int v : row)
				if (v > 0)
					return false;
		return true;
	}

	/**
	 * Some generated levels of this game have no solution by its own rules; class 0's first level,
	 * played here, has one, and the search finds it.
	 */
	@Test
	public void slidesFoundByBreadthFirstSearchClearTheBoard() {
		App app = new App();
		CGameMain0037 g = (CGameMain0037) app.play(37, 0);
		CGameMain0037.CGameData037 d = g.cData;
		// prev maps each reached board to its parent's key, with the start mapped to null; slide
		// holds the x, y, to that produced each board.
		Map<String, String> prev = new HashMap<>();
		Map<String, int[]> slide = new HashMap<>();
		ArrayDeque<int[][]> q = new ArrayDeque<>();
		q.add(copy(g.aaData));
		prev.put(Arrays.deepToString(g.aaData), null);
		String goal = null;
		while (!q.isEmpty() && goal == null) {
			int[][] s = q.poll();
			for (int y = 0; y < d.H && goal == null; y++)
				for (int x = 0; x < d.W && goal == null; x++) {
					// Only positive multiples of 10 are treated as a piece's left end. The tens
					// digit is its length, so 30 is three cells from x to x+2.
					if (s[y][x] <= 0 || s[y][x] % 10 != 0)
						continue;
					int n = s[y][x] / 10 % 10;
					for (int dir = -1; dir <= 1; dir += 2)
						for (int to = x + dir; to >= 0 && to + n <= d.W && (dir < 0 ? s[y][to] < 0 : s[y][to + n - 1] < 0); to += dir) {
							int[][] t = copy(s);
							// Old cells are cleared before the piece is written, so overlapping
							// source and target cells end correct.
							for (int i = 0; i < n; i++)
								t[y][x + i] = -1;
							for (int i = 0; i < n; i++)
								t[y][to + i] = s[y][x + i];
							settle(d, t);
							String k = Arrays.deepToString(t);
							if (!prev.containsKey(k)) {
								prev.put(k, Arrays.deepToString(s));
								slide.put(k, new int[] { x, y, to });
								q.add(t);
								// BFS order makes the first empty board one with the fewest
								// slides.
								if (empty(t))
									goal = k;
							}
						}
				}
		}
		List<int[]> moves = new ArrayList<>();
		// Walks back from the goal, prepending each slide. If goal stayed null, prev.get(null) is
		// null and no moves are replayed.
		for (String k = goal; prev.get(k) != null; k = prev.get(k))
			moves.add(0, slide.get(k));
		for (int[] m : moves) {
			// Drags horizontally from the piece's old left cell to its new one on the 60-px grid,
			// 100 px down.
			app.drag(60 * m[0] + 30, 60 * m[1] + 100, 60 * m[2] + 30, 60 * m[1] + 100);
			app.frames(200);
			// Each slide was planned on a settled board, so the next drag waits for the fall and
			// clears to finish.
			app.waitMoveOver(g, 15000);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[37 * 5 + 1]);
	}
}
