/*
 * Checks the settings screen: the default name, the version, the ad banner hidden while it is
 * open, name editing, the network signal and the store link.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZenleBex.UiBase.CGU;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import org.junit.Test;

public class SettingsTest extends AppTest {
	@Test
	public void settingsEditTheNameAndShowVersionNetworkAndStore() {
		App app = new App();
		app.tap(445, 683);
		app.settle();
		assertEquals(300, CGU.flagUiNow);
		CGameSystem sys = (CGameSystem) CGU.GetUi(300);
		// With no name set, the device model is shown.
		assertEquals(Build.MODEL, sys.atxtName[1].m_szShow);
		assertEquals("1.0.0", sys.atxfVersion[1].m_szShow);
		assertEquals(View.INVISIBLE, CGV.adViewBottom.getVisibility());
		// Tapping the name opens the edit box, the button at x 142 confirms and the one at x 337
		// cancels.
		app.tap(240, 207);
		assertEquals(View.VISIBLE, CGameSystem.aEditText[0].getVisibility());
		CGameSystem.aEditText[0].setText("Alice");
		app.tap(142, 207);
		assertEquals("Alice", CGV.sdLevel.aStr[0]);
		app.tap(240, 207);
		CGameSystem.aEditText[0].setText("Bob");
		// Cancelling keeps the previous name "Alice".
		app.tap(337, 207);
		assertEquals("Alice", sys.atxtName[1].m_szShow);
		app.tap(240, 207);
		CGameSystem.aEditText[0].setText("  ");
		// A name of blanks falls back to the device model.
		app.tap(142, 207);
		assertEquals(Build.MODEL, sys.atxtName[1].m_szShow);
		app.waitFor(() -> sys.aPicSignal[0].m_isShow, 5000);
		// The store button starts a view intent whose data ends with the app id.
		app.tap(375, 610);
		app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null, 5000);
		Intent store = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.dalrenex"));
		app.back();
		app.settle();
		assertEquals(1, CGU.flagUiNow);
		// The banner is visible again once the grid is back.
		assertEquals(View.VISIBLE, CGV.adViewBottom.getVisibility());
	}
}
