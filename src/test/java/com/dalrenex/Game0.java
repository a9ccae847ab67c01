package com.dalrenex;

/** Games 0 and 51 (CGameMain0000): each piece dragged from where it lies to its place in the hole. */
class Game0 {
	/** Offsets inside a 40 px cell that hit a full cell or the half with code 0..3. */
	static final int[][] HIT = { { 10, 30 }, { 30, 10 }, { 10, 10 }, { 30, 30 } };

	static void solve(App app) {
		CGameMain0000 g = (CGameMain0000) CGameMain.m_gmb;
		for (int i = 0; i < g.m_cData.m_cntSquare && CGameMain.m_flagMain == 100; i++) {
			int[][] sq = g.m_aaaSquare[i];
			int tx = g.m_ptHole.x + sq[0][0], ty = g.m_ptHole.y + sq[0][1];
			if (g.m_aPtSquare[i].x == tx && g.m_aPtSquare[i].y == ty)
				continue;
			int j = 0;
			while (j < g.m_aCntChild[i] - 1 && sq[j][2] >= 0)
				j++;
			int[] in = sq[j][2] < 0 ? new int[] { 20, 20 } : HIT[sq[j][2]];
			int ox = (g.isHalfOffX ? 20 : 0) + in[0], oy = 50 + (g.isHalfOffY ? 0 : 20) + in[1];
			int cx = g.m_aPtSquare[i].x + sq[j][0] - sq[0][0], cy = g.m_aPtSquare[i].y + sq[j][1] - sq[0][1];
			int dx = (tx - g.m_aPtSquare[i].x) * 40, dy = (ty - g.m_aPtSquare[i].y) * 40;
			app.drag(cx * 40 + ox, cy * 40 + oy, cx * 40 + ox + dx, cy * 40 + oy + dy);
			app.frames(100);
		}
	}
}
