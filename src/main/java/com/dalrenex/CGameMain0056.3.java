package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0056 extends CGameMainBase
{
	int MX				= 8;
	int MY				= 10;
	int m_nowMove;
	int[][][]		m_aaaData;
	int[][][][]		m_aaaaSaveData;

	CGameData014	m_cData;
	CUiBase			m_uibAllGem;
	CUiPic[][]		m_aaPicHole;
	CUiEffect[][][]	m_aaaEffGem;
	CUiEffect[][][]	m_aaaEffGem2;
	CUiEffect[][]	m_aaEffGemDisAll;
	CUiEffect[][]	m_aaEffGemNew;
	CUiEffect[]		m_aEffGemGrow;
	Point ptHoleLT;
	Point m_ptGemMove;
	Point m_ptGemMoveDst;

	
	@Override
	void CreateGameData() 
	{
		super.CreateGameData();
		
		m_uibAllGem.m_isShow = true;
		int lv = CGV.levelSelect;

		//产生关卡数据
		boolean isNeedReSetData = true;
		int nReSetData			= 0;
		int cntMoveAdd			= 0;
		int lvBoard				= 1; 
		int lvIce				= 0; 
		int cntColor		= 4;
		while( isNeedReSetData )
		{
			int w = 0;
			int h = 0;
			int cntMove = 0;
		
			isNeedReSetData = false;
			// The seed depends only on mode, level and retry count, so a level always rebuilds the
			// same board. Mode 2, level 7, first pass gives 20007.
			m_cData.SetRandSeed( (CGV.modeSelect*10000 + lv) + 100000*nReSetData++ );
			//为关卡建立数据
			switch( CGV.modeSelect )
			{
			case 0:
				w	= lv < 1 ? 4 : 5;
				h	= lv < 1 ? (lv < 5 ? 4 : 5) : (lv < 30 ? 5 : 6);
				cntMove = (w*h)/9 ;
				lvBoard		= 1;
				lvIce		= 0;
				cntColor	= 4;
				cntMoveAdd	= 2;
				break;
				
			case 1:
				w	= MX - 3 + m_cData.Rand(2);
				h	= MY - 4 + m_cData.Rand(3);
				cntMove = (w*h)/9 + m_cData.Rand(2); 
				lvBoard		= 1 + m_cData.Rand( 1 );
				lvIce		= m_cData.Rand( 2 );
				cntColor	= 5;
				cntMoveAdd = 1;
				break;
				
			case 2:
				w	= MX - 3 + m_cData.Rand(3);
				h	= MY - 3 + m_cData.Rand(3);
				cntMove = (w*h)/9 + m_cData.Rand(2); 
				lvBoard		= 1 + m_cData.Rand( 2 );
				lvIce		= m_cData.Rand( 2 );
				cntColor	= 5;
				cntMoveAdd = 0;
				break;
				
			case 3:
				w	= MX - 3	+ m_cData.Rand(4);
				h	= MY - 5 	+ m_cData.Rand(6);
				cntMove = (w*h)/9 ; 
				lvBoard		= 2 + m_cData.Rand( 3 );
				lvIce		= 2 + m_cData.Rand( 1 );
				cntColor	= 6;
				cntMoveAdd = -2;
				break;
				
			default:
				w	= MX - 2	+ m_cData.Rand(3);
				h	= MY - 4	+ m_cData.Rand(4);
				cntMove = (w*h)/9 ; 
				lvBoard		= 1 + m_cData.Rand( 4 );
				lvIce		= 1 + m_cData.Rand( 2 );
				cntColor= 4 + m_cData.Rand( 3 );
				cntMoveAdd = -2;
				break;
			}//switch
			
			m_cData.GetData( w, h, cntMove, cntColor,  lvBoard, lvIce );
		}
		if( cntMoveAdd >= 0 )
			m_cData.cntMoveFinal += cntMoveAdd;
		else
		{
			// Harder modes remove a tenth plus one of the move budget, e.g. 25 becomes 25 - (2 +
			// 1) = 22. At 20 or more colours, cntMoveAdd (-2) is subtracted as well, giving 20.
			m_cData.cntMoveFinal -= (m_cData.cntMoveFinal/10 + 1);
			if( m_cData.cntColorFinal >= 20 )
				m_cData.cntMoveFinal += cntMoveAdd;
		}
		
		//计算图片下标
		for( int i = 0; i < m_aIdxBmpGem.length; i++ )
			m_aIdxBmpGem[i] = i;
		
		
		//依照hFinal wFinal设置各关卡住Layout
		int xStart = ( MX - m_cData.wFinal ) * m_spaceGem/2;
		// Centres the level inside the 8x10 grid, with an 85 px top offset. Width 5 gives (8 - 5)
		// * 60 / 2 = 90; the product is taken before halving, so odd gaps are not lost.
		int yStart = ( MY - m_cData.hFinal ) * m_spaceGem/2+85;
		ptHoleLT.set( xStart, yStart );
		SetChildPos( m_uibAllGem, ptHoleLT.x, ptHoleLT.y );

		//初始化 数据
		for( int y = 0; y < m_cData.hFinal;  y++)
		for( int x = 0; x < m_cData.wFinal;  x++ )
		{
			// Only cells inside wFinal x hFinal are copied. Cells outside keep stale values, so
			// every later read checks these bounds first.
			m_aaaData[y][x][0] = m_cData.aaaData[y][x][0];	
			m_aaaData[y][x][1] = m_cData.aaaData[y][x][1];
			m_aaaData[y][x][2] = m_cData.aaaData[y][x][2];	
		}
	

		CGV.UpdateTime();
		for( int i = 0; i< 10; i++ )
			m_aEffGemGrow[i].m_isShow = false;
		
		int time = 150;
		// Board and ice fade in over hFinal * 150, e.g. 900 for six rows. The gem drop below fits
		// inside this span.
		m_timeFlag = m_cData.hFinal * time;
		// Walks the full MX x MY grid, so cells left over from a larger previous level get hidden.
		for( int y = 0; y < MY; y++ )
		for( int x = 0; x < MX; x++ )
		{
			m_aaEffGemNew[y][x].m_isShow 	= false;
			m_aaEffGemDisAll[y][x].m_isShow	= false;
			m_aaaEffGem2[y][x][1].m_isShow	= false;
			
			if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][1] >= 0 )
				m_aaPicHole[y][x].m_isShow = true;
			else
				m_aaPicHole[y][x].m_isShow	= false;
			
			//设置动画
			//board
			if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][0] >= 0 )
				m_aaaEffGem[y][x][0].SetMove2( 2, 0, m_timeFlag, aBmpBoard[m_aaaData[y][x][0]], 0, 0, 0, 0, 0, 255, 0, 0, 1.0F,1.0F, 1.0F,1.0F );
			else
				m_aaaEffGem[y][x][0].m_isShow = false;
			//gem
			if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][1] >= 0 )
			{
				if( y > 0 )
				{
					// Lower rows start earlier. With hFinal = 6, row 5 waits 150 and row 1 waits
					// 750.
					m_aaEffGemNew[y][x].SetMove2( 0, time*(m_cData.hFinal+1-y-1), time, GetGemBmp(x,y), 0, (-y-1)*m_spaceGem, 0, -(y)*m_spaceGem, 0, 255, 0, 0, 1.0F,1.0F, 1.0F,1.0F );
					
					m_aaaEffGem[y][x][1].SetMove1( 2, time*(m_cData.hFinal+1-y), time*(y), GetGemBmp(x,y), 0, (-y)*m_spaceGem, 0, 0 );
				}
				else
					m_aaaEffGem[y][x][1].SetMove2( 2, time*(m_cData.hFinal+1-y-1), time, GetGemBmp(x,y), 0, (-y-1)*m_spaceGem, 0, -(y)*m_spaceGem, 0, 255, 0, 0, 1.0F,1.0F, 1.0F,1.0F );
			}
			else
				m_aaaEffGem[y][x][1].m_isShow = false;
			
			//ice
			if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][2] >= 0 )
				m_aaaEffGem[y][x][2].SetMove2( 2, 0, m_timeFlag, aBmpIce[m_aaaData[y][x][2]], 0, 0, 0, 0, 0, 255, 0, 0, 1.0F,1.0F, 1.0F,1.0F );
			else
				m_aaaEffGem[y][x][2].m_isShow = false;
		}

		m_nowMove	= 0;
		SaveData();
		m_ptGemMove.set( -1, -1 );
		m_ptGemMoveDst.set( -1, -1 );
		UpdateMoves();
	}
	
	
	int m_spaceGem = 60;
	
	int[] m_aIdxBmpGem 	= new int[6];
	
	/**
	 * Negative means an empty cell and returns null. v % 10 picks the colour and v / 10 picks a
	 * block of ten bitmaps. For example, 23 maps to aBmpGem[3 + 20], and colour 6 or above always
	 * maps to aBmpGem[6].
	 */
	public Bitmap GetGemBmp( int v )
	{
			if( v < 0 )	return null;
			if( (v%10) >= 6 )	return aBmpGem[6];
			return aBmpGem[ m_aIdxBmpGem[v%10] + (v/10)*10 ];
	}
	public Bitmap GetGemBmp( int x, int y )
	{
			return GetGemBmp( m_aaaData[y][x][1] );
	}
	
	public void SaveData() 
	{
		int MAX_MOVE_SAVE	= 99;
		// Only moves 0..98 get a snapshot. Later moves are not stored, so undo can only return to
		// a saved step.
		if( m_nowMove >= MAX_MOVE_SAVE )	return;
		for( int y = 0; y < m_cData.hFinal;  y++)
			for( int x = 0; x < m_cData.wFinal;  x++ )
			{
				m_aaaaSaveData[ m_nowMove ][y][x][0] = m_aaaData[y][x][0];	
				m_aaaaSaveData[ m_nowMove ][y][x][1] = m_aaaData[y][x][1];	
				m_aaaaSaveData[ m_nowMove ][y][x][2] = m_aaaData[y][x][2];	
			}
		// Flag 2 on the back button marks that there is nothing to undo.
		btnPre.SetFlag( m_nowMove <= 0 ? 2 : 0 );
	}
	
	public void UpdateGem()
	{
			//算动画
		{
				for( int i = 0; i< 10; i++ )
					m_aEffGemGrow[i].m_isShow = false;
				for( int y = 0; y < MY; y++ )
					for( int x = 0; x < MX; x++ )
					{
						m_aaEffGemNew[y][x].m_isShow 	= false;
						m_aaEffGemDisAll[y][x].m_isShow	= false;
						m_aaaEffGem2[y][x][1].m_isShow	= false;
						if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][0] >= 0 )
							m_aaaEffGem[y][x][0].SetMove1( 1, 0, 100, aBmpBoard[m_aaaData[y][x][0]], 0, 0, 0, 0 );
						else
							m_aaaEffGem[y][x][0].m_isShow = false;
						//gem
						if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][1] >= 0 )
							m_aaaEffGem[y][x][1].SetMove1( 1, 0, 100, GetGemBmp(x,y), 0, 0, 0, 0 );
						else
							m_aaaEffGem[y][x][1].m_isShow = false;
						//ice
						if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][2] >= 0 )
							m_aaaEffGem[y][x][2].SetMove1( 1, 0, 100, aBmpIce[m_aaaData[y][x][2]], 0, 0, 0, 0 );
						else
							m_aaaEffGem[y][x][2].m_isShow = false;
					}
			}
	}
	/**
	 * movePrv must index a snapshot that was already saved. Both grids are restored so they stay
	 * identical.
	 */
	public void LoadData( int movePrv )
	{
			m_nowMove	= movePrv;
			for( int y = 0; y < m_cData.hFinal;  y++)
				for( int x = 0; x < m_cData.wFinal;  x++ )
				{
					m_aaaData[y][x][0]			= m_aaaaSaveData[movePrv][y][x][0];	
					m_aaaData[y][x][1]			= m_aaaaSaveData[movePrv][y][x][1];	
					m_aaaData[y][x][2]			= m_aaaaSaveData[movePrv][y][x][2];	
					m_cData.aaaData[y][x][0]	= m_aaaaSaveData[movePrv][y][x][0];	
					m_cData.aaaData[y][x][1]	= m_aaaaSaveData[movePrv][y][x][1];	
					m_cData.aaaData[y][x][2]	= m_aaaaSaveData[movePrv][y][x][2];	
					m_aaEffGemDisAll[y][x].m_isShow	= false;
					m_aaEffGemNew[y][x].m_isShow 	= false;
				}
			UpdateGem();
			btnPre.SetFlag( m_nowMove <= 0 ? 2 : 0 );
			m_flagMain = -1;
			m_flagNext = 100;
			
			UpdateMoves();
			CGameMain.SetFlag100();
	}
	
	
	Bitmap aBmpGem[] 		= new Bitmap[ 37 ];
	Bitmap aBmpBoard[] 		= new Bitmap[ 4 ];
	Bitmap aBmpIce[] 		= new Bitmap[ 2 ];
		
}
