/*
 * Sets up and runs a shape-assembly puzzle. Row 0 of the grid holds target shapes, and the lower
 * rows hold pieces on a 6x5 cell grid. The player picks a target, then taps pieces to assign them
 * to it. Check colours the overlap and reports when every target is filled exactly. CGameData049
 * builds the targets from random connected pieces and adds near-copy decoy pieces. A second,
 * smaller board in uiRule replays a fixed-seed solution as an animated rule demo.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0049  extends CGameMainBase {
	/**
	 * MX is the number of box columns and MY the number of box rows, with row 0 for targets. Slot
	 * indices are MX*y+x, so MXY=20 covers every slot and target c is slot c.
	 */
	int MX=4;
	int MY=5;
	int MXY=MX*MY;
	CGameData049 cData=new CGameData049();
	/**
	 * Indexed [row][column][cell row][cell column]. Cell [0][0] is the container placed in uiBack
	 * and also draws the top-left cell; the other 29 cells are its children, 16 pixels apart.
	 */
	CUiPic[][][][] aaaaPicBox;
	/**
	 * One completion marker per target column, drawn from aBmpMain[aCheckEnd[x]].
	 */
	CUiPic[] aPicEnd;
	CUiPic picSelect;
	/**
	 * aaTData[c][n] equals n when lower slot n is assigned to target c, and -1 otherwise.
	 */
	int[][] aaTData;
	/**
	 * Holds the player's assignments while help overwrites aaTData; OnPaint puts them back when
	 * help closes.
	 */
	int[][] aaTData2;
	/**
	 * Slots 0 to 2 are completion markers, 6 is the selection frame, 7 to 10 and 19 are cell
	 * states, and 10 to 13 are the colours for targets 0 to 3.
	 */
	Bitmap[] aBmpMain;
	CUiEffect[] aEffMain;
	CUiBase uiBack;
	int m_timePlayPre;
	CTimeHW ctimeHelp0;
	Point ptCheck;
	
	/**
	 * Rule-demo board: 4 rows of 3 slots, with aaTDataR and aEffMainR playing the roles of aaTData
	 * and aEffMain.
	 */
	int MYR;
	int MXR;
	CGameData049 cDataR;
	CUiPic[][][][] aaaaPicBoxR;
	CUiPic[] aPicEndR;
	int[][] aaTDataR;
	CUiEffect[] aEffMainR;	
	/**
	 * Number of pieces revealed by the demo, that is, the piece counts of both demo targets added
	 * together.
	 */
	int cntPaintRule;

	public CGameMain0049() {
		super(R.drawable.back016, btnHelp, btnRe, 2);
		MYR=4;
		MXR=3;
		cDataR=new CGameData049();
		aaaaPicBoxR=new CUiPic[MYR][MXR][6][5];
		aPicEndR=new CUiPic[2];
		aaTDataR=new int[MX][MXY];
		aEffMainR=new CUiEffect[40];
		cntPaintRule=0;
		
		aBmpMain=new Bitmap[20];
		aEffMain=new CUiEffect[10];
		aaaaPicBox=new CUiPic[MY][MX][6][5];
		aPicEnd=new CUiPic[MX];
		picSelect=new CUiPic(R.drawable.g049_106);
		aaTData=new int[MX][MXY];
		aaTData2=new int[MX][MXY];
		uiBack=new CUiBase();

		m_timePlayPre=-1;
		ctimeHelp0=new CTimeHW();
		ptCheck=new Point();

		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g049_100);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g049_101);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g049_102);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g049_106);
		aBmpMain[7]=ImageHW.GetBmp(R.drawable.g049_119);
		aBmpMain[8]=ImageHW.GetBmp(R.drawable.g049_111);
		aBmpMain[9]=ImageHW.GetBmp(R.drawable.g049_110);
		aBmpMain[10]=ImageHW.GetBmp(R.drawable.g049_112);
		aBmpMain[11]=ImageHW.GetBmp(R.drawable.g049_113);
		aBmpMain[12]=ImageHW.GetBmp(R.drawable.g049_114);
		aBmpMain[13]=ImageHW.GetBmp(R.drawable.g049_115);
		aBmpMain[19]=ImageHW.GetBmp(R.drawable.g049_118);
		
		// uiBack is later moved by CreateGameData, so every box position below is relative to it.
		Add(uiBack, 0, 70);
		
		for (int y=0; y<MY; y++) {
			for (int x=0; x<MX; x++) {
				for (int i=0; i<6; i++) {
					for (int j=0; j<5; j++) {
						aaaaPicBox[y][x][i][j]=new CUiPic(-1);
						if (i==0 && j==0) {
							uiBack.Add(aaaaPicBox[y][x][i][j], x*120, y*130);
						} else {
							aaaaPicBox[y][x][0][0].Add(aaaaPicBox[y][x][i][j], j*16, i*16);
						}
					}
				}
			}
		}
		for (int x=0; x<MX; x++) {
			aPicEnd[x]=new CUiPic(-1);
			// Placed at y=100, just under the 96-pixel-tall shape of a top box.
			aaaaPicBox[0][x][0][0].Add(aPicEnd[x], 0, 100);
		}
		for (int j=0; j<aEffMain.length; j++) {
			aEffMain[j]=new CUiEffect();
			uiBack.Add(aEffMain[j], 0, 0);
		}
		

		for (int y=0; y<MYR; y++) {
			for (int x=0; x<MXR; x++) {
				for (int i=0; i<6; i++) {
					for (int j=0; j<5; j++) {
						aaaaPicBoxR[y][x][i][j]=new CUiPic(-1);
						if (i==0 && j==0) {
							if (y==0) {
								// Demo targets are stacked vertically on the left; demo pieces
								// fill a 3-column block to their right.
								uiRule.Add(aaaaPicBoxR[y][x][i][j], 30, x*160+45);
							} else {
								uiRule.Add(aaaaPicBoxR[y][x][i][j], x*110+140, (y-1)*120+10);
							}
						} else {
							aaaaPicBoxR[y][x][0][0].Add(aaaaPicBoxR[y][x][i][j], j*16, i*16);
						}
					}
				}
			}
		}
		for (int x=0; x<2; x++) {
			aPicEndR[x]=new CUiPic(-1);
			aaaaPicBoxR[0][x][0][0].Add(aPicEndR[x], 0, 100);
		}
		for (int j=0; j<aEffMainR.length; j++) {
			aEffMainR[j]=new CUiEffect();
			uiRule.Add(aEffMainR[j], 0, 0);
		}
	}
	
	/**
	 * Hides the selection frame as well; UpdateData shows it again.
	 */
	public void SetEffect0() {
		for (int j=0; j<aEffMain.length; j++) {
			aEffMain[j].m_isShow=false;
		}
	}

	/**
	 * Swaps aa[ya][xa] with aa[yb][xb].
	 */
	public void ChangeData(int[][] aa, int xa, int ya, int xb, int yb)
	{
		int t=aa[ya][xa];
		aa[ya][xa]=aa[yb][xb];
		aa[yb][xb]=t;
	}


	/**
	 * Target column that taps on pieces assign to.
	 */
	int nSelect;
	/**
	 * -1 when help is closed; otherwise the help level taken from btnHelp, where 0 means the
	 * repeating random hint.
	 */
	int flagHelp;
	
	@Override
	void CreateGameData() {
		super.CreateGameData();
		SetEffect0();
		int h=2, w=2, c;
		int lv=CGV.levelSelect;
		// The seed depends only on mode and level, so each level always generates the same puzzle.
		cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		switch (CGV.modeSelect) {
		case 0:
			// For mode 0, levels below 5 use 2 columns and 4 pieces. Later levels use 3 columns
			// and 5+lv/30 pieces; for lv=100 that is 8, which GetData caps at 3*2=6.
			h=(lv<5 ? 2 : 2);
			w=(lv<5 ? 2 : 3);
			c=(lv<5 ? 4 : 5+lv/30);
			break;
		case 1:
			h=2;
			w=4;
			c=6+lv/90;
			break;
		case 2:
			h=3;
			w=4;
			c=9+lv/150;
			break;
		case 3:
			h=4;
			w=4;
			c=12+lv/300;
			break;
		default:
			h=4;
			w=4;
			c=16;
			break;			
		}
		// nTop is modeSelect+1, so mode 0 has one target; GetData caps it at MX.
		cData.GetData(w, h, CGV.modeSelect+1, c);
		for (int y=0; y<cData.H; y++) {
			int m=cData.aCntDataPerH[y];
			for (int x=0; x<m; x++) {
				// Centres a row of m boxes. With m=2 the offset is (4-2)*112/2=112, giving x=112
				// and 224; rows below 0 start at 146.
				uiBack.SetChildPos(aaaaPicBox[y][x][0][0], x*112+(MX-m)*112/2, (y==0 ? 0 : 18+y*128));
			}
		}
		// Centres vertically by the requested row count h. For example, h=2 gives
		// y=(4-2)*65+80=210.
		SetChildPos(uiBack, 32, (4-h)*130/2+80);
		
		CGV.FillArrayInt2(aaTData, -1, MX, MXY);
		// After GetData, cData.C holds the number of pieces that belong to targets, not the
		// requested piece count.
		btnHelp.SetMaxHelp((CGV.modeSelect < 4 ? cData.C/2+1  : cData.aaTop[0][0]), 0);
		nSelect=0;
		UpdateData();
		flagHelp=-1;
	}
	

	/**
	 * Runs Check on the assignments, then maps each cell's check code to a bitmap and redraws the
	 * selection frame on target nSelect. Returns true only when every target is exactly filled.
	 */
	public boolean UpdateData() {
		int n;
		boolean r=cData.Check(aaTData);
		for (int y=0; y<MY; y++) {
			for (int x=0; x<MX; x++) {
				n=cData.aaData[y][x];
				if (n<0) {
					aaaaPicBox[y][x][0][0].SetEnable(false);
				} else {
					aaaaPicBox[y][x][0][0].SetEnable(true);
					for (int i=0; i<6; i++) {
						for (int j=0; j<5; j++) {
							int n2=cData.aaaCheck[n][i][j];
							// 100 or more is a target cell not yet covered; 0 to 3 is a cell
							// claimed by that target; -101 is a piece cell outside its target; -1
							// is an empty cell.
							if (n2>=100) {
								aaaaPicBox[y][x][i][j].m_bmpArea=aBmpMain[9];
							} else if (n2>=0) {
								aaaaPicBox[y][x][i][j].m_bmpArea=aBmpMain[10+n2];
							} else if (n2==-100) {
									aaaaPicBox[y][x][i][j].m_bmpArea=aBmpMain[8];
							} else if (n2==-101) {
								aaaaPicBox[y][x][i][j].m_bmpArea=aBmpMain[7];
							} else {
									aaaaPicBox[y][x][i][j].m_bmpArea=aBmpMain[19];
							}
						}
					}
				}
			}
		}
		for (int x=0; x<MX; x++) {
			if (cData.aaData[0][x]>=0) {
				aPicEnd[x].m_bmpArea=aBmpMain[cData.aCheckEnd[x]];
			}
		}
		aEffMain[0].SetMove1(1, 0, 100, aBmpMain[6],
				aaaaPicBox[0][nSelect][0][0].m_ptPos.x-20, aaaaPicBox[0][nSelect][0][0].m_ptPos.y-20,
				aaaaPicBox[0][nSelect][0][0].m_ptPos.x-20, aaaaPicBox[0][nSelect][0][0].m_ptPos.y-20);		
		return r;
	}
	
	public void UpdateFlag()
	{
		// Applies a pending state change and sets that state's timer: state 1 lasts 100, play
		// state 100 is effectively unbounded, and the solved state 10000 hands over to 9999.
		if( m_flagMain != m_flagNext )
		{//NEXT模式變換
			m_flagMain=m_flagNext;
			switch(m_flagMain) {
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
				break;
			case 10000:
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	public void Timer()
	{//判斷時間
		if( m_flagMain==m_flagNext )
		{//全局模式沒改變
			// When the current state's timer expires, state 1 moves to play state 100; the other
			// states wait for UpdateFlag or input.
			int timeNow=m_ctimeFlag.Get();
			if( timeNow==m_timeFlag )
			{//時間到
				switch(m_flagMain) {
				case 1:
					m_flagNext=100;
					break;
				case 100:
					break;
				case 10000:
					break;
				}
			}
		}
	}


	/**
	 * Starts from an empty assignment. Level 0 assigns one random piece to a random target and
	 * rearms a 300-unit timer so that OnPaint repeats it. Level n reveals the first n correct
	 * pieces, taken target by target in aaTop order.
	 */
	public void SetHelp() {
		CGV.FillArrayInt2(aaTData, -1, MX, MXY);
		if (flagHelp==0) {
			ctimeHelp0.Set(0, 300);
			int i=cData.Rand(cData.aCntDataPerH[0]);
			// y starts at 1 so that only piece rows are picked, never the target row.
			int y=CGV.RandMath(cData.H-1)+1;
			int x=CGV.RandMath(cData.aCntDataPerH[y]);
			aaTData[i][MX*y+x]=MX*y+x;
			nSelect=i;
		} else {
			int n=0;
			for (int i=0; i<cData.aCntDataPerH[0]; i++) {
				for (int j=0; j<cData.aaTop[i][0]; j++) {
					aaTData[i][cData.aaTop[i][j+1]]=cData.aaTop[i][j+1];
					if (++n>=flagHelp) {
						// Setting i past any column count ends the outer loop as well.
						i=100;
						break;
					}
				}
			}
		}
		UpdateData();
	}

	
	@Override
	public void OnPaint(Point pt) {
		// Help was closed, so the player's saved assignments replace the hint.
		if (flagHelp>=0 && !btnHelp.isShowHelp) {
			flagHelp=-1;
			CGV.CopyIntArray2(aaTData, aaTData2, MX, MXY);
			UpdateData();
		}
		if (flagHelp==0 && ctimeHelp0.Get()==ctimeHelp0.GetSetTime()) {
			SetHelp();
		} 
		
		// Timer runs before UpdateFlag so that a transition it schedules is applied in the same
		// frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}


	@Override
	public void OnMessage(Point pt, int message, int v1, int v2) {
		// Ignores input until the board has entered a positive state.
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, v1, v2);
		if (CGV.IsMouseUp(btnRe)) {
			SetEffect0();
			CGV.FillArrayInt2(aaTData, -1, MX, MXY);
			UpdateData();
		} else if (flagHelp < 0 && btnHelp.isShowHelp) {
			SetEffect0();
			CGV.CopyIntArray2(aaTData2, aaTData, MX, MXY);
			flagHelp = btnHelp.m_nowHelp;
			SetHelp();
		} else if (m_flagMain == 100 && !btnHelp.isShowHelp && message == 2) {
			for (int i = 0; i < cData.aCntDataPerH[0]; i++) {
				// Hit rectangles are in uiBack coordinates and extend 10 pixels up and left of
				// each box: 100x126 for targets and 100x116 for pieces.
				if (CGV.IsInRect2(pt.x - uiBack.m_ptPos.x, pt.y
						- uiBack.m_ptPos.y, aaaaPicBox[0][i][0][0].m_ptPos.x - 10,
						aaaaPicBox[0][i][0][0].m_ptPos.y - 10, 100, 126)) {
					nSelect = i;
					aEffMain[0].SetMove1(1, 0, 100, aBmpMain[6],
							aaaaPicBox[0][nSelect][0][0].m_ptPos.x-20, aaaaPicBox[0][nSelect][0][0].m_ptPos.y-20,
							aaaaPicBox[0][nSelect][0][0].m_ptPos.x-20, aaaaPicBox[0][nSelect][0][0].m_ptPos.y-20);
					return;
				}
			}
			for (int j=1; j<MY; j++) {
				for (int i=0; i<MX; i++) {
					if (cData.aaData[j][i]<0) {
						continue;
					}
					if (CGV.IsInRect2(pt.x - uiBack.m_ptPos.x, pt.y
							- uiBack.m_ptPos.y, aaaaPicBox[j][i][0][0].m_ptPos.x - 10,
							aaaaPicBox[j][i][0][0].m_ptPos.y - 10, 100, 116)) {
						int n = MX*j + i;
						// Assigning a piece removes it from every other target, so a piece belongs
						// to at most one target; tapping an assigned piece unassigns it.
						if (aaTData[nSelect][n] < 0) {
							aaTData[nSelect][n] = n;
							for (int i2=0; i2<MX; i2++) {
								if (i2 == nSelect)
									continue;
								if (aaTData[i2][n] == n) {
									aaTData[i2][n] = -1;
								}
							}
						} else {
							aaTData[nSelect][n] = -1;
						}
						// A solved board moves to state 10000, which UpdateFlag then turns into
						// 9999.
						if (UpdateData()) {
							m_flagNext = 10000;
						}
						return;
					}
				}
			}
		}
	}

	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		// The fixed seed and the fixed arguments make the demo puzzle the same on every showing: 3
		// columns, 3 piece rows, 2 targets and 9 pieces.
		cDataR.SetRandSeed(1214967);
		for (int j=0; j<aEffMainR.length; j++) {
			aEffMainR[j].m_isShow=false;
		}
		cDataR.GetData(3, 3, 2, 9);
		CGV.FillArrayInt2(aaTDataR, -1, MX, MXY);
		UpdateDataR();
		cntPaintRule=cDataR.aaTop[0][0]+cDataR.aaTop[1][0];
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}

	@Override
	void PaintRule(Point pt) {
		// ptShow is the screen origin of uiRule; its negation places the full-screen back image in
		// effect 2 over the whole screen.
		Point ptShow=new Point(pt.x+m_ptPos.x+0, pt.y+m_ptPos.y);
		if (ctimePaintRule.Get()==ctimePaintRule.GetSetTime()) {
			int i;
			int n;
			// A value of 1000 or more marks a pending reveal. Step i reveals the i-th target
			// piece, counting target 0's pieces first, then target 1's.
			if (flagPaintRule>=1000) {
				flagPaintRule -= 1000;
				i = flagPaintRule;
				if (i < cDataR.aaTop[0][0]) {
					aaTDataR[0][cDataR.aaTop[0][i + 1]] = cDataR.aaTop[0][i + 1];
				} else {
					aaTDataR[1][cDataR.aaTop[1][i + 1 - cDataR.aaTop[0][0]]] 
							= cDataR.aaTop[1][i + 1 - cDataR.aaTop[0][0]];
				}
				UpdateDataR();
				ctimePaintRule.Set(0,500);
			} else if (flagPaintRule < cntPaintRule-1) {
				flagPaintRule++;
				i = flagPaintRule;
				if (i == 0) {
					n = 1500;
					aEffMainR[0].SetMove2(1, 0, 1000, aBmpMain[6],
							aaaaPicBoxR[0][0][0][0].m_ptPos.x - 20, aaaaPicBoxR[0][0][0][0].m_ptPos.y - 20,
							aaaaPicBoxR[0][0][0][0].m_ptPos.x - 20, aaaaPicBoxR[0][0][0][0].m_ptPos.y - 20,0,255,0,0,1,1,1,1); 
					} else if (i == cDataR.aaTop[0][0]) {
					// The first piece of the second target: the frame effect on target 0 is
					// replaced by one on target 1, with a longer 1500 pause.
					n = 1500;
					aEffMainR[0].SetMove2(0, 0, 1000, aBmpMain[6],
							aaaaPicBoxR[0][0][0][0].m_ptPos.x - 20, aaaaPicBoxR[0][0][0][0].m_ptPos.y - 20,
							aaaaPicBoxR[0][0][0][0].m_ptPos.x - 20, aaaaPicBoxR[0][0][0][0].m_ptPos.y - 20,255,0,0,0,1,1,1,1); 
					aEffMainR[1].SetMove2(1, 0, 1000, aBmpMain[6],
							aaaaPicBoxR[0][1][0][0].m_ptPos.x - 20, aaaaPicBoxR[0][1][0][0].m_ptPos.y - 20,
							aaaaPicBoxR[0][1][0][0].m_ptPos.x - 20, aaaaPicBoxR[0][1][0][0].m_ptPos.y - 20,0,255,0,0,1,1,1,1); 					
				} else {
					n=500;
				}
				flagPaintRule+=1000;
				ctimePaintRule.Set(0,n);
			} else if (flagPaintRule<100) {
				aEffMainR[1].SetMove2(0, 0, 1000, aBmpMain[6],
						aaaaPicBoxR[0][1][0][0].m_ptPos.x - 20, aaaaPicBoxR[0][1][0][0].m_ptPos.y - 20,
						aaaaPicBoxR[0][1][0][0].m_ptPos.x - 20, aaaaPicBoxR[0][1][0][0].m_ptPos.y - 20, 255,0,0,0,1,1,1,1);				
				flagPaintRule=100;
				ctimePaintRule.Set(0,2000);
			} else if (flagPaintRule<200) {
				flagPaintRule=200;
				ctimePaintRule.Set(0,500);
				aEffMainR[2].SetMove2(1, 0, 500, m_picBack.m_bmpArea,
						-ptShow.x, -ptShow.y, -ptShow.x, -ptShow.y, 0,255, 0, 0,2,2,2,2);				
			} else if (flagPaintRule<250) {
				flagPaintRule=250;
				ctimePaintRule.Set(0,500);
				aEffMainR[2].SetMove2(0, 0, 500, m_picBack.m_bmpArea,
						-ptShow.x, -ptShow.y, -ptShow.x, -ptShow.y, 255,0, 0, 0,2,2,2,2);				
				CGV.FillArrayInt2(aaTDataR, -1, MX, MXY);
				UpdateDataR();				
			} else if (flagPaintRule<300) {
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
	
	
	/**
	 * Same mapping as UpdateData, over the 4x3 demo grid and its 2 markers, without a selection
	 * frame.
	 */
	public boolean UpdateDataR() {
		int n;
		boolean r=cDataR.Check(aaTDataR);
		for (int y=0; y<MYR; y++) {
			for (int x=0; x<MXR; x++) {
				n=cDataR.aaData[y][x];
				if (n<0) {
					aaaaPicBoxR[y][x][0][0].SetEnable(false);
				} else {
					aaaaPicBoxR[y][x][0][0].SetEnable(true);
					for (int i=0; i<6; i++) {
						for (int j=0; j<5; j++) {
							int n2=cDataR.aaaCheck[n][i][j];
							if (n2>=100) {
								aaaaPicBoxR[y][x][i][j].m_bmpArea=aBmpMain[9];
							} else if (n2>=0) {
								aaaaPicBoxR[y][x][i][j].m_bmpArea=aBmpMain[10+n2];
							} else if (n2==-100) {
									aaaaPicBoxR[y][x][i][j].m_bmpArea=aBmpMain[8];
							} else if (n2==-101) {
								aaaaPicBoxR[y][x][i][j].m_bmpArea=aBmpMain[7];
							} else {
									aaaaPicBoxR[y][x][i][j].m_bmpArea=aBmpMain[19];
							}
						}
					}
				}
			}
		}
		for (int x=0; x<2; x++) {
			if (cDataR.aaData[0][x]>=0) {
				aPicEndR[x].m_bmpArea=aBmpMain[cDataR.aCheckEnd[x]];
			}
		}		
		return r;
	}

	
	/**
	 * Puzzle generator and checker. Shapes are 6x5 int grids in which a value above 0 is a filled
	 * cell. Slot c for c<MX is target c, and lower slots are pieces.
	 */
	public class CGameData049 extends RandHW {
		int H;
		int W;
		int C;
		/**
		 * aaTop[t][0] is the piece count of target t, and aaTop[t][1..] are the slot indices of
		 * those pieces.
		 */
		int[][] aaTop;
		int[][] aaData;
		int[][][] aaaBoxData;
		/**
		 * Number of boxes in each row; index 0 holds the number of targets.
		 */
		int[] aCntDataPerH;
		int[] arc;
		/**
		 * Scratch grid reused by CheckAllLink.
		 */
		int[][] _aaCheckLink;
		/**
		 * Per-slot cell codes written by Check and read by UpdateData.
		 */
		int[][][] aaaCheck;
		/**
		 * Per target: 0 means incomplete, 1 means exactly filled, 2 means a piece spills outside.
		 */
		int[] aCheckEnd;

		public CGameData049() {
			aaTop=new int[MX][MXY+1];
			aaData=new int[MY][MX];
			aaaBoxData=new int[MXY][6][5];
			aCntDataPerH=new int[MY];
			arc=new int[MXY];
			_aaCheckLink=new int[6][5];
			aaaCheck=new int[MXY][6][5];
			aCheckEnd=new int[MX];
		}

		int isTooSlow;
		
		/**
		 * Clamps the sizes and splits C pieces over the rows, then retries _GetData until it
		 * accepts a layout. H counts the target row, so h=2 gives H=3.
		 */
		public void GetData(int w, int h, int nTop, int c) {
			int n;
			int cntTry=0;
			isTooSlow=0;
			W = (w >= MX ? MX : w);
			H = (h >= MY-1 ? MY-1 : h)+1;
			C = (c >= W*(H-1) ? W*(H-1) : c);
			int nDiv=C/(H-1);
				do {
					// each row gets nDiv or nDiv+1 boxes, retried until the total is C
					CGV.FillArrayInt1(aCntDataPerH, 0, MY);
					n=0;
					for (int y = 1; y < H; y++) {
						aCntDataPerH[y] = nDiv+Rand(2);
						n+=aCntDataPerH[y];
					}
				} while (n!=C);
				// The target count is clamped to MX because aaTop and aCheckEnd have MX rows.
				aCntDataPerH[0]=(nTop>=MX ? MX : nTop);
				do {
					CGV.FillArrayInt2(aaData, -1, MY, MX);
					CGV.FillArrayInt3(aaaBoxData, 0, MXY, 6, 5);
					isTooSlow=++cntTry<10 ? 0 : 1;
				} while (!_GetData()); 
		}
		
		/**
		 * Builds one puzzle into the shared arrays and returns false when two targets are too
		 * alike, which makes GetData start over. aaData, arc and the row counts must already be
		 * set for this call.
		 */
		public boolean _GetData() {
			int i, j, k;
			int i2, j2, k2;
			int x, y;
			int n=0;
			int nEnd;
			for (y=0; y<H; y++) {
				for (x=0; x<aCntDataPerH[y]; x++) {
					if (y > 0)
						arc[n++]=MX*y+x;
					aaData[y][x]=(x < aCntDataPerH[y] ? MX*y+x : -1);
				}
			}
			if (n==C) {
				// Shuffles the piece slots, so aaTop takes a random subset and the remaining slots
				// become decoys.
				CGV.RandArray(arc, n, this);
				
				do {
					// Redraws the piece counts until their sum nEnd fits in the C available
					// pieces.
					CGV.FillArrayInt2(aaTop, 0, MX, MXY+1);
					for (i=0, nEnd=0; i<aCntDataPerH[0]; i++) {
						aaTop[i][0] = Rand(3)+2;
						nEnd+=aaTop[i][0];
					}
				} while (nEnd>C);

				for (i=0, k2=0; i<aCntDataPerH[0]; i++) {
					for (j=0; j<aaTop[i][0]; j++) {
						aaTop[i][j+1]=arc[k2++];
					}
				}

				for (i=0; i<aCntDataPerH[0]; i++) {
					n=0;
					for (j=0; j<aaTop[i][0]; j++) {
						i2=aaTop[i][j+1];
						// Piece sizes are Rand(j*2+7)+10 cells, so later pieces of a target tend
						// to be larger.
						j2=Rand(j*2+7)+10;
						MakeBox(aaaBoxData[i2], j2);
						if (j==0) {
							CGV.CopyIntArray2(aaaBoxData[i], aaaBoxData[i2], 6, 5);
						} else {
							// Each piece after the first must add at least 2 new cells to the
							// target. It is regenerated otherwise, and after 5 failures the whole
							// target restarts from j=0.
							if (BoxAMinusB(aaaBoxData[i2], aaaBoxData[i]) < 2) {
								if (++n>=5) {
									n=0;
									j=-1;
								} else {
									j--;
								}
							} else {
								BoxAAddB(aaaBoxData[i], aaaBoxData[i2]);
							}
						}
					}
					
					j2=CntBox(aaaBoxData[i]);
					// A target over 25 cells is rebuilt. So is a target that a single piece nearly
					// covers, with fewer than 2 cells left over.
					if (j2<=25) {
						//有可能產生X:aaaBoxData[i]扣任何一個小積木 就可以產生新的積木
						for (j=0; j<aaTop[i][0]; j++) {
							i2=aaTop[i][j+1];
							if (BoxAMinusB(aaaBoxData[i], aaaBoxData[i2]) < 2)
								break;
						}
						if (j<aaTop[i][0]) {
							i--;
						}
					} else {
						i--;
					}
					
				}
				
				for (i=0; i<aCntDataPerH[0]; i++) {
					for (j=0; j<aCntDataPerH[0]; j++) {
						// A zero difference means target i lies inside target j, so the pieces
						// could not be told apart.
						if (j != i && BoxAMinusB(aaaBoxData[i], aaaBoxData[j]) == 0) {
							return false;
						}
					}
				}

				// Every slot from k2 up to C becomes a decoy: a copy of a random real piece with 4
				// cells moved.
				for (; k2<C; k2++) {
					i=arc[k2];
					i2=Rand(aCntDataPerH[0]);
					j2=Rand(aaTop[i2][0]);
					CGV.CopyIntArray2(aaaBoxData[i], aaaBoxData[aaTop[i2][j2+1]], 6, 5);
					// move 4 cells of the copied shape to other places touching it
					j2=4;
					for (int j1=0; j1<j2;) {
						x=Rand(5);
						y=Rand(6);
						if (aaaBoxData[i][y][x]<=0) {
							continue;
						}
						k=0;
						if (x>0 && aaaBoxData[i][y][x-1]>0)
							k++;
						if (y>0 && aaaBoxData[i][y-1][x]>0)
							k++;
						if (x<4 && aaaBoxData[i][y][x+1]>0)
							k++;
						if (y<5 && aaaBoxData[i][y+1][x]>0) 
							k++;
						// Cells with fewer than 2 filled neighbours are always removed; a cell
						// with k neighbours is removed with chance Rand(k)==0.
						if (k<2 || Rand(k)==0) {
							aaaBoxData[i][y][x]=0;
						} else {
							continue;
						}
						// The new cell may be any empty cell touching the shape, including the one
						// just removed.
						while (true) {
							x=Rand(5);
							y=Rand(6);
							if (aaaBoxData[i][y][x]>0) {
								continue;
							}
							k=0;
							if (x>0 && aaaBoxData[i][y][x-1]>0)
								k++;
							if (y>0 && aaaBoxData[i][y-1][x]>0)
								k++;
							if (x<4 && aaaBoxData[i][y][x+1]>0)
								k++;
							if (y<5 && aaaBoxData[i][y+1][x]>0) 
								k++;
							if (k>0) {
								aaaBoxData[i][y][x]=1;
								j1++;
								break;
							}
						}
						
					}
					if (CheckAllLink(aaaBoxData[i])) {
						//有可能產生X:aaaBoxData[i]去重複兩個點(小積木2之間,是無關的點) 就可以產生新的積木
						for (j=0; j<aaTop[i2][0]; j++) {
							k=aaTop[i2][j+1];
							// A decoy is discarded if it differs from any piece of its source
							// target in fewer than 2 cells, or if it is not connected.
							if (CompareBox(aaaBoxData[k], aaaBoxData[i]) < 2)
								break;
						}
						if (j<aaTop[i2][0]) {
							k2--;
						}
					} else {
						k2--;
					}
				}
				// From here on C counts only the pieces used by targets; the help cap depends on
				// this.
				C=nEnd;
				return true;
			}
			return false;
		}
		
		
		/**
		 * Counts filled cells in a 6x5 shape.
		 */
		int CntBox(int[][] aa) {
			int n=0;
			for (int j2=0; j2<6; j2++) {
				for (int i2=0; i2<5; i2++) {
					if (aa[j2][i2]>0) {
						n++;
					}
				}
			}
			return n;
		}
				
		
		/**
		 * Returns true if every filled cell is 4-connected to the first one in row-major order; an
		 * empty shape counts as connected.
		 */
		boolean CheckAllLink(int[][] aa) {
			
			int nLight=0;
			
			for (int j2=0; j2<6; j2++) {
				for (int i2=0; i2<5; i2++) {
					if (aa[j2][i2]>0) {
						// Numbering in scan order gives the first filled cell label 0 and every
						// other filled cell a positive label.
						_aaCheckLink[j2][i2]=nLight++;
					} else {
						_aaCheckLink[j2][i2]=-1;
					}
				}
			}
			
			int k;
			
			// spread the mark 0 of the first lit cell until nothing changes
			do {
				k=0;
				for (int j2=0; j2<6; j2++) {
					for (int i2=0; i2<5; i2++) {
						if (_aaCheckLink[j2][i2]>0) {
							if (i2>0 && _aaCheckLink[j2][i2-1]==0) {
								_aaCheckLink[j2][i2]=0;
								k++;
							} else if (j2>0 && _aaCheckLink[j2-1][i2]==0) {
								_aaCheckLink[j2][i2]=0;
								k++;
							} else if (i2<4 && _aaCheckLink[j2][i2+1]==0) {
								_aaCheckLink[j2][i2]=0;
								k++;
							} else if (j2<5 && _aaCheckLink[j2+1][i2]==0) {
								_aaCheckLink[j2][i2]=0;
								k++;
							}
						}
					}
				}
			} while (k>0);
			
			for (int j2=0; j2<6; j2++) {
				for (int i2=0; i2<5; i2++) {
					if (_aaCheckLink[j2][i2]>0) {
						return false;
					}
				}
			}
			
			return true;

		}
	
	
		/**
		 * Grows a 4-connected shape from one random seed cell by adding random empty cells next to
		 * filled ones until cntBox cells are set. The caller must keep cntBox at most 30.
		 */
		void MakeBox(int[][] aa, int cntBox) {
			int n=1;
			int i2, j2;
			CGV.FillArrayInt2(aa, 0, 6, 5);
			aa[Rand(6)][Rand(5)]=1;
			while(n<cntBox) {
				i2=Rand(5);
				j2=Rand(6);
				if (aa[j2][i2]<=0) {
					if ((i2>0 && aa[j2][i2-1]>0) ||
						(j2>0 && aa[j2-1][i2]>0) ||
						(i2<4 && aa[j2][i2+1]>0) ||
						(j2<5 && aa[j2+1][i2]>0) ) {
						n++;
						aa[j2][i2]=1;
					}
				}
			}
		}
		
		/**
		 * Counts the cells filled in boxA but empty in boxB.
		 */
		int BoxAMinusB(int[][] boxA, int[][] boxB) {
			int n=0;
			for (int j=0; j<6; j++) {
				for (int i=0; i<5; i++) {
					if (boxA[j][i]>0 && boxB[j][i]<1) {
						n++;
					}
				}
			}
			return n;
		}
		
		/**
		 * Fills into boxA every cell filled in boxB, returning how many cells were new.
		 */
		int BoxAAddB(int[][] boxA, int[][] boxB) {
			int n=0;
			for (int j=0; j<6; j++) {
				for (int i=0; i<5; i++) {
					if (boxA[j][i]<1 && boxB[j][i]>0) {
						boxA[j][i]=1;
						n++;
					}
				}
			}
			return n;
		}
		
		/**
		 * Counts the positions where the two shapes hold different values.
		 */
		int CompareBox(int[][] boxA, int[][] boxB) {
			int n=0;
			for (int j=0; j<6; j++) {
				for (int i=0; i<5; i++) {
					if (boxA[j][i]!=boxB[j][i]) {
						n++;
					}
				}
			}
			return n;
		}
		

		/**
		 * True when every filled cell of boxB is also filled in boxA.
		 */
		boolean IsBoxACrossB(int[][] boxA, int[][] boxB) {
			for (int j=0; j<6; j++) {
				for (int i=0; i<5; i++) {
					if (boxB[j][i]>0 && boxA[j][i]<=0) {
						return false;
					}
				}
			}
			return true;
		}
		
		

		/**
		 * For each target c, overlays every piece assigned to it in aaT. Claimed target and piece
		 * cells become c; a piece cell over an empty or spilled target cell becomes -101 and marks
		 * the target 2. Returns true only when all MX targets are exactly covered.
		 */
		public boolean Check(int[][] aaT) {
			int c;
			boolean isOk=true;
			for (int k=0; k<MXY; k++) {
				for (int j=0; j<6; j++) {
					for (int i=0; i<5; i++) {
						// Resets all codes first, since the marks from earlier calls are not
						// cleared elsewhere.
						aaaCheck[k][j][i]=(aaaBoxData[k][j][i]<1 ? -1 : 100);
					}
				}
			}
			for (c=0; c<MX; c++) {
				aCheckEnd[c]=0;

				for (int k=0; k<MXY; k++) {
					if (aaT[c][k]<0) {
						continue;
					}
					for (int j=0; j<6; j++) {
						for (int i=0; i<5; i++) {
							// A target cell already claimed by c stays valid, so two assigned
							// pieces covering the same cell are both marked c.
							if (aaaCheck[c][j][i]>=0 && aaaBoxData[k][j][i]>0) {
								if (aaaCheck[c][j][i]!=c) {
									aaaCheck[c][j][i]=c;
								}
								aaaCheck[k][j][i]=c;
							} else {
							    if ((aaaCheck[c][j][i]>=0 || aaaBoxData[k][j][i]>0)
							    	&& aaaCheck[c][j][i]<0 && aaaBoxData[k][j][i]>0) {
							    	aaaCheck[c][j][i]=-101;
							    	aaaCheck[k][j][i]=c;
							    	isOk=false;
							    	aCheckEnd[c]=2;
							    }
							}
						}
					}
				}
				
				if (aCheckEnd[c]==0) {
					int j;
					for (j=0; j<6; j++) {
						for (int i=0; i<5; i++) {
							if (aaaCheck[c][j][i]>=0 && aaaCheck[c][j][i]!=c) {
								// j=100 plus the outer loop's increment leaves j at 101, so the
								// test below sees an uncovered cell.
								j=100;
								break;
							}
						}
					}
					// A target with no assigned pieces and no filled cells, such as an unused
					// column, counts as complete.
					if (j<100) {
						aCheckEnd[c]=1;
					}
				}
				
				if (isOk && aCheckEnd[c]==0) {
					isOk=false;
				}
			}
			return isOk;
		}
		
	}
	
		
}
