/*
 * Runs a grid puzzle in which the player drags coloured tiles from a palette row onto a board. A
 * dropped tile takes its cell and grows straight lines up, left, down and right until each line
 * meets a non-empty cell. CreateGameData sizes the level from the selected mode and level, has the
 * inner CGameData005 generate a seeded layout and solution, and places the widgets. OnMessage
 * handles press, drag and release on the shared grid aaData, and UpdateData turns that grid into
 * bitmaps after each change. SaveData and LoadData keep an undo history, and the help button swaps
 * a solution view into aaData while aaData2 holds the player's board. CreateRuleData and PaintRule
 * replay the same growth on a smaller grid with a fixed seed.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0005 extends CGameMainBase {
	/**
	 * The board is MX columns by MY-1 rows, and row MY-1 is the palette row with up to MC colour
	 * tiles, so every MY by MX grid here keeps its last row for the palette.
	 */
	int MX=10,MY=12,MC=8;
	/**
	 * Generator holding the current level's size W, H, C and its solution grid; CreateGameData
	 * seeds it per level.
	 */
	CGameData005 m_cData=new CGameData005();
	//
	CUiPic[][] m_aaPicBox=new CUiPic[MY][MX];
	/**
	 * Translucent backing behind each palette slot; only the first C slots are shown.
	 */
	CUiPic[] m_aPicBoxLastBack=new CUiPic[MX];
	CUiPic[][] m_aaPicArrow=new CUiPic[MY][MX];
	/**
	 * aaData is the live board, aaData0 the empty starting board, and aaData2 the copy restored on
	 * each drag step and when help closes. Cell codes are -2 for outside or hole, -1 for empty,
	 * 0-9 for a tile centre of that colour, 10-19 for a line not yet fixed, and 20 and up for a
	 * fixed line; the colour is the value mod 10.
	 */
	int[][] aaData,aaData0,aaData2;
	/**
	 * Undo snapshots are indexed by nowSave % 100, and minSave is the oldest index LoadData may
	 * return to; nowSave also equals the number of tiles placed, which is the colour index of the
	 * next tile.
	 */
	int[][][] aaaSave;
	/**
	 * cntPaintRule holds the block count of the rule demo, set in CreateRuleData.
	 */
	int nowSave, minSave, cntPaintRule;
	/**
	 * picSelect follows the pointer during a drag, showing the colour being placed under a
	 * translucent star.
	 */
	CUiPic picSelect,picSelectArrow;
	//
	CUiEffect[] aEffFocus; 	//2
	/**
	 * Indexed 20+colour for 60-pixel palette tiles (28 is the star), 29 for the red empty-cell
	 * mark and 30+colour for 48-pixel board tiles (38 is the star); the lower slots stay null.
	 */
	Bitmap[] aBmpBox;       
	Bitmap[] m_aBmpSquareBack;	//上面，左上左右式，中左三方式，下右左和，左上一方式，全格
	int space;
	/**
	 * DrawHole draws the board backdrop at 40 pixels per cell; picBackHole shows it scaled by 1.2,
	 * which gives the 48-pixel space pitch.
	 */
	Bitmap bmpHoleBack;
	CUiPic picBackHole;
	//help
	CTimeHW ctimeHelp0;
	/**
	 * Each row is a 3x3 neighbourhood read left to right and top to bottom. Its digits equal the
	 * name suffix of the m_aBmpSquareBack bitmap at the same index, and DrawHole picks the first
	 * row that matches a quadrant's pattern.
	 */
	int[][] aaHoldCheck;
	int m_timePlayPre;
	boolean isGoodEnd;
	Point ptDown,ptSpace;
	/**
	 * aaSelect[0] holds the x,y of the dragged palette slot and aaSelect[1] the drop target;
	 * aaSelect[0][0] below 0 means no drag is in progress.
	 */
	int[][] aaSelect;
	/**
	 * -1 while help is closed; otherwise the help level captured when help was opened.
	 */
	int flagShowHelp;
	//rule
	int[][] aaPaintRuleData;
	int MYRule=6,MXRule=8,MCRule=5;
	CGameData005 cDataRule=new CGameData005();
	CUiEffect[][] aaEffBoxRule=new CUiEffect[MYRule][MXRule];
	CUiPic[] aPicBoxLastBackRule=new CUiPic[MXRule];
	CUiEffect[][] aaEffArrowRule=new CUiEffect[MYRule][MXRule];
	int[][] aaDataRule;
	Bitmap bmpHoleBackRule;
	CUiPic picBackHoleRule;
	public CGameMain0005()
	{
		super(R.drawable.back000,btnHelp,btnPre,1);
		aaData=new int[MY][MX];
		aaData0=new int[MY][MX];
		aaData2=new int[MY][MX];
		// Placements stop once the C palette slots are used, so nowSave stays at or below C and
		// within the MC+2 slots.
		aaaSave=new int[MC+2][MY][MX];
		picSelect=new CUiPic(-1);
		picSelectArrow=new CUiPic(R.drawable.square_60x60_star);
		aEffFocus=new CUiEffect[2];
		aBmpBox=new Bitmap[40];
		m_aBmpSquareBack=new Bitmap[21];
		space=48;
		bmpHoleBack=ImageHW.CreateBmp(space*MX, space*(MY-1));
		picBackHole=new CUiPic(-1);
		ctimeHelp0=new CTimeHW();
		// 3x3 patterns matching m_aBmpSquareBack, same index
		aaHoldCheck=new int[][]{
		new int[]{0,0,0,0,1,1,0,1,1},
		new int[]{0,0,0,1,1,0,1,1,0},
		new int[]{0,0,0,1,1,1,1,1,1},
		new int[]{0,0,1,1,1,1,1,1,1},
		new int[]{0,1,1,0,1,1,0,0,0},
		new int[]{0,1,1,0,1,1,0,1,1},
		new int[]{0,1,1,0,1,1,1,1,1},
		new int[]{0,1,1,1,1,1,1,1,1},
		new int[]{1,0,0,1,1,1,1,1,1},
		new int[]{1,1,0,1,1,0,0,0,0},
		new int[]{1,1,0,1,1,0,1,1,0},
		new int[]{1,1,0,1,1,0,1,1,1},
		new int[]{1,1,0,1,1,1,1,1,1},
		new int[]{1,1,1,0,1,1,0,1,1},
		new int[]{1,1,1,1,1,0,1,1,0},
		new int[]{1,1,1,1,1,1,0,0,0},
		new int[]{1,1,1,1,1,1,0,0,1},	
		new int[]{1,1,1,1,1,1,0,1,1},	
		new int[]{1,1,1,1,1,1,1,0,0},	
		new int[]{1,1,1,1,1,1,1,1,0},	
		new int[]{1,1,1,1,1,1,1,1,1},
		};
		m_timePlayPre=-1;
		isGoodEnd=false;
		ptDown=new Point();
		ptSpace=new Point();
		aaSelect=new int[2][3];
		flagShowHelp=0;
		aaPaintRuleData=new int[7][4];
		aaDataRule=new int[MYRule][MXRule];
		bmpHoleBackRule=ImageHW.CreateBmp(space*MXRule, space*(MYRule-1));
		picBackHoleRule=new CUiPic(-1);
		// ****************************************
		//big
		aBmpBox[0]=null;
		aBmpBox[20]=ImageHW.GetBmp(R.drawable.square_60x60_0);
		aBmpBox[21]=ImageHW.GetBmp(R.drawable.square_60x60_1);
		aBmpBox[22]=ImageHW.GetBmp(R.drawable.square_60x60_2);
		aBmpBox[23]=ImageHW.GetBmp(R.drawable.square_60x60_3);
		aBmpBox[24]=ImageHW.GetBmp(R.drawable.square_60x60_5);
		aBmpBox[25]=ImageHW.GetBmp(R.drawable.square_60x60_6);
		aBmpBox[26]=ImageHW.GetBmp(R.drawable.square_60x60_7);
		aBmpBox[27]=ImageHW.GetBmp(R.drawable.square_60x60_8);
		aBmpBox[28]=ImageHW.GetBmp(R.drawable.square_60x60_star);
		//small
		aBmpBox[29]=ImageHW.GetBmp(R.drawable.square_48x48_red);
		aBmpBox[30]=ImageHW.GetBmp(R.drawable.square_48x48_0);
		aBmpBox[31]=ImageHW.GetBmp(R.drawable.square_48x48_1);
		aBmpBox[32]=ImageHW.GetBmp(R.drawable.square_48x48_2);
		aBmpBox[33]=ImageHW.GetBmp(R.drawable.square_48x48_3);
		aBmpBox[34]=ImageHW.GetBmp(R.drawable.square_48x48_5);
		aBmpBox[35]=ImageHW.GetBmp(R.drawable.square_48x48_6);
		aBmpBox[36]=ImageHW.GetBmp(R.drawable.square_48x48_7);
		aBmpBox[37]=ImageHW.GetBmp(R.drawable.square_48x48_8);
		aBmpBox[38]=ImageHW.GetBmp(R.drawable.square_48x48_star);
		m_aBmpSquareBack[0]=ImageHW.GetBmp(R.drawable.square_hold_000011011);
		m_aBmpSquareBack[1]=ImageHW.GetBmp(R.drawable.square_hold_000110110);
		m_aBmpSquareBack[2]=ImageHW.GetBmp(R.drawable.square_hold_000111111);
		m_aBmpSquareBack[3]=ImageHW.GetBmp(R.drawable.square_hold_001111111);
		m_aBmpSquareBack[4]=ImageHW.GetBmp(R.drawable.square_hold_011011000);
		m_aBmpSquareBack[5]=ImageHW.GetBmp(R.drawable.square_hold_011011011);
		m_aBmpSquareBack[6]=ImageHW.GetBmp(R.drawable.square_hold_011011111);
		m_aBmpSquareBack[7]=ImageHW.GetBmp(R.drawable.square_hold_011111111);
		m_aBmpSquareBack[8]=ImageHW.GetBmp(R.drawable.square_hold_100111111);
		m_aBmpSquareBack[9]=ImageHW.GetBmp(R.drawable.square_hold_110110000);
		m_aBmpSquareBack[10]=ImageHW.GetBmp(R.drawable.square_hold_110110110);
		m_aBmpSquareBack[11]=ImageHW.GetBmp(R.drawable.square_hold_110110111);
		m_aBmpSquareBack[12]=ImageHW.GetBmp(R.drawable.square_hold_110111111);
		m_aBmpSquareBack[13]=ImageHW.GetBmp(R.drawable.square_hold_111011011);
		m_aBmpSquareBack[14]=ImageHW.GetBmp(R.drawable.square_hold_111110110);
		m_aBmpSquareBack[15]=ImageHW.GetBmp(R.drawable.square_hold_111111000);
		m_aBmpSquareBack[16]=ImageHW.GetBmp(R.drawable.square_hold_111111001);
		m_aBmpSquareBack[17]=ImageHW.GetBmp(R.drawable.square_hold_111111011);
		m_aBmpSquareBack[18]=ImageHW.GetBmp(R.drawable.square_hold_111111100);
		m_aBmpSquareBack[19]=ImageHW.GetBmp(R.drawable.square_hold_111111110);
		m_aBmpSquareBack[20]=ImageHW.GetBmp(R.drawable.square_hold_111111111);
		/****************************************/
		int i, j;
		// The backdrop bitmap uses 40-pixel cells, and a scale of 1.2 stretches them to the
		// 48-pixel pitch of the box pictures.
		picBackHole.fScaledX=1.2f;
		picBackHole.fScaledY=1.2f;
		picBackHole.m_bmpArea=bmpHoleBack;
		picBackHole.m_isActive=false;
		Add(picBackHole,0,0);
		for(i=0;i<MX;i++)
		{
			m_aPicBoxLastBack[i]=new CUiPic(R.drawable.square_60_023);
			m_aPicBoxLastBack[i].m_alpha=128;
			Add(m_aPicBoxLastBack[i],0,100);
		}
		for(j=0;j<MY;j++)
			for(i=0;i<MX;i++)
			{
				m_aaPicBox[j][i]=new CUiPic(R.drawable.square_1);
				Add(m_aaPicBox[j][i],0+space*i,85+space*j);
				// Board rows get the small star and the palette row the 60-pixel star, matching
				// the tile sizes UpdateData assigns.
				m_aaPicArrow[j][i]=new CUiPic((j<MY-1)?R.drawable.square_48x48_star:R.drawable.square_60x60_star);
				m_aaPicBox[j][i].Add(m_aaPicArrow[j][i],0,0);
			}
		for(j=0;j<2;j++)
		{
			aEffFocus[j]=new CUiEffect();
			Add(aEffFocus[j],0,0);
		}
		// Both focus frames extend 5 pixels past the tile on each side.
		aEffFocus[0].SetMove1(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select),-5,-5,-5,-5);
		aEffFocus[1].SetMove2(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select2),-5,-5,-5,-5,255,255,0,0,0.8f,0.8f,0.8f,0.8f);
		picSelect.m_alpha=128;
		picSelectArrow.m_alpha=128;
		Add(picSelect,100,100);
		picSelect.Add(picSelectArrow);
		/****************************************/
		picBackHoleRule.fScaledX=1.2f;
		picBackHoleRule.fScaledY=1.2f;
		picBackHoleRule.m_bmpArea=bmpHoleBackRule;
		picBackHoleRule.m_isActive=false;
		uiRule.Add(picBackHoleRule,0,0);
		for(i=0;i<MXRule;i++)
		{
			aPicBoxLastBackRule[i]=new CUiPic(R.drawable.square_60_023);
			aPicBoxLastBackRule[i].m_alpha=128;
			uiRule.Add(aPicBoxLastBackRule[i],0,100);
		}
		for(j=0;j<MYRule;j++)
			for(i=0;i<MXRule;i++)
			{
				aaEffBoxRule[j][i]=new CUiEffect();
				uiRule.Add(aaEffBoxRule[j][i],0+space*i,0+space*j);
				aaEffArrowRule[j][i]=new CUiEffect();
				aaEffBoxRule[j][i].Add(aaEffArrowRule[j][i],0,0);
			}
	}
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		CGameMain.modeWin=24;
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		picSelect.m_isShow=false;
		int i, j;
		int lv=CGV.levelSelect;
		// The seed is fixed per mode and level, so the same level always generates the same
		// puzzle; for example, mode 2 level 37 seeds 20000037.
		m_cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		// Default colour count is 4+mode for modes 0-3 and 8 beyond; mode 0 overrides it below.
		int c=(CGV.modeSelect<4)?4+CGV.modeSelect:8;
		int w=0, h=0;
		// Width and height step up at level thresholds. For example, mode 0 level 3 gives c=3,
		// w=4, h=6; mode 0 level 10 gives c=4, w=4, h=6; mode 1 level 100 gives c=5, w=7, h=8.
		switch(CGV.modeSelect)
		{
		case 0:
			if(CGV.levelSelect<90)
			{
				c=4;
				if(CGV.levelSelect<5) c=3;
				if(CGV.levelSelect<30) w=MX-5+CGV.modeSelect-1;
				else w=MX-5+CGV.modeSelect;
				if(CGV.levelSelect<60) h=MY-5+CGV.modeSelect-1;
				else h=MY-5+CGV.modeSelect;
			}
			else
			{
				c=4;
				w=MX-4+CGV.modeSelect;
				if(CGV.levelSelect<120) h=MY-4+CGV.modeSelect-1;
				else h=MY-4+CGV.modeSelect;
			}
			break;
		case 1:
			if(CGV.levelSelect<90) w=MX-4+CGV.modeSelect-1;
			else w=MX-4+CGV.modeSelect;
			if(CGV.levelSelect<150) h=MY-4+CGV.modeSelect-1;
			else h=MY-4+CGV.modeSelect;
			break;
		case 2:
			if(CGV.levelSelect<150) w=MX-4+CGV.modeSelect-1;
			else w=MX-4+CGV.modeSelect;
			if(CGV.levelSelect<300) h=MY-4+CGV.modeSelect-1;
			else h=MY-4+CGV.modeSelect;
			break;
		case 3:
			if(CGV.levelSelect<450)
			{
				if(CGV.levelSelect<150) w=MX-4+CGV.modeSelect-1;
				else w=MX-4+CGV.modeSelect;
				if(CGV.levelSelect<300) h=MY-4+CGV.modeSelect-1;
				else h=MY-4+CGV.modeSelect;
			}
			else{
				w=MX;
				if(CGV.levelSelect<600) h=MY-4+CGV.modeSelect;
				else h=MY;
			}
			break;
		default:
			w=MX;
			h=MY;
			break;				
		}
		//data
		m_cData.GetData(w,h,c);
		Point ptLT=new Point();
		// Centres the board above the palette; for example, W=6, H=7 gives x=(10-6)*48/2=96 and
		// y=(11-7)*48/2+75=171.
		ptLT.set((MX-m_cData.W)*space/2, (MY-1-m_cData.H)*space/2+75);
		SetChildPos(picBackHole,ptLT.x,ptLT.y);
		//
		for(j=0;j<MY-1;j++)
			for(i=0;i<MX;i++)
			{
				m_aaPicBox[j][i].m_alpha=255;
				m_aaPicArrow[j][i].m_isShow=false;
				// Holes and cells beyond W or H get no bitmap and are disabled, and their position
				// is left as it was.
				if(m_cData.aaData[j][i]==-2)
				{
					aaData0[j][i]=-2;
					aaData[j][i]=-2;
					m_aaPicBox[j][i].m_bmpArea=null;
					m_aaPicBox[j][i].SetEnable(false);
				}
				else
				{
					aaData0[j][i]=-1;
					aaData[j][i]=-1;
					SetChildPos(m_aaPicBox[j][i],ptLT.x+space*i,ptLT.y+space*j);
					m_aaPicBox[j][i].SetEnable(true);
				}
			}
		// Spreads C 60-pixel tiles across 480 pixels with equal gaps; for example, C=4 gives a gap
		// of (480-240)/5=48 and slots at x=48, 156, 264, 372.
		int n=(480-m_cData.C*60)/(m_cData.C+1);
		ptLT.set(n,640);
		j=MY-1;
		for(i=0;i<MX;i++)
		{
			m_aaPicBox[j][i].m_alpha=255;
			m_aaPicArrow[j][i].m_isShow=false;
			if(i<m_cData.C)
			{
				aaData0[j][i]=0;
				aaData[j][i]=0;
				m_aPicBoxLastBack[i].m_isShow=true;
				SetChildPos(m_aPicBoxLastBack[i],ptLT.x+(n+60)*i,ptLT.y);
				SetChildPos(m_aaPicBox[j][i],ptLT.x+(n+60)*i,ptLT.y);
			}
			else
			{
				aaData0[j][i]=-2;
				aaData[j][i]=-2;
				m_aaPicBox[j][i].m_bmpArea=null;
				m_aPicBoxLastBack[i].m_isShow=false;
			}
		}

		DrawHole(bmpHoleBack,aaData,m_cData.W,m_cData.H);
		// Help levels allowed: 2 in mode 4, otherwise C/2 (for example, 2 for C=5).
		btnHelp.SetMaxHelp((CGV.modeSelect==4)?2:m_cData.C/2, 0);
		UpdateData();
		// Starting at -1 lets the first SaveData store the empty board in slot 0 and make nowSave
		// 0, which is the first colour.
		nowSave=-1;
		minSave=0;
		aaSelect[0][0]=-1;
		picSelect.m_isShow=false;
		SaveData();
		flagShowHelp=-1;
	}
	/**
	 * Renders the outline of the playable region into bmpHole: each in-region cell is split into
	 * four 20-pixel quadrants, and each quadrant gets the border bitmap that matches its
	 * neighbourhood.
	 */
	public void DrawHole(Bitmap bmpHole,int[][] aa,int w,int h)
	{
		ImageHW.isStopCopyPixels=true;
		// Clears the previous backdrop so cells now outside the region leave no trace.
		ImageHW.FillBmpUseDst(bmpHole, 0);
//		 0 1 2
//		 3 4 5
//		 6 7 8
		int[][] quads=new int[][]{
				/*0*/new int[]{0,0,0,0,1,0,0,0,0},
				/*1*/new int[]{0,0,0,0,1,0,0,0,0},
				/*2*/new int[]{0,0,0,0,1,0,0,0,0},
				/*3*/new int[]{0,0,0,0,1,0,0,0,0},
		};
		//
		for(int j=0;j<h;j++)
			for(int i=0;i<w;i++)
			{
				// Outside cells draw nothing. For the others, quads[k] covers quadrant k (0
				// top-left, 1 top-right, 2 bottom-left, 3 bottom-right); its centre and the
				// positions inside the same cell are always 1.
				if(aa[j][i]==-2) continue;	//out
				//
				quads[0][5]=1;
				quads[0][7]=1;
				quads[0][8]=1;
				quads[1][3]=1;
				quads[1][6]=1;
				quads[1][7]=1;
				quads[2][1]=1;
				quads[2][2]=1;
				quads[2][5]=1;
				quads[3][0]=1;
				quads[3][1]=1;
				quads[3][3]=1;
				//
				if(i-1>=0&&j-1>=0&&aa[j-1][i-1]>=-1) quads[0][0]=1;
				else quads[0][0]=0;
				// A neighbour counts as filled when its value is -1 or more. The cell above fills
				// positions 1 and 2 of quadrant 0 and positions 0 and 1 of quadrant 1, and the
				// other sides map the same way.
				if(j-1>=0&&aa[j-1][i]>=-1) quads[0][1]=quads[0][2]=quads[1][0]=quads[1][1]=1;
				else quads[0][1]=quads[0][2]=quads[1][0]=quads[1][1]=0;
				if(i+1<w&&j-1>=0&&aa[j-1][i+1]>=-1) quads[1][2]=1;
				else quads[1][2]=0;
				if(i-1>=0&&aa[j][i-1]>=-1) quads[0][3]=quads[0][6]=quads[2][0]=quads[2][3]=1;
				else quads[0][3]=quads[0][6]=quads[2][0]=quads[2][3]=0;
				if(i+1<w&&aa[j][i+1]>=-1) quads[1][5]=quads[1][8]=quads[3][2]=quads[3][5]=1;
				else quads[1][5]=quads[1][8]=quads[3][2]=quads[3][5]=0;
				if(i-1>=0&&j+1<h&&aa[j+1][i-1]>=-1) quads[2][6]=1;
				else quads[2][6]=0;
				if(j+1<h&&aa[j+1][i]>=-1) quads[2][7]=quads[2][8]=quads[3][6]=quads[3][7]=1;
				else quads[2][7]=quads[2][8]=quads[3][6]=quads[3][7]=0;
				if(i+1<w&&j+1<h&&aa[j+1][i+1]>=-1) quads[3][8]=1;
				else quads[3][8]=0;
				//
				if(quads[0][1]==0&&quads[0][3]==0&&quads[0][0]==1) quads[0][0]=0;
				// A diagonal counts only if one of its two orthogonal neighbours is filled. For
				// example, a lone up-left cell with the cells above and to the left empty still
				// leaves quadrant 0 as 000011011, index 0.
				if(quads[1][1]==0&&quads[1][5]==0&&quads[1][2]==1) quads[1][2]=0;
				if(quads[2][3]==0&&quads[2][7]==0&&quads[2][6]==1) quads[2][6]=0;
				if(quads[3][5]==0&&quads[3][7]==0&&quads[3][8]==1) quads[3][8]=0;
				//
				for(int k=0;k<4;k++)
				{
					int l;
					// The first matching table row wins; with no match, l reaches the table length
					// and that quadrant draws nothing.
					for(l=0;l<m_aBmpSquareBack.length;l++)
					{
						int j0;
						for(j0=0;j0<9;j0++)
						{
							if(quads[k][j0]!=aaHoldCheck[l][j0]) break;
						}
						if(j0==9) break;
					}
					if(l<m_aBmpSquareBack.length)
					{
						// Pixel offset is 40 per cell plus 20 per half; for example, cell (2,1)
						// quadrant 3 draws at (100, 60).
						ImageHW.DrawBmp(m_aBmpSquareBack[l], bmpHole, 0+i*40+(k%2)*20, 0+j*40+(k/2)*20);
					}
				}				
			}
		ImageHW.EndStopCopyPixelsDst(bmpHole);
	}
	/**
	 * Advances nowSave, stores aaData in slot nowSave%100, keeps minSave within 99 of nowSave, and
	 * sets btnPre to flag 2 when no earlier snapshot exists.
	 */
	public void SaveData()
	{
		nowSave++;
		if(minSave<nowSave-99) minSave=nowSave-99;
		int n=nowSave%100;
		CGV.CopyIntArray2(aaaSave[n], aaData, MY, MX);
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	/**
	 * Clamps n to minSave; for example, undo at nowSave 0 reloads slot 0, the empty board. Redraws
	 * through UpdateData.
	 */
	public void LoadData(int n)
	{
		if(n<minSave) n=minSave;
		nowSave=n;
		CGV.CopyIntArray2(aaData, aaaSave[n%100], MY, MX);
		btnPre.SetFlag((nowSave==minSave)?2:0);
		UpdateData();
	}
	/**
	 * The first loop covers only the W by H board. Negative cells show nothing, fixed cells are
	 * opaque, unfixed lines are half transparent, and centres below 10 get their star overlay.
	 */
	public void UpdateData()
	{
		int i,j,n;
		for(j=0;j<m_cData.H;j++)
			for(i=0;i<m_cData.W;i++)
			{
				n=aaData[j][i];
				if(n<0)
				{
					m_aaPicBox[j][i].m_bmpArea=null;
					m_aaPicArrow[j][i].m_isShow=false;
				}
				else if(n>=20)
				{// fix
					m_aaPicBox[j][i].m_alpha=255;
					m_aaPicBox[j][i].m_bmpArea=(j<MY-1)?aBmpBox[30+n%10]:aBmpBox[20+n%10];
					m_aaPicArrow[j][i].m_isShow=false;
				}
				else if(n>=10)
				{// grown, not fixed yet
					m_aaPicBox[j][i].m_alpha=128;
					m_aaPicBox[j][i].m_bmpArea=(j<MY-1)?aBmpBox[30+n%10]:aBmpBox[20+n%10];
					m_aaPicArrow[j][i].m_isShow=false;
				}
				else
				{// can move
					m_aaPicBox[j][i].m_alpha=255;
					m_aaPicBox[j][i].m_bmpArea=(j<MY-1)?aBmpBox[30+n]:aBmpBox[20+n];
					m_aaPicArrow[j][i].m_isShow=true;
				}
			}
		// Palette slot -1 has been used; any other value selects the big tile of that colour
		// index.
		for(i=0;i<m_cData.C;i++)
		{
			if(aaData[MY-1][i]<0)
			{
				m_aaPicBox[MY-1][i].m_bmpArea=null;
				m_aaPicArrow[MY-1][i].m_isShow=false;
			}
			else
			{
				m_aaPicBox[MY-1][i].m_bmpArea=aBmpBox[20+aaData[MY-1][i]];
				m_aaPicArrow[MY-1][i].m_isShow=true;
			}
		}
	}
	public void UpdateFlag()
	{
		// Runs once per flag change: it applies the entry action and restarts m_ctimeFlag with
		// that state's duration.
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
			case 1:
				// State 1 waits 100 timer units, after which Timer moves to play state 100.
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
				break;
			case 10000:
				// No empty cell is left: hands 9999 to CGameMain.m_flagNext after the timer
				// restarts.
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				break;
			case 20000:
				// Colours ran out with cells still empty: marks each remaining empty cell red
				// before handing 19999 to CGameMain.
				for(int j=0;j<m_cData.H;j++)
					for(int i=0;i<m_cData.W;i++)
						if(aaData[j][i]==-1)
						{
							m_aaPicBox[j][i].m_alpha=255;
							m_aaPicBox[j][i].m_bmpArea=aBmpBox[29];
						}
				m_timeFlag=100;
				CGameMain.m_flagNext=19999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Acts only when no flag change is pending and the flag timer reads exactly its set duration.
	 */
	public void Timer()
	{
		if(m_flagMain!=m_flagNext) return;
		int timeNow=m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag) return;
		switch(m_flagMain)
		{
		case 1:
			m_flagNext=100;
			break;
		}
	}
	/**
	 * Rebuilds aaData for the help view, or restores the player's board when help is closed, and
	 * then redraws.
	 */
	public void SetHelp()
	{
		int x=0,y=0;
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		picSelect.m_isShow=false;
		if(btnHelp.isShowHelp)
		{// show
			// Starts from the empty board with every palette slot holding colour 0.
			CGV.CopyIntArray2(aaData, aaData0, m_cData.H, m_cData.W);
			CGV.SetArray(aaData[MY-1], m_cData.C, 0);
			if(btnHelp.m_nowHelp==0)
			{// special show
				// Help level 0 places random tiles in colour order, and OnPaint calls this again
				// each time the 333-unit timer expires, so a new random fill appears each time.
				ctimeHelp0.Set(0, 333);
				int i, n=0;
				for(i=0;i<m_cData.C;i++)
				{
					// Makes up to W*H random picks for an empty cell; if none is found, placing
					// stops early.
					for(n=0;n<m_cData.W*m_cData.H;n++)
					{
						x=m_cData.Rand(m_cData.W);
						y=m_cData.Rand(m_cData.H);
						if(aaData[y][x]==-1) break;
					}
					if(n>=m_cData.W*m_cData.H) break;
					m_cData.GrowData(aaData, x, y, i);
					aaData[MY-1][i]=-1;
				}
			}
			else
			{// normal show
				for(y=0;y<m_cData.H;y++)
					for(x=0;x<m_cData.W;x++)
					{
						// Reveals the solution for colours below m_nowHelp. For example, level 2
						// shows colours 0 and 1, with centres kept and line cells turned into
						// 10+colour so they draw half transparent.
						if(m_cData.aaData[y][x]==-2||m_cData.aaData[y][x]%10>=btnHelp.m_nowHelp) continue;
						aaData[y][x]=(m_cData.aaData[y][x]<10)? m_cData.aaData[y][x]:10+m_cData.aaData[y][x]%10;
					}
				// Slots 0 to m_nowHelp-1 are shown as used.
				for(int i=0;i<btnHelp.m_nowHelp;i++)
					aaData[MY-1][i]=-1;
			}
		}
		else
		{// close
			// Closing copies back the full grid saved when help opened.
			for(y=0;y<MY;y++)
				for(x=0;x<MX;x++)
					aaData[y][x]=aaData2[y][x];
		}
		UpdateData();
	}
	@Override
	public void OnPaint(Point pt)
	{
		// While dragging, the focus frames follow the source slot and the target cell, and the
		// second frame stays hidden until a board target differs from the source.
		if(aaSelect[0][0]>=0)
		{
			aEffFocus[0].m_isShow=true;
			if(aaSelect[0][0]==aaSelect[1][0]&&aaSelect[0][1]==aaSelect[1][1])
			{
				aEffFocus[1].m_isShow=false;
			}
			else aEffFocus[1].m_isShow=true;
			aEffFocus[0].m_ptPos.set(m_aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x, m_aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(m_aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x, m_aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y);
			// ptSpace is the grab offset from the press, so the tile keeps its place under the
			// pointer.
			picSelect.m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
		}
		else
		{
			if(aEffFocus[0].m_isShow)
			{
				aEffFocus[0].m_isShow=false;
				aEffFocus[1].m_isShow=false;
				picSelect.m_isShow=false;
			}
		}
		// Only help level 0 sets flagShowHelp to 0, so only the random fill is refreshed here.
		if(btnHelp.isShowHelp&&flagShowHelp==0)
		{
			if(ctimeHelp0.Get()==ctimeHelp0.GetSetTime())
			{
				SetHelp();
			}
		}
		// Timer runs before UpdateFlag, so a flag set by Timer is applied in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
		
	}
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2)
	{
		// Input is ignored until the base sets m_flagMain above 0. The branches are checked in
		// order: undo, open help, close help, then dragging.
		if(m_flagMain>0)
		{
			super.OnMessage(pt,message,p1,p2);
			//
			if(CGV.IsMouseUp(btnPre))
			{
				// Undo steps back one placement, cancels any drag and returns to play state 100
				// even from the end states.
				LoadData(nowSave-1);
				aaSelect[0][0]=-1;
				aEffFocus[0].m_isShow=false;
				aEffFocus[1].m_isShow=false;
				picSelect.m_isShow=false;
				m_flagMain=100;
				m_flagNext=100;
				CGameMain.SetFlag100();
			}else if(m_flagMain==100&&flagShowHelp==-1&&btnHelp.isShowHelp)
			{
				// Opens help: stores the help level, saves the full player grid in aaData2 and
				// starts from the empty board.
				flagShowHelp=btnHelp.m_nowHelp;
				CGV.CopyIntArray2(aaData2,aaData, MY, MX);	//crossSave
				CGV.CopyIntArray2(aaData, aaData0, MY, MX);
				SetHelp();
			}
			else if(flagShowHelp>=0&&(!btnHelp.isShowHelp||message==-1))
			{
				// Closes help when the button is off or the pointer is released, restoring the
				// saved grid.
				flagShowHelp=-1;
				CGV.CopyIntArray2(aaData, aaData2, MY, MX);
				UpdateData();
			}
			else if(m_flagMain==100&&!btnHelp.isShowHelp)
			{
				int x=-1,y=-1, i, j;
				/****************************************/
				if(message==2&&aaSelect[0][0]<0)
				{// down, select block
					// Press: only unused palette slots (value 0 or more) can be picked, each
					// hit-tested as a 60-pixel square.
					j=MY-1;
					for(i=0;i<m_cData.C;i++)
					{
						if(aaData[j][i]<0) continue;
						if(CGV.IsInRect2(pt.x, pt.y, m_aaPicBox[j][i].m_ptPos.x, m_aaPicBox[j][i].m_ptPos.y, 60, 60))
						{
							x=i; y=j;
							// Offset from the tile's corner to the press point, used to track the
							// dragged tile's position.
							ptDown.set(CGV.msgPt.x-m_aaPicBox[y][x].m_ptPos.x, CGV.msgPt.y-m_aaPicBox[y][x].m_ptPos.y);
							j=MY;	//break
							break;
						}
					}
				}
				else if(message==1&&aaSelect[0][0]>=0)
				{// move, select target
					Point ptCheck=new Point();
					// ptCheck is the dragged tile's corner, and +30 below tests its centre against
					// each 48-pixel board cell.
					ptCheck.set(CGV.msgPt.x-ptDown.x,CGV.msgPt.y-ptDown.y);
					for(j=0;j<m_cData.H;j++)
					{
						for(i=0;i<m_cData.W;i++)
						{
							// Targets are empty cells or cells of the current preview (10-19), so
							// the pointer can stay on a line that was just grown.
							if(!(aaData[j][i]==-1||(aaData[j][i]>=10&&aaData[j][i]<20))) continue;
							if(CGV.IsInRect2(ptCheck.x+30, ptCheck.y+30, m_aaPicBox[j][i].m_ptPos.x, m_aaPicBox[j][i].m_ptPos.y, space, space))
							{
								x=i; y=j;
								// Setting j past the range also ends the outer row loop.
								j=MY;	//break
								break;
							}
						}
					}
				}
				if(x>=0)
				{
					if(message==2)
					{// select
						aaSelect[0][0]=x;
						aaSelect[0][1]=y;
						aaSelect[1][0]=x;
						aaSelect[1][1]=y;
						// Marks the slot used for the length of the drag; the snapshot below
						// covers only board rows, so the palette row keeps this -1.
						aaData[y][x]=-1;
						// Snapshot of the board before the preview that each move and the release
						// restore.
						CGV.CopyIntArray2(aaData2, aaData, m_cData.H, m_cData.W);
						// The tile shown is colour nowSave, so colours are always placed in order
						// 0, 1, 2 regardless of which slot is picked.
						picSelect.m_bmpArea=aBmpBox[20+nowSave];
						picSelect.m_isShow=true;
						ptSpace.set(CGV.msgPt.x-m_aaPicBox[y][x].m_ptPos.x, CGV.msgPt.y-m_aaPicBox[y][x].m_ptPos.y);
						UpdateData();
					}
					else if(message==1)
					{// change fix
						aaSelect[1][0]=x;
						aaSelect[1][1]=y;
						// aaSelect[1] starts equal to the palette source, and board targets never
						// lie on the palette row, so equality means no target yet. Leaving every
						// candidate keeps the last target, and a release then places there.
						if(aaSelect[0][0]!=aaSelect[1][0]||aaSelect[0][1]!=aaSelect[1][1])
						{
							CGV.CopyIntArray2(aaData, aaData2, m_cData.H, m_cData.W);	//from crossSave
							m_cData.GrowData(aaData,aaSelect[1][0],aaSelect[1][1],nowSave);
							UpdateData();
						}
					}
				}
				if(message==-1&&aaSelect[0][0]>=0)
				{// up
					// Release: drops the preview and, if a target was reached, grows the tile
					// there for real.
					CGV.CopyIntArray2(aaData, aaData2, m_cData.H, m_cData.W);	//from crossSave
					if(!(aaSelect[0][0]==aaSelect[1][0]&&aaSelect[0][1]==aaSelect[1][1]))
					{// visible move
						// fix
						m_cData.GrowData(aaData,aaSelect[1][0],aaSelect[1][1],nowSave);
						// Counts the cells still empty and fixes every line cell (for example, 13
						// becomes 23); centres below 10 keep their value.
						int n=0;
						for(j=0;j<m_cData.H;j++)
							for(i=0;i<m_cData.W;i++)
							{
								if(aaData[j][i]==-1) n++;	//not finish yet
								if(aaData[j][i]>=10) aaData[j][i]=aaData[j][i]%10+20;
							}
						// With no empty cell left state 10000 follows; if this tile used the last
						// colour and empty cells remain, state 20000.
						if(n==0) m_flagNext=10000;
						else if(n>0&&nowSave+1==m_cData.C) m_flagNext=20000;//fin, hold status
						// Remaining slots move on to the next colour index before SaveData
						// advances nowSave to match.
						for(i=0;i<m_cData.C;i++)
							if(aaData[MY-1][i]>=0) aaData[MY-1][i]=nowSave+1;
						SaveData();
					}
					else
					{// nothing
						// No target reached: the slot gets the current colour back and nothing is
						// saved.
						aaData[aaSelect[0][1]][aaSelect[0][0]]=nowSave;
					}
					UpdateData();
					//
					aaSelect[0][0]=-1;
					aEffFocus[0].m_isShow=false;
					aEffFocus[1].m_isShow=false;
					picSelect.m_isShow=false;
				}
			}
		}
	}
	@Override
	void FailToGame()
	{
		// Steps back past the last placement; for example, with C=4 after the fourth tile nowSave
		// is 4, so the board with three tiles is restored.
		LoadData(nowSave-1);
		super.FailToGame();
	}
	// ****************************************
	public class CGameData005 extends RandHW
	{
		/**
		 * Actual width, height and colour count after GetData's adjustments.
		 */
		int W,H,C;
		int[][] aaData;
		/**
		 * aaaDataS[k] holds the grid after k+1 blocks were accepted, so _GetData can step back one
		 * block.
		 */
		int[][][] aaaDataS;
		/**
		 * Grows with the attempt count and loosens the final neighbour check.
		 */
		int flagTooSlow;
		int[][] aaData2;
		int[] aCheck;
		/**
		 * Row per block: [0],[1] are the centre x,y, [2] the line cell count, and [3..10] the x,y
		 * of the cell just past the up, left, down and right lines. After the connectivity checks,
		 * [3+j] is reused as a flag for touching colour j.
		 */
		int[][] aaBox;
		int[] runLength;
		int[] runPick;
		public CGameData005()
		{
			aaData=new int[MY][MX];
			aaaDataS=new int[MC][MY][MX];
			aaData2=new int[MY][MX];
			aCheck=new int[MC];
			aaBox=new int[MC][MC+3];
			runLength=new int[4];
			runPick=new int[4];
		}
		/**
		 * Retries _GetData until it succeeds, clamping the requested size to the grid and the
		 * colour count to MC.
		 */
		public void GetData(int w,int h,int c)
		{
			if(w>MX) w=MX;
			if(h>MY-1) h=MY-1;
			if(c>MC) c=MC;
			// Floors of about half the request; for example, w=8 cannot drop below 5.
			int w0=w/2+1;
			int h0=h/2+1;
			int cntColor0=c/2+1;
			int i=0, n=0;
			do
			{
				i++;
				// Every 200 failed attempts one value shrinks in turn: attempt 200 lowers h, 400
				// lowers w, 600 lowers c, 800 lowers h again.
				if(i%200==0)
				{// too diff, so change
					n=i/200;
					if(n%3==1) h--;
					else if(n%3==2) w--;
					else c--;
				}
				if(w<w0) w=w0;
				if(h<h0) h=h0;
				if(c<cntColor0) c=cntColor0;
				W=w;
				H=h;
				C=c;
				// For example, attempt 35 gives 3, so up to three blocks may touch fewer than
				// three colours.
				flagTooSlow=i/10;
			}
			while(!_GetData());
		}
		/**
		 * Places C blocks at random, then extends their lines and checks that the region is
		 * connected, that each border row and column is touched, and that growing the blocks in
		 * index order fills every cell. Returns false to request a new attempt.
		 */
		public boolean _GetData()
		{
			int i, j, k, l, n, m=0, x=0, y=0, num, cntTry;
			for(j=0;j<MY-1;j++)
				for(i=0;i<MX;i++)
				{
					aaData[j][i]=(j<H&&i<W)? -1:-2;	//out
				}
			cntTry=0;
			num=0;	//0~C
			CGV.SetArray(aCheck, C, 0);
			while(num<C)
			{
				cntTry++;
				// Each loop pass uses one try, and W*H tries in total end the attempt.
				if(cntTry>=W*H) return false;
				for(m=0;m<W*H;)
				{
					m++;
					x=Rand(W);
					y=Rand(H);
					if(aaData[y][x]==-1) break;
				}
				// No empty cell found: removes the last block by restoring the previous snapshot,
				// or the blank board when none remain.
				if(m>=W*H)
				{// None order, backward
					num--;
					if(num==0)
					{
						for(j=0;j<MY-1;j++)
							for(i=0;i<MX;i++)
								aaData[j][i]=(j<H&&i<W)? -1:-2;	//out
					}
					else CGV.CopyIntArray2(aaData, aaaDataS[num-1], H, W);
				}
				// free run length in each of the 4 directions
				runLength[0]=0;
				// Counts consecutive empty cells up (0), left (1), down (2) and right (3) from the
				// picked cell.
				for(i=y-1;i>=0;i--)
				{
					if(aaData[i][x]!=-1) break;
					runLength[0]++;
				}
				runLength[1]=0;
				for(i=x-1;i>=0;i--)
				{
					if(aaData[y][i]!=-1) break;
					runLength[1]++;
				}
				runLength[2]=0;
				for(i=y+1;i<H;i++)
				{
					if(aaData[i][x]!=-1) break;
					runLength[2]++;
				}
				runLength[3]=0;
				for(i=x+1;i<W;i++)
				{
					if(aaData[y][i]!=-1) break;
					runLength[3]++;
				}
				// For example, lengths 2,0,1,0 have no horizontal run and are skipped.
				if(runLength[0]+runLength[2]==0||runLength[1]+runLength[3]==0)
				{// needs both a vertical and a horizontal run
					continue;
				}
				if(runLength[0]+runLength[1]+runLength[2]+runLength[3]<3)
				{// too short
					continue;
				}
				// Accepted position: stores the centre; the line cells get code num+20.
				aaData[y][x]=num;
				aaBox[num][0]=x;
				aaBox[num][1]=y;
				do
				{
					// Redraws random lengths in 0..runLength under the same rules; each draw can
					// meet them because the full lengths already do.
					for(j=0;j<4;j++) runPick[j]=Rand(runLength[j]+1);
				}
				while(runPick[0]+runPick[2]==0||runPick[1]+runPick[3]==0||runPick[0]+runPick[1]+runPick[2]+runPick[3]<3);
				aaBox[num][2]=runPick[0]+runPick[1]+runPick[2]+runPick[3];
				for(j=0;j<4;j++)
				{
					switch(j%4)
					{
					case 0:
						for(l=0;l<runPick[j];l++)
							aaData[y-1-l][x]=num+20;	//Move
						if(y-1-l>=0&&aaData[y-1-l][x]==-1) aaData[y-1-l][x]=-2;	//STOP
						// The cell just past each line becomes -2 when it was empty, so later
						// blocks cannot run through it; its position is kept as this direction's
						// end.
						aaBox[num][3]=x; aaBox[num][4]=y-1-l;
						break;
					case 1:
						for(l=0;l<runPick[j];l++)
							aaData[y][x-1-l]=num+20;
						if(x-1-l>=0&&aaData[y][x-1-l]==-1) aaData[y][x-1-l]=-2;
						aaBox[num][5]=x-1-l; aaBox[num][6]=y;
						break;
					case 2:
						for(l=0;l<runPick[j];l++)
							aaData[y+1+l][x]=num+20;
						if(y+1+l<H&&aaData[y+1+l][x]==-1) aaData[y+1+l][x]=-2;
						aaBox[num][7]=x; aaBox[num][8]=y+1+l;
						break;
					case 3:
						for(l=0;l<runPick[j];l++)
							aaData[y][x+1+l]=num+20;
						if(x+1+l<W&&aaData[y][x+1+l]==-1) aaData[y][x+1+l]=-2;
						aaBox[num][9]=x+1+l; aaBox[num][10]=y;
						break;
					}
				}
				/*****************除去與前不在同個多方區域地方*******************/
				aaData[MY-1][num]=num;
				// Checks the new block against each earlier block l using only their two sets of
				// cells. If growing the new block first gives both blocks a count different from
				// their own, yet the same total, the pair admits another split and the new block
				// is dropped.
				for(l=0;l<num;l++)
				{
					for(j=0;j<H;j++)
					for(k=0;k<W;k++)
					{
						if(aaData[j][k]>=0&&(aaData[j][k]%10==num||aaData[j][k]%10==l))
						{
							aaData2[j][k]=-1;
						}
						else aaData2[j][k]=-2;
					}
					//n-earlier block, m-new block
					m=GrowData(aaData2, aaBox[num][0], aaBox[num][1], num);
					n=GrowData(aaData2, aaBox[l][0], aaBox[l][1], l);
					if(n!=aaBox[l][2]&&m!=aaBox[num][2]&&n+m==aaBox[l][2]+aaBox[num][2]) break;
				}
				// Every pair passed: snapshot and count the block; otherwise restore the grid from
				// before this block.
				if(l>=num)
				{
					CGV.CopyIntArray2(aaaDataS[num], aaData, H, W);
					num++;
				}
				else CGV.CopyIntArray2(aaData, aaaDataS[num-1], H, W);
			}
			/*****************************shuffle and put back to line**************************/
			CGV.RandArray(aCheck, C, this);
			// Visits blocks in the order produced by CGV.RandArray, pushing each line's end
			// outward through empty or -2 cells.
			for(i=0;i<C;i++)
			{
				n=aCheck[i];	//random color
				for(j=0;j<4;j++)
				{
					x=aaBox[n][j*2+3];	//start x
					y=aaBox[n][j*2+4];	//start y
					while(true)
					{
						if(x<0||x>=W||y<0||y>=H) break;
						// Stops at the region edge or at any cell already holding a block.
						if(aaData[y][x]>=0) break;
						// stop at another block's run end
						for(l=0;l<C;l++)
						{
							if(n==l) continue;
							for(k=0;k<4;k++)
							{
								// Also stops on another block's current end: always on the same
								// axis, and on either axis if that block's index is not above n.
								if(aaBox[l][k*2+3]==x&&aaBox[l][k*2+4]==y&&(j%2==k%2||n>=l))
								{
									l=100;
									break;
								}
							}
						}
						if(l>=100) break;
						// Any value of 0 or more marks a block cell here; final codes are rebuilt
						// by GrowData below.
						aaData[y][x]=n;
						int x2=x, y2=y;
						switch(j)
						{
						case 0:
							y2=y-1;
							break;
						case 1:
							x2=x-1;
							break;
						case 2:
							y2=y+1;
							break;
						default:
							x2=x+1;
							break;
						}
						// If the next cell belongs to a higher-numbered block, this cell goes back
						// to -2 so the line ends one short of it.
						if(x2>=0&&x2<W&&y2>=0&&y2<H&&aaData[y2][x2]>=0&&aaData[y2][x2]>n)
						{
							aaData[y][x]=-2;	// return blank
							break;
						}
						x=x2;
						y=y2;
						aaBox[n][j*2+3]=x;
						aaBox[n][j*2+4]=y;
					}// while getnew move
				}// 4 move
			}//color
			// ****************************************
			// every border column and row must hold a block cell
			for(j=0;j<H;j++)
				if(aaData[j][0]>=0) break;
			if(j>=H) return false;
			for(j=0;j<H;j++)
				if(aaData[j][W-1]>=0) break;
			if(j>=H) return false;
			// *****
			for(i=0;i<W;i++)
				if(aaData[0][i]>=0) break;
			if(i>=W) return false;
			for(i=0;i<W;i++)
				if(aaData[H-1][i]>=0) break;
			if(i>=W) return false;
			// fill all
			for(j=0;j<H;j++)
				for(i=0;i<W;i++)
				{
					// Leftover empty cells become holes.
					if(aaData[j][i]<0)
					{
						if(aaData[j][i]==-1) aaData[j][i]=-2;
					}
				}
			for(j=0;j<H;j++)
				for(i=0;i<W;i++)
				{
					// Flood fill over block cells from block 0's centre; m counts the cells left
					// unreached in the last pass.
					if(aaData[j][i]<0) aaData2[j][i]=-1;
					else aaData2[j][i]=1;
				}
			aaData2[aaBox[0][1]][aaBox[0][0]]=0;
			while(true)
			{// flood from the first block's cell
				n=0;
				m=0;
				for(j=0;j<H;j++)
					for(i=0;i<W;i++)
					{
						if(aaData2[j][i]<=0) continue;
						if((j>0&&aaData2[j-1][i]==0)||(i>0&&aaData2[j][i-1]==0)||(j<H-1&&aaData2[j+1][i]==0)||(i<W-1&&aaData2[j][i+1]==0))
						{
							aaData2[j][i]=0;
							n++;
						}
						else
						{
							m++;
						}
					}
				if(n<=0) break;
			}
			if(m>0) return false;	//some cells are not connected
			// find end from std
			for(j=0;j<H;j++)
				for(i=0;i<W;i++)
				{
					// Clears all block cells and regrows blocks 0..C-1 from their centres; each
					// later line stops at cells taken earlier, which mirrors the player's in-order
					// placement.
					if(aaData[j][i]>=0) aaData[j][i]=-1;
				}
			for(i=0;i<C;i++)
			{
				GrowData(aaData, aaBox[i][0],aaBox[i][1],i);
			}
			for(j=0;j<H;j++)
				for(i=0;i<W;i++)
				{
					// Any cell still empty means in-order growth cannot fill the region.
					if(aaData[j][i]==-1) return false;
				}
			// while still fast, limit blocks touching fewer than 3 colours
			if(flagTooSlow<C)
			{
				// Marks, for each block, which colours touch its cells, including its own through
				// its lines.
				for(i=0;i<C;i++)
					for(j=0;j<C;j++)
					{
						aaBox[i][3+j]=0;
					}
				for(j=0;j<H;j++)
					for(i=0;i<W;i++)
					{
						if(aaData[j][i]<0) continue;
						if(j>0&&aaData[j-1][i]>=0) aaBox[aaData[j][i]%10][3+aaData[j-1][i]%10]=1;
						if(i>0&&aaData[j][i-1]>=0) aaBox[aaData[j][i]%10][3+aaData[j][i-1]%10]=1;
						if(j<H-1&&aaData[j+1][i]>=0) aaBox[aaData[j][i]%10][3+aaData[j+1][i]%10]=1;
						if(i<W-1&&aaData[j][i+1]>=0) aaBox[aaData[j][i]%10][3+aaData[j][i+1]%10]=1;
					}
				for(i=0,n=0;i<C;i++)
				{
					m=0;
					for(j=0;j<C;j++)
					{
						m+=aaBox[i][3+j];
					}
					if(m<3) n++;
				}
				// Accepts when the number of blocks touching fewer than 3 colours is at most
				// flagTooSlow. For example, at attempt 10 one such block is allowed, and once
				// flagTooSlow reaches C this check is skipped.
				return n<=flagTooSlow;
			}
			return true;
		}
		/**
		 * Puts c at (x,y) and fills each of the four straight lines with c+10 through empty (-1)
		 * cells only, stopping at the first other value or the W/H edge. Returns the number of
		 * line cells filled, not counting the centre.
		 */
		public int GrowData(int[][] _aa,int x,int y,int c)
		{
			int i,n;
			n=0;
			_aa[y][x]=c;
			for(i=y-1;i>=0;i--)
			{
				if(_aa[i][x]!=-1) break;
				_aa[i][x]=c+10;
				n++;
			}
			for(i=x-1;i>=0;i--)
			{
				if(_aa[y][i]!=-1) break;
				_aa[y][i]=c+10;
				n++;
			}
			for(i=y+1;i<H;i++)
			{
				if(_aa[i][x]!=-1) break;
				_aa[i][x]=c+10;
				n++;
			}
			for(i=x+1;i<W;i++)
			{
				if(_aa[y][i]!=-1) break;
				_aa[y][i]=c+10;
				n++;
			}
			return n;
		}
	}
	
	@Override
	void CreateRuleData()
	{
		super.CreateRuleData();
		// A fixed seed makes the demo puzzle the same on every run.
		cDataRule.SetRandSeed(1234143);
		cDataRule.GetData(MXRule, MYRule-1, MCRule);
		int i,j,n;
		Point ptLT=new Point();
		// x uses MX, not MXRule, to centre on the full board width; for example, W=8 gives
		// (10-8)*48/2=48.
		ptLT.set((MX-cDataRule.W)*space/2, (MYRule-1-cDataRule.H)*space/2+70);
		uiRule.SetChildPos(picBackHoleRule,ptLT.x,ptLT.y);
		//
		for(j=0;j<MYRule-1;j++) for(i=0;i<MXRule;i++)
		{
			aaEffBoxRule[j][i].m_isShow=false;
			if(cDataRule.aaData[j][i]==-2)
			{
				aaDataRule[j][i]=-2;
			}
			else
			{
				aaDataRule[j][i]=-1;
				uiRule.SetChildPos(aaEffBoxRule[j][i],ptLT.x+space*i,ptLT.y+space*j);
			}
		}
		// Same equal-gap layout as the game palette; for example, C=5 gives (480-300)/6=30.
		n=(480-cDataRule.C*60)/(cDataRule.C+1);
		ptLT.set(n,340);
		j=MYRule-1;
		for(i=0;i<MXRule;i++)
		{
			if(i<cDataRule.C)
			{
				aaDataRule[j][i]=i;
				aPicBoxLastBackRule[i].m_isShow=true;
				aaEffBoxRule[j][i].SetMove1(1, 0, 100, aBmpBox[20+i], 0, 0, 0, 0);
				aaEffArrowRule[j][i].SetMove1(1, 0, 100, aBmpBox[28], 0, 0, 0, 0);
				uiRule.SetChildPos(aPicBoxLastBackRule[i],ptLT.x+(n+60)*i,ptLT.y);
				uiRule.SetChildPos(aaEffBoxRule[j][i],ptLT.x+(n+60)*i,ptLT.y);
			}
			else
			{
				aaDataRule[j][i]=-2;
				aPicBoxLastBackRule[i].m_isShow=false;
				aaEffBoxRule[j][i].m_isShow=false;
			}
		}
		DrawHole(bmpHoleBackRule, aaDataRule, cDataRule.W, cDataRule.H);
		cntPaintRule=cDataRule.C;
		// flagPaintRule -1 means no block shown yet; the first step starts 2000 timer units later.
		flagPaintRule=-1;
		ctimePaintRule.Set(0,2000);
	}
	@Override
	void PaintRule(Point pt)
	{
		int i,j,x,y,n;
		// Each time ctimePaintRule expires, advances one step. Values 0..C-1 are the last block
		// shown, 1000+i means block i's tile is flying to its centre, 2000+i means its lines are
		// shown, and 100 and 200 are the pause and reset steps.
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x, pt.y+m_ptPos.y-60);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			// Lines of block i have been visible for 500 units; next step moves on to block i+1.
			if(flagPaintRule>=2000)
			{
				flagPaintRule%=1000;
				ctimePaintRule.Set(0, 500);
			}
			else	if(flagPaintRule>=1000)
			{
				// Tile arrived: hides the palette tile and shows the block's centre with its star
				// and its line cells through SetMove2.
				flagPaintRule%=1000;
				i=flagPaintRule;
				x=cDataRule.aaBox[i][0];
				y=cDataRule.aaBox[i][1];
				aaEffBoxRule[MYRule-1][i].m_isShow=false;
				for(j=0;j<cDataRule.H;j++)
					for(x=0;x<cDataRule.W;x++)
					{
						if(cDataRule.aaData[j][x]<0||cDataRule.aaData[j][x]%10!=i) continue;
						n=cDataRule.aaData[j][x];
						if(n<10)
						{
							aaEffBoxRule[j][x].SetMove1(1, 0, 500, aBmpBox[30+i], 0, 0, 0, 0);
							aaEffArrowRule[j][x].SetMove1(1, 0, 500, aBmpBox[38], 0, 0, 0, 0);
						}
						else
						{
							aaEffBoxRule[j][x].SetMove2(1, 0, 500, aBmpBox[30+i], 0, 0, 0, 0, 0,255,0,0,1,1,1,1);
						}
					}
				ctimePaintRule.Set(0, 500);
				flagPaintRule+=2000;
			}
			else	if(flagPaintRule<cntPaintRule-1)
			{
				// Starts flying palette tile i from its slot to its centre cell, using the offset
				// between the two positions.
				flagPaintRule++;
				i=flagPaintRule;
				x=cDataRule.aaBox[i][0];
				y=cDataRule.aaBox[i][1];
				aaEffBoxRule[MYRule-1][i].SetMove2(0, 0, 500, aBmpBox[20+i],
						0,0,aaEffBoxRule[y][x].m_ptPos.x-aaEffBoxRule[MYRule-1][i].m_ptPos.x,aaEffBoxRule[y][x].m_ptPos.y-aaEffBoxRule[MYRule-1][i].m_ptPos.y,
						255,255,0,0,1,1,0.8f,0.8f);
				aaEffArrowRule[MYRule-1][i].SetMove2(0, 0, 500, aBmpBox[28],
						0,0,aaEffBoxRule[y][x].m_ptPos.x-aaEffBoxRule[MYRule-1][i].m_ptPos.x,aaEffBoxRule[y][x].m_ptPos.y-aaEffBoxRule[MYRule-1][i].m_ptPos.y,
						255,255,0,0,1,1,0.8f,0.8f);
				ctimePaintRule.Set(0, 500);
				flagPaintRule+=1000;
			}
			else	if(flagPaintRule<100)
			{
				// After the last block, holds the finished board for 1500 units.
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}
			else	if(flagPaintRule<200)
			{
				// Reset step: animates every board cell and palette tile over 1000 units.
				flagPaintRule=200;
				for(j=0;j<cDataRule.H;j++)
					for(x=0;x<cDataRule.W;x++)
					{
						if(cDataRule.aaData[j][x]<0) continue;
						n=cDataRule.aaData[j][x];
						if(n<10)
						{
							aaEffBoxRule[j][x].SetMove2(1,0,1000,aBmpBox[30+n%10],0,0,0,0,255,0,0,0,1,1,1,1);
							aaEffArrowRule[j][x].SetMove2(1,0,1000,aBmpBox[38],0,0,0,0,255,0,0,0,1,1,1,1);
						}
						else
						{
							aaEffBoxRule[j][x].SetMove2(1,0,1000,aBmpBox[30+n%10],0,0,0,0,255,0,0,0,1,1,1,1);
						}
					}
				for(i=0;i<cDataRule.C;i++)
				{
					aaEffBoxRule[MYRule-1][i].SetMove2(1, 0, 1000, aBmpBox[20+i], 0, 0, 0, 0, 0,255,0,0,1,1,1,1);
					aaEffArrowRule[MYRule-1][i].SetMove2(1, 0, 1000, aBmpBox[28], 0, 0, 0, 0, 0,255,0,0,1,1,1,1);
				}
				ctimePaintRule.Set(0, 1000);
			}
			else	if(flagPaintRule<300)
			{
				// Back to -1, so the next expiry starts again from block 0; for C=5 the flag runs
				// -1, 1000, 2000, 0, 1001, ... 4, 100, 200, -1.
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
}
