/*
 * Drives a help button that shows a count of help uses and a fill bar scaled 0 to 1000. Mode 0,
 * set by SetMaxHelp, refills one use per timed interval, and mode 1, set by SetLimitHelp or
 * SetNoHelp, keeps a fixed count with no refill. Each OnPaint calls Timer and then UpdateFlag, and
 * both act only in mode 0 while CGameMain.m_flagMain is 100. UpdateFlag starts the timer once,
 * moving flagState from 0 to 1, and Timer then grows the bar and adds a use each time the timer
 * reaches its set time.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBar;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiTextFrame;

import android.graphics.Color;
import android.graphics.Point;

public class CUiButtonHelp extends CUiButton {
	CUiBar barHelp=new CUiBar(false,1,R.drawable.btn_light_frame,R.drawable.btn_light_bar,23,6,1000);
	CTimeHW ctimeHelp=new CTimeHW(0,100);
	CUiEffect effHelpBar=new CUiEffect();
	CUiTextFrame txtHelpSquare=new CUiTextFrame(20f,Color.BLACK,Color.WHITE,2,1);
	int m_maxHelp=0;
	int m_nowHelp=0;
	int flagState=0;
	boolean isShowHelp=false;
	/**
	 * Refill interval in milliseconds; SetMaxHelp recomputes it whenever it switches to mode 0.
	 */
	int _m_timeNextAdd=10000;

	//0:随时间恢复
	//1:固定数量
	int m_mode=0;


	public CUiButtonHelp(){
		super(
			 R.drawable.btn_55x85_0
			,R.drawable.btn_55x85_1
			,R.drawable.btn_55x85_2
			,false,false
			);
		
		Add(barHelp,1,0);
		Add(effHelpBar,1,0);
		Add(txtHelpSquare,42,37);
		
		SetLimitHelp(0);
		
	}
	public void SetNoHelp(){
		m_mode=1;
		m_maxHelp=1;
		m_nowHelp=m_maxHelp;
		SetFlag(m_nowHelp>0?0:2);
		barHelp.SetLen(m_nowHelp>0?1000:0);
		isShowHelp=false;
		txtHelpSquare.SetText("!");
	}
	public void SetMaxHelp(int nMaxHelp,int nStartHelp){
		m_mode=0;
		m_maxHelp=nMaxHelp>=0?nMaxHelp:0;
		// The start count is not capped at the maximum; when it is at or above it, the bar shows
		// full and Timer adds nothing.
		m_nowHelp=nStartHelp<0?0:nStartHelp;
		isShowHelp=false;
		if(m_maxHelp>0){
			barHelp.SetLen(m_nowHelp<m_maxHelp?0:1000);
			txtHelpSquare.SetInt(m_nowHelp);
			// The interval spreads five minutes over the maximum count and is kept between 20 s
			// and 120 s: a maximum of 5 gives 60000 ms, 1 gives 300000 clamped to 120000, and 20
			// gives 15000 raised to 20000.
			_m_timeNextAdd=5*60*1000/nMaxHelp;//限制在20s~120s之间
			if(_m_timeNextAdd>120*1000)_m_timeNextAdd=120*1000;
			else if(_m_timeNextAdd<20*1000)_m_timeNextAdd=20*1000;
		}else{
			barHelp.SetLen(1000);
			txtHelpSquare.SetText("");
			_m_timeNextAdd=1;
		}

		SetFlag(0);
		
		// Resetting flagState lets UpdateFlag restart the timer the next time the main flag is
		// 100.
		flagState=0;	
	}
	public void SetLimitHelp(int nStartHelp){
		m_mode=1;
		m_maxHelp=(nStartHelp<0?0:nStartHelp);
		m_nowHelp=m_maxHelp;
		// The flag is 0 while at least one use is left and 2 when none are.
		SetFlag(m_nowHelp>0?0:2);
		barHelp.SetLen(m_nowHelp>0?1000:0);
		isShowHelp=false;
		txtHelpSquare.SetInt(m_nowHelp);

	}

	public void UpdateFlag(){
		if(m_mode==0){
			if(flagState==0){
				if(CGameMain.m_flagMain==100){
					flagState=1;
					ctimeHelp.Set(0, _m_timeNextAdd);
					txtHelpSquare.SetText(m_maxHelp>0?String.valueOf(m_nowHelp):"");
				}
			}
		}
	}

	public void Timer(){
		if(m_mode==0){
			if(flagState==1){
				if(CGameMain.m_flagMain==100){
					if(m_nowHelp<m_maxHelp){
						int n=ctimeHelp.Get();
						// A use is added only when the timer reading equals the set time; any
						// other reading just moves the bar.
						if(n==ctimeHelp.GetSetTime()){
							m_nowHelp++;
							barHelp.SetLen(1000);
							// While the count is still below the maximum, the bar picture flashes
							// and the timer restarts; at the maximum the whole bar area flashes
							// and the timer is not restarted.
							if(m_nowHelp<m_maxHelp){
								effHelpBar.SetFlash(0, 0, 1000, barHelp.m_picBar.m_bmpArea, 1.5f, barHelp.m_picBar.m_ptPos.x, barHelp.m_picBar.m_ptPos.y, barHelp.m_picBar.m_ptPos.x, barHelp.m_picBar.m_ptPos.y, 255, 0, 0, 0, 1f, 1f, 1f, 1f);
								ctimeHelp.Set(0, _m_timeNextAdd);
							}else{
								effHelpBar.SetFlash(0, 0, 1000, barHelp.m_bmpArea, 2.0f, 0, 0, 0, 0, 0, 255, 0, 0, 1f, 1f, 1f, 1f);
							}
							txtHelpSquare.SetText(String.valueOf(m_nowHelp));
						}else{
							// The bar shows the fraction of the interval that has passed, e.g.
							// 30000 of 60000 ms gives 500.
							barHelp.SetLen(n*1000/ctimeHelp.GetSetTime());
						}
					}
				}
			}
		}
	}


	@Override
	public void OnPaint(Point pt) {
		// The help state follows the button flag every frame, so a flag of 1 shifts the text, bar
		// and effect one pixel right and down.
		if(m_flag==1){
			isShowHelp=true;
		}else{
			isShowHelp=false;
		}
		Timer();
		UpdateFlag();
		if(isShowHelp==false){
			// Positions are set on every paint, so after the first paint the text sits at y 30 and
			// no longer at the 37 used in the constructor.
			SetChildPos(txtHelpSquare 	, 42, 30);
			SetChildPos(barHelp			, 1 ,  0);
			SetChildPos(effHelpBar		, 1 ,  0);
		}else{
			SetChildPos(txtHelpSquare 	, 43, 31);
			SetChildPos(barHelp 		, 2 , 1);
			SetChildPos(effHelpBar		, 2 , 1);
		}
		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt,int message, int param1, int param2) {
		// Messages are ignored unless the main flag is 100, so the button only reacts in that
		// state.
		if(CGameMain.m_flagMain==100){
			super.OnMessage(pt,message, param1, param2);
			if(m_flag==1){
				isShowHelp=true;
			}else{
				isShowHelp=false;
			}
		}
	}

}
