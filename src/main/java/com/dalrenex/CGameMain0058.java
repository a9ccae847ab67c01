/*
 * Builds and runs a number puzzle: eight cells surround the empty centre of a 3x3 grid and must be
 * filled from a tray of nine numbers so that the top row, left column, bottom row and right column
 * all have the same sum. CreateGameData generates a solvable layout, reveals some cells and fills
 * the tray. OnMessage moves numbers between the tray and the cells through MoveNum, then calls
 * UpdateData(true), which requests state 200. OnPaint runs Timer and UpdateFlag each frame, so 500
 * ms after a move ToNext100 finishes it; when every cell is filled and the four sums match, the
 * leftover tray number is animated away and win state 10000 is requested. A separate two-by-two
 * demo is set up by CreateRuleData and played in a loop by PaintRule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain0058 extends CGameMainBase {

/**
 * Cell buttons indexed row by row: 0, 1, 2 on top, 3 and 4 in the middle row, 5, 6, 7 at the
 * bottom.
 */
CUiNumButton[] m_aBtnNum;
/**
 * Tray buttons; the move animations always show a tray button, even when a number moves between
 * two cells.
 */
CUiNumButton[] m_aBtnDown;
/**
 * Side sum buttons in the order top row, left column, bottom row, right column.
 */
CUiNumButton[] m_arBtnNum;

/**
 * Only slots 0 to 4 are loaded, so SetBack must receive an index in that range.
 */
Bitmap[] aBmpMain = new Bitmap[10];

CUiPic picBack = new CUiPic(R.drawable.g058_000);

/**
 * Solution value per cell; the corners are drawn first and the edges are derived from them.
 */
int[] aData = new int[8];
int[] aData0 = new int[8];
int[] aData2 = new int[8];
/**
 * Tray values, first sorted ascending, then compacted with -1 marking empty slots.
 */
int[] aDown0 = new int[9];
/**
 * For each cell, the index of the tray button whose number currently sits in it; this index is
 * used to send the number back.
 */
int[] aDown2 = new int[9];
int[] arData = new int[4];

CUiEffect effLess = new CUiEffect();
CUiEffect m_effSelect = new CUiEffect();
CUiEffect[] aEffMove = new CUiEffect[8];
Bitmap m_bmpNumSelect = ImageHW.GetBmp(R.drawable.num_back_frame);
/**
 * Currently selected empty cell, or -1 when no cell is empty.
 */
int m_nSelect = -1;

RandHW cRand = new RandHW();

/**
 * Cell order; the first m_nSave entries are revealed at the start.
 */
int[] aHelp = new int[8];
int m_nSave = 0;
/**
 * Scratch array reused for side counts, value counts and the sorted tray.
 */
int[] valueCounts = new int[10];
int m_nSelectSave = 0;
int[] arDataNow = new int[4];
int[] curNumValues = new int[8];
CTimeHW ctimeHelp0 = new CTimeHW();
/**
 * -1 while no hint is shown; otherwise it holds the sum currently displayed on all four sides.
 */
int flagHelp = 0;
/**
 * Smallest and largest maximum side sum seen over random arrangements; hint values are drawn from
 * this range.
 */
int minEnd, maxEnd;
/**
 * The true common side sum of the generated solution.
 */
int nowEnd;

