package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import android.graphics.Point;

public class CGameMain0000 extends CGameMainBase  {
	static int m_maxSquareW=12;
	static int m_maxSquareH=16;
	static int m_spaceSquare=40;
	int m_hSquareTop=50;
	/**
	 * This is computed once at construction, so later changes to m_spaceSquare do not reach it.
	 */
	int m_spaceSquare2=CGameMain0000.m_spaceSquare/2;
	/**
	 * m_cData.m_cntSquare must not exceed 20.
	 */
	Point[] m_aPtSquare=new Point[20];
	Point[] m_aPtSquare0=new Point[20];
	Point m_ptSelectSquare=new Point();
	Point m_ptSelectSquareShow=new Point();
	Point m_ptSelectSquareLT=new Point();
	Point m_ptHole=new Point();
	CGameData000 m_cData=new CGameData000();
	int[][][] m_aaaSquare;
	int[][][] m_aaaStateHole;
	boolean m_isColorMatch;
	int m_nSelectSquare;
	int[] m_aCntChild;
	int[] m_aIdxSquareBmp;
	int m_idxLastSquare;
	Point m_ptLastSquareMatch;
	Point m_ptLastSquareStart;
	boolean isHalfOffX;
	boolean isHalfOffY;
	CTimeHW ctimeFlashColorMatch;

