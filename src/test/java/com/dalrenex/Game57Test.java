/*
 * Solves game 57 by picking each region's generated colour from the palette and tapping one of its
 * cells, then checks the level is recorded as cleared.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class Game57Test extends AppTest {
	@Test
	public void paintingEachRegionInItsGeneratedColourWins() {
		App app = new App();
		CGameMain0057 g = (CGameMain0057) app.play(57, 0);
		Point o = App.abs(g.uiBack);
		// Marks regions already painted; it is indexed by aaData / 10.
		boolean[] done = new boolean[1000];
		for (int y = 0; y < g.cData.H && CGameMain.m_flagMain == 100; y++)
			for (int x = 0; x < g.cData.W && CGameMain.m_flagMain == 100; x++) {
				// The generated value splits by digits: 37 is region 3, colour 7.
				int region = g.cData.aaData[y][x] / 10, colour = g.cData.aaData[y][x] % 10;
				// Skips regions already handled, and cells whose live aaData is already 10 or
				// more.
				if (done[region] || g.aaData[y][x] >= 10)
					continue;
				done[region] = true;
				// Taps the colour's aaPicSelect button, then the cell at +28 inside its aaPicBox,
				// offset by uiBack.
				app.tap(g.aaPicSelect[colour][0].m_ptPos.x + 30, g.aaPicSelect[colour][0].m_ptPos.y + 30);
				Point p = g.aaPicBox[y][x].m_ptPos;
				app.tap(o.x + p.x + 28, o.y + p.y + 28);
			}
		app.nextLevel();
		assertEquals(1, CGV.sdLevel.an[57 * 5 + 1]);
	}
}
