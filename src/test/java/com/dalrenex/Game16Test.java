/*
 * Checks that one swap followed by the button at (435, 30) restores the starting order. It then
 * drags each square into its slot and checks the win.
 */
package com.dalrenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game16Test extends AppTest {
	/** Drags the square that belongs in slot i onto slot i. */
	static void swapInto(App app, CGameMain0016 g, int i) {
		int j = 0;
		while (g.aData[j] != i)
			j++;
		Point a = App.abs(g.aPicSquare[j]), b = App.abs(g.aPicSquare[i]);
		app.drag(a.x + 40, a.y + 40, b.x + 40, b.y + 40);
		app.frames(100);
	}

	@Test
	public void restartPutsBackTheStartAndSortingTheColoursWins() {
		App app = new App();
		CGameMain0016 g = (CGameMain0016) app.play(16, 0);
		int[] start = g.aData.clone();
		int first = 1;
		// Picks the first movable slot from 1 up whose value is not its own index.
		while (g.aMove[first] != 1 || g.aData[first] == first)
			first++;
		swapInto(app, g, first);
		assertEquals(first, g.aData[first]);
		// After this tap, aData must equal the copy taken before the swap.
		app.tap(435, 30);
		assertArrayEquals(start, g.aData);
		// Only slots 1 to 33 are visited, and fixed or already sorted slots are skipped.
		for (int i = 1; i < 34 && CGameMain.m_flagMain == 100; i++)
			if (g.aMove[i] == 1 && g.aData[i] != i)
				swapInto(app, g, i);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[16 * 5 + 1]);
	}
}
