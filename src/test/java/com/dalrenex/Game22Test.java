/*
 * Drags each piece from its tray slot at y 680 to the cell its help entry names, then checks the
 * win. Cells are 60 px and the board top is at y 80.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game22Test extends AppTest {
	@Test
	public void placingEachPieceOnItsCellLightsTheTargets() {
		App app = new App();
		CGameMain0022 g = (CGameMain0022) app.play(22, 0);
		for (int i = 0; i < g.cData.C; i++)
			app.drag(g.m_aaPicBack[9][i].m_ptPos.x + 30, 680, 60 * g.cData.aaHelp[i][0] + 30, 80 + 60 * g.cData.aaHelp[i][1] + 30);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[22 * 5 + 1]);
	}
}