	@Override
	public void OnMessage(Point ptMouse,int what,int iWParam,int iLParam) {
		int i,j,k,k1,x,y,x1,y1,c;
		boolean isFind,isOk;

		if (m_flagMain>0) {
			super.OnMessage(ptMouse, what, iWParam, iLParam);

			if (CGV.IsMouseUp(btnRe)) {
				// Copies the coordinates, so the start positions stay untouched by later moves.
				for (i=0;i<m_cData.m_cntSquare;i++) {m_aPtSquare[i].set(m_aPtSquare0[i].x,m_aPtSquare0[i].y);}
				m_flagMain=100;
				m_flagNext=100;
				CGameMain.SetFlag100();
				m_isColorMatch=false;
			}
			else if (!btnHelp.isShowHelp) {
				if (m_flagMain==100 || m_flagMain==9000) {
					// ptMouse is changed in place, so the caller's point carries the board offset
					// after this call.
					if (isHalfOffX) ptMouse.x-=m_spaceSquare2;
					if (!isHalfOffY) ptMouse.y-=m_spaceSquare2;
					ptMouse.y-=m_hSquareTop;
					// A what of 2 starts a selection. 1 and -1 move the selected piece, and -1
					// also ends it.
					if (what==2 && m_nSelectSquare<0) {
						m_ptSelectSquareShow.x=ptMouse.x;
						m_ptSelectSquareShow.y=ptMouse.y;
						x=m_ptSelectSquareShow.x/m_spaceSquare;
						y=m_ptSelectSquareShow.y/m_spaceSquare;

						// exact hit on a cell, respecting triangular halves
						isFind=false;
						for (i=0;i<m_cData.m_cntSquare;i++) {
							for (j=0;j<m_aCntChild[i];j++) {
								// A child's cell is the piece position plus its offset from child
								// 0, so m_aPtSquare holds child 0's cell. Code [2]<0 fills the
								// whole cell. Codes 0/1 split it along the top-left to
								// bottom-right diagonal, and 2/3 along the other diagonal.
								if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<=x &&
									m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]+1>x &&
									m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<=y &&
									m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]+1>y &&
									(m_aaaSquare[i][j][2]<0 || (m_aaaSquare[i][j][2]==0 && ptMouse.x%m_spaceSquare+m_spaceSquare-ptMouse.y%m_spaceSquare<m_spaceSquare) ||
									(m_aaaSquare[i][j][2]==1 && ptMouse.x%m_spaceSquare+m_spaceSquare-ptMouse.y%m_spaceSquare>m_spaceSquare) ||
									(m_aaaSquare[i][j][2]==2 && ptMouse.x%m_spaceSquare+ptMouse.y%m_spaceSquare<m_spaceSquare) ||
									(m_aaaSquare[i][j][2]==3 && ptMouse.x%m_spaceSquare+ptMouse.y%m_spaceSquare>m_spaceSquare))) {
									m_nSelectSquare=i;
									m_ptSelectSquare.x=m_aPtSquare[i].x;
									m_ptSelectSquare.y=m_aPtSquare[i].y;
									m_ptSelectSquareLT.x=m_ptSelectSquare.x*m_spaceSquare-ptMouse.x;
									m_ptSelectSquareLT.y=m_ptSelectSquare.y*m_spaceSquare-ptMouse.y;
									// Setting i to the piece count together with break leaves both
									// loops after the first hit.
									i=m_cData.m_cntSquare;
									isFind=true;
									break;
								}
							}
						}

						// same test with the hit area widened by half a cell
						if (!isFind) {
							for (i=0;i<m_cData.m_cntSquare;i++) {
								for (j=0;j<m_aCntChild[i];j++) {
									// Bounds are widened by m_spaceSquare2-1 = 19 px on every
									// side, and the diagonal tests are relaxed to match, measured
									// from the cell's top-left pixel.
									if ((m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare-(m_spaceSquare2-1)<=ptMouse.x &&
										(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]+1)*m_spaceSquare+(m_spaceSquare2-1)>ptMouse.x &&
										(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare-(m_spaceSquare2-1)<=ptMouse.y &&
										(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]+1)*m_spaceSquare+(m_spaceSquare2-1)>ptMouse.y &&
										(m_aaaSquare[i][j][2]<0 || (m_aaaSquare[i][j][2]==0 &&
										 ptMouse.x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare+m_spaceSquare-
										 (ptMouse.y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare)<m_spaceSquare*2-1) ||
										(m_aaaSquare[i][j][2]==1 && ptMouse.x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare+m_spaceSquare-
										 (ptMouse.y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare)>m_spaceSquare*2-1) ||
										(m_aaaSquare[i][j][2]==2 && ptMouse.x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare+
										 ptMouse.y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare<m_spaceSquare*2-1) ||
										(m_aaaSquare[i][j][2]==3 && ptMouse.x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])*m_spaceSquare+
										 ptMouse.y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])*m_spaceSquare>m_spaceSquare*2-1))) {
										m_nSelectSquare=i;
										m_ptSelectSquare.x=m_aPtSquare[i].x;
										m_ptSelectSquare.y=m_aPtSquare[i].y;
										m_ptSelectSquareLT.x=m_ptSelectSquare.x*m_spaceSquare-ptMouse.x;
										m_ptSelectSquareLT.y=m_ptSelectSquare.y*m_spaceSquare-ptMouse.y;
										i=m_cData.m_cntSquare;
										isFind=true;
										break;
									}
								}
							}
						}

						// whole cell hit, ignoring triangular halves
						if (!isFind) {
							for (i=0;i<m_cData.m_cntSquare;i++) {
								for (j=0;j<m_aCntChild[i];j++) {
									if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<=x &&
										m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]+1>x &&
										m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<=y &&
										m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]+1>y) {
										m_nSelectSquare=i;
										m_ptSelectSquare.x=m_aPtSquare[i].x;
										m_ptSelectSquare.y=m_aPtSquare[i].y;
										m_ptSelectSquareLT.x=m_ptSelectSquare.x*m_spaceSquare-ptMouse.x;
										m_ptSelectSquareLT.y=m_ptSelectSquare.y*m_spaceSquare-ptMouse.y;
										i=m_cData.m_cntSquare;
										isFind=true;
										break;
									}
								}
							}
						}

						// nearest cell within one cell of the touch point
						if (!isFind) {
							// k1 remembers the child index of the current best candidate, so its
							// distance can be recomputed.
							k1=0;
							for (i=0;i<m_cData.m_cntSquare;i++) {
								for (j=0;j<m_aCntChild[i];j++) {
									if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]-1<=x &&
									    m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]+1+1>x &&
									    m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]-1<=y &&
									    m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]+1+1>y) {
										k=m_nSelectSquare;
										// k is read only once isFind is true, so the initial -1 in
										// m_nSelectSquare is never used as an index. On an equal
										// Manhattan distance the later child wins.
										if (!(isFind && Math.abs(x-(m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]))+
											  Math.abs(y-(m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]))>Math.abs(x-(m_aPtSquare[k].x+m_aaaSquare[k][k1][0]-m_aaaSquare[k][0][0]))+
											  Math.abs(y-(m_aPtSquare[k].y+m_aaaSquare[k][k1][1]-m_aaaSquare[k][0][1])))) {
											m_nSelectSquare=i;
											k1=j;
											m_ptSelectSquare.x=m_aPtSquare[i].x;
											m_ptSelectSquare.y=m_aPtSquare[i].y;
											m_ptSelectSquareLT.x=m_ptSelectSquare.x*m_spaceSquare-ptMouse.x;
											m_ptSelectSquareLT.y=m_ptSelectSquare.y*m_spaceSquare-ptMouse.y;
											isFind=true;
										}
									}
								}
							}
						}
					}
					else if ((what==-1 || what==1) && m_nSelectSquare>=0) {
						m_ptSelectSquareShow.x=ptMouse.x;
						m_ptSelectSquareShow.y=ptMouse.y;
						// Adding half a cell rounds to the nearest cell. Example: 65 px gives
						// (65+20)/40 = 2. Integer division truncates toward zero, so small
						// negative sums land in cell 0.
						x=(m_ptSelectSquareShow.x+m_ptSelectSquareLT.x+m_spaceSquare2)/m_spaceSquare;
						y=(m_ptSelectSquareShow.y+m_ptSelectSquareLT.y+m_spaceSquare2)/m_spaceSquare;

						// keep the whole piece on the board
						i=m_nSelectSquare;
						// Each child is clamped so it stays within 0..m_maxSquareW-1 and
						// 0..m_maxSquareH-1. Example: a child 3 cells right of child 0 limits x to
						// 12-3-1 = 8.
						for (j=0;j<m_aCntChild[i];j++) {
							if (m_aaaSquare[i][j][0]+x-m_aaaSquare[i][0][0]<0) x=m_aaaSquare[i][0][0]-m_aaaSquare[i][j][0];
							if (m_aaaSquare[i][j][1]+y-m_aaaSquare[i][0][1]<0) y=m_aaaSquare[i][0][1]-m_aaaSquare[i][j][1];

							if (m_aaaSquare[i][j][0]+x-m_aaaSquare[i][0][0]>=m_maxSquareW) x=m_maxSquareW-(m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0])-1;
							if (m_aaaSquare[i][j][1]+y-m_aaaSquare[i][0][1]>=m_maxSquareH) y=m_maxSquareH-(m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1])-1;
						}

						// move only if it does not collide with another piece
						for (i=0;i<m_cData.m_cntSquare;i++) {
							if (i!=m_nSelectSquare && IsSquareMatch(m_aCntChild,m_aaaSquare,i,m_aPtSquare[i].x,m_aPtSquare[i].y,m_nSelectSquare,x,y)) break;
						}

						// The loop runs to the end only when no other piece collides; otherwise
						// the piece keeps its last valid cell.
						if (i>=m_cData.m_cntSquare) {
							m_ptSelectSquare.x=x;
							m_ptSelectSquare.y=y;
							m_aPtSquare[m_nSelectSquare].x=m_ptSelectSquare.x;
							m_aPtSquare[m_nSelectSquare].y=m_ptSelectSquare.y;
						}
					}

					// Placement is evaluated only on release, and not while m_flagMain is 9000.
					if (what==-1 && m_nSelectSquare>=0) {
						m_nSelectSquare=-1;

						if (m_flagMain!=9000) {
							m_idxLastSquare=-1;

							// reset hole state: -3 blocked, -2 free, otherwise a preset shape
							for (y1=0;y1<m_cData.m_hFinal;y1++) {
								for (x1=0;x1<m_cData.m_wFinal;x1++) {
									if (m_cData.m_mode!=7) {
										m_aaaStateHole[y1][x1][0]=(m_cData.m_aaData[y1][x1]<=0)?-3:-2;
										m_aaaStateHole[y1][x1][1]=-2;
									}
									else {
										if (m_cData.m_aaData[y1][x1]<0) {
											m_aaaStateHole[y1][x1][0]=-3;
											m_aaaStateHole[y1][x1][1]=-3;
										}
										else if (m_cData.m_aaData[y1][x1]==0) {
											m_aaaStateHole[y1][x1][0]=-2;
											m_aaaStateHole[y1][x1][1]=-2;
										}
										else {
											// Preset halves are stored as the complementary
											// triangle, so the free half is the one the preset
											// names: data 1,2,3,4 becomes 1,0,3,2. Complementary
											// codes always sum to 1 or 5, which is the rule the
											// placement search checks.
											m_aaaStateHole[y1][x1][0]=((m_cData.m_aaData[y1][x1]-1)<=1)?(1-(m_cData.m_aaData[y1][x1]-1)):(3-(m_cData.m_aaData[y1][x1]-1)+2);
											m_aaaStateHole[y1][x1][1]=-2;
										}
									}
									m_aaaStateHole[y1][x1][2]=-1;
								}
							}

							if (m_cData.m_mode!=7) {
								// count cells of pieces lying fully inside the hole
								c=0;
								for (i=0;i<m_cData.m_cntSquare;i++) {
									for (j=0;j<m_aCntChild[i];j++) {
										if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<m_ptHole.x ||
												m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]>=m_ptHole.x+m_cData.m_wFinal ||
												m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<m_ptHole.y ||
												m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]>=m_ptHole.y+m_cData.m_hFinal)
											break;
									}
									if (j>=m_aCntChild[i]) c+=m_aCntChild[i];
								}

								if (m_cData.m_mode==2) {
									if (c==m_cData.m_wFinal*m_cData.m_hFinal) {
										m_flagNext=9999;
										return;
									}
									// From here on, c is the number of cells still missing.
									c=m_cData.m_wFinal*m_cData.m_hFinal-c;
								}

								// fill the hole with pieces that fit; remember the ones that don't
								for (i=0;i<m_cData.m_cntSquare;i++) {
									isOk=true;
									for (j=0;j<m_aCntChild[i];j++) {
										if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<m_ptHole.x ||
												m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]>=m_ptHole.x+m_cData.m_wFinal ||
												m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<m_ptHole.y ||
												m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]>=m_ptHole.y+m_cData.m_hFinal ||
												m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][0]==-3) {
											isOk=false;
											// m_idxLastSquare is -1 when no piece is misplaced,
											// the piece index when exactly one is, and 99 when
											// several are. The 99 sentinel only works while pieces
											// stay below 99; the point arrays hold at most 20.
											if (m_idxLastSquare<0) m_idxLastSquare=i;
											else if (m_idxLastSquare!=i) m_idxLastSquare=99;
										}
									}
									if (isOk) {
										for (j=0;j<m_aCntChild[i];j++) {
											// The first occupant of a cell goes in slot 0 and a
											// second triangle in slot 1, with no shape check here.
											// Slot 2 keeps the index of the last piece written.
											if (m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][0]==-2)
												m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][0]=m_aaaSquare[i][j][2];
											else
												m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][1]=m_aaaSquare[i][j][2];

											m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][2]=i;
										}
									}
								}

								// mode 2: a piece outside the hole that exactly fills the gap snaps into place
								if (m_cData.m_mode==2) {
									for (i=0;i<m_cData.m_cntSquare;i++) {
										for (j=0;j<m_aCntChild[i];j++) {
											if (m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]<m_ptHole.x ||
													m_aPtSquare[i].x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]>=m_ptHole.x+m_cData.m_wFinal ||
													m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]<m_ptHole.y ||
													m_aPtSquare[i].y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]>=m_ptHole.y+m_cData.m_hFinal ||
													m_aaaStateHole[m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1]][m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0]][0]==-3) {
												// Only a piece whose child count equals the gap is
												// tried. Its child 0 is anchored at each free cell,
												// and the first fit is moved there.
												if (m_cData.m_mode==2 && m_aCntChild[i]==c) {
													for (y=0;y<m_cData.m_hFinal;y++) {
														for (x=0;x<m_cData.m_wFinal;x++) {
															if (m_aaaStateHole[y][x][0]==-2 || (m_aaaStateHole[y][x][0]>=0 && m_aaaStateHole[y][x][1]==-2)) {
																for (j=0;j<m_aCntChild[i];j++) {
																	y1=m_aaaSquare[i][j][1]+y-m_aaaSquare[i][0][1];
																	x1=m_aaaSquare[i][j][0]+x-m_aaaSquare[i][0][0];
																	if (y1<0 || y1>=m_cData.m_hFinal || x1<0 || x1>=m_cData.m_wFinal ||
																			m_aaaStateHole[y1][x1][0]==-3 || m_aaaStateHole[y1][x1][0]==-1)
																		break;
																}
																if (j>=m_aCntChild[i]) {
																	m_ptLastSquareMatch.x=m_ptHole.x+x;
																	m_ptLastSquareMatch.y=m_ptHole.y+y;
																	m_ptLastSquareStart.x=m_aPtSquare[i].x;
																	m_ptLastSquareStart.y=m_aPtSquare[i].y;
																	m_ptSelectSquareLT.x=-m_spaceSquare2;
																	m_ptSelectSquareLT.y=-m_spaceSquare2;
																	m_flagNext=9000;
																	m_idxLastSquare=i;
																	return;
																}
															}
														}
													}
												}
												// Leave after the first child found outside the
												// hole, so each piece is tested once.
												break;
											}
										}
									}
								}

								// mode 5: neighbouring pieces must not share a colour
								if (m_cData.m_mode==5) {
									m_isColorMatch=false;
									for (y=0;y<m_cData.m_hFinal;y++) {
										for (x=0;x<m_cData.m_wFinal;x++) {
											// Values of -1 or more mean the cell is occupied, and
											// every such cell had [2] written, so the bitmap
											// lookup is in range. Only the down and right
											// neighbours are compared, which covers each pair
											// once.
											if (m_aaaStateHole[y][x][0]>=-1) {
												if (y<m_cData.m_hFinal-1 && m_aaaStateHole[y+1][x][0]>=-1) {
													if (m_aaaStateHole[y][x][2]!=m_aaaStateHole[y+1][x][2] &&
														m_aIdxSquareBmp[m_aaaStateHole[y][x][2]]==m_aIdxSquareBmp[m_aaaStateHole[y+1][x][2]]) {
														m_isColorMatch=true;
														// Setting y to m_hFinal together with break leaves
														// both loops.
														y=m_cData.m_hFinal;
														ctimeFlashColorMatch.Set();
														break;
													}
												}
												if (x<m_cData.m_wFinal-1 && m_aaaStateHole[y][x+1][0]>=-1) {
													if (m_aaaStateHole[y][x][2]!=m_aaaStateHole[y][x+1][2] &&
														m_aIdxSquareBmp[m_aaaStateHole[y][x][2]]==m_aIdxSquareBmp[m_aaaStateHole[y][x+1][2]]) {
														m_isColorMatch=true;
														y=m_cData.m_hFinal;
														ctimeFlashColorMatch.Set();
														break;
													}
												}
											}
										}
									}
									// A colour clash stops evaluation without completing the
									// puzzle or moving a piece.
									if (m_isColorMatch) return;
								}

								if (m_idxLastSquare<0) {
									m_flagNext=9999;
									return;
								}
							}
							else {
								// mode 7: pieces must match the preset cells of the hole
								for (i=0;i<m_cData.m_cntSquare;i++) {
									isOk=true;
									for (j=0;j<m_aCntChild[i];j++) {
										y=m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1];
										x=m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0];
										if (y<0 || y>=m_cData.m_hFinal || x<0 || x>=m_cData.m_wFinal ||
												m_cData.m_aaData[y][x]<0 || (m_cData.m_aaData[y][x]>0 &&
												(m_cData.m_aaData[y][x]-1)!=m_aaaSquare[i][j][2])) {
											isOk=false;
											if (m_idxLastSquare<0) m_idxLastSquare=i;
											else if (m_idxLastSquare!=i && m_idxLastSquare!=99) m_idxLastSquare=99;
										}
									}
									if (isOk) {
										for (j=0;j<m_aCntChild[i];j++) {
											y=m_aPtSquare[i].y-m_ptHole.y+m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1];
											x=m_aPtSquare[i].x-m_ptHole.x+m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0];
											if (m_aaaStateHole[y][x][0]==-2) m_aaaStateHole[y][x][0]=m_aaaSquare[i][j][2];
											else m_aaaStateHole[y][x][1]=m_aaaSquare[i][j][2];
											m_aaaStateHole[y][x][2]=i;
										}
									}
								}

								// With several misplaced pieces nothing is moved automatically.
								if (m_idxLastSquare==99) return;

								if (m_idxLastSquare==-1) {
									m_flagNext=9999;
									return;
								}
							}

							// a single misplaced piece: look for a spot where it fits and move it there
							if (!m_isColorMatch) {
								if (m_idxLastSquare<0) {
									m_flagNext=9999;
									return;
								}
								else if (m_idxLastSquare<m_cData.m_cntSquare) {
									i=m_idxLastSquare;
									for (y=0;y<m_cData.m_hFinal;y++) {
										for (x=0;x<m_cData.m_wFinal;x++) {
											if (m_aaaStateHole[y][x][0]==-2 || (m_aaaStateHole[y][x][0]>=0 && m_aaaStateHole[y][x][1]==-2)) {
												for (j=0;j<m_aCntChild[i];j++) {
													y1=m_aaaSquare[i][j][1]+y-m_aaaSquare[i][0][1];
													x1=m_aaaSquare[i][j][0]+x-m_aaaSquare[i][0][0];
													// A target cell is rejected if it lies outside the
													// hole, is blocked, is wholly taken (-1), or already
													// has a second occupant. If it is half taken, the
													// child must be a triangle whose code plus the
													// occupant's is 1 or 5 (0 with 1, 2 with 3). In mode
													// 5, no four-neighbour may belong to a piece with
													// the same bitmap.
													if (y1<0 || y1>=m_cData.m_hFinal || x1<0 || x1>=m_cData.m_wFinal ||
															m_aaaStateHole[y1][x1][0]==-3 || m_aaaStateHole[y1][x1][0]==-1 ||
															m_aaaStateHole[y1][x1][1]>=-1 ||
															(m_aaaStateHole[y1][x1][0]>=0 &&
															 (m_aaaSquare[i][j][2]==-1 || (m_aaaSquare[i][j][2]+m_aaaStateHole[y1][x1][0]!=1 && m_aaaSquare[i][j][2]+m_aaaStateHole[y1][x1][0]!=5)
															 )) ||
															(m_cData.m_mode==5 &&
															 ((y1>0 && m_aaaStateHole[y1-1][x1][2]>-1 &&
															   m_aIdxSquareBmp[m_aaaStateHole[y1-1][x1][2]]==m_aIdxSquareBmp[i]) ||
															  (x1>0 && m_aaaStateHole[y1][x1-1][2]>-1 && m_aIdxSquareBmp[m_aaaStateHole[y1][x1-1][2]]==m_aIdxSquareBmp[i]) ||
															  (y1+1<m_cData.m_hFinal && m_aaaStateHole[y1+1][x1][2]>-1 &&
															   m_aIdxSquareBmp[m_aaaStateHole[y1+1][x1][2]]==m_aIdxSquareBmp[i]) ||
															  (x1+1<m_cData.m_wFinal && m_aaaStateHole[y1][x1+1][2]>-1 &&
															   m_aIdxSquareBmp[m_aaaStateHole[y1][x1+1][2]]==m_aIdxSquareBmp[i])))
														)
														break;
												}
												if (j>=m_aCntChild[i]) {
													m_ptLastSquareMatch.x=m_ptHole.x+x;
													m_ptLastSquareMatch.y=m_ptHole.y+y;
													m_ptLastSquareStart.x=m_aPtSquare[i].x;
													m_ptLastSquareStart.y=m_aPtSquare[i].y;
													// An offset of minus half a cell cancels the
													// half-cell rounding term used on drag: (p-20+20)/40
													// = p/40.
													m_ptSelectSquareLT.x=-m_spaceSquare2;
													m_ptSelectSquareLT.y=-m_spaceSquare2;
													m_flagNext=9000;
													return;
												}
											}
										}
									}
									return;
								}
							}
						}
					}
				}
			}
		}
	}
}
