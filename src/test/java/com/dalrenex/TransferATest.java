/*
 * Device A's side of a transfer: after a win it uploads its progress, shows the code, and is
 * cleared once device B takes the data with that code.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import ZenleBex.UiBase.ActivityHW;
import ZenleBex.UiBase.CGU;
import java.util.Map;
import org.junit.Test;

public class TransferATest extends AppTest {
	@Test
	public void theCodeIsShownAndTakingItClearsThisDevice() {
		App app = new App();
		app.waitFor(() -> CGV.server_check > 0, 10000);
		Game2.win(app);
		app.backTo(1);
		app.tap(445, 683);
		app.settle();
		app.waitFor(() -> ActivityHW.resultNetState, 5000);
		// Starts the upload, and a flag of 104 means the code has arrived.
		app.tap(150, 445);
		app.waitFor(() -> CGV.flagTransCheck == 104, 10000);
		String code = CGameSystem.strTransCode;
		app.frame();
		assertEquals(code, ((CGameSystem) CGU.GetUi(300)).txtCode.m_szShow);
		String data = App.server.trans(Map.of("c", "0", "p", code, "d", "add_B"));
		// 6003 is "ok:" followed by five chunks of 1200 characters.
		assertEquals(6003, data.length());
		// Game 2 starts 2·12 characters after "ok:", and its class 0 field reads "01" for level 1.
		assertEquals("01", data.substring(3 + 2 * 12, 3 + 2 * 12 + 2));
		assertEquals("ok:add_B_over", App.server.trans(Map.of("c", "0", "p", code, "d", "add_B_ok")));
		// After B has taken the data, this tap makes A check, ending at flag 103 with its own
		// progress cleared.
		app.tap(337, 507);
		app.waitFor(() -> CGV.flagTransCheck == 103, 10000);
		assertEquals(0, CGV.sdLevel.an[2 * 5 + 1]);
	}
}
