/*
 * Drives a hint button whose available count refills over time while a bar shows progress toward
 * the next hint. In mode 0, SetMaxHelp resets everything and derives a base interval, and SetStart
 * requests the running state. Each OnPaint calls Timer then UpdateFlag, so counting begins only
 * after the frame that applies the request. SetLimitHelp switches to mode 1, where the count is
 * granted at once and never refills.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBar;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiTextFrame;

import android.graphics.Point;

public class CGameHelp extends CUiBase {
    CUiButton btnHelp = new CUiButton(R.drawable.btn_55x85_0, R.drawable.btn_55x85_1, R.drawable.btn_55x85_2, false, false);
    CUiBar barHelp = new CUiBar(false, 1, R.drawable.btn_light_frame, R.drawable.btn_light_bar, 23, 5, 1000);
    CTimeHW ctimeHelp = new CTimeHW(0, 100);
    CUiEffect effHelpBar = new CUiEffect();
    CUiTextFrame txtHelpSquare = new CUiTextFrame(20.0f, 0xff000000, 0xffffffff, 2, 1);

    int m_maxHelp = 0;
    int m_nowHelp = 0;
    /**
     * m_flagMain is the applied state and m_flagNext the requested one; 100 means running.
     */
    int m_flagMain = 0;
    int m_flagNext = 0;
    boolean isShowHelp = false;
    int _m_timeNextAdd = 10000;
    int m_mode = 0;

    public CGameHelp() {
        Add(btnHelp, 0, 0);

        btnHelp.Add(barHelp, 1, 0);
        btnHelp.Add(effHelpBar, 1, 0);
        btnHelp.Add(txtHelpSquare, 42, 37);

        SetMaxHelp(0);
    }

    public void SetMaxHelp(int maxHelp) {
        m_mode = 0;
        m_maxHelp = maxHelp;
        m_nowHelp = 0;
        btnHelp.SetFlag(2);
        barHelp.SetLen(0);
        m_flagMain = 0;
        m_flagNext = 0;
        isShowHelp = false;
        txtHelpSquare.SetText("0");

        // n is 1 plus the sum of 1..maxHelp; maxHelp 10 gives n 56 and 300000/56 = 5357, while any
        // maxHelp up to 7 is capped at 10000.
        int n = 1;
        for (int i = 0; i < maxHelp; i++) {
            n += i + 1;
        }
        _m_timeNextAdd = (300000 / n);
        if (_m_timeNextAdd > 10000) {
            _m_timeNextAdd = 10000;
        }
        btnHelp.SetFlag(0);
    }

    public void SetLimitHelp(int maxHelp) {
        m_mode = 1;
        m_maxHelp = maxHelp < 0 ? 0 : maxHelp;
        m_nowHelp = m_maxHelp;
        btnHelp.SetFlag((m_nowHelp > 0) ? 0 : 2);
        barHelp.SetLen((m_nowHelp > 0) ? 1000 : 0);
        isShowHelp = false;
        m_flagMain = 100;
        m_flagNext = 100;
        txtHelpSquare.SetInt(m_nowHelp);
    }

    public void SetStart() {
        m_flagNext = 100;
    }

    public void UpdateFlag() {
        int i = 30000;
        // Acts once per change of m_flagNext, arming the timer when 100 is entered.
        if ((m_mode == 0) && (m_flagMain != m_flagNext)) {
            m_flagMain = m_flagNext;
            switch (m_flagMain) {
                case 100:
                    // Each wait is (m_nowHelp+1) times the base interval, capped at 30000; with
                    // base 10000 the third hint already reaches the cap.
                    ctimeHelp.Set(0, (((m_nowHelp + 1) * _m_timeNextAdd) < i) ? ((m_nowHelp + 1) * _m_timeNextAdd) : i);
                    txtHelpSquare.SetText(String.valueOf(m_nowHelp));
                    break;
                default:
                    break;
            }
        }
    }

    public void Timer() {
        if ((m_mode == 0) && (m_flagMain == 100) && (m_nowHelp < m_maxHelp)) {
            int n = ctimeHelp.Get();
            // Reaching the armed time earns a hint and rearms for the longer wait. If the count is
            // now full it plays the final flash instead, and after that Timer does nothing.
            if (n == ctimeHelp.GetSetTime()) {
                m_nowHelp++;
                barHelp.SetLen(1000);
                if (m_nowHelp < m_maxHelp) {
                    effHelpBar.SetFlash(0, 0, 1000, barHelp.m_picBar.m_bmpArea, 1.5f, barHelp.m_picBar.m_ptPos.x, barHelp.m_picBar.m_ptPos.y, barHelp.m_picBar.m_ptPos.x, barHelp.m_picBar.m_ptPos.y, 255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                    ctimeHelp.Set(0, (((m_nowHelp + 1) * _m_timeNextAdd) < 30000) ? ((m_nowHelp + 1) * _m_timeNextAdd) : 30000);
                } else {
                    effHelpBar.SetFlash(0, 0, 1000, barHelp.m_bmpArea, 2.0f, 0, 0, 0, 0, 0, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                }
                txtHelpSquare.SetText(String.valueOf(m_nowHelp));
            } else {
                // Bar length uses a 0..1000 scale: 2500 elapsed of 10000 gives 250.
                barHelp.SetLen(n * 1000 / ctimeHelp.GetSetTime());
            }
        }
    }

    @Override
    public void OnPaint(Point ptShow) {
        if (btnHelp.m_flag == 1) {
            isShowHelp = true;
        } else {
            isShowHelp = false;
        }

        Timer();
        UpdateFlag();
        // Children shift one pixel whenever the button's flag is 1.
        if (!isShowHelp) {
            btnHelp.SetChildPos(txtHelpSquare, 42, 30);
            btnHelp.SetChildPos(barHelp, 1, 0);
            btnHelp.SetChildPos(effHelpBar, 1, 0);
        } else {
            btnHelp.SetChildPos(txtHelpSquare, 43, 31);
            btnHelp.SetChildPos(barHelp, 2, 1);
            btnHelp.SetChildPos(effHelpBar, 2, 1);
        }
        super.OnPaint(ptShow);
    }

    @Override
    public void OnMessage(Point ptMouse, int id, int wParam, int lParam) {
        // Input is ignored until m_flagMain turns positive, which happens after UpdateFlag applies
        // SetStart or after SetLimitHelp.
        if (m_flagMain > 0) {
            super.OnMessage(ptMouse, id, wParam, lParam);
            if ((m_flagMain == 100) && CGV.IsMouseDown(btnHelp)) {
                isShowHelp = true;
            } else if (id == -1) {
                isShowHelp = false;
            }
        }
    }
}
