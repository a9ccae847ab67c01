package com.dalrenex;

import static org.junit.Assert.assertEquals;

import ZenleBex.UiBase.CGU;
import org.junit.Test;

public class RankUploadTest extends AppTest {
	@Test
	public void aWonLevelReachesTheServerUnderTheIdItGave() {
		App app = new App();
		app.waitFor(() -> CGV.server_check > 0, 10000);
		int id = CGV.server_check;
		app.play(2, 0);
		Game2.solve(app);
		app.waitFor(() -> CGameMain.m_flagMain == 10000, 10000);
		while (CGU.flagUiNow != 5) {
			app.back();
			app.settle();
		}
		app.waitFor(() -> App.server.score(2, id) == 1, 10000);
		app.waitFor(() -> CGV.rank_id_server > 1, 5000);
		assertEquals(id, CGV.sdLevel.an[0]);
		assertEquals(CGV.rank_id_server, CGV.sd0.an[6]);
	}
}
