package com.dalrenex;
import ZenleBex.UiBase.RandHW;

/**
 * CGameData000 is a non-static inner class, so every instance draws its random numbers from this
 * object's cRand. It also declares its own m_aaaSquare, which hides the field below inside that
 * class.
 */
public class CGameMain0000 extends CGameMainBase {
    RandHW cRand = new RandHW();
    int[][][] m_aaaSquare;

    /**
     * Holds one generated board. _GetData fills every field. The clearing loops address 20 by 20
     * entries, so m_aaData, m_aaaSquare and m_aaaaData3 have at least that extent, and
     * m_aCntSquare and m_aColorSquare at least 20 entries.
     */
    public class CGameData000 {
        /**
         * m_wFinal and m_hFinal are written only in mode 3, where they receive the cropped board
         * size.
         */
        int m_hFinal;
        int m_maxCntSquare;
        int m_mode;
        int m_wFinal;
        /**
         * Cell grid indexed [y][x]. After generation it mostly holds the 1-based number of the
         * owning square. In mode 7 it holds edge codes 1 to 4, 0 for inside cells and -1 outside
         * the diamond.
         */
        int[][] m_aaData;
        /**
         * Indexed [y][x][layer][k]. k = 0 holds the owning square's index + 1, or -1 if unowned. k
         * = 1 holds the cell's position in that square's list. k = 2 holds the layer's orientation
         * 0 to 3, or -1 for a plain cell.
         */
        int[][][][] m_aaaaData3;
        /**
         * Indexed [square][member][k]: x, y, and the orientation of the layer used, -1 for a plain
         * cell.
         */
        int[][][] m_aaaSquare;
        /**
         * Per square: width, height, smallest x and smallest y of its bounding box.
         */
        int[][] m_aaWHSquare;
        int m_cntSquare;
        /**
         * Square count before mode 2 appends its extra line squares.
         */
        int m_cntSquare0;
        int[] m_aCntSquare;
        /**
         * Mode 5 stores the area's value % 2. The other modes store the square's own index.
         */
        int[] m_aColorSquare;

