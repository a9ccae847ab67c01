/*
 * Shows the mode choice for the game in CGV.gameSelect: six buttons for four level modes, endless
 * and rank, each with a label filled from CGV.sdLevel or CGameRank, over a background and the rule
 * panel that CGameMain.m_gmb draws. SetEnable fills the labels each time the screen is shown, and
 * OnPaint rewrites the rank label every frame. OnMessage turns a tap into CGV.modeSelect,
 * CGV.levelSelect and a CGV.SetFlagUiNext call. OnPaint can take the same path without a tap,
 * once, when CGV.isFirstGameSelectOver is false and the game equals CGV.sd0.an[1].
 */
package com.dalrenex;

import ZenleBex.UiBase.CGameBase;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;

import android.graphics.Paint;
import android.graphics.Point;

public class CGameOption extends CGameBase
{
  /**
   * Cleared in the constructor and checked each time the screen is enabled; when it is set,
   * enabling clears it and calls CGV.SetRDFlag0(1000).
   */
  static boolean isNewScore;

  CUiButton   aBtnPlay[]=new CUiButton[6];
  CUiPic      aPicArea[]=new CUiPic[6];
  CUiText     aTxtArea[]=new CUiText[6];
  CUiPaintRule uiPaintRule=new CUiPaintRule();

  int        m_useData=0;

  /**
   * Hidden again on every SetEnable(true); the visible background is painted in OnPaint instead.
   */
  CUiPic      m_picBack=new CUiPic(R.drawable.back000);

  Paint   pnt=new Paint();
  int     m_spaceSquare=40;
  int     timeSquare=1000;

  public CGameOption()
  {
    m_picBack.fScaledX=4;
    m_picBack.fScaledY=4;
    Add(m_picBack);

    Add(uiPaintRule,0,365);

    aBtnPlay[0]=new CUiButton(R.drawable.btn_option1_0,R.drawable.btn_option1_1,R.drawable.btn_option1_1,false,true);
    aBtnPlay[1]=new CUiButton(R.drawable.btn_option2_0,R.drawable.btn_option2_1,R.drawable.btn_option2_1,false,true);
    aBtnPlay[2]=new CUiButton(R.drawable.btn_option3_0,R.drawable.btn_option3_1,R.drawable.btn_option3_1,false,true);
    aBtnPlay[3]=new CUiButton(R.drawable.btn_option4_0,R.drawable.btn_option4_1,R.drawable.btn_option4_1,false,true);
    aBtnPlay[4]=new CUiButton(R.drawable.btn_option_endless_0,R.drawable.btn_option_endless_1,R.drawable.btn_option_endless_1,false,true);
    aBtnPlay[5]=new CUiButton(R.drawable.btn_option_rank_0,R.drawable.btn_option_rank_1,R.drawable.btn_option_rank_1,false,true);

    // Buttons form two rows of three: x = i%3*145+35, y = i/3*175+13, so button 4 sits at
    // (180,188).
    for(int i=0;i<6;i++)
    {
      aPicArea[i]=new CUiPic(R.drawable.btn_option_no);
      aTxtArea[i]=new CUiText(28,0xffffffff,1);

      // Each label picture hangs below its button at (-2,125), and its text sits inside the
      // picture at (62,32).
      aBtnPlay[i].Add(aPicArea[i],-2,125);
      aPicArea[i].Add(aTxtArea[i],62,32);

      Add(aBtnPlay[i],i%3*145+35,i/3*175+13);
    }

    isNewScore=false;
  }

  @Override
  public void OnMessage(Point pt,int message,int scrollV,int scrollH)
  {
    super.OnMessage(pt,message,scrollV,scrollH);

    for(int i=0;i<6;i++)
    {
      if(CGV.IsMouseDown(aBtnPlay[i]))
      {
        CGV.m_isFirstPlayOver=false;
        CGV.modeSelect=i;

        // Level modes 0-3 always start from level 0, while endless (4) resumes from its stored
        // level.
        if(i<4)
        {
          CGV.isFirstGameSelectOver=true;
          CGV.levelSelect=0;

          CGV.SetFlagUiNext(100,0);
        }
        else if(i==4)
        {
          CGV.isFirstGameSelectOver=true;

          // Each game uses sdLevel.an slots gameSelect*5+1 to +5, one per mode; for game 2 in
          // endless mode the index is 2*5+1+4 = 15.
          CGV.levelSelect=CGV.sdLevel.an[CGV.gameSelect*5+1+CGV.modeSelect];

          CGV.SetFlagUiNext(10000,0);
        }
        else
        {
          // The rank button leaves CGV.modeSelect at 0 rather than 5 before moving to UI 20.
          CGV.modeSelect=0;

          CGV.SetFlagUiNext(20,0);
        }
        // Only the first pressed button in index order takes effect.
        break;
      }
    }
  }

