/*
 * Tries every subset to split the pieces so those on dish 0 sum to avgEnd with at most ten per
 * dish. It then moves the pieces that must change dish, alternating dishes, and checks the win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class Game23Test extends AppTest {
	/** Taps a piece with symbol s on dish j; it moves to the other dish. */
	static void move(App app, CGameMain0023 g, int j, int s) {
		// Taps the first piece on dish j with symbol s and waits for its move; if none matches,
		// nothing is tapped.
		for (int i = 0; i < g.MC; i++)
			if (g.aaData[j][i] == s) {
				Point p = App.abs(g.aaPicBox[j][i]);
				app.tap(p.x + 33, p.y + 33);
				app.frames(200);
				app.waitMoveOver(g, 10000);
				return;
			}
	}

	@Test
	public void balancingTheDishesWins() {
		App app = new App();
		CGameMain0023 g = (CGameMain0023) app.play(23, 0);
		List<int[]> pieces = new ArrayList<>();
		for (int j = 0; j < 2; j++)
			for (int i = 0; i < g.MC; i++)
				if (g.aaData[j][i] >= 0)
					pieces.add(new int[] { j, g.aaData[j][i] });
		int n = pieces.size(), best = -1;
		// Bit k set means piece k ends on dish 0; n pieces give 2^n masks, for example 4096 for 12
		// pieces.
		for (int set = 0; set < 1 << n; set++) {
			int sum = 0, cnt = Integer.bitCount(set);
			for (int k = 0; k < n; k++)
				if ((set >> k & 1) != 0)
					sum += g.av[pieces.get(k)[1]];
			// The first mask meeting both rules is kept; if none does, best stays -1 and every bit
			// reads as set.
			if (sum == g.avgEnd && cnt <= 10 && n - cnt <= 10) {
				best = set;
				break;
			}
		}
		List<Integer> to1 = new ArrayList<>(), to0 = new ArrayList<>();
		for (int k = 0; k < n; k++) {
			boolean on0 = (best >> k & 1) != 0;
			// Dish 0 pieces outside the mask go to dish 1, and dish 1 pieces inside it go to dish
			// 0.
			if (pieces.get(k)[0] == 0 && !on0)
				to1.add(pieces.get(k)[1]);
			if (pieces.get(k)[0] == 1 && on0)
				to0.add(pieces.get(k)[1]);
		}
		while (!to1.isEmpty() || !to0.isEmpty()) {
			if (!to1.isEmpty())
				move(app, g, 0, to1.remove(0));
			if (!to0.isEmpty())
				move(app, g, 1, to0.remove(0));
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[23 * 5 + 1]);
	}
}