public CGameMain0058() {
	super(R.drawable.back014, btnHelp, btnRe, 2);
	aBmpMain[0] = ImageHW.GetBmp(R.drawable.g002_000);
	aBmpMain[1] = ImageHW.GetBmp(R.drawable.num_back_3);
	aBmpMain[2] = ImageHW.GetBmp(R.drawable.num_back_3s);
	aBmpMain[3] = ImageHW.GetBmp(R.drawable.num_back_1s);
	aBmpMain[4] = ImageHW.GetBmp(R.drawable.num_back_2s);
	Add(picBack, 0, 80);
	
	m_aBtnNum = new CUiNumButton[8];
	for (int i = 0; i < 8; i++)
		m_aBtnNum[i] = new CUiNumButton(true);
	picBack.Add(m_aBtnNum[0], 96, 96);
	picBack.Add(m_aBtnNum[1], 200, 96);
	picBack.Add(m_aBtnNum[2], 304, 96);
	picBack.Add(m_aBtnNum[3], 96, 200);
	picBack.Add(m_aBtnNum[4], 304, 200);
	picBack.Add(m_aBtnNum[5], 96, 304);
	picBack.Add(m_aBtnNum[6], 200, 304);
	picBack.Add(m_aBtnNum[7], 304, 304);
	
	m_arBtnNum = new CUiNumButton[4];
	for (int i = 0; i < 4; i++) {
		m_arBtnNum[i] = new CUiNumButton(false);
		m_arBtnNum[i].SetBack(2);
		m_arBtnNum[i].SetNum((i+1)*11);
	}
	picBack.Add(m_arBtnNum[0], 210, 12);
	picBack.Add(m_arBtnNum[1], 12, 210);
	picBack.Add(m_arBtnNum[2], 210, 408);
	picBack.Add(m_arBtnNum[3], 408, 210);
	
	Add(effLess, 0, 0);
	
	m_aBtnDown = new CUiNumButton[9];
	for (int i = 0; i < 9; i++) {
		m_aBtnDown[i] = new CUiNumButton(true);
		m_aBtnDown[i].SetNum(i+1);
		if (i < 4) {
			// The first row of four tray buttons sits at x 10, 105, 295 and 390, leaving the
			// position at 200 open; the other five fill the second row from x 10 to 390.
			Add(m_aBtnDown[i], 10 + ((i<2)?i*95:(i+1)*95), 525);
		} else {
			Add(m_aBtnDown[i], 10 + (i-4)*95, 620);
		}
	}

	Add(m_effSelect, 0, 0);
	
	for (int i = 0; i < 8; i++) {
		aEffMove[i] = new CUiEffect();
		Add(aEffMove[i], 0, 0);
	}

	uiRule.Add(picBackRule, 51, 50);
	
	// Demo cells: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
	m_aBtnNumRule = new CUiNumButton[4];
	for (int i = 0; i < 4; i++)
		m_aBtnNumRule[i] = new CUiNumButton(true);
	picBackRule.Add(m_aBtnNumRule[0], 96, 96);
	picBackRule.Add(m_aBtnNumRule[1], 200, 96);
	picBackRule.Add(m_aBtnNumRule[2], 96, 200);
	picBackRule.Add(m_aBtnNumRule[3], 200, 200);
	
	// Demo sides top, left, bottom and right, matching the sums in UpdateDataRule.
	m_arBtnNumRule = new CUiNumButton[4];
	for (int i = 0; i < 4; i++) {
		m_arBtnNumRule[i] = new CUiNumButton(false);
		m_arBtnNumRule[i].SetBack(2);
		m_arBtnNumRule[i].SetNum((i+1)*11);
	}
	picBackRule.Add(m_arBtnNumRule[0], 158, 12);
	picBackRule.Add(m_arBtnNumRule[1], 12, 158);
	picBackRule.Add(m_arBtnNumRule[2], 158, 304);
	picBackRule.Add(m_arBtnNumRule[3], 304, 158);
	
	m_aEffRule = new CUiEffect[4];
	for (int i = 0; i < 4; i++) {
		m_aEffRule[i] = new CUiEffect();
		uiRule.Add(m_aEffRule[i], 0, 0);
	}
}

CUiPic picBackRule = new CUiPic(R.drawable.g058_001);
CUiNumButton[] m_aBtnNumRule;
CUiNumButton[] m_arBtnNumRule;
CUiEffect[] m_aEffRule;

int[] aDataRule = new int[4];
int[] arDataRule = new int[4];

int cntPaintRule;

/**
 * Script of (value, cell) steps for the demo; only the first cntPaintRule rows are played.
 */
int[][] aaPaintRuleData = new int[5][2];

@Override
void CreateRuleData() {
	super.CreateRuleData();

	for (int i = 0; i < 4; i++)
		m_aEffRule[i].m_isShow = false;
	
	aDataRule[0] = 3;
	aDataRule[1] = 5;
	aDataRule[2] = 5;
	aDataRule[3] = 3;
	for (int i = 0; i < 4; i++) {
		m_arBtnNumRule[i].SetNum(-1);
		m_arBtnNumRule[i].SetBack(2);
	}
	// Numbers are put on the buttons for the fly-in effect, then aDataRule is cleared so that
	// UpdateDataRule hides every cell and blanks the sides until each step commits its value.
	for (int i = 0; i < 4; i++) {
		m_aBtnNumRule[i].SetNum(aDataRule[i]);
		m_aBtnNumRule[i].SetBack(0);
		aDataRule[i] = 0;
	}
	UpdateDataRule();
	aaPaintRuleData[0][0] = 3;
	aaPaintRuleData[0][1] = 0;
	aaPaintRuleData[1][0] = 5;
	aaPaintRuleData[1][1] = 1;
	aaPaintRuleData[2][0] = 5;
	aaPaintRuleData[2][1] = 2;
	aaPaintRuleData[3][0] = 3;
	aaPaintRuleData[3][1] = 3;
	cntPaintRule = 4;
	// -1 means no step has been played yet; the first timer expiry advances to step 0.
	flagPaintRule = -1;
	ctimePaintRule.Set(0, 2000);
}

