/*
 * Runs one level of a stacking puzzle on a staggered grid of MY rows, where even rows hold MX
 * cells and odd rows hold MX-1, and each cell holds a stack of up to four coloured boxes.
 * CreateGameData has the inner generator build a level, copies it into aaaData, hides the empty
 * top rows and shows the bottom-row targets. OnMessage lets the player press a cell; on release it
 * pulls every box from the touching cells in the row above onto that cell, stores an undo snapshot
 * and checks the bottom row against the targets. OnPaint runs Timer and UpdateFlag, which step the
 * win states (9999, 10000) and fail states (19999, 20000). A smaller second board, driven by
 * PaintRule, replays the fixed moves in aaHelpR as a rules demo.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0043 extends CGameMainBase
{
	int MX=4;
	int MY=6;
	/**
	 * Upper limit on the box count: four layers in each of the MX-1 bottom cells, so 12 for MX=4.
	 */
	int MC=(MX-1)*4;
	CGameData072 cData=new CGameData072();
	/**
	 * Slots 0-3 are box colours, 4-7 are the target marker for colour c at index c+4, 8 is the
	 * flash image, 9 the highlight and 10 the cell background.
	 */
	Bitmap[] aBmpMain=new Bitmap[21];
	CUiEffect[][] aaEffBack;
	CUiEffect[][] aaEffEnd;
	CUiEffect[][][] aaaEffBox;
	/**
	 * Indexed [row][column][layer]; layers 0-3 hold a colour or -1 from the bottom up, and layer 4
	 * caches the stack height that UpdateData writes.
	 */
	int[][][] aaaData;
	/**
	 * Undo ring of 100 snapshots holding only the four colour layers; slot = save number % 100.
	 */
	int[][][][] aaaaSave;
	int nowSave;
	int minSave;
	CUiBase uiBack=new CUiBase();
	/**
	 * Selected cell as {x, y}; x < 0 means nothing is selected.
	 */
	int[] aSelect=new int[2];
	int m_timePlayPre=-1;
	public CGameMain0043()
	{
		super(R.drawable.back800_020, btnRe, btnPre, 1);
		aaEffBack=new CUiEffect[MY][MX];
		aaEffEnd=new CUiEffect[MX][4];
		aaaEffBox=new CUiEffect[MY][MX][4];
		aaaData=new int[MY][MX][5];
		aaaaSave=new int[100][MY][MX][4];
		
		MYR=3;
		MXR=4;
		aaEffBackR=new CUiEffect[MY][MX];
		aaEffEndR=new CUiEffect[MX][4];
		aaaEffBoxR=new CUiEffect[MY][MX][4];
		aaaDataR=new int[MYR][MXR][5];
		aaaData0R=new int[][][]
		{
			{
				new int[]{0,-1,-1,-1},
				new int[]{1,-1,-1,-1},
				new int[]{1,-1,-1,-1},
				new int[]{0,-1,-1,-1},
			},
			{
				new int[]{3,-1,-1,-1},
				new int[]{2,-1,-1,-1},
				new int[]{1,2,-1,-1},
				new int[]{-1,-1,-1,-1},
			},
			{
				new int[]{-1,-1,-1,-1},
				new int[]{-1,-1,-1,-1},
				new int[]{-1,-1,-1,-1},
				new int[]{-1,-1,-1,-1},
			},
		};
		aaEndR=new int[][]
		{
			new int[]{-1,-1,-1,-1},
			new int[]{3,0,1,2},
			new int[]{1,1,2,0},
			new int[]{-1,-1,-1,-1},
		};
		aaHelpR=new int[][]{
			new int[]{0,1},
			new int[]{1,2},
			new int[]{1,1},
			new int[]{2,1},
			new int[]{2,2},
		};
		axR=new int[2];

		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g043_021);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g043_022);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g043_023);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g043_024);
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.g043_011);
		aBmpMain[5]=ImageHW.GetBmp(R.drawable.g043_012);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g043_013);
		aBmpMain[7]=ImageHW.GetBmp(R.drawable.g043_014);
		aBmpMain[8]=ImageHW.GetBmp(R.drawable.g043_025);
		aBmpMain[9]=ImageHW.GetBmp(R.drawable.g043_015);
		aBmpMain[10]=ImageHW.GetBmp(R.drawable.g043_010);

		Add(uiBack);
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				// Odd rows are one cell shorter and shifted right by 55 px, so for MX=4 the rows
				// 1, 3 and 5 have three cells.
				if(y%2==1&&x==MX-1)
					continue;
				aaEffBack[y][x]=new CUiEffect();
				uiBack.Add(aaEffBack[y][x], x*118+(y%2==0 ? 0 : 55), y*110+60);
			}
		}

		for(int x=0;x<MX-1;x++)
		{
			for(int z=0;z<4;z++)
			{
				aaEffEnd[x][z]=new CUiEffect();
				// Target markers are children of the bottom-row backgrounds and are stacked 19 px
				// apart per layer, like the boxes.
				aaEffBack[MY-1][x].Add(aaEffEnd[x][z], 10, -3-z*19);
			}
		}

		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				if(y%2==1&&x==MX-1)
					continue;
				for(int z=0;z<4;z++)
				{
					aaaEffBox[y][x][z]=new CUiEffect();
					// Bottom-row boxes sit 30 px into the cell instead of 20, since that cell also
					// carries the target markers at offset 10.
					uiBack.Add(aaaEffBox[y][x][z], 
						y==MY-1 ? aaEffBack[y][x].m_ptPos.x+30 : aaEffBack[y][x].m_ptPos.x+20, 
						aaEffBack[y][x].m_ptPos.y-13-z*19);
				}
			}
		}
		Add(uiTopAll, uiTopAll.m_ptPos.x, uiTopAll.m_ptPos.y);

		for(int y=0;y<MYR;y++)
		{
			for(int x=0;x<MXR;x++)
			{
				if(y%2==1&&x==MXR-1)
					continue;
				aaEffBackR[y][x]=new CUiEffect();
				uiRule.Add(aaEffBackR[y][x], x*118+(y%2==0 ? 0 : 55), y*110+60);
			}
		}

		for(int x=0;x<MXR;x++)
		{
			for(int z=0;z<4;z++)
			{
				aaEffEndR[x][z]=new CUiEffect();
				aaEffBackR[MYR-1][x].Add(aaEffEndR[x][z], 10, -3-z*19);
			}
		}

		for(int y=0;y<MYR;y++)
		{
			for(int x=0;x<MXR;x++)
			{
				if(y%2==1&&x==MXR-1)
					continue;
				for(int z=0;z<4;z++)
				{
					aaaEffBoxR[y][x][z]=new CUiEffect();
					uiRule.Add(aaaEffBoxR[y][x][z], 
						y==MYR-1 ? aaEffBack[y][x].m_ptPos.x+30 : aaEffBack[y][x].m_ptPos.x+20, 
						aaEffBack[y][x].m_ptPos.y-13-z*19);
				}
			}
		}
	}

	@Override
	void CreateGameData()
	{
		super.CreateGameData();

		int lv=CGV.levelSelect;
		// The seed depends only on mode and level; for example mode 1, level 37 gives 10000037.
		cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		int c=0;
		// Box count per mode; for example mode 1, level 320 gives 320/150+6 = 8, and mode 2, level
		// 700 gives 700/300+8 = 10. GetData caps the count at MC.
		switch(CGV.modeSelect)
		{
		case 0:
			c=lv<5 ? 4 : 5;
			break;

		case 1:
			c=lv/150+6;
			break;

		case 2:
			c=lv/300+8;
			break;

		case 3:
			c=lv/300+10;
			break;

		default:
			c=12;
			break;
		}
		cData.GetData(MX, MY, c);
		CGV.CopyIntArray3(aaaData, cData.aaaData, MY, MX, 4);

		// The scan runs from the bottom up, so y0 ends one row above the topmost row that holds a
		// box. If that row is 2, then y0=1, rows 0-1 are hidden, and the board is shifted to
		// 80-2*110/2 = -30.
		int y0=MY;
		for(int y=MY-1;y>=0;y--)
		{
			int x=0;
			for(;x<(y%2==0 ? MX : MX-1);x++)
			{
				if(aaaData[y][x][0]>=0)
					break;
			}
			if(x<(y%2==0 ? MX : MX-1))
				y0=y-1;
		}
		for(int y=0;y<MY;y++)
		{
			if(y<=y0)
			{
				for(int x=0;x<(y%2==0 ? MX : MX-1);x++)
				{
					aaEffBack[y][x].m_isShow=false;
					for(int z=0;z<4;z++)
						aaaEffBox[y][x][z].m_isShow=false;
				}
				continue;
			}
			for(int x=0;x<(y%2==0 ? MX : MX-1);x++)
			{
				aaEffBack[y][x].SetMove1(1, 0, 100, aBmpMain[10], 0, 0, 0, 0);
			}
		}
		SetChildPos(uiBack, 8, 80-(y0+1)*110/2);

		// A bottom cell whose first target layer is empty has no targets at all, so its background
		// is hidden too.
		for(int x=0;x<cData.W-1;x++)
		{
			for(int z=0;z<4;z++)
			{
				if(cData.aaEnd[x][z]<0)
				{
					aaEffEnd[x][z].m_isShow=false;
					continue;
				}
				aaEffEnd[x][z].SetMove2(1, 0, 100, aBmpMain[cData.aaEnd[x][z]+4], 0, 0, 0, 0, 128, 128, 0, 0, 1, 1, 1, 1);
			}
			if(cData.aaEnd[x][0]<0)
				aaEffBack[MY-1][x].m_isShow=false;
		}
		// For example C=8 allows 4 hints in modes below 4 and 2 hints otherwise.
		btnHelp.SetMaxHelp(CGV.modeSelect<4 ? cData.C/2 : cData.C/4, 0);
		aSelect[0]=-1;
		SetEffect0();
		UpdateData();
		
		// With nowSave at -1, SaveData skips the comparison and stores the start position in slot
		// 0, which becomes the oldest undo point.
		nowSave=-1;
		minSave=0;
		SaveData();
	}
	/**
	 * Stores aaaData as a new snapshot unless it equals the current one, so a press that moved
	 * nothing adds no undo step.
	 */
	public void SaveData()
	{
		if(nowSave>=0)
		{
			int n=nowSave%100;
			int y=0;
			for(;y<cData.H;y++)
			{
				int x=0;
				for(;x<cData.W;x++)
				{
					int z=0;
					for(;z<4;z++)
					{
						if(aaaData[y][x][z]!=aaaaSave[n][y][x][z])
						{
							// Setting x and y to 100 ends both outer loops, so y finishes at 100
							// or more only on a mismatch; y < 100 means every layer matched.
							x=100;
							y=100;
							break;
						}
					}
				}
			}
			if(y<100)
				return;
		}
		nowSave++;
		// Keeps at most 100 reachable states; at nowSave=150 minSave becomes 51, so slots for
		// saves 51..150 are the ring.
		if(minSave<nowSave-99)
			minSave=nowSave-99;
		int n=nowSave%100;
		CGV.CopyIntArray3(aaaaSave[n], aaaData, MY, MX, 4);
		// Flag 2 is set while the oldest kept state is showing, and 0 otherwise.
		btnPre.SetFlag(nowSave==minSave ? 2 : 0);
	}
	/**
	 * Restores save n, clamped to minSave, so undoing at the first state reloads it. Later saves
	 * overwrite the slots after n, which drops any states that were undone.
	 */
	public void LoadData(int n)
	{
		if(n<minSave)
			n=minSave;
		nowSave=n;
		
		n%=100;
		CGV.CopyIntArray3(aaaData, aaaaSave[n], MY, MX, 4);
		btnPre.SetFlag(nowSave==minSave ? 2 : 0);
		
		SetEffect0();
		UpdateData();
		// Forces both states straight to 100, which cancels a pending win or fail without going
		// through UpdateFlag.
		m_flagMain=100;
		m_flagNext=100;
		CGameMain.SetFlag100();
	}

	/**
	 * Redraws every box, writes each stack height into layer 4 and grades the bottom row. It
	 * returns 1 if every target is matched, 0 if a box sits where no target is, and -1 if only
	 * some targets are still unmatched; 0 wins over -1 whichever is found first.
	 */
	public int UpdateData()
	{
		int r=1;
		for(int y=0;y<cData.H;y++)
		{
			for(int x=0;x<(y%2==0 ? cData.W : cData.W-1);x++)
			{
				int n=0;
				for(int z=0;z<4;z++)
				{
					if(aaaData[y][x][z]<0)
					{
						aaaEffBox[y][x][z].m_isShow=false;
					}
					else
					{
						aaaEffBox[y][x][z].SetMove1(1, 0, 100, aBmpMain[aaaData[y][x][z]], 0, 0, 0, 0);
						n++;
					}
				}
				aaaData[y][x][4]=n;
			}
		}
		
		int y=cData.H-1;
		for(int x=0;x<cData.W-1;x++)
		{
			for(int z=0;z<4;z++)
			{
				if(cData.aaEnd[x][z]<0)
				{
					aaEffEnd[x][z].m_isShow=false;
					if(aaaData[y][x][z]>=0)
						r=0;
					continue;
				}
				if(aaaData[y][x][z]==cData.aaEnd[x][z])
					aaEffEnd[x][z].SetMove2(1, 0, 100, aBmpMain[cData.aaEnd[x][z]+4], 0, 0, 0, 0, 255, 255, 0, 0, 1, 1, 1, 1);
				else
				{
					aaEffEnd[x][z].SetMove2(1, 0, 100, aBmpMain[cData.aaEnd[x][z]+4], 0, 0, 0, 0, 255, 255, 0, 0, 1, 1, 1, 1);
					if(r!=0)
						r=-1;
				}
			}
		}
		return r;
	}

	/**
	 * Applies a state change once, restarting the state timer at 100, or 500 for 9999 and 19999.
	 * States 10000 and 20000 pass the next end state on to CGameMain.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			m_timeFlag=100;
			switch(m_flagMain)
			{
			case 9999:
				m_timeFlag=500;
				break;
				
			case 10000:
				CGameMain.m_flagNext=9999;
				break;

			case 19999:
				m_timeFlag=500;
				break;
				
			case 20000:
				CGameMain.m_flagNext=19999;
				break;
			}

			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	int[] ax=new int[2];
	/**
	 * Acts only when the state is stable and its timer has run out, then moves to the next state.
	 */
	public void Timer()
	{		
		if(m_flagMain!=m_flagNext)
			return;
		int timeNow=m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag)
			return;

		switch(m_flagMain)
		{
		case 1:
			m_flagNext=100;
			break;
		case 9999:
			m_flagNext=10000;
			break;
		case 10000:
			break;
		case 19999:
			{
				m_flagNext=20000;
				int y=cData.H-1;
				for(int x=0;x<cData.W-1;x++)
				{
					for(int z=0;z<4;z++)
					{
						// In the fail path, only bottom-row boxes that differ from their target
						// flash, between their colour and image 8.
						if(aaaData[y][x][z]!=cData.aaEnd[x][z]&&aaaData[y][x][z]>=0)
							aaaEffBox[y][x][z].SetFlash3(1, 0, 800000000, aBmpMain[aaaData[y][x][z]], aBmpMain[8], 800000, 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
					}
				}
			}
			break;
		case 20000:
			break;
		}
	}
	@Override
	public void OnPaint(Point pt)
	{
		// Timer runs before UpdateFlag, so a state chosen in Timer takes effect in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	void SetEffect0()
	{
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<(y%2==0 ? MX : MX-1);x++)
			{
				if(aaEffBack[y][x].m_isShow)
					aaEffBack[y][x].SetMove1(1, 0, 100, aBmpMain[10], 0, 0, 0, 0);
			}
		}
	}
	/**
	 * Restart and undo are handled whenever the state is positive, before the end-state checks. A
	 * cell can be picked only in states 100 or 200, and only before a win or fail is set.
	 */
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if(m_flagMain<=0)
			return;

		super.OnMessage(pt, message, p1, p2);
		if(CGV.IsMouseUp(btnRe))
		{
			// Restart copies the generated puzzle back and saves it, so a restart can be undone.
			CGV.CopyIntArray3(aaaData, cData.aaaData, MY, MX, 4);
			SaveData();
			SetEffect0();
			UpdateData();
			aSelect[0]=-1;
			return;
		}
		
		if(CGV.IsMouseUp(btnPre))
		{
			LoadData(nowSave-1);
			return;				
		}
		
		if(m_flagMain!=100&&m_flagMain!=200)
			return;
		
		if(m_flagNext>=9999)
			return;
		
		if(message==2||message==1)
		{
			// Row 0 is skipped because it has no row above to pull from.
			for(int y=1;y<cData.H;y++)
			{
				for(int x=0;x<(y%2==0 ? MX : MX-1);x++)
				{
					if(!aaEffBack[y][x].m_isShow)
						continue;
				
					// Hit test in uiBack coordinates: a 110x110 square starting 60 px above the
					// cell's origin.
					if(!CGV.IsInRect2(pt.x-uiBack.m_ptPos.x, pt.y-uiBack.m_ptPos.y, aaEffBack[y][x].m_ptPos.x, aaEffBack[y][x].m_ptPos.y-60, 110, 110))
						continue;

					// Only a newly picked cell resets highlights and recounts through UpdateData.
					// The release step reads the layer-4 heights refreshed here, and they stay
					// valid because the selection is cleared on every release.
					if(aSelect[0]<0||aSelect[0]!=x||aSelect[1]!=y)
					{
						aSelect[0]=x;
						aSelect[1]=y;
						SetEffect0();
						UpdateData();
						aaEffBack[y][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
						
						// Cells above: an even-row cell x touches odd-row cells x-1 and x, or only
						// one of them at the edges (x=0 touches 0, x=3 touches 2). An odd-row cell
						// x touches x and x+1.
						if(y%2==0)
						{
							if(x==0)
							{
								aaEffBack[y-1][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
							}
							else if(x==MX-1)
							{
								aaEffBack[y-1][x-1].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
							}
							else
							{
								aaEffBack[y-1][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
								aaEffBack[y-1][x-1].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
							}
						}
						else
						{
							aaEffBack[y-1][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
							aaEffBack[y-1][x+1].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
						}
					}
					break;
				}
			}
		}
		
		if(message==-1)
		{
			if(aSelect[0]>=0)
			{
				int x=aSelect[0];
				int y=aSelect[1];
				// n becomes the stack height the cell would have after the move.
				int n=aaaData[y][x][4];
				if(y%2==0)
				{
					if(x==0)
					{
						n+=aaaData[y-1][x][4];
					}
					else if(x==MX-1)
					{
						n+=aaaData[y-1][x-1][4];
					}
					else
					{
						n+=aaaData[y-1][x][4];
						n+=aaaData[y-1][x-1][4];
					}
				}
				else
				{
					n+=aaaData[y-1][x][4];
					n+=aaaData[y-1][x+1][4];
				}

				aSelect[0]=-1;
				SetEffect0();

				// A move is rejected if nothing would come down, for example own height 2 with
				// empty cells above. It is also rejected if the total passes four, for example
				// 2+1+2 = 5.
				if(n==aaaData[y][x][4]||n>4)
					return;

				if(y%2==0)
				{
					ax[1]=-1;
					if(x==0)
					{
						ax[0]=x;
					}
					else if(x==MX-1)
					{
						ax[0]=x-1;
					}
					else
					{
						ax[0]=x-1;
						ax[1]=x;
					}
				}
				else
				{
					ax[0]=x;
					ax[1]=x+1;
				}
				
				// n2 is the next free layer. Boxes stack as own, then ax[0]'s, then ax[1]'s: own
				// {3} with {0} and {1} above becomes {3,0,1}.
				int n2=aaaData[y][x][4];
				for(int j=0;j<2;j++)
				{
					if(ax[j]<0)
						continue;
					
					int x2=ax[j];
					n=aaaData[y-1][x2][4];
					for(int i=0;i<n;i++)
					{
						aaaData[y][x][n2+i]=aaaData[y-1][x2][i];
						aaaData[y-1][x2][i]=-1;
						aaaEffBox[y-1][x2][i].m_isShow=false;
						
						// Each moved box starts its 500 ms slide at its old spot, offset by the
						// distance between the two positions.
						aaaEffBox[y][x][n2+i].SetMove1(1, 0, 500, aBmpMain[aaaData[y][x][n2+i]], aaaEffBox[y-1][x2][i].m_ptPos.x-aaaEffBox[y][x][n2+i].m_ptPos.x, aaaEffBox[y-1][x2][i].m_ptPos.y-aaaEffBox[y][x][n2+i].m_ptPos.y, 0, 0);
					}
					n2+=n;
				}
				// The move is saved before grading, so FailToGame can load the state just before
				// it.
				SaveData();
				
				y=cData.H-1;
				n=0;
				for(x=0;x<cData.W-1;x++)
				{
					for(int z=0;z<4;z++)
					{
						// A wrong box in the bottom row sets the fail state. An empty layer under
						// a target only counts as unfinished, and the win state is set only when
						// nothing differs.
						if(aaaData[y][x][z]!=cData.aaEnd[x][z])
						{
							n++;
							if(aaaData[y][x][z]>=0)
								m_flagNext=19999;
						}
					}
				}
				if(n==0)
					m_flagNext=9999;
			}
		}
	}
	
	@Override
	void FailToGame()
	{
		super.FailToGame();
		// After the base failure handling, the move that caused the failure is undone.
		LoadData(nowSave-1);
	}
	
	int MYR=3;
	int MXR=4;
	CUiEffect[][] aaEffBackR;
	CUiEffect[][] aaEffEndR;
	CUiEffect[][][] aaaEffBoxR;
	int[][][] aaaDataR;
	int[][][] aaaData0R;
	int[][] aaEndR;
	/**
	 * Number of scripted demo moves; PaintRule compares its step index against this.
	 */
	int cntPaintRule;
	/**
	 * Demo moves as {x, y} cells for the rule board, played in order.
	 */
	int[][] aaHelpR;
	
	int[] axR;
	/**
	 * Resets the rule board to aaaData0R, shows its targets and starts the demo loop at step -1
	 * after 2000 ms.
	 */
	@Override
	void CreateRuleData()
	{
		super.CreateRuleData();
		CGV.CopyIntArray3(aaaDataR, aaaData0R, MYR, MXR, 4);
		
		for(int y=0;y<MYR;y++)
		{
			for(int x=0;x<(y%2==0 ? MXR : MXR-1);x++)
			{
				aaEffBackR[y][x].SetMove1(1, 0, 100, aBmpMain[10], 0, 0, 0, 0);
			}
		}
		for(int x=0;x<MXR;x++)
		{
			for(int z=0;z<4;z++)
			{
				if(aaEndR[x][z]<0)
				{
					aaEffEndR[x][z].m_isShow=false;
					continue;
				}
				aaEffEndR[x][z].SetMove2(1, 0, 100, aBmpMain[aaEndR[x][z]+4], 0, 0, 0, 0, 128, 128, 0, 0, 1, 1, 1, 1);
			}
			if(aaEndR[x][0]<0)
				aaEffBackR[MYR-1][x].m_isShow=false;
		}
		UpdateDataR();
		cntPaintRule=aaHelpR.length;
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}

	/**
	 * Steps the demo each time its timer runs out. A step value of 1000 or more performs the
	 * highlighted move; values below cntPaintRule-1 highlight the next move and add 1000; then
	 * come a pause (100), a fade back to the start (200) and a redraw that loops to -1 (300).
	 */
	@Override
	void PaintRule(Point pt)
	{
		uiRule.OnPaintPre();
		pt=new Point(pt.x+m_ptPos.x+8, pt.y+m_ptPos.y-60+65);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			if(flagPaintRule>=1000)
			{
				flagPaintRule%=1000;
				int i=flagPaintRule;
				// Worked step 1, cell (1,2): even row, middle cell, so row-1 cells 0 {3,0,1} and 1
				// {2} fill it to {3,0,1,2}, which equals aaEndR[1].
				int x=aaHelpR[i][0];
				int y=aaHelpR[i][1];

				aaEffBackR[y][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 128, 0, 0, 0, 1, 1, 1, 1);
				if(y%2==0)
				{
					if(x==0)
					{
						aaEffBackR[y-1][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 128, 0, 0, 0, 1, 1, 1, 1);
					}
					else if(x==MX-1)
					{
						aaEffBackR[y-1][x-1].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 128, 0, 0, 0, 1, 1, 1, 1);
					}
					else
					{
						aaEffBackR[y-1][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 128, 0, 0, 0, 1, 1, 1, 1);
						aaEffBackR[y-1][x-1].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 128, 0, 0, 0, 1, 1, 1, 1);
					}
				}
				else
				{
					aaEffBackR[y-1][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 128, 0, 0, 0, 1, 1, 1, 1);
					aaEffBackR[y-1][x+1].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 128, 0, 0, 0, 1, 1, 1, 1);
				}
				
				if(y%2==0)
				{
					axR[1]=-1;
					if(x==0)
					{
						axR[0]=x;
					}
					else if(x==MX-1)
					{
						axR[0]=x-1;
					}
					else
					{
						axR[0]=x-1;
						axR[1]=x;
					}
				}
				else
				{
					axR[0]=x;
					axR[1]=x+1;
				}
				
				int n2=aaaDataR[y][x][4];
				for(int j=0;j<2;j++)
				{
					if(axR[j]<0)
						continue;
					
					int x2=axR[j];
					int n=aaaDataR[y-1][x2][4];
					for(int i1=0;i1<n;i1++)
					{
						aaaDataR[y][x][n2+i1]=aaaDataR[y-1][x2][i1];
						aaaDataR[y-1][x2][i1]=-1;
						aaaEffBoxR[y-1][x2][i1].m_isShow=false;
						
						aaaEffBoxR[y][x][n2+i1].SetMove1(1, 0, 500, aBmpMain[aaaDataR[y][x][n2+i1]], aaaEffBoxR[y-1][x2][i1].m_ptPos.x-aaaEffBoxR[y][x][n2+i1].m_ptPos.x, aaaEffBoxR[y-1][x2][i1].m_ptPos.y-aaaEffBoxR[y][x][n2+i1].m_ptPos.y, 0, 0);
					}
					// Heights are kept here by hand because UpdateDataR does not run between demo
					// moves.
					aaaDataR[y-1][x2][4]=0;
					n2+=n;
				}
				aaaDataR[y][x][4]=n2;

				ctimePaintRule.Set(0, 1000);
			}
			else if(flagPaintRule<cntPaintRule-1)
			{
				flagPaintRule++;
				int i=flagPaintRule;
				int x=aaHelpR[i][0];
				int y=aaHelpR[i][1];
				aaEffBackR[y][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
				if(y%2==0)
				{
					if(x==0)
					{
						aaEffBackR[y-1][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
					}
					else if(x==MX-1)
					{
						aaEffBackR[y-1][x-1].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
					}
					else
					{
						aaEffBackR[y-1][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
						aaEffBackR[y-1][x-1].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
					}
				}
				else
				{
					aaEffBackR[y-1][x].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
					aaEffBackR[y-1][x+1].SetMove3(1, 0, 500, aBmpMain[10], aBmpMain[9], 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
				}

				ctimePaintRule.Set(0, 500);
				flagPaintRule+=1000;
			}
			else if(flagPaintRule<100)
			{
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}
			else if(flagPaintRule<200)
			{
				flagPaintRule=200;
				for(int y=0;y<MYR;y++)
				{
					for(int x=0;x<MXR;x++)
					{
						for(int z=0;z<4;z++)
						{
							if(y<MYR-1)
							{
								if(aaaData0R[y][x][z]>=0)
									aaaEffBoxR[y][x][z].SetMove2(1, 0, 1000, aBmpMain[aaaData0R[y][x][z]], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
							}
							else
							{
								if(aaaDataR[y][x][z]>=0)
									aaaEffBoxR[y][x][z].SetMove2(1, 0, 1000, aBmpMain[aaaDataR[y][x][z]], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
							}
						}
					}
				}
				CGV.CopyIntArray3(aaaDataR, aaaData0R, MYR, MXR, 4);
				ctimePaintRule.Set(0, 1000);
			}
			else if(flagPaintRule<300)
			{
				UpdateDataR();
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		uiRule.OnPaint(pt);
	}
	
	/**
	 * Same grading as UpdateData, applied to the rule board and its targets.
	 */
	public int UpdateDataR()
	{
		int r=1;
		for(int y=0;y<MYR;y++)
		{
			for(int x=0;x<(y%2==0 ? MXR : MXR-1);x++)
			{
				int n=0;
				for(int z=0;z<4;z++)
				{
					if(aaaDataR[y][x][z]<0)
					{
						aaaEffBoxR[y][x][z].m_isShow=false;
					}
					else
					{
						aaaEffBoxR[y][x][z].SetMove1(1, 0, 100, aBmpMain[aaaDataR[y][x][z]], 0, 0, 0, 0);
						n++;
					}
				}
				aaaDataR[y][x][4]=n;
			}
		}
		
		int y=MYR-1;
		for(int x=0;x<MXR-1;x++)
		{
			for(int z=0;z<4;z++)
			{
				if(aaEndR[x][z]<0)
				{
					aaEffEndR[x][z].m_isShow=false;
					if(aaaDataR[y][x][z]>=0)
						r=0;
					continue;
				}
				if(aaaDataR[y][x][z]==aaEndR[x][z])
					aaEffEndR[x][z].SetMove2(1, 0, 100, aBmpMain[aaEndR[x][z]+4], 0, 0, 0, 0, 255, 255, 0, 0, 1, 1, 1, 1);
				else
				{
					aaEffEndR[x][z].SetMove2(1, 0, 100, aBmpMain[aaEndR[x][z]+4], 0, 0, 0, 0, 255, 255, 0, 0, 1, 1, 1, 1);
					if(r!=0)
						r=-1;
				}
			}
		}
		return r;
	}
	/**
	 * Builds a level backwards: it places the solved bottom row, then undoes merges by splitting
	 * stacks upward until none can split.
	 */
	public class CGameData072 extends RandHW
	{
		int W;
		int H;
		int C;
		int isTooSlow;
		int[][][] aaaData;
		int[][][] aaaData0;
		int[][][] aaaData5;
		int[][] aaEnd;

		/**
		 * Number of boxes for each bottom cell.
		 */
		int[] aSet;
		int[] a3;
		int[] ax;
		int[] ar;
		public CGameData072()
		{
			aaaData=new int[MY][MX][4];
			aaaData0=new int[MY][MX][4];
			aaaData5=new int[MY][MX][MX+1-1];
			aaEnd=new int[MX][4];
			
			aSet=new int[MX-1];
			
			a3=new int[3];
			ax=new int[2];
			
			ar=new int[MY*MX];
		}
		/**
		 * Clamps the size and box count, then draws per-column counts until they add up to C. A
		 * draw of 0 gives 0 and any other draw n gives n+1; for example draws 1,0,3 give {2,0,4},
		 * sum 6, which is retried when C=8.
		 */
		public void GetData(int w, int h, int c)
		{
			W=w>=MX ? MX : w;
			H=h>=MY ? MY : h;
			C=c>=MC ? MC : c;
			int n2=0;
			do
			{
				n2=0;
				for(int x=0;x<MX-1;x++)
				{
					int n=Rand(4);
					aSet[x]=n>0 ? n+1 : 0;
					n2+=aSet[x];
				}
			}while(n2!=C);
			
			int cntTry=0;
			// Each try clears the board and targets; the loop ends once _GetData accepts a layout.
			do
			{
				cntTry++;
				isTooSlow=cntTry/10;
				CGV.FillArrayInt3(aaaData, -1, MY, MX, 4);
				CGV.FillArrayInt2(aaEnd, -1, MX, 4);
			}while(!_GetData());
		}

		/**
		 * Returns false when the reverse simulation leaves a box in the bottom row or a cell above
		 * it with three or more boxes; GetData then retries.
		 */
		boolean _GetData()
		{
			int y=MY-1;
			int x=0;
			for(;x<MX-1;x++)
			{
				int n=aSet[x];
				for(int z=0;z<n;z++)
				{
					aaEnd[x][z]=Rand(4);
					aaaData[y][x][z]=aaEnd[x][z];
				}
			}

			CGV.CopyIntArray3(aaaData0, aaaData, H, W, 4);
			CGV.FillArrayInt3(aaaData5, -1, H, W, W);
			
			// aaaData5 tags each bottom column with its index, and every split copies the tag of
			// the source cell up to the cells it fills.
			for(x=0;x<MX-1;x++)
				aaaData5[MY-1][x][0]=x;

			int now;
			// Each pass shuffles the occupied cells of rows 1..H-1, splits the first one whose
			// upper cells are empty, and starts again. A pass with no split ends the loop.
			for(now=0;;)
			{
				int nr=0;
				for(y=1;y<H;y++)
				{
					for(x=0;x<(y%2==0 ? W : W-1);x++)
					{
						if(aaaData[y][x][0]<0)
							continue;
						// Cells are encoded as y*W+x and decoded after the shuffle.
						ar[nr]=y*W+x;
						nr++;
					}
				}

				CGV.RandArray(ar, nr, this);
				boolean flagOk=true;
				for(int i=0;i<nr;i++)
				{
					y=ar[i]/W;
					x=ar[i]%W;

					int n=0;
					for(int z=0;z<4;z++)
					{
						if(aaaData[y][x][z]<0)
							break;
						n++;
					}					
					// The split sends layers [a3[0],a3[1]) to ax[0] and [a3[1],n) to ax[1], and
					// keeps the layers below a3[0]. This is the reverse of the player's stacking
					// order.
					if(y%2==0)
					{
						if(x==0)
						{
							if(aaaData[y-1][x][0]>=0)
								continue;
							if(n==1)
								a3[1]=0;
							else
							{
								a3[1]=Rand(n);
							}
							// Both ends are equal, so the j=0 part is empty and the unused ax[0]
							// of -1 is never read.
							a3[0]=a3[1];
						}
						else if(x==W-1)
						{
							if(aaaData[y-1][x-1][0]>=0)
								continue;
							if(n==1)
							{
								a3[0]=0;
								a3[1]=1;
							}
							else
							{
								a3[0]=Rand(n);
								// a3[1]=n leaves the j=1 part empty, so only the left cell x-1
								// gets boxes.
								a3[1]=n;
							}
						}
						else
						{
							if(aaaData[y-1][x][0]>=0||aaaData[y-1][x-1][0]>=0)
								continue;
							if(n==1)
							{
								a3[0]=0;
								a3[1]=Rand(2);
							}
							else
							{
								// n2 and n3 are the two chunk sizes, redrawn until at least one is
								// nonzero. For n=3, n2=2, n3=1, the first branch sends 2 boxes to
								// ax[0] and 1 to ax[1], and the second branch sends 1 then 2.
								int n2=0;
								int n3=0;
								do
								{
									n2=Rand(n+1);
									n3=n-n2==0 ? 0 : (Rand(n-n2+1));
								}while(n2+n3==0);
								if(Rand(2)==0)
								{
									a3[0]=n-n2-n3;
									a3[1]=n-n3;
								}
								else
								{
									a3[0]=n-n3-n2;
									a3[1]=n-n2;
								}
							}
						}
						ax[0]=x-1;
						ax[1]=x;
					}
					else
					{
						if(aaaData[y-1][x][0]>=0||aaaData[y-1][x+1][0]>=0)
							continue;
						if(n==1)
						{
							a3[0]=0;
							a3[1]=Rand(2);
						}
						else
						{
							int n2=0;
							int n3=0;
							do
							{
								n2=Rand(n+1);
								n3=n-n2==0 ? 0 : (Rand(n-n2+1));
							}while(n2+n3==0);
							if(Rand(2)==0)
							{
								a3[0]=n-n2-n3;
								a3[1]=n-n3;
							}
							else
							{
								a3[0]=n-n3-n2;
								a3[1]=n-n2;
							}
						}
						ax[0]=x;
						ax[1]=x+1;
					}
					
					a3[2]=n;
					for(int j=0;j<2;j++)
					{
						if(a3[j]==a3[j+1])
							continue;
						
						// Chunks go into the upper cell from layer 0, which is valid because that
						// cell was checked to be empty.
						for(int z=0;z<a3[j+1]-a3[j];z++)
						{
							aaaData[y-1][ax[j]][z]=aaaData[y][x][a3[j]+z];
							aaaData[y][x][a3[j]+z]=-1;
						}
						aaaData5[y-1][ax[j]][0]=aaaData5[y][x][0];
					}
					aaaData5[y][x][aaaData5[y][x][0]+1]=1;
					if(aaaData[y][x][0]<0)
						aaaData5[y][x][0]=-1;
					now++;
					flagOk=false;
					break;
				}
				
				if(flagOk)
					break;
			}

			// After the splits the bottom row must be empty, so that all target boxes start higher
			// up.
			y=H-1;
			for(x=0;x<W-1;x++)
			{
				if(aaaData[y][x][0]>=0)
					return false;
			}
			for(y=0;y<H-1;y++)
			{
				for(x=0;x<(y%2==0 ? W : W-1);x++)
				{
					if(aaaData[y][x][2]>=0)
						return false;
				}
			}

			return true;
		}
	}
}
