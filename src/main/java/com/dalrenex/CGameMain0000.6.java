package com.dalrenex;
import ZenleBex.UiBase.RandHW;
import android.graphics.Point;

public class CGameMain0000 extends CGameMainBase {
    static int m_spaceSquare = 40;

    RandHW  cRand = new RandHW();
    /**
     * This is computed once per instance, so later changes to the static m_spaceSquare do not
     * reach it.
     */
    int m_spaceSquare2 = m_spaceSquare / 2;

    int[][][] m_aaaSquare;

    CGameData000 m_cDataRule;
    Point m_ptHoleRule;

    int[][][] m_aaaSquareRule;
    int[] m_aIdxSquareBmpRule;
    int[] m_aCntChildRule;
    Point[] m_aPtBlockLTRule;
    Point[] m_aPtSquareRule;
    int[] aOrderPaintRule;

    @Override
    void PaintRule(Point xy){

        Point ptShow = new Point(xy.x + m_ptPos.x + 0, xy.y + m_ptPos.y + 15);

        // An odd final width shifts the drawing right by half a square, 20 px.
        if(m_cDataRule.m_wFinal%2==1)//odd
            ptShow.x += m_spaceSquare2;

        PaintHole(ptShow, m_cDataRule,m_ptHoleRule);


        int nowHelp = btnHelp.m_nowHelp;
        int sq;     //square

        // flagPaintRule runs the demo: values 1 to m_cntSquare slide one square into the hole, 100
        // holds everything in the hole, negative slides all squares back, and 0 waits at the
        // start. A phase advances only when the timer reads its set time.
        if(flagPaintRule>=0&&ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
            flagPaintRule++;
            if(flagPaintRule<m_cDataRule.m_cntSquare+1){
                sq = aOrderPaintRule[flagPaintRule-1];
                // Move time is 250 ms per whole cell of straight-line distance. For example, an
                // offset of (3,4) gives len 5, or 1250 ms.
                int len = (int)Math.pow(
                        Math.pow(m_ptHoleRule.x+m_aPtBlockLTRule[sq].x-m_aPtSquareRule[sq].x,2)
                                + Math.pow(m_ptHoleRule.y+m_aPtBlockLTRule[sq].y-m_aPtSquareRule[sq].y,2)
                        ,0.5);
                ctimePaintRule.Set(0,250*len);
            }else if(flagPaintRule>=100){
                flagPaintRule=-1;
                int lenMax=0;
                for(sq=0;sq<m_cDataRule.m_cntSquare;sq++){
                    int len = (int)Math.pow(
                            Math.pow(m_ptHoleRule.x+m_aPtBlockLTRule[sq].x-m_aPtSquareRule[sq].x,2)
                                    + Math.pow(m_ptHoleRule.y+m_aPtBlockLTRule[sq].y-m_aPtSquareRule[sq].y,2)
                            ,0.5);
                    if(lenMax<len)
                        lenMax = len;
                }
                
                // All squares return together, so the return lasts as long as the longest path.
                ctimePaintRule.Set(0,250*lenMax);
            }else{
                // pause
                flagPaintRule=100;
                ctimePaintRule.Set(0,1000);
            }
        }
        else if(flagPaintRule<0&&ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
            flagPaintRule=0;
            ctimePaintRule.Set(0,1000);
        }

        int i;
        // Squares already moved sit in the hole, the current one slides, and later ones stay at
        // their start.
        if(flagPaintRule>0&&flagPaintRule<100){
            for(i=0;i<m_cDataRule.m_cntSquare;i++){
                sq = aOrderPaintRule[i];
                if(flagPaintRule-1==i){
                    // Multiply before dividing so integer math keeps sub-cell steps. For example,
                    // 3 cells * 40 * 625 / 1250 gives 60 px, halfway along.
                    int xMove = (m_ptHoleRule.x+m_aPtBlockLTRule[sq].x-m_aPtSquareRule[sq].x)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
                    int yMove = (m_ptHoleRule.y+m_aPtBlockLTRule[sq].y-m_aPtSquareRule[sq].y)*m_spaceSquare*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
                    PaintSquare0(sq,
                            ptShow.x + m_aPtSquareRule[sq].x * m_spaceSquare + xMove,
                            ptShow.y + m_aPtSquareRule[sq].y * m_spaceSquare + yMove,
                            m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
                }else if(i<flagPaintRule-1){
                    PaintSquare0(sq,
                            ptShow.x + (m_ptHoleRule.x + m_aPtBlockLTRule[sq].x) * m_spaceSquare,
                            ptShow.y + (m_ptHoleRule.y + m_aPtBlockLTRule[sq].y) * m_spaceSquare,
                            m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
                }else{
                    PaintSquare0(sq,
                            ptShow.x + m_aPtSquareRule[sq].x * m_spaceSquare,
                            ptShow.y + m_aPtSquareRule[sq].y * m_spaceSquare,
                            m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
                }
            }

        }else if(flagPaintRule<0){
            //all squares move back from the hole to their start positions
            for(sq=0;sq<m_cDataRule.m_cntSquare;sq++){
                // This fraction counts down, so squares start in the hole and end at their start
                // cells.
                int xMove = (m_ptHoleRule.x+m_aPtBlockLTRule[sq].x-m_aPtSquareRule[sq].x)*m_spaceSquare*(ctimePaintRule.GetSetTime()-ctimePaintRule.Get())/ctimePaintRule.GetSetTime();
                int yMove = (m_ptHoleRule.y+m_aPtBlockLTRule[sq].y-m_aPtSquareRule[sq].y)*m_spaceSquare*(ctimePaintRule.GetSetTime()-ctimePaintRule.Get())/ctimePaintRule.GetSetTime();
                PaintSquare0(sq,
                        ptShow.x + m_aPtSquareRule[sq].x * m_spaceSquare + xMove,
                        ptShow.y + m_aPtSquareRule[sq].y * m_spaceSquare + yMove,
                        m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
            }

        }
        else if (flagPaintRule>=100){
            //all squares in the hole
            for(sq=0;sq<m_cDataRule.m_cntSquare;sq++){
                PaintSquare0(sq,
                        ptShow.x + (m_ptHoleRule.x + m_aPtBlockLTRule[sq].x) * m_spaceSquare,
                        ptShow.y + (m_ptHoleRule.y + m_aPtBlockLTRule[sq].y) * m_spaceSquare,
                        m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
            }
        }
        else{//flagPaintRule===0
            //all squares at their start positions
            for(sq=0;sq<m_cDataRule.m_cntSquare;sq++){
                PaintSquare0(sq,
                        ptShow.x + m_aPtSquareRule[sq].x * m_spaceSquare,
                        ptShow.y + m_aPtSquareRule[sq].y * m_spaceSquare,
                        m_aCntChildRule, m_aaaSquareRule, m_aPtBlockLTRule, m_aIdxSquareBmpRule);
            }
        }

    }



    /**
     * Returns true if A at (xA,yA) and B at (xB,yB) share a cell that conflicts. Cells are placed
     * relative to m_aPtBlockLTRule, whatever arrays are passed. A shared cell is allowed only if
     * both third values are non-negative and sum to 1 or 5.
     */
    public boolean IsSquareMatchRull(int[] aCntChild,int[][][]aaaSquare,int A,int xA,int yA,int B,int xB,int yB){
        int a,b;
        for(a=0;a<aCntChild[A];a++)
            for(b=0;b<aCntChild[B];b++){
                if(aaaSquare[A][a][0]-m_aPtBlockLTRule[A].x+xA==aaaSquare[B][b][0]-m_aPtBlockLTRule[B].x+xB
                        &&aaaSquare[A][a][1]-m_aPtBlockLTRule[A].y+yA==aaaSquare[B][b][1]-m_aPtBlockLTRule[B].y+yB){
                    if(aaaSquare[A][a][2]<0||aaaSquare[B][b][2]<0)
                        return true;
                    else{
                        if(aaaSquare[A][a][2]+aaaSquare[B][b][2]==1 ||aaaSquare[A][a][2]+aaaSquare[B][b][2]==5)
                            ;
                        else
                            return true;
                    }
                }
            }
        return false;
    }

    /**
     * Any shared cell counts, whatever its third value.
     */
    public boolean IsSquareMatchRull0(int[] aCntChild,int[][][]aaaSquare,int A,int xA,int yA,int B,int xB,int yB){
        int a,b;
        for(a=0;a<aCntChild[A];a++)
            for(b=0;b<aCntChild[B];b++){
                if(aaaSquare[A][a][0]-m_aPtBlockLTRule[A].x+xA==aaaSquare[B][b][0]-m_aPtBlockLTRule[B].x+xB
                        &&aaaSquare[A][a][1]-m_aPtBlockLTRule[A].y+yA==aaaSquare[B][b][1]-m_aPtBlockLTRule[B].y+yB){
                    return true;

                }
            }
        return false;
    }

    public class CGameData000{
        int[][] m_aaData = new int [20][20];
        int m_wFinal;
        int m_hFinal;
        int m_mode;
        int m_maxCntSquare;

        //squares data
        int[][][][] m_aaaaData3 = new int[20][20][2][3];
        int[][][] m_aaaSquare = new int [20][20][3];
        int[][] m_aaWHSquare = new int[20][4];
        int m_cntSquare = 0,m_cntSquare0 = 0;
        int[] m_aCntSquare = new int[20];
        int[] m_aColorSquare = new int[20];

        public CGameData000(){

        }
        public void GetData(int w0,int h0, int mode, int maxCntSquare){
            m_maxCntSquare = maxCntSquare;
            m_mode = mode;
            int tryCnt = 0;
            if(m_mode>=8)
                m_mode = cRand.Rand(8);
            // A two-wide tall board is reshaped, for example 2x6 becomes 3x5 and 6x2 becomes 5x3.
            if(w0==2&&h0>4){
                w0++;
                h0--;
            }
            else if(h0==2&&w0>4){
                w0--;
                h0++;
            }

            if(m_mode == 3){
                w0++;
                h0++;
            }
            // Mode 7 forces a square board of the larger side.
            if(m_mode==7){
                if(w0<h0)
                    w0 = h0;
                else
                    h0 = w0;
            }

            // shrink the size every 50 tries until the data can be generated
            do {

                tryCnt++;
                if(m_mode!=1){
                    // Every 50 tries shrink both sides by one, never below half plus one. For
                    // example, w0 8 stays 8 for tries 1 to 49, then 7, and bottoms out at 5.
                    m_wFinal = w0 - tryCnt / 50;
                    m_hFinal = h0 - tryCnt / 50;
                    if (m_wFinal < (w0 / 2 + 1))
                        m_wFinal = w0 / 2 + 1;
                    if (m_hFinal < (h0 / 2 + 1))
                        m_hFinal = h0 / 2 + 1;
                }else{
                    // Mode 1 never shrinks, so it retries the same size until _GetData succeeds.
                    m_wFinal = w0;
                    m_hFinal = h0;
                }
            }while(!_GetData(m_wFinal,m_hFinal));
        }

    }
}
