/*
 * Solves game 55 by tapping every cell marked 9 in the generated aaData0, on a 60-px grid from
 * uiBack. Play stops as soon as m_flagMain leaves 100.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game55Test extends AppTest {
	@Test
	public void fillingTheGeneratedCellsMeetsEveryClue() {
		App app = new App();
		CGameMain0055 g = (CGameMain0055) app.play(55, 0);
		Point o = App.abs(g.uiBack);
		for (int y = 0; y < g.cData.rows && CGameMain.m_flagMain == 100; y++)
			for (int x = 0; x < g.cData.cols && CGameMain.m_flagMain == 100; x++)
				if (g.cData.aaData0[y][x] == 9)
					app.tap(o.x + 60 * x + 30, o.y + 60 * y + 30);
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[55 * 5 + 1]);
	}
}
