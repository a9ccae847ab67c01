/*
 * Drags bombs from the bottom row of the bomb grid onto the cells the level data names, in data
 * order. It stops early if the level ends, then checks game 12's level entry.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game12Test extends AppTest {
	@Test
	public void bombsDroppedWhereTheLevelPutThemClearIt() {
		App app = new App();
		CGameMain0012 g = (CGameMain0012) app.play(12, 0);
		for (int i = 0; i < g.m_cData.cFinal && CGameMain.m_flagMain == 100; i++) {
			int[] b = g.m_cData._aaBoom[i];
			// The source is row MY - 1 at column arBoom[i]; the target is column b[1], row b[2].
			Point from = App.abs(g.m_aaPicBoom[g.MY - 1][g.arBoom[i]]), to = App.abs(g.m_aaPicBoom[b[2]][b[1]]);
			app.drag(from.x + 30, from.y + 30, to.x + 30, to.y + 30);
			app.frames(100);
			app.waitMoveOver(g, 15000);
		}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[12 * 5 + 1]);
	}
}
