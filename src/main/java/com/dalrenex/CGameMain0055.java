/*
 * Runs a grid puzzle in which the player marks cells as filled so that every shown number equals
 * the count of filled cells among its up to eight neighbours, and also plays a self-running rule
 * demo on a smaller grid. The inner generator builds a random filled pattern, derives neighbour
 * counts from it, blanks the grid and then reveals a chosen subset of counts as clues.
 * CreateGameData sizes and seeds that generator from the mode and level, then copies its clues
 * into aaData, the board the player edits. Every edit, restart or help step rewrites aaData and
 * then calls UpdateData, which recolours the cells and moves the state flag to 10000 once every
 * clue matches. All methods share one set of cell codes: -1 is an open cell, 9 a filled one, and 1
 * to 8 a clue.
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

import java.lang.reflect.Array;

public class CGameMain0055 extends CGameMainBase 
{
	int cntSelect,cntSelectCheck;
	/**
	 * Largest grid in cells; every board array is allocated at this size and only the top-left
	 * cols by rows area is used.
	 */
	int MX=8,MY=11;
	CGameData0055 cData=new CGameData0055();//新建关卡数据
	/**
	 * Cell pitch in pixels, used for layout and for the touch hit test alike.
	 */
	int space=60;
	Bitmap bmpError=ImageHW.GetBmp(R.drawable.square_red);
	/**
	 * Indexed by cell code: 1 to 7 are clue images, 11 and 12 the filled cell normal and in error,
	 * 15 to 17 the background plain, wrong and matched.
	 */
	Bitmap[] aBmpMain=new Bitmap[20];
	CUiPic[][] aaPicBack=new CUiPic[MY][MX];
	CUiEffect[] aEffMain=new CUiEffect[MX*MY];
	CUiPic[][] aaPicBox=new CUiPic[MY][MX];
	/**
	 * aaData is the player's board; aaData2 holds a saved copy of it while help is on screen.
	 */
	int[][] aaData=new int[MY][MX],aaData2=new int[MY][MX];
	CUiBase uiBack=new CUiBase();
	Point ptNow=new Point();
	/**
	 * Per-cell result written by UpdateData: 1 marks an over-full clue and its filled neighbours,
	 * 2 a clue that matches exactly.
	 */
	int[][] aaCheck=new int[MY][MX];
	int m_timePlayPre=-1;
	public CGameMain0055() 
	{
		super(R.drawable.back400_020,btnHelp,btnRe,2);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g036_001);//实心
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g036_002);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g036_003);
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.g036_004);
		aBmpMain[5]=ImageHW.GetBmp(R.drawable.g036_005);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g036_006);
		aBmpMain[7]=ImageHW.GetBmp(R.drawable.g036_007);
		
		aBmpMain[11]=ImageHW.GetBmp(R.drawable.g036_010);//填充
		aBmpMain[12]=ImageHW.GetBmp(R.drawable.g036_013);//填充错误
		
		aBmpMain[15]=ImageHW.GetBmp(R.drawable.g001_220);//背景
		aBmpMain[16]=ImageHW.GetBmp(R.drawable.g001_201);//背景错误
		aBmpMain[17]=ImageHW.GetBmp(R.drawable.g001_204);//背景正确
		Add(uiBack,0,80);
		// Each cell is a half-transparent background picture with a box picture nested in it, so
		// UpdateData can swap the background and the content image separately.
		for (int y=0;y<MY;y++) 
		{
			for (int x=0;x<MX;x++) 
			{
				aaPicBack[y][x]=new CUiPic(R.drawable.g001_220);
				aaPicBack[y][x].m_alpha=128;
				uiBack.Add(aaPicBack[y][x],space*x,space*y);
				
				aaPicBox[y][x]=new CUiPic(-1);
				aaPicBack[y][x].Add(aaPicBox[y][x]);
			}
		}
		for (int i=0;i<aEffMain.length;i++)
		{
			aEffMain[i]=new CUiEffect();
			uiBack.Add(aEffMain[i]);
		}
		
		// The rule arrays are declared further down, but Java runs every field initialiser before
		// this constructor body, so they exist here; the demo grid is built the same way inside
		// uiRule.
		for (int y=0;y<MYR;y++) 
		{
			for (int x=0;x<MXR;x++) 
			{
				aaPicBackR[y][x]=new CUiPic(R.drawable.g001_220);
				aaPicBackR[y][x].m_alpha=128;
				uiRule.Add(aaPicBackR[y][x],space*x,space*y);
				
				aaPicBoxR[y][x]=new CUiPic(-1);
				aaPicBackR[y][x].Add(aaPicBoxR[y][x]);
			}
		}
		for (int i=0;i<aEffMainR.length;i++)
		{
			aEffMainR[i]=new CUiEffect();
			uiRule.Add(aEffMainR[i]);
		}
	}
	/**
	 * Generates one puzzle into its own arrays: aaData ends with clues and -1 elsewhere, aaData0
	 * with the same clues plus the solution's filled cells as 9, and aaData2 with each cell's
	 * number of in-grid neighbours. As an inner class it reads MX and MY from the enclosing game.
	 */
	public class CGameData0055 extends RandHW 
	{
		int cellCount,rows,cols,cntARC,cntHelp;
		int[][] aaData=new int[MY][MX],aaData0=new int[MY][MX],aaData2=new int[MY][MX];
		int[] dirs4=new int[4],shuffle8=new int[8],shuffle9=new int[9];
		int isTooSlow;
		int[][] aaHelp=new int[MY*MX][2];
		int[] cellOrder=new int[MX*MY];
		/**
		 * Clamps the size to the arrays, precomputes neighbour totals, retries _GetData until a
		 * board is accepted, then keeps the solution in aaData0 and blanks the filled cells for
		 * play.
		 */
		void GetData(int _cols,int _rows)
		{
			cols=_cols>MX?MX:_cols;
			rows=_rows>MY?MY:_rows;
			CGV.FillArrayInt2(aaData,-1,MY,MX);
			int cntTry=0;
			CGV.SetArray(cellOrder,rows*cols,0);
			for (int y=0;y<rows;y++)
			{
				for (int x=0;x<cols;x++)
				{
					// aaData2 becomes 3 for a corner, 5 for an edge cell and 8 inside; for example
					// (0,0) has only (1,0), (0,1) and (1,1) in range. Generation tells corners and
					// edges apart by these values.
					int n=0;
					for (int i=0;i<8;i++)
					{
						int xd=0,yd=0;
						switch (i)
						{
							case 0:xd=x+0;yd=y-1;break;
							case 1:xd=x-1;yd=y+0;break;
							case 2:xd=x+0;yd=y+1;break;
							case 3:xd=x+1;yd=y+0;break;
							case 4:xd=x-1;yd=y-1;break;
							case 5:xd=x-1;yd=y+1;break;
							case 6:xd=x+1;yd=y+1;break;
							case 7:xd=x+1;yd=y-1;break;
						}
						if (xd>=0&&yd>=0&&xd<cols&&yd<rows)
							n++;
					}
					aaData2[y][x]=n;
				}
			}
			do
			{
				cntTry++;
				isTooSlow=cntTry<5?0:1;
			}
			while (_GetData()==false);
			// Here aaData holds clues, 9 for filled cells and -1 for open ones, so aaData0 keeps
			// the full solution before the 9s are blanked.
			CGV.CopyIntArray2(aaData0,aaData,MY,MX);
			for (int y=0;y<rows;y++)
				for (int x=0;x<cols;x++)
					if (aaData[y][x]==9)
						aaData[y][x]=-1;
		}
		/**
		 * Steers the 3x3 block around (x,y), the cell itself included, toward a random number of
		 * filled cells: 1 to 3 at a corner, 2 to 4 on an edge, 3 to 6 inside. Below the target it
		 * fills random empty cells until reached; above target plus one it empties random filled
		 * cells down to target plus one; otherwise the block is left alone.
		 */
		void _AddBoom(int x,int y)
		{
			int n=0,n3=0;
			// Index 8 matches no case and keeps the cell itself, which is why this loop runs to 9.
			for (int i=0;i<9;i++)
			{
				int xd=x,yd=y;
				switch (i)
				{
					case 0:xd=x+0;yd=y-1;break;
					case 1:xd=x-1;yd=y+0;break;
					case 2:xd=x+0;yd=y+1;break;
					case 3:xd=x+1;yd=y+0;break;
					case 4:xd=x-1;yd=y-1;break;
					case 5:xd=x-1;yd=y+1;break;
					case 6:xd=x+1;yd=y+1;break;
					case 7:xd=x+1;yd=y-1;break;
				}
				if (xd>=0&&yd>=0&&xd<cols&&yd<rows&&aaData[yd][xd]==9)
					n++;
			}
			switch (aaData2[y][x])
			{
				case 3:
					n3=1+Rand(3);
					break;
				case 5:
					n3=2+Rand(3);
					break;
				default:
					n3=3+Rand(4);
			}
			if (n<n3)
			{
				// shuffle9 sets a random order for trying the block's cells, so equal targets
				// still give different patterns.
				CGV.RandArray(shuffle9,9,this);
				for (int i=0;i<9;i++)
				{
					int xd=x,yd=y;
					switch (shuffle9[i])
					{
						case 0:xd=x+0;yd=y-1;break;
						case 1:xd=x-1;yd=y+0;break;
						case 2:xd=x+0;yd=y+1;break;
						case 3:xd=x+1;yd=y+0;break;
						case 4:xd=x-1;yd=y-1;break;
						case 5:xd=x-1;yd=y+1;break;
						case 6:xd=x+1;yd=y+1;break;
						case 7:xd=x+1;yd=y-1;break;
					}
					if (xd>=0&&yd>=0&&xd<cols&&yd<rows&&aaData[yd][xd]==0)
					{
						aaData[yd][xd]=9;
						n++;
						if (n>=n3)
							break;
					}
				}
				return;
			}
			if (n>n3+1)
			{
				CGV.RandArray(shuffle9,9,this);
				for (int i=0;i<9;i++)
				{
					int xd=x,yd=y;
					switch (shuffle9[i])
					{
						case 0:xd=x+0;yd=y-1;break;
						case 1:xd=x-1;yd=y+0;break;
						case 2:xd=x+0;yd=y+1;break;
						case 3:xd=x+1;yd=y+0;break;
						case 4:xd=x-1;yd=y-1;break;
						case 5:xd=x-1;yd=y+1;break;
						case 6:xd=x+1;yd=y+1;break;
						case 7:xd=x+1;yd=y-1;break;
					}
					if (xd>=0&&yd>=0&&xd<cols&&yd<rows&&aaData[yd][xd]==9)
					{
						aaData[yd][xd]=0;
						n--;
						if (n<=n3+1)
							break;
					}
				}
				return;
			}
		}
		/**
		 * Builds one candidate: a random filled pattern, exact neighbour counts, then a chosen set
		 * of visible counts. It returns false only when the share of open cells falls outside a
		 * quarter to three quarters of the grid, and GetData then tries again.
		 */
		boolean _GetData()
		{
			CGV.SetArray(shuffle8,8,0);
			CGV.SetArray(shuffle9,9,0);
			CGV.SetArray(dirs4,4,0);
			// Only the used area is reset to 0; neighbour counts are later added on top of these
			// zeros.
			CGV.FillArrayInt2(aaData,0,rows,cols);
			// Corners are seeded first, then every cell once in random order; blocks overlap, so
			// later calls can undo earlier ones.
			_AddBoom(0,0);
			_AddBoom(cols-1,0);
			_AddBoom(0,rows-1);
			_AddBoom(cols-1,rows-1);
			int n,x,y;
			CGV.RandArray(cellOrder,cols*rows,this);
			for (int j=0;j<cols*rows;j++)
			{
				x=cellOrder[j]%cols;
				y=cellOrder[j]/cols;
				_AddBoom(x,y);
			}
			// Breaks each completely filled 2x2 block found: Rand(4) values 0 to 2 clear one of
			// the other three cells, and 3 matches no case and clears the top-left cell.
			for (y=0;y<rows-1;y++)
			{
				for (x=0;x<cols-1;x++)
				{
					if (aaData[y][x]==9)
					{
						n=1;
						for (int i=0;i<3;i++)
						{
							int xd=0,yd=0;
							switch (i)
							{
								case 0:xd=x+0;yd=y+1;break;
								case 1:xd=x+1;yd=y+0;break;
								case 2:xd=x+1;yd=y+1;break;
							}
							if (aaData[yd][xd]==9)
								n++;
						}
						if (n==4)
						{
							int xd=x,yd=y;
							switch (Rand(4))
							{
								case 0:xd=x+0;yd=y+1;break;
								case 1:xd=x+1;yd=y+0;break;
								case 2:xd=x+1;yd=y+1;break;
							}
							aaData[yd][xd]=0;
						}
					}
				}
			}
			// Each pass adds 1 to every unfilled neighbour of each filled cell, so after a pass
			// with no removals each unfilled cell holds its count of filled neighbours. A filled
			// cell is removed when it would bring a neighbour's count up to that neighbour's full
			// neighbour total, when it has seven filled neighbours, or when all its neighbours are
			// filled.
			do
			{
				n=0;
				for (y=0;y<rows;y++)
				{
					for (x=0;x<cols;x++)
					{
						if (aaData[y][x]==9)
						{
							int n3=0;
							for (int i=0;i<8;i++)
							{
								int xd=x,yd=y;
								switch (i)
								{
									case 0:xd=x+0;yd=y-1;break;
									case 1:xd=x-1;yd=y+0;break;
									case 2:xd=x+0;yd=y+1;break;
									case 3:xd=x+1;yd=y+0;break;
									case 4:xd=x-1;yd=y-1;break;
									case 5:xd=x-1;yd=y+1;break;
									case 6:xd=x+1;yd=y+1;break;
									case 7:xd=x+1;yd=y-1;break;
								}
								if (xd>=0&&yd>=0&&xd<cols&&yd<rows)
								{
									if (aaData[yd][xd]==9)
										n3++;
									else
									{
										aaData[yd][xd]++;
										if (aaData[yd][xd]==aaData2[yd][xd])
										{
											// The counts this cell already added stay behind, so n
											// marks the pass as dirty and the counts are rebuilt
											// below.
											aaData[y][x]=0;
											n++;
											break;
										}
									}
								}
							}
							if (aaData[y][x]==9&&n3==7)
							{
								aaData[y][x]=0;
								n++;
							}
							if (aaData[y][x]==9&&n3==aaData2[y][x])
							{
								aaData[y][x]=0;
								CGV.RandArray(shuffle8,8,this);
								for (int i=0;i<8;i++)
								{
									int xd=x,yd=y;
									switch (i)
									{
										case 0:xd=x+0;yd=y-1;break;
										case 1:xd=x-1;yd=y+0;break;
										case 2:xd=x+0;yd=y+1;break;
										case 3:xd=x+1;yd=y+0;break;
										case 4:xd=x-1;yd=y-1;break;
										case 5:xd=x-1;yd=y+1;break;
										case 6:xd=x+1;yd=y+1;break;
										case 7:xd=x+1;yd=y-1;break;
									}
									if (xd>=0&&yd>=0&&xd<cols&&yd<rows)
									{
										aaData[y][x]=0;
										break;
									}
								}
							}
						}
					}
				}
				// After any removal every unfilled cell restarts at 0 for a fresh count, except
				// that a cell with no filled neighbour becomes filled itself; the loop repeats
				// until a pass removes nothing.
				if (n>0)
				{
					for (y=0;y<rows;y++)
					{
						for (x=0;x<cols;x++)
						{
							if (aaData[y][x]!=9)
							{
								int nb=0;
								for (int i=0;i<8;i++)
								{
									int xd=x,yd=y;
									switch (i)
									{
										case 0:xd=x+0;yd=y-1;break;
										case 1:xd=x-1;yd=y+0;break;
										case 2:xd=x+0;yd=y+1;break;
										case 3:xd=x+1;yd=y+0;break;
										case 4:xd=x-1;yd=y-1;break;
										case 5:xd=x-1;yd=y+1;break;
										case 6:xd=x+1;yd=y+1;break;
										case 7:xd=x+1;yd=y-1;break;
									}
									if (xd>=0&&yd>=0&&xd<cols&&yd<rows)
									{
										if (aaData[yd][xd]==9)
										{
											nb++;
											break;
										}
									}
								}
								if (nb==0)
									aaData[y][x]=9;
								else
									aaData[y][x]=0;
							}
						}
					}
				}
			}
			while (n>0);

			// Snapshot: 9 for filled cells and the exact neighbour count for the others; clues are
			// revealed from here.
			CGV.CopyIntArray2(aaData0,aaData,MY,MX);
			int n2=0;
			for (y=0;y<rows;y++)
			{
				for (x=0;x<cols;x++)
				{
					// Every unfilled cell turns into -1 and n2 counts them; filled cells stay 9.
					if (aaData[y][x]<9)
					{
						aaData[y][x]=-1;
						n2++;
					}
				}
			}
			// Example: a 6 by 5 grid has 30 cells, so 7 to 22 open cells pass (30/4 = 7 and 30*3/4
			// = 22 in integer division).
			if (n2<cols*rows/4||n2>cols*rows*3/4)
				return false;
			// Clue placement runs for at most four rounds and stops early after a round whose
			// random pass changes nothing; nt counts rounds and n2 the changes in that pass.
			int nt=0;
			n2=1;
			while (nt<4&&n2>0)
			{
				nt++;
				n2=0;

				CGV.RandArray(cellOrder,rows*cols,this);
				for (int j=0;j<rows*cols;j++)
				{
					x=cellOrder[j]%cols;
					y=cellOrder[j]/cols;
						// Corners and cells already showing a clue are skipped; every other cell,
						// open or filled, is steered toward two or three clue neighbours.
						if (aaData2[y][x]==3)
							continue;
						if (aaData[y][x]>0&&aaData[y][x]<9)
							continue;
						n=0;
						for (int i=0;i<8;i++)
						{
							int xd=x,yd=y;
							switch (i)
							{
								case 0:xd=x+0;yd=y-1;break;
								case 1:xd=x-1;yd=y+0;break;
								case 2:xd=x+0;yd=y+1;break;
								case 3:xd=x+1;yd=y+0;break;
								case 4:xd=x-1;yd=y-1;break;
								case 5:xd=x-1;yd=y+1;break;
								case 6:xd=x+1;yd=y+1;break;
								case 7:xd=x+1;yd=y-1;break;
							}
							if (xd<0||yd<0||xd>=cols||yd>=rows)
								continue;
							if (aaData[yd][xd]<=0||aaData[yd][xd]>=9)
								continue;
							n++;
						}
						if (n<2)
						{
							// Too few clue neighbours: open neighbours are revealed in random
							// order from aaData0 until two are counted.
							CGV.RandArray(shuffle8,8,this);
							for (int i=0;i<8;i++)
							{
								int xd=x,yd=y;
								switch (shuffle8[i])
								{
									case 0:xd=x+0;yd=y-1;break;
									case 1:xd=x-1;yd=y+0;break;
									case 2:xd=x+0;yd=y+1;break;
									case 3:xd=x+1;yd=y+0;break;
									case 4:xd=x-1;yd=y-1;break;
									case 5:xd=x-1;yd=y+1;break;
									case 6:xd=x+1;yd=y+1;break;
									case 7:xd=x+1;yd=y-1;break;
								}
								if (xd<0||yd<0||xd>=cols||yd>=rows)
									continue;
								if (aaData[yd][xd]<0)
								{
									aaData[yd][xd]=aaData0[yd][xd];
									n++;
									n2++;
									if (n>=2)
										break;
								}
							}
						}
						else if (n>3)
						{
							// Too many: clue neighbours are hidden in random order until at most
							// three remain.
							CGV.RandArray(shuffle8,8,this);
							for (int i=0;i<8;i++)
							{
								int xd=x,yd=y;
								switch (shuffle8[i])
								{
									case 0:xd=x+0;yd=y-1;break;
									case 1:xd=x-1;yd=y+0;break;
									case 2:xd=x+0;yd=y+1;break;
									case 3:xd=x+1;yd=y+0;break;
									case 4:xd=x-1;yd=y-1;break;
									case 5:xd=x-1;yd=y+1;break;
									case 6:xd=x+1;yd=y+1;break;
									case 7:xd=x+1;yd=y-1;break;
								}
								if (xd<0||yd<0||xd>=cols||yd>=rows)
									continue;
								if (aaData[yd][xd]>0&&aaData[yd][xd]<9)
								{
									aaData[yd][xd]=-1;
									n--;
									n2++;
									if (n<=3)
										break;
								}
							}
						}
				}
				// Hides each clue that equals its number of neighbours not showing a clue, because
				// such a clue forces every one of those neighbours to be filled. Example: an
				// inside cell with 8 neighbours, 3 of them clues, and value 5 gives 8 - 3 = 5, so
				// it is hidden.
				for (int y9=0;y9<rows;y9++)
				{
					for (int x9=0;x9<cols;x9++)
					{
						if (aaData[y9][x9]<=0||aaData[y9][x9]>=9)
							continue;
						n=0;
						for (int i=0;i<8;i++)
						{
							int xd=x9,yd=y9;
							switch (i)
							{
								case 0:xd=x9+0;yd=y9-1;break;
								case 1:xd=x9-1;yd=y9+0;break;
								case 2:xd=x9+0;yd=y9+1;break;
								case 3:xd=x9+1;yd=y9+0;break;
								case 4:xd=x9-1;yd=y9-1;break;
								case 5:xd=x9-1;yd=y9+1;break;
								case 6:xd=x9+1;yd=y9+1;break;
								case 7:xd=x9+1;yd=y9-1;break;
							}
							if (xd<0||yd<0||xd>=cols||yd>=rows)
								continue;
							if (aaData[yd][xd]<=0||aaData[yd][xd]>=9)
								continue;
							n++;
						}
						if (aaData2[y9][x9]-n==aaData[y9][x9])
							aaData[y9][x9]=-1;
					}
				}
				// Each round ends by making sure the 3x3 block at each corner shows at least one
				// clue.
				_CheckNum(0,0);
				_CheckNum(0,rows-1);
				_CheckNum(cols-1,0);
				_CheckNum(cols-1,rows-1);
			}
			// cellCount is the number of visible clues; CreateGameData derives the help limit from
			// it.
			cellCount=0;
			for (int y9=0;y9<rows;y9++)
				for (int x9=0;x9<cols;x9++)
					if (aaData[y9][x9]>0&&aaData[y9][x9]<9)
						cellCount++;
			return true;
		}
		/**
		 * Counts clues in the 3x3 block at (x,y), itself included, and reveals random open cells
		 * from aaData0 until there is 1 at a corner or 2 elsewhere; it never hides clues.
		 */
		void _CheckNum(int x,int y)
		{
				int n,n3=0;
				switch (aaData2[y][x])
				{
					case 3:
						n3=1;
						break;
					case 5:
						n3=2;
						break;
					default:
						n3=2;
				}
				n=0;
				for (int i=0;i<9;i++)
				{
					int xd=x,yd=y;
					switch (i)
					{
						case 0:xd=x+0;yd=y-1;break;
						case 1:xd=x-1;yd=y+0;break;
						case 2:xd=x+0;yd=y+1;break;
						case 3:xd=x+1;yd=y+0;break;
						case 4:xd=x-1;yd=y-1;break;
						case 5:xd=x-1;yd=y+1;break;
						case 6:xd=x+1;yd=y+1;break;
						case 7:xd=x+1;yd=y-1;break;
					}
					if (xd>=0&&yd>=0&&xd<cols&&yd<rows&&aaData[yd][xd]>0&&aaData[yd][xd]<9)
						n++;
				}
				if (n<n3)
				{
					CGV.RandArray(shuffle9,9,this);
					for (int i=0;i<9;i++)
					{
						int xd=x,yd=y;
						switch (shuffle9[i])
						{
							case 0:xd=x+0;yd=y-1;break;
							case 1:xd=x-1;yd=y+0;break;
							case 2:xd=x+0;yd=y+1;break;
							case 3:xd=x+1;yd=y+0;break;
							case 4:xd=x-1;yd=y-1;break;
							case 5:xd=x-1;yd=y+1;break;
							case 6:xd=x+1;yd=y+1;break;
							case 7:xd=x+1;yd=y-1;break;
						}
						if (xd>=0&&yd>=0&&xd<cols&&yd<rows&&aaData[yd][xd]<0)
						{
							aaData[yd][xd]=aaData0[yd][xd];
							n++;
							if (n>=n3)
								break;
						}
					}
					return;
				}
		}
	}
	/**
	 * Hides every main-grid effect; called on a new game, on restart and when single-clue help
	 * closes.
	 */
	public void SetData0()
	{
		for (int x=0;x<aEffMain.length;x++)
			aEffMain[x].m_isShow=false;
	}
	CGameData0055 cDataR=new CGameData0055();//新建关卡数据
	@Override
	void CreateGameData() 
	{
		super.CreateGameData();
		int lv=CGV.levelSelect;
		// The seed comes from mode and level; for example mode 2, level 37 gives 20000037.
		cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		int x=0,y=0,w=0,h=0;
		// Mode 0 is 4x4 up to level 4, then 4 wide by 5 high, 5 wide from level 30 and 6 high from
		// level 60. Modes 1 to 3 are 6, 7 and 8 wide and add a row every 150 or 300 levels, and
		// any other mode uses the full 8 by 11. GetData clamps heights above 11.
		switch (CGV.modeSelect) 
		{
			case 0:
				if (lv<5)
				{
					w=4;
					h=4;
				}
				else
				{
					if (lv<60)
						h=MY-6;
					else
						h=MY-5;
					if (lv<30)
						w=MX-4;
					else
						w=MX-3;
				}
				break;
			case 1:
				w=MX-2;
				h=MY-5+lv/150;
				break;
			case 2:
				w=MX-1;
				h=MY-4+lv/300;
				break;
			case 3:
				w=MX;
				h=MY-3+lv/300;
				break;
			default:
				w=MX;
				h=MY;
		}
		cData.GetData(w,h);
		// Centres the grid in a 480 by 660 area shifted 70 down; a 6 by 6 grid lands at (60, 220).
		x=(480-space*cData.cols)/2;
		y=(660-space*cData.rows)/2+70;
		SetChildPos(uiBack,x,y);
		for (y=0;y<MY;y++)
		{
			for (x=0;x<MX;x++)
			{
				if (x<cData.cols&&y<cData.rows)
					aaPicBack[y][x].m_isShow=true;
				else
					aaPicBack[y][x].m_isShow=false;
			}
		}
		CopyData(aaData,cData.aaData);
		// The help allowance is half the clue count in modes below 4 and a quarter otherwise; for
		// example 14 clues give 7 or 3.
		btnHelp.SetMaxHelp(CGV.modeSelect<4?cData.cellCount/2:cData.cellCount/4,0);
		SetData0();
		UpdateData();
		// flagHelp -1 means no help is running; anSelect[0] -1 means no cell has been toggled in
		// the current gesture.
		flagHelp=-1;
		anSelect[0]=-1;
	}
	boolean isNewData;
	int[] anSelect=new int[5];
	/**
	 * Copies the whole MY by MX arrays, not just the used area.
	 */
	public void CopyData(int[][] aa,int[][] bb)
	{
		for (int y=0;y<MY;y++)
			for (int x=0;x<MX;x++)
				aa[y][x]=bb[y][x];
	}
	int[][] aaSelect=new int[MY*2][2],aaSelectCheck=new int[MY*2][3];
	/**
	 * Checks every clue against its filled neighbours, then repaints the grid. r is set to 1 by an
	 * over-full clue and to -1 by an under-full one and is never set back to 0, so only a board
	 * where every clue matches sets the next state to 10000.
	 */
	public void UpdateData()
	{
		int r=0;
		CGV.FillArrayInt2(aaCheck,0,cData.rows,cData.cols);
		for (int y=0;y<cData.rows;y++)
		{
			for (int x=0;x<cData.cols;x++)
			{
				if (aaData[y][x]>0&&aaData[y][x]<9)
				{
					int n=0;
					for (int i=0;i<8;i++)
					{
						int xd=0,yd=0;
						switch (i)
						{
							case 0:xd=x+0;yd=y-1;break;
							case 1:xd=x-1;yd=y+0;break;
							case 2:xd=x+0;yd=y+1;break;
							case 3:xd=x+1;yd=y+0;break;
							case 4:xd=x-1;yd=y-1;break;
							case 5:xd=x-1;yd=y+1;break;
							case 6:xd=x+1;yd=y+1;break;
							case 7:xd=x+1;yd=y-1;break;
						}
						if (xd>=0&&yd>=0&&xd<cData.cols&&yd<cData.rows)
						{
							if (aaData[yd][xd]>=9)
								n++;
						}
					}
					// Over-full: the clue and each of its filled neighbours are flagged so they
					// draw in the error style.
					if (n>aaData[y][x])
					{
						aaCheck[y][x]=1;
						r=1;
						for (int i=0;i<8;i++)
						{
							int xd=0,yd=0;
							switch (i)
							{
								case 0:xd=x+0;yd=y-1;break;
								case 1:xd=x-1;yd=y+0;break;
								case 2:xd=x+0;yd=y+1;break;
								case 3:xd=x+1;yd=y+0;break;
								case 4:xd=x-1;yd=y-1;break;
								case 5:xd=x-1;yd=y+1;break;
								case 6:xd=x+1;yd=y+1;break;
								case 7:xd=x+1;yd=y-1;break;
							}
							if (xd>=0&&yd>=0&&xd<cData.cols&&yd<cData.rows&&aaData[yd][xd]==9)
								aaCheck[yd][xd]=1;
						}
					}
					else if (n<aaData[y][x])
					{
						r=-1;
					}
					else
					{
						aaCheck[y][x]=2;
					}
				}
			}
		}
		// Open cells show only the plain background, filled cells the fill image (its error
		// version when flagged), and clues their number image over a background chosen by the
		// check result.
		for (int y=0;y<cData.rows;y++)
		{
			for (int x=0;x<cData.cols;x++)
			{
				if (aaData[y][x]<0)
				{
					aaPicBox[y][x].m_bmpArea=null;
					aaPicBack[y][x].m_bmpArea=aBmpMain[15];
				}
				else if (aaData[y][x]==9)
				{
					aaPicBox[y][x].m_bmpArea=aaCheck[y][x]==1?aBmpMain[12]:aBmpMain[11];
					aaPicBack[y][x].m_bmpArea=aBmpMain[15];
				}
				else
				{
					aaPicBox[y][x].m_bmpArea=aBmpMain[aaData[y][x]];
					switch (aaCheck[y][x])
					{
						case 1:
							aaPicBack[y][x].m_bmpArea=aBmpMain[16];
							break;
						case 2:
							aaPicBack[y][x].m_bmpArea=aBmpMain[17];
							break;
						default:
							aaPicBack[y][x].m_bmpArea=aBmpMain[15];
					}
				}
			}
		}
		if (r==0)
		{
			m_flagNext=10000;
		}
	}
	/**
	 * Adopts a new state once and restarts the state timer for it: state 1 waits 100, state 100
	 * (play) waits 10000000, and state 10000 (solved) waits 100 and passes 9999 to
	 * CGameMain.m_flagNext.
	 */
	public void UpdateFlag() 
	{
		if (m_flagMain!=m_flagNext) 
		{
			m_flagMain=m_flagNext;
			switch (m_flagMain) 
			{
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
				break;
			case 10000:
				{
					m_timeFlag=100;
					CGameMain.m_flagNext=9999;
				}
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	public void Timer()
	{
		// Only state 1 advances by itself, moving to 100 when its timer reaches its length; 10000
		// just waits.
		if (m_flagMain==m_flagNext) 
		{
			int timeNow=m_ctimeFlag.Get();
			if (timeNow==m_timeFlag) 
			{
				switch (m_flagMain) 
				{
				case 1:
					m_flagNext=100;
					break;
				case 10000:
					break;
				}
			}
		}
	}
	/**
	 * -1 means no help; 0 means a single-clue demonstration repeated on a timer; above 0 it is how
	 * many clues get their solution neighbours shown.
	 */
	int flagHelp=-1;
	CTimeHW ctHelp=new CTimeHW();
	@Override
	public void OnPaint(Point pt)
	{
		// When the help display closes, the board that OnMessage saved in aaData2 is restored, so
		// help leaves the player's marks unchanged.
		if (flagHelp>=0&&!btnHelp.isShowHelp)
		{
			if (flagHelp==0)
			{
				SetData0();
			}
			CGV.CopyIntArray2(aaData,aaData2,cData.rows,cData.cols);
			UpdateData();
			flagHelp=-1;
		}
		// Each time ctHelp runs out, single-clue help demonstrates a new clue.
		if (flagHelp==0&&ctHelp.Get()==ctHelp.GetSetTime())
			SetHelp();
		
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	/**
	 * Neighbour order, reshuffled for every demonstration.
	 */
	int[] helpOrder={0,1,2,3,4,5,6,7};
	public void SetHelp()
	{
		// Help always starts from the puzzle's initial board, not from the player's marks.
		CGV.CopyIntArray2(aaData,cData.aaData,cData.rows,cData.cols);
		if (flagHelp==0)
		{
			// Picks a random clue and fills as many of its open neighbours as its value, in random
			// order, to show what the number means; these cells are not taken from the solution.
			int x=0,y=0;
			// pick a random numbered cell
			do
			{
				x=CGV.RandMath(cData.cols);
				y=CGV.RandMath(cData.rows);
			}
			while (cData.aaData[y][x]<=0);
			int n=0;
			CGV.RandArray(helpOrder,8,null);
			for (int i=0;i<8;i++)
			{
				int xd=0,yd=0;
				switch (helpOrder[i])
				{
					case 0:xd=x+0;yd=y-1;break;
					case 1:xd=x-1;yd=y+0;break;
					case 2:xd=x+0;yd=y+1;break;
					case 3:xd=x+1;yd=y+0;break;
					case 4:xd=x-1;yd=y-1;break;
					case 5:xd=x-1;yd=y+1;break;
					case 6:xd=x+1;yd=y+1;break;
					case 7:xd=x+1;yd=y-1;break;
				}
				if (xd>=0&&yd>=0&&xd<cData.cols&&yd<cData.rows&&aaData[yd][xd]<=0)
				{
					aaData[yd][xd]=9;
					n++;
					if (n==cData.aaData[y][x])
						break;
				}
			}
			// Restarts the 300 timer so OnPaint calls this again, and keeps the game in the play
			// state.
			ctHelp.Set(0,300);
			m_flagNext=100;
		}
		else
		{
			// Otherwise the first flagHelp clues in row order get their solution neighbours filled
			// from aaData0.
			int n=0;
			for (int y=0;y<cData.rows;y++)
				for (int x=0;x<cData.cols;x++)
					if (cData.aaData[y][x]>0&&cData.aaData[y][x]<9)
					{
						for (int i=0;i<8;i++)
						{
							int xd=0,yd=0;
							switch (i)
							{
								case 0:xd=x+0;yd=y-1;break;
								case 1:xd=x-1;yd=y+0;break;
								case 2:xd=x+0;yd=y+1;break;
								case 3:xd=x+1;yd=y+0;break;
								case 4:xd=x-1;yd=y-1;break;
								case 5:xd=x-1;yd=y+1;break;
								case 6:xd=x+1;yd=y+1;break;
								case 7:xd=x+1;yd=y-1;break;
							}
							if (xd>=0&&yd>=0&&xd<cData.cols&&yd<cData.rows&&cData.aaData0[yd][xd]==9)
								aaData[yd][xd]=9;
						}
						n++;
						if (n>=flagHelp)
						{
							// leave both loops
							y=100;
							break;
						}
					}
		}
		UpdateData();
	}
	@Override
	public void OnMessage(Point pt, int message,int arg1,int arg2) 
	{
		// Input counts only after the intro state. The help branch saves the player's board into
		// aaData2 before SetHelp overwrites aaData.
		if (m_flagMain>0) 
		{
			super.OnMessage(pt, message,arg1,arg2);
			if (m_flagNext==100&&flagHelp<0&&btnHelp.isShowHelp)
			{
				flagHelp=btnHelp.m_nowHelp;
				CopyData(aaData2,aaData);
				SetHelp();
			}
			else if (CGV.IsMouseUp(btnRe))
			{
				// Restart goes back to the initial clues and clears all marks.
				CGV.CopyIntArray2(aaData,cData.aaData,cData.rows,cData.cols);
				SetData0();
				UpdateData();
			}
			else if (flagHelp<0&&m_flagMain==100)
			{
				// Message 1 or 2 over an open or filled cell toggles it between -1 and 9; cells
				// holding 0 to 8 never toggle. anSelect keeps the last toggled cell, so repeated
				// messages over it toggle it only once until message -1 clears it.
				if (message==2||message==1)
				{
					for (int y=0;y<cData.rows;y++)
					{
						for (int x=0;x<cData.cols;x++)
						{
							// The touch point is made relative to uiBack, because the cell
							// positions are relative to it.
							if ((aaData[y][x]==9||aaData[y][x]<0)&&
								CGV.IsInRect2(pt.x-uiBack.m_ptPos.x, pt.y-uiBack.m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, space, space))
							{
								if (y==anSelect[1]&&x==anSelect[0])
									return;
								anSelect[0]=x;
								anSelect[1]=y;
								aaData[y][x]=aaData[y][x]==9?-1:9;
								UpdateData();
								return;
							}
						}
					}
				}
				if (message==-1)
				{
					anSelect[0]=-1;
				}
			}
		}
	}
	/**
	 * The rule demo grid is 7 wide by 6 high and has its own board aaDataR and check array
	 * aaCheckR.
	 */
	int MYR=6,MXR=7;
	CUiPic[][] aaPicBackR=new CUiPic[MYR][MXR];
	CUiEffect[] aEffMainR=new CUiEffect[MYR*MXR];
	CUiPic[][] aaPicBoxR=new CUiPic[MYR][MXR];
	int[][] aaDataR=new int[MYR][MXR];
	/**
	 * aaPaintRule lists the solution cells in the order the demo fills them, and cntPaintRule
	 * holds how many there are.
	 */
	int[][] aaPaintRule=new int[MYR*MXR][2],aaCheckR=new int[MYR][MXR];
	int cntPaintRule;
	@Override
	void CreateRuleData() 
	{
		super.CreateRuleData();
		// Seeded with a constant, unlike CreateGameData, which seeds from mode and level.
		cDataR.SetRandSeed(1383543);
		for (int i=0;i<aEffMainR.length;i++)
			aEffMainR[i].m_isShow=false;
		cDataR.GetData(MXR, MYR);
		// Centres the grid horizontally: 7 columns of 60 give x = (480 - 420) / 2 = 30.
		uiRule.m_ptPos.set((480-space*cDataR.cols)/2,5);
		CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.rows,cDataR.cols);
		UpdateDataR();
		cntPaintRule=0;
		// Collects the solution cells (9 in aaData0) in row order.
		for (int y=0;y<cDataR.rows;y++)
		{
			for (int x=0;x<cDataR.cols;x++)
			{
				if (cDataR.aaData0[y][x]==9)
				{
					aaPaintRule[cntPaintRule][0]=x;
					aaPaintRule[cntPaintRule][1]=y;
					cntPaintRule++;
				}
			}
		}
		// flagPaintRule -1 with a 2000 wait: the demo first shows the bare clues.
		flagPaintRule=-1;
		ctimePaintRule.Set(0,2000);
	}
	public void UpdateDataR()
	{
		// Same check and repaint as UpdateData, applied to the demo grid, without the solved test.
		CGV.FillArrayInt2(aaCheckR,0,cDataR.rows,cDataR.cols);
		for (int y=0;y<cDataR.rows;y++)
		{
			for (int x=0;x<cDataR.cols;x++)
			{
				if (aaDataR[y][x]>0&&aaDataR[y][x]<9)
				{
					int n=0;
					for (int i=0;i<8;i++)
					{
						int xd=0,yd=0;
						switch (i)
						{
							case 0:xd=x+0;yd=y-1;break;
							case 1:xd=x-1;yd=y+0;break;
							case 2:xd=x+0;yd=y+1;break;
							case 3:xd=x+1;yd=y+0;break;
							case 4:xd=x-1;yd=y-1;break;
							case 5:xd=x-1;yd=y+1;break;
							case 6:xd=x+1;yd=y+1;break;
							case 7:xd=x+1;yd=y-1;break;
						}
						if (xd>=0&&yd>=0&&xd<cDataR.cols&&yd<cDataR.rows)
						{
							if (aaDataR[yd][xd]>=9)
								n++;
						}
					}
					if (n>aaDataR[y][x])
					{
						aaCheckR[y][x]=1;
						for (int i=0;i<8;i++)
						{
							int xd=0,yd=0;
							switch (i)
							{
								case 0:xd=x+0;yd=y-1;break;
								case 1:xd=x-1;yd=y+0;break;
								case 2:xd=x+0;yd=y+1;break;
								case 3:xd=x+1;yd=y+0;break;
								case 4:xd=x-1;yd=y-1;break;
								case 5:xd=x-1;yd=y+1;break;
								case 6:xd=x+1;yd=y+1;break;
								case 7:xd=x+1;yd=y-1;break;
							}
							if (xd>=0&&yd>=0&&xd<cDataR.cols&&yd<cDataR.rows&&aaDataR[yd][xd]==9)
								aaCheckR[yd][xd]=1;
						}
					}
					else if (n<aaDataR[y][x])
					{
					}
					else
					{
						aaCheckR[y][x]=2;
					}
				}
			}
		}
		for (int y=0;y<cDataR.rows;y++)
		{
			for (int x=0;x<cDataR.cols;x++)
			{
				if (aaDataR[y][x]<0)
				{
					aaPicBoxR[y][x].m_bmpArea=null;
					aaPicBackR[y][x].m_bmpArea=aBmpMain[15];
				}
				else if (aaDataR[y][x]==9)
				{
					aaPicBoxR[y][x].m_bmpArea=aaCheckR[y][x]==1?aBmpMain[12]:aBmpMain[11];
					aaPicBackR[y][x].m_bmpArea=aBmpMain[15];
				}
				else
				{
					aaPicBoxR[y][x].m_bmpArea=aBmpMain[aaDataR[y][x]];
					switch (aaCheckR[y][x])
					{
						case 1:
							aaPicBackR[y][x].m_bmpArea=aBmpMain[16];
							break;
						case 2:
							aaPicBackR[y][x].m_bmpArea=aBmpMain[17];
							break;
						default:
							aaPicBackR[y][x].m_bmpArea=aBmpMain[15];
					}
				}
			}
		}
	}
	@Override
	void PaintRule(Point pt)
	{
		Point ptShow=new Point(pt.x+m_ptPos.x+0, pt.y+m_ptPos.y+0);
		// One step runs each time the timer runs out. From 0 up, flagPaintRule indexes the cell
		// just filled, and adding 1000 marks that the board still needs a refresh on the next
		// step. Example with 5 cells: fill 0, refresh, fill 1, and so on until fill 4 and refresh;
		// then 4 is no longer below 4 and falls to the 100 branch.
		if (ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			if (flagPaintRule>=1000)
			{
				flagPaintRule%=1000;
				UpdateDataR();
				ctimePaintRule.Set(0,500);
			}
			else if (flagPaintRule<cntPaintRule-1)
			{
				flagPaintRule++;
				int i=flagPaintRule;
				int x=aaPaintRule[i][0],y=aaPaintRule[i][1];
				aaDataR[y][x]=9;
				aEffMainR[0].SetMove2(0,0,500,aBmpMain[11],aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y,aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y, 0, 255, 0, 0,1.0F,1.0F,1.0F,1.0F);
				flagPaintRule+=1000;
				ctimePaintRule.Set(0,500);
			}
			else if (flagPaintRule<100)
			{
				// All cells are filled; the solved board is held for 2000.
				flagPaintRule=100;
				ctimePaintRule.Set(0,2000);
			}
			else if (flagPaintRule<200)
			{
				// Effect 0 then shows the background image at double scale for 500; the 250 step
				// runs it again with the 0 and 255 arguments swapped while the board returns to
				// the bare clues.
				flagPaintRule=200;
				ctimePaintRule.Set(0,500);
				aEffMainR[0].SetMove2(1,0,500,m_picBack.m_bmpArea,-ptShow.x,-ptShow.y,-ptShow.x,-ptShow.y, 0, 255, 0, 0,2.0F,2.0F,2.0F,2.0F);
			}
			else if (flagPaintRule<250)
			{
				flagPaintRule=250;
				ctimePaintRule.Set(0,500);
				aEffMainR[0].SetMove2(0,0,500,m_picBack.m_bmpArea,-ptShow.x,-ptShow.y,-ptShow.x,-ptShow.y, 255, 0, 0, 0,2.0F,2.0F,2.0F,2.0F);
				CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.rows,cDataR.cols);
				UpdateDataR();
			}
			else if (flagPaintRule<300)
			{
				// Back to -1 with a 1000 wait, after which filling starts again from the first
				// cell.
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		// The demo grid is drawn on every call, whether or not a step ran.
		uiRule.OnPaint(ptShow);
	}
}