@Override
void PaintRule(Point pt) {
	uiRule.OnPaintPre();
	final Point ptShow = new Point(pt.x+m_ptPos.x, pt.y+m_ptPos.y - 60);
	// State machine over flagPaintRule that runs only when the current delay has elapsed. A value
	// of 1000 plus a step means that step's number is in flight; 0 to cntPaintRule-1 is the last
	// committed step; 100 is a pause; 200 is the fly-out. Example: -1 advances to step 0 and
	// becomes 1000, and 500 ms later value 3 is committed to cell 0.
	if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
		if (flagPaintRule >= 1000) {
			flagPaintRule = flagPaintRule%1000;
			int num = aaPaintRuleData[flagPaintRule][0];
			int idx = aaPaintRuleData[flagPaintRule][1];
			aDataRule[idx] = num;
			UpdateDataRule();
			// After the second step the top side 3+5 is complete, after the third the left side
			// 3+5, and after the fourth both bottom 5+3 and right 5+3, so each completed side gets
			// the matched background and a flash.
			switch (idx) {
			case 1:
				m_arBtnNumRule[0].SetBack(3);
				m_arBtnNumRule[0].m_effFlash.SetMove2(0, 0, 500, aBmpMain[2], 0, 0, 0, 0, 255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
				break;
			case 2:
				m_arBtnNumRule[1].SetBack(3);
				m_arBtnNumRule[1].m_effFlash.SetMove2(0, 0, 500, aBmpMain[2], 0, 0, 0, 0, 255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
				break;
			case 3:
				m_arBtnNumRule[2].SetBack(3);
				m_arBtnNumRule[2].m_effFlash.SetMove2(0, 0, 500, aBmpMain[2], 0, 0, 0, 0, 255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
				m_arBtnNumRule[3].SetBack(3);
				m_arBtnNumRule[3].m_effFlash.SetMove2(0, 0, 500, aBmpMain[2], 0, 0, 0, 0, 255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
				break;
			}
			ctimePaintRule.Set(0, 500);
		} else if (flagPaintRule < cntPaintRule - 1) {
			flagPaintRule++;
			int num = aaPaintRuleData[flagPaintRule][0];
			int idx = aaPaintRuleData[flagPaintRule][1];
			m_aBtnNumRule[idx].SetNum(num);
			m_aEffRule[idx].SetMoveUi(0, 0, 500, m_aBtnNumRule[idx], 200, CGV.hCM+720, 
					picBackRule.m_ptPos.x+m_aBtnNumRule[idx].m_ptPos.x, picBackRule.m_ptPos.y+m_aBtnNumRule[idx].m_ptPos.y);
			ctimePaintRule.Set(0, 500);
			// Adding 1000 marks the number as in flight, so the next expiry commits it instead of
			// starting another step.
			flagPaintRule += 1000;
		} else if (flagPaintRule < 100) {
			flagPaintRule = 100;
			ctimePaintRule.Set(0, 1500);
		} else if (flagPaintRule < 200) {
			// Sends every cell back to the start point and resets the sides; the cells stay hidden
			// until the next loop.
			for (int i = 0; i < 4; i++) {
				m_aBtnNumRule[i].m_isShow = false;
				m_arBtnNumRule[i].SetNum(-1);
				m_arBtnNumRule[i].SetBack(2);
				m_arBtnNumRule[i].m_effFlash.SetMove2(0, 0, 1000, aBmpMain[3], 0, 0, 0, 0, 255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
				int num = aaPaintRuleData[i][0];
				int idx = aaPaintRuleData[i][1];
				m_aEffRule[idx].SetMoveUi(0, 0, 1000, m_aBtnNumRule[idx], picBackRule.m_ptPos.x+m_aBtnNumRule[idx].m_ptPos.x, picBackRule.m_ptPos.y+m_aBtnNumRule[idx].m_ptPos.y, 
						200, CGV.hCM+720);
				aDataRule[idx] = 0;
			}
			flagPaintRule = 200;
			ctimePaintRule.Set(0, 1000);
		} else if (flagPaintRule < 300) {
			// Redraws with all values cleared and restarts from -1 after one second.
			UpdateDataRule();
			flagPaintRule = -1;
			ctimePaintRule.Set(0, 1000);
		}
	}

	uiRule.OnPaint(ptShow);
}

/**
 * Uses the game's side rules on a two-by-two square: top is cells 0+1, left 0+2, bottom 2+3, right
 * 1+3. A zero cell is hidden and a zero sum is shown blank.
 */
void UpdateDataRule() {
	arDataRule[0] = aDataRule[0] + aDataRule[1];
	arDataRule[1] = aDataRule[0] + aDataRule[2];
	arDataRule[2] = aDataRule[2] + aDataRule[3];
	arDataRule[3] = aDataRule[1] + aDataRule[3];
	for (int i = 0; i < 4; i++) {
		m_aBtnNumRule[i].SetNum(aDataRule[i]);
		m_aBtnNumRule[i].m_isShow = (aDataRule[i] > 0);
		m_arBtnNumRule[i].SetNum(arDataRule[i]==0?-1:arDataRule[i]);
	}
}

/**
 * Button that shows a number on one of the aBmpMain backgrounds; cells and tray buttons get framed
 * text, while side buttons get plain text plus a flash overlay.
 */
class CUiNumButton extends CUiButton {
	/**
	 * m_num is -1 for an empty button. m_idx keeps the last SetBack index, which other code reads
	 * to tell revealed cells (1) from player-filled ones (0) and matched sides (3).
	 */
	int m_num, m_idx;
	CUiTextFrame m_txtNum = null;
	CUiText m_txtNums = null;
	CUiEffect m_effFlash = null;
	
	public CUiNumButton(boolean isNeedFrame) {
		super(R.drawable.g002_000,R.drawable.g002_000,R.drawable.g002_000,false,false);
		if (isNeedFrame) {
			m_txtNum = new CUiTextFrame(60, Color.WHITE, Color.BLACK, 5, 1);
			Add(m_txtNum, 40, 62);
		} else {
			m_effFlash = new CUiEffect();
			m_effFlash.SetFlash(1, 0, 800000000, aBmpMain[4], 400000.0f, 0,0,0,0, 128, 255, 0,0, 1.0f, 1.0f, 1.0f, 1.0f);
			m_effFlash.m_isShow = false;
			Add(m_effFlash, 0, 0);
			m_txtNums = new CUiText(40,Color.BLACK,1);
			Add(m_txtNums, 30, 45);
		}
	}
	
	/**
	 * Negative values show empty text; callers pass -1 to clear.
	 */
	public void SetNum(int num) {
		m_num = num;
		if (m_txtNum != null) {
			m_txtNum.SetText(m_num<0?"":String.format("%d", m_num));
		} else {
			m_txtNums.SetText(m_num<0?"":String.format("%d", m_num));
		}
	}
	
	/**
	 * Index 1 marks a revealed cell and sets flag 2; every other index sets flag 0.
	 */
	public void SetBack(int idx) {
		m_idx = idx;
		if (idx == 1)
			SetFlag(2);
		else
			SetFlag(0);
		for (int i = 0; i < 3; i++) {
			m_aBmp[i] = aBmpMain[idx];
		}
		
		// Index 4, used for a complete side whose sum differs, keeps background 2 and turns on the
		// flashing overlay of bitmap 4.
		if (m_effFlash != null) {
			if (idx == 4) {
				for (int i = 0; i < 3; i++) {
					m_aBmp[i] = aBmpMain[2];
				}
				m_effFlash.m_isShow = true;
			} else {
				m_effFlash.m_isShow = false;
			}
		}
	}
}

@Override
void CreateGameData() {
	super.CreateGameData();

	CGameMain.modeWin = 0x18;
	
	m_effSelect.m_isShow = false;
	m_nSelect = -1;

	int nSelect = (CGV.levelSelect);
	// The seed combines mode and level; for example, mode 2 level 7 gives 20000007.
	cRand.SetRandSeed(CGV.modeSelect*10000000 + nSelect);
	
	// Revealed cells are 5 for the first five levels of mode 0, otherwise 4 minus the mode (mode 1
	// gives 3), and 0 from mode 4 on.
	if (CGV.modeSelect == 0 && nSelect < 5) {
		m_nSave = 5;
	} else {
		m_nSave = (CGV.modeSelect<4?4-CGV.modeSelect:0);
	}
	CGV.SetArray(aHelp, 8, 0);
	// reshuffle the revealed cells until no side line holds three or more of them
	while (true) {
		CGV.RandArray(aHelp, 8, cRand);
		CGV.FillArrayInt1(valueCounts, 0, 4);
		// Corners count toward two sides and edges toward one; revealing cells 0 and 2 gives the
		// top a count of 2 and the left and right 1 each.
		for (int i = 0; i < m_nSave; i++) {
			switch (aHelp[i]) {
			case 0:
				valueCounts[0]++;
				valueCounts[1]++;
				break;
			case 1:
				valueCounts[0]++;
				break;
			case 2:
				valueCounts[0]++;
				valueCounts[3]++;
				break;
			case 3:
				valueCounts[1]++;
				break;
			case 4:
				valueCounts[3]++;
				break;
			case 5:
				valueCounts[1]++;
				valueCounts[2]++;
				break;
			case 6:
				valueCounts[2]++;
				break;
			case 7:
				valueCounts[2]++;
				valueCounts[3]++;
				break;
			}
		}
		int i = 0;
		for (i = 0; i < 4; i++) {
			if (valueCounts[i] >= 3) {
				break;
			}
		}
		if (i == 4) {
			break;
		}
		if (m_nSave <= 2) {
			break;
		}
	}
	
	int nVal;
	while (true) {
		// Target side sum; the outer loop retries with a new target when too many cells repeat a
		// value.
		nVal = cRand.Rand(13)+9;
		Arrays.fill(aData, 0);
		effLess.m_isShow = false;
		while (true) {
			// Only the corners are drawn here; the edges are still zero, so each side sum is just
			// its two corners.
			aData[0] = cRand.Rand(9)+1;
			aData[2] = cRand.Rand(9)+1;
			aData[5] = cRand.Rand(9)+1;
			aData[7] = cRand.Rand(9)+1;
			arData[0] = aData[0]+aData[1]+aData[2];
			arData[1] = aData[0]+aData[3]+aData[5];
			arData[2] = aData[5]+aData[6]+aData[7];
			arData[3] = aData[2]+aData[4]+aData[7];
			// Each side's corner sum s must satisfy s+1 <= nVal <= s+9, so that its edge nVal-s
			// lies between 1 and 9. Example: nVal 15 with corners 3, 5, 4, 8 in cells 0, 2, 5, 7
			// gives edges 7, 8, 2, 3 in cells 1, 3, 4, 6.
			if (arData[0]+9 >= nVal && nVal >= arData[0]+1)
			if (arData[1]+9 >= nVal && nVal >= arData[1]+1)
			if (arData[2]+9 >= nVal && nVal >= arData[2]+1)
			if (arData[3]+9 >= nVal && nVal >= arData[3]+1)
				break;
		}
		aData[1] = nVal-arData[0];
		aData[3] = nVal-arData[1];
		// Cell 4 lies on the right side and cell 6 on the bottom, so the sum indices appear
		// swapped.
		aData[4] = nVal-arData[3];
		aData[6] = nVal-arData[2];
		
		nowEnd = nVal;
		
		// Counts every cell whose value repeats; the example above has 3 and 8 twice each, so cnt
		// is 4 and the layout is accepted.
		Arrays.fill(valueCounts, 0);
		for (int i = 0; i < 8; i++) {
			valueCounts[aData[i]]++;
		}
		int cnt = 0;
		for (int i = 1; i < 10; i++) {
			if (valueCounts[i] > 1) {
				cnt += valueCounts[i];
			}
		}
		if (cnt <= 4) {
			break;
		}
	}

	for (int i = 0; i < 8; i++) {
		valueCounts[i] = aData[i];
		aData0[i] = aData[i];
	}
	
	// A ninth value gives the tray one number more than there are cells; it also becomes the ninth
	// candidate in valueChecks.
	valueCounts[8] = cRand.Rand(9)+1;
	int[] valueChecks = new int[9];
	valueChecks[8] = valueCounts[8];
	// Exchange sort of all nine values into ascending order for the tray.
	for (int i = 0; i < 8; i++) {
		for (int j = i+1; j < 9; j++) {
			if (valueCounts[i] > valueCounts[j]) {
				int temp=valueCounts[i];
				valueCounts[i]=valueCounts[j];
				valueCounts[j]=temp;
			}
		}
	}
	
	for (int i = 0; i < 9; i++) {
		aDown0[i] = valueCounts[i];
	}
	
	int i, j, temp;
	// Each revealed cell shows its solution value and removes one matching tray value, so that
	// number cannot be placed twice; adding 1000 in valueChecks pins it for the trial loop below.
	for (i = 0; i < m_nSave; i++) {
		j = aHelp[i];
		m_aBtnNum[j].SetBack(1);
		m_aBtnNum[j].SetNum(aData0[j]);
		for (int k = 0; k < 9; k++) {
			if (aData0[j] == aDown0[k]) {
				valueChecks[j] = 1000+aData0[j];
				aDown0[k] = -1;
				break;
			}
		}
	}
	// The remaining cells start empty and keep their solution value in valueChecks as a movable
	// candidate.
	for (; i < 8; i++) {
		j = aHelp[i];
		m_aBtnNum[j].SetBack(0);
		m_aBtnNum[j].SetNum(-1);
		valueChecks[j] = aData0[j];
	}
	
	j = 0;
	// Compacts the tray: the remaining positive values move to the front in ascending order with
	// their buttons enabled, and the rest become -1 and disabled.
	for (i = 0; i < 9; i++) {
		if (aDown0[i] > 0) {
			aDown0[j] = aDown0[i];
			m_aBtnDown[j].SetNum(aDown0[i]);
			m_aBtnDown[j++].SetEnable(true);
		}
	}
	while (j < 9) {
		aDown0[j] = -1;
		m_aBtnDown[j].SetNum(-1);
		m_aBtnDown[j++].SetEnable(false);
	}
	
	minEnd = 8888;
	maxEnd = 0;

	int[] tempIdx = new int[3];
	int num;
	// Each of 1000 trials shuffles the unpinned values, including the spare ninth one, among the
	// unpinned slots and records the largest side sum; the range of these maxima feeds the random
	// hint values.
	for (i = 0; i < 1000; i++) {
		for (int k = 0; k < 8; k++) {
			if (valueChecks[k] > 1000) continue;
			while (true) {
				j = cRand.Rand(9);
				if (valueChecks[j] < 1000) {
					break;
				}
			}
			if (valueChecks[k] != valueChecks[j]) {
				temp = valueChecks[k];
				valueChecks[k] = valueChecks[j];
				valueChecks[j] = temp;
			}
		}
		num = 1000;
		nVal = 0;
		for (j = 0; j < 4; j++) {
			switch (j) {
			case 0:
				tempIdx[0] = 0;
				tempIdx[1] = 1;
				tempIdx[2] = 2;
				break;
			case 1:
				tempIdx[0] = 0;
				tempIdx[1] = 3;
				tempIdx[2] = 5;
				break;
			case 2:
				tempIdx[0] = 5;
				tempIdx[1] = 6;
				tempIdx[2] = 7;
				break;
			case 3:
				tempIdx[0] = 2;
				tempIdx[1] = 4;
				tempIdx[2] = 7;
				break;
			}
			int k = 0;
			for (int p1 = 0; p1 < 3; p1++) {
				// The modulo strips the 1000 pin offset, so revealed values count with their real
				// number.
				k += valueChecks[tempIdx[p1]]%1000;
			}
			if (num > k) {
				num = k;
			}
			if (nVal < k) {
				nVal = k;
			}
		}
		if (minEnd > nVal) {
			minEnd = nVal;
		}
		if (maxEnd < nVal) {
			maxEnd = nVal;
		}
	}
	
	// Selects the first empty cell, then draws the board without move effects.
	CheckSelect(0);
	UpdateData(false);
	
	btnHelp.SetMaxHelp(1, 0);
	flagHelp = -1;
}

public void SetSelect(int idx) {
	m_nSelect = idx;
	if (idx < 0) {
		m_effSelect.m_isShow = false;
	} else {
		// The selection frame is drawn 5 pixels up and to the left of the cell, with the cell's
		// position inside picBack converted to screen coordinates.
		m_effSelect.SetFlash(1, 0, 800000000, m_bmpNumSelect, 400000.0f, picBack.m_ptPos.x+m_aBtnNum[idx].m_ptPos.x-5, picBack.m_ptPos.y+m_aBtnNum[idx].m_ptPos.y-5,
				picBack.m_ptPos.x+m_aBtnNum[idx].m_ptPos.x-5,picBack.m_ptPos.y+m_aBtnNum[idx].m_ptPos.y-5, 255, 128, 0,0, 1.0f, 1.0f, 1.0f, 1.0f);
	}
}

/**
 * Animates a copy of tray button fnum: mode 0 from cell fii to cell fjj, mode 1 from the tray to
 * cell fjj, mode 2 from cell fii back to the tray. The receiving button is enabled again after 500
 * ms.
 */
public void MoveNum(int ftrom, int fii, int fjj, int fnum) {
	if (fnum < 0 || fii < 0 || fjj < 0) return;
	// If a previous move is still settling in state 200, it is finished at once so that effects
	// and delayed buttons do not overlap.
	if (m_flagMain == 200) {
		ToNext100();
		m_flagMain = 100;
	}
	if (ftrom == 0) {
		aEffMove[fii].SetMoveUi(0, 0, 500, m_aBtnDown[fnum], picBack.m_ptPos.x+m_aBtnNum[fii].m_ptPos.x, picBack.m_ptPos.y+m_aBtnNum[fii].m_ptPos.y,
				picBack.m_ptPos.x+m_aBtnNum[fjj].m_ptPos.x, picBack.m_ptPos.y+m_aBtnNum[fjj].m_ptPos.y);
		m_aBtnNum[fjj].SetDelayEnable(true, 500);
	} else if (ftrom == 1) {
		aEffMove[fjj].SetMoveUi(0, 0, 500, m_aBtnDown[fnum], m_aBtnDown[fnum].m_ptPos.x, m_aBtnDown[fnum].m_ptPos.y,
				picBack.m_ptPos.x+m_aBtnNum[fjj].m_ptPos.x, picBack.m_ptPos.y+m_aBtnNum[fjj].m_ptPos.y);
		m_aBtnNum[fjj].SetDelayEnable(true, 500);
	} else if (ftrom == 2) {
		aEffMove[fii].SetMoveUi(0, 0, 500, m_aBtnDown[fnum], picBack.m_ptPos.x+m_aBtnNum[fii].m_ptPos.x, picBack.m_ptPos.y+m_aBtnNum[fii].m_ptPos.y,
				m_aBtnDown[fnum].m_ptPos.x, m_aBtnDown[fnum].m_ptPos.y);
		m_aBtnDown[fnum].SetDelayEnable(true, 500);
	}
}

/**
 * Applies a pending state change and restarts the state timer with that state's duration; states
 * 10000 and 20000 hand over to 9999 and 19999 on CGameMain.
 */
public void UpdateFlag() {
	if (m_flagMain != m_flagNext) {
		m_flagMain = m_flagNext;
		switch (m_flagMain) {
		case 1:
			m_timeFlag = 50;
			break;
		case 2:
			m_timeFlag = 500;
			break;
		case 100:
			m_timeFlag = 100;
			break;
		case 200:
			m_timeFlag = 500;
			break;
		case 9001:
			m_timeFlag = 100;
			break;
		case 10000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 9999;
			break;
		case 20000:
			CGameMain.m_flagNext = 19999;
			break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	
}

public void Timer() {
	// Acts only when no change is pending and the state timer has reached its full duration.
	if (m_flagMain == m_flagNext) {
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag) {
			return;
		}
		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		// At the end of a move the board is redrawn. If no cell is empty and all four sides show
		// the matched background, the unused tray number is sent away and win state 10000 is
		// requested.
		case 200:
			m_flagNext = 100;
			ToNext100();
			if (m_nSelect < 0) {
				int i = 0;
				for (i = 0; i < 4; i++) {
					if (m_arBtnNum[i].m_idx != 3) {
						break;
					}
				}
				if (i >= 4) {
					for (i = 0; i < 9; i++) {
						if (m_aBtnDown[i].m_isShow) {
							effLess.SetMoveUi(1, 0, 1000, m_aBtnDown[i], m_aBtnDown[i].m_ptPos.x, m_aBtnDown[i].m_ptPos.y, 
									370, 510);
							m_aBtnDown[i].m_isShow = false;
							break;
						}
					}
					m_flagNext = 10000;
					break;
				}
				SetSelect(-1);
			}
			break;
		}
		return;
	}
}

@Override
public void OnPaint(Point pt) {
	// While a hint is shown, it is redrawn each time ctimeHelp0 reaches its set time.
	if (flagHelp > 0) {
		int time = ctimeHelp0.Get();
		if (time == ctimeHelp0.GetSetTime()) {
			SetShowHelp();
		}
	}
	
	// Timer runs before UpdateFlag, so any state it requests is applied in the same frame.
	Timer();
	UpdateFlag();
	super.OnPaint(pt);
}

public void UpdateData(boolean isEffect) {
	for (int i = 0; i < 8; i++) {
		// With isEffect set, a cell whose number is still flying in counts as empty, and newly
		// filled cells stay hidden until ToNext100 redraws with isEffect false.
		if (isEffect && m_aBtnNum[i].m_isDelayOn) {
			curNumValues[i] = 0;
		} else {
			curNumValues[i] = (m_aBtnNum[i].m_num < 0?0:m_aBtnNum[i].m_num);
		}
		if (curNumValues[i] <= 0) {
			m_aBtnNum[i].m_isShow = false;
		} else {
			if (!isEffect)
				m_aBtnNum[i].m_isShow = true;
		}
	}
	
	int[] tempIdx = new int[3];
	int num = -1;
	arDataNow[0] = curNumValues[0]+curNumValues[1]+curNumValues[2];
	arDataNow[1] = curNumValues[0]+curNumValues[3]+curNumValues[5];
	arDataNow[2] = curNumValues[5]+curNumValues[6]+curNumValues[7];
	arDataNow[3] = curNumValues[2]+curNumValues[4]+curNumValues[7];
	for (int i = 0; i < 4; i++) {
		switch (i) {
		case 0:
			tempIdx[0] = 0;
			tempIdx[1] = 1;
			tempIdx[2] = 2;
			break;
		case 1:
			tempIdx[0] = 0;
			tempIdx[1] = 3;
			tempIdx[2] = 5;
			break;
		case 2:
			tempIdx[0] = 5;
			tempIdx[1] = 6;
			tempIdx[2] = 7;
			break;
		case 3:
			tempIdx[0] = 2;
			tempIdx[1] = 4;
			tempIdx[2] = 7;
			break;
		}
		m_arBtnNum[i].SetNum((arDataNow[i]==0?-1:arDataNow[i]));
			
		// A side with any empty cell gets the neutral background. The first complete side sets the
		// reference sum; matching sides get background 3 and the others the flashing background 4.
		// Example: complete sides top 15 and left 14 give top 3 and left 4.
		if (curNumValues[tempIdx[0]] <= 0 || curNumValues[tempIdx[1]] <= 0 || curNumValues[tempIdx[2]] <= 0) {
			m_arBtnNum[i].SetBack(2);
		} else {
			if (num < 0) {
				num = arDataNow[i];
			}
			if (arDataNow[i] == num) {
				m_arBtnNum[i].SetBack(3);
			} else {
				m_arBtnNum[i].SetBack(4);
			}
		}
	}
	
	// State 200 makes Timer call ToNext100 after 500 ms.
	if (isEffect) {
		m_flagNext = 200;
	}
}

/**
 * Ends all move animations, enables buttons that are waiting on a delayed enable, and redraws the
 * real values.
 */
public void ToNext100() {
	for (int i = 0; i < 8; i++) {
		aEffMove[i].m_isShow = false;
		if (m_aBtnNum[i].m_isDelayOn) {
			m_aBtnNum[i].SetEnable(true);
		}
	}
	for (int i = 0; i < 9; i++) {
		if (m_aBtnDown[i].m_isDelayOn) {
			m_aBtnDown[i].SetEnable(true);
		}
	}
	UpdateData(false);
}

public void SetShowHelp() {
	int val = 0, tempHelp = 0;
	// When btnHelp.m_nowHelp is positive, the real target nowEnd is shown; otherwise a random
	// value from minEnd to maxEnd that differs from the one currently shown.
	if (btnHelp.m_nowHelp > 0) {
		tempHelp = nowEnd;
	} else {
		while (true) {
			val = CGV.RandMath(maxEnd-minEnd+1);
			tempHelp = val + minEnd;
			if (tempHelp != flagHelp) {
				break;
			}
		}
	}
	flagHelp = tempHelp;
	for (int i = 0; i < 4; i++) {
		m_arBtnNum[i].SetBack(3);
		m_arBtnNum[i].SetNum(flagHelp);
	}
	
}

@Override
public void OnMessage(Point pt, int what, int wp, int lp) {
	// Input is ignored until the game state is positive.
	if (m_flagMain <= 0) return;
	
	super.OnMessage(pt, what, wp, lp);
	
	int i;
	// Message -1 while a hint is shown removes the hint and restores the real side sums.
	if (flagHelp > 0) {
		if (what == -1) {
			flagHelp = -1;
			UpdateData(false);
		}
	}
	if (flagHelp < 0) {
		// Pressing help starts a hint with a random value and a 500 ms timer that OnPaint checks.
		if (CGV.IsMouseDown(btnHelp)) {
			flagHelp = CGV.RandMath(maxEnd-minEnd+1)+minEnd;
			ctimeHelp0.Set(2, 500);
			SetShowHelp();
			return;
		}
	}
	// Taps (message 2) are handled only in play states 100 and 200.
	if (what == 2 && (m_flagMain == 100 || m_flagMain == 200)) {
		for (i = 0; i < 8; i++) {
			if (CGV.IsMouseDown(m_aBtnNum[i])) {
				// A filled cell's number moves to the selected empty cell if one exists, carrying
				// its tray index in aDown2; otherwise it goes back to the tray. Either way, the
				// tapped cell becomes empty and selected.
				if (m_aBtnNum[i].m_num > 0) {
					if (m_nSelect >= 0) {
						MoveNum(0, i, m_nSelect, aDown2[i]);
						aDown2[m_nSelect] = aDown2[i];
						m_aBtnNum[m_nSelect].SetNum(m_aBtnNum[i].m_num);
						m_aBtnNum[i].SetNum(-1);
					} else {
						MoveNum(2, i, aDown2[i], aDown2[i]);
						m_aBtnNum[i].SetNum(-1);
					}
					UpdateData(true);
					SetSelect(i);
				} else {
					SetSelect(i);
				}
				break;
			}
		}
		if (i < 8) {
			return;
		}
		for (i = 0; i < 4; i++) {
			if (CGV.IsMouseDown(m_arBtnNum[i])) {
				int[] tempIdx = new int[3];
				switch (i) {
				case 0:
					tempIdx[0] = 0;
					tempIdx[1] = 1;
					tempIdx[2] = 2;
					break;
				case 1:
					tempIdx[0] = 0;
					tempIdx[1] = 3;
					tempIdx[2] = 5;
					break;
				case 2:
					tempIdx[0] = 5;
					tempIdx[1] = 6;
					tempIdx[2] = 7;
					break;
				case 3:
					tempIdx[0] = 2;
					tempIdx[1] = 4;
					tempIdx[2] = 7;
					break;
				}
				for (int j = 0; j < 3; j++) {
					int k = tempIdx[j];
					// Tapping a side returns that side's player-placed numbers to the tray;
					// revealed cells, which have background 1, stay.
					if (m_aBtnNum[k].m_num > 0 && m_aBtnNum[k].m_idx == 0) {
						MoveNum(2, k, aDown2[k], aDown2[k]);
						m_aBtnNum[k].SetNum(-1);
					}
				}
				UpdateData(true);
				break;
			}
		}
		CheckSelect(m_nSelect);
		if (i < 4) {
			return;
		}
		for (i = 0; i < 9; i++) {
			// Tray taps count only while a cell is selected.
			if (m_nSelect < 0) {
				continue;
			}
			if (CGV.IsMouseDown(m_aBtnDown[i])) {
				// The tray index is kept in aDown2 so that the number can later return to the same
				// button.
				MoveNum(1, i, m_nSelect, i);
				m_aBtnNum[m_nSelect].SetNum(m_aBtnDown[i].m_num);
				aDown2[m_nSelect] = i;
				m_aBtnDown[i].SetEnable(false);
				UpdateData(true);
				break;
			}
		}
		if (i >= 9) {
			return;
		}
		// Moves the selection on to the next empty cell after the one just filled.
		CheckSelect(m_nSelect);
	}
	// Reset returns every player-placed number and selects the first empty cell.
	if (CGV.IsMouseUp(btnRe)) {
		for (i = 0; i < 8; i++) {
			if (m_aBtnNum[i].m_num > 0 && m_aBtnNum[i].m_idx == 0) {
				MoveNum(2, i, aDown2[i], aDown2[i]);
				m_aBtnNum[i].SetNum(-1);
			}
		}
		CheckSelect(0);
		UpdateData(true);
		effLess.m_isShow = false;
		return;
	}
}

/**
 * Scans the cells cyclically from select and selects the first empty one; for example, select 6
 * checks 6, 7, 0, 1 and so on. If no cell is empty the selection stays -1, which Timer reads as a
 * full board.
 */
public void CheckSelect(int select) {
	if (select < 0) {
		select = 0;
	}
	SetSelect(-1);
	for (int i = 0; i < 8; i++) {
		if (m_aBtnNum[(i+select)%8].m_num < 0) {
			SetSelect((i+select)%8);
			break;
		}
	}
}
}
