/*
 * Runs a color-cycling grid puzzle: clicking a cell advances it and its up, left, down and right
 * neighbours one step through cFinal colors, and the puzzle is solved when every active cell shows
 * the same color. CreateGameData builds a seeded scrambled board over successive calls. OnMessage
 * applies clicks, undo and help hints, and each move is pushed into the aaaSave ring buffer.
 * UpdateData redraws the cells and reports a uniform board. Timer and UpdateFlag then move
 * m_flagMain through its timed states.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain063 extends CGameMainBase {

	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);

	RandHW cRand = new RandHW();

	int MX = 5;
	int MY = 5;
	int MC = 6;
	int space = 90;
    
	/**
	 * Only the first MC entries are filled, as 4x4 solid bitmaps scaled by space/4 = 22 to about
	 * 88 pixels per cell.
	 */
	Bitmap[] aBmpMain = new Bitmap[10];
	CUiPic[][] aaPicBox = new CUiPic[MY][MX];
    int[] aCrTxt = new int[MC];
	CUiText[][] aaTxtBox = new CUiText[MY][MX];
	CUiText[] aTxtBox6 = new CUiText[MC];
	CUiEffect [][][] aaaEffBox = new CUiEffect[MY][MX][2];
	
	int [][] aaData = new int[MY][MX];
	/**
	 * aaData0 keeps the board as first generated, aaData2 backs up the board while the whole-board
	 * help preview overwrites aaData.
	 */
	int [][] aaData0 = new int[MY][MX];
	int [][] aaData2 = new int[MY][MX];
	
	/**
	 * Undo ring buffer: entry k lives in slot k%1000, and only entries minSave..nowSave are still
	 * valid.
	 */
	int [][][] aaaSave = new int[1000][MY][MX];
	int [][] aaPointSave = new int[1000][2];
	int wFinal;
	int hFinal;
	int cFinal;
	int nowSave;
	int minSave;
	
	int m_timePlayPre = -1; 
	
	CTimeHW ctimeHelp = new CTimeHW(); 
	int flagShowHelp = -1;
	
    int []aCntColor = new int[MC];
	
	//---------------------------------------------------------------------
    //构造函数
    public CGameMain063(){
        //构造父类  
        super(R.drawable.back015);
        
        //设置界面
        aCrTxt[0] = 0xff800000;
        aCrTxt[1] = 0xff808000;
        aCrTxt[2] = 0xff008000;
        aCrTxt[3] = 0xff008080;
        aCrTxt[4] = 0xff000080;
        aCrTxt[5] = 0xff800080;
        for(int x=0;x<MC;x++){
        	aBmpMain[x] = ImageHW.CreateBmp(4,4);
        	aTxtBox6[x] = new CUiText(70,aCrTxt[x],1);
        	aTxtBox6[x].SetInt(x+1);
        }
    	ImageHW.FillBmp(aBmpMain[0], 0xff8080ff);
    	ImageHW.FillBmp(aBmpMain[1], 0xff80ffff);
    	ImageHW.FillBmp(aBmpMain[2], 0xff80ff80);
    	ImageHW.FillBmp(aBmpMain[3], 0xffffff80);
    	ImageHW.FillBmp(aBmpMain[4], 0xffff8080);
    	ImageHW.FillBmp(aBmpMain[5], 0xffff80ff);
        
    	for(int y=0;y<MY;y++)
    		for(int x=0;x<MX;x++){
    			aaPicBox[y][x] = new CUiPic(0xffffffff);
    			aaPicBox[y][x].fScaledX = space/4;
    			aaPicBox[y][x].fScaledY = space/4;
    			Add(aaPicBox[y][x],0,0);
    			aaTxtBox[y][x] = new CUiText(70,0xffffffff,1);
    			aaPicBox[y][x].Add(aaTxtBox[y][x],space/2,70);
    			aaaEffBox[y][x][0] = new CUiEffect();
    			aaPicBox[y][x].Add(aaaEffBox[y][x][0],0,0);
    			aaaEffBox[y][x][1] = new CUiEffect();
    			aaPicBox[y][x].Add(aaaEffBox[y][x][1],space/2,70);
    		}


        //注册各个子界面
		Add(m_cTitle,89,5);
		Add(btnPre,400-8,5);
		Add(btnHelp,2,5);
    }
    //---------------------------------------------------------------------

    public void SetData0(){
		flagShowHelp = -1;
		for(int y=0;y<MY;y++)
			for(int x=0;x<MX;x++){
				aaaEffBox[y][x][0].m_isShow = false;
				aaaEffBox[y][x][1].m_isShow = false;
			}
    }
    
    //附加创建数据
    @Override
    void CreateGameData(){
    	// Each call advances m_flagDataRun: 0 runs base setup, 1..100 builds the board and sets
    	// 200, and the next call finishes setup and returns it to 0.
    	if(m_flagDataRun == 0){
    		super.CreateGameData();
    		m_flagDataRun = 1;
    		SetData0();
    	}
    	else if(m_flagDataRun <= 100){
    		CGameMain.modeWin = 17;	
    		m_flagDataRun = 200;
    		
    		int i=0;
    		int x=0;
    		int y=0;
			
    		int lv = CGV.levelSelect/CGameMain.m_cntGame;
    		// Seeding with mode and level makes the same level always produce the same board.
    		cRand.SetRandSeed(CGV.modeSelect*10000+lv);
    		
    		// Size is modeSelect+3 capped at 5 and colors are at least 3, so modeSelect 1 gives a
    		// 4x4 board with 3 colors and modeSelect 4 gives 5x5 with 5.
    		wFinal = (CGV.modeSelect+3<MX)?(CGV.modeSelect+3):MX;	
    		hFinal = (CGV.modeSelect+3<MY)?(CGV.modeSelect+3):MY;	
    		cFinal = (CGV.modeSelect<3)?3:CGV.modeSelect+1;
    		
    		Point ptTmp= new Point();
    		// Centers the active grid, with a 2-pixel gap per cell: for 3 columns, 3*92-2 = 274
    		// and (480-274)/2 = 103.
    		ptTmp.x = (480-(wFinal*(space+2)-2))/2;	
    		ptTmp.y = (660-(hFinal*(space+2)-2))/2+60;	

    		int n = cRand.Rand(cFinal);
    		
    		for(y=0;y<MY;y++)
    			for(x=0;x<MX;x++){
    				if(y>=hFinal || x>=wFinal){
    					aaPicBox[y][x].m_isShow = false;
    				}
    				else{
    					aaData[y][x] = n;
    					aaPicBox[y][x].m_isShow = true;
        				SetChildPos(aaPicBox[y][x],ptTmp.x + (space+2)*x,ptTmp.y + (space+2)*y);
    				}
    			}
    		
    		// scramble with random clicks until the board is not uniform
    		int x0;
    		int y0;
    		while(true){
    			for(n = 0;n < 100;n++){
    				x0 = cRand.Rand(wFinal);
    				y0 = cRand.Rand(hFinal);
    				// Pass 0 hits the clicked cell and passes 1..4 hit up, left, down and right.
    				// An off-board neighbour leaves x,y at the center, and the continue stops the
    				// center being advanced twice.
    				for(i=0; i<5; i++){
    					x = x0;
    					y = y0;
    					if(i==1 && y>0){
    						y--;	
    					}
    					else if(i==2 && x>0){
    						x--;	
    					}
    					else if(i==3 && y<hFinal-1){
    						y++;	
    					}
    					else if(i==4 && x<wFinal-1){
    						x++;	
    					}
    					if(i>0 && x==x0 && y==y0){
    						continue;
    					}
						// Wraps to 0 at cFinal, so with 3 colors the values run 0, 1, 2, 0.
						aaData[y][x] = (aaData[y][x]+1<cFinal)?aaData[y][x]+1:0;
    				}
    			}
    			// Starting from a uniform board, 100 more random clicks are made each time the
    			// result is still solved.
    			if(UpdateData() == false){
    				break;
    			}
    		}
    	}
    	else{
    		// Copies the generated board into aaData0, then starts the undo history at entry 0
    		// with btnPre in flag 2.
    		CopyData(aaData0,aaData);
    		btnHelp.SetMaxHelp(1);
    		btnHelp._m_timeNextAdd = 20000;
    		btnHelp.SetStart();
    		UpdateData();
    		nowSave = -1;
    		minSave = 0;
    		SaveData();
    		m_flagDataRun = 0;
    	}
    }
    //---------------------------------------------------------------------
    
	public void SaveData(){
		nowSave++;
		// Keeps at most 1000 reachable entries: at nowSave 1005, minSave becomes 6 and slot 5
		// overwrites entry 5.
		if(minSave < nowSave-999){
			minSave = nowSave-999;
		}
		int n = nowSave%1000;
		CopyData(aaaSave[n],aaData);
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	//---------------------------------------------------------------------
	
	public void LoadData(int n){
		// Clamps to the oldest kept entry. Later saves overwrite the entries above the loaded one.
		if(n<minSave){
			n = minSave;
		}
		nowSave = n;
		n = nowSave%1000;
		CopyData(aaData,aaaSave[n]);
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	//---------------------------------------------------------------------
	
	public void CopyData(int[][]a,int[][]b){
		for(int y=0;y<MY;y++)
			for(int x=0;x<MX;x++){
				a[y][x] = b[y][x];
			}
	}	
	//---------------------------------------------------------------------
	
	public boolean UpdateData(){
		boolean ret = false;
		// Starts from the top-left value and is replaced by the sentinel 100 on the first
		// differing cell, which relies on color values staying below 100.
		int n = aaData[0][0];
		for(int y=0;y<hFinal;y++)
			for(int x=0;x<wFinal;x++){
				aaPicBox[y][x].m_bmpArea = aBmpMain[aaData[y][x]];
				aaTxtBox[y][x].SetInt(aaData[y][x]+1);
				aaTxtBox[y][x].SetColor(aCrTxt[aaData[y][x]]);
				if(n<100 && n!= aaData[y][x]){
					n = 100;
				}
			}
		if(n<100){
			ret = true;
		}
		return ret;
	}	
	//---------------------------------------------------------------------
	
	public void UpdateFlag(){
		if(m_flagMain != m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain){
			// Each new state sets how long it lasts and restarts m_ctimeFlag: 1 lasts 100, play
			// (100) is effectively unbounded, 1000 waits 300 before a win check.
			case 1:	
				m_timeFlag = 100;
			break;
			case 100:	
				m_timeFlag = 10000000;
			break;
			case 1000:	
				m_timeFlag = 300;
			break;
			case 10000:	
				// Entering the solved state forwards 9999 to CGameMain.m_flagNext and sets the
				// help button to flag 2.
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				btnHelp.btnHelp.SetFlag(2);
			break;
			case 20000:	
				CGameMain.m_flagNext = 19999;
			break;
			default:
			break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
		
	}  
	  
	//---------------------------------------------------------------------
	public void Timer(){
		// Acts only once the state is settled and its timer has reached the duration set in
		// UpdateFlag.
		if(m_flagMain == m_flagNext){
			int timeNow = m_ctimeFlag.Get();
			if(timeNow == m_timeFlag){
				switch(m_flagMain){
				case 1:	
					m_flagNext = 100;
					break;
				case 1000:	
					SetData0();
					if(UpdateData()){
						m_flagNext = 10000;
					}
					else{
						m_flagNext = 100;
					}
					break;
				default:
				}
			}
		}
	}
	
    public void SetShowHelp0(){
		ctimeHelp.Set(0,500);
		// Picks a random color different from the current one, so each 500 ms tick visibly changes
		// the whole board.
		int oldValue = aaData[0][0];
		int newData;
		while(true){
			newData = cRand.Rand(cFinal);	
			if(newData != oldValue){
				break;
			}
		}
		for(int y=0;y<hFinal;y++)
			for(int x=0;x<wFinal;x++){
	    		aaData[y][x] = newData;
			}
		UpdateData();
    } 
    
    //---------------------------------------------------------------------
    //主刷新函数
    @Override
    public void OnPaint(Point pt){
		// When the preview help closes, the board saved in aaData2 is restored.
		if(flagShowHelp == 0 && btnHelp.isShowHelp == false){
			flagShowHelp = -1;
			CopyData(aaData,aaData2);
			UpdateData();
		}
		
		// While the preview stays open, the board is recolored each time ctimeHelp reaches its set
		// time.
		if(flagShowHelp == 0 && ctimeHelp.Get() == ctimeHelp.GetSetTime()){
			SetShowHelp0();
		}
    	
    	Timer();
    	UpdateFlag();
    	super.OnPaint(pt);
    }
    //---------------------------------------------------------------------
    
    //消息处理函数
    @Override
    public void OnMessage(Point pt,int message,int par0,int par1){

    	if(m_flagMain <= 0){
    		return;
    	}
    	super.OnMessage(pt, message, par0, par1);

		// Help opened during play: help 0 shows the uniform-color preview, any other help gives a
		// one-cell hint.
		if(m_flagMain == 100 && flagShowHelp<0 && btnHelp.isShowHelp){
			SetData0();
			flagShowHelp = btnHelp.m_nowHelp;
			if(flagShowHelp == 0){
				CopyData(aaData2,aaData);
				SetShowHelp0();
				return;
			}

			int c = 0;
			Arrays.fill(aCntColor, 0);
			for(int y=0;y<hFinal;y++)
				for(int x=0;x<wFinal;x++){
					aCntColor[aaData[y][x]]++;
				}
			c = 0;
			// Strict comparison keeps the lower index on ties: counts 4, 4, 1 give c = 0.
			for(int n=1;n<cFinal;n++){
				if(aCntColor[c]<aCntColor[n]){
					c = n;
				}
			}
			
			int x;
			int y;
			// Loops until it finds a cell not already of color c, so at least one such cell must
			// exist.
			while(true){
				x = CGV.RandMath(wFinal);
				y = CGV.RandMath(hFinal);
				if(aaData[y][x] == c){
					continue;
				}
				// The effects are started before the value changes, so they fade out the old
				// bitmap and number.
				aaaEffBox[y][x][0].SetMove2(3,0,300,aBmpMain[aaData[y][x]],0,0,0,0,255,0,0,0,space/4,space/4,space/4,space/4);
				aaaEffBox[y][x][1].SetTxtBlend(3,0,300,aTxtBox6[aaData[y][x]],255,0);
				aaData[y][x] = c;
				break;
			}
			if(UpdateData()){
				m_flagNext = 10000;
			}
			SaveData();
			
			btnHelp.SetMaxHelp(1);
			btnHelp._m_timeNextAdd = 20000;
			btnHelp.SetStart();
			flagShowHelp = -1;
			return;			
		}
		else if(CGV.IsMouseUp(btnPre)){
    		SetData0();
    		LoadData(nowSave - 1);
    		UpdateData();
    		m_flagMain = 100;
    		m_flagNext = 100;
    		CGameMain.SetFlag100();
    		btnHelp.btnHelp.SetFlag(0);
    	}
		else if(m_flagMain == 100){
	    	if(message == 2){
	    		for(int y0=0;y0<hFinal;y0++){
	    			boolean flagExit = false;
					for(int x0=0;x0<wFinal;x0++){
						// Hit-tests each active cell as a space-by-space square, and the first hit
						// ends both loops through flagExit.
						if(CGV.IsInRect2(pt.x,pt.y,aaPicBox[y0][x0].m_ptPos.x,aaPicBox[y0][x0].m_ptPos.y,space,space)){
							SetData0();
							int x;
							int y;
							for(int i=0; i<5; i++){
								x = x0;
								y = y0;
								if(i==1 && y>0){
									y--;	
								}
								else if(i==2 && x>0){
									x--;	
								}
								else if(i==3 && y<hFinal-1){
									y++;	
								}
								else if(i==4 && x<wFinal-1){
									x++;	
								}
								if(i>0 && x==x0 && y==y0){
									continue;
								}
								aaaEffBox[y][x][0].SetMove2(3,0,300,aBmpMain[aaData[y][x]],0,0,0,0,255,0,0,0,space/4,space/4,space/4,space/4);
								aaaEffBox[y][x][1].SetTxtBlend(3,0,300,aTxtBox6[aaData[y][x]],255,0);
								aaData[y][x] = (aaData[y][x]+1<cFinal)?aaData[y][x]+1:0;
							}
							// After the plus-shaped change, a uniform board moves to the solved
							// state, and the move is recorded either way.
							if(UpdateData()){
								m_flagNext = 10000;
							}
							SaveData();
							flagExit = true;
							break;
		    			}
					}
	    			if(flagExit){
	    				break;
	    			}
				}
	    	}
		}
    }
    //---------------------------------------------------------------------
}
//-----------------------------------------------------------------------------------------------
