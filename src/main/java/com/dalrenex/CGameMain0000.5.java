package com.dalrenex;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0000 extends CGameMainBase {
    /**
     * Pixel size of one grid cell.
     */
    static int m_spaceSquare = 40;
    /**
     * Layout as used below: 0..12 are full cells per colour and 13 is the full cell for
     * PaintSquare. 14..65 hold four half-cell variants per colour, and 66..69 the half-cell
     * variants for PaintSquare. Example: colour 2, type 3 is 14 + 2 * 4 + 3 = 25.
     */
    static Bitmap[] m_aBmpSquare = new Bitmap[14 + 13 * 4 + 4];
    static Bitmap[] m_aBmpSquareF = new Bitmap[6 + 2 + 6];
    static int[] an13_mode5;
    RandHW cRand = new RandHW();
    CGameData000 m_cData = new CGameData000();
    int[][][] m_aaaSquare;
    int m_nSelectSquare;
    int m_modeUse;
    int reNew;
    CGameData000 m_cDataRule;
    Point m_ptHoleRule;
    int[][][] m_aaaSquareRule;
    int[] m_aIdxSquareBmpRule;
    int[] m_aCntChildRule;
    Point[] m_aPtBlockLTRule;
    Point[] m_aPtSquareRule;
    int[] aOrderPaintRule;

    /**
     * Draws block i of m_aaaSquare at pixel (x, y), measured from the block's first cell. Each
     * cell is {x, y, type}: a type below 0 is a full square, 0..3 a half.
     */
    public void PaintSquare(int i, int x, int y, int[] aCntChild) {
        int j;
        for (j = 0; j < aCntChild[i]; j++) {
            if (m_aaaSquare[i][j][2] < 0) {
                CGV.cv.drawBitmap(m_aBmpSquare[13], (m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]) * m_spaceSquare + x, (m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]) * m_spaceSquare + y, null);
            } else {
                CGV.cv.drawBitmap(m_aBmpSquare[14 + 13 * 4 + m_aaaSquare[i][j][2]], (m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]) * m_spaceSquare + x, (m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]) * m_spaceSquare + y, null);
            }
        }

        // Slots 0..3 stand for the top, left, bottom and right sides, and slots 4 and 5 for the
        // two diagonals. A slot left at 0 gets its outline bitmap drawn.
        int[] aIsLine = new int[6];
        for (j = 0; j < aCntChild[i]; j++) {

            aIsLine[0] = aIsLine[1] = aIsLine[2] = aIsLine[3] = 0;
            aIsLine[4] = aIsLine[5] = 1;
            for (int jo = 0; jo < aCntChild[i]; jo++) {
                if (jo != j) {
                    // A neighbour hides the shared side only if it is a full cell (-1) or a half
                    // of one of the listed types. The four tests differ only in direction and
                    // accepted types.
                    if (aIsLine[0] == 0 && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1] - 1
                            && (m_aaaSquare[i][jo][2] == -1 || m_aaaSquare[i][jo][2] == 0 || m_aaaSquare[i][jo][2] == 3))
                        aIsLine[0] = 1;
                    if (aIsLine[1] == 0 && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] - 1 && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1]
                            && (m_aaaSquare[i][jo][2] == -1 || m_aaaSquare[i][jo][2] == 1 || m_aaaSquare[i][jo][2] == 3))
                        aIsLine[1] = 1;
                    if (aIsLine[2] == 0 && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1] + 1
                            && (m_aaaSquare[i][jo][2] == -1 || m_aaaSquare[i][jo][2] == 1 || m_aaaSquare[i][jo][2] == 2))
                        aIsLine[2] = 1;
                    if (aIsLine[3] == 0 && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] + 1 && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1]
                            && (m_aaaSquare[i][jo][2] == -1 || m_aaaSquare[i][jo][2] == 0 || m_aaaSquare[i][jo][2] == 2))
                        aIsLine[3] = 1;
                }
            }
            // A half cell also hides the two sides set for its type and shows one diagonal: types
            // 0 and 1 use slot 4, types 2 and 3 use slot 5.
            if (m_aaaSquare[i][j][2] >= 0) {
                switch (m_aaaSquare[i][j][2]) {
                    case 0:
                        aIsLine[0] = aIsLine[3] = 1;
                        aIsLine[4] = 0;
                        break;
                    case 1:
                        aIsLine[1] = aIsLine[2] = 1;
                        aIsLine[4] = 0;
                        break;
                    case 2:
                        aIsLine[2] = aIsLine[3] = 1;
                        aIsLine[5] = 0;
                        break;
                    case 3:
                        aIsLine[0] = aIsLine[1] = 1;
                        aIsLine[5] = 0;
                        break;
                }
            }
            // In mode 7 two cells may share a position, and such a pair hides both diagonals.
            if (m_cData.m_mode == 7) {
                for (int jo = 0; jo < aCntChild[i]; jo++) {
                    if (jo != j && m_aaaSquare[i][jo][0] == m_aaaSquare[i][j][0] && m_aaaSquare[i][jo][1] == m_aaaSquare[i][j][1])
                        aIsLine[4] = aIsLine[5] = 1;
                }
            }
            for (int jo = 0; jo < 6; jo++) {
                if (aIsLine[jo] == 0) {
                    // Outline bitmaps are drawn 2 pixels up and left of the cell.
                    CGV.cv.drawBitmap(m_aBmpSquareF[jo], (m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]) * m_spaceSquare + x - 2, (m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]) * m_spaceSquare + y - 2, null);
                }
            }
        }
    }

    /**
     * Same drawing as PaintSquare, but offsets are measured from aPtBlockLT[i] and bitmaps follow
     * the colour in aIdxSquareBmp[i]. The mode 7 test reads m_cDataRule.
     */
    public void PaintSquare0(int i, int x, int y, int[] aCntChild, int[][][] aaaSquare, Point[] aPtBlockLT, int[] aIdxSquareBmp) {
        int x0 = aPtBlockLT[i].x;
        int y0 = aPtBlockLT[i].y;
        int j;
        for (j = 0; j < aCntChild[i]; j++) {
            if (aaaSquare[i][j][2] < 0) {
                CGV.cv.drawBitmap(m_aBmpSquare[aIdxSquareBmp[i]], (aaaSquare[i][j][0] - x0) * m_spaceSquare + x, (aaaSquare[i][j][1] - y0) * m_spaceSquare + y, null);
            } else {
                CGV.cv.drawBitmap(m_aBmpSquare[14 + aIdxSquareBmp[i] * 4 + aaaSquare[i][j][2]], (aaaSquare[i][j][0] - x0) * m_spaceSquare + x, (aaaSquare[i][j][1] - y0) * m_spaceSquare + y, null);
            }
        }
        int[] aIsLine = new int[6];
        for (j = 0; j < aCntChild[i]; j++) {

            aIsLine[0] = aIsLine[1] = aIsLine[2] = aIsLine[3] = 0;
            aIsLine[4] = aIsLine[5] = 1;
            for (int jo = 0; jo < aCntChild[i]; jo++) {
                if (jo != j) {
                    if (aIsLine[0] == 0 && aaaSquare[i][jo][0] == aaaSquare[i][j][0] && aaaSquare[i][jo][1] == aaaSquare[i][j][1] - 1
                            && (aaaSquare[i][jo][2] == -1 || aaaSquare[i][jo][2] == 0 || aaaSquare[i][jo][2] == 3))
                        aIsLine[0] = 1;
                    if (aIsLine[1] == 0 && aaaSquare[i][jo][0] == aaaSquare[i][j][0] - 1 && aaaSquare[i][jo][1] == aaaSquare[i][j][1]
                            && (aaaSquare[i][jo][2] == -1 || aaaSquare[i][jo][2] == 1 || aaaSquare[i][jo][2] == 3))
                        aIsLine[1] = 1;
                    if (aIsLine[2] == 0 && aaaSquare[i][jo][0] == aaaSquare[i][j][0] && aaaSquare[i][jo][1] == aaaSquare[i][j][1] + 1
                            && (aaaSquare[i][jo][2] == -1 || aaaSquare[i][jo][2] == 1 || aaaSquare[i][jo][2] == 2))
                        aIsLine[2] = 1;
                    if (aIsLine[3] == 0 && aaaSquare[i][jo][0] == aaaSquare[i][j][0] + 1 && aaaSquare[i][jo][1] == aaaSquare[i][j][1]
                            && (aaaSquare[i][jo][2] == -1 || aaaSquare[i][jo][2] == 0 || aaaSquare[i][jo][2] == 2))
                        aIsLine[3] = 1;
                }
            }
            if (aaaSquare[i][j][2] >= 0) {
                switch (aaaSquare[i][j][2]) {
                    case 0:
                        aIsLine[0] = aIsLine[3] = 1;
                        aIsLine[4] = 0;
                        break;
                    case 1:
                        aIsLine[1] = aIsLine[2] = 1;
                        aIsLine[4] = 0;
                        break;
                    case 2:
                        aIsLine[2] = aIsLine[3] = 1;
                        aIsLine[5] = 0;
                        break;
                    case 3:
                        aIsLine[0] = aIsLine[1] = 1;
                        aIsLine[5] = 0;
                        break;
                }
            }
            if (m_cDataRule.m_mode == 7) {
                for (int jo = 0; jo < aCntChild[i]; jo++) {
                    if (jo != j && aaaSquare[i][jo][0] == aaaSquare[i][j][0] && aaaSquare[i][jo][1] == aaaSquare[i][j][1])
                        aIsLine[4] = aIsLine[5] = 1;
                }
            }
            for (int jo = 0; jo < 6; jo++) {
                if (aIsLine[jo] == 0) {
                    CGV.cv.drawBitmap(m_aBmpSquareF[jo], (aaaSquare[i][j][0] - x0) * m_spaceSquare + x - 2, (aaaSquare[i][j][1] - y0) * m_spaceSquare + y - 2, null);
                }
            }
        }
    }

    /**
     * Builds a rule puzzle from 5 to 7 blocks: a hole position, block positions spread around the
     * edge of a wB1 x hB1 area, a paint order and block colours.
     */
    @Override
    void CreateRuleData() {
        super.CreateRuleData();
        m_nSelectSquare = -1;
        reNew = 1;
        int[] aOrderCreateRule0 = new int[20];
        // There is no attempt limit. Seeds restart at 1 on each call, and the loop returns only
        // after a seed yields a layout that passes every check.
        for (; ; ) {
            cRand.SetRandSeed(reNew);
            reNew++;
            // The switch overwrites this value, but the Rand call still advances cRand. Removing
            // it changes every later draw for the same seed.
            int wHoleBase000 = cRand.Rand(2) * 2 + 6;
            wHoleBase000 = 40 / wHoleBase000;
            int hHoleBase000;
            switch (m_modeUse) {
                case 3:
                    wHoleBase000 = 6;
                    hHoleBase000 = 5;
                    break;
                case 7:
                    wHoleBase000 = 7;
                    hHoleBase000 = 7;
                    break;
                default:
                    wHoleBase000 = 5;
                    hHoleBase000 = 6;
                    break;
            }
            m_cDataRule.GetData(wHoleBase000, hHoleBase000, m_modeUse, 7);
            // Only puzzles with 5 to 7 blocks are accepted; the corner placement below needs at
            // least four.
            if (m_cDataRule.m_cntSquare > 4 && m_cDataRule.m_cntSquare <= 7) {
                int wBlock000 = m_cDataRule.m_wFinal;
                int hBlock000 = m_cDataRule.m_hFinal;
                int i, j;
                // Reset all 20 x 20 slots to -2, -2, -1 so cells from an earlier attempt cannot
                // carry into this one.
                for (i = 0; i < 20; i++) {
                    m_aCntChildRule[i] = 0;
                    for (j = 0; j < 20; j++) {
                        m_aaaSquareRule[i][j][0] = -2;
                        m_aaaSquareRule[i][j][1] = -2;
                        m_aaaSquareRule[i][j][2] = -1;
                    }
                }
                // Copying stops at the block count or at the first cell whose x is -1.
                for (i = 0; i < m_cDataRule.m_cntSquare && m_cDataRule.m_aaaSquare[i][0][0] != -1; i++) {
                    for (j = 0; j < m_cDataRule.m_aCntSquare[i] && m_cDataRule.m_aaaSquare[i][j][0] != -1; j++) {
                        m_aaaSquareRule[i][j][0] = m_cDataRule.m_aaaSquare[i][j][0];
                        m_aaaSquareRule[i][j][1] = m_cDataRule.m_aaaSquare[i][j][1];
                        m_aaaSquareRule[i][j][2] = m_cDataRule.m_aaaSquare[i][j][2];
                        m_aCntChildRule[i]++;
                    }
                    // Keep each block's top-left bounding corner. The hole offset plus this corner
                    // is where the block belongs when solved.
                    int xMin = m_aaaSquareRule[i][0][0], yMin = m_aaaSquareRule[i][0][1];
                    for (j = 1; j < m_aCntChildRule[i]; j++) {
                        if (xMin > m_aaaSquareRule[i][j][0]) xMin = m_aaaSquareRule[i][j][0];
                        if (yMin > m_aaaSquareRule[i][j][1]) yMin = m_aaaSquareRule[i][j][1];
                    }
                    m_aPtBlockLTRule[i].set(xMin, yMin);
                }
                CGV.SetArray(aOrderCreateRule0, m_cDataRule.m_cntSquare, 0);
                CGV.RandArray(aOrderCreateRule0, m_cDataRule.m_cntSquare, cRand);
                int wB1, hB1;
                // wB1 takes the parity of the hole width, so wB1 - wBlock000 is even and the hole
                // sits exactly centred horizontally. Example: width 5 gives wB1 = 11 and hole x =
                // 3. Vertically, (8 - hBlock000) / 2 truncates when the height is odd.
                if (wBlock000 % 2 == 1) wB1 = 8 + 3;
                else wB1 = 8 + 4;
                hB1 = 8;
                m_ptHoleRule.x = (wB1 - wBlock000) / 2;
                m_ptHoleRule.y = (hB1 - hBlock000) / 2;
                // The first four shuffled blocks go to the four corners. The count check above
                // guarantees at least five blocks, so these indices always exist.
                i = aOrderCreateRule0[0];
                m_aPtSquareRule[i].set(0, 0);
                i = aOrderCreateRule0[1];
                m_aPtSquareRule[i].set(wB1 - m_cDataRule.m_aaWHSquare[i][0], 0);
                i = aOrderCreateRule0[2];
                m_aPtSquareRule[i].set(0, hB1 - m_cDataRule.m_aaWHSquare[i][1]);
                i = aOrderCreateRule0[3];
                m_aPtSquareRule[i].set(wB1 - m_cDataRule.m_aaWHSquare[i][0], hB1 - m_cDataRule.m_aaWHSquare[i][1]);
                //其余方块沿四边依次放置，不得与已放方块相邻；边上位置跨方块累进
                int i0 = 0, edgePos = 0, x, y;
                for (i = 4; i < m_cDataRule.m_cntSquare; i++) {
                    int iBlock = aOrderCreateRule0[i];
                    // Resetting i0 here makes an exhausted perimeter count as failure. The while
                    // body then never runs, so i0 stays 0, which is below i.
                    i0 = 0;
                    // edgePos runs along the perimeter. Positions 0..wB1-1 are the top row and the
                    // next wB1 are the bottom row. After them come hB1 positions down the left
                    // column, then hB1 down the right column.
                    while (edgePos < wB1 * 2 + hB1 * 2) {
                        if (edgePos < wB1) {
                            x = edgePos;
                            y = 0;
                        } else if (edgePos < wB1 + wB1) {
                            x = edgePos - wB1;
                            y = hB1 - m_cDataRule.m_aaWHSquare[iBlock][1];
                        } else if (edgePos < wB1 + wB1 + hB1) {
                            x = 0;
                            y = edgePos - wB1 - wB1;
                        } else {
                            x = wB1 - m_cDataRule.m_aaWHSquare[iBlock][0];
                            y = edgePos - wB1 - wB1 - hB1;
                        }
                        // Skip offsets where the block would stick out past the right or bottom of
                        // the wB1 x hB1 area.
                        if (m_cDataRule.m_aaWHSquare[iBlock][0] + x > wB1 || m_cDataRule.m_aaWHSquare[iBlock][1] + y > hB1) {
                            edgePos++;
                            continue;
                        }
                        // The spot is rejected if IsSquareMatchRull0 reports against any block
                        // placed so far, with this block at the spot or shifted one cell in any of
                        // the eight directions.
                        for (i0 = 0; i0 < i; i0++) {
                            if (IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x, y)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x - 1, y)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x, y - 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x + 1, y)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x, y + 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x - 1, y - 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x - 1, y + 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x + 1, y - 1)
                                    || IsSquareMatchRull0(m_aCntChildRule, m_aaaSquareRule, aOrderCreateRule0[i0], m_aPtSquareRule[aOrderCreateRule0[i0]].x, m_aPtSquareRule[aOrderCreateRule0[i0]].y, iBlock, x + 1, y + 1)
                                    )
                                break;
                        }
                        // i0 below i means a placed block conflicted, so try the next perimeter
                        // offset.
                        if (i0 < i) {
                            edgePos++;
                            continue;
                        }
                        m_aPtSquareRule[iBlock].set(x, y);
                        // Advance past the block plus one free cell, clamped to the end of the
                        // current side so the next block starts on the next side. Example: wB1 =
                        // 11, a width-3 block at edgePos 2 moves it to 6; at edgePos 8 it would
                        // reach 12, so it clamps to 11.
                        if (edgePos < wB1) {
                            if (m_cDataRule.m_aaWHSquare[iBlock][0] + edgePos + 1 <= wB1)
                                edgePos = m_cDataRule.m_aaWHSquare[iBlock][0] + edgePos + 1;
                            else
                                edgePos = wB1;
                        } else if (edgePos < wB1 + wB1) {
                            if (m_cDataRule.m_aaWHSquare[iBlock][0] + edgePos + 1 <= wB1 + wB1)
                                edgePos = m_cDataRule.m_aaWHSquare[iBlock][0] + edgePos + 1;
                            else
                                edgePos = wB1 + wB1;
                        } else if (edgePos < wB1 + wB1 + hB1) {
                            if (m_cDataRule.m_aaWHSquare[iBlock][1] + edgePos + 1 <= wB1 + wB1 + hB1)
                                edgePos = m_cDataRule.m_aaWHSquare[iBlock][1] + edgePos + 1;
                            else
                                edgePos = wB1 + wB1 + hB1;
                        } else {
                            if (m_cDataRule.m_aaWHSquare[iBlock][1] + edgePos + 1 <= wB1 + wB1 + hB1 + hB1)
                                edgePos = m_cDataRule.m_aaWHSquare[iBlock][1] + edgePos + 1;
                            else
                                edgePos = wB1 + wB1 + hB1 + hB1;
                        }
                        break;
                    }
                    // A pass fails when the perimeter ran out (i0 still below i) or when the block
                    // landed exactly on its solved spot inside the hole. Either case discards this
                    // seed and tries the next one.
                    if (i0 < i || m_ptHoleRule.x + m_aPtBlockLTRule[iBlock].x == m_aPtSquareRule[iBlock].x
                            && m_ptHoleRule.y + m_aPtBlockLTRule[iBlock].y == m_aPtSquareRule[iBlock].y)
                        break;
                }
                if (i >= m_cDataRule.m_cntSquare) {
                    //绘制顺序
                    CGV.SetArray(aOrderPaintRule, m_cDataRule.m_cntSquare, 0);
                    // aOrderCreateRule0 is reused as flags here: 0 means not yet in the paint
                    // order, 1 means already ordered.
                    CGV.FillArrayInt1(aOrderCreateRule0, 0, m_cDataRule.m_cntSquare);
                    nextOrder:
                    for (i0 = 0; i0 < m_cDataRule.m_cntSquare; i0++) {
                        // Greedy ordering. Each slot takes the first unordered block whose solved
                        // position is clear of every unordered block at its side position and of
                        // every ordered block at its solved position. If no block qualifies, the
                        // outer loop breaks early and the seed is rejected.
                        for (int iCand = 0; iCand < m_cDataRule.m_cntSquare; iCand++) {
                            if (aOrderCreateRule0[iCand] == 1) continue;
                            for (i = 0; i < m_cDataRule.m_cntSquare; i++) {
                                if (iCand == i) continue;
                                if (aOrderCreateRule0[i] == 0 && IsSquareMatchRull(m_aCntChildRule, m_aaaSquareRule, i, m_aPtSquareRule[i].x, m_aPtSquareRule[i].y, iCand, m_ptHoleRule.x + m_aPtBlockLTRule[iCand].x, m_ptHoleRule.y + m_aPtBlockLTRule[iCand].y))
                                    break;
                                if (aOrderCreateRule0[i] == 1 && IsSquareMatchRull(m_aCntChildRule, m_aaaSquareRule, i, m_ptHoleRule.x + m_aPtBlockLTRule[i].x, m_ptHoleRule.y + m_aPtBlockLTRule[i].y, iCand, m_ptHoleRule.x + m_aPtBlockLTRule[iCand].x, m_ptHoleRule.y + m_aPtBlockLTRule[iCand].y))
                                    break;
                            }
                            if (i < m_cDataRule.m_cntSquare) continue;
                            aOrderPaintRule[i0] = iCand;
                            aOrderCreateRule0[iCand] = 1;
                            continue nextOrder;
                        }
                        break;
                    }
                    if (i0 >= m_cDataRule.m_cntSquare) {
                        //转色矩阵
                        switch (m_cDataRule.m_mode) {
                            // Mode 5 takes colours from an13_mode5 by each block's colour id
                            // instead of shuffling.
                            case 5:
                                for (i = 0; i < m_cDataRule.m_cntSquare; i++) {
                                    m_aIdxSquareBmpRule[i] = an13_mode5[m_cDataRule.m_aColorSquare[i]];
                                }
                                break;
                            default:
                                // With at most seven blocks this is always 13, so every block gets
                                // a distinct colour. Indices stay in 0..12, which the bitmap
                                // arithmetic in PaintSquare0 relies on.
                                int cntBlockUse16 = m_cDataRule.m_cntSquare < 13 ? 13 : m_cDataRule.m_cntSquare;
                                for (i = 0; i < cntBlockUse16; i++) {
                                    if (i < 13)
                                        m_aIdxSquareBmpRule[i] = i;
                                    else
                                        m_aIdxSquareBmpRule[i] = cRand.Rand(13);
                                }
                                for (i = 0; i < cntBlockUse16; i++) {
                                    int rdi = cRand.Rand(cntBlockUse16);
                                    if (i != rdi) {
                                        x = m_aIdxSquareBmpRule[i];
                                        m_aIdxSquareBmpRule[i] = m_aIdxSquareBmpRule[rdi];
                                        m_aIdxSquareBmpRule[rdi] = x;
                                    }
                                }
                                break;
                        }
                        flagPaintRule = 0;
                        ctimePaintRule.Set(0, 2000);
                        break;
                    }
                }
            }
        }
    }
}
