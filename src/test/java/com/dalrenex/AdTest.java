/*
 * Starts the app, waits for the bottom banner view, and checks three things: it sits directly
 * under the main layout, it is pinned to the parent's bottom, and the activity's reload flag has
 * become 1.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import ZenleBex.UiBase.CGU;
import android.widget.RelativeLayout;
import org.junit.Test;

public class AdTest extends AppTest {
	@Test
	public void adBannerIsAddedAndReloadsAfterNoFill() {
		App app = new App();
		app.waitFor(() -> CGV.adViewBottom != null, 5000);
		assertEquals(CGU.rlMain, CGV.adViewBottom.getParent());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) CGV.adViewBottom.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(1, app.activity.flagNeedReLoadAd);
	}
}
