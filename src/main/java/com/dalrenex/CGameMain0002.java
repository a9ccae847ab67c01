/*
 * Builds and runs an arithmetic placement puzzle. There are four rows of three cells, and the two
 * operators in each row must give, evaluated left to right, the target shown at the row's end,
 * using digits 1 to 9 from a lower bank. CreateGameData generates a seeded puzzle, OnMessage turns
 * taps into moves that MoveNum animates, and UpdateData recomputes every row and colours its
 * result. UpdateData also requests state 200, so that Timer later runs ToNext100 and checks
 * whether every target is met. SetHelp and SetShowHelp0 swap the board for a hint view and back,
 * saving the player's cells in aData2 and aDown2. A separate fixed two-row puzzle is replayed as a
 * scripted tutorial by CreateRuleData, PaintRule and UpdateDataRule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameMain0002 extends CGameMainBase
{
	/**
	 * Indexed by CUiNumButton.SetBack, where 0 to 4 are cell and result backgrounds; 5 plus an
	 * operator code (0 add, 1 subtract, 2 multiply, 3 divide, as the switch statements apply them)
	 * picks that operator's icon.
	 */
	Bitmap[] aBmpMain=new Bitmap[10];
	/**
	 * Frame drawn by the flashing selection effect in SetSelect.
	 */
	Bitmap m_bmpNumSelect=ImageHW.GetBmp(R.drawable.num_back_frame);

	//当前游戏数据
	//按12个格子的顺序，记录12个数
	int[] aData=new int[12];
	//初始显示的数字，空格为-1
	int[] aData0=new int[12];
	//显示提示前保存的格子数字
	int[] aData2=new int[12];
	//下排数字的初始值，已显示在上排的为-1
	int[] aDown0=new int[9];
	//显示提示前保存的下排数字
	int[] aDown2=new int[9];
	
	//每一条的结果
	int[] arData=new int[4];
	
	//-----------------------
	
	//每一条的背景
	CUiPic[] aPicBack=new CUiPic[4];
	//运算类型
	CUiPic[][] aaPicMode=new CUiPic[4][2];
	
	//上排的按钮
	CUiNumButton[] m_aBtnNum=new CUiNumButton[12];
	//下排的按钮
	CUiNumButton[] m_aBtnDown=new CUiNumButton[9];
	//结果按钮
	CUiNumButton[] m_arBtnNum=new CUiNumButton[4];
	
	//选中的效果
	CUiEffect m_effSelect=new CUiEffect();
	//移动效果
	CUiEffect[] aEffMove=new CUiEffect[12];
	
	//-----------------------
	
	//当前选中的格子，也代表了还有可选的格子，如果全满的话，则不选择格子，就代表了全满了
	int m_nSelect=-1;
	
	//产生随机题目
	RandHW cRand=new RandHW();
	//每一个小题目的元素类型
	int[][] aaMode=new int[4][2];
	//提示时填充格子的顺序
	int[] aHelp=new int[12];
	//初始显示的格子数
	int m_nSave=0;
	//每种符号出现的次数
	int[] aModeCount=new int[4];
	
	//保存选中的值
	int m_nSelectSave=0;
	//当前每一条的计算结果
	int[] arDataNow=new int[4];
	//当前按钮的值，-100代表了格子为空
	int[] arBtnValue=new int[12];
	
	//提示时打乱数字的计时
	CTimeHW ctimeHelp0=new CTimeHW();
	/**
	 * Hint view state last applied by SetHelp, compared with btnHelp.isShowHelp to detect a toggle
	 * that has not been handled yet.
	 */
	boolean m_isShowHelp=false;
	//求助时，格子的数量
	int cntShowHelp=0;
	
	
	//------------------------------------------
	
	//教程使用的数据
	//教程的当前格子的数据
	int[] aDataRule=new int[11];
	//根据初始图像显示的格子数据
	int[] aData0Rule=new int[11];
	//结果按钮
	int[] arDataRule=new int[2];
	//每一条的背景
	CUiPic[] aPicBackRule=new CUiPic[2];
	//运算类型
	CUiPic[][] aaPicModeRule=new CUiPic[2][2];
	//上排的按钮
	CUiNumButton[] m_aBtnNumRule=new CUiNumButton[6];
	//下排的按钮
	CUiNumButton[] m_aBtnDownRule=new CUiNumButton[5];
	//结果按钮
	CUiNumButton[] m_arBtnNumRule=new CUiNumButton[2];
	//产生随机题目
	RandHW cRandRule=new RandHW();
	//每一个小题目的元素类型
	int[][] aaModeRule=new int[2][2];
	
	//移动效果
	CUiEffect[] m_aEffRule=new CUiEffect[6];
	/**
	 * Tutorial script with one pair per step: the bank digit to move, and the tutorial cell (0 to
	 * 5) it lands in.
	 */
	int[][] aaPaintRuleData=new int[6][2];
	/**
	 * Number of scripted steps in aaPaintRuleData that PaintRule plays.
	 */
	int cntPaintRule;
	
	/**
	 * Builds the fixed layout once; CreateGameData and CreateRuleData afterwards only change
	 * numbers, backgrounds and icons.
	 */
	public CGameMain0002()
	{
		super(R.drawable.back014,btnHelp,btnRe,2);
		//背景图片
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g002_000);
		//普通数字背景图片
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.num_back_3);
		//普通数字选中的背景图片
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.num_back_3s);
		//结果正确
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.num_back_1s);
		//结果错误
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.num_back_2s);
		//四个符号
		aBmpMain[5]=ImageHW.GetBmp(R.drawable.g002_102);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g002_103);
		aBmpMain[7]=ImageHW.GetBmp(R.drawable.g002_105);
		aBmpMain[8]=ImageHW.GetBmp(R.drawable.g002_104);
		//----------------------------------------------
		//工作区间的控件初始化
		//共12个格子，布置成4个横排
		int nI,nJ;
		// Four row strips 110 px apart starting at y 80; cells, operators and result are children
		// of their strip, so their positions are relative to it.
		for(nI=0;nI<4;nI++)
		{
			aPicBack[nI]=new CUiPic(R.drawable.g002_100);
			Add(aPicBack[nI],0,80+110*nI);
		}
		//共12个格子
		for(nI=0;nI<12;nI++)
		{
			// Cell nI belongs to row nI/3 and column nI%3, e.g. cell 7 is row 2, column 1 at x
			// 154.
			nJ=nI/3;
			m_aBtnNum[nI]=new CUiNumButton(true);
			//各个按钮的位置
			if(nI%3==0)
			{
				aPicBack[nJ].Add(m_aBtnNum[nI],46,10);
			}
			else if(nI%3==1)
			{
				aPicBack[nJ].Add(m_aBtnNum[nI],154,10);
			}
			else if(nI%3==2)
			{
				aPicBack[nJ].Add(m_aBtnNum[nI],277,10);
			}
		}
		//展示结果
		for(nI=0;nI<4;nI++)
		{
			// false gives a result button (plain text plus a flash overlay) rather than an
			// editable cell.
			m_arBtnNum[nI]=new CUiNumButton(false);
			m_arBtnNum[nI].SetBack(2);
			m_arBtnNum[nI].SetNum((nI+1)*11);
			//各个按钮的位置
			aPicBack[nI].Add(m_arBtnNum[nI],386,20);
			//四个符号
			aaPicMode[nI][0]=new CUiPic(-1);
			aPicBack[nI].Add(aaPicMode[nI][0],127,37);
			aaPicMode[nI][1]=new CUiPic(-1);
			aPicBack[nI].Add(aaPicMode[nI][1],247,37);
		}
		//第二排，共9个数字
		for(nI=0;nI<9;nI++)
		{
			m_aBtnDown[nI]=new CUiNumButton(true);
			//各个按钮的位置
			m_aBtnDown[nI].SetNum(nI+1);
			// Bank button nI always shows digit nI+1, so digit d is m_aBtnDown[d-1]; five sit on
			// the first line and four on a second line shifted right by 40 px.
			if(nI<5)
			{
				Add(m_aBtnDown[nI],10+95*nI,525);
			}
			else
			{
				Add(m_aBtnDown[nI],50+95*(nI-5),620);
			}
		}
		//选中的效果
		Add(m_effSelect,0,0);
		//移动效果
		for(nI=0;nI<12;nI++)
		{
			// One move effect per cell, indexed by the cell that a MoveNum animation belongs to.
			aEffMove[nI]=new CUiEffect();
			//各个按钮的位置
			Add(aEffMove[nI],0,0);
		}
		
		//-------------------------------------------
		//教程上的设置
		for(nI=0;nI<2;nI++)
		{
			// The tutorial mirrors the main layout with two rows and five bank digits on a single
			// line.
			aPicBackRule[nI]=new CUiPic(R.drawable.g002_100);
			uiRule.Add(aPicBackRule[nI],0,80+110*nI);
		}
		//共6个格子
		for(nI=0;nI<6;nI++)
		{
			nJ=nI/3;
			m_aBtnNumRule[nI]=new CUiNumButton(true);
			//各个按钮的位置
			if(nI%3==0)
			{
				aPicBackRule[nJ].Add(m_aBtnNumRule[nI],46,10);
			}
			else if(nI%3==1)
			{
				aPicBackRule[nJ].Add(m_aBtnNumRule[nI],154,10);
			}
			else if(nI%3==2)
			{
				aPicBackRule[nJ].Add(m_aBtnNumRule[nI],277,10);
			}
		}
		//展示结果
		for(nI=0;nI<2;nI++)
		{
			m_arBtnNumRule[nI]=new CUiNumButton(false);
			m_arBtnNumRule[nI].SetBack(2);
			m_arBtnNumRule[nI].SetNum((nI+1)*11);
			//各个按钮的位置
			aPicBackRule[nI].Add(m_arBtnNumRule[nI],386,20);
			//四个符号
			aaPicModeRule[nI][0]=new CUiPic(-1);
			aPicBackRule[nI].Add(aaPicModeRule[nI][0],127,37);
			aaPicModeRule[nI][1]=new CUiPic(-1);
			aPicBackRule[nI].Add(aaPicModeRule[nI][1],247,37);
		}
		//第二排，共5个数字
		for(nI=0;nI<5;nI++)
		{
			m_aBtnDownRule[nI]=new CUiNumButton(true);
			//各个按钮的位置
			m_aBtnDownRule[nI].SetNum(nI+1);
			uiRule.Add(m_aBtnDownRule[nI],10+95*nI,315);
		}
		//移动效果
		for(nI=0;nI<6;nI++)
		{
			// Indexed by the moved digit (1 to 5) in PaintRule, so slot 0 is never driven by the
			// script.
			m_aEffRule[nI]=new CUiEffect();
			uiRule.Add(m_aEffRule[nI]);
		}
		
		
	}

	//创建游戏相关数据，创建游戏时调用
	@Override
	void CreateGameData()
	{
		super.CreateGameData();
		CGameMain.modeWin=17;
		
		//有些准备工作
		m_effSelect.m_isShow=false;
		int nI,nJ,nKey;
		// Leftover effects from a previous game are hidden before the new puzzle is drawn.
		for(nI=0;nI<12;nI++)
		{
			aEffMove[nI].m_isShow=false;
		}
		//默认没有选中的
		m_nSelect=-1;
		//生成随机数题目
		int nLevel=CGV.levelSelect;
		// The seed combines mode and level, e.g. mode 1, level 3 gives 10000003.
		cRand.SetRandSeed(CGV.modeSelect*10000000+nLevel);
		// Retries, continuing the same random sequence, until a draw passes both the operator
		// check and the row checks.
		while(true)
		{
			CGV.SetArray(aModeCount,4,0);
			
			//产生运算符号
			for(nI=0;nI<4;nI++)
			{
				// Each row gets two random operator codes from 0 to 3, and aModeCount tallies all
				// eight.
				aaMode[nI][0]=cRand.Rand(4);
				aaMode[nI][1]=cRand.Rand(4);
				aModeCount[aaMode[nI][0]]++;
				aModeCount[aaMode[nI][1]]++;
				
				//设置图标
				aaPicMode[nI][0].m_bmpArea=aBmpMain[5+aaMode[nI][0]];
				aaPicMode[nI][1].m_bmpArea=aBmpMain[5+aaMode[nI][1]];
			}
			
			//每种符号至少出现一次
			for(nI=0;nI<4;nI++)
			{
				// A draw in which some operator never appears is rejected.
				if(aModeCount[nI]==0)
				{
					break;
				}
			}
			if(nI<4)
			{
				continue;
			}
			
			//确定题目有填充的数量
			if(CGV.modeSelect==0 && nLevel<5)
			{
				//填4个空位
				m_nSave=9-4;
			}
			else
			{
				//根据难度确定要填充的数字
				m_nSave=(CGV.modeSelect<4)?(3-CGV.modeSelect+1):0;
			}
			
			//随机数组
			for(nI=0;nI<4;nI++)
			{
				m_arBtnNum[nI].SetBack(2);
				m_arBtnNum[nI].SetFlag(0);
			}
			// aHelp and aData are reset and then shuffled by CGV.RandArray; aHelp supplies a
			// random order in which to visit the cells.
			CGV.SetArray(aHelp,12,0);
			CGV.SetArray(aData,12,1);
			CGV.SetArray(aDown0,9,1);
			for(nI=0;nI<9;nI++)
			{
				m_aBtnDown[nI].SetNum(nI+1);
				m_aBtnDown[nI].SetEnable(true);
				m_aBtnDown[nI].SetFlag(0);
				aDown0[nI]=nI+1;
			}
			//产生初始内容
			CGV.RandArray(aData,12,cRand);
			CGV.RandArray(aHelp,12,cRand);
			
			// m_nSave is how many of the puzzle's 1-to-9 digits start visible: 5 for mode 0 below
			// level 5, otherwise 4 minus the mode below mode 4 (mode 1 gives 3), and 0 from mode 4
			// up.
			nJ=0;
			for(nI=0;nI<12;nI++)
			{
				nKey=aHelp[nI];
				// Entries above 9 are not bank digits; such a cell gets a random digit 1 to 9 and
				// is shown as a given, leaving the bank untouched.
				if(aData[nKey]>9)
				{
					m_aBtnNum[nKey].SetBack(1);
					aData[nKey]=cRand.Rand(9)+1;
					m_aBtnNum[nKey].SetNum(aData[nKey]);
					//保存显示出来的格子
					aData0[nKey]=aData[nKey];
					m_aBtnNum[nKey].SetFlag(2);
					m_aBtnNum[nKey].SetEnable(true);
				}
				else
				{
					
					//显示的格子
					if(nJ<m_nSave)
					{
						// The first m_nSave bank-digit cells in visiting order are shown as
						// givens, and their bank button is disabled and marked -1 in aDown0.
						m_aBtnNum[nKey].SetBack(1);
						m_aBtnDown[aData[nKey]-1].SetEnable(false);
						m_aBtnNum[nKey].SetNum(aData[nKey]);
						aDown0[aData[nKey]-1]=-1;
						//保存显示出来的格子
						aData0[nKey]=aData[nKey];
						m_aBtnNum[nKey].SetFlag(2);
						m_aBtnNum[nKey].SetEnable(true);
					}
					else
					{
						// The remaining cells start blank and their indices are packed into the
						// front of aHelp, which SetHelp later reveals in order; nJ-m_nSave never
						// exceeds nI, so only slots already read are overwritten.
						aHelp[nJ-m_nSave]=nKey;
						m_aBtnNum[nKey].SetBack(0);
						m_aBtnNum[nKey].SetNum(-1);
						//保存显示出来的格子
						aData0[nKey]=-1;
						m_aBtnNum[nKey].SetFlag(0);
					}
					nJ++;
				}
			}
			
			//检测计算结果是否对了
			for(nI=0;nI<4;nI++)
			{
				// Each row is evaluated strictly left to right with no operator precedence, e.g. 2
				// + 3 * 4 gives 20.
				nKey=aData[nI*3+0];
				for(nJ=0;nJ<2;nJ++)
				{
					switch(aaMode[nI][nJ])
					{
					case 0:
						nKey+=aData[nI*3+nJ+1];
						break;
					case 1:
						nKey-=aData[nI*3+nJ+1];
						break;
					case 2:
						nKey*=aData[nI*3+nJ+1];
						break;
					case 3:
						nKey/=aData[nI*3+nJ+1];
						break;
					}
				}
				arData[nI]=nKey;
				//结果为0到100范围内的
				if(arData[nI]<=0 || arData[nI]>=100)
				{
					// A target outside 1 to 99 ends the check early, and the whole puzzle is
					// redrawn.
					break;
				}
				//避免被除了，即反过来做运算试试
				nKey=arData[nI];
				// Undoes the two steps in reverse order. If integer division truncated (7 / 2
				// gives 3, and 3 * 2 is 6, not 7), the first digit is not recovered and the puzzle
				// is redrawn.
				for(nJ=1;nJ>=0;nJ--)
				{
					switch(aaMode[nI][nJ])
					{
					case 0:
						nKey-=aData[nI*3+nJ+1];
						break;
					case 1:
						nKey+=aData[nI*3+nJ+1];
						break;
					case 2:
						nKey/=aData[nI*3+nJ+1];
						break;
					case 3:
						nKey*=aData[nI*3+nJ+1];
						break;
					}
				}
				if(nKey!=aData[nI*3+0])
				{
					break;
				}
				//显示结果
				m_arBtnNum[nI].SetNum(arData[nI]);
			}
			//有被除的情况，重新尝试
			if(nI<4)
			{
				// Any failed row restarts the outer loop with new operators and digits.
				continue;
			}
			
			//选中第一个空格
			CheckSelect(0);
			
			//提示数量为，可移动格子的一半，即尝试相互移动的两个格子
			btnHelp.SetMaxHelp((CGV.modeSelect<4)?((9-m_nSave)/2):((9-m_nSave)/2-2),0);
			//更新数据，默认不显示提示
			UpdateData(false);
			// A new puzzle starts with no hints revealed. The hint cap set above is half the
			// blanks, e.g. 4 blanks give 2, and two fewer from mode 4 up.
			cntShowHelp=0;
			break;
		}
	}
	
	//确定选中格子
	public void SetSelect(int nIdx)
	{
		// A negative index clears the selection. Otherwise the frame flashes 5 px above and left
		// of the cell, whose absolute position is the strip position plus the button offset.
		m_nSelect=nIdx;
		if(m_nSelect>=0)
		{
			m_effSelect.SetFlash(1,0,800000000,m_bmpNumSelect,400000,
				aPicBack[m_nSelect/3].m_ptPos.x+m_aBtnNum[m_nSelect].m_ptPos.x-5,
				aPicBack[m_nSelect/3].m_ptPos.y+m_aBtnNum[m_nSelect].m_ptPos.y-5,
				aPicBack[m_nSelect/3].m_ptPos.x+m_aBtnNum[m_nSelect].m_ptPos.x-5,
				aPicBack[m_nSelect/3].m_ptPos.y+m_aBtnNum[m_nSelect].m_ptPos.y-5,
				255,128,0,0,1f,1f,1f,1f);
		}
		else 
		{
			m_effSelect.m_isShow=false;
		}
	}
	
	//状态切换时设定计时
	public void UpdateFlag()
	{
		// Acts only on a state change: it copies m_flagNext into m_flagMain and restarts
		// m_ctimeFlag with that state's duration; states not listed keep the previous m_timeFlag.
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			
			switch (m_flagMain) 
			{
			case 1:
				m_timeFlag=50;
				break;
			case 2:
				m_timeFlag=500;
				break;
			//正常游戏状态，可以移动
			case 100:
				m_timeFlag=100;
				break;
			case 200:
				m_timeFlag=500;
				break;
			case 9001:
				m_timeFlag=100;
				break;
			case 10000:
				m_timeFlag=100;
				// Entering state 10000 also requests state 9999 on CGameMain.
				CGameMain.m_flagNext=9999;
				break;
			case 20000:
				CGameMain.m_flagNext=19999;
				break;
			}
			
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	public void Timer()
	{
		int nKey;
		// Acts only once the current state's timer has reached its full duration and no state
		// change is pending.
		if(m_flagMain==m_flagNext)
		{
			nKey=m_ctimeFlag.Get();
			if(nKey==m_timeFlag)
			{
				switch (m_flagMain) 
				{
				case 1:
					m_flagNext=100;
					break;
				case 200:
					m_flagNext=100;
					// State 200 is the post-move delay started by UpdateData(true); ToNext100
					// settles the buttons and recomputes the results before the completion check.
					ToNext100();
					//判断是否全对
					if(m_nSelect<0)
					{
						for(nKey=0;nKey<4;nKey++)
						{
							if(arData[nKey]!=arDataNow[nKey])
							{
								break;
							}
						}
						if(nKey<4)
						{
							// A full board with a wrong row keeps play going with no selection,
							// while all rows correct moves to state 10000.
							SetSelect(-1);
						}
						else
						{
							//延时做完效果后
							m_flagNext=10000;
						}
					}
					break;
				}
			}
		}
	}
	
	//当move效果完成后，移动的按钮变色及效果不显示
	public void ToNext100()
	{
		// Buttons that a MoveNum animation set to enable after a delay are enabled now, so an
		// animation cut short still leaves its target visible.
		int nI;
		for(nI=0;nI<12;nI++)
		{
			aEffMove[nI].m_isShow=false;
			if(m_aBtnNum[nI].m_isDelayOn)
			{
				m_aBtnNum[nI].SetEnable(true);
			}
		}
		for(nI=0;nI<9;nI++)
		{
			if(m_aBtnDown[nI].m_isDelayOn)
			{
				m_aBtnDown[nI].SetEnable(true);
			}
		}
		//默认不显示提示
		UpdateData(false);
	}
	
	@Override
	public void OnPaint(Point point) 
	{
		//消除提示时，回到原来状态
		if(cntShowHelp>0 && m_isShowHelp)
		{
			//如果提示改变了，则重新设置数字
			if(m_isShowHelp!=btnHelp.isShowHelp)
			{
				// While hints are revealed one by one, a help toggle not yet handled by OnMessage
				// restores or refreshes the board through SetHelp.
				SetHelp();
			}
		}
		//打开提示时，定时重新打乱空格中的数字
		if(m_isShowHelp && cntShowHelp==0)
		{
			// In the full-solution hint view, the blank cells are reshuffled each time ctimeHelp0
			// reaches the time set in SetHelp.
			if(ctimeHelp0.Get()==ctimeHelp0.GetSetTime())
			{
				SetShowHelp0();
				//此时处理方式和不显示提示时相同
				UpdateData(false);
			}
		}
		
		// Timer runs before UpdateFlag, so a state requested by Timer gets its duration in the
		// same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(point);
	}
	
	//移动按钮
	//nType,0标识上排格子之间移动；1标识从下排移动到上排；2标识从上排移动回下排
	public void MoveNum(int nType,int nIdx0,int nIdx1,int nNum)
	{
		// Calls without a digit of at least 1, or with a negative index, are ignored. An animation
		// still in state 200 is finished first, so its delayed enables are not lost.
		if(nNum-1>=0 && nIdx0>=0 && nIdx1>=0)
		{
			//移动前先结束上次的动画
			if(m_flagMain==200)
			{
				ToNext100();
				m_flagMain=100;
			}
			
			if(nType==0)
			{
				// Cell to cell: the effect slot is the source cell, the image is the moved digit's
				// bank button, and the target cell is enabled after the same 500 used as the
				// flight length.
				aEffMove[nIdx0].SetMoveUi(0,0,500,
						m_aBtnDown[nNum-1],
						aPicBack[nIdx0/3].m_ptPos.x+m_aBtnNum[nIdx0].m_ptPos.x, aPicBack[nIdx0/3].m_ptPos.y+m_aBtnNum[nIdx0].m_ptPos.y, 
						aPicBack[nIdx1/3].m_ptPos.x+m_aBtnNum[nIdx1].m_ptPos.x, aPicBack[nIdx1/3].m_ptPos.y+m_aBtnNum[nIdx1].m_ptPos.y
						);
				m_aBtnNum[nIdx1].SetDelayEnable(true, 500);
			}
			else if(nType==1)
			{
				// Bank button nIdx0 to cell nIdx1, using the target cell's effect slot.
				aEffMove[nIdx1].SetMoveUi(0,0,500,
					m_aBtnDown[nIdx0],
					m_aBtnDown[nIdx0].m_ptPos.x, m_aBtnDown[nIdx0].m_ptPos.y, 
					aPicBack[nIdx1/3].m_ptPos.x+m_aBtnNum[nIdx1].m_ptPos.x, aPicBack[nIdx1/3].m_ptPos.y+m_aBtnNum[nIdx1].m_ptPos.y
					);
				m_aBtnNum[nIdx1].SetDelayEnable(true, 500);
			}
			else if(nType==2)
			{
				// Cell back to bank; callers pass nIdx1 as nNum-1, so the digit flies to its own
				// bank button, which is re-enabled when the delay ends.
				aEffMove[nIdx0].SetMoveUi(0,0,500,
						m_aBtnDown[nNum-1],
						aPicBack[nIdx0/3].m_ptPos.x+m_aBtnNum[nIdx0].m_ptPos.x, aPicBack[nIdx0/3].m_ptPos.y+m_aBtnNum[nIdx0].m_ptPos.y, 
						//移动到了下排的位置
						m_aBtnDown[nIdx1].m_ptPos.x, m_aBtnDown[nIdx1].m_ptPos.y
						);
				m_aBtnDown[nNum-1].SetDelayEnable(true, 500);
			}
		}
	}
	
	//按钮状态变化后，更新建种状态
	public void UpdateData(boolean b)
	{
		// Empty cells become -100 in arBtnValue and are hidden, while filled cells are forced
		// visible only when b is false.
		int nI,nJ,nKey;
		//记录当前的数字按钮
		for(nI=0;nI<12;nI++)
		{
			arBtnValue[nI]=m_aBtnNum[nI].m_num;
			if(arBtnValue[nI]<0)
			{
				arBtnValue[nI]=-100;
				//按钮为空了不显示
				m_aBtnNum[nI].m_isShow=false;
			}
			else
			{
				//没有按钮移动动画时，不重复变化显示与隐藏
				if(!b)
				{
					m_aBtnNum[nI].m_isShow=true;
				}
			}
		}
		//记录当前的计算值
		for(nI=0;nI<4;nI++)
		{
			// A row is computed only when all three of its cells hold digits; otherwise its
			// current value is -1.
			if(arBtnValue[nI*3+0]>=0 && arBtnValue[nI*3+1]>=0 && arBtnValue[nI*3+2]>=0)
			{
				nKey=arBtnValue[nI*3+0];
				for(nJ=0;nJ<2;nJ++)
				{
					switch(aaMode[nI][nJ])
					{
					case 0:
						nKey+=arBtnValue[nI*3+nJ+1];
						break;
					case 1:
						nKey-=arBtnValue[nI*3+nJ+1];
						break;
					case 2:
						nKey*=arBtnValue[nI*3+nJ+1];
						break;
					case 3:
						nKey/=arBtnValue[nI*3+nJ+1];
						break;
					}
				}
				int nResult=nKey;
				//确保不被除
				for(nJ=1;nJ>=0;nJ--)
				{
					switch(aaMode[nI][nJ])
					{
					case 0:
						nKey-=arBtnValue[nI*3+nJ+1];
						break;
					case 1:
						nKey+=arBtnValue[nI*3+nJ+1];
						break;
					case 2:
						nKey/=arBtnValue[nI*3+nJ+1];
						break;
					case 3:
						nKey*=arBtnValue[nI*3+nJ+1];
						break;
					}
				}
				if(nKey!=arBtnValue[nI*3+0])
				{
					// A row whose division truncates gets 8789, which cannot equal a target
					// because targets are 1 to 99, so that row shows as wrong.
					nKey=8789;
				}
				else
					nKey=nResult;
			}
			else
			{
				nKey=-1;
			}
			arDataNow[nI]=nKey;
		}
		
		//如果不是动画情况下，则更新建种状态
		if(!b)
		{
			// The result background is 3 when the row matches its target, 4 when the row is full
			// but wrong, and 2 when it is incomplete.
			for(nI=0;nI<4;nI++)
			{
				if(arBtnValue[nI*3+0]>=0 && arBtnValue[nI*3+1]>=0 && arBtnValue[nI*3+2]>=0)
				{
					if(arDataNow[nI]==arData[nI])
					{
						m_arBtnNum[nI].SetBack(3);
					}
					else
					{
						m_arBtnNum[nI].SetBack(4);
					}
				}
				else
				{
					m_arBtnNum[nI].SetBack(2);
				}
			}
		}
		//有按钮移动动画时
		else
		{
			for(nI=0;nI<4;nI++)
			{
				// During an animation a row is judged only once none of its cells waits on a
				// delayed enable. State 200 is then requested, so Timer later calls ToNext100 and
				// UpdateData(false).
				if(arBtnValue[nI*3+0]>=0 && arBtnValue[nI*3+1]>=0 && arBtnValue[nI*3+2]>=0 && 
					!m_aBtnNum[nI*3+0].m_isDelayOn && !m_aBtnNum[nI*3+1].m_isDelayOn && !m_aBtnNum[nI*3+2].m_isDelayOn)
				{
					if(arDataNow[nI]==arData[nI])
					{
						m_arBtnNum[nI].SetBack(3);
					}
					else
					{
						m_arBtnNum[nI].SetBack(4);
					}
				}
				else
				{
					m_arBtnNum[nI].SetBack(2);
				}
			}
			m_flagNext=200;
		}
	}
	
	//设置帮助
	public void SetHelp()
	{
		// Turning hints on saves the cells and the visible bank digits (hidden bank buttons as
		// -1), then resets the board to the puzzle's start before revealing anything.
		m_isShowHelp=btnHelp.isShowHelp;
		if(m_isShowHelp)
		{
			//保存用户的游戏数据
			int nI;
			for(nI=0;nI<12;nI++)
			{
				aData2[nI]=m_aBtnNum[nI].m_num;
			}
			for(nI=0;nI<9;nI++)
			{
				//显示的是错数字，实际没有数字，此时不能显示
				aDown2[nI]=(m_aBtnDown[nI].m_isShow)?m_aBtnDown[nI].m_num:-1;
			}
			
			//保存选中的格子
			m_nSelectSave=m_nSelect;
			SetSelect(-1);
			//结果按钮恢复默认背景
			for(nI=0;nI<4;nI++)
			{
				m_arBtnNum[nI].SetBack(2);
			}
			//显示初始的格子
			for(nI=0;nI<12;nI++)
			{
				m_aBtnNum[nI].SetNum(aData0[nI]);
			}
			//恢复下排的格子，显示初始的格子
			for(nI=0;nI<9;nI++)
			{
				if(aDown0[nI]<0)
				{
					m_aBtnDown[nI].SetEnable(false);
				}
				else
				{
					m_aBtnDown[nI].SetNum(aDown0[nI]);
					m_aBtnDown[nI].SetEnable(true);
				}
			}
			//求助不能一下全展示出来，得分次展示出来
			if(cntShowHelp==0)
			{
				//显示正确的格子
				for(nI=0;nI<12;nI++)
				{
					// With no hint count, every cell gets its solution digit and the bank is
					// emptied; SetShowHelp0 then scrambles the cells that started blank, and
					// OnPaint reshuffles them on ctimeHelp0.
					m_aBtnNum[nI].SetNum(aData[nI]);
				}
				//去除下排所有的格子
				for(nI=0;nI<9;nI++)
				{
					m_aBtnDown[nI].SetEnable(false);
				}
				//设定下次打乱的时间
				ctimeHelp0.Set(2,500);
				//打乱空格中的数字
				SetShowHelp0();
			}
			else
			{
				//展示现在的求助的格子数据，根据数据更新
				for(nI=0;nI<cntShowHelp;nI++)
				{
					// Otherwise the first cntShowHelp cells listed in aHelp get their solution
					// digits and those digits leave the bank, e.g. a count of 2 reveals aHelp[0]
					// and aHelp[1].
					int nJ=aHelp[nI];
					m_aBtnNum[nJ].SetNum(aData[nJ]);
					m_aBtnDown[aData[nJ]-1].SetEnable(false);
				}
			}
		}
		else
		{
			int nI;
			for(nI=0;nI<12;nI++)
			{
				// Turning hints off puts back the saved cells, the bank and the selection.
				m_aBtnNum[nI].SetNum(aData2[nI]);
			}
			for(nI=0;nI<9;nI++)
			{
				//显示的是错数字，实际没有数字，此时不能显示
				if(aDown2[nI]<0)
				{
					m_aBtnDown[nI].SetEnable(false);
				}
				else
				{
					m_aBtnDown[nI].SetNum(aDown2[nI]);
					m_aBtnDown[nI].SetEnable(true);
				}
			}
			//恢复选中的格子
			SetSelect(m_nSelectSave);
		}
		
		//默认不显示提示，按钮按原来的顺序显示，后续改变时变为带提示
		UpdateData(false);
	}
	
	//随机交换空格中的数字
	public void SetShowHelp0()
	{
		int nI,nJ,nKey,nKey2;
		for(nI=0;nI<12;nI++)
		{
			// Only cells with background 0, the ones CreateGameData left blank, take part; each
			// one swaps numbers with a different random such cell, so givens never move.
			if(m_aBtnNum[nI].m_idx==0)
			{
				do
				{
					nJ=CGV.RandMath(12);
				}while(!(nI!=nJ && m_aBtnNum[nJ].m_idx==0));
				//交换
				nKey=m_aBtnNum[nI].m_num;
				nKey2=m_aBtnNum[nJ].m_num;
				m_aBtnNum[nI].SetNum(nKey2);
				m_aBtnNum[nJ].SetNum(nKey);
			}
		}
	}
	
	@Override
	public void OnMessage(Point pointParent, int nMsgType, int nMsgC, int nMsgD) 
	{
		// Input is ignored while m_flagMain is 0 or below.
		if (m_flagMain > 0) 
		{
			if(nMsgType==2 && m_flagMain==200)
			{
				m_flagMain=200;
			}
			super.OnMessage(pointParent, nMsgType, nMsgC, nMsgD);
			// A help toggle, except in state 10000, replaces all other handling of the message;
			// the reveal count comes from btnHelp.m_nowHelp when hints are on, and is 0 when they
			// are off.
			if(m_isShowHelp!=btnHelp.isShowHelp && m_flagMain!=10000)
			{
				if(btnHelp.isShowHelp)
				{
					cntShowHelp=btnHelp.m_nowHelp;
				}
				else
				{
					cntShowHelp=0;
				}
				SetHelp();
			}
			else 
			{
				int nI,nJ;
				// Message type 2 in the play or post-move state handles taps, checking cells
				// first, then result buttons, then the bank.
				if(nMsgType==2 && (m_flagMain==100 || m_flagMain==200))
				{
					//如果选择了某个数字，则点击的数字移动到选中的格子里面
					//点击格子拿起数字，点击空格子放下数字
					for(nI=0;nI<12;nI++)
					{
						//点到了格子，如果格子上有数字，移动到没有数字的格子上，如果格子上没数字，
						//当容许被选择时，选中
						if(CGV.IsMouseDown(m_aBtnNum[nI]))
						{
							//有数字，选择动作
							if(m_aBtnNum[nI].m_num>0)
							{
								//已选中的格子
								if(m_nSelect>=0)
								{
									// A filled cell tapped while another cell is selected moves
									// its digit into the selected cell, and the tapped cell, now
									// empty, becomes the selection.
									MoveNum(0,nI,m_nSelect,m_aBtnNum[nI].m_num);
									m_aBtnNum[m_nSelect].SetNum(m_aBtnNum[nI].m_num);
									m_aBtnNum[nI].SetNum(-1);
									UpdateData(true);
									SetSelect(nI);
								}
								else
								{
									// With nothing selected, the tapped digit returns to the bank
									// and its cell becomes the selection.
									MoveNum(2,nI,m_aBtnNum[nI].m_num-1,m_aBtnNum[nI].m_num);
									m_aBtnNum[nI].SetNum(-1);
									UpdateData(true);
									SetSelect(nI);
								}
							}
							else
							{
								// Tapping an empty cell only selects it.
								SetSelect(nI);
							}
							break;
						}
					}
					if(nI<12)
					{
						return;
					}
					
					//点击结果按钮，将该行非初始的数字放回下排
					for(nI=0;nI<4;nI++)
					{
						// Tapping a row's result sends the row's non-given digits back to the
						// bank; an aData0 entry below 0 marks a cell that started blank.
						if(CGV.IsMouseDown(m_arBtnNum[nI]))
						{
							for(nJ=0;nJ<3;nJ++)
							{
								//有数字，选择动作
								if(m_aBtnNum[nI*3+nJ].m_num>0)
								{
									//有数字，但不是初始的数字
									if(aData0[nI*3+nJ]<0)
									{
										MoveNum(2,nI*3+nJ,m_aBtnNum[nI*3+nJ].m_num-1,m_aBtnNum[nI*3+nJ].m_num);
										m_aBtnNum[nI*3+nJ].SetNum(-1);
									}
								}
							}
							UpdateData(true);
							break;
						}
					}
					
					//检测当前选中格子
					CheckSelect(m_nSelect);
					// CheckSelect has already run, so the selection moves to an empty cell even
					// after a result tap.
					if(nI<4)
					{
						return;
					}
					
					
					//点击下排数字，放到选中的格子里
					for(nI=0;nI<9;nI++)
					{
						// A bank digit nI+1 goes only into a selected cell, and its bank button
						// stays disabled until the digit returns.
						if(m_nSelect>=0 && CGV.IsMouseDown(m_aBtnDown[nI]))
						{
							MoveNum(1,nI,m_nSelect,nI+1);
							m_aBtnNum[m_nSelect].SetNum(nI+1);
							m_aBtnDown[nI].SetEnable(false);
							UpdateData(true);
							break;
						}
					}
					// No bank button was hit, so nothing more happens for this tap.
					if(nI>=9)
					{
						return;
					}
					
					// After a placement, the selection advances to the next empty cell, or clears
					// if the board is full.
					CheckSelect(m_nSelect);
				}
				// On release of btnRe, all non-given digits fly back and the selection restarts
				// from cell 0.
				if(CGV.IsMouseUp(btnRe))
				{
					for(nI=0;nI<4;nI++)
					{
						m_arBtnNum[nI].SetBack(2);
					}
					
					//所有非初始的数字放回下排
					for(nI=0;nI<4;nI++)
					{
						for(nJ=0;nJ<3;nJ++)
						{
							//有数字，选择动作
							if(m_aBtnNum[nI*3+nJ].m_num>0)
							{
								//有数字，但不是初始的数字
								if(aData0[nI*3+nJ]<0)
								{
									MoveNum(2,nI*3+nJ,m_aBtnNum[nI*3+nJ].m_num-1,m_aBtnNum[nI*3+nJ].m_num);
									m_aBtnNum[nI*3+nJ].SetNum(-1);
								}
							}
						}
					}
					
					CheckSelect(0);
					UpdateData(true);
					return	;

				}
			}
		}
	}
	
	//检测当前可选的格子
	public void CheckSelect(int nIdx)
	{
		//检测当前选中格子
		if(nIdx<0)
		{
			// Scans all twelve cells cyclically from nIdx and selects the first empty one, e.g.
			// nIdx 10 checks 10, 11, 0, 1 and so on; a full board leaves no selection, which Timer
			// reads as full.
			nIdx=0;
		}
		SetSelect(-1);
		for(int nI=0;nI<12;nI++)
		{
			//从当前曾经选择的格子继续检测，全满则不作任何操作
			if(m_aBtnNum[(nI+nIdx)%12].m_num<0)
			{
				//选中当前格子
				SetSelect((nI+nIdx)%12);
				break;
			}
		}
	}
//----------------------------------------------------------------------------------------------------------
	@Override
	void CreateRuleData()
	{
		// Fixed tutorial puzzle: row 0 is a - b * c = 12 and row 1 is d + 6 / e = 5; slots 6 to 10
		// of aDataRule hold bank digits 1 to 5, with digit d at slot d+5.
		super.CreateRuleData();
		int nI=0;
		//初始为不显示
		for(nI=0;nI<6;nI++)
		{
			m_aEffRule[nI].m_isShow=false;
		}
		
		//固定题目
		cRandRule.SetRandSeed(432);
		aaModeRule[0][0]=1;
		aaModeRule[0][1]=2;
		aaModeRule[1][0]=0;
		aaModeRule[1][1]=3;
		for(nI=0;nI<5;nI++)
		{
			m_aBtnDownRule[nI].SetNum(nI+1);
			m_aBtnDownRule[nI].SetBack(0);
		}
		aData0Rule[0]=-1;
		aData0Rule[1]=-1;
		aData0Rule[2]=-1;
		aData0Rule[3]=-1;
		aData0Rule[4]=6;
		aData0Rule[5]=-1;
		arDataRule[0]=12;
		arDataRule[1]=5;
		for(nI=0;nI<5;nI++)
		{
			aData0Rule[nI+6]=nI+1;
		}
		CGV.CopyIntArray1(aDataRule, aData0Rule, 11);
		for(nI=0;nI<2;nI++)
		{
			aaPicModeRule[nI][0].m_bmpArea=aBmpMain[5+aaModeRule[nI][0]];
			aaPicModeRule[nI][1].m_bmpArea=aBmpMain[5+aaModeRule[nI][1]];
			m_arBtnNumRule[nI].SetNum(arDataRule[nI]);
		}
		for(nI=0;nI<6;nI++)
		{
			if(aData0Rule[nI]>0)
			{
				m_aBtnNumRule[nI].SetBack(1);
			}
		}
		
		UpdateDataRule();
		
		//教程中数字移动的顺序：下排数字，目标格子
		aaPaintRuleData[0][0]=5;
		// Steps: 5 to cell 0, 1 to cell 1, 3 to cell 2, 4 to cell 3 and 2 to cell 5, giving 5 - 1
		// = 4, 4 * 3 = 12 and 4 + 6 = 10, 10 / 2 = 5.
		aaPaintRuleData[0][1]=0;
		aaPaintRuleData[1][0]=1;
		aaPaintRuleData[1][1]=1;
		aaPaintRuleData[2][0]=3;
		aaPaintRuleData[2][1]=2;
		aaPaintRuleData[3][0]=4;
		aaPaintRuleData[3][1]=3;
		aaPaintRuleData[4][0]=2;
		aaPaintRuleData[4][1]=5;
		cntPaintRule=5;
		// A flagPaintRule of -1 means the next timer expiry, after a 2000 wait, starts step 0.
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	
	@Override
	void PaintRule(Point point)
	{
		// flagPaintRule encodes the phase: 0 to 4 for a step, plus 1000 while that step's digit is
		// in flight; 100 is a pause after the last step; 200 is while all digits fly back; then it
		// returns to -1 and the script loops.
		uiRule.OnPaintPre();
		Point pt=new Point(point.x+m_ptPos.x,point.y+m_ptPos.y-60);
		
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			//移动动画完成
			if(flagPaintRule>=1000)
			{
				// On landing, the 1000 offset is removed, the digit is written into its cell and
				// its bank slot is cleared; after a row's third cell (cell 2 or 5) the row's
				// result flashes.
				flagPaintRule%=1000;
				int nRuleIdx,nRuleIdx2;
				nRuleIdx=aaPaintRuleData[flagPaintRule][0];
				nRuleIdx2=aaPaintRuleData[flagPaintRule][1];
				aDataRule[nRuleIdx2]=nRuleIdx;
				//数字放置上去后，下面的消失
				aDataRule[nRuleIdx+5]=-1;
				UpdateDataRule();
				if((nRuleIdx2+1)%3==0)
				{
					//一行放置完成后，结果按钮闪一下
					m_arBtnNumRule[nRuleIdx2/3].m_effFlash.SetMove2(0,0,500,aBmpMain[2],0,0,0,0,255,0, 0,0, 1f, 1f, 1f, 1f);
				}
				ctimePaintRule.Set(0,500);
			}
			else if(flagPaintRule<cntPaintRule-1)
			{
				// The next step hides the bank button and flies that digit's effect to the cell;
				// the column offset comes from row 0's buttons, which works because both rows
				// place their cells at the same offsets.
				flagPaintRule++;
				int nRuleIdx,nRuleIdx2;
				nRuleIdx=aaPaintRuleData[flagPaintRule][0];
				nRuleIdx2=aaPaintRuleData[flagPaintRule][1];
				//数字移动上去了
				m_aBtnDownRule[nRuleIdx-1].SetEnable(false);
				m_aEffRule[nRuleIdx].SetMoveUi(
					0,0,500,
					m_aBtnDownRule[nRuleIdx-1],
					m_aBtnDownRule[nRuleIdx-1].m_ptPos.x,m_aBtnDownRule[nRuleIdx-1].m_ptPos.y,
					aPicBackRule[nRuleIdx2/3].m_ptPos.x+m_aBtnNumRule[nRuleIdx2%3].m_ptPos.x,aPicBackRule[nRuleIdx2/3].m_ptPos.y+m_aBtnNumRule[nRuleIdx2%3].m_ptPos.y);
				ctimePaintRule.Set(0,500);
				flagPaintRule+=1000;
			}
			else if(flagPaintRule<100)
			{
				// After the last step, where the flag equals cntPaintRule-1, the script pauses for
				// 1500.
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}
			else if(flagPaintRule<200)
			{
				//去除所有数字，只显示出来结果
				m_arBtnNumRule[0].m_effFlash.SetMove2(0,0,1000,aBmpMain[2],0,0,0,0,0,255, 0,0, 1f, 1f, 1f, 1f);
				m_arBtnNumRule[1].m_effFlash.SetMove2(0,0,1000,aBmpMain[2],0,0,0,0,0,255, 0,0, 1f, 1f, 1f, 1f);
				int nRuleIdx,nRuleIdx2,nI;
				for(nI=0;nI<5;nI++)
				{
					nRuleIdx=aaPaintRuleData[nI][0];
					nRuleIdx2=aaPaintRuleData[nI][1];
					//数字移回下排
					m_aBtnNumRule[nRuleIdx2].m_isShow=false;
					m_aEffRule[nRuleIdx].SetMoveUi(
						0,0,1000,
						m_aBtnDownRule[nRuleIdx-1],
						aPicBackRule[nRuleIdx2/3].m_ptPos.x+m_aBtnNumRule[nRuleIdx2%3].m_ptPos.x,aPicBackRule[nRuleIdx2/3].m_ptPos.y+m_aBtnNumRule[nRuleIdx2%3].m_ptPos.y,
						m_aBtnDownRule[nRuleIdx-1].m_ptPos.x,m_aBtnDownRule[nRuleIdx-1].m_ptPos.y);
				}
				flagPaintRule=200;
				ctimePaintRule.Set(0,1000);
			}
			else if(flagPaintRule<300)
			{
				//恢复原始数据
				CGV.CopyIntArray1(aDataRule,aData0Rule,11);
				UpdateDataRule();
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		uiRule.OnPaint(pt);
	}
	
	void UpdateDataRule()
	{
		int nI,nJ,nKey;
		for(nI=0;nI<5;nI++)
		{
			// Bank button nI shows digit nI+1, whose slot in aDataRule is nI+6.
			m_aBtnDownRule[nI].SetEnable(aDataRule[(nI+1)+5]>0);
		}
		
		for(nI=0;nI<6;nI++)
		{
			if(aDataRule[nI]>0)
			{
				m_aBtnNumRule[nI].SetEnable(true);
				m_aBtnNumRule[nI].SetNum(aDataRule[nI]);
			}
			else
			{
				m_aBtnNumRule[nI].SetEnable(false);
			}
		}
		//记录当前的计算值
		for(nI=0;nI<2;nI++)
		{
			// Unlike UpdateData there is no reverse check, since the scripted digits divide
			// exactly; the result background is 3 only when the row equals its target, and 2
			// otherwise.
			if(aDataRule[nI*3+0]>0 && aDataRule[nI*3+1]>0 && aDataRule[nI*3+2]>0)
			{
				nKey=aDataRule[nI*3+0];
				for(nJ=0;nJ<2;nJ++)
				{
					switch(aaModeRule[nI][nJ])
					{
					case 0:
						nKey+=aDataRule[nI*3+nJ+1];
						break;
					case 1:
						nKey-=aDataRule[nI*3+nJ+1];
						break;
					case 2:
						nKey*=aDataRule[nI*3+nJ+1];
						break;
					case 3:
						nKey/=aDataRule[nI*3+nJ+1];
						break;
					}
				}
			}
			else
			{
				nKey=-1;
			}

			if(nKey==arDataRule[nI])
			{
				m_arBtnNumRule[nI].SetBack(3);
			}
			else
			{
				m_arBtnNumRule[nI].SetBack(2);
			}
		}
	}

//-----------------------------------------------------------------------------------------------
	class CUiNumButton extends CUiButton
	{
		/**
		 * Last background index from SetBack; SetShowHelp0 uses 0 to find the cells that started
		 * blank.
		 */
		int m_idx;
		/**
		 * Displayed number; a negative value means empty and shows no text.
		 */
		int m_num;
		
		CUiTextFrame m_txtNum=null;
		CUiText m_txtNums=null;
		
		CUiEffect m_effFlash=null;
		
		/**
		 * true builds an editable cell with framed text, and false a result button with a flash
		 * overlay and plain text; only one of m_txtNum and m_txtNums is set, and SetNum uses
		 * whichever exists.
		 */
		public CUiNumButton(boolean b)
		{
			//数字框
			super(R.drawable.g002_000, R.drawable.g002_000, R.drawable.g002_000, false, false);
			if(b)
			{
				m_txtNum=new CUiTextFrame(60,Color.WHITE,Color.BLACK,5,1);
				//显示的数字
				Add(m_txtNum,40,62);
			}
			else 
			{
				m_effFlash=new CUiEffect();
				m_effFlash.SetFlash(1,0,800000000,aBmpMain[4],400000,0,0,0,0,128,255,0, 0, 1f, 1f, 1f, 1f);
				Add(m_effFlash,0,0);
				m_txtNums=new CUiText(40,Color.BLACK,1);
				//显示的数字
				Add(m_txtNums,30,45);
			}
		}
		public void SetNum(int nKey)
		{
			m_num=nKey;
			if(m_txtNum!=null)
			{
				m_txtNum.SetText((m_num<0)?"":String.format("%d",m_num));
			}
			else
			{
				m_txtNums.SetText((m_num<0)?"":String.format("%d",m_num));
			}
		}
		public void SetBack(int nKey)
		{
			//数字框
			m_idx=nKey;
			int nI;
			for(nI=0;nI<3;nI++)
			{
				// All three state bitmaps use aBmpMain[nKey], so nKey must be a background index
				// from 0 to 4.
				m_aBmp[nI]=aBmpMain[m_idx];
			}
			if(m_effFlash!=null)
			{
				//结果显示动画
				if(nKey==4)
				{
					// A wrong result (4) draws background 2 with the flashing aBmpMain[4] overlay
					// on top, and any other index hides the flash.
					for(nI=0;nI<3;nI++)
					{
						m_aBmp[nI]=aBmpMain[2];
					}
					m_effFlash.m_isShow=true;
				}
				else 
				{
					m_effFlash.m_isShow=false;
				}
			}
		}
	}
	
}
