package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game39Test extends AppTest {
	/** Row s fits target row r where the solution has a piece. */
	static boolean fits(CGameMain0039 g, int s, int r) {
		for (int x = 0; x < g.cData.W; x++)
			if (g.cData.aaData0[r][x] >= 0 && g.aaData[s][x] != g.cData.aaData0[r][x])
				return false;
		return true;
	}

	/** Assigns rows r.. to unused current rows (backtracking); order[r] is the current row for target r. */
	static boolean assign(CGameMain0039 g, int r, int[] order, boolean[] used) {
		if (r >= g.cData.H - 1)
			return true;
		for (int s = 1; s < g.cData.H - 1; s++)
			if (!used[s] && fits(g, s, r)) {
				used[s] = true;
				order[r] = s;
				if (assign(g, r + 1, order, used))
					return true;
				used[s] = false;
			}
		return false;
	}

	/** Some generated levels have no solution by the game's rules; class 0's first level, played here, has one. */
	@Test
	public void swappingTheRowsIntoTheSolvedOrderJoinsThePaths() {
		App app = new App();
		CGameMain0039 g = (CGameMain0039) app.play(39, 0);
		int h = g.cData.H;
		int[] order = new int[h];
		assign(g, 1, order, new boolean[h]);
		// where[s] = the row now holding what started in row s
		int[] at = new int[h];
		for (int s = 0; s < h; s++)
			at[s] = s;
		Point o = App.abs(g.uiBack);
		for (int r = 1; r < h - 1 && CGameMain.m_flagMain == 100; r++) {
			int now = at[order[r]];
			if (now == r)
				continue;
			app.drag(o.x + 30 * g.cData.W, o.y + 60 * now + 30, o.x + 30 * g.cData.W, o.y + 60 * r + 30);
			app.frames(200);
			for (int s = 0; s < h; s++)
				if (at[s] == r)
					at[s] = now;
			at[order[r]] = r;
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[39 * 5 + 1]);
	}
}
