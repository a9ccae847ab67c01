/*
 * Walks game 25 from the mode screen to a won level 0, checks the stored level, score and help
 * button, then moves on to level 1.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZenleBex.UiBase.CGU;
import org.junit.Test;

public class PlayAndWinTest extends AppTest {
	@Test
	public void playWinAndTheNextLevel() throws Exception {
		App app = new App();
		app.openGame(25);
		app.chooseClass(0);
		app.playing();
		assertEquals(0, CGV.levelSelect);
		assertEquals("001/150", Game25.title());
		assertTrue(CGameMainBase.btnHelp.IsActive());
		Game25.win(app);
		assertEquals(1, CGV.sdLevel.an[25 * 5 + 1]);
		// A win also stores a positive ranking score for the game.
		assertTrue(CGameRank.aScore[25] > 0);
		app.savePng("win.png");
		app.nextLevel();
		assertEquals(1, CGV.levelSelect);
		assertEquals("002/150", Game25.title());
	}
}
