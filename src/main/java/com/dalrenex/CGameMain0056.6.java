package com.dalrenex;
import ZenleBex.UiBase.CUiEffect;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Plays the board by itself as a timed state machine: 100 finds a move, 110 tries the swap, 130
 * shows a no-move hint, 150 swaps back, 170 plays a special combo, 200 settles matches, 300 plays
 * the removal stages and 400 drops gems. m_cDataR.aaaData is the logic board and m_aaaDataR the
 * drawn copy, both indexed [row][column][layer].
 */
public class CGameMain0056 extends CGameMainBase
{
	int flagNoMoveR;
	int flagPaintRuleNext;
	int m_flagDisGemR;
	int m_flagParamR;
	int m_timeFlagR;
	/**
	 * Pixel distance between cells; every offset below is a cell count times this.
	 */
	int m_spaceGem=60;
	int[] aCrLine=new int[7];
	Bitmap[] aBmpGem=new Bitmap[37];
	Bitmap[] aBmpGemS=new Bitmap[7];
	Bitmap[] aBmpEff=new Bitmap[3];
	Bitmap[][] aaBmpGemBoom;
	Bitmap[][] aaBmpBoardBoom;
	Bitmap[][] aaBmpIceBoom;
	Bitmap[][] aaBmpBoom;
	Bitmap bmpNoMove;
	CGameData014 m_cDataR;
	CUiEffect[][][] m_aaaEffGemR;
	CUiEffect[][][] m_aaaEffGem2R;
	CUiEffect[][] m_aaEffGemDisAllR;
	CUiEffect[][] m_aaEffGemNewR;
	CUiEffect[] m_aEffGemGrowR;
	int[][][] m_aaaDataR;
	Point m_ptGemMoveR;
	Point m_ptGemMoveDstR;

