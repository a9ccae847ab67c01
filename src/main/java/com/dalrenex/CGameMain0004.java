/*
 * Runs a line-untangling puzzle on a grid of 7 columns by 9 rows. The player drags boxes between
 * cells until no line crosses another, and each line is drawn green when clear and red when it
 * crosses. CreateGameData seeds CGameData0004 from the mode and level, keeps a crossing-free
 * layout from GetData as the solution, then swaps boxes at random until enough crossings appear.
 * aaData (box id per cell, -1 when empty) and aaBox (links, crossing flags and cell per box) are
 * the shared state, and UpdateData resyncs them after each change before CGameBox paints. A
 * second, smaller board replays a fixed demo for the rules screen.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameMain0004 extends CGameMainBase {

    /**
     * Reseeded with mode * 10000000 + level in CreateGameData; GetData and the scramble that
     * follows draw from it in turn.
     */
    CGameData0004 cRand = new CGameData0004();

    /**
     * MX counts columns and MY rows; every grid array is indexed [row][column].
     */
    int MX = 7, MY = 9;
    /**
     * Cell size in pixels, used for picture positions, hit areas, line endpoints and the tile
     * scale.
     */
    int space = 68;
    /**
     * Only slots 7, 8 and 9 are filled here: the two focus flash images and the grey tile bitmap.
     */
    Bitmap[] aBmpMain = new Bitmap[10];
    // per box: [0] link count, [1..] linked box ids, [j + 20] crossing flag of link j, [40]/[41] position
    int[][] aaBox = new int[19][42];
    /**
     * Draws the lines of the main board.
     */
    CGameBox cBox = new CGameBox();
    CUiPic[][] aaPicBack = new CUiPic[MY][MX];
    CUiPic[][][] aaaPicBox = new CUiPic[MY][MX][2];
    CUiPic[][][] aaaPicColor = new CUiPic[MY][MX][2];
    /**
     * Box id per cell, or -1 for an empty cell.
     */
    int[][] aaData = new int[MY][MX];

    /**
     * Number of boxes in the current puzzle, set in CreateGameData.
     */
    int cntBox = 10;
    /**
     * Scratch layout: the baseline before a drag, or the player's layout while help shows the
     * solution.
     */
    int[][] aaData2 = new int[MY][MX];
    /**
     * Solved layout from GetData, taken before the scramble.
     */
    int[][] aaData0 = new int[MY][MX];
    /**
     * Ring of undo snapshots; nowSave counts saves without wrapping and minSave is the oldest one
     * still held.
     */
    int[][][] aaaSave = new int[100][MY][MX];
    int nowSave;
    int minSave;


    /**
     * Two picture layers of the box being dragged.
     */
    CUiPic[] aPicSelect = new CUiPic[2];
    /**
     * Slot 0 marks the drag origin and slot 1 the current target.
     */
    CUiEffect[] aEffFocus = new CUiEffect[2];


    int[] intBuffer = new int[4];
    int m_timePlayPre = -1;
    /**
     * True from a help button press until the next -1 message.
     */
    boolean isShowHelp = false;

    Point ptDown = new Point();
    /**
     * Offset of the touch from the grabbed tile's corner.
     */
    Point ptSpace = new Point();
    /**
     * Top-left corner of the dragged picture in screen coordinates.
     */
    Point ptCheck = new Point();
    /**
     * [0] and [1] are the origin column and row, [2] the dragged box id, [3] and [4] the current
     * target column and row; [0] below 0 means no drag.
     */
    int[] anSelect = new int[6];


    /**
     * Number of demo boxes to fly back, one per PaintRule step.
     */
    int cntPaintRule;

    CGameBoxRule cBoxRule = new CGameBoxRule();
    CGameData0004 cRandRule = new CGameData0004();
    /**
     * Per demo box: solved column and row in [0] and [1], scrambled column and row in [2] and [3].
     */
    int[][] aaPaintRuleData = new int[7][4];
    /**
     * The rules board has 6 columns and 5 rows.
     */
    int MXRule = 6, MYRule = 5;
    CUiPic[][] aaPicBackRule = new CUiPic[MYRule][MXRule];
    CUiPic[][][] aaaPicBoxRule = new CUiPic[MYRule][MXRule][2];
    CUiPic[][][] aaaPicColorRule = new CUiPic[MYRule][MXRule][2];
    int[][] aaDataRule = new int[MYRule][MXRule];
    int cntBoxRule = 10;
    int[][] aaData0Rule = new int[MYRule][MXRule];
    /**
     * Moving pictures for the demo: 0 to 4 are layer 0 and 5 to 9 layer 1.
     */
    CUiPic[] aPicSelectRule = new CUiPic[10];
    CUiEffect[] aEffFocusRule = new CUiEffect[2];
    /**
     * Same layout as aaBox, but [40] and [41] hold pixel offsets rather than cells.
     */
    int[][] aaBoxRule = new int[19][42];


    /**
     * Adds both boards' pictures in this order: back tiles, box layer 0, the line drawer, box
     * layer 1, then the drag pictures and focus effects. Only pictures are set up here; the board
     * data comes from CreateGameData and CreateRuleData.
     */
    public CGameMain0004() {
        super(R.drawable.back001, btnHelp, btnPre, 1);

        aBmpMain[7] = ImageHW.GetBmp(R.drawable.g004_003);
        aBmpMain[8] = ImageHW.GetBmp(R.drawable.g004_004);
        // A 4 by 4 bitmap filled with translucent grey; at scale (space - 4) / 4 = 16 it spans 64
        // of each cell's 68 pixels.
        aBmpMain[9] = ImageHW.CreateBmp(4, 4);
        ImageHW.FillBmp(aBmpMain[9], 0xb0404040);

        int i, j;
        for (j = 0; j < MY; j++) {
            for (i = 0; i < MX; i++) {
                aaPicBack[j][i] = new CUiPic(-1);
                aaPicBack[j][i].m_bmpArea = aBmpMain[9];
                aaPicBack[j][i].fScaledX = (space-4)/4;
                aaPicBack[j][i].fScaledY = (space-4)/4;
                // The tile sits 2 pixels inside the box pictures placed on the next lines.
                Add(aaPicBack[j][i], space * i+2+2, space * j + 80+2);

                aaaPicBox[j][i][0] = new CUiPic(R.drawable.g004_000);
                Add(aaaPicBox[j][i][0], space * i+2, space * j + 80);
            }
        }
        // The line drawer is added after box layer 0 and before box layer 1, at the first tile's
        // y.
        Add(cBox, 2, aaPicBack[0][0].m_ptPos.y);
        for (j = 0; j < MY; j++) {
            for (i = 0; i < MX; i++) {
                aaaPicBox[j][i][1] = new CUiPic(R.drawable.g004_001);
                Add(aaaPicBox[j][i][1], space * i+2, space * j + 80);
            }
        }
        // The drag pictures stay hidden until a drag starts.
        aPicSelect[0] = new CUiPic(R.drawable.g004_000);
        aPicSelect[1] = new CUiPic(R.drawable.g004_001);
        Add(aPicSelect[0], 0, 0);
        aPicSelect[0].m_isActive = false;
        aPicSelect[1].m_isActive = false;
        // Layer 1 is added inside layer 0 at offset 0,0, so OnPaint only moves aPicSelect[0].
        aPicSelect[0].Add(aPicSelect[1], 0, 0);
        aEffFocus[0] = new CUiEffect();
        aEffFocus[1] = new CUiEffect();
        aEffFocus[0].SetFlash(1, 0, 800000000, aBmpMain[7], 400000.0f, -6, -6, -6, -6, 0x80, 0xff, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
        aEffFocus[1].SetFlash(1, 0, 800000000, aBmpMain[8], 400000.0f, -6, -6, -6, -6, 0x80, 0xff, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);

        Add(aEffFocus[0], 0, 0);
        Add(aEffFocus[1], 0, 0);


        // The rules board is built like the main board, with its tiles offset to 36, 65 inside
        // uiRule.
        for (j = 0; j < MYRule; j++) {
            for (i = 0; i < MXRule; i++) {
                aaPicBackRule[j][i] = new CUiPic(-1);
                aaPicBackRule[j][i].m_bmpArea = aBmpMain[9];
                aaPicBackRule[j][i].fScaledX = (space-4)/4;
                aaPicBackRule[j][i].fScaledY = (space-4)/4;
                uiRule.Add(aaPicBackRule[j][i], space * i + 36+2, space * j + 65+2);

                aaaPicBoxRule[j][i][0] = new CUiPic(R.drawable.g004_000);
                uiRule.Add(aaaPicBoxRule[j][i][0], space * i + 36, space * j + 65);
            }
        }
        // Layer 0 of the moving pictures is added before cBoxRule, and layer 1 after it, matching
        // the box layers.
        for (j = 0; j < 5; j++) {
            aPicSelectRule[j] = new CUiPic(R.drawable.g004_000);
            aPicSelectRule[j + 5] = new CUiPic(R.drawable.g004_001);
            uiRule.Add(aPicSelectRule[j], 0, 0);
        }
        uiRule.Add(cBoxRule, 36, aaPicBackRule[0][0].m_ptPos.y);
        for (j = 0; j < MYRule; j++) {
            for (i = 0; i < MXRule; i++) {
                aaaPicBoxRule[j][i][1] = new CUiPic(R.drawable.g004_001);
                uiRule.Add(aaaPicBoxRule[j][i][1], space * i + 36, space * j + 65);
            }
        }
        for (j = 0; j < 5; j++) {
            uiRule.Add(aPicSelectRule[j + 5], 0, 0);
        }


        aEffFocusRule[0] = new CUiEffect();
        aEffFocusRule[1] = new CUiEffect();
        aEffFocusRule[0].SetFlash(1, 0, 800000000, aBmpMain[7], 400000.0f, -6, -6, -6, -6, 0x80, 0xff, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
        aEffFocusRule[1].SetFlash(1, 0, 800000000, aBmpMain[8], 400000.0f, -6, -6, -6, -6, 0x80, 0xff, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
        uiRule.Add(aEffFocusRule[0], 0, 0);
        uiRule.Add(aEffFocusRule[1], 0, 0);


    }

    /**
     * Hides both focus markers and the drag picture; drag steps and undo call it before they show
     * them again.
     */
    public void SetData0() {
        aEffFocus[0].m_isShow = false;
        aEffFocus[1].m_isShow = false;
        aPicSelect[0].m_isShow = false;
    }

    /**
     * Builds a new puzzle: generates a crossing-free layout, keeps it for help, scrambles it until
     * it crosses enough, then resets undo and drag state.
     */
    void CreateGameData() {
        int nSeed;
        super.CreateGameData();

        SetData0();
        nSeed = CGV.levelSelect;
        // Each mode and level pair gets its own seed, e.g. mode 1 level 3 gives 10000003.
        cRand.SetRandSeed(CGV.modeSelect * 10000000 + nSeed);

        // Mode 0 uses 5 boxes below level 5 and 6 from there on; other modes use mode + 6, e.g. 8
        // for mode 2.
        if (CGV.modeSelect == 0)
            cntBox = nSeed < 5 ? 5 : (CGV.modeSelect + 6);
        else cntBox = CGV.modeSelect + 6;

        int i, t, t2, n, x, y, x2, y2;
        while (true) {
            cRand.GetData(MX, MY, cntBox, aaData, aaBox);
            // A generated layout that already has crossings is rejected.
            if (UpdateData() > 0) continue;
            // Link counts cover both ends, so n >= cntBox * 2 requires at least cntBox lines.
            for (i = n = 0; i < cntBox; i++) n += aaBox[i][0];
            if (n < cntBox * 2) continue;
            CopyData(aaData0, aaData);
            // scramble the solved layout until enough lines cross
            for (t2 = 0; t2 < 10; t2++) {
                for (i = 0; i < cntBox; i++) {
                    x = aaBox[i][40];
                    y = aaBox[i][41];
                    x2 = cRand.Rand(MX);
                    y2 = cRand.Rand(MY);
                    // Drawing box i's own cell repeats the same box with a fresh draw.
                    if ((x == x2 && y == y2) || (aaData[y][x] < 0 && aaData[y2][x2] < 0)) {
                        i--;
                        continue;
                    }
                    // t is the box at i's cell, n the target's content; the two cells trade
                    // contents.
                    t = aaData[y][x];
                    n = aaData[y2][x2];
                    aaData[y][x] = aaData[y2][x2];
                    aaData[y2][x2] = t;
                    // A box at the target takes t's old cell; an empty target, -1, needs no
                    // position update.
                    if (n >= 0) {
                        aaBox[n][40] = x;
                        aaBox[n][41] = y;
                    }
                    aaBox[t][40] = x2;
                    aaBox[t][41] = y2;
                }
                // cntCross counts link ends, so two crossing lines add up to 4; scrambling stops
                // once the count exceeds cntBox.
                if (UpdateData() > cntBox) {
                    break;
                }
            }
            // After ten rounds below the threshold, the whole layout, links included, is generated
            // again.
            if (t2 >= 10) continue;
            break;
        }
        UpdateData();
        // nowSave -1 makes the first SaveData land on 0, equal to minSave, so the first snapshot
        // is the oldest.
        nowSave = -1;
        minSave = 0;
        anSelect[0] = -1;
        SaveData();
        btnHelp.SetMaxHelp(1, 1);
        isShowHelp = false;
    }


    /**
     * Copies all 19 by 42 entries, so positions, links and flags travel together.
     */
    public void CopyBox(int[][] aa, int[][] bb) {
        int i, j;
        for (i = 0; i < 19; i++)
            for (j = 0; j < 42; j++) aa[i][j] = bb[i][j];
    }

    /**
     * Copies MY by MX entries only, which fits the main board arrays and not the 6 by 5 rule
     * arrays.
     */
    public void CopyData(int[][] aa, int[][] bb) {
        int i, j;
        for (i = 0; i < MY; i++)
            for (j = 0; j < MX; j++) aa[i][j] = bb[i][j];
    }

    /**
     * Pushes aaData into a ring of 100 snapshots, so save 137 goes to slot 37. minSave is raised
     * once nowSave is more than 99 ahead. The undo button gets flag 2 at minSave and 0 otherwise.
     */
    public void SaveData() {
        int n;
        nowSave++;
        if (minSave < nowSave - 99) minSave = nowSave - 99;
        n = nowSave % 100;
        CopyData(aaaSave[n], aaData);
        btnPre.SetFlag(nowSave == minSave ? 2 : 0);
    }

    /**
     * Restores aaData from snapshot n, raised to minSave if lower; OnMessage runs UpdateData
     * afterwards to refresh positions and flags.
     */
    public void LoadData(int n) {
        if (n < minSave) n = minSave;
        nowSave = n;
        CopyData(aaData, aaaSave[nowSave % 100]);
        btnPre.SetFlag(nowSave == minSave ? 2 : 0);
    }

    /**
     * Resyncs box cells and picture visibility from aaData, then sets the crossing flag of each
     * link end and returns how many link ends cross some other link. Both ends of a line are
     * tested, so one crossing pair usually gives 4.
     */
    public int UpdateData() {
        int i, j, x, y;
        int cntCross = 0;


        for (i = 0; i < MY; i++) {
            for (j = 0; j < MX; j++) {
                // Each occupied cell writes its column and row into aaBox; empty cells hide both
                // box layers.
                if (aaData[i][j] >= 0) {
                    aaaPicBox[i][j][0].m_isShow = true;
                    aaaPicBox[i][j][1].m_isShow = true;
                    aaBox[aaData[i][j]][40] = j;
                    aaBox[aaData[i][j]][41] = i;
                } else {
                    aaaPicBox[i][j][0].m_isShow = false;
                    aaaPicBox[i][j][1].m_isShow = false;
                }
            }
        }
        // Each link in slots 1 to aaBox[i][0] is compared with every link of every box.
        for (i = 0; i < cntBox; i++)
            for (j = 1; j <= aaBox[i][0]; j++) {
                aaBox[i][j + 20] = 0;
                for (x = 0; x < cntBox; x++)
                    for (y = 1; y <= aaBox[x][0]; y++) {
                        // Skips comparing a link with itself, whether it is met at the same end or
                        // at its other end; links that only share a box are still tested.
                        if ((i == x && aaBox[i][j] == aaBox[x][y]) || (i == aaBox[x][y] && aaBox[i][j] == x)) continue;
                        // The flag is overwritten by each test, so it keeps 1 only because the
                        // loops stop at the first crossing.
                        aaBox[i][j + 20] = isABCross(aaBox[i][40], aaBox[i][41], aaBox[aaBox[i][j]][40], aaBox[aaBox[i][j]][41], aaBox[x][40], aaBox[x][41], aaBox[aaBox[x][y]][40], aaBox[aaBox[x][y]][41]) ? 1 : 0;
                        if (aaBox[i][j + 20] > 0) {
                            cntCross++;
                            // Setting x to cntBox before the break also ends the outer x loop, so
                            // each link end counts at most once.
                            x = cntBox;
                            break;
                        }
                    }

            }


        return cntCross;
    }


    /**
     * Tests whether segment A from (xAs, yAs) to (xAe, yAe) crosses segment B, returning false
     * when they only meet at an endpoint; collinear segments count only when their ranges overlap
     * by more than one point.
     */
    public boolean isABCross(int xAs, int yAs, int xAe, int yAe, int xBs, int yBs, int xBe, int yBe) {
        float fa, fb, fa2, fb2, x, y;
        int t;
        boolean z = false;
        // A diagonal A paired with an axis-aligned B swaps the two, so the last branch only sees
        // two diagonal segments and no slope below divides by zero.
        if ((xAs != xAe && yAs != yAe) && (yBs == yBe || xBs == xBe)) {
            t = xAs;
            xAs = xBs;
            xBs = t;
            t = xAe;
            xAe = xBe;
            xBe = t;
            t = yAs;
            yAs = yBs;
            yBs = t;
            t = yAe;
            yAe = yBe;
            yBe = t;
        }
        if (xAs == xAe) {
            x = xAs;
            if (xBs == xBe) {
                // Two vertical segments cross only on the same x with overlapping y ranges; ranges
                // that merely touch, like 0..2 and 2..5, lie on one side and give false.
                z = (xAs != xBs) ? false : !((yAs <= yBs && yAe <= yBs && yAs <= yBe && yAe <= yBe) || (yAs >= yBs && yAe >= yBs && yAs >= yBe && yAe >= yBe));
            } else {
                // B's y at A's x, from B's line y = fa2 * x + fb2; a horizontal B uses its own y
                // directly.
                if (yBs == yBe) y = yBs;
                else {
                    fa2 = (float) (yBe - yBs) / (xBe - xBs);
                    fb2 = yBs - xBs * fa2;
                    y = x * fa2 + fb2;
                }
                // The bounds are strict on both segments, so a line ending on the other does not
                // count; A (2,0)-(2,4) and B (0,2)-(4,2) meet at (2,2), inside both, so the result
                // is true.
                z = ((yAs < y && y < yAe) || ((yAs > y && y > yAe))) &&
                        (((xBs < x && x < xBe) || ((xBs > x && x > xBe))));
            }
        } else if (yAs == yAe) {
            y = yAs;
            if (yBs == yBe) {
                // Same overlap rule as for two vertical segments, on the x ranges.
                z = (yAs != yBs) ? false : !((xAs <= xBs && xAe <= xBs && xAs <= xBe && xAe <= xBe) || (xAs >= xBs && xAe >= xBs && xAs >= xBe && xAe >= xBe));
            } else {
                if (xBs == xBe) x = xBs;
                else {
                    // x is solved from y as x = fa2 * y + fb2, with fa2 = dx / dy, which is
                    // defined because B is not horizontal here.
                    fa2 = (float) (xBe - xBs) / (yBe - yBs);
                    fb2 = xBs - yBs * fa2;
                    x = y * fa2 + fb2;
                }
                z = ((xAs < x && x < xAe) || ((xAs > x && x > xAe))) &&
                        (((yBs < y && y < yBe) || ((yBs > y && y > yBe))));

            }
        } else {
            // Both segments are diagonal here, and each line is written as y = fa * x + fb.
            fa = (float) (yAe - yAs) / (xAe - xAs);
            fb = yAs - xAs * fa;
            fa2 = (float) (yBe - yBs) / (xBe - xBs);
            fb2 = yBs - xBs * fa2;
            // Slopes within 0.00001 count as parallel; only equal intercepts can overlap, and then
            // the x ranges decide as in the axis cases.
            if (Math.abs(fa - fa2) < 0.00001) {
                z = (Math.abs(fb - fb2) < 0.00001) ?
                        !((xAs <= xBs && xAe <= xBs && xAs <= xBe && xAe <= xBe) || (xAs >= xBs && xAe >= xBs && xAs >= xBe && xAe >= xBe)) : false;
            } else {
                // For A (0,0)-(4,4), fa is 1 and fb 0; for B (0,4)-(4,0), fa2 is -1 and fb2 4; x =
                // (0 - 4) / (-1 - 1) = 2 and y = 2, strictly inside both x ranges, so true.
                x = (fb - fb2) / (fa2 - fa);
                y = x * fa + fb;
                // Values within 0.0001 of an endpoint coordinate are snapped to it, so float error
                // does not hide a meeting at an endpoint, which the chain below rejects.
                if (Math.abs(x - xAs) < 0.0001) x = xAs;
                if (Math.abs(x - xAe) < 0.0001) x = xAe;
                if (Math.abs(x - xBs) < 0.0001) x = xBs;
                if (Math.abs(x - xBe) < 0.0001) x = xBe;
                if (Math.abs(y - yAs) < 0.0001) y = yAs;
                if (Math.abs(y - yAe) < 0.0001) y = yAe;
                if (Math.abs(y - yBs) < 0.0001) y = yBs;
                if (Math.abs(y - yBe) < 0.0001) y = yBe;
                // Testing only x suffices because the point lies on both lines, and on a
                // non-vertical line, inside the x range means inside the segment.
                z = (x == xAs && y == yAs) ? false : (
                        (x == xAe && y == yAe) ? false : (
                                (x == xBs && y == yBs) ? false : (
                                        (x == xBe && y == yBe) ? false :
                                                ((x < xAs && x > xAe) && ((x < xBs && x > xBe) || (x > xBs && x < xBe))) ? true :
                                                        ((x > xAs && x < xAe) && ((x < xBs && x > xBe) || (x > xBs && x < xBe))))));


            }
        }
        return z;
    }

    /**
     * Applies a pending state change: m_flagMain takes m_flagNext and m_ctimeFlag restarts with
     * that state's length: 100 for state 1, 10000000 for state 100, 333 for state 200 and 100 for
     * state 10000.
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
                    break;
                case 200:
                    m_timeFlag = 333;
                    break;
                case 10000:
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 9999;
                    break;
            }
            m_ctimeFlag.Set(0, m_timeFlag);
        }
    }

    /**
     * Advances the state when its timer reaches the length set in UpdateFlag: 1 and 200 go to 100,
     * and 10000 goes to 10001; leaving 200 also recomputes crossings.
     */
    public void Timer() {
        int timeNow;
        // Nothing runs while a change is pending, so an old state's timer is never read after
        // m_flagNext has moved on.
        if (m_flagMain != m_flagNext) return;

        timeNow = m_ctimeFlag.Get();


        if (timeNow == m_timeFlag) {
            switch (m_flagMain) {
                case 1:
                    m_flagNext = 100;
                    break;
                case 100:
                    break;
                case 200:
                    m_flagNext = 100;
                    UpdateData();
                    break;
                case 10000:
                    m_flagNext = 10001;
                    break;
            }
        }
    }


    public void OnPaint(Point pt) {


        // While a drag is active, the drag picture follows the pointer minus ptSpace, which keeps
        // the grab point under the finger.
        if (anSelect[0] >= 0) {
            aPicSelect[0].m_isShow = true;
            aPicSelect[0].m_ptPos.set(CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
        }

        // Timer runs before UpdateFlag, so a state it picks takes effect, with its timer
        // restarted, in the same frame.
        Timer();
        UpdateFlag();


        super.OnPaint(pt);
    }

    /**
     * Handles input: message 2 starts a drag on an occupied cell, 1 moves it and -1 drops it. Help
     * and undo are checked first, and drags only work in state 100 while help is hidden.
     */
    public void OnMessage(Point pt, int message, int arg1, int arg2) {
        // Input is ignored until the state is positive.
        if (m_flagMain <= 0) return;
        super.OnMessage(pt, message, arg1, arg2);
        int i, j;
        int x, y;
        boolean isShowHelpPre = isShowHelp;
        // A -1 message ends help, so the solution only shows from a help press until the next -1.
        if (message == -1)
            isShowHelp = false;
        // aaData2 keeps the player's layout while aaData shows the solved one from aaData0.
        if (CGV.IsMouseDown(btnHelp)) {
            isShowHelp = true;
            CopyData(aaData2, aaData);
            CopyData(aaData, aaData0);
            UpdateData();
        }
        // When help has just ended the saved layout comes back, and the else chain skips undo and
        // drag handling for this message.
        if (isShowHelpPre && !isShowHelp) {
            CopyData(aaData, aaData2);
            UpdateData();
        } else if (CGV.IsMouseUp(btnPre)) {
            SetData0();
            LoadData(nowSave - 1);
            anSelect[0] = -1;
            UpdateData();
        } else if (!isShowHelp) {
            if (m_flagMain == 100) {
                if (message == 2 && anSelect[0] < 0) {
                    // Here x walks rows and y walks columns.
                    for (x = 0; x < MY; x++)
                        for (y = 0; y < MX; y++) {
                            if (aaData[x][y] < 0) continue;
                            // The hit area is the whole 68-pixel cell, starting 2 pixels before
                            // the tile.
                            if (CGV.IsInRect2(pt.x, pt.y, aaPicBack[x][y].m_ptPos.x - 2, aaPicBack[x][y].m_ptPos.y - 2, space, space)) {
                                j = y;
                                i = x;
                                // Each move step and the drop rebuild from this baseline, so only
                                // one swap is applied at a time.
                                CopyData(aaData2, aaData);
                                anSelect[0] = j;
                                anSelect[1] = i;
                                anSelect[2] = aaData[i][j];
                                anSelect[3] = j;
                                anSelect[4] = i;
                                ptDown.set(CGV.msgPt.x, CGV.msgPt.y);
                                ptSpace.set(CGV.msgPt.x - aaPicBack[i][j].m_ptPos.x, CGV.msgPt.y - aaPicBack[i][j].m_ptPos.y);
                                aEffFocus[0].m_isShow = true;
                                aEffFocus[0].m_ptPos.set(aaPicBack[i][j].m_ptPos.x - 2, aaPicBack[i][j].m_ptPos.y - 2);

                                x = MY;
                                break;
                            }
                        }
                } else if (message == 1 && anSelect[0] >= 0) {
                    // The center of the dragged picture, ptCheck plus half a cell, picks the
                    // target; outside the grid the last target stays.
                    ptCheck.set(CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
                    FOUNDSELECT:
                    for (x = 0; x < MY; x++)
                        for (y = 0; y < MX; y++) {
                            if (CGV.IsInRect2(ptCheck.x + space / 2, ptCheck.y + space / 2, aaPicBack[x][y].m_ptPos.x - 2, aaPicBack[x][y].m_ptPos.y - 2, space, space)) {

                                j = y;
                                i = x;
                                // Only a change of target rebuilds the preview: restore the
                                // baseline, then swap origin and target, so the origin gets the
                                // target's box or -1.
                                if (anSelect[3] != j || anSelect[4] != i) {
                                    SetData0();
                                    CopyData(aaData, aaData2);
                                    aaData[anSelect[1]][anSelect[0]] = aaData[i][j];
                                    aaData[i][j] = anSelect[2];
                                    anSelect[3] = j;
                                    anSelect[4] = i;
                                    UpdateData();
                                    aEffFocus[0].m_isShow = true;
                                    aEffFocus[0].m_ptPos.set(aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x - 2, aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y - 2);
                                    // The second marker shows only when the target differs from
                                    // the origin.
                                    if (anSelect[3] != anSelect[0] || anSelect[4] != anSelect[1]) {
                                        aEffFocus[1].m_isShow = true;
                                        aEffFocus[1].m_ptPos.set(aaPicBack[i][j].m_ptPos.x - 2, aaPicBack[i][j].m_ptPos.y - 2);
                                    }
                                }
                                x = MY;
                                break FOUNDSELECT;
                            }
                        }
                } else if (message == -1 && anSelect[0] >= 0) {
                    // The drop rebuilds from the baseline too; dropping on the origin leaves the
                    // layout as it was and saves no snapshot.
                    SetData0();
                    CopyData(aaData, aaData2);
                    j = anSelect[3];
                    i = anSelect[4];
                    if (anSelect[3] != anSelect[0] || anSelect[4] != anSelect[1]) {
                        CopyData(aaData, aaData2);
                        aaData[anSelect[1]][anSelect[0]] = aaData[i][j];
                        aaData[i][j] = anSelect[2];
                        SaveData();
                    }
                    // With no crossing left the state moves to 10000, which UpdateFlag applies on
                    // the next paint.
                    if (UpdateData() == 0) m_flagNext = 10000;
                    anSelect[0] = -1;
                }
            }
        }
    }


    /**
     * Builds the fixed rules demo: five boxes on the 6 by 5 board from seed 2253134, then each box
     * moved to an empty cell, with the moves kept in aaPaintRuleData for PaintRule to replay.
     */
    void CreateRuleData() {
        super.CreateRuleData();
        aEffFocusRule[0].m_isShow = false;
        aEffFocusRule[1].m_isShow = false;
        for (int i = 0; i < 5; i++) {
            aPicSelectRule[i].m_isShow = false;
            aPicSelectRule[i + 5].m_isShow = false;
        }

        cRandRule.SetRandSeed(2253134);
        int i;
        int x, x2, y, y2;
        cntBoxRule = 5;
        cRandRule.GetData(MXRule, MYRule, cntBoxRule, aaDataRule, aaBoxRule);
        CGV.CopyIntArray2(aaData0Rule, aaDataRule, MYRule, MXRule);

        // move every box of the demo to a free cell
        for (i = 0; i < cntBoxRule; i++) {
            x = aaBoxRule[i][40];
            y = aaBoxRule[i][41];
            x2 = cRandRule.Rand(MXRule);
            x2 = cRandRule.Rand(MXRule);
            y2 = cRandRule.Rand(MYRule);
            // Drawing the box's own cell or an occupied one repeats the same i; cells freed by
            // earlier moves count as empty.
            if ((x == x2 && y == y2) || aaDataRule[y2][x2] >= 0) {
                i--;
                continue;
            }
            // PaintRule replays each move in both directions from these four values.
            aaPaintRuleData[i][0] = x;
            aaPaintRuleData[i][1] = y;
            aaPaintRuleData[i][2] = x2;
            aaPaintRuleData[i][3] = y2;
            aaDataRule[y][x] = -1;
            aaDataRule[y2][x2] = i;
            aaBoxRule[i][40] = x2;
            aaBoxRule[i][41] = y2;
        }
        UpdateDataRule(true);


        // flagPaintRule -1 with a 2000 timer makes the demo wait before the first box flies back.
        cntPaintRule = cntBoxRule;
        flagPaintRule = -1;
        ctimePaintRule.Set(0, 2000);

    }

    /**
     * Drives the demo with flagPaintRule, advanced whenever ctimePaintRule reaches its set time.
     * Values 0 to cntPaintRule - 1 count boxes returned so far, and 1000 is added while one flies;
     * 100 pauses on the solved board, 200 slides all boxes back out, and then the value resets to
     * -1. Between expiries only the two moving phases update positions.
     */
    void PaintRule(Point pt) {
        uiRule.OnPaintPre();
        // The board is drawn 60 pixels above this object's position.
        Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y - 60);
        if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
            // A flight has ended: box i is written back to its solved cell, the scrambled cell is
            // cleared and the moving pictures hide before a 500 pause.
            if (flagPaintRule >= 1000) {
                flagPaintRule %= 1000;
                // Boxes return in reverse order: with 5 boxes, counts 0 to 4 give i = 4, 3, 2, 1,
                // 0.
                int i = cntPaintRule - flagPaintRule - 1;
                int x = aaPaintRuleData[i][0];
                int y = aaPaintRuleData[i][1];
                int x2 = aaPaintRuleData[i][2];
                int y2 = aaPaintRuleData[i][3];
                aaDataRule[y][x] = i;
                aaDataRule[y2][x2] = -1;
                aPicSelectRule[0].m_isShow = false;
                aPicSelectRule[5].m_isShow = false;
                UpdateDataRule(true);
                ctimePaintRule.Set(0, 500);
            } else if (flagPaintRule < cntPaintRule - 1) {
                flagPaintRule++;
                int i = cntPaintRule - flagPaintRule - 1;
                int x = aaPaintRuleData[i][0];
                int y = aaPaintRuleData[i][1];
                int x2 = aaPaintRuleData[i][2];
                int y2 = aaPaintRuleData[i][3];
                // The box's own pictures hide and the moving pictures take its place at the
                // scrambled cell.
                aaaPicBoxRule[y2][x2][0].m_isShow = false;
                aaaPicBoxRule[y2][x2][1].m_isShow = false;
                aPicSelectRule[0].m_ptPos.set(aaPicBackRule[y2][x2].m_ptPos.x, aaPicBackRule[y2][x2].m_ptPos.y);
                aPicSelectRule[0].m_isShow = true;
                aPicSelectRule[5].m_ptPos.set(aaPicBackRule[y2][x2].m_ptPos.x, aaPicBackRule[y2][x2].m_ptPos.y);
                aPicSelectRule[5].m_isShow = true;
                // Flight time is 5 times the pixel distance. From x 36 to 172 on one row, that is
                // 136, so 680.
                int n = (int) Math.pow((aaaPicBoxRule[y][x][0].m_ptPos.y - aaaPicBoxRule[y2][x2][0].m_ptPos.y) * (aaaPicBoxRule[y][x][0].m_ptPos.y - aaaPicBoxRule[y2][x2][0].m_ptPos.y)
                        + (aaaPicBoxRule[y][x][0].m_ptPos.x - aaaPicBoxRule[y2][x2][0].m_ptPos.x) * (aaaPicBoxRule[y][x][0].m_ptPos.x - aaaPicBoxRule[y2][x2][0].m_ptPos.x), 0.5);
                ctimePaintRule.Set(0, n * 5);
                // Adding 1000 marks a flight while keeping the count in flagPaintRule % 1000.
                flagPaintRule += 1000;


            } else if (flagPaintRule < 100) {
                // All boxes are home, so the solved board is held for 1500.
                flagPaintRule = 100;
                ctimePaintRule.Set(0, 1500);
            } else if (flagPaintRule < 200) {
                flagPaintRule = 200;
                // The moving pictures replace every box at its solved cell before sliding out over
                // 1000.
                for (int i = 0; i < cntBoxRule; i++) {
                    int x2 = aaPaintRuleData[i][0];
                    int y2 = aaPaintRuleData[i][1];
                    aaaPicBoxRule[y2][x2][0].m_isShow = false;
                    aaaPicBoxRule[y2][x2][1].m_isShow = false;
                    aPicSelectRule[i].m_ptPos.set(aaPicBackRule[y2][x2].m_ptPos.x, aaPicBackRule[y2][x2].m_ptPos.y);
                    aPicSelectRule[i + 5].m_ptPos.set(aaPicBackRule[y2][x2].m_ptPos.x, aaPicBackRule[y2][x2].m_ptPos.y);
                    aPicSelectRule[i].m_isShow = true;
                    aPicSelectRule[i + 5].m_isShow = true;
                }
                ctimePaintRule.Set(0, 1000);
            } else if (flagPaintRule < 300) {
                // The slide is over: the data take the scrambled cells again and the loop restarts
                // from -1 after 1000.
                for (int i = 0; i < cntBoxRule; i++) {
                    int x = aaPaintRuleData[i][0];
                    int y = aaPaintRuleData[i][1];
                    int x2 = aaPaintRuleData[i][2];
                    int y2 = aaPaintRuleData[i][3];
                    aaDataRule[y][x] = -1;
                    aaDataRule[y2][x2] = i;
                    aPicSelectRule[i].m_isShow = false;
                    aPicSelectRule[i + 5].m_isShow = false;
                }
                UpdateDataRule(true);
                flagPaintRule = -1;
                ctimePaintRule.Set(0, 1000);
            }
        } else {
            if (flagPaintRule >= 1000) {
                int i = cntPaintRule - (flagPaintRule % 1000) - 1;
                int x = aaPaintRuleData[i][0];
                int y = aaPaintRuleData[i][1];
                int x2 = aaPaintRuleData[i][2];
                int y2 = aaPaintRuleData[i][3];

                // The position runs from the scrambled cell at elapsed 0 to the solved cell at the
                // full time, in board pixels; halfway from pixel 136 to 0 gives 68.
                aaBoxRule[i][40] = space * x2 + (space * x - space * x2) * ctimePaintRule.Get() / ctimePaintRule.GetSetTime();
                aaBoxRule[i][41] = space * y2 + (space * y - space * y2) * ctimePaintRule.Get() / ctimePaintRule.GetSetTime();
                // The pictures add the board offset 36, 65 used by the rule tiles.
                aPicSelectRule[0].m_ptPos.set(aaBoxRule[i][40] + 36, aaBoxRule[i][41] + 65);
                aPicSelectRule[5].m_ptPos.set(aaBoxRule[i][40] + 36, aaBoxRule[i][41] + 65);


                // false keeps the animated pixel positions, so the line colors follow the box
                // mid-flight.
                UpdateDataRule(false);
            } else if (flagPaintRule == 200) {
                // Opposite direction: every box slides at once from its solved cell toward its
                // scrambled one.
                for (int i = 0; i < cntBoxRule; i++) {
                    int x = aaPaintRuleData[i][0];
                    int y = aaPaintRuleData[i][1];
                    int x2 = aaPaintRuleData[i][2];
                    int y2 = aaPaintRuleData[i][3];
                    aaBoxRule[i][40] = space * x + (space * x2 - space * x) * ctimePaintRule.Get() / ctimePaintRule.GetSetTime();
                    aaBoxRule[i][41] = space * y + (space * y2 - space * y) * ctimePaintRule.Get() / ctimePaintRule.GetSetTime();
                    aPicSelectRule[i].m_ptPos.set(aaBoxRule[i][40] + 36, aaBoxRule[i][41] + 65);
                    aPicSelectRule[i + 5].m_ptPos.set(aaBoxRule[i][40] + 36, aaBoxRule[i][41] + 65);
                }
                UpdateDataRule(false);
            }
        }

        uiRule.OnPaint(ptShow);
    }

    /**
     * Computes the same crossing count as UpdateData for the rules board; positions are pixels and
     * are only taken from the cells when NeedReSetPos is true.
     */
    public int UpdateDataRule(boolean NeedReSetPos) {
        int i, j, x, y;
        int cntCross = 0;
        // rule boxes keep pixel positions so they can be animated
        if (NeedReSetPos)
            for (i = 0; i < MYRule; i++) {
                for (j = 0; j < MXRule; j++) {
                    if (aaDataRule[i][j] >= 0) {
                        aaaPicBoxRule[i][j][0].m_isShow = true;
                        aaaPicBoxRule[i][j][1].m_isShow = true;
                        aaBoxRule[aaDataRule[i][j]][40] = space * j;
                        aaBoxRule[aaDataRule[i][j]][41] = space * i;
                    } else {
                        aaaPicBoxRule[i][j][0].m_isShow = false;
                        aaaPicBoxRule[i][j][1].m_isShow = false;
                    }
                }
            }
        for (i = 0; i < cntBoxRule; i++)
            for (j = 1; j <= aaBoxRule[i][0]; j++) {

                aaBoxRule[i][j + 20] = 0;
                for (x = 0; x < cntBoxRule; x++)
                    for (y = 1; y <= aaBoxRule[x][0]; y++) {
                        if ((i == x && aaBoxRule[i][j] == aaBoxRule[x][y]) || (i == aaBoxRule[x][y] && aaBoxRule[i][j] == x)) continue;
                        aaBoxRule[i][j + 20] = isABCross(aaBoxRule[i][40], aaBoxRule[i][41], aaBoxRule[aaBoxRule[i][j]][40], aaBoxRule[aaBoxRule[i][j]][41], aaBoxRule[x][40], aaBoxRule[x][41], aaBoxRule[aaBoxRule[x][y]][40], aaBoxRule[aaBoxRule[x][y]][41]) ? 1 : 0;
                        if (aaBoxRule[i][j + 20] > 0) {
                            cntCross++;
                            x = cntBoxRule;
                            break;
                        }
                    }
            }
        return cntCross;
    }




    /**
     * Random generator that builds a crossing-free puzzle: box cells first, then the links.
     */
    public class CGameData0004 extends RandHW {
        /**
         * Order in which the first linking phase tries partners; it is reshuffled for each box.
         */
        int[] shuffleOrder = new int[19];
        /**
         * Link table saved after each box that reached its degree, so a failing box can start
         * over.
         */
        int[][] aaBoxBackup = new int[19][42];

        public CGameData0004() {
        }

        /**
         * Fills aaDataOut (Y rows by X columns) with box ids or -1, and aaBoxOut with cells and
         * links. Placement runs first, then up to 5 linking passes; if no pass links every box,
         * placement starts over. Last, every remaining link that crosses nothing is added in box
         * order.
         */
        public void GetData(int X, int Y, int cntBox, int[][] aaDataOut, int[][] aaBoxOut) {
            int i, j, k, m, t, n, p;
            int x, y;
            CGV.SetArray(shuffleOrder, cntBox, 0);

            while (true) {
                // place boxes on free cells with no neighbours, at most two per row and column
                CGV.FillArrayInt2(aaDataOut, -1, Y, X);
                for (i = n = 0; i < cntBox; i++)
                    while (true) {
                        x = Rand(X);
                        y = Rand(Y);
                        if (aaDataOut[y][x] >= 0) continue;
                        if ((y > 0 && aaDataOut[y - 1][x] >= 0)
                                || (x > 0 && aaDataOut[y][x - 1] >= 0)
                                || (y < Y - 1 && aaDataOut[y + 1][x] >= 0)
                                || (x < X - 1 && aaDataOut[y][x + 1] >= 0))
                            continue;
                        // The column and row limits count only boxes placed earlier in this
                        // attempt.
                        for (j = t = 0; j < i; j++) if (aaBoxOut[j][40] == x) t++;
                        if (t >= 2) continue;
                        for (j = t = 0; j < i; j++) if (aaBoxOut[j][41] == y) t++;
                        if (t >= 2) continue;
                        aaDataOut[y][x] = i;
                        aaBoxOut[i][40] = x;
                        aaBoxOut[i][41] = y;
                        break;
                    }

                // link boxes with lines that do not cross
                p = 0;
                while (p < 5) {
                    p++;
                    // Each pass clears slots 1 to 39, covering link ids and crossing flags but
                    // keeping positions in 40 and 41.
                    for (i = 0; i < cntBox; i++) {
                        aaBoxOut[i][0] = 0;
                        for (j = 1; j < 40; j++) aaBoxOut[i][j] = -1;
                    }
                    CopyBox(aaBoxBackup, aaBoxOut);
                    for (i = n = 0; i < cntBox; i++) {
                        // a is the degree box i aims for, at least 2, e.g. up to 5 for 8 boxes.
                        int a = Rand(cntBox / 2) + 2;
                        // A box whose earlier links already reach a needs no more.
                        if (aaBoxOut[i][0] + 1 > a) continue;
                        CGV.RandArray(shuffleOrder, cntBox, this);
                        // j is the next free slot and k walks shuffleOrder; each rejected
                        // candidate undoes j++ with j--, so the same slot is tried with the next
                        // k.
                        for (j = aaBoxOut[i][0] + 1, k = 0; j <= a && k < cntBox; k++, j++) {
                            t = shuffleOrder[k];
                            if (i == t) {
                                j--;
                                continue;
                            }
                            // m reaching j - 1 means t is not a partner yet.
                            for (m = 0; m < j - 1; m++) if (aaBoxOut[i][m + 1] == t) break;
                            if (m >= j - 1) {
                                boolean ok = true;
                                // Only links with a lower end before i are tested, each once from
                                // that end thanks to the aaBoxOut[x][y] < x skip.
                                for (x = 0; ok && x < i; x++) {
                                    for (y = 1; y <= aaBoxOut[x][0]; y++) {
                                        if (aaBoxOut[x][y] < x) continue;
                                        ok = !isABCross(aaBoxOut[i][40], aaBoxOut[i][41], aaBoxOut[t][40], aaBoxOut[t][41],
                                                aaBoxOut[x][40], aaBoxOut[x][41], aaBoxOut[aaBoxOut[x][y]][40], aaBoxOut[aaBoxOut[x][y]][41]);
                                        if (!ok) break;
                                    }
                                }
                                if (!ok) {
                                    j--;
                                    continue;
                                }
                                // The link is stored at both ends: slot j of box i and the next
                                // slot of box t.
                                aaBoxOut[i][0] = j;
                                aaBoxOut[i][j] = t;
                                aaBoxOut[t][0]++;
                                aaBoxOut[t][aaBoxOut[t][0]] = i;
                            } else j--;
                        }
                        // Running out of candidates before reaching a counts a failure: the table
                        // is restored and box i retried with a new order; the eleventh failure in
                        // a row abandons the pass.
                        if (j <= a) {
                            n++;
                            if (n > 10) break;
                            i--;
                            CopyBox(aaBoxOut, aaBoxBackup);
                            continue;
                        } else {
                            n = 0;
                            CopyBox(aaBoxBackup, aaBoxOut);
                        }
                    }
                    // p-- keeps p below 5 when the fifth pass is the one that links every box, so
                    // that layout is kept.
                    if (i >= cntBox) {
                        p--;
                        break;
                    }
                }

                // Five failed passes throw away the placement.
                if (p >= 5) continue;

                // add every further link that crosses nothing
                for (i = 0; i < cntBox; i++) {
                    // Degree is capped at cntBox - 1, one link to every other box.
                    n = cntBox - 1;
                    if (aaBoxOut[i][0] >= n) continue;
                    // Candidates go in id order, and each new link is tested against every link on
                    // the board.
                    for (j = aaBoxOut[i][0] + 1, k = 0; j <= n && k < cntBox; k++, j++) {
                        t = k;
                        if (i == t) {
                            j--;
                            continue;
                        }
                        // j - 1 always equals the link count here, so m reaching it means t is not
                        // a partner yet.
                        for (m = 0; m < aaBoxOut[i][0]; m++) if (aaBoxOut[i][m + 1] == t) break;
                        if (m >= j - 1) {
                            boolean ok = true;
                            for (x = 0; ok && x < cntBox; x++) {
                                for (y = 1; y <= aaBoxOut[x][0]; y++) {
                                    if (aaBoxOut[x][y] < x) continue;
                                    ok = !isABCross(aaBoxOut[i][40], aaBoxOut[i][41], aaBoxOut[t][40], aaBoxOut[t][41],
                                            aaBoxOut[x][40], aaBoxOut[x][41], aaBoxOut[aaBoxOut[x][y]][40], aaBoxOut[aaBoxOut[x][y]][41]);
                                    if (!ok) break;
                                }
                            }
                            if (!ok) {
                                j--;
                                continue;
                            }
                            aaBoxOut[i][0] = j;
                            aaBoxOut[i][j] = t;
                            aaBoxOut[t][0]++;
                            aaBoxOut[t][aaBoxOut[t][0]] = i;
                        } else j--;
                    }
                }
                break;
            }
        }
    }


    /**
     * Draws each link of the main board as a 3-pixel line between cell centers, green when its
     * crossing flag is 0 and red otherwise.
     */
    class CGameBox extends CUiBase {
        Point ptTmp = new Point();
        Paint pnt = new Paint();

        public CGameBox() {


        }

        public void OnPaint(Point pt) {

            ptTmp.set(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
            int i, j, n, x, y, i2;
            for (i = 0; i < cntBox; i++) {
                i2 = (i - cntBox / 2) * 3;
                n = 0;
                // Cell times space gives the pixel corner relative to this object; adding space /
                // 2 later reaches the cell center.
                x = aaBox[i][40] * space;
                y = aaBox[i][41] * space;
                for (j = 1; j <= aaBox[i][0]; j++) {
                    // draw each link once, from its left or upper end
                    if (!(aaBox[i][40] < aaBox[aaBox[i][j]][40]
                            || (aaBox[i][40] == aaBox[aaBox[i][j]][40] && aaBox[i][41] < aaBox[aaBox[i][j]][41]))) continue;
                    pnt.reset();
                    // The color uses the flag at the drawing end; UpdateData set the flags at both
                    // ends.
                    pnt.setColor(aaBox[i][j + 20] == 0 ? 0xff00ff00 : 0xffff0000);
                    pnt.setStrokeWidth(3);
                    if (aaBox[i][j] >= 0 && aaBox[i][j] < 20) {
                        CGV.cv.drawLine(ptTmp.x + x + n + space / 2, ptTmp.y + y + n + space / 2,
                                ptTmp.x + aaBox[aaBox[i][j]][40] * space + n + space / 2, ptTmp.y + aaBox[aaBox[i][j]][41] * space + n + space / 2, pnt);
                    }

                }
            }
            super.OnPaint(pt);
        }
    }


    /**
     * Draws like CGameBox for the rules board, but aaBoxRule already holds pixels, so positions
     * are not multiplied by space.
     */
    class CGameBoxRule extends CUiBase {
        Point ptTmp = new Point();
        Paint pnt = new Paint();

        public CGameBoxRule() {
        }

        public void OnPaint(Point pt) {
            ptTmp.set(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
            int i, j, n, x, y, i2;
            for (i = 0; i < cntBoxRule; i++) {
                i2 = (i - cntBoxRule / 2) * 3;
                n = 0;
                x = aaBoxRule[i][40];
                y = aaBoxRule[i][41];
                for (j = 1; j <= aaBoxRule[i][0]; j++) {
                    if (!(aaBoxRule[i][40] < aaBoxRule[aaBoxRule[i][j]][40]
                            || (aaBoxRule[i][40] == aaBoxRule[aaBoxRule[i][j]][40] && aaBoxRule[i][41] < aaBoxRule[aaBoxRule[i][j]][41]))) continue;
                    pnt.reset();
                    pnt.setColor(aaBoxRule[i][j + 20] == 0 ? 0xff00ff00 : 0xffff0000);
                    pnt.setStrokeWidth(3);
                    if (aaBoxRule[i][j] >= 0 && aaBoxRule[i][j] < 20) {
                        CGV.cv.drawLine(ptTmp.x + x + n + space / 2, ptTmp.y + y + n + space / 2,
                                ptTmp.x + aaBoxRule[aaBoxRule[i][j]][40] + n + space / 2, ptTmp.y + aaBoxRule[aaBoxRule[i][j]][41] + n + space / 2, pnt);
                    }

                }
            }
            super.OnPaint(pt);
        }
    }

}
