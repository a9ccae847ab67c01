/*
 * Solves game 40 by a breadth-first search over circle rotations. It applies CGameData015.Rotate
 * to row copies until the board equals aaData0. It then taps the rotate buttons along the shortest
 * path.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class Game40Test extends AppTest {
	/**
	 * Joins the first h rows and w columns row by row with commas, giving a key for prev and turn.
	 */
	static String key(int[][] a, int h, int w) {
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				sb.append(a[y][x]).append(',');
		return sb.toString();
	}

	@Test
	public void theShortestTurnsFoundByBfsRestoreTheColours() {
		App app = new App();
		CGameMain0040 g = (CGameMain0040) app.play(40, 0);
		CGameMain0040.CGameData015 d = g.cData;
		int h = d.height, w = d.width;
		String goal = key(d.aaData0, h, w);
		Map<String, String> prev = new HashMap<>();
		Map<String, Integer> turn = new HashMap<>();
		ArrayDeque<int[][]> q = new ArrayDeque<>();
		// The live g.aaData seeds the queue, but every expansion clones its rows before Rotate, so
		// it stays unchanged.
		q.add(g.aaData);
		prev.put(key(g.aaData, h, w), null);
		// Stops once the goal key is reached; BFS makes that path the fewest turns.
		while (!q.isEmpty() && !prev.containsKey(goal)) {
			int[][] s = q.poll();
			// Each of count circles gives one candidate; Rotate changes the copy t in place.
			for (int i = 0; i < d.count; i++) {
				int[][] t = new int[s.length][];
				for (int y = 0; y < s.length; y++)
					t[y] = s[y].clone();
				d.Rotate(t, d.circleIndices[i]);
				String k = key(t, h, w);
				if (!prev.containsKey(k)) {
					prev.put(k, key(s, h, w));
					// Stores circleIndices[i], which later indexes aPicRotate.
					turn.put(k, d.circleIndices[i]);
					q.add(t);
				}
			}
		}
		List<Integer> taps = new ArrayList<>();
		// If the start already equals the goal, prev.get(goal) is null and nothing is tapped.
		for (String k = goal; prev.get(k) != null; k = prev.get(k))
			taps.add(0, turn.get(k));
		Point o = App.abs(g.uiBack);
		for (int c : taps) {
			// Taps 26 px inside the button, offset by uiBack's absolute origin, then waits 600
			// frames for the turn.
			app.tap(o.x + g.aPicRotate[c].m_ptPos.x + 26, o.y + g.aPicRotate[c].m_ptPos.y + 26);
			app.frames(600);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[40 * 5 + 1]);
	}
}
