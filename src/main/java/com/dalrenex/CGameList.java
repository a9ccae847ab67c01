/*
 * Shows one page of 30 level buttons for the selected game and mode. SetEnable, when enabling,
 * takes the page from CGV.levelSelect, numbers the buttons, and styles each as locked, cleared or
 * current against the saved progress. OnMessage turns a click into a level on the same page and
 * requests the next screen. OnPaint draws the backdrop and may jump straight to the saved level.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGameBase;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiNumber;
import ZenleBex.UiBase.ImageHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameList extends CGameBase {
    static int maxlist = 30;// 30个选关按钮
    CGameTitle m_cTitle = new CGameTitle();

    CUiButton[] m_aBtnList = new CUiButton[maxlist];// 选关按钮
    CUiNumber[] m_aNumList = new CUiNumber[maxlist];// 按钮上的数字
    Bitmap[] m_aBmpBtn = new Bitmap[6];

    public CGameList() {
        m_aBmpBtn[0] = ImageHW.GetBmp(R.drawable.btn_select0_0);
        m_aBmpBtn[1] = ImageHW.GetBmp(R.drawable.btn_select0_1);
        m_aBmpBtn[2] = ImageHW.GetBmp(R.drawable.btn_select1_0);
        m_aBmpBtn[3] = ImageHW.GetBmp(R.drawable.btn_select1_1);
        m_aBmpBtn[4] = ImageHW.GetBmp(R.drawable.btn_select2);
        m_aBmpBtn[5] = ImageHW.GetBmp(R.drawable.btn_select2);

        Add(m_cTitle, 89, 25);

        for (int i = 0; i < maxlist; i++) {
            // 建立选关按钮
            m_aBtnList[i] = new CUiButton(R.drawable.btn_select1_0, R.drawable.btn_select1_1, R.drawable.btn_select1_0, false, true);

            // Five columns by six rows on a 90-pixel grid; button 7 sits at x 195, y 210.
            Add(m_aBtnList[i], (i % 5) * 90 + 15, (i / 5) * 90 + 120);
            // 选关按钮上的数字
            m_aNumList[i] = new CUiNumber(R.drawable.num_sa0, R.drawable.num_sa1, R.drawable.num_sa2, R.drawable.num_sa3, R.drawable.num_sa4, R.drawable.num_sa5, R.drawable.num_sa6, R.drawable.num_sa7, R.drawable.num_sa8, R.drawable.num_sa9, 1, 3, 18, true);
            // Placeholder values; SetEnable replaces them with the page's level numbers.
            m_aNumList[i].SetNumber(i * 30);
            m_aNumList[i].m_isActive = false;

            m_aBtnList[i].Add(m_aNumList[i], 12, 28);
        }
    }

    @Override
    public void OnMessage(Point ptMouse, int id, int wParam, int lParam) {
        super.OnMessage(ptMouse, id, wParam, lParam);

        for (int i = 0; i < maxlist; i++) {
            if (CGV.IsMouseDown(m_aBtnList[i])) {
                // Keeps the current page and takes the clicked column; levelSelect 45 with button
                // 3 gives 33.
                CGV.levelSelect = ((CGV.levelSelect / maxlist) * maxlist + i);
                CGV.SetFlagUiNext(10000, 0);
                break;
            }
        }
    }

    @Override
    public void OnBack() {
        super.OnBack();
        CGV.SetFlagUiNext(100, 1);
    }

    @Override
    public void SetEnable(boolean isEnable) {
        if (isEnable) {
            // The title range is 1-based: page 1, holding levels 30..59, shows 031-060.
            m_cTitle.SetTitleData(CGV.gameSelect, CGV.modeSelect, String.format("%03d-%03d", (CGV.levelSelect / maxlist) * maxlist + 1, (CGV.levelSelect / maxlist) * maxlist + maxlist));

            for (int i = 0; i < maxlist; i++) {
                m_aNumList[i].SetNumber((CGV.levelSelect / maxlist) * maxlist + i + 1);
                // Button levels are 0-based indexes compared with the progress value. With
                // progress 33 on page 1, buttons 0..2 are cleared and show numbers, button 3 is
                // current with its number hidden, and buttons 4..29 are locked and inactive.
                if (((CGV.levelSelect / maxlist) * maxlist + i) > CGV.sdLevel.an[(CGV.gameSelect * 5) + 1 + CGV.modeSelect]) {
                    m_aBtnList[i].m_aBmp[0] = m_aBmpBtn[4];
                    m_aBtnList[i].m_aBmp[1] = m_aBmpBtn[5];
                    m_aBtnList[i].m_aBmp[2] = m_aBmpBtn[5];
                    m_aBtnList[i].m_isActive = false;
                    m_aNumList[i].m_isShow = false;
                } else if (((CGV.levelSelect / maxlist) * maxlist + i) < CGV.sdLevel.an[(CGV.gameSelect * 5) + 1 + CGV.modeSelect]) {
                    m_aBtnList[i].m_aBmp[0] = m_aBmpBtn[2];
                    m_aBtnList[i].m_aBmp[1] = m_aBmpBtn[3];
                    m_aBtnList[i].m_aBmp[2] = m_aBmpBtn[3];
                    m_aBtnList[i].m_isActive = true;
                    m_aNumList[i].m_isShow = true;
                } else {
                    m_aBtnList[i].m_aBmp[0] = m_aBmpBtn[0];
                    m_aBtnList[i].m_aBmp[1] = m_aBmpBtn[1];
                    m_aBtnList[i].m_aBmp[2] = m_aBmpBtn[1];
                    m_aBtnList[i].m_isActive = true;
                    m_aNumList[i].m_isShow = false;
                }
            }
        }
        super.SetEnable(isEnable);
    }

    @Override
    public void OnPaint(Point ptShow) {
        Point ptBase = new Point(ptShow.x + m_ptPos.x, ptShow.y + m_ptPos.y);
        // The backdrop is painted before the children, using the option image when its bitmap is
        // loaded and the default one otherwise.
        if (CGameMain.m_gmb.m_picBackOption.m_bmpArea == null) {
            CGameMain.m_gmb.m_picBack.OnPaint(ptBase);
        } else {
            CGameMain.m_gmb.m_picBackOption.OnPaint(ptBase);
        }

        super.OnPaint(ptShow);
        // While CGV.m_isFirstPlayOver is false and this page is active, a mode below 4 whose
        // progress is under AMAX_LEVEL requests the same transition a click does, for the saved
        // progress level.
        if (!CGV.m_isFirstPlayOver && m_isActive) {

            if ((CGV.modeSelect < 4) && (CGV.sdLevel.an[(CGV.gameSelect * 5) + 1 + CGV.modeSelect] < CGV.AMAX_LEVEL[CGV.modeSelect])) {
                CGV.levelSelect = CGV.sdLevel.an[(CGV.gameSelect * 5) + 1 + CGV.modeSelect];
                CGV.SetFlagUiNext(10000, 0);
            }
        }
    }
}
