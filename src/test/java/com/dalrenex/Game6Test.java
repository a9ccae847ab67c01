/*
 * Solves game 6 by finding rungs that sit off their help cells and empty help cells, then dragging
 * the first list onto the second pair by pair.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class Game6Test extends AppTest {
	@Test
	public void movingTheRungsToTheirSolvedCellsWins() {
		App app = new App();
		CGameMain0006 g = (CGameMain0006) app.play(6, 0);
		// Marks every cell from aaBoxHelp as a goal.
		boolean[][] goal = new boolean[g.MY][g.MX];
		for (int k = 0; k < g.cntBox; k++)
			goal[g.aaBoxHelp[k][1]][g.aaBoxHelp[k][0]] = true;
		List<int[]> from = new ArrayList<>(), to = new ArrayList<>();
		for (int j = 0; j < g.MY; j++)
			for (int i = 0; i < g.cntLine - 1; i++) {
				if (g.aaData[j][i] == 1 && !goal[j][i])
					from.add(new int[] { i, j });
				if (g.aaData[j][i] != 1 && goal[j][i])
					to.add(new int[] { i, j });
			}
		// The nth misplaced rung goes to the nth empty goal, so the loop relies on both lists
		// having the same length.
		for (int n = 0; n < from.size(); n++) {
			Point a = App.abs(g.aaPicBox[from.get(n)[1]][from.get(n)[0]]), b = App.abs(g.aaPicBox[to.get(n)[1]][to.get(n)[0]]);
			app.drag(a.x + 30, a.y + 30, b.x + 30, b.y + 30);
			app.frames(300);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[6 * 5 + 1]);
	}
}
