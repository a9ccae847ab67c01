/*
 * Solves game 47 as a linear system over GF(2). Each playable cell has an equation saying which
 * presses flip it. Gauss-Jordan elimination gives the cells to press, which are then tapped.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class Game47Test extends AppTest {
	@Test
	public void pressingTheCellsOfTheGf2SolutionTurnsAllOff() {
		App app = new App();
		CGameMain0047 g = (CGameMain0047) app.play(47, 0);
		// Cells with aaData >= 0 become both unknowns and equations, in the same order.
		List<int[]> cells = new ArrayList<>();
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				if (g.aaData[y][x] >= 0)
					cells.add(new int[] { x, y });
		int n = cells.size();
		int[][] a = new int[n][n + 1];
		for (int r = 0; r < n; r++) {
			int[] c = cells.get(r);
			for (int k = 0; k < n; k++) {
				int[] d = cells.get(k);
				// A press flips the cell and its four orthogonal neighbours: Manhattan distance at
				// most 1.
				a[r][k] = Math.abs(c[0] - d[0]) + Math.abs(c[1] - d[1]) <= 1 ? 1 : 0;
			}
			// The right-hand side is the cell's current value.
			a[r][n] = g.aaData[c[1]][c[0]];
		}
		int row = 0;
		int[] pivot = new int[n];
		java.util.Arrays.fill(pivot, -1);
		// For each column, takes the first row at or below row with a 1, swaps it up, and XORs it
		// into every other row with a 1 there.
		for (int col = 0; col < n && row < n; col++) {
			int p = row;
			while (p < n && a[p][col] == 0)
				p++;
			if (p == n)
				continue;
			int[] t = a[p];
			a[p] = a[row];
			a[row] = t;
			// Clearing above as well as below leaves reduced form. Each pivot row's right side
			// then reads directly as that column's press, and free columns stay unpressed.
			for (int r = 0; r < n; r++)
				if (r != row && a[r][col] == 1)
					for (int k = col; k <= n; k++)
						a[r][k] ^= a[row][k];
			pivot[row++] = col;
		}
		for (int r = 0; r < row; r++)
			if (a[r][n] == 1) {
				int[] c = cells.get(pivot[r]);
				Point p = App.abs(g.aaPicBack[c[1]][c[0]]);
				app.tap(p.x + 45, p.y + 45);
				app.frames(300);
			}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[47 * 5 + 1]);
	}
}
