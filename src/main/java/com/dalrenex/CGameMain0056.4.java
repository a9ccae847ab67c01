package com.dalrenex;
import ZenleBex.UiBase.CUiEffect;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Board screen driven by state codes. UpdateFlag sets up each state's animations once, when the
 * state is entered.
 */
public class CGameMain0056 extends CGameMainBase
{
    //宏定义
    int m_spaceGem = 60;
    //图片资源
    int[] aCrLine = new int[7];
    Bitmap[] aBmpGem = new Bitmap[37];//图片（宝石）
    Bitmap[] aBmpGemS = new Bitmap[7];//图片（宝石带边框）
    Bitmap[] aBmpEff = new Bitmap[3];//特效

    Bitmap[][] aaBmpGemBoom;
    Bitmap[][] aaBmpBoardBoom;
    Bitmap[][] aaBmpIceBoom;

    //数据
    CGameData014 m_cData;
    CUiEffect[][][] m_aaaEffGem;
    CUiEffect[][][] m_aaaEffGem2;//爆炸效果
    CUiEffect[][] m_aaEffGemDisAll;
    CUiEffect[][] m_aaEffGemNew;
    CUiEffect[] m_aEffGemGrow;
    /**
     * Local copy of m_cData.aaaData per cell: layer 0 board count, layer 1 gem code, layer 2 ice
     * count. -1 means empty.
     */
    int[][][] m_aaaData;
    Bitmap[][] aaBmpBoom;
    /**
     * Combined gem code written to the target cell in state 170.
     */
    int m_flagParam;
    Bitmap bmpGemR,bmpGemW;
    Bitmap bmpNoMove;
    Bitmap[] aBmpChange;
    CUiEffect m_effChange;
    /**
     * Wave of clearing that state 300 plays next.
     */
    int m_flagDisGem;
    /**
     * Number of consecutive states that found no possible swap.
     */
    int flagNoMove;
    /**
     * Set to (-1,-1) when nothing is selected.
     */
    Point m_ptGemMove;//宝石移动的坐标起始点/当前选中的点
    Point m_ptGemMoveDst;//宝石移动的坐标目的点

