/*
 * Runs a balance-scale puzzle: two dishes each hold up to ten weighted symbol pieces, and tapping
 * a piece moves it to the first free slot on the other dish. The aim is to make both dishes weigh
 * the same. CreateGameData builds a seeded layout that is not solved and cannot be solved with one
 * move. OnMessage edits aaData and starts move animations, and UpdateData turns the data into
 * pictures, a tilt angle and a state. UpdateFlag and Timer, called from OnPaint, step the
 * m_flagMain/m_flagNext state machine on timed transitions. A parallel set of "Rule" fields drives
 * a looping demo that plays a precomputed solution.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.Arrays;

/**
 * Main game and rule demo use separate arrays, dishes and effects, but share aBmpMain, MC, space
 * and pi.
 */
public class CGameMain0023 extends CGameMainBase{
	
	/**
	 * Indices 0..6 are the symbol pictures, indexed directly by the symbol values stored in
	 * aaData. Index 8 is the balance-indicator flash, 9 the full-dish flash, and 10 and 11 the
	 * beam images for the game and the demo.
	 */
	Bitmap[] aBmpMain = new Bitmap[12];
	public CGameMain0023()
	{
		super(R.drawable.back400_023, btnHelp,btnRe, 2);
		
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.square_01);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.square_02);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.square_03);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.square_04);
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.square_05);
		aBmpMain[5]=ImageHW.GetBmp(R.drawable.square_06);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.square_07);
		aBmpMain[7]=ImageHW.GetBmp(R.drawable.g023_006);
		aBmpMain[8]=ImageHW.GetBmp(R.drawable.g023_007);
		aBmpMain[9]=ImageHW.GetBmp(R.drawable.g023_009);
		aBmpMain[10]=ImageHW.GetBmp(R.drawable.g023_003);
		aBmpMain[11]=ImageHW.GetBmp(R.drawable.g023_003);

		int i;
		for (i = 0; i < 5; i++){aEffLine[i] = new CUiEffect();}
		Add(aEffLine[0],0, 0);
		aEffLine[1].SetLine1(1, 0, 100, Color.BLACK, 5, 120, 190,   30, 560, 255, 255);
		aEffLine[2].SetLine1(1, 0, 100, Color.BLACK, 5, 120, 190, 210, 560, 255, 255);
		aEffLine[3].SetLine1(1, 0, 100, Color.BLACK, 5, 360, 190, 270, 560, 255, 255);
		aEffLine[4].SetLine1(1, 0, 100, Color.BLACK, 5, 360, 190, 450, 560, 255, 255);
		aPtDish0[0] = new Point(20, 590);
		aPtDish0[1] = new Point(260, 590);
		for (i = 0; i < 2; i++){aPicDish[i] = new CUiPic(R.drawable.g023_001);}
		Add(aPicDish[0], 20, 590);
		Add(aPicDish[1], 260, 590);
		aPicDish[0].Add(aEffLine[1],-20,-550);
		aPicDish[0].Add(aEffLine[2],-20,-550);
		aPicDish[1].Add(aEffLine[3],-260,-550);
		aPicDish[1].Add(aEffLine[4],-260,-550);
		// Slot i sits in column (i+1)%2 and row i/2, stacking upward from the dish. With space 66,
		// slot 0 is at (100,-66), slot 1 at (34,-66) and slot 2 at (100,-132).
		for (i = 0; i < MC; i++)
		{
			aaPicBox[0][i] = new CUiPic(R.drawable.square_01);
			aaPicBox[1][i] = new CUiPic(R.drawable.square_01);
			aPicDish[0].Add(aaPicBox[0][i], 34 + (i+1)%2*space, -space -i/2*space);
			aPicDish[1].Add(aaPicBox[1][i], 34 + (i+1)%2*space, -space -i/2*space);
		}
		Add(btnNum,180, 90);
		for (i = 0; i < MC; i++)
		{
			aEffMove[i] = new CUiEffect();
			Add(aEffMove[i],0, 0);
		}
		
		for (i = 0; i < 5; i++){aEffLineRule[i] = new CUiEffect();}		
		uiRule.Add(aEffLineRule[0],0, 0);
		aEffLineRule[1].SetLine1(1, 0, 100, Color.BLACK, 5, 120, 180,   30, hDishRule, 255, 255);
		aEffLineRule[2].SetLine1(1, 0, 100, Color.BLACK, 5, 120, 180, 210, hDishRule, 255, 255);
		aEffLineRule[3].SetLine1(1, 0, 100, Color.BLACK, 5, 360, 180, 270, hDishRule, 255, 255);
		aEffLineRule[4].SetLine1(1, 0, 100, Color.BLACK, 5, 360, 180, 450, hDishRule, 255, 255);
		aPtDish0Rule[0] = new Point(20, hDishRule-10);
		aPtDish0Rule[1] = new Point(260, hDishRule-10);
		for (i = 0; i < 2; i++){aPicDishRule[i] = new CUiPic(R.drawable.g023_001);}
		uiRule.Add(aPicDishRule[0], 20, hDishRule-10);
		uiRule.Add(aPicDishRule[1], 260, hDishRule-10);
		aPicDishRule[0].Add(aEffLineRule[1],-20,-(hDishRule-10));
		aPicDishRule[0].Add(aEffLineRule[2],-20,-(hDishRule-10));
		aPicDishRule[1].Add(aEffLineRule[3],-260,-(hDishRule-10));
		aPicDishRule[1].Add(aEffLineRule[4],-260,-(hDishRule-10));
		for (i = 0; i < MC; i++)
		{
			aaPicBoxRule[0][i] = new CUiPic(R.drawable.square_01);
			aaPicBoxRule[1][i] = new CUiPic(R.drawable.square_01);
			aPicDishRule[0].Add(aaPicBoxRule[0][i], 34 + (i+1)%2*space, -space -i/2*space);
			aPicDishRule[1].Add(aaPicBoxRule[1][i], 34 + (i+1)%2*space, -space -i/2*space);
		}
		// The demo needs MC*2 effects because its cross-fade step animates old and new pieces in
		// every slot at once.
		for (i = 0; i < MC*2; i++)
		{
			aEffMoveRule[i] = new CUiEffect();
			uiRule.Add(aEffMoveRule[i],0, 0);
		}

	}		
	/**
	 * MC is the number of slots per dish; space is the slot pitch in pixels and also the tap
	 * hit-box size.
	 */
	int MC=10, space=66;
	/**
	 * aaData[dish][slot] holds a symbol index 0..6, or -1 for an empty slot. aaData0 keeps the
	 * generated start layout for the reset button.
	 */
	int[][] aaData = new int[2][MC],  aaData0 = new int[2][MC];
	CUiNumButton btnNum = new CUiNumButton();
	/**
	 * Number display that also shows a flashing background when the scale is level.
	 */
	class CUiNumButton extends CUiButton
	{
		int m_idx,m_num;
		CUiTextFrame m_txtNum = null;
		CUiEffect m_effFlash = null;
		public CUiNumButton()
		{
			super(R.drawable.g023_006, R.drawable.g023_006, R.drawable.g023_006, false,false);
			m_effFlash = new CUiEffect();Add(m_effFlash, 0, 0);
			m_txtNum = new CUiTextFrame(56, Color.WHITE, Color.BLACK, 5, 1);Add(m_txtNum, 60, 62);
		}
		/**
		 * Stores the value and shows it as text.
		 */
		public void SetNum(int num)
		{
			m_num = num;
			m_txtNum.SetInt(num);
		}
		public void SetBack(int idx) 
		{
			m_idx = idx;
			// idx 1 starts a long-running flash of aBmpMain[8]; any other value hides it.
			if(idx==1)m_effFlash.SetFlash(1,0,1000*800000,aBmpMain[8],1000*400,0,0,0,0,0,255,0,0,1,1,1,1);
			else m_effFlash.m_isShow = false;
		}
	}		
	CUiEffect[] aEffMove = new CUiEffect[MC];
	CUiPic[][] aaPicBox = new CUiPic[2][MC];
	CUiPic[] aPicDish = new CUiPic[2];
	CUiEffect[] aEffLine = new CUiEffect[5];
	RandHW cRand = new RandHW();
	Point[] aPtDish0=new Point[2];
	/**
	 * Maps symbol index to weight. It is reshuffled on every generation attempt, so the same
	 * symbol weighs differently from level to level.
	 */
	int[] av = new int[10];
	int m_nSelectSave = 0;
	/**
	 * flagHelp is -1 during normal play and holds avgEnd (half the total weight) while the help
	 * view is shown.
	 */
	int avgEnd, flagHelp = 0;
	/**
	 * Stops the level flash and hides every move effect, so no leftover animation shows before a
	 * new move or redraw.
	 */
	public void SetData0()
	{
		btnNum.SetBack(0);
		for (int i = 0; i < MC; i++)
		{
			aEffMove[i].m_isShow = false;
		}
	}
	@Override void CreateGameData() 
	{
		super.CreateGameData();
		CGameMain.modeWin = 24;
		int[] symCount = new int[7] , data = new int[20] , asum = new int[2] ;
		int c, cntData, n, n2, i, j;
		int t, t2;

		// The seed depends only on mode and level, so each level always generates the same puzzle.
		cRand.SetRandSeed(CGV.modeSelect * 10000000 + CGV.levelSelect);
		nRotate = 0;
		nRotatePre = 0 ;

		// c is the number of filled rows. Each row gets one piece per dish, but the last row may
		// get a single piece on one random dish.
		c = CGV.modeSelect + 4;
		CGV.SetArray(av, 10, 1);

		for(;;)
		{
			CGV.RandArray(av, 10, cRand);
			Arrays.fill(symCount, 0);
			cntData = 0;
			for (i = 0; i < MC; i++)
			{
				if (i < c)
				{
					if ((i >= c - 1) && (cRand.Rand(2) != 0))
					{
						if (cRand.Rand(2) == 0)
						{
							aaData[0][i] = cRand.Rand(7);
							aaData[1][i] = -1;
							symCount[aaData[0][i]]++;
							data[cntData++] = av[aaData[0][i]];
						}
						else
						{
							aaData[0][i] = -1;
							aaData[1][i] = cRand.Rand(7);
							symCount[aaData[1][i]]++;
							data[cntData++] = av[aaData[1][i]];
						}
					}
					else
					{
						aaData[0][i] = cRand.Rand(7);
						aaData[1][i] = cRand.Rand(7);
						symCount[aaData[0][i]]++;
						symCount[aaData[1][i]]++;
						data[cntData++] = av[aaData[0][i]];
						data[cntData++] = av[aaData[1][i]];
					}
				}
				else
				{
					aaData[0][i] = -1;
					aaData[1][i] = -1;
				}
			}
			
			n2 = 0;
			for (i = 0; i < 7; i++)
			{
				if (symCount[i] % 2 == 1)
				{
					n2++;
				}
			}
			// Rejects layouts where fewer than c/2 symbols occur an odd number of times; with c=4,
			// at least two symbols must appear an odd number of times.
			if (n2 < c / 2)
			{
				continue;
			}
			

			n2 = 0;
			for (j = 0; j < 2; j++)
			{
				for (i = 0; i < c; i++)
				{
					if (aaData[j][i] >= 0)
					{
						n2 += av[aaData[j][i]];
					}
				}
			}
			// The total weight must be even so that half of it, avgEnd, is a whole number. This
			// also makes every later sum difference even.
			if (n2 % 2 == 1)
			{
				continue;
			}
			avgEnd = n2 / 2;

			for (j = 0; j < 2; j++)
			{
				asum[j] = 0;
				for (i = 0; i < MC; i++)
				{
					if (aaData[j][i] >= 0)
					{
						asum[j] += av[aaData[j][i]];
					}
				}
			}
			// An already balanced start is rejected.
			if (asum[0] == asum[1])
			{
				continue;
			}

			// count how many shuffles of the values reach exactly half of the total
			t = 0;
			t2=0;
			while (t++ < c * 5)
			{
				CGV.RandArray(data, cntData, cRand);
				n2 = 0;
				for (i = 0; i < cntData; i++)
				{
					n2 += data[i];
					if (n2 == avgEnd)
					{
						// Setting i to 100 tells the check after the loop that this shuffle hit
						// avgEnd exactly rather than overshooting or running out.
						i = 100;
						break;
					}
					if (n2 > avgEnd)
					{
						break;
					}
				}
				if(i>=100) t2++;
			}
			// Keeps the layout only if 1 to 3 of the c*5 shuffles hit the half, which serves as a
			// difficulty filter.
			if (t2 == 0 ||t2 >3)	continue;

			// Rejects one-move solutions. Moving a piece of weight w from the heavier dish changes
			// the difference by 2w, so a piece weighing exactly half the difference would balance
			// the scale at once. On a match, a random pair of different symbols is swapped between
			// the dishes and the check repeats. Ten failed tries leave n2 at 11, which restarts
			// the whole generation.
			n2 = 0;
			while (n2++ < 10)
			{
				n = (asum[0] - asum[1]) / 2;
				if (n != 0)
				{
					if (n < 0) { j = 1; n = -n; }
					else
					{
						j = 0;
					}
					for (i = 0; i < MC; i++)
					{
						if (aaData[j][i] >= 0)
						{
							if (n == av[aaData[j][i]]) { break; }
						}
					}
					// No piece on the heavier dish equals half the difference, so the layout is
					// accepted.
					if (i >= MC)
					{
						n2 = 100; break;
					}
				}
				do
				{
					t = cRand.Rand(MC);
					t2 = cRand.Rand(MC);
				}
				while ((aaData[0][t] < 0) || (aaData[1][t2] < 0) || (aaData[0][t] == aaData[1][t2]));
				n = aaData[0][t];
				aaData[0][t] = aaData[1][t2];
				aaData[1][t2] = n;

				for (j = 0; j < 2; j++)
				{
					asum[j] = 0;
					for (i = 0; i < MC; i++)
					{
						if (aaData[j][i] >= 0)
						{
							asum[j] += av[aaData[j][i]];
						}
					}
				}

			}
			if (n2 >= 100)
			{
				break;
			}
		}
		// The start layout is saved before UpdateData queues the first tilt animation.
		CopyData(aaData0, aaData);
		UpdateData();
		btnHelp.SetNoHelp();
		flagHelp = -1;
	}
	public void CopyData(int [][] aa,int [][] bb)
	{
		for (int i = 0; i < MC; i++)
		{
			aa[0][i] = bb[0][i];
			aa[1][i] = bb[1][i];
		}
	}

	/**
	 * Only acts when m_flagNext has changed, so setting it once causes a single transition on the
	 * next paint, and the timer restarts for the new state.
	 */
	public void UpdateFlag()
	{
		if (m_flagMain == m_flagNext) return;
		m_flagMain = m_flagNext;
		switch (m_flagMain)
		{
		case 1:
			m_timeFlag = 50;
			break;
		case 2:
			m_timeFlag = 500; 
			break;
		case 99:	//倾料
			// State 99 animates the beam from the old angle to the new one over the m_timeFlag
			// that UpdateData just set; this case does not set a duration itself.
			aEffLine[0].SetMove2(1, 0, m_timeFlag, aBmpMain[10], aPtDish0[0].x + 80, aPtDish0[0].y-420, aPtDish0[0].x + 80, aPtDish0[0].y-420, 255, 255, -nRotatePre, -nRotate, 1, 1, 1, 1);
			break;
		case 100: m_timeFlag = 100; break;
		case 9001:m_timeFlag = 100;break;
		case 10000: m_timeFlag = 100; CGameMain.m_flagNext = 9999;break;
		case 20000: CGameMain.m_flagNext = 19999; break;
		default:break;
		}
		// States without a case here, such as 200, run for whatever m_timeFlag the caller set
		// before requesting them.
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	public void Timer()
	{
		if(m_flagMain==m_flagNext)
		{
			int timeNow;				
			timeNow = m_ctimeFlag.Get();
			if (m_flagMain == 99)
			{
				// Interpolates the tilt angle over elapsed time: from 0 to 30 over 600 ms, the
				// angle is 15 at 300 ms.
				int n=nRotatePre + (nRotate - nRotatePre)*timeNow/m_timeFlag;
				// Each dish hangs on a 120-pixel arm. At 30 degrees, y = 60 and xx = 16, so dish 0
				// moves down 60 and right 16 while dish 1 moves up 60 and left 16.
				int y = (int)(120 * Math.sin(pi * n / 180.0f)), xx = (int)(120 - 120 * Math.cos(pi * n / 180.0f));
				ptTmp0.set(aPtDish0[0].x + xx, aPtDish0[0].y + y);
				ptTmp1.set(aPtDish0[1].x - xx, aPtDish0[1].y - y);
				SetChildPos(aPicDish[0], ptTmp0.x, ptTmp0.y);
				SetChildPos(aPicDish[1], ptTmp1.x, ptTmp1.y);
				
			}
			if (timeNow == m_timeFlag)
			{
				switch(m_flagMain)
				{		
				case 1: m_flagNext=100;break;
				case 99:
						// Runs UpdateData once more to snap the dishes to the final angle, then
						// overrides the 98/99 states it sets with a win (10000) or idle input
						// (100).
						if(UpdateData())
						{
							m_flagNext=10000;
						}
						else
						{
							m_flagNext=100;
						}
						break;
				case  200:
					// When a move animation ends, this redraws from the data and starts the tilt
					// for the new weights.
					SetData0();UpdateData();
					break;
				}
			}
		}
	}
	
	Point ptTmp0 = new Point(), ptTmp1 = new Point();
	float pi=3.1415926f;
	@Override 
	public void OnPaint(Point pt) 
	{
		// Timer checks the current state's expiry before UpdateFlag applies any pending
		// transition.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	/**
	 * Sums each dish's weights, refreshes slot pictures, stores the new tilt target and requests
	 * state 99 to animate toward it. Returns true when the dishes balance.
	 */
	public boolean UpdateData()
	{
		int i,j;		
		int[] asum = new int[2];

		for (j = 0; j < 2; j++)
		{
			asum[j] = 0;
			for (i = 0; i < MC; i++)
			{
				if (aaData[j][i] >= 0)
				{
					asum[j] += av[aaData[j][i]];
					aaPicBox[j][i].SetEnable(true);
					aaPicBox[j][i].m_bmpArea = aBmpMain[aaData[j][i]];
				}
				else
				{
					aaPicBox[j][i].m_bmpArea = null;
				}
			}
		}
		
		nRotatePre = nRotate;
		nRotate = asum[0] - asum[1];
		// The tilt is clamped to ±30 degrees, so a weight difference of 45 displays the same as
		// 30.
		if (nRotate > 30) nRotate = 30;
		if (nRotate < -30) nRotate = -30;

		m_flagMain = 98;
		m_flagNext = 99;//    倾斜动画
		if (nRotate != nRotatePre)
		{
			int y = (int)(120 * Math.sin(pi * nRotatePre / 180.0f)), xx = (int)(120 - 120 * Math.cos(pi * nRotatePre / 180.0f));
			ptTmp0.set(aPtDish0[0].x + xx, aPtDish0[0].y + y);
			ptTmp1.set(aPtDish0[1].x - xx, aPtDish0[1].y - y);
			SetChildPos(aPicDish[0], ptTmp0.x, ptTmp0.y);
			SetChildPos(aPicDish[1], ptTmp1.x, ptTmp1.y);
			// Animation time is 20 ms per degree: going from 0 to -12 takes 240 ms.
			m_timeFlag = Math.abs(nRotate - nRotatePre) * 20;
		}
		else
		{
			int y = (int)(120 * Math.sin(pi * nRotate / 180.0f)), xx = (int)(120 - 120 * Math.cos(pi * nRotate / 180.0f));
			ptTmp0.set(aPtDish0[0].x + xx, aPtDish0[0].y + y);
			ptTmp1.set(aPtDish0[1].x - xx, aPtDish0[1].y - y);
			// The angle is unchanged, so the dishes and beam are placed directly and state 99
			// lasts only 10 ms.
			m_timeFlag = 10;
			SetChildPos(aPicDish[0], ptTmp0.x, ptTmp0.y);
			SetChildPos(aPicDish[1], ptTmp1.x, ptTmp1.y);
			aEffLine[0].SetMove2(1, 0, m_timeFlag, aBmpMain[10], aPtDish0[0].x + 80, aPtDish0[0].y-420, aPtDish0[0].x + 80, aPtDish0[0].y-420, 255, 255, -nRotate, -nRotate, 1, 1, 1, 1);
		}

		if (nRotate == 0) { btnNum.SetBack(1); }
		else { btnNum.SetBack(0); }
		// Shows half the difference, which is the weight that would have to move from dish 1 to
		// dish 0. Sums of 20 and 14 show -3.
		btnNum.SetNum((asum[1] - asum[0]) / 2);

		return (asum[0] == asum[1]);
	}
	
	Point pt2=new Point();
	@Override public void OnMessage(Point pt, int message, int p1, int p2)
	{

		// Input is ignored while the state is 0 or below.
		if (m_flagMain <= 0)return;

		int i, j,x,y, i2, j2,n,k,i3;
		
		super.OnMessage(pt, message, p1, p2);

		// Message -1 while help is shown leaves help and redraws the current puzzle.
		if ((flagHelp>0)&&(message==-1))
		{
			SetData0();
			flagHelp = -1;
			UpdateData();
			m_flagNext = 100;
		}

		if ((flagHelp<0)&&(CGV.IsMouseDown(btnHelp)))
		{
			// Help draws the scale level with the beam at angle 0 and the indicator showing 0;
			// flagHelp becomes positive so the next -1 message restores the view.
			SetData0();UpdateData();m_flagNext = 100;flagHelp = avgEnd;
			SetChildPos(aPicDish[0], aPtDish0[0].x,aPtDish0[0].y);
			SetChildPos(aPicDish[1], aPtDish0[1].x, aPtDish0[1].y);
			aEffLine[0].SetMove2(1, 0, m_timeFlag, aBmpMain[10], aPtDish0[0].x + 80, aPtDish0[0].y-420, aPtDish0[0].x + 80, aPtDish0[0].y-420, 255, 255, 0, 0, 1, 1, 1, 1);
			btnNum.SetBack(1);
			btnNum.SetNum(0);
		}
		else
		{
			if (message == 2)
			{
				// Taps count only in the idle state 100, so moves cannot overlap animations.
				if (m_flagMain == 100)
				{
					for (j = 0; j < 2; j++)
					{

						// Converts the touch to dish-local coordinates, because slot positions are
						// relative to their dish.
						pt2.set(pt.x - aPicDish[j].m_ptPos.x, pt.y - aPicDish[j].m_ptPos.y);
						
						for (i = 0; i < MC; i++)
						{
							if (aaData[j][i] >= 0)
							{
								if (CGV.IsInRect2(pt2.x, pt2.y, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space, space))
								{
									SetData0();
									i2 = 0; if (j == 0)  i2 = 1;
									// Finds the lowest-index empty slot on the other dish.
									for (j2 = 0; j2 < MC; j2++)
									{
										if (aaData[i2][j2] < 0) break;
									}
									if (j2 >= MC)
									{
										// the other dish is full: flash its slots
										for (j2 = 0; j2 < MC; j2++)
										{
											x = aPicDish[i2].m_ptPos.x + aaPicBox[i2][j2].m_ptPos.x;
											y = aPicDish[i2].m_ptPos.y + aaPicBox[i2][j2].m_ptPos.y;
											aEffMove[j2].SetFlash(0, 0, 1000, aBmpMain[9], 2, x, y, x, y, 0, 255, 0, 0, 1, 1, 1, 1);
										}
										// Setting j to 100 ends the outer dish loop after the
										// inner break.
										j=100;
										break;
									}
									
									aaData[i2][j2] = aaData[j][i];
									aaData[j][i] = -1;
									aaPicBox[j][i].m_bmpArea = null;
									aaPicBox[i2][j2].m_bmpArea = null;

									// Move time is 300 ms plus 100 per slot of grid distance. Slot
									// 3 (row 1, column 0) to slot 0 (row 0, column 1) gives 300 +
									// 100·√2 = 441 ms.
									n = (int)(300 + 100 * Math.pow((j2/2 - i/2)*(j2/2 - i/2) + ((j2+1)%2 - (i+1)%2)*((j2+1)%2 - (i+1)%2), 0.5));
										
									// The target slot's picture appears only after the flight
									// animation has finished.
									aaPicBox[i2][j2].SetDelayEnable(true, n);
									aEffMove[0].SetMove1(1, 0, n, aBmpMain[ aaData[i2][j2]],
										aPicDish[j].m_ptPos.x + aaPicBox[j][i].m_ptPos.x, aPicDish[j].m_ptPos.y + aaPicBox[j][i].m_ptPos.y,
										aPicDish[i2].m_ptPos.x + aaPicBox[i2][j2].m_ptPos.x, aPicDish[i2].m_ptPos.y + aaPicBox[i2][j2].m_ptPos.y);

									
									// Pieces above the removed one in the same column (i+2, i+4,
									// …) each drop one row. This stops at the first empty slot and
									// keeps the column free of gaps.
									for (k = 1, i3 = i + 2; (i3 < MC) && (aaData[j][i3] >= 0); i3 += 2)
									{										
										aaData[j][i3 - 2] = aaData[j][i3];
										aEffMove[k++].SetMove1(1, 100, 150, aaPicBox[j][i3].m_bmpArea,
											aPicDish[j].m_ptPos.x + aaPicBox[j][i3].m_ptPos.x, aPicDish[j].m_ptPos.y + aaPicBox[j][i3].m_ptPos.y,
											aPicDish[j].m_ptPos.x + aaPicBox[j][i3 - 2].m_ptPos.x, aPicDish[j].m_ptPos.y + aaPicBox[j][i3 - 2].m_ptPos.y);
										aaPicBox[j][i3].m_bmpArea = null;
										aaData[j][i3] = -1;
									}								
									// State 200 lasts n ms; Timer then redraws and starts the
									// tilt.
									m_flagNext = 200;
									m_timeFlag = n;
									j=100;
									break;
								}
							}
						}
					}
				}
			}
			if (CGV.IsMouseUp(btnRe))
			{
				// Restores the saved start layout and resets both angles, so UpdateData animates
				// the tilt from level. UpdateData's own 98/99 request replaces the 100 set above.
				CopyData(aaData, aaData0);
				nRotate = 0;nRotatePre = 0;
				m_flagNext = 100;
				CGameMain.SetFlag100();
				SetData0();UpdateData();
			}
		}
	}	
	
	
	int[][] aaDataRule = new int[2][MC], aaData0Rule = new int[2][MC];
	CUiEffect[] aEffMoveRule = new CUiEffect[MC*2];
	CUiPic[][] aaPicBoxRule = new CUiPic[2][MC];
	CUiPic[] aPicDishRule = new CUiPic[2];
	CUiEffect[] aEffLineRule = new CUiEffect[5];
	RandHW cRandRule = new RandHW();
	Point[] aPtDish0Rule=new Point[2];
	int[] avRule = new int[10];
	/**
	 * Each row is a (dish, original slot) pair, listed in the order the demo moves pieces.
	 */
	int[][] aaPaintRule = new int[30][2];
	/**
	 * hDishRule is the dishes' baseline y in the demo view.
	 */
	int cntPaintRule,hDishRule=400;
	Point ptTmp0Rule = new Point(), ptTmp1Rule = new Point();
	@Override void CreateRuleData()
	{
		super.CreateRuleData();
		int i, j, k, n, n2,n3=0, t;
		int[] symCount = new int[7] , data = new int[20] , asum = new int[2] ;
		int avgEndRule;
		
		// A fixed seed makes the demo show the same puzzle every time.
		cRandRule.SetRandSeed(177649512);
		nRotateRule = 0;
		nRotatePreRule = 0;

		
		// The demo always fills four full rows, giving eight pieces.
		n = 4;
		CGV.SetArray(avRule, 10, 1);
		CGV.FillArrayInt1(data, 0 , 20);
		for(;;)
		{
			CGV.RandArray(avRule, 10, cRandRule);
			Arrays.fill(symCount, 0);
			n2 = 0;
			for (i = 0; i < MC; i++)
			{
				if (i < n)
				{
					aaDataRule[0][i] = cRandRule.Rand(7);
					aaDataRule[1][i] = cRandRule.Rand(7);
					symCount[aaDataRule[0][i]]++;
					symCount[aaDataRule[1][i]]++;
					data[n2++] = avRule[aaDataRule[0][i]];
					data[n2++] = avRule[aaDataRule[1][i]];
				}
				else
				{
					aaDataRule[0][i] = -1;
					aaDataRule[1][i] = -1;
				}
			}
			n2 = 0;
			for (i = 0; i < 7; i++)
			{
				if (symCount[i] % 2 == 1)
				{
					n2++;
				}
			}
			if (n2 < 2 || n2 > 10)
			{
				continue;
			}
			

			n2 = 0;
			for (j = 0; j < 2; j++)
			{
				for (i = 0; i < n; i++)
				{
					n2 += avRule[aaDataRule[j][i]];
				}
			}
			if (n2 % 2 == 1)
			{
				continue;
			}
			avgEndRule = n2 / 2;

			for (j = 0; j < 2; j++)
			{
				asum[j] = 0;
				for (i = 0; i < MC; i++)
				{
					if (aaDataRule[j][i] >= 0)
					{
						asum[j] += avRule[aaDataRule[j][i]];
					}
				}
			}
			if (asum[0] == asum[1])
			{
				continue;
			}
			t = 0;
			while (t < 20)
			{
				t++;
				// Shuffles all eight piece weights; the prefix that reaches exactly half is
				// recorded as n3 and defines a balanced subset.
				CGV.RandArray(data, 8, cRandRule);
				n2 = 0;
				for (i = 0; i < 8; i++)
				{
					n2 += data[i];
					if (n2 == avgEndRule)
					{
						n3 = i+1;
						i = 100;
						break;
					}
					if (n2 > avgEndRule)
					{
						break;
					}
				}

				if (i >= 100)
				{
					break;
				}
			}
			if (t >= 20)
			{
				continue;
			}

			CopyData(aaData0Rule, aaDataRule);
			// The second call makes the previous angle equal the current one, so the demo starts
			// already tilted with m_timeFlagRule set to 1.
			UpdateDataRule();
			UpdateDataRule();
			cntPaintRule = 0;
			// Builds the solution. Dish-0 pieces whose weight matches an unclaimed prefix value
			// stay, and the others go to dish 1. Dish-1 pieces that match go to dish 0. Claims are
			// shared across both dishes, and every prefix value is present among the pieces, so
			// each one gets claimed. Dish 0 therefore ends with weight avgEndRule.
			for (j = 0; j < 2; j++)
			{
				for (i = 0; i < n; i++)
				{
					for (k = 0; k < n3; k++)
					{
						// data[10+k] marks prefix value k as already claimed by a piece.
						if (data[k + 10] == 1) continue;
						if (avRule[aaDataRule[j][i]] == data[k])
						{
							data[k + 10] = 1;
							if (j == 1)
							{
								aaPaintRule[cntPaintRule][0] = j;
								aaPaintRule[cntPaintRule++][1]=i;
							}
							k = 100;
							break;
						}
					}
					if ((k < 100)&& (j ==0))
					{
						aaPaintRule[cntPaintRule][0] = j;
						aaPaintRule[cntPaintRule++][1]=i;
					}
				}
			}
			 
			for (i = 0; i < MC; i++)
			{
				aEffMoveRule[i].m_isShow = false;
			}
			
			break;
		}
		// -1 makes the first step advance to index 0, and the first move starts after 2000 ms.
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}
	
	@Override void PaintRule(Point pt)
	{
		uiRule.OnPaintPre();
		// The demo is drawn 110 pixels above the view's origin.
		Point ptShow =new Point(pt.x+m_ptPos.x, pt.y+ m_ptPos.y -110);

		int n,i2,i,j,x,y, i3, i4,m;

		// flagPaintRule: demo step index, +1000 while a piece moves, +2000 while the scale tilts
		if (ctimePaintRule.Get() == ctimePaintRule.GetSetTime())
		{
			// Tilt done: snap to the final angle, return to the step index and pause 500 ms.
			if (flagPaintRule >= 2000)
			{
				UpdateDataRule();
				flagPaintRule %= 2000;
				ctimePaintRule.Set(0, 500);
			}
			else if (flagPaintRule >= 1000)
			{
				for (i = 0; i < MC; i++)
				{
					aEffMoveRule[i].m_isShow = false;
				}
				UpdateDataRule();
				flagPaintRule = flagPaintRule % 1000 + 2000;
				ctimePaintRule.Set(0, m_timeFlagRule);
			}
			else if (flagPaintRule < cntPaintRule-1)
			{
				flagPaintRule++;
				
				j = aaPaintRule[flagPaintRule][0];
				i = aaPaintRule[flagPaintRule][1];
				// Earlier steps on the same dish and column have dropped this piece by one row each.
				x = i;
				for (i4 = 0; i4 < flagPaintRule; i4++)
				{
					// The index is compared against the original slot x, since aaPaintRule holds
					// pre-move indices.
					if ((aaPaintRule[i4][0] == j) && (aaPaintRule[i4][1] < x) && ((x - aaPaintRule[i4][1]) % 2 == 0)) i -= 2;
				}
				SetData0();
				i2 = 0; if (j == 0)  i2 = 1;
				// The other dish is not checked for fullness here: it has ten slots and the demo
				// has only eight pieces.
				for (i3 = 0; i3 < MC; i3++){if (aaDataRule[i2][i3] < 0)	break;}

				aaDataRule[i2][i3] = aaDataRule[j][i];
				aaDataRule[j][i] = -1;
				aaPicBoxRule[j][i].m_bmpArea = null;
				aaPicBoxRule[i2][i3].m_bmpArea = null;

				n = (int)(300 + 100 * Math.pow((i3 / 2 - i / 2)*(i3 / 2 - i / 2) + ((i3 + 1) % 2 - (i + 1) % 2)*((i3 + 1) % 2 - (i + 1) % 2), 0.5));

				aaPicBoxRule[i2][i3].SetDelayEnable(true, n);
				
				m=0;
				aEffMoveRule[m++].SetMove1(1, 0, n, aBmpMain[aaDataRule[i2][i3]],
					aPicDishRule[j].m_ptPos.x + aaPicBoxRule[j][i].m_ptPos.x, aPicDishRule[j].m_ptPos.y + aaPicBoxRule[j][i].m_ptPos.y,
					aPicDishRule[i2].m_ptPos.x + aaPicBoxRule[i2][i3].m_ptPos.x, aPicDishRule[i2].m_ptPos.y + aaPicBoxRule[i2][i3].m_ptPos.y);

				
				for (i4=i+2; (i4<MC)&&(aaDataRule[j][i4] >= 0); i4 += 2)
				{										
					aaDataRule[j][i4 - 2] = aaDataRule[j][i4];
					aEffMoveRule[m++].SetMove1(1, 100, 150, aaPicBoxRule[j][i4].m_bmpArea,
						aPicDishRule[j].m_ptPos.x + aaPicBoxRule[j][i4].m_ptPos.x, aPicDishRule[j].m_ptPos.y + aaPicBoxRule[j][i4].m_ptPos.y,
						aPicDishRule[j].m_ptPos.x + aaPicBoxRule[j][i4 - 2].m_ptPos.x, aPicDishRule[j].m_ptPos.y + aaPicBoxRule[j][i4 - 2].m_ptPos.y);
					aaPicBoxRule[j][i4].m_bmpArea = null;
					aaDataRule[j][i4] = -1;
				}
				flagPaintRule+=1000;
				ctimePaintRule.Set(0, n);
			}
			else if (flagPaintRule < 100)
			{
				flagPaintRule = 100;
				ctimePaintRule.Set(0, 1500);
			}
			else if (flagPaintRule < 200)
			{
				flagPaintRule = 200;
				ctimePaintRule.Set(0, 1000);
				m = 0;
				for (j = 0; j < 2; j++)
				{
					for (i = 0; i < MC; i++)
					{
						aaPicBoxRule[j][i].m_bmpArea = null;
						if (aaDataRule[j][i] >= 0)
						{
							aEffMoveRule[m++].SetMove2(1, 0, 1000, aBmpMain[aaDataRule[j][i]],
								aPicDishRule[j].m_ptPos.x + aaPicBoxRule[j][i].m_ptPos.x, aPicDishRule[j].m_ptPos.y + aaPicBoxRule[j][i].m_ptPos.y,
								aPicDishRule[j].m_ptPos.x + aaPicBoxRule[j][i].m_ptPos.x, aPicDishRule[j].m_ptPos.y + aaPicBoxRule[j][i].m_ptPos.y,
								255, 0, 0, 0, 1, 1, 1, 1);
						}
						if (aaData0Rule[j][i] >= 0)
						{
							aEffMoveRule[m++].SetMove2(1, 0, 1000, aBmpMain[aaData0Rule[j][i]],
								aPicDishRule[j].m_ptPos.x + aaPicBoxRule[j][i].m_ptPos.x, aPicDishRule[j].m_ptPos.y + aaPicBoxRule[j][i].m_ptPos.y,
								aPicDishRule[j].m_ptPos.x + aaPicBoxRule[j][i].m_ptPos.x, aPicDishRule[j].m_ptPos.y + aaPicBoxRule[j][i].m_ptPos.y,
								0, 255, 0, 0, 1, 1, 1, 1);
						}
					}
				}
				
			}
			else if (flagPaintRule < 250)
			{
				flagPaintRule = 250;
				for (i = 0; i < MC * 2; i++)
				{
					aEffMoveRule[i].m_isShow = false;
				}
				CopyData(aaDataRule, aaData0Rule);
				UpdateDataRule();
				ctimePaintRule.Set(0, m_timeFlagRule);
			}
			else if (flagPaintRule < 300)
			{
				for (i = 0; i < MC * 2; i++)
				{
					aEffMoveRule[i].m_isShow = false;
				}
				UpdateDataRule();
				flagPaintRule=-1;

				ctimePaintRule.Set(0, 1000);
			}

		}
		
		// Dishes follow the interpolated angle during the move tilt (2000+) and during the return
		// to the start (250).
		if ((2000 <= flagPaintRule)||(flagPaintRule == 250))
		{
			

			n = nRotatePreRule + (nRotateRule - nRotatePreRule)*ctimePaintRule.Get() / ctimePaintRule.GetSetTime();
			y = (int)(120 * Math.sin(pi * n / 180.0f)); x = (int)(120 - 120 * Math.cos(pi * n / 180.0f));
			ptTmp0Rule.set(aPtDish0Rule[0].x + x, aPtDish0Rule[0].y + y);
			ptTmp1Rule.set(aPtDish0Rule[1].x - x, aPtDish0Rule[1].y - y);
			uiRule.SetChildPos(aPicDishRule[0], ptTmp0Rule.x, ptTmp0Rule.y);
			uiRule.SetChildPos(aPicDishRule[1], ptTmp1Rule.x, ptTmp1Rule.y);
		}
		uiRule.OnPaint(ptShow);
	}
	int nRotate,nRotatePre,nRotateRule,nRotatePreRule,m_timeFlagRule;
	/**
	 * Demo version of UpdateData. It animates the beam itself instead of through a state, and also
	 * writes 98/99 into the main game's m_flagMain/m_flagNext.
	 */
	public void UpdateDataRule()
	{
		int i,j;		
		int[] asum = new int[2];

		for (j = 0; j < 2; j++)
		{
			asum[j] = 0;
			for (i = 0; i < MC; i++)
			{
				if (aaDataRule[j][i] >= 0)
				{
					asum[j] += avRule[aaDataRule[j][i]];
					aaPicBoxRule[j][i].SetEnable(true);
					aaPicBoxRule[j][i].m_bmpArea = aBmpMain[aaDataRule[j][i]];
				}
				else
				{
					aaPicBoxRule[j][i].m_bmpArea = null;
				}
			}
		}
		nRotatePreRule = nRotateRule;
		nRotateRule = asum[0] - asum[1];
		if (nRotateRule > 30) nRotateRule = 30;
		if (nRotateRule < -30) nRotateRule = -30;

		m_flagMain = 98;
		m_flagNext = 99;//    倾斜动画
		int y,x;
		if (nRotateRule != nRotatePreRule)
		{
			y = (int)(120 * Math.sin(pi * nRotatePreRule / 180.0f)); x = (int)(120 - 120 * Math.cos(pi * nRotatePreRule / 180.0f));
			// Same 20 ms per degree as the game; an unchanged angle gets 1 ms.
			m_timeFlagRule = Math.abs(nRotateRule - nRotatePreRule) * 20;
			// The beam sits at x+80 and y-270 from dish 0's rest point, which is y 120 for
			// hDishRule 400.
			aEffLineRule[0].SetMove2(1, 0, m_timeFlagRule, aBmpMain[11], aPtDish0Rule[0].x + 80, aPtDish0Rule[0].y-(hDishRule-130), aPtDish0Rule[0].x + 80, aPtDish0Rule[0].y-(hDishRule-130), 255, 255, -nRotatePreRule, -nRotateRule, 1, 1, 1, 1);
		}
		else
		{
			y = (int)(120 * Math.sin(pi * nRotateRule / 180.0f)); x = (int)(120 - 120 * Math.cos(pi * nRotateRule / 180.0f));
			m_timeFlagRule = 1;
			aEffLineRule[0].SetMove2(1, 0, m_timeFlagRule, aBmpMain[11], aPtDish0Rule[0].x + 80, aPtDish0Rule[0].y-(hDishRule-130), aPtDish0Rule[0].x + 80, aPtDish0Rule[0].y-(hDishRule-130), 255, 255, -nRotateRule, -nRotateRule, 1, 1, 1, 1);
		}
		ptTmp0Rule.set(aPtDish0Rule[0].x + x, aPtDish0Rule[0].y + y);
		ptTmp1Rule.set(aPtDish0Rule[1].x - x, aPtDish0Rule[1].y - y);
		uiRule.SetChildPos(aPicDishRule[0], ptTmp0Rule.x, ptTmp0Rule.y);
		uiRule.SetChildPos(aPicDishRule[1], ptTmp1Rule.x, ptTmp1Rule.y);

	}

	
}
