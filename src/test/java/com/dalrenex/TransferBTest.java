/*
 * Device B's side of a transfer: a wrong code keeps the entry box open, and the right code brings
 * in A's progress while keeping B's own win.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import ZenleBex.UiBase.ActivityHW;
import android.view.View;
import java.util.Map;
import org.junit.Test;

public class TransferBTest extends AppTest {
	/** What device A sends: game 7 class 1 at level 12, everything else 0. */
	static String uploadFromA() {
		String code = "";
		for (int p = 0; p < 5; p++) {
			StringBuilder d = new StringBuilder();
			// Chunk p carries games p·100 to p·100 + 99, each as four two-character fields
			// followed by one four-character field.
			for (int g = p * 100; g < p * 100 + 100; g++)
				for (int m = 0; m < 5; m++) {
					int level = g == 7 && m == 1 ? 12 : 0;
					d.append(m < 4 ? CGV.DataToString2(level) : CGV.DataToString4(level));
				}
			// Only the answer to the fifth chunk carries the code.
			code = App.server.trans(Map.of("c", "500", "p", String.valueOf(p), "d", d.toString()));
		}
		// Strips the "ok:" prefix.
		return code.substring(3);
	}

	@Test
	public void theCodeBringsTheOtherDevicesProgressAndAWrongCodeAsksAgain() {
		App app = new App();
		String code = uploadFromA();
		Game2.win(app);
		app.backTo(1);
		app.tap(445, 683);
		app.settle();
		app.waitFor(() -> ActivityHW.resultNetState, 5000);
		app.tap(330, 445);
		assertEquals(View.VISIBLE, CGameSystem.aEditText[1].getVisibility());
		// A code with no matching transfer ends at flag 116, and the box stays open to ask again.
		CGameSystem.aEditText[1].setText("0000000000000000");
		app.tap(142, 507);
		app.waitFor(() -> CGV.flagTransCheck == 116, 10000);
		app.frame();
		assertEquals(View.VISIBLE, CGameSystem.aEditText[1].getVisibility());
		CGameSystem.aEditText[1].setText(code);
		app.tap(142, 507);
		app.waitFor(() -> CGV.flagTransCheck == 115, 10000);
		// Index 7·5 + 1 + 1 is game 7, class 1, which holds A's 12.
		assertEquals(12, CGV.sdLevel.an[7 * 5 + 1 + 1]);
		// B's own game 2 win is not overwritten by A's zero.
		assertEquals(1, CGV.sdLevel.an[2 * 5 + 1]);
	}
}
