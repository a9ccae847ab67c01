/*
 * Drags colours from the tray at y 680 onto their help cells, from the last colour to the first,
 * then checks game 24's level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game24Test extends AppTest {
	@Test
	public void floodingWithTheBoxesInReverseOrderWins() {
		App app = new App();
		CGameMain0024 g = (CGameMain0024) app.play(24, 0);
		for (int i = g.cData.colorCount - 1; i >= 0; i--) {
			int s = g.aIdxColor[i];
			// aIdxColor maps colour i to its tray slot; aaHelp[i] gives the cell's x at index 1
			// and y at index 2.
			app.drag(g.aaPicBack[9][s].m_ptPos.x + 30, 680, 60 * g.cData.aaHelp[i][1] + 30, 80 + 60 * g.cData.aaHelp[i][2] + 30);
			app.frames(300);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[24 * 5 + 1]);
	}
}
