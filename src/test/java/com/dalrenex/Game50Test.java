/*
 * Solves game 50 by a breadth-first search over moves into the single empty node. Two nodes count
 * as joined when aaDataPos links them. The shortest path's taps are then replayed at the node
 * positions.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class Game50Test extends AppTest {
	@Test
	public void slidingThePiecesAlongTheLinesByBfsWins() {
		App app = new App();
		CGameMain0050 g = (CGameMain0050) app.play(50, 0);
		int c = g.cData.C;
		// The state is the first C entries of aData, and the goal the first C entries of aEnd.
		String start = Arrays.toString(Arrays.copyOf(g.aData, c)), goal = Arrays.toString(Arrays.copyOf(g.cData.aEnd, c));
		Map<String, String> prev = new HashMap<>();
		Map<String, Integer> tapped = new HashMap<>();
		ArrayDeque<int[]> q = new ArrayDeque<>();
		q.add(Arrays.copyOf(g.aData, c));
		prev.put(start, null);
		while (!q.isEmpty() && !prev.containsKey(goal)) {
			int[] s = q.poll();
			// e is the index of the first -1 entry, the empty node.
			int e = 0;
			while (s[e] != -1)
				e++;
			for (int j = 0; j < c; j++)
				if (j != e && g.cData.aaDataPos[Math.min(j, e)][Math.max(j, e) + 3] > 0) {
					int[] t = s.clone();
					t[e] = t[j];
					t[j] = -1;
					String k = Arrays.toString(t);
					if (!prev.containsKey(k)) {
						prev.put(k, Arrays.toString(s));
						// Records j, the node tapped to make that move.
						tapped.put(k, j);
						q.add(t);
					}
				}
		}
		java.util.List<Integer> taps = new java.util.ArrayList<>();
		for (String k = goal; prev.get(k) != null; k = prev.get(k))
			taps.add(0, tapped.get(k));
		Point o = App.abs(g.uiBack);
		for (int j : taps) {
			// aaDataPos[j][0..1] gives the node's position relative to uiBack; +40 centres the
			// tap.
			app.tap(o.x + g.cData.aaDataPos[j][0] + 40, o.y + g.cData.aaDataPos[j][1] + 40);
			app.frames(1000);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[50 * 5 + 1]);
	}
}
