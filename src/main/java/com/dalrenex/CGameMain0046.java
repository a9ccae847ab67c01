/*
 * Runs a line-clearing puzzle. The board holds numbered groups of cFinal cells, each group in a
 * single row or column, and the player drags along a row or column to clear cFinal present cells;
 * the level is won when none remain. CGameData046 generates the board, CreateGameData sizes it
 * from mode and level, and OnMessage turns press, move and release into a highlight and then a
 * removal, with each removal saved to a 100-slot undo ring. OnPaint runs the timer state machine
 * and finishes help requests, which show a hint line or remove the last generated groups. A second
 * generator with a fixed seed drives the looping rule demo in PaintRule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0046 extends CGameMainBase { //在同一行或列拖选cFinal个方块消除，全部消除即过关
	/**
	 * Maximum board size is MX columns by MY rows. MC is the largest allowed group length; cFinal
	 * is clamped to it, and it sizes aPicEnd and each of the three banks in aEffSelect.
	 */
	int MX = 8, MY = 10, MC = 5;
	CGameData046 cData=new CGameData046();
	
	/**
	 * Board generator that holds its own scratch arrays. Call SetRandSeed first, then GetData,
	 * then read aaData and colorCount.
	 */
	public class CGameData046 extends RandHW
	{
		/**
		 * -1 marks a cell outside every group. Any other value is the index of the group that
		 * filled the cell, in placement order from 0.
		 */
		int[][] aaData;
		int colorCount,height,width,groupLength;
		
		public CGameData046()
		{
			aaData=new int[MY][MX];
			rowOrder=new int[MY+1];
			colOrder=new int[MX+1];
			cellList=new int[MC];
			rowFilled=new int[MY];
			colFilled=new int[MY];
		}
		/**
		 * Sets the whole MY by MX grid to -1 before generating, so cells outside width by height
		 * stay empty. It then calls _GetData again and again until one attempt is accepted.
		 */
		void GetData(int w,int h,int len) {
			width=w;
			height=h;
			groupLength=len;
			CGV.FillArrayInt2(aaData, -1, MY, MX);
			int cntTry=0;
			do {
				cntTry++;
			} while (!_GetData());
		}

		/**
		 * One attempt: places groups at random until they cover about two thirds of the board,
		 * then checks the shape. It gives up after width*height*3 loop passes.
		 */
		boolean _GetData() {
			CGV.FillArrayInt2(aaData, -1, height, width);
			CGV.SetArray(rowOrder,height,0);
			CGV.SetArray(colOrder,width,0);
			CGV.FillArrayInt1(rowFilled, 0, height);
			CGV.FillArrayInt1(colFilled, 0, width);
			int nowColor = 0;
			int tryCount=0;
			int colG=0,rowG=0;
			G:
			while (tryCount<width*height*3) {
				int direction;
				tryCount++;
				// colG counts groups laid along a row and rowG counts groups laid down a column.
				// On a tie the row direction is taken; otherwise the direction with fewer groups
				// is chosen unless Rand(3) returns 0.
				if (colG==rowG) {
					direction=0;
				} else if (colG<rowG) {
					direction=Rand(3)>0?0:1;
				} else {
					direction=Rand(3)>0?1:0;
				}
				if (direction == 0) {
					// colOrder, after CGV.RandArray, sets the order in which the columns of the
					// chosen row are tried. cellList gathers the first groupLength empty cells in
					// that order.
					CGV.RandArray(colOrder, width, this);
					int row = Rand(height);
					int count = 0;
					int filledCount=0;
					for (int i = 0; i < width; i++) {
						int col = colOrder[i];
						if (aaData[row][col] >= 0) continue;
						cellList[count++] = col;
						if (colFilled[col]>0) {filledCount++;}
						if (count >= groupLength) break;
					}
					
					// After the first group, a candidate that touches no column already in use is
					// dropped when Rand(3)<=1. This pushes new groups to cross earlier ones.
					if (nowColor>0&&filledCount==0&&Rand(3)<=1) {
						continue G;
					}
					if (count >= groupLength) {
						// 检查横向连续
						int i;
						// Rejects the group if any already-filled cell lies between cellList[0]
						// and another chosen cell. Setting i to 100 exits both loops. This keeps
						// the board solvable by removing groups from the highest index down: when
						// a group's turn comes, every cell between its cells belongs to a later
						// group that has already been cleared, or is empty.
						for (i = 1; i < groupLength; i++) {
							if (cellList[0] < cellList[i]) {
								for (int j = cellList[0] + 1; j < cellList[i]; j++) {
									if (aaData[row][j] >= 0) {
										i = 100;
										break;
									}
								}
							} else {
								for (int j = cellList[i] + 1; j < cellList[0]; j++) {
									if (aaData[row][j] >= 0) {
										i = 100;
										break;
									}
								}
							}
						}
						if (i >= 100) continue G;
						int c = 0;
						// Walks the same colOrder sequence as the gathering loop, so it fills
						// exactly the cells in cellList.
						for (int ii = 0; ii < width; ii++) {
							int col = colOrder[ii];
							if (aaData[row][col] >= 0)
								continue;
							aaData[row][col] = nowColor;
							rowFilled[row]++;
							colFilled[col]++;
							c++;
							if (c >= groupLength) break;
						}
						nowColor++;
						colG++;
					}
				} else {
					// Same as the row case with rows and columns swapped: picks a random column
					// and a group of row indices, and rowG counts the result.
					CGV.RandArray(rowOrder, height, this);
					int col = Rand(width);
					int count = 0;
					int filledCount=0;
					for (int i = 0; i < height; i++) {
						int row = rowOrder[i];
						if (aaData[row][col] >= 0) continue;
						cellList[count++] = row;
						if (rowFilled[row]>0) {filledCount++;}
						if (count >= groupLength) break;
					}

					if (nowColor>0&&filledCount==0&&Rand(3)<=1) {
						continue G;
					}
					if (count >= groupLength) {
						// 检查纵向连续
						int i;
						for (i = 1; i < groupLength; i++) {
							if (cellList[0] < cellList[i]) {
								for (int j = cellList[0] + 1; j < cellList[i]; j++) {
									if (aaData[j][col] >= 0) {
										i = 100;
										break;
									}
								}
							} else {
								for (int j = cellList[i] + 1; j < cellList[0]; j++) {
									if (aaData[j][col] >= 0) {
										i = 100;
										break;
									}
								}
							}
						}
						if (i >= 100) continue G;

						int c = 0;
						for (int ii = 0; ii < height; ii++) {
							int row = rowOrder[ii];
							if (aaData[row][col] >= 0) continue;
							aaData[row][col] = nowColor;
							rowFilled[row]++;
							colFilled[col]++;
							c++;
							if (c >= groupLength) break;
						}
						nowColor++;
						rowG++;
					}
				}
				// Keeps placing groups until they cover two thirds of the cells. Example: for a 6
				// by 6 board with groups of 4, 36*2/3 = 24, so six groups are needed.
				if (groupLength*nowColor<(width * height*2/3)) {continue G;}
				
				// Once coverage is reached the attempt either succeeds or fails here; it never
				// places more groups. Every row and column must hold at least one filled cell.
				for (int ii = 0; ii < height; ii++) {
					if (rowFilled[ii] == 0) {
						return false;
					}
				}
				for (int ii = 0; ii < width; ii++) {
					if (colFilled[ii]==0) {
						return false;
					}
				}
				
				// Reuses colOrder as a presence table indexed by how many cells each row holds,
				// which is why it has width+1 slots (for counts 0..width). The board is rejected
				// unless rows show at least three different counts; rowOrder then applies the same
				// test to columns.
				CGV.FillArrayInt1(colOrder,0,width+1);
				for (int ii = 0; ii < height; ii++) {
					int c=0;
					for (int i = 0; i < width; i++) {
						if (aaData[ii][i]>=0) {
							c++;
						}
					}
					colOrder[c]=1;
				}
				
				int one=0;
				for (int i = 0; i < width+1; i++) {
					one+=colOrder[i];
				}
				if (one<=2) return false;

				CGV.FillArrayInt1(rowOrder,0,height+1);
				for (int i = 0; i < width; i++) {
					int c=0;
					for (int ii = 0; ii < height; ii++) {
						if (aaData[ii][i]>=0) {
							c++;
						}
					}
					rowOrder[c]=1;
				}
				
				one=0;
				for (int i = 0; i < height+1; i++) {
					one+=rowOrder[i];
				}
				if (one<=2) return false;
				
				
				// colorCount is the number of groups. Group indices run from 0 to colorCount-1.
				colorCount=nowColor;
				return true;
			}
			return false;
		}

		
		/**
		 * rowOrder and colOrder are index orders during placement and count tables during the
		 * final check. cellList holds one candidate group. rowFilled and colFilled count the
		 * filled cells per row and per column.
		 */
		int[] rowOrder;
		int[] colOrder;
		int[] cellList;
		int[] rowFilled;
		int[] colFilled;
	}

	/**
	 * Field initializers, including the bitmaps and MXRule/MYRule, run before this body in Java,
	 * so they are ready to be filled and used here. All arrays are built at the maximum MX by MY
	 * size; each level uses only its top-left part.
	 */
	public CGameMain0046() {
		super(R.drawable.back014, btnHelp, btnPre, 2);
		
		aaPicBox=new CUiPic[MY][MX];
		aPicEnd=new CUiPic[MC];
		aEffSelect=new CUiEffect[MC*3];
		aEffHelp=new CUiEffect[MY][MX];
		aaData=new int[MY][MX];
		aaData2=new int[MY][MX];
		aaaSave=new int[100][MY][MX];
		aaPicBoxRule=new CUiPic[MYRule][MXRule];
		aaEffRule=new CUiEffect[MYRule][MXRule];
		aaDataRule=new int[MYRule][MXRule];
		
		ImageHW.FillBmp(bmpFrame, 0xff406000);
		ImageHW.FillBmp(bmpBox, 0xff80f080);
		ImageHW.FillBmp(bmpColor, 0xff80c0ff);
		
		Add(picEndFrame,0,70);
		picEndFrame.m_bmpArea=bmpFrame;
		picEndFrame.fScaledX=120;
		picEndFrame.fScaledY=7;
		
		for (int i = 0; i < MC; i++) {
			aPicEnd[i]=new CUiPic(-1);
			aPicEnd[i].m_bmpArea=bmpColor;
			aPicEnd[i].fScaledX=5;
			aPicEnd[i].fScaledY=5;
			picEndFrame.Add(aPicEnd[i], 0, 0);
		}
		
		Add(picMainFrame,0,0);
		
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicBox[y][x]=new CUiPic(-1);
				aaPicBox[y][x].m_bmpArea=bmpBox;
				// Boxes are placed 2 pixels inside each 60-pixel cell, and a scale of (60-4)/4 =
				// 14 sizes them to match that inset.
				aaPicBox[y][x].fScaledX=(space-4)/4;
				aaPicBox[y][x].fScaledY=(space-4)/4;
				picMainFrame.Add(aaPicBox[y][x], space*x+2, space*y+2);
				
				aEffHelp[y][x] = new CUiEffect();
				aaPicBox[y][x].Add(aEffHelp[y][x]);
			}
		}
		
		for (int i = 0; i < MC*3; i++) {
			aEffSelect[i]=new CUiEffect();
			// aEffSelect has three banks of MC slots each: 0..MC-1 is the drag highlight at alpha
			// 128, MC..2MC-1 is the hint line, and 2MC..3MC-1 is the removal animation.
			aEffSelect[i].SetFlash(1, 0, 800000000, bmpColor, 400000,0, 0, 0, 0, (i<MC?128:255), 255, 0, 0, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
			Add(aEffSelect[i], 0, 0);
		}
		
		effFocus.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), 400000,-5, -5, -5, -5, 128, 255, 0, 0, 1, 1, 1, 1);
		Add(effFocus, 0, 0);
		
		uiRule.Add(picEndFrameRule,0,66);
		picEndFrameRule.m_bmpArea=bmpFrame;
		picEndFrameRule.fScaledX=120;
		picEndFrameRule.fScaledY=7;
		
		for (int i = 0; i < 3; i++) {
			aPicEndRule[i]=new CUiPic(-1);
			aPicEndRule[i].m_bmpArea=bmpColor;
			aPicEndRule[i].fScaledX=5;
			aPicEndRule[i].fScaledY=5;
			picEndFrameRule.Add(aPicEndRule[i], 0, 0);
		}
		
		uiRule.Add(picMainFrameRule,0,0);
		for (int y = 0; y < MYRule; y++) {
			for (int x = 0; x < MXRule; x++) {
				aaPicBoxRule[y][x]=new CUiPic(-1);
				aaPicBoxRule[y][x].m_bmpArea=bmpBox;
				aaPicBoxRule[y][x].fScaledX=(space-4)/4;
				aaPicBoxRule[y][x].fScaledY=(space-4)/4;
				picMainFrameRule.Add(aaPicBoxRule[y][x], space*x+2, space*y+2);
				
				aaEffRule[y][x] = new CUiEffect();
				aaPicBoxRule[y][x].Add(aaEffRule[y][x]);
			}
		}
		
	}

	CUiPic picEndFrame = new CUiPic(-1);
	Bitmap bmpFrame=ImageHW.CreateBmp(4, 4);
	Bitmap bmpBox=ImageHW.CreateBmp(4, 4), bmpColor=ImageHW.CreateBmp(4, 4);
	CUiPic picMainFrame=new CUiPic(-1);
	CUiPic[][] aaPicBox;
	CUiPic[] aPicEnd;
	CUiEffect[] aEffSelect;
	CUiEffect[][] aEffHelp;
	CUiEffect effFocus=new CUiEffect();
	int[][] aaData;
	int[][] aaData2;
	int[][][] aaaSave;
	int space = 60;
	/**
	 * Hides the focus frame, all selection effects and all help effects, and sets every box's
	 * alpha to 0. UpdateData must run afterward to show the remaining cells again.
	 */
	public void SetData0() {
		effFocus.m_isShow=false;
		for (int y = 0; y < hFinal; y++) {
			for (int x = 0; x < wFinal; x++) {
				aaPicBox[y][x].m_alpha=0;
				aEffHelp[y][x].m_isShow=false;
			}
		}
		for (int i = 0; i < MC*3; i++) {
			aEffSelect[i].m_isShow=false;
		}
	}
	int wFinal=0,hFinal=0,cFinal=0;
	int m_timePlayPre=-1;
	@Override
	void CreateGameData() {
		super.CreateGameData();
		// Seeds cData from mode and level, then sets the board size from the mode, growing with
		// the level. Example: mode 1, level 200 gives 6 by 7.
		int l=CGV.levelSelect;
		cData.SetRandSeed(CGV.modeSelect*10000000+l);
		switch (CGV.modeSelect) {
			case 0:
				wFinal=(l<5?4:5); hFinal=(l<30?5:6);
				break;
			case 1:
				wFinal=6; hFinal=(l<150?6:7);
				break;
			case 2:
				wFinal=7; hFinal=(l<300?7:8);
				break;
			case 3:
				wFinal=MX; hFinal=(l<300?8:9);
				break;

			default:
				wFinal=MX; hFinal=MY;
				break;
		}
		
		
		int temp=wFinal-2;
		// Boards up to 5 wide always use groups of 3. Wider boards use 3 plus Rand(width-4), then
		// get extra chances to move up from 3, and are capped at MC. Example: width 8 gives a
		// value from 3 to 6 before the cap.
		cFinal=temp<=3?3:cData.Rand(temp-3+1)+3;
		if (cFinal==3&&wFinal>6&&cData.Rand(3)>0) cFinal++;
		if (cFinal==3&&wFinal>7&&cData.Rand(6)>0) cFinal++;
		if (cFinal>5) cFinal=5;

		// Centers cFinal markers, each 20 wide with 2 pixels between them, across 480 pixels.
		// Example: cFinal 4 gives (480-80-6)/2 = 197.
		int x0=(480-cFinal*20-(cFinal-1)*2)/2;
		for (int i = 0; i < MC; i++) {
			if (i<cFinal) {
				aPicEnd[i].m_isShow=true;
				picEndFrame.SetChildPos(aPicEnd[i], x0+i*(20+2), 4);
			} else {
				aPicEnd[i].m_isShow=false;
			}
		}
		
		x0=(480-space*wFinal)/2;
		// Centers the board in a 660-pixel-high area that starts 80 pixels down. Example: height 7
		// gives (660-420)/2+80 = 200.
		int y0=(660-space*hFinal)/2+80;
		SetChildPos(picMainFrame,x0,y0);
		picMainFrame.fScaledX=0;
		picMainFrame.fScaledY=0;
		
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				if (y<hFinal&&x<wFinal) {
					aaData[y][x]=0;
					aaPicBox[y][x].m_isShow=true;
					aaPicBox[y][x].m_alpha=0;
				} else {
					aaData[y][x]=-1;
					aaPicBox[y][x].m_isShow=false;
				}
			}
		}
		// Cells of the board that are not in any group arrive as -1 from the generator, so they
		// start empty.
		cData.GetData(wFinal, hFinal, cFinal);
		CGV.CopyIntArray2(aaData, cData.aaData,hFinal,wFinal);
		nowSave=-1;
		minSave=0;
		
		// The help limit is half the group count in modes below 4 and a third of it otherwise.
		btnHelp.SetMaxHelp(CGV.modeSelect<4?cData.colorCount/2:cData.colorCount/3,0);
		
		// nowSave was reset to -1, so this SaveData stores the starting board in slot 0 and makes
		// it the oldest undo point.
		SetData0();
		SaveData();
		UpdateData();
		flagHelp=-1;
		flagHelpEnd=0;
		anSelect[0]=-1;
	}
	public void CopyData(int[][]aa,int[][]bb) {
		for (int y = 0; y < hFinal; y++) {
			for (int x = 0; x < wFinal; x++) {
				aa[y][x]=bb[y][x];
			}
		}
	}
	//撤销记录：aaaSave按nowSave%100循环保存，minSave为可退回的最早一步
	int nowSave,minSave;
	int flagHelpEnd;
	/**
	 * Writes aaData into ring slot nowSave%100. minSave trails nowSave by at most 99 so the oldest
	 * saved slot is never overwritten. btnPre gets flag 2 only when nothing earlier can be
	 * restored.
	 */
	public void SaveData() {
		nowSave++;
		if (minSave<nowSave-99)
			minSave=nowSave-99;
		CopyData(aaaSave[nowSave%100], aaData);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	/**
	 * Clamps n to the oldest kept state and restores it. flagHelpEnd becomes 0 if the restored
	 * board equals the generated one, and 2 otherwise.
	 */
	public void LoadData(int n) {
		if (n<minSave) n=minSave;
		nowSave=n;
		CopyData(aaData, aaaSave[n%100]);
		btnPre.SetFlag(nowSave==minSave?2:0);

		int i;
		for (i = 0; i < hFinal; i++) {
			for (int j = 0; j < wFinal; j++) {
				if (aaData[i][j]!=cData.aaData[i][j]) {
					i=100;
					break;
				}
			}
		}
		if (i<100) {
			flagHelpEnd=0;
		} else {
			flagHelpEnd=2;
		}
	}
	/**
	 * Shows each present cell at full alpha and hides empty ones. When it finds no cells while in
	 * play state 100 with no help pending, it requests state 10000.
	 */
	public void UpdateData() {
		int c=0;
		for (int y = 0; y < hFinal; y++) {
			for (int x = 0; x < wFinal; x++) {
				aaPicBox[y][x]._isBlend=false;
				if (aaData[y][x]>=0) {
					aaPicBox[y][x].m_bmpArea=bmpBox;
					aaPicBox[y][x].m_alpha=255;
					c++;
				} else {
					aaPicBox[y][x].m_alpha=0;
				}
			}
		}
		if (flagHelp<0&&m_flagMain==100&&c==0) {
			m_flagNext=10000;
		}
	}
	/**
	 * When a new state is requested, starts its timer: 100 for the intro state 1, 333 for state
	 * 200, effectively unlimited for play state 100. States 10000 and 20000 also set
	 * CGameMain.m_flagNext.
	 */
	public void UpdateFlag() {
		if (m_flagMain!=m_flagNext) {
			m_flagMain=m_flagNext;
			switch (m_flagMain) {
				case 1:
					m_timeFlag=100;
					break;
				case 100:
					m_timeFlag=10000000;
					break;
				case 200:
					m_timeFlag=333;
					break;
				case 10000:
					m_timeFlag=100;
					CGameMain.m_flagNext=9999;
					break;
				case 20000:
					m_timeFlag=100;
					CGameMain.m_flagNext=19999;
					break;

				default:
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Moves on once the current state's timer runs out. State 1 and state 200 go to play state 100
	 * (state 200 also refreshes the board), and state 10000 goes to 10001.
	 */
	public void Timer() {
		if (m_flagMain==m_flagNext) {
			int timeNow=m_ctimeFlag.Get();
			if (timeNow==m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					m_flagNext=100;
					break;
				case 200:
					m_flagNext=100;
					UpdateData();
					break;
				case 10000:
					m_flagNext=10001;
					break;

				default:
					break;
				}
			}
		}
	}
	@Override
	public void OnPaint(Point pt) {
		// Runs once the help dialog has closed. In hint mode it puts back the board saved in
		// aaData2. Otherwise it animates the removed groups with a delay of 250 times
		// (colorCount-1-group). Example: with 10 groups and flagHelp 3, group 9 starts at 0, group
		// 8 at 250 and group 7 at 500.
		if (flagHelp>=0&&!btnHelp.isShowHelp) {
			if (flagHelp==0) {
				SetData0();
				CopyData(aaData, aaData2);
				UpdateData();
			} else {
				SetData0();
				UpdateData();
				for (int y = 0; y < hFinal; y++) {
					for (int x = 0; x < wFinal; x++) {
						if (cData.aaData[y][x]>=0&&cData.aaData[y][x]>=cData.colorCount-flagHelp) {
							aEffHelp[y][x].SetMove2(3, (cData.colorCount-1-cData.aaData[y][x])*250, 500, bmpColor, 0, 0, space/2, space/2,
									255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);
						}
					}
				}
			}
			flagHelp=-1;
		}
		// While a hint is active, SetHelp0 draws a new hint line every 500 time units.
		if (flagHelp==0&&ctimeHelp.Get()==ctimeHelp.GetSetTime()) {
			SetHelp0();
		}
		
		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);
	}
	int flagHelp=-1;
	int fHelpPre=-1;
	/**
	 * [0],[1] hold the cell under the pointer and [2],[3] the cell where the drag began. [0] set
	 * to -1 means no drag is active. [4] counts the highlighted cells.
	 */
	int[] anSelect=new int[5];
	/**
	 * Picks a random present cell and a direction (0 up, 1 left, 2 down, 3 right) different from
	 * the previous hint. It lights up to cFinal present cells from there, skipping empty ones, and
	 * tries again until a full run of cFinal is found.
	 */
	public void SetHelp0() {
		ctimeHelp.Set(0, 500);
		while (true) {
			int x,y;
			do {
				x=CGV.RandMath(wFinal);
				y=CGV.RandMath(hFinal);
				if (aaData[y][x]>=0) break;
			} while (true);
			aEffSelect[MC].m_isShow=true;
			aEffSelect[MC].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y);
			
			int fHelp=0;
			do {
				fHelp=CGV.RandMath(4);
				if (fHelp!=fHelpPre&&((fHelp+2)%2)!=fHelpPre)
				{
					break;
				}
			} while (true);

			int i,c=1;
			if (fHelp==0) {
				for (i = y-1; i >= 0; i--) {
					if (aaData[i][x]<0) continue;
					aEffSelect[MC+c].m_isShow=true;
					aEffSelect[MC+c].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[i][x].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[i][x].m_ptPos.y);
					c++;
					if (c>=cFinal) break;
				}
			} else if (fHelp==1) {
				for (i = x-1; i >= 0; i--) {
					if (aaData[y][i]<0) continue;
					aEffSelect[MC+c].m_isShow=true;
					aEffSelect[MC+c].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][i].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[y][i].m_ptPos.y);
					c++;
					if (c>=cFinal) break;
				}
			} else if (fHelp==2) {
				for (i = y+1; i < hFinal; i++) {
					if (aaData[i][x]<0) continue;
					aEffSelect[MC+c].m_isShow=true;
					aEffSelect[MC+c].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[i][x].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[i][x].m_ptPos.y);
					c++;
					if (c>=cFinal) break;
				}
			} else if (fHelp==3) {
				for (i = x+1; i < wFinal; i++) {
					if (aaData[y][i]<0) continue;
					aEffSelect[MC+c].m_isShow=true;
					aEffSelect[MC+c].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][i].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[y][i].m_ptPos.y);
					c++;
					if (c>=cFinal) break;
				}
			}
			
			if (c>=cFinal) {
				fHelpPre=fHelp;
				return;
			}
		}
	}
	CTimeHW ctimeHelp=new CTimeHW();
	//flagHelp为0时提示一条可消除的线，否则预先消除组号>=colorCount-flagHelp的方块
	@Override
	public void OnMessage(Point pt, int flag, int key, int es) {
		// Help takes priority, then undo, then drag input, which is handled only in play state 100
		// with no help pending. For help, the player's board is saved in aaData2 first.
		if (m_flagMain>0)
		{
			super.OnMessage(pt, flag, key, es);
			if (flagHelp<0&&btnHelp.isShowHelp) {
				flagHelp=btnHelp.m_nowHelp;
				SetData0();
				CopyData(aaData2, aaData);
				if (flagHelp!=0) {
					//取值[colorCount-flagHelp,colorCount-1]
					CopyData(aaData, cData.aaData);
					
					int i,j;
					// If the player had made moves, the generated board is saved as a new undo
					// point before groups are removed from it.
					if (flagHelpEnd>=2) {
						flagHelpEnd=0;
						SaveData();
					}
					for (j = 0; j < hFinal; j++) {
						for (i = 0; i < wFinal; i++) {
							if (aaData[j][i]>=cData.colorCount-flagHelp) {
								aaData[j][i]=-1;
								aEffHelp[j][i].SetFlash(1, 0, 800000000, bmpColor, 400000,0, 0, 0, 0, 0, 255, 0, 0, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
							}
						}
					}
					UpdateData();
					for (j = 0; j < hFinal; j++) {
						for (i = 0; i < wFinal; i++) {
							if (cData.aaData[j][i]>=cData.colorCount-flagHelp) {
								aaPicBox[j][i].m_alpha=255;
							}
						}
					}
					
					// The board after help is saved only once, until a later move or undo resets
					// flagHelpEnd.
					if (flagHelpEnd<1) {
						flagHelpEnd=1;
						SaveData();
					}
					
				} else {
					// Hint mode shows the generated board while the help dialog is open. OnPaint
					// restores aaData2 when the dialog closes.
					CopyData(aaData, cData.aaData);
					UpdateData();
					SetHelp0();
				}
			} else if (CGV.IsMouseUp(btnPre)) {
				SetData0();
				anSelect[0]=-1;
				LoadData(nowSave-1);
				UpdateData();
			} else if (flagHelp<0&&m_flagMain==100) {
				int x,y;
				// Flag 2 starts a drag at the pressed cell and flag 1 extends it. The caller's
				// Point is shifted into board coordinates. Only present cells react to input.
				if (flag==2||flag==1) {
					if (flag==2) anSelect[4]=0;
					
					pt.x-=picMainFrame.m_ptPos.x;
					pt.y-=picMainFrame.m_ptPos.y;
					G:
					for (y = 0; y < hFinal; y++) {
						for (x = 0; x < wFinal; x++) {
							if (aaData[y][x]<0) continue;
							if (CGV.IsInRect2(pt.x, pt.y, space*x, space*y, space, space)) {
								// Nothing is redrawn while the pointer stays on the same cell.
								if (x!=anSelect[0]||y!=anSelect[1]) {
									if (flag==2) {
										SetData0();
										anSelect[0]=x;
										anSelect[1]=y;
										anSelect[2]=x;anSelect[3]=y;
										effFocus.m_ptPos.set(picMainFrame.m_ptPos.x+space*x, picMainFrame.m_ptPos.y+space*y);
										effFocus.m_isShow=true;
										aEffSelect[0].m_isShow=true;
										aEffSelect[0].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y);
									} else if (anSelect[0]>=0) {
										SetData0();
										anSelect[0]=x;
										anSelect[1]=y;
										x=anSelect[2];y=anSelect[3];
										effFocus.m_ptPos.set(picMainFrame.m_ptPos.x+space*x, picMainFrame.m_ptPos.y+space*y);
										effFocus.m_isShow=true;
										
										int c=0;
										// The drag runs vertically along the start column when the
										// vertical distance is larger, and otherwise horizontally
										// along the start row. It walks from the start cell toward
										// the pointer, skipping empty cells, and stops at cFinal.
										// Example: start (2,5) and pointer (3,1) give dx 1 and dy
										// 4, so it walks up column 2 from row 5 to row 1.
										if (Math.abs(anSelect[2]-anSelect[0])<Math.abs(anSelect[3]-anSelect[1])) {
											if (anSelect[3]>anSelect[1]) {
												for (; y>=anSelect[1]; y--) {
													if (aaData[y][x]<0) continue;
													aEffSelect[c].m_isShow=true;
													aEffSelect[c].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y);
													c++;
													if (c>=cFinal) break;
												}
											} else {
												for (; y<=anSelect[1]; y++) {
													if (aaData[y][x]<0) continue;
													aEffSelect[c].m_isShow=true;
													aEffSelect[c].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y);
													c++;
													if (c>=cFinal) break;
												}
											}
										} else {
											if (anSelect[2]<=anSelect[0]) {
												for (; x<=anSelect[0]; x++) {
													if (aaData[y][x]<0) continue;
													aEffSelect[c].m_isShow=true;
													aEffSelect[c].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y);
													c++;
													if (c>=cFinal) break;
												}
											} else {
												for (; x>=anSelect[0]; x--) {
													if (aaData[y][x]<0) continue;
													aEffSelect[c].m_isShow=true;
													aEffSelect[c].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x, picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y);
													c++;
													if (c>=cFinal) break;
												}
											}
										}
										anSelect[4]=c;
									}
									UpdateData();
								}
								break G;
							}
						}
					}
				} else if (flag==-1) {
					if (anSelect[0]>=0) {
						SetData0();
						if (anSelect[4]>=cFinal) {
							x=anSelect[2];y=anSelect[3];
							
							CopyData(aaData2, aaData);
							
							int c=0;
							if (Math.abs(anSelect[2]-anSelect[0])<Math.abs(anSelect[3]-anSelect[1])) {
								if (anSelect[3]>anSelect[1]) {
									for (; y>=anSelect[1]; y--) {
										if (aaData[y][x]<0) continue;
										aaData[y][x]=-1;
										
										int x2=picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x;
										int y2=picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y;
										aEffSelect[MC*2+c].SetMove2(3, 0, 500, bmpColor, x2, y2,
												x2+space/2, y2+space/2, 255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);
										c++;
										if (c>=cFinal) break;
									}
								} else {
									for (; y<=anSelect[1]; y++) {
										if (aaData[y][x]<0) continue;
										aaData[y][x]=-1;
										
										int x2=picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x;
										int y2=picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y;
										aEffSelect[MC*2+c].SetMove2(3, 0, 500, bmpColor, x2, y2,
												x2+space/2, y2+space/2, 255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);
										c++;
										if (c>=cFinal) break;
									}
								}
							} else {
								if (anSelect[2]<=anSelect[0]) {
									for (; x<=anSelect[0]; x++) {
										if (aaData[y][x]<0) continue;
										aaData[y][x]=-1;
										
										int x2=picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x;
										int y2=picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y;
										aEffSelect[MC*2+c].SetMove2(3, 0, 500, bmpColor, x2, y2,
												x2+space/2, y2+space/2, 255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);
										c++;
										if (c>=cFinal) break;
									}
								} else {
									for (; x>=anSelect[0]; x--) {
										if (aaData[y][x]<0) continue;
										aaData[y][x]=-1;
										
										int x2=picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x;
										int y2=picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y;
										aEffSelect[MC*2+c].SetMove2(3, 0, 500, bmpColor, x2, y2,
												x2+space/2, y2+space/2, 255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);
										c++;
										if (c>=cFinal) break;
									}
								}
							}
							
							// Saves the new board for undo. flagHelpEnd 2 records that the player
							// has changed the board.
							SaveData();
							flagHelpEnd=2;
						}
						anSelect[0]=-1;
						UpdateData();
					}
				}
			}
		}
	}
	
	
	
	
	/**
	 * The rule demo uses a fixed 6 by 5 board with groups of 3, generated from a constant seed.
	 */
	int MXRule=6,MYRule=5;
	CGameData046 cDataRule=new CGameData046();
	CUiPic picEndFrameRule=new CUiPic(-1);
	CUiPic[] aPicEndRule=new CUiPic[3];
	CUiPic picMainFrameRule=new CUiPic(-1);
	CUiPic[][] aaPicBoxRule;
	CUiEffect[][] aaEffRule;
	int[][] aaDataRule;
	
	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		
		cDataRule.SetRandSeed(32143245);
		
		int x0=208;
		for (int i = 0; i < 3; i++) {
			picEndFrameRule.SetChildPos(aPicEndRule[i], x0+i*(20+2), 4);
		}
		uiRule.SetChildPos(picMainFrameRule,60,110);
		
		cDataRule.GetData(MXRule, MYRule, 3);
		CGV.CopyIntArray2(aaDataRule, cDataRule.aaData,MYRule,MXRule);
		UpdateDataRule();
		//动画
		cntPaintRule=cDataRule.colorCount;
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	int cntPaintRule;
	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);
		
		if (ctimePaintRule.Get()==ctimePaintRule.GetSetTime()) {
			// A value of 1000 or more means a group was just removed: the boxes are refreshed, the
			// flag drops back to the group step, and the removed cells play their animation.
			if (flagPaintRule>=1000) {
				UpdateDataRule();
				flagPaintRule=flagPaintRule%1000;
				int i,j;
				i=flagPaintRule;
				for (j = 0; j < cDataRule.height; j++) {
					for (int j2 = 0; j2 < cDataRule.width; j2++) {
						if (cDataRule.aaData[j][j2]==cDataRule.colorCount-1-i){
							aaEffRule[j][j2].SetMove2(3, 0, 500, bmpColor, 0, 0, space/2, 
									space/2, 255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);
						}
					}
				}
				ctimePaintRule.Set(0, 500);
			} else if (flagPaintRule<cntPaintRule-1) {
				flagPaintRule++;
				int i,j;
				i=flagPaintRule;
				for (j = 0; j < cDataRule.height; j++) {
					for (int j2 = 0; j2 < cDataRule.width; j2++) {
						if (cDataRule.aaData[j][j2]==cDataRule.colorCount-1-i) {
							aaDataRule[j][j2]=-1;
							aaEffRule[j][j2].SetMove2(1, 0, 250, bmpColor, 0, 0, 0, 
									0, 0, 255, 0, 0, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
						}
					}
				}
				ctimePaintRule.Set(0, 500);
				flagPaintRule+=1000;
			} else if (flagPaintRule<100) {
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			} else if (flagPaintRule<200) {
				flagPaintRule=200;
				int j;
				for (j = 0; j < cDataRule.height; j++) {
					for (int j2 = 0; j2 < cDataRule.width; j2++) {
						if (cDataRule.aaData[j][j2]>=0){
							aaDataRule[j][j2]=cDataRule.aaData[j][j2];
							aaEffRule[j][j2].SetMove2(1, 0, 1000, bmpBox, 0, 0, 0, 
									0, 0, 255, 0, 0, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
						}
					}
				}
				ctimePaintRule.Set(0, 1000);
			} else if (flagPaintRule<300) {
				UpdateDataRule();
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
	/**
	 * A box shows at full alpha when its cell in aaDataRule is present and at 0 when it is -1.
	 */
	void UpdateDataRule() {
		for (int j = 0; j < cDataRule.height; j++) {
			for (int i = 0; i < cDataRule.width; i++) {
				aaPicBoxRule[j][i].m_alpha=(aaDataRule[j][i]>=0?255:0);
			}
		}
	}
}
