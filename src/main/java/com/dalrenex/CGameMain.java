/*
 * Runs the screen that hosts one mini-game and drives everything around it with an integer state
 * machine: a loading screen whose bar fills while a background thread builds the game, a fade into
 * play, then win and fail overlays with next-level and retry buttons. Each frame OnPaint calls
 * Timer and then UpdateFlag. Timer reads the current state's elapsed time and requests the next
 * state through m_flagNext. UpdateFlag applies the request once, restarts the state timer and
 * prepares the visuals. The static m_flagCreateData passes work between the UI and ThreadGameMain,
 * and _NewGame builds game objects lazily and caches one per game index.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGameBase;
import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBar;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiEmpty;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

//
//---------主循环---------
//
public class CGameMain extends CGameBase
{
	/**
	 * Placeholder game view until _NewGame supplies a real one; the constructor adds it first so
	 * it sits at child index 0, the slot that Timer and the test path overwrite with the built
	 * game.
	 */
	static CGameMainBase m_gmb =new CGameMainBase(-1);//游戏显示对象

	/**
	 * Current state number; only UpdateFlag, SetEnable and SetFlag100 assign it.
	 */
	static int m_flagMain=0;

	/**
	 * Requested state. UpdateFlag refuses values of 9999 and above (win and fail) until the
	 * current state has reached 100.
	 */
	static int m_flagNext=-1;//主流程标志
	/**
	 * Next-level button for the win screen; it starts hidden and inactive, and only state 10000
	 * activates it.
	 */
	static CUiButton m_btnPlay=new CUiButton(R.drawable.btn_play0
		,R.drawable.btn_play1,R.drawable.btn_play1,false,true);//游戏游戏按钮
	/**
	 * Retry button for the fail screens; it has no bitmaps here, and only states 20000 and 30000
	 * activate it.
	 */
	static CUiButton m_btnFail=new CUiButton(-1
		,-1,-1,false,false);//再次游戏按钮
	/**
	 * Chooses the vertical position of the win or fail banner in UpdateFlag; values without a case
	 * fall to y 510.
	 */
	static int modeWin=0;

	/**
	 * One loader thread shared by all instances, started by the first constructor.
	 */
	static ThreadGameMain threadGameMain=null;
	/**
	 * Handshake with ThreadGameMain: 1 means build requested, 3 build in progress, 2 build
	 * finished.
	 */
	static int m_flagCreateData=0;
	/**
	 * Cache of built games indexed by CGV.gameSelect, so gameSelect must stay within 0..99.
	 */
	static CGameMainBase[] m_agmb=new CGameMainBase[100];
	static int m_cntGame=90;
	/**
	 * State timer; UpdateFlag restarts it with the state's duration, and Timer compares its
	 * reading with m_timeFlag to end the state.
	 */
	CTimeHW m_ctimeFlag=new CTimeHW(0,999999999);
	/**
	 * Drives the banner pulse in states 10000, 20000 and 30000; it is set to 4000 ms on a win and
	 * 2000 ms on a fail.
	 */
	CTimeHW m_ctimeWin=new CTimeHW();
	int m_timeFlag=1000;//当前标志计时时间
	/**
	 * Screen-sized empty area parented to the play button; UpdateFlag offsets it by minus the
	 * button's position so it lies at this screen's origin.
	 */
	CUiEmpty empBtnPlay=new CUiEmpty(480,720);//游戏游戏按钮中间
	CUiEmpty empBtnFail=new CUiEmpty(480,720);//再次游戏按钮中间

	/**
	 * Text for the end panels: 1 and 2 hold the old and new score, 3 and 4 the old and new rank, 5
	 * and 6 the fixed labels.
	 */
	CUiTextFrame txfRank1=new CUiTextFrame(40,0xff008080,0xff000000,2,1);
	CUiTextFrame txfRank2=new CUiTextFrame(40,0xff008080,0xff000000,2,1);
	CUiTextFrame txfRank3=new CUiTextFrame(40,0xff008080,0xff000000,2,1);
	CUiTextFrame txfRank4=new CUiTextFrame(40,0xff008080,0xff000000,2,1);
	CUiTextFrame txfRank5=new CUiTextFrame(20,0xffffffff,0xff000000,2,1);
	CUiTextFrame txfRank6=new CUiTextFrame(20,0xffffffff,0xff000000,2,1);
	Bitmap bmpRankBack=ImageHW.GetBmp(R.drawable.game_end_rank_back);
	Bitmap bmpRankNo1=ImageHW.GetBmp(R.drawable.game_end_rank_no1);
	Bitmap bmpRankNo2=ImageHW.GetBmp(R.drawable.game_end_rank_no2);
	Bitmap bmpRankNo3=ImageHW.GetBmp(R.drawable.game_end_rank_no3);
	/**
	 * Rank panel effects. Indices 0 and 1 are the two panel backgrounds. Panel 0 carries 2
	 * (label), 4 and 5 (scores); panel 1 carries 3 (label), 6 and 8 (badges), and 7 and 9 (ranks).
	 */
	CUiEffect[] aEffRank=new CUiEffect[10];
	/**
	 * Sets how long the rank panels stay before Timer starts their fade-out.
	 */
	CTimeHW ctimeEffRank=new CTimeHW();

	Bitmap bmpEnd0=ImageHW.GetBmp(R.drawable.txt_end0);//奖牌字样0
	Bitmap bmpEnd1=ImageHW.GetBmp(R.drawable.txt_end1);//奖牌字样1
	Bitmap bmpEndFail=ImageHW.GetBmp(R.drawable.txt_fail);//失败字样
	Bitmap bmpEndFail2=ImageHW.GetBmp(R.drawable.txt_fail2);//失败字样2

	CUiPic picLoadBack=new CUiPic(R.drawable.back_load);//游戏等待界面背景
	/**
	 * Four copies of the loading background, placed just outside the 480 by 720 area: above, left,
	 * below and right.
	 */
	CUiPic[] aPicBackOut=new CUiPic[4];
	/**
	 * Bar lengths in this file run from 0 to 1000.
	 */
	CUiBar barLoad
		=new CUiBar(R.drawable.bar_load_frame,R.drawable.bar_load_bar,17,0,1000);//游戏等待界面进度条

	/**
	 * Effects that fade the loading background, bar and frame when loading ends, and fade them
	 * back in after a win.
	 */
	CUiEffect effLoadBack=new CUiEffect();
	CUiEffect effLoadBar=new CUiEffect();
	CUiEffect effLoadFrame=new CUiEffect();

	/**
	 * Shared Paint; OnPaint rewrites its alpha before each overlay draw.
	 */
	Paint pntAlpha=new Paint();

	/**
	 * Empty area over the whole screen; the win state enables it and play state 100 disables it.
	 */
	CUiEmpty m_emp_all=new CUiEmpty(480,720);

	/**
	 * Bar length when state 5 starts, so the bar continues from there to 1000.
	 */
	int m_posLoadBarLast=0;
	/**
	 * Score and rank before the win update (indices 0 and 2) and after it (1 and 3).
	 */
	int[] aRank=new int[4];

	/**
	 * Offset of the win or fail banner from this screen's position, chosen from modeWin.
	 */
	Point m_ptWinShow=new Point();

	/**
	 * Builds the child tree. m_gmb must be added first, because child 0 is later replaced by the
	 * built game. The constructor also starts the loader thread once, and each construction
	 * empties the static game cache.
	 */
	public CGameMain()
	{
		Add(m_gmb);
		Add(m_emp_all);

		for(int i=0;i<4;i++)
		{
			aPicBackOut[i]=new CUiPic(R.drawable.back_load);
			aPicBackOut[i].fScaledX=4;
			aPicBackOut[i].fScaledY=4;
		}
		// The top and bottom copies are widened to scale 12, and the CGV.hCM offsets push them
		// past the top and bottom edges.
		aPicBackOut[0].fScaledX=12;
		Add(aPicBackOut[0],-480,-720-CGV.hCM);
		aPicBackOut[2].fScaledX=12;
		Add(aPicBackOut[2],-480,720+CGV.hCM);
		Add(aPicBackOut[1],-480,0);
		Add(aPicBackOut[3],480,0);

		for(int i=0;i<10;i++)
		{
			aEffRank[i]=new CUiEffect();
		}
		Add(aEffRank[0],0,0);
		Add(aEffRank[1],0,0);
		aEffRank[0].Add(aEffRank[4],0,0);
		aEffRank[0].Add(aEffRank[5],0,0);
		aEffRank[1].Add(aEffRank[6],0,0);
		aEffRank[1].Add(aEffRank[7],0,0);
		aEffRank[1].Add(aEffRank[8],0,0);
		aEffRank[1].Add(aEffRank[9],0,0);
		// Fixed labels for the two panels, shown by effects 2 and 3 at (240, 40) inside each
		// panel.
		txfRank5.SetText("Level");
		txfRank6.SetText("Rank");
		aEffRank[0].Add(aEffRank[2],240,40);
		aEffRank[1].Add(aEffRank[3],240,40);

		// Both buttons start at the same spot; UpdateFlag moves them next to the banner.
		Add(m_btnPlay,190,595);
		m_btnPlay.Add(empBtnPlay,0,0);
		m_btnPlay.m_isShow=false;
		m_btnPlay.m_isActive=false;
		Add(m_btnFail,190,595);
		m_btnFail.Add(empBtnFail,0,0);
		m_btnFail.m_isShow=false;
		m_btnFail.m_isActive=false;

		// The static guard keeps later instances from starting a second loader.
		if(threadGameMain==null)
		{
			threadGameMain=new ThreadGameMain();
			threadGameMain.start();
		}
		for(int i=0;i<100;i++)
		{
			m_agmb[i]=null;
		}

		// The loading background is scaled by 4 and is shown from the start.
		picLoadBack.fScaledX=4;
		picLoadBack.fScaledY=4;
		Add(picLoadBack);
		Add(effLoadBack);
		Add(barLoad,0,650);
		Add(effLoadBar,17,650);
		Add(effLoadFrame,0,650);
	}
	/**
	 * Jumps straight to state 5, which fills the bar from its current length and then shows m_gmb,
	 * without waiting for the loader thread.
	 */
	public
	void SetDataRun()
	{
		m_flagNext=5;
	}
	/**
	 * Applies a pending state change once. It returns at once when nothing is requested; otherwise
	 * it copies m_flagNext into m_flagMain, deactivates both buttons, runs the new state's setup
	 * and restarts m_ctimeFlag with that state's m_timeFlag.
	 */
	public
	void UpdateFlag()//更新流程
	{
		if(m_flagMain==m_flagNext)return;

		// A win or fail request that comes before play (state below 100) is dropped by copying the
		// current state back into m_flagNext.
		if(m_flagNext>=9999 && m_flagMain<100){m_flagNext=m_flagMain;return;}
		m_flagMain=m_flagNext;

		// Every change disables both buttons; only states 10000, 20000 and 30000 turn one back on.
		m_btnPlay.m_isActive=false;
		m_btnFail.m_isActive=false;
		switch(m_flagMain)
		{
		case 1://等待创建对象
			// The 10-second span only scales the bar. The state ends when the loader reports
			// m_flagCreateData 2, not when this time runs out.
			m_timeFlag=10000;
			barLoad.SetLen(0);
			barLoad.SetEnable(true);
			picLoadBack.SetEnable(true);
			effLoadBar.m_isShow=false;
			effLoadFrame.m_isShow=false;
			effLoadBack.m_isShow=false;
			for(int i=0;i<10;i++)
			{
				aEffRank[i].m_isShow=false;
			}
			CGV.m_isFirstPlayOver=true;
			// Hands the build to ThreadGameMain, which polls for this value.
			m_flagCreateData=1;

			break;
		case 5://改变对象
			// Keeps the bar length reached so far, so Timer can fill the rest in 300 ms.
			m_posLoadBarLast=barLoad.m_lenBar;
			m_timeFlag=300;

			break;
		case 30://播放开场动画
			// The loading visuals are disabled, and the three effects take their bitmaps to play
			// out over 500 ms.
			m_timeFlag=500;
			barLoad.SetEnable(false);
			picLoadBack.SetEnable(false);
			effLoadBar.SetMove2(
				0,
				0,
				m_timeFlag,
				barLoad.m_picBar.m_bmpArea,
				0,0,0,0,
				255,0,0,0,
				1,1,1,1);
			effLoadFrame.SetMove2(
				0,
				0,
				m_timeFlag,
				barLoad.m_bmpArea,
				0,0,0,0,
				255,0,0,0,
				1,1,1,1);
			effLoadBack.SetMove2(
				0,
				0,
				m_timeFlag,
				picLoadBack.m_bmpArea,
				0,0,0,0,
				255,0,0,0,
				4,4,4,4);

			break;
		case 100://播放正常动画
			m_emp_all.SetEnable(false);
			// This span has effectively no end; play ends only when a win or fail state is
			// requested.
			m_timeFlag=100000000;

			break;
		case 9999://赢得通关
			m_emp_all.SetEnable(true);
			m_isActive=true;
			m_timeFlag=500;
			// The 4000 ms span is read by the banner pulse in state 10000.
			m_ctimeWin.Set(2,4000);

			// The old score and rank are captured before the record update below.
			aRank[0]=CGameRank.aScore[CGV.gameSelect];
			aRank[2]=CGameRank.aRank[CGV.gameSelect];

			// The entry at gameSelect*5+1+modeSelect holds the number of levels cleared in that
			// mode. It is raised only when the cleared level is new and within the mode's maximum.
			// For example, levelSelect 4 over a stored 3 stores 5, if AMAX_LEVEL allows 5.
			if(
				CGV.sdLevel.an[CGV.gameSelect*5+1+CGV.modeSelect]<CGV.levelSelect+1//完成关卡比较高则直接设置
				&& CGV.levelSelect+1<=CGV.AMAX_LEVEL[CGV.modeSelect] //只有不越界才有效
			)
			{
				CGV.sdLevel.an[CGV.gameSelect*5+1+CGV.modeSelect]=CGV.levelSelect+1;
				CGV.sdLevel.ab[CGV.gameSelect+1]=true;
				// The flag at gameSelect+501 is set only on the first progress for this game,
				// while its score is still zero.
				if(CGameRank.aScore[CGV.gameSelect]==0)
				{
					CGV.sdLevel.ab[CGV.gameSelect+501]=true;
				}

				CGV.sdLevel.isNeedSave=true;
				CGameOption.isNewScore=true;
				// The score is rebuilt as the sum of the five mode entries; for example, 5+2+0+0+0
				// gives 7.
				CGameRank.aScore[CGV.gameSelect]=0;
				for(int i=0;i<5;i++)
				{
					CGameRank.aScore[CGV.gameSelect]+=CGV.sdLevel.an[CGV.gameSelect*5+1+i];
				}
				CGameRank.UpdateJustData(CGV.gameSelect);
				CGameRank.SaveRankData();
			}

			// Banner height for each modeWin value. The code then takes 10 off, so the default 510
			// becomes 500 and the button goes to y 505.
			switch (modeWin)
			{
			case 1:
				m_ptWinShow.set(0,490);
				break;
			case 13:
				m_ptWinShow.set(0,410);
				break;
			case 17:
				m_ptWinShow.set(0,540);
				break;
			case 24:
				m_ptWinShow.set(0,600);
				break;
			case 66:
				m_ptWinShow.set(0,155);
				break;
			case 79:
				m_ptWinShow.set(0, 70);
				break;
			default:
				m_ptWinShow.set(0,510);
				break;
			};
			m_ptWinShow.y-=10;
			SetChildPos(m_btnPlay,10,m_ptWinShow.y+5);
			m_btnPlay.SetChildPos(empBtnPlay,-m_btnPlay.m_ptPos.x,-m_btnPlay.m_ptPos.y);

			// The new score and rank are read after UpdateJustData and SaveRankData have run.
			aRank[1]=CGameRank.aScore[CGV.gameSelect];
			aRank[3]=CGameRank.aRank[CGV.gameSelect];

			// The rank panels go below a high banner and above a low one. At y 145 (modeWin 66)
			// they sit at 245 and 345; at y 500 they sit at 300 and 400.
			if(m_ptWinShow.y<200)
			{
				SetChildPos(aEffRank[0],0,m_ptWinShow.y+100);
				SetChildPos(aEffRank[1],0,m_ptWinShow.y+200);
			}else
			{
				SetChildPos(aEffRank[0],0,m_ptWinShow.y-200);
				SetChildPos(aEffRank[1],0,m_ptWinShow.y-100);
			}

			// A score of zero or less prints as 0.
			int n=aRank[0];
			if(n<=0){txfRank1.SetColor(0xffffffff);txfRank1.SetText(String.format("0"));}
			else {txfRank1.SetColor(0xffffffff);txfRank1.SetText(String.format("%d",n));}
			aEffRank[0].SetChildPos(aEffRank[4],137,65);

			n=aRank[1];
			if(n<=0){txfRank2.SetColor(0xffffffff);txfRank2.SetText(String.format("0"));}
			else {txfRank2.SetColor(0xffffffff);txfRank2.SetText(String.format("%d",n));}
			aEffRank[0].SetChildPos(aEffRank[5],343,65);

			// Rank tiers set the colour and layout. Ranks of 10,000,000 and up print 9999999.
			// Ranks 1 to 999 get a badge at x 97, 87 or 77 and move the number from 137 to 157.
			// Zero or less prints --. For example, rank 42 uses the second badge at x 87 with its
			// text at 157.
			n=aRank[2];
			if(n>=10000000)
			{
				txfRank3.SetColor(0xffafafaf);txfRank3.SetText(String.format("9999999"));
				aEffRank[1].SetChildPos(aEffRank[7],137,65);
			}else
			if(n>=10000)
			{
				txfRank3.SetColor(0xffcfcfcf);txfRank3.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[7],137,65);
			}else
			if(n>=1000)
			{
				txfRank3.SetColor(0xffefefef);txfRank3.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[7],137,65);
			}else
			if(n>=100)
			{
				txfRank3.SetColor(0xffffcf8f);txfRank3.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[7],157,65);
				aEffRank[1].SetChildPos(aEffRank[6],77,30);aEffRank[6].SetMove2(2,0,500,bmpRankNo3,0,0,0,0,0,255,0,0,1,1,1,1);
			}else
			if(n>=10)
			{
				txfRank3.SetColor(0xffffffff);txfRank3.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[7],157,65);
				aEffRank[1].SetChildPos(aEffRank[6],87,30);aEffRank[6].SetMove2(2,0,500,bmpRankNo2,0,0,0,0,0,255,0,0,1,1,1,1);
			}else
			if(n>0)
			{
				txfRank3.SetColor(0xffffff8f);txfRank3.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[7],157,65);
				aEffRank[1].SetChildPos(aEffRank[6],97,30);aEffRank[6].SetMove2(2,0,500,bmpRankNo1,0,0,0,0,0,255,0,0,1,1,1,1);
			}else {txfRank3.SetColor(0xffafafaf);txfRank3.SetText(String.format("--"));aEffRank[1].SetChildPos(aEffRank[7],137,65);}

			// The same tiers apply to the new rank, shifted 206 to the right (137 becomes 343, and
			// the badges sit at 283 to 303).
			n=aRank[3];
			if(n>=10000000)
			{
				txfRank4.SetColor(0xffafafaf);txfRank4.SetText(String.format("9999999"));
				aEffRank[1].SetChildPos(aEffRank[9],343,65);
			}else
			if(n>=10000)
			{
				txfRank4.SetColor(0xffcfcfcf);txfRank4.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[9],343,65);
			}else
			if(n>=1000)
			{
				txfRank4.SetColor(0xffefefef);txfRank4.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[9],343,65);
			}else
			if(n>=100)
			{
				txfRank4.SetColor(0xffffcf8f);txfRank4.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[9],363,65);
				aEffRank[1].SetChildPos(aEffRank[8],283,30);aEffRank[8].SetMove2(2,0,500,bmpRankNo3,0,0,0,0,0,255,0,0,1,1,1,1);
			}else
			if(n>=10)
			{
				txfRank4.SetColor(0xffffffff);txfRank4.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[9],363,65);
				aEffRank[1].SetChildPos(aEffRank[8],293,30);aEffRank[8].SetMove2(2,0,500,bmpRankNo2,0,0,0,0,0,255,0,0,1,1,1,1);
			}else
			if(n>0)
			{
				txfRank4.SetColor(0xffffff8f);txfRank4.SetText(String.format("%d",n));
				aEffRank[1].SetChildPos(aEffRank[9],363,65);
				aEffRank[1].SetChildPos(aEffRank[8],303,30);aEffRank[8].SetMove2(2,0,500,bmpRankNo1,0,0,0,0,0,255,0,0,1,1,1,1);
			}else {txfRank4.SetColor(0xffafafaf);txfRank4.SetText(String.format("--"));aEffRank[1].SetChildPos(aEffRank[9],343,65);}


			// Panels and texts start with 0 then 255 as their last value pair; Timer later
			// restarts them with the pair reversed over 2000 ms. Badges 6 and 8 are started only
			// inside their tiers.
			aEffRank[0].SetMove2(2,0,500,bmpRankBack,0,0,0,0,0,255,0,0,1,1,1,1);
			aEffRank[1].SetMove2(2,0,500,bmpRankBack,0,0,0,0,0,255,0,0,1,1,1,1);
			aEffRank[2].SetTxtFBlend(2,0,500,txfRank5,0,255);
			aEffRank[3].SetTxtFBlend(2,0,500,txfRank6,0,255);
			aEffRank[4].SetTxtFBlend(2,0,500,txfRank1,0,255);
			aEffRank[5].SetTxtFBlend(2,0,500,txfRank2,0,255);
			aEffRank[7].SetTxtFBlend(2,0,500,txfRank3,0,255);
			aEffRank[9].SetTxtFBlend(2,0,500,txfRank4,0,255);
			// The panels stay for 3000 ms before Timer may fade them.
			ctimeEffRank.Set(0,3000);

			break;
		case 10000://显示游戏按钮
			// The next-level button becomes clickable. This state has no timed exit and waits for
			// OnMessage.
			m_btnPlay.m_isActive=true;
			m_timeFlag=1000;

			break;
		case 10010://游戏按钮通关结束
			// Saves the game, mode and level that OnMessage has just advanced to.
			SetData();
			m_timeFlag=500;

			// The loading visuals return after a 500 ms delay while their effects run the reverse
			// of state 30.
			barLoad.SetLen(0);
			barLoad.SetDelayEnable(true,m_timeFlag);
			picLoadBack.SetDelayEnable(true,m_timeFlag);
			effLoadBack.SetMove2(
				0,
				0,
				m_timeFlag,
				picLoadBack.m_bmpArea,
				0,0,0,0,
				0,255,0,0,
				4,4,4,4);
			effLoadFrame.SetMove2(
				0,
				0,
				m_timeFlag,
				barLoad.m_bmpArea,
				0,0,0,0,
				0,255,0,0,
				1,1,1,1);

			break;
		// 19999 leads on to 20000 and 20010 with the first fail bitmap, and 29999 to 30000 and
		// 30010 with the second. Unlike the win case, modeWin 17 and 66 fall to the default here,
		// and no 10 is subtracted.
		case 19999://输赢倒计时
		case 29999://输赢倒计时
			switch (modeWin)
			{
			case 1:
				m_ptWinShow.set(0,490);
				break;
			case 13:
				m_ptWinShow.set(0,410);
				break;
			case 24:
				m_ptWinShow.set(0,600);
				break;
			case 79:
				m_ptWinShow.set(0,70);
				break;
			default:
				m_ptWinShow.set(0,510);
				break;
			};

			SetChildPos(m_btnFail,10,m_ptWinShow.y+5);
			m_btnFail.SetChildPos(empBtnFail,-m_btnFail.m_ptPos.x,-m_btnFail.m_ptPos.y);

			m_timeFlag=500;
			break;
		// Timer has no case for this state, so it waits for the retry button.
		case 20000://输赢计时
			m_timeFlag=100;
			m_ctimeWin.Set(2,2000);
			m_btnFail.m_isActive=true;
			break;
		case 20010://再次游戏按钮
			m_timeFlag=1000;
			break;
		case 30000://输赢计时
			m_timeFlag=100;
			m_ctimeWin.Set(2,2000);
			m_btnFail.m_isActive=true;
			break;
		case 30010://再次游戏按钮
			m_timeFlag=1000;
			break;
		default:
			break;
		};

		// Every change restarts the state timer from 0 with the chosen duration.
		m_ctimeFlag.Set(0,m_timeFlag);
	}
	/**
	 * Reads the state timer and animates the loading bar in states 1 and 5. The switch below runs
	 * only when the reading equals m_timeFlag exactly, and it then requests the next state.
	 */
	public
	void Timer()//流程处理时钟
	{
		int timeNow=m_ctimeFlag.Get();
		if(m_flagMain==1)
		{
			// The bar tracks elapsed time; at 2500 ms of 10000 its length is 2500*1000/10000 =
			// 250.
			barLoad.SetLen(timeNow*1000/m_ctimeFlag.GetSetTime());
			// A finished build ends state 1 at once, whatever the bar shows.
			if(m_flagCreateData==2)
			{
				m_flagNext=5;
			}
		}
		else if(m_flagMain==5)
		{
			// The bar fills the rest in 300 ms. Starting from 250, at 150 ms it reads
			// 250+750*150/300 = 625.
			barLoad.SetLen(m_posLoadBarLast+(1000-m_posLoadBarLast)*timeNow/m_ctimeFlag.GetSetTime());
		}

		if(timeNow==m_timeFlag)//保证时间到
		{
			switch(m_flagMain)
			{
			case 5://赋值对象
				// Child 0 is replaced by the built game, which takes the placeholder's slot.
				_m_aUiChild[0]=m_gmb;
				m_gmb.m_isShow=true;
				m_flagNext=30;
				break;
			case 30://播放对象
				m_flagNext=100;
				break;
			case 9999://显示通关效果
				m_flagNext=10000;
				break;
			case 10000://显示游戏按钮
				// This runs only while the panels are shown and their 3000 ms has passed. The
				// timer is then reset to a huge span, so the fade-out starts only once.
				if(aEffRank[0].m_isShow)
				{
					if(ctimeEffRank.Get()==ctimeEffRank.GetSetTime()){ctimeEffRank.Set(0,99999999);
						aEffRank[0].SetMove2(3,0,2000,bmpRankBack,0,0,0,0,255,0,0,0,1,1,1,1);
						aEffRank[1].SetMove2(3,0,2000,bmpRankBack,0,0,0,0,255,0,0,0,1,1,1,1);
						aEffRank[2].SetTxtFBlend(3,0,2000,txfRank5,255,0);
						aEffRank[3].SetTxtFBlend(3,0,2000,txfRank6,255,0);
						aEffRank[4].SetTxtFBlend(3,0,2000,txfRank1,255,0);
						aEffRank[5].SetTxtFBlend(3,0,2000,txfRank2,255,0);
						aEffRank[7].SetTxtFBlend(3,0,2000,txfRank3,255,0);
						aEffRank[9].SetTxtFBlend(3,0,2000,txfRank4,255,0);
						// Badges fade only if their tier showed them, using the bitmap they
						// already hold.
						if(aEffRank[6].m_isShow)
						{
							aEffRank[6].SetMove2(3,0,2000,aEffRank[6]._aBmp[0],0,0,0,0,255,0,0,0,1,1,1,1);
						}
						if(aEffRank[8].m_isShow)
						{
							aEffRank[8].SetMove2(3,0,2000,aEffRank[8]._aBmp[0],0,0,0,0,255,0,0,0,1,1,1,1);
						}
					}
				}
				break;
			case 10010://游戏按钮通关结束
				// Returning to state 1 loads the newly selected level.
				m_flagNext=1;
				break;
			case 19999:
				m_flagNext=20000;
				break;
			case 20010://再次游戏按钮
				// Retry restores the game and returns to play.
				m_gmb.FailToGame();
				m_flagNext=100;
				break;
			case 29999:
				m_flagNext=30000;
				break;
			case 30010://再次游戏按钮
				m_gmb.FailToGame();
				m_flagNext=100;
				break;
			default:
				break;
			};
		}
	}
	/**
	 * Each frame advances the state machine (Timer, then UpdateFlag), paints the children, and
	 * then draws the current state's banner overlay with a hand-set alpha.
	 */
	@Override
	public void OnPaint(Point pt)//绘画
	{
		// In test mode, every frame of state 100 advances the level, builds the next game on this
		// thread and paints it, skipping the state machine.
		if(CGV._isTest && m_flagMain==100)
		{
			CGV.levelSelect++;
			// Same wrap to the next mode as in OnMessage.
			if(CGV.levelSelect>=CGV.AMAX_LEVEL[CGV.modeSelect] && CGV.modeSelect<4){CGV.levelSelect=0;CGV.modeSelect++;}
			_NewGame();
			m_gmb.CreateGameData();
			_m_aUiChild[0]=m_gmb;

			barLoad.SetEnable(false);
			picLoadBack.SetEnable(false);
			effLoadBar.m_isShow=false;
			effLoadFrame.m_isShow=false;
			effLoadBack.m_isShow=false;

			m_gmb.m_isShow=true;
			super.OnPaint(pt);
			return;
		}

		Timer();//更新时间
		UpdateFlag();//更新流程
		// Once a win or fail state is reached, help buttons left in flag 1 are reset to 0.
		if(m_flagMain>=9999)
		{
			if(CGameMainBase.btnHelp!=null && CGameMainBase.btnHelp.m_flag==1)
			{
				CGameMainBase.btnHelp.SetFlag(0);
			}
			if(CGameMainBase.btnHelp2!=null && CGameMainBase.btnHelp2.m_flag==1)
			{
				CGameMainBase.btnHelp2.SetFlag(0);
			}
		}

		// The game view stays hidden until state 5 installs the built game.
		if(m_flagMain<5)
		{
			_m_aUiChild[0].m_isShow=false;
		}
		super.OnPaint(pt);

		if(m_flagMain>=30)
		{
		// The overlay position is the paint origin, plus this screen's position, plus the banner
		// offset.
		Point ptShow=new Point(pt.x+m_ptPos.x+m_ptWinShow.x,pt.y+m_ptPos.y+m_ptWinShow.y);
		if(m_flagMain==9999)
		{
			// The banner and a copy of the button image fade in over 500 ms; at 250 ms the alpha
			// is 250*255/500 = 127.
			pntAlpha.setAlpha(m_ctimeFlag.Get()*255/m_ctimeFlag.GetSetTime());
			CGV.cv.drawBitmap(bmpEnd0,ptShow.x,ptShow.y,pntAlpha);
			CGV.cv.drawBitmap(m_btnPlay.m_aBmp[0],pt.x+m_ptPos.x+m_btnPlay.m_ptPos.x,pt.y+m_ptPos.y+m_btnPlay.m_ptPos.y,pntAlpha);
		}else if(m_flagMain==10000)
		{
			// While the shared button flash flag is on, the banner is opaque and the real button
			// is painted. Otherwise a copy of the button's first bitmap follows the pulse below.
			if(CUiButton._m_isDownFlashOn==true)
			{
				CGV.cv.drawBitmap(bmpEnd0,ptShow.x,ptShow.y,null);
				ptShow.set(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
				m_btnPlay.m_isShow=true;
				m_btnPlay.OnPaint(ptShow);
			}else
			{
				// Over the 4000 ms of m_ctimeWin the banner is opaque in the first second and
				// fades out in the second (1500 ms gives 255-127 = 128). It is hidden in the third
				// second and fades in during the fourth.
				int n=m_ctimeWin.Get();
				if(n<1*1000)
				{
					CGV.cv.drawBitmap(bmpEnd0,ptShow.x,ptShow.y,null);
					CGV.cv.drawBitmap(m_btnPlay.m_aBmp[0],pt.x+m_ptPos.x+m_btnPlay.m_ptPos.x,pt.y+m_ptPos.y+m_btnPlay.m_ptPos.y,null);
				}else
				if(n<2*1000)
				{
					n-=1*1000;
					pntAlpha.setAlpha(255-n*255/(1*1000));
					CGV.cv.drawBitmap(bmpEnd0,ptShow.x,ptShow.y,pntAlpha);
					CGV.cv.drawBitmap(m_btnPlay.m_aBmp[0],pt.x+m_ptPos.x+m_btnPlay.m_ptPos.x,pt.y+m_ptPos.y+m_btnPlay.m_ptPos.y,pntAlpha);
				}else
				if(n<3*1000)
				{
				}else
				{
					n-=3*1000;
					pntAlpha.setAlpha(n*255/(1*1000));
					CGV.cv.drawBitmap(bmpEnd0,ptShow.x,ptShow.y,pntAlpha);
					CGV.cv.drawBitmap(m_btnPlay.m_aBmp[0],pt.x+m_ptPos.x+m_btnPlay.m_ptPos.x,pt.y+m_ptPos.y+m_btnPlay.m_ptPos.y,pntAlpha);
				}
			}
		}else if(m_flagMain==10010)
		{
			m_btnPlay.m_isShow=false;
			// The banner and button copy fade out over the 500 ms of state 10010.
			pntAlpha.setAlpha(255-m_ctimeFlag.Get()*255/m_ctimeFlag.GetSetTime());
			CGV.cv.drawBitmap(bmpEnd0,ptShow.x,ptShow.y,pntAlpha);
			CGV.cv.drawBitmap(m_btnPlay.m_aBmp[0],pt.x+m_ptPos.x+m_btnPlay.m_ptPos.x,pt.y+m_ptPos.y+m_btnPlay.m_ptPos.y,pntAlpha);
		}else if(m_flagMain==19999)
		{
			// The fail banner rises only to half alpha, 127, over 500 ms.
			pntAlpha.setAlpha(m_ctimeFlag.Get()*127/m_ctimeFlag.GetSetTime());
			CGV.cv.drawBitmap(bmpEndFail,ptShow.x,ptShow.y,pntAlpha);
		}else if(m_flagMain==20000)
		{
			// The alpha follows a 2000 ms triangle: readings above 1000 are folded back, so it
			// goes from 127 to 255 and back. A reading of 1500 folds to 500 and gives 127+64 =
			// 191.
			int n=m_ctimeWin.Get();
			if(n>1*1000)
			{
				n=2*1000-n;
			}
			pntAlpha.setAlpha(127+n*128/(1*1000));
			CGV.cv.drawBitmap(bmpEndFail,ptShow.x,ptShow.y,pntAlpha);
		}else if(m_flagMain==20010)
		{
			// Over 1000 ms the banner fades out and makes one full turn; at 500 ms the alpha is
			// 128 and the angle 180 degrees.
			int n=m_ctimeFlag.Get();
			pntAlpha.setAlpha(255-n*255/m_ctimeFlag.GetSetTime());
			CUiEffect._m_mtx.reset();
			CUiEffect._m_mtx.postTranslate(ptShow.x,ptShow.y);
			CUiEffect._m_mtx.postRotate(360*n/m_ctimeFlag.GetSetTime(),ptShow.x+bmpEndFail.getWidth()/2,ptShow.y+bmpEndFail.getHeight()/2);
			CGV.cv.drawBitmap(bmpEndFail,CUiEffect._m_mtx,pntAlpha);
		}else if(m_flagMain==29999)
		{
			// Same rise to half alpha as state 19999, using the second fail bitmap.
			pntAlpha.setAlpha(m_ctimeFlag.Get()*127/m_ctimeFlag.GetSetTime());
			CGV.cv.drawBitmap(bmpEndFail2,ptShow.x,ptShow.y,pntAlpha);
		}else if(m_flagMain==30000)
		{
			// Same folded pulse as state 20000, using the second fail bitmap.
			int n=m_ctimeWin.Get();
			if(n>1*1000)
			{
				n=2*1000-n;
			}
			pntAlpha.setAlpha(127+n*128/(1*1000));
			CGV.cv.drawBitmap(bmpEndFail2,ptShow.x,ptShow.y,pntAlpha);
		}else if(m_flagMain==30010)
		{
			// Same fade and turn as state 20010, using the second fail bitmap.
			int n=m_ctimeFlag.Get();
			pntAlpha.setAlpha(255-n*255/m_ctimeFlag.GetSetTime());
			CUiEffect._m_mtx.reset();
			CUiEffect._m_mtx.postTranslate(ptShow.x,ptShow.y);
			CUiEffect._m_mtx.postRotate(360*n/m_ctimeFlag.GetSetTime(),ptShow.x+bmpEndFail.getWidth()/2,ptShow.y+bmpEndFail.getHeight()/2);
			CGV.cv.drawBitmap(bmpEndFail2,CUiEffect._m_mtx,pntAlpha);
		}
		}
	}
	/**
	 * Input is ignored in state 0. Otherwise the base class dispatches it to the children first,
	 * and then the two buttons are checked.
	 */
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2)
	{
		if(m_flagMain>0)
		{
			super.OnMessage(pt,message,p1,p2);

			if(CGV.IsMouseDown(m_btnPlay))
			{
				// Moves to the next level before state 10010 saves it and reloads.
				CGV.levelSelect++;
				// Past the mode's last level it wraps to level 0 of the next mode, but only while
				// the mode is below 4.
				if(CGV.modeSelect<4 && CGV.levelSelect>=CGV.AMAX_LEVEL[CGV.modeSelect]){CGV.modeSelect++;CGV.levelSelect=0;}
				m_flagNext=10010;
			}else if(CGV.IsMouseDown(m_btnFail))
			{
				// Retry keeps the ten-thousands and adds 10, so 20000 becomes 20010 and 30000
				// becomes 30010.
				m_flagNext=10+(m_flagNext/10000)*10000;
			}
		}
	}
	/**
	 * After the base handling, picks the next UI screen according to whether modeSelect is below
	 * 4.
	 */
	@Override
	public
	void OnBack()
	{
		super.OnBack();
		if(CGV.modeSelect<4)
		{
			CGV.SetFlagUiNext(200, 1);
		}else{CGV.SetFlagUiNext(5, 1);}
	}
	/**
	 * Writes the current game, mode and level into sd0 slots 1 to 3, and asks for a save only when
	 * one of them changed.
	 */
	public
	void SetData()
	{
		CGV.m_isFirstPlayOver=true;

		if(CGV.sd0.an[1]!=CGV.gameSelect
			|| CGV.sd0.an[2]!=CGV.modeSelect
			|| CGV.sd0.an[3]!=CGV.levelSelect)
		{
			CGV.sd0.an[1]=CGV.gameSelect;
			CGV.sd0.an[2]=CGV.modeSelect;
			CGV.sd0.an[3]=CGV.levelSelect;
			CGV.sd0.isNeedSave=true;
		}
	}
	/**
	 * Enabling saves the selection and restarts the machine at state 0 with state 1 requested, so
	 * the next frame starts loading.
	 */
	@Override
	public
	void SetEnable(boolean isEnable)
	{
		if(isEnable)
		{
			SetData();
			m_flagMain=0;
			m_flagNext=1;
		}

		super.SetEnable(isEnable);
	}
	/**
	 * Builds the game object for CGV.gameSelect on first use, caches it, then points m_gmb at the
	 * cached instance. Some indices map to classes with a different number. Index 51 reuses
	 * CGameMain0000 with argument 6, and unlisted indices get CGameMain0000(0). Both the loader
	 * thread and the test path call it.
	 */
	public static void _NewGame()
	{
		// Each index is built once; later calls reuse the same instance.
		if(m_agmb[CGV.gameSelect]==null)
		{
			switch(CGV.gameSelect)
			{
			case 0:m_agmb[CGV.gameSelect]=new CGameMain0000(0);break;
			case 1:m_agmb[CGV.gameSelect]=new CGameMain0001();break;
			case 2:m_agmb[CGV.gameSelect]=new CGameMain0002();break;
			case 3:m_agmb[CGV.gameSelect]=new CGameMain0003();break;
			case 4:m_agmb[CGV.gameSelect]=new CGameMain0004();break;
			case 5:m_agmb[CGV.gameSelect]=new CGameMain0005();break;
			case 6:m_agmb[CGV.gameSelect]=new CGameMain0006();break;
			case 7:m_agmb[CGV.gameSelect]=new CGameMain0007();break;
			case 8:m_agmb[CGV.gameSelect]=new CGameMain0008();break;
			case 9:m_agmb[CGV.gameSelect]=new CGameMain0009();break;
			case 10:m_agmb[CGV.gameSelect]=new CGameMain0010();break;
			case 11:m_agmb[CGV.gameSelect]=new CGameMain0011();break;
			case 12:m_agmb[CGV.gameSelect]=new CGameMain0012();break;
			case 13:m_agmb[CGV.gameSelect]=new CGameMain0013();break;
			case 14:m_agmb[CGV.gameSelect]=new CGameMain0014();break;
			case 15:m_agmb[CGV.gameSelect]=new CGameMain0015();break;
			case 16:m_agmb[CGV.gameSelect]=new CGameMain0016();break;
			case 17:m_agmb[CGV.gameSelect]=new CGameMain0017();break;
			case 18:m_agmb[CGV.gameSelect]=new CGameMain0018();break;
			case 19:m_agmb[CGV.gameSelect]=new CGameMain0019();break;
			case 20:m_agmb[CGV.gameSelect]=new CGameMain0020();break;
			case 21:m_agmb[CGV.gameSelect]=new CGameMain0021();break;
			case 22:m_agmb[CGV.gameSelect]=new CGameMain0022();break;
			case 23:m_agmb[CGV.gameSelect]=new CGameMain0023();break;
			case 24:m_agmb[CGV.gameSelect]=new CGameMain0024();break;
			case 25:m_agmb[CGV.gameSelect]=new CGameMain0025();break;
			case 26:m_agmb[CGV.gameSelect]=new CGameMain0026();break;
			case 27:m_agmb[CGV.gameSelect]=new CGameMain0027();break;
			case 28:m_agmb[CGV.gameSelect]=new CGameMain0028();break;
			case 29:m_agmb[CGV.gameSelect]=new CGameMain0029();break;
			case 30:m_agmb[CGV.gameSelect]=new CGameMain0030();break;
			case 31:m_agmb[CGV.gameSelect]=new CGameMain0031();break;
			case 32:m_agmb[CGV.gameSelect]=new CGameMain0032();break;
			case 33:m_agmb[CGV.gameSelect]=new CGameMain0033();break;
			case 34:m_agmb[CGV.gameSelect]=new CGameMain0084();break;
			case 35:m_agmb[CGV.gameSelect]=new CGameMain0035();break;
			case 36:m_agmb[CGV.gameSelect]=new CGameMain0036();break;
			case 37:m_agmb[CGV.gameSelect]=new CGameMain0037();break;
			case 38:m_agmb[CGV.gameSelect]=new CGameMain0038();break;
			case 39:m_agmb[CGV.gameSelect]=new CGameMain0039();break;
			case 40:m_agmb[CGV.gameSelect]=new CGameMain0040();break;
			case 41:m_agmb[CGV.gameSelect]=new CGameMain0041();break;
			case 42:m_agmb[CGV.gameSelect]=new CGameMain0042();break;
			case 43:m_agmb[CGV.gameSelect]=new CGameMain0043();break;
			case 44:m_agmb[CGV.gameSelect]=new CGameMain0044();break;
			case 45:m_agmb[CGV.gameSelect]=new CGameMain0045();break;
			case 46:m_agmb[CGV.gameSelect]=new CGameMain0046();break;
			case 47:m_agmb[CGV.gameSelect]=new CGameMain0047();break;
			case 48:m_agmb[CGV.gameSelect]=new CGameMain0068();break;
			case 49:m_agmb[CGV.gameSelect]=new CGameMain0072();break;
			case 50:m_agmb[CGV.gameSelect]=new CGameMain0050();break;
			case 51:m_agmb[CGV.gameSelect]=new CGameMain0000(6);break;
			case 52:m_agmb[CGV.gameSelect]=new CGameMain0052();break;
			case 53:m_agmb[CGV.gameSelect]=new CGameMain0053();break;
			case 54:m_agmb[CGV.gameSelect]=new CGameMain0054();break;
			case 55:m_agmb[CGV.gameSelect]=new CGameMain0055();break;
			case 56:m_agmb[CGV.gameSelect]=new CGameMain0056();break;
			case 57:m_agmb[CGV.gameSelect]=new CGameMain0057();break;
			case 58:m_agmb[CGV.gameSelect]=new CGameMain0058();break;
			case 59:m_agmb[CGV.gameSelect]=new CGameMain0062();break;
			default:m_agmb[CGV.gameSelect]=new CGameMain0000(0);break;
			};
		}
		m_gmb=m_agmb[CGV.gameSelect];
	}
	/**
	 * Pushes the machine toward play. Below state 30 it requests 30. From 100 up, including win
	 * and fail states, it sets state 100 directly, so UpdateFlag does not rerun that setup and the
	 * state timer keeps running. States 30 to 99 are left alone.
	 */
	static void SetFlag100()
	{
		if(m_flagMain<100)
		{
			if(m_flagMain<30)
			{
				m_flagNext=30;
			}
		}else
		{
			m_flagMain=100;
			m_flagNext=100;
		}
	}

	/**
	 * Polls every 100 ms for a build request and runs _NewGame and CreateGameData away from the
	 * painting thread.
	 */
	public class ThreadGameMain extends Thread
	{
		@Override
		public void run() {
			while (true)
			{
				try {
					Thread.sleep(100);

					if(m_flagCreateData==1)//正在创建数据
					{
						// Marks the build as taken before the slow work, so the next poll does not
						// start it again.
						m_flagCreateData=3;

						// Clears ImageHW's src_pre and dst_pre before building.
						ImageHW.src_pre=null;
						ImageHW.dst_pre=null;
						_NewGame();
						// The game stays hidden until state 5 shows it.
						m_gmb.m_isShow=false;


						m_gmb.CreateGameData();//创建数据

						// Timer sees this value in state 1 and moves to state 5.
						m_flagCreateData=2;//创建数据结束
					}
				} catch (Exception ex) {
					// An exception is printed and polling continues. m_flagCreateData then stays
					// 3, so state 1 does not advance.
					ex.printStackTrace();
				}
			}
		}
	};
};
