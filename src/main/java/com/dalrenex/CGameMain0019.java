/*
 * Runs a grid puzzle on a 6 by 8 board. Positive cells are filled boxes and negative cells are
 * empty. A cell whose magnitude n is above 1 carries a count of n-1. Dragging such a cell walks
 * that count, one step at a time, into adjacent unit cells of the opposite sign and flips each of
 * them to its own sign; the level ends when no positive cell remains. CreateGameData seeds the
 * inner generator, which builds each board by playing moves backwards. OnMessage then edits
 * aaData, records each finished move in a 100-slot undo ring and calls UpdateData to redraw, while
 * PaintRule animates a scripted demo on a 5 by 4 board from the aaDPR table.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0019 extends CGameMainBase {
	/**
	 * Board size: MX columns by MY rows, indexed [y][x] in every array here.
	 */
	int MX = 6, MY = 8, MC = 12;
	CGameData019 cData = new CGameData019();
	/**
	 * Cell pitch in pixels. The 4x4 box bitmap scaled by space / 4 = 20 makes each cell exactly
	 * this wide, matching the 80-pixel pitch used for placement and hit tests.
	 */
	int space = 80;
	Bitmap bmpBack = ImageHW.CreateBmp(4, 4);
	Bitmap bmpBox = ImageHW.CreateBmp(4, 4);
	Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap bmpFocus = ImageHW.GetBmp(R.drawable.square_60_select0);
	CUiPic[][] aaPicBox = new CUiPic[MY][MX];
	CUiText[][] aaTxtBox = new CUiText[MY][MX];
	/**
	 * Cell encoding. A positive value is drawn with bmpBox; zero or a negative value gets no
	 * bitmap. Magnitude 1 shows no number, and magnitude n above 1 shows n-1. For example, -8 is
	 * an empty cell labelled 7.
	 */
	int aaData[][] = new int[MY][MX];
	int aaData2[][] = new int[MY][MX];
	int aaData0[][] = new int[MY][MX];
	/**
	 * Undo ring. Snapshot k lives in slot k % 100, nowSave is the current snapshot index and
	 * minSave is the oldest one still kept, so at most 100 states can be revisited.
	 */
	int[][][] aaaSave = new int[100][MY][MX];
	int nowSave, minSave;
	/**
	 * Slots 0 to 3 flash red on refused cells (the four neighbours on a blocked click, or the two
	 * cells of a rejected step). Slot 4 is the focus square on the drag head. SetData0 hides all
	 * five.
	 */
	CUiEffect[] aEffError = new CUiEffect[5];
	CUiPic picSelect = new CUiPic(-1);
	CUiText txtSelect = new CUiText(50, 0, 1);
	int cr0, cr1, cr2, cr3;
	int m_timePlayPre = -1;
	/**
	 * ptSpace is the pointer's offset from the grabbed cell's top-left, so the floating piece
	 * keeps its place under the finger. ptCheck is the piece's top-left during a move.
	 */
	Point ptDown = new Point(), ptSpace = new Point(), ptCheck = new Point();
	/**
	 * Drag state: head column, head row, the signed value still carried, and the value the drag
	 * started with. A negative first entry means no drag is in progress.
	 */
	int[] anSelect = new int[4];

	/**
	 * Demo script, one row per move. Entry 0 is the source value and entry 1 is the segment count
	 * k. The k+1 waypoints follow as x,y pairs padded with -1, and entry 10 is the number of cells
	 * stepped into. Row 0 runs from (0,0) to (2,0) to (2,2): two segments of 2 cells, hence 4.
	 */
	int[][] aaDPR = new int[][] {
			{ -8, 2, 0, 0, 2, 0, 2, 2, -1, -1, 4 },
			{ 2, 1, 3, 1, 2, 1, -1, -1, -1, -1, 1 },
			{ 5, 3, 0, 2, 0, 3, 1, 3, 1, 1, 4 },
			{ -5, 2, 3, 3, 0, 3, 0, 2, -1, -1, 4 },
			{ -4, 3, 2, 2, 1, 2, 1, 1, 2, 1, 3 },
			{ -5, 3, 4, 2, 4, 0, 3, 0, 3, 1, 4 }
	};
	/**
	 * Starting board of the demo, in the same encoding as aaData. CreateRuleData and phase 200 of
	 * PaintRule copy it back into aaDataRule.
	 */
	int[][] aaDataRule0 = new int[][] {
			{ -8, 1, 1, 1, 1 },
			{ -1, -1, 1, 2, 1 },
			{ 5, -1, 1, -1, -5 },
			{ -1, -1, 1, -5, -1 }
	};
	int MXRule = 5, MYRule = 4;
	int cntPaintRule;
	CUiPic[][] aaPicBoxRule = new CUiPic[MYRule][MXRule];
	CUiText[][] aaTxtBoxRule = new CUiText[MYRule][MXRule];
	int aaDataRule[][] = new int[MYRule][MXRule];
	int aaDataRule2[][] = new int[MYRule][MXRule];
	CUiEffect[] aEffRule = new CUiEffect[2];
	CUiText txtSelectRule = new CUiText(50, 0, 1);

	public CGameMain0019() {
		super(-1, btnRe, btnPre, 1);
		// 游戏数据
		m_picBack.m_bmpArea = bmpBack;
		m_picBack.fScaledX = 120.0f;
		m_picBack.fScaledY = 200.0f;
		int[] argb = new int[] { 0x53, 0x59, 0x11 };
		// cr0 packs the channels as opaque 0xff535911. cr1 adds 0x80 to each channel to give
		// 0xffd3d991, and every sum stays below 0x100, so no channel spills into its neighbour.
		cr0 = 0xff000000 | argb[0] << 16 | argb[1] << 8 | argb[2];
		cr1 = 0xff000000 | (argb[0] + 0x80) << 16 | (argb[1] + 0x80) << 8
				| (argb[2] + 0x80);
		// cr2 and cr3 swap red and blue of cr0 and cr1, giving 0xff115953 and 0xff91d9d3. They
		// colour the numbers on positive and negative cells.
		cr2 = 0xff000000 | argb[2] << 16 | argb[1] << 8 | argb[0];
		cr3 = 0xff000000 | (argb[2] + 0x80) << 16 | (argb[1] + 0x80) << 8
				| (argb[0] + 0x80);
		ImageHW.FillBmp(bmpBack, cr0);
		ImageHW.FillBmp(bmpBox, cr1);
		for (int y = 0; y < MY; y++)
			for (int x = 0; x < MX; x++) {
				aaPicBox[y][x] = new CUiPic(-1);
				aaPicBox[y][x].m_bmpArea = bmpBox;
				aaPicBox[y][x].fScaledX = space / 4;
				aaPicBox[y][x].fScaledY = space / 4;
				// Cell (x, y) sits at x*80, y*80+70, so the grid covers 480 by 640 pixels below a
				// 70-pixel strip. Hit tests use these same positions.
				Add(aaPicBox[y][x], x * space + 0, y * space + 70);
				aaTxtBox[y][x] = new CUiText(50, 0xff00ffff, 1);
				aaPicBox[y][x].Add(aaTxtBox[y][x], 40, 60);
			}
		for (int i = 0; i < 5; i++) {
			aEffError[i] = new CUiEffect();
			Add(aEffError[i], 0, 0);
		}

		Add(picSelect, 0, 0);
		picSelect.fScaledX = space / 4;
		picSelect.fScaledY = space / 4;
		picSelect.Add(txtSelect, 40, 60);

		// 面板状态
		picSelect.m_alpha = 128;
		txtSelect.m_alpha = 128;

		// 演示数据.
		for (int y = 0; y < MYRule; y++)
			for (int x = 0; x < MXRule; x++) {
				aaPicBoxRule[y][x] = new CUiPic(-1);
				aaPicBoxRule[y][x].m_bmpArea = bmpBox;
				aaPicBoxRule[y][x].fScaledX = space / 4;
				aaPicBoxRule[y][x].fScaledY = space / 4;
				uiRule.Add(aaPicBoxRule[y][x], x * space + 40, y * space + 75);
				aaTxtBoxRule[y][x] = new CUiText(50, 0xff00ffff, 1);
				aaPicBoxRule[y][x].Add(aaTxtBoxRule[y][x], 40, 60);
			}

		for (int i = 0; i < aEffRule.length; i++) {
			aEffRule[i] = new CUiEffect();
			uiRule.Add(aEffRule[i]);
		}

	}

	/**
	 * Hides the floating piece and all five flash effects. It is called before board changes so
	 * stale highlights vanish.
	 */
	public void SetData0() {
		picSelect.m_isShow = (false);
		for (int i = 0; i < 5; i++) {
			aEffError[i].m_isShow = (false);
		}
	}

	@Override
	void CreateGameData() {
		super.CreateGameData();
		SetData0();
		// 创建数据，基于随机算法。
		int level = CGV.levelSelect;
		// The seed mixes mode and level, for example mode 1 level 7 gives 10000007, so each pair
		// gets its own seed.
		cData.SetRandSeed(CGV.modeSelect * 10000000 + level);
		int cnt;
		// Box count grows with mode and level. Mode 0 gives 3 below level 5, 4 below level 30 and
		// 5 after that. Modes 1 to 3 switch between 6/7, 8/9 and 10/11 at levels 150, 300 and 450.
		// Other modes add Rand(2) to 11.
		switch (CGV.modeSelect) {
		case 0:
			if (level < 30)
				cnt = level < 5 ? 3 : 4;
			else
				cnt = 5;
			break;
		case 1:
			cnt = level < 150 ? 6 : 7;
			break;
		case 2:
			cnt = level < 300 ? 8 : 9;
			break;
		case 3:
			cnt = level < 450 ? 10 : 11;
			break;
		default:
			cnt = 11 + cData.Rand(2);
			break;
		}
		cData.GetData(MX, MY, cnt);
		CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		UpdateData();
		// Resetting to -1 and 0 makes the SaveData below store the new board as snapshot 0, with
		// undo disabled.
		nowSave = -1;
		minSave = 0;
		anSelect[0] = -1;
		SaveData();
	}

	public void CopyData(int[][] aa, int[][] bb) {
		for (int y = 0; y < MY; y++)
			for (int x = 0; x < MX; x++)
				aa[y][x] = bb[y][x];
	}

	/**
	 * Pushes aaData as the next snapshot. For example, after 150 saves nowSave is 149 and minSave
	 * is 50, and the board goes into slot 49, overwriting snapshot 49. btnPre gets flag 2 when no
	 * older snapshot is kept, and 0 otherwise.
	 */
	public void SaveData() {
		nowSave++;
		if (minSave < nowSave - 99)
			minSave = nowSave - 99;
		int n = nowSave % 100;
		CopyData(aaaSave[n], aaData);
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}

	/**
	 * Steps back to snapshot n, clamped at minSave so repeated undo stops at the oldest kept
	 * state.
	 */
	public void LoadData(int n) {
		if (n < minSave)
			n = minSave;
		nowSave = n;
		CopyData(aaData, aaaSave[n % 100]);
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}

	public boolean CheckFinish() {
		for (int y = 0; y < MY; y++)
			for (int x = 0; x < MX; x++)
				if (aaData[y][x] > 0)
					return false;
		return true;
	}

	/**
	 * Maps each aaData value to its cell. A positive value gets bmpBox; zero or a negative value
	 * gets no bitmap. A magnitude above 1 shows n-1, in cr2 for positive cells and cr3 for
	 * negative ones.
	 */
	public void UpdateData() {
		for (int y = 0; y < MY; y++)
			for (int x = 0; x < MX; x++) {
				int n = Math.abs(aaData[y][x]);
				if (aaData[y][x] > 0) {
					aaPicBox[y][x].m_bmpArea = bmpBox;
					if (n == 1) {
						aaTxtBox[y][x].SetText("");
					} else {
						aaTxtBox[y][x].SetColor(cr2);
						aaTxtBox[y][x].SetInt(n - 1);
					}
				} else if (aaData[y][x] < 0) {
					aaPicBox[y][x].m_bmpArea = null;
					if (n == 1) {
						aaTxtBox[y][x].SetText("");
					} else {
						aaTxtBox[y][x].SetColor(cr3);
						aaTxtBox[y][x].SetInt(n - 1);
					}

				} else {
					aaPicBox[y][x].m_bmpArea = null;
					aaTxtBox[y][x].SetText("");
				}
			}

	}

	/**
	 * Applies a pending m_flagNext. It picks the duration for the new state and restarts
	 * m_ctimeFlag from 0 towards that duration, which Timer later checks. State 100 uses a very
	 * long duration and resets btnHelp. State 10000 also sets CGameMain.m_flagNext to 9999.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 10000000;
				btnHelp.SetFlag(0);
				break;
			case 200: // 还原数据
				m_timeFlag = 333;
				break;

			case 10000: // 完成，进入下一关吧。
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				btnHelp.SetFlag(2);
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Acts only when no change is pending and m_ctimeFlag has reached the full duration. States 1
	 * and 200 move to 100 (200 also redraws the board), and 10000 moves on to 10001.
	 */
	public void Timer() {
		if (m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag)
			return;
		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 200:
			m_flagNext = 100;
			UpdateData();
			break;
		case 10000:
			m_flagNext = 10001;
			break;
		default:
			break;
		}
	}

	@Override
	public void OnPaint(Point pt) {
		// While a drag is in progress, the floating piece follows the pointer minus the grab
		// offset.
		if (anSelect[0] >= 0) {
			picSelect.m_ptPos.set(CGV.msgPt.x - ptSpace.x,
					CGV.msgPt.y - ptSpace.y);
		}

		// Timer runs before UpdateFlag, so a state change it requests is applied in the same
		// frame, before the base class paints.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Input is ignored until the state machine leaves its initial non-positive state.
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, p1, p2);
		// Restore acts only if the board differs from the generated one. It then records the
		// original board as a new snapshot, so undo can go back to the board as it was before the
		// restore.
		if (CGV.IsMouseUp(btnRe)) {
			for (int y = 0; y < MY; y++)
				for (int x = 0; x < MX; x++) {
					if (aaData[y][x] != cData.aaData[y][x]) {
						CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
						SetData0();
						SaveData();
						UpdateData();
						return;
					}
				}
		}

		// Undo replaces the board with the previous snapshot and drops any drag in progress.
		if (CGV.IsMouseUp(btnPre)) {
			SetData0();
			LoadData(nowSave - 1);
			anSelect[0] = -1;
			UpdateData();
		} else if (m_flagMain == 100) {
			// Message 2 with no drag in progress starts a drag on the cell under the pointer.
			if (message == 2 && anSelect[0] < 0) // 点击。
			{
				for (int y = 0; y < MY; y++)
					for (int x = 0; x < MX; x++) {
						if (CGV.IsInRect2(pt.x, pt.y,
								aaPicBox[y][x].m_ptPos.x,
								aaPicBox[y][x].m_ptPos.y, space, space)) {
							// 有效的，直接拖动?
							if (Math.abs(aaData[y][x]) > 1) {
								CopyData(aaData2, aaData);
								int i;
								// Checks up, left, down and right in that order. The loop stops at
								// the first neighbour holding the opposite unit value (-1 next to
								// a positive cell, 1 next to a negative one). i reaches 4 only
								// when there is no such neighbour, meaning the count has nowhere
								// to go.
								for (i = 0; i < 4; i++) {
									// 判断连接性
									if (aaData[y][x] > 0) {
										if (i == 0 && y > 0
												&& aaData[y - 1][x] == -1)
											break;
										if (i == 1 && x > 0
												&& aaData[y][x - 1] == -1)
											break;
										if (i == 2 && y < MY - 1
												&& aaData[y + 1][x] == -1)
											break;
										if (i == 3 && x < MX - 1
												&& aaData[y][x + 1] == -1)
											break;
									} else {
										if (i == 0 && y > 0
												&& aaData[y - 1][x] == 1)
											break;
										if (i == 1 && x > 0
												&& aaData[y][x - 1] == 1)
											break;
										if (i == 2 && y < MY - 1
												&& aaData[y + 1][x] == 1)
											break;
										if (i == 3 && x < MX - 1
												&& aaData[y][x + 1] == 1)
											break;
									}
								}
								// No legal first step, so every neighbour that lies on the board
								// is flashed.
								if (i >= 4) {
									if (y > 0)
										aEffError[0].SetFlash(
												0,
												0,
												1000,
												bmpError,
												1.0f,
												aaPicBox[y - 1][x].m_ptPos.x,
												aaPicBox[y - 1][x].m_ptPos.y,
												aaPicBox[y - 1][x].m_ptPos.x,
												aaPicBox[y - 1][x].m_ptPos.y,
												0, 0xff, 0, 0, 1.33333f,
												1.33333f, 1.33333f,
												1.33333f);
									if (x > 0)
										aEffError[1].SetFlash(
												0,
												0,
												1000,
												bmpError,
												1.0f,
												aaPicBox[y][x - 1].m_ptPos.x,
												aaPicBox[y][x - 1].m_ptPos.y,
												aaPicBox[y][x - 1].m_ptPos.x,
												aaPicBox[y][x - 1].m_ptPos.y,
												0, 0xff, 0, 0, 1.33333f,
												1.33333f, 1.33333f,
												1.33333f);
									if (y < MY - 1)
										aEffError[2].SetFlash(
												0,
												0,
												1000,
												bmpError,
												1.0f,
												aaPicBox[y + 1][x].m_ptPos.x,
												aaPicBox[y + 1][x].m_ptPos.y,
												aaPicBox[y + 1][x].m_ptPos.x,
												aaPicBox[y + 1][x].m_ptPos.y,
												0, 0xff, 0, 0, 1.33333f,
												1.33333f, 1.33333f,
												1.33333f);
									if (x < MX - 1)
										aEffError[3].SetFlash(
												0,
												0,
												1000,
												bmpError,
												1.0f,
												aaPicBox[y][x + 1].m_ptPos.x,
												aaPicBox[y][x + 1].m_ptPos.y,
												aaPicBox[y][x + 1].m_ptPos.x,
												aaPicBox[y][x + 1].m_ptPos.y,
												0, 0xff, 0, 0, 1.33333f,
												1.33333f, 1.33333f,
												1.33333f);
								} else {
									// Starts the drag. The head value is stored twice: once to
									// carry and once to compare on release.
									anSelect[0] = x;
									anSelect[1] = y;
									anSelect[2] = aaData[y][x];
									anSelect[3] = anSelect[2];
									ptDown.set(CGV.msgPt.x,
											CGV.msgPt.y);
									ptSpace.set(CGV.msgPt.x
											- aaPicBox[y][x].m_ptPos.x,
											CGV.msgPt.y
													- aaPicBox[y][x].m_ptPos.y);

									aEffError[4].SetFlash(
											1,
											1000,
											800000000,
											bmpFocus,
											400000,
											aaPicBox[y][x].m_ptPos.x - 7,
											aaPicBox[y][x].m_ptPos.y - 7,
											aaPicBox[y][x].m_ptPos.x - 7,
											aaPicBox[y][x].m_ptPos.y - 7, 128,
											0xff, 0, 0, 1.34285f,
											1.34285f, 1.34285f, 1.34285f);
									// The floating piece matches the source (a box for a positive
									// cell, the background for a negative one) and is labelled
									// with the carried count.
									picSelect.m_bmpArea = (anSelect[2] > 0 ? bmpBox
											: bmpBack);
									txtSelect
											.SetColor(anSelect[2] > 0 ? cr2
													: cr3);
									txtSelect.SetInt(Math.abs(aaData[y][x]) - 1);
									// The source keeps only a unit of its own sign while the count
									// travels with the pointer; a later drop writes the remainder
									// back.
									aaData[y][x] = (anSelect[2] > 0 ? 1 : -1);
									UpdateData();
									picSelect.m_isShow = (true);
								}

							} else {
								// A cell of magnitude 0 or 1 carries no count, so clicking it only
								// flashes it.
								aEffError[0].SetFlash(0, 0, 1000, bmpError,
										1.0f, aaPicBox[y][x].m_ptPos.x,
										aaPicBox[y][x].m_ptPos.y,
										aaPicBox[y][x].m_ptPos.x,
										aaPicBox[y][x].m_ptPos.y, 0, 0xff, 0,
										0, 1.33333f, 1.33333f,
										1.33333f, 1.33333f);
							}
							// Setting y to MY also ends the outer loop, so only one cell handles
							// the click.
							y = MY;
							break;
						}
					}
			} else if (message == 1 && anSelect[0] >= 0) {
				ptCheck.set(CGV.msgPt.x - ptSpace.x,
						CGV.msgPt.y - ptSpace.y);
				for (int y = 0; y < MY; y++)
					for (int x = 0; x < MX; x++) {
						// The piece's centre, 40 pixels in from its top-left, decides which cell
						// it is over.
						if (CGV.IsInRect2(ptCheck.x + space / 2,
								ptCheck.y + space / 2, aaPicBox[y][x].m_ptPos.x,
								aaPicBox[y][x].m_ptPos.y, space, space)) { // 有效的，直接拖动?
							if (x != anSelect[0] || y != anSelect[1]) {
								// A cell more than one step from the head, for example after a
								// fast diagonal move, is ignored and the drag continues unchanged.
								if (Math.abs(x - anSelect[0])
										+ Math.abs(y - anSelect[1]) > 1)
									return;
								// A step is legal only into a unit cell of the opposite sign.
								if ((anSelect[2] < 0 && aaData[y][x] == 1)
										|| (anSelect[2] > 0 && aaData[y][x] == -1)) {
									anSelect[0] = x;
									anSelect[1] = y;
									// Each step moves the head and brings the carried value one
									// closer to zero. For example, -4 becomes -3, the entered cell
									// flips from 1 to -1, and the piece now shows 2.
									anSelect[2] = anSelect[2] > 0 ? anSelect[2] - 1
											: anSelect[2] + 1;
									aaData[y][x] = (anSelect[2] > 0 ? 1 : -1);
									txtSelect.SetInt(Math.abs(anSelect[2]) - 1);
									// If more remains to carry, the new head is checked with the
									// same four-direction test used on click.
									if (Math.abs(anSelect[2]) != 1) {
										int i;
										for (i = 0; i < 4; i++) {
											// 判断连接性
											if (aaData[y][x] > 0) {
												if (i == 0 && y > 0
														&& aaData[y - 1][x] == -1)
													break;
												if (i == 1 && x > 0
														&& aaData[y][x - 1] == -1)
													break;
												if (i == 2 && y < MY - 1
														&& aaData[y + 1][x] == -1)
													break;
												if (i == 3 && x < MX - 1
														&& aaData[y][x + 1] == -1)
													break;
											} else {
												if (i == 0 && y > 0
														&& aaData[y - 1][x] == 1)
													break;
												if (i == 1 && x > 0
														&& aaData[y][x - 1] == 1)
													break;
												if (i == 2 && y < MY - 1
														&& aaData[y + 1][x] == 1)
													break;
												if (i == 3 && x < MX - 1
														&& aaData[y][x + 1] == 1)
													break;
											}
										}
										// Dead end: the remainder is dropped on the head cell as a
										// new source, the drag ends and the move is saved.
										if (i >= 4) {
											aaData[anSelect[1]][anSelect[0]] = anSelect[2];
											SetData0();
											anSelect[0] = -1;
											SaveData();
										} else {
											// The step succeeded with more to carry, so the focus
											// square moves to the new head and the drag continues.
											aEffError[4].SetFlash(
													1,
													1000,
													800000000,
													bmpFocus,
													400000,
													aaPicBox[y][x].m_ptPos.x - 7,
													aaPicBox[y][x].m_ptPos.y - 7,
													aaPicBox[y][x].m_ptPos.x - 7,
													aaPicBox[y][x].m_ptPos.y - 7,
													128, 0xff, 0, 0,
													1.34285f, 1.34285f,
													1.34285f, 1.34285f);
										}
									} else {
										// The carried value has reached magnitude 1, so the move
										// is complete and the head cell already holds the unit.
										// This is the only place the win check runs.
										SetData0();
										anSelect[0] = -1;
										if (CheckFinish())
											m_flagNext = 10000;
										SaveData();
									}
									UpdateData();
								} else {
									// Illegal adjacent target: the head and the target flash, the
									// remaining count is dropped on the head cell, and the move is
									// saved.
									int sx = anSelect[0], sy = anSelect[1];
									SetData0();
									aEffError[0].SetFlash(0, 0, 1000, bmpError,
											1.0f, aaPicBox[sy][sx].m_ptPos.x,
											aaPicBox[sy][sx].m_ptPos.y,
											aaPicBox[sy][sx].m_ptPos.x,
											aaPicBox[sy][sx].m_ptPos.y, 0,
											0xff, 0, 0, 1.33333f,
											1.33333f, 1.33333f,
											1.33333f);
									aEffError[1].SetFlash(0, 0, 1000, bmpError,
											1.0f, aaPicBox[y][x].m_ptPos.x,
											aaPicBox[y][x].m_ptPos.y,
											aaPicBox[y][x].m_ptPos.x,
											aaPicBox[y][x].m_ptPos.y, 0, 0xff,
											0, 0, 1.33333f, 1.33333f,
											1.33333f, 1.33333f);
									aaData[anSelect[1]][anSelect[0]] = anSelect[2];
									anSelect[0] = -1;
									SaveData();
									UpdateData();
								}
							}
							y = MY;
							break;
						}
					}
			} else if (message == -1 && anSelect[0] >= 0) {
				// Message -1 ends a drag where it stands and puts the remainder back on the head
				// cell. A snapshot is saved only if at least one step changed the carried value.
				aaData[anSelect[1]][anSelect[0]] = anSelect[2];
				SetData0();
				anSelect[0] = -1;
				UpdateData();
				if (anSelect[2] != anSelect[3])
					SaveData();
			}
		}
	}

	// 规则演示。
	@Override
	void CreateRuleData() {
		// Hides the demo effects, restores the starting board and sets flagPaintRule to -1 with a
		// 2000-tick wait before the first move.
		super.CreateRuleData();
		for (int i = 0; i < aEffRule.length; i++)
			aEffRule[i].m_isShow = false;
		cntPaintRule = aaDPR.length;
		CGV.CopyIntArray2(aaDataRule, aaDataRule0, MYRule, MXRule);
		UpdateDataRule();
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}

	/**
	 * Each call first advances the demo whenever ctimePaintRule has run its full set time, then
	 * draws. flagPaintRule encodes the phase: i+2000 shows move i's start, i+1000 animates move i,
	 * plain i waits after a move, 100 pauses after the last move, 200 fades the starting board in,
	 * and -1 restarts.
	 */
	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		// Demo content is drawn 60 pixels above this panel's own position.
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y - 60);
		int x4 = 0, y4 = 0;
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
			// Leaving the start phase of move i. The cells the move touches are hidden so the
			// animation can draw them, and the animation gets 500 ticks per cell stepped into, for
			// example 2000 for row 0.
			if (flagPaintRule >= 2000) { // 2000退
				flagPaintRule %= 1000;
				int i = flagPaintRule;
				for (int y = 0; y < MYRule; y++)
					for (int x = 0; x < MXRule; x++) {
						if (aaDataRule2[y][x] == 1) {
							aaPicBoxRule[y][x].m_bmpArea = null;
							aaTxtBoxRule[y][x].SetText("");
						}
					}
				ctimePaintRule.Set(0, 500 * aaDPR[i][10]);
				flagPaintRule += 1000;
			} else if (flagPaintRule >= 1000) { // 1000进
				// Animation finished: the board computed for move i is shown and the focus parks
				// on the move's last waypoint.
				UpdateDataRule();
				flagPaintRule %= 1000;
				int i = flagPaintRule;
				// Entry 1 is the segment count k, so 2+2k and 3+2k index the final waypoint.
				int x = aaDPR[i][2 + aaDPR[i][1] * 2], y = aaDPR[i][3 + aaDPR[i][1] * 2];
				aEffRule[0].SetMove2(0, 0, 500, bmpFocus,
						aaPicBoxRule[y][x].m_ptPos.x - 7,
						aaPicBoxRule[y][x].m_ptPos.y - 7,
						aaPicBoxRule[y][x].m_ptPos.x - 7,
						aaPicBoxRule[y][x].m_ptPos.y - 7, 0xff, 0, 0, 0,
						1.34285f, 1.34285f, 1.34285f, 1.34285f);
				ctimePaintRule.Set(0, 500);
			} else if (flagPaintRule < cntPaintRule - 1) {
				flagPaintRule++;
				int i = flagPaintRule;
				int x = aaDPR[i][2], y = aaDPR[i][3];
				aEffRule[0].SetMove2(0, 0, 500, bmpFocus,
						aaPicBoxRule[y][x].m_ptPos.x - 7,
						aaPicBoxRule[y][x].m_ptPos.y - 7,
						aaPicBoxRule[y][x].m_ptPos.x - 7,
						aaPicBoxRule[y][x].m_ptPos.y - 7, 0x00, 0xff, 0, 0,
						1.34285f, 1.34285f, 1.34285f, 1.34285f);
				// 演示数据如何更新
				int cur = aaDPR[i][0];
				CGV.FillArrayInt2(aaDataRule2, 0, MYRule, MXRule);
				for (int k = 0; k < aaDPR[i][1]; k++) {
					int dx = aaDPR[i][2 + k * 2], dy = aaDPR[i][3 + k * 2];
					int sx = aaDPR[i][4 + k * 2], sy = aaDPR[i][5 + k * 2];
					// Segments are horizontal or vertical, so the summed signed difference is the
					// segment length; for example, (0,0) to (2,0) gives 2.
					int c1 = Math.abs(dx - sx + dy - sy);
					for (int c2 = 0; c2 < c1; c2++) {
						int cx = dx + (sx - dx) * c2 / c1;
						int cy = dy + (sy - dy) * c2 / c1;
						// Every cell of a segment except its end takes a unit of the source's
						// sign, and the carried value moves one towards zero per cell; a segment's
						// end is the next segment's start.
						aaDataRule[cy][cx] = (aaDPR[i][0] < 0 ? -1 : 1);
						aaDataRule2[cy][cx] = 1;
						if (aaDPR[i][0] < 0)
							cur++;
						else
							cur--;
					}
				}
				// The final waypoint gets what is left. Row 0 starts at -8, steps through 4 cells
				// and leaves -4 there, shown as 3.
				x = aaDPR[i][2 + aaDPR[i][1] * 2];
				y = aaDPR[i][3 + aaDPR[i][1] * 2];
				aaDataRule[y][x] = cur;
				aaDataRule2[y][x] = 1;
				ctimePaintRule.Set(0, 500);
				flagPaintRule += 2000;
			} else if (flagPaintRule < 100) {
				// After the last row, the finished board is held for 1500 ticks.
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			} else if (flagPaintRule < 200) {
				flagPaintRule = 200;
				// Only the data is reset here. The panel still shows the finished board while
				// phase 200 fades the starting board in over it.
				CGV.CopyIntArray2(aaDataRule, aaDataRule0, MYRule, MXRule);
				ctimePaintRule.Set(0, 1000);
			} else if (flagPaintRule < 300) {
				// Fade done: the starting board is shown and the loop returns to -1.
				UpdateDataRule();
				flagPaintRule = -1;
				ctimePaintRule.Set(0, 1000);
			}
		}

		if (flagPaintRule >= 2000) { // 2000退
			uiRule.OnPaint(ptShow);
		} else if (flagPaintRule >= 1000) {	//1000动画进行中。
			uiRule.OnPaint(ptShow);
			// c0 is how many cells the head has fully entered so far, and c1 is the time elapsed
			// within the current cell.
			int i = flagPaintRule % 1000, c0 = aaDPR[i][10] * ctimePaintRule
					.Get() / ctimePaintRule.GetSetTime(), c1 = ctimePaintRule
					.Get() % 500;
			int cur, dx = aaDPR[i][2], dy = aaDPR[i][3], sx, sy;
			// The piece's number drops halfway through each cell. For row 0 at the start, cur is
			// -9 and the label shows 7 (the source's own count); after 250 ticks cur is -8 and it
			// shows 6.
			if (c1 >= 250) {
				cur = (aaDPR[i][0] > 0) ? aaDPR[i][0] - c0 : aaDPR[i][0] + c0;
			} else {
				cur = (aaDPR[i][0] > 0) ? aaDPR[i][0] - c0 + 1 : aaDPR[i][0]
						+ c0 - 1;
			}
			int cn = 0, cx, cy;
			for (int k = 0; k < aaDPR[i][1]; k++) {
				dx = aaDPR[i][2 + k * 2];
				dy = aaDPR[i][3 + k * 2];
				sx = aaDPR[i][4 + k * 2];
				sy = aaDPR[i][5 + k * 2];
				int cLen = Math.abs(dx - sx + dy - sy);
				// Only the last segment includes its end point, so shared corners are visited once
				// and cn counts path cells from 0.
				for (int c2 = 0; c2 < (k < aaDPR[i][1] - 1 ? cLen : (cLen + 1)); c2++) {
					cx = dx + (sx - dx) * c2 / cLen; // 对齐。
					cy = dy + (sy - dy) * c2 / cLen; // 对齐。
					CUiEffect._m_mtx.reset();
					CUiEffect._m_mtx.setScale(space / 4, space / 4);
					CUiEffect._m_mtx.postTranslate(ptShow.x
							+ aaPicBoxRule[cy][cx].m_ptPos.x, ptShow.y
							+ aaPicBoxRule[cy][cx].m_ptPos.y);
					// Cells already passed: a positive move leaves boxes behind and a negative
					// move leaves cells empty. x4 and y4 track the last cell reached.
					if (cn <= c0) {
						if (aaDPR[i][0] > 0)
							CGV.cv.drawBitmap(bmpBox,
									CUiEffect._m_mtx, null);
						x4 = aaPicBoxRule[cy][cx].m_ptPos.x;
						y4 = aaPicBoxRule[cy][cx].m_ptPos.y;
					} else if (cn == c0 + 1) {
						// The cell being entered fades: a negative move erases its box and a
						// positive move fills it in.
						CUiEffect._m_pat.reset();
						if (aaDPR[i][0] < 0)
							CUiEffect._m_pat.setAlpha(0xff - (c1 * 0xff / 500));
						else
							CUiEffect._m_pat.setAlpha(c1 * 0xff / 500);
						CGV.cv.drawBitmap(bmpBox, CUiEffect._m_mtx,
								CUiEffect._m_pat);
						CUiEffect._m_mtx.reset();
						CUiEffect._m_mtx.setScale(space / 4, space / 4);
						// The piece glides from the last cell reached towards this one, in
						// proportion to c1 out of 500.
						x4 += ((aaPicBoxRule[cy][cx].m_ptPos.x - x4) * c1 / 500);
						y4 += ((aaPicBoxRule[cy][cx].m_ptPos.y - y4) * c1 / 500);
						CUiEffect._m_mtx.postTranslate(ptShow.x + x4, ptShow.y
								+ y4);
						CGV.cv
								.drawBitmap(aaDPR[i][0] > 0 ? bmpBox : bmpBack,
										CUiEffect._m_mtx, null);
						// The label shows the carried count and is skipped once that count reaches
						// 0.
						if (Math.abs(cur) - 2 > 0) {
							txtSelectRule.SetColor(aaDPR[i][0] > 0 ? cr2 : cr3);
							txtSelectRule.SetInt(Math.abs(cur) - 2);
							txtSelectRule.m_ptPos.x = x4 + 40;
							txtSelectRule.m_ptPos.y = y4 + 60;
							txtSelectRule.OnPaint(ptShow);
						}
					} else if (cn > c0 + 1) {
						// Cells not yet reached by a negative move still show their boxes, because
						// the start phase hid them from the panel.
						if (aaDPR[i][0] < 0)
							CGV.cv.drawBitmap(bmpBox,
									CUiEffect._m_mtx, null);
					}
					cn++;
				} // c2
			} // k
			// The focus square follows the moving piece. The method then returns, which skips the
			// other draw branches.
			CUiEffect._m_mtx.reset();
			CUiEffect._m_mtx.setScale(1.34285f, 1.34285f);
			CUiEffect._m_mtx.postTranslate(ptShow.x + x4 - 7, ptShow.y + y4
					- 7);
			CGV.cv.drawBitmap(bmpFocus, CUiEffect._m_mtx, null);
			return;
		} else if (flagPaintRule == 200) {
			uiRule.OnPaint(ptShow);
			// Alpha rises from 0 to 255 over the phase, fading in the boxes and numbers of the
			// starting board.
			int a = ctimePaintRule.Get() * 255 / ctimePaintRule.GetSetTime();
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(a);
			txtSelectRule.m_alpha = (a);
			for (int y = 0; y < MYRule; y++)
				for (int x = 0; x < MXRule; x++) {
					int n = Math.abs(aaDataRule[y][x]);
					if (aaDataRule[y][x] > 0) {
						CUiEffect._m_mtx.reset();
						CUiEffect._m_mtx.setScale(space / 4, space / 4);
						CUiEffect._m_mtx.postTranslate(ptShow.x
								+ aaPicBoxRule[y][x].m_ptPos.x, ptShow.y
								+ aaPicBoxRule[y][x].m_ptPos.y);
						CGV.cv.drawBitmap(bmpBox, CUiEffect._m_mtx,
								CUiEffect._m_pat);
						if (n > 1) {
							txtSelectRule.SetColor(cr2);
							txtSelectRule.SetInt(n - 1);
							txtSelectRule.m_ptPos.x = aaPicBoxRule[y][x].m_ptPos.x + 40;
							txtSelectRule.m_ptPos.y = aaPicBoxRule[y][x].m_ptPos.y + 60;
							txtSelectRule.OnPaint(ptShow);
						}
					} else if (aaDataRule[y][x] < 0) {
						if (n > 1) {
							txtSelectRule.SetColor(cr3);
							txtSelectRule.SetInt(n - 1);
							txtSelectRule.m_ptPos.x = aaPicBoxRule[y][x].m_ptPos.x + 40;
							txtSelectRule.m_ptPos.y = aaPicBoxRule[y][x].m_ptPos.y + 60;
							txtSelectRule.OnPaint(ptShow);
						}
					}
				}
		} else {
			uiRule.OnPaint(ptShow);
		}
	}

	/**
	 * Applies the same mapping as UpdateData to the demo board.
	 */
	void UpdateDataRule() {
		for (int y = 0; y < MYRule; y++)
			for (int x = 0; x < MXRule; x++) {
				int n = Math.abs(aaDataRule[y][x]);
				if (aaDataRule[y][x] > 0) {
					aaPicBoxRule[y][x].m_bmpArea = bmpBox;
					if (n == 1) {
						aaTxtBoxRule[y][x].SetText("");
					} else {
						aaTxtBoxRule[y][x].SetColor(cr2);
						aaTxtBoxRule[y][x].SetInt(n - 1);
					}
				} else if (aaDataRule[y][x] < 0) {
					aaPicBoxRule[y][x].m_bmpArea = null;
					if (n == 1) {
						aaTxtBoxRule[y][x].SetText("");
					} else {
						aaTxtBoxRule[y][x].SetColor(cr3);
						aaTxtBoxRule[y][x].SetInt(n - 1);
					}
				} else {
					aaPicBoxRule[y][x].m_bmpArea = null;
					aaTxtBoxRule[y][x].SetText("");
				}
			}
	}

	// 本关数据。
	public class CGameData019 extends RandHW {
		/**
		 * Board size, the minimum number of phase-one steps, and the number of runs for one
		 * generated level.
		 */
		int width, height, pathLength, boxCount;
		int[][] aaData = new int[MY][MX];
		int[][] aaData2 = new int[MY][MX];
		/**
		 * Shuffled before each step so directions are tried in random order.
		 */
		int[] dirOrder = new int[4]; // 方向顺序。

		public CGameData019() {
		}

		/**
		 * Stores the size and run count, sets the path length target (for 5 boxes, 25 minus
		 * Rand(5)) and calls _GetData until it accepts a board.
		 */
		public void GetData(int mx, int my, int cntBox) {
			width = mx;
			height = my;
			boxCount = cntBox;
			pathLength = cntBox * 5 - Rand(cntBox); // 总路程长
			// 清空数组。
			CGV.SetArray(dirOrder, 4, 0);
			int cntTry = 0;
			do {
				cntTry++;
			} while (!_GetData());
		}

		/**
		 * Builds a board by playing the puzzle backwards from the solved all-empty state, with two
		 * phases per round. Phase one grows negative runs: a head steps into empty cells, leaves a
		 * box behind and becomes more negative. Phase two grows positive runs: a head steps into
		 * boxes, leaves them empty and becomes more positive. It returns false on failure so
		 * GetData tries again.
		 */
		boolean _GetData() {
			int cVal = 0;
			// aaData starts solved (all -1). aaData2 counts how often phase one steps away from
			// each cell.
			CGV.FillArrayInt2(aaData, -1, height, width);
			CGV.FillArrayInt2(aaData2, 0, height, width);
			int cntRead = 0, cntMove = 0, cntMove2 = 0;
			// Caps new negative runs so room stays for positive ones. With 5 boxes, 5-2-1 = 2, so
			// a negative run may start only while fewer than 3 runs exist.
			int minWBox = boxCount - boxCount / 2 - 1;
			if (minWBox < 1)
				minWBox = 1;
			int cntErr = 0;
			do {
				int cr = 0, cBox = -2;
				// Up to 10 random picks to find a cell that can start or extend a negative run. A
				// run that moves resets cr to 0.
				while (cr < 10) {
					cr++;
					int bx, by;
					// Until the first run exists, the pick is offset by a quarter of each
					// dimension, which is 1 column and 2 rows on the 6x8 board.
					if (cntRead == 0) {
						bx = width / 4 + Rand(width / 2);
						by = height / 4 + Rand(height / 2);
					} else {
						bx = Rand(width);
						by = Rand(height);
					}
					// An empty cell starts a new run with value -1; an existing negative source
					// below -1 continues its own run.
					if (aaData[by][bx] == -1 && cntRead < boxCount - minWBox) {
						cVal = -1;
						cBox = cntRead;
					} else if (aaData[by][bx] < -1) {
						cVal = aaData[by][bx];
						cBox = -1;
					}
					if (cBox != -2) {
						// Attempts Rand(4)+1 steps and stops early when no neighbour is empty.
						int cnt = Rand(4) + 1, c = 0;
						while (c < cnt) {
							CGV.RandArray(dirOrder, 4, this);
							int k;
							for (k = 0; k < 4; k++) {
								int pox, poy;
								switch (dirOrder[k]) {
								case 0: // 上
									pox = bx;
									poy = by - 1;
									break;
								case 1: // 左
									pox = bx - 1;
									poy = by;
									break;
								case 2: // 下
									pox = bx;
									poy = by + 1;
									break;
								default:// 右
									pox = bx + 1;
									poy = by;
									break;
								}
								if (pox < 0 || pox >= width || poy < 0
										|| poy >= height || aaData[poy][pox] != -1)
									continue;
								// Reverses a player's negative step. The current cell becomes a
								// box and the neighbour takes the head one lower; for example, -1
								// leaves 1 behind and the neighbour becomes -2.
								cVal--;
								aaData2[by][bx]++;
								aaData[by][bx] = 1;
								aaData[poy][pox] = cVal;
								bx = pox;
								by = poy;
								c++;
								break;
							}
							if (k >= 4)
								break;
						} // c
						// A run that moved adds its steps to the count, and a new run also counts
						// towards boxCount.
						if (c != 0) {
							cntMove += c;
							if (cBox >= 0)
								cntRead++;
							cr = 0;
							break; // 可移动就继续玩。
						}
						cBox = -2; // 重新
					}
				} // cr
				// All 10 picks failed. Twenty such failures across both phases abandon this
				// attempt.
				if (cr != 0)
					cntErr++;
				cr = 0;
				cBox = -2;
				// Phase two uses the same scheme with Rand(3)+1 steps. A box starts a positive run
				// with value 1 while fewer than boxCount runs exist, and a source above 1 extends
				// its run.
				while (cr < 10) {
					cr++;
					int bx = Rand(width);
					int by = Rand(height);
					if (aaData[by][bx] == +1 && cntRead < boxCount) {
						cVal = 1;
						cBox = cntRead;
					} else if (aaData[by][bx] > 1) {
						cVal = aaData[by][bx];
						cBox = -1;
					}
					if (cBox != -2) {
						int cnt = Rand(3) + 1, c = 0;
						while (c < cnt) {
							CGV.RandArray(dirOrder, 4, this);
							int k;
							for (k = 0; k < 4; k++) {
								int pox, poy;
								switch (dirOrder[k]) {
								case 0: // 上
									pox = bx;
									poy = by - 1;
									break;
								case 1: // 左
									pox = bx - 1;
									poy = by;
									break;
								case 2: // 下
									pox = bx;
									poy = by + 1;
									break;
								default:// 右
									pox = bx + 1;
									poy = by;
									break;
								}
								if (pox < 0 || pox >= width || poy < 0
										|| poy >= height || aaData[poy][pox] != 1)
									continue;
								// Reverses a player's positive step. The head leaves an empty cell
								// and the neighbour box becomes one higher; for example, 1 leaves
								// -1 behind and the neighbour becomes 2.
								cVal++;
								aaData[by][bx] = -1;
								aaData[poy][pox] = cVal;
								bx = pox;
								by = poy;
								c++;
								break;
							}
							if (k >= 4)
								break;
						} // c
						if (c != 0) {
							cntMove2 += c;
							if (cBox >= 0)
								cntRead++;
							cr = 0;
							break; // 可移动就继续玩。
						}
						cBox = -2; // 重新
					}
				} // cr
				if (cr != 0)
					cntErr++;
				// Every run has started but phase two never moved, so the attempt is rejected.
				if (cntRead >= boxCount && cntMove2 == 0)
					return false;
				// Enough phase-one steps, at least boxCount phase-two steps and every run started,
				// so the board is checked next.
				if (cntMove >= pathLength && cntMove2 >= boxCount
						&& cntRead >= boxCount) {
					// 检查有效性.
					int cntBlock = 0;
					for (int y = 0; y < height; y++)
						for (int x = 0; x < width; x++) {
							// Cells that phase one stepped away from are numbered 0, 1, 2 and so
							// on in row order; every other cell becomes -1.
							if (aaData2[y][x] == 0)
								aaData2[y][x] = -1;
							else
								aaData2[y][x] = cntBlock++;
						}
					int cntErase = 1;
					// Floods outward from the cell numbered 0: any numbered cell next to a 0
					// becomes 0, repeated until a pass erases nothing. cntRead then holds the
					// numbered cells still unreached.
					while (cntErase > 0) {
						cntErase = 0;
						cntRead = 0; // 剩余。
						for (int y = 0; y < height; y++)
							for (int x = 0; x < width; x++) {
								if (aaData2[y][x] > 0) {
									cntRead++;
									if ((y > 0 && aaData2[y - 1][x] == 0)
											|| (x > 0 && aaData2[y][x - 1] == 0)
											|| (y < height - 1 && aaData2[y + 1][x] == 0)
											|| (x < width - 1 && aaData2[y][x + 1] == 0)) {
										aaData2[y][x] = 0;
										cntErase++;
									}
								}
							}
					}
					// The board is accepted only if every such cell is 4-connected to the first
					// one.
					return cntRead <= 0;
				}
			} while (cntErr < 20);
			return false;
		}
	}

}
