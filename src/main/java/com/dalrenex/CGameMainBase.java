/*
 * Common base for game screens: a scaled background picture, a top bar container uiTopAll,
 * screen-wide static widgets, and the state pair m_flagMain/m_flagNext that subclasses drive.
 * CreateGameData resets the state so it moves from 0 to 1, fills the top bar and sets the title
 * text. OnMessage passes input to children only while m_flagMain is between 100 and 9000.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;

import android.graphics.Point;

public class CGameMainBase extends CUiBase
{
	static CGameTitle m_cTitle = new CGameTitle();
	static CTimeHW m_ctimeFlag = new CTimeHW( 0, 999999999 );
	
	static CUiButtonHelp btnHelp = new CUiButtonHelp();
	static CUiButtonHelp btnHelp2 = new CUiButtonHelp();
	static CUiButton btnRe = new CUiButton( R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false );
	static CUiButton btnPre = new CUiButton( R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false );
	static CUiButton btnMoveBack = new CUiButton( R.drawable.game_txt, R.drawable.game_txt, R.drawable.game_txt, false, false );
	static CUiTextFrame txtMove = new CUiTextFrame( 40, 0xFFFFFFFF, 0xFF000000, 4, 1 );
	
	/**
	 * The background is the given drawable, or back000 when the id is negative, scaled by 4 over
	 * the 480 by 720 screen.
	 */
	public CGameMainBase( int idPicBack )
	{
		if( idPicBack >= 0 )
		{
			m_picBack.m_bmpArea = ImageHW.GetBmp( idPicBack );
		}
		else
		{
			m_picBack.m_bmpArea = ImageHW.GetBmp( R.drawable.back000 );
		}
		m_picBack.fScaledX = 4;
		m_picBack.fScaledY = 4;
		m_picBack.SetSelfArea( 0, 0, 480, 720 );
		Add( m_picBack );
		
		Add( uiTopAll, 0, 5 );
	}
	
	public CGameMainBase( int idPicBack, CUiButton btnLeft, CUiButton btnRight )
	{
		_Create( idPicBack, btnLeft, btnRight, 4 );
	}
	
	public CGameMainBase( int idPicBack, CUiButton btnLeft, CUiButton btnRight, int fScale )
	{
		_Create( idPicBack, btnLeft, btnRight, fScale );
	}
	
	private void _Create( int idPicBack, CUiButton btnLeft, CUiButton btnRight, int fScale )
	{
		if( idPicBack >= 0 )
		{
			m_picBack.m_bmpArea = ImageHW.GetBmp( idPicBack );
		}
		else
		{
			m_picBack.m_bmpArea = null;
		}
		// txtMove is attached to the static btnMoveBack only while it has no children, so building
		// several screens adds it once.
		if( btnMoveBack._m_cntUiChild == 0 )
		{
			btnMoveBack.Add( txtMove, 44, 50 );
			txtMove.m_pntShow.setFakeBoldText( true );
		}
		
		m_picBack.fScaledX = fScale;
		m_picBack.fScaledY = fScale;
		m_picBack.SetSelfArea( 0, 0, 480, 720 );
		Add( m_picBack );
		
		m_picBackOption.SetSelfArea( 0, 0, 480, 720 );

		Add( uiTopAll, 0, 1 );

		_btnLeft = btnLeft;
		_btnRight = btnRight;
	}
	
	@Override
	public void OnMessage( Point pt, int message, int p1, int p2 )
	{
		if( m_flagMain >= 100 && 9000 >= m_flagMain )
		{
			super.OnMessage( pt, message, p1, p2 );
		}
	}
	
	int m_flagMain = 0;
	int m_flagNext = -1;
	int m_timeFlag = 1000;
	
	CUiPic m_picBack = new CUiPic( -1 );
	CUiPic m_picBackOption = new CUiPic( -1 );
	CUiBase uiTopAll = new CUiBase();
	
	CUiButton _btnLeft = null;
	CUiButton _btnRight = null;

	void CreateGameData()
	{
		// The title and buttons can be shared across screens; the bar's child count is zeroed and
		// their parent links are cleared before they are placed again in this screen's bar.
		uiTopAll._m_cntUiChild = 0;
		m_cTitle._m_uiParent = null;
		_btnLeft._m_uiParent = null;
		_btnRight._m_uiParent = null;

		uiTopAll.SetChildPos( m_cTitle, 88, 0 );
		uiTopAll.SetChildPos(_btnLeft, 2, 2);
		uiTopAll.SetChildPos( _btnRight, 480-87, 2 );

		m_flagMain = 0;
		m_flagNext = 1;
		CGV.m_isFirstPlayOver = true;
		
		if( CGV.modeSelect < 4 )
		{
			// For example, level index 4 with a maximum of 120 shows "005/120"; mode 4 shows only
			// the number, "000005".
			m_cTitle.SetTitleData( CGV.gameSelect, CGV.modeSelect, String.format( "%03d/%03d", CGV.levelSelect+1, CGV.AMAX_LEVEL[CGV.modeSelect] ) );
		}
		else
		{
			m_cTitle.SetTitleData( CGV.gameSelect, CGV.modeSelect, String.format( "%06d", CGV.levelSelect+1 ) );
		}
		CGameMain.modeWin = 0;
	}
	
	/**
	 * Static, so the staged data-build state is shared by every screen.
	 */
	static int m_flagDataRun = 0;
	
	@Override
	public void SetEnable( boolean isEnable )
	{
		super.SetEnable( isEnable );
	}
	
	void CreateRuleData()
	{
	}

	void PaintRule( Point pt )
	{

	}

	int flagPaintRule = 0;
	CUiBase uiRule = new CUiBase();
	CTimeHW ctimePaintRule = new CTimeHW();

	/**
	 * Returns both this screen and CGameMain to the play state 100.
	 */
	void FailToGame()
	{
		m_flagMain = 100;
		m_flagNext = 100;
		CGameMain.SetFlag100();
	}
}
