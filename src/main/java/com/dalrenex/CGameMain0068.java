/*
 * Runs a puzzle in which up to three rows each show an equation A±B=C made of seven-segment
 * digits, with 22 segment slots per row: three digits of seven segments each, plus one stroke that
 * turns the sign into plus. CreateGameData builds a valid solution from a seed and then shuffles
 * lit segments. The player drags a lit segment onto an unlit slot, after which UpdateData decodes
 * the slots back into numbers and UpdateText reports whether every row holds. OnMessage and
 * OnPaint share the drag state in aaSelect, ptSpace and the aaData2 snapshot, while flagHelp makes
 * SetHelp overwrite the decoded numbers until help closes. The rule screen replays a fixed 5+4=9
 * demo through PaintRule's timer-driven state machine.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

public class CGameMain0068 extends CGameMainBase {
	/**
	 * Number of equation rows in play, 1 to 3; rows at or beyond it stay hidden and are skipped by
	 * the decode, text and input loops.
	 */
	int cFinal;
	/**
	 * How many leading slots, counted row by row in groups of 22, take part in the shuffle; e.g.
	 * 14 touches only the first two digits of row 0.
	 */
	int nRand;
	RandHW cRand = new RandHW();
	/**
	 * Side of the square box that IsPtInDiamond tests around each segment, and twice the offset
	 * that turns a dragged picture's origin into its centre on drop.
	 */
	int space = 80;
	
	int MC = 3;
	int M2 = 22;
	
	CTimeHW ctimeMove = new CTimeHW();
	
	Bitmap[] aBmpMain = new Bitmap[2];
	
	CUiPic[][] aaPicBase;
	CUiPic[][] aaPicBox;
	CUiText[] aTxtMain;
	CUiPic picSelect;
	CUiEffect[] aEffFocus;
	
	/**
	 * Live segment states per row, 1 lit and 0 unlit, indexed digit*7+segment; slot 21 lit means
	 * plus.
	 */
	int[][] aaData;
	/**
	 * Shuffled starting layout, restored by the reset button.
	 */
	int[][] aaData0;
	/**
	 * Snapshot of aaData taken when a drag or help starts; tentative swaps are rebuilt from it, so
	 * repeated targets never pile up.
	 */
	int[][] aaData2;

	/**
	 * Decoded numbers per row as [A, B, C, sign]; -1 marks a digit matching no pattern, and sign 1
	 * means plus, 0 minus.
	 */
	int[][] aaEnd;
	/**
	 * Generated solution in the same layout, used to reveal answers in SetHelp.
	 */
	int[][] aaEnd0;
	
	int[][] aaCheck;
	
	/**
	 * -1 when no help is shown, otherwise the level read from btnHelp: 0 cycles random equations,
	 * a positive value reveals that many numbers.
	 */
	int flagHelp;
	int cntBox;
	String s;
	
	Point ptFlag;
	Point ptFocus;
	CTimeHW ctHelp;
	/**
	 * Entry 0 is the grabbed segment and entry 1 the current target, each as [slot, row, value];
	 * aaSelect[0][0] below 0 means no drag.
	 */
	int[][] aaSelect;
	
	/**
	 * Offset from the grabbed segment's origin to the touch point, so the floating picture and the
	 * drop point keep their place under the finger.
	 */
	Point ptSpace;
	Point ptCheck;
	
	// RuleData
	int MCR = 1;
	CUiPic[][] aaPicBaseR;
	CUiPic[][] aaPicBoxR;
	CUiText[] aTxtMainR;
	CUiEffect[] aEffMainR;
	
	int[][] aaDataR;
	int[][] aaData0R;
	int[][] aaEndR;
	int[][] aaEnd0R;
	
	RandHW cRandR = new RandHW();
	
	/**
	 * Number of recorded moves in aaPaintRule, each stored as [slot lit by the scramble, slot it
	 * took the segment from].
	 */
	int cntPaintRule;
	int[][] aaPaintRule;
	

	public CGameMain0068() {
		super(R.drawable.back042, btnHelp, btnRe, 2);
		aaPicBase = new CUiPic[MC][4];
		
		aaPicBox = new CUiPic[MC][M2];
		aTxtMain = new CUiText[MC];
		picSelect = new CUiPic(R.drawable.g068_001);
		aEffFocus = new CUiEffect[2];
		
		aaData = new int[MC][M2];
		aaData0 = new int[MC][M2];
		aaData2 = new int[MC][M2];
		aaEnd = new int[MC][4];
		aaEnd0 = new int[MC][4];
		// seven-segment patterns of the digits 0-9
		aaCheck = new int[][] {
				{ 1, 1, 1, 0, 1, 1, 1 },
				{ 0, 0, 1, 0, 0, 1, 0 },
				{ 1, 0, 1, 1, 1, 0, 1 },
				{ 1, 0, 1, 1, 0, 1, 1 },
				{ 0, 1, 1, 1, 0, 1, 0 },
				{ 1, 1, 0, 1, 0, 1, 1 },
				{ 1, 1, 0, 1, 1, 1, 1 },
				{ 1, 0, 1, 0, 0, 1, 0 },
				{ 1, 1, 1, 1, 1, 1, 1 },
				{ 1, 1, 1, 1, 0, 1, 1 },
		};
		
		flagHelp = -1;
		cntBox = 0;
		s = new String();
		ptFlag = new Point();
		ptFocus = new Point(0, 0);
		ctHelp = new CTimeHW();
		aaSelect = new int[2][3];
		ptSpace = new Point();
		ptCheck = new Point();
		
		// RuleData
		aaPicBaseR = new CUiPic[MCR][4];
		aaPicBoxR = new CUiPic[MCR][M2];
		aTxtMainR = new CUiText[MCR];
		aEffMainR = new CUiEffect[2];
		aaDataR = new int[MCR][M2];
		aaData0R = new int[MCR][M2];
		aaEndR = new int[MCR][4];
		aaEnd0R = new int[MCR][4];
		
		cntPaintRule = 0;
		aaPaintRule = new int[20][2];
		
		// X origin of each digit in a row; segments sit at fixed offsets from it: top at y -40,
		// upper sides at 0, middle at 40, lower sides at 80, bottom at 120, with side segments 40
		// left or right and rotated 90.
		int[] aSX = new int[] { 30, 30 + 160, 30 + 160 + 180 };

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g068_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g068_001);

		for(int i=0; i<MC; i++) {
			for(int j=0; j<4; j++) {
				// Child 0 has no image and is the row's origin; every other piece of the row is
				// added to it, so moving child 0 moves the whole equation.
				aaPicBase[i][j] = new CUiPic((j == 0) ? -1 : R.drawable.g068_002);
				switch (j) {
				case 0:
					Add(aaPicBase[i][j], 10, 70 + i * 190);
					break;
				case 1:
					aaPicBase[i][0].Add(aaPicBase[i][j], 280, 45);
					break;
				case 2:
					aaPicBase[i][0].Add(aaPicBase[i][j], 280, 95);
					break;
				default:
					aaPicBase[i][0].Add(aaPicBase[i][j], 110, 70);
					break;
				}
			}
			aTxtMain[i] = new CUiText(28.0f, Color.rgb(192, 192, 255), 1);
			aaPicBase[i][0].Add(aTxtMain[i], 320, 90);
			
			int j;
			// The loop stops at M2-1, leaving j at 21 for the extra rotated slot placed after it.
			for(j=0; j<M2-1; j++) {
				aaPicBox[i][j] = new CUiPic(R.drawable.g068_001);
				switch (j % 7) {
				case 0:
					aaPicBase[i][0].Add(aaPicBox[i][j], aSX[j/7]+0, -40);
					break;
				case 1:
					aaPicBase[i][0].Add(aaPicBox[i][j], aSX[j/7]-40, 0);
					aaPicBox[i][j].rotation = 90;
					break;
				case 2:
					aaPicBase[i][0].Add(aaPicBox[i][j], aSX[j/7]+40, 0);
					aaPicBox[i][j].rotation = 90;
					break;
				case 3:
					aaPicBase[i][0].Add(aaPicBox[i][j], aSX[j/7]+0, 40);
					break;
				case 4:
					aaPicBase[i][0].Add(aaPicBox[i][j], aSX[j/7]-40, 80);
					aaPicBox[i][j].rotation = 90;
					break;
				case 5:
					aaPicBase[i][0].Add(aaPicBox[i][j], aSX[j/7]+40, 80);
					aaPicBox[i][j].rotation = 90;
					break;
				case 6:
					aaPicBase[i][0].Add(aaPicBox[i][j], aSX[j/7]+0, 120);
					break;
				}
			}
			// Slot 21 sits at x 110, the same x as the fixed piece at (110, 70); lighting it is
			// how aaData encodes a plus sign.
			aaPicBox[i][j] = new CUiPic(R.drawable.g068_001);
			aaPicBox[i][j].rotation = 90;
			aaPicBase[i][0].Add(aaPicBox[i][j], 110, 40);
		}

		for(int i=0; i<2; i++) {
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i], 0, 0);
		}
		aEffFocus[0].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g068_003), -5, -5, -5, -5,
								255, 255, 0, 0, 1, 1, 1, 1);
		aEffFocus[1].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g068_004), -5, -5, -5, -5,
								255, 255, 0, 0, 1, 1, 1, 1);
		
		Add(picSelect, 0, 0);
		// Half-transparent copy that follows the finger during a drag; OnPaint shows it only while
		// aaSelect holds a selection.
		picSelect.m_isActive = false;
		picSelect.m_alpha = 128;

		// RuleData
		for(int i=0; i<MCR; i++) {
			// The rule screen builds one row the same way, attached to uiRule instead of this
			// view.
			for(int j=0; j<4; j++) {
				aaPicBaseR[i][j] = new CUiPic((j == 0) ? -1 : R.drawable.g068_002);
				switch (j) {
				case 0:
					uiRule.Add(aaPicBaseR[i][j], 0, 70 + i * 190);
					break;
				case 1:
					aaPicBaseR[i][0].Add(aaPicBaseR[i][j], 280, 45);
					break;
				case 2:
					aaPicBaseR[i][0].Add(aaPicBaseR[i][j], 280, 95);
					break;
				default:
					aaPicBaseR[i][0].Add(aaPicBaseR[i][j], 110, 70);
					break;
				}
			}
			aTxtMainR[i] = new CUiText(28.0f, Color.rgb(192, 192, 255), 1);
			aaPicBaseR[i][0].Add(aTxtMainR[i], 320, 90);
			
			int j;
			for(j=0; j<M2-1; j++) {
				aaPicBoxR[i][j] = new CUiPic(R.drawable.g068_001);
				switch (j % 7) {
				case 0:
					aaPicBaseR[i][0].Add(aaPicBoxR[i][j], aSX[j/7]+0, -40);
					break;
				case 1:
					aaPicBaseR[i][0].Add(aaPicBoxR[i][j], aSX[j/7]-40, 0);
					aaPicBoxR[i][j].rotation = 90;
					break;
				case 2:
					aaPicBaseR[i][0].Add(aaPicBoxR[i][j], aSX[j/7]+40, 0);
					aaPicBoxR[i][j].rotation = 90;
					break;
				case 3:
					aaPicBaseR[i][0].Add(aaPicBoxR[i][j], aSX[j/7]+0, 40);
					break;
				case 4:
					aaPicBaseR[i][0].Add(aaPicBoxR[i][j], aSX[j/7]-40, 80);
					aaPicBoxR[i][j].rotation = 90;
					break;
				case 5:
					aaPicBaseR[i][0].Add(aaPicBoxR[i][j], aSX[j/7]+40, 80);
					aaPicBoxR[i][j].rotation = 90;
					break;
				case 6:
					aaPicBaseR[i][0].Add(aaPicBoxR[i][j], aSX[j/7]+0, 120);
					break;
				}
			}
			aaPicBoxR[i][j] = new CUiPic(R.drawable.g068_001);
			aaPicBoxR[i][j].rotation = 90;
			aaPicBaseR[i][0].Add(aaPicBoxR[i][j], 110, 40);
		}
		
		for(int j=0; j<2; j++) {
			aEffMainR[j] = new CUiEffect();
			uiRule.Add(aEffMainR[j], 0, 0);
		}
	}

	/**
	 * Hides both focus highlights and the floating segment; called before each data reset or
	 * tentative swap.
	 */
	public void SetData0() {
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		picSelect.m_isShow = false;

		for (int i = 0; i < cFinal; i++) {
			for (int j = 0; j < M2; j++) {
			}
		}

	}

	@Override
	void CreateGameData() {
		super.CreateGameData();
		SetData0();

		int lv = CGV.levelSelect;

		switch (CGV.modeSelect) {
		case 0:
			// Mode 0 below level 5 shuffles 14 slots, only digits A and B of row 0; later levels
			// shuffle the whole row.
			nRand = (lv < 5) ? 14 : 22;
			break;
		case 1:
			nRand = 36;
			break;
		case 2:
			nRand = 58;
			break;
		case 3:
			nRand = 66;
			break;
		default:
			nRand = 66;
			break;
		}

		// One row per mode index, capped at three, so mode 3 and above share the three-row layout.
		cFinal = CGV.modeSelect + 1;
		if (cFinal > 3)
			cFinal = 3;
		// The seed depends only on mode and level, so a level always yields the same puzzle.
		cRand.SetRandSeed(CGV.modeSelect * 10000000 + lv);

		// Centres the active rows: cFinal 1 gives y 310, cFinal 3 gives 90, with rows 220 apart.
		int n = (660 - cFinal * 220) / 2 + 90;

		for (int i = 0; i < MC; i++) {
			if (i < cFinal) {
				aaPicBase[i][0].m_isShow = true;
				SetChildPos(aaPicBase[i][0], 0, i * 220 + n);
				aTxtMain[i].SetText("8+8-8");
			} else {
				aaPicBase[i][0].m_isShow = false;
			}
		}

		// Regenerates all rows until the lit count lies between a quarter and three quarters of
		// the active slots, e.g. 11 to 33 for two rows.
		do {
			cntBox = 0;
			for (int i = 0; i < cFinal; i++) {
				aaEnd0[i][0] = cRand.Rand(10);
				aaEnd0[i][3] = cRand.Rand(2);
				aaEnd0[i][1] = cRand.Rand(10);
				aaEnd0[i][2] = (aaEnd0[i][3] == 0) ? (aaEnd0[i][0] - aaEnd0[i][1]) : (aaEnd0[i][0] + aaEnd0[i][1]);
				// Only results 0 to 9 can be drawn; otherwise i-- retries the same row with fresh
				// numbers, and nothing was added to cntBox for it.
				if (0 <= aaEnd0[i][2] && aaEnd0[i][2] < 10) {
					// 生成END完毕
					for (int x = 0; x < 3; x++) {
						n = aaEnd0[i][x];
						for(int j=0; j<7; j++) {
							if(aaCheck[n][j] > 0) {
								aaData[i][x * 7 + j] = 1;
								cntBox++;
							}
							else {
								aaData[i][x * 7 + j] = 0;
							}
						}
						// The plus stroke is lit for addition; cntBox counts it once, on the first
						// digit pass.
						if(aaEnd0[i][3] == 1) {
							aaData[i][21] = 1;
							if(x == 0) cntBox++;
						}
						else {
							aaData[i][21] = 0;
						}
					}
				}
				else {
					i--;
					continue;
				}
			}
		} while (cntBox < cFinal * M2 / 4 || cFinal * M2 * 3 / 4 < cntBox);

		// Swaps slot i with a random slot below nRand when their states differ, so the lit count
		// never changes; for every mode nRand is at most cFinal*22, so only active rows are
		// touched.
		for(int i=0; i<nRand; i++) {
			int y = i / M2;
			int x = i % M2;
			n = cRand.Rand(nRand);
			int y2 = n / M2;
			int x2 = n % M2;
			if(aaData[y2][x2] != aaData[y][x]) {
				n = aaData[y2][x2];
				aaData[y2][x2] = aaData[y][x];
				aaData[y][x] = n;
			}
		}
		
		CopyData(aaData0, aaData);
		// Modes 0 to 3 allow half the shuffled digit count rounded up, e.g. 36/7=5 gives 3 and
		// 14/7=2 gives 1; higher modes allow a third, 66/7=9 gives 3.
		btnHelp.SetMaxHelp((CGV.modeSelect < 4) ? 
				(((nRand/7) % 2 == 0) ? (nRand/7/2) : (nRand/7/2+1)) :
				(nRand/7/3), 0);

		UpdateData();
		flagHelp = -1;
		// Clears any selection left from a previous round.
		aaSelect[0][0] = -1;
	}

	public boolean UpdateData() {
		return UpdateData(false);
	}

	/**
	 * With isShowBlack true, unlit slots get aBmpMain[0] so drop targets are visible during a
	 * drag; otherwise they get no bitmap.
	 */
	public boolean UpdateData(boolean isShowBlack) {
		if(isShowBlack) {
			for(int i=0; i<cFinal; i++) {
				for(int j=0; j<M2; j++) {
					aaPicBox[i][j].m_bmpArea = (aaData[i][j] == 1) ? aBmpMain[1] : aBmpMain[0];
				}
			}
		}
		else {
			for(int i=0; i<cFinal; i++) {
				for(int j=0; j<M2; j++) {
					aaPicBox[i][j].m_bmpArea = (aaData[i][j] == 1) ? aBmpMain[1] : null;
				}
			}
		}
		
		for(int i=0; i<cFinal; i++) {
			for(int j=0; j<3; j++) {
				int n = -1;
				// A digit decodes to the first aaCheck pattern equal on all seven segments; any
				// other arrangement leaves -1.
				for(int m=0; m<10; m++) {
					int k;
					for(k=0; k<7; k++) {
						if(aaData[i][j*7+k] != aaCheck[m][k]) break;
					}
					if(k>=7) {
						n = m;
						break;
					}
				}
				aaEnd[i][j] = n;
			}
			aaEnd[i][3] = aaData[i][21];
		}

		return UpdateText();
	}
	
	/**
	 * Builds text such as 5+4=9, with ? for unknown parts, and turns a row green when its
	 * arithmetic holds; returns true only if every active row does.
	 */
	public boolean UpdateText() {
		int nOk = 0;
		for(int i=0; i<cFinal; i++) {
			s = "";
			s += (aaEnd[i][0] < 0) ? "?" : String.format("%d", aaEnd[i][0]);
			s += (aaEnd[i][3] < 0) ? "?" : ((aaEnd[i][3] == 0) ? "-" : "+");
			s += (aaEnd[i][1] < 0) ? "?=" : String.format("%d=", aaEnd[i][1]);
			s += (aaEnd[i][2] < 0) ? "?" : String.format("%d",aaEnd[i][2]);
			
			aTxtMain[i].SetText(s);
			aTxtMain[i].SetColor(Color.WHITE);
			if(aaEnd[i][3] >= 0 && aaEnd[i][0] >= 0 && aaEnd[i][1] >= 0 && aaEnd[i][2] >= 0) {
				if(aaEnd[i][3] == 0 && (aaEnd[i][0] - aaEnd[i][1]) == aaEnd[i][2]) {
					nOk++;
					aTxtMain[i].SetColor(Color.rgb(0x80, 0xff, 0x80));
				}
				else if(aaEnd[i][3] == 1 && (aaEnd[i][0] + aaEnd[i][1]) == aaEnd[i][2]) {
					nOk++;
					aTxtMain[i].SetColor(Color.rgb(0x80, 0xff, 0x80));
				}
			}
		}
		
		return nOk == cFinal;
	}

	/**
	 * Copies all MC rows, inactive ones included, so snapshots stay whole whatever cFinal is.
	 */
	public void CopyData(int[][] aa, int[][] bb) {
		for(int i=0; i<MC; i++) {
			for(int j=0; j<M2; j++) {
				aa[i][j] = bb[i][j];
			}
		}
	}
	
	/**
	 * Acts once per state change: state 1 gets a 100 timer, 100 a 10000000 timer, 10000 a 100
	 * timer and sets CGameMain.m_flagNext to 9999; then m_ctimeFlag restarts.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:		// FlagReady
				m_timeFlag = 100;
				break;
			case 100:	// FlagGo
				m_timeFlag = 10000000;
				break;
			case 10000:	// FlagWin
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Only state 1 advances by itself, to state 100, once m_ctimeFlag reaches the length
	 * UpdateFlag set.
	 */
	public void Timer() {
		int timeNow;
		
		if (m_flagMain == m_flagNext) {
			timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
				case 1: // FlagReady
					m_flagNext = 100;
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void OnPaint(Point pt) {
		// Help was closed on the button, so the snapshot taken when it opened is restored and
		// decoded again.
		if(flagHelp >= 0 && !btnHelp.isShowHelp) {
			flagHelp = -1;
			CopyData(aaData, aaData2);
			UpdateData();
		}
		
		// Level-0 help re-rolls its random equations each time the 300 timer, restarted inside
		// SetHelp, runs out.
		if(flagHelp == 0 && ctHelp.Get() == ctHelp.GetSetTime()) {
			// TODO: 开始Help
			SetHelp();
		}
		
		if(aaSelect[0][0] >= 0) {
			aEffFocus[0].m_isShow = true;
			// A target equal to the source needs only the source highlight.
			if(aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1]) {
				aEffFocus[1].m_isShow = false;
			}
			else {
				aEffFocus[1].m_isShow = true;
			}
			
			picSelect.m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
			
			aEffFocus[0]._an[6] = aaPicBox[aaSelect[0][1]][aaSelect[0][0]].rotation;
			aEffFocus[0]._an[7] = aaPicBox[aaSelect[0][1]][aaSelect[0][0]].rotation;
			aEffFocus[1]._an[6] = aaPicBox[aaSelect[1][1]][aaSelect[1][0]].rotation;
			aEffFocus[1]._an[7] = aaPicBox[aaSelect[1][1]][aaSelect[1][0]].rotation;

			// Segment positions are relative to their row origin, so the row's position is added
			// to place the highlight on screen.
			aEffFocus[0].m_ptPos.set(aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x + aaPicBase[aaSelect[0][1]][0].m_ptPos.x,
					aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y + aaPicBase[aaSelect[0][1]][0].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x + aaPicBase[aaSelect[0][1]][0].m_ptPos.x,
					aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y + aaPicBase[aaSelect[1][1]][0].m_ptPos.y);
		}
		else if(aEffFocus[0].m_isShow) {
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			picSelect.m_isShow = false;
		}
		
		Timer();
		UpdateFlag();

		super.OnPaint(pt);
	}
	
	/**
	 * Overwrites only aaEnd and the text; aaData is untouched, so the next UpdateData restores the
	 * real decoding.
	 */
	void SetHelp() {
		if(flagHelp == 0) {
			ctHelp.Set(0, 300);
			
			// Uses CGV.RandMath, not cRand, so the level seed's sequence is not consumed; a pair
			// retries until its result is 0 to 9.
			for(int i=0; i<cFinal; i++) {
				while(true) {
					int n = CGV.RandMath(10);
					int m = CGV.RandMath(10);
					if(CGV.RandMath(2) == 0) {
						int k = n - m;
						if(k < 0 || k >= 10) continue;
						
						aaEnd[i][0] = n;
						aaEnd[i][1] = m;
						aaEnd[i][2] = k;
						aaEnd[i][3] = 0;
						break;
					}
					else {
						int k = n + m;
						if(k < 0 || k >= 10) continue;
						
						aaEnd[i][0] = n;
						aaEnd[i][1] = m;
						aaEnd[i][2] = k;
						aaEnd[i][3] = 1;
						break;
					}
				}
			}
		}
		else {
			// Reveals numbers row by row as A, B, C, the sign together with C; e.g. flagHelp 4
			// with two rows shows all of row 0 and A of row 1, the rest as ?.
			int i=0;
			for(i=0; i<flagHelp; i++) {
				aaEnd[i/3][i%3] = aaEnd0[i/3][i%3];
				if(i%3 == 2) aaEnd[i/3][3] = aaEnd0[i/3][3];
			}
			for(; i<cFinal*3; i++) {
				aaEnd[i/3][i%3] = -1;
				if(i%3 == 2) aaEnd[i/3][3] = -1;
			}
		}
		
		if(nRand % M2 != 0) { // last, partly shuffled group keeps its result and sign
			// E.g. nRand 36 shuffles only 14 slots of row 1, and (36-1)/22 = 1 picks that row.
			int i = (nRand - 1) / M2;
			aaEnd[i][2] = aaEnd0[i][2];
			aaEnd[i][3] = aaEnd0[i][3];
		}
		UpdateText();
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Until the state is positive no input is handled, not even by the base class.
		if(m_flagMain > 0) super.OnMessage(pt, message, p1, p2);
		else return;
		// 检查按钮状态
		if (CGV.IsMouseUp(btnRe)) {
			// Reset leaves help, drops any drag and restores the shuffled start.
			flagHelp = -1;
			SetData0();
			CopyData(aaData, aaData0);
			aaSelect[0][0] = -1;
			UpdateData();
		}
		// First message after help opens records the level and snapshots aaData so OnPaint can
		// restore it.
		if(flagHelp < 0 && btnHelp.isShowHelp) {
			// TODO: 开始提示，暂时保存data
			flagHelp = btnHelp.m_nowHelp;
			CopyData(aaData2, aaData);

			SetHelp();
		}
		
		// return或flag控制
		if (m_flagMain != 100) return;
		// With the state check above, moves are accepted only in state 100 and with no help
		// showing.
		if(flagHelp >= 0) return;

		// 游戏界面
		if(message == -1) {
			// A message of -1 ends the drag: rebuild from the snapshot, apply the swap if the
			// target differs from the source, clear the selection and check for a win.
			if(aaSelect[0][0] >= 0) {
				SetData0();
				CopyData(aaData, aaData2);
				if(aaSelect[0][0] != aaSelect[1][0] || aaSelect[0][1] != aaSelect[1][1]) {
					aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
					aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
				}
				aaSelect[0][0] = -1;
				if(UpdateData()) {
					// TODO: 如果完成
					m_flagNext = 10000;
				}
			}
			return;
		}
		
		for(int i=0; i<cFinal; i++) {
			// A move over a lit segment starts a selection there with source equal to target,
			// snapshots aaData and redraws with unlit slots visible.
			if(message == MotionEvent.ACTION_MOVE) {
				ptCheck.set(pt.x - aaPicBase[i][0].m_ptPos.x, pt.y - aaPicBase[i][0].m_ptPos.y);
				for(int j=0; j<M2; j++) {
					if(aaData[i][j] <= 0) continue;
					if (IsPtInDiamond(ptCheck.x, ptCheck.y,
							aaPicBox[i][j].m_ptPos.x,
							aaPicBox[i][j].m_ptPos.y, space, space, j % 7)) {
						aaSelect[0][0] = aaSelect[1][0] = j;
						aaSelect[0][1] = aaSelect[1][1] = i;
						aaSelect[0][2] = aaSelect[1][2] = aaData[i][j];
						ptSpace.set(ptCheck.x - aaPicBox[i][j].m_ptPos.x, ptCheck.y - aaPicBox[i][j].m_ptPos.y);
						picSelect.rotation = aaPicBox[i][j].rotation;
						picSelect.m_isShow = true;
						CopyData(aaData2, aaData);
						UpdateData(true);
						// Setting i to MC also ends the row loop after the first hit.
						i = MC;
						break;
					}
				}
			}
			else if(message == MotionEvent.ACTION_UP) {
				if(aaSelect[0][0] >= 0) {
					// Removes the grab offset and adds half of space, so the tested point is the
					// centre of the floating segment, not the finger.
					ptCheck.set(pt.x - aaPicBase[i][0].m_ptPos.x - ptSpace.x + space/2,
							pt.y - aaPicBase[i][0].m_ptPos.y - ptSpace.y + space/2);
					for(int j=0; j<M2; j++) {
						// Only slots unlit in the snapshot can receive the segment.
						if(aaData2[i][j] != 0) continue;
						if(IsPtInDiamond(ptCheck.x, ptCheck.y,
								aaPicBox[i][j].m_ptPos.x,
								aaPicBox[i][j].m_ptPos.y, space, space, j % 7)) {
							// Each new target starts again from the snapshot, so only one
							// tentative swap exists: the source takes the target's value and the
							// target the source's.
							if(j != aaSelect[1][0] || i != aaSelect[1][1]) {
								CopyData(aaData, aaData2);
								SetData0();
								picSelect.m_isShow = true;
								
								aaSelect[1][0] = j;
								aaSelect[1][1] = i;
								aaSelect[1][2] = aaData[i][j];
								
								aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
								aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
								
								// A solved layout ends the drag at once and moves to state 10000.
								if(UpdateData(true)) {
									SetData0();
									aaSelect[0][0] = -1;
									UpdateData();
									m_flagNext = 10000;
								}
							}
							i = MC;
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Tests whether (xa, ya) lies in the diamond inside the wb by hb box at (xb, yb); modes 0 and
	 * 6 also drop the top or bottom quarter. With 80 by 80, row ay 40 accepts the whole width,
	 * while at ay 20 the left half needs xa-xb above 20: 30 hits, 20 misses. Slot 21 has j%7 0 and
	 * so gets the mode-0 cut.
	 */
	public boolean IsPtInDiamond(int xa, int ya, int xb, int yb, int wb, int hb, int mode) {
		boolean isr = false;
		if(xa >= xb && xb+wb > xa
				&& ya >= yb && yb+hb > ya) {
			// 菱形
			int ay = ya - yb;
			if((mode == 0 && ay < hb/4)
					|| (mode == 6 && ay > (hb*3/4)))
				return false;
			isr = (xa - xb <= wb/2)
					? ((ay <= hb/2 && xa-xb > (wb/2*(hb/2-ay)/(hb/2)))
							|| (ay > hb/2 && xa-xb >= (wb/2*(ay-(hb/2))/(hb/2))))
					: ((ay <= hb/2 && xa-xb-(wb/2) <= (wb/2*ay/(hb/2)))
							|| (ay > hb/2 && xa-xb-(wb/2) <= (wb/2*(hb-ay)/(hb/2))));
		}
		return isr;
	}

	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		
		// fixed seed instead of RandMath
		cRandR.SetRandSeed(1233543);
		
		for(int i=0; i<aEffMainR.length; i++) {
			aEffMainR[i].m_isShow = false;
		}
				
		// The demo row is fixed to 5+4=9, so the rule screen is the same every time.
		int i = 0;
		aaEnd0R[i][0] = 5;
		aaEnd0R[i][3] = 1;
		aaEnd0R[i][1] = 4;
		aaEnd0R[i][2] = 9;

		for (int x = 0; x < 3; x++) {
			int n = aaEnd0R[i][x];
			for (int j = 0; j < 7; j++) {
				if (aaCheck[n][j] > 0) {
					aaDataR[i][x * 7 + j] = 1;
				} else {
					aaDataR[i][x * 7 + j] = 0;
				}
			}
			if (aaEnd0R[i][3] == 1) {
				aaDataR[i][21] = 1;
			} else {
				aaDataR[i][21] = 0;
			}
		}

		CGV.CopyIntArray2(aaData0R, aaDataR, MCR, M2);
		
		// RandData
		int k = 0;
		cntPaintRule = 0;
		// Every slot unlit in the solution takes a segment from a random slot lit in both the
		// solution and the current state, and each pick is recorded for PaintRule to undo; for
		// 5+4=9 that is 6 moves drawn from 16 lit slots.
		for(i=0; i<M2; i++) {
			if(aaData0R[0][i] < 1) { // 寻找到0的位置，随机从有1的位置选一个
				do {
					k = cRandR.Rand(M2);
				} while(aaData0R[0][k] <= 0 || aaDataR[0][k] <= 0);
				aaPaintRule[cntPaintRule][0] = i;
				aaPaintRule[cntPaintRule][1] = k;
				aaDataR[0][i] = 1;
				aaDataR[0][k] = 0;
				cntPaintRule++;
			}
		}

		// The scrambled state becomes the layout PaintRule restores before each replay.
		CGV.CopyIntArray2(aaData0R, aaDataR, MCR, M2);
		UpdateDataR();
		
		// -1 makes the replay start with the last recorded move after a 2000 wait.
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);

	}

	/**
	 * Same decoding as UpdateData for the single rule row, without visible unlit slots or a
	 * result.
	 */
	public void UpdateDataR() {
		for(int i=0; i<1; i++) {
			for(int j=0; j<M2; j++) {
				aaPicBoxR[i][j].m_bmpArea = (aaDataR[i][j] == 1) ? aBmpMain[1] : null;
			}
		}
		
		for(int i=0; i<1; i++) {
			for(int j=0; j<3; j++) {
				int n = -1;
				for(int m=0; m<10; m++) {
					int k;
					for(k=0; k<7; k++) {
						if(aaDataR[i][j*7+k] != aaCheck[m][k]) break;
					}
					if(k>=7) {
						n = m;
						break;
					}
				}
				aaEndR[i][j] = n;
			}
			aaEndR[i][3] = aaDataR[i][21];
		}
		
		UpdateTextR();
	}
	
	public void UpdateTextR() {
		for(int i=0; i<1; i++) {
			s = "";
			s += (aaEndR[i][0] < 0) ? "?" : String.format("%d", aaEndR[i][0]);
			s += (aaEndR[i][3] < 0) ? "?" : ((aaEndR[i][3] == 0) ? "-" : "+");
			s += (aaEndR[i][1] < 0) ? "?=" : String.format("%d=", aaEndR[i][1]);
			s += (aaEndR[i][2] < 0) ? "?" : String.format("%d",aaEndR[i][2]);
			
			aTxtMainR[i].SetText(s);
			aTxtMainR[i].SetColor(Color.WHITE);
			if(aaEndR[i][3] >= 0 && aaEndR[i][0] >= 0 && aaEndR[i][1] >= 0 && aaEndR[i][2] >= 0) {
				if(aaEndR[i][3] == 0 && (aaEndR[i][0] - aaEndR[i][1]) == aaEndR[i][2]) {
					aTxtMainR[i].SetColor(Color.rgb(0x80, 0xff, 0x80));
				}
				else if(aaEndR[i][3] == 1 && (aaEndR[i][0] + aaEndR[i][1]) == aaEndR[i][2]) {
					aTxtMainR[i].SetColor(Color.rgb(0x80, 0xff, 0x80));
				}
			}
		}
	}

	@Override
	void PaintRule(Point pt) {
		// Offsets the rule UI by this view's position and 20 down.
		Point ptShow = new Point(pt.x+this.m_ptPos.x+0, pt.y+this.m_ptPos.y+20);
		
		if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			// Values of 1000 and above mark a finished flight: strip the marker, undo the recorded
			// move in the data and pause 500.
			if(flagPaintRule >= 1000) {
				flagPaintRule = flagPaintRule%1000;
				int i = cntPaintRule - 1 - flagPaintRule;

				int x, y;
				
				x = aaPaintRule[i][0];
				y = aaPaintRule[i][1];
				
				aaDataR[0][x] = 0;
				aaDataR[0][y] = 1;
				
				UpdateDataR();
				ctimePaintRule.Set(0, 500);
			}
			else if(flagPaintRule < cntPaintRule-1) {
				// Takes moves from the end of the list backwards; the effect flies from the slot
				// the scramble lit to the slot it emptied, lasting three times their distance, and
				// the source picture gets SetDelayEnable with the same length.
				flagPaintRule++;
				int i = cntPaintRule - 1 - flagPaintRule;
				
				int x, y;
				
				x = aaPaintRule[i][0];
				y = aaPaintRule[i][1];
				
				int x1 = aaPicBaseR[0][0].m_ptPos.x + aaPicBoxR[0][x].m_ptPos.x;
				int y1 = aaPicBaseR[0][0].m_ptPos.y + aaPicBoxR[0][x].m_ptPos.y;
				
				int x2 = aaPicBaseR[0][0].m_ptPos.x + aaPicBoxR[0][y].m_ptPos.x;
				int y2 = aaPicBaseR[0][0].m_ptPos.y + aaPicBoxR[0][y].m_ptPos.y;
				
				i = (int) (Math.pow((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2), 0.5)*3);
				
				aaPicBoxR[0][x].SetDelayEnable(true, i);
				
				int k = 450, m = 450;
				// The listed slots are the unrotated, horizontal segments, so the flying copy gets
				// 0 instead of 450 for them.
				if(CGV.isMatchNumber(x, 0, 3, 6, 7, 10, 13, 14, 17, 20)) {
					k = 0;
				}
				if(CGV.isMatchNumber(y, 0, 3, 6, 7, 10, 13, 14, 17, 20)) {
					m = 0;
				}
				
				aEffMainR[0].SetMove2(0, 0, i, aBmpMain[1],
						x1, y1, x2, y2,
						255, 255, k, m, 1, 1, 1, 1);
				
				flagPaintRule += 1000;
				ctimePaintRule.Set(0, i);
			}
			else if(flagPaintRule < 100) {
				// After the last move: hold 2000, fade the background in over 500, fade it out
				// over 500 while restoring the scrambled layout, then wait 1000 and start again
				// from -1.
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 2000);
			}
			else if(flagPaintRule < 200) {
				flagPaintRule = 200;
				ctimePaintRule.Set(0, 500);
				// Placing the effect at -ptShow cancels the offset uiRule is painted with.
				aEffMainR[0].SetMove2(1, 0, 500, m_picBack.m_bmpArea, -ptShow.x, -ptShow.y, -ptShow.x, -ptShow.y, 0, 255, 0, 0, 2, 2, 2, 2);
			}
			else if(flagPaintRule < 250) {
				flagPaintRule = 250;
				ctimePaintRule.Set(0, 500);
				aEffMainR[0].SetMove2(0, 0, 500, m_picBack.m_bmpArea, -ptShow.x, -ptShow.y, -ptShow.x, -ptShow.y, 255, 0, 0, 0, 2, 2, 2, 2);
				
				CGV.CopyIntArray2(aaDataR, aaData0R, MCR, M2);
				UpdateDataR();
			}
			else if(flagPaintRule < 300) {
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}

		uiRule.OnPaint(ptShow);		
	}

}
