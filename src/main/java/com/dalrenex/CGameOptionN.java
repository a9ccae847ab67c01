/*
 * Shows a scrolling grid of up to 28 game tiles, 4 per row, out of 60 games. The first game shown
 * is the scroll position times 4, and each tile shows that game's rank or level from CGameRank.
 * Tapping a tile sets flagLoadGame to 1. The ThreadLoadGame started in the constructor sees this,
 * builds the game with CGameMain._NewGame and CreateRuleData, and sets 10. Meanwhile OnPaint
 * blinks the tile, and once loading is done and enough time has passed it sets 100 and moves to UI
 * 5. flagLoadGame is volatile because the UI and loader threads share it, and SetEnable resets it
 * to 0.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGameBase;
import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiScroll4;
import ZenleBex.UiBase.CUiText;
import ZenleBex.UiBase.ImageHW;

import android.graphics.Paint;
import android.graphics.Point;

public class CGameOptionN extends CGameBase
{
  /**
   * Static, so each new screen replaces the reference with its own new loader thread.
   */
  static ThreadLoadGame threadLoadGame=null;
  static boolean isNeedReShowData=false;
  /**
   * 0 means idle, 1 a load was requested, 2 loading on the loader thread, 10 loaded, and 100
   * leaving for UI 5.
   */
  volatile int   flagLoadGame;

  CUiButton   aBtnPlay[]=new CUiButton[28];
  CUiButton   aBtnList[]=new CUiButton[2];
  CUiPic      aPicArea[]=new CUiPic[28];
  CUiPic      aPicFrame[]=new CUiPic[28];
  CUiPic      aPicRank[]=new CUiPic[31];
  CUiText     aTxtArea[]=new CUiText[28];

  int        m_useData=0;

  CUiPic      m_picBack=new CUiPic(R.drawable.back000);

  CUiPic      picBarBack=new CUiPic(R.drawable.n0_bar_back);
  CUiScroll4  scrPage=new CUiScroll4(1,0,570,100,378,
      R.drawable.n0_bar_m0_u,R.drawable.n0_bar_m0_m,R.drawable.n0_bar_m0_d,
      R.drawable.n0_bar_m1_u,R.drawable.n0_bar_m1_m,R.drawable.n0_bar_m1_d,
      R.drawable.n0_bar_up0,R.drawable.n0_bar_up1,R.drawable.n0_bar_up1,
      R.drawable.n0_bar_dn0,R.drawable.n0_bar_dn1,R.drawable.n0_bar_dn1);
  CUiButton   btnSystem=new CUiButton(R.drawable.n0_sys_btn0,R.drawable.n0_sys_btn1,R.drawable.n0_sys_btn0,false,false);

  /**
   * Scroll position used by the last UpdateData; a different current position means the grid must
   * be rebuilt.
   */
  int     nBarPosSave=0;
  /**
   * 0 shows ranks and 1 shows levels or scores; the toggle buttons set it.
   */
  int     isListNo=0;

  CTimeHW  ctimeLoadGame=new CTimeHW();
  Paint   pnt=new Paint();
  int     m_spaceSquare=40;
  int     timeSquare=1000;

  public CGameOptionN()
  {
    Add(m_picBack);

    aBtnList[0]=new CUiButton(R.drawable.n0_list_show_no_btn0,R.drawable.n0_list_show_no_btn1,R.drawable.n0_list_show_no_btn1,false,false);
    aBtnList[1]=new CUiButton(R.drawable.n0_list_show_lv_btn0,R.drawable.n0_list_show_lv_btn1,R.drawable.n0_list_show_lv_btn1,false,false);

    aBtnPlay[0]=new CUiButton(R.drawable.btn_option1_0,R.drawable.btn_option1_1,R.drawable.btn_option1_1,false,true);
    aBtnPlay[1]=new CUiButton(R.drawable.btn_option2_0,R.drawable.btn_option2_1,R.drawable.btn_option2_1,false,true);
    aBtnPlay[2]=new CUiButton(R.drawable.btn_option3_0,R.drawable.btn_option3_1,R.drawable.btn_option3_1,false,true);
    aBtnPlay[3]=new CUiButton(R.drawable.btn_option4_0,R.drawable.btn_option4_1,R.drawable.btn_option4_1,false,true);
    aBtnPlay[4]=new CUiButton(R.drawable.btn_option_endless_0,R.drawable.btn_option_endless_1,R.drawable.btn_option_endless_1,false,true);
    aBtnPlay[5]=new CUiButton(R.drawable.btn_option_rank_0,R.drawable.btn_option_rank_1,R.drawable.btn_option_rank_1,false,true);

    // Each tile stacks a frame at (-5,-5), the game title picture at (11,6), a rank badge at (0,0)
    // and its text at (40,84).
    for(int i=0;i<28;i++)
    {
      aBtnPlay[i]=new CUiButton(R.drawable.n0_back_m0_btn0,R.drawable.n0_back_m0_btn1,R.drawable.n0_back_m0_btn1,false,false);
      aPicArea[i]=new CUiPic(CGameTitle.m_anTitleGame[i]);
      aPicFrame[i]=new CUiPic(R.drawable.n0_back_m0_btn_frame);
      aPicRank[i]=new CUiPic(R.drawable.n0_back_m0_rank1);
      aTxtArea[i]=new CUiText(20,0xffffffff,1);

      aBtnPlay[i].Add(aPicFrame[i],-5,-5);
      aBtnPlay[i].Add(aPicArea[i],11,6);
      aBtnPlay[i].Add(aPicRank[i],0,0);
      aBtnPlay[i].Add(aTxtArea[i],40,84);

      Add(aBtnPlay[i]);

      aTxtArea[i].SetText("--");
    }

    Add(picBarBack,423,127);

    // Both toggle buttons share one spot, and UpdateListBtn enables just one of them.
    Add(aBtnList[0],410,15);
    Add(aBtnList[1],410,15);

    Add(scrPage,410,75);
    Add(btnSystem,410,653);

    threadLoadGame=new ThreadLoadGame();
    threadLoadGame.start();
  }

  @Override
  public void OnMessage(Point pt,int message,int scrollV,int scrollH)
  {
    // Input is dropped for the whole load, so the scroll position stays as it was at the tap and
    // the tile index used in OnPaint stays in range.
    if(flagLoadGame>0) return;

    super.OnMessage(pt,message,scrollV,scrollH);

    for(int i=0;i<28;i++)
    {
      if(CGV.IsMouseDown(aBtnPlay[i]))
      {
        // At scroll position 3, tile 5 selects game 3*4+5 = 17. The position is also saved in
        // CGV.sd0.an[4] so SetEnable can restore it.
        CGV.gameSelect=scrPage.GetPosition()*4+i;
        CGV.sd0.an[4]=scrPage.GetPosition();

        CGV.isFirstGameSelectOver=false;
        CGV.m_isFirstPlayOver=false;

        ctimeLoadGame.Set0Max();
        flagLoadGame=1;
        break;
      }
    }

    if(nBarPosSave!=scrPage.GetPosition())
      isNeedReShowData=true;

    // Tapping the shown toggle switches to the other mode and rebuilds the grid at once.
    if(CGV.IsMouseUp(aBtnList[0]))
    {
      isListNo=1;
      UpdateListBtn();
      return;
    }
    else if(CGV.IsMouseUp(aBtnList[1]))
    {
      isListNo=0;
      UpdateListBtn();
      return;
    }
    else if(CGV.IsMouseUp(btnSystem))
    {
      CGV.SetFlagUiNext(300,0);
    }
  }

  public void UpdateAdBtn()
  {
  }

  public void UpdateListBtn()
  {
    if(isListNo==0)
    {
      aBtnList[0].SetEnable(true);
      aBtnList[1].SetEnable(false);
      aBtnList[0].SetFlag(0);
    }
    else
    {
      aBtnList[0].SetEnable(false);
      aBtnList[1].SetEnable(true);
      aBtnList[1].SetFlag(0);
    }
    isNeedReShowData=true;
    UpdateData();
  }

  @Override
  public void SetEnable(boolean isEnable)
  {
    if(isEnable==true)
    {
      // UpdateListBtn already rebuilds at the old scroll position. The position is then restored
      // from CGV.sd0.an[4], and the grid is built again for it.
      UpdateListBtn();

      UpdateAdBtn();

      scrPage.SetPointData(7,15);
      scrPage.SetPosition(CGV.sd0.an[4]);
      nBarPosSave=scrPage.GetPosition();

      isNeedReShowData=true;
      UpdateData();
      flagLoadGame=0;
    }

    super.SetEnable(isEnable);
  }

  @Override
  public void OnPaint(Point pt)
  {
    int UI_NOW = CGV.flagUiNow;

    // Only while idle, so the grid does not change while a tile blinks.
    if(flagLoadGame==0)
    {
      if(nBarPosSave!=scrPage.GetPosition())
        isNeedReShowData=true;

      UpdateData();
    }

    if(flagLoadGame==100)
    {
      aBtnPlay[CGV.gameSelect-scrPage.GetPosition()*4].SetFlag(1);
    }

    if(flagLoadGame>0&&flagLoadGame<100)
    {
      // The tile is lit when the timer divided by 150 is even: values 0-149 give nn 0 and flag 1,
      // and 150-299 give flag 0.
      int nn=ctimeLoadGame.Get()/150;
      int flag=(nn+1)%2;

      aBtnPlay[CGV.gameSelect-scrPage.GetPosition()*4].SetFlag(flag);

      // Switches to UI 5 only on a lit phase, after the loader reports 10 and the timer passes
      // 1000.
      if(flag==1)
      if(flagLoadGame==10)
      if(ctimeLoadGame.Get()>1000)
      {
        {
          flagLoadGame=100;
          CGV.SetFlagUiNext(5,0);
        }
      }
    }

    super.OnPaint(pt);
  }

  public void UpdateData()
  {
    if(isNeedReShowData==false) return;

    // Scroll position 10 gives nBegin 40, so tiles 20-27 would point past game 59 and are
    // disabled.
    int nBegin=scrPage.GetPosition()*4;
    nBarPosSave=scrPage.GetPosition();
    for(int i=0;i<28;i++)
    {
      if(nBegin+i>=60)
        aBtnPlay[i].SetEnable(false);
      else
      {
        aBtnPlay[i].SetFlag(0);
        aBtnPlay[i].SetEnable(true);

        // Only the game stored in CGV.sd0.an[1] gets the frame.
        if(nBegin+i==CGV.sd0.an[1])
          aPicFrame[i].SetEnable(true);
        else
          aPicFrame[i].SetEnable(false);

        if(nBegin+i<60)
        {
          // Tiles are 96 by 100 apart from (24,15); tile 5 lands at (120,115).
          SetChildPos(aBtnPlay[i],i%4*96+24,i/4*100+15);
        }
        else
          SetChildPos(aBtnPlay[i],i%4*95+216,i/4*100+15);

        aPicArea[i].SetBmp(CGameTitle.m_anTitleGame[nBegin+i]);

        aPicRank[i].SetEnable(false);

        // Rank mode: 1000000 and up shows "999999" in grey; 10000-999999 bare; 1000-9999 as
        // "No.n". 1-999 adds a badge by range and shifts the text to x 50, so 250 gets the rank3
        // badge. Zero or less shows the member count.
        if(isListNo==0)
        {
          int n=CGameRank.aRank[nBegin+i];
          if(n>=1000000)
          {
            aTxtArea[i].SetColor(0xffafafaf);
            aTxtArea[i].SetText(String.format("999999"));
            aBtnPlay[i].SetChildPos(aTxtArea[i],40,84);
          }
          else if(n>=10000)
          {
            aTxtArea[i].SetColor(0xffcfcfcf);
            aTxtArea[i].SetText(String.format("%d",n));
            aBtnPlay[i].SetChildPos(aTxtArea[i],40,84);
          }
          else if(n>=1000)
          {
            aTxtArea[i].SetColor(0xffefefef);
            aTxtArea[i].SetText(String.format("No.%d",n));
            aBtnPlay[i].SetChildPos(aTxtArea[i],40,84);
          }
          else if(n>=100)
          {
            aTxtArea[i].SetColor(0xffffcf8f);
            aTxtArea[i].SetText(String.format("%d",n));
            aPicRank[i].SetBmp(R.drawable.n0_back_m0_rank3);
            aPicRank[i].SetEnable(true);
            aBtnPlay[i].SetChildPos(aTxtArea[i],50,84);
          }
          else if(n>=10)
          {
            aTxtArea[i].SetColor(0xffffffff);
            aTxtArea[i].SetText(String.format("%d",n));
            aPicRank[i].SetBmp(R.drawable.n0_back_m0_rank2);
            aPicRank[i].SetEnable(true);
            aBtnPlay[i].SetChildPos(aTxtArea[i],50,84);
          }
          else if(n>0)
          {
            aTxtArea[i].SetColor(0xffffff8f);
            aTxtArea[i].SetText(String.format("%d",n));
            aPicRank[i].SetBmp(R.drawable.n0_back_m0_rank1);
            aPicRank[i].SetEnable(true);
            aBtnPlay[i].SetChildPos(aTxtArea[i],50,84);
          }
          else
          {
            aTxtArea[i].SetColor(0xffc0c0c0);
            aTxtArea[i].SetText(String.format("%d",CGameRank.aCntMember[nBegin+i]));
            aBtnPlay[i].SetChildPos(aTxtArea[i],40,84);
          }
        }
        else
        {
          // Level mode: 0 or less shows "Lv.0", 1-99999 shows "Lv.n", and larger values show bare.
          int n=CGameRank.aScore[nBegin+i];
          if(n<=0)
          {
            aTxtArea[i].SetColor(0xffc0c0c0);
            aTxtArea[i].SetText(String.format("Lv.0"));
            aBtnPlay[i].SetChildPos(aTxtArea[i],40,84);
          }
          else if(n<100000)
          {
            aTxtArea[i].SetColor(0xffefefef);
            aTxtArea[i].SetText(String.format("Lv.%d",n));
            aBtnPlay[i].SetChildPos(aTxtArea[i],40,84);
          }
          else
          {
            aTxtArea[i].SetColor(0xffffffff);
            aTxtArea[i].SetText(String.format("%d",n));
            aBtnPlay[i].SetChildPos(aTxtArea[i],40,84);
          }
        }
      }
    }

    isNeedReShowData=false;
  }

  public class ThreadLoadGame extends Thread
  {
    @Override
    public void run()
    {
      while(true)
      {
        try
        {
          // Polls every 100 ms. An exception is printed and the loop keeps running, but
          // flagLoadGame then stays at 2 until SetEnable resets it.
          sleep(100);

          if(flagLoadGame==1)
          {
            // Moving to 2 before the work keeps a later poll from starting the same load again.
            flagLoadGame=2;
            {
              ImageHW.src_pre=null;
              ImageHW.dst_pre=null;
              CGameMain._NewGame();
              CGameMain.m_gmb.CreateRuleData();
            }
            flagLoadGame=10;
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
