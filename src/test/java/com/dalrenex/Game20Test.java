/*
 * Finds a route through the maze by breadth-first search over rooms two data cells apart. It then
 * swipes once per step from the screen centre and checks the win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import java.util.ArrayDeque;
import org.junit.Test;

public class Game20Test extends AppTest {
	@Test
	public void walkingTheMazeRoomByRoomWins() {
		App app = new App();
		CGameMain0020 g = (CGameMain0020) app.play(20, 0);
		CGameMain0020.CGameData020 m = g.m_cData;
		int sx = m.ptStart.x, sy = 1, ex = m.ptEnd.x, ey = m.ptEnd.y - 1;
		// from holds 1 + the direction by which each reached room was entered, 0 when unreached,
		// and 5 at the start so it is never re-entered.
		int[][] from = new int[m.H + 2][m.W + 2];
		int[][] d = { { 0, -2 }, { -2, 0 }, { 0, 2 }, { 2, 0 } };
		ArrayDeque<int[]> q = new ArrayDeque<>();
		q.add(new int[] { sx, sy });
		from[sy][sx] = 5;
		while (!q.isEmpty()) {
			int[] c = q.poll();
			for (int k = 0; k < 4; k++) {
				int x = c[0] + d[k][0], y = c[1] + d[k][1];
				// A step is taken only where the wall cell halfway between the two rooms has a
				// positive value.
				if (y < 0 || x < 0 || y >= m.H + 2 || x >= m.W + 2 || from[y][x] != 0 || m.aaData[c[1] + d[k][1] / 2][c[0] + d[k][0] / 2] <= 0)
					continue;
				from[y][x] = k + 1;
				q.add(new int[] { x, y });
			}
		}
		StringBuilder path = new StringBuilder();
		// Walks back from the end through from, prepending each direction digit, so path reads
		// from start to end.
		for (int x = ex, y = ey; x != sx || y != sy;) {
			int k = from[y][x] - 1;
			path.insert(0, (char) ('0' + k));
			x -= d[k][0];
			y -= d[k][1];
		}
		// Each swipe runs 20 px in the step's direction, indexed like d.
		int[][] swipe = { { 0, -20 }, { -20, 0 }, { 0, 20 }, { 20, 0 } };
		for (char c : path.toString().toCharArray())
			app.drag(240, 400, 240 + swipe[c - '0'][0], 400 + swipe[c - '0'][1]);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[20 * 5 + 1]);
	}
}
