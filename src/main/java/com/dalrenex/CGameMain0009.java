/*
 * Runs one tile-clearing puzzle on a 7 by 10 grid of four tile colours. Pressing a tile selects
 * its orthogonally connected same-coloured group, and releasing on that group removes it. Tiles
 * then fall and empty columns close leftwards, until the board ends in phase 10000 when empty or
 * 20000 when no pair remains. Each frame OnPaint calls Timer, which picks the next phase once the
 * phase timer expires, then UpdateFlag, which enters that phase and sets its length. Moves go into
 * a 100-slot undo ring, and aaData0 tracks each tile's starting cell so the generator's replayed
 * solution can be shown as hints.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameMain0009 extends CGameMainBase {
    /**
     * Shared by all instances. Entries 0 to 3 are drawn for tile values 0 to 3, entry 4 is the
     * overlay on selected and hinted cells, and entry 5 is the overlay on a pressed lone tile. The
     * constructor reloads them on each construction.
     */
    static Bitmap[] m_aBmpSquare = new Bitmap[6];
    /**
     * 1 while the held hint display started by a help press is on, -1 otherwise.
     */
    int flagHelp;
    int MX;
    int MY;
    /**
     * Upper limit on moves per generated level; GetData clamps its request to it, and the
     * generator's per-move arrays are sized MC + 20.
     */
    int MC;
    /**
     * Cell pitch in pixels, shared by touch hit-testing, overlay drawing, effect placement and
     * animation offsets.
     */
    int m_spaceSquare;
    /**
     * Cell where a group of two or more was pressed, or (-1, -1); while it is set, aaTouch holds
     * that group.
     */
    Point m_ptDown;
    /**
     * Cell of a pressed tile that has no same-coloured neighbour, or (-1, -1); the next -1 message
     * only clears it and makes no move.
     */
    Point m_ptRed;
    CGameData0009 m_cData;
    /**
     * Ring of 100 board snapshots, indexed by save number modulo 100; aaaSave0 holds the matching
     * tile ids.
     */
    int[][][] aaaSave;
    int[][][] aaaSave0;
    int[][] aaData;
    /**
     * Board as drawn during the removal animation: phase 200 copies in the pre-move board, and
     * phases 300 and 400 collapse it step by step until it matches aaData.
     */
    int[][] aaData2;//消除时用的
    /**
     * Starting cell id (wFinal * y + x on the initial board) of the tile now in each cell, or -1.
     * Ids move with their tiles, so hints stored as ids can be found after falls and column
     * shifts.
     */
    int[][] aaData0;
    /**
     * 1 marks a member of the group being selected and -1 marks every other cell. It only has
     * meaning while m_ptDown is set, and phase 200 reads it to know what to remove.
     */
    int[][] aaTouch;
    /**
     * One effect per board cell; it draws that cell's tile and carries the vanish, fall and shift
     * animations.
     */
    CUiEffect[][] aEffData;
    /**
     * Number of moves the rules demo replays, taken from its generator after the build.
     */
    int cntPaintRule;

    int m_nSaveUse;
    CUiPic picStar;
    CUiPic picStarRule;
    int m_timePlayPre;
    /**
     * Indices into aHelpSave in the order the held hint display uses them; SetHelp0 reshuffles the
     * first cntTouchSave entries.
     */
    int[] aHelpIdx;
    CTimeHW ctimeHelp0;
    CUiTextFrame m_txtHelp;
    /**
     * Enables the step-by-step hints drawn in phase 100. It is cleared when a move removes a group
     * without the next hinted tile, or when an upcoming hinted tile is no longer on the board.
     */
    boolean isNeedShowHelp;
    /**
     * Moves made since the start, and so the index in aHelpSave of the move the hints expect next;
     * undo subtracts the number of moves undone.
     */
    int cntTouch;

    /**
     * Separate generator and grids for the rules demo, so the demo never touches the play board.
     */
    CGameData0009 cDataRule;
    int MXRule;
    int MYRule;
    CUiEffect[][] aEffRule;
    int[][] aaDataRule;

    public CGameMain0009() {
        super(R.drawable.back001, btnHelp, btnPre, 1);

        // The grid size must be set before m_cData is created, because the inner generator's
        // constructor sizes its arrays from MX, MY and MC.
        MX = 7;
        MY = 10;
        MC = 20;
        m_spaceSquare = 60;
        m_ptDown = new Point();
        m_ptRed = new Point();
        m_cData = new CGameData0009();
        // Both save rings hold 100 full boards; SaveData and LoadData wrap around them with % 100.
        aaaSave = new int[100][MY][MX];
        aaaSave0 = new int[100][MY][MX];
        aaData = new int[MY][MX];
        aaData2 = new int[MY][MX];
        aaData0 = new int[MY][MX];
        aaTouch = new int[MY][MX];
        aEffData = new CUiEffect[MY][MX];
        m_nSaveUse = 0;
        m_txtHelp = new CUiTextFrame(50.f, Color.WHITE, 0xff000000, 5, 1);
        picStar = new CUiPic(R.drawable.g008_001);
        picStarRule = new CUiPic(R.drawable.g008_001);
        m_timePlayPre = -1;
        aHelpIdx = new int[50];
        isNeedShowHelp = false;
        cntTouch = 0;
        ctimeHelp0 = new CTimeHW();
        cDataRule = new CGameData0009();
        MXRule = 6;
        MYRule = 5;
        aEffRule = new CUiEffect[MYRule][MXRule];
        aaDataRule = new int[MYRule][MXRule];

        Add(picStar, 0, MY * m_spaceSquare + 85 - 30);

        m_aBmpSquare[0] = ImageHW.GetBmp(R.drawable.g001_001);
        m_aBmpSquare[1] = ImageHW.GetBmp(R.drawable.g001_003);
        m_aBmpSquare[2] = ImageHW.GetBmp(R.drawable.g001_004);
        m_aBmpSquare[3] = ImageHW.GetBmp(R.drawable.g001_006);
        m_aBmpSquare[4] = ImageHW.GetBmp(R.drawable.square_wb);
        m_aBmpSquare[5] = ImageHW.GetBmp(R.drawable.square_red);
        // Each cell's effect sits at (30 + 60x, 85 + 60y). OnMessage subtracts the same origin
        // when it maps a touch to a cell, and OnPaint adds it when it draws overlays.
        for (int y = 0; y < MY; y++) {
            for (int x = 0; x < MX; x++) {
                aEffData[y][x] = new CUiEffect();
                Add(aEffData[y][x], x * m_spaceSquare + 30, y * m_spaceSquare + 85);
            }
        }
        // The demo grid is 6 by 5 and is added to uiRule at offset (60, 20), apart from the play
        // board's effects.
        uiRule.Add(picStarRule, 30, MYRule * m_spaceSquare + 20 - 30);
        for (int y = 0; y < MYRule; y++) {
            for (int x = 0; x < MXRule; x++) {
                aEffRule[y][x] = new CUiEffect();
                uiRule.Add(aEffRule[y][x], x * m_spaceSquare + 60, y * m_spaceSquare + 20);
            }
        }
    }

    /**
     * Builds the level for CGV.modeSelect and CGV.levelSelect and resets all play, undo and hint
     * state; the base setup runs first.
     */
    @Override
    void CreateGameData() {
        super.CreateGameData();

        int w, h;
        int x, y, n;
        int lv = CGV.levelSelect;

        // The generator draws all its random numbers from this seed, so a mode and level always
        // give the same board. For example, mode 1, level 42 gives seed 10000042.
        m_cData.SetRandSeed(CGV.modeSelect * 10000000 + lv);
        w = MX;
        h = MY;
        // n is the number of moves asked of the generator, and it grows with the level. In mode 0,
        // level 4 asks for 4 and level 130 for 130 / 60 + 5 = 7. In mode 3, level 300 asks for 300
        // / 150 + 14 = 16. Other modes take Rand(4) + 17, which GetData clamps to MC.
        switch (CGV.modeSelect) {
            case 0:
                if (lv < 5) n = 4;
                else n = lv / 60 + 5;
                break;
            case 1:
                n = lv / 150 + 8;
                break;
            case 2:
                n = lv / 150 + 10;
                break;
            case 3:
                n = lv / 150 + 14;
                break;
            default:
                n = m_cData.Rand(4) + 17;
                break;
        }
        m_cData.GetData(w, h, n);

        // Copies the generated board and numbers the cells row by row, so aaData0 starts at 0 to
        // 69. Empty cells hide their effect.
        for (y = 0; y < m_cData.hFinal; y++) {
            for (x = 0; x < m_cData.wFinal; x++) {
                aaData[y][x] = m_cData.board[y][x];
                aaData0[y][x] = m_cData.wFinal * y + x;
                if (aaData[y][x] >= 0) {
                    aEffData[y][x].SetMove1(1, 0, 100, m_aBmpSquare[aaData[y][x]], 0, 0, 0, 0);
                } else aEffData[y][x].m_isShow = false;
            }
        }
        // Clears any selection. m_nSaveUse = -1 makes the SaveData below write save 0, which
        // leaves the undo button in its flag-2 state.
        m_ptDown.set(-1, -1);
        m_ptRed.set(-1, -1);
        m_nSaveUse = -1;
        isNeedShowHelp = false;

        cntTouch = 0;
        SaveData();

        // The hint budget is half the solution length, capped at 9: 14 moves give 7, and 20 or
        // more give 9.
        if (m_cData.cntTouchSave / 2 >= 10) n = 9;
        else n = m_cData.cntTouchSave / 2;
        btnHelp.SetMaxHelp(n, 0);
        flagHelp = -1;
        CGV.SetArray(aHelpIdx, m_cData.cntTouchSave, 0);
    }

    /**
     * Enters a new phase once, when m_flagNext first differs from m_flagMain, and restarts
     * m_ctimeFlag with the phase length that Timer then waits for.
     */
    public void UpdateFlag() {
        int x, y, n;

        if (m_flagMain == m_flagNext) {
            return;
        }
        m_flagMain = m_flagNext;
        // Each case sets m_timeFlag, the length of the phase; the restart after the switch hands
        // it to m_ctimeFlag.
        switch (m_flagMain) {
            case 1:
                m_timeFlag = 500;
                break;
            case 100:
                m_timeFlag = 100;
                break;
            // Phase 200 commits the move at once: aaData and aaData0 get the final board here,
            // while aaData2 keeps the pre-move board for the animation that phases 300 and 400
            // play.
            case 200://消除效果
                CGV.CopyIntArray2(aaData2,aaData,MY,MX);
                // Selected cells are emptied in both the colour grid and the id grid, so the two
                // stay aligned through the moves below.
                for (y=0; y<MY; y++) {
                    for (x=0; x<MX; x++) {
                        if (aaTouch[y][x]==1) {
                            aaData[y][x] = -1;
                            aaData0[y][x] = -1;
                        }
                    }
                }
                // Gravity: scanning from the bottom, each empty cell pulls down the nearest tile
                // above it. Row 0 is skipped because nothing lies above it. Reading a column from
                // the top, tile, empty, tile, empty becomes empty, empty, tile, tile.
                for (y = MY - 1; y > 0; y--) {
                    for (x = 0; x < MX; x++) {
                        if (aaData[y][x] == -1) {
                            for (n = y - 1; n >= 0; n--) {
                                if (aaData[n][x] >= 0) {
                                    aaData[y][x] = aaData[n][x];
                                    aaData0[y][x] = aaData0[n][x];
                                    aaData[n][x] = -1;
                                    aaData0[n][x] = -1;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Column closing: after gravity a column is empty exactly when its bottom cell is,
                // so each such column takes the next non-empty stack to its right, moved bottom up
                // until an empty cell. With stacks in columns 0, 3 and 5, column 1 takes column
                // 3's stack, and column 2 then takes column 5's.
                for (x = 0; x < MX - 1; x++) {
                    if (aaData[MY - 1][x] == -1) {
                        for (n = x + 1; n < MX; n++) {
                            if (aaData[MY - 1][n] >= 0) {
                                for (y = MY - 1; y >= 0; y--) {
                                    if (aaData[y][n] >= 0) {
                                        aaData[y][x] = aaData[y][n];
                                        aaData0[y][x] = aaData0[y][n];
                                        aaData[y][n] = -1;
                                        aaData0[y][n] = -1;
                                    } else break;
                                }
                                break;
                            }
                        }
                    }
                }

                // The post-move board is saved before the animation starts, so undo and Timer's
                // end check already see it.
                SaveData();
                // Length of the removal effect; Timer moves to phase 300 when it expires.
                m_timeFlag = 300;
                //作消除效果
                CGV.RandMath(6);
                n=0;
                // Every case starts an effect on each removed tile, using that tile's colour from
                // aaData2. It then marks the aaData2 cell -1, so phase 300 sees a hole there.
                switch (n) {
                    case 1:
                        for (y=0; y<MY; y++) {
                            for (x=0; x<MX; x++) {
                                if (aaTouch[y][x]==1) {
                                    aEffData[y][x].SetMove2(0,0, m_timeFlag,
                                            m_aBmpSquare[aaData2[y][x]],
                                            0,0,
                                            m_spaceSquare/2,m_spaceSquare/2,
                                            255,255,
                                            0,360,
                                            1,1,
                                            0,0);
                                    aaData2[y][x] = -1;
                                }
                            }
                        }
                        break;
                    case 2:
                        for (y=0; y<MY; y++) {
                            for (x=0; x<MX; x++) {
                                if (aaTouch[y][x]==1) {
                                    aEffData[y][x].SetMove2(0,0, m_timeFlag,
                                            m_aBmpSquare[aaData2[y][x]],
                                            0,0,
                                            0,-m_spaceSquare*2,
                                            255,0,
                                            0,0,
                                            1,1,
                                            1,1);
                                    aaData2[y][x] = -1;
                                }
                            }
                        }
                        break;
                    case 3:
                        for (y=0; y<MY; y++) {
                            for (x=0; x<MX; x++) {
                                if (aaTouch[y][x]==1) {
                                    aEffData[y][x].SetMove2(0,0, m_timeFlag,
                                            m_aBmpSquare[aaData2[y][x]],
                                            0,0,
                                            0,m_spaceSquare*2,
                                            255,0,
                                            0,0,
                                            1,1,
                                            1,1);
                                    aaData2[y][x] = -1;
                                }
                            }
                        }
                        break;
                    case 4:
                        for (y=0; y<MY; y++) {
                            for (x=0; x<MX; x++) {
                                if (aaTouch[y][x]==1) {
                                    aEffData[y][x].SetMove2(0,0, m_timeFlag,
                                            m_aBmpSquare[aaData2[y][x]],
                                            0,0,
                                            0,0,
                                            255,0,
                                            0,360,
                                            1,1,
                                            1,1);
                                    aaData2[y][x] = -1;
                                }
                            }
                        }
                        break;
                    case 0:
                        for (y=0; y<MY; y++) {
                            for (x=0; x<MX; x++) {
                                if (aaTouch[y][x]==1) {
                                    aEffData[y][x].SetMove2(0,0, m_timeFlag,
                                            m_aBmpSquare[aaData2[y][x]],
                                            0,0,
                                            m_spaceSquare/2,m_spaceSquare/2,
                                            255,255,
                                            0,0,
                                            1,1,
                                            0,0);
                                    aaData2[y][x] = -1;
                                }
                            }
                        }
                        break;
                    default:
                        for (y=0; y<MY; y++) {
                            for (x=0; x<MX; x++) {
                                if (aaTouch[y][x]==1) {
                                    aEffData[y][x].SetMove2(0,0, m_timeFlag,
                                            m_aBmpSquare[aaData2[y][x]],
                                            0,0,
                                            0,0,
                                            255,0,
                                            0,0,
                                            1,1,
                                            1,1);
                                    aaData2[y][x] = -1;
                                }
                            }
                        }
                        break;
                }
                break;
            // Repeats the gravity pass on aaData2 and animates each tile that moves. A fall of d
            // rows lasts d * 100 with an offset of (n - y) * 60, for example -180 for a three-row
            // fall. m_timeFlag becomes the longest fall, and never less than 100.
            case 300:
                m_timeFlag = 100;
                for (y = MY - 1; y > 0; y--) {
                    for (x = 0; x < MX; x++) {
                        if (aaData2[y][x]==-1) {
                            for (n=y-1;n>=0;n--) {
                                if (aaData2[n][x] >= 0) {
                                    if (m_timeFlag < (y - n)*100) m_timeFlag = (y - n)*100;
                                    aaData2[y][x] = aaData2[n][x];
                                    aaData2[n][x] = -1;
                                    aEffData[y][x].SetMove1(1, 0, (y - n)*100,
                                            m_aBmpSquare[aaData2[y][x]],
                                            0, (n-y)*m_spaceSquare, 0, 0);
                                    // The vacated cell's effect is hidden, because its tile is now
                                    // drawn by the effect of the cell it fell into.
                                    aEffData[n][x].m_isShow = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            // Repeats column closing on aaData2 with animation. A stack moved d columns lasts d *
            // 100 with an offset of d * 60, and the phase waits for the farthest move. After this,
            // aaData2 matches aaData.
            case 400:
                m_timeFlag = 100;
                for (x = 0; x < MX - 1; x++) {
                    if (aaData2[MY-1][x]==-1) {
                        for (n=x+1;n<MX;n++) {
                            if (aaData2[MY-1][n] >= 0) {
                                if (m_timeFlag < (n-x)*100) m_timeFlag = (n-x)*100;
                                for (y = MY -1; y >= 0; y--) {
                                    if (aaData2[y][n] >= 0) {
                                        aaData2[y][x] = aaData2[y][n];
                                        aaData2[y][n] = -1;
                                        aEffData[y][x].SetMove1(1, 0, (n-x)*100,
                                                m_aBmpSquare[aaData2[y][x]],
                                                (n-x)*m_spaceSquare, 0, 0, 0);
                                        aEffData[y][n].m_isShow = false;
                                    } else break;
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            // Entering an end phase sets CGameMain.m_flagNext: 9999 after the board was emptied,
            // 19999 after it got stuck.
            case 10000:
                m_timeFlag = 100;
                CGameMain.m_flagNext = 9999;
                break;
            case 20000:
                m_timeFlag = 100;
                CGameMain.m_flagNext = 19999;
                break;
        }
        m_ctimeFlag.Set(0, m_timeFlag);
    }

    /**
     * Moves to the next phase when the current one has run its length. Input handlers change
     * m_flagNext in phase 100, which has no timed exit here.
     */
    public void Timer() {
        int timeNow;
        int n, x, y;

        // Nothing happens while a phase change is still pending, or until the phase timer reads
        // exactly the m_timeFlag it was restarted with.
        if (m_flagMain != m_flagNext) return;
        timeNow = m_ctimeFlag.Get();
        if (timeNow != m_timeFlag) return;

        // Phase 1 leads into play after its delay, and the removal phases chain 200, 300, 400.
        switch (m_flagMain) {
            case 1:
                m_flagNext = 100;
                break;
            case 200:
                m_flagNext = 300;
                break;
            case 300:
                m_flagNext = 400;
                break;
            // After the animation the board is checked. Any tile with a same-coloured orthogonal
            // neighbour means a move remains, so play resumes. Otherwise 0 tiles gives phase
            // 10000, and any leftover, such as two tiles of different colours, gives 20000.
            case 400:
                n=0;
                for (y=0; y<MY; y++) {
                    for (x=0;x<MX; x++) {
                        if (aaData[y][x] >= 0) {
                            n++;
                            if (x>0 && aaData[y][x-1]==aaData[y][x]
                                    || y>0 && aaData[y-1][x]==aaData[y][x]
                                    || x<MX-1 && aaData[y][x+1]==aaData[y][x]
                                    || y<MY-1 && aaData[y+1][x]==aaData[y][x]) {
                                m_flagNext = 100;
                                return;
                            }
                        }
                    }
                }
                if (n==0) m_flagNext = 10000;
                else m_flagNext = 20000;
                break;
        }
    }

    /**
     * Advances the phase machine, then draws the board and on top of it the selection, lone-tile
     * and hint overlays.
     */
    @Override
    public void OnPaint(Point pt) {
        int x, y;
        Point ptShow, ptTxt;

        // Timer runs before UpdateFlag, so an expired phase is entered and set up in the same
        // frame, before anything is drawn.
        Timer();
        UpdateFlag();

        super.OnPaint(pt);

        // Selection highlight on every aaTouch cell, placed from the same (30, 85) origin as the
        // effects.
        if (m_ptDown.x >= 0) {
            ptShow = new Point(pt.x+m_ptPos.x+30, pt.y+m_ptPos.y+85);
            for (y=0; y<MY; y++) {
                for (x=0; x<MX; x++) {
                    if (aaTouch[y][x]==1)
                        CGV.cv.drawBitmap(m_aBmpSquare[4],
                                ptShow.x+m_spaceSquare*x, ptShow.y+m_spaceSquare*y,
                                null);
                }
            }
        }
        // At most one of three overlays is drawn: the lone-tile marker first, otherwise the held
        // hint display, otherwise the step-by-step hints.
        if (m_ptRed.x >= 0) {
            ptShow = new Point(pt.x+m_ptPos.x+30, pt.y+m_ptPos.y+85);
            CGV.cv.drawBitmap(m_aBmpSquare[5],
                    ptShow.x+m_ptRed.x*m_spaceSquare, ptShow.y+m_ptRed.y*m_spaceSquare,
                    null);
        } else if (flagHelp == 1) {
            // Held hints: whenever the 500 timer expires, SetHelp0 reshuffles aHelpIdx. The first
            // m_maxHelp entries pick solution steps, drawn at their starting cells, which are
            // current because the help press restarted a changed board. On the 7-wide board, id 23
            // is column 23 % 7 = 2, row 23 / 7 = 3. Labels count 1 upwards in drawing order.
            if (ctimeHelp0.Get()==ctimeHelp0.GetSetTime()) {
                SetHelp0();
            }

            ptShow = new Point(pt.x+m_ptPos.x+30, pt.y+m_ptPos.y+85);
            ptTxt = new Point();
            for (int i=0; i<btnHelp.m_maxHelp; i++) {
                x = m_cData.aHelpSave[aHelpIdx[i]]%m_cData.wFinal;
                y = m_cData.aHelpSave[aHelpIdx[i]]/m_cData.wFinal;
                CGV.cv.drawBitmap(m_aBmpSquare[4],
                        ptShow.x+m_spaceSquare*x, ptShow.y+m_spaceSquare*y,
                        null);
                m_txtHelp.SetInt(i+1);
                ptTxt.set(ptShow.x+m_spaceSquare*x+m_spaceSquare/2, ptShow.y+m_spaceSquare*y+50);
                m_txtHelp.OnPaint(ptTxt);
            }
        } else if (isNeedShowHelp && m_flagMain == 100) {
            // Step-by-step hints, first pass: every upcoming hinted tile, from move cntTouch up to
            // the number of hints used, must still exist in aaData0. If one is gone, the hints
            // switch off.
            for (int i=cntTouch; i<m_cData.cntTouchSave && i<btnHelp.m_nowHelp; i++) {
                for (y=0; y<m_cData.hFinal; y++) {
                    for (x=0; x<m_cData.wFinal; x++) {
                        if (aaData0[y][x] >= 0 && aaData0[y][x]==m_cData.aHelpSave[i]) {
                            // y = 100 ends both loops at once; since the board is far smaller than
                            // 100, a y below 100 afterwards means the id was not found.
                            y = 100;
                            break;
                        }
                    }
                }
                if (y<100) {
                    isNeedShowHelp = false;
                    break;
                }
            }
            // Second pass: each upcoming hinted tile gets a marker and its move number i + 1 on
            // its current cell, and x = 100 ends the search for that tile.
            if (isNeedShowHelp) {
                ptShow = new Point(pt.x + m_ptPos.x + 30, pt.y + m_ptPos.y + 85);
                ptTxt = new Point();
                for (int i = cntTouch; i < m_cData.cntTouchSave && i < btnHelp.m_nowHelp; i++) {
                    for (y = 0; y < m_cData.hFinal; y++) {
                        for (x = 0; x < m_cData.wFinal; x++) {
                            if (aaData0[y][x] >= 0 && aaData0[y][x] == m_cData.aHelpSave[i]) {
                                CGV.cv.drawBitmap(m_aBmpSquare[4],
                                        ptShow.x + m_spaceSquare * x, ptShow.y + m_spaceSquare * y,
                                        null);
                                m_txtHelp.SetInt(i + 1);
                                ptTxt.set(ptShow.x + m_spaceSquare * x + m_spaceSquare / 2, ptShow.y + m_spaceSquare * y + 50);
                                m_txtHelp.OnPaint(ptTxt);

                                x = 100;
                                break;
                            }
                        }
                        if (x>=100) break;
                    }
                }
            }
        }
        // Drawn again after the hints, so the selection highlight ends up on top of any hint
        // marker.
        if (m_ptDown.x >= 0) {
            ptShow = new Point(pt.x + m_ptPos.x + 30, pt.y + m_ptPos.y + 85);
            for (y = 0; y < MY; y++) {
                for (x = 0; x < MX; x++) {
                    if (aaTouch[y][x] == 1)
                        CGV.cv.drawBitmap(m_aBmpSquare[4],
                                ptShow.x + m_spaceSquare * x, ptShow.y + m_spaceSquare * y,
                                null);
                }
            }
        }
    }
    /**
     * Restarts the 500 reshuffle timer and reorders the first cntTouchSave entries of aHelpIdx
     * with CGV.RandArray.
     */
    void SetHelp0() {
        ctimeHelp0.Set(0,500);
        CGV.RandArray(aHelpIdx,m_cData.cntTouchSave,null);
    }

    /**
     * Handles the help and undo buttons and turns board touches into selections and moves. Message
     * 2 starts a selection and message -1 ends one.
     */
    @Override
    public void OnMessage(Point pt, int message, int p1, int p2) {
        // Input is ignored while m_flagMain is 0 or below, as after LoadData sets it to -1.
        if (m_flagMain > 0) {
            super.OnMessage(pt, message, p1, p2);

            // Pressing help before any hint is used starts the held display. If any tile has been
            // removed, the starting board is first restored and saved. The return keeps the press
            // from also selecting a tile. A -1 message that does not start this display ends it.
            if (flagHelp < 0 && CGV.IsMouseDown(btnHelp)) {
                if (btnHelp.m_nowHelp==0) {
                    int x, y;
                    for (y = 0; y < m_cData.hFinal; y++) {
                        for (x = 0; x < m_cData.wFinal; x++) {
                            // A cell that is empty now but held a tile in the generated board
                            // shows that a move has been made.
                            if (aaData[y][x] < 0&&m_cData.board[y][x]>=0) {
                                y = 100;
                                break;
                            }
                        }
                    }
                    cntTouch = 0;
                    if (y >= 100) {
                        for (y = 0; y < m_cData.hFinal; y++) {
                            for (x = 0; x < m_cData.wFinal; x++) {
                                aaData[y][x] = m_cData.board[y][x];
                                aaData0[y][x] = m_cData.wFinal * y + x;
                                if (aaData[y][x] >= 0) {
                                    aEffData[y][x].SetMove1(1, 0, 100, m_aBmpSquare[aaData[y][x]], 0, 0, 0, 0);
                                } else aEffData[y][x].m_isShow = false;
                            }
                        }
                        // Setting both flags to 100 makes UpdateFlag see no change, so play
                        // continues at once and any removal animation in progress is cut off.
                        m_flagMain = 100;
                        m_flagNext = 100;
                        SaveData();
                    }

                    flagHelp = 1;
                    SetHelp0();
                    return;
                }
            } else if (message == -1) flagHelp = -1;
            // Releasing help once hints are in use restores a changed board to its start and turns
            // the step hints on; an unchanged board just toggles them. cntTouch returns to 0
            // because the board is then at its start.
            if (flagHelp < 0 && btnHelp.m_nowHelp > 0 && CGV.IsMouseUp(btnHelp)) {
                int x, y;
                for (y = 0; y < m_cData.hFinal; y++) {
                    for (x = 0; x < m_cData.wFinal; x++) {
                        if (aaData[y][x] < 0&&m_cData.board[y][x]>=0) {
                            y = 100;
                            break;
                        }
                    }
                }
                cntTouch = 0;
                if (y >= 100) {
                    for (y = 0; y < m_cData.hFinal; y++) {
                        for (x = 0; x < m_cData.wFinal; x++) {
                            aaData[y][x] = m_cData.board[y][x];
                            aaData0[y][x] = m_cData.wFinal * y + x;
                            if (aaData[y][x] >= 0) {
                                aEffData[y][x].SetMove1(1, 0, 100, m_aBmpSquare[aaData[y][x]], 0, 0, 0, 0);
                            } else aEffData[y][x].m_isShow = false;
                        }
                    }
                    m_flagMain = 100;
                    m_flagNext = 100;
                    SaveData();

                    isNeedShowHelp = true;
                } else isNeedShowHelp = !isNeedShowHelp;
            }

            // Undo steps back one save and resumes play; LoadData also rewinds cntTouch.
            if (CGV.IsMouseUp(btnPre)) {
                LoadData(m_nSaveUse-1);
                m_flagMain = 100;
                m_flagNext = 100;
            }

            // Board touches are ignored while a button has focus, outside phase 100 (including
            // during removal animations), and while btnHelp.isShowHelp is set.
            if (m_uiFocus == btnHelp || m_uiFocus == btnPre || m_flagMain != 100 || btnHelp.isShowHelp)
                return;

            int x, y, cnt, n, t;
            // Message 2 starts a selection and is ignored while one is already held.
            if (message == 2) {
                if (m_ptDown.x==-1) {
                    // Maps pixels to a cell from the board origin (30, 85) and the 60-pixel pitch.
                    // The 30 <= pt.x and 85 <= pt.y tests are needed because integer division
                    // rounds toward zero: pt.x = 10 gives (10 - 30) / 60 = 0 and would wrongly hit
                    // column 0.
                    x = (pt.x-30)/m_spaceSquare;
                    y = (pt.y-85)/m_spaceSquare;
                    if (30<=pt.x && x<MX && 85<=pt.y && y<MY) {
                        if (aaData[y][x]>=0) {
                            m_ptDown.set(x,y);
                            t = aaData[y][x];
                            // Flood fill: aaTouch is cleared to -1 and the pressed cell is marked
                            // 1. Whole-grid passes then mark every same-coloured cell next to a
                            // marked one, until a pass adds none. cnt sums each pass's count, so
                            // it ends as the group size; a pair gives 1 + 1 + 0 = 2.
                            for (y=0; y<MY; y++) {
                                for (x=0; x<MX; x++) {
                                    aaTouch[y][x] = -1;
                                }
                            }
                            aaTouch[m_ptDown.y][m_ptDown.x] = 1;
                            cnt = 0;
                            n = 1;
                            while (n>0) {
                                cnt += n;
                                n=0;
                                for (y=0; y<MY; y++) {
                                    for (x=0; x<MX; x++) {
                                        if (aaData[y][x]>=0 && aaData[y][x]==t
                                                && aaTouch[y][x] != 1) {
                                            if (x>0 && aaTouch[y][x-1]==1
                                                    || y>0 && aaTouch[y-1][x]==1
                                                    || x<MX-1 && aaTouch[y][x+1]==1
                                                    || y<MY-1 && aaTouch[y+1][x]==1) {
                                                n++;
                                                aaTouch[y][x] = 1;
                                            }
                                        }
                                    }
                                }
                            }
                            // A lone tile cannot be removed, so it gets the red marker instead of
                            // a selection.
                            if (cnt < 2) {
                                m_ptRed.set(m_ptDown.x,m_ptDown.y);
                                m_ptDown.set(-1,-1);
                            }
                        }
                    }
                }
            } else if (message == -1) {
                // Message -1 either dismisses the red marker or ends the held selection.
                if (m_ptRed.x>=0) {
                    m_ptRed.set(-1, -1);
                } else if (m_ptDown.x>=0) {
                    x = (pt.x-30)/m_spaceSquare;
                    y = (pt.y-85)/m_spaceSquare;
                    if (30<=pt.x && x<MX && 85<=pt.y && y<MY) {
                        // Releasing on a member of the selected group commits the move; releasing
                        // anywhere else just drops the selection.
                        if (aaTouch[y][x]==1) {
                            // If the group lacks the tile expected as move cntTouch of the stored
                            // solution, the step hints stop matching the board, so they are
                            // switched off.
                            for (y=0; y<MY; y++) {
                                for (x=0; x<MX; x++) {
                                    if (aaTouch[y][x]==1
                                            && aaData0[y][x] == m_cData.aHelpSave[cntTouch]) {
                                        y = 100;
                                        break;
                                    }
                                }
                            }
                            if (y < 100) {
                                isNeedShowHelp = false;
                            }
                            // Phase 200 reads aaTouch to know which cells to remove, so aaTouch is
                            // left as it is here.
                            m_flagNext = 200;
                            cntTouch++;
                        }
                    }
                    m_ptDown.set(-1,-1);
                }
            }

        }
    }

    /**
     * Pushes the board onto the ring: save k goes to slot k % 100, so save 105 overwrites save 5.
     * Undo is enabled once any save beyond save 0 exists.
     */
    public void SaveData() {
        m_nSaveUse++;
        int n = m_nSaveUse%100;

        for (int j=0; j<MY; j++) {
            for (int i=0; i<MX; i++) {
                aaaSave[n][j][i] = aaData[j][i];
                aaaSave0[n][j][i] = aaData0[j][i];
            }
        }
        btnPre.SetFlag(m_nSaveUse>0?0:2);//可用,不可用
    }
    /**
     * Restores save idx, restarts every cell's effect from the restored colours and drops any
     * selection. It rewinds cntTouch by the number of saves undone: going from save 5 back to save
     * 4 lowers it by 1, but never below 0.
     */
    public void LoadData(int idx) {
        // idx is kept less than 100 below m_nSaveUse, the ring size.
        if (idx < m_nSaveUse-99) idx = m_nSaveUse-99;
        int n = idx%100;

        for (int j=0; j<MY; j++) {
            for (int i=0; i<MX; i++) {
                aaData[j][i] = aaaSave[n][j][i];
                aaData0[j][i] = aaaSave0[n][j][i];
                if (aaData[j][i] >= 0) {
                    aEffData[j][i].SetMove1(1, 0, 100, m_aBmpSquare[aaData[j][i]], 0, 0, 0, 0);
                } else aEffData[j][i].m_isShow = false;
            }
        }
        m_ptDown.set(-1, -1);
        m_ptRed.set(-1, -1);
        cntTouch -= m_nSaveUse - idx;
        if (cntTouch < 0) cntTouch = 0;
        m_nSaveUse = idx;
        btnPre.SetFlag(idx>0?0:2);//可用,不可用
        // m_flagMain = -1 differs from m_flagNext, so the next UpdateFlag re-enters phase 100 and
        // restarts the phase timer. The callers shown here set both flags to 100 right afterwards.
        m_flagMain = -1;
        m_flagNext = 100;
        isNeedShowHelp = false;
        CGameMain.SetFlag100();
    }

    /**
     * Undoes the last move and resumes play, just as the undo button does.
     */
    @Override
    void FailToGame() {
        LoadData(m_nSaveUse-1);
        m_flagMain = 100;
        m_flagNext = 100;
    }

    /**
     * Builds the rules demo from a fixed seed and 10 requested moves. It arms PaintRule at step -1
     * with a 2000 wait before the first move.
     */
    @Override
    void CreateRuleData() {
        int x, y;

        super.CreateRuleData();

        cDataRule.SetRandSeed(10253134);
        cDataRule.GetData(MXRule, MYRule, 10);

        for (y = 0; y < cDataRule.hFinal; y++) {
            for (x = 0; x < cDataRule.wFinal; x++) {
                aaDataRule[y][x] = cDataRule.board[y][x];
                if (aaDataRule[y][x] >= 0) {
                    aEffRule[y][x].SetMove1(1, 0, 100, m_aBmpSquare[aaDataRule[y][x]], 0, 0, 0, 0);
                } else aEffRule[y][x].m_isShow = false;
            }
        }
        // The demo replays the moves actually made, which can differ from the 10 requested.
        cntPaintRule = cDataRule.cntTouchSave;
        flagPaintRule = -1;
        ctimePaintRule.Set(0, 2000);
    }

    /**
     * flagPaintRule packs a phase and a step. Below 1000 it is the index of the last replayed
     * move, and adding 2000, 3000 or 1000 marks that move's vanish, fall and column-closing
     * phases. Move 4 runs 2004, 3004, 1004, then 4 as a pause before move 5 starts. After the last
     * move it goes to 100, 200 and back to -1.
     */
    @Override
    void PaintRule(Point pt) {
        uiRule.OnPaintPre();

        int x, y, i, j, n, n2;

        Point ptShow = new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
        // Phases advance only when the demo timer reaches its set time; in between, uiRule just
        // redraws the running effects.
        if (ctimePaintRule.Get()==ctimePaintRule.GetSetTime()) {
            // Column closing, as in the game, at 200 per column moved; the timer waits for the
            // farthest move.
            if (flagPaintRule>=3000) {
                flagPaintRule = flagPaintRule%1000+1000;
                n2 = 100;
                for (x = 0; x < MXRule - 1; x++) {
                    if (aaDataRule[MYRule - 1][x] == -1) {
                        for (n = x + 1; n < MXRule; n++) {
                            if (aaDataRule[MYRule - 1][n] >= 0) {
                                if (n2<(n-x)*200) n2 = (n-x)*200;
                                for (y = MYRule - 1; y >= 0; y--) {
                                    if (aaDataRule[y][n] >= 0) {
                                        aaDataRule[y][x] = aaDataRule[y][n];
                                        aaDataRule[y][n] = -1;
                                        aEffRule[y][x].SetMove1(1, 0, (n-x)*200,
                                                m_aBmpSquare[aaDataRule[y][x]],
                                                (n-x)*m_spaceSquare, 0, 0, 0);
                                        aEffRule[y][n].m_isShow = false;
                                    } else break;
                                }
                                break;
                            }
                        }
                    }
                }

                ctimePaintRule.Set(0, n2);
            } else if (flagPaintRule>=2000) {
                // Gravity at 200 per row fallen; the timer waits for the longest fall.
                flagPaintRule = flagPaintRule%1000+3000;
                n2 = 100;
                for (y = MYRule - 1; y > 0; y--) {
                    for (x = 0; x < MXRule; x++) {
                        if (aaDataRule[y][x] == -1) {
                            for (n = y - 1; n >= 0; n--) {
                                if (aaDataRule[n][x] >= 0) {
                                    if (n2<(y-n)*200) n2 = (y-n)*200;
                                    aaDataRule[y][x] = aaDataRule[n][x];
                                    aaDataRule[n][x] = -1;
                                    aEffRule[y][x].SetMove1(1, 0, (y-n)*200,
                                            m_aBmpSquare[aaDataRule[y][x]],
                                            0, (n-y)*m_spaceSquare, 0, 0);
                                    aEffRule[n][x].m_isShow = false;
                                    break;
                                }
                            }
                        }
                    }
                }

                ctimePaintRule.Set(0, n2);
            } else if (flagPaintRule>=1000) {
                flagPaintRule = flagPaintRule%1000;
                ctimePaintRule.Set(0, 500);
            } else if (flagPaintRule < cntPaintRule-1) {
                // Next move. Moves are replayed from the last recorded touch backwards, because
                // aaTouchSave is filled in build order. The touched cell and its connected
                // same-coloured cells are marked 1000, a value no colour uses, and then vanish
                // together.
                flagPaintRule++;
                n = cDataRule.cntTouchSave-1-flagPaintRule;
                x = cDataRule.aaTouchSave[n][0];
                y = cDataRule.aaTouchSave[n][1];
                n2 = aaDataRule[y][x];
                aaDataRule[y][x] = 1000;
                do {
                    n=0;
                    for (j=0; j<cDataRule.hFinal; j++) {
                        for (i=0; i<cDataRule.wFinal; i++) {
                            if (aaDataRule[j][i] == n2) {
                                if ((j>0 && aaDataRule[j-1][i]==1000)
                                        || (i>0 && aaDataRule[j][i-1]==1000)
                                        || (j<cDataRule.hFinal-1 && aaDataRule[j+1][i]==1000)
                                        || (i<cDataRule.wFinal-1 && aaDataRule[j][i+1]==1000)) {
                                    aaDataRule[j][i] = 1000;
                                    n++;
                                }
                            }
                        }
                    }
                } while (n>0);
                for (j=0; j<cDataRule.hFinal; j++) {
                    for (i=0; i<cDataRule.wFinal; i++) {
                        if (aaDataRule[j][i] == 1000) {
                            aEffRule[j][i].SetMove2(0,0, 500,
                                    m_aBmpSquare[n2],
                                    0,0,
                                    m_spaceSquare/2,m_spaceSquare/2,
                                    255,255,
                                    0,0,
                                    1,1,
                                    0,0);
                            aaDataRule[j][i] = -1;
                        }
                    }
                }
                ctimePaintRule.Set(0, 500);
                flagPaintRule += 2000;
            }  else if (flagPaintRule < 100) {
                // After the last move: a 1500 pause, then the board is redrawn from the
                // generator's copy with a 1000-long effect, then another 1000 before the demo
                // restarts at -1.
                flagPaintRule = 100;
                ctimePaintRule.Set(0, 1500);
            } else if (flagPaintRule < 200) {
                flagPaintRule = 200;
                for (y = 0; y < cDataRule.hFinal; y++) {
                    for (x = 0; x < cDataRule.wFinal; x++) {
                        aaDataRule[y][x] = cDataRule.board[y][x];
                        if (aaDataRule[y][x] >= 0) {
                            aEffRule[y][x].SetMove2(1, 0, 1000,
                                    m_aBmpSquare[aaDataRule[y][x]],
                                    0, 0,
                                    0, 0,
                                    0, 255,
                                    0,0,
                                    1,1,
                                    1,1);
                        } else aEffRule[y][x].m_isShow = false;
                    }
                }

                ctimePaintRule.Set(0, 1000);
            } else if (flagPaintRule < 300) {
                flagPaintRule = -1;
                ctimePaintRule.Set(0, 1000);
            }
        }

        uiRule.OnPaint(ptShow);
    }

    /**
     * Builds a level backwards. Starting from an empty board, it keeps inserting a new
     * same-coloured group, pushing tiles up or opening a column to the right when the spot is
     * taken, and records one cell of each group. Removing the groups in reverse order then clears
     * the board, which _GetData2 checks by replaying them.
     */
    public class CGameData0009 extends RandHW {
        int hFinal;
        int wFinal;
        /**
         * Working board: colours 0 to 3 or -1, with 1000 for the group being inserted and 2000 for
         * cells added below it while they are tested.
         */
        int[][] board;
        /**
         * Board as of the last accepted group. It is used to roll back a rejected insertion, and
         * to restore board after the replay check empties it.
         */
        int[][] boardBackup;
        /**
         * Starting ids (w * y + x) that move with their tiles during the replay check; aHelpSave
         * is filled from them.
         */
        int[][] cellIds;
        /**
         * Number of moves wanted; it is lowered to the number actually made when the build ends.
         */
        int cntTouchFinal;

        /**
         * (x, y) of one randomly chosen cell of each inserted group, in build order, so the last
         * entry is the first move.
         */
        int[][] aaTouchSave;
        /**
         * Starting cell ids of the moves in play order; entry 0 is the first move.
         */
        int[] aHelpSave;
        int cntTouchSave;
        /**
         * Packed height of each of the leftmost _wDataUsed columns, as measured by _CheckWUsed.
         */
        int[] columnHeights;
        /**
         * Cells of the group being inserted, n2 of them.
         */
        int[][] touchCells;
        /**
         * Number of columns from the left, without a gap, that have a tile in the bottom row.
         */
        int _wDataUsed;
        /**
         * Attempts made by the current GetData call; after 10, groups are drawn one cell larger.
         */
        int _cntMakeData;
        int[] freeDirs;
        int[] linkDirs;

        /**
         * Arrays are sized from the outer MX, MY and MC, so every board this instance builds must
         * fit within MX by MY.
         */
        public CGameData0009() {
            board = new int[MY][MX];
            boardBackup = new int[MY][MX];
            cellIds = new int[MY][MX];
            freeDirs = new int[4];
            linkDirs = new int[4];
            aaTouchSave = new int[MC + 20][2];
            aHelpSave = new int[MC + 20];
            columnHeights = new int[MX];
            touchCells = new int[MY * MX / 2][2];
        }

        /**
         * Retries _GetData2 until a board passes its replay check. Nothing reseeds between
         * attempts, so the result still depends only on the seed.
         */
        public void GetData(int w, int h, int cntTouch) {
            this.wFinal = w;
            this.hFinal = h;
            // A request of 25 moves becomes MC = 20.
            this.cntTouchFinal = cntTouch > MC ? MC : cntTouch;
            this._cntMakeData = 0;
            while (!_GetData2()) {}
        }

        /**
         * Tells whether an occupied cell can be freed. Mode 0 pushes its column up and needs the
         * column below full height. Mode 1 opens a new column at x and needs the cell in the
         * bottom row and a spare column.
         */
        boolean _CheckSetData(int x, int y, int mode) {
            if (mode == 0) {
                if (columnHeights[x] >= hFinal) return false;
                return true;
            } else {
                if (y < hFinal - 1) return false;
                if (_wDataUsed >= wFinal) return false;
                return true;
            }
        }

        /**
         * Walks columns from the left while their bottom cell is filled, recording each one's
         * packed height. It stops at the first empty column and leaves later heights as they were,
         * which is why callers reset columnHeights before calling it after a rollback.
         */
        void _CheckWUsed() {
            int y;

            _wDataUsed = 0;
            while (_wDataUsed < wFinal && board[hFinal - 1][_wDataUsed] >= 0) {
                y = 0;
                while (y < hFinal && board[hFinal - 1 - y][_wDataUsed] >= 0) {
                    y++;
                }
                columnHeights[_wDataUsed] = y;
                _wDataUsed++;
            }
        }

        /**
         * One attempt at a level. It returns false if a move runs out of tries, or if the replay
         * check finds a one-tile move, a leftover tile or a board emptied too soon.
         */
        boolean _GetData2() {
            int x, y, i, j, k, l, n, cntTry, cntTry2, cntLeftBox;
            int x2 = 0, y2 = 0, direction = 0, n2 = 0, crUse = 0;

            cntTouchSave = 0;
            cntLeftBox = wFinal * hFinal;
            int[] order2 = {0, 1};
            int[] order3 = {0, 1, 2};
            int[] order4 = {0, 1, 2, 3};
            int[] colorOk = new int[4];
            int[] touchOrder = new int[MY * MX / 2];

            CGV.FillArrayInt2(board, -1, hFinal, wFinal);
            CGV.FillArrayInt1(columnHeights, 0, wFinal);
            _wDataUsed = 0;
            _cntMakeData++;
            // Each pass of the nextStep loop tries to insert one group. cntTry2 counts failed
            // tries for the current move and is reset after each accepted group, so ten failures
            // in a row abandon the attempt.
            do {
                cntTry2 = 0;
                nextStep:
                while (cntTry2 < 10) {
                    cntTry2++;
                    // Group size: the last move, and any time fewer than 4 cells remain, takes
                    // everything left. Otherwise it is drawn around the average still needed per
                    // move: with 70 cells and 10 moves left, n2 = 7 and n = Rand(3) + 3 + 1 + 1,
                    // raised to at least 2.
                    if (cntTouchSave >= cntTouchFinal - 1) n = cntLeftBox;
                    else if (cntLeftBox < 4) n = cntLeftBox;
                    else {
                        n2 = cntLeftBox / (cntTouchFinal - cntTouchSave);
                        if (_cntMakeData > 10) n = Rand(n2 / 2) + n2 / 2 + n2 / 6 + 2;
                        else n = Rand(n2 / 2) + n2 / 2 + n2 / 6 + 1;
                        if (n < 2) n = 2;
                    }

                    cntTry = 0;
                    // Seed cell: up to 100 random tries. A success sets cntTry back to 0, so
                    // reaching the check below with cntTry above 0 means every try failed.
                    while (true) {
                        if (cntTry < 100) {
                            //取x坐标
                            cntTry++;
                            // x may also be the first empty column. y is counted up from the
                            // bottom row: a draw of 0 picks row 9, and a draw of 3 on a stack of
                            // height 3 picks row 6, just above the stack.
                            x = Rand(_wDataUsed < wFinal ? _wDataUsed + 1 : wFinal);
                            if (x > wFinal) x = wFinal;
                            if (columnHeights[x] >= hFinal) continue;

                            //取y坐标
                            y = Rand((columnHeights[x] < hFinal ? columnHeights[x] + 1 : hFinal));
                            y = hFinal - 1 - y;

                            //取转移方向
                            direction = -1;
                                // An occupied cell must be freed by a push, direction 0 or 1,
                                // tried in the order RandArray leaves them; an empty cell is used
                                // as it is (direction 2).
                                if (board[y][x] >= 0) {
                                    CGV.RandArray(order2, 2, this);
                                    for (i = 0; i < 2; i++) {
                                        if (_CheckSetData(x, y, order2[i])) {
                                            direction = order2[i];
                                            break;
                                        }
                                    }
                                } else direction = 2;
                            if (direction < 0) continue;

                            //选一种与周围不同的颜色
                            CGV.FillArrayInt1(colorOk, 1, 4);
                            // The colour must differ from all four neighbours so the new group
                            // cannot join an existing one; if all four colours are taken, the try
                            // is repeated.
                            if (y > 0 && board[y - 1][x] >= 0) colorOk[board[y - 1][x]] = 0;
                            if (x > 0 && board[y][x - 1] >= 0) colorOk[board[y][x - 1]] = 0;
                            if (y < hFinal - 1 && board[y + 1][x] >= 0) colorOk[board[y + 1][x]] = 0;
                            if (x < wFinal - 1 && board[y][x + 1] >= 0) colorOk[board[y][x + 1]] = 0;
                            CGV.RandArray(order4, 4, this);
                            for (i = 0; i < 4 && colorOk[order4[i]] <= 0; i++) ;
                            if (i >= 4) continue;
                            crUse = order4[i];

                            //转移
                            cntTry = 0;
                            // Direction 0 moves everything above row y up one row and overwrites
                            // row 0, which is empty while the column is below full height.
                            if (direction == 0) {
                                for (j = 0; j < y; j++) {
                                    board[j][x] = board[j + 1][x];
                                }
                            } else if (direction == 1) {
                                // Direction 1 shifts every column right of x one place to the
                                // right and empties column x; the last column is overwritten,
                                // which is empty while _wDataUsed < wFinal.
                                for (i = wFinal - 1; i > x; i--) {
                                    for (j = 0; j < hFinal; j++) {
                                        board[j][i] = board[j][i - 1];
                                    }
                                }
                                for (j = 0; j < hFinal; j++) board[j][x] = -1;
                            }
                            // 1000 marks group members while the group grows, so neighbour tests
                            // can tell them from placed tiles.
                            board[y][x] = 1000;
                            touchCells[0][0] = x;
                            touchCells[0][1] = y;
                            n2 = 1;
                            _CheckWUsed();
                        }
                        if (cntTry > 0) return false;

                        // Grows the group toward n cells. Members are visited in shuffled order
                        // and their neighbours in shuffled order, and the first usable neighbour
                        // joins. A neighbour is unusable if it is off the board, in a full column,
                        // already in the group, or next to a tile of colour crUse, which would
                        // merge groups.
                        while (n2 < n) {
                            CGV.SetArray(touchOrder, n2, 0);
                            CGV.RandArray(touchOrder, n2, this);
                            for (i = 0; i < n2; i++) {
                                CGV.RandArray(order4, 4, this);
                                x = touchCells[touchOrder[i]][0];
                                y = touchCells[touchOrder[i]][1];
                                for (j = 0; j < 4; j++) {
                                    switch (order4[j]) {
                                        case 0:
                                            x2 = x;
                                            y2 = y - 1;
                                            break;
                                        case 1:
                                            x2 = x - 1;
                                            y2 = y;
                                            break;
                                        case 2:
                                            x2 = x;
                                            y2 = y + 1;
                                            break;
                                        default:
                                            x2 = x + 1;
                                            y2 = y;
                                            break;
                                    }
                                    if (x2 < 0 || y2 < 0 || x2 >= wFinal || y2 >= hFinal) continue;
                                    if (columnHeights[x2] >= hFinal) continue;
                                    if (board[y2][x2] == 1000) continue;
                                    if (x2 > 0 && board[y2][x2 - 1] == crUse) continue;
                                    if (y2 > 0 && board[y2 - 1][x2] == crUse) continue;
                                    if (x2 < wFinal - 1 && board[y2][x2 + 1] == crUse) continue;
                                    if (y2 < hFinal - 1 && board[y2 + 1][x2] == crUse) continue;

                                    direction = -1;
                                    if (board[y2][x2] < 0) {
                                        // For an empty neighbour, the empty run below it down to
                                        // the first tile or the bottom joins as well, so no gap is
                                        // left under the group. Run cells count in n2 as they are
                                        // added.
                                        if (y2 < hFinal-1 && board[y2+1][x2] < 0) {
                                            // 下方空格一并填入, 遇到同色相邻则撤销
                                            k = y2+1;
                                            while (k<hFinal && board[k][x2]<0) {
                                                if (x2>0 && board[k][x2-1]==crUse
                                                        || k>0 && board[k-1][x2]==crUse
                                                        || x2<wFinal-1 && board[k][x2+1]==crUse
                                                        || k<hFinal-1 && board[k+1][x2]==crUse) {
                                                    for (l = y2+1; l < k; l++) {
                                                        if (board[l][x2] == 2000) {
                                                            board[l][x2] = -1;
                                                            n2--;
                                                        }
                                                    }
                                                    // k = 100 flags the rejection for the test after the
                                                    // loop, after the run's cells and their count in n2
                                                    // have been taken back.
                                                    k=100;
                                                    break;
                                                }
                                                board[k][x2] = 2000;
                                                touchCells[n2][0] = x2;
                                                touchCells[n2][1] = k;
                                                n2++;
                                                k++;
                                            }
                                            if (k>=100) {
                                                continue;
                                            } else {
                                                for (l = y2+1; l < k; l++) {
                                                    if (board[l][x2] == 2000) {
                                                        board[l][x2] = 1000;
                                                    }
                                                }
                                            }
                                        }

                                        direction = 2;
                                    } else {
                                        // An occupied neighbour needs a push. Opening a column is
                                        // refused if x2 is the last column or the cell to its
                                        // right is in the group. Pushing up is refused if row 0 is
                                        // filled or a group cell lies in rows 1 to y2 - 1, since
                                        // the push would move it.
                                        CGV.RandArray(order2, 2, this);
                                        for (k = 0; k < 2; k++) {
                                            if (_CheckSetData(x2, y2, order2[k])) {
                                                if (order2[k] == 1) {
                                                    if (x2 >= wFinal - 1) continue;
                                                    if (board[y2][x2 + 1] == 1000) continue;
                                                } else {
                                                    if (board[0][x2] >= 0) continue;
                                                    for (l = 1; l < y2; l++) {
                                                        if (board[l][x2] == 1000) break;
                                                    }
                                                    if (l < y2) continue;
                                                }
                                                direction = order2[k];
                                                break;
                                            }
                                        }
                                    }
                                    if (direction >= 0) break;
                                }
                                // Stops at the first member that found a usable neighbour.
                                if (j < 4) break;//有解
                            }
                            // When no member found one, the group stays smaller than n and is
                            // judged as it is.
                            if (i >= n2) break;

                            //转移
                            if (direction == 0) {
                                for (j = 0; j < y2; j++) {
                                    board[j][x2] = board[j + 1][x2];
                                }
                            } else if (direction == 1) {
                                for (i = wFinal - 1; i > x2; i--) {
                                    for (j = 0; j < hFinal; j++) {
                                        board[j][i] = board[j][i - 1];
                                    }
                                }
                                for (j = 0; j < hFinal; j++) board[j][x2] = -1;
                            }
                            board[y2][x2] = 1000;
                            touchCells[n2][0] = x2;
                            touchCells[n2][1] = y2;
                            n2++;

                            _CheckWUsed();
                        }
                        // Pushing tiles up or right can split an earlier group and leave a tile
                        // with no same-coloured neighbour; a group cell counts too. Such an
                        // insertion is rolled back to boardBackup and counts as a failed try. y =
                        // 100 ends the search on the first such tile. The first group is not
                        // checked.
                        if (cntTouchSave > 0) {
                            for (y=0; y<hFinal; y++) {
                                for (x=0; x<wFinal; x++) {
                                    if (board[y][x]>=0) {
                                        int t = board[y][x];
                                        if (!(y>0&&board[y-1][x]==t
                                                || x>0&&board[y][x-1]==t
                                                || y<hFinal-1&&board[y+1][x]==t
                                                || x<wFinal-1&&board[y][x+1]==t)) {
                                            //有单独颜色块
                                            y=100;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (y>=100) {
                                CGV.CopyIntArray2(board, boardBackup, hFinal, wFinal);
                                CGV.FillArrayInt1(columnHeights, 0, wFinal);
                                _CheckWUsed();
                                continue nextStep;
                            }
                        }
                        // The group is kept unless it is one cell, or would leave exactly one
                        // empty cell that a later move of one tile would have to fill. A kept
                        // group gets its colour, becomes the new backup, and one random member is
                        // recorded as the touch for this move.
                        if (n2 != 1 && cntLeftBox - n2 != 1) {
                            cntLeftBox -= n2;

                            //变颜色
                            for (y = 0; y < hFinal; y++) {
                                for (x = 0; x < wFinal; x++) {
                                    if (board[y][x] >= 1000) {
                                        board[y][x] = crUse;
                                    }
                                }
                            }
                            CGV.CopyIntArray2(boardBackup, board, hFinal, wFinal);
                            n2 = Rand(n2);//取第n2个
                            aaTouchSave[cntTouchSave][0] = touchCells[n2][0];
                            aaTouchSave[cntTouchSave][1] = touchCells[n2][1];
                            cntTouchSave++;
                            cntTry2 = 0;
                            // A full board ends the build, and cntTouchFinal takes the number of
                            // moves actually made, which the replay indexing below relies on.
                            if (cntLeftBox == 0) {
                                //finish
                                cntTouchFinal = cntTouchSave;
                                break nextStep;
                            }
                            continue nextStep;//下一轮
                        }
                        //剩1块
                        CGV.CopyIntArray2(board, boardBackup, hFinal, wFinal);//全复位
                        // The group is dropped, and board was reset above. With three or fewer
                        // cells left and more than 8 tries used on this move, the build stops and
                        // those cells stay empty; otherwise the move is retried.
                        if (cntLeftBox <= 3 && cntTry2 > 8) {//最后3块,结束
                            cntTry2 = 0;
                            cntTouchFinal = cntTouchSave;
                            CGV.CopyIntArray2(boardBackup, board, hFinal, wFinal);
                            break nextStep;
                        }
                        CGV.FillArrayInt1(columnHeights, 0, wFinal);
                        _CheckWUsed();
                        continue nextStep;//重取x y
                    }
                }
                // Ten failed tries in a row end the attempt.
                if (cntTry2 > 0) return false;
            } while (cntTouchSave < cntTouchFinal);

            //填入label,作帮助log
            for (y = 0; y < hFinal; y++) {
                for (x = 0; x < wFinal; x++) {
                    cellIds[y][x] = wFinal*y+x;
                }
            }
            // Replay check: ids are laid out on the finished board, then moves are played from the
            // last recorded touch to the first. Each touch's current id goes into aHelpSave in
            // play order; with 12 moves, touch 11 fills aHelpSave[0] and touch 0 fills
            // aHelpSave[11]. The group is flood-filled with 1000 and removed, and
            // CheckTouchAndFinish2 moves the ids with the tiles.
            for (n=cntTouchSave-1; n>=0; n--) {
                x = aaTouchSave[n][0];
                y = aaTouchSave[n][1];
                aHelpSave[cntTouchFinal-1-n] = cellIds[y][x];
                crUse = board[y][x];
                board[y][x] = 1000;
                n2 = 1;
                do {//消层
                    i=0;
                    for (y=0; y<hFinal; y++) {
                        for (x=0; x<wFinal; x++) {
                            if (board[y][x]>=0 && board[y][x]==crUse
                                    && (x>0&&board[y][x-1]==1000
                                    || y>0&&board[y-1][x]==1000
                                    || x<wFinal-1&&board[y][x+1]==1000
                                    || y<hFinal-1&&board[y+1][x]==1000)) {
                                i++;
                                board[y][x]=1000;
                            }
                        }
                    }
                    n2+=i;
                    if (i<=0) {
                        // A touched cell with no same-coloured neighbour would make a move of one
                        // tile, so the attempt fails.
                        if (n2 == 1) return false;
                        for (j=0; j<hFinal; j++) {
                            for (k=0; k<wFinal; k++) {
                                if (board[j][k]>=1000) {
                                    board[j][k]=-1;
                                }
                            }
                        }
                        // An empty board while moves remain also fails the attempt, since those
                        // moves would have nothing to touch.
                        if (CheckTouchAndFinish2() && n > 0) return false;
                        break;
                    }
                } while (true);
            }
            // Any tile left after the last move fails the attempt.
            if (!CheckTouchAndFinish2()) return false;

            // The replay emptied board, so the finished level is copied back from boardBackup.
            CGV.CopyIntArray2(board, boardBackup, hFinal, wFinal);
            return true;
        }
        /**
         * Applies the same gravity and column closing as the game's phase 200, moving cellIds with
         * the tiles, and returns true only when no tile is left.
         */
        private boolean CheckTouchAndFinish2() {
            int x,y,n;
            for (y = hFinal - 1; y > 0; y--) {
                for (x = 0; x < wFinal; x++) {
                    if (board[y][x] == -1) {
                        for (n = y - 1; n >= 0; n--) {
                            if (board[n][x] >= 0) {
                                board[y][x] = board[n][x];
                                cellIds[y][x] = cellIds[n][x];
                                board[n][x] = -1;
                                cellIds[n][x] = -1;
                                break;
                            }
                        }
                    }
                }
            }
            for (x = 0; x < wFinal - 1; x++) {
                if (board[hFinal - 1][x] == -1) {
                    for (n = x + 1; n < wFinal; n++) {
                        if (board[hFinal - 1][n] >= 0) {
                            for (y = hFinal - 1; y >= 0; y--) {
                                if (board[y][n] >= 0) {
                                    board[y][x] = board[y][n];
                                    cellIds[y][x] = cellIds[y][n];
                                    board[y][n] = -1;
                                    cellIds[y][n] = -1;
                                } else break;
                            }
                            break;
                        }
                    }
                }
            }
            for (y=0; y<hFinal; y++) {
                for (x=0; x<wFinal; x++) {
                    if (board[y][x]>=0) return false;
                }
            }
            return true;
        }
    }
}
