package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZenleBex.UiBase.CGU;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's own screens, from its start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class ScreensTest {
	/** Plays one rectangle of game 25's level (press on one corner, drag to the other). */
	static void toggle(App app, CGameMain0025 g, int[] box) {
		int x = g.picMainFrame.m_ptPos.x, y = g.picMainFrame.m_ptPos.y;
		app.drag(x + 60 * box[0] + 30, y + 60 * box[1] + 30, x + 60 * (box[2] - 1) + 30, y + 60 * (box[3] - 1) + 30);
	}

	@Test
	public void winSavesProgressAndLoadsTheNextLevel() throws Exception {
		App app = new App();
		CGameMain0025 g = (CGameMain0025) app.play(25, 0);
		assertEquals(0, CGV.levelSelect);
		for (int k = 0; k < g.cData.C; k++)
			toggle(app, g, g.cData.aaBox[k]);
		app.waitFor(() -> CGameMain.m_flagMain == 10000, 10000);
		assertEquals(1, CGV.sdLevel.an[25 * 5 + 1]);
		app.savePng("win.png");
		app.nextLevel();
		assertEquals(1, CGV.levelSelect);
	}
}
