/*
 * Shows the area-selection screen: 30 buttons, five per row at 90-pixel spacing, each covering
 * CGameList.maxlist levels of the selected game and mode. SetEnable styles each button from the
 * saved progress in CGV.sdLevel. A press stores the area's first level in CGV.levelSelect and
 * requests UI 200, and back requests UI 5. Until the first play is over, painting skips the choice
 * and jumps straight to the area holding the current level.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGameBase;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiNumber;
import ZenleBex.UiBase.ImageHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameArea extends CGameBase
{
	CGameTitle	m_cTitle = new CGameTitle();
	static int maxArea = 30;
	CUiButton[]	m_aBtnArea = new CUiButton[maxArea];
	CUiNumber[]	m_aNumArea = new CUiNumber[maxArea];

	Bitmap[] m_aBmpBtn = new Bitmap[6];

	public CGameArea()
	{
		m_aBmpBtn[0] = ImageHW.GetBmp(R.drawable.btn_select0_0);
		m_aBmpBtn[1] = ImageHW.GetBmp(R.drawable.btn_select0_1);
		m_aBmpBtn[2] = ImageHW.GetBmp(R.drawable.btn_select1_0);
		m_aBmpBtn[3] = ImageHW.GetBmp(R.drawable.btn_select1_1);
		m_aBmpBtn[4] = ImageHW.GetBmp(R.drawable.btn_select2);
		// Slots 4 and 5 hold the same locked image, used for every state of a locked button.
		m_aBmpBtn[5] = ImageHW.GetBmp(R.drawable.btn_select2);

		Add(m_cTitle, 0x59, 40);
		for(int i=0;i<maxArea;i++) {
			m_aBtnArea[i] = new CUiButton(R.drawable.btn_select1_0, R.drawable.btn_select1_1, R.drawable.btn_select1_0, false, true);
			Add(m_aBtnArea[i],15 + i % 5 * 90,120 + i / 5 * 90);
			// Labels start at i*30 and inactive; SetEnable rewrites them to each area's first
			// level number.
			m_aNumArea[i] = new CUiNumber(R.drawable.num_sa0, R.drawable.num_sa1, R.drawable.num_sa2, R.drawable.num_sa3, R.drawable.num_sa4, R.drawable.num_sa5, R.drawable.num_sa6, R.drawable.num_sa7, R.drawable.num_sa8, R.drawable.num_sa9, 1, 3, 18, true);
			m_aNumArea[i].SetNumber(i*30);
			m_aNumArea[i].m_isActive = false;
			m_aBtnArea[i].Add(m_aNumArea[i], 12, 28);
		}
	}

	@Override
	public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		super.OnMessage(pt, message, wParam, lParam);

		for(int i=0;i<maxArea;i++) {
			if(CGV.IsMouseDown(m_aBtnArea[i])) {
				CGV.SetFlagUiNext(200, 0);
				// Only the first pressed button counts, and levelSelect becomes the first level of
				// that area, so button 3 gives 3*maxlist.
				CGV.levelSelect=i*CGameList.maxlist;
				break;
			}
		}
	}

	@Override
	public void OnBack()
	{
		super.OnBack();

		CGV.SetFlagUiNext(5, 1);
	}

	@Override
	public void SetEnable(boolean isEnable)
	{
		if(isEnable) {
			// The title shows the mode's level range, such as 001-150 for mode 0.
			m_cTitle.SetTitleData(CGV.gameSelect, CGV.modeSelect, String.format("001-%d", CGV.AMAX_LEVEL[CGV.modeSelect]));
			for(int i=0;i<maxArea;i++) {
				m_aNumArea[i].SetNumber(i*30+1);
				// Areas past the mode's maximum are disabled and hidden, and areas after the one
				// holding the progress get the locked image and stay inactive. Earlier areas show
				// the completed images and their number, and the area holding the progress gets
				// the current images without a number.
				if(i >= CGV.AMAX_LEVEL[CGV.modeSelect]/CGameList.maxlist) {
					m_aBtnArea[i].SetEnable(false);
					m_aNumArea[i].m_isShow = false;
				} else if(i > CGV.sdLevel.an[CGV.gameSelect*5+1+CGV.modeSelect]/CGameList.maxlist) {
					m_aBtnArea[i].m_aBmp[0] = m_aBmpBtn[4];
					m_aBtnArea[i].m_aBmp[1] = m_aBmpBtn[5];
					m_aBtnArea[i].m_aBmp[2] = m_aBmpBtn[5];
					m_aBtnArea[i].SetEnable(true);
					m_aBtnArea[i].m_isActive = false;
					m_aNumArea[i].m_isShow = false;
				} else if(i < CGV.sdLevel.an[CGV.gameSelect*5+1+CGV.modeSelect]/CGameList.maxlist) {
					m_aBtnArea[i].m_aBmp[0] = m_aBmpBtn[2];
					m_aBtnArea[i].m_aBmp[1] = m_aBmpBtn[3];
					m_aBtnArea[i].m_aBmp[2] = m_aBmpBtn[3];
					m_aBtnArea[i].SetEnable(true);
					m_aBtnArea[i].m_isActive = true;
					m_aNumArea[i].m_isShow = true;
				} else {
					m_aBtnArea[i].m_aBmp[0] = m_aBmpBtn[0];
					m_aBtnArea[i].m_aBmp[1] = m_aBmpBtn[1];
					m_aBtnArea[i].m_aBmp[2] = m_aBmpBtn[1];
					m_aBtnArea[i].SetEnable(true);
					m_aBtnArea[i].m_isActive = true;
					m_aNumArea[i].m_isShow = false;
				}
			}
		}
		super.SetEnable(isEnable);
	}

	@Override
	public void OnPaint(Point pt)
	{
		Point ptShow=new Point(pt.x+m_ptPos.x, pt.y+m_ptPos.y);

		// Uses the option background when it has an area bitmap, otherwise the default one.
		if(CGameMain.m_gmb.m_picBackOption.m_bmpArea == null)
			CGameMain.m_gmb.m_picBack.OnPaint(ptShow);
		else
			CGameMain.m_gmb.m_picBackOption.OnPaint(ptShow);
		super.OnPaint(pt);

		// until the first play is over, go straight to the area of the current level
		if(!CGV.m_isFirstPlayOver && m_isActive && CGV.modeSelect < 4 &&
			CGV.sdLevel.an[CGV.gameSelect*5+1+CGV.modeSelect] <
			CGV.AMAX_LEVEL[CGV.modeSelect]) {
			// Rounds progress down to the first level of its area; mode 4 is left out of this
			// jump.
			CGV.levelSelect=CGV.sdLevel.an[CGV.gameSelect*5+1+CGV.modeSelect]/CGameList.maxlist*CGameList.maxlist;
			CGV.SetFlagUiNext(200, 0);
		}
	}
}
