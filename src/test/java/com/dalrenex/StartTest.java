package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZenleBex.UiBase.CGU;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: MainActivity in its host reaches the game grid and draws it; README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest {
	@Test
	public void startsOnTheGameGrid() throws Exception {
		App app = new App();
		app.settle();
		assertEquals(1, CGU.flagUiNow);
		assertTrue(CGU.GetUi(1) instanceof CGameOptionN);
		app.frames(2000);
		app.savePng("screen1.png");
	}
}
