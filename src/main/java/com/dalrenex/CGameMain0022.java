/*
 * Runs one light-beam puzzle level on Android. A generator builds a board of light sources,
 * deflector pieces and target cells, and the player drags pieces from the tray row onto the board
 * until every target is crossed by enough beams. CreateGameData seeds GameData0022 from the mode
 * and level, copies its board into aaaData and lays out the tray. Board changes then go through
 * UpdateData, which retraces the beams with CUiShowLine.CheckLine and refreshes pictures and the
 * win check. OnMessage turns press and release messages into cell swaps, and SetHelp swaps a saved
 * board for a partly solved one. A smaller generated puzzle drives the rule screen, where
 * PaintRule animates its solution through the flagPaintRule state machine.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.Arrays;

public class CGameMain0022 extends CGameMainBase
{
	/**
	 * MX and MY are the board size in cells, with row MY-1 being the tray of pieces to place; MC
	 * caps the piece count, ML is the number of light sources, and cntPaintRule is how many pieces
	 * the rule demo moves.
	 */
	int  MX,MY,MC,ML,cntPaintRule;
	
	CUiPic m_aaPicBack[][];
	CUiPic m_aaPicIcon[][];
	CUiPic m_aaPicEnd[][];
	
	Bitmap m_aBmpData[] ;
	CUiEffect aEffSelect[];
	
	Bitmap bmpBackDown;
	CUiPic picBackDown,picBackUp;

	/**
	 * Live board indexed [row][column]: [0] is the cell kind (0 empty, 1 or 2 a movable piece, 4
	 * to 7 a light source, 110 and above a target, -1 a used tray slot) and [1] its heading 0 to
	 * 7.
	 */
	int aaaData[][][];
	/**
	 * The player's board, saved while help replaces aaaData and restored when help is switched
	 * off.
	 */
	int aaaData2[][][];
	/**
	 * [0] and [1] are the column and row of the picked piece, [2] and [3] the cell under the
	 * pointer; all are -1 when nothing is picked.
	 */
	int anSelect[];
	CUiShowLine uiShowLine; 
	
	int m_timePlayPre;
	
	CTimeHW ctimeHelp0;
	boolean m_isShowHelp;
	int cntShowHelp;	
	/**
	 * Pointer position at press time; the dragged icon is drawn offset by how far the pointer has
	 * moved since then.
	 */
	Point ptDn;
	
	CUiPaintEndRule uiPER;
	
	/**
	 * cData holds the playable puzzle and cDataR the smaller one shown on the rule screen, whose
	 * size is MYR by MXR.
	 */
	GameData0022 cData,cDataR;
	int MYR,MXR;
	CUiPic aaPicBackR[][];
	CUiEffect aaEffIconR[][],aaEffEndR[][],effSelectR;
	CUiPic aPicBackFrameR[];
	int aaaDataR[][][],aaaDataR2[][][];
	CUiShowLine uiShowLineR;
	
	public CGameMain0022()
	{
		super(R.drawable.back_load,btnHelp,btnRe,4);
		
		MX=8;
		MY=10;
		MC=8;
		ML=4;

		cData=new GameData0022();
		
		m_aaPicBack=new CUiPic[MY][MX];
		m_aaPicIcon=new CUiPic[MY][MX];
		m_aaPicEnd=new CUiPic[MY][MX];		

		m_aBmpData=new Bitmap[40];
		aEffSelect=new CUiEffect[2];
		
		bmpBackDown=ImageHW.CreateBmp(4, 4);
		picBackDown=new CUiPic(-1);
		picBackUp=new CUiPic(-1);
		
		aaaData=new int[MY][MX][2];
		aaaData2=new int[MY][MX][2];
		anSelect=new int[4];
		
		uiShowLine=new CUiShowLine(aaaData,cData.aaLight,MX,MY);
		
		m_timePlayPre=-1;
		
		ctimeHelp0=new CTimeHW();
		m_isShowHelp=false;
		cntShowHelp=0;		
		ptDn=new Point();
		
		uiPER=new CUiPaintEndRule();
		
		cDataR=new GameData0022();
		MYR=5;
		MXR=6;
		aaPicBackR=new CUiPic[MYR][MXR];
		aaEffIconR=new CUiEffect[MYR][MXR];
		aaEffEndR=new CUiEffect[MYR][MXR];
		effSelectR=new CUiEffect();
		aPicBackFrameR=new CUiPic[4];
		aaaDataR=new int[MYR][MXR][2];
		aaaDataR2=new int[MYR][MXR][2];
		uiShowLineR=new CUiShowLine(aaaDataR,cDataR.aaLight,MXR,MYR);
				
		m_aBmpData[0]=ImageHW.GetBmp(R.drawable.g062_000);
		m_aBmpData[1]=ImageHW.GetBmp(R.drawable.g062_001);
		m_aBmpData[2]=ImageHW.GetBmp(R.drawable.g062_002);
		m_aBmpData[3]=ImageHW.GetBmp(R.drawable.g062_006);
		
		m_aBmpData[10]=ImageHW.GetBmp(R.drawable.g022_010);
		m_aBmpData[11]=ImageHW.GetBmp(R.drawable.g022_011);
		
		m_aBmpData[20]=ImageHW.GetBmp(R.drawable.g022_020);
		m_aBmpData[21]=ImageHW.GetBmp(R.drawable.g022_021);
		m_aBmpData[22]=ImageHW.GetBmp(R.drawable.g022_022);
		
		m_aBmpData[30]=ImageHW.GetBmp(R.drawable.g022_030);
		m_aBmpData[31]=ImageHW.GetBmp(R.drawable.g022_031);
		m_aBmpData[32]=ImageHW.GetBmp(R.drawable.g022_032);
		m_aBmpData[33]=ImageHW.GetBmp(R.drawable.g022_033);

		int j,i;
		// Board rows 0 to MY-2 get a 60-pixel background starting at y=80, each with a child
		// picture that UpdateData fills for targets; the tray row gets no such child, so
		// m_aaPicEnd[MY-1] stays null.
		for(j=0;j<MY-1;j++)
			for(i=0;i<MX;i++)
			{
				m_aaPicBack[j][i]=new CUiPic(R.drawable.g001_175);
				Add(m_aaPicBack[j][i], i*60+  0, j*60+80);	
				m_aaPicEnd[j][i]=new CUiPic(-1);
				m_aaPicBack[j][i].Add(m_aaPicEnd[j][i], 0, 0);	
			}

		// CheckLine places line points at the overlay's screen origin plus 60 pixels per cell, so
		// the overlay must sit at the first cell's position.
		Add(uiShowLine, 0, m_aaPicBack[0][0].m_ptPos.y);
		
		ImageHW.FillBmp(bmpBackDown, 0xff000000);
		picBackDown.m_bmpArea=bmpBackDown;
		picBackDown.fScaledX=120;
		picBackDown.fScaledY=25;
		Add(picBackDown, 0, 620);
		picBackUp.m_bmpArea=bmpBackDown;
		picBackUp.fScaledX=120;
		picBackUp.fScaledY=20;
		Add(picBackUp, 0, 0);
		
		{
			for(i=0;i<MX;i++)
			{
				m_aaPicBack[j][i]=new CUiPic(R.drawable.g001_175);
				Add(m_aaPicBack[j][i], i*60+  0, j*60+80);	
			}
		}
		
		for(j=0;j<MY;j++)
			for(i=0;i<MX;i++)
			{
				m_aaPicIcon[j][i]=new CUiPic(R.drawable.square_12b);
				Add(m_aaPicIcon[j][i], i*60+  0, j*60+80);	
			}
				
		// Effect 0 marks the picked piece's cell and effect 1 the drop cell under the pointer;
		// OnMessage positions and shows them.
		for(i=0;i<2;i++)
		{
			aEffSelect[i]=new CUiEffect();
			Add(aEffSelect[i], 0, 0);
			aEffSelect[i].SetFlash(1, 0, 8*100*1000000, 
					ImageHW.GetBmp(i==0?R.drawable.square_60_select:R.drawable.square_60_select2),
					400*1000,-5,-5,-5,-5,
					255,128,0,0,1,1,1,1);	
		}
		
		Add(uiTopAll, 0, 1);
		
// rule
		for(j=0;j<MYR-1;j++)
			for(i=0;i<MXR;i++)
			{
				aaPicBackR[j][i]=new CUiPic(R.drawable.g001_175);
				uiRule.Add(aaPicBackR[j][i], i*60+60, j*60+75);
				aaEffEndR[j][i]=new CUiEffect();
				aaPicBackR[j][i].Add(aaEffEndR[j][i], 0, 0);
			}

		uiRule.Add(uiPER);
		uiRule.Add(uiShowLineR, aaPicBackR[0][0].m_ptPos.x, aaPicBackR[0][0].m_ptPos.y);
		for(i=0;i<4;i++)
		{
			aPicBackFrameR[i]=new CUiPic(-1);
			aPicBackFrameR[i].m_bmpArea=bmpBackDown;
		}
		aPicBackFrameR[0].fScaledX=120;
		aPicBackFrameR[0].fScaledY=25;
		uiRule.Add(aPicBackFrameR[0], 0, 315);
		aPicBackFrameR[2].fScaledX=120;
		aPicBackFrameR[2].fScaledY=20;
		uiRule.Add(aPicBackFrameR[2], 0, -5);
		aPicBackFrameR[1].fScaledX=15;
		// (MYR+1)*60/4 is 6*60/4=90 for MYR=5; the side bars at x=0 and x=420 bracket the
		// 360-pixel-wide rule board that starts at x=60.
		aPicBackFrameR[1].fScaledY=(MYR+1)*60/4;
		uiRule.Add(aPicBackFrameR[1], 0, -5);
		aPicBackFrameR[3].fScaledX=15;
		aPicBackFrameR[3].fScaledY=(MYR+1)*60/4;
		uiRule.Add(aPicBackFrameR[3], 420, -5);

		{
			for(i=0;i<MXR;i++)
			{
				aaPicBackR[j][i]=new CUiPic(R.drawable.g001_175);
				uiRule.Add(aaPicBackR[j][i], i*60+  60, j*60+75);	
			}
		}
		
		for(j=0;j<MYR;j++)
			for(i=0;i<MXR;i++)
			{
				aaEffIconR[j][i]=new CUiEffect();
				uiRule.Add(aaEffIconR[j][i], i*60+  60, j*60+75);	
			}
				
		uiRule.Add(effSelectR, 0, 0);

	}
	
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
// Game Rule	
		CGameMain.modeWin=24;
		int i,x;
		int level=CGV.levelSelect;
		
		// Seeding from mode and level makes each level's puzzle repeatable: mode 1 level 7 always
		// seeds 10000007.
		cData.SetRandSeed(CGV.modeSelect*10000000+level);
		// Piece count is 4 plus the mode, or 3 for levels below 5 in mode 0, capped at MC; the
		// generator may still lower it, so later code reads cData.C.
		int cntEndTry=4+CGV.modeSelect;
		if(CGV.modeSelect==0)
		if(level<5)cntEndTry=3;
		
		if(cntEndTry>MC)cntEndTry=MC;
		
		cData.GetData(MX,MY,cntEndTry);

		// Spreads the C tray slots across the 480-pixel width: for C=4, offx=(480-240)/8=30 and
		// x=(480-240-90)/2=75, giving slots at 75, 165, 255 and 345.
		int offx=(480-cData.C*60)/MC;
		x=(480-cData.C*60-(cData.C-1)*offx)/2;

		for(i=0;i<cData.C;i++)
		{
			m_aaPicBack[MY-1][i].m_isShow=true;
			m_aaPicIcon[MY-1][i].m_isShow=true;
			SetChildPos(m_aaPicBack[MY-1][i], i*(60+offx)+  x, 650);	
			SetChildPos(m_aaPicIcon[MY-1][i], i*(60+offx)+  x, 650);	
		}
		for(;i<MX;i++)
		{
			m_aaPicBack[MY-1][i].m_isShow=false;
			m_aaPicIcon[MY-1][i].m_isShow=false;
		}
	
		// The live board starts as a copy of the generated puzzle, whose pieces sit only in the
		// tray row.
		CGV.CopyIntArray3(aaaData, cData.aaaData, MY, MX, 2);
	
		// The help limit falls with the mode: with C=4, mode 0 allows 2 and mode 4 allows 1.
		btnHelp.SetMaxHelp(cData.C/2-CGV.modeSelect/4,0);
		UpdateData();
		aEffSelect[0].m_isShow=false;
		aEffSelect[1].m_isShow=false;
		Arrays.fill(anSelect, -1);
		
		m_flagDataRun=0;

	}

	/**
	 * Picks the target picture by requirement and lit count at index max*10+now, with now capped
	 * at max: a target needing 2 shows bitmap 22 when three beams cross it and 21 for one beam.
	 */
	void SetEndPic(CUiPic pic,int now,int max)
	{
		now=now>max?max:now;
		pic.m_bmpArea=m_aBmpData[max*10+now];	
	}
	
	/**
	 * Retraces all beams on aaaData first, so that uiShowLine.aaIsColorC holds each cell's beam
	 * count before the pictures and the satisfied-target count are set.
	 */
	public void UpdateData()
	{
		uiShowLine.CheckLine(aaaData);
		
		int x,y;
		int cntOk=0;
		for(y=0;y<MY;y++)
		for(x=0;x<MX;x++)	
		{
			if(y<MY-1)
			{
				m_aaPicIcon[y][x].m_alpha=255;
				m_aaPicBack[y][x].m_isShow=true;
				m_aaPicEnd[y][x].m_isShow=false;
				
				// Kinds 1 to 3 use bitmap kind-1, kinds from 4 to 109 use bitmap 3, and targets
				// hide the icon through alpha 0 and show the end picture instead; icons turn -45
				// degrees per heading step.
				if(aaaData[y][x][0]==0)m_aaPicIcon[y][x].m_bmpArea=null;
				else 
				if(aaaData[y][x][0]<4)
				{
					m_aaPicIcon[y][x].m_bmpArea=m_aBmpData[aaaData[y][x][0]-1];
					m_aaPicIcon[y][x].rotation=-aaaData[y][x][1]*45;
				}
				else 
				if(aaaData[y][x][0]>=110)
				{
					m_aaPicEnd[y][x].m_isShow=true;
					m_aaPicIcon[y][x].m_alpha=0;
					if(aaaData[y][x][0]>=110)
					{
						SetEndPic(m_aaPicEnd[y][x],uiShowLine.aaIsColorC[y][x],aaaData[y][x][0]%10);
						// A target is met when at least its requirement (kind modulo 10) of beams
						// cross it, so a 113 target crossed twice is not met.
						if(aaaData[y][x][0]%10<=uiShowLine.aaIsColorC[y][x]) cntOk++;
					}
				}
				else 
				{
					m_aaPicIcon[y][x].m_bmpArea=m_aBmpData[3];
					m_aaPicIcon[y][x].rotation=-aaaData[y][x][1]*45;
				}
			}
			else 
			{
				// In the tray row only slots holding a piece are drawn; used (-1) and empty slots
				// get alpha 0.
				if(aaaData[y][x][0]>0)
				{
					m_aaPicIcon[y][x].m_alpha=255;
					m_aaPicBack[y][x].m_isShow=true;
					m_aaPicIcon[y][x].m_bmpArea=m_aBmpData[aaaData[y][x][0]-1];
					m_aaPicIcon[y][x].rotation=-aaaData[y][x][1]*45;//for dir
				}
				else m_aaPicIcon[y][x].m_alpha=0;
			}
		}
		
		// The level ends only when every target is met, help is off and the game is in play state
		// 100; UpdateFlag then picks up state 10000.
		if(cntOk==cData.cntEnd)
		if(!btnHelp.isShowHelp)
		if(m_flagMain==100)
			m_flagNext=10000;
	}

	/**
	 * Applies a pending state change once: copies m_flagNext into m_flagMain, picks that state's
	 * timer length and restarts m_ctimeFlag from 0; state 10000 also sets CGameMain.m_flagNext to
	 * 9999.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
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
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}

	/**
	 * Runs only when no state change is pending; when state 1 has run its 100 time units it moves
	 * to play state 100, and no other state advances here.
	 */
	public void Timer()
	{
		if(m_flagMain!=m_flagNext)return;

		int timeNow=m_ctimeFlag.Get();

		if(timeNow==m_timeFlag)
		switch(m_flagMain)
		{

		case 1:		
			m_flagNext=100;
			break;
		}
	}
	
	/**
	 * Level-0 help: resets the board to the puzzle and moves every tray slot not marked -1 to a
	 * random empty board cell, marking the slot -1. The draw repeats until it finds an empty cell,
	 * so there must be at least as many empty cells as slots moved.
	 */
	public void SetShowHelp0()
	{
		int i,j;

		for(j=0;j<MY;j++)
		for(i=0;i<MX;i++)
		{
			aaaData[j][i][0]=cData.aaaData[j][i][0];
			aaaData[j][i][1]=cData.aaaData[j][i][1];
		}

		for(i=0;i<MX;i++)
		{
			if(aaaData[MY-1][i][0]<0)continue;
			int x,y;
			do
			{
				x=CGV.RandMath(MX);
				y=CGV.RandMath(MY-1);
			} while(aaaData[y][x][0]!=0);
			
			aaaData[y][x][0]=aaaData[MY-1][i][0];
			aaaData[y][x][1]=aaaData[MY-1][i][1];
			aaaData[MY-1][i][0]=-1;
		}	
	}

	/**
	 * Applies the help button's state. On entry the player's board goes to aaaData2 and the puzzle
	 * replaces it; on exit the saved board is copied back in full, so help leaves the player's
	 * progress as it was.
	 */
	public void SetHelp()
	{
		m_isShowHelp=btnHelp.isShowHelp;
		if(m_isShowHelp)
		{
			int i,j;

			for(j=0;j<MY;j++)
			for(i=0;i<MX;i++)
			{
				aaaData2[j][i][0]=aaaData[j][i][0];
				aaaData2[j][i][1]=aaaData[j][i][1];
				aaaData[j][i][0]=cData.aaaData[j][i][0];
				aaaData[j][i][1]=cData.aaaData[j][i][1];
			}

			cntShowHelp=btnHelp.m_nowHelp;

			if(cntShowHelp==0)
			{
				// ctimeHelp0 drives the reshuffle that OnPaint repeats while level-0 help is
				// shown.
				ctimeHelp0.Set(2, 500);
				SetShowHelp0();
			}
			else
			for(i=0;i<cntShowHelp;i++)
			{
				// cData.aaHelp[i] is the solution cell for tray slot i, so the first cntShowHelp
				// pieces land where the answer has them.
				aaaData[cData.aaHelp[i][1]][cData.aaHelp[i][0]][0]=aaaData[MY-1][i][0];
				aaaData[cData.aaHelp[i][1]][cData.aaHelp[i][0]][1]=aaaData[MY-1][i][1];
				aaaData[MY-1][i][0]=-1;
			}	
		}
		else
		{
			int i,j;
			for(j=0;j<MY;j++)
			for(i=0;i<MX;i++)
			{
				aaaData[j][i][0]=aaaData2[j][i][0];
				aaaData[j][i][1]=aaaData2[j][i][1];
			}
		}
		UpdateData();	
	}
	
	@Override
	public void OnPaint(Point pt)
	{
		if(m_isShowHelp!=btnHelp.isShowHelp)
			SetHelp();

		// While level-0 help is active, the pieces are scattered again each time ctimeHelp0
		// reports its set time.
		if(m_isShowHelp)
		if(cntShowHelp==0)
		if(ctimeHelp0.Get()==ctimeHelp0.GetSetTime())
		{
			SetShowHelp0();
			UpdateData();
		}
		
		Timer();
		UpdateFlag();

		super.OnPaint(pt);
		
		// The dragged piece is drawn a second time at half alpha, offset by the pointer's travel
		// since the press, then its alpha goes back to 255 so the copy in its own cell stays
		// opaque.
		if(anSelect[0]>=0)
		{
			Point ptShow=new Point(pt.x+m_ptPos.x+CGV.msgPt.x-ptDn.x,
					pt.y+m_ptPos.y+CGV.msgPt.y-ptDn.y);
			m_aaPicIcon[anSelect[1]][anSelect[0]].m_alpha=128;
			m_aaPicIcon[anSelect[1]][anSelect[0]].OnPaint(ptShow);
			m_aaPicIcon[anSelect[1]][anSelect[0]].m_alpha=255;
		}
	}
	
	/**
	 * Handles input from state 1 upward: message 2 picks a piece, later messages move the drop
	 * highlight, and -1 drops it, swapping the two cells; the reset button restores the puzzle.
	 */
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2)
	{
		if(m_flagMain<=0)return;
		super.OnMessage(pt, message, p1, p2);
		int i,j;
		
		// A help toggle during play only swaps boards, and the rest of this message is ignored.
		if(m_flagMain==100)	
		if(m_isShowHelp!=btnHelp.isShowHelp)
		{
			SetHelp();
			return;
		}
		
		if(CGV.IsMouseUp(btnRe))
		{
			CGV.CopyIntArray3(aaaData, cData.aaaData, MY, MX, 2);
			aEffSelect[0].m_isShow=false;
			aEffSelect[1].m_isShow=false;
			UpdateData();
			Arrays.fill(anSelect, -1);
		}
		else
		if(m_flagMain==100)	
		if(!btnHelp.isShowHelp)
		{
			int x,y;
			x=-1;y=-1;
			for(j=0;j<MY;j++)
			for(i=0;i<MX;i++)
			{
				// Only empty cells and pieces of kind 1 or 2 can be hit; sources, targets, used
				// tray slots and tray slots beyond C are skipped.
				if(aaaData[j][i][0]<0||aaaData[j][i][0]>2||(j==MY-1&&i>=cData.C))continue;
				
				if(CGV.IsInRect2(pt.x, pt.y, 
						m_aaPicBack[j][i].m_ptPos.x,m_aaPicBack[j][i].m_ptPos.y,60,60))
				{
					x=i;
					y=j;
					break;
				}
			}
			if(x>=0&&y>=0)
			{
				// A press picks only a piece, not an empty cell, and records where the pointer was
				// pressed.
				if(message==2)
				if(1<=aaaData[y][x][0]&&aaaData[y][x][0]<=2)
				{
					anSelect[0]=x;
					anSelect[1]=y;
					m_aaPicIcon[y][x].m_alpha=255;
					ptDn.set(CGV.msgPt.x, CGV.msgPt.y);
					aEffSelect[0].m_ptPos.set(
							m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x,
							m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y
							);
					aEffSelect[0].m_isShow=true;
				}
				
				if(anSelect[0]>=0)
				{
					anSelect[2]=x;
					anSelect[3]=y;
				}
				
				// The drop highlight is hidden while the pointer is over the picked cell itself.
				if(anSelect[0]==anSelect[2]&&anSelect[1]==anSelect[3])
					aEffSelect[1].m_isShow=false;
				else 
				{
					aEffSelect[1].m_ptPos.set(
							m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x,
							m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y
							);
					aEffSelect[1].m_isShow=true;
				}
				
				// Dropping on another cell swaps kind and heading both ways, so a piece can move
				// to an empty cell, trade places with another piece, or move between tray and
				// board.
				if(message==-1)
					if(anSelect[0]!=anSelect[2]||anSelect[1]!=anSelect[3])
					{
						for(i=0;i<2;i++)
						{
							int n;
							n=aaaData[anSelect[1]][anSelect[0]][i];
							aaaData[anSelect[1]][anSelect[0]][i]=aaaData[anSelect[3]][anSelect[2]][i];
							aaaData[anSelect[3]][anSelect[2]][i]=n;
						}	

						UpdateData();						
					}
			}
		}
		
		// Any release clears the selection and both highlights, whether or not a swap happened.
		if(message==-1)
		{
			aEffSelect[0].m_isShow=false;
			aEffSelect[1].m_isShow=false;
			Arrays.fill(anSelect, -1);
			UpdateData();			
		}
		
	}

	/**
	 * Draws each rule target's picture for the solved board, only during rule phase 200.
	 */
	class CUiPaintEndRule extends CUiBase
	{

		@Override
		public void OnPaint(Point pt)
		{
			if(flagPaintRule!=200)return;
			
			// Fades in with the phase timer: alpha is elapsed*255/length, so 375 of 750 gives 127;
			// the lit count comes from cDataR.aaaCheck, which the generator leaves holding the
			// solved counts.
			int alpha=ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime();
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(alpha);		
			int x,y;
			for(y=0;y<cDataR.H;y++)
			for(x=0;x<cDataR.W;x++)
			{
				if(aaaDataR[y][x][0]>=110)
				CGV.cv.drawBitmap(m_aBmpData[(cDataR.aaaData[y][x][0]%10)*10+cDataR.aaaCheck[y][x][ML]],
						pt.x+aaPicBackR[y][x].m_ptPos.x,
						pt.y+aaPicBackR[y][x].m_ptPos.y,
						CUiEffect._m_pat);				
			}					
		}	
	}

	@Override
	void CreateRuleData()
	{
		super.CreateRuleData();
		int i,x;
		
		// The fixed seed makes the rule demo the same 6 by 5 puzzle with 4 pieces every time.
		cDataR.SetRandSeed(58234213);
		cDataR.GetData(MXR,MYR,4);

		// Uses the main board's tray spacing, at y=345 inside uiRule.
		int offx=(480-cDataR.C*60)/MC;
		x=(480-cDataR.C*60-(cDataR.C-1)*offx)/2;

		for(i=0;i<cDataR.C;i++)
		{
			aaPicBackR[MYR-1][i].m_isShow=true;
			uiRule.SetChildPos(aaPicBackR[MYR-1][i], i*(60+offx)+  x, 345);	
			uiRule.SetChildPos(aaEffIconR[MYR-1][i], i*(60+offx)+  x, 345);	
		}
		for(;i<MXR;i++)
		{
			aaPicBackR[MYR-1][i].m_isShow=false;
			aaEffIconR[MYR-1][i].m_isShow=false;
		}
		
		CGV.CopyIntArray3(aaaDataR, cDataR.aaaData, MYR, MXR, 2);
		UpdateDataRule();
		effSelectR.m_isShow=false;
		
		// flagPaintRule of -1 means no piece has moved yet; the demo waits 2000 before the first
		// move.
		cntPaintRule=cDataR.C;
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	
	/**
	 * Plays the rule demo as a state machine on flagPaintRule, advancing each time ctimePaintRule
	 * reaches its set time. Values 0 to C-1 name the last piece placed and 1000 plus i means piece
	 * i is flying; then 100 pauses, 200 fades the beams out while the targets' counts fade in, 250
	 * resets the board and fades the beams back, and the cycle restarts from -1.
	 */
	@Override
	void PaintRule(Point pt)
	{
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);
		
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			// The flying piece has arrived: the 1000 offset is dropped, the piece is written into
			// its solution cell, its tray slot is emptied and the demo waits 500.
			if(flagPaintRule>=1000)
			{
				flagPaintRule%=1000;
				int i=flagPaintRule;
				
				aaaDataR[cDataR.aaHelp[i][1]][cDataR.aaHelp[i][0]][0]=aaaDataR[MYR-1][i][0];
				aaaDataR[cDataR.aaHelp[i][1]][cDataR.aaHelp[i][0]][1]=aaaDataR[MYR-1][i][1];
				aaaDataR[MYR-1][i][0]=0;
				UpdateDataRule();
				ctimePaintRule.Set(0, 500);
			}
			else
			if(flagPaintRule<cntPaintRule-1)
			{
				flagPaintRule++;
				int i=flagPaintRule;
				
				int x1,x2,y1,y2,t;
				x1=aaPicBackR[MYR-1][i].m_ptPos.x;
				y1=aaPicBackR[MYR-1][i].m_ptPos.y;
				x2=aaPicBackR[cDataR.aaHelp[i][1]][cDataR.aaHelp[i][0]].m_ptPos.x;
				y2=aaPicBackR[cDataR.aaHelp[i][1]][cDataR.aaHelp[i][0]].m_ptPos.y;
				// Flight time is three times the pixel distance: from (75,345) to (180,135) the
				// distance is about 234.8, so t is 704.
				t=(int)(Math.pow((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1),0.5)*3);
				
				aaEffIconR[MYR-1][i].m_isShow=false;
				effSelectR.SetMove2(0,0,t, 
						m_aBmpData[aaaDataR[MYR-1][i][0]-1],
						x1,y1,x2,y2, 255, 255, 
						-aaaDataR[MYR-1][i][1]*45,-aaaDataR[MYR-1][i][1]*45, 1, 1,1,1);
				ctimePaintRule.Set(0, t);
				// Adding 1000 marks the flight, so the next timer end takes the arrival branch.
				flagPaintRule+=1000;
				
			}
			else
			if(flagPaintRule<100)
			{
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}
			else
			if(flagPaintRule<200)
			{
				flagPaintRule=200;
				int t=750;
				ctimePaintRule.Set(0, t);
			}
			else
			if(flagPaintRule<250)
			{
				// Keeps the solved board in aaaDataR2 and restores the puzzle, then over 500 fades
				// the placed pieces out (alpha 255 to 0) and the tray pieces in (0 to 255).
				flagPaintRule=250;
				
				int t=500;
				CGV.CopyIntArray3(aaaDataR2, aaaDataR, MYR, MXR, 2);
				CGV.CopyIntArray3(aaaDataR, cDataR.aaaData, MYR, MXR, 2);
				UpdateDataRule();
				int i,j;
				for(j=0;j<cDataR.H;j++)
				for(i=0;i<cDataR.W;i++)				
				{
					if(aaaDataR2[j][i][0]<=0||aaaDataR2[j][i][0]>2)continue;
					aaEffIconR[j][i].SetMove2(0,0,t,
							m_aBmpData[aaaDataR2[j][i][0]-1],
							0,0,0,0,255,0,
							-aaaDataR2[j][i][1]*45,-aaaDataR2[j][i][1]*45, 1, 1,1,1);
				}				

				for(j=MYR-1,i=0;i<cDataR.C;i++)
					aaEffIconR[j][i].SetMove2(0,0,t,
							m_aBmpData[cDataR.aaaData[j][i][0]-1],
							0,0,0,0,0,255,
							-aaaDataR[j][i][1]*45,-aaaDataR[j][i][1]*45, 1, 1,1,1);
									
				ctimePaintRule.Set(0, t);
			}	
			else
			if(flagPaintRule<300)
			{
				// Redraws the puzzle state and restarts the cycle after 1000.
				UpdateDataRule();
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
	
			}
		}
		// Beam alpha falls from 255 to 0 over phase 200 and rises again over phase 250; 375 of 750
		// into phase 200 gives 128.
		if(flagPaintRule==200)uiShowLineR.alphaLine=255-ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime();
		else if(flagPaintRule==250)uiShowLineR.alphaLine=ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime();
		uiRule.OnPaint(ptShow);
	}
	/**
	 * Rule-board counterpart of UpdateData using effects: retraces the beams, resets their alpha
	 * to 255 and shows each cell with the same bitmap and rotation rules as still SetMove2 images.
	 * It keeps no win count, and tray slots with no piece are left as they are.
	 */
	void UpdateDataRule()
	{
		uiShowLineR.CheckLine(aaaDataR);
		uiShowLineR.alphaLine=255;
		int x,y;
		for(y=0;y<MYR;y++)
		for(x=0;x<MXR;x++)	
		{
			// Board effects are hidden first, so a cell emptied by the reset shows nothing.
			if(y<MYR-1)aaEffEndR[y][x].m_isShow=false;
			if(y<MYR-1)
			{
				aaEffIconR[y][x].m_isShow=false;
				aaPicBackR[y][x].m_isShow=true;
				
				if(aaaDataR[y][x][0]!=0)
				{
					if(aaaDataR[y][x][0]<4)
						aaEffIconR[y][x].SetMove2(1,0,100,
								m_aBmpData[aaaDataR[y][x][0]-1],
								0,0,0,0,255,255,
								-aaaDataR[y][x][1]*45,-aaaDataR[y][x][1]*45, 1, 1,1,1);
					else 
					if(aaaDataR[y][x][0]>=110)
					{
						SetEndEff(aaEffEndR[y][x], uiShowLineR.aaIsColorC[y][x], aaaDataR[y][x][0]%10);	
					}
					else 
						aaEffIconR[y][x].SetMove2(1,0,100,
								m_aBmpData[3],
								0,0,0,0,255,255,
								-aaaDataR[y][x][1]*45,-aaaDataR[y][x][1]*45, 1, 1,1,1);
				}
				
			}
			else 
			{
				if(aaaDataR[y][x][0]>0)
				{
					aaEffIconR[y][x].SetMove2(1,0,100,
							m_aBmpData[aaaDataR[y][x][0]-1],
							0,0,0,0,255,255,
							-aaaDataR[y][x][1]*45,-aaaDataR[y][x][1]*45, 1, 1,1,1);
					aaPicBackR[y][x].m_isShow=true;
				}
			}
		}	
	}	

	/**
	 * Effect version of SetEndPic, with the same max*10+now index and cap.
	 */
	void SetEndEff(CUiEffect eff,int now,int max)
	{
		now=now>max?max:now;
		eff.SetMove2(1,0,100,m_aBmpData[max*10+now],0,0,0,0,255,255,0,0,1,1,1,1);	
	}
	
	/**
	 * Traces each light over a board and draws its path as line segments, counting in aaIsColorC
	 * how many beams cross each empty or target cell. It keeps references to the board array and
	 * the generator's source table, so the next trace shows any change to either.
	 */
	public class CUiShowLine extends CUiBase
	{
		int _W,_H;
		int _aaaD[][][];
		int _aaLight[][];
		/**
		 * Sized MY by MX for both boards; the smaller rule board uses only its top-left part.
		 */
		int aaIsColorC[][];
		
		/**
		 * acntLine[i] is how many floats of light i's segments to draw, four per segment; alenLine
		 * counts its steps.
		 */
		int acntLine[],alenLine[];
		/**
		 * Room for 25 segments per light, each a start and end point in absolute screen pixels.
		 */
		float aaLineShow[][];

		PorterDuffXfermode pdx;
		int alphaLine;
		Paint paint;
		Point ptSave;
		
		public CUiShowLine(int[][][] aaaData,int[][] aaLight,int W,int H)
		{
			aaIsColorC=new int[MY][MX];
			acntLine=new int[ML];
			alenLine=new int[ML];
			aaLineShow=new float[ML][100];
			
			pdx=new PorterDuffXfermode(PorterDuff.Mode.ADD);
			alphaLine=255;
			paint=new Paint();
			ptSave=new Point(-1,-1);
			
			_W=W;_H=H;
			_aaaD=aaaData;
			_aaLight=aaLight;
		}
		@Override
		public void OnPaint(Point pt)
		{
			super.OnPaint(pt);
			Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
			
			// Points are absolute, so the paths are recomputed whenever the overlay's screen
			// origin moves.
			if(ptSave.x!=ptShow.x||ptSave.y!=ptShow.y)
			{
				ptSave.set(ptShow.x, ptShow.y);
				CheckLine(_aaaD);
			}
			
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(10);
			paint.setColor(0xffe5e5e5);
			// A source column below 0 marks a light the generator removed, which is not drawn.
			for(int i=0;i<ML;i++)
			if(_aaLight[i][0]>=0)
			{
				paint.setAlpha(alphaLine);
				CGV.cv.drawLines(aaLineShow[i], 0, acntLine[i], paint);
			}
		}
		public void CheckLine(int[][][] aaaData)
		{
			int x,y;
			int i,f,n;
			for(y=0;y<_H;y++)
			for(x=0;x<_W;x++)
			{
				aaIsColorC[y][x]=0;
			}				

			for(i=0;i<ML;i++)
			{
				acntLine[i]=0;
				alenLine[i]=0;
				if(_aaLight[i][0]>=0)
				{
					n=0;
					x=_aaLight[i][0];
					y=_aaLight[i][1];
					f=aaaData[y][x][1];

					aaLineShow[i][0]=ptSave.x+x*60+30;
					aaLineShow[i][1]=ptSave.y+y*60+30;
					
					while(f>=0)
					{
						// Heading 0 is up, 2 left, 4 down and 6 right, with odd values for the
						// diagonals between, turning counter-clockwise.
						switch(f)
						{
						case 0:y--;break;
						case 1:x--;y--;break;
						case 2:x--;break;
						case 3:x--;y++;break;
						case 4:y++;break;
						case 5:x++;y++;break;
						case 6:x++;break;
						case 7:x++;y--;break;
						}
						
						aaLineShow[i][n*4+2]=ptSave.x+x*60+30;
						aaLineShow[i][n*4+3]=ptSave.y+y*60+30;
						alenLine[i]++;	
						
						acntLine[i]=(n+1)*4;
						
						// Leaving the board or entering the tray row ends the path at that outside
						// cell's centre.
						if(x<0||x>=_W||y<0||y>=_H-1)break;							
						int d=aaaData[y][x][0];
						if(d==0||d>=100)
						{
							aaIsColorC[y][x]++;
							continue;
						}
											
						int f2=aaaData[y][x][1];
						// Any other cell starts a new segment at its centre; it is drawn only if
						// the beam leaves again, since acntLine is updated on the next step.
						n++;
						aaLineShow[i][n*4]=ptSave.x+x*60+30;
						aaLineShow[i][n*4+1]=ptSave.y+y*60+30;
						int f0=f;
						switch(d)
						{
						// Kind 1 turns only headings f2+3 and f2+5 (mod 8), into f2+1 and f2+7;
						// with f2=0, heading 3 leaves as 1. Other headings stop the beam.
						case 1:
						{
							switch(f2)
							{
							case 0:
								if(f==3)f=1;
								else if(f==5)f=7;
								else f=-1;
								break;
							case 1:
								if(f==4)f=2;
								else if(f==6)f=0;
								else f=-1;
								break;
							case 2:
								if(f==5)f=3;
								else if(f==7)f=1;
								else f=-1;
								break;
							case 3:
								if(f==6)f=4;
								else if(f==0)f=2;
								else f=-1;
								break;
							case 4:
								if(f==7)f=5;
								else if(f==1)f=3;
								else f=-1;
								break;
							case 5:
								if(f==0)f=6;
								else if(f==2)f=4;
								else f=-1;
								break;
							case 6:
								if(f==1)f=7;
								else if(f==3)f=5;
								else f=-1;
								break;
							case 7:
								if(f==2)f=0;
								else if(f==4)f=6;
								else f=-1;
								break;
							default:
								f=-1;
								break;			
							}
							break;
						}
						// Kind 2 turns four headings: f2+4 to f2+1, f2+5 to f2, f2+6 to f2+7 and
						// f2+3 to f2+2; with f2=2, heading 6 leaves as 3.
						case 2:
							if(f2<0||f2>=8){f=-1;break;}
							if(f==(f2+4)%8)f=(f2+1)%8;
							else if(f==(f2+5)%8)f=(f2+0)%8;
							else if(f==(f2+6)%8)f=(f2+7)%8;
							else if(f==(f2+3)%8)f=(f2+2)%8;
							else f=-1;
							break;
						default:
							f=-1;
							break;								
						}

						// blocked light: end the segment at the edge of the piece
						if(f>-1||(d==1&&((f0-f2+8)%8==4)))
							continue;
												
						// n is already advanced, so (n-1) is the segment that reached this piece;
						// its end is pulled back 19 pixels toward the side the beam came from, or
						// 15 on each axis for diagonals. A kind-1 piece hit on heading f2+4 keeps
						// the end at the centre.
						switch(f0)
						{
						case 0:
							aaLineShow[i][(n-1)*4+2]=ptSave.x+x*60+30    ;
							aaLineShow[i][(n-1)*4+3]=ptSave.y+y*60+30+19 ;
							break;
						case 1:
							aaLineShow[i][(n-1)*4+2]=ptSave.x+x*60+30+15 ;
							aaLineShow[i][(n-1)*4+3]=ptSave.y+y*60+30+15 ;
							break;
						case 2:
							aaLineShow[i][(n-1)*4+2]=ptSave.x+x*60+30+19 ;
							aaLineShow[i][(n-1)*4+3]=ptSave.y+y*60+30    ;
							break;
						case 3:
							aaLineShow[i][(n-1)*4+2]=ptSave.x+x*60+30+15 ;
							aaLineShow[i][(n-1)*4+3]=ptSave.y+y*60+30-15 ;
							break;
						case 4:
							aaLineShow[i][(n-1)*4+2]=ptSave.x+x*60+30    ;
							aaLineShow[i][(n-1)*4+3]=ptSave.y+y*60+30-19 ;
							break;
						case 5:
							aaLineShow[i][(n-1)*4+2]=ptSave.x+x*60+30-15 ;
							aaLineShow[i][(n-1)*4+3]=ptSave.y+y*60+30-15 ;
							break;
						case 6:
							aaLineShow[i][(n-1)*4+2]=ptSave.x+x*60+30-19 ;
							aaLineShow[i][(n-1)*4+3]=ptSave.y+y*60+30    ;
							break;
						case 7:
							aaLineShow[i][(n-1)*4+2]=ptSave.x+x*60+30-15 ;
							aaLineShow[i][(n-1)*4+3]=ptSave.y+y*60+30+15 ;
							break;
						}
						continue;	
					}
				}
			}

		}
	}
	
	/**
	 * Seeded puzzle generator: places four light sources, then C pieces that bend their beams,
	 * then target cells, and retries until the layout passes every check. It leaves the pieces
	 * only in the tray row, their solution cells in aaHelp and the target count in cntEnd.
	 */
	class GameData0022 extends RandHW
	{
		int W,H;
		int C;
		int scratch3[]=new int[3];
		int cntTry=0;
		int aLineEnd[]=new int[20];
		int aLineEndCross[]=new int[20];
		int acntLineSave[]=new int[20];

		int aaHelp[][];
		/**
		 * aaaData0 is the last accepted snapshot, used to undo a rejected step.
		 */
		int aaaData[][][],aaaData0[][][];
		/**
		 * aaLight[i]: [0] column (-1 once removed), [1] row, [2] taken from lightDirs, [3] cells
		 * entered on the board, [4] segment count, which is 1 plus the number of bends.
		 */
		int aaLight[][],aaLight0[][];
		int aaEnd[][];
		int cntEnd;
		
		int isTooSlow;
		int []lightDirs={0,1,2};
		/**
		 * Empty cells met on the current beam leg, candidates for an extra target.
		 */
		int aaMake[][];
		
		/**
		 * aaaCheck[y][x]: [0..ML-1] the segment in which each light first reached the cell, [ML]
		 * the beam passes through it as an empty or target cell, [ML+1] segment*10+heading of one
		 * passing beam, [ML+2] that beam's step count.
		 */
		int aaaCheck[][][],aaaCheck0[][][];
		/**
		 * Indexed W*row+column: [0] the piece slot placed there, [1] how many beams it bends.
		 */
		int aaBox[][];
		
		public GameData0022()
		{
			aaHelp=new int[MC][2];

			aaaData=new int[MY][MX][2];
			aaaData0=new int[MY][MX][2];
			aaLight=new int[ML][5];
			aaLight0=new int[ML][5];
			aaEnd=new int[20][3];
			cntEnd=0;
			isTooSlow=0;
			aaMake=new int[MY][2];
			
			aaaCheck=new int[MY][MX][ML+3];
			aaaCheck0=new int[MY][MX][ML+3];
			aaBox=new int[(MY-1)*MX][2];
			
		}
		
		/**
		 * Fills the board with -1 and calls _GetData until it succeeds; with all MC pieces asked
		 * for, five failures drop the count to MC-1, and after ten isTooSlow accepts one target
		 * fewer.
		 */
		void GetData(int w,int h,int c)
		{		
			W=w;
			H=h;
			C=c>=MC?MC:c;
			int cntTry=0;

			CGV.FillArrayInt3(aaaData, -1, MY, MX, 2);
			CGV.SetArray(lightDirs, 3, 0);
			CGV.RandArray(lightDirs, 3, this);
			do
			{
				cntTry++;
				isTooSlow=cntTry>10?1:0;
				if(C==MC&&cntTry>5)
					C=MC-1;
			} while(!_GetData());
			w++;
		}
		
		/**
		 * One generation attempt; any failed check returns false so GetData can retry with the
		 * random sequence moved on.
		 */
		boolean _GetData()
		{
			int i,j,k,m,n,t,x,y,x2,y2,f;
			for(;;)
			{	
				// Phase one repeats until four sources sit apart and their bare beams pass
				// CheckLineSimple.
				CGV.FillArrayInt3(aaaData, 0, H, W, 2);
				CGV.FillArrayInt2(aaLight, 0, ML, 5);
				
				for(i=0;i<ML;i++)
				{
					aaLight[i][2]=i<3?lightDirs[i]:aaLight[0][2];
					switch(i)
					{
					case 0://light source on the row y=0
					{
						t=Rand(W);
						// An occupied cell does i-- and leaves the switch, so the for loop retries
						// the same source.
						if(aaaData[0][t][0]>0){i--; break;}
						aaaData[0][t][0]=i+4;
						// Headings point into the board: a top-row source in the left half aims
						// down, down-right or right (4 to 6), and in the right half left,
						// down-left or down (2 to 4).
						if(t<W/2)aaaData[0][t][1]=Rand(3)+4;
						else aaaData[0][t][1]=Rand(3)+2;
						aaLight[i][0]=t;
						aaLight[i][1]=0;
						break;
					}
					case 1://light source on the column x=0
					{
						t=Rand(H-1);
						if(aaaData[t][0][0]>0){i--; break;}	
						
						aaaData[t][0][0]=i+4;
						if(t<H/2)aaaData[t][0][1]=Rand(3)+4;
						else
						{
							aaaData[t][0][1]=Rand(3)+6;
							if(aaaData[t][0][1]>=8)aaaData[t][0][1]-=8;
						}
						aaLight[i][0]=0;
						aaLight[i][1]=t;
						break;
					}
					case 2://light source on the row y=H-2
					{
						t=Rand(W);
						if(aaaData[H-2][t][0]>0){i--; break;}	
						
						aaaData[H-2][t][0]=i+4;
						if(t<W/2)
						{
							aaaData[H-2][t][1]=Rand(3)+6;
							if(aaaData[H-2][t][1]>=8)aaaData[H-2][t][1]-=8;							
						}
						else aaaData[H-2][t][1]=Rand(3)+0;
						aaLight[i][0]=t;
						aaLight[i][1]=H-2;
						break;
					}
					case 3://light source on the column x=W-1
					{
						t=Rand(H-1);
						if(aaaData[t][W-1][0]>0){i--; break;}	
						
						aaaData[t][W-1][0]=i+4;
						if(t<H/2)
							aaaData[t][W-1][1]=Rand(3)+2;
						else
							aaaData[t][W-1][1]=Rand(3)+0;
						aaLight[i][0]=W-1;
						aaLight[i][1]=t;
						break;
					}
					}
				}
				// Rejects sources within two cells of each other on both axes; setting i, j, k and
				// n to 100 leaves all four loops, and the continue starts phase one again.
				for(i=0;i<ML-1;i++)					
				for(j=i+1;j<ML;j++)
				{
					x=aaLight[i][0];
					y=aaLight[i][1];
					for(k=0;k<5;k++)
					for(n=0;n<5;n++)
					{
						if(k==2&&n==2)continue;
						x2=x-2+k;
						y2=y-2+n;
						if(x2<0||y2<0||x2>=W||y2>=H-1)continue;
						if(x2==aaLight[j][0]&&y2==aaLight[j][1])
						{
							i=j=k=n=100;
							break;
						}
					}
				}
				if(i>=100)continue;
				
				if(CheckLineSimple())break;
			}
			
			// Snapshot of the bare-beam state that a rejected piece placement is rolled back to.
			CGV.CopyIntArray3(aaaCheck0, aaaCheck, H, W, ML+3);
			CGV.CopyIntArray3(aaaData0, aaaData, H, W, 2);
			CGV.CopyIntArray2(aaLight0, aaLight, ML, 5);			
			int cntTry=0;
			for(i=0;;)
			{
				// Gives up after C*C tries, 16 for four pieces.
				if(cntTry>=C*C)return false;
				cntTry++;
				
				// Picks an empty cell some beam crosses; the first C/2 cells next to a placed
				// piece are rejected, after which adjacency is allowed.
				for(m=0;;)
				{
					x=Rand(W);
					y=Rand(H-1);
					if(aaaData[y][x][0]>0)continue;
					if(aaaCheck[y][x][ML]==0)continue;
					if(m<C/2)
					{
						for(k=0;k<3;k++)
						for(n=0;n<3;n++)
						{
							if(k==1&&n==1)continue;
							x2=x-1+k;
							y2=y-1+n;
							if(x2<0||y2<0||x2>=W||y2>=H-1)continue;
							if(aaaData[y2][x2][0]>0&&aaaData[y2][x2][0]<=2)
							{
								k=100;
								break;
							}
						}
						if(k>=100){m++;continue;}
					}
					break;
				}
				
				n=Rand(2)+1;
				aaHelp[i][0]=x;
				aaHelp[i][1]=y;
				aaaData[H-1][i][0]=n;
				
				// An inner cell gets a heading relative to the beam there (t from aaaCheck[ML+1])
				// unless Rand(8) returns 0: kind 1 turns 3 steps either way and kind 2 by 2 to 5
				// steps; cells near an edge get headings chosen by their side.
				if(x>0&&y>0&&x<W-1&&y<H-1&&Rand(8)>0)
				{
					t=aaaCheck[y][x][ML+1]%10;
					if(n==1)aaaData[H-1][i][1]=Rand(2)==0?(t-3+8)%8:(t+3)%8;
					else aaaData[H-1][i][1]=(t+2+Rand(4))%8;
				}
				else
				if(Rand(8)>0)
				{
					if(x<=1)
					{
						if(y<=2)
							aaaData[H-1][i][1]=(Rand(3)+4)%8;
						else 
						if(y>=H-3)
							aaaData[H-1][i][1]=(Rand(3)+6)%8;
						else		
							aaaData[H-1][i][1]=(Rand(5)+4)%8;	
					}
					else
					if(x>=W-2)
					{
						if(y<=2)
							aaaData[H-1][i][1]=(Rand(3)+2)%8;
						else 
						if(y>=H-3)
							aaaData[H-1][i][1]=(Rand(3)+0)%8;
						else		
							aaaData[H-1][i][1]=(Rand(5)+0)%8;
					}
					else
					{
						if(y<=2)
							aaaData[H-1][i][1]=(Rand(5)+2)%8;
						else 
						if(y>=H-3)
							aaaData[H-1][i][1]=(Rand(5)+6)%8;
						else		
							aaaData[H-1][i][1]=Rand(8);							
					}
				}
				else aaaData[H-1][i][1]=Rand(8);
				
				
				
				aaaData[y][x][0]=aaaData[H-1][i][0];
				aaaData[y][x][1]=aaaData[H-1][i][1];
				aaBox[W*y+x][0]=i;
														
				// Each rejection below clears the cell and restores aaaCheck from the snapshot
				// before the next try.
				if(!CheckLineSimple())
				{
					aaaData[y][x][0]=0;
					aaaData[y][x][1]=0;
					CGV.CopyIntArray3(aaaCheck, aaaCheck0, H, W, ML+3);
					continue;
				}	
				// j stops at the first piece whose cell bends no beam; if that is an earlier
				// piece, this placement took its beam and is rejected.
				for(j=0;j<=i;j++)
				if(aaBox[aaHelp[j][1]*W+aaHelp[j][0]][1]!=0)continue;

				else break;
				if(j<i)
				{
					aaaData[y][x][0]=0;
					aaaData[y][x][1]=0;
					CGV.CopyIntArray3(aaaCheck, aaaCheck0, H, W, ML+3);
					continue;
				}

				// n counts lights gaining a segment, m lights losing one, and t becomes 100 when a
				// bent beam enters fewer than 4 cells.
				n=0;
				m=0;
				t=0;
				for(j=0;j<ML;j++)
				if(aaLight[j][0]>=0)
				{
					if(aaLight[j][4]>aaLight0[j][4])n++;		
					else if(aaLight[j][4]<aaLight0[j][4])m++;
					if(aaLight[j][4]>1&&aaLight[j][3]<4)t=100;
				}
				// Rejects when a light lost a bend, none gained one, or a short bent beam exists;
				// t is 0 or 100 and C-i is at most 8.
				if(m>0||n==0||t>C-i)
				{
					aaaData[y][x][0]=0;
					aaaData[y][x][1]=0;
					CGV.CopyIntArray3(aaaCheck, aaaCheck0, H, W, ML+3);
					continue;
				}
				
				// From the third piece on, more than i/2 empty cells must be crossed by two or
				// more beams, so at i=4 at least three, leaving room for targets.
				if(i>=2)
				{
					t=0;
					for(int k1=0;k1<H-1;k1++)
					for(int k2=0;k2<W;k2++)
					if(aaaData[k1][k2][0]==0&&aaaCheck[k1][k2][ML]>1)t++;
					if(t==0||t<=i/2)	
					{
						aaaData[y][x][0]=0;
						aaaData[y][x][1]=0;
						CGV.CopyIntArray3(aaaCheck, aaaCheck0, H, W, ML+3);
						continue;						
					}
				}

				CGV.CopyIntArray3(aaaCheck0, aaaCheck, H, W, ML+3);
				CGV.CopyIntArray3(aaaData0, aaaData, H, W, 2);
				CGV.CopyIntArray2(aaLight0, aaLight, ML, 5);
				i++;
				if(i>=C)
				{
					// With all pieces placed, lights that never bent are removed by clearing their
					// source and setting their column to -1, and a bent light entering fewer than
					// 4 cells fails the attempt.
					n=0;
					for(i=0;i<ML;i++)
					{
						if(aaLight[i][0]>=0)
						{
							if(aaLight[i][4]<2)
							{
								aaaData[aaLight[i][1]][aaLight[i][0]][0]=0;
								aaLight[i][0]=-1;
								n++;
							}
							else
							if(aaLight[i][3]<4)	return false;
						}
					}
					if(n>0){
						if(!CheckLineSimple())
						{
							return false;
						}
						CGV.CopyIntArray3(aaaCheck0, aaaCheck, H, W, ML+3);
						CGV.CopyIntArray3(aaaData0, aaaData, H, W, 2);
						CGV.CopyIntArray2(aaLight0, aaLight, ML, 5);
					}
					
					// Each empty cell crossed by two or more beams becomes a target needing
					// min(count,3), stored as 112 or 113; more than 2C targets fail the attempt.
					for(cntEnd=0,y=0;y<H-1;y++)
					for(x=0;x<W;x++)
					{
						if(aaaData[y][x][0]==0&&aaaCheck[y][x][ML]>1)
						{
							scratch3[0]=0;
							scratch3[1]=0;
							scratch3[2]=0;
							
							n=aaaCheck[y][x][ML];
							if(n>1)
							{
								if(n>3)n=3;
								aaEnd[cntEnd][0]=x;
								aaEnd[cntEnd][1]=y;
								aaEnd[cntEnd][2]=n+10;
								aaaData[y][x][0]=aaEnd[cntEnd][2]+100;
								cntEnd++;		
								if(cntEnd>C*2){									
									return false;
								}
							}														
						}
					}

					// Needs C/2 such targets, one fewer once isTooSlow is set.
					if(cntEnd<C/2-isTooSlow)
					{
						return false;
					}										
					
					// Walks each remaining light again to add targets on its legs: after the first
					// bend, empty cells of the current leg gather in aaMake, and when the leg ends
					// at a piece or the edge one of them becomes a target needing its beam count.
					// Crossing an existing target adds 100 to selectNow and suppresses this.
					for(i=0;i<ML;i++)
					if(aaLight[i][0]>=0)
					{
						// m counts finished legs and n the pieces met since the walk last crossed
						// or placed a target.
						int selectNow=0;
						// empty cells passed in the previous and in the current segment
						int cntGrayPre=0;
						int cntGray=0;
						m=0;
						n=0;
						
						x=aaLight[i][0];
						y=aaLight[i][1];
						f=aaaData[y][x][1];
						
						while(f>=0)
						{
							switch(f)
							{
							case 0:y--;break;
							case 1:x--;y--;break;
							case 2:x--;break;
							case 3:x--;y++;break;
							case 4:y++;break;
							case 5:x++;y++;break;
							case 6:x++;break;
							case 7:x++;y--;break;
							}
							if(x<0||x>=W||y<0||y>=H-1)
							{
								if(m>0&&selectNow>0&&selectNow<100)
								{
									scratch3[0]=0;
									scratch3[1]=0;
									scratch3[2]=0;
									j=Rand(selectNow);
									x2=aaMake[j][0];
									y2=aaMake[j][1];
									j=aaaCheck[y2][x2][ML];
									if(selectNow>0){
										aaEnd[cntEnd][0]=x2;
										aaEnd[cntEnd][1]=y2;
										aaEnd[cntEnd][2]=j+10;
										// A one-beam target fails the attempt when n is at least
										// 2, the previous leg crossed no empty cell and more than
										// one leg is done.
										if(aaEnd[cntEnd][2]<=11)
											if(n>=2&&cntGrayPre==0&&m>1) {
											return false;
										}
										
										aaaData[y2][x2][0]=aaEnd[cntEnd][2]+100;					
										cntEnd++;	
										if(cntEnd>C*2)
										{
											return false;
										}
									}							
								}
								break;	
							}
							
							{
								int d=aaaData[y][x][0];
								if(m>0)
									if(d==0&&selectNow<100)
									{
										aaMake[selectNow][0]=x;
										aaMake[selectNow][1]=y;
										selectNow++;
									}
									else
									if(d>=100)
										selectNow+=100;
							}
							
							if(aaaData[y][x][0]>=100)
							{
								n=-1;	
							}
							if(aaaData[y][x][0]==0||aaaData[y][x][0]>=100)
							{
								cntGray++;
								continue;
							}
																				
							{
								int f2=aaaData[y][x][1];
								switch(aaaData[y][x][0])
								{
								case 1:
									switch(f2)
									{
									case 0:if(f==3)f=1;else if(f==5)f=7;else f=-1;break;
									case 1:if(f==4)f=2;else if(f==6)f=0;else f=-1;break;
									case 2:if(f==5)f=3;else if(f==7)f=1;else f=-1;break;
									case 3:if(f==6)f=4;else if(f==0)f=2;else f=-1;break;
									case 4:if(f==7)f=5;else if(f==1)f=3;else f=-1;break;
									case 5:if(f==0)f=6;else if(f==2)f=4;else f=-1;break;
									case 6:if(f==1)f=7;else if(f==3)f=5;else f=-1;break;
									case 7:if(f==2)f=0;else if(f==4)f=6;else f=-1;break;
									default:f=-1;break;		
									}
									break;
								case 2:
									if(f2<0||f2>=8){f=-1;break;}
									if(f==(f2+4)%8)f=(f2+1)%8;
									else if(f==(f2+5)%8)f=(f2+0)%8;
									else if(f==(f2+6)%8)f=(f2+7)%8;
									else if(f==(f2+3)%8)f=(f2+2)%8;
									else f=-1;
									break;
								default:
									// Hitting a source on the heading opposite its own fails the
									// attempt; any other hit just stops the beam.
									if(f==(f2+4)%8)return false;														
									f=-1;
									break;								
								}
							}							
							
							// Counts this piece; placing a target below resets n to -1.
							n++;
							if(m>0&&selectNow>0&&selectNow<100)
							{
								scratch3[0]=0;
								scratch3[1]=0;
								scratch3[2]=0;
								j=Rand(selectNow);
								x2=aaMake[j][0];
								y2=aaMake[j][1];
								j=aaaCheck[y2][x2][ML];
								if(j>0){
									aaEnd[cntEnd][0]=x2;
									aaEnd[cntEnd][1]=y2;
									aaEnd[cntEnd][2]=j+10;
									if(aaEnd[cntEnd][2]<=11)
										if(n>=2&&cntGrayPre==0&&m>1) {
											return false;
										}
									n=-1;
									aaaData[y2][x2][0]=aaEnd[cntEnd][2]+100;					
									cntEnd++;	
									if(cntEnd>C*2)
									{
										return false;
									}
								}							
							}
							
							// n starts at 0 and drops to -1 whenever the beam crosses or gets a
							// target, and reaching 2 fails the attempt.
							if(n>=2)return false;
						
							if(f<0)continue;
							
							// A bend starts a new leg: candidates reset, the leg count rises and
							// the empty-cell count moves to cntGrayPre.
							selectNow=0;
							m++;
							cntGrayPre=cntGray;
							cntGray=0;
						}
					}
					
					break;
				}
			}
			
			if(cntEnd<C)
			{
				return false;
			}
			
			// Removes each solution piece in turn from the solved board; some target must then
			// lose its requirement, so every piece is needed. y=100 leaves both loops and marks
			// success, and the board is restored before the next piece.
			CGV.CopyIntArray3(aaaData0, aaaData, H, W, 2);
			int k1;
			for(i=0;i<C;i++)
			{
				aaaData[aaHelp[i][1]][aaHelp[i][0]][0]=0;
				CheckLineSimple();
				for(n=0,y=0;y<H-1;y++)
				for(x=0;x<W;x++)
				if(aaaData[y][x][0]>=110)
				{
					if(aaaData[y][x][0]%10>aaaCheck[y][x][ML])
					{
						y=100;
						CGV.CopyIntArray3(aaaData, aaaData0, H, W, 2);
						break;
					}
					else n++;
				}
				if(y<100)
				{
					return false;
				}
			}
			
			// Restores the solution and retraces it, so aaaCheck holds the solved counts; then
			// pieces are cleared from the board, leaving them only in the tray.
			CGV.CopyIntArray3(aaaData, aaaData0, H, W, 2);
			CheckLineSimple();
			for(y=0;y<H-1;y++)
			for(x=0;x<W;x++)
			if(aaaData[y][x][0]>0&&aaaData[y][x][0]<=2)
				aaaData[y][x][0]=0;

			// Two selection-sort passes reorder the tray, swapping aaHelp along so aaHelp[i] stays
			// slot i's solution cell; the second orders by (heading+4)%8, so heading 4 (key 0)
			// comes before heading 3 (key 7).
			for(i=0;i<C-1;i++)
			{
				k1=i;
				for(j=i+1;j<C;j++)
				{
					if(aaaData[H-1][j][0]<aaaData[H-1][k1][0])k1=j;
				}
				if(k1!=i)
				{
					n=aaHelp[i][0];aaHelp[i][0]=aaHelp[k1][0];aaHelp[k1][0]=n;
					n=aaHelp[i][1];aaHelp[i][1]=aaHelp[k1][1];aaHelp[k1][1]=n;
					n=aaaData[H-1][i][0];aaaData[H-1][i][0]=aaaData[H-1][k1][0];aaaData[H-1][k1][0]=n;
					n=aaaData[H-1][i][1];aaaData[H-1][i][1]=aaaData[H-1][k1][1];aaaData[H-1][k1][1]=n;
				}
			}
			
			for(i=0;i<C-1;i++)
			{
				k1=i;
				for(j=i+1;j<C;j++)
				{
					if((aaaData[H-1][j][1]+4)%8<(aaaData[H-1][k1][1]+4)%8)k1=j;
				}
				if(k1!=i)
				{
					n=aaHelp[i][0];aaHelp[i][0]=aaHelp[k1][0];aaHelp[k1][0]=n;
					n=aaHelp[i][1];aaHelp[i][1]=aaHelp[k1][1];aaHelp[k1][1]=n;
					n=aaaData[H-1][i][0];aaaData[H-1][i][0]=aaaData[H-1][k1][0];aaaData[H-1][k1][0]=n;
					n=aaaData[H-1][i][1];aaaData[H-1][i][1]=aaaData[H-1][k1][1];aaaData[H-1][k1][1]=n;
				}
			}
			
			return true;
		}
		
		/**
		 * Traces every remaining light over aaaData, filling aaaCheck, each light's step and
		 * segment counts and the bend counts in aaBox. Returns false when a beam hits a source
		 * head-on, bends too often, or ends its last leg within two moves.
		 */
		public boolean CheckLineSimple()
		{
			CGV.FillArrayInt3(aaaCheck, 0, MY, MX, ML+3);
			
			int i,n,x,y,f,d,f2;
			
			// Bend counts are cleared at the C solution cells, the cells the caller reads them
			// from.
			for(i=0;i<C;i++)
				aaBox[aaHelp[i][1]*W+aaHelp[i][0]][1]=0;
				
			for(i=0;i<ML;i++)
			if(aaLight[i][0]>=0)
			{
				n=0;
				x=aaLight[i][0];
				y=aaLight[i][1];
				f=aaaData[y][x][1];

				aaLight[i][3]=0;
				aaLight[i][4]=1;
				while(f>=0)
				{
					if(aaaCheck[y][x][i]==0)aaaCheck[y][x][i]=aaLight[i][4];
					
					// Keeps the smallest segment*10+heading per cell, also replacing it for a beam
					// with fewer steps; segment 1 heading 4 stores 14.
					if(aaaCheck[y][x][ML+1]==0||aaaCheck[y][x][ML+1]>aaLight[i][4]*10+f||aaaCheck[y][x][ML+2]>aaLight[i][3])
					{
						aaaCheck[y][x][ML+1]=aaLight[i][4]*10+f;
						aaaCheck[y][x][ML+2]=aaLight[i][3];
					}
					
					// n counts moves since the last bend, including the one that leaves the board.
					n++;
					switch(f)
					{
				case 0:y--;break;
				case 1:x--;y--;break;
				case 2:x--;break;
				case 3:x--;y++;break;
				case 4:y++;break;
				case 5:x++;y++;break;
				case 6:x++;break;
				case 7:x++;y--;break;
					}
					
					// Leaving the board or reaching the tray row ends the trace.
					if(x<0||x>=W||y<0||y>=H-1)break;		
					aaLight[i][3]++;
					
					if((d=aaaData[y][x][0])==0||d>=100)
					{
						aaaCheck[y][x][ML]++;
						continue;
					}
																		
					f2=aaaData[y][x][1];
					switch(d)
					{
					case 1:
						switch(f2)
						{
						case 0:
							if(f==3)f=1;
							else if(f==5)f=7;
							else f=-1;
							break;
						case 1:
							if(f==4)f=2;
							else if(f==6)f=0;
							else f=-1;
							break;
						case 2:
							if(f==5)f=3;
							else if(f==7)f=1;
							else f=-1;
							break;
						case 3:
							if(f==6)f=4;
							else if(f==0)f=2;
							else f=-1;
							break;
						case 4:
							if(f==7)f=5;
							else if(f==1)f=3;
							else f=-1;
							break;
						case 5:
							if(f==0)f=6;
							else if(f==2)f=4;
							else f=-1;
							break;
						case 6:
							if(f==1)f=7;
							else if(f==3)f=5;
							else f=-1;
							break;
						case 7:
							if(f==2)f=0;
							else if(f==4)f=6;
							else f=-1;
							break;
						default:
							f=-1;
							break;			
						}
						break;	
					case 2:
						if(f2<0||f2>=8){f=-1;break;}
						if(f==(f2+4)%8)f=(f2+1)%8;
						else if(f==(f2+5)%8)f=(f2+0)%8;
						else if(f==(f2+6)%8)f=(f2+7)%8;
						else if(f==(f2+3)%8)f=(f2+2)%8;
						else f=-1;
						break;
					default:
						if(f==(f2+4)%8)return false;														
						f=-1;
						break;								
					}							

					// A bend resets n, adds a segment and counts the bend at this cell.
					if(f>=0)
					{
						n=0;
						aaLight[i][4]++;
						aaBox[W*y+x][1]++;

						// The limit is C/2+1+C%2: for C=4 it is 3, allowing one bend per beam, and
						// for C=5 it is 4, allowing two.
						if(aaLight[i][4]>=C/2+1+C%2)return false;
						
					}					
				}
				
				// A last leg of two moves or fewer rejects the layout.
				if(n<=2)return false;
			}
			
			return true;
		}
		
	}
	
	
}