        /**
         * Builds a random layout of a_w by a_h for m_mode and returns true only if every check for
         * that mode passes. On false, the fields keep whatever partial layout was reached.
         */
        public boolean _GetData(int a_w, int a_h) {
            int i, j, x, y, n;
            // Anything at index 20 or beyond is never cleared.
            for (j = 0; j < 20; ++j) {
                for (i = 0; i < 20; ++i) {
                    m_aaData[j][i] = 0;
                }
            }
            for (j = 0; j < 20; ++j) {
                m_aCntSquare[j] = 0;
                m_aColorSquare[j] = 0;
                for (i = 0; i < 20; ++i) {
                    // -1 marks an unused entry. Later code tests these with < 0 and >= 0, so the
                    // reset value has to stay negative.
                    m_aaaSquare[j][i][0] = -1;
                    m_aaaSquare[j][i][1] = -1;
                    m_aaaSquare[j][i][2] = -1;
                    m_aaaaData3[j][i][0][0] = -1;
                    m_aaaaData3[j][i][0][1] = -1;
                    m_aaaaData3[j][i][0][2] = -1;
                    m_aaaaData3[j][i][1][0] = -1;
                    m_aaaaData3[j][i][1][1] = -1;
                    m_aaaaData3[j][i][1][2] = -1;
                }
            }

            m_cntSquare = 0;
            int x0 = 0;
            int y0 = 0;
            int lenSquare, cntChild, idxGrow, numdir, idxSquare;
            // Upper bound used for square lengths and cell counts; 16 on an 8x8 board.
            int maxLenSquare = a_w + a_h;
            // Holds up to eight candidate moves, or the numbers of neighbouring squares during a
            // merge.
            int[] aDir = new int[8];

            modes:
            switch (m_mode) {
                // Mode 5 fills the board with 1, grows random regions of 2 over it, then labels
                // every connected area of equal value as one square.
                case 5: {
                    m_cntSquare = 0;
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            m_aaData[y][x] = 1;
                        }
                    }
                    int cntCells = 0;
                    int cntTry = 0;
                    // One region's cells, one row per grown cell, indexed up to lenSquare - 1.
                    int[][] aaGrow = new int[20][2];
                    m_cntSquare = 0;
                    // Linear start offset for the sweep below. The loop ends when cntCells reaches
                    // half the board or after a_w*a_h + 5 tries. cntCells adds whole regions, so
                    // it can pass half by up to one region.
                    x0 = cRand.Rand(a_w) + cRand.Rand(a_h) * a_w;
                    // grow random areas of value 2 over a board filled with 1
                    while (cntCells < a_w * a_h / 2 && cntTry < a_w * a_h + 5) {
                        ++cntTry;
                        // The first five tries pick random cells. After that, x0 + cntTry walks
                        // the cells in row-major order from offset x0 and wraps at the board end.
                        // Tries 6 to a_w*a_h + 5 give a_w*a_h consecutive positions, so each cell
                        // is offered once. Example on a 4x3 board with x0 = 5: try 6 is index 11,
                        // that is x = 3, y = 2, and try 7 wraps to x = 0, y = 0.
                        if (cntTry <= 5) {
                            x = cRand.Rand(a_w);
                            y = cRand.Rand(a_h);
                        } else {
                            x = (x0 + cntTry) % a_w;
                            y = (x0 + cntTry) / a_w % a_h;
                        }
                        // A seed must not already be 2 and must pass CheckDataColorLink. The first
                        // a_w*a_h/15 + 1 regions may start anywhere; later ones must touch an
                        // existing 2 cell at a corner. On a 6x6 board, 36/15 + 1 = 3 regions may
                        // start freely.
                        if (m_aaData[y][x] != 2
                                && CheckDataColorLink(x, y) >= 0
                                && (m_cntSquare < a_w * a_h / 15 + 1
                                || y - 1 >= 0 && x - 1 >= 0 && m_aaData[y - 1][x - 1] == 2
                                || y + 1 < a_h && x - 1 >= 0 && m_aaData[y + 1][x - 1] == 2
                                || y - 1 >= 0 && x + 1 < a_w && m_aaData[y - 1][x + 1] == 2
                                || y + 1 < a_h && x + 1 < a_w && m_aaData[y + 1][x + 1] == 2)
                        ) {
                            lenSquare = cRand.Rand(maxLenSquare - 1) + 2;
                            for (i = 0; i < lenSquare; ++i) {
                                aaGrow[i][0] = -1;
                                aaGrow[i][1] = -1;
                            }
                            ++m_cntSquare;
                            // The seed becomes 2 at once, so growth steps, which look for 1, never
                            // revisit it.
                            m_aaData[y][x] = 2;
                            aaGrow[0][0] = x;
                            aaGrow[0][1] = y;
                            cntChild = 1;
                            // Each step extends from a random cell already in the region, so the
                            // region stays orthogonally connected.
                            for (i = 1; i < lenSquare; ++i) {
                                idxGrow = cRand.Rand(cntChild);
                                x = aaGrow[idxGrow][0];
                                y = aaGrow[idxGrow][1];
                                numdir = 0;
                                if (y - 1 >= 0 && m_aaData[y - 1][x] == 1
                                        && CheckDataColorLink(x, y) == 0
                                ) {
                                    aDir[numdir++] = 0;
                                }
                                if (y + 1 < a_h && m_aaData[y + 1][x] == 1
                                        && CheckDataColorLink(x, y) == 0
                                ) {
                                    aDir[numdir++] = 1;
                                }
                                if (x - 1 >= 0 && m_aaData[y][x - 1] == 1
                                        && CheckDataColorLink(x, y) == 0
                                ) {
                                    aDir[numdir++] = 2;
                                }
                                if (x + 1 < a_w && m_aaData[y][x + 1] == 1
                                        && CheckDataColorLink(x, y) == 0
                                ) {
                                    aDir[numdir++] = 3;
                                }
                                // With no open side the step is retried half the time and dropped
                                // otherwise. A boxed-in region ends short of lenSquare, and the
                                // loop ends with probability one.
                                if (numdir == 0) {
                                    if (cRand.Rand(2) == 0) {
                                        --i;
                                    }
                                } else {
                                    switch (aDir[cRand.Rand(numdir)]) {
                                        case 0:
                                            --y;
                                            break;
                                        case 1:
                                            ++y;
                                            break;
                                        case 2:
                                            --x;
                                            break;
                                        case 3:
                                            ++x;
                                            break;
                                        default:
                                            break;
                                    }
                                    aaGrow[cntChild][0] = x;
                                    aaGrow[cntChild][1] = y;
                                    m_aaData[y][x] = 2;
                                    ++cntChild;
                                }
                            }
                            cntCells += cntChild;
                        }
                    }
                    // Numbering restarts because regions can merge while growing, and the
                    // labelling below defines the final squares.
                    m_cntSquare = 0;
                    // flip isolated cells, except the first one found
                    n = 0;
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            // A cell with no orthogonal neighbour of its own value is flipped.
                            // Every cell is 1 or 2 here, so after the flip it matches all its
                            // neighbours. The first such cell keeps its value. Flips happen in
                            // place, so they change the test for cells scanned later.
                            if ((y - 1 < 0 || m_aaData[y - 1][x] != m_aaData[y][x])
                                    && (y + 1 >= a_h || m_aaData[y + 1][x] != m_aaData[y][x])
                                    && (x - 1 < 0 || m_aaData[y][x - 1] != m_aaData[y][x])
                                    && (x + 1 >= a_w || m_aaData[y][x + 1] != m_aaData[y][x])) {
                                if (n == 0) {
                                    ++n;
                                } else {
                                    m_aaData[y][x] = (m_aaData[y][x] == 1) ? 2 : 1;
                                }
                            }
                        }
                    }
                    // collect connected areas of equal value into squares
                    n = 0;
                    // n counts labelled cells. Every cell starts as 1 or 2, so the loop ends once
                    // all a_w*a_h cells carry a label.
                    while (n < a_w * a_h) {
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                if (m_aaData[y][x] > 0) {
                                    cntChild = 0;
                                    int color = m_aaData[y][x];
                                    ++m_cntSquare;
                                    // At most 15 areas are allowed; a sixteenth rejects the board.
                                    if (m_cntSquare >= 16) {
                                        return false;
                                    }
                                    // Value 1 gives colour 1 and value 2 gives colour 0.
                                    m_aColorSquare[m_cntSquare - 1] = m_aaData[y][x] % 2;
                                    // Labelled cells are stored as negative numbers so they never
                                    // equal the unlabelled values 1 and 2. The loop after
                                    // labelling flips the signs back.
                                    m_aaData[y][x] = -m_cntSquare;
                                    m_aaaSquare[m_cntSquare - 1][cntChild][0] = x;
                                    m_aaaSquare[m_cntSquare - 1][cntChild][1] = y;
                                    ++cntChild;
                                    ++n;
                                    int cntAdded;
                                    // Repeated full passes label every cell of the same value that
                                    // is orthogonally next to a labelled one, until a pass adds
                                    // nothing. The result is a flood fill done by rescanning.
                                    do {
                                        cntAdded = 0;
                                        for (int y2 = 0; y2 < a_h; ++y2) {
                                            for (int x2 = 0; x2 < a_w; ++x2) {
                                                if (m_aaData[y2][x2] == color) {
                                                    if (y2 > 0 && m_aaData[y2 - 1][x2] == -m_cntSquare) {
                                                        m_aaData[y2][x2] = -m_cntSquare;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][0] = x2;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][1] = y2;
                                                        ++cntChild;
                                                        ++cntAdded;
                                                        ++n;
                                                    } else if (x2 > 0 && m_aaData[y2][x2 - 1] == -m_cntSquare) {
                                                        m_aaData[y2][x2] = -m_cntSquare;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][0] = x2;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][1] = y2;
                                                        ++cntChild;
                                                        ++cntAdded;
                                                        ++n;
                                                    } else if (y2 + 1 < a_h && m_aaData[y2 + 1][x2]
                                                            == -m_cntSquare) {
                                                        m_aaData[y2][x2] = -m_cntSquare;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][0] = x2;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][1] = y2;
                                                        ++cntChild;
                                                        ++cntAdded;
                                                        ++n;
                                                    } else if (x2 + 1 < a_w && m_aaData[y2][x2 + 1]
                                                            == -m_cntSquare) {
                                                        m_aaData[y2][x2] = -m_cntSquare;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][0] = x2;
                                                        m_aaaSquare[m_cntSquare - 1][cntChild][1] = y2;
                                                        ++cntChild;
                                                        ++cntAdded;
                                                        ++n;
                                                    }
                                                    // An area with more than a_w + a_h cells rejects the
                                                    // board.
                                                    if (cntChild > maxLenSquare) {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    while (cntAdded != 0);
                                    m_aCntSquare[m_cntSquare - 1] = cntChild;
                                    // restart the scan from the top
                                    y = a_h;
                                    // The break leaves only the x loop. With y at a_h the y loop
                                    // ends as well, and the while loop rescans from the top-left
                                    // for the next unlabelled cell.
                                    break;
                                }
                            }
                        }
                    }
                    // Turns the negative labels back into positive 1-based square numbers.
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            m_aaData[y][x] = -m_aaData[y][x];
                        }
                    }
                    break;
                }
                // Mode 7 cuts a diamond out of the board with four diagonal edges. Edge cells get
                // codes 1 to 4 and a single layer, inside cells get 0 and two layers, and outside
                // cells get -1.
                case 7: {
                    // For a_w = 8, diag = 3, so (x 0, y 3) and (x 3, y 0) lie on the top-left
                    // edge. For odd widths, a_w % 2 moves the top-right and bottom-left cuts one
                    // step further in.
                    int diag = a_w / 2 - 1;
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            if (x + y >= diag && a_w - x - 1 + (a_h - y - 1) >= diag
                                    && a_w - x - 1 + y >= a_w % 2 + diag
                                    && a_h - y - 1 + x >= a_w % 2 + diag) {
                                if (x + y == diag) {
                                    m_aaData[y][x] = 4;
                                } else if (a_w - x - 1 + (a_h - y - 1) == diag) {
                                    m_aaData[y][x] = 3;
                                } else if (a_w - x - 1 + y == a_w % 2 + diag) {
                                    m_aaData[y][x] = 1;
                                } else if (a_h - y - 1 + x == a_w % 2 + diag) {
                                    m_aaData[y][x] = 2;
                                } else {
                                    m_aaData[y][x] = 0;
                                }
                                // Edge cells get orientation code - 1 on layer 0 only, which opens
                                // them toward the inside. Top-left (4) gets 3, down and right.
                                // Bottom-right (3) gets 2, up and left. Top-right (1) gets 0, left
                                // and down. Bottom-left (2) gets 1, up and right.
                                if (m_aaData[y][x] > 0) {
                                    m_aaaaData3[y][x][0][2] = m_aaData[y][x] - 1;
                                } else {
                                    m_aaaaData3[y][x][0][2] = cRand.Rand(4);
                                    // Inside cells get two layers with complementary orientations:
                                    // 0 pairs with 1 and 2 pairs with 3. A draw of 0 gives 1, 1
                                    // gives 0, 2 gives 3 and 3 gives 2. The layer test in the
                                    // growth loop depends on the two layers of a cell never
                                    // holding the same orientation.
                                    m_aaaaData3[y][x][1][2] = m_aaaaData3[y][x][0][2] <= 1
                                            ? 1 - m_aaaaData3[y][x][0][2] : 5 - m_aaaaData3[y][x][0][2];
                                }
                            } else {
                                m_aaData[y][x] = -1;
                            }
                        }
                    }
                    // z0 starts at -1, so the first search step tests layer 0 of cell (0, 0). The
                    // cursor (x0, y0, z0) only moves forward, so each layer is offered as a seed
                    // once.
                    int z0 = -1;
                    while (m_cntSquare < 13) {
                        // next free layer of a cell
                        do {
                            // Steps through layer 0, layer 1, then the next cell, until it finds a
                            // layer that has an orientation and no owner. y0 < a_h is tested
                            // first, so no array read runs past the last row.
                            ++z0;
                            if (z0 > 1) {
                                z0 = 0;
                                ++x0;
                            }
                            if (x0 >= a_w) {
                                x0 = 0;
                                ++y0;
                            }
                        } while (y0 < a_h && (m_aaData[y0][x0] < 0 || m_aaaaData3[y0][x0][z0][0] >= 0
                                || m_aaaaData3[y0][x0][z0][2] < 0));
                        if (y0 >= a_h) {
                            // Fewer than 4 squares averaging more than 5 cells rejects the board.
                            // Example: 8x8 with 3 squares gives 64 / 3 = 21.
                            if (m_cntSquare < 4 && a_w * a_h / m_cntSquare > 5) {
                                return false;
                            }
                            // Every layer with an orientation must belong to a square, otherwise
                            // the board is rejected.
                            for (y = 0; y < a_h; ++y) {
                                for (x = 0; x < a_w; ++x) {
                                    if (m_aaaaData3[y][x][0][2] >= 0 && m_aaaaData3[y][x][0][0] < 0) {
                                        return false;
                                    }
                                    if (m_aaaaData3[y][x][1][2] >= 0 && m_aaaaData3[y][x][1][0] < 0) {
                                        return false;
                                    }
                                }
                            }
                            // Leaves the whole mode switch. This is the only path by which mode 7
                            // reaches the checks after the switch.
                            break modes;
                        }
                        // For a_w = 8 this is Rand(8) + 4, and it never drops below a_w / 2.
                        lenSquare = cRand.Rand(a_w) + (a_w + 1) / 2;
                        if (lenSquare < a_w / 2) {
                            lenSquare = a_w / 2;
                        }
                        x = x0;
                        y = y0;
                        m_aColorSquare[m_cntSquare] = m_cntSquare;
                        // The owner is stored as index + 1, which keeps it above 0. The checks
                        // test < 0 for free and > 0 for owned.
                        m_aaaaData3[y][x][z0][0] = m_cntSquare + 1;
                        m_aaaaData3[y][x][z0][1] = 0;
                        m_aaaSquare[m_cntSquare][0][0] = x;
                        m_aaaSquare[m_cntSquare][0][1] = y;
                        // Keeping the orientation with the member lets the growth step tell which
                        // layer it sits on.
                        m_aaaSquare[m_cntSquare][0][2] = m_aaaaData3[y][x][z0][2];
                        cntChild = 1;
                        for (i = 1; i < lenSquare; ++i) {
                            idxGrow = cRand.Rand(cntChild);
                            x = m_aaaSquare[m_cntSquare][idxGrow][0];
                            y = m_aaaSquare[m_cntSquare][idxGrow][1];
                            int z;
                            // The two layers of a cell always hold different orientations.
                            // Comparing the stored orientation with layer 0's therefore tells
                            // which layer this member occupies. Edge cells only have layer 0, so
                            // they always give z = 0.
                            if (m_aaaSquare[m_cntSquare][idxGrow][2] == m_aaaaData3[y][x][0][2]) {
                                z = 0;
                            } else {
                                z = 1;
                            }
                            numdir = 0;
                            // Move 0 switches to the other layer of the same cell. It is only
                            // offered when that layer is unowned and has an orientation.
                            if (m_aaaaData3[y][x][1 - z][0] < 0 && m_aaaaData3[y][x][1 - z][2] >= 0) {
                                aDir[numdir++] = 0;
                            }
                            // Orientation codes in index 2 name the two sides a layer opens on: 0
                            // opens left and down, 1 up and right, 2 up and left, 3 down and
                            // right. A move up needs the current layer to open up (1 or 2) and the
                            // layer above to open down (0 or 3). The seven checks below apply the
                            // same rule to left, down and right on each of the two layers.
                            if (y - 1 >= 0 && m_aaaaData3[y - 1][x][0][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 1
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 2)
                                    && (m_aaaaData3[y - 1][x][0][2] == 0 || m_aaaaData3[y - 1][x][0][2] == 3)) {
                                aDir[numdir++] = 1;
                            }
                            if (y - 1 >= 0 && m_aaaaData3[y - 1][x][1][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 1
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 2)
                                    && (m_aaaaData3[y - 1][x][1][2] == 0 || m_aaaaData3[y - 1][x][1][2] == 3)) {
                                aDir[numdir++] = 2;
                            }
                            if (x - 1 >= 0 && m_aaaaData3[y][x - 1][0][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 0
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 2)
                                    && (m_aaaaData3[y][x - 1][0][2] == 1 || m_aaaaData3[y][x - 1][0][2] == 3)) {
                                aDir[numdir++] = 3;
                            }
                            if (x - 1 >= 0 && m_aaaaData3[y][x - 1][1][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 0
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 2)
                                    && (m_aaaaData3[y][x - 1][1][2] == 1 || m_aaaaData3[y][x - 1][1][2] == 3)) {
                                aDir[numdir++] = 4;
                            }
                            if (y + 1 < a_h && m_aaaaData3[y + 1][x][0][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 0
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 3)
                                    && (m_aaaaData3[y + 1][x][0][2] == 1 || m_aaaaData3[y + 1][x][0][2] == 2)) {
                                aDir[numdir++] = 5;
                            }
                            if (y + 1 < a_h && m_aaaaData3[y + 1][x][1][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 0
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 3)
                                    && (m_aaaaData3[y + 1][x][1][2] == 1 || m_aaaaData3[y + 1][x][1][2] == 2)) {
                                aDir[numdir++] = 6;
                            }
                            if (x + 1 < a_w && m_aaaaData3[y][x + 1][0][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 1
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 3)
                                    && (m_aaaaData3[y][x + 1][0][2] == 0 || m_aaaaData3[y][x + 1][0][2] == 2)) {
                                aDir[numdir++] = 7;
                            }
                            if (x + 1 < a_w && m_aaaaData3[y][x + 1][1][0] < 0
                                    && (m_aaaSquare[m_cntSquare][idxGrow][2] == 1
                                    || m_aaaSquare[m_cntSquare][idxGrow][2] == 3)
                                    && (m_aaaaData3[y][x + 1][1][2] == 0 || m_aaaaData3[y][x + 1][1][2] == 2)) {
                                aDir[numdir++] = 8;
                            }
                            if (numdir == 0) {
                                if (cRand.Rand(2) == 0) {
                                    --i;
                                }
                            } else {
                                int zNext;
                                // Odd move numbers step onto layer 0 and even ones onto layer 1,
                                // going up (1, 2), left (3, 4), down (5, 6) or right (7, 8). Move
                                // 0 falls to default.
                                switch (aDir[cRand.Rand(numdir)]) {
                                    case 1:
                                        --y;
                                        zNext = 0;
                                        break;
                                    case 2:
                                        --y;
                                        zNext = 1;
                                        break;
                                    case 3:
                                        --x;
                                        zNext = 0;
                                        break;
                                    case 4:
                                        --x;
                                        zNext = 1;
                                        break;
                                    case 5:
                                        ++y;
                                        zNext = 0;
                                        break;
                                    case 6:
                                        ++y;
                                        zNext = 1;
                                        break;
                                    case 7:
                                        ++x;
                                        zNext = 0;
                                        break;
                                    case 8:
                                        ++x;
                                        zNext = 1;
                                        break;
                                    default:
                                        // other layer of the same cell
                                        zNext = 1 - z;
                                        break;
                                }
                                m_aaaSquare[m_cntSquare][cntChild][0] = x;
                                m_aaaSquare[m_cntSquare][cntChild][1] = y;
                                m_aaaSquare[m_cntSquare][cntChild][2] = m_aaaaData3[y][x][zNext][2];
                                m_aaaaData3[y][x][zNext][0] = m_cntSquare + 1;
                                m_aaaaData3[y][x][zNext][1] = cntChild;
                                ++cntChild;
                            }
                        }
                        // A square that never left its seed is dissolved and its layer joins a
                        // random square it connects to. That can be the owner of the other layer
                        // in the same crossing cell (m_aaData 0 there), or a neighbour layer whose
                        // open side meets the seed's. m_cntSquare does not advance, so the slot is
                        // reused.
                        if (cntChild == 1) {
                            // a single cell is joined to a neighbouring square
                            x = m_aaaSquare[m_cntSquare][0][0];
                            y = m_aaaSquare[m_cntSquare][0][1];
                            int z = m_aaaSquare[m_cntSquare][0][2];
                            numdir = 0;
                            // 1 - z0 is the other layer of the seed cell; z below is the seed's
                            // orientation, not a layer.
                            if (m_aaData[y][x] == 0 && m_aaaaData3[y][x][1 - z0][0] > 0) {
                                aDir[numdir++] = m_aaaaData3[y][x][1 - z0][0];
                            }
                            if (y - 1 >= 0 && (z == 1 || z == 2) && m_aaaaData3[y - 1][x][0][0] > 0
                                    && (m_aaaaData3[y - 1][x][0][2] == 0 || m_aaaaData3[y - 1][x][0][2] == 3)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y - 1][x][0][0];
                            }
                            if (y - 1 >= 0 && (z == 1 || z == 2) && m_aaaaData3[y - 1][x][1][0] > 0
                                    && (m_aaaaData3[y - 1][x][1][2] == 0 || m_aaaaData3[y - 1][x][1][2] == 3)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y - 1][x][1][0];
                            }
                            if (x - 1 >= 0 && (z == 0 || z == 2) && m_aaaaData3[y][x - 1][0][0] > 0
                                    && (m_aaaaData3[y][x - 1][0][2] == 1 || m_aaaaData3[y][x - 1][0][2] == 3)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y][x - 1][0][0];
                            }
                            if (x - 1 >= 0 && (z == 0 || z == 2) && m_aaaaData3[y][x - 1][1][0] > 0
                                    && (m_aaaaData3[y][x - 1][1][2] == 1 || m_aaaaData3[y][x - 1][1][2] == 3)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y][x - 1][1][0];
                            }
                            if (y + 1 < a_h && (z == 0 || z == 3) && m_aaaaData3[y + 1][x][0][0] > 0
                                    && (m_aaaaData3[y + 1][x][0][2] == 1 || m_aaaaData3[y + 1][x][0][2] == 2)) {
                                aDir[numdir++] = m_aaaaData3[y + 1][x][0][0];
                            }
                            if (y + 1 < a_h && (z == 0 || z == 3) && m_aaaaData3[y + 1][x][1][0] > 0
                                    && (m_aaaaData3[y + 1][x][1][2] == 1 || m_aaaaData3[y + 1][x][1][2] == 2)) {
                                aDir[numdir++] = m_aaaaData3[y + 1][x][1][0];
                            }
                            if (x + 1 < a_w && (z == 1 || z == 3) && m_aaaaData3[y][x + 1][0][0] > 0
                                    && (m_aaaaData3[y][x + 1][0][2] == 0 || m_aaaaData3[y][x + 1][0][2] == 2)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y][x + 1][0][0];
                            }
                            if (x + 1 < a_w && (z == 1 || z == 3) && m_aaaaData3[y][x + 1][1][0] > 0
                                    && (m_aaaaData3[y][x + 1][1][2] == 0 || m_aaaaData3[y][x + 1][1][2] == 2)
                            ) {
                                aDir[numdir++] = m_aaaaData3[y][x + 1][1][0];
                            }
                            // The chosen square is complete, so its m_aCntSquare gives the free
                            // index for the appended cell.
                            if (numdir > 0) {
                                idxSquare = aDir[cRand.Rand(numdir)] - 1;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][0] = x;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][1] = y;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][2] = z;
                                m_aaaaData3[y][x][0][0] = idxSquare + 1;
                                m_aaaaData3[y][x][0][1] = m_aCntSquare[idxSquare];
                                ++m_aCntSquare[idxSquare];
                                m_aaaSquare[m_cntSquare][0][0] = -1;
                                m_aaaSquare[m_cntSquare][0][1] = -1;
                                m_aaaSquare[m_cntSquare][0][2] = -1;
                            }
                        } else {
                            m_aCntSquare[m_cntSquare] = cntChild;
                            ++m_cntSquare;
                        }
                    }
                    // Reaching 13 squares before every layer is owned counts as failure.
                    return false;
                }
                // All remaining modes share this loop. It places one square per pass and merges
                // one-cell squares into a neighbour.
                default: {
                    while (true) {
                        cntChild = 0;
                        int childX, childY;
                        // Mode 1 grows pieces of exactly 4 cells, starting at the next empty cell
                        // in row-major order.
                        if (m_mode == 1) {
                            // squares of exactly 4 cells
                            while (y0 < a_h && m_aaData[y0][x0] != 0) {
                                if (x0 + 1 < a_w) {
                                    ++x0;
                                } else {
                                    x0 = 0;
                                    ++y0;
                                }
                            }
                            // The scan ran off the board. If a_w*a_h is a multiple of 4, at least
                            // a_w*a_h/4 - 1 pieces are needed (3 on 4x4). Otherwise the
                            // rounded-down count is needed (24 / 4 = 6 on 5x5).
                            if (y0 >= a_h) {
                                if (a_w * a_h % 4 == 0) {
                                    if (m_cntSquare < a_w * a_h / 4 - 1) {
                                        return false;
                                    }
                                    break;
                                }
                                if (m_cntSquare < (a_w * a_h - a_w * a_h % 4) / 4) {
                                    return false;
                                }
                                break;
                            }
                            lenSquare = 4;
                            childX = x0;
                            childY = y0;
                            m_aColorSquare[m_cntSquare] = m_cntSquare;
                            m_aaData[childY][childX] = m_cntSquare + 1;
                            m_aaaSquare[m_cntSquare][0][0] = childX;
                            m_aaaSquare[m_cntSquare][0][1] = childY;
                            cntChild = 1;
                            // Growth gives up after 20 attempts, and stops at once if the seed
                            // alone has no open side.
                            int cntTry0 = 0;
                            for (i = 1; i < lenSquare; ++i) {
                                ++cntTry0;
                                idxGrow = cRand.Rand(cntChild);
                                childX = m_aaaSquare[m_cntSquare][idxGrow][0];
                                childY = m_aaaSquare[m_cntSquare][idxGrow][1];
                                numdir = 0;
                                if (childY - 1 >= 0 && m_aaData[childY - 1][childX] == 0) {
                                    aDir[numdir++] = 0;
                                }
                                if (childY + 1 < a_h && m_aaData[childY + 1][childX] == 0) {
                                    aDir[numdir++] = 1;
                                }
                                if (childX - 1 >= 0 && m_aaData[childY][childX - 1] == 0) {
                                    aDir[numdir++] = 2;
                                }
                                if (childX + 1 < a_w && m_aaData[childY][childX + 1] == 0) {
                                    aDir[numdir++] = 3;
                                }
                                if (numdir == 0) {
                                    if (cntChild == 1 || cntTry0 >= 20) {
                                        break;
                                    }
                                    --i;
                                } else {
                                    switch (aDir[cRand.Rand(numdir)]) {
                                        case 0:
                                            --childY;
                                            break;
                                        case 1:
                                            ++childY;
                                            break;
                                        case 2:
                                            --childX;
                                            break;
                                        default:
                                            ++childX;
                                            break;
                                    }
                                    m_aaData[childY][childX] = m_cntSquare + 1;
                                    m_aaaSquare[m_cntSquare][cntChild][0] = childX;
                                    m_aaaSquare[m_cntSquare][cntChild][1] = childY;
                                    ++cntChild;
                                }
                            }
                            // A piece short of 4 cells is removed and the cursor steps past its
                            // seed. The cursor never moves back, so no piece starts at that cell
                            // again, though a later piece may still grow into it.
                            if (cntChild < 4) {
                                for (i = 0; i < cntChild; ++i) {
                                    m_aaData[m_aaaSquare[m_cntSquare][i][1]][m_aaaSquare[m_cntSquare][i][0]] = 0;
                                    m_aaaSquare[m_cntSquare][i][0] = -1;
                                    m_aaaSquare[m_cntSquare][i][1] = -1;
                                }
                                if (x0 + 1 < a_w) {
                                    ++x0;
                                } else {
                                    x0 = 0;
                                    ++y0;
                                }
                                continue;
                            }
                            // Stops once the pieces placed before this one, times 4, equal the
                            // board size rounded down to a multiple of 4; the current piece is
                            // still recorded. On a 5x5 board that is 24, reached when 6 pieces
                            // already exist.
                            if (m_cntSquare * 4 == a_w * a_h - a_w * a_h % 4) {
                                m_aCntSquare[m_cntSquare] = cntChild;
                                ++m_cntSquare;
                                break;
                            }
                        } else if (m_mode == 3) {
                            // Mode 3 seeds at a random empty cell; if a_w*a_h tries find none, the
                            // board is rejected.
                            int cntTry = 0;
                            do {
                                x = cRand.Rand(a_w);
                                y = cRand.Rand(a_h);
                                ++cntTry;
                            } while (m_aaData[y][x] != 0 && cntTry < a_w * a_h);
                            if (m_aaData[y][x] != 0) {
                                return false;
                            }
                            // The length is clamped between maxLenSquare / 4 and 10. An 8x8 board
                            // (maxLenSquare 16) gives 4 to 10.
                            lenSquare = cRand.Rand(maxLenSquare - 1) + 1;
                            if (lenSquare > 10) {
                                lenSquare = 10;
                            }
                            if (lenSquare < maxLenSquare / 4) {
                                lenSquare = maxLenSquare / 4;
                            }
                            m_aColorSquare[m_cntSquare] = m_cntSquare;
                            m_aaData[y][x] = m_cntSquare + 1;
                            m_aaaSquare[m_cntSquare][cntChild][0] = x;
                            m_aaaSquare[m_cntSquare][cntChild][1] = y;
                            ++cntChild;
                            for (i = 1; i < lenSquare; ++i) {
                                idxGrow = cRand.Rand(cntChild);
                                x = m_aaaSquare[m_cntSquare][idxGrow][0];
                                y = m_aaaSquare[m_cntSquare][idxGrow][1];
                                numdir = 0;
                                if (y - 1 >= 0 && m_aaData[y - 1][x] == 0) {
                                    aDir[numdir++] = 0;
                                }
                                if (y + 1 < a_h && m_aaData[y + 1][x] == 0) {
                                    aDir[numdir++] = 1;
                                }
                                if (x - 1 >= 0 && m_aaData[y][x - 1] == 0) {
                                    aDir[numdir++] = 2;
                                }
                                if (x + 1 < a_w && m_aaData[y][x + 1] == 0) {
                                    aDir[numdir++] = 3;
                                }
                                if (numdir == 0) {
                                    if (cntChild == 1) {
                                        break;
                                    }
                                    if (cRand.Rand(2) == 0) {
                                        --i;
                                    }
                                } else {
                                    switch (aDir[cRand.Rand(numdir)]) {
                                        case 0:
                                            --y;
                                            break;
                                        case 1:
                                            ++y;
                                            break;
                                        case 2:
                                            --x;
                                            break;
                                        default:
                                            ++x;
                                            break;
                                    }
                                    m_aaData[y][x] = m_cntSquare + 1;
                                    m_aaaSquare[m_cntSquare][cntChild][0] = x;
                                    m_aaaSquare[m_cntSquare][cntChild][1] = y;
                                    ++cntChild;
                                }
                            }
                        } else {
                            // Seeds at the next empty cell in row-major order. Stops when the
                            // board is full or 13 squares exist.
                            while (y0 < a_h && m_aaData[y0][x0] != 0) {
                                if (x0 + 1 < a_w) {
                                    ++x0;
                                } else {
                                    x0 = 0;
                                    ++y0;
                                }
                            }
                            if (m_mode != 1 && (y0 >= a_h || m_cntSquare >= 13)
                                    || m_mode == 1 && (y0 >= a_h || m_cntSquare >= 16)) {
                                break;
                            }
                            // Same clamps as mode 3: an 8x8 board gives lengths of 4 to 10.
                            lenSquare = cRand.Rand(maxLenSquare - 1) + 2;
                            if (lenSquare > 10) {
                                lenSquare = 10;
                            }
                            if (lenSquare < maxLenSquare / 4) {
                                lenSquare = maxLenSquare / 4;
                            }
                            childX = x0;
                            childY = y0;
                            m_aColorSquare[m_cntSquare] = m_cntSquare;
                            m_aaData[childY][childX] = m_cntSquare + 1;
                            m_aaaSquare[m_cntSquare][cntChild][0] = childX;
                            m_aaaSquare[m_cntSquare][cntChild][1] = childY;
                            // Layer 0 of m_aaaaData3 also records owner and index for plain cells.
                            // Mode 6 copies that index when it turns a cell into a crossing. The
                            // seed, the four-way growth and the merge step write it; the diagonal
                            // growth of mode 4 does not.
                            m_aaaaData3[childY][childX][0][0] = m_cntSquare + 1;
                            m_aaaaData3[childY][childX][0][1] = cntChild;
                            ++cntChild;
                            if (m_mode == 4) {
                                // growth also along diagonals
                                for (i = 1; i < lenSquare; ++i) {
                                    idxGrow = cRand.Rand(cntChild);
                                    childX = m_aaaSquare[m_cntSquare][idxGrow][0];
                                    childY = m_aaaSquare[m_cntSquare][idxGrow][1];
                                    numdir = 0;
                                    if (childY - 1 >= 0 && m_aaData[childY - 1][childX] == 0) {
                                        aDir[numdir++] = 0;
                                    }
                                    if (childY + 1 < a_h && m_aaData[childY + 1][childX] == 0) {
                                        aDir[numdir++] = 1;
                                    }
                                    if (childX - 1 >= 0 && m_aaData[childY][childX - 1] == 0) {
                                        aDir[numdir++] = 2;
                                    }
                                    if (childX + 1 < a_w && m_aaData[childY][childX + 1] == 0) {
                                        aDir[numdir++] = 3;
                                    }
                                    // Diagonal steps can join cells of one piece only through a
                                    // corner. The mode 4 check after the loop counts such pieces.
                                    if (childY - 1 >= 0 && childX - 1 >= 0 && m_aaData[childY - 1][childX - 1] == 0) {
                                        aDir[numdir++] = 4;
                                    }
                                    if (childY + 1 < a_h && childX - 1 >= 0 && m_aaData[childY + 1][childX - 1] == 0) {
                                        aDir[numdir++] = 5;
                                    }
                                    if (childY - 1 >= 0 && childX + 1 < a_w && m_aaData[childY - 1][childX + 1] == 0) {
                                        aDir[numdir++] = 6;
                                    }
                                    if (childY + 1 < a_h && childX + 1 < a_w && m_aaData[childY + 1][childX + 1] == 0) {
                                        aDir[numdir++] = 7;
                                    }
                                    if (numdir == 0) {
                                        if (cntChild == 1) {
                                            break;
                                        }
                                        if (cRand.Rand(2) == 0) {
                                            --i;
                                        }
                                    } else {
                                        switch (aDir[cRand.Rand(numdir)]) {
                                            case 0:
                                                --childY;
                                                break;
                                            case 1:
                                                ++childY;
                                                break;
                                            case 2:
                                                --childX;
                                                break;
                                            case 3:
                                                ++childX;
                                                break;
                                            case 4: // ul
                                                --childY;
                                                --childX;
                                                break;
                                            case 5: // dl
                                                ++childY;
                                                --childX;
                                                break;
                                            case 6: // ur
                                                --childY;
                                                ++childX;
                                                break;
                                            default: // dr
                                                ++childY;
                                                ++childX;
                                                break;
                                        }
                                        m_aaData[childY][childX] = m_cntSquare + 1;
                                        m_aaaSquare[m_cntSquare][cntChild][0] = childX;
                                        m_aaaSquare[m_cntSquare][cntChild][1] = childY;
                                        ++cntChild;
                                    }
                                }
                            } else {
                                for (i = 1; i < lenSquare; ++i) {
                                    idxGrow = cRand.Rand(cntChild);
                                    childX = m_aaaSquare[m_cntSquare][idxGrow][0];
                                    childY = m_aaaSquare[m_cntSquare][idxGrow][1];
                                    numdir = 0;
                                    if (childY - 1 >= 0 && m_aaData[childY - 1][childX] == 0) {
                                        aDir[numdir++] = 0;
                                    }
                                    if (childY + 1 < a_h && m_aaData[childY + 1][childX] == 0) {
                                        aDir[numdir++] = 1;
                                    }
                                    if (childX - 1 >= 0 && m_aaData[childY][childX - 1] == 0) {
                                        aDir[numdir++] = 2;
                                    }
                                    if (childX + 1 < a_w && m_aaData[childY][childX + 1] == 0) {
                                        aDir[numdir++] = 3;
                                    }
                                    if (numdir == 0) {
                                        if (cntChild == 1) {
                                            break;
                                        }
                                        if (cRand.Rand(2) == 0) {
                                            --i;
                                        }
                                    } else {
                                        switch (aDir[cRand.Rand(numdir)]) {
                                            case 0:
                                                --childY;
                                                break;
                                            case 1:
                                                ++childY;
                                                break;
                                            case 2:
                                                --childX;
                                                break;
                                            default:
                                                ++childX;
                                                break;
                                        }
                                        m_aaData[childY][childX] = m_cntSquare + 1;
                                        m_aaaSquare[m_cntSquare][cntChild][0] = childX;
                                        m_aaaSquare[m_cntSquare][cntChild][1] = childY;
                                        m_aaaaData3[childY][childX][0][0] = m_cntSquare + 1;
                                        m_aaaaData3[childY][childX][0][1] = cntChild;
                                        ++cntChild;
                                    }
                                }
                            }
                        }
                        // A one-cell square is handed to a random orthogonal neighbour square.
                        // Every positive neighbour belongs to a finished square, so that square's
                        // m_aCntSquare is the next free index. m_cntSquare does not advance, and
                        // continue builds the next square in the same slot.
                        if (cntChild == 1) {
                            // a single cell is joined to a neighbouring square
                            x = m_aaaSquare[m_cntSquare][0][0];
                            y = m_aaaSquare[m_cntSquare][0][1];
                            numdir = 0;
                            if (y - 1 >= 0 && m_aaData[y - 1][x] > 0) {
                                aDir[numdir++] = m_aaData[y - 1][x];
                            }
                            if (y + 1 < a_h && m_aaData[y + 1][x] > 0) {
                                aDir[numdir++] = m_aaData[y + 1][x];
                            }
                            if (x - 1 >= 0 && m_aaData[y][x - 1] > 0) {
                                aDir[numdir++] = m_aaData[y][x - 1];
                            }
                            if (x + 1 < a_w && m_aaData[y][x + 1] > 0) {
                                aDir[numdir++] = m_aaData[y][x + 1];
                            }
                            if (numdir > 0) {
                                m_aaaSquare[m_cntSquare][0][0] = -1;
                                m_aaaSquare[m_cntSquare][0][1] = -1;
                                idxSquare = aDir[cRand.Rand(numdir)] - 1;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][0] = x;
                                m_aaaSquare[idxSquare][m_aCntSquare[idxSquare]][1] = y;
                                m_aaaaData3[y][x][0][0] = idxSquare + 1;
                                m_aaaaData3[y][x][0][1] = m_aCntSquare[idxSquare];
                                ++m_aCntSquare[idxSquare];
                                m_aaData[y][x] = idxSquare + 1;
                            }
                            continue;
                        }
                        m_aCntSquare[m_cntSquare] = cntChild;
                        ++m_cntSquare;
                        // Mode 3 stops at (a_w - 1) * (a_h - 1) / 9 + 2 squares: 36 / 9 + 2 = 6 on
                        // a 7x7 board.
                        if (m_mode == 3 && m_cntSquare >= (a_w - 1) * (a_h - 1) / 9 + 2) {
                            break;
                        }
                    }
                    // Outside mode 1, 13 or more squares reject the board; mode 1 allows up to 15.
                    if (m_mode != 1 && m_cntSquare >= 13) {
                        return false;
                    }
                    if (m_mode == 1 && m_cntSquare >= 16) {
                        return false;
                    }
                    // Fewer than 4 squares averaging more than 5 cells rejects the board; modes 1
                    // and 3 skip this test.
                    if (m_mode != 1 && m_mode != 3 && m_cntSquare < 4 && a_w * a_h / m_cntSquare > 5) {
                        return false;
                    }
                    // aLinked is indexed by the 1-based square number. A square counts once when
                    // any of its cells has an orthogonal neighbour in another square, and every
                    // square must count.
                    if (m_mode == 3) {
                        // every square must touch another one; then crop to the bounding box
                        x0 = a_w;
                        y0 = a_h;
                        int xe = 0;
                        int ye = 0;
                        int[] aLinked = new int[20];
                        int cntLinked = 0;
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                if (m_aaData[y][x] > 0) {
                                    if ((y > 0 && m_aaData[y - 1][x] > 0
                                            && m_aaData[y - 1][x] != m_aaData[y][x]
                                            || x > 0 && m_aaData[y][x - 1] > 0
                                            && m_aaData[y][x - 1] != m_aaData[y][x]
                                            || y + 1 < a_h && m_aaData[y + 1][x] > 0
                                            && m_aaData[y + 1][x] != m_aaData[y][x]
                                            || x + 1 < a_w && m_aaData[y][x + 1] > 0
                                            && m_aaData[y][x + 1] != m_aaData[y][x])
                                            && aLinked[m_aaData[y][x]] == 0) {
                                        aLinked[m_aaData[y][x]] = 1;
                                        ++cntLinked;
                                    }
                                    if (x0 > x) {
                                        x0 = x;
                                    }
                                    if (y0 > y) {
                                        y0 = y;
                                    }
                                    if (xe < x) {
                                        xe = x;
                                    }
                                    if (ye < y) {
                                        ye = y;
                                    }
                                }
                            }
                        }
                        if (cntLinked < m_cntSquare) {
                            return false;
                        }
                        // The copy runs in place. Each source cell [y + y0][x + x0] lies at or
                        // after its destination in scan order, so it is read before it is
                        // overwritten. Cells past the shifted area become 0.
                        if (y0 != 0 || x0 != 0) {
                            for (y = 0; y < a_h; ++y) {
                                for (x = 0; x < a_w; ++x) {
                                    if (y < a_h - y0 && x < a_w - x0) {
                                        m_aaData[y][x] = m_aaData[y + y0][x + x0];
                                    } else {
                                        m_aaData[y][x] = 0;
                                    }
                                }
                            }
                            for (i = 0; i < m_cntSquare; ++i) {
                                for (j = 0; j < m_aCntSquare[i]; ++j) {
                                    m_aaaSquare[i][j][0] -= x0;
                                    m_aaaSquare[i][j][1] -= y0;
                                }
                            }
                        }
                        // From here on, a_w and a_h hold the cropped size, which the flip and the
                        // bounding-box checks below use.
                        a_w = xe - x0 + 1;
                        a_h = ye - y0 + 1;
                        m_wFinal = a_w;
                        m_hFinal = a_h;
                    }
                    // Reaching here in mode 4 means the scan found no empty cell, so every
                    // m_aaData value is at least 1 and aCorner[value - 1] stays in range. A square
                    // counts once when one of its cells meets another of its own cells diagonally
                    // below, while both cells shared between them belong to other squares. At
                    // least a_w*a_h/15 + 1 such squares are required, which is 3 on 6x6.
                    if (m_mode == 4) {
                        // count squares touching themselves only by a corner
                        int cntCorner = 0;
                        int[] aCorner = new int[20];
                        for (y = 0; y < a_h - 1; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                if (aCorner[m_aaData[y][x] - 1] == 0 && x + 1 < a_w
                                        && m_aaData[y][x] == m_aaData[y + 1][x + 1]
                                        && m_aaData[y][x] != m_aaData[y][x + 1]
                                        && m_aaData[y][x] != m_aaData[y + 1][x]) {
                                    ++cntCorner;
                                    aCorner[m_aaData[y][x] - 1] = 1;
                                }
                                if (aCorner[m_aaData[y][x] - 1] == 0 && x - 1 >= 0
                                        && m_aaData[y][x] == m_aaData[y + 1][x - 1]
                                        && m_aaData[y][x] != m_aaData[y][x - 1]
                                        && m_aaData[y][x] != m_aaData[y + 1][x]) {
                                    ++cntCorner;
                                    aCorner[m_aaData[y][x] - 1] = 1;
                                }
                            }
                        }
                        if (cntCorner < a_w * a_h / 15 + 1) {
                            return false;
                        }
                    }
                    // Number of crossings wanted: Rand(8) + 10 on an 8x8 board, where maxLenSquare
                    // / 2 = 8.
                    if (m_mode == 6) {
                        // put crossing cells with two layers between neighbouring squares
                        int cntCross = cRand.Rand(maxLenSquare / 2) + 2 + maxLenSquare / 2;
                        int cntTry = 0;
                        for (j = 0; j < cntCross; ++j) {
                            ++cntTry;
                            // More than a_w*a_h attempts in total rejects the board.
                            if (cntTry > a_w * a_h) {
                                return false;
                            }
                            x = cRand.Rand(a_w);
                            y = cRand.Rand(a_h);
                            // A cell that already has an orientation is a crossing, so another
                            // cell is picked.
                            if (m_aaaaData3[y][x][0][2] > -1) {
                                --j;
                            } else {
                                numdir = 0;
                                // The neighbour must belong to another square and be plain. Moves
                                // 0 and 4 go up, 1 and 5 left, 2 and 6 down, 3 and 7 right. The
                                // two moves for each direction give different orientation pairs,
                                // and each has its own test on the cells beside the neighbour.
                                if (y - 1 >= 0 && m_aaData[y - 1][x] != m_aaData[y][x]
                                        && m_aaaaData3[y - 1][x][0][2] == -1) {
                                    if (!(x - 1 >= 0 && (m_aaData[y - 1][x - 1] == m_aaData[y - 1][x]
                                            || m_aaaaData3[y - 1][x - 1][0][2] != -1
                                            && m_aaaaData3[y - 1][x - 1][0][2] < 2) || x + 1 < a_w
                                            && m_aaaaData3[y - 1][x + 1][0][2] != -1
                                            && m_aaaaData3[y - 1][x + 1][0][2] < 2)) {
                                        aDir[numdir++] = 0;
                                    }
                                    if ((x + 1 >= a_w || m_aaData[y - 1][x + 1] != m_aaData[y - 1][x]
                                            && (m_aaaaData3[y - 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x + 1][0][2] < 2)) && (x - 1 < 0
                                            || m_aaaaData3[y - 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x - 1][0][2] < 2)) {
                                        aDir[numdir++] = 4;
                                    }
                                }
                                if (x - 1 >= 0 && m_aaData[y][x - 1] != m_aaData[y][x]
                                        && m_aaaaData3[y][x - 1][0][2] == -1) {
                                    if ((y - 1 < 0 || m_aaData[y - 1][x - 1] != m_aaData[y][x - 1]
                                            && (m_aaaaData3[y - 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x - 1][0][2] >= 2)) && (y + 1 >= a_h
                                            || m_aaaaData3[y + 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x - 1][0][2] >= 2)) {
                                        aDir[numdir++] = 1;
                                    }
                                    if ((y + 1 >= a_h || m_aaData[y + 1][x - 1] != m_aaData[y][x - 1]
                                            && (m_aaaaData3[y + 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x - 1][0][2] < 2)) && (y - 1 < 0
                                            || m_aaaaData3[y - 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x - 1][0][2] < 2)) {
                                        aDir[numdir++] = 5;
                                    }
                                }
                                if (y + 1 < a_h && m_aaData[y + 1][x] != m_aaData[y][x]
                                        && m_aaaaData3[y + 1][x][0][2] == -1) {
                                    if ((x - 1 < 0 || m_aaData[y + 1][x - 1] != m_aaData[y + 1][x]
                                            && (m_aaaaData3[y + 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x - 1][0][2] < 2)) && (x + 1 >= a_w
                                            || m_aaaaData3[y + 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x + 1][0][2] < 2)) {
                                        aDir[numdir++] = 2;
                                    }
                                    if ((x + 1 >= a_w || m_aaData[y + 1][x + 1] != m_aaData[y + 1][x]
                                            && (m_aaaaData3[y + 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x + 1][0][2] >= 2)) && (x - 1 < 0
                                            || m_aaaaData3[y + 1][x - 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x - 1][0][2] < 2)) {
                                        aDir[numdir++] = 6;
                                    }
                                }
                                if (x + 1 < a_w && m_aaData[y][x + 1] != m_aaData[y][x]
                                        && m_aaaaData3[y][x + 1][0][2] == -1) {
                                    if ((y - 1 < 0 || m_aaData[y - 1][x + 1] != m_aaData[y][x + 1]
                                            && (m_aaaaData3[y - 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x + 1][0][2] < 2)) && (y + 1 >= a_h
                                            || m_aaaaData3[y + 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x + 1][0][2] < 2)) {
                                        aDir[numdir++] = 3;
                                    }
                                    if ((y + 1 >= a_h || m_aaData[y + 1][x + 1] != m_aaData[y][x + 1]
                                            && (m_aaaaData3[y + 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y + 1][x + 1][0][2] >= 2)) && (y - 1 < 0
                                            || m_aaaaData3[y - 1][x + 1][0][2] == -1
                                            || m_aaaaData3[y - 1][x + 1][0][2] >= 2)) {
                                        aDir[numdir++] = 7;
                                    }
                                }
                                if (numdir == 0) {
                                    // A dead end is always retried for the first two crossings;
                                    // later ones are retried half the time and dropped otherwise.
                                    if (j < 2 || cRand.Rand(2) == 0) {
                                        --j;
                                    }
                                } else {
                                    int dir = aDir[cRand.Rand(numdir)];
                                    idxSquare = m_aaData[y][x] - 1;
                                    switch (dir) {
                                        case 0:
                                        case 4:
                                            --y;
                                            break;
                                        case 1:
                                        case 5:
                                            --x;
                                            break;
                                        case 2:
                                        case 6:
                                            ++y;
                                            break;
                                        case 3:
                                        case 7:
                                            ++x;
                                            break;
                                        default:
                                            break;
                                    }
                                    // The neighbour becomes a crossing cell. Layer 1 keeps its
                                    // original owner and its index in that square's list. Layer 0
                                    // is appended at the end of the starting square's list, and
                                    // that square's count grows by one. m_aaData keeps the
                                    // original owner.
                                    int idxSquare2 = m_aaData[y][x] - 1;
                                    m_aaaaData3[y][x][1][0] = idxSquare2 + 1;
                                    m_aaaaData3[y][x][1][1] = m_aaaaData3[y][x][0][1];
                                    m_aaaaData3[y][x][0][0] = idxSquare + 1;
                                    m_aaaaData3[y][x][0][1] = m_aCntSquare[idxSquare];
                                    ++m_aCntSquare[idxSquare];
                                    // Layer 0 belongs to the square the move started from, and it
                                    // always opens toward that starting cell. Moves 0 and 4 came
                                    // from below and get 0 or 3, both open down. Moves 1 and 5
                                    // came from the right and get 1 or 3. Moves 2 and 6 came from
                                    // above and get 2 or 1. Moves 3 and 7 came from the left and
                                    // get 2 or 0. Layer 1 takes the complement.
                                    switch (dir) {
                                        case 0:
                                            m_aaaaData3[y][x][0][2] = 0;
                                            m_aaaaData3[y][x][1][2] = 1;
                                            break;
                                        case 1:
                                            m_aaaaData3[y][x][0][2] = 1;
                                            m_aaaaData3[y][x][1][2] = 0;
                                            break;
                                        case 2:
                                            m_aaaaData3[y][x][0][2] = 2;
                                            m_aaaaData3[y][x][1][2] = 3;
                                            break;
                                        case 3:
                                            m_aaaaData3[y][x][0][2] = 2;
                                            m_aaaaData3[y][x][1][2] = 3;
                                            break;
                                        case 4:
                                            m_aaaaData3[y][x][0][2] = 3;
                                            m_aaaaData3[y][x][1][2] = 2;
                                            break;
                                        case 5:
                                            m_aaaaData3[y][x][0][2] = 3;
                                            m_aaaaData3[y][x][1][2] = 2;
                                            break;
                                        case 6:
                                            m_aaaaData3[y][x][0][2] = 1;
                                            m_aaaaData3[y][x][1][2] = 0;
                                            break;
                                        case 7:
                                            m_aaaaData3[y][x][0][2] = 0;
                                            m_aaaaData3[y][x][1][2] = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    m_aaaSquare[idxSquare][m_aaaaData3[y][x][0][1]][0] = x;
                                    m_aaaSquare[idxSquare][m_aaaaData3[y][x][0][1]][1] = y;
                                    m_aaaSquare[idxSquare][m_aaaaData3[y][x][0][1]][2] = m_aaaaData3[y][x][0][2];
                                    m_aaaSquare[idxSquare2][m_aaaaData3[y][x][1][1]][2] = m_aaaaData3[y][x][1][2];
                                }
                            }
                        }
                        // Runs CheckBaseData before the crossing test below.
                        if (!CheckBaseData(a_w, a_h)) {
                            return false;
                        }
                        for (j = 0; j < m_cntSquare; ++j) {
                            for (i = 0; i < m_aCntSquare[j]; ++i) {
                                if (m_aaaSquare[j][i][2] >= 0) {
                                    x = m_aaaSquare[j][i][0];
                                    y = m_aaaSquare[j][i][1];
                                    // Each crossing layer must reach a plain cell of its own
                                    // square through one of its open sides: left for 0 and 2, up
                                    // for 1 and 2, right for 1 and 3, down for 0 and 3. If no open
                                    // side does, the board is rejected.
                                    if ((m_aaaSquare[j][i][2] != 0 && m_aaaSquare[j][i][2] != 2 || x <= 0
                                            || m_aaaaData3[y][x - 1][0][0] - 1 != j
                                            || m_aaaaData3[y][x - 1][0][2] >= 0) && (m_aaaSquare[j][i][2] != 1
                                            && m_aaaSquare[j][i][2] != 2 || y <= 0
                                            || m_aaaaData3[y - 1][x][0][0] - 1 != j
                                            || m_aaaaData3[y - 1][x][0][2] >= 0) && (m_aaaSquare[j][i][2] != 1
                                            && m_aaaSquare[j][i][2] != 3 || x + 1 >= a_w
                                            || m_aaaaData3[y][x + 1][0][0] - 1 != j
                                            || m_aaaaData3[y][x + 1][0][2] >= 0) && (m_aaaSquare[j][i][2] != 0
                                            && m_aaaSquare[j][i][2] != 3 || y + 1 >= a_h
                                            || m_aaaaData3[y + 1][x][0][0] - 1 != j
                                            || m_aaaaData3[y + 1][x][0][2] >= 0)) {
                                        return false;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    if (m_mode != 1) {
                        // More than 10 squares rejects the board. With cntAdd capped below, the
                        // total after the extra squares never passes 11.
                        if (m_mode == 2 && m_cntSquare > 10) {
                            return false;
                        }
                        if (!CheckBaseData(a_w, a_h)) {
                            return false;
                        }
                        break;
                    }
                    if (m_mode == 1) {
                        if (!CheckBaseData(a_w, a_h)) {
                            return false;
                        }
                        // too many 2x2 or 4-long squares
                        n = 0;
                        // Counts pieces with a 2 by 2 box or a span of 4 in either direction; with
                        // 4 cells these are the square and straight pieces. If they make up half
                        // or more of the pieces, such as 3 of 6, the board is rejected.
                        for (j = 0; j < m_cntSquare; ++j) {
                            if (m_aaWHSquare[j][0] == 2 && m_aaWHSquare[j][1] == 2) {
                                ++n;
                            } else if (m_aaWHSquare[j][0] == 4 || m_aaWHSquare[j][1] == 4) {
                                ++n;
                            }
                        }
                        if (n >= m_cntSquare / 2) {
                            return false;
                        }
                    }
                    break;
                }
            }

            // Any mode with more squares than m_maxCntSquare is rejected here.
            if (m_cntSquare > m_maxCntSquare) {
                return false;
            }

            // random flip of the layout
            n = cRand.Rand(4);
            // Odd-width diamonds are only mirrored left-right, so n is 0 or 1 here. The grid's
            // edge codes are swapped 1 with 4 and 2 with 3, matching the orientation swap done for
            // n = 1 below.
            if (m_mode == 7 && a_w % 2 == 1) {
                n = cRand.Rand(2);
                if (n == 1) {
                    int[][] aaData0 = new int[a_h][a_w];
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            aaData0[y][x] = m_aaData[y][x];
                        }
                    }
                    for (y = 0; y < a_h; ++y) {
                        for (x = 0; x < a_w; ++x) {
                            switch (aaData0[y][a_w - x - 1]) {
                                case 1:
                                    m_aaData[y][x] = 4;
                                    break;
                                case 2:
                                    m_aaData[y][x] = 3;
                                    break;
                                case 3:
                                    m_aaData[y][x] = 2;
                                    break;
                                case 4:
                                    m_aaData[y][x] = 1;
                                    break;
                                default:
                                    m_aaData[y][x] = aaData0[y][a_w - x - 1];
                                    break;
                            }
                        }
                    }
                }
            }
            // n = 1 mirrors left-right, 2 mirrors top-bottom and 3 does both. Orientations are
            // remapped so each layer still opens toward the same neighbours. Left-right swaps 0
            // with 3 and 1 with 2. Top-bottom swaps 0 with 2 and 1 with 3. Both together swap 0
            // with 1 and 2 with 3. Plain entries (-1) stay as they are.
            switch (n) { // 0..3
                case 1:
                    for (j = 0; j < m_cntSquare; ++j) {
                        for (i = 0; i < m_aCntSquare[j]; ++i) {
                            m_aaaSquare[j][i][0] = a_w - m_aaaSquare[j][i][0] - 1;
                            switch (m_aaaSquare[j][i][2]) {
                                case 0:
                                    m_aaaSquare[j][i][2] = 3;
                                    break;
                                case 1:
                                    m_aaaSquare[j][i][2] = 2;
                                    break;
                                case 2:
                                    m_aaaSquare[j][i][2] = 1;
                                    break;
                                case 3:
                                    m_aaaSquare[j][i][2] = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case 2:
                    for (j = 0; j < m_cntSquare; ++j) {
                        for (i = 0; i < m_aCntSquare[j]; ++i) {
                            m_aaaSquare[j][i][1] = a_h - m_aaaSquare[j][i][1] - 1;
                            switch (m_aaaSquare[j][i][2]) {
                                case 0:
                                    m_aaaSquare[j][i][2] = 2;
                                    break;
                                case 1:
                                    m_aaaSquare[j][i][2] = 3;
                                    break;
                                case 2:
                                    m_aaaSquare[j][i][2] = 0;
                                    break;
                                case 3:
                                    m_aaaSquare[j][i][2] = 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case 3:
                    for (j = 0; j < m_cntSquare; ++j) {
                        for (i = 0; i < m_aCntSquare[j]; ++i) {
                            m_aaaSquare[j][i][0] = a_w - m_aaaSquare[j][i][0] - 1;
                            m_aaaSquare[j][i][1] = a_h - m_aaaSquare[j][i][1] - 1;
                            switch (m_aaaSquare[j][i][2]) {
                                case 0:
                                    m_aaaSquare[j][i][2] = 1;
                                    break;
                                case 1:
                                    m_aaaSquare[j][i][2] = 0;
                                    break;
                                case 2:
                                    m_aaaSquare[j][i][2] = 3;
                                    break;
                                case 3:
                                    m_aaaSquare[j][i][2] = 2;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Only modes 1 and 3 mirror m_aaData together with the square lists. Mode 7 handled
            // its grid above, and the other modes leave the grid as generated.
            if (n > 0 && (m_mode == 3 || m_mode == 1)) {
                int[][] aaData0 = new int[a_h][a_w];
                for (y = 0; y < a_h; ++y) {
                    for (x = 0; x < a_w; ++x) {
                        aaData0[y][x] = m_aaData[y][x];
                    }
                }
                switch (n) {
                    case 1:
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                m_aaData[y][x] = aaData0[y][a_w - x - 1];
                            }
                        }
                        break;
                    case 2:
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                m_aaData[y][x] = aaData0[a_h - y - 1][x];
                            }
                        }
                        break;
                    case 3:
                        for (y = 0; y < a_h; ++y) {
                            for (x = 0; x < a_w; ++x) {
                                m_aaData[y][x] = aaData0[a_h - y - 1][a_w - x - 1];
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Count before mode 2 adds squares that are never drawn into m_aaData.
            m_cntSquare0 = m_cntSquare;

            if (m_mode == 2) {
                // add extra line-shaped squares
                int cntAdd;
                // With 9 squares this is Rand(3) + 1. If the total would pass 11, only one square
                // is added.
                if (m_cntSquare < 3) {
                    cntAdd = 1;
                } else {
                    cntAdd = cRand.Rand(m_cntSquare / 3) + 1;
                }
                if (m_cntSquare + cntAdd > 11) {
                    cntAdd = 1;
                }
                // Target length is the average square size: 6x6 with 9 squares gives 4. Below 2
                // the board is rejected.
                n = a_w * a_h / m_cntSquare;
                if (n < 2) {
                    return false;
                }
                j = m_cntSquare;
                // Each walk starts at (0, 0). Coordinates that go negative are removed by the
                // shift at the end.
                while (j < m_cntSquare + cntAdd) {
                    int cnt = 0;
                    m_aaaSquare[j][cnt][0] = 0;
                    m_aaaSquare[j][cnt][1] = 0;
                    x0 = 0;
                    y0 = 0;
                    ++cnt;
                    int dirPrev = -1;
                    while (true) {
                        // Each run takes a new direction and a length from Rand(n - cnt + 1),
                        // capped at a_w and a_h.
                        int dir = cRand.Rand(4);
                        if (dir != dirPrev) {
                            dirPrev = dir;
                            lenSquare = cRand.Rand(n - cnt + 1);
                            if (lenSquare < 0) {
                                lenSquare = 1;
                            }
                            if (lenSquare > a_w) {
                                lenSquare = a_w;
                            }
                            if (lenSquare > a_h) {
                                lenSquare = a_h;
                            }
                            switch (dir) {
                                case 0:
                                    for (i = 0; i < lenSquare; ++i) {
                                        int k;
                                        // Linear search through the walk so far. k < cnt means the
                                        // next cell is already used, which ends the run.
                                        for (k = 0; k < cnt && (m_aaaSquare[j][k][0] != m_aaaSquare[j][cnt - 1][0]
                                                || m_aaaSquare[j][k][1] != m_aaaSquare[j][cnt - 1][1] - 1); ++k) {
                                        }
                                        if (k < cnt) {
                                            break;
                                        }
                                        m_aaaSquare[j][cnt][0] = m_aaaSquare[j][cnt - 1][0];
                                        m_aaaSquare[j][cnt][1] = m_aaaSquare[j][cnt - 1][1] - 1;
                                        ++cnt;
                                        // x0 and y0 track the smallest coordinates reached; only
                                        // up and left runs can lower them.
                                        if (y0 > m_aaaSquare[j][cnt - 1][1]) {
                                            y0 = m_aaaSquare[j][cnt - 1][1];
                                        }
                                    }
                                    break;
                                case 1:
                                    for (i = 0; i < lenSquare; ++i) {
                                        int k;
                                        for (k = 0; k < cnt && (m_aaaSquare[j][k][0] != m_aaaSquare[j][cnt - 1][0] - 1
                                                || m_aaaSquare[j][k][1] != m_aaaSquare[j][cnt - 1][1]); ++k) {
                                        }
                                        if (k < cnt) {
                                            break;
                                        }
                                        m_aaaSquare[j][cnt][0] = m_aaaSquare[j][cnt - 1][0] - 1;
                                        m_aaaSquare[j][cnt][1] = m_aaaSquare[j][cnt - 1][1];
                                        ++cnt;
                                        if (x0 > m_aaaSquare[j][cnt - 1][0]) {
                                            x0 = m_aaaSquare[j][cnt - 1][0];
                                        }
                                    }
                                    break;
                                case 2:
                                    for (i = 0; i < lenSquare; ++i) {
                                        int k;
                                        for (k = 0; k < cnt && (m_aaaSquare[j][k][0] != m_aaaSquare[j][cnt - 1][0]
                                                || m_aaaSquare[j][k][1] != m_aaaSquare[j][cnt - 1][1] + 1); ++k) {
                                        }
                                        if (k < cnt) {
                                            break;
                                        }
                                        m_aaaSquare[j][cnt][0] = m_aaaSquare[j][cnt - 1][0];
                                        m_aaaSquare[j][cnt][1] = m_aaaSquare[j][cnt - 1][1] + 1;
                                        ++cnt;
                                    }
                                    break;
                                case 3:
                                    for (i = 0; i < lenSquare; ++i) {
                                        int k;
                                        for (k = 0; k < cnt && (m_aaaSquare[j][k][0] != m_aaaSquare[j][cnt - 1][0] + 1
                                                || m_aaaSquare[j][k][1] != m_aaaSquare[j][cnt - 1][1]); ++k) {
                                        }
                                        if (k < cnt) {
                                            break;
                                        }
                                        m_aaaSquare[j][cnt][0] = m_aaaSquare[j][cnt - 1][0] + 1;
                                        m_aaaSquare[j][cnt][1] = m_aaaSquare[j][cnt - 1][1];
                                        ++cnt;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Once the walk is long enough, it is shifted so its smallest x and y
                            // are 0, and the next square starts. These squares exist only in
                            // m_aaaSquare; they are never drawn into m_aaData.
                            if (cnt >= n) {
                                m_aCntSquare[j] = cnt;
                                for (i = 0; i < cnt; ++i) {
                                    m_aaaSquare[j][i][0] -= x0;
                                    m_aaaSquare[j][i][1] -= y0;
                                }
                                ++j;
                                break;
                            }
                        }
                    }
                }
                m_cntSquare += cntAdd;
            }

            // Modes 1 and 3 always get bounding boxes. Other modes need more than a_w*a_h/15 + 1
            // squares (more than 3 on 6x6), otherwise false is returned.
            if (m_mode == 3 || m_mode == 1 || m_cntSquare > a_w * a_h / 15 + 1) {
                // bounding box of every square
                for (i = 0; i < m_cntSquare; ++i) {
                    int xmin = m_aaaSquare[i][0][0];
                    int ymin = m_aaaSquare[i][0][1];
                    int xmax = m_aaaSquare[i][0][0];
                    int ymax = m_aaaSquare[i][0][1];
                    for (j = 1; j < m_aCntSquare[i]; ++j) {
                        if (xmin > m_aaaSquare[i][j][0]) {
                            xmin = m_aaaSquare[i][j][0];
                        }
                        if (ymin > m_aaaSquare[i][j][1]) {
                            ymin = m_aaaSquare[i][j][1];
                        }
                        if (xmax < m_aaaSquare[i][j][0]) {
                            xmax = m_aaaSquare[i][j][0];
                        }
                        if (ymax < m_aaaSquare[i][j][1]) {
                            ymax = m_aaaSquare[i][j][1];
                        }
                    }
                    m_aaWHSquare[i][0] = xmax - xmin + 1;
                    m_aaWHSquare[i][1] = ymax - ymin + 1;
                    m_aaWHSquare[i][2] = xmin;
                    m_aaWHSquare[i][3] = ymin;
                    // The box width is compared with both a_w and a_h; exceeding either rejects
                    // the board.
                    if (m_aaWHSquare[i][0] > a_w || m_aaWHSquare[i][0] > a_h) {
                        return false;
                    }
                }
                // Redraws m_aaData from the square lists over the full 20 by 20 extent, so it
                // holds exactly the listed cells with 1-based square numbers.
                if (m_mode == 3) {
                    for (j = 0; j < 20; ++j) {
                        for (i = 0; i < 20; ++i) {
                            m_aaData[j][i] = 0;
                        }
                    }
                    for (i = 0; i < m_cntSquare; ++i) {
                        for (j = 0; j < m_aCntSquare[i]; ++j) {
                            m_aaData[m_aaaSquare[i][j][1]][m_aaaSquare[i][j][0]] = i + 1;
                        }
                    }
                }
                // This is the only path that returns true.
                return true;
            }
            return false;
        }
    }

}
