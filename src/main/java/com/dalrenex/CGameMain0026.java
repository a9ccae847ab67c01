/*
 * Runs a grid puzzle where numbered nodes sit on the even-even cells of a W×H array and each cell
 * between two nodes is an edge holding 0 to 3 lines. The player taps edges to cycle their line
 * count until every node's number equals the sum of its edges' lines. CGameData026 builds a seeded
 * random solution, marks some edges as given by adding 100, and fills a help array by deduction;
 * CheckEndData turns edge values into node sums for both the solution and the player's grid.
 * CreateGameData copies the solution into aaData with the free edges cleared. OnMessage edits
 * aaData and calls UpdateData to recolour nodes and detect the win, while OnPaint drives the help
 * display and the timed state flags. A second 5×5 instance, built by CreateRuleData and animated
 * by PaintRule, draws a solution line by line as a rule demonstration.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameMain0026  extends  CGameMainBase{
	int MX=7;//left right x
	int MY=9;
	/**
	 * Generator and holder of the current level's solution.
	 */
	CGameData026 cData=new CGameData026();
	/**
	 * Pixel pitch between neighbouring cells: cell pics sit at space*x, space*y, and lines run
	 * between cell centres that are space apart.
	 */
	int space=68;
	/**
	 * Slots 0 and 1 are the node backgrounds for a wrong and a matching sum; slots 2 and 3 are the
	 * rule-demo highlight bitmaps for horizontal and vertical edges.
	 */
	Bitmap[] aBmpMain=new Bitmap[4];
	CUiPic[][] aaPicBox;
	CUiText[][] aaTxtBox;
	/**
	 * Player's grid in the same layout as cData.aaData: edge cells hold 0 to 3 lines (given edges
	 * are stored without the +100), and node cells hold the sums recomputed from those edges.
	 */
	int[][] aaData;
	/**
	 * Snapshot of aaData taken when help opens and written back when it closes.
	 */
	int[][] aaData2;
	/**
	 * Drawn for an edge whose value is 0: bmpNoLine for a given edge, bmpNoLineB (at low alpha)
	 * for a player edge while help is shown.
	 */
	Bitmap bmpNoLine;
	Bitmap bmpNoLineB;
	/**
	 * Draws the edge lines of one grid, reading line counts from _aa and given-edge marks from
	 * _cd.aaData; it serves both the game grid and the rule demo grid.
	 */
	class CGameBox extends CUiBase
	{
		boolean isShowHelpColor=false;
		Point ptTmp=new Point();
		Paint pnt=new Paint();
		int[][] _aa;
		CGameData026 _cd;
		public CGameBox(int[][] aa,CGameData026 cd)
		{
			_aa=aa;
			_cd=cd;
		}
		/**
		 * Alpha for player lines outside help mode; PaintRule lowers it to fade the demo grid.
		 */
		int alpha=255;
		@Override
		public void OnPaint(Point pt)
		{
			// ptTmp is the centre of cell (0,0), so cell (x,y) is centred at ptTmp plus space*x,
			// space*y; with space 68 that centre is 34 px in from the box corner.
			ptTmp.set(pt.x+m_ptPos.x+space/2, pt.y+m_ptPos.y+space/2);
			int nn=10;
			// Help mode: edges with a negative value are left out, and empty player edges get the
			// faint bitmap so the revealed lines stand out.
			if(flagHelp>0)
			{
				int n=0;
				for(int y=0;y<_cd.H;y++)
				{
					for(int x=0;x<_cd.W;x++)
					{
						// Only edge cells, where exactly one coordinate is odd.
						if((x%2==0&&y%2!=0)||(x%2!=0&&y%2==0))
						{
							if(_aa[y][x]<0){ continue;}
							pnt.reset();
							// A solution value of 100 or more marks a given edge, drawn in green;
							// player edges are drawn in black.
							if(_cd.aaData[y][x]>=100)
							{
								if(_aa[y][x]==0){ 
									CGV.cv.drawBitmap(bmpNoLine, ptTmp.x+space*x-space/2, ptTmp.y+space*y-space/2,pnt); 
									continue;
								}
								else
								{
									pnt.setColor(0xff31542a);
								}
							}
							else
							{
								n++;
								if(_aa[y][x]==0)
								{ 
									pnt.setAlpha(51);
									CGV.cv.drawBitmap(bmpNoLineB, ptTmp.x+space*x-space/2, ptTmp.y+space*y-space/2,pnt); 
									continue;
								}
								else
								{
									pnt.setColor(0xff000000);
								}
							}
							pnt.setStrokeWidth(5);
							// Odd x is a horizontal edge spanning the centres of nodes x-1 and
							// x+1; otherwise it is a vertical edge spanning nodes y-1 and y+1. One
							// line is centred, two are offset 5 px to either side, and three are
							// spaced nn=10 px apart.
							if(x%2==1)
							{
								
								if(_aa[y][x]<=1){ CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y, ptTmp.x+space*(x+1), ptTmp.y+space*y, pnt); }
								else if(_aa[y][x]==2){ 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y-5, ptTmp.x+space*(x+1), ptTmp.y+space*y-5, pnt); 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y+5, ptTmp.x+space*(x+1), ptTmp.y+space*y+5, pnt); 
								}
								else{ 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y-nn, ptTmp.x+space*(x+1), ptTmp.y+space*y-nn, pnt); 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y, ptTmp.x+space*(x+1), ptTmp.y+space*y, pnt); 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y+nn, ptTmp.x+space*(x+1), ptTmp.y+space*y+nn, pnt); 
								}
							}
							else
							{
								if(_aa[y][x]<=1){ CGV.cv.drawLine(ptTmp.x+space*x, ptTmp.y+space*(y-1), ptTmp.x+space*x, ptTmp.y+space*(y+1), pnt); }
								else if(_aa[y][x]==2){ 
									CGV.cv.drawLine(ptTmp.x+space*x-5, ptTmp.y+space*(y-1), ptTmp.x+space*x-5, ptTmp.y+space*(y+1), pnt); 
									CGV.cv.drawLine(ptTmp.x+space*x+5, ptTmp.y+space*(y-1), ptTmp.x+space*x+5, ptTmp.y+space*(y+1), pnt); 
								}
								else{ 
									CGV.cv.drawLine(ptTmp.x+space*x-nn, ptTmp.y+space*(y-1), ptTmp.x+space*x-nn, ptTmp.y+space*(y+1), pnt); 
									CGV.cv.drawLine(ptTmp.x+space*x, ptTmp.y+space*(y-1), ptTmp.x+space*x, ptTmp.y+space*(y+1), pnt); 
									CGV.cv.drawLine(ptTmp.x+space*x+nn, ptTmp.y+space*(y-1), ptTmp.x+space*x+nn, ptTmp.y+space*(y+1), pnt); 
								}
							}
						}
					}
				}
			}
			else
			{
				for(int y=0;y<_cd.H;y++)
				{
					for(int x=0;x<_cd.W;x++)
					{
						if((x%2==0&&y%2!=0)||(x%2!=0&&y%2==0))
						{
							pnt.reset();
							if(_cd.aaData[y][x]>=100)
							{
								if(_aa[y][x]==0){ 
									CGV.cv.drawBitmap(bmpNoLine, ptTmp.x+space*x-space/2, ptTmp.y+space*y-space/2,pnt); 
									continue;
								}
								else
								{
									pnt.setColor(0xff31542a);
								}
							}
							else
							{
								// Outside help an empty player edge draws nothing.
								if(_aa[y][x]==0){ continue;}
								else
								{
									pnt.setColor(0xff000000);
									pnt.setAlpha(alpha);
								}
							}
							pnt.setStrokeWidth(5);
							if(x%2==1)
							{
								
								if(_aa[y][x]<=1){ CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y, ptTmp.x+space*(x+1), ptTmp.y+space*y, pnt); }
								else if(_aa[y][x]==2){ 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y-5, ptTmp.x+space*(x+1), ptTmp.y+space*y-5, pnt); 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y+5, ptTmp.x+space*(x+1), ptTmp.y+space*y+5, pnt); 
								}
								else{ 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y-nn, ptTmp.x+space*(x+1), ptTmp.y+space*y-nn, pnt); 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y, ptTmp.x+space*(x+1), ptTmp.y+space*y, pnt); 
									CGV.cv.drawLine(ptTmp.x+space*(x-1), ptTmp.y+space*y+nn, ptTmp.x+space*(x+1), ptTmp.y+space*y+nn, pnt); 
								}
							}
							else
							{
								if(_aa[y][x]<=1){ CGV.cv.drawLine(ptTmp.x+space*x, ptTmp.y+space*(y-1), ptTmp.x+space*x, ptTmp.y+space*(y+1), pnt); }
								else if(_aa[y][x]==2){ 
									CGV.cv.drawLine(ptTmp.x+space*x-5, ptTmp.y+space*(y-1), ptTmp.x+space*x-5, ptTmp.y+space*(y+1), pnt); 
									CGV.cv.drawLine(ptTmp.x+space*x+5, ptTmp.y+space*(y-1), ptTmp.x+space*x+5, ptTmp.y+space*(y+1), pnt); 
								}
								else{ 
									CGV.cv.drawLine(ptTmp.x+space*x-nn, ptTmp.y+space*(y-1), ptTmp.x+space*x-nn, ptTmp.y+space*(y+1), pnt); 
									CGV.cv.drawLine(ptTmp.x+space*x, ptTmp.y+space*(y-1), ptTmp.x+space*x, ptTmp.y+space*(y+1), pnt); 
									CGV.cv.drawLine(ptTmp.x+space*x+nn, ptTmp.y+space*(y-1), ptTmp.x+space*x+nn, ptTmp.y+space*(y+1), pnt); 
								}
							}
						}
					}
				}
			}
			// The base paint runs after the lines, so whatever it draws lies over them.
			super.OnPaint(pt);
		}
		
	}
	CGameBox cBox;
	/**
	 * Creates a pic with a text child for every cell of the MX×MY capacity, placed at space*x,
	 * space*y inside cBox; CreateGameData later shows only the node pics of the active size. The
	 * rule section builds the same structure at 5×5, with an extra effect on each cell.
	 */
	public CGameMain0026() {
		super(R.drawable.back026, btnHelp, btnRe,4);	
		aaPicBox=new CUiPic[MY][MX];
		aaTxtBox=new CUiText[MY][MX];
		aaData=new int[MY][MX];
		aaData2=new int[MY][MX];
		bmpNoLine=ImageHW.GetBmp(R.drawable.g026_103);
		bmpNoLineB=ImageHW.GetBmp(R.drawable.g026_104);
		// cBox holds the aaData array itself, so later writes to aaData reach the painting
		// directly.
		cBox=new CGameBox(aaData,cData);
		m_timePlayPre=-1;
		ctimeHelp0=new CTimeHW();
		flagHelp=-1;
		ptDown=new Point();
		ptSpace=new Point();
		ptCheck=new Point();
		anSelect=new int[6];
		
		//rule data define.
		MXR=MYR=5;
		cDataR=new CGameData026();
		aaPicBoxR=new CUiPic[MYR][MXR];
		aaEffBoxR=new CUiEffect[MYR][MXR];
		aaTxtBoxR=new CUiText[MYR][MXR];
		aaDataR=new int[MYR][MXR];
		effSelect=new CUiEffect();
		cBoxR=new CGameBox(aaDataR,cDataR);
		// Room for up to 20 (x,y) pairs of demo edges; a 5×5 grid has 12 edges.
		aaRule=new int[20][2];
		
		
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g026_101);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g026_102);
		Add(cBox, 2, 80);
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				aaPicBox[y][x]=new CUiPic(-1);
				cBox.Add(aaPicBox[y][x], space*x, space*y);
				aaTxtBox[y][x]=new CUiText(50.0f, 0xff000000, 1);
				aaPicBox[y][x].Add(aaTxtBox[y][x], space/2+1, 52);
			}
		}
		//rule data init///////////////////////////////
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g026_200);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g026_201);
		uiRule.Add(effSelect);
		uiRule.Add(cBoxR, 70, 80);
		for(int my=0;my<MYR;my++)
		{
			for(int mx=0;mx<MXR;mx++)
			{
				aaPicBoxR[my][mx]=new CUiPic(-1);
				cBoxR.Add(aaPicBoxR[my][mx], space*mx, space*my);
				aaEffBoxR[my][mx]=new CUiEffect();
				aaPicBoxR[my][mx].Add(aaEffBoxR[my][mx]);
				aaTxtBoxR[my][mx]=new CUiText(50.0f, 0xff000000, 1);
				aaPicBoxR[my][mx].Add(aaTxtBoxR[my][mx], space/2+1, 52);
			}
		}
		
	}
	/**
	 * Sets up a level. The seed is modeSelect*10000+levelSelect, so a given level always generates
	 * the same puzzle, and the mode picks the size.
	 */
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		CGameMain.modeWin=17;
		int id=CGV.levelSelect;
		cData.SetRandSeed(CGV.modeSelect*10000+id);
		// Mode 4 uses the full 7×9; otherwise w = mode/2*2+5 and h = (mode+1)/2*2+5, so modes 0 to
		// 3 give 5×5, 5×7, 7×7 and 7×9.
		int w=CGV.modeSelect==4?MX:(CGV.modeSelect/2*2+5);
		int h=CGV.modeSelect==4?MY:((CGV.modeSelect+1)/2*2+5);
		cData.GetData(w, h);//get end.
		CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		// Only node cells inside W×H are shown; the edge pics stay hidden but keep their positions
		// for hit-testing in OnMessage.
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				if(x<cData.W&&y<cData.H)
				{
					if(x%2==0&&y%2==0)
					{
						aaPicBox[y][x].m_isShow=true;
					}
					else
					{
						aaPicBox[y][x].m_isShow=false;
					}
				}
				else
				{
					aaPicBox[y][x].m_isShow=false;
				}
			}
		}
		// Centres the active grid within the full capacity; W=H=5 gives (7*68-5*68)/2+2 = 70 and
		// (9*68-5*68)/2+2+80 = 218.
		SetChildPos(cBox, (MX*space-cData.W*space)/2+2, (MY*space-cData.H*space)/2+2+80);
		for(int y=0;y<cData.H;y++)
		{
			for(int x=0;x<cData.W;x++)
			{
				if(cData.aaData[y][x]>0)
				{
					aaTxtBox[y][x].SetInt(cData.aaData[y][x]);
					// Two-digit sums are shifted 2 px left.
					aaPicBox[y][x].SetChildPos(aaTxtBox[y][x],cData.aaData[y][x]>=10?space/2-1:space/2+1, 52);
				}
			}
		}
		anSelect[0]=-1;
		flagHelp=-1;
		cBox.isShowHelpColor=false;
		for(int y=0;y<cData.H;y++)
		{
			for(int x=0;x<cData.W;x++)
			{
				// The player starts with every free edge at 0 and each given edge at its line
				// count without the +100; UpdateData then fills in the node sums.
				if((x%2!=0&&y%2==0)||(x%2==0&&y%2!=0))
				{
					if(cData.aaData[y][x]<100)
					{
						aaData[y][x]=0;
					}
					else
					{
						aaData[y][x]=cData.aaData[y][x]%100;
					}
				}
			}
		}
		UpdateData();
		
		//使用1个help
		btnHelp.SetMaxHelp(1, 0);
	}
	public void CopyBox(int[][] aa,int[][] bb)
	{
		for(int y=0;y<20;y++)
		{
			for(int x=0;x<21;x++)
			{
				aa[y][x]=bb[y][x];
			}
		}
	}
	/**
	 * Recomputes the node sums of aaData and sets each node's background to aBmpMain[1] when it
	 * equals the solution sum, aBmpMain[0] otherwise. It returns true only when every node matches
	 * and no help is active; n is set to 100 at the first mismatch and serves only as a flag.
	 */
	public boolean UpdateData()
	{
		cData.CheckEndData(aaData);
		int n=0;
		for(int y=0;y<cData.H;y++)
		{
			for(int x=0;x<cData.W;x++)
			{
				if(n<100)
				{
					if(x%2==0&&y%2==0)
					{
						if(cData.aaData[y][x]!=aaData[y][x])
						{
							n=100;
						}
					}
				}
				if(x%2==0&&y%2==0)
				{
					aaPicBox[y][x].m_bmpArea=cData.aaData[y][x]!=aaData[y][x]?aBmpMain[0]:aBmpMain[1];
				}
				
			}
		}
		return flagHelp<0&&n<100;
	}
	/**
	 * Applies a pending state change and starts its timer: states 1 and 10000 last 100 ms, 200
	 * lasts 333 ms, and 100 (play) gets 10,000,000 ms, about 2.8 hours. Entering 10000 also sets
	 * CGameMain.m_flagNext to 9999.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
			case 1:m_timeFlag=100;break;
			case 200:m_timeFlag=333;break;
			case 100:m_timeFlag=10000*1000;break;
				
			case 10000:m_timeFlag=100;CGameMain.m_flagNext=9999;break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	int m_timePlayPre;
	CTimeHW ctimeHelp0;
	/**
	 * Acts once the current state's timer reaches its duration: 1 and 200 move to 100 (200 also
	 * refreshes the node colours), and 10000 moves to 10001. It returns while a change is pending,
	 * so UpdateFlag must apply that change first.
	 */
	public void Timer()
	{
		if(m_flagMain!=m_flagNext)
		{
			return;
		}
		int timeNow=m_ctimeFlag.Get();
		if(timeNow==m_timeFlag)
		{
			switch(m_flagMain)
			{
			case 1:m_flagNext=100;break;
			case 200:
				m_flagNext=100;UpdateData();
				break;
				
			case 10000:m_flagNext=10001;break;
			}
		}
	}
	/**
	 * -1 while no help is shown; otherwise the help level taken from btnHelp.m_nowHelp, where 0
	 * means random cycling.
	 */
	int flagHelp;
	/**
	 * Help level 0: gives every free edge a random count from CGV.RandMath(4) and restarts the 333
	 * ms timer, so OnPaint re-randomizes the grid about three times a second while help lasts.
	 */
	public void SetHelp0()
	{
		ctimeHelp0.Set(0, 333);
		for(int y=0;y<cData.H;y++)
		{
			for(int x=0;x<cData.W;x++)
			{
				if((x%2!=0&&y%2==0)||(x%2==0&&y%2!=0))
				{
					if(cData.aaData[y][x]<100)
					{
						aaData[y][x]=CGV.RandMath(4);
					}
				}
			}
		}
		UpdateData();
	}
	/**
	 * Help teardown comes before the timers: once the help button stops showing, the backup in
	 * aaData2 is copied back and the node colours are rebuilt.
	 */
	@Override
	public void OnPaint(Point pt)
	{
		if(flagHelp>=0&&btnHelp.isShowHelp==false)
		{
			flagHelp=-1;
			cBox.isShowHelpColor=false;
			CGV.CopyIntArray2(aaData, aaData2, MY, MX);
			UpdateData();
		}
		if(flagHelp==0)
		{
			if(ctimeHelp0.Get()==ctimeHelp0.GetSetTime()){
				SetHelp0();
			}
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	Point ptDown;
	/**
	 * Elements 0 and 1 hold the last edge changed by touch; [0]=-1 means none.
	 */
	int[] anSelect;
	Point ptSpace;
	Point ptCheck;
	
	/**
	 * Ignores input until the game state is positive. Opening help backs up aaData and then either
	 * shows the hints or starts random cycling. The reset button clears every free edge even while
	 * help is open, and tapping edges works only in state 100 with no help active.
	 */
	@Override
	public void OnMessage(Point pt,int message,int flag,int value){
		if(m_flagMain<=0)
		{
			return;
		}
		super.OnMessage(pt, message, flag, value);
		int i,j;
		if(flagHelp<0&&btnHelp.isShowHelp)
		{
			flagHelp=btnHelp.m_nowHelp;
			CGV.CopyIntArray2(aaData2, aaData, MY, MX);
			// Non-zero help shows each free edge's deduced count from aaHelp, or -1 (not drawn)
			// where nothing was deduced.
			if(flagHelp!=0)
			{
				cBox.isShowHelpColor=true;
				for(int y=0;y<cData.H;y++)
				{
					for(int x=0;x<cData.W;x++)
					{
						if((x%2!=0&&y%2==0)||(x%2==0&&y%2!=0))
						{
							if(cData.aaData[y][x]<100)
							{
								if(cData.aaHelp[y][x]>=0)
								{
									aaData[y][x]=cData.aaHelp[y][x];
								}
								else
								{
									aaData[y][x]=-1;
								}
							}
						}
					}
				}
				UpdateData();
			}
			else
			{
				SetHelp0();
			}
			
		}
		if(CGV.IsMouseUp(btnRe))
		{
			for(int y=0;y<cData.H;y++)
			{
				for(int x=0;x<cData.W;x++)
				{
					if((x%2==0&&y%2==0)||(x%2==1&&y%2==1))
					{
						continue;
					}
					if(cData.aaData[y][x]<100)
					{
						aaData[y][x]=0;
					}
				}
			}
			UpdateData();
			return;
		}
		if(flagHelp>=0||m_flagMain!=100)
		{
			return;
		}
		switch(message)
		{
		case -1:
			// -1 clears the last-touched edge, so the next touch on that same edge counts again.
			anSelect[0]=-1;
			break;
		case 1:
		case 2:

			// Converts the touch point to cBox coordinates; this changes the caller's Point.
			pt.x-=cBox.m_ptPos.x;
			pt.y-=cBox.m_ptPos.y;
			for(j=0;j<cData.H;j++)
			{
				for(i=0;i<cData.W;i++)
				{
					if((i%2==0&&j%2!=0)||(i%2!=0&&j%2==0))
					{
						if(cData.aaData[j][i]>=100)
						{
							continue;
						}
						// The hit area is the cell's pic square grown by 2 px on each side.
						if(CGV.IsInRect2(pt.x, pt.y, aaPicBox[j][i].m_ptPos.x-2,aaPicBox[j][i].m_ptPos.y-2,space+4,space+4))
						{
							int x=i;
							int y=j;
							// Setting j to MY ends the outer loop after the break.
							j=MY;
							// Repeated messages on the same edge are ignored, so holding or
							// dragging over one edge bumps it only once.
							if((x%2==1&&y%2==1)||(x==anSelect[0]&&y==anSelect[1]))
							{
								break;
							}
							anSelect[0]=x;
							anSelect[1]=y;
							// Cycles 0,1,2,3,0; a win moves the state to 10000.
							aaData[y][x]++;
							aaData[y][x]=aaData[y][x]>3?0:aaData[y][x];
							if(UpdateData())
							{
								m_flagNext=10000;
							}
							break;
						}
					}
				}
			}

			break;
		}
	}
	
	/**
	 * Seeded generator for one puzzle. aaData holds the solution: node cells hold the sum of their
	 * adjacent edges, edge cells hold 0 to 3 lines plus 100 when the edge is given, and odd-odd
	 * cells hold -2.
	 */
	public class CGameData026 extends RandHW
	{
		int W,H;//x y
		/**
		 * Number of edges in the grid; after a successful _GetData, the number of free (non-given)
		 * edges.
		 */
		int C;
		int[][] aaData;
		int[][] aaData2;
		
		/**
		 * -1 for unknown; otherwise the line count of a given edge or of one that the deduction in
		 * _GetData can infer.
		 */
		int[][] aaHelp;//0~3
		/**
		 * Largest possible sum per node with all its edges at 3: 6 at corners, 9 on borders, 12
		 * inside.
		 */
		int[][] aaDataMax;
		public CGameData026()
		{
			aaData=new int[MY][MX];
			aaData2=new int[MY][MX];
			aaHelp=new int[MY][MX];
			aaDataMax=new int[MY][MX];
			neighbors=new int[4];
		}
		/**
		 * Forces odd sizes (w/2*2+1: 5 stays 5, 6 becomes 7) so nodes line every border. It then
		 * fills aaDataMax and calls _GetData until a puzzle is accepted.
		 */
		void GetData(int w,int h)
		{
			W=w/2*2+1;
			H=h/2*2+1;
			CGV.FillArrayInt2(aaData, -2, MY, MX);
			C=0;
			for(int y=0;y<H;y++)
			{
				for(int x=0;x<W;x++)
				{
					if((x%2==0&&y%2!=0)||(x%2!=0&&y%2==0))
					{
						aaDataMax[y][x]=3;
					}
				}
			}
			CheckEndData(aaDataMax);
			int cntTry=0;
			while(_GetData()==false)
			{
				cntTry++;
			}
		}
		int[] neighbors;
		/**
		 * Draws random edges until the layout passes the block check, then checks the node range,
		 * picks given edges and tests how much the deduction can infer. It returns false when the
		 * node range or the deduction counts fail, and GetData then retries from the advanced
		 * random state.
		 */
		boolean _GetData(){
			int x,y;
			while(true)
			{
				int n=0;
				C=0;
				for(y=0;y<H;y++)
				{
					for(x=0;x<W;x++)
					{
						if((x%2==0&&y%2!=0)||(x%2!=0&&y%2==0))
						{
							C++;
							aaData[y][x]=Rand(4);
							if(aaData[y][x]>0)
							{
								n++;
							}
						}
					}
				}
				// Rerolls when fewer than half the edges carry a line; with 12 edges, at least 6
				// must be nonzero.
				if(n<C/2)
				{
					continue;
				}
				CheckEndData(aaData);
				// Rejects the layout when the four node sums of any 2×2 block of neighbouring
				// nodes form two equal pairs, by diagonals, columns or rows; 4,6 over 6,4 fails.
				// Setting y and x to 100 ends both loops, and the while retries.
				for(y=2;y<H;y+=2)
				{
					for(x=2;x<W;x+=2)
					{
						neighbors[0]=aaData[y-2][x-2];
						neighbors[1]=aaData[y][x-2];
						neighbors[2]=aaData[y-2][x];
						neighbors[3]=aaData[y][x];
						if((neighbors[0]==neighbors[3]&&neighbors[1]==neighbors[2])||(neighbors[0]==neighbors[1]&&neighbors[2]==neighbors[3])||(neighbors[0]==neighbors[2]&&neighbors[1]==neighbors[3]))
						{
							y=x=100;
							break;
						}
					}
				}
				if(y<100)
				{
					for(y=0;y<H;y++)
					{
						for(x=0;x<W;x++)
						{
							// Every node must have at least one line and must stay below its
							// maximum; otherwise the method returns false.
							if(x%2==0&&y%2==0)
							{
								if(aaData[y][x]==0||aaData[y][x]>=aaDataMax[y][x])
								{
									x=y=100;
									break;
								}
							}
						}
					}
					if(y<100)
					{
						// Each node except the top-left and bottom-right corners that has no given
						// edge yet gets one: the first in-range direction, in the shuffled
						// neighbors order (0 up, 1 left, 2 down, otherwise right), gets +100.
						CGV.SetArray(neighbors, 4, 0);
						for(y=0;y<H;y++)
						{
							for(x=0;x<W;x++)
							{
								if(x%2==0&&y%2==0)
								{
									if(x==0&&y==0){ continue;}
									if(x==W-1&&y==H-1){ continue;}
									int i,x2,y2;
									for(i=0;i<4;i++)
									{
										switch(i)
										{
										case 0:
											x2=x;y2=y-1;
											break;
										case 1:
											x2=x-1;y2=y;
											break;
										case 2:
											x2=x;y2=y+1;
											break;
										default:
											x2=x+1;y2=y;
											break;
										}
										if(x2<0||y2<0||x2>=W||y2>=H)
										{
											continue;
										}
										if(aaData[y2][x2]>=100)
										{
											break;
										}
									}
									if(i>=4)
									{
										CGV.RandArray(neighbors, 4, this);
										for(i=0;i<4;i++)
										{
											switch(neighbors[i])
											{
											case 0:
												x2=x;y2=y-1;
												break;
											case 1:
												x2=x-1;y2=y;
												break;
											case 2:
												x2=x;y2=y+1;
												break;
											default:
												x2=x+1;y2=y;
												break;
											}
											if(x2<0||y2<0||x2>=W||y2>=H)
											{
												continue;
											}
											aaData[y2][x2]+=100;
											break;
										}
									}
								}
							}
						}
						// For each node, n becomes its sum minus its given edges and p the sum of
						// its free edges. When n or p is 0, or only one free edge remains, the
						// clues already settle the node, and on Rand(2)==0 every given edge around
						// it is made free again.
						for(y=0;y<H;y++)
						{
							for(x=0;x<W;x++)
							{
								if(x%2==0&&y%2==0)
								{
									n=aaData[y][x];
									int p=0;
									int i,x2,y2;
									for(i=0;i<4;i++)
									{
										switch(i)
										{
										case 0:
											x2=x;y2=y-1;
											break;
										case 1:
											x2=x-1;y2=y;
											break;
										case 2:
											x2=x;y2=y+1;
											break;
										default:
											x2=x+1;y2=y;
											break;
										}
										if(x2<0||y2<0||x2>=W||y2>=H)
										{
											neighbors[i]=0;
										}
										else
										{
											if(aaData[y2][x2]>=100)
											{
												n-=aaData[y2][x2]%100;
												neighbors[i]=0;
											}
											else
											{
												neighbors[i]=1;
												p+=aaData[y2][x2];
											}
										}
									}
									if(n==0){ n=100;}else if(p==0){ n=100;}
									else if(neighbors[0]+neighbors[1]+neighbors[2]+neighbors[3]==1){ n=100;}
									if(n>=100)
									{
										if(Rand(2)==0)
										{
											for(i=0;i<4;i++)
											{
												switch(i)
												{
												case 0:
													x2=x;y2=y-1;
													break;
												case 1:
													x2=x-1;y2=y;
													break;
												case 2:
													x2=x;y2=y+1;
													break;
												default:
													x2=x+1;y2=y;
													break;
												}
												if(x2<0||y2<0||x2>=W||y2>=H)
												{
													continue;
												}
												if(aaData[y2][x2]>=100)
												{
													aaData[y2][x2]%=100;
												}
											}
										
										}
									}
								}
							}
						}
						// aaHelp starts at -1 and receives the counts of the given edges; C drops
						// by one for each, leaving C as the number of free edges.
						CGV.FillArrayInt2(aaHelp, -1, H, W);
						for(y=0;y<H;y++)
						{
							for(x=0;x<W;x++)
							{
								if((x%2!=0&&y%2==0)||(x%2==0&&y%2!=0))
								{
								if(aaData[y][x]>=100)
								{
									aaHelp[y][x]=aaData[y][x]%100;
									C--;
								}
								}
							}
						}
						// Deduction: aaData2 marks known edges with 1 and counts, for each node,
						// the sides that are off-grid, known or given. A node with exactly 3 such
						// sides has one free edge left, which is marked known and copied into
						// aaHelp (n4 counts these). Nodes reaching 4 are skipped afterwards, and
						// passes repeat while any node was resolved.
						if(true){
							CGV.FillArrayInt2(aaData2, 0, H, W);
							//check 
							int i,x2,y2;
							int n2=0;
							int n4=0;
							while(true)
							{
								n=0;
								n2=0;
								for(y=0;y<H;y++)
								{
									for(x=0;x<W;x++)
									{
										if(x%2==0&&y%2==0)
										{
											if(aaData2[y][x]<4)
											{
												aaData2[y][x]=0;
												for(i=0;i<4;i++)
												{
													switch(i)
													{
													case 0:
														x2=x;y2=y-1;
														break;
													case 1:
														x2=x-1;y2=y;
														break;
													case 2:
														x2=x;y2=y+1;
														break;
													default:
														x2=x+1;y2=y;
														break;
													}
													if(x2<0||y2<0||x2>=W||y2>=H)
													{
														aaData2[y][x]++;
													}
													else
													{
														if(aaData2[y2][x2]==1)
														{
															aaData2[y][x]++;
														}
														else if(aaData[y2][x2]>=100)
														{	
															aaData2[y][x]++;
															aaData2[y2][x2]=1;
														}
													}
												}
												if(aaData2[y][x]==3)
												{
													n2++;
													for(i=0;i<4;i++)
													{
														switch(i)
														{
														case 0:
															x2=x;y2=y-1;
															break;
														case 1:
															x2=x-1;y2=y;
															break;
														case 2:
															x2=x;y2=y+1;
															break;
														default:
															x2=x+1;y2=y;
															break;
														}
														if(x2<0||y2<0||x2>=W||y2>=H)
														{
															continue;
														}
														if(aaData2[y2][x2]!=1&&aaData[y2][x2]<100)
														{
															aaData2[y2][x2]=1;
															aaHelp[y2][x2]=aaData[y2][x2];
															n4++;
															break;
														}
													}
													aaData2[y][x]=4;
												}
												else if(aaData2[y][x]<=2)
												{
													n++;
												}
											}
										}
									}
								}
								if(n2>0)
								{
									continue;
								}
								break;
							}
							// n ends as the number of nodes still missing two or more edges in the
							// last pass; with C=20 the puzzle needs n of at least 10 and n4 of at
							// least 6.
							if(n<C/2)
							{
								return false;
							}
							if(n4<C/4+1)
							{
								return false;
							}
						}
						
						return true;
					}
					return false;
				}
			}
		}
		
		/**
		 * Sets every node to 0 first, because nodes accumulate, and then adds each nonzero edge's
		 * value to the two nodes it joins: a horizontal edge (odd x) to its left and right nodes,
		 * a vertical edge to the nodes above and below. For example, a node with edges 1, 2 and 0
		 * ends at 3. Odd-odd cells are not edges and are left alone.
		 */
		void CheckEndData(int[][] aa)
		{
			for(int y=0;y<H;y++)
			{
				for(int x=0;x<W;x++)
				{
					if(x%2==0&&y%2==0)
					{
						aa[y][x]=0;
					}
				}
			}
			for(int y=0;y<H;y++)
			{
				for(int x=0;x<W;x++)
				{
					if(aa[y][x]==0)
					{
						continue;
					}
					if((x%2==0&&y%2!=0)||(x%2!=0&&y%2==0))
					{
						if(x%2==1)
						{
							aa[y][x-1]+=aa[y][x];
							aa[y][x+1]+=aa[y][x];
						}
						else
						{
							aa[y-1][x]+=aa[y][x];
							aa[y+1][x]+=aa[y][x];
						}
					}
				}
			}
		}
		
	}
	
	
	
	
	
	
	
	
	
	
	
	
	//rulecreate///////////////////////////////
	int[][] aaRule;
	/**
	 * Size of the rule demo grid, set to 5 in the constructor.
	 */
	int MYR;
	int MXR;
	CGameData026 cDataR;
	CUiPic[][] aaPicBoxR;
	CUiEffect[][] aaEffBoxR;
	CUiText[][] aaTxtBoxR;
	int[][] aaDataR;
	CUiEffect effSelect;
	CGameBox cBoxR;
	/**
	 * Number of demo edges to animate.
	 */
	int cntPaintRule;
	/**
	 * Builds the demo. The fixed seed gives the same 5×5 puzzle every time, the player copy starts
	 * with only the given edges, aaRule lists the free edges in row-major order, and the animation
	 * waits 2000 ms before its first step.
	 */
	@Override
	void CreateRuleData()
	{
		super.CreateRuleData();
		cDataR.SetRandSeed(12341324);
		effSelect.m_isShow=false;
		cBoxR.alpha=255;
		for(int my=0;my<MYR;my++)
		{
			for(int mx=0;mx<MXR;mx++)
			{
				aaEffBoxR[my][mx].m_isShow=false;
			}
		}
		cDataR.GetData(MXR, MYR);//get end.
		CGV.CopyIntArray2(aaDataR, cDataR.aaData, MYR, MXR);
		for(int y=0;y<MYR;y++)
		{
			for(int x=0;x<MXR;x++)
			{
				if(x%2==0&&y%2==0)
				{
					aaPicBoxR[y][x].m_isShow=true;
				}
				else
				{
					aaPicBoxR[y][x].m_isShow=false;
				}
			}
		}
		// With H=5 the vertical offset is 0+2+65 = 67.
		uiRule.SetChildPos(cBoxR, 70, (MYR*space-cDataR.H*space)/2+2+65);
		for(int y=0;y<cDataR.H;y++)
		{
			for(int x=0;x<cDataR.W;x++)
			{
				if(cDataR.aaData[y][x]>0)
				{
					aaTxtBoxR[y][x].SetInt(cDataR.aaData[y][x]);
					aaPicBoxR[y][x].SetChildPos(aaTxtBoxR[y][x],cDataR.aaData[y][x]>=10?space/2-1:space/2+1, 52);
				}
			}
		}
		for(int y=0;y<cDataR.H;y++)
		{
			for(int x=0;x<cDataR.W;x++)
			{
				if((x%2!=0&&y%2==0)||(x%2==0&&y%2!=0))
				{
					if(cDataR.aaData[y][x]<100)
					{
						aaDataR[y][x]=0;
					}
					else
					{
						aaDataR[y][x]=cDataR.aaData[y][x]%100;
					}
				}
			}
		}
		UpdateDataR();
		cntPaintRule=0;
		for(int y=0;y<MYR;y++)
		{
			for(int x=0;x<MXR;x++)
			{
				if((x%2!=0&&y%2==0)||(x%2==0&&y%2!=0))
				{
					if(cDataR.aaData[y][x]<100)
					{
						aaRule[cntPaintRule][0]=x;
						aaRule[cntPaintRule][1]=y;
						cntPaintRule++;
					}
				}
			}
		}
		// Replaced by the generator's free-edge count, which equals the number of entries
		// collected above.
		cntPaintRule=cDataR.C;
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}

	/**
	 * Advances the demo each time ctimePaintRule elapses. flagPaintRule walks the aaRule indices
	 * and adds 1000 while an edge is highlighted but not yet drawn: -1, 1000 (highlight edge 0), 0
	 * (draw edge 0), 1001, 1 and so on. After the last edge it pauses at 100; the next step clears
	 * the lines and refills them while the grid fades at 200, and the step after that clears them
	 * again and restarts at -1.
	 */
	@Override
	void PaintRule(Point pt){
		uiRule.OnPaintPre();
		// Paints 60 px above the panel position; the new Point leaves the caller's Point
		// unchanged.
		pt=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);
		int i;
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			if(flagPaintRule>=1000)
			{
				flagPaintRule%=1000;
				i=flagPaintRule;
				int mx=aaRule[i][0];
				int my=aaRule[i][1];
				int x,y;
				// The highlight sits at the node left of a horizontal edge or above a vertical
				// one.
				if(mx%2==1)
				{
					x=cBoxR.m_ptPos.x+aaPicBoxR[my][mx-1].m_ptPos.x;
					y=cBoxR.m_ptPos.y+aaPicBoxR[my][mx-1].m_ptPos.y;
				}
				else
				{
					x=cBoxR.m_ptPos.x+aaPicBoxR[my-1][mx].m_ptPos.x;
					y=cBoxR.m_ptPos.y+aaPicBoxR[my-1][mx].m_ptPos.y;
				}
				effSelect.SetMove2(0, 0, 500,mx%2==1?aBmpMain[2]:aBmpMain[3], x, y,x,y, 128
				, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
				// Reveals the edge: the player copy gets the solution count and the nodes are
				// rechecked.
				aaDataR[my][mx]=cDataR.aaData[my][mx];
				UpdateDataR();
				ctimePaintRule.Set(0, 500);
			}
			else if(flagPaintRule<cntPaintRule-1)
			{
				flagPaintRule++;
				i=flagPaintRule;
				int mx=aaRule[i][0];
				int my=aaRule[i][1];
				int x,y;
				if(mx%2==1)
				{
					x=cBoxR.m_ptPos.x+aaPicBoxR[my][mx-1].m_ptPos.x;
					y=cBoxR.m_ptPos.y+aaPicBoxR[my][mx-1].m_ptPos.y;
				}
				else
				{
					x=cBoxR.m_ptPos.x+aaPicBoxR[my-1][mx].m_ptPos.x;
					y=cBoxR.m_ptPos.y+aaPicBoxR[my-1][mx].m_ptPos.y;
				}
				effSelect.SetMove2(0, 0, 500,mx%2==1?aBmpMain[2]:aBmpMain[3], x, y,x,y, 0
				, 128, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
				ctimePaintRule.Set(0, 500);
				// +1000 means the highlighted edge is still to be drawn.
				flagPaintRule+=1000;
			}
			else if(flagPaintRule<100)
			{
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}
			else if(flagPaintRule<200)
			{
				int j;
				for(j=0;j<MYR;j++)
				{
					for(i=0;i<MXR;i++)
					{
						if((i%2!=0&&j%2==0)||(i%2==0&&j%2!=0))
						{
							if(cDataR.aaData[j][i]<100)
							{
								aaDataR[j][i]=0;
							}
							
						}
					}
				}
				UpdateDataR();
				// Flashes aBmpMain[1] over every cell that is not odd-odd and whose background is
				// not already aBmpMain[1].
				for(j=0;j<MYR;j++)
				{
					for(i=0;i<MXR;i++)
					{
						if((i%2==0||j%2==0))
						{
							if(aaPicBoxR[j][i].m_bmpArea!=aBmpMain[1])
							{
								aaEffBoxR[j][i].SetMove2(0, 0, 1000,aBmpMain[1], 0, 0,0,0, 255
										, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
							}
						}
					}
				}
				// Restores the full solution without calling UpdateDataR, so the node backgrounds
				// stay as set above while the lines fade.
				for(j=0;j<MYR;j++)
				{
					for(i=0;i<MXR;i++)
					{
						if((i%2!=0&&j%2==0)||(i%2==0&&j%2!=0))
						{
							if(cDataR.aaData[j][i]<100)
							{
								aaDataR[j][i]=cDataR.aaData[j][i];
							}
							else
							{
								aaDataR[j][i]=cDataR.aaData[j][i]%100;
							}
						}
					}
				}
				flagPaintRule=200;
				ctimePaintRule.Set(0, 1000);
			}
			else if(flagPaintRule<300)
			{
				int j;
				for(j=0;j<MYR;j++)
				{
					for(i=0;i<MXR;i++)
					{
						if((i%2!=0&&j%2==0)||(i%2==0&&j%2!=0))
						{
							if(cDataR.aaData[j][i]<100)
							{
								aaDataR[j][i]=0;
							}
						}
					}
				}
				UpdateDataR();
				cBoxR.alpha=255;
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		if(flagPaintRule==200)
		{
			// Fades the lines over the 1000 ms step; 500 ms in gives 255-127 = 128.
			int n=255-255*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
			cBoxR.alpha=n;
			uiRule.OnPaint(pt);
		}
		else
		{
			uiRule.OnPaint(pt);
		}
	}
	
	/**
	 * Recomputes the demo node sums and sets each node to aBmpMain[1] when it matches the
	 * solution, aBmpMain[0] otherwise; unlike UpdateData it returns nothing.
	 */
	public void UpdateDataR()//check mark line.
	{
		cDataR.CheckEndData(aaDataR);
		for(int y=0;y<cDataR.H;y++)
		{
			for(int x=0;x<cDataR.W;x++)
			{
				if(x%2==0&&y%2==0)
				{
					aaPicBoxR[y][x].m_bmpArea=cDataR.aaData[y][x]!=aaDataR[y][x]?aBmpMain[0]:aBmpMain[1];
				}
			}
		}
	}
	
}
