/*
 * Seeds a rival on the score server, wins game 2, then checks the downloaded rank list with the
 * rival first and the player second.
 */
package com.dalrenex;

import static org.junit.Assert.assertEquals;

import ZenleBex.UiBase.CGU;
import java.util.Map;
import org.junit.Test;

public class RankListTest extends AppTest {
	@Test
	public void theDownloadedListHoldsBothPlayers() {
		App app = new App();
		// "-2-5-1" is read by ScoreServer.rank as game 2 with score 5.
		App.server.rank(Map.of("c", "0", "n", "Rival", "s", "-2-5-1"));
		Game2.win(app);
		app.backTo(5);
		// Waits until game 2's rank file matches the server's rank id and has members.
		app.waitFor(() -> CGameRank.aIdFile[2] == CGV.rank_id_server && CGameRank.aCntMember[2] > 0, 60000);
		app.chooseClass(5);
		app.settle();
		CGameRank rank = (CGameRank) CGU.GetUi(20);
		assertEquals("Rival", rank.atxtName[0].m_szShow);
		assertEquals("5", rank.aatxtRank[0][1].m_szShow);
		assertEquals("2.", rank.aTxfRank[0].m_szShow);
		assertEquals(CGV.nameUser, rank.txfName.m_szShow);
		assertEquals("No. 2  -  Level. 1", rank.txfRank.m_szShow);
	}
}
