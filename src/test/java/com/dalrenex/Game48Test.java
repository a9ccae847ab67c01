/*
 * Solves game 48's matchstick equations. It first checks by screen pixels that lit slots draw a
 * cyan stick along their line and nothing across it. It then drags each surplus stick into a slot
 * the answer's digits need.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class Game48Test extends AppTest {
	/**
	 * SX holds the x origins of the three digits. D holds offsets of the seven stick slots within
	 * a digit, 40 px apart.
	 */
	static final int[] SX = { 30, 190, 370 };
	static final int[][] D = { { 0, -40 }, { -40, 0 }, { 40, 0 }, { 0, 40 }, { -40, 80 }, { 40, 80 }, { 0, 120 } };

	/** Centre of stick slot j of equation i. */
	static int[] centre(CGameMain0068 g, int i, int j) {
		// Centres cFinal 220-px equations in 660 px plus 90. With cFinal = 2, n0 = 200.
		int n0 = (660 - 220 * g.cFinal) / 2 + 90;
		// Slot 21 is the extra stick, at x 150.
		if (j == 21)
			return new int[] { 110 + 40, i * 220 + n0 + 40 + 40 };
		// j / 7 picks the digit and j % 7 the slot. For j = 9: SX[1] = 190 plus D[2][0] = 40, plus
		// 40, gives x 270.
		return new int[] { SX[j / 7] + D[j % 7][0] + 40, i * 220 + n0 + D[j % 7][1] + 40 };
	}

	@Test
	public void movingTheSticksToTheAnswersDigitsMakesTheEquationsHold() {
		App app = new App();
		CGameMain0068 g = (CGameMain0068) app.play(48, 0);
		// the player reads the sticks by eye: a lit slot shows a stick along its line, and nothing across it
		for (int j = 0; j < 22; j++) {
			int[] c = centre(g, 0, j);
			// Slots offset sideways (D x non-zero) and slot 21 are sampled vertically; top, middle
			// and bottom slots are sampled horizontally.
			int ax = j == 21 || D[j % 7][0] != 0 ? 0 : 20, ay = 20 - ax; // 20 px along the stick
			assertEquals("slot " + j, g.aaData[0][j] == 1, app.screen.getPixel(c[0] + ax, c[1] + ay) == Color.CYAN);
			assertFalse("across slot " + j, app.screen.getPixel(c[0] + ay, c[1] + ax) == Color.CYAN);
		}
		List<int[]> from = new ArrayList<>(), to = new ArrayList<>();
		for (int i = 0; i < g.cFinal; i++)
			for (int j = 0; j < 22; j++) {
				// Slot 21 comes from aaEnd0[i][3]. Other slots come from aaCheck for the digit
				// aaEnd0[i][j/7] at slot j % 7.
				int t = j == 21 ? g.aaEnd0[i][3] : g.aaCheck[g.aaEnd0[i][j / 7]][j % 7];
				// from collects lit but unwanted slots; to collects wanted but unlit ones.
				if (g.aaData[i][j] == 1 && t == 0)
					from.add(new int[] { i, j });
				if (g.aaData[i][j] != 1 && t == 1)
					to.add(new int[] { i, j });
			}
		// Pairs the n-th surplus stick with the n-th gap in scan order.
		for (int n = 0; n < from.size() && CGameMain.m_flagMain == 100; n++) {
			int[] a = centre(g, from.get(n)[0], from.get(n)[1]), b = centre(g, to.get(n)[0], to.get(n)[1]);
			app.drag(a[0], a[1], b[0], b[1]);
			app.frames(100);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[48 * 5 + 1]);
	}
}