    //==================================================================
    public void UpdateFlag()
    {
        //当前状态和下一个状态不同
        if(m_flagMain != m_flagNext)
        {
            //替换状态
            m_flagMain = m_flagNext;
            // Every state change hides the swap hint, so it shows only during state 100.
            m_effChange.m_isShow = false;

            // Each case sets m_timeFlag, which goes to m_ctimeFlag after the switch. A state
            // without a case keeps the previous duration.
            switch (m_flagMain) {
                //========================================================
                case 100:
                {
                    m_timeFlag = 100;
                    CheckFinish();
                    // CheckFinish can switch state, so a swap hint is looked for only if
                    // m_flagNext is still 100.
                    if(m_flagNext == 100){
                        int rs = m_cData.CheckMove();//读取可移动的组合
                        // No swap is possible: go to state 130 and count the streak, which state
                        // 130 reads.
                        if(rs < 0) {
                            //没有可移动的组合
                            m_flagNext = 130;
                            flagNoMove++;
                        }else{
                            flagNoMove = 0;
                            // CheckMove packs a swappable pair as two decimal digits per
                            // coordinate, x lowest: rs = 3030302 gives x=2, y=3, x2=3. This layout
                            // limits each board side to 99 cells. Equal x means the pair is
                            // stacked vertically, which picks aBmpChange[0].
                            int x = rs%100,y = rs/100%100;
                            int x2 = rs/10000%100,y2 = rs/1000000%100;
                            if(x == x2){
                                m_effChange.SetFlash(1,4000,900000000,aBmpChange[0],900000f, x*m_spaceGem, y*m_spaceGem,
                                        x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            }else{
                                m_effChange.SetFlash(1,4000,900000000,aBmpChange[1],900000f, x*m_spaceGem, y*m_spaceGem,
                                        x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            }
                        }
                    }
                    break;
                }
                //========================================================
                case 130:
                {
                    int x = CGV.RandMath(m_cData.wFinal);
                    int y = CGV.RandMath(m_cData.hFinal);
                    m_timeFlag = 1000;
                    // Starting from a random cell, the scan walks row-major and wraps at the end
                    // until it finds a cell with a board layer (layer 0 >= 0). It ends only if at
                    // least one such cell exists.
                    while(m_aaaData[y][x][0] < 0){
                        if(x + 1 >= m_cData.wFinal){
                            x = 0;
                            if(y + 1 >= m_cData.hFinal){
                                y = 0;
                            }else{
                                y++;
                            }
                        }else{
                            x++;
                        }
                    }
                    // Both copies get the same change so they stay equal.
                    m_cData.aaaData[y][x][1] += 40000000;
                    m_aaaData[y][x][1] += 40000000;

                    // This places the 5x5-cell image so its middle cell sits over the board
                    // centre. On an 8-wide board that is (7*60)/2 - 120 = 90.
                    int mX = (m_cData.wFinal-1)*m_spaceGem/2 - m_spaceGem*2;
                    int mY = (m_cData.hFinal-1)*m_spaceGem/2 - m_spaceGem*2;
                    // After more than two no-move states in a row, the animation is skipped and
                    // the state lasts 100 ms.
                    if(flagNoMove <= 2) {
                        // With m_timeFlag 1000, integer division makes the four stages run 0-111,
                        // 111-333, 333-666 and 666-999 ms.
                        m_aEffGemGrow[0].SetFlash(0, 0, m_timeFlag / 3 / 3,
                                bmpNoMove, 0.5f, mX, mY,
                                mX, mY, 0, 255, 0, 0, 5, 5, 5, 5);
                        m_aEffGemGrow[1].SetFlash(0, m_timeFlag / 3 / 3,
                                m_timeFlag / 3 * 2 / 3,
                                bmpNoMove, 1.0f, mX, mY,
                                mX, mY, 255, 128, 0, 0, 5, 5, 5, 5);
                        m_aEffGemGrow[2].SetMove2(0, m_timeFlag * 1 / 3, m_timeFlag / 3,
                                bmpNoMove, mX, mY,
                                x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 0, 5, 5, 1, 1);
                        m_aEffGemGrow[3].SetMove2(0, m_timeFlag * 2 / 3, m_timeFlag / 3,
                                bmpNoMove, x * m_spaceGem, y * m_spaceGem,
                                x * m_spaceGem, y * m_spaceGem, 255, 0, 0, 0, 1, 1, 1, 1);
                    }else{
                        m_timeFlag = 100;
                    }

                    break;
                }
                //==================================================================
                case 150://移动动画=========================================
                {
                    m_timeFlag = 300;
                    // Each gem's effect gets the offset to the other cell, so the two trade places
                    // on screen in 300 ms.
                    m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1]
                            .SetMove1(1, 0, m_timeFlag,
                            GetGemBmp(m_ptGemMove.x, m_ptGemMove.y),
                            (m_ptGemMoveDst.x - m_ptGemMove.x) * m_spaceGem, (m_ptGemMoveDst.y - m_ptGemMove.y) * m_spaceGem, 0, 0);
                    m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1]
                            .SetMove1(1, 0, m_timeFlag,
                            GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y),
                            (m_ptGemMove.x - m_ptGemMoveDst.x) * m_spaceGem, (m_ptGemMove.y - m_ptGemMoveDst.y) * m_spaceGem, 0, 0);
                    // The selection is reset only after both effects have read it.
                    m_ptGemMove.set(-1, -1);
                    m_ptGemMoveDst.set(-1, -1);

                    break;
                }
                //========================================================
                case 170:
                {
                    m_timeFlag = 500;
                    int y = m_ptGemMoveDst.y,x = m_ptGemMoveDst.x;

                    m_aEffGemGrow[0].SetMove2(1,0,m_timeFlag,GetGemBmp(m_aaaData[y][x][1]),
                            x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,
                            255,255,0,0,1,1,1,1);
                    m_aEffGemGrow[1].SetMove2(0,0,m_timeFlag,
                            GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10),
                            x*m_spaceGem,y*m_spaceGem,m_ptGemMove.x*m_spaceGem,m_ptGemMove.y*m_spaceGem,
                            255,255,0,0,1,1,1,1);

                    // Keep the old target value, because its last digit decides below which gem
                    // image stays on the cell and which flies to the mover.
                    int save = m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1];
                    m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                    m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                    // In both copies the mover keeps only its colour digit and the target takes
                    // the combined code m_flagParam.
                    m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10;
                    m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
                    m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(2,m_timeFlag ,100,
                            GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10),0,0,0,0);
                    m_aaaEffGem2[m_ptGemMove.y][m_ptGemMove.x][1].m_isShow = false;
                    m_aaaEffGem[y][x][1].m_isShow = false;
                    m_aaaEffGem2[y][x][1].m_isShow = false;

                    //设定特殊宝石
                    if(m_flagParam == 1066){//互换能量
                        // Two energy gems: the target holds 1066 and the mover becomes a plain
                        // energy gem (6). The glow starts at double size, offset half a cell so it
                        // stays centred on the cell.
                        m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                        m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                        m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = 6;
                        m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = 6;
                        m_aEffGemGrow[2].SetMove2(1,0,m_timeFlag,aBmpGemS[6],
                                m_spaceGem*x - m_spaceGem/2,m_spaceGem*y - m_spaceGem/2,
                                x*m_spaceGem,y*m_spaceGem,255,255,0,0,2,2,1,1);
                    }else if(m_flagParam%10 == 6){//以能量为一方

                        // Energy combined with another gem: the target keeps the code, and the
                        // mover becomes colour m_flagParam/10%10. If m_flagParam%1000 is over 100,
                        // its hundreds digit minus one picks aBmpEff, so 126 gives aBmpEff[0].
                        m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                        m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                        m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_flagParam/10%10;
                        m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_flagParam/10%10;
                        m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(2,m_timeFlag,100,
                                GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10),0,0,0,0);

