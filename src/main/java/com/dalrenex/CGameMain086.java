/*
 * Builds a puzzle in which the player fills cells of a square grid so that the filled count in
 * each column, each row and the two diagonals matches a target shown in the header row, the header
 * column and two corner cells. CreateGameData is called repeatedly as m_flagDataRun advances; it
 * generates a seeded random solution, records its counts as targets in aEnd0 and its cells in
 * aaData0, then clears the grid for play. Touch input toggles aaData, and UpdateData recounts
 * through CheckEnd and recolours mismatched lines. A full match switches the state machine in
 * UpdateFlag and Timer to the win state. Each finished stroke is stored by SaveData in a 1000-slot
 * ring that the back button rewinds through LoadData.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain086 extends CGameMainBase
{
	/**
	 * Lays out the full 8 by 8 set of cells, lines and labels once; CreateGameData later hides
	 * what a smaller level does not use and repositions the frame.
	 */
	public CGameMain086()
	{
		super( R.drawable.back015 );
		
		ImageHW.FillBmp( bmpFrame, 0xFF506000 );
		ImageHW.FillBmp( bmpBox, 0xFFB3D64A );
		
		picMainFrame.m_bmpArea = bmpFrame;
		Add( picMainFrame, 0, 0 );
		
		for( int i=0; i<MX; ++i )
		{
			aEffLine[i] = new CUiEffect();
			aEffLine[i+MX] = new CUiEffect();
			// Slots 0..MX-2 are column lines and MX..2*MX-2 are row lines, one cell apart starting
			// one cell in; slot MX-1 of each half is a diagonal and starts at the top-left cell
			// centre.
			if( i < MX-1 )
			{
				picMainFrame.Add( aEffLine[i], space/2+(i+1)*space, space/2 );
				picMainFrame.Add( aEffLine[i+MX], space/2, space/2+(i+1)*space );
			}
			else
			{
				picMainFrame.Add( aEffLine[i], space/2, space/2 );
				picMainFrame.Add( aEffLine[i+MX], space/2, space/2 );
			}
		}
		
		for( int y=0; y<MY; ++y )
		{
			for( int x=0; x<MX; ++x )
			{
				aaPicBox[y][x] = new CUiPic( -1 );
				aaPicBox[y][x].m_bmpArea = bmpBox;
				// Row 0 and column 0 are header cells holding the targets. Inner cells get scale
				// (60-4)/4 = 14 and a 2-pixel offset, so the 4x4 bitmap covers 56 of the cell's 60
				// pixels.
				if( x != 0 && y != 0 )
				{
					aaPicBox[y][x].fScaledX = (space-4)/4;
					aaPicBox[y][x].fScaledY = (space-4)/4;
					
					picMainFrame.Add( aaPicBox[y][x], 2+x*space, 2+y*space );
				}
				else
				{
					picMainFrame.Add( aaPicBox[y][x], x*space-4, y*space-4 );
				}
			}
		}
		
		// The two corner pictures carry the diagonal targets; CreateGameData moves the second one
		// to the bottom-left corner.
		aPicEndOther[0] = new CUiPic( -1 );
		aPicEndOther[1] = new CUiPic( -1 );
		picMainFrame.Add( aPicEndOther[0], -4, -4 );
		picMainFrame.Add( aPicEndOther[1], 0, 0 );
		
		for( int i=0; i<MX; ++i )
		{
			aTxtEnd[i] = new CUiTextFrame( 40, 0xFF00FFFF, 0xFF000000, 5, 1 );
			aTxtEnd[MX+i] = new CUiTextFrame( 40, 0xFF00FFFF, 0xFF000000, 5, 1 );
			
			// Column targets hang on the header row and row targets on the header column; the last
			// index of each half goes on the corner pictures.
			if( i < MX-1 )
			{
				aaPicBox[0][i+1].Add( aTxtEnd[i], space/2+4, 48 );
				aaPicBox[i+1][0].Add( aTxtEnd[MX+i], space/2+4, 48 );
			}
			else
			{
				aPicEndOther[0].Add( aTxtEnd[i], space/2+4, 48 );
				aPicEndOther[1].Add( aTxtEnd[MX+i], space/2+4, 48 );
			}
		}
		
		Add( m_cTitle, 89, 5 );
		Add( btnPre, 480-88, 5 );
		
		Add( btnHelp, 2, 5 );
	}
	
	RandHW cRand = new RandHW();
	/**
	 * These btnHelp and btnPre hide the static fields of the same names in CGameMainBase, so every
	 * use in this class reaches these instances.
	 */
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnPre = new CUiButton( R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false );
	
	int MX = 8;
	int MY = 8;
	int space = 60;
	/**
	 * Index layout shared by aEffLine, aTxtEnd, aEnd and aEnd0: 0..MX-2 for columns, MX+y for
	 * rows, and MX-1 and 2*MX-1 for the main diagonal and the anti-diagonal.
	 */
	CUiEffect aEffLine[] = new CUiEffect[MX+MY];
	
	Bitmap bmpFrame = ImageHW.CreateBmp( 4, 4 );
	Bitmap bmpBox = ImageHW.CreateBmp( 4, 4 );
	Bitmap bmpEnd0 = ImageHW.GetBmp( R.drawable.g074_002 );
	Bitmap bmpEnd1 = ImageHW.GetBmp( R.drawable.g074_004 );
	CUiPic picMainFrame = new CUiPic( -1 );
	CUiTextFrame aTxtEnd[] = new CUiTextFrame[MX+MY];
	CUiPic aaPicBox[][] = new CUiPic[MY][MX];
	CUiPic aPicEndOther[] = new CUiPic[2];
	
	/**
	 * aaData is the live grid, aaData0 the generated solution and aaData2 the player's grid
	 * stashed while help is shown. Playable cells are [0..hFinal-2][0..wFinal-2], and after
	 * CreateGameData cells outside hFinal by wFinal hold -1.
	 */
	int aaData[][] = new int[MY][MX];
	int aaData2[][] = new int[MY][MX];
	int aaData0[][] = new int[MY][MX];
	/**
	 * Ring of undo snapshots: snapshot number k lives in slot k % 1000, and minSave is the oldest
	 * number still kept.
	 */
	int aaaSave[][][] = new int[1000][MY][MX];
	int minSave;
	int nowSave;
	
	int wFinal=0, hFinal=0, cFinal=0;
	/**
	 * aEnd holds the current counts per slot; aEnd0 holds the targets fixed when the level was
	 * built.
	 */
	int aEnd[] = new int[MX+MY];
	int aEnd0[] = new int[MX+MY];
	int cntBox = 0;
	
	public void SetData0()
	{
	}
	
	/**
	 * Recomputes aEnd from aaData. Each value above 0 in the playable area adds one to its column
	 * slot and its row slot, while the diagonals add cell values directly, which equals a count
	 * while cells hold only 0 or 1.
	 */
	public void CheckEnd()
	{
		int x, y;
		for( int n=0; n<MX; ++n )
		{
			aEnd[n] = 0;
			aEnd[MX+n] = 0;
		}
		for( y=0; y<hFinal-1; ++y )
		{
			for( x=0; x<wFinal-1; ++x )
			{
				if( aaData[y][x] > 0 )
				{
					++aEnd[MX+y];
					++aEnd[x];
				}
			}
		}
		// the last slot of each half counts one of the two diagonals
		for( x=0; x<wFinal-1; ++x )
		{
			aEnd[MX-1] += aaData[x][x];
			// The anti-diagonal is read from the bottom playable row upward: with hFinal 5, x = 0
			// reads row 3 and x = 3 reads row 0.
			aEnd[MX*2-1] += aaData[hFinal-x-2][x];
		}
	}
	
	@Override
	void CreateGameData()
	{
		// Works in three calls driven by the static m_flagDataRun: 0 does base setup, 1 to 100
		// builds the level, and any later value starts play and resets the flag to 0.
		if( m_flagDataRun == 0 )
		{
			super.CreateGameData();
			
			m_flagDataRun = 1;
			
			SetData0();
			CGameMain.modeWin = 24;
			return;
		}
		if( m_flagDataRun <= 100 ) 
		{
			m_flagDataRun = 200;
			
			int lv = CGV.levelSelect / CGameMain.m_cntGame;
			// Seeding by mode and level makes the same level produce the same puzzle each time.
			cRand.SetRandSeed( CGV.modeSelect * 10000 + lv );
			
			// Mode 4 uses the full 8 by 8; lower modes use 4 + mode. For example, mode 1 gives
			// wFinal 5, with a 4 by 4 playable area under the header row and column.
			wFinal = CGV.modeSelect == 4 ? MX : MX-4+CGV.modeSelect;
			hFinal = CGV.modeSelect == 4 ? MY : MY-4+CGV.modeSelect;
			
			// Centres the frame: with wFinal 5, x = (480-300)/2 = 90 and y = (660-300)/2+20 = 200.
			int x = (480-space*wFinal)/2;
			int y = (660-space*hFinal)/2+20;
			SetChildPos( picMainFrame, x, y );
			
			picMainFrame.fScaledX = 0;
			picMainFrame.fScaledY = 0;
			int i;
			for( int iy=0; iy<MY; ++iy )
			{
				for( int ix=0; ix<MX; ++ix )
				{
					if( iy < hFinal && ix < wFinal )
					{
						aaData[iy][ix] = 0;
						aaPicBox[iy][ix].m_isShow = true;
					}
					else
					{
						aaData[iy][ix] = -1;
						aaPicBox[iy][ix].m_isShow = false;
					}
				}
			}
			aaPicBox[0][0].m_isShow = false;
			for( i=0; i<wFinal-1; ++i )
			{
				aaPicBox[0][i+1].m_bmpArea = null;
				aaPicBox[i+1][0].m_bmpArea = null;
			}
			
			picMainFrame.SetChildPos( aPicEndOther[1], -4, hFinal*space-4 );
			
			for( i=0; i<MX*2; ++i )
			{
				aEffLine[i].m_isShow = false;
			}
			for( i=0; i<wFinal; ++i )
			{
				// The loop covers columns 0..wFinal-2, then jumps to MX-1 so its last pass handles
				// the diagonal slots; after that pass ++i yields MX, which ends it.
				if( i == wFinal-1 )
				{
					i = MX-1;
				}
				
				if( i < MX-1 )
				{
					aEffLine[i].SetLine1( 1,0, 100, 9,9, 0,0, 0, (hFinal-1)*space, 0xFF, 0xFF );
					aEffLine[MX+i].SetLine1( 1,0, 100, 9,9, 0,0, (hFinal-1)*space, 0, 0xFF, 0xFF );
				}
				else
				{
					// The diagonal pair gets (hFinal-1)*space for both end values. The
					// anti-diagonal has the second value negated, and its position is moved down
					// by hFinal*space so it starts at the bottom-left.
					aEffLine[i].SetLine1( 1,0, 100, 9,9, 0,0, (hFinal-1)*space, (hFinal-1)*space, 0xFF, 0xFF );
					aEffLine[MX+i].SetLine1( 1,0, 100, 9,9, 0,0, (hFinal-1)*space, -(hFinal-1)*space, 0xFF, 0xFF );
					
					picMainFrame.SetChildPos( aEffLine[MX+i], space/2, hFinal*space+space/2 );
				}
			}
			
			// Regenerates until the filled cells number between a quarter and three quarters of n,
			// e.g. 6..18 for wFinal 5 (n 25), and every target is neither 0 nor the full line
			// length wFinal-1.
			int n = wFinal * hFinal;
			for( ;; )
			{
				cntBox = 0;
				for( y=0; y<hFinal-1; ++y )
				{
					for( x=0; x<wFinal-1; ++x )
					{
						aaData[y][x] = cRand.Rand( 2 );
						if( aaData[y][x] > 0 )
						{
							++cntBox;
						}
					}
				}
				if( cntBox >= n/4 && n*3/4 >= cntBox )
				{
					CheckEnd();
					for( i=0; i<wFinal; ++i )
					{
						if( i == wFinal-1 )
						{
							i = MX-1;
						}
						if( aEnd[i] == 0 || aEnd[i] >= wFinal-1 || aEnd[MX+i] == 0 || aEnd[MX+i] >= wFinal-1 )
						{
							break;
						}
					}
					// i reaches MX only when the check loop ran through the diagonal slot without
					// breaking.
					if( i >= MX )
					{
						break;
					}
				}
			}
			
			// Freezes the targets into aEnd0 and their labels before the grid is cleared.
			for( i=0; i<wFinal; ++i )
			{
				if( i == wFinal-1 )
				{
					i = MX-1;
				}
				aEnd0[i] = aEnd[i];
				aEnd0[MX+i] = aEnd[MX+i];
				
				aTxtEnd[i].SetInt( aEnd0[i] );
				aTxtEnd[MX+i].SetInt( aEnd0[MX+i] );
			}
			
			// The solution is kept in aaData0 for the help display, and then the live grid is
			// emptied for the player.
			CopyData( aaData0, aaData );
			
			for( y=0; y<hFinal-1; ++y )
			{
				for( x=0; x<wFinal-1; ++x )
				{
					aaData[y][x] = 0;
				}
			}
			return;
		}
		
		// Start of play: nowSave of -1 makes the following SaveData store the empty grid as
		// snapshot 0, which is also minSave, so the back button starts disabled.
		m_flagDataRun = 0;
		nowSave = -1;
		// Help can reveal up to half of the solution's filled cells in modes below 4, and a third
		// in mode 4.
		btnHelp.SetMaxHelp( CGV.modeSelect < 4 ? cntBox/2 : cntBox/3 );
		btnHelp.SetStart();
		
		UpdateData();
		SaveData();
		flagHelp = -1;
		anSelect[0] = -1;
		btnHelp.btnHelp.SetFlag( 0 );
	}
	
	/**
	 * Copies only the hFinal by wFinal block; cells beyond it keep their old values.
	 */
	public void CopyData( int[][] aa, int[][] bb )
	{
		for( int y=0; y<hFinal; ++y )
		{
			for( int x=0; x<wFinal; ++x )
			{
				aa[y][x] = bb[y][x];
			}
		}
	}
	
	/**
	 * For example, when nowSave becomes 1000, minSave becomes 1, and slot 0, which held snapshot
	 * 0, is overwritten.
	 */
	public void SaveData()
	{
		isNewData = false;
		++nowSave;
		minSave = nowSave < 1000 ? 0 : nowSave-999;
		int n = nowSave % 1000;
		CopyData( aaaSave[n], aaData );
		
		// At the oldest kept snapshot there is nothing earlier to load.
		btnPre.SetFlag( nowSave == minSave ? 2 : 0 );
	}
	
	/**
	 * Requests below the oldest kept snapshot clamp to minSave. A later SaveData continues from
	 * the loaded number and overwrites the newer snapshots.
	 */
	public void LoadData( int n )
	{
		if( n < minSave )
		{
			n = minSave;
		}
		nowSave = n;
		n = nowSave % 1000;
		CopyData( aaData, aaaSave[n] );
		
		btnPre.SetFlag( nowSave == minSave ? 2 : 0 );
	}
	
	/**
	 * Shows each playable cell with bmpBox when filled or bmpFrame when empty, then recounts with
	 * CheckEnd. n counts the slots whose count differs from aEnd0; those slots get the white
	 * label, the bmpEnd0 header and line value 0xE1DA8D, and matched slots get the other set.
	 */
	public void UpdateData()
	{
		int n = 0;
		for( int y=0; y<hFinal-1; ++y )
		{
			for( int x=0; x<wFinal-1; ++x )
			{
				if( aaData[y][x] > 0 )
				{
					aaPicBox[y+1][x+1].m_bmpArea = bmpBox;
				}
				else
				{
					aaPicBox[y+1][x+1].m_bmpArea = bmpFrame;
				}
			}
		}
		
		CheckEnd();
		
		for( int i=0; i<wFinal; ++i )
		{
			if( i == wFinal-1 )
			{
				i = MX-1;
			}
			if( aEnd0[i] != aEnd[i] )
			{
				++n;
				aEffLine[i]._an[4] = 0xE1DA8D;
				
				aTxtEnd[i].SetColor( 0xFFFFFFFF, 0xFF000000 );
				if( i < wFinal-1 )
				{
					aaPicBox[0][i+1].m_bmpArea = bmpEnd0;
				}
				else
				{
					aPicEndOther[0].m_bmpArea = bmpEnd0;
				}
			}
			else
			{
				aEffLine[i]._an[4] = 0x4AD6B3;
				
				aTxtEnd[i].SetColor( 0xFF60F0D0, 0xFF004000 );
				if( i < wFinal-1 )
				{
					aaPicBox[0][i+1].m_bmpArea = bmpEnd1;
				}
				else
				{
					aPicEndOther[0].m_bmpArea = bmpEnd1;
				}
			}
			
			if( aEnd0[MX+i] != aEnd[MX+i] )
			{
				++n;
				aEffLine[MX+i]._an[4] = 0xE1DA8D;
				
				aTxtEnd[MX+i].SetColor( 0xFFFFFFFF, 0xFF000000 );
				if( i < wFinal-1 )
				{
					aaPicBox[i+1][0].m_bmpArea = bmpEnd0;
				}
				else
				{
					aPicEndOther[1].m_bmpArea = bmpEnd0;
				}
			}
			else
			{
				aEffLine[MX+i]._an[4] = 0x4AD6B3;
				
				aTxtEnd[MX+i].SetColor( 0xFF60F0D0, 0xFF004000 );
				if( i < wFinal-1 )
				{
					aaPicBox[i+1][0].m_bmpArea = bmpEnd1;
				}
				else
				{
					aPicEndOther[1].m_bmpArea = bmpEnd1;
				}
			}
		}
		// A win is checked only during normal play with help off: no mismatches saves the final
		// grid and requests state 10000.
		if( flagHelp < 0 && m_flagMain == 100 )
		{
			if( n == 0 )
			{
				anSelect[0] = -1;
				SaveData();
				m_flagNext = 10000;
			}
		}
	}
	
	/**
	 * Applies a pending state change once, sets that state's duration and restarts the shared
	 * timer from 0. State 10000 also passes 9999 to CGameMain.m_flagNext and disables the help
	 * button.
	 */
	public void UpdateFlag()
	{
		if( m_flagMain != m_flagNext )
		{
			m_flagMain = m_flagNext;
			switch( m_flagMain )
			{
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				// 100 is the play state; its long duration, together with the absence of a case
				// 100 in Timer, keeps it until input or a win changes m_flagNext.
				m_timeFlag = 10000000;
				btnHelp.btnHelp.SetFlag( 0 );
				break;
			case 200:
				m_timeFlag = 333;
				break;
			case 10000:
				SetData0();
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				btnHelp.btnHelp.SetFlag( 2 );
				break;
			}
			m_ctimeFlag.Set( 0, m_timeFlag );
		}
	}
	
	/**
	 * When the shared timer reaches the current state's duration, moves state 1 and state 200 to
	 * 100 and state 10000 to 10001; other states are not advanced here.
	 */
	public void Timer()
	{
		if( m_flagMain == m_flagNext )
		{
			int timeNow = m_ctimeFlag.Get();
			if( timeNow == m_timeFlag )
			{
				switch( m_flagMain )
				{
				case 1:
					m_flagNext = 100;
					break;
				case 200:
					m_flagNext = 100;
					UpdateData();
					break;
				case 10000: 
					m_flagNext = 10001;
					break;
				}
			}
		}
	}
	
	int m_timePlayPre = -1;
	
	CTimeHW ctimeHelp0 = new CTimeHW();
	int flagHelp = 0;
	
	@Override
	public void OnPaint( Point pt )
	{
		// Help level 0 shows a random filling that changes each time ctimeHelp0 reaches its set
		// time, which SetHelp0 re-arms to 500.
		if( flagHelp == 0 )
		{
			if( ctimeHelp0.Get() == ctimeHelp0.GetSetTime() )
			{
				SetHelp0();
			}
		}
		// Timer runs before UpdateFlag so that a state it requests gets its timer set in the same
		// frame, before the base class paints.
		Timer();
		UpdateFlag();
		super.OnPaint( pt );
	}
	
	public void SetHelp0()
	{
		ctimeHelp0.Set( 0, 500 );
		for( int y=0; y<hFinal-1; ++y )
		{
			for( int x=0; x<wFinal-1; ++x )
			{
				// Uses CGV.RandMath rather than cRand, so the level's seeded sequence is not
				// consumed.
				aaData[y][x] = CGV.RandMath( 2 );
			}
		}
		UpdateData();
	}
	
	boolean isNewData = false;
	/**
	 * anSelect holds the last toggled cell (x, y) of the current stroke; anSelect[0] of -1 means
	 * no stroke.
	 */
	int anSelect[] = new int[2];
	
	@Override
	public void OnMessage( Point pt, int message, int p1, int p2 )
	{
		// The branches are checked in order: leaving help, entering help, the back button, then
		// grid touches. Each later branch runs only when the earlier ones did not match.
		if( m_flagMain > 0 )
		{
			super.OnMessage( pt, message, p1, p2 );
			
			// Leaving help restores the player's grid saved in aaData2.
			if( flagHelp >= 0 && message == -1 )
			{
				flagHelp = -1;
				
				SetData0();
				
				CopyData( aaData, aaData2 );
				
				UpdateData();
			}
			else if( flagHelp < 0 && btnHelp.isShowHelp )
			{
				// Entering help stashes the player's grid, then shows the first m_nowHelp filled
				// cells of the solution in row-major order. For example, 3 fills the first three
				// solution cells scanning rows from the top; 0 starts the random display instead.
				flagHelp = btnHelp.m_nowHelp;
				
				SetData0();
				
				CopyData( aaData2, aaData );
				
				if( flagHelp != 0 )
				{
					int n = 0;
					for( int y=0; y<hFinal-1; ++y )
					{
						for( int x=0; x<wFinal-1; ++x )
						{
							if( aaData0[y][x] >= 0 )
							{
								if( aaData0[y][x] > 0 && n < btnHelp.m_nowHelp )
								{
									++n;
									aaData[y][x] = 1;
								}
								else
								{
									aaData[y][x] = 0;
								}
							}
						}
					}
					UpdateData();
				}
				else
				{
					SetHelp0();
				}
			}
			else if( CGV.IsMouseDown( btnPre ) )
			{
				// Undo steps back one snapshot and forces the play state both here and in
				// CGameMain, which also leaves the win state.
				SetData0();
				anSelect[0] = -1;
				LoadData( nowSave-1 );
				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();
				btnHelp.btnHelp.SetFlag( 0 );
				UpdateData();
				return;
			}
			else if( flagHelp < 0 && m_flagMain == 100 )
			{
				if( message == 2 || message == 1 )
				{
					// Shifts pt in place into frame coordinates. The header row and column are
					// index 0, so cell (i, j) toggles aaData[j-1][i-1].
					pt.x -= picMainFrame.m_ptPos.x;
					pt.y -= picMainFrame.m_ptPos.y;
					for( int j=1; j<hFinal; ++j )
					{
						for( int i=1; i<wFinal; ++i )
						{
							if( aaData[j][i] >= 0 )
							{
								if( CGV.IsInRect2( pt.x,pt.y, space*i,space*j,space,space ) == true )
								{
									int x = i;
									int y = j;
									// Toggles only when the touch enters a cell other than the
									// last one, so a drag flips each cell it crosses once and
									// holding still flips nothing more.
									if( x != anSelect[0] || y != anSelect[1] )
									{
										anSelect[0] = x;
										anSelect[1] = y;
										isNewData = true;
										
										aaData[y-1][x-1] = aaData[y-1][x-1] > 0 ? 0 : 1;
										
										UpdateData();
									}
									// Setting j to hFinal and breaking exits both loops after the
									// first hit.
									j = hFinal;
									break;
								}
							}
						}
					}
					return;
				}
				if( message == -1 )
				{
					// A stroke's changes are saved as one snapshot, so one undo reverts the whole
					// drag.
					if( anSelect[0] >= 0 )
					{
						anSelect[0] = -1;
						if( isNewData )
						{
							SaveData();
						}
						UpdateData();
					}
					return;
				}
			}
		}
	}
}
