/*
 * Runs one puzzle mode on an 11-row by 8-column grid of tiles, each holding up to two path
 * segments, where the player drags a tile onto another to swap them until every line that starts
 * in the top row runs through to the bottom row. CreateGameData builds a solved board with
 * CGameData0003, locks the edge rows and any cell the neighbour rule marks as fixed, shuffles the
 * free tiles and keeps that start state for reset. OnMessage turns pointer down, move and up into
 * a swap preview and then a committed swap. Each change goes through UpdateData, which reruns
 * CheckFinish to recolour the traced lines, redraws every tile effect and can raise the win state.
 * UpdateFlag and Timer step the shared m_flagMain/m_flagNext state on each paint, while
 * CreateRuleData and PaintRule loop a 6×6 demonstration that animates the swaps solving a shuffled
 * board.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0048 extends CGameMainBase
{
    /**
     * Row 0 holds the line starts and the last row the line ends; only rows 1 to gridRows-2 can be
     * pressed, dragged or shuffled.
     */
    int gridRows            = 11;
    int gridCols            = 8;
    /**
     * Generator whose m_aaaaData keeps the solved board after CreateGameData; help tiles,
     * backgrounds and the press-time empty-cell check all read this solved copy, not the player's
     * board.
     */
    CGameData0003 m_cData   = new CGameData0003(gridCols,gridRows);
    /**
     * One background picture per cell; its m_ptPos is also the position source for hit tests and
     * for placing the focus markers.
     */
    CUiPic[][] m_aaPicBack;
    /**
     * Indexed [row][col][branch][layer]: layer 0 shows a branch's static image or the outgoing
     * image of a recolour, layer 1 the incoming image, and layer 1 is hidden otherwise.
     */
    CUiEffect[][][][] m_aaaaEffPlum;
    /**
     * Player board [row][col][branch][field]: fields 0 and 1 are the two sides a branch joins (0
     * top, 1 left, 2 bottom, 3 right, -1 no branch), field 2 is the line id CheckFinish wrote (-1
     * none), and field 3 is 10 on a fixed cell, read from branch 0 only.
     */
    int[][][][] m_aaaaData;
    /**
     * Snapshot of the board taken on pointer down and restored on every move and on release; the
     * help overlay also parks the player's endpoints here while it shows the solution.
     */
    int[][][][] m_aaaaData2;
    /**
     * During generation this holds the solved endpoints used to count changed tiles; afterwards it
     * holds the shuffled start state that the reset button copies back.
     */
    int[][][][] m_aaaaData0;

    /**
     * Resource ids: row 0 is the uncoloured tile set and row r+1 the set for line id r; the column
     * is the shape index from GetPlumBmpIdx, with 6 for a start piece and 7 for an end piece.
     */
    int[][] m_aaIdxDataBmp;
    /**
     * Number of lines the puzzle needs connected; CheckFinish compares its count of completed
     * lines against it.
     */
    int m_cntLine;

    /**
     * Bitmaps loaded once from m_aaIdxDataBmp in the same [row][col] layout.
     */
    Bitmap[][] m_aaBmpDataUse;
    /**
     * Cell backgrounds: 0 for a cell that is empty in the solution, 1 for a free tile cell, 2 for
     * a fixed cell.
     */
    Bitmap[] abmpBack;
    /**
     * Element 0 follows the pointer while dragging; elements 1 and 2 show branches 0 and 1 of the
     * grabbed tile.
     */
    CUiPic[] aPicSelect;
    /**
     * Element 0 frames the cell the drag started from, element 1 the current drop target, element
     * 2 is the red mark on a pressed cell that cannot move.
     */
    CUiEffect[] aEffFocus;
    Bitmap bmpSquare = ImageHW.GetBmp(R.drawable.square_flah);
    int cntHelp;
    /**
     * Help order as x,y pairs, rebuilt as the free cells in row-major order; 72 entries match 9
     * inner rows times 8 columns.
     */
    int[][] aaDataHelp  = new int[72][2];
    /**
     * Its first four entries go to GetData; entries from m_cntLine up to 3 are set to -1, so with
     * two lines ar[2] and ar[3] become -1.
     */
    int[] ar            = new int[8];
    /**
     * Line ids each branch had before UpdateData cleared them, so a branch whose id changed can be
     * drawn with old and new images.
     */
    int[][][] aaaCrCheck;
    int m_timePlayPre = -1;
    /**
     * Pointer offset inside the grabbed cell, subtracted on each move to find where the dragged
     * tile's corner now is.
     */
    Point ptDown        = new Point();
    Point ptSpace       = new Point();
    /**
     * Elements 0,1 are the current drop target x,y and elements 2,3 the drag origin x,y; element 0
     * below zero means no drag is active.
     */
    int[] anSelect      = new int[2*2];//x,y
    /**
     * Index 1 holds the origin tile's branches and index 0 the current target's, both copied from
     * the snapshot state.
     */
    int[][][] aaaDataSelect;
    /**
     * 1 while the help overlay replaces the board; OnPaint sets it back to 0 once btnHelp stops
     * showing help.
     */
    int flagHelp;

    /**
     * Separate generator for the demonstration board, seeded with a constant in CreateRuleData so
     * the demo is the same each time.
     */
    CGameData0003 m_cDataRule = new CGameData0003(6, 6);
    /**
     * Demo board shown in uiRule, in the same field layout as m_aaaaData.
     */
    int[][][][] m_aaaaDataRule;
    /**
     * Shuffled demo start state, including the line ids that state produces, used for the fade
     * back and the restart of the loop.
     */
    int[][][][] m_aaaaDataRule0;
    /**
     * Swap list for the demo as column and row of the first cell, then column and row of the
     * second; cntPaintRule is how many entries are filled.
     */
    int[][] aaPaintRule = new int[6 * 6][2*2];//x1,y1,x2,y2
    int cntPaintRule;
    CUiPic[][] m_aaPicBackRule;
    CUiEffect[][][][] m_aaaaEffPlumRule;
    /**
     * Moving images during a demo swap: 0 and 1 carry the first cell's branches, 2 and 3 the
     * second cell's.
     */
    CUiEffect[] aEffMoveRule = new CUiEffect[2*2];
    /**
     * Index 0 holds the first cell's branches and index 1 the second cell's while their images are
     * in flight, so the finishing step can write them crossed.
     */
    int[][][] aaaPaintRuleT;

    /**
     * Loads every tile bitmap once and creates the pictures and effects for both boards;
     * main-board cell (row i, col j) sits at x j*60, y i*60+60, and demo cell (i, j) at x j*60+60,
     * y i*60 inside uiRule.
     */
    public CGameMain0048()
    {
        super(R.drawable.back004,CGameMainBase.btnHelp,CGameMainBase.btnRe);

        m_aaPicBack         = new CUiPic[gridRows][gridCols];
        m_aaaaEffPlum       = new CUiEffect[gridRows][gridCols][2][2];
        m_aaaaData          = new int[gridRows][gridCols][2][4];
        m_aaaaData2          = new int[gridRows][gridCols][2][3];
        m_aaaaData0         = new int[gridRows][gridCols][2][3];
        m_aaIdxDataBmp      = new int[5][8];
        m_aaBmpDataUse      = new Bitmap[5][8];
        abmpBack            = new Bitmap[3];
        aPicSelect          = new CUiPic[3];
        aEffFocus           = new CUiEffect[3];
        aaaCrCheck          = new int[gridRows][gridCols][2];
        aaaDataSelect       = new int[2][2][4];
        m_aaaaDataRule      = new int[6][6][2][4];
        m_aaaaDataRule0     = new int[6][6][2][3];
        m_aaPicBackRule     = new CUiPic[6][8];
        m_aaaaEffPlumRule   = new CUiEffect[6][6][2][2];
        aaaPaintRuleT       = new int[2][2][2];

        m_aaIdxDataBmp[0][0] = R.drawable.g003_007;
        m_aaIdxDataBmp[0][1] = R.drawable.g003_001;
        m_aaIdxDataBmp[0][2] = R.drawable.g003_003;
        m_aaIdxDataBmp[0][3] = R.drawable.g003_005;
        m_aaIdxDataBmp[0][4] = R.drawable.g003_004;
        m_aaIdxDataBmp[0][5] = R.drawable.g003_002;
        m_aaIdxDataBmp[0][6] = -1;
        m_aaIdxDataBmp[0][7] = R.drawable.g003_000;

        m_aaIdxDataBmp[1][0] = R.drawable.g003_107;
        m_aaIdxDataBmp[1][1] = R.drawable.g003_101;
        m_aaIdxDataBmp[1][2] = R.drawable.g003_103;
        m_aaIdxDataBmp[1][3] = R.drawable.g003_105;
        m_aaIdxDataBmp[1][4] = R.drawable.g003_104;
        m_aaIdxDataBmp[1][5] = R.drawable.g003_102;
        m_aaIdxDataBmp[1][6] = R.drawable.g003_106;
        m_aaIdxDataBmp[1][7] = R.drawable.g003_100;

        m_aaIdxDataBmp[2][0] = R.drawable.g003_407;
        m_aaIdxDataBmp[2][1] = R.drawable.g003_401;
        m_aaIdxDataBmp[2][2] = R.drawable.g003_403;
        m_aaIdxDataBmp[2][3] = R.drawable.g003_405;
        m_aaIdxDataBmp[2][4] = R.drawable.g003_404;
        m_aaIdxDataBmp[2][5] = R.drawable.g003_402;
        m_aaIdxDataBmp[2][6] = R.drawable.g003_406;
        m_aaIdxDataBmp[2][7] = R.drawable.g003_400;

        m_aaIdxDataBmp[3][0] = R.drawable.g003_207;
        m_aaIdxDataBmp[3][1] = R.drawable.g003_201;
        m_aaIdxDataBmp[3][2] = R.drawable.g003_203;
        m_aaIdxDataBmp[3][3] = R.drawable.g003_205;
        m_aaIdxDataBmp[3][4] = R.drawable.g003_204;
        m_aaIdxDataBmp[3][5] = R.drawable.g003_202;
        m_aaIdxDataBmp[3][6] = R.drawable.g003_206;
        m_aaIdxDataBmp[3][7] = R.drawable.g003_200;

        m_aaIdxDataBmp[4][0] = R.drawable.g003_307;
        m_aaIdxDataBmp[4][1] = R.drawable.g003_301;
        m_aaIdxDataBmp[4][2] = R.drawable.g003_303;
        m_aaIdxDataBmp[4][3] = R.drawable.g003_305;
        m_aaIdxDataBmp[4][4] = R.drawable.g003_304;
        m_aaIdxDataBmp[4][5] = R.drawable.g003_302;
        m_aaIdxDataBmp[4][6] = R.drawable.g003_306;
        m_aaIdxDataBmp[4][7] = R.drawable.g003_300;

        for(int i=0;i<5;i++)//rows
        {
            for(int j=0;j<8;j++)//cols
            {
                m_aaBmpDataUse[i][j] = ImageHW.GetBmp(m_aaIdxDataBmp[i][j]);
            }
        }

        abmpBack[0] = ImageHW.GetBmp(R.drawable.g003_902);
        abmpBack[1] = ImageHW.GetBmp(R.drawable.sys_60x60_white_10);
        abmpBack[2] = ImageHW.GetBmp(R.drawable.g003_900);

        for(int i=0;i<gridRows;i++)
        {
            for(int j=0;j<gridCols;j++)
            {
                m_aaPicBack[i][j] = new CUiPic(-1);
                Add(m_aaPicBack[i][j],j*60+0,i*60+60);

                for(int k=0;k<2;k++)//branch
                {
                    for(int y=0;y<2;y++)
                    {
                        m_aaaaEffPlum[i][j][k][y] = new CUiEffect();
                        Add(m_aaaaEffPlum[i][j][k][y],j*60+0,i*60+60);
                    }
                }
            }
        }

        for(int i=0;i<3;i++)//select
        {
            aEffFocus[i] = new CUiEffect();
            Add(aEffFocus[i], 0, 0);
        }

        aEffFocus[0].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
        aEffFocus[1].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);
        aEffFocus[2].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_red), 0, 0, 0, 0);
        for(int i=0;i<3;i++)
        {
            aPicSelect[i] = new CUiPic(-1);
        }
        // aPicSelect[1] and [2] are attached to aPicSelect[0] at offset 0,0, and OnPaint moves
        // only aPicSelect[0] to the pointer.
        Add(aPicSelect[0],0,0);
        aPicSelect[0].Add(aPicSelect[1],0,0);
        aPicSelect[0].Add(aPicSelect[2],0,0);

        for(int i=0;i<6;i++)//rows
        {
            for(int j=0;j<8;j++)//cols
            {
                m_aaPicBackRule[i][j] = new CUiPic(R.drawable.g003_902);
                // Columns 0 to 5 are demo cells with four effects each; column 6 is placed just
                // right of the board at x 420 and column 7 at x 0, left of it.
                if(j<6)
                {
                    uiRule.Add(m_aaPicBackRule[i][j],j*60+60,i*60);
                    for(int k=0;k<2;k++)
                    {
                        for(int y=0;y<2;y++)
                        {
                            m_aaaaEffPlumRule[i][j][k][y] = new CUiEffect();
                            uiRule.Add(m_aaaaEffPlumRule[i][j][k][y],j*60+60,i*60);
                        }
                    }
                }
                else
                {
                    if(j==6)
                    {
                        uiRule.Add(m_aaPicBackRule[i][j], j * 60 + 60, i * 60);
                    }
                    else
                    {
                        uiRule.Add(m_aaPicBackRule[i][j], 0, i * 60);
                    }
                }
            }
        }
        // Four effects for the two cells of a demo swap, two branches each.
        for(int j=0;j<2*2;j++)
        {
            aEffMoveRule[j] = new CUiEffect();
            uiRule.Add(aEffMoveRule[j],0,0);
        }
    }
    /**
     * Generates, checks and shuffles a board until one passes every test, then shows it and sets
     * up help and selection; every rejection goes back to the top of the while loop with a new
     * GetData call.
     */
    @Override
    void CreateGameData()
    {
        super.CreateGameData();

        aEffFocus[0].m_isShow   = false;
        aEffFocus[1].m_isShow   = false;
        aEffFocus[2].m_isShow   = false;
        aPicSelect[0].m_isShow  = false;

        // Seed depends only on mode and level, so a level always produces the same board; mode 2,
        // level 15 gives 20000000 + 15 + 30000 = 20030015.
        m_cData.SetRandSeed(CGV.modeSelect * 10000000 + CGV.levelSelect + 30000);
        // Modes 0 to 3 ask for 1 to 4 lines; higher modes take 3 plus m_cData.Rand(2).
        m_cntLine                   = (CGV.modeSelect < 4) ? (CGV.modeSelect + 1) : (m_cData.Rand(2) + 3);
        CGV.SetArray(ar, 8, 0);
        CGV.RandArray(ar, 8, m_cData);
        // Marks the unused line slots; with m_cntLine 3 only ar[3] becomes -1.
        for(int i=m_cntLine;i<4;i++)
        {
            ar[i] = -1;
        }//for

        int[] aCircle   = new int[2*2];
        int reNew       = 0;
        int cnt;
        int cntSpace;
        // keep generating boards until one passes all checks
        while(true)
        {
            // reNew grows after every rejected attempt, so level 75 asks GetData for 2 on the
            // first try, then 3, then 4.
            m_cData.GetData(CGV.levelSelect / 30 + reNew, ar[0], ar[1], ar[2], ar[3]);
            reNew++;
            // cnt counts cells with a second branch; cntHelp restarts because the help list is
            // built again each attempt.
            cnt = 0;
            cntHelp     = 0;
            int i;
            for(i=0;i<m_cData.H;i++)//rows
            {
                for(int j=0;j<m_cData.W;j++)//cols
                {
                    // Only cells with a full ring of neighbours are tested: a cell whose field 2
                    // equals that of all eight surrounding cells rejects the board.
                    if(    (j > 0) && (i > 1) && (j < m_cData.W - 1) && (i < m_cData.H - 2)
                        && (m_cData.m_aaaaData[i][j][0][0] >= 0) )
                    {
                        int s               = m_cData.m_aaaaData[i][j][0][2];
                        int right           = m_cData.m_aaaaData[i - 1][j][0][2];
                        int left            = m_cData.m_aaaaData[i][j - 1][0][2];
                        int down            = m_cData.m_aaaaData[i + 1][j][0][2];
                        int up              = m_cData.m_aaaaData[i][j + 1][0][2];
                        int rightNew        = m_cData.m_aaaaData[i - 1][j - 1][0][2];
                        int rightDownNew    = m_cData.m_aaaaData[i - 1][j + 1][0][2];
                        int leftNew         = m_cData.m_aaaaData[i + 1][j - 1][0][2];
                        int leftDownNew     = m_cData.m_aaaaData[i + 1][j + 1][0][2];

                        if(     (right == s) && (left == s) && (down == s) && (up == s)
                           &&   (rightNew == s) && (rightDownNew == s) && (leftNew == s) && (leftDownNew == s) )
                        {
                            // Setting i to 100 makes the row loop stop after this break, and the
                            // check after the loops sees i >= 100 and retries.
                            i = 100;
                            break;
                        }
                    }
                    if(m_cData.m_aaaaData[i][j][1][0] >= 0)
                    {
                        cnt         += 1;
                    }
                    // First version of the help list, over rows 1 to H-2; it is rebuilt later from
                    // free cells only.
                    if( (i > 0) && (i < m_cData.H - 1) && ((m_cData.m_aaaaData[i][j][0][0] >= 0)) )
                    {
                        aaDataHelp[cntHelp][0]    = j;//x
                        aaDataHelp[cntHelp][1]    = i;//y
                        cntHelp++;
                    }
                    // Clears the fixed mark left by an earlier attempt before the fixing rules run
                    // again.
                    m_aaaaData[i][j][0][3] = -1;
                    if(m_cData.m_aaaaData[i][j][1][0] >= 0)
                    {//connect
                        // A crossing with either branch stored as side 0 then side 2 is rewritten
                        // so branch 0 joins left and right (1-3) and branch 1 joins top and bottom
                        // (0-2).
                        if(     (m_cData.m_aaaaData[i][j][0][0] == 0) && (m_cData.m_aaaaData[i][j][0][1] == 2)
                            ||  (m_cData.m_aaaaData[i][j][1][0] == 0) && (m_cData.m_aaaaData[i][j][1][1] == 2) )
                        {
                            m_cData.m_aaaaData[i][j][0][0] = 1;
                            m_cData.m_aaaaData[i][j][0][1] = 3;
                            m_cData.m_aaaaData[i][j][1][0] = 0;
                            m_cData.m_aaaaData[i][j][1][1] = 2;
                        }
                    }
                    // Copies both branches to the player board, -1 for missing ones, and keeps the
                    // same values in m_aaaaData0 as the solved reference for the change count.
                    for(int idx=0;idx<2;idx++)//branch
                    {
                        if(m_cData.m_aaaaData[i][j][idx][0] < 0)
                        {
                            m_aaaaData[i][j][idx][0]    = -1;
                            m_aaaaData[i][j][idx][1]    = -1;
                        }
                        else
                        {
                            m_aaaaData[i][j][idx][0]    = m_cData.m_aaaaData[i][j][idx][0];
                            m_aaaaData[i][j][idx][1]    = m_cData.m_aaaaData[i][j][idx][1];
                        }
                        for(int y=0;y<3;y++)
                        {
                            m_aaaaData0[i][j][idx][y] = m_aaaaData[i][j][idx][y];
                        }
                    }//for
                    // Only the top row keeps its line id; CheckFinish starts each line from these.
                    if(i == 0)
                    {
                        m_aaaaData[i][j][0][2] = m_cData.m_aaaaData[i][j][0][2];
                    }
                }//for
            }//for
            // Retries when a uniform 3×3 block was found or there are fewer crossings than lines.
            if( (i >= 100) || (cnt < m_cntLine) )
            {
                continue;
            }
            // Cells with a branch in the first and last rows are always fixed.
            for(int j=0;j<m_cData.W;j++)
            {
                if(m_aaaaData[0][j][0][0] >= 0)
                {
                    m_aaaaData[0][j][0][3] = 10;
                }
                if(m_aaaaData[m_cData.H - 1][j][0][0] >= 0)
                {
                    m_aaaaData[m_cData.H - 1][j][0][3] = 10;
                }
            }//for
            // Fixes a free cell when at most two of its four neighbours hold a branch, or three do
            // and one is already fixed; a cell with only left and right neighbours gives cntFill 2
            // and is fixed. Marks apply in place, so later cells in the same pass see them. The
            // pass repeats until nothing changes, but with one line cnt never grows and only one
            // pass runs.
            cnt = 1;
            while(cnt > 0)
            {
                cnt = 0;
                for(int j=1;j<gridRows-1;j++)
                {
                    for(int k=0;k<gridCols;k++)
                    {
                        if( (m_aaaaData[j][k][0][0] < 0) || (m_aaaaData[j][k][0][3] == 10) )
                        {
                            continue;
                        }
                        int cntFill     = 0;
                        int cntNoFill   = 0;
                        if(k > 0)
                        {
                            if(m_aaaaData[j][k - 1][0][0] >= 0)
                            {
                                cntFill++;
                            }
                            if(m_aaaaData[j][k - 1][0][3] == 10)
                            {
                                cntNoFill++;
                            }
                        }
                        if(k < m_cData.W - 1)
                        {
                            if(m_aaaaData[j][k + 1][0][0] >= 0)
                            {
                                cntFill++;
                            }
                            if(m_aaaaData[j][k + 1][0][3] == 10)
                            {
                                cntNoFill++;
                            }
                        }
                        if(j > 0)
                        {
                            if(m_aaaaData[j - 1][k][0][0] >= 0)
                            {
                                cntFill++;
                            }
                            if(m_aaaaData[j - 1][k][0][3] == 10)
                            {
                                cntNoFill++;
                            }
                        }
                        if(j < m_cData.H - 1)
                        {
                            if(m_aaaaData[j + 1][k][0][0] >= 0)
                            {
                                cntFill++;
                            }
                            if(m_aaaaData[j + 1][k][0][3] == 10)
                            {
                                cntNoFill++;
                            }
                        }
                        if( (cntFill <= 2) || ((cntFill == 3) && (cntNoFill >= 1)) )
                        {
                            m_aaaaData[j][k][0][3] = 10;
                            if(m_cntLine > 1)
                            {
                                cnt++;
                            }
                        }
                    }//for
                }//for
            }//while
            // cntSpace counts the free cells, the ones the player can move.
            cntSpace    = 0;
            for(i=1;i<gridRows-1;i++)
            {
                for(int j=0;j<gridCols;j++)
                {
                    if( (m_aaaaData[i][j][0][0] >= 0) && (m_aaaaData[i][j][0][3] != 10) )
                    {
                        cntSpace++;
                    }
                }
            }
            // Two lines need at least 8 free cells.
            if(cntSpace < m_cntLine * 4)
            {//not enough free cells
                continue;
            }
            // Counts each corner shape among free cells, using the solved branch 0: top-left,
            // left-bottom, bottom-right and right-top, either order.
            CGV.FillArrayInt1(aCircle,0,2*2);
            for(i=1;i<gridRows-1;i++)
            {
                for(int j=0;j<gridCols;j++)
                {
                    if( (m_aaaaData[i][j][0][0] < 0) || (m_aaaaData[i][j][0][3] == 10) )
                    {
                        continue;
                    }
                    if(    (m_cData.m_aaaaData[i][j][0][0] == 0) && (m_cData.m_aaaaData[i][j][0][1] == 1)
                        || (m_cData.m_aaaaData[i][j][0][0] == 1) && (m_cData.m_aaaaData[i][j][0][1] == 0))
                    {
                        aCircle[0]++;
                    }
                    else if(
                         (m_cData.m_aaaaData[i][j][0][0] == 1) && (m_cData.m_aaaaData[i][j][0][1] == 2)
                    ||  (m_cData.m_aaaaData[i][j][0][0] == 2) && (m_cData.m_aaaaData[i][j][0][1] == 1) )
                    {
                        aCircle[1]++;
                    }
                    else if(
                         (m_cData.m_aaaaData[i][j][0][0] == 2) && (m_cData.m_aaaaData[i][j][0][1] == 3)
                    ||  (m_cData.m_aaaaData[i][j][0][0] == 3) && (m_cData.m_aaaaData[i][j][0][1] == 2) )
                    {
                        aCircle[2]++;
                    }
                    else if(
                         (m_cData.m_aaaaData[i][j][0][0] == 3) && (m_cData.m_aaaaData[i][j][0][1] == 0)
                    ||  (m_cData.m_aaaaData[i][j][0][0] == 0) && (m_cData.m_aaaaData[i][j][0][1] == 3) )
                    {
                        aCircle[3]++;
                    }
                }//for
            }//for
            // Takes the smallest corner count and retries when it exceeds m_cntLine; with 2 lines
            // and counts 3,5,4,6 the minimum 3 rejects the board.
            cnt     = aCircle[0];
            for(i=1;i<2*2;i++)
            {
                if(aCircle[i] < cnt)
                {
                    cnt = aCircle[i];
                }
            }//for
            if(cnt > m_cntLine)
            {
                continue;
            }
            // Each free cell tries up to cntSpace*2 random partners in rows 1 to gridRows-2 and
            // swaps both branches' endpoints with the first free one found; line ids and fixed
            // marks stay with the cell.
            int cntMoveMax  = cntSpace * 2;
            cnt     = 0;
            for(i=1;i<gridRows-1;i++)
            {
                for(int j=0;j<gridCols;j++)
                {
                    int n;
                    if( (m_aaaaData[i][j][0][0] < 0) || (m_aaaaData[i][j][0][3] == 10) )
                    {
                        continue;
                    }
                    n   = 0;
                    while(n < cntMoveMax)
                    {
                        n++;
                        int x   = m_cData.Rand(gridCols);
                        int y   = m_cData.Rand(gridRows-2)+1;
                        if( ((y != i) || (x != j)) && (m_aaaaData[y][x][0][0] >= 0) && (m_aaaaData[y][x][0][3] != 10) )
                        {
                            for(int idx=0;idx<2;idx++)
                            {
                                for(int k = 0; k < 2; k++)
                                {
                                    // The swap uses n as its temporary; the break right after
                                    // leaves the while loop, so the try count is not read again.
                                    n = m_aaaaData[i][j][idx][k];
                                    m_aaaaData[i][j][idx][k] = m_aaaaData[y][x][idx][k];
                                    m_aaaaData[y][x][idx][k] = n;
                                }
                            }//for
                            cnt++;
                            break;
                        }//if
                    }//while
                }
            }
            // Each free cell adds at most one swap, so about two thirds must find a partner: 20
            // free cells give cntMoveMax 40, and 40/3+1 = 14 swaps are needed.
            if(cnt < cntMoveMax / 3 + 1)
            {
                continue;
            }
            // Rebuilds the help list from free cells only and counts tiles whose branch 0 no
            // longer matches the solved copy.
            cntHelp     = 0;
            cnt     = 0;
            for(i=1;i<m_cData.H-1;i++)
            {
                for(int j=0;j<m_cData.W;j++)
                {
                    if( (m_aaaaData[i][j][0][0] < 0) || (m_aaaaData[i][j][0][3] == 10) )
                    {
                        continue;
                    }
                    int n;
                    // Both passes test the same thing: n stays 0 when branch 0 joins the same two
                    // sides as before, in either order, and reaches 2 otherwise.
                    for(n=0;n<2;n++)
                    {
                        if(     (m_aaaaData[i][j][0][0] == m_aaaaData0[i][j][0][0])
                            &&  (m_aaaaData[i][j][0][1] == m_aaaaData0[i][j][0][1])
                            ||  (m_aaaaData[i][j][0][1] == m_aaaaData0[i][j][0][0])
                            &&  (m_aaaaData[i][j][0][0] == m_aaaaData0[i][j][0][1]) )
                        {
                            break;
                        }
                    }
                    if(n >= 2)
                    {//changed
                        cnt++;
                    }
                    aaDataHelp[cntHelp][0]    = j;//x
                    aaDataHelp[cntHelp][1]    = i;//y
                    cntHelp++;
                }
            }
            // Three lines need at least 9 changed tiles, and the free-cell list must reach half of
            // cntSpace plus one.
            if(     (cnt < m_cntLine * 3)
                ||  (cntHelp < cntSpace / 2 + 1) )
            {
                continue;
            }
            // Board accepted: set backgrounds from the fixed marks and the solved layout.
            for(i = 0; i<m_cData.H; i++) {
                for(int j = 0; j<m_cData.W; j++) {
                    if(m_aaaaData[i][j][0][3] == 10) {
                        m_aaPicBack[i][j].m_bmpArea = abmpBack[2];
                    }
                    else {
                        m_aaPicBack[i][j].m_bmpArea = (m_cData.m_aaaaData[i][j][0][0] < 0) ?
                            abmpBack[0] : abmpBack[1];
                    }
                    for (int k = 0; k<2; k++) //branch
                    {
                        // Clears line ids below the top row so CheckFinish traces the shuffled
                        // board from scratch.
                        if(i>0) {
                            m_aaaaData[i][j][k][2]      = -1;
                        }
                        // From here on m_aaaaData0 holds the shuffled start, which the reset
                        // button restores.
                        m_aaaaData0[i][j][k][0]     = m_aaaaData[i][j][k][0];
                        m_aaaaData0[i][j][k][1]     = m_aaaaData[i][j][k][1];
                    }//for
                }//for
            }//for
            // Draws the new board without a win check and without recolour animations.
            UpdateData(false,gridCols, gridRows, m_aaaaData, m_aaaaEffPlum, true);
            // Help allows half the free cells plus one reveals; 20 free cells give 11.
            btnHelp.SetMaxHelp(cntHelp / 2 + 1, 0);
            anSelect[0]         = -1;
            flagHelp            = 0;
            return;
        }
    }

    /**
     * Traces each line from the top-row cell carrying its id, trying ids 3 down to 0, and writes
     * the id into field 2 of every branch it passes; the caller must clear field 2 first, which
     * UpdateData does. It returns true only when the number of lines leaving through the bottom
     * edge equals m_cntLine.
     */
    public boolean CheckFinish(int[][][][] aaaaData, int maxX, int maxY)
    {
        boolean isFinish    = true;
        int cnt = 0;
        // follow each line from its start in the top row and count those reaching the bottom
        for(int i = 3; i>=0; i--)
        {//for
            // Each trace starts in row 1, entering through side 0 (top) from the start cell above.
            int y = 1;
            int x,j,s;
            for(j=0; j<maxX; j++) {
                if(aaaaData[y - 1][j][0][2] == i) {
                    break;
                }
            }
            if(j < maxX) {
                x = j;
            } else {
                continue;
            }
            s   = 0;
            do
            {//do
                // Branch 0 is tried first; the branch holding the entry side is coloured and its
                // other side becomes the exit side.
                if(     (aaaaData[y][x][0][0] == s)
                    ||  (aaaaData[y][x][0][1] == s) )
                {
                    aaaaData[y][x][0][2] = i;
                    if(aaaaData[y][x][0][0] == s) {
                        s = aaaaData[y][x][0][1];
                    } else {
                        s = aaaaData[y][x][0][0];
                    }
                }
                else if(    (aaaaData[y][x][1][0] == s)
                        ||  (aaaaData[y][x][1][1] == s) )
                {
                    aaaaData[y][x][1][2] = i;
                    if(aaaaData[y][x][1][0] == s) {
                        s = aaaaData[y][x][1][1];
                    } else {
                        s = aaaaData[y][x][1][0];
                    }
                }
                else
                {
                    break;
                }
                // The exit side picks the next cell and the side it is entered by: leaving through
                // side 3 (right) moves x up by one and enters through side 1 (left).
                switch (s) {
                    case 0: {
                        y--;
                        s = 2;
                        break;
                    }
                    case 1: {
                        x--;
                        s = 3;
                        break;
                    }
                    case 2: {
                        y++;
                        s = 0;
                        break;
                    }
                    case 3:
                    default: {
                        x++;
                        s = 1;
                        break;
                    }
                }
            }
            while((x >= 0) && (y >= 1) && (x < maxX) && (y <= maxY - 1) && (y <= maxY - 1));//do while
            // Only a line that leaves the last row downward ends with y equal to maxY; on the
            // 11-row board that is y 11, and leaving left, right or back into row 0 does not
            // count.
            if(y >= maxY) {
                cnt++;
            }
        }//for
        if(cnt != m_cntLine) {
            isFinish    = false;
        }
        return isFinish;
    }

    /**
     * Recomputes all line ids through CheckFinish and redraws every branch effect of a board; used
     * for both the main board and the demo. isCheckFinish lets a completed board raise the win
     * state, and isRunEffect animates branches whose line id changed.
     */
    public void UpdateData(boolean isCheckFinish,int maxX,int maxY,int[][][][] aaaaData,CUiEffect[][][][] aaaaEffPlum,boolean isRunEffect)
    {
        // Saves the previous ids into aaaCrCheck and clears them from row 1 down; row 0 is skipped
        // so the start ids survive.
        for(int i=1;i<maxY;i++)
        {
            for(int j=0;j<maxX;j++)
            {
                for(int k=0;k<2;k++)
                {
                    aaaCrCheck[i][j][k] = aaaaData[i][j][k][2];
                    aaaaData[i][j][k][2]  = -1;
                }
            }
        }
        // CheckFinish always runs, since its traces produce the colours, but only a call with
        // isCheckFinish set moves to the win state 10000.
        if(CheckFinish(aaaaData,maxX,maxY) && isCheckFinish)
        {
            m_flagNext      = 10000;
        }
        // Start pieces in the top row always use the bitmap of their line id, column 6.
        for(int j=0;j<maxX;j++)
        {
            if(aaaaData[0][j][0][2] >= 0)
            {
                aaaaEffPlum[0][j][0][0].SetMove1(1, 0, 900000000,m_aaBmpDataUse[aaaaData[0][j][0][2]+1][6], 0, 0, 0, 0);
            }
            else
            {
                aaaaEffPlum[0][j][0][0].m_isShow    = false;
            }
        }
        for(int i=1;i<maxY;i++)
        {
            for(int j=0;j<maxX;j++)
            {
                for(int k=0;k<2;k++)
                {//branch
                    if(aaaaData[i][j][k][0] < 0)
                    {
                        aaaaEffPlum[i][j][k][0].m_isShow    = false;
                        aaaaEffPlum[i][j][k][1].m_isShow    = false;
                        continue;
                    }
                    int b       = GetPlumBmpIdx(aaaaData,j,i,k);
                    // Without animation, or when the id did not change, layer 0 shows the image
                    // for the current id (row 0, uncoloured, when no line reaches the branch) and
                    // layer 1 is hidden.
                    if(!isRunEffect || (aaaaData[i][j][k][2] == aaaCrCheck[i][j][k])) {
                        if (aaaaData[i][j][k][2] >= 0) {
                            if (b >= 0) {
                            } else {
                                b = b + 1 - 1;
                            }
                            aaaaEffPlum[i][j][k][0].SetMove1(1, 0, 900000000,
                                    m_aaBmpDataUse[aaaaData[i][j][k][2] + 1][b], 0, 0, 0, 0);
                            aaaaEffPlum[i][j][k][1].m_isShow = false;
                        } else {
                            aaaaEffPlum[i][j][k][0].SetMove1(1, 0, 900000000,m_aaBmpDataUse[0][b], 0, 0, 0, 0);
                            aaaaEffPlum[i][j][k][1].m_isShow = false;
                        }
                    }
                    else {
                        // Changed id: layer 0 gets the image for the old id and layer 1 the image
                        // for the new one, with the 255 and 0 values swapped between them, both
                        // over 500.
                        aaaaEffPlum[i][j][k][0].SetMove2(0, 0, 500,
                                m_aaBmpDataUse[aaaCrCheck[i][j][k] + 1][b], 0, 0, 0, 0,
                                255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                        aaaaEffPlum[i][j][k][1].SetMove2(1, 0, 500,
                                m_aaBmpDataUse[aaaaData[i][j][k][2] + 1][b], 0, 0, 0, 0,
                                0, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                    }
                }//for
            }//for
        }//for
    }

    /**
     * Maps a branch to the column of its tile image: -1 with no branch, 6 in the top row, 7 in the
     * last row, otherwise by the unordered side pair: 1-3 gives 0, 0-2 gives 1, 1-2 gives 2, 0-3
     * gives 3, 2-3 gives 4 and 0-1 gives 5. Arguments come as column j then row i, and the last
     * row comes from the array length, so it works for both board sizes.
     */
    int GetPlumBmpIdx(int[][][][] aaaaData,int j,int i,int k)
    {
        int b;
        if(aaaaData[i][j][k][0] < 0) {
            b = -1;
        }
        else if(i == 0) {
            b = 6;
        }
        else if(i == aaaaData.length - 1) {
            b = 7;
        }
        else {
            switch (aaaaData[i][j][k][0]) {
                case 0: {
                    switch (aaaaData[i][j][k][1]) {
                        case 2:
                            b = 1;
                            break;
                        case 1:
                            b = 5;
                            break;
                        case 3:
                            b = 3;
                            break;
                        default:
                            b = -1;
                            break;
                    }
                    break;
                }//0
                case 1: {
                    switch (aaaaData[i][j][k][1]) {
                        case 0:
                            b = 5;
                            break;
                        case 2:
                            b = 2;
                            break;
                        case 3:
                            b = 0;
                            break;
                        default:
                            b = -1;
                            break;
                    }
                    break;
                }//1
                case 2: {
                    switch (aaaaData[i][j][k][1]) {
                        case 0:
                            b = 1;
                            break;
                        case 1:
                            b = 2;
                            break;
                        case 3:
                            b = 4;
                            break;
                        default:
                            b = -1;
                            break;
                    }
                    break;
                }//2
                case 3: {
                    switch (aaaaData[i][j][k][1]) {
                        case 0:
                            b = 3;
                            break;
                        case 1:
                            b = 0;
                            break;
                        case 2:
                            b = 4;
                            break;
                        default:
                            b = -1;
                            break;
                    }
                    break;
                }//3
                default: {
                    b = -1;
                    break;
                }
            }
        }//else
        return b;
    }
    /**
     * Applies a pending m_flagNext, picks how long the new state lasts and restarts m_ctimeFlag
     * with it; state 200 lasts 333, and entering the win state 10000 also sets
     * CGameMain.m_flagNext to 9999.
     */
    public void UpdateFlag()
    {
        if(m_flagMain != m_flagNext)
        {
            m_flagMain  = m_flagNext;
            switch(m_flagMain)
            {
                case 1:{m_timeFlag = 100;}break;
                case 100:{m_timeFlag = 10000000;}break;

                case 200:
                    m_timeFlag = 333;
                    break;
                case 10000://Win
                    m_timeFlag  = 100;
                    CGameMain.m_flagNext  = 9999;
                    break;

                default:
                {}
                break;
            }
            m_ctimeFlag.Set(0, m_timeFlag);
        }
    }

    /**
     * Moves to the next state once m_ctimeFlag has reached the current state's time: 1 and 200 go
     * to 100 and 10000 goes to 10001. It does nothing while a change is still pending.
     */
    public void Timer()
    {
        if(m_flagMain != m_flagNext) {
            return;
        }
        int timeNow = m_ctimeFlag.Get();
        if(timeNow != m_timeFlag) {
            return;
        }

        switch(m_flagMain)
        {
            case 10000:
                m_flagNext  = 10001;
                break;

            case 200:
                m_flagNext  = 100;
                break;

            case 1:
                m_flagNext  = 100;
                break;

            default:
            {}
            break;
        }
    }

    /**
     * Runs once per frame: restores the board after help closes, places the drag markers, steps
     * the state through Timer then UpdateFlag, and only then lets the base class paint.
     */
    @Override
    public void OnPaint(Point pt) {
        // Help has closed: the endpoints saved in m_aaaaData2 replace the revealed solution, and
        // the board is redrawn without animation.
        if(flagHelp == 1) {
            if(!btnHelp.isShowHelp) {
                flagHelp = 0;
                int k, i, j;
                for (i = 1; i<gridRows-1; i++) {
                    for (j = 0; j<8; j++) {
                        for (k = 0; k<2; k++) {
                            m_aaaaData[i][j][k][0] = m_aaaaData2[i][j][k][0];
                            m_aaaaData[i][j][k][1] = m_aaaaData2[i][j][k][1];
                        }
                    }
                }
                UpdateData(false, gridCols, gridRows, m_aaaaData, m_aaaaEffPlum, false);
            }
        }

        if(anSelect[0] >= 0) {
            aEffFocus[0].m_isShow = true;
            aPicSelect[0].m_isShow = true;
            // The target frame is hidden while the pointer is still over the origin cell.
            if((anSelect[0] == anSelect[2]) && (anSelect[1] == anSelect[3])) {
                aEffFocus[1].m_isShow = false;
            }
            else {
                aEffFocus[1].m_isShow = true;
            }
            // aEffFocus[0] marks the origin cell (elements 2,3) and aEffFocus[1] the current
            // target (elements 0,1).
            aEffFocus[0].m_ptPos.set(m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x,
                m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y);
            aEffFocus[1].m_ptPos.set(m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x,
                m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
            // Keeps the dragged tile under the pointer at the same offset it was grabbed with.
            aPicSelect[0].m_ptPos.set( CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
        }
        else {
            if(aEffFocus[0].m_isShow) {
                aEffFocus[0].m_isShow   = false;
                aEffFocus[1].m_isShow = false;
                aPicSelect[0].m_isShow = false;
            }
        }
        // A release message hides the red mark left by pressing a cell that cannot move.
        if(CGV.msgMsg == -1) {
            aEffFocus[2].m_isShow   = false;
        }
        // Timer runs before UpdateFlag, so a state change Timer makes takes effect in the same
        // frame.
        Timer();
        UpdateFlag();

        super.OnPaint(pt);
    }

    /**
     * Handles input only in play state 100: the reset and help buttons, then pointer press
     * (message 2), move (1) and release (-1) for dragging tiles.
     */
    @Override
    public void OnMessage(Point pt,int message,int key,int flags)
    {
        if(m_flagMain != 100)
        {
            return;
        }
        super.OnMessage(pt,message,key,flags);
        // Reset copies the shuffled start from m_aaaaData0 back, drops any drag and puts both
        // state fields and CGameMain back to 100.
        if(CGV.IsMouseUp(btnRe)) {
            int i, j, k, m;
            for (i = 0; i<gridRows; i++) {
                for (j = 0; j<gridCols; j++) {
                    for (k = 0; k<2; k++) {
                        for (m = 0; m<2; m++) {
                            m_aaaaData[i][j][k][m] = m_aaaaData0[i][j][k][m];
                        }
                    }
                }
            }
            UpdateData(false, gridCols, gridRows, m_aaaaData, m_aaaaEffPlum, false);

            anSelect[0]           = -1;
            aEffFocus[0].m_isShow = false;
            aEffFocus[1].m_isShow = false;
            aPicSelect[0].m_isShow = false;
            m_flagMain            = 100;
            m_flagNext            = 100;
            CGameMain.SetFlag100();
            return;
        }
        // Help just opened: the player's endpoints are saved to m_aaaaData2, every non-fixed cell
        // is blanked and the first m_nowHelp cells of aaDataHelp are shown as in the solution.
        if( (flagHelp == 0) && btnHelp.isShowHelp ) {
            flagHelp = 1;
            int k, i, j, x, y;
            for (i = 1; i<gridRows-1; i++) {
                for (j = 0; j<8; j++) {
                    for (k = 0; k<2; k++) {
                        m_aaaaData2[i][j][k][0] = m_aaaaData[i][j][k][0];
                        m_aaaaData2[i][j][k][1] = m_aaaaData[i][j][k][1];
                        if (m_aaaaData[i][j][0][3] != 10) {
                            m_aaaaData[i][j][k][0] = -1;
                            m_aaaaData[i][j][k][1] = -1;
                        }
                    }
                }
            }
            for (int n = 0; n<btnHelp.m_nowHelp; n++) {
                x = aaDataHelp[n][0];
                y = aaDataHelp[n][1];
                for (k = 0; k<2; k++) {
                    m_aaaaData[y][x][k][0] = m_cData.m_aaaaData[y][x][k][0];
                    m_aaaaData[y][x][k][1] = m_cData.m_aaaaData[y][x][k][1];
                }
            }
            UpdateData(false, gridCols, gridRows, m_aaaaData, m_aaaaEffPlum, false);
            return;
        }
        // While help is showing, pointer input does not touch the board.
        if(flagHelp != 1)
        {
            int x = -1;
            int y = -1;
            int k, i, j, m;
            // A press starts a drag only when no drag is active; rows 0 and gridRows-1 are never
            // hit-tested.
            if( (message == 2) && (anSelect[0] < 0) ) {//Mouse Down
                do {
                    for (i = 1; i<gridRows-1; i++) {
                        for (j = 0; j<gridCols; j++) {
                            if (CGV.IsInRect2(pt.x, pt.y, m_aaPicBack[i][j].m_ptPos.x, m_aaPicBack[i][j].m_ptPos.y, 60, 60)) {
                                // A cell that is empty in the solution or fixed cannot be picked;
                                // it gets the red mark and the press ends.
                                if ((m_cData.m_aaaaData[i][j][0][0] < 0) || (m_aaaaData[i][j][0][3] == 10)) {
                                    aEffFocus[2].m_ptPos.set(m_aaPicBack[i][j].m_ptPos.x, m_aaPicBack[i][j].m_ptPos.y);
                                    aEffFocus[2].m_isShow = true;
                                    return;
                                }
                                x = j;
                                y = i;
                                ptDown.set(CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x,
                                    CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
                                // Setting i to gridRows ends the row loop after this break, so the
                                // first hit cell wins.
                                i = gridRows;
                                break;
                            }
                        }
                    }
                }
                while (false);
            }//Down
            else if( (message == 1) && (anSelect[0] >= 0) ) {//onMouseMove
                do {
                    Point ptCheck = new Point();
                    // Pointer minus the grab offset is where the dragged tile's corner now is;
                    // adding 30, half a 60-pixel tile, tests the cell under the tile's centre.
                    ptCheck.set(CGV.msgPt.x - ptDown.x,CGV.msgPt.y - ptDown.y);
                    for (i = 1; i<gridRows-1; i++) {
                        for (j = 0; j<gridCols; j++) {
                            if (CGV.IsInRect2(ptCheck.x + 30, ptCheck.y + 30,
                                m_aaPicBack[i][j].m_ptPos.x, m_aaPicBack[i][j].m_ptPos.y, 60, 60)) {
                                // Over an empty or fixed cell the move is ignored and the last
                                // valid target stays.
                                if ((m_cData.m_aaaaData[i][j][0][0] < 0) || (m_aaaaData[i][j][0][3] == 10)) {
                                    return;
                                }
                                x = j;
                                y = i;
                                i = gridRows;
                                break;
                            }
                        }
                    }
                }
                while (false);
            }
            if(x >= 0) {
                if(message == 2) {//Down
                    // A new drag starts with origin and target on the same cell.
                    anSelect[0] = x;
                    anSelect[1] = y;
                    anSelect[2] = x;
                    anSelect[3] = y;
                    // Snapshot of fields 0 to 2 of every cell; each move restores it, so only one
                    // preview swap is ever applied.
                    for (i = 0; i<gridRows; i++) {
                        for (j = 0; j<gridCols; j++) {
                            for (k = 0; k<2; k++) {
                                for (m = 0; m<3; m++) {
                                    m_aaaaData2[i][j][k][m] = m_aaaaData[i][j][k][m];
                                }
                            }
                        }
                    }
                    for (k = 0; k<2; k++) {
                        for (m = 0; m<3; m++) {
                            aaaDataSelect[1][k][m] = m_aaaaData[y][x][k][m];
                        }
                    }
                    // The dragged images use the uncoloured row 0; a missing branch leaves its
                    // picture empty.
                    int b = GetPlumBmpIdx(m_aaaaData, x, y, 0);
                    if (b == -1) {
                        aPicSelect[1].m_bmpArea = null;
                    }
                    else {
                        aPicSelect[1].m_bmpArea = m_aaBmpDataUse[0][b];
                    }
                    b = GetPlumBmpIdx(m_aaaaData, x, y, 1);
                    if (b == -1) {
                        aPicSelect[2].m_bmpArea = null;
                    }
                    else {
                        aPicSelect[2].m_bmpArea = m_aaBmpDataUse[0][b];
                    }
                    ptSpace.set(CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x,
                        CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
                }//Down
                else if(message == 1) {//MouseMove
                    do {
                        // Target unchanged, so the preview already on the board is still right.
                        if( (anSelect[0] == x) && (anSelect[1] == y) )
                        {
                            return;
                        }
                        // Undo the previous preview before building the one for the new target.
                        for (i = 0; i<gridRows; i++) {
                            for (j = 0; j<gridCols; j++) {
                                for (k = 0; k<2; k++) {
                                    for (m = 0; m<3; m++) {
                                        m_aaaaData[i][j][k][m] = m_aaaaData2[i][j][k][m];
                                    }
                                }
                            }
                        }
                        anSelect[0] = x;
                        anSelect[1] = y;
                        for (k = 0; k<2; k++) {
                            for (m = 0; m<3; m++) {
                                aaaDataSelect[0][k][m] = m_aaaaData[y][x][k][m];
                            }
                        }
                        // Origin receives the target's branches and the target receives the
                        // origin's, together with their stored line ids.
                        if ((anSelect[0] != anSelect[2]) || (anSelect[3] != anSelect[1])) {
                            for (k = 0; k<2; k++) {
                                for (m = 0; m<3; m++) {
                                    m_aaaaData[anSelect[3]][anSelect[2]][k][m] = aaaDataSelect[0][k][m];
                                    m_aaaaData[anSelect[1]][anSelect[0]][k][m] = aaaDataSelect[1][k][m];
                                }
                            }
                        }
                        // Preview only: colours are recomputed with animation but no win check.
                        UpdateData(false, gridCols, gridRows, m_aaaaData, m_aaaaEffPlum, true);
                    }
                    while(false);
                }//MouseMove
            }
            // Release commits the same swap onto the snapshot, this time with a win check, then
            // clears the drag state and markers.
            if(message == -1) {//Up
                do {
                    if (anSelect[0] < 0) {
                        break;
                    }
                    for (i = 0; i<gridRows; i++) {
                        for (j = 0; j<gridCols; j++) {
                            for (k = 0; k<2; k++) {
                                for (m = 0; m<3; m++) {
                                    m_aaaaData[i][j][k][m] = m_aaaaData2[i][j][k][m];
                                }
                            }
                        }
                    }
                    if ((anSelect[0] != anSelect[2]) || (anSelect[3] != anSelect[1])) {
                        for (k = 0; k<2; k++) {
                            for (m = 0; m<3; m++) {
                                m_aaaaData[anSelect[3]][anSelect[2]][k][m] = aaaDataSelect[0][k][m];
                                m_aaaaData[anSelect[1]][anSelect[0]][k][m] = aaaDataSelect[1][k][m];
                            }
                        }
                    }
                    UpdateData(true, gridCols, gridRows, m_aaaaData, m_aaaaEffPlum, true);
                    anSelect[0]             = -1;
                    aEffFocus[0].m_isShow   = false;
                    aEffFocus[1].m_isShow = false;
                    aPicSelect[0].m_isShow = false;
                }
                while(false);
            }//Up
        }//if
    }
    /**
     * Builds the 6×6 demo: a fixed-seed solved board is locked and shuffled, then the swaps that
     * solve it are computed and recorded in aaPaintRule, and the board is left in its shuffled
     * state for PaintRule to animate.
     */
    @Override
    void CreateRuleData()
    {
        super.CreateRuleData();

        m_cDataRule.SetRandSeed(21902323);
        m_cDataRule.GetData(5, 1, 4, -1, -1);
        int i, j, k, y, m;
        for (i = 0; i<m_cDataRule.H; i++) {
            for (j = 0; j<m_cDataRule.W; j++) {
                for (k = 0; k<2; k++) {
                    m_aaaaDataRule[i][j][k][0]  = m_cDataRule.m_aaaaData[i][j][k][0];
                    m_aaaaDataRule[i][j][k][1]  = m_cDataRule.m_aaaaData[i][j][k][1];
                }//for
                if (i == 0) {
                    m_aaaaDataRule[i][j][0][2] = m_cDataRule.m_aaaaData[i][j][0][2];
                }
            }//for
        }//for
        // Top and bottom row cells with a branch are fixed, as on the main board.
        for (j = 0; j<m_cDataRule.W; j++) {
            if (m_aaaaDataRule[0][j][0][0] >= 0) {
                m_aaaaDataRule[0]                   [j][0][3] = 10;
            }
            if (m_aaaaDataRule[m_cDataRule.H - 1][j][0][0] >= 0) {
                m_aaaaDataRule[m_cDataRule.H - 1][j][0][3] = 10;
            }
        }//for
        // Same fixing rule as the main board, but applied in one pass only.
        for (i = 1; i<m_cDataRule.H-1; i++)
        {
            for(j = 0; j<m_cDataRule.W; j++)
            {
                if( (m_aaaaDataRule[i][j][0][0] < 0) || (m_aaaaDataRule[i][j][0][3] == 10))
                {
                    continue;
                }
                int cntFill = 0;
                int cntNoFill = 0;
                if (j > 0) {
                    if (m_aaaaDataRule[i][j - 1][0][0] >= 0) {
                        cntFill++;
                    }
                    if (m_aaaaDataRule[i][j - 1][0][3] == 10) {
                        cntNoFill++;
                    }
                }
                if(j < m_cDataRule.W - 1) {
                    if (m_aaaaDataRule[i][j + 1][0][0] >= 0) {
                        cntFill++;
                    }
                    if (m_aaaaDataRule[i][j + 1][0][3] == 10) {
                        cntNoFill++;
                    }
                }
                if (i > 0) {
                    if (m_aaaaDataRule[i - 1][j][0][0] >= 0) {
                        cntFill++;
                    }
                    if (m_aaaaDataRule[i - 1][j][0][3] == 10) {
                        cntNoFill++;
                    }
                }
                if(i < m_cDataRule.H - 1) {
                    if (m_aaaaDataRule[i + 1][j][0][0]>= 0) {
                        cntFill++;
                    }
                    if (m_aaaaDataRule[i + 1][j][0][3] == 10) {
                        cntNoFill++;
                    }
                }
                if((cntFill <= 2)|| ((cntFill == 3) && (cntNoFill >= 1)))
                {
                    m_aaaaDataRule[i][j][0][3] = 10;
                }//if
            }
        }
        // Each free cell tries up to 10 random partners and swaps endpoints with the first free
        // one; n is reused as the swap temporary just before the break.
        for (i = 1; i<m_cDataRule.H-1; i++) {
            for (j = 0; j<m_cDataRule.W; j++) {
                if ((m_aaaaDataRule[i][j][0][0] < 0) || (m_aaaaDataRule[i][j][0][3] == 10)) {
                    continue;
                }
                int n = 0;
                while(n < 10)
                {
                    n++;
                    int x = m_cDataRule.Rand(m_cDataRule.W);
                    y = m_cDataRule.Rand(m_cDataRule.H-2) + 1;
                    if( (((y != i) || (x != j))) && (m_aaaaDataRule[y][x][0][0] >= 0) && (m_aaaaDataRule[y][x][0][3] != 10) ) {
                        for (k = 0; k < 2; k++) {
                            for (m = 0; m < 2; m++) {
                                n = m_aaaaDataRule[i][j][k][m];
                                m_aaaaDataRule[i][j][k][m] = m_aaaaDataRule[y][x][k][m];
                                m_aaaaDataRule[y][x][k][m] = n;
                            }//for
                        }//for
                        break;
                    }//if
                }//while
            }
        }
        // Line ids are cleared only on missing branches, and the shuffled endpoints are saved to
        // m_aaaaDataRule0.
        for (i = 0; i<m_cDataRule.H; i++) {
            for (j = 0; j<m_cDataRule.W; j++) {
                for (k = 0; k<2; k++) {
                    if(m_aaaaDataRule[i][j][k][0] < 0) {
                        m_aaaaDataRule[i][j][k][2]  = -1;
                    }
                    m_aaaaDataRule0[i][j][k][0] = m_aaaaDataRule[i][j][k][0];
                    m_aaaaDataRule0[i][j][k][1] = m_aaaaDataRule[i][j][k][1];
                }
            }
        }
        // record the swaps that bring each shuffled tile back to its place
        int n = 0;
        // For each free cell in row-major order, searches from that cell onward for a tile whose
        // two branches both match the solved cell, in either side order; a match on the cell
        // itself needs no swap, otherwise the swap is recorded and applied so later searches see
        // the updated board.
        for (i = 1; i<m_cDataRule.H-1; i++) {
            for (j = 0; j<m_cDataRule.W; j++) {
                if ((m_aaaaDataRule0[i][j][0][0] < 0) || (m_aaaaDataRule[i][j][0][3] == 10)) {
                    continue;
                }
                for(y=i;y<m_cDataRule.H-1;y++) {
                    int xFirst;
                    if(y == i) {
                        xFirst  = j;
                    }
                    else {
                        xFirst  = 0;
                    }
                    for(int x=xFirst;x<m_cDataRule.W;x++) {
                        if(m_aaaaDataRule[y][x][0][3] == 10) {
                            continue;
                        }
                        for(k=0;k<2;k++) {
                            if( !((m_cDataRule.m_aaaaData[i][j][k][0] == m_aaaaDataRule[y][x][k][0])
                                && (m_cDataRule.m_aaaaData[i][j][k][1] == m_aaaaDataRule[y][x][k][1])
                                ||( m_cDataRule.m_aaaaData[i][j][k][1] == m_aaaaDataRule[y][x][k][0])
                                && (m_cDataRule.m_aaaaData[i][j][k][0] == m_aaaaDataRule[y][x][k][1])) ) {
                                break;//for k
                            }
                        }//for
                        if(k >= 2) {//the same
                            if ((x == j) && (y == i)) {
                                // y set to 100 ends the row search as well as this column loop.
                                y=100;
                                break;//for x
                            }
                            aaPaintRule[n][0] = j;
                            aaPaintRule[n][1] = i;
                            aaPaintRule[n][2] = x;
                            aaPaintRule[n][3] = y;
                            n++;
                            for (k = 0; k < 2; k++) {
                                for (m = 0; m < 2; m++) {
                                    int r = m_aaaaDataRule[i][j][k][m];
                                    m_aaaaDataRule[i][j][k][m] = m_aaaaDataRule[y][x][k][m];
                                    m_aaaaDataRule[y][x][k][m] = r;
                                }//for
                            }//for
                            y=100;
                            break;
                        }//if
                    }//for
                }
            }
        }
        // Each free cell adds at most one entry, so 36 slots are enough.
        cntPaintRule    = n;
        for (i = 1; i<m_cDataRule.H-1; i++) {
            for (j = 0; j<m_cDataRule.W; j++) {
                if(m_aaaaDataRule[i][j][0][3] == 10) {
                    m_aaPicBackRule[i][j].m_bmpArea = abmpBack[2];
                }
                else {
                    m_aaPicBackRule[i][j].m_bmpArea = (m_cDataRule.m_aaaaData[i][j][0][0] < 0) ?
                        abmpBack[0] : abmpBack[1];
                }
                // The solving swaps are undone by restoring the shuffled endpoints before the demo
                // is first drawn.
                for (k = 0; k<2; k++) {
                    m_aaaaDataRule[i][j][k][0] = m_aaaaDataRule0[i][j][k][0];
                    m_aaaaDataRule[i][j][k][1] = m_aaaaDataRule0[i][j][k][1];
                }
            }
        }
        // Traces the shuffled demo, then stores the line ids it produced in m_aaaaDataRule0 so the
        // fade-back step can draw that state.
        UpdateData(false, m_cDataRule.W, m_cDataRule.H, m_aaaaDataRule, m_aaaaEffPlumRule, false);
        for (i = 1; i<m_cDataRule.H; i++) {
            for (j = 0; j<m_cDataRule.W; j++) {
                for (k = 0; k<2; k++) {
                    m_aaaaDataRule0[i][j][k][2] = m_aaaaDataRule[i][j][k][2];
                }
            }
        }
        for (i = 0; i<2*2; i++) {
            aEffMoveRule[i].m_isShow = false;
        }
        // -1 makes the first step pick swap 0; the first step waits 2000.
        flagPaintRule = -1;
        ctimePaintRule.Set(0,2000);
    }

    /**
     * Steps the demo whenever ctimePaintRule reaches its set time: each recorded swap is animated,
     * then the solved board is held, faded back to the shuffled state, and the loop restarts at
     * -1. flagPaintRule is the swap index, plus 1000 while that swap is in flight, then 100 and
     * 200 for the later phases.
     */
    @Override
    void PaintRule(Point pt)
    {
        uiRule.OnPaintPre();
        Point ptShow = new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);

        if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime())
        {
            // A swap's move has ended: the cell at column i, row j gets the second cell's saved
            // branches and the second cell gets the first's, then colours update with animation
            // and the next step waits 500.
            if(flagPaintRule >= 1000)
            {
                flagPaintRule   %= 1000;
                int i   = aaPaintRule[flagPaintRule][0];
                int j   = aaPaintRule[flagPaintRule][1];
                int x   = aaPaintRule[flagPaintRule][2];
                int y   = aaPaintRule[flagPaintRule][3];
                for(int k=0;k<2;k++)
                {
                    m_aaaaDataRule[j][i][k][0]  = aaaPaintRuleT[1][k][0];
                    m_aaaaDataRule[j][i][k][1]  = aaaPaintRuleT[1][k][1];
                    m_aaaaDataRule[y][x][k][0]  = aaaPaintRuleT[0][k][0];
                    m_aaaaDataRule[y][x][k][1]  = aaaPaintRuleT[0][k][1];
                }//for
                for (i = 0; i<2*2; i++) {
                    aEffMoveRule[i].m_isShow = false;
                }
                UpdateData(false, m_cDataRule.W, m_cDataRule.H, m_aaaaDataRule, m_aaaaEffPlumRule, true);
                ctimePaintRule.Set(0, 500);
            }
            else if (flagPaintRule < cntPaintRule - 1)
            {
                // Starts the next swap; adding 1000 marks it in flight, so index 2 becomes 1002
                // and the finishing step recovers 2 with the remainder.
                flagPaintRule++;
                int i   = aaPaintRule[flagPaintRule][0];
                int j   = aaPaintRule[flagPaintRule][1];
                int x   = aaPaintRule[flagPaintRule][2];
                int y   = aaPaintRule[flagPaintRule][3];
                flagPaintRule   += 1000;
                // Duration grows with the distance. For example, from column 1 to column 4 in the
                // same row gives sqrt(9 + 0) = 3, so 750 ms. The sum is at least 1 for two
                // different cells, so a swap never gets less than 250 ms.
                int n   = (int) Math.pow((x - i) * (x - i) + (y - j) * (y - j), 0.5);
                ctimePaintRule.Set(0, n * 250);
                for (int k = 0; k<2; k++) {
                    // Saves the first cell's branches, starts their images sliding to the second
                    // cell in the same time as the timer, and blanks the cell so only the moving
                    // copy shows.
                    aaaPaintRuleT[0][k][0]  = m_aaaaDataRule[j][i][k][0];
                    aaaPaintRuleT[0][k][1]  = m_aaaaDataRule[j][i][k][1];
                    if (m_aaaaDataRule[j][i][k][0] >= 0) {
                        int b   = GetPlumBmpIdx(m_aaaaDataRule, i, j, k);
                        aEffMoveRule[k].SetMove2(1, 0, ctimePaintRule.GetSetTime(), m_aaBmpDataUse[0][b],
                            i * 60 + 60, j * 60, x * 60 + 60, y * 60,
                            255, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                    }
                    m_aaaaDataRule[j][i][k][0]  = -1;
                    m_aaaaDataRule[j][i][k][1]  = -1;
                }
                // Same for the second cell, sliding the other way on effects 2 and 3.
                for (int k = 0; k<2; k++) {
                    aaaPaintRuleT[1][k][0]  = m_aaaaDataRule[y][x][k][0];
                    aaaPaintRuleT[1][k][1]  = m_aaaaDataRule[y][x][k][1];
                    if (m_aaaaDataRule[y][x][k][0] >= 0) {
                        int b   = GetPlumBmpIdx(m_aaaaDataRule, x, y, k);
                        aEffMoveRule[k + 2].SetMove2(1, 0, ctimePaintRule.GetSetTime(), m_aaBmpDataUse[0][b],
                            x * 60 + 60, y * 60, i * 60 + 60, j * 60,
                            255, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                    }
                    m_aaaaDataRule[y][x][k][0]  = -1;
                    m_aaaaDataRule[y][x][k][1]  = -1;
                }
                UpdateData(false, m_cDataRule.W, m_cDataRule.H, m_aaaaDataRule, m_aaaaEffPlumRule, true);
            }
            else if (flagPaintRule < 100)
            {
                // All swaps have played, or none were recorded, so the solved board is drawn and
                // held for 1500.
                UpdateData(false, m_cDataRule.W, m_cDataRule.H, m_aaaaDataRule, m_aaaaEffPlumRule, true);
                flagPaintRule   = 100;
                ctimePaintRule.Set(0, 1500);
            }
            else if (flagPaintRule < 200)
            {
                // Fades every branch in rows 1 to 5 from its solved image to the shuffled image
                // stored in m_aaaaDataRule0, over 1000.
                flagPaintRule   = 200;
                ctimePaintRule.Set(0, 1000);
                for (int i = 1; i<6; i++) {
                    for (int j = 0; j<6; j++) {
                        for (int k = 0; k<2; k++) {
                            if (m_aaaaDataRule[i][j][k][0] >= 0) {
                                int b   = GetPlumBmpIdx(m_aaaaDataRule, j, i, k);
                                m_aaaaEffPlumRule[i][j][k][0].SetMove2(0, 0, 1000, m_aaBmpDataUse[m_aaaaDataRule[i][j][k][2] + 1][b],
                                    0, 0, 0, 0, 255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                            }
                            if (m_aaaaDataRule0[i][j][k][0] >= 0) {
                                int b   = GetPlumBmpIdx(m_aaaaDataRule0, j, i, k);
                                m_aaaaEffPlumRule[i][j][k][1].SetMove2(1, 0, 1000, m_aaBmpDataUse[m_aaaaDataRule0[i][j][k][2] + 1][b],
                                    0, 0, 0, 0, 0, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                            }
                        }
                    }
                }
            }
            else if (flagPaintRule < 300)
            {
                // Shuffled state is put back without animation and the flag returns to -1, so
                // after 1000 the swaps replay from the first.
                for (int i = 1; i<m_cDataRule.H-1; i++) {
                    for (int j = 0; j<m_cDataRule.W; j++) {
                        for (int k = 0; k<2; k++) {
                            m_aaaaDataRule[i][j][k][0]  = m_aaaaDataRule0[i][j][k][0];
                            m_aaaaDataRule[i][j][k][1]  = m_aaaaDataRule0[i][j][k][1];
                        }//for
                    }//for
                }//for
                UpdateData(false, m_cDataRule.W, m_cDataRule.H, m_aaaaDataRule, m_aaaaEffPlumRule, false);
                flagPaintRule   = -1;
                ctimePaintRule.Set(0, 1000);
            }
        }

        uiRule.OnPaint(ptShow);
    }
}
