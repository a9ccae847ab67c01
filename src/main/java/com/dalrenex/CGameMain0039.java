/*
 * Runs a row-swapping path puzzle: CGameData039 builds a seeded board of diagonal path pieces,
 * swaps its middle rows around, and CheckEnd tests whether every path starting in the bottom row
 * reaches a matching end in the top row. Each cell is an int coded as leaving side*100 + entering
 * side*10 + type, with sides 4 to 7 meaning up-left, down-left, down-right and up-right, and -1
 * meaning empty. UpdateData turns the codes into bitmaps, and CLine039 traces the same codes every
 * frame to draw each path in its own colour. CreateGameData must run before input is handled. In
 * state 100, input swaps the picked middle row with the row under the pointer, and a release runs
 * the win check. A second set of fields (cDataR, aaDataR, cLineR) drives a rules animation that
 * replays three fixed row swaps on a seeded 7 by 6 board.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameMain0039 extends CGameMainBase
{
	int cntPaintRule;
	/**
	 * The board is MX columns by up to MY rows of cells, each space pixels square; MC caps both
	 * the number of paths and the number of colours.
	 */
	int MX=8;
	int MY=11;
	int MC=5;
	int MBox=MY*MX/2;
	int space=60;
	/**
	 * cData keeps the solved layout in aaData0 and the shuffled start in its own aaData; the
	 * aaData field below is the live copy the player changes.
	 */
	CGameData039 cData=new CGameData039();
	
	CUiBase uiBack=new CUiBase();
	CUiPic[][] aaPicBox;
	/**
	 * Live board. cLine holds this same array, so every swap or copy into it shows in the drawn
	 * lines on the next frame without rebuilding cLine.
	 */
	int[][] aaData;
	/**
	 * Only slots MX and MX+1 are used: one highlights the picked row, the other the row it is
	 * being swapped with.
	 */
	CUiEffect[] aEffSelect;
	
	/**
	 * Indexed by piece image: 1 floor, 3 arrow, 21-22 semicircles, 41-44 corners, 61-64 end
	 * triangles, and 68-69 small solid fills stretched into row highlights.
	 */
	Bitmap[] aBmpMain;
	Bitmap[] aBmpColor;
	
	/**
	 * aColor[c] is the avColor index used for the c-th path, counted left to right by start
	 * column.
	 */
	int[] aColor;
	CLine039 cLine;
	int[] avColor;
	/**
	 * aSelect[0] is the row picked when a selection starts and aSelect[1] the row now under the
	 * pointer; -1 means nothing has been picked in this level.
	 */
	int[] aSelect;
	int m_timePlayPre;
	/**
	 * -1 while no help is shown; otherwise the help level that was current when help opened.
	 */
	int flagHelp;
	CTimeHW ctHelp;
	int[][] aaData2;//help之前备份aaData到aaData2

	//显示规则专用的变量
	int MXR;
	int MYR;
	CGameData039 cDataR;
	CUiPic[][] aaPicBoxR;
	int[][] aaDataR;
	int[][] aaData2R;
	CUiEffect[] aEffMoveR;
	int[] aColorR;
	CLine039 cLineR;
	/**
	 * Row pairs swapped in this order to scramble the rules board; PaintRule replays them
	 * last-first, and because each swap undoes itself, this restores the solution.
	 */
	int[][] aaRuleData;
	
	public CGameMain0039()
	{
		super(R.drawable.back400_020,btnHelp,btnRe,2);
		
		int num=0;
		aaPicBox=new CUiPic[MY][];
		for(num=0;num<MY;num++)       aaPicBox[num]=new CUiPic[MX];
		aaData=new int[MY][];
		for(num=0;num<MY;num++)       aaData[num]=new int[MX];
		aEffSelect=new CUiEffect[MX+2];
		aBmpMain=new Bitmap[6*10+10];
		aBmpColor=new Bitmap[MC];
		aColor=new int[MC];
		// cLine keeps references to aaData and aColor, which are never reassigned, so later copies
		// into them are what it draws.
		cLine=new CLine039(aaData,cData,aColor);
		avColor=new int[]{0xff2e8ae5,0xff2ee5e5,0xff2ee52e,0xffe5e52e,0xffe58a2e};
		aSelect=new int[]{0,0};
		m_timePlayPre=-1;
		flagHelp=-1;
		ctHelp =new CTimeHW();
		aaData2=new int[MY][];
		for(num=0;num<MY;num++)       aaData2[num]=new int[MX];

		//规则
		MXR=7;
		MYR=6;
		cDataR=new CGameData039();
		aaPicBoxR=new CUiPic[MY][];
		for(num=0;num<MY;num++)       aaPicBoxR[num]=new CUiPic[MX];
		aaDataR=new int[MY][];
		for(num=0;num<MY;num++)       aaDataR[num]=new int[MX];
		aaData2R=new int[MY][];
		for(num=0;num<MY;num++)       aaData2R[num]=new int[MX];
		aEffMoveR=new CUiEffect[MX*2+2];
		aColorR=new int[]{0,1,2,3,4};
		cLineR=new CLine039(aaDataR,cDataR,aColorR);
		aaRuleData=new int[][]{{2,1},{3,2},{4,1}};    
		//地板显示空位的底，地板
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g039_001);
		//半圆1,2	21-22
		aBmpMain[21]=ImageHW.GetBmp(R.drawable.g039_021);
		aBmpMain[22]=ImageHW.GetBmp(R.drawable.g039_022);
		//箭头 3
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g039_003);
		//Z形1,2	41-44
		aBmpMain[41]=ImageHW.GetBmp(R.drawable.g039_041);
		aBmpMain[42]=ImageHW.GetBmp(R.drawable.g039_042);
		aBmpMain[43]=ImageHW.GetBmp(R.drawable.g039_043);
		aBmpMain[44]=ImageHW.GetBmp(R.drawable.g039_044);
		//三角形1,2	61-64
		aBmpMain[61]=ImageHW.GetBmp(R.drawable.g039_061);
		aBmpMain[62]=ImageHW.GetBmp(R.drawable.g039_062);
		aBmpMain[63]=ImageHW.GetBmp(R.drawable.g039_063);
		aBmpMain[64]=ImageHW.GetBmp(R.drawable.g039_064);
		aBmpMain[68]=ImageHW.CreateBmp(4,4);ImageHW.FillBmp(aBmpMain[68],0xffffffff);
		aBmpMain[69]=ImageHW.CreateBmp(4,4);ImageHW.FillBmp(aBmpMain[69],0xff2ee52e);
		Add(uiBack,0,100);
		uiBack .Add(cLine);
		for(int i=0;i<MC;i++)
		{
			aBmpColor[i]=ImageHW.CreateBmp(4,4);
			ImageHW.FillBmp(aBmpColor[i],avColor[i]);
		}
		for(int y=0;y<MY;y++)
		for(int x=0;x<MX;x++)
		{
			aaPicBox[y][x]=new CUiPic(-1);
			// Cells sit at x*space, y*space relative to uiBack, which CreateGameData moves to
			// centre the board.
			uiBack.Add(aaPicBox[y][x],x*space+0,y*space+0);
		}
		for(int i=0;i<aEffSelect.length;i++)
		{
			aEffSelect[i]=new CUiEffect();
			uiBack.Add(aEffSelect[i]);
		}
		
		//规则显示
		uiRule.Add(cLineR,-30,0);
		for(int y=0;y<MYR;y++)
			for(int x=0;x<MXR;x++)
			{
				aaPicBoxR[y][x]=new CUiPic(-1);
				uiRule.Add(aaPicBoxR[y][x],x*space-30,y*space+0);
			}
		for(int i=0;i<aEffMoveR.length;i++)
		{
			aEffMoveR[i]=new CUiEffect();
			uiRule.Add(aEffMoveR[i],-30,0);
		}
	}

	/**
	 * Hides both selection highlights; called when a level is built and when a selection is
	 * released.
	 */
	void SetEffect0()
	{
		for(int i=0;i<aEffSelect.length;i++)
			aEffSelect[i].m_isShow=false;
	}
	
	@Override
	void CreateGameData()
	{		
		super.CreateGameData();
		int lv=CGV.levelSelect;
		// The seed depends only on mode and level, so a level always yields the same board and
		// colours; for example, mode 2 level 7 seeds 20000007.
		cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		int c=0;
		// One path for the first five levels of mode 0, otherwise mode+2. GetData clamps this to
		// 1..MC, and from 4 up it replaces it with Rand(c-2)+3.
		if(CGV.modeSelect==0&&lv<5)c=1;
		else c=CGV.modeSelect+2;
		// Height grows with mode: mode 0 gives 7 rows, and mode 4 would give all 11.
		int h=MY-(4-CGV.modeSelect);
		cData.GetData(MX,h,c);
		int x=0;
		int y=0;
		// Centres the board: with W=8, x is (480-480)/2=0, and H=7 gives y=(660-420)/2=120 before
		// the extra 65 px.
		x=(480-cData.W*space)/2;
		y=(MY*60-cData.H*space)/2;
		SetChildPos(uiBack,x,y+65);
		// Play starts from the shuffled board. cData.aaData itself is left alone so the restart
		// button can copy it again.
		CGV.CopyIntArray2(aaData,cData.aaData,cData.H,cData.W);
		CGV.SetArray(aColor,MC,0);
		// aColor is set up and then shuffled with cData as the random source, so colour order also
		// follows the level seed.
		CGV.RandArray(aColor,MC,cData);
		
		for(y=0;y<MY;y++)		
		for(x=0;x<MX;x++)		
			aaPicBox[y][x].m_isShow=(y<cData.H?true:false);
		
		SetEffect0();
		UpdateData();
		// Help levels allowed; for example, H=7 in a mode below 4 gives (7-2)/4+1=2.
		btnHelp.SetMaxHelp(CGV.modeSelect<4?(cData.H-2)/4+1:(cData.H-2)/4,0);
		flagHelp=-1;	
		// With aSelect[0] at -1, a release before any pick skips the win check.
		aSelect[0]=-1;
	}
	
	/**
	 * Picks each live cell's bitmap from its type digit. End triangles choose by the side they
	 * use, semicircles by the parity of their axis (4-6 even, 5-7 odd), and corners by the
	 * unordered pair of their sides. Empty cells and the generator's marker 5 both fall to the
	 * floor image.
	 */
	public void UpdateData()
	{
		int x=0;
		int y=0;
		for(y=0;y<cData.H;y++)
		for(x=0;x<cData.W;x++)
			switch(aaData[y][x]%10)
			{
				case 0://三角形点
						{
							aaPicBox[y][x].m_bmpArea=(aaData[y][x]/100==4?aBmpMain[61]:aBmpMain[64]);
						}break;
				case 1://三角形线
						{
							aaPicBox[y][x].m_bmpArea=(aaData[y][x]/10%10==5?aBmpMain[62]:aBmpMain[63]);
						}break;
				case 2://半圆
						{
							aaPicBox[y][x].m_bmpArea=(aaData[y][x]/100%2 ==0?aBmpMain[21]:aBmpMain[22]);
						}break;
				case 3://Z形
						{
							int t=aaData[y][x]/100,t2=aaData[y][x]/10%10;
							if((t==4&&t2==7)||(t2==4&&t==7))//｜
								aaPicBox[y][x].m_bmpArea=aBmpMain[41];
							else if((t==4&&t2==5)||(t2==4&&t==5))//_
								aaPicBox[y][x].m_bmpArea=aBmpMain[42];
							else if((t==5&&t2==6)||(t2==5&&t==6))// ‖
								aaPicBox[y][x].m_bmpArea=aBmpMain[43];
							else if((t==6&&t2==7)||(t2==6&&t==7))// -
								aaPicBox[y][x].m_bmpArea=aBmpMain[44];
						}break;
				case 4://箭头
						{
							aaPicBox[y][x].m_bmpArea=aBmpMain[3];
						}break;
				default://空的，显示地板
						{
							aaPicBox[y][x].m_bmpArea=aBmpMain[1];
						}break;
			}
	}
	
	/**
	 * Applies a pending state change once. It sets that state's duration and restarts m_ctimeFlag
	 * so Timer can measure it; 100 is the play state and gets an effectively endless duration.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			
			switch(m_flagMain)
			{
				case 1:
						{
							m_timeFlag=100;
						}break;
				case 100:
						{
							m_timeFlag=1000000;
						}break;
				case 200:
						{
							m_timeFlag=333;
						}break;
				case 10000:
						{
							// A win (state 10000) hands over by setting CGameMain's static next
							// state to 9999.
							CGameMain.m_flagNext=9999;
						}break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	
	/**
	 * When the current state's timer reaches its duration, states 1 and 200 fall back to play
	 * state 100; other states wait for a change made elsewhere.
	 */
	public void Timer()
	{
		if(m_flagMain==m_flagNext)
		{
			int timeNow=m_ctimeFlag.Get();
			
			if(timeNow==m_timeFlag)
				switch(m_flagMain)
				{
					case 1:		     {m_flagNext=100;  }break;
					case 200:	 {m_flagNext=100;  }break;
				}			
		}
	}
	
	@Override
	public void OnPaint(Point pt)
	{		
		// Help closing is handled first, so the board saved when help opened is back before this
		// frame draws.
		if(flagHelp>=0&&!btnHelp.isShowHelp)
		{
			flagHelp=-1;
			CGV.CopyIntArray2(aaData,aaData2,cData.H,cData.W);
			UpdateData();
		}
		// Help level 0 reshuffles the middle rows each time its 333 timer runs out, because
		// SetHelp restarts the timer each call.
		if(flagHelp==0&&(ctHelp.Get()==ctHelp.GetSetTime())) 
			SetHelp();
		
		// Timer runs before UpdateFlag so that a state change it requests takes effect in this
		// same frame.
		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);
	}
	
	/**
	 * Level 0 shows random shuffles. Higher levels show the solved layout for the lowest m_nowHelp
	 * middle rows and blank every middle row above them. Top and bottom rows are never touched,
	 * and OnPaint restores the board from aaData2 when help closes.
	 */
	void SetHelp()
	{
		int i=0;
		if(flagHelp==0)
		{
			ctHelp.Set(0,333);
			
			// Each middle row is swapped with a random middle row (1..H-2) using the global random
			// source.
			for(i=1;i<cData.H-1;i++)cData.MoveBox(aaData,i,CGV.RandMath(cData.H-2)+1);
		}
		else
		{
			// Copies solved rows from H-2 upward; for example, H=7 with m_nowHelp=2 copies rows 5
			// and 4 from aaData0.
			for(i=cData.H-2;i>cData.H-2-btnHelp.m_nowHelp;i--)
			for(int x=0;x<cData.W;x++)
				aaData[i][x]=cData.aaData0[i][x];
			// The loop continues from where the copy stopped, so in that example rows 3, 2 and 1
			// become empty.
			for(;i>0;i--)
			for(int x=0;x<cData.W;x++)
				aaData[i][x]=-1;
		}
		UpdateData();
	}
	
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2)
	{
		// Input is handled only in the play state.
		if(m_flagMain==100)
		{
			super.OnMessage(pt,message,p1,p2);
		
			if(CGV.IsMouseUp(btnRe))
			{
				// Restart copies the shuffled start back into the live board.
				CGV.CopyIntArray2(aaData,cData.aaData,cData.H,cData.W);
				UpdateData();
			}
			else
			{
				// On the first message after help opens, the live board is saved in aaData2 before
				// SetHelp overwrites it.
				if(flagHelp<0&&btnHelp.isShowHelp)
				{
					flagHelp=btnHelp.m_nowHelp;
					CGV.CopyIntArray2(aaData2,aaData,cData.H,cData.W);
					SetHelp();
				}
				
				// Checked again because super.OnMessage and the help handling above run first.
				if(m_flagMain==100)
				{
					if(message==2||message==1)
					{
						int x=0;
						// Only middle rows can be picked; the start and end rows never move.
						for(int y=1;y<cData.H-1;y++)
						if(CGV.IsInRect2(pt.x-uiBack.m_ptPos.x,pt.y-uiBack.m_ptPos.y,x*space+0,y*space+0,cData.W*space,space))
						{
							if(message==2)
							{
								aSelect[0]=y;
								aSelect[1]=y;
								CGV.CopyIntArray2(aaData2,aaData,cData.H,cData.W);
							}
							else if(message==1)
							{
								aSelect[1]=y;
							}
							// x is reused here as a hit flag: 100 means a row was found.
							x=100;
							break;
						}
						if(x>=100)
						{								
							// Each move starts again from the board saved when the pick began.
							// Dragging across rows therefore previews one swap between the picked
							// row and the current row, not a chain of swaps.
							CGV.CopyIntArray2(aaData,aaData2,cData.H,cData.W);							
							//闪烁
							int y=0;
							y=aSelect[0];
							// Highlight the picked row; the scale values space*W/4 and space/4,
							// applied to the 4-pixel fill, span one full row.
							aEffSelect[MX  ].SetMove2(1,0,100,aBmpMain[68],0,y*space,0,y*space,48,48,0,0,space*cData.W/4,space/4,space*cData.W/4,space/4);
							if(y!=aSelect[1])
							{
								y=aSelect[1];
								aEffSelect[MX+1].SetMove2(1,0,100,aBmpMain[69],0,y*space,0,y*space,48,48,0,0,space*cData.W/4,space/4,space*cData.W/4,space/4);
								cData.MoveBox(aaData,aSelect[0],aSelect[1]);
							}
							else aEffSelect[MX+1].m_isShow=false;							

							UpdateData();
						}
					}
					else if(message==-1)
					{
						// On release, the win check runs only once a row has been picked, since
						// picks are rows 1 and up and aSelect[0] starts at -1.
						if(aSelect[0]>0)
						{
							SetEffect0();
							if(cData.CheckEnd(aaData))//游戏胜利
								m_flagNext=10000;
						}
					}
				}				
			}
		}
	}
	
	/**
	 * Generates and checks boards. Type digits are 0 start triangle (bottom row), 1 end triangle
	 * (top row), 2 straight semicircle, 3 corner, and 4 arrow that passes straight through. The
	 * value 5 marks a path end that is not finished yet.
	 */
	public class CGameData039 extends RandHW
	{
		/**
		 * C is the number of paths in the current board, and H and W its size; isTooSlow is the
		 * number of whole boards tried, divided by 10.
		 */
		int C,H,W;
		int isTooSlow;
		/**
		 * aaData is the working and later shuffled board, and aaData0 the last committed solved
		 * layout. aaBox[i] holds path i's parked end x, y, entry side, length, and a reached-end
		 * flag set by CLine039.
		 */
		int[][] aaData,aaData0,aaBox;
		int[] dirs,cols;
		/**
		 * neighbors8[y][x][s] for sides 4..7: 1 if the piece uses that side, -1 if the side faces
		 * off the board, 0 if free.
		 */
		int[][][] neighbors8;
		public CGameData039()
		{
			aaData=new int[MY][];for(int num=0;num<MY;num++)aaData[num]=new int[MX];
			aaData0=new int[MY][];for(int num=0;num<MY;num++)aaData0[num]=new int[MX];
			aaBox=new int[MC][];for(int num=0;num<MC;num++)aaBox[num]=new int[5];
			dirs=new int[4];
			cols=new int[MX];
			neighbors8=new int[MY][][];
			for(int num=0;num<MY;num++)
			{
				neighbors8[num]=new int[MX][];
				for(int nu=0;nu<MX;nu++)       neighbors8[num][nu]=new int[8];
			}
		}
		/**
		 * Clamps the size and path count, then keeps generating until _GetData succeeds and the
		 * row shuffle leaves the board unsolved. A board that is already solved after shuffling is
		 * thrown away and the whole loop starts over.
		 */
		public void GetData(int w,int h,int c)
		{
			int cntTry=0;
			W=CGV.SetRange(w,3,MX);
			H=CGV.SetRange(h,3,MY);
			c=CGV.SetRange(c,1,MC);
			while(true)
			{
				cntTry++;isTooSlow=cntTry/10;
				CGV.FillArrayInt2(aaData,-1,MY,MX);
				// C is c for 1 to 3 paths; from 4 up it is a random count from Rand(c-2)+3.
				C=(c<4?c:(Rand(c-3+1)+3));if(_GetData())
				{
					// Shuffles only aaData, so aaData0 still holds the solved layout that help
					// shows.
					for(int i=1;i<H-1;i++)                                                      MoveBox(aaData,i,Rand(H-2)+1);
					if(!CheckEnd(aaData))break;
				}
			}
		}
	    /**
	     * Follows each path from its bottom-row start through the live board using the same side
	     * rules that drew it. Returns true only when every trace ends on an end triangle entered
	     * through that triangle's own entry side.
	     */
	    boolean CheckEnd(int[][] aa)
	    {
	    	int x0=0;
	    	int y0=0;
	    	int f0=-1,f=-1,ty=0;
	    	int i;
	    	for(i=0;i<W;i++)
	    	if(aa[(y0=H-1)][(x0=i)]>=0)
	    	for(f0=-1;y0!=H-1||f0==-1;f0=(f+2)%4+4)
	    	{
	    		ty=aa[y0][x0]%10;
	    		int t=aa[y0][x0]/100,t2=aa[y0][x0]/10%10;
	    		switch(ty)
	    		{
	    			case 0://三角形
		    				{
			    				f=t;
		    				}break;
	    			case 1://点线三角形
		    				{
	    						// Reaching an end triangle through its stored entry side gives -3,
	    						// which means this path is complete.
	    						if(f0==t2)f=-3;
	    						else f=-1;
		    				}break;
	    			case 2:
		    				{
		    					// A semicircle only accepts entry on its own axis (same parity)
		    					// and lets the trace leave by the opposite end.
		    					if(f0%2==t%2)
		    					{
		    						if(f0==t)f=t2;
		    						else f=t;
		    					}
		    					else f=-1;		    					
		    				}break;
	    			case 3:
		    				{
		    					// A corner must be entered by one of its two sides and sends the
		    					// trace out through the other.
		    					if(f0==t||f0==t2)
		    					{
		    						if(f0==t)f=t2;
		    						else f=t;
		    					}
		    					else f=-1;		    					
		    				}break;
	    			case 4:
		    				{
		    					// An arrow continues straight: for example, entering by side 5
		    					// leaves by side 7.
		    					f=(f0+2)%4+4;
		    				}break;
	    			default:f=-1;break;
	    		}
	    		// Any end other than -3 pushes i past 100. That fails the board and also stops the
	    		// outer column loop.
	    		if(f<=0)
	    		{
	    			if(f!=-3)i+=100;
	    			break;
	    		}
	    		switch(f)
	    		{
	    			case 4:x0--;y0--;break;
	    			case 5:x0--;y0++;break;
	    			case 6:x0++;y0++;break;
	    			default:x0++;y0--;break;
	    		}
	    		
	    		// A trace that comes back down to the start row fails.
	    		if(y0==H-1)
	    		{
	    			i+=100;break;
	    		}
	    	}
	    	return (i<100);
	    }
		/**
		 * Phase one grows each of the C paths from a free bottom cell for a few steps, parking its
		 * end with marker 5. Phase two extends every parked end to the top row and places an end
		 * triangle there. Last, random pieces fill suitable empty middle cells as decoys. Returns
		 * false when no start fits, or after 20 phase-one or 18 phase-two attempts.
		 */
		boolean _GetData()
		{
			int x=0,x0=0,f=0,f0=0,ty=0;
			int y=0,y0=0;
			
			CGV.SetArray(dirs,4,4);
			CGV.SetArray(cols,W,0);
			int nTry3=0,cntBox,i,j,k,n=0,t,t2;
			for(i=0;i<C;i++)
			{
				if(nTry3>=20)
					return false;
				// Each path starts with a budget of 5 steps, and each step onto an existing piece
				// adds one more.
				cntBox=0;n=5;nTry3++;
				for(j=0;j<n;j++)
				{
					if(j==0)
					{
						y0=H-1;
						//1.找出口
						CGV.RandArray(cols,W,this);
						for(k=0;k<W;k++)
						{
							x0=cols[k];
							if(aaData[y0][x0]<0)
							{
								// The first step from the start row goes up-left (4) or up-right
								// (7).
								f=(Rand(2)==0?4:7);
								switch(f)
								{
									case 4:x=x0-1;y=y0-1;break;
									case 5:x=x0-1;y=y0+1;break;
									case 6:x=x0+1;y=y0+1;break;
									default:x=x0+1;y=y0-1;break;
								}										
								// The target must be inside the board but not in the bottom row,
								// must not be a start, end, arrow or marker, and if it is a
								// semicircle its axis parity must differ from f so the paths
								// cross.
								if(x>=0&&y>=0&&x<W&&y<H-1&&
										((aaData[y][x]<0)||(aaData[y][x]%10>=2))&&
										(aaData[y][x]%10<4)&&
										((aaData[y][x]%10!=2)||(aaData[y][x]/100%2!=f%2))&&//下一格是半圆
										((aaData[y][x]%10!=3)||((aaData[y][x]/100!=(f+2)%4+4)&&
																(aaData[y][x]/10 %10!=(f+2)%4+4)&&
																(aaData[y][x]/100%2==(f+2)%4+4)))//下一格是一角的
								  )
									break;
							}
						}
						// If no bottom column allows a first step, the whole attempt fails.
						if(k>=W)return false;//先保证出口可以存在
						// With f0 and ty both 0, the start cell is coded f*100, a type-0 start
						// triangle.
						f0=0;ty=0;
					}
					else if(aaData[y0][x0]%10==2)
					{
						// Crossing an existing semicircle continues straight on and rewrites that
						// cell as an arrow (ty 4).
						f=(f0+2)%4+4;
						ty=4;
						switch(f)
						{
							case 4:x=x0-1;y=y0-1;break;
							case 5:x=x0-1;y=y0+1;break;
							case 6:x=x0+1;y=y0+1;break;
							default:x=x0+1;y=y0-1;break;
						}
						if((x<0||y<0||x>=W||y>=H-1)||
								!((aaData[y][x]<0)||
										(aaData[y][x]%10>=2))||
								(aaData[y][x]%10>=4)||
								((aaData[y][x]%10==2)&&(aaData[y][x]/100%2==f%2))||//下一格是半圆
								((aaData[y][x]%10==3)&&((aaData[y][x]/100==(f+2)%4+4)||
								(aaData[y][x]/10 %10==(f+2)%4+4)||
								(aaData[y][x]/100%2!=(f+2)%4+4)))//下一格是一角的
						  )
						{j=100;break;}
					}
					else if(aaData[y0][x0]%10==3)
					{
						t=aaData[y0][x0]/100;
						t2=aaData[y0][x0]/10%10;
						for(f=0;f<4;f++)if(f!=t&&f!=t2&&f!=f0)break;
						ty=4;
						switch(f)
						{
							case 4:x=x0-1;y=y0-1;break;
							case 5:x=x0-1;y=y0+1;break;
							case 6:x=x0+1;y=y0+1;break;
							default:x=x0+1;y=y0-1;break;
						}
						if(x<0||y<0||x>=W||y>=H-1||
								!((aaData[y][x]<0)||
										(aaData[y][x]%10>=2))||
								(aaData[y][x]%10>=4)||
								((aaData[y][x]%10==2)&&(aaData[y][x]/100%2==f%2))||//下一格是半圆
								((aaData[y][x]%10==3)&&((aaData[y][x]/100==(f+2)%4+4)||
								(aaData[y][x]/10 %10==(f+2)%4+4)||
								(aaData[y][x]/100%2!=(f+2)%4+4)))//下一格是一角的
						  )
						{j=100;break;}
					}
					else//随机方向
					{
						// In a free cell, the first shuffled direction that is not the way in and
						// leads to a valid cell is used.
						CGV.RandArray(dirs,4,this);
						for(k=0;k<4;k++)
						if((f=dirs[k])!=f0)
						{
							switch(f)
							{
								case 4:x=x0-1;y=y0-1;break;
								case 5:x=x0-1;y=y0+1;break;
								case 6:x=x0+1;y=y0+1;break;
								default:x=x0+1;y=y0-1;break;
							}
							if(x>=0&&y>=0&&x<W&&y<H-1&&
									((aaData[y][x]<0)||(aaData[y][x]%10>=2))&&
									(aaData[y][x]%10<4)&&
									((aaData[y][x]%10!=2)||(aaData[y][x]/100%2!=f%2))&&
									((aaData[y][x]%10!=3)||((aaData[y][x]/100!=(f+2)%4+4)&&
									(aaData[y][x]/10 %10!=(f+2)%4+4)&&
									(aaData[y][x]/100%2==(f+2)%4+4)))
									)
							{
								// Opposite sides share parity, e.g. 4 and 6, so this is a straight
								// semicircle; otherwise it is a corner.
								if(f%2==f0%2)ty=2;
								else ty=3;								
								break;
							}
						}
						if(k>=4)
						{j=100;break;}
					}
					
					aaData[y0][x0]=f*100+f0*10+ty;
					x0=x;
					y0=y;
					// The next cell is entered by the reverse side: f=7 gives f0=5, and f=4 gives
					// f0=6.
					f0=(f+2)%4+4;
					cntBox++;
					// Reaching the top row this early counts as failure; only phase two places end
					// triangles.
					if(y0==0)
					{j=100;break;}
					if(aaData[y0][x0]%10==2||aaData[y0][x0]%10==3)
						n++;
				}
				// A failed path rolls back to the last committed snapshot (or to an empty board
				// for the first path), and i-- retries it.
				if(j>=100)//找失败不是降级，就是清零
				{
					if(i==0)CGV.FillArrayInt2(aaData,-1,H,W);
					else CGV.CopyIntArray2(aaData,aaData0,H,W);
				    i--;
				}
				else
				{
					aaBox[i][0]=x0;aaBox[i][1]=y0;aaBox[i][2]=f0;aaBox[i][3]=cntBox;
					//暂时先隐藏这块
					aaData[y0][x0]=5;
					CGV.CopyIntArray2(aaData0,aaData,H,W);
				}
			}
			
			//从各出口继续延伸到顶行
			int cntTry=0,cntTry2=0;
			for(i=0;i<C;i++)
			{
				if(cntTry>=18)
					return false;
				cntTry++;
				// Resume at the parked end; that cell holds 5, so the first step takes the
				// free-direction branch.
				x0=aaBox[i][0];y0=aaBox[i][1];f0=aaBox[i][2];cntBox=aaBox[i][3];
				j=0;
				while(true)
				{
					if(aaData[y0][x0]%10==2)
					{
						f=(f0+2)%4+4;
						ty=4;
						switch(f)
						{
							case 4:x=x0-1;y=y0-1;break;
							case 5:x=x0-1;y=y0+1;break;
							case 6:x=x0+1;y=y0+1;break;
							default:x=x0+1;y=y0-1;break;
						}
						if((x<0||y<0||x>=W||y>=H-1)||
								!((aaData[y][x]<0)||
										(aaData[y][x]%10>=2))||
								(aaData[y][x]%10>=4)||
								((aaData[y][x]%10==2)&&(aaData[y][x]/100%2==f%2))||
								((aaData[y][x]%10==3)&&((aaData[y][x]/100==(f+2)%4+4)||
								(aaData[y][x]/10 %10==(f+2)%4+4)||
								(aaData[y][x]/100%2!=(f+2)%4+4)))
						  )
						{j=100;break;}
					}
					else if(aaData[y0][x0]%10==3)
					{
						t=aaData[y0][x0]/100;
						t2=aaData[y0][x0]/10%10;
						for(f=0;f<4;f++)if(f!=t&&f!=t2&&f!=f0)break;
						ty=4;
						switch(f)
						{
							case 4:x=x0-1;y=y0-1;break;
							case 5:x=x0-1;y=y0+1;break;
							case 6:x=x0+1;y=y0+1;break;
							default:x=x0+1;y=y0-1;break;
						}
						if(x<0||y<0||x>=W||y>=H-1||
								!((aaData[y][x]<0)||
										(aaData[y][x]%10>=2))||
								(aaData[y][x]%10>=4)||
								((aaData[y][x]%10==2)&&(aaData[y][x]/100%2==f%2))||
								((aaData[y][x]%10==3)&&((aaData[y][x]/100==(f+2)%4+4)||
								(aaData[y][x]/10 %10==(f+2)%4+4)||
								(aaData[y][x]/100%2!=(f+2)%4+4)))
						  )
						{j=100;break;}
					}
					else
					{
						// Once a path has more than 2H cells, the upward sides 4 and 7 are tried
						// first to bring it to the top row.
						if(cntBox>H*2)//路径过长时优先向上
						{
							if(Rand(2)==0){dirs[0]=4;dirs[1]=7;}
							else{dirs[0]=7;dirs[1]=4;}
							if(Rand(2)==0){dirs[2]=5;dirs[3]=6;}
							else{dirs[2]=6;dirs[3]=5;}
						}
						else CGV.RandArray(dirs,4,this);
						for(k=0;k<4;k++)
						if((f=dirs[k])!=f0)
						{
							switch(f)
							{
								case 4:x=x0-1;y=y0-1;break;
								case 5:x=x0-1;y=y0+1;break;
								case 6:x=x0+1;y=y0+1;break;
								default:x=x0+1;y=y0-1;break;
							}
							if(x>=0&&y>=0&&x<W&&y<H-1&&
									((aaData[y][x]<0)||(aaData[y][x]%10>=2))&&
									(aaData[y][x]%10<4)&&
									((aaData[y][x]%10!=2)||(aaData[y][x]/100%2!=f%2))&&
									((aaData[y][x]%10!=3)||((aaData[y][x]/100!=(f+2)%4+4)&&
									(aaData[y][x]/10 %10!=(f+2)%4+4)&&
									(aaData[y][x]/100%2==(f+2)%4+4)))
									)
							{
								if(f%2==f0%2)ty=2;
								else ty=3;								
								break;
							}
						}
						if(k>=4)
						{j=100;break;}
					}
					
					aaData[y0][x0]=f*100+f0*10+ty;
					x0=x;
					y0=y;
					f0=(f+2)%4+4;
					cntBox++;
					if(aaData[y0][x0]%10==2)
						j--;
					// The end triangle stores only its entry side: for example, arriving by side 5
					// stores 51.
					if(y0==0)//到顶行放三角形线
					{
						f=0;ty=1;
						aaData[y0][x0]=f0*10+0+ty;
						break;
					}
				}
				// A failed extension is retried. After two failed tries in a row, the previous
				// path is also redone when there is one. The board rolls back to the snapshot
				// either way.
				if(j>=100)
				{
					i--;
					if(cntTry2>=2&&i>0)
					{
						i--;
						cntTry2=0;
					}
					CGV.CopyIntArray2(aaData,aaData0,H,W);
					cntTry2++;
				}
				else
				{
					CGV.CopyIntArray2(aaData0,aaData,H,W);
					cntTry2=0;
				}
			}
		
			// aaData0 equals aaData here because the last successful extension committed it.
			_CheckA8(aaData0);
			//再补充空白外的子
			for(y=1;y<H-1;y++)
				for(x=0;x<W;x++)
				{
					CGV.FillArrayInt1(dirs,0,4);
					// Path codes are all at least 41, so this picks empty cells.
					if(aaData[y][x]<4)
					{
						for(f=4;f<8;f++)
						if(neighbors8[y][x][f]==0)
							switch(f)
							{
							case 4:
								if(neighbors8[y-1][x-1][6]==0)                dirs[0]=1;
								break;
							case 5:
								if(neighbors8[y+1][x-1][7]==0)                dirs[1]=1;
								break;
							case 6:
								if(neighbors8[y+1][x+1][4]==0)                dirs[2]=1;
								break;
							case 7:
								if(neighbors8[y-1][x+1][5]==0)                dirs[3]=1;
								break;	    			
							}
						// With two or more free sides, the cell stays empty one time in three.
						if(dirs[0]+dirs[1]+dirs[2]+dirs[3]>=2)
						{
							if(Rand(3)==0) continue;
							// With all four sides free, the decoy is a random arrow, a semicircle
							// on either axis, or one of the four corners.
							if(dirs[0]+dirs[1]+dirs[2]+dirs[3]==4){switch(Rand(3)){	case 0:aaData[y][x]=0*100+0*10+4;break;case 1:aaData[y][x]=(Rand(2)==0?4*100+6*10+2:5*100+7*10+2 );break;default:switch(Rand(4)){case 0:aaData[y][x]=4*100+5*10+3;break;case 1:aaData[y][x]=5*100+6*10+3;break;case 2:aaData[y][x]=6*100+7*10+3;break;case 3:aaData[y][x]=4*100+7*10+3;break;}}}
							else if(dirs[0]==1&&dirs[2]==1)                aaData[y][x]=4*100+6*10+2;
							else if(dirs[1]==1&&dirs[3]==1)                aaData[y][x]=5*100+7*10+2;
							else if(dirs[0]==1&&dirs[1]==1)                aaData[y][x]=4*100+5*10+3;
							else if(dirs[1]==1&&dirs[2]==1)                aaData[y][x]=5*100+6*10+3;
							else if(dirs[2]==1&&dirs[3]==1)                aaData[y][x]=6*100+7*10+3;
							else if(dirs[3]==1&&dirs[0]==1)                aaData[y][x]=4*100+7*10+3;
						}
					}
				}
			
			return true;
		}
		/**
		 * Fills neighbors8 for the first H by W cells from the board passed in: board edges get
		 * -1, and sides a piece uses get 1.
		 */
		void _CheckA8(int[][] aa)
		{
			int n,f,f0;
				CGV.FillArrayInt3(neighbors8,0,H,W,8);
				for(int y=0;y<H;y++)
					for(int x=0;x<W;x++)
					{
						n=aa[y][x]%10;f=aa[y][x]/100;f0=aa[y][x]/10%10;
						if(x==0){neighbors8[y][x][4]=-1;neighbors8[y][x][5]=-1;}else if(x==W-1){neighbors8[y][x][6]=-1;neighbors8[y][x][7]=-1;}
						if(y==0){neighbors8[y][x][4]=-1;neighbors8[y][x][7]=-1;}else if(y==H-1){neighbors8[y][x][5]=-1;neighbors8[y][x][6]=-1;}
						switch(n)
						{
						// A start uses its exit side, an end its entry side, semicircles and
						// corners both stored sides, and an arrow all four.
						case 0:neighbors8[y][x][f]=1;break;
						case 1:neighbors8[y][x][f0]=1;break;
						case 2:neighbors8[y][x][f0]=1;neighbors8[y][x][f]=1;break;
						case 3:neighbors8[y][x][f0]=1;neighbors8[y][x][f]=1;break;
						case 4:neighbors8[y][x][4]=1;neighbors8[y][x][5]=1;neighbors8[y][x][6]=1;neighbors8[y][x][7]=1;break;
						}
					}
		}
		/**
		 * Swaps rows yA and yB across the first W columns; equal rows leave the board unchanged.
		 */
		void MoveBox(int[][] aa,int yA,int yB)
		{
			int t=0;
			for(int x=0;x<W;x++)
			{
				t=aa[yA][x];
				aa[yA][x]=aa[yB][x];   
				aa[yB][x]=t;
			}
		}
	}	
	
	/**
	 * Draws every path over its board each frame as a polyline plus diamonds at the start and the
	 * reached end. It follows the same side rules as CheckEnd, stopping with a short stub where a
	 * path breaks.
	 */
	public class CLine039 extends CUiBase
	{
		/**
		 * Four floats per segment, so room for MY*MX = 88 segments.
		 */
		float[] aLine=new float[MY*MX*4];
		int cntLine=0;
		int alpha=255;
		int[][] aad;
		CGameData039 cd;
		int[] ac;
		Paint pnt=new Paint();
		Matrix mtx=new Matrix();
		public CLine039(int[][] aad,CGameData039 cd,int[] ac)
		{
			this.aad=aad;this.cd=cd;this.ac=ac;
		}
		@Override
		public void OnPaint(Point pt)
		{
			super.OnPaint(pt);
			Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
			int c=0;int x=-1,y=-1;int n=0;
			int f0=-1,f=-1;
			// c counts paths in order of their start columns and selects colour ac[c].
			for(int i=0;i<cd.W;i++)
				if(aad[(y=cd.H-1)][i]>=0)
				{
					cd.aaBox[c][4]=0;
					x=i;cntLine=0;
					pnt.reset();pnt.setAntiAlias(true);pnt.setStrokeWidth(15);
					//红蓝通道互换
					pnt.setColor(0xff000000+((avColor[ac[c]]&0x00ff0000)>>16)+(avColor[ac[c]]&0x0000ff00)+((avColor[ac[c]]&0x000000ff)<<16));
					pnt.setAlpha(alpha);
					f0=-1;
					while(true)
					{
						n=aad[y][x]%10;
						int t=aad[y][x]/100,t2=aad[y][x]/10%10;
						switch(n)
						{
						case 0:
							// Running into another start after moving ends the line with no tail.
							if(cntLine>0)f=-3;
							else
							{
								// Scale 60*3/5/4 = 9 turns the 4 px fill into a 36 px square,
								// rotated 45° into a diamond.
								mtx.reset();mtx.setScale(space*3/5/4,space*3/5/4);mtx.postRotate(45);mtx.postTranslate(ptShow.x+x*space+(space-space*3/5)/2+15,ptShow.y+y*space+(space-space*3/5)/2-5);
								CUiEffect._m_pat.reset();
								CUiEffect._m_pat.setAlpha(alpha);
								CGV.cv.drawBitmap(aBmpColor[ac[c]],mtx,CUiEffect._m_pat);f=t;
							}
							break;
						case 1:
							{
								if(f0==t2)
								{
									// Scale 10 gives a 40 px diamond. f=-2 marks a reached end,
									// and aaBox[c][4] records it.
									mtx.reset();mtx.setScale(space*2/3/4,space*2/3/4);mtx.postRotate(45);mtx.postTranslate(ptShow.x+x*space+(space-space*3/5)/2+15,ptShow.y+y*space+(space-space*3/5)/2-5);
									CUiEffect._m_pat.reset();
									CUiEffect._m_pat.setAlpha(alpha);
									CGV.cv.drawBitmap(aBmpColor[ac[c]],mtx,CUiEffect._m_pat);f=-2;cd.aaBox[c][4]=1;}
								else f=-1;
								break;
							}
						case 2:
							if(f0%2!=t%2)
							{f=-1;break;}
							else if(f0==t)f=t2;
							else f=t;
							break;
						case 3:
							{
								if(f0==t||f0==t2)
								{
									// A corner adds a segment to its centre, and f0=-1 makes the
									// next segment start from that centre.
									aLine[cntLine*4+0]=aLine[(cntLine-1)*4+2];aLine[cntLine*4+1]=aLine[(cntLine-1)*4+3];
									aLine[cntLine*4+2]=ptShow.x+x*space+space/2;aLine[cntLine*4+3]=ptShow.y+y*space+space/2;
									cntLine++;
									if(f0==t)f=t2;
									else f=t;
									f0=-1;
								}
								else f=-1;
							}break;
						case 4:
							{
								f=(f0+2)%4+4;
							}break;
						default:f=-1;break;
						}
						// Segments start at the cell centre on the first step or after a corner,
						// otherwise at the previous end, so the line stays joined.
						if(f0==-1)
						{aLine[cntLine*4+0]=ptShow.x+x*space+space/2;aLine[cntLine*4+1]=ptShow.y+y*space+space/2;}
						else if(cntLine>0)
						{aLine[cntLine*4+0]=aLine[(cntLine-1)*4+2];aLine[cntLine*4+1]=aLine[(cntLine-1)*4+3];}
						if(f<=0)
							break;
						// The segment ends at the cell corner in direction f, then the trace steps
						// into the next cell.
						switch(f)
						{
						case 4:
							aLine[cntLine*4+2]=ptShow.x+x*space;aLine[cntLine*4+3]=ptShow.y+y*space;
							x--;y--;
							break;
						case 5:
							aLine[cntLine*4+2]=ptShow.x+x*space;aLine[cntLine*4+3]=ptShow.y+y*space+space;
							x--;y++;
							break;
						case 6:
							aLine[cntLine*4+2]=ptShow.x+x*space+space;aLine[cntLine*4+3]=ptShow.y+y*space+space;
							x++;y++;
							break;
						default:
							aLine[cntLine*4+2]=ptShow.x+x*space+space;aLine[cntLine*4+3]=ptShow.y+y*space;
							x++;y--;
							break;
						}
						f0=(f+2)%4+4;
						cntLine++;
					}
					// A blocked path ends with a stub reaching 10 px into the entry corner of the
					// cell that stopped it.
					if(f==-1)
					{
						switch(f0)
						{
						case 4:
							aLine[cntLine*4+2]=ptShow.x+x*space+10;aLine[cntLine*4+3]=ptShow.y+y*space+10;
							break;
						case 5:
							aLine[cntLine*4+2]=ptShow.x+x*space+10;aLine[cntLine*4+3]=ptShow.y+y*space+space-10;
							break;
						case 6:
							aLine[cntLine*4+2]=ptShow.x+x*space+space-10;aLine[cntLine*4+3]=ptShow.y+y*space+space-10;
							break;
						default:
							aLine[cntLine*4+2]=ptShow.x+x*space+space-10;aLine[cntLine*4+3]=ptShow.y+y*space+10;
							break;
						}
						cntLine++;
					}
					else if(f!=-3)
					{
						switch(f0)
						{
						case 4:
							aLine[cntLine*4+2]=ptShow.x+space/2+x*space+10;aLine[cntLine*4+3]=ptShow.y+space/2+y*space+10;
							break;
						case 5:
							aLine[cntLine*4+2]=ptShow.x+space/2+x*space+10;aLine[cntLine*4+3]=ptShow.y+space/2+y*space-10;
							break;
						case 6:
							aLine[cntLine*4+2]=ptShow.x+space/2+x*space-10;aLine[cntLine*4+3]=ptShow.y+space/2+y*space-10;
							break;
						default:
							aLine[cntLine*4+2]=ptShow.x+space/2+x*space-10;aLine[cntLine*4+3]=ptShow.y+space/2+y*space+10;
							break;
						}
						cntLine++;
					}
					// Every segment is lengthened by 1 px at both ends on each axis so the joins
					// overlap.
					for(n=0;n<cntLine;n++)
					{
						if(aLine[n*4+0]<aLine[n*4+2])
						{aLine[n*4+0]--;aLine[n*4+2]++;}else{aLine[n*4+2]--;aLine[n*4+0]++;}
						if(aLine[n*4+1]<aLine[n*4+3])
							{aLine[n*4+1]--;aLine[n*4+3]++;}else{aLine[n*4+3]--;aLine[n*4+1]++;}
					}
					CGV.cv.drawLines(aLine,0,cntLine*4,pnt);
					c++;
				}
		}
	}
	
	//规则有关
	@Override
	void CreateRuleData()
	{	
		super.CreateRuleData();
		int levelSelect=CGV.levelSelect;
		// A fixed seed gives the same three-path 7 by 6 rules board every time.
		cDataR.SetRandSeed(547652);
		int c=3;
		cDataR.GetData(MXR,MYR,c);
		// Start from the solved layout and apply the swaps in aaRuleData to scramble it.
		CGV.CopyIntArray2(aaDataR,cDataR.aaData0,cDataR.H,cDataR.W);
		for(int i=0;i<aaRuleData.length;i++)
		{
			int t=aaRuleData[i][0];
			int t2=aaRuleData[i][1];
			cDataR.MoveBox(aaDataR,t,t2);
		}
		// The scrambled board is kept in cDataR.aaData so state 250 can reset to it each cycle.
		CGV.CopyIntArray2(cDataR.aaData,aaDataR,cDataR.H,cDataR.W);
		SetEffect0R();
		UpdateDataR();
		cLineR.alpha=255;

		// cntPaintRule is the number of swaps the animation replays.
		cntPaintRule=3;
		flagPaintRule=-1;
		ctimePaintRule.Set(0,2000);			
	}
	
	
	void SetEffect0R()
	{
		for(int i=0;i<aEffMoveR.length;i++)
			aEffMoveR[i].m_isShow=false;
	}
	
	@Override
	void PaintRule(Point pt)
	{
		// flagPaintRule works as a state. -1..2 is the last finished swap step k; 2000+k means a
		// highlighted pair is waiting to swap; 1000+k means a swap is sliding; 100, 200 and 250
		// are a pause, a slide-out and a reset with slide-in. Step k uses pair cntPaintRule-1-k,
		// so k=0,1,2 replay (4,1), (3,2), (2,1).
		Point ptShow=new Point(pt.x+m_ptPos.x+60,pt.y+m_ptPos.y);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			//两行交换移动
			if(flagPaintRule>=2000)
			{
				flagPaintRule%=2000;
				int y=aaRuleData[cntPaintRule-1-flagPaintRule][0];
				int toY=aaRuleData[cntPaintRule-1-flagPaintRule][1];
				cDataR.MoveBox(aaDataR,y,toY);
				// The swapped board is saved in aaData2R, and both rows are cleared in aaDataR so
				// cLineR draws no path through them while the copies slide.
				CGV.CopyIntArray2(aaData2R,aaDataR,cDataR.H,cDataR.W);
				for(int x=0;x<cDataR.W;x++)
				{
					aEffMoveR[x          ].SetMove2(1,0,1000,aaPicBoxR[y ][x].m_bmpArea,x*space,y*space,
							x*space,toY*space,255,255,0,0,1f,1f,1f,1f);
					aEffMoveR[x+cDataR.W  ].SetMove2(1,0,1000,aaPicBoxR[toY ][x].m_bmpArea,x*space,toY*space,
							x*space,y*space,255,255,0,0,1f,1f,1f,1f);
					aaDataR[y][x]=-1;
					aaDataR[toY ][x]=-1;					
					aaPicBoxR[y][x].SetDelayEnable(true,1000);
					aaPicBoxR[toY][x].SetDelayEnable(true,1000);
				}
				
				aEffMoveR[cDataR.W*2  ].SetMove2(1,0,1000,aBmpMain[68],0,y*space,0,toY*space,48,48,0,0,
						space*cDataR.W/4,space/4,space*cDataR.W/4,space/4);
				aEffMoveR[cDataR.W*2+1].SetMove2(1,0,1000,aBmpMain[69],0,toY*space,0,y*space,48,48,0,0,
						space*cDataR.W/4,space/4,space*cDataR.W/4,space/4);
				flagPaintRule+=1000;
				ctimePaintRule.Set(0,1000);
			}
			//移动结束，显示交换后的结果
			else if(flagPaintRule>=1000&&flagPaintRule<2000)
			{
				// When the slide ends, the swapped board is restored and the highlights fade from
				// 48 to 0.
				flagPaintRule%=1000;
				int y=aaRuleData[cntPaintRule-1-flagPaintRule][0];
				int toY=aaRuleData[cntPaintRule-1-flagPaintRule][1];
				
				CGV.CopyIntArray2(aaDataR,aaData2R,cDataR.H,cDataR.W);
				SetEffect0R();
				UpdateDataR();
				aEffMoveR[cDataR.W*2  ].SetMove2(0,0,500,aBmpMain[68],0,toY*space,
						0,toY*space,48,0,0,0,space*cDataR.W/4,space/4,space*cDataR.W/4,space/4);
				aEffMoveR[cDataR.W*2+1].SetMove2(0,0,500,aBmpMain[69],0,y*space,
						0,y*space,48,0,0,0,space*cDataR.W/4,space/4,space*cDataR.W/4,space/4);
				flagPaintRule%=1000;
				ctimePaintRule.Set(0,500);
			}
			//高亮显示下一对要交换的行
			else if(flagPaintRule<cntPaintRule-1)
			{
				// Any value below cntPaintRule-1, including the starting -1, moves to the next
				// step and fades its highlights in.
				flagPaintRule+=1;
				int y=aaRuleData[cntPaintRule-1-flagPaintRule][0];
				int toY=aaRuleData[cntPaintRule-1-flagPaintRule][1];
				aEffMoveR[cDataR.W*2  ].SetMove2(1,0,500,aBmpMain[68],0,y*space,
						0,y*space,0,48,0,0,space*cDataR.W/4,space/4,space*cDataR.W/4,space/4);
				aEffMoveR[cDataR.W*2+1].SetMove2(1,0,500,aBmpMain[69],0,toY*space,
						0,toY*space,0,48,0,0,space*cDataR.W/4,space/4,space*cDataR.W/4,space/4);
				flagPaintRule+=2000;
				ctimePaintRule.Set(0,500);
			}
			//停留一下等待开始
			else if(flagPaintRule<100)
			{
				// After the last swap, hold the solved board for 1000.
				flagPaintRule=100;
				ctimePaintRule.Set(0,1000);
			}
			//开始移动
			else if(flagPaintRule<200)
			{
				// Then slide the whole rules board down by 500 px.
				flagPaintRule=200;
				ctimePaintRule.Set(0,500);
			}
			//恢复初始数据并移回
			else if(flagPaintRule<250)
			{
				// Reset to the scrambled board and slide it back up.
				CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.H,cDataR.W);
				UpdateDataR();
				cLineR.alpha=255;
				flagPaintRule=250;
				ctimePaintRule.Set(0,500);
			}
			//结束
			else if(flagPaintRule<300)
			{
				// Return to -1 so the cycle starts again after 1000.
				uiRule.m_ptPos.x=0;
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}			
		}
		
		// The offset follows elapsed over set time: halfway through a 500 timer, state 200 shifts
		// 250 px down, and state 250 shifts 500-250=250.
		if(flagPaintRule==200)   ptShow.y+=500*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
		else if(flagPaintRule==250)ptShow.y+=500-500*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
		
		uiRule.OnPaint(ptShow);
	}
	
	
	/**
	 * Same mapping as UpdateData but for the rules board. It also resets each cell's alpha to 255.
	 */
	public void UpdateDataR()
	{
		int x=0;
		int y=0;
		for(y=0;y<cDataR.H;y++)
		for(x=0;x<cDataR.W;x++)
		{
			aaPicBoxR[y][x].m_alpha=255;
			switch(aaDataR[y][x]%10)
			{
				case 0://三角形点
						{
							aaPicBoxR[y][x].m_bmpArea=(aaDataR[y][x]/100==4?aBmpMain[61]:aBmpMain[64]);
						}break;
				case 1://三角形线
						{
							aaPicBoxR[y][x].m_bmpArea=(aaDataR[y][x]/10%10==5?aBmpMain[62]:aBmpMain[63]);
						}break;
				case 2://半圆
						{
							aaPicBoxR[y][x].m_bmpArea=(aaDataR[y][x]/100%2 ==0?aBmpMain[21]:aBmpMain[22]);
						}break;
				case 3://Z形
						{
							int t=aaDataR[y][x]/100,t2=aaDataR[y][x]/10%10;
							if((t==4&&t2==7)||(t2==4&&t==7))//｜
								aaPicBoxR[y][x].m_bmpArea=aBmpMain[41];
							else if((t==4&&t2==5)||(t2==4&&t==5))//_
								aaPicBoxR[y][x].m_bmpArea=aBmpMain[42];
							else if((t==5&&t2==6)||(t2==5&&t==6))// ‖
								aaPicBoxR[y][x].m_bmpArea=aBmpMain[43];
							else if((t==6&&t2==7)||(t2==6&&t==7))// -
								aaPicBoxR[y][x].m_bmpArea=aBmpMain[44];
						}break;
				case 4://箭头
						{
							aaPicBoxR[y][x].m_bmpArea=aBmpMain[3];
						}break;
				default://空的，显示地板
						{
							aaPicBoxR[y][x].m_bmpArea=aBmpMain[1];
						}break;
			}
		}
	}
	
}
