/*
 * Runs one level of a grid puzzle played on boxes and star cells, and also a looping rule demo on
 * a smaller board. CGameData0084 builds each level backwards from a board that holds only the star
 * boxes, and records every step in aaHelp. A player move picks an empty cell with at least two box
 * neighbours; the boxes merge into that cell and all four neighbours become empty. Moves go
 * through OnMessage, then UpdateData, which decides win or fail, then SaveData, which pushes an
 * undo snapshot. OnPaint drives the timers, the help replay and the m_flagMain/m_flagNext state
 * machine once per frame.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

//MAIN
public class CGameMain0084 extends CGameMainBase
{
    /**
     * MX and MY are the largest board width and height, and MC is the largest star count. They
     * must stay declared before cData, because the inner generator sizes its arrays from them when
     * it is constructed on the next line.
     */
    int MX=7,MY=9,MC=5;  
    /**
     * Generator for the current level, reseeded in CreateGameData. Its aaData stays the untouched
     * start board, which help and the solution replay copy from.
     */
    CGameData0084 cData = new CGameData0084();
    
    //图像数据
    int space=68;
    Bitmap bmpError= ImageHW.GetBmp(R.drawable.square_red);
    Bitmap [] aBmpMain= new Bitmap[10];
    CUiPic [] aPicEnd=new CUiPic[MC]; 
    /**
     * Each cell is a 4x4 bitmap scaled by space/4 = 17, so a 68 px square. The box inside it is
     * scaled by (space-4)/4 = 16, giving 64 px, and sits 2 px in so a frame shows around it.
     */
    CUiPic [][] aaPicBack= new CUiPic[MY][MX];//底框
    /**
     * Effect slots are shared by purpose. Slot 0 is the selection or error mark, 1..4 are the four
     * neighbours, 5..8 and 10..13 are star cross-fades on the neighbours, 9 and 14 are for the
     * target cell, and 15..19 are the failure flashes.
     */
    CUiEffect [] aEffMain= new CUiEffect[20];
    CUiPic [][] aaPicBox= new CUiPic[MY][MX];//盒子
    
    /**
     * nowSave is the index of the newest undo snapshot and minSave the oldest one still reachable.
     * Both only grow, and the ring slot of a snapshot is its index % MSAVE.
     */
    int minSave, nowSave;
    int MSAVE=100;
    /**
     * A cell holds a box when its value is >= 0 and is empty when it is < 0; only the sign is
     * read. aaData2 keeps the board as it was before the current move, so the animation knows
     * which neighbours held boxes.
     */
    int [][] aaData=new int[MY][MX];
    int [][] aaData2=new int[MY][MX];
    /**
     * A ring of MSAVE board snapshots used for undo. Snapshot i lives in slot i % MSAVE.
     */
    int [][][] aaaSave = new int[MSAVE][MY][MX]; 
    CUiBase uiBack=new CUiBase();
    int m_timePlayPre=-1;
    
    public CGameMain0084()
    {
        // Field initializers, including the rule-demo arrays declared further down, have all run
        // by the time the body below starts.
        super(R.drawable.back042,btnHelp,btnPre,2);

        // Only entries 0..4 get solid colour bitmaps here, and 7 and 8 are loaded from drawables;
        // UpdateData uses 8 for a star on an empty cell and 7 for a star under a box.
        for(int i=0;i<5;i++)
            aBmpMain[i]=ImageHW.CreateBmp(4,4);
        ImageHW.FillBmp(aBmpMain[0],0xFF000000);
        ImageHW.FillBmp(aBmpMain[1],0xFFE5E52E);
        ImageHW.FillBmp(aBmpMain[2],0xFF0000FF);
        ImageHW.FillBmp(aBmpMain[3],0xFFFFFFFF);
        ImageHW.FillBmp(aBmpMain[4],0xFFFFFFFF);
        aBmpMain[7]=ImageHW.GetBmp(R.drawable.g084_001);
        aBmpMain[8]=ImageHW.GetBmp(R.drawable.g084_002);
        
        //背景
        Add(uiBack,0,80);
        // Builds the full MY x MX grid once. CreateGameData later hides the cells outside the
        // level's W x H area.
        for(int y=0;y<MY;y++)
            for(int x=0;x<MX;x++)
            {
                aaPicBack[y][x]=new CUiPic(-1);
                // (x+y)%2 alternates the two frame bitmaps in a checkerboard. For example (0,0)
                // uses index 4 and (1,0) uses index 0, both drawn at alpha 32.
                aaPicBack[y][x].m_bmpArea=(x+y)%2==0?aBmpMain[4]:aBmpMain[0];
                aaPicBack[y][x].fScaledX=aaPicBack[y][x].fScaledY=space/4;
                aaPicBack[y][x].m_alpha=32;
                uiBack.Add(aaPicBack[y][x],space*x,space*y);
                
                aaPicBox[y][x]=new CUiPic(-1);
                aaPicBox[y][x].m_bmpArea=aBmpMain[1];
                aaPicBox[y][x].fScaledX=aaPicBox[y][x].fScaledY=(space-4)/4;
                // The box picture is a child of its frame cell at offset (2,2), so it moves and
                // positions with that cell.
                aaPicBack[y][x].Add(aaPicBox[y][x],2,2);
            }
        for(int i=0;i<MC;i++)
        {
        	aPicEnd[i]=new CUiPic(-1);
            uiBack.Add(aPicEnd[i]);
        }
        // The effects are added after the cells and star markers, which places them later in
        // uiBack's child list.
        for(int i=0;i<aEffMain.length;i++)
        {
            aEffMain[i]=new CUiEffect();
            uiBack.Add(aEffMain[i],0,0);
        }
        
        //引导帮助
        for(int y=0;y<MYR;y++)
            for(int x=0;x<MXR;x++)
            {
                // Builds the rule-demo board with the same cell and box layout as the main board,
                // but at MXR x MYR and attached to uiRule.
                aaPicBackR[y][x]=new CUiPic(-1);
                aaPicBackR[y][x].m_bmpArea=(x+y)%2==0?aBmpMain[4]:aBmpMain[0];
                aaPicBackR[y][x].fScaledX=aaPicBackR[y][x].fScaledY=space/4;
                aaPicBackR[y][x].m_alpha=32;
                uiRule.Add(aaPicBackR[y][x],space*x,space*y);
                
                aaPicBoxR[y][x]=new CUiPic(-1);
                aaPicBoxR[y][x].m_bmpArea=aBmpMain[1];
                aaPicBoxR[y][x].fScaledX=aaPicBoxR[y][x].fScaledY=(space-4)/4;
                aaPicBackR[y][x].Add(aaPicBoxR[y][x],2,2);
            }
        for(int i=0;i<MCR;i++)
        {
            aPicEndR[i]=new CUiPic(-1);
            uiRule.Add(aPicEndR[i]);
        }
        for(int i=0;i<aEffMainR.length;i++)
        {
            aEffMainR[i]=new CUiEffect();
            uiRule.Add(aEffMainR[i],0,0);
        }
    }
    
    //图形启动
    @Override
    void CreateGameData()
    {    	
        // Every level is rebuilt from the mode and level numbers, so the same selection always
        // gives the same board.
        super.CreateGameData();
        CGameMain.modeWin = 24; //ispass 胜利条件方式
    	int lv= CGV.levelSelect;
        // The seed packs the mode above the level; for example, mode 2, level 15 gives
        // 2*10000000+15 = 20000015.
        cData.SetRandSeed(CGV.modeSelect*10000000+lv);
        
        
        // Modes 0..3 give widths 4..7 and heights 5..8, and mode 4 uses the full 7 x 9. Mode 0
        // below level 5 drops to 4 x 4. The star count is the mode + 1, capped at MC.
        int w=CGV.modeSelect==4?MX:MX-3+CGV.modeSelect;
        int h=CGV.modeSelect==4?MY:MY-4+CGV.modeSelect;
        if(CGV.modeSelect==0&&lv<5)
            h=MY-5;        
        
        cData.GetData(w,h,CGV.modeSelect+1);
        
        //位置
        int x=(480-cData.W*space)/2;	//480 - 背景图宽度
        // Centres the board on a 480 x 600 area and then shifts it down by 85. For example, W=4
        // and H=5 give x=(480-272)/2=104 and y=(600-340)/2+85=215.
        int y=(600-cData.H*space)/2+85;	//600 - 背景图高度 //85 游戏区上边至屏幕高度
        
        SetChildPos(uiBack,x,y);
        for(int j=0;j<MY;j++)
            for(int i=0;i<MX;i++)
            {
                // Frames outside the W x H level area are hidden, so a small level shows no stray
                // cells.
                aaPicBack[j][i].m_isShow=(j<cData.H&&i<cData.W);
            }
        for(int i=0;i<MC;i++)
        {
        	// Only the first C star markers are used; each is moved onto its star cell's position
        	// inside uiBack, and the rest are disabled.
        	if(i<cData.C)
        	{
        		aPicEnd[i].SetEnable(true);
        		uiBack.SetChildPos(aPicEnd[i],
        				aaPicBack[cData.aPtStar[i].y][cData.aPtStar[i].x].m_ptPos.x,
	            		aaPicBack[cData.aPtStar[i].y][cData.aPtStar[i].x].m_ptPos.y
	            		);
        	}
        	else
        	{
        		aPicEnd[i].SetEnable(false);
        	}
        }

       
        //游戏数据及存储
        CopyData(aaData,cData.aaData);
        // With nowSave=-1, SaveData skips its comparison, so the start board becomes snapshot 0,
        // which equals minSave.
        nowSave=-1;
        minSave=0;
        
        //帮助按钮
        btnHelp.SetMaxHelp(CGV.modeSelect<4?cData.cntMove/2:cData.cntMove/3,0);
        
        // Effects are cleared and box pictures re-enabled first, then the start board is saved as
        // the undo base, then the pictures and win/fail checks are refreshed from it.
        SetData0();
        SaveData();
        UpdateData();
        
        //帮助
        flagHelp=-1;
        anSelect[0]=-1;
    }
    /**
     * Copies the full MY x MX grid, not just W x H, so the off-board cells carry across as well.
     */
    public void CopyData(int[][]aa,int[][] bb)
    {
        for(int y=0;y<MY;y++)
            for(int x=0;x<MX;x++)
                aa[y][x]=bb[y][x];
    }
    /**
     * Pushes aaData as a new undo snapshot unless it matches the newest one, and sets btnPre's
     * flag from where nowSave now stands.
     */
    public void SaveData()
    {
        isNewData=false;
        if(nowSave>=0)
        {
            //比较
            int y;
            for(y=0;y<MY;y++)
                for(int x=0;x<MX;x++)
                    if(aaaSave[nowSave%MSAVE][y][x]!=aaData[y][x])
                    {
                        // Setting y to 1000 makes the outer loop end after the break. An unchanged
                        // board leaves y at MY, which is below 1000, so the test after the loop
                        // tells the two cases apart.
                        y=1000;//有变化
                        break;
                    }
            
            if(y<1000)
            {
                // Nothing changed, so no snapshot is added; btnPre gets flag 2 only at snapshot 0.
                btnPre.SetFlag(nowSave!=0?0:2);
                return;
            }
        }
        
        // Example: when nowSave reaches 100, minSave becomes 1, because snapshot 100 reuses slot 0
        // and snapshot 0 is gone.
        nowSave++;
        // nowSave only grows and reuses slot nowSave%MSAVE. minSave is raised so it never trails
        // nowSave by MSAVE or more.
        if(minSave<(nowSave-MSAVE+1))
        	minSave=(nowSave-MSAVE+1);
        
        // The slot is nowSave % MSAVE; for example, snapshot 137 goes to slot 37.
        int n=nowSave%MSAVE;
        CopyData(aaaSave[n],aaData);//存储
        btnPre.SetFlag(nowSave!=minSave?0:2);
    }
    /**
     * Restores snapshot n into aaData. An n below minSave is clamped to it, so undoing at the
     * oldest snapshot reloads that snapshot.
     */
    public void LoadData(int n)
    {
        if(n<minSave)
            n=minSave;
        nowSave=n;
        n=nowSave%MSAVE;
        CopyData(aaData,aaaSave[n]);
        btnPre.SetFlag(nowSave==minSave?2:0);
    }
    //更新游戏状态数据
    public void UpdateData()
    {
        // allBox counts boxes on star cells, allMove counts all box cells, and allBox2 counts
        // empty cells with at least two in-board box neighbours, which are the cells where a move
        // is possible.
        int allBox=0;
        int allBox2=0;
        int allMove=0;
        for(int y=0;y<cData.H;y++)
            for(int x=0;x<cData.W;x++)
            {
                // Empty cells hide their box picture with alpha 0, and box cells show it with
                // alpha 255.
                if(aaData[y][x]<0)
                {
                    
                    aaPicBox[y][x].m_alpha=0;
                    int cnt=0;
                    // Direction k maps to up, left, down and right for 0..3. The same mapping is
                    // reused by every neighbour loop in this class.
                    for(int k=0;k<4;k++)
                    {
                        int xx=x,yy=y;
                        switch(k)
                        {
                        case 0:
                            yy--;
                            break;
                        case 1:
                            xx--;
                            break;
                        case 2:
                            yy++;
                            break;
                        default:
                            xx++;
                            break;
                        }
                        if(xx<0||yy<0||xx>=cData.W||yy>=cData.H)
                        {
                        }
                        else if(aaData[yy][xx]>=0)
                        {
                            cnt++;
                        }
                    }
                    // Two box neighbours are the minimum for a legal move, the same test OnMessage
                    // applies on selection.
                    if(cnt>=2)
                        allBox2++;
                }
                else
                {
                    aaPicBox[y][x].m_alpha=255;
                    // Stars are placed at least three steps apart, so at most one star matches a
                    // cell and allBox counts each box once.
                    for(int i=0;i<cData.C;i++)
                        if(cData.aPtStar[i].x==x&&cData.aPtStar[i].y==y)
                            allBox++;                               
                    allMove++;
                }
                
            }       
        // The star marker shows bitmap 8 while its cell is empty and bitmap 7 once a box covers
        // it.
        for(int i=0;i<cData.C;i++)
        {
        	if(aaData[cData.aPtStar[i].y][cData.aPtStar[i].x]<0)
        		aPicEnd[i].m_bmpArea=aBmpMain[8];
        	else
        		aPicEnd[i].m_bmpArea=aBmpMain[7];
        }
        //自动过关行式
        if(flagHelp<0&&m_flagMain==100)
        {
            //失败
            if(allBox2==0)
                m_flagNext=1999;
            //结束
            if(allMove<=cData.C)
            {
                // Reached once at most C boxes remain. The result is a win (999) only if every
                // remaining box sits on a star; for example, C=2 with both boxes on stars gives
                // allMove=allBox=2. This also overrides the failure set just above when no move is
                // left.
                anSelect[0]=-1;     
                if(allMove==allBox)
                	m_flagNext=999;
                else
                	m_flagNext=1999;
            }
        }
    }
    /**
     * Applies a queued state change and starts m_ctimeFlag for that state's duration; Timer later
     * moves on when the duration runs out.
     */
    public void UpdateFlag()
    {
    	if(m_flagMain!=m_flagNext)
        {
            m_flagMain=m_flagNext;
            switch(m_flagMain)
            {
            case 100:
            	// State 100 is normal play; its very long duration keeps Timer from advancing out
            	// of it.
            	m_timeFlag=10000000;
                break;
            case 1:
            	m_timeFlag=100;
            	break;
            case 200:
            	m_timeFlag=333;
                break;
            case 1999:
            	m_timeFlag=500;
            	// On failure, every star cell gets a flash in slots 15..15+C-1; with C at most
            	// MC=5, these stay within the 20 slots.
            	for(int i=0;i<cData.C;i++)
            	{
            		int x=aaPicBack[cData.aPtStar[i].y][cData.aPtStar[i].x].m_ptPos.x+2;
            		int y=aaPicBack[cData.aPtStar[i].y][cData.aPtStar[i].x].m_ptPos.y+2;
            		aEffMain[i+15].SetFlash(2,500,800000000,
                            aBmpMain[2],400000,
                            x,y,x,y,
                            64,192,
                            0,0,
                            (space-4)/4,(space-4)/4,
                            (space-4)/4,(space-4)/4);
            	}
                break;
                 
           
            case 999:
            	m_timeFlag=500;
                break;
            case 10000:
            	m_timeFlag=100;
            	// After a 100 ms delay, the next state is written through CGameMain.m_flagNext:
            	// 9999 for a win and 19999 for a failure.
            	CGameMain.m_flagNext=9999;
            	break;
            case 20000:
            	m_timeFlag=100;
            	CGameMain.m_flagNext=19999;
            	break;
                }
            m_ctimeFlag.Set(0,m_timeFlag);
        }
    }
    /**
     * Advances a state only when no change is pending and its timer has reached exactly
     * m_timeFlag.
     */
    public void Timer()
    {
    	//时间过程在这里写
        if(m_flagMain!=m_flagNext)
            return;
        int time=m_ctimeFlag.Get();
        // Returning until the timer equals the set time makes each state act once per duration.
        if(time!=m_timeFlag)
            return; 
        switch(m_flagMain)
        {
        case 100:
            break;
        case 1:
        	m_flagNext=100;
        	break;
        case 200:
        	m_flagNext=100;
        	// State 200 goes back to play and refreshes the board state and win/fail check.
        	UpdateData();
            break;

        case 999:
            m_flagNext=10000;
            break;  
        case 1999:
            m_flagNext=20000;
            break;
        }
    }    
    
  //显示
    @Override
    public void OnPaint(Point pt)
    {        
        // When the help panel has been closed while help was running, help mode ends, effects are
        // reset, and the board is rebuilt from the current undo snapshot.
        if(flagHelp>=0&&!btnHelp.isShowHelp)
        {
            flagHelp=-1;
            SetData0();
            if(flagHelp==0)
                CopyData(aaData,aaData2);
            else
                CopyData(aaData,aaaSave[nowSave%MSAVE]);
            UpdateData();
        }
        // Each time the help timer reaches its set time, the next hint or replay step is shown.
        if(flagHelp>=0&&ctimeHelp.Get()==ctimeHelp.GetSetTime())   
            SetHelp();         
        
        // Timer runs before UpdateFlag, so a transition Timer queues takes effect in the same
        // frame.
        Timer();
        UpdateFlag();
        super.OnPaint(pt);
    }
    //帮助
    //-1／不帮助，0／自动，>0／有步骤
    int flagHelp=-1;
    /**
     * The number of solution steps already replayed in help; SetHelp stops once it reaches
     * flagHelp.
     */
    int flagHelpNow=-1;
    
    boolean isNewData=false;
    /**
     * anSelect[0] and [1] are the x and y of the selected empty cell; anSelect[0] < 0 means no
     * selection, and only [0] is reset.
     */
    int [] anSelect=new int[5];
    /**
     * Paces help. SetHelp runs each time this timer reaches its set time, as checked in OnPaint.
     */
    CTimeHW ctimeHelp=new CTimeHW();
    /**
     * The last cell suggested by the automatic hint, so the next hint tries to pick a different
     * one.
     */
    int xHelpPre=-1;
    int yHelpPre=-1;
    
    /**
     * With flagHelp 0, it highlights a random legal move every 300 ms. With flagHelp > 0, it
     * replays one solution step per call from the start board until flagHelpNow reaches flagHelp.
     */
    public void SetHelp()
    {
        if(flagHelp==0)
        {
            // Re-arms the timer, so a new hint is chosen every 300 ms for as long as help stays
            // open.
            ctimeHelp.Set(0,300);
            
            for(int n=0;;)
            {
                n++;
                int cntCross=0;         
                int x=CGV.RandMath(cData.W);
                int y=CGV.RandMath(cData.H);
                // The previous hint cell is skipped only for the first H*W draws; after that it
                // may be picked again.
                if(n<cData.H*cData.W&&(x==xHelpPre&&y==yHelpPre))
                    continue;
                
                // Boxes cannot be chosen, so only empty cells reach the highlight code.
                if(aaData[y][x]>=0)
                    continue;
                
                SetData0();
                
                //auto
                aEffMain[0].SetMove2(1,0,500,
                        aBmpMain[3],
                        aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                        aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                        64,64,
                        0,0,
                        space/4,space/4,
                        space/4,space/4
                        );
                // Marks each in-board neighbour and counts how many hold boxes. The marks stay
                // only if the cell turns out to be a legal move; otherwise the next draw's
                // SetData0 clears them.
                for(int k=0;k<4;k++)
                {
                    int xx=x,yy=y;
                    switch(k)
                    {
                    case 0:
                        yy--;
                        break;
                    case 1:
                        xx--;
                        break; 
                    case 2:
                        yy++;
                        break;
                    default:
                        xx++;
                        break;
                    }
                    if(xx<0||yy<0||xx>=cData.W||yy>=cData.H)
                        continue;

                    //加框
                    if(aaData[yy][xx]>=0)
                        cntCross++;
                    aEffMain[k+1].SetMove2(1,0,500,
                            aBmpMain[3],
                            aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                            aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                            64,64,
                            0,0,
                            space/4,space/4,
                            space/4,space/4
                            );
                }
                // The first cell with at least two box neighbours becomes the hint and is
                // remembered in xHelpPre/yHelpPre.
                if(cntCross>=2)
                {
                    xHelpPre=x;
                    yHelpPre=y;
                    break;                
                }
            }
            UpdateData();
        }
        else
        {
            // The replay is finished, so further timer ticks do nothing.
            if(flagHelpNow>=flagHelp)
                return;
         
           // Saves the board before the step, so the slide effects know which neighbours held
           // boxes.
           CGV.CopyIntArray2(aaData2,aaData,cData.H,cData.W);
           // aaHelp is stored in generation order, which is the reverse of play order, so step 0
           // uses the last entry. For example, with cntMove=6, step 0 reads aaHelp[5] and step 5
           // reads aaHelp[0].
           int n=cData.cntMove-1-flagHelpNow;
           int x=cData.aaHelp[n][0];
           int y=cData.aaHelp[n][1];
           int k;
           //清空
           for(k=0;k<4;k++)
           {
               int xx=x,yy=y;
               switch(k)
               {
               case 0:
                   yy--;
                   break;
               case 1:
                   xx--;
                   break;
               case 2:
                   yy++;
                   break;
               default:
                   xx++;
                   break;
               }
               if(xx<0||yy<0||xx>=cData.W||yy>=cData.H)
                   continue;
               aaData[yy][xx]=-1;
               
           }
           // Neighbours are cleared first and then the target is set, giving the same result as a
           // player move on that cell.
           aaData[y][x]=1;
           // UpdateData does not judge win or fail here, because flagHelp >= 0 during help.
           UpdateData();
           
           SetData0();
           
           for(k=0;k<4;k++)
           {
               int xx=x,yy=y;
               switch(k)
               {
               case 0:
                   yy--;
                   break;
               case 1:
                   xx--;
                   break;
               case 2:
                   yy++;
                   break;
               default:
                   xx++;
                   break;
               }
               if(xx<0||yy<0||xx>=cData.W||yy>=cData.H)
                   continue;
               // Each neighbour that held a box gets a box sliding into the target cell over 300
               // ms.
               if(aaData2[yy][xx]>=0)
                   aEffMain[k+1].SetMove2(0,0,300,
                                   aBmpMain[1],
                                   aaPicBack[yy][xx].m_ptPos.x+2,
                                   aaPicBack[yy][xx].m_ptPos.y+2,
                                   aaPicBack[y][x].m_ptPos.x+2,aaPicBack[y][x].m_ptPos.y+2,
                                   255,255,
                                   0,0,
                                   (space-4)/4,(space-4)/4,
                                   (space-4)/4,(space-4)/4
                                   );
 
                // A star under a neighbour cross-fades from bitmap 7 (covered) to bitmap 8
                // (empty), since that cell has just been cleared.
                for(int i=0;i<cData.C;i++)
                  if(xx==cData.aPtStar[i].x&&yy==cData.aPtStar[i].y)                  
                   {
                       aEffMain[k+5].SetMove1(0,0,300,
                               aBmpMain[7],
                               aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                               aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y
                               );
                       aEffMain[k+10].SetMove2(0,0,300,
                               aBmpMain[8],
                               aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                               aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                               0,255,
                               0,0,
                               1,1,
                               1,1
                               );
                   }
               
           }
           //area
           aaPicBox[y][x].SetDelayEnable(true,300);

           // k is 4 after the loop, so slots 9 and 14 are used; the star under the target
           // cross-fades the other way, to covered.
           for(int i=0;i<cData.C;i++)
             if((x)==cData.aPtStar[i].x&&(y)==cData.aPtStar[i].y)                  
              {
                  aEffMain[k+5].SetMove1(0,0,300,
                          aBmpMain[8],
                          aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                          aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y
                          );
                  aEffMain[k+10].SetMove2(0,0,300,
                          aBmpMain[7],
                          aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                          aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                          0,255,
                          0,0,
                          1,1,
                          1,1
                          );
                  break;
              }
           
           // Steps are 300 ms apart until the requested count is reached; then the timer is set
           // very long, so no further steps fire.
           flagHelpNow++;
           if(flagHelpNow<flagHelp)
           {
               ctimeHelp.Set(0,300);
               return;
           }
           ctimeHelp.Set(0,800000000);
           }
    }
    /**
     * Hides every effect and enables the box picture of each current box cell; the callers use it
     * to clear the previous animation before starting the next.
     */
    public void SetData0()    
    {
        for(int i=0;i<aEffMain.length;i++)
        {
            aEffMain[i].m_isShow=false;
        }
        
        for(int y=0;y<cData.H;y++)
            for(int x=0;x<cData.W;x++)
            {
            	if(aaData[y][x]>=0)
            		aaPicBox[y][x].SetEnable(true);
            }
    }
    @Override
    public void OnMessage(Point pt,int message,int p1,int p2)
    {
        // Input is handled only once the game state is positive; the base class sees each such
        // message first.
        if(m_flagMain>0)
        {
            super.OnMessage(pt,message,p1,p2);
            // Starts help the first time the help panel is seen open during play. flagHelp takes
            // the panel's step count, with 0 meaning automatic hints.
            if(m_flagNext==100&&flagHelp<0&&
                    btnHelp.isShowHelp)
            {
                flagHelp=btnHelp.m_nowHelp;
                SetData0(); 
                // Keeps the player's board in aaData2 before help changes aaData.
                CopyData(aaData2,aaData);
                if(flagHelp>0)
                {
                    // To replay from the start, the board is first advanced through the first
                    // flagHelp solution steps from the start board.
                    CopyData(aaData,cData.aaData);
                    
                    // Applies solution steps in play order, using the same neighbour-clearing rule
                    // as a move.
                    for(int j=0;j<flagHelp;j++)
                    {
                        int n=cData.cntMove-1-j;
                        int x=cData.aaHelp[n][0];
                        int y=cData.aaHelp[n][1];
                        //清空
                       for(int k=0;k<4;k++)
                       {
                           int xx=x,yy=y;
                           switch(k)
                           {
                           case 0:
                               yy--;
                               break;
                           case 1:
                               xx--;
                               break;
                           case 2:
                               yy++;
                               break;
                           default:
                               xx++;
                               break;
                           }
                           if(xx<0||yy<0||xx>=cData.W||yy>=cData.H)
                               continue;
                           aaData[yy][xx]=-1;
                       }
                       aaData[y][x]=1;
                       
                    }
                    // The advanced board becomes the newest undo snapshot, which OnPaint restores
                    // when help is closed. The board is then reset to the start, so SetHelp can
                    // animate the steps from there.
                    SaveData();
                    CopyData(aaData,cData.aaData);
                    flagHelpNow=0;
                }
                // Shows the first hint or replay step at once instead of waiting for the timer.
                SetHelp();
                
            }
            else if(CGV.IsMouseUp(btnPre)) 
        	{
        		// The btnPre button steps back one undo snapshot through FailToGame.
        		FailToGame();
            }
            else if(flagHelp<0&&m_flagMain==100)
            {
                //选中格子
                if(message==2||message==1)
                {
                    for(int y=0;y<cData.H;y++)
                        for(int x=0;x<cData.W;x++)
                        {
                            // The pointer is made relative to uiBack and tested against each empty
                            // cell's space x space square.
                            if(aaData[y][x]<0&&
                            		CGV.IsInRect2(pt.x-uiBack.m_ptPos.x,pt.y-uiBack.m_ptPos.y,
                                		aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,space,space))
                            {
                                // Pointing again at the cell already selected leaves its highlight
                                // running.
                                if(y==anSelect[1]&&x==anSelect[0])
                                    return;
                                
                                // Counts box neighbours with direct bound checks; at least two are
                                // needed to select the cell.
                                int cntCross=0;
                                if(y>0&&aaData[y-1][x]>=0)
                                    cntCross++;
                                if(x>0&&aaData[y][x-1]>=0)
                                    cntCross++;
                                if(y<cData.H-1&&aaData[y+1][x]>=0)
                                    cntCross++;
                                if(x<cData.W-1&&aaData[y][x+1]>=0)
                                    cntCross++;
                                
                                // Selects the cell and marks it and its in-board neighbours until
                                // the pointer message -1 applies the move.
                                if(cntCross>=2)
                                {                                    
                                    SetData0();
                                    anSelect[0]=x;
                                    anSelect[1]=y;
                                    //选中方框
                                    aEffMain[0].SetMove2(1,0,500,
                                            aBmpMain[3],
                                            aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                                            aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                                            64,64,
                                            0,0,
                                            space/4,space/4,
                                            space/4,space/4
                                            );
                                    
                                    for(int k=0;k<4;k++)
                                    {
                                        int xx=x,yy=y;
                                        switch(k)
                                        {
                                        case 0:
                                            yy--;
                                            break;
                                        case 1:
                                            xx--;
                                            break;
                                        case 2:
                                            yy++;
                                            break;
                                        default:
                                            xx++;
                                            break;
                                        }
                                        if(xx<0||yy<0||xx>=cData.W||yy>=cData.H)
                                            continue;
                                        aEffMain[k+1].SetMove2(1,0,500,
                                                aBmpMain[3],
                                                aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                                                aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                                                64,64,
                                                0,0,
                                                space/4,space/4,
                                                space/4,space/4
                                                );                                        
                                    }
                                    
                                    return;
                                }
                                else if(anSelect[0]<0)
                                {
                                    //attention
                                    SetData0();
                                    // An invalid cell shows the error bitmap for 1000 ms, but only
                                    // when nothing is selected; with a selection, an invalid cell
                                    // is ignored and the selection kept.
                                    aEffMain[0].SetMove2(1,0,1000,
                                            bmpError,
                                            aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                                            aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                                            128,255,
                                            0,0,
                                            space/60.0f,space/60.0f,
                                            space/60.0f,space/60.0f
                                            );
                                }
                                // Stops at the first cell hit; cells do not overlap, so at most
                                // one can match.
                                return;
                                
                            }
                        }
                }
                    
                // Message -1 with a selection applies the move to the selected cell.
                if(message==-1&&anSelect[0]>=0)
                {
                	
                    SetData0();
                    
                    // Saves the board before the move, so the slide effects know which neighbours
                    // held boxes.
                    CGV.CopyIntArray2(aaData2,aaData,cData.H,cData.W);
                    int x=anSelect[0];
                    int y=anSelect[1];
                    int k;
                    for(k=0;k<4;k++)
                    {
                        int xx=x,yy=y;
                        switch(k)
                        {
                        case 0:
                            yy--;
                            break;
                        case 1:
                            xx--;
                            break;
                        case 2:
                            yy++;
                            break;
                        default:
                            xx++;
                            break;
                        }
                        if(xx<0||yy<0||xx>=cData.W||yy>=cData.H)
                            continue;
                        aaData[yy][xx]=-1;
                        
                    }
                    // All neighbours are cleared first and then the cell is set, so the merged
                    // boxes leave exactly one box in this cell.
                    aaData[y][x]=1;
                    // Checks win and fail on the new board. If it ends the game, anSelect[0] is
                    // reset there too.
                    UpdateData();
                    
                    for(k=0;k<4;k++)
                    {
                        int xx=x,yy=y;
                        switch(k)
                        {
                        case 0:
                            yy--;
                            break;
                        case 1:
                            xx--;
                            break;
                        case 2:
                            yy++;
                            break;
                        default:
                            xx++;
                            break;
                        }
                        if(xx<0||yy<0||xx>=cData.W||yy>=cData.H)
                            continue;
                        // Each neighbour that held a box slides into the target over 500 ms, the
                        // same time as the delayed reveal of the target box.
                        if(aaData2[yy][xx]>=0)
                            aEffMain[k+1].SetMove2(0,0,500,
                                    aBmpMain[1],
                                    aaPicBack[yy][xx].m_ptPos.x+2,
                                    aaPicBack[yy][xx].m_ptPos.y+2,
                                    aaPicBack[y][x].m_ptPos.x+2,aaPicBack[y][x].m_ptPos.y+2,
                                    255,255,
                                    0,0,
                                    (space-4)/4,(space-4)/4,
                                    (space-4)/4,(space-4)/4
                                    );
    
                        for(int i=0;i<cData.C;i++)
                          if(xx==cData.aPtStar[i].x&&yy==cData.aPtStar[i].y)                  
                           {
                               aEffMain[k+5].SetMove1(0,0,500,
                                       aBmpMain[7],
                                       aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                                       aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y
                                       );
                               aEffMain[k+10].SetMove2(0,0,500,
                                       aBmpMain[8],
                                       aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                                       aaPicBack[yy][xx].m_ptPos.x,aaPicBack[yy][xx].m_ptPos.y,
                                       0,255,
                                       0,0,
                                       1,1,
                                       1,1
                                       );
                           }
                        
                    }
                    //area
                    aaPicBox[y][x].SetDelayEnable(true,500);

                    // k is 4 after the loop, so slots 9 and 14 cross-fade the target cell's star
                    // to covered.
                    for(int i=0;i<cData.C;i++)
                      if((x)==cData.aPtStar[i].x&&(y)==cData.aPtStar[i].y)                  
                       {
                           aEffMain[k+5].SetMove1(0,0,500,
                                   aBmpMain[8],
                                   aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                                   aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y
                                   );
                           aEffMain[k+10].SetMove2(0,0,500,
                                   aBmpMain[7],
                                   aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                                   aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
                                   0,255,
                                   0,0,
                                   1,1,
                                   1,1
                                   );
                           break;
                       }                    
                    // The selection is cleared before the second UpdateData and SaveData, so the
                    // next press starts fresh.
                    anSelect[0]=-1;
                    aaData[y][x]=1;
                    UpdateData();
                    aaPicBox[y][x].SetDelayEnable(true,500);
                    // Pushes the new board as an undo snapshot. A board identical to the newest
                    // snapshot is not pushed again.
                    SaveData(); 
                	   
                }
                else if(message==-1)
                {
                    // Message -1 without a selection clears any error mark left by a press.
                    SetData0(); 
                }
            }
        }
    }
    @Override
    void FailToGame()
    {
    	// Used as a one-step undo: after the base class handling, effects and selection are
    	// cleared and the previous snapshot is loaded.
    	super.FailToGame();
        SetData0();
  	  anSelect[0]=-1;  
      // At the oldest snapshot, nowSave-1 is clamped to minSave, so the board stays as it is.
      LoadData(nowSave-1);
      UpdateData();
    }
         
    //引导帮助
    CGameData0084 cDataR=new CGameData0084();
    /**
     * The rule demo uses a fixed 6 x 5 board with 2 stars; it is generated by its own
     * CGameData0084, so it never touches the level data.
     */
    int MCR=2, MXR=6, MYR=5;    
    CUiPic [] aPicEndR=new CUiPic[MCR]; 
    CUiPic [][] aaPicBackR= new CUiPic[MYR][MXR];//底框
    CUiEffect [] aEffMainR= new CUiEffect[20];
    CUiPic [][] aaPicBoxR= new CUiPic[MYR][MXR];//盒子
    int [][] aaDataR=new int[MYR][MXR];
    int [][] aaData2R=new int[MYR][MXR];
    /**
     * The number of solution steps the rule demo replays before it pauses and starts over.
     */
    int cntPaintRule=0;
    
    @Override
    void CreateRuleData()
    {
        // Builds the demo board and starts the loop that PaintRule steps through.
        super.CreateRuleData();
        // A fixed seed, so the demo shows the same puzzle every time.
        cDataR.SetRandSeed(1483543);
        
        for(int j=0;j<aEffMainR.length;j++)
        {
            aEffMainR[j].m_isShow=false;
        }
        cDataR.GetData(MXR,MYR,MCR);
        
        
        // Centres the 6-cell-wide board across 480 px: (480-408)/2 = 36, with the top at 15.
        uiRule.m_ptPos.set((480-cDataR.W*space)/2,15);
        
        // The demo's working board starts as a copy of the generated start board.
        CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.H,cDataR.W);

        for(int y=0;y<cDataR.H;y++)
            for(int x=0;x<cDataR.W;x++)
            {
            	if(aaDataR[y][x]>=0)
            		aaPicBoxR[y][x].SetEnable(true);
            }
        for(int i=0;i<cDataR.C;i++)
        {
           uiRule.SetChildPos(aPicEndR[i],
	           		aaPicBackR[cDataR.aPtStar[i].y][cDataR.aPtStar[i].x].m_ptPos.x,
	           		aaPicBackR[cDataR.aPtStar[i].y][cDataR.aPtStar[i].x].m_ptPos.y
	           		);
        }
        
        UpdateDataR();
        
        // Every step of the generated solution is replayed.
        cntPaintRule=cDataR.cntMove;
        // -1 means no step shown yet; the first tick after 2000 ms plays step 0.
        flagPaintRule = -1;
        ctimePaintRule.Set(0,2000);
    }
    
    /**
     * Refreshes box visibility and star bitmaps for the demo board, without any win or fail check.
     */
    public void UpdateDataR()
    {

        
        for(int y=0;y<cDataR.H;y++)
            for(int x=0;x<cDataR.W;x++)
            {
                if(aaDataR[y][x]<0)
                {
                    
                    aaPicBoxR[y][x].m_alpha=0;
                }
                else
                {
                    aaPicBoxR[y][x].m_alpha=255;
                }
                
            }       
        for(int i=0;i<cDataR.C;i++)
        {
        	if(aaDataR[cDataR.aPtStar[i].y][cDataR.aPtStar[i].x]<0)
        		aPicEndR[i].m_bmpArea=aBmpMain[8];
        	else
        		aPicEndR[i].m_bmpArea=aBmpMain[7];
        }
    }
    
    @Override
    void PaintRule(Point pt)
    {
        //显示
        Point ptShow=new Point(pt.x+m_ptPos.x+0, pt.y+m_ptPos.y+0);  

        // Every state change in the demo happens when ctimePaintRule reaches its set time.
        if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
        {
            // A value of 1000 or more marks a step just played; taking % 1000 restores the step
            // index and adds a 500 ms pause. For example, 1003 becomes 3.
            if(flagPaintRule>=1000)
            {
                flagPaintRule%=1000;                
                //暂停
                ctimePaintRule.Set(0,500);         
            }
            else if(flagPaintRule<cntPaintRule-1)
            {
                // Steps run from 0 to cntPaintRule-1. Since the generator keeps cntMove at most
                // HW-C = 28 here, the step index never reaches the 100/200/250 phase values.
                flagPaintRule++;
                
                // As in the level help, step 0 uses the last aaHelp entry.
                int n=cDataR.cntMove-1-flagPaintRule;
                
                CGV.CopyIntArray2(aaData2R,aaDataR,cDataR.H,cDataR.W);
                int x=cDataR.aaHelp[n][0];
                int y=cDataR.aaHelp[n][1];
                int k;
                //清空
                for(k=0;k<4;k++)
                {
                    int xx=x,yy=y;
                    switch(k)
                    {
                    case 0:
                        yy--;
                        break;
                    case 1:
                        xx--;
                        break;
                    case 2:
                        yy++;
                        break;
                    default:
                        xx++;
                        break;
                    }
                    if(xx<0||yy<0||xx>=cDataR.W||yy>=cDataR.H)
                        continue;
                    aaDataR[yy][xx]=-1;
                    
                }
                // Applies the step with the same neighbour-clearing rule as a player move.
                aaDataR[y][x]=1;
                
                UpdateDataR();
                
                // Clears the previous step's effects before starting this step's slides.
                for(int j=0;j<aEffMainR.length;j++)
                {
                    
                    aEffMainR[j].m_isShow=false;
                }
                for(k=0;k<4;k++)
                {
                    int xx=x,yy=y;
                    switch(k)
                    {
                    case 0:
                        yy--;
                        break;
                    case 1:
                        xx--;
                        break;
                    case 2:
                        yy++;
                        break;
                    default:
                        xx++;
                        break;
                    }
                    if(xx<0||yy<0||xx>=cDataR.W||yy>=cDataR.H)
                        continue;
                    // Only neighbours that held a box before the step get a sliding box.
                    if(aaData2R[yy][xx]>=0)
                        aEffMainR[k+1].SetMove2(0,0,500,
                                        aBmpMain[1],
                                        aaPicBackR[yy][xx].m_ptPos.x+2,
                                        aaPicBackR[yy][xx].m_ptPos.y+2,
                                        aaPicBackR[y][x].m_ptPos.x+2,aaPicBackR[y][x].m_ptPos.y+2,
                                        255,255,
                                        0,0,
                                        (space-4)/4,(space-4)/4,
                                        (space-4)/4,(space-4)/4
                                        );
         
                    for(int i=0;i<cDataR.C;i++)
                      if(xx==cDataR.aPtStar[i].x&&yy==cDataR.aPtStar[i].y)                  
                       {
                           aEffMainR[k+5].SetMove1(0,0,500,
                                   aBmpMain[7],
                                   aaPicBackR[yy][xx].m_ptPos.x,aaPicBackR[yy][xx].m_ptPos.y,
                                   aaPicBackR[yy][xx].m_ptPos.x,aaPicBackR[yy][xx].m_ptPos.y
                                   );
                           aEffMainR[k+10].SetMove2(0,0,500,
                                   aBmpMain[8],
                                   aaPicBackR[yy][xx].m_ptPos.x,aaPicBackR[yy][xx].m_ptPos.y,
                                   aaPicBackR[yy][xx].m_ptPos.x,aaPicBackR[yy][xx].m_ptPos.y,
                                   0,255,
                                   0,0,
                                   1,1,
                                   1,1
                                   );
                       }
                }
                //area
                aaPicBoxR[y][x].SetDelayEnable(true,500);

                // k is 4 here, so slots 9 and 14 cross-fade the target cell's star to covered.
                for(int i=0;i<cDataR.C;i++)
                  if((x)==cDataR.aPtStar[i].x&&(y)==cDataR.aPtStar[i].y)                  
                   {
                       aEffMainR[k+5].SetMove1(0,0,500,
                               aBmpMain[8],
                               aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y,
                               aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y
                               );
                       aEffMainR[k+10].SetMove2(0,0,500,
                               aBmpMain[7],
                               aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y,
                               aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y,
                               0,255,
                               0,0,
                               1,1,
                               1,1
                               );
                       break;
                   }
                // Marks the step as played, so the next tick takes the pause branch.
                flagPaintRule+=1000;

                //移动
                ctimePaintRule.Set(0,500);                
            }
            else if(flagPaintRule<100)
            {
                // All steps done: holds the solved board for 2000 ms.
                flagPaintRule=100;
                
                //暂停
                ctimePaintRule.Set(0,2000);                       
            }
            else if(flagPaintRule<200)
            {
                flagPaintRule=200;
                ctimePaintRule.Set(0,500);
                // Draws the background bitmap over the demo at -ptShow, which lines it up with the
                // origin that ptShow offsets from, scaled by 2.
                aEffMainR[0].SetMove2(1,0,500,
                        m_picBack.m_bmpArea,-ptShow.x,-ptShow.y,-ptShow.x,-ptShow.y,
                        0,255,
                        0,0,
                        2,2,
                        2,2
                        );
            }
            else if(flagPaintRule<250)
            {
                flagPaintRule=250;
                ctimePaintRule.Set(0,500);
                // The same overlay runs with the reversed 255,0 pair, while the board underneath
                // is reset to its start.
                aEffMainR[0].SetMove2(0,0,500,
                        m_picBack.m_bmpArea,-ptShow.x,-ptShow.y,-ptShow.x,-ptShow.y,
                        255,0,
                        0,0,
                        2,2,
                        2,2
                        );
               
                // The demo board returns to the generated start board, ready to replay.
                CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.H,cDataR.W);
                UpdateDataR();
                                           
            }
            else if(flagPaintRule<300)
            {
                // Restarts the loop at -1, so step 0 comes after 1000 ms.
                flagPaintRule=-1;
                ctimePaintRule.Set(0,1000);
            }
        }

        // The demo board is painted every frame, whether or not a timer step happened.
        uiRule.OnPaint(ptShow);
    }
    
    /**
     * A seeded level generator. It grows a board backwards from the star boxes and records each
     * reverse step, so that replaying aaHelp from the last entry to the first solves the board.
     */
    public class CGameData0084 extends RandHW
    {
        /**
         * W and H are the board size, HW is their product, and C is the star count; all are
         * clamped to MX, MY and MC in GetData.
         */
        int W,H,HW,C;
        /**
         * The generated start board, where >= 0 is a box and < 0 is empty. Cells outside W x H are
         * left at -1.
         */
        int [][] aaData=new int[MY][MX];
        /**
         * Holds the star-only board copied after star placement.
         */
        int [][] aaData0=new int[MY][MX];
        int [] dirOrder=new int[4];
        int cntBox=0,cntMove,isTooSlow;        
        /**
         * Each entry is the (x,y) of one reverse step. Each step adds at least one box, starting
         * from C boxes on HW cells, so cntMove stays at most HW-C, well within MY*MX rows.
         */
        int [][] aaHelp=new int[MY*MX][2];
        /**
         * All MC points exist up front; only the first C are used for a level.
         */
        Point [] aPtStar=new Point[MC];
        /**
         * Holds the cell indices scanned in shuffled order; index i stands for cell (i%W, i/W).
         */
        int [] arc= new int[MY*MX];
        
        public CGameData0084()
        {   
            for(int i=0;i<MC;i++)
            {
            	aPtStar[i]=new Point();            	
            }
            
        }
        
        /**
         * Clamps the size and star count and then generates. Each try starts with the whole MY x
         * MX array set to -1, so cells outside the level stay empty.
         */
        void GetData(int w,int h,int c)
        {         
            W=w>MX?MX:w;
            H=h>MY?MY:h;
            C=c>MC?MC:c;
            
            int cntTry=0;
            do{        
                // isTooSlow becomes 1 from the tenth try on.
                CGV.FillArrayInt2(aaData,-1,MY,MX);
                cntTry++;
                isTooSlow=cntTry<10?0:1;
            }while(!_GetData());         
            
        }
        //生成成功时返回true，盒子不够则重新生成
        boolean _GetData()
        {
            // Places C star boxes, then keeps picking a random box cell that has no box neighbour
            // and at least two empty in-board neighbours. The cell is emptied and some empty
            // neighbours become boxes. When no such cell is left, the board is kept if it has
            // enough boxes; otherwise everything is redone, so this returns only on success.
            int x=0,y=0,m=0;
            CGV.SetArray(dirOrder,4,0);
            
            // 生成盒子  
            final int oo=-1;
            
            // 生成迷宫
            HW=H*W;
            // arc is sized to HW cells for this board.
            CGV.SetArray(arc, HW,0);
            do
            { 
                //随机路线        
                CGV.FillArrayInt2(aaData,oo,H,W);
                // Stars are placed at random cells; a cell closer than Manhattan distance 3 to an
                // earlier star is drawn again.
                for(int i=0;i<C;i++)
                {
                    for(;;)
                    {
                        x=Rand(W);
                        y=Rand(H);
                        if(aaData[y][x]<=0)
                        {                        
                            int j=0;
                            for(;j<i;j++)
                                if(Math.abs(y-aPtStar[j].y)+Math.abs(x-aPtStar[j].x)<=2)
                                      break;
                            // Example: stars at (1,1) and (2,2) are 2 apart and rejected, while
                            // (1,1) and (3,2) are 3 apart and accepted.
                            if(j<i)
                                continue;
                            aaData[y][x]=1;
                            aPtStar[i].set(x, y);
                            break;
                        }
                    }
                }
                CGV.CopyIntArray2(aaData0,aaData,H,W);
                int n=0; 
                cntMove=0;
                // The count starts with the C star boxes; cntMove restarts, so a failed try leaves
                // no steps behind.
                cntBox=C;
                for(;;)
                {
                    //雷达扫描
                    int k;
                    int cnt,rc=0; 
                    
                    // A new shuffle is drawn for every step, using this seeded generator.
                    CGV.RandArray(arc,HW,this);
                    //随机找出路口
                    for(rc=0;rc<HW;rc++)
                    {
                        // Row-major decode; for example, with W=5, index 13 is x=3, y=2.
                        x=arc[rc]%W;
                        y=arc[rc]/W;
                        if(aaData[y][x]>=0)
                        {
                            // m caps how many of the empty neighbours this step turns into boxes.
                            m=Rand(3)+2;
                            //随机方向        
                            CGV.RandArray(dirOrder,4,this);
                            // Any box neighbour sets cnt to -100, and at most three increments
                            // follow, so cnt stays below 2; only cells whose in-board neighbours
                            // are all empty can reach 2.
                            for(cnt=0,k=0;k<4;k++)
                            {
                                if(dirOrder[k]==0&&y>0)
                                {
                                    if(aaData[y-1][x]<0)
                                        cnt++;
                                    else
                                        cnt=-100;
                                }
                                else if(dirOrder[k]==1&&x>0)
                                {
                                    if(aaData[y][x-1]<0)
                                        cnt++;
                                    else
                                        cnt=-100;
                                }
                                else if(dirOrder[k]==2&&y<H-1)
                                {
                                    if(aaData[y+1][x]<0)
                                        cnt++;
                                    else
                                        cnt=-100;
                                }
                                else if(dirOrder[k]==3&&x<W-1)
                                {
                                    if(aaData[y][x+1]<0)
                                        cnt++;
                                    else
                                        cnt=-100;
                                }
                                
                            }
                            if(cnt>=2)
                                break;
                        }
                    }
                    // No cell qualified in the whole scan, so the board cannot grow further.
                    if(rc>=HW)
                    {  
                        // Accepts when boxes fill at least 3/5 of the cells; for example, a 4 x 5
                        // board needs 20*3/5 = 12. Otherwise the outer loop redraws the stars and
                        // tries again.
                        if(cntBox>=HW*3/5)
                            return true;
                        break;
                    }
                    
                    //生成封闭点
                    //作为出口
                    aaData[y][x]=-1;
                    // n tags this step's new boxes; only the sign of a value matters in play.
                    n++;
                    
                    //开出路
                    for(k=0,cnt=0;k<4&&cnt<m;k++)
                        if(dirOrder[k]==0&&y>0&&aaData[y-1][x]<0)
                        {
                            aaData[y-1][x]=n;
                            cnt++;
                        }
                        else if(dirOrder[k]==1&&x>0&&aaData[y][x-1]<0)
                        {
                            aaData[y][x-1]=n;
                            cnt++;
                        }
                        else if(dirOrder[k]==2&&y<H-1&&aaData[y+1][x]<0)
                        {
                            aaData[y+1][x]=n;
                            cnt++;
                        } 
                        else if(dirOrder[k]==3&&x<W-1&&aaData[y][x+1]<0)
                        {
                            aaData[y][x+1]=n;
                            cnt++;
                        }
                    // Stores the emptied cell. In play it is the cell to select, since the
                    // neighbours just filled are its box neighbours.
                    aaHelp[cntMove][0]=x;
                    aaHelp[cntMove][1]=y;
                    cntMove++;
                    // One box removed and cnt added, so for example cnt=3 adds 2; with cnt >= 2,
                    // the count always grows.
                    cntBox+=cnt-1;
                }
            }while(true);
            
        }

    }

}