                        //有生成能量宝石
                        if(save%10 == 6){
                            m_aEffGemGrow[0].SetMove1(1,0,m_timeFlag ,GetGemBmp(6),x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem);
                            m_aEffGemGrow[1].SetMove1(1,0,m_timeFlag ,GetGemBmp(m_flagParam/10%10),x*m_spaceGem,y*m_spaceGem,m_ptGemMove.x*m_spaceGem,m_ptGemMove.y*m_spaceGem);
                            m_aEffGemGrow[2].SetMove2(1,0,m_timeFlag ,aBmpGemS[m_flagParam/10%10],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            if(m_flagParam%1000 > 100){
                                m_aEffGemGrow[3].SetMove1(1,0,m_timeFlag ,aBmpEff[m_flagParam%1000/100-1],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem);
                            }
                        }else{
                            m_aEffGemGrow[1].SetMove1(1,0,m_timeFlag ,GetGemBmp(6),x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem);
                            m_aEffGemGrow[0].SetMove1(1,0,m_timeFlag ,GetGemBmp(m_flagParam/10%10),x*m_spaceGem,y*m_spaceGem,m_ptGemMove.x*m_spaceGem,m_ptGemMove.y*m_spaceGem);
                            m_aEffGemGrow[2].SetMove2(1,0,m_timeFlag ,aBmpGemS[m_flagParam/10%10],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            if(m_flagParam%1000 > 100){
                                m_aEffGemGrow[3].SetMove2(1,0,m_timeFlag ,aBmpEff[m_flagParam%1000/100-1],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            }
                        }

                    }else if(m_flagParam > 100){//有效果而且不是能量
                        m_aaaEffGem[y][x][1].SetMove1(1,0,m_timeFlag , GetGemBmp(m_aaaData[y][x][1]%10),0,0,0,0);

                        // Non-energy combination. The thousands and tens digits are the two effect
                        // codes. When both are at most 2, both line sprites show on the cell: the
                        // one matching the tens digit at normal size, and the other shrinking from
                        // double size.
                        if(m_flagParam/1000 <= 2 && m_flagParam/10%10 <= 2){
                            //轰炸或者只在一个方向生成火花
                            if(m_flagParam%100/10 == 1){//横着
                                m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag , aBmpEff[0], x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,0,1,1,1,1);
                                m_aEffGemGrow[3].SetMove2(2,0,m_timeFlag  , aBmpEff[1], m_spaceGem*x - m_spaceGem/2,m_spaceGem*y - m_spaceGem/2,x*m_spaceGem,y*m_spaceGem,0,255,0,0,2,2,1,1);
                            }else{//竖着
                                m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag ,aBmpEff[0], m_spaceGem*x - m_spaceGem/2,m_spaceGem*y - m_spaceGem/2,x*m_spaceGem,y*m_spaceGem,0,255,0,0,2,2,1,1);
                                m_aEffGemGrow[3].SetMove2(2,0,m_timeFlag  , aBmpEff[1], x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,0,1,1,1,1);
                            }

                        }else if(m_flagParam/1000 == 3 && m_flagParam/10%10==3){
                            //轰炸
                            m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag  , aBmpEff[2], x*m_spaceGem,y*m_spaceGem,(x-1)*m_spaceGem,(y-1)*m_spaceGem,255,255,0,0,1,1,3,3);
                        }else if(m_flagParam/1000 == 1 || m_flagParam/10%10==1){
                            //横着
                            m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag  , aBmpEff[0], m_spaceGem*x + m_spaceGem/2,m_spaceGem*y + m_spaceGem/2,(x-1)*m_spaceGem,(y-1)*m_spaceGem,0,255,0,0,0,0,3,3);
                        }else if(m_flagParam/1000 == 2 || m_flagParam/10%10==2){
                            //竖着
                            m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag  , aBmpEff[1], m_spaceGem*x + m_spaceGem/2,m_spaceGem*y + m_spaceGem/2,(x-1)*m_spaceGem,(y-1)*m_spaceGem,0,255,0,0,0,0,3,3);
                        }

                    }

                    // Clear the selection only after every use above.
                    m_ptGemMove.set(-1, -1);
                    m_ptGemMoveDst.set(-1, -1);

                    break;
                }
                //========================================================
                case 200:
                {
                    m_timeFlag = 100;
                    break;
                }
                //========================================================
                case 300:
                {
                    int ts = 500;
                    m_timeFlag = 100;
                    for(int i=0;i<10;i++){
                        m_aEffGemGrow[i].m_isShow = false;
                    }

                    boolean isBoomEffect = false;
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){
                            if(m_cData.aaaDisEffSet[y][x][0] >= 0){//消除动画不为-1
                                // Blasts are played here for cells whose wave is one less than
                                // m_flagDisGem, which is the wave cleared by the previous pass.
                                // m_flagDisGem grows at the end of this case, so each pass first
                                // plays the blasts from the last wave and then clears the current
                                // wave.
                                if(m_cData.aaaDisEffSet[y][x][2] >= 0 && m_cData.aaaDisEffSet[y][x][2]+1 == m_flagDisGem){
                                    if(m_cData.aaaDisEffSet[y][x][0]/10 > 0 || m_cData.aaaDisEffSet[y][x][0] == 6){
                                        m_aaaEffGem[y][x][1].m_isShow = false;
                                        m_aaaEffGem2[y][x][1].m_isShow = false;
                                        isBoomEffect = true;
                                        // Every effect only raises m_timeFlag to its own end time,
                                        // so the state lasts as long as its longest animation.
                                        if(m_timeFlag < ts){
                                            m_timeFlag = ts;
                                        }
                                        int n;
                                        // Energy gem with no extra effect: code/10 gives n. The
                                        // last digit of n is the target colour, and its tens
                                        // digit, if any, is one more than the aBmpEff index. Code
                                        // 126 gives n=12, colour 2 and aBmpEff[0].
                                        if(m_cData.aaaDisEffSet[y][x][0]%10 == 6 && m_cData.aaaDisEffSet[y][x][1] == -1){//是能量，且没有特殊效果
                                            n = m_cData.aaaDisEffSet[y][x][0]/10;

                                            if(m_cData.aaaDisEffSet[y][x][0] == 66){
                                                if(m_cData.wFinal > m_cData.hFinal){
                                                    n = m_cData.wFinal;
                                                }else{
                                                    n = m_cData.hFinal;
                                                }
                                                // Code 66 covers the whole board. n is twice the
                                                // longer side, and mX, mY centre an n-by-n image on
                                                // the board. On an 8x9 board n=18,
                                                // mX=(8-18)*60/2=-300 and mY=-270. The image grows
                                                // from the cell over 1000 ms, then fades at full
                                                // size for another 1000 ms.
                                                n *= 2;
                                                int mX = (m_cData.wFinal-n)*m_spaceGem/2;
                                                int mY = (m_cData.hFinal-n)*m_spaceGem/2;
                                                m_aEffGemGrow[0].SetMove2(0,0,1000,aBmpGemS[6],
                                                        x*m_spaceGem,y*m_spaceGem,
                                                        mX,mY,
                                                        255,255,0,0,1,1,n,n);
                                                m_aEffGemGrow[1].SetMove2(0,1000,1000,aBmpGemS[6],
                                                        mX,mY,
                                                        mX,mY,255,0,0,0,n,n,n,n);
                                                if(m_timeFlag < 2000){
                                                    m_timeFlag = 2000;
                                                }
                                            }else {
                                                m_aEffGemGrow[0].SetMove2(0, 0, ts,
                                                        aBmpGem[n %10], x * m_spaceGem, y * m_spaceGem,
                                                        x * m_spaceGem, y * m_spaceGem, 255, 0, 0, 0, 1, 1, 1, 1);
                                                if(n >= 10){
                                                    m_aEffGemGrow[1].SetMove2(0, 0, ts,
                                                            aBmpEff[n/10-1], x * m_spaceGem, y * m_spaceGem,
                                                            x * m_spaceGem, y * m_spaceGem, 255, 0, 0, 0, 1, 1, 1, 1);
                                                }

                                                for(int mY=0;mY<m_cData.hFinal;mY++){
                                                    for(int mX=0;mX<m_cData.wFinal;mX++){
                                                        // Every gem of the target colour gets a line to the
                                                        // source cell. The line runs from the target's
                                                        // top-left to the source's centre: source x=5 and
                                                        // target x=1 give 4*60+30=270.
                                                        if(m_aaaData[mY][mX][1] >= 0 && n%10 == m_aaaData[mY][mX][1]%10){
                                                            m_aaEffGemDisAll[mY][mX].SetLine1(0,0,ts,aCrLine[m_aaaData[mY][mX][1]%10],10,(x-mX)*m_spaceGem + m_spaceGem/2,(y-mY)*m_spaceGem + m_spaceGem/2,
                                                                    m_spaceGem/2,m_spaceGem/2,255,0);
                                                            // Only plain gems (value below 10) take on the
                                                            // source's effect, and only in m_aaaData.
                                                            if(n >= 10 && m_aaaData[mY][mX][1] < 10){
                                                                m_aaaEffGem2[mY][mX][1].SetMove2(1, 0, ts, aBmpEff[n/10-1],0,0,0,0,0,255,0,0,1,1,1,1);
                                                                m_aaaData[mY][mX][1] = n;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }else if(m_cData.aaaDisEffSet[y][x][0] > 1000){//有效果

                                            // An effect code carries two effect digits, thousands
                                            // and tens. If both are at most 2 it is a cross blast,
                                            // and if both are 3 it is a 3x3 blast. Otherwise a 1
                                            // in either digit is checked before a 2, so 3011 takes
                                            // the third branch.
                                            if((m_cData.aaaDisEffSet[y][x][0]/1000 <= 2 && m_cData.aaaDisEffSet[y][x][0]/10%10<=2)){//横竖轰炸
                                                m_aEffGemGrow[0].SetMovie1(0,0,250, aaBmpBoom[0],5,1f,  x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem);
                                                // The second step stretches frame 5 to one cell by
                                                // hFinal cells from row 0, covering the cell's whole
                                                // column. The fourth step covers the whole row. Both
                                                // start once the 250 ms explosion ends.
                                                m_aEffGemGrow[1].SetMove2(0,250,250,  aaBmpBoom[0][5], x * m_spaceGem,0, x * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal,1,m_cData.hFinal);
                                                m_aEffGemGrow[2].SetMovie1(0,0,250, aaBmpBoom[1],5,1f,  x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem);
                                                m_aEffGemGrow[3].SetMove2(0,250,250,  aaBmpBoom[1][5], 0, y * m_spaceGem,  0, y * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal,1, m_cData.wFinal,1);
                                            }else if(m_cData.aaaDisEffSet[y][x][0]/1000 == 3 && m_cData.aaaDisEffSet[y][x][0]/10%10==3){//3*3轰炸
                                                // The anchor at (x-1, y-1) centres a 3-cell image on
                                                // the cell. The second step widens it to 9 cells by
                                                // moving the anchor to (x-4, y-4).
                                                m_aEffGemGrow[0].SetMove2(0,0,250,  aaBmpBoom[2][0],
                                                        (x-1)*m_spaceGem, (y-1) * m_spaceGem,
                                                        (x-1)*m_spaceGem, (y-1) * m_spaceGem,
                                                        255, 255, 0, 360,
                                                        3,3,3,3);
                                                m_aEffGemGrow[1].SetMove2(0,250,250,  aaBmpBoom[2][0],
                                                        (x-1)*m_spaceGem, (y-1) * m_spaceGem,
                                                        (x-4)*m_spaceGem, (y-4) * m_spaceGem,
                                                        255, 0, 0, 0,
                                                        3,3,9,9);
                                            }else if(m_cData.aaaDisEffSet[y][x][0]/1000 == 1 || m_cData.aaaDisEffSet[y][x][0]/10%10==1){//横着轰炸
                                                 m_aEffGemGrow[0].SetMovie3(0,0,250, aaBmpBoom[0],5,1f,  (x-1) * m_spaceGem, (y-1) * m_spaceGem,(x-1) * m_spaceGem, (y-1)  * m_spaceGem, 255,255,0,0,3,3,3,3);
                                                // These three strips cover columns x-1, x and x+1
                                                // over the full board height.
                                                m_aEffGemGrow[1].SetMove2(0,250,250, aaBmpBoom[0][5],(x-1) * m_spaceGem, 0, (x-1)  * m_spaceGem, 0, 255, 0, 0,0, 1,m_cData.hFinal,1,m_cData.hFinal);
                                                m_aEffGemGrow[2].SetMove2(0,250,250,  aaBmpBoom[0][5], x * m_spaceGem,0, x * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal,1,m_cData.hFinal);
                                                m_aEffGemGrow[3].SetMove2(0,250,250,  aaBmpBoom[0][5], (x+1) * m_spaceGem,0, (x+1) * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal,1,m_cData.hFinal);
                                            }else if(m_cData.aaaDisEffSet[y][x][0]/1000 == 2 || m_cData.aaaDisEffSet[y][x][0]/10%10==2){//竖着轰炸
                                                m_aEffGemGrow[0].SetMovie3(0,0,250, aaBmpBoom[1],5,1f,  (x-1) * m_spaceGem, (y-1) * m_spaceGem,(x-1) * m_spaceGem, (y-1)  * m_spaceGem, 255,255,0,0,3,3,3,3);
                                                // These three strips cover rows y-1, y and y+1
                                                // across the full board width.
                                                m_aEffGemGrow[1].SetMove2(0,250,250, aaBmpBoom[1][5],0, (y-1) * m_spaceGem, 0, (y-1)  * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal,1, m_cData.wFinal,1);
                                                m_aEffGemGrow[2].SetMove2(0,250,250,  aaBmpBoom[1][5], 0, y * m_spaceGem, 0, y * m_spaceGem, 255, 0, 0, 0,  m_cData.wFinal,1, m_cData.wFinal,1);
                                                m_aEffGemGrow[3].SetMove2(0,250,250,  aaBmpBoom[1][5], 0, (y+1) * m_spaceGem, 0, (y+1) * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal,1, m_cData.wFinal,1);
                                            }

                                        }else if(m_cData.aaaDisEffSet[y][x][0] == 6){//特殊宝石特效，做动画
                                            m_aaaEffGem2[y][x][1].SetMove2(0, 0, ts,
                                                    aBmpGemS[m_cData.aaaDisEffSet[y][x][1]%10], 0,0,0,0,
                                                    255,0,0,0,1,1,1,1);
                                            for(int mY=0;mY<m_cData.hFinal;mY++){
                                                for(int mX=0;mX<m_cData.wFinal;mX++){
                                                    if(m_aaaData[mY][mX][1] >= 0 && m_cData.aaaDisEffSet[y][x][1]%10 == m_aaaData[mY][mX][1]%10){
                                                        m_aaEffGemDisAll[mY][mX].SetLine1(0,0,ts,aCrLine[m_aaaData[mY][mX][1]%10],10,(x-mX)*m_spaceGem + m_spaceGem/2,(y-mY)*m_spaceGem + m_spaceGem/2,
                                                                m_spaceGem/2,m_spaceGem/2,255,0);

                                                    }
                                                }
                                            }
                                        }else {
                                            // Codes 10 to 39 place effects relative to the cell
                                            // itself, so -m_spaceGem*y reaches row 0. Case 3 grows
                                            // from 1 to 7 cells while its anchor moves back 3
                                            // cells, so it stays centred.
                                            switch (m_cData.aaaDisEffSet[y][x][0] / 10) {
                                                case 1://横向爆炸
                                                    m_aaaEffGem[y][x][1].SetMovie1(0,0,250, aaBmpBoom[0],5,1,0,0,0,0);
                                                    m_aaaEffGem2[y][x][1].SetMove2(0,250,250,  aaBmpBoom[0][5], 0,-m_spaceGem*y,  0, -m_spaceGem*y, 255, 0, 0, 0, 1, m_cData.hFinal,1,m_cData.hFinal);
                                                    break;
                                                case 2://竖向爆炸
                                                    m_aaaEffGem[y][x][1].SetMovie1(0,0,250, aaBmpBoom[1],5,1,0,0,0,0);
                                                    m_aaaEffGem2[y][x][1].SetMove2(0,250,250,  aaBmpBoom[1][5], -m_spaceGem*x, 0, -m_spaceGem*x, 0, 255, 0, 0, 0, m_cData.wFinal,1, m_cData.wFinal,1);
                                                    break;
                                                case 3:
                                                    m_aaaEffGem[y][x][1].SetMove2(0,0,250,  aaBmpBoom[2][0], 0, 0,  0, 0, 255,255, 0, 360,1,1,1,1);
                                                    m_aaaEffGem2[y][x][1].SetMove2(0,250,250,  aaBmpBoom[2][0], 0, 0,  m_spaceGem*-3, m_spaceGem*-3,255,0, 0, 0,1,1,7,7);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                    int timeStart;
                    // When a blast plays, this wave's clearing animations wait ts ms so they start
                    // after it.
                    if(isBoomEffect){
                        timeStart = ts;
                    }else{
                        timeStart = 0;
                    }
                    // A code 66 blast raises m_timeFlag to 2000, so this wave's ordinary clears
                    // start at 2000 - 500 = 1500 ms and end with the blast.
                    if(timeStart == ts && m_timeFlag == 2000){
                        timeStart = m_timeFlag - ts;
                    }
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){

                            // aaaIsBoom is indexed by wave, so one cell can be hit in several
                            // waves. Ice takes the hit first, and the board layer is hit only when
                            // no ice is left. Each hit lowers the count by one until it reaches
                            // -1, meaning the layer is gone. The count picks the crack frame set,
                            // so it must stay inside aaBmpIceBoom or aaBmpBoardBoom.
                            if(m_cData.aaaIsBoom[y][x][m_flagDisGem]){
                                //冰
                                if(m_aaaData[y][x][2] >= 0){
                                    if(m_timeFlag < timeStart + ts){
                                        m_timeFlag = timeStart + ts;
                                    }
                                    m_aaaEffGem[y][x][2].SetMovie1(1,timeStart,ts, aaBmpIceBoom[m_aaaData[y][x][2]],6,1f, 0,0,0,0);
                                    m_aaaData[y][x][2] --;
                                }else if(m_aaaData[y][x][0] >= 0){//没有冰再管底板
                                    if(m_timeFlag < timeStart + ts){
                                        m_timeFlag = timeStart + ts;
                                    }
                                    m_aaaEffGem[y][x][0].SetMovie1(1,timeStart,ts, aaBmpBoardBoom[m_aaaData[y][x][0]],6,1f, 0,0,0,0);
                                    m_aaaData[y][x][0] --;
                                }
                            }
                            //宝石
                            if(m_cData.aaaDisEffSet[y][x][0] >= 0 && m_cData.aaaDisEffSet[y][x][2] == m_flagDisGem){
                                if(m_timeFlag < timeStart + ts){
                                    m_timeFlag = timeStart + ts;
                                }

                                //移动效果
                                if(m_cData.aaaDisGem[y][x][0] >= 0){
                                    m_aaEffGemNew[y][x].SetMove2(1,timeStart,ts, GetGemBmp(m_cData.aaaDisGem[y][x][0]) , 0,0,0,0,0,128,0,0,1,1,1,1);
                                }
                                // Burst frames are picked by the colour digit, so aaBmpGemBoom
                                // needs a row for every colour a code can hold.
                                m_aaaEffGem[y][x][1].SetMovie1(3,timeStart,ts, aaBmpGemBoom[m_cData.aaaDisEffSet[y][x][0]%10],7,1f,0,0,0,0);

                                //特殊宝石
                                if(m_cData.aaaDisEffSet[y][x][0]%10 == 6 && m_cData.aaaDisEffSet[y][x][1] == -1){//是能量，且没有特殊效果
                                    if(m_cData.aaaDisEffSet[y][x][0] == 66){
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts,  aBmpGemS[6],
                                            x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,
                                            255,255,0,360,1,1,1,1);
                                    }else {
                                        m_aEffGemGrow[0].SetMove2(1, timeStart, ts,
                                                aBmpGemS[m_cData.aaaDisEffSet[y][x][0] / 10 % 10], x * m_spaceGem, y * m_spaceGem,
                                                x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 360, 1, 1, 1, 1);
                                        if(m_cData.aaaDisEffSet[y][x][0] > 100){
                                            m_aEffGemGrow[1].SetMove2(1,timeStart,ts,  aBmpEff[m_cData.aaaDisEffSet[y][x][0]/100-1],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,0,1,1,1,1);
                                        }
                                    }
                                }else if(m_cData.aaaDisEffSet[y][x][0] > 1000) {
                                    if ((m_cData.aaaDisEffSet[y][x][0] / 1000 <= 2 && m_cData.aaaDisEffSet[y][x][0] / 10 % 10 <= 2)) {//横竖轰炸
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts,  aBmpEff[0],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,360,1,1,1,1);
                                        m_aEffGemGrow[1].SetMove2(1,timeStart,ts,  aBmpEff[1],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,360,1,1,1,1);
                                    }else if(m_cData.aaaDisEffSet[y][x][0] / 1000 == 3 && m_cData.aaaDisEffSet[y][x][0] / 10 % 10 == 3) {//3*3轰炸
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts, aBmpEff[2],(x-1)*m_spaceGem,(y-1)*m_spaceGem,(x-1)*m_spaceGem,(y-1)*m_spaceGem,255,255,0,360,3,3,3,3);
                                    }else if(m_cData.aaaDisEffSet[y][x][0] / 1000 <= 2) {
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts,  aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 1000-1],
                                                (x-1)*m_spaceGem,(y-1)*m_spaceGem,(x-1)*m_spaceGem,(y-1)*m_spaceGem,255,255,0,0,3,3,3,3);
                                    }else if(m_cData.aaaDisEffSet[y][x][0] / 10 % 10<=2){
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts,  aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 10 % 10-1],
                                                (x-1)*m_spaceGem,(y-1)*m_spaceGem,(x-1)*m_spaceGem,(y-1)*m_spaceGem,255,255,0,0,3,3,3,3);
                                    }
                                }else {
                                    if (m_cData.aaaDisEffSet[y][x][0] / 10 > 0) {
                                        m_aaaEffGem2[y][x][1].SetMove1(1, timeStart, ts, aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 10 - 1], 0, 0, 0, 0);
                                    }else if(m_cData.aaaDisEffSet[y][x][0] == 6){//特殊宝石消除，做动画
                                        m_aaaEffGem2[y][x][1].SetMove2(1,timeStart, ts,
                                                aBmpGemS[m_cData.aaaDisEffSet[y][x][1]%10], 0,0,0,0,
                                                0,255,0,360,1,1,1,1);
                                    }
                                }

                                // This marks the cell empty in the local copy only; m_cData is not
                                // changed here.
                                m_aaaData[y][x][1] = -1;

                            }
                        }
                    }
                    // Next pass handles the next wave.
                    m_flagDisGem ++;
                    break;
                }
                //========================================================
                case 400:
                {
                    //所有的效果归零
                    int ts = 100;
                    m_timeFlag = ts;

                    for(int i=0;i<10;i++){//flash的停用
                        m_aEffGemGrow[i].m_isShow = false;
                    }
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){

                            //与中心数据同步
                            m_cData.aaaData[y][x][0] = m_aaaData[y][x][0];
                            // Layer 1 flows from m_cData into the local copy, while layers 0 and 2
                            // flow from the local copy into m_cData, because state 300 lowers the
                            // board and ice counts only here. Gem changes written only to
                            // m_aaaData are overwritten at this point.
                            m_aaaData[y][x][1] = m_cData.aaaData[y][x][1];
                            m_cData.aaaData[y][x][2] = m_aaaData[y][x][2];

                            //所有消除和爆炸效果
                            m_aaEffGemDisAll[y][x].m_isShow = false;
                            // Only slots used by cleared cells are hidden; aaEffGemDisAll is
                            // hidden for every cell.
                            if(m_cData.aaaDisEffSet[y][x][0] >= 0){
                                m_aaaEffGem2[y][x][1].m_isShow = false;
                            }

                            //移动来的或者新的
                            if(m_cData.aaaDisGem[y][x][0] >= 0) {
                                m_aaEffGemNew[y][x].m_isShow = false;
                            }
                            //移动
                            if(m_cData.aaaDisGem[y][x][2] > 0){
                                // aaaDisGem[y][x][2] is the number of rows d this cell's gem
                                // falls. If y-d is on the board, the gem slides down from d rows
                                // up over d*100 ms.
                                if(y-m_cData.aaaDisGem[y][x][2]>=0){//原来的位置
                                    m_aaaEffGem[y][x][1].SetMove1(2, 0, ts*m_cData.aaaDisGem[y][x][2], GetGemBmp(x,y), 0,-m_cData.aaaDisGem[y][x][2]*m_spaceGem,0,0);
                                }else if(y > 0){//新位置/入场
                                    // Otherwise the gem is new. It fades in one row above the
                                    // board top after (d-y-1)*100 ms, then falls y rows starting
                                    // at (d-y)*100 ms. With d=3 and y=1 it fades in during 100-200
                                    // ms and falls during 200-300 ms, so every gem lands at d*100.
                                    m_aaEffGemNew[y][x].SetMove2(0,ts*(m_cData.aaaDisGem[y][x][2]-y-1),ts, GetGemBmp(x,y), 0,(-y-1)*m_spaceGem,0,-y*m_spaceGem,
                                            0,255,0,0,1,1,1,1);
                                    m_aaaEffGem[y][x][1].SetMove1(2,ts*(m_cData.aaaDisGem[y][x][2]-y),ts*y,GetGemBmp(x,y), 0,-y*m_spaceGem,0,0);
                                }else{//新位置/入场
                                    // Row 0 has no fall, only the fade-in into place, which ends
                                    // at d*100.
                                    m_aaaEffGem[y][x][1].SetMove2(2, ts * (m_cData.aaaDisGem[y][x][2] - y - 1),ts, GetGemBmp(x, y), 0, (-y-1) * m_spaceGem, 0, -y * m_spaceGem,
                                            0, 255, 0, 0, 1, 1, 1, 1);
                                }
                                // The state lasts until the furthest drop lands.
                                if(m_timeFlag < m_cData.aaaDisGem[y][x][2]*ts){
                                    m_timeFlag = m_cData.aaaDisGem[y][x][2]*ts;
                                }
                            }else{//不掉不入
                                if(m_aaaData[y][x][1]/10 > 0 || m_aaaData[y][x][1] == 6){
                                    m_aaaEffGem[y][x][1].SetMove1(1, 0, ts, GetGemBmp(x, y), 0, 0, 0, 0);
                                }
                            }

                        }
                    }
                    break;
                }
                //========================================================
                case 9001:
                {
                    m_timeFlag = 100;
                    break;
                }
                //========================================================
                case 10000:
                {
                    // This sets the next state on CGameMain, not this instance's m_flagNext.
                    CGameMain.m_flagNext = 9999;
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){
                            if(m_aaaData[y][x][0] == -1){
                                // Cells without a board layer flash in a diagonal wave, each
                                // starting (x+y)*100 ms later; cell (3,4) starts at 700 ms.
                                m_aaEffGemNew[y][x].SetFlash(0,(x+y)*100,90000000,bmpGemW,45000f,0,0,0,0,
                                        0,128,0,0,1,1,1,1);
                            }
                        }
                    }
                    m_timeFlag = 500;
                    break;
                }
                //========================================================
                case 20000:
                {
                    m_timeFlag = 500;
                    CGameMain.m_flagNext = 19999;
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){
                            if(m_aaaData[y][x][0] >= 0){
                                // Cells that still have a board layer get a red flash for the rest
                                // of the state.
                                m_aaEffGemDisAll[y][x].SetFlash(0,0,90000000,bmpGemR,90000f,0,0,0,0,
                                        0,255,0,0,1,1,1,1);
                            }
                        }
                    }
                    break;
                }
                //========================================================
                default:
                    break;
            }
            //初始化效果的时间和结束时间
            m_ctimeFlag.Set(0, m_timeFlag);
        }//初始化状态
    }

}
