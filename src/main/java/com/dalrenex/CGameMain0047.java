/*
 * Runs a tile-flipping puzzle on a grid of up to 5 by 7 cells, plus a small 4 by 3 board that
 * plays a looping demonstration of the rule. Each cell is -1 when absent, 0 when off and 1 when
 * on. Pressing a cell flips it and whichever of its four direct neighbours are present, and the
 * level is won once no cell holds 1. CGameData047 builds a connected shape and scrambles it with
 * random presses, so every level can be undone by pressing again. OnMessage and PaintRule apply
 * the same flip and drive the UiBase effect layers, and UpdateFlag and Timer advance the shared
 * m_flagMain state machine on every paint.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0047 extends CGameMainBase {
	/**
	 * MX and MY cap the board width and height, and every board array is sized MY by MX.
	 */
	int MX=5,MY=7,MC=20;
	int space;
	/**
	 * Index 0 holds the image for an off cell, 1 the image for an on cell, 3 the centre selection
	 * frame and 2 the neighbour frames.
	 */
	Bitmap[] aBmpMain=new Bitmap[10];
	
	//游戏数据:
    public class CGameData047 extends RandHW {
    	/**
    	 * Indexed [y][x], and only the top-left H by W corner is used even though the array is
    	 * always MY by MX.
    	 */
    	int[][] aaData;
    	int W,H,C;
    	public CGameData047(){
    		aaData=new int[MY][MX];
    	}
    	/**
    	 * Clamps the size to the array and caps the cell count near three quarters of the area;
    	 * with W*H=12 the cap gives C=9+Rand(3)+1. Filling with -1 first makes every cell absent
    	 * before _GetData builds the shape.
    	 */
    	void GetData(int w, int h, int c) {
    		W=w>MX?MX:w;
    		H=h>MY?MY:h;
			C=c>W*H*3/4?W*H*3/4+Rand(W*H/4)+1:c;
	        // _GetData returns true on its only return path, so this loop body runs once.
	        CGV.FillArrayInt2(aaData, -1, MY, MX);
	        while(!_GetData());
	    }
    	//初始化地图的1
    	boolean _GetData(){
    		// Each new cell after the first must touch an already placed cell, which keeps the
    		// shape connected, and every placed cell starts at 0.
    		for(int now=0;now<C;now++) {
	    		int x,y;
	    		do{
	    			x=Rand(W);
		    		y=Rand(H);
	    			//选空点，且除第一个外周围1-4要有已生成的点，否则重新确定x,y
	    			if(aaData[y][x]<0&&(now==0||(y>0&&aaData[y-1][x]>=0)||(x>0&&aaData[y][x-1]>=0)||(y<H-1&&aaData[y+1][x]>=0)||(x<W-1&&aaData[y][x+1]>=0)))
	    				break;
	    			else
	    				continue;
	    		}while(true);
				aaData[y][x]=0;
	    	}
    		// Scrambles by pressing C*2 random present cells. A press undone by a second press at
    		// the same spot restores the board, so the player can always get back to all zeros,
    		// and the loop repeats while the scramble happens to leave every cell at 0.
    		do{
	    		for(int i=0;i<C*2;i++) {

	    			int x,y;
		    		do{
		    			x=Rand(W);
			    		y=Rand(H);
			    		//选择有数据的随机点，不检查周围
			    		if(aaData[y][x]<0)
			    			continue;
			    		else
			    			break;
		    		}while(true);
		    		
	    			Trans(aaData,x,y);
	    		}
    		}while(isEnd(aaData));
    		return true;
    	}
    	/**
    	 * Returns true when no cell in the H by W area is above 0. Absent cells (-1) are ignored,
    	 * so a board of only zeros and gaps counts as finished.
    	 */
    	boolean isEnd(int[][] aa) {
    		for(int y=0;y<H;y++) {
	    		for(int x=0;x<W;x++) {
	    			//找到1，不是结束，返回false
	    			if(aa[y][x]>0)
	    				return false;
	    		}
    		}
    		//到这里，木有找到1，所以结束了，返回true
    		return true;
    	}
    	/**
    	 * Pressing an absent cell changes nothing. Otherwise the cell and each in-bounds neighbour
    	 * that is present switch between 0 and 1, and pressing the same cell twice restores the
    	 * board.
    	 */
    	void Trans(int[][] aa,int x,int y){
    		//先处理点自己，可能为0或1或-1
    		//有数值无边框:0>1,1>0
    		if(aa[y][x]>=0)
				aa[y][x]=aa[y][x]>0?0:1;
    		else
    			return;
    		//上
			if(y>0&&aa[y-1][x]>=0)
				aa[y-1][x]=aa[y-1][x]>0?0:1;
			//左
			if(x>0&&aa[y][x-1]>=0)
				aa[y][x-1]=aa[y][x-1]>0?0:1;
			//下
			if(y<H-1&&aa[y+1][x]>=0)
				aa[y+1][x]=aa[y+1][x]>0?0:1;
			//右
			if(x<W-1&&aa[y][x+1]>=0)
				aa[y][x+1]=aa[y][x+1]>0?0:1;
    	}
    }
    /**
     * Holds the level's starting board, which the restart button copies back into aaData.
     */
    CGameData047 cData;
    int cntBox;
    Point ptStart;
	int[][] _aaData;

	CTimeHW ctimeHelp;
	int timeEffect;



	/**
	 * Set to -1 while play is normal and to 0 while the help display is open.
	 */
	int flagHelp;//帮助动画标记号
	boolean isNewData;
	


	/**
	 * The R-suffixed members repeat the game members for the 3 row, 4 column demonstration board,
	 * which replays MCR recorded presses.
	 */
	int MYR,MXR,MCR;
	CUiPic[][] aaPicBackR;
	CUiEffect[][][] aaaEffBoxR;
	CUiEffect[] aEffSelectR;//周围的N个可点的指示
	//(上1,左2,下3，右4)
	//指示块周围的始终红的框，5个，按顺序对应原始块和上左下右
	int[][] aaDataR;
	/**
	 * The scrambled demo board, kept so the demo can return to it after solving it.
	 */
	int[][] aaData0R;
	/**
	 * Each row is the x, y of one recorded demo press, in replay order.
	 */
	int[][] aaRule;
	CGameData047 cDataR;

    public CGameMain0047() {
		super(R.drawable.back014,btnHelp,btnRe,2);

    	space=90;
    	aaPicBack=new CUiPic[MY][MX];
    	aaaEffBox=new CUiEffect[MY][MX][3];
    	aEffSelect=new CUiEffect[5];
    	aaData=new int[MY][MX];
    	aaData2=new int[MY][MX];
    	// With space 90 this gives a frame scale of about 1.43 and a cell scale of 1.0.
    	fFocus=(space + 10) / 70.f;
    	fspace=space/90.f;
    	a4=new int[4];
    	cntBox=0;
    	ptStart=new Point();
		_aaData=new int[MY][MX];

		ctimeHelp=new CTimeHW();
		timeEffect=300;
    	flagHelp=-1;
    	isNewData=false;
		aaSelect=new int[5][2];
    	cData=new CGameData047();
    	
    	MYR=3;
    	MXR=4;
    	MCR=6;
    	aaPicBackR=new CUiPic[MYR][MXR];
    	aaaEffBoxR=new CUiEffect[MYR][MXR][3];
    	aaDataR=new int[MYR][MXR];
    	aaData0R=new int[MYR][MXR];
    	aEffSelectR=new CUiEffect[5];
    	cDataR=new CGameData047();
    	aaRule=new int[MCR][2];
    	aaSelectR=new int[5][2];

		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g047_002);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g047_001);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.square_60_select0);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.square_60_select2);

    	// Each cell picture gets three stacked effect layers: layer 0 and 1 show the off or on
    	// image, and layer 2 is used only for the help fade.
    	for(int j=0;j<MY;j++) {
    		for(int i=0;i<MX;i++) {
    			aaPicBack[j][i] = new CUiPic(-1);
    			aaPicBack[j][i].fScaledX=fspace;
    			aaPicBack[j][i].fScaledY=fspace;
    			Add(aaPicBack[j][i],i*space,j*space+100);
    			aaaEffBox[j][i][0]=new CUiEffect();
    			aaPicBack[j][i].Add(aaaEffBox[j][i][0],0,0);
    			aaaEffBox[j][i][1]=new CUiEffect();
    			aaPicBack[j][i].Add(aaaEffBox[j][i][1],0,0);
    			aaaEffBox[j][i][2]=new CUiEffect();
    			aaPicBack[j][i].Add(aaaEffBox[j][i][2],0,0);
    		}
    	}
    	for(int i=0;i<5;i++) {
    		aEffSelect[i]=new CUiEffect();
			// The centre frame uses image 3 and the four neighbour frames use image 2.
			aEffSelect[i].SetFlash(1,0,800000000,aBmpMain[i==0?3:2],400000.f,-5,-5,-5,-5,128,255,0,0,fFocus,fFocus,fFocus,fFocus);
		}
		Add(aEffSelect[1],0,0);
		Add(aEffSelect[2],0,0);
		Add(aEffSelect[3],0,0);
		Add(aEffSelect[4],0,0);
		// The centre indicator is added after its four neighbour frames.
		Add(aEffSelect[0],0,0);
    	for(int j=0;j<MYR;j++) {
    		for(int i=0;i<MXR;i++) {
    			aaPicBackR[j][i] = new CUiPic(-1);
    			aaPicBackR[j][i].fScaledX=fspace;
    			aaPicBackR[j][i].fScaledY=fspace;
    			uiRule.Add(aaPicBackR[j][i],i*space+60,j*space+90);
    			aaaEffBoxR[j][i][0]=new CUiEffect();
    			aaPicBackR[j][i].Add(aaaEffBoxR[j][i][0],0,0);
    			aaaEffBoxR[j][i][1]=new CUiEffect();
    			aaPicBackR[j][i].Add(aaaEffBoxR[j][i][1],0,0);
    			aaaEffBoxR[j][i][2]=new CUiEffect();
    			aaPicBackR[j][i].Add(aaaEffBoxR[j][i][2],0,0);
    		}
    	}
    	for(int i=0;i<5;i++) {
    		aEffSelectR[i]=new CUiEffect();
		}
		uiRule.Add(aEffSelectR[1],0,0);
		uiRule.Add(aEffSelectR[2],0,0);
		uiRule.Add(aEffSelectR[3],0,0);
		uiRule.Add(aEffSelectR[4],0,0);
		uiRule.Add(aEffSelectR[0],0,0);
}

	/**
	 * Hides all five selection frames and marks each slot empty by setting its x to -1, which is
	 * the test every other method uses.
	 */
	public void SetData0(){
		for(int i=0;i<5;i++) {
			aEffSelect[i].m_isShow=false;	
			aaSelect[i][0]=-1;
		}
	}
	@Override
	void CreateGameData() {
		super.CreateGameData();

		CGameMain.modeWin=24;
    	int lv=CGV.levelSelect;
		// The seed depends only on mode and level, so a level always produces the same board.
		cData.SetRandSeed(CGV.modeSelect*10000+lv);
		// Width is mode+3 capped at 5, and height is 3, 4, 5, 6 or 7 for modes 0 to 4. For
		// example, mode 0 level 10 gives w=3, h=3, c=9/2+1+0=5, while mode 0 below level 5 always
		// gets 4 cells.
		int w=CGV.modeSelect+3>MX?MX:CGV.modeSelect+3;
		int h=CGV.modeSelect==4?MY:MY+CGV.modeSelect-4;
		int c=CGV.modeSelect==0&&lv<5?4:w*h/2+1+lv/30;
		cData.GetData(w,h,c);
		
		
		// Centres the board horizontally in 480 pixels and vertically in 600 pixels shifted down
		// 85; a 5 by 5 board starts at x=15, y=160.
		int x=(480-space*cData.W)/2;
		int y=(600-space*cData.H)/2+85;
		
		CGV.CopyIntArray2(aaData,cData.aaData,MY,MX);
    	
    	for(int j=0;j<MY;j++)
    		for(int i=0;i<MX;i++) {
    			// Cells outside the generated size or absent from the shape are hidden, so the
    			// input and update loops treat them as gaps.
    			if(j<cData.H&&i<cData.W&&aaData[j][i]>=0) {
		    		SetChildPos(aaPicBack[j][i],i*space+x,j*space+y);
		    		aaPicBack[j][i].m_isShow=true;
		    	}else {
		    		aaPicBack[j][i].m_isShow=false;
		    	}
    		}
		SetData0();
		UpdateData();

		btnHelp.SetNoHelp();
		flagHelp=-1;
		aaSelect[0][0]=-1;

	}
    /**
     * Copies the full MY by MX array from bb into aa; the first argument is the destination.
     */
    public void CopyData(int[][] aa,int[][] bb) {
    	for(int y=0;y<MY;y++) {
	    	for(int x=0;x<MX;x++) {
	        	aa[y][x]=bb[y][x];
	    	}
    	}
    }
    
	/**
	 * Resets every present cell to a static off or on picture and hides the help layer. It returns
	 * true when no cell is 1, although callers here ignore the result.
	 */
	public boolean UpdateData() {
		
		int r=0;
		for(int y=0;y<cData.H;y++) {
			for(int x=0;x<cData.W;x++) {
				if(aaData[y][x]>=0) {
					if(aaData[y][x]==0) {
						aaaEffBox[y][x][0].SetMove2(1,0,100,aBmpMain[0],0,0,0,0,255,255,0,0,1,1,1,1);
						aaaEffBox[y][x][1].m_isShow=false;
					}else {
						r++;
						aaaEffBox[y][x][1].SetMove2(1,0,100,aBmpMain[1],0,0,0,0,255,255,180,180,1,1,1,1);
						aaaEffBox[y][x][0].m_isShow=false;
					}
					aaaEffBox[y][x][2].m_isShow=false;
				}
			}
		}
		return (r==0);
	}
	
	/**
	 * Applies a requested state change once and restarts the state timer with that state's
	 * duration. State 100 is play and gets a very long duration so it never times out; states
	 * 10000 and 20000 immediately request 9999 and 19999 on CGameMain.
	 */
	public void UpdateFlag() {
		if(m_flagMain != m_flagNext) {
			m_flagMain=m_flagNext;
			switch(m_flagMain) {
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
				break;
			case 200:
				m_timeFlag=333;
				break;
			case 10000:
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				break;
			case 20000:
				m_timeFlag=100;
				CGameMain.m_flagNext=19999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Only runs while no change is pending, and acts when the state timer has reached its set
	 * duration: 1 and 200 move to play (200 also redraws the board), and 10000 moves to 10001.
	 */
	public void Timer() {
		if(m_flagMain == m_flagNext) {
			int timeNow=m_ctimeFlag.Get();
			if(timeNow == m_timeFlag) {
				switch(m_flagMain) {
				case 1:
					m_flagNext=100;
					break;
				case 200:
					m_flagNext=100;
					UpdateData();
					break;
				case 10000:
					m_flagNext=10001;
					break;
				}
			}
		}

	}
	
    /**
     * When help has just closed, the board saved in aaData2 is put back before drawing. Timer runs
     * before UpdateFlag, so a change it requests takes effect in the same frame.
     */
    @Override
    public void OnPaint(Point pt) {
    	if(flagHelp>=0&&!btnHelp.isShowHelp) {
			CopyData(aaData,aaData2);
			SetData0();
			UpdateData();
			flagHelp=-1;	
    	}

    	Timer();
		UpdateFlag();

        super.OnPaint(pt);
    }
    @Override
    public void OnMessage(Point pt, int ev, int key, final int keyCount) {
        if(m_flagMain > 0) {
    		super.OnMessage(pt, ev, key, keyCount);
        	// The base handler runs first so it can open help; this branch runs on the first
        	// message after help opens and saves the board into aaData2 for OnPaint to restore.
        	if(flagHelp<0&&btnHelp.isShowHelp) {
        		flagHelp=0;
        		SetData0();
				CopyData(aaData2,aaData);
				UpdateData();
 
        		for(int y=0;y<cData.H;y++) {
        			for(int x=0;x<cData.W;x++) {
        				if(aaData[y][x]>=0) {
        					// Each cell gets its own random delay and tilt. Cells showing 1 start
        					// an extra timeEffect later and fade their on image out over the off
        					// image.
        					int n=CGV.RandMath(timeEffect)+5;
        					int n2=CGV.RandMath(90)-45;
		        			if(aaData[y][x]==0) {
		        				aaaEffBox[y][x][0].SetMove2(0,0,n/2,aBmpMain[0],0,0,0,0,255,255,0,n2,1,1,1,1);
		        				aaaEffBox[y][x][1].SetFlash(2,n/2,500000*n,aBmpMain[0],500000,0,0,0,0,255,255,n2,-n2,1,1,1,1);
		        			}else {
		        				aaaEffBox[y][x][2].SetMove2(0,0,n/2+timeEffect,aBmpMain[1],0,0,0,0,255,0,-180,n2,1,1,1,1);
		        				aaaEffBox[y][x][0].SetMove2(0,0,n/2+timeEffect,aBmpMain[0],0,0,0,0,255,255,-180,n2,1,1,1,1);
		        				aaaEffBox[y][x][1].SetFlash(2,n/2+timeEffect,500000*n,aBmpMain[0],500000,0,0,0,0,255,255,n2,-n2,1,1,1,1);
		        			}
        				}
        			}
        		}
        	}else if(CGV.IsMouseUp(btnRe)) {
				// Restart copies the starting board back. Cells that already match get a half-turn
				// of the same image, and changed cells turn over to their new value.
				int n=timeEffect;
        		for(int y=0;y<cData.H;y++) {
        			for(int x=0;x<cData.W;x++) {
    					if(aaData[y][x]>=0){
	        				if(aaData[y][x]==cData.aaData[y][x]) {
							if(aaData[y][x]==0) {
								aaaEffBox[y][x][0].SetMove2(0,0,n/2,aBmpMain[0],0,0,0,0,255,255,0,90,1,1,1,1);
								aaaEffBox[y][x][1].SetMove2(2,n/2,timeEffect,aBmpMain[0],0,0,0,0,255,255,90,0,1,1,1,1);
							}else {
								aaaEffBox[y][x][0].SetMove2(0,0,n/2,aBmpMain[1],0,0,0,0,255,255,180,270,1,1,1,1);
								aaaEffBox[y][x][1].SetMove2(2,n/2,timeEffect,aBmpMain[1],0,0,0,0,255,255,270,180,1,1,1,1);
							}
	        			}else{
	        					aaData[y][x]=cData.aaData[y][x];
	        				if(aaData[y][x]==0) {
	        					//不是1，是数字0
	        					aaaEffBox[y][x][0].SetMove2(1,0,n,aBmpMain[0],0,0,0,0,255,255,180,360,1,1,1,1);
	        					aaaEffBox[y][x][1].SetMove2(1,0,n,aBmpMain[1],0,0,0,0,255,0,180,360,1,1,1,1);
	        				}else {
	        					aaaEffBox[y][x][0].SetMove2(1,0,n,aBmpMain[1],0,0,0,0,255,255,0,180,1,1,1,1);
	        					aaaEffBox[y][x][1].SetMove2(1,0,n,aBmpMain[0],0,0,0,0,255,0,0,180,1,1,1,1);
	        				}
	        			}
	        		}
	        	}
        	}
        	}else if(flagHelp<0&&m_flagMain==100) {

        		//按下或移动：选中点和周围的点
        		if(ev==2||ev==1) {
		    		// Input is taken only in play state 100 with help closed. Press or move
		    		// selects the cell under the pointer, and release applies the selection.
		    		int x,y;
		    		int x0,y0;
		        	for(int j=0;j<cData.H;j++)
		        		for(int i=0;i<cData.W;i++) {
		        			if(aaData[j][i]>-1&&CGV.IsInRect2(pt.x, pt.y, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y, space, space)){

		        				x0=i;
		        				y0=j;
		        				// Rebuilds the selection only when the pointer reaches a different
		        				// cell, so moving within one cell does not restart the frames.
		        				// Moving off every cell leaves the last selection in place.
		        				if(x0!=aaSelect[0][0]||y0!=aaSelect[0][1]) {

		                    		SetData0();
									UpdateData();
	        						aaSelect[0][0]=x0;
		        					aaSelect[0][1]=y0;

									aEffSelect[0].m_isShow=true;
							    	aEffSelect[0].m_ptPos.set(aaPicBack[y0][x0].m_ptPos.x, aaPicBack[y0][x0].m_ptPos.y);

									//上1，左2，下3，右4
									x=x0;y=y0;
									// Neighbour slots 1 to 4 are up, left, down and right, each
									// filled only when in bounds and present, which matches the
									// cells Trans would flip.
									y-=1;
									if(y>=0&&aaData[y][x]>=0){
										aEffSelect[1].m_isShow=true;
										aEffSelect[1].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
				        				aaSelect[1][0]=x;
					        			aaSelect[1][1]=y;
				        			}
									x=x0;y=y0;
									x-=1;
									if(x>=0&&aaData[y][x]>=0){
										aEffSelect[2].m_isShow=true;
										aEffSelect[2].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
				        				aaSelect[2][0]=x;
					        			aaSelect[2][1]=y;
				        			}
									x=x0;y=y0;
									y+=1;
				        			if(y<cData.H&&aaData[y][x]>=0){
										aEffSelect[3].m_isShow=true;
										aEffSelect[3].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
				        				aaSelect[3][0]=x;
					        			aaSelect[3][1]=y;
				        			}
									x=x0;y=y0;
									x+=1;
				        			if(x<cData.W&&aaData[y][x]>=0){
										aEffSelect[4].m_isShow=true;
										aEffSelect[4].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
				        				aaSelect[4][0]=x;
					        			aaSelect[4][1]=y;
				        			}

		        				}
		        				// Setting j past any possible height ends the outer loop once the
		        				// hit cell is found.
		        				j=100;
				    			break;
		        			}
		    			}

		        	
		        }else if(ev==-1&&aaSelect[0][0]>=0) {
        			// Flips the centre and the recorded neighbours directly, giving the same
        			// result as Trans on the centre cell.
        			int n=timeEffect;
        			
            		for(int i=0;i<5;i++) {
	    					int x=aaSelect[i][0];int y=aaSelect[i][1];
		    				if(x>=0) {
		    					aaData[y][x]=aaData[y][x]==0?1:0;
		    				}
        			}
            			
            		UpdateData();
            		for(int i=0;i<5;i++) {
	    					int x=aaSelect[i][0];int y=aaSelect[i][1];
		    				if(x>=0) {
		    					if(aaData[y][x]==0) {
		    						aaaEffBox[y][x][0].SetMove2(1,0,n,aBmpMain[0],0,0,0,0,255,255,180,360,1,1,1,1);
		    						aaaEffBox[y][x][1].SetMove2(1,0,n,aBmpMain[1],0,0,0,0,255,0,180,360,1,1,1,1);
		    					}else {
		    						aaaEffBox[y][x][0].SetMove2(1,0,n,aBmpMain[1],0,0,0,0,255,255,0,180,1,1,1,1);
		    						aaaEffBox[y][x][1].SetMove2(1,0,n,aBmpMain[0],0,0,0,0,255,0,0,180,1,1,1,1);
		    					}
		    				}
        			}
	        		SetData0();
        			
            		// A board with no 1 left requests the win state 10000.
            		if(cData.isEnd(aaData)){
	        			m_flagNext=10000;
	        		}
        		}
        	}

    	}
    }
	/**
	 * The game board layers, indexed [y][x] and then by layer 0 to 2.
	 */
	CUiPic[][] aaPicBack;
	CUiEffect[][][] aaaEffBox;
	CUiEffect[] aEffSelect;//周围的N个可点的指示
	//(上1,左2,下3，右4)
	//指示块周围的始终红的框，5个，按顺序对应原始块和上左下右
	int[][] aaSelect,aaSelectR;
	/**
	 * aaData is the board being played; aaData2 is the copy kept while help is shown.
	 */
	int[][] aaData,aaData2;
	float fFocus,fspace;
	int[] a4;
    /**
     * Builds the demonstration: a fixed seed gives the same 4 by 3 shape every time. All its cells
     * are set to 0, then MCR presses are recorded while being applied to scramble it.
     */
    @Override
    void CreateRuleData() {
    	super.CreateRuleData();

    	cDataR.SetRandSeed(52731324);
    	// A count of 12 exceeds the 3/4 cap of 9, so the shape gets 9+Rand(3)+1 cells.
    	cDataR.GetData(MXR,MYR,12);
    	CGV.CopyIntArray2(aaDataR, cDataR.aaData, cDataR.H, cDataR.W);
    	for(int j=0;j<MYR;j++)
    		for(int i=0;i<MXR;i++) {

    			if(j<cDataR.H&&i<cDataR.W&&aaDataR[j][i]>=0){
					aaPicBackR[j][i].m_isShow=true;
	    		}else {
					aaPicBackR[j][i].m_isShow=false;
	    		}
    			// Clearing to 0 means replaying the recorded presses on the scrambled board brings
    			// it back to all zeros.
    			if(aaDataR[j][i]>=0)
    				aaDataR[j][i]=0;//先全改为0
    		}
		//开始旋转
    	for(int i=0;i<5;i++) {
			aEffSelectR[i].m_isShow=false;
			aaSelectR[i][0]=-1;
		}
		int x0=-1,y0=-1,x,y;
		do {
			// A press never repeats the previous cell, since two presses there would cancel. If
			// six presses leave all zeros, the loop records six new ones starting from that
			// all-zero board.
			for(int i=0;i<MCR;i++) {
				do{
					x=cDataR.Rand(MXR);
    				y=cDataR.Rand(MYR);
					//不能连续点同一个；不能换到空的上
					if((x==x0&&y==y0)||aaDataR[y][x]<0)
						continue;
					else
						break;
				}while(true);
				cDataR.Trans(aaDataR, x, y);
				aaRule[i][0]=x;
				aaRule[i][1]=y;
				x0=x;y0=y;
			}
		}while(cDataR.isEnd(aaDataR));

    	// Saves the scrambled board so the demo can return to it after showing the solution.
    	CGV.CopyIntArray2(aaData0R, aaDataR, cDataR.H, cDataR.W);
	
    	UpdateDataR();

    	// flagPaintRule starts at -1, so the first step moves to index 0 after the initial 2
    	// second wait.
    	cntPaintRule=MCR;
    	flagPaintRule=-1;//进入动画中
    	ctimePaintRule.Set(0,2000);
    	
    }
    /**
     * Advances the demo one stage each time its timer reaches the set time. The low part of
     * flagPaintRule is the press index, +2000 means the frames are shown and the press is due, and
     * +1000 means the press was applied and the frames are due to fade.
     */
    @Override
    void PaintRule(Point pt) {

		uiRule.OnPaintPre();
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y - 60);
		int n;//临时用的变量
    	if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime()) {
    		
        	// Applies the recorded press and turns the flipped cells over with a 500 ms animation.
        	if(flagPaintRule>=2000) {//开始消除
        		flagPaintRule %= 2000;

				int i=flagPaintRule;
				int x=aaRule[i][0];
				int y=aaRule[i][1];
				cDataR.Trans(aaDataR, x, y);
				UpdateDataR();
				n=500;
    			for(int i2=0;i2<5;i2++) {
	    				int x0=aaSelectR[i2][0];int y0=aaSelectR[i2][1];
	    				if(x0>=0) {
	    					if(aaDataR[y0][x0]==0) {
	    						aaaEffBoxR[y0][x0][0].SetMove2(1,0,n,aBmpMain[0],0,0,0,0,255,255,180,360,1,1,1,1);
	    						aaaEffBoxR[y0][x0][1].SetMove2(1,0,n,aBmpMain[1],0,0,0,0,255,0,180,360,1,1,1,1);
	    					}else{
	    						aaaEffBoxR[y0][x0][0].SetMove2(1,0,n,aBmpMain[1],0,0,0,0,255,255,0,180,1,1,1,1);
	    						aaaEffBoxR[y0][x0][1].SetMove2(1,0,n,aBmpMain[0],0,0,0,0,255,0,0,180,1,1,1,1);
	    					}
	    				}
    			}	
				flagPaintRule+=1000;//高次位增加一，等待动画完成
		    	ctimePaintRule.Set(0, 500);

        	}else if(flagPaintRule>=1000) {//开始显示
        		// Fades out the selection frames placed for the press just applied.
        		flagPaintRule %= 1000;
        		
        		UpdateDataR();
        		
        		for(int i=0;i<5;i++) {
	    				if(aaSelectR[i][0]>=0) {
	        				int x=aaSelectR[i][0];int y0=aaSelectR[i][1];
	        				int x1=aaPicBackR[y0][x].m_ptPos.x-5;
	        				int y1=aaPicBackR[y0][x].m_ptPos.y-5;
	        				aEffSelectR[i].SetMove2(0,0,500,aBmpMain[i==0?3:2],x1,y1,x1,y1,255,0,0,0,fFocus,fFocus,fFocus,fFocus);	
	        			}
        			}	
		    		
		    	ctimePaintRule.Set(0, 500);

        	}else if(flagPaintRule<cntPaintRule-1) {
        		// Moves to the next recorded press and shows frames on it and its present
        		// neighbours, the same five slots the game uses.
        		flagPaintRule++;

				int i=flagPaintRule;
				int x=aaRule[i][0];
				int y=aaRule[i][1];
				
				for(int i2=0;i2<5;i2++) {
					aEffSelectR[i2].m_isShow=false;
					aaSelectR[i2][0]=-1;
				}
        		aaSelectR[0][0]=x;
	        	aaSelectR[0][1]=y;
				if(y>0&&aaDataR[y-1][x]>=0)
					{aaSelectR[1][0]=x;aaSelectR[1][1]=y-1;}
				if(x>0&&aaDataR[y][x-1]>=0)
					{aaSelectR[2][0]=x-1;aaSelectR[2][1]=y;}
				if(y<cDataR.H-1&&aaDataR[y+1][x]>=0)
					{aaSelectR[3][0]=x;aaSelectR[3][1]=y+1;}
				if(x<cDataR.W-1&&aaDataR[y][x+1]>=0)
					{aaSelectR[4][0]=x+1;aaSelectR[4][1]=y;}
				
				for(int i2=0;i2<5;i2++) {
	    				if(aaSelectR[i2][0]>=0) {
	        				int x0=aaSelectR[i2][0];int y0=aaSelectR[i2][1];
	        				int x1=aaPicBackR[y0][x0].m_ptPos.x-5;
	        				int y1=aaPicBackR[y0][x0].m_ptPos.y-5;
		        			aEffSelectR[i2].SetMove2(1,0,500,aBmpMain[i2==0?3:2],x1,y1,x1,y1,0,255,0,0,fFocus,fFocus,fFocus,fFocus);	
		        		}
				}
				
		    	ctimePaintRule.Set(0, 500);
		    	
		    	flagPaintRule+=2000;//高次位增加一，等待动画完成

        	}else if(flagPaintRule<100) {
        		// All six presses are shown and the board is back to zeros; waits 1.5 s before
        		// restoring.
        		flagPaintRule=100;//准备结束大动画
		    	ctimePaintRule.Set(0, 1500);

        	}else if(flagPaintRule<200) {
        		// Turns over every cell that differs from the saved scramble, restoring it before
        		// the demo loops.
        		n=1000;//时间取大一倍，慢一倍
        		for(int y1=0;y1<cDataR.H;y1++) {
        			for(int x1=0;x1<cDataR.W;x1++) {
        				if(aaDataR[y1][x1]<0||aaDataR[y1][x1]==aaData0R[y1][x1])
        					continue;
	        			aaDataR[y1][x1]=aaData0R[y1][x1];
	        			if(aaDataR[y1][x1]==0) {
	        				aaaEffBoxR[y1][x1][0].SetMove2(1,0,n,aBmpMain[0],0,0,0,0,255,255,180,360,1,1,1,1);
	        				aaaEffBoxR[y1][x1][1].SetMove2(1,0,n,aBmpMain[1],0,0,0,0,255,0,180,360,1,1,1,1);
	        			}else {
	        				aaaEffBoxR[y1][x1][0].SetMove2(1,0,n,aBmpMain[1],0,0,0,0,255,255,0,180,1,1,1,1);
	        				aaaEffBoxR[y1][x1][1].SetMove2(1,0,n,aBmpMain[0],0,0,0,0,255,0,0,180,1,1,1,1);
	        			}
        			}
        		}
        		flagPaintRule=200;//准备结束大动画
		    	ctimePaintRule.Set(0, 1000);

        	}else if(flagPaintRule<300) {
        		// Redraws statically and sets -1, so after 1 s the replay starts again from press
        		// 0.
        		UpdateDataR();
            	flagPaintRule=-1;//进入等待中

		    	ctimePaintRule.Set(0, 1000);

			}
    	}
    	uiRule.OnPaint(ptShow);
    	
    }
	int cntPaintRule;
    
	/**
	 * Same as UpdateData for the demo board, without counting cells that are on.
	 */
	public void UpdateDataR() {
		for(int y=0;y<cDataR.H;y++) {
			for(int x=0;x<cDataR.W;x++) {
				if(aaDataR[y][x]>=0) {
					if(aaDataR[y][x]==0) {
						aaaEffBoxR[y][x][0].SetMove2(1,0,100,aBmpMain[0],0,0,0,0,255,255,0,0,1,1,1,1);
						aaaEffBoxR[y][x][1].m_isShow=false;
					}else {
						aaaEffBoxR[y][x][1].SetMove2(1,0,100,aBmpMain[1],0,0,0,0,255,255,180,180,1,1,1,1);
						aaaEffBoxR[y][x][0].m_isShow=false;
					}
					aaaEffBoxR[y][x][2].m_isShow=false;
				}
			}
		}
	}
	
}
