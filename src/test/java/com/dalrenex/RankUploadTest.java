/*
 * Checks that a won game 2 reaches the score server under the player id the server handed out, and
 * that both ids are stored.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RankUploadTest extends AppTest {
	@Test
	public void aWonLevelReachesTheServerUnderTheIdItGave() {
		App app = new App();
		app.waitFor(() -> CGV.server_check > 0, 10000);
		int id = CGV.server_check;
		Game2.win(app);
		app.backTo(5);
		app.waitFor(() -> App.server.score(2, id) == 1, 10000);
		app.waitFor(() -> CGV.rank_id_server > 1, 5000);
		assertEquals(id, CGV.sdLevel.an[0]);
		assertEquals(CGV.rank_id_server, CGV.sd0.an[6]);
	}
}