  @Override
  public void SetEnable(boolean isEnable)
  {
    if(isEnable==true)
    {
      m_picBack.m_isShow=false;

      int i=0;
      // Writes labels 0-3 as stored level over that mode's maximum; a stored 7 with a maximum of
      // 120 shows "007/120".
      for(i=0;i<4;i++)
        aTxtArea[i].SetText(String.format("%03d/%d",CGV.sdLevel.an[CGV.gameSelect*5+1+i],CGV.AMAX_LEVEL[i]));
      // The loop leaves i at 4, so this writes the endless label as six zero-padded digits, such
      // as 42 shown as "000042".
      aTxtArea[i].SetText(String.format("%06d",CGV.sdLevel.an[CGV.gameSelect*5+1+i]));

      CGameRank.UpdateJustData(CGV.gameSelect);

      if(isNewScore==true)
      {
        isNewScore=false;
        CGV.SetRDFlag0(1000);
      }
    }

    super.SetEnable(isEnable);
  }

  @Override
  public void OnPaint(Point pt)
  {
    int UI_NOW = CGV.flagUiNow;

    {
      // A rank above 100000 shows bare, one above 10000 gets "No" with no dot (15000 shows
      // "No15000"), and 1 to 10000 gets "No.". A rank of zero or less shows "No. --".
      if(CGameRank.aRank[CGV.gameSelect]>100000)
        aTxtArea[5].SetText(String.format("%d",CGameRank.aRank[CGV.gameSelect]));
      else if(CGameRank.aRank[CGV.gameSelect]>10000)
        aTxtArea[5].SetText(String.format("No%d",CGameRank.aRank[CGV.gameSelect]));
      else if(CGameRank.aRank[CGV.gameSelect]>0)
        aTxtArea[5].SetText(String.format("No.%d",CGameRank.aRank[CGV.gameSelect]));
      else
        aTxtArea[5].SetText(String.format("No. --"));
    }

    Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);

    // Falls back to the shared background while the option background has no bitmap loaded.
    if(CGameMain.m_gmb.m_picBackOption.m_bmpArea==null)
      CGameMain.m_gmb.m_picBack.OnPaint(ptShow);
    else
      CGameMain.m_gmb.m_picBackOption.OnPaint(ptShow);

    super.OnPaint(pt);

    // Runs only while the first selection is pending, the screen is active and this game is the
    // one in CGV.sd0.an[1]. Setting the flag first makes the resume happen once. If modeSelect is
    // above 4, only the flag changes.
    if(CGV.isFirstGameSelectOver==false)
    if(m_isActive==true)
    if(CGV.gameSelect==CGV.sd0.an[1])
    {
      CGV.isFirstGameSelectOver=true;
      if(CGV.modeSelect<=4)
      {
        if(CGV.modeSelect<4)
        {
          CGV.levelSelect=0;

          CGV.SetFlagUiNext(100,0);

          return;
        }
        else if(CGV.modeSelect==4)
        {
          CGV.levelSelect=CGV.sdLevel.an[CGV.gameSelect*5+1+CGV.modeSelect];

          CGV.SetFlagUiNext(10000,0);

          return;
        }
      }
    }
  }

  @Override
  public void OnBack()
  {
    super.OnBack();

    // Back always leads to UI 1.
    CGV.SetFlagUiNext(1,1);
  }

  /**
   * Child widget placed at (0,365) whose only job is to paint CGameMain.m_gmb's rule panel at its
   * own position.
   */
  class CUiPaintRule extends CUiBase
  {
    @Override
    public void OnPaint(Point pt)
    {
      Point ptShow=new Point(pt.x+m_ptPos.x+0,pt.y+m_ptPos.y);
      CGameMain.m_gmb.PaintRule(ptShow);
    }
  }
}