	@Override
	void PaintRule(Point pt)
	{
		Point ptShow;
		ptShow=new Point(pt.x+m_ptPos.x+30, pt.y+m_ptPos.y+0);
		// State logic runs only once the timer set at the bottom has run its full length.
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			
			switch(flagPaintRule)
			{
				case 1:

					flagPaintRuleNext=200;
				break;
				case 100://自动寻找可交换的宝石
				{
					int x,y,x2,y2;
					int dir=m_cDataR.CheckMove();
					if(dir<0)
					{
						flagPaintRuleNext=130;
						flagNoMoveR++;

					}
					else
					{
						flagNoMoveR=0;
						// CheckMove packs two cells as two decimal digits each: x + y*100 +
						// x2*10000 + y2*1000000. For 3040506 this gives x=6, y=5, x2=4, y2=3, so
						// each coordinate must stay below 100. The second cell becomes the moving
						// gem and the first its destination.
						x=dir%100;
						dir=dir/100;
						y=dir%100;
						dir=dir/100;
						x2=dir%100;
						dir=dir/100;
						y2=dir%100;
						m_ptGemMoveR.set(x2,y2);
						m_ptGemMoveDstR.set(x,y);
						flagPaintRuleNext=110;
					}
				}
				break;
				case 110://两个宝石预交换
				{
					int x,y;
					int dir=-1;
					x=m_ptGemMoveDstR.x;
					y=m_ptGemMoveDstR.y;
					// Builds a combo code in dir. It is 1066 when both gems are 6, and 1006 +
					// other*10 when one is 6 (a 6 with a 23 gives 1236). It is source*100 +
					// destination when both are 10 or more, 100 for a plain swap that forms a
					// match, and -1 otherwise.
					if(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]==6&&m_aaaDataR[y][x][1]==6)
					{
						dir=1066;
					}
					else if(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]==6)
					{
						dir=1006+m_aaaDataR[y][x][1]*10;
					}
					else if(m_aaaDataR[y][x][1]==6)
					{
						dir=1006+m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]*10;
					}
					else if(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]/10>0&&m_aaaDataR[y][x][1]/10>0)
					{
						dir=m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]*100+m_aaaDataR[y][x][1];
					}
					else 
					{
						// The units digit is the colour; equal colours never make a swap.
						if(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10==m_aaaDataR[y][x][1]%10)
						{
							dir=-1;
						}
						else
						{
							// Trial swap on the logic board only. It is undone just below whatever
							// CheckGemSimple returns, so the board changes only in the dir==100
							// branch.
							int tt;
							tt=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
							m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[y][x][1];
							m_cDataR.aaaData[y][x][1]=tt;
							if(m_cDataR.CheckGemSimple()>=0)
								dir=100;
							tt=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
							m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[y][x][1];
							m_cDataR.aaaData[y][x][1]=tt;
						}
					}
					if(dir==100)//可以交换
					{
						int tt;
						tt=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
						m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[y][x][1];
						m_cDataR.aaaData[y][x][1]=tt;
						
						// Copy the swapped values so the drawn board matches the logic board.
						m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
						m_aaaDataR[y][x][1]=m_cDataR.aaaData[y][x][1];
						m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(1, 0, 100, GetGemBmpR(m_ptGemMoveR.x,m_ptGemMoveR.y), 0, 0, 0, 0);
						m_aaaEffGemR[y][x][1].SetMove1(1, 0, 100, GetGemBmpR(x,y), 0, 0, 0, 0);
						flagPaintRuleNext=200;
					}
					else
					{
						if(dir>0)
						{
							m_flagParamR=dir;
							flagPaintRuleNext=170;
						}
						else
							flagPaintRuleNext=150;
					}
				}
				break;
				case 130:
				{
					flagPaintRuleNext=200;
				}
				break;
				case 150://无效宝石交换
				{
					flagPaintRuleNext=100;
				}
				break;
				case 170:
					flagPaintRuleNext=200;
				break;
				case 200://宝石消除结算
				{
					int dir=m_cDataR.CheckGemNormal(m_ptGemMoveR.x, m_ptGemMoveR.y, m_ptGemMoveDstR.x, m_ptGemMoveDstR.y);
					// Cleared after CheckGemNormal reads them, so cascades reached from state 400
					// pass -1 for both cells.
					m_ptGemMoveR.set(-1,-1);
					m_ptGemMoveDstR.set(-1,-1);
					if(dir>0)
					{
						m_flagDisGemR=0;
						flagPaintRuleNext=300;
					}
					else
						flagPaintRuleNext=100;
				}
				break;
				case 300://消除界面播放
				{
					if(m_flagDisGemR<(m_cDataR.numDisEffSet+1))
					{
						// Setting the state to 299 makes the transition check below see a change,
						// so the state-300 setup runs again for the next removal stage.
						// m_flagDisGemR goes from 0 to numDisEffSet, giving numDisEffSet+1 passes.
						flagPaintRule=299;
						flagPaintRuleNext=300;
					}
					else
					{
						
						flagPaintRuleNext=400;
					}
				}
				break;
				case 400://重力掉落
				{
					flagPaintRuleNext=200;
				}
				break;
				default:break;
			}
		}
		// Setup runs only when the state changes. Each case sets m_timeFlagR (100 ms unless
		// overridden), which becomes the wait before the logic above runs again.
		if(flagPaintRule!=flagPaintRuleNext)
		{
			
			flagPaintRule=flagPaintRuleNext;
			m_timeFlagR=100;
			switch(flagPaintRule)
			{
				case 1:
					m_timeFlagR=2000;
				break;
				case 110:
				{
					m_timeFlagR=500;
					// Both gems slide into each other's cell only when neither is 6 and at least
					// one is below 10. Otherwise only the source slides onto the destination,
					// which stays still.
					if(((m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]<10&&m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]!=6)||(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]<10&&m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]!=6))&&m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]!=6&&m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]!=6)
					{


						m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveDstR.x, m_ptGemMoveDstR.y), (m_ptGemMoveDstR.x-m_ptGemMoveR.x)*m_spaceGem, (m_ptGemMoveDstR.y-m_ptGemMoveR.y)*m_spaceGem, 0, 0);
						m_aaaEffGemR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveR.x, m_ptGemMoveR.y), (m_ptGemMoveR.x-m_ptGemMoveDstR.x)*m_spaceGem, (m_ptGemMoveR.y-m_ptGemMoveDstR.y)*m_spaceGem, 0, 0);
					}
					else
					{
						m_aaaEffGemR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveDstR.x, m_ptGemMoveDstR.y), 0,0, 0, 0);
						m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveR.x, m_ptGemMoveR.y), 0,0, (m_ptGemMoveDstR.x-m_ptGemMoveR.x)*m_spaceGem, (m_ptGemMoveDstR.y-m_ptGemMoveR.y)*m_spaceGem);
					}
				}
				break;
				case 130://无可移动宝石，随机标记一个宝石并提示
				{
					int dir=CGV.RandMath(m_cDataR.wFinal);
					int i=CGV.RandMath(m_cDataR.hFinal);
					m_timeFlagR=1000;
					
					// Walks row by row from the random cell, wrapping to column 0 and to row 0,
					// until it reaches a cell whose layer 0 is not negative.
					while(m_aaaDataR[i][dir][0]<0)
					{
						if(dir+1>=m_cDataR.wFinal)
						{
							dir=0;
							if(i+1>=m_cDataR.hFinal)
								i=0;
							else
								i++;
						}
						else
							dir++;
					}
					// Both copies get the same addition so they stay equal.
					m_cDataR.aaaData[i][dir][1]+=40000000;
					m_aaaDataR[i][dir][1]+=40000000;
					int count;
					// Offset of the hint bitmap from the board's top-left: with wFinal 8 and 60 px
					// spacing, 7*60/2 - 120 = 90.
					count=(m_cDataR.wFinal-1)*m_spaceGem/2-m_spaceGem*2;
					int count2=(m_cDataR.hFinal-1)*m_spaceGem/2-m_spaceGem*2;
					// flagNoMoveR counts back-to-back searches that found no move. Only the first
					// two play the one-second hint; later ones wait 100 ms.
					if(flagNoMoveR<=2)
					{
						// With m_timeFlagR at 1000 the four phases start at 0, 111, 333 and 666 ms
						// and last 111, 222, 333 and 333 ms.
						m_aEffGemGrowR[0].SetFlash(0, 0, m_timeFlagR/3/3, bmpNoMove, 0.5f, count, count2, count, count2, 0,255,0,0, 5, 5, 5, 5);
						m_aEffGemGrowR[1].SetFlash(0, m_timeFlagR/3/3, m_timeFlagR/3*2/3, bmpNoMove, 1.0f, count, count2, count, count2, 255,128,0,0,5, 5, 5, 5);
						m_aEffGemGrowR[2].SetMove2(0, m_timeFlagR/3, m_timeFlagR/3, bmpNoMove, count, count2, dir*m_spaceGem, i*m_spaceGem, 255,255,0,0, 5, 5, 1, 1);
						m_aEffGemGrowR[3].SetMove2(0, m_timeFlagR*2/3, m_timeFlagR/3, bmpNoMove, dir*m_spaceGem, i*m_spaceGem, dir*m_spaceGem, i*m_spaceGem, 255,0,0,0, 1, 1, 1, 1);
					}
					else
					{
						m_timeFlagR=100;
					}
					
				}
				break;
				case 150:
				{
					m_timeFlagR=300;
					m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveR.x, m_ptGemMoveR.y), (m_ptGemMoveDstR.x-m_ptGemMoveR.x)*m_spaceGem, (m_ptGemMoveDstR.y-m_ptGemMoveR.y)*m_spaceGem, 0, 0);
					m_aaaEffGemR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveDstR.x, m_ptGemMoveDstR.y), (m_ptGemMoveR.x-m_ptGemMoveDstR.x)*m_spaceGem, (m_ptGemMoveR.y-m_ptGemMoveDstR.y)*m_spaceGem, 0, 0);
					m_ptGemMoveR.set(-1,-1);
					m_ptGemMoveDstR.set(-1,-1);
				}
				break;
				case 170:
				{
					m_timeFlagR=500;
					int x,y;
					y=m_ptGemMoveDstR.y;
					x=m_ptGemMoveDstR.x;
					m_aEffGemGrowR[0].SetMove2(1, 0, m_timeFlagR, GetGemBmpR(m_aaaDataR[y][x][1]), x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 255, 255, 0, 0,1.0f,1.0f,1.0f,1.0f);
					m_aEffGemGrowR[1].SetMove2(0, 0, m_timeFlagR, GetGemBmpR(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10), x*m_spaceGem, y*m_spaceGem, m_ptGemMoveR.x*m_spaceGem, m_ptGemMoveR.y*m_spaceGem, 255, 255, 0, 0,1.0f,1.0f,1.0f,1.0f);
					int tttt;
					tttt=m_cDataR.aaaData[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1];
					m_cDataR.aaaData[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
					m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
					// The source keeps only its colour digit unless a branch below overwrites it.
					m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10;
					m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
					m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(2, m_timeFlagR, 100, GetGemBmpR(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10), 0, 0, 0, 0);

					m_aaaEffGem2R[m_ptGemMoveR.y][m_ptGemMoveR.x][1].m_isShow=false;
					m_aaaEffGemR[y][x][1].m_isShow=false;
					m_aaaEffGem2R[y][x][1].m_isShow=false;
					if(m_flagParamR==1066)
					{
						m_cDataR.aaaData[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
						m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
						m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=6;
						m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=6;
						m_aEffGemGrowR[2].SetMove2(1, 0, m_timeFlagR, aBmpGemS[6], m_spaceGem*x-m_spaceGem/2, m_spaceGem*y-m_spaceGem/2, x*m_spaceGem, y*m_spaceGem, 255, 255, 0, 0,2,2,1,1);
					}
					else if(m_flagParamR%10==6)
					{
						m_cDataR.aaaData[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
						m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
						m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_flagParamR/10%10;
						m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_flagParamR/10%10;
						m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(2, m_timeFlagR, 100, GetGemBmpR(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10), 0, 0, 0, 0);
						if(tttt%10==6)
						{
							m_aEffGemGrowR[0].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(6), x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
							m_aEffGemGrowR[1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_flagParamR/10%10), x*m_spaceGem, y*m_spaceGem, m_ptGemMoveR.x*m_spaceGem, m_ptGemMoveR.y*m_spaceGem);
							m_aEffGemGrowR[2].SetMove2(1, 0, m_timeFlagR, aBmpGemS[m_flagParamR/10%10], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,1,1,1,1);
							// For a 1006+v*10 code, %1000 is above 100 only when v is 10 or more,
							// and %1000/100 is then v's tens digit: 1236 picks aBmpEff[1].
							if(m_flagParamR%1000>100)
								m_aEffGemGrowR[3].SetMove1(1, 0, m_timeFlagR, aBmpEff[m_flagParamR%1000/100-1], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
						}
						else
						{
							m_aEffGemGrowR[1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(6), x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
							m_aEffGemGrowR[0].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_flagParamR/10%10), x*m_spaceGem, y*m_spaceGem, m_ptGemMoveR.x*m_spaceGem, m_ptGemMoveR.y*m_spaceGem);
							m_aEffGemGrowR[2].SetMove2(1, 0, m_timeFlagR, aBmpGemS[m_flagParamR/10%10], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,1,1,1,1);
							if(m_flagParamR%1000>100)
								m_aEffGemGrowR[3].SetMove2(1, 0, m_timeFlagR, aBmpEff[m_flagParamR%1000/100-1], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,1,1,1,1);
						}
					}
					else if(m_flagParamR>100)
					{
						m_aaaEffGemR[y][x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_aaaDataR[y][x][1]%10), 0, 0, 0, 0);
						// For source*100+destination codes, /1000 is the source's effect digit and
						// /10%10 the destination's, so 1231 means effects 1 and 3.
						if(m_flagParamR/1000<=2&&m_flagParamR/10%10<=2)
						{
							if(m_flagParamR%100/10==1)
							{
								m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[0], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 255, 255, 0, 0,1,1,1,1);
								m_aEffGemGrowR[3].SetMove2(2, 0, m_timeFlagR, aBmpEff[1], m_spaceGem*x-m_spaceGem/2, m_spaceGem*y-m_spaceGem/2, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,2,2,1,1);
							}
							else
							{
								m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[0], m_spaceGem*x-m_spaceGem/2, m_spaceGem*y-m_spaceGem/2, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,2,2,1,1);
								m_aEffGemGrowR[3].SetMove2(2, 0, m_timeFlagR, aBmpEff[1], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 255, 255, 0, 0,1,1,1,1);
							}
						}
						else if(m_flagParamR/1000==3&&m_flagParamR/10%10==3)
						{
							m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[2], x*m_spaceGem, y*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 255, 255, 0, 0,1,1,3,3);
						}
						else if(m_flagParamR/1000==1||m_flagParamR/10%10==1)
						{
							m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[0], m_spaceGem*x+m_spaceGem/2, m_spaceGem*y+m_spaceGem/2, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 0, 255, 0, 0,0,0,3,3);
						}
						else if(m_flagParamR/1000==2||m_flagParamR/10%10==2)
						{
							m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[1], m_spaceGem*x+m_spaceGem/2, m_spaceGem*y+m_spaceGem/2, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 0, 255, 0, 0,0,0,3,3);
						}
					}
					m_ptGemMoveR.set(-1,-1);
					m_ptGemMoveDstR.set(-1,-1);
				}
				break;
				case 200:
					m_timeFlagR=100;
				break;
				case 300://播放各种宝石消除动画
				{
					int i,j,x,y;
					int timeEff;
					
					
					boolean isBoomEffect=false;

					timeEff=500;
					m_timeFlagR=100;
					// m_aEffGemGrowR needs at least 10 entries.
					for(i=0;i<10;i++)
						m_aEffGemGrowR[i].m_isShow=false;
					for(i=0;i<m_cDataR.hFinal;i++)
					{
						for(j=0;j<m_cDataR.wFinal;j++)
						{
							// This pass draws the trigger effect of specials whose stage is
							// m_flagDisGemR-1. On the first pass it draws nothing, because stage
							// -1 is skipped; the second loop below removes the cells of the
							// current stage.
							if(m_cDataR.aaaDisEffSet[i][j][0]<0||m_cDataR.aaaDisEffSet[i][j][2]<0||m_cDataR.aaaDisEffSet[i][j][2]+1!=m_flagDisGemR)
								continue;
							// Only effect gems (10 or more) and a plain 6 get a trigger effect
							// here.
							if((m_cDataR.aaaDisEffSet[i][j][0]/10<=0&&m_cDataR.aaaDisEffSet[i][j][0]!=6))
								continue;
							m_aaaEffGemR[i][j][1].m_isShow=false;
							m_aaaEffGem2R[i][j][1].m_isShow=false;
							isBoomEffect=true;
							if(m_timeFlagR<timeEff)
								m_timeFlagR=timeEff;
							x=j;
							y=i;
							if(m_cDataR.aaaDisEffSet[i][j][0]%10==6&&m_cDataR.aaaDisEffSet[i][j][1]==-1)
							{
								int scaleGem=m_cDataR.aaaDisEffSet[i][j][0]/10;
								// A 66 blast is scaled to twice the larger board side and centred.
								// For an 8x9 board scaleGem is 18, X = (8-18)*30 = -300 and Y =
								// -270. The blast holds the state for 2000 ms.
								if(m_cDataR.aaaDisEffSet[i][j][0]==66)
								{
									if(m_cDataR.wFinal>m_cDataR.hFinal)
										scaleGem=m_cDataR.wFinal;
									else
										scaleGem=m_cDataR.hFinal;
									scaleGem*=2;
									int X,Y;
									X=(m_cDataR.wFinal-scaleGem)*m_spaceGem/2;
									Y=(m_cDataR.hFinal-scaleGem)*m_spaceGem/2;
									m_aEffGemGrowR[0].SetMove2(0, 0, 1000, aBmpGemS[6], x*m_spaceGem, y*m_spaceGem, X, Y, 255, 255, 0, 0,1,1,scaleGem,scaleGem);
									m_aEffGemGrowR[1].SetMove2(0, 1000, 1000, aBmpGemS[6], X,Y, X,Y, 255, 0, 0, 0,scaleGem,scaleGem,scaleGem,scaleGem);
									if(m_timeFlagR<2000)
										m_timeFlagR=2000;

								}
								else
								{
									
									m_aEffGemGrowR[0].SetMove2(0, 0, timeEff, aBmpGem[scaleGem%10], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem,255, 0, 0, 0,1,1,1,1);
									if(scaleGem>=10)
									{
										m_aEffGemGrowR[1].SetMove2(0, 0, timeEff, aBmpEff[scaleGem/10-1], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem,255, 0, 0, 0,1,1,1,1);
									}
									for(int k=0;k<m_cDataR.hFinal;k++)
									{
										for(int p=0;p<m_cDataR.wFinal;p++)
										{
											if(m_aaaDataR[k][p][1]<0)
												continue;
											if(scaleGem%10==m_aaaDataR[k][p][1]%10)
											{
												m_aaEffGemDisAllR[k][p].SetLine1(0, 0, timeEff, aCrLine[m_aaaDataR[k][p][1]%10], 10, m_spaceGem*(x-p)+m_spaceGem/2, m_spaceGem*(y-k)+m_spaceGem/2, m_spaceGem/2, m_spaceGem/2, 255, 0);
												// Matching plain gems become the effect gem in the
												// drawn copy only.
												if(scaleGem>=10&&m_aaaDataR[k][p][1]<10)
												{
													m_aaaEffGem2R[k][p][1].SetMove2(1, 0, timeEff, aBmpEff[scaleGem/10-1], 0, 0, 0, 0, 0, 255, 0, 0,1,1,1,1);
													m_aaaDataR[k][p][1]=scaleGem;
												}
											}
										}
									}
								}
							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]>1000)
							{
								if(m_cDataR.aaaDisEffSet[i][j][0]/1000<=2&&m_cDataR.aaaDisEffSet[i][j][0]/10%10<=2)
								{
									m_aEffGemGrowR[0].SetMovie1(0, 0,250, aaBmpBoom[0], 5, 1, x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
									m_aEffGemGrowR[1].SetMove2(0, 250,250, aaBmpBoom[0][5], x*m_spaceGem, 0, x*m_spaceGem, 0, 255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
									m_aEffGemGrowR[2].SetMovie1(0, 0,250, aaBmpBoom[1], 5, 1, x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
									m_aEffGemGrowR[3].SetMove2(0, 250,250, aaBmpBoom[1][5], 0, y*m_spaceGem, 0, y*m_spaceGem, 255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000==3&&m_cDataR.aaaDisEffSet[i][j][0]/10%10==3)
								{
									m_aEffGemGrowR[0].SetMove2(0,  0,250, aaBmpBoom[2][0], (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem,255,255,0,360,3,3,3,3);
									m_aEffGemGrowR[1].SetMove2(0, 250,250, aaBmpBoom[2][0], (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-4)*m_spaceGem, (y-4)*m_spaceGem,255,0,0,0,3,3,9,9);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000==1||m_cDataR.aaaDisEffSet[i][j][0]/10%10==1)
								{
									m_aEffGemGrowR[0].SetMovie3(0, 0,250, aaBmpBoom[0], 5, 1, (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem,255,255,0,0,3,3,3,3);
									m_aEffGemGrowR[1].SetMove2(0, 250,250, aaBmpBoom[0][5], (x-1)*m_spaceGem, 0, (x-1)*m_spaceGem, 0, 255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
									m_aEffGemGrowR[2].SetMove2(0, 250,250, aaBmpBoom[0][5], x*m_spaceGem, 0, x*m_spaceGem, 0, 255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
									m_aEffGemGrowR[3].SetMove2(0, 250,250, aaBmpBoom[0][5], (x+1)*m_spaceGem, 0, (x+1)*m_spaceGem, 0, 255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
									
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000==2||m_cDataR.aaaDisEffSet[i][j][0]/10%10==2)
								{
									m_aEffGemGrowR[0].SetMovie3(0, 0,250, aaBmpBoom[1], 5, 1, (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem,255,255,0,0,3,3,3,3);
									m_aEffGemGrowR[1].SetMove2(0, 250,250, aaBmpBoom[1][5], 0, (y-1)*m_spaceGem, 0, (y-1)*m_spaceGem, 255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
									m_aEffGemGrowR[2].SetMove2(0, 250,250, aaBmpBoom[1][5], 0, y*m_spaceGem, 0, y*m_spaceGem, 255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
									m_aEffGemGrowR[3].SetMove2(0, 250,250, aaBmpBoom[1][5], 0, (y+1)*m_spaceGem, 0, (y+1)*m_spaceGem, 255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
								}
							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]==6)
							{
								m_aaaEffGem2R[i][j][1].SetMove2(0, 0, timeEff, aBmpGemS[m_cDataR.aaaDisEffSet[i][j][1]%10], 0, 0, 0,0, 255, 0, 0,0,1,1,1,1);
								for(int k=0;k<m_cDataR.hFinal;k++)
								{
									for(int p=0;p<m_cDataR.wFinal;p++)
									{
										if(m_aaaDataR[k][p][1]<0)
											continue;
										if(m_cDataR.aaaDisEffSet[i][j][1]%10==m_aaaDataR[k][p][1]%10)
										{
											m_aaEffGemDisAllR[k][p].SetLine1(0, 0, timeEff, aCrLine[m_aaaDataR[k][p][1]%10], 10, m_spaceGem*(x-p)+m_spaceGem/2, m_spaceGem*(y-k)+m_spaceGem/2, m_spaceGem/2, m_spaceGem/2, 255, 0);
										}
									}
								}
							}
							else
							{
								switch(m_cDataR.aaaDisEffSet[i][j][0]/10)
								{
									case 1:
										m_aaaEffGemR[i][j][1].SetMovie1(0, 0,250, aaBmpBoom[0], 5, 1, 0, 0, 0, 0);
										m_aaaEffGem2R[i][j][1].SetMove2(0, 250,250, aaBmpBoom[0][5], 0, -m_spaceGem*i, 0,  -m_spaceGem*i,255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
										break;
									case 2:
										m_aaaEffGemR[i][j][1].SetMovie1(0, 0,250, aaBmpBoom[1], 5, 1, 0, 0, 0, 0);
										m_aaaEffGem2R[i][j][1].SetMove2(0, 250,250, aaBmpBoom[1][5], -m_spaceGem*j, 0, -m_spaceGem*j,  0,255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
										break;
									case 3:
										m_aaaEffGemR[i][j][1].SetMove2(0, 0,250, aaBmpBoom[2][0], 0, 0, 0, 0, 255, 255, 0, 360, 1, 1, 1, 1);
										m_aaaEffGem2R[i][j][1].SetMove2(0, 250,250, aaBmpBoom[2][0], 0, 0, m_spaceGem*-3, m_spaceGem*-3, 255, 0, 0,0, 1, 1,  7, 7);
										break;
									default:
										break;
								}
							}
						}
					}
					// x is the start delay for this stage's removals: 500 ms after a trigger
					// effect, 1500 ms after a 66 blast so they end at 2000 ms, or 0 when nothing
					// triggered.
					if(isBoomEffect)
						x=timeEff;
					else
						x=0;
					if(x==timeEff&&m_timeFlagR==2000)
						x=m_timeFlagR-timeEff;
					for(i=0;i<m_cDataR.hFinal;i++)
					{
						for(j=0;j<m_cDataR.wFinal;j++)
						{
							if(m_cDataR.aaaIsBoom[i][j][m_flagDisGemR])
							{
								// A hit takes one level from layer 2 first, and from layer 0 only
								// once layer 2 is negative. The frames are chosen by the level
								// before the decrement.
								if(m_aaaDataR[i][j][2]>=0)
								{
									if(m_timeFlagR<x+timeEff)
										m_timeFlagR=x+timeEff;
									m_aaaEffGemR[i][j][2].SetMovie1(1,x, timeEff, aaBmpIceBoom[m_aaaDataR[i][j][2]], 6, 1,0,0,  0, 0);
									m_aaaDataR[i][j][2]--;
								}
								else if(m_aaaDataR[i][j][0]>=0)
								{
									if(m_timeFlagR<x+timeEff)
										m_timeFlagR=x+timeEff;
									m_aaaEffGemR[i][j][0].SetMovie1(1,x, timeEff, aaBmpBoardBoom[m_aaaDataR[i][j][0]], 6, 1,0,0,  0, 0);
									m_aaaDataR[i][j][0]--;
								}
							}
							if(m_cDataR.aaaDisEffSet[i][j][0]<0||m_cDataR.aaaDisEffSet[i][j][2]!=m_flagDisGemR)
								continue;
							if(m_timeFlagR<x+timeEff)
								m_timeFlagR=x+timeEff;
							if(m_cDataR.aaaDisGem[i][j][0]>=0)
									m_aaEffGemNewR[i][j].SetMove2(1, x, timeEff,GetGemBmpR(m_cDataR.aaaDisGem[i][j][0]), 0, 0,0,0,  0,128,0,0,1,1,1,1);
							m_aaaEffGemR[i][j][1].SetMovie1(3, x, timeEff, aaBmpGemBoom[m_cDataR.aaaDisEffSet[i][j][0]%10], 7, 1, 0, 0, 0, 0);
							if(m_cDataR.aaaDisEffSet[i][j][0]%10==6&&m_cDataR.aaaDisEffSet[i][j][1]==-1)
							{
								if(m_cDataR.aaaDisEffSet[i][j][0]==66)
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpGemS[6], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,360,1,1,1,1);
								}
								else
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpGemS[m_cDataR.aaaDisEffSet[i][j][0]/10%10], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,360,1,1,1,1);
									if(m_cDataR.aaaDisEffSet[i][j][0]>100)
										m_aEffGemGrowR[1].SetMove2(1, x, timeEff, aBmpEff[m_cDataR.aaaDisEffSet[i][j][0]/100-1], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,0,1,1,1,1);
								}
							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]>1000)
							{
								if(m_cDataR.aaaDisEffSet[i][j][0]/1000<=2&&m_cDataR.aaaDisEffSet[i][j][0]/10%10<=2)//直线消除
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpEff[0], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,360,1,1,1,1);
									m_aEffGemGrowR[1].SetMove2(1, x, timeEff, aBmpEff[1], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,360,1,1,1,1);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000==3&&m_cDataR.aaaDisEffSet[i][j][0]/10%10==3)//炸弹
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpEff[2], (j-1)*m_spaceGem, (i-1)*m_spaceGem,(j-1)*m_spaceGem, (i-1)*m_spaceGem, 255,255,0,360,3,3,3,3);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000<=2)//直线消除
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpEff[m_cDataR.aaaDisEffSet[i][j][0]/1000-1], (j-1)*m_spaceGem, (i-1)*m_spaceGem,(j-1)*m_spaceGem, (i-1)*m_spaceGem, 255,255,0,0,3,3,3,3);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/10%10<=2)//直线消除
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpEff[m_cDataR.aaaDisEffSet[i][j][0]/10%10-1], (j-1)*m_spaceGem, (i-1)*m_spaceGem,(j-1)*m_spaceGem, (i-1)*m_spaceGem, 255,255,0,0,3,3,3,3);
								}
							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]/10>0)//效果宝石播放
							{
								m_aaaEffGem2R[i][j][1].SetMove1(1, x, timeEff, aBmpEff[m_cDataR.aaaDisEffSet[i][j][0]/10-1], 0, 0, 0, 0);
								

							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]==6)//特效宝石大爆炸
							{
								m_aaaEffGem2R[i][j][1].SetMove2(1, x, timeEff, aBmpGemS[m_cDataR.aaaDisEffSet[i][j][1]%10], 0, 0, 0, 0,0,255,0,360, 1,1,1,1);

							}
							// Marks the cell empty in the drawn copy; the loops above skip
							// negative values.
							m_aaaDataR[i][j][1]=-1;
						}
					}
					m_flagDisGemR++;
				}
				break;
				case 400://补齐空位
				{
					int i,j;
					int timeEff=100;
					m_timeFlagR=timeEff;

					for(i=0;i<10;i++)
						m_aEffGemGrowR[i].m_isShow=false;
					for(i=0;i<m_cDataR.hFinal;i++)
					{
						for(j=0;j<m_cDataR.wFinal;j++)
						{
							// Layers 0 and 2 go from the drawn copy to the logic board because
							// state 300 decremented them there. Layer 1 goes the other way because
							// the logic board already holds the refilled gems.
							m_cDataR.aaaData[i][j][0]=m_aaaDataR[i][j][0];
							m_aaaDataR[i][j][1]=m_cDataR.aaaData[i][j][1];
							m_cDataR.aaaData[i][j][2]=m_aaaDataR[i][j][2];
							m_aaEffGemDisAllR[i][j].m_isShow=false;
							if(m_cDataR.aaaDisEffSet[i][j][0]>=0)
							{
								m_aaaEffGem2R[i][j][1].m_isShow=false;
							}
							if(m_cDataR.aaaDisGem[i][j][0]>=0)
							{
								m_aaEffGemNewR[i][j].m_isShow=false;
							}
							if(m_cDataR.aaaDisGem[i][j][2]>0)
							{

								// aaaDisGem[i][j][2] is how many rows the gem falls, at 100 ms per
								// row. A gem that started on the board just slides that far.
								if(i-m_cDataR.aaaDisGem[i][j][2]>=0)//从上面补齐宝石
								{
									m_aaaEffGemR[i][j][1].SetMove1(2, 0, timeEff*m_cDataR.aaaDisGem[i][j][2], GetGemBmpR(j,i), 0,
											-m_cDataR.aaaDisGem[i][j][2]*m_spaceGem, 0, 0);
								}
								else if(i>0)
								{
									// A gem that entered from above fades in while moving from one
									// row above the top into row 0, then slides down to row i. For
									// a fall of 5 into row 2 the fade starts at 200 ms and the
									// slide runs from 300 to 500 ms, matching 100*5.
									m_aaEffGemNewR[i][j].SetMove2(0, timeEff*(m_cDataR.aaaDisGem[i][j][2]-i-1), timeEff, GetGemBmpR(j,i), 0,
											(-i-1)*m_spaceGem, 0, -i*m_spaceGem,0, 255, 0, 0,1,1,1,1);
									m_aaaEffGemR[i][j][1].SetMove1(2, timeEff*(m_cDataR.aaaDisGem[i][j][2]-i), timeEff*i, GetGemBmpR(j,i), 0,
											-i*m_spaceGem, 0, 0);
								}
								else
								{
									m_aaaEffGemR[i][j][1].SetMove2(2, timeEff*(m_cDataR.aaaDisGem[i][j][2]-i-1), timeEff, GetGemBmpR(j,i), 0,
											(-i-1)*m_spaceGem, 0, -i*m_spaceGem,0, 255, 0, 0,1,1,1,1);
								}
								// The state lasts as long as the longest fall.
								if(m_timeFlagR<timeEff*m_cDataR.aaaDisGem[i][j][2])
								{
									m_timeFlagR=timeEff*m_cDataR.aaaDisGem[i][j][2];
								}
							}
							else if(m_aaaDataR[i][j][1]/10>0||m_aaaDataR[i][j][1]==6)
							{
								m_aaaEffGemR[i][j][1].SetMove1(1, 0, timeEff, GetGemBmpR(j,i), 0, 0, 0, 0);
							}
						}
					}
				}
				break;
				default:break;
			}
			ctimePaintRule.Set(0, m_timeFlagR);
		}
		uiRule.OnPaint(ptShow);
	}
}
