/*
 * Runs a 3x3 number-placement puzzle and its animated rules demo. CreateGameData deals a seeded
 * permutation of 1..9 into the grid and shows each row, column and diagonal sum as a target. It
 * then reveals a few cells as fixed and leaves the rest for the player to fill from a tray of
 * digit buttons. OnMessage moves digits between tray and cells through MoveNum and UpdateData,
 * which set state 200. OnPaint drives Timer and UpdateFlag, and once that 500 ms animation ends
 * with no empty cell, Timer checks all eight sums against the targets. SetHelp, SetShowHelp0 and
 * the rule methods handle hints and the demo.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0030 extends CGameMainBase {

		/**
		 * Backgrounds chosen by SetBack index: 0 player cell, 1 fixed cell, 2 incomplete sum, 3
		 * matching sum; for index 4, SetBack draws bitmap 2 and the flash effect uses bitmap 4.
		 */
		Bitmap [] m_aBmpNumBack = new Bitmap [5];
		
	    
	    public CGameMain0030(){
	    	super (R.drawable.back014, btnHelp, btnRe, 2);
	    	int i;
	    	
	    	// These must be loaded before any CUiNumButton is built, because the sum-button
	    	// constructor and SetBack read this array.
	    	m_aBmpNumBack [0] = ImageHW.GetBmp(R.drawable.g002_000);
	    	m_aBmpNumBack [1] = ImageHW.GetBmp(R.drawable.num_back_3);
	    	m_aBmpNumBack [2] = ImageHW.GetBmp(R.drawable.num_back_3s);
	    	m_aBmpNumBack [3] = ImageHW.GetBmp(R.drawable.num_back_1s);
	    	m_aBmpNumBack [4] = ImageHW.GetBmp(R.drawable.num_back_2s);
			Add (m_picBack9, 50 , 65);	        
	    	// Cell i sits at column i%3 and row i/3 with a 104 px pitch, so cell 5 lands at (215,
	    	// 190) inside the grid picture.
	    	for (i=0; i<9; i++){
	    		int x = i / 3;
		    	m_aBtnNum [i] = new CUiNumButton(true);
		    	m_picBack9.Add(m_aBtnNum [i],7+(i%3)*104,86+x*104);
		    }
	    	for (i=0; i<8; i++){
	    		m_arBtnNum [i] = new CUiNumButton(false);
	    		m_arBtnNum[i].SetBack(2);
		    	m_arBtnNum[i].SetNum((i+1)*11);
		    }
	    	
		    // Placement mirrors the m_arData order: 0-2 beside the rows, 3-5 under the columns, 6
		    // top right for the 2-4-6 diagonal, 7 bottom right for the 0-4-8 diagonal.
		    m_picBack9.Add(m_arBtnNum[0], 319,96);
		    m_picBack9.Add(m_arBtnNum[1], 319,200);
		    m_picBack9.Add(m_arBtnNum[2], 319,304);
		    m_picBack9.Add(m_arBtnNum[3], 17,398);
		    m_picBack9.Add(m_arBtnNum[4], 121,398);
		    m_picBack9.Add(m_arBtnNum[5], 225,398);
		    m_picBack9.Add(m_arBtnNum[6], 319,5);
		    m_picBack9.Add(m_arBtnNum[7], 319,398);
		    
		    
	        // Tray button i carries digit i+1; five sit in the first row and four in a second row
	        // shifted 50 px, e.g. digit 8 (i=7) at x=240, y=630.
	        for (i=0; i<9; i++){
	            m_aBtnDown [i] = new CUiNumButton (true);
	            m_aBtnDown [i].SetNum(i+1);
	            if( i < 5){
	            	Add(m_aBtnDown [i], i * 95 + 10,540);
	            }
	            else {
	            	Add(m_aBtnDown [i], (i-5) * 95 + 50, 630);
	            }
	        }
	        
	    	// The selection frame lives in grid coordinates, while the move effects are added to
	    	// the screen because they travel between tray and grid using absolute positions.
	    	m_picBack9.Add(m_effSelect, 0,0);
	    	for (i=0; i<9; i++){
	    		aEffMove [i] = new CUiEffect();
		    	Add(aEffMove[i], 0,0);
	    	}	    
	    	
	    	
	    	// Rules demo: a 2x3 grid whose sum buttons 0-1 sit beside the rows and 2-4 under the
	    	// columns, matching arDataRule.
	    	uiRule.Add(m_picBack6Rule, 50 , 90);
			

	    	for (i=0; i<6; i++){
	    		int x = i / 3;
	    		m_aBtnNumRule [i] = new CUiNumButton(true);
		    	m_picBack6Rule.Add(m_aBtnNumRule [i],7+(i%3)*104,x*104+9);
		    }
	    	
	    	for (i=0; i<5; i++){
	    		m_arBtnNumRule [i] = new CUiNumButton(false);
	    		m_arBtnNumRule[i].SetBack(2);
		    	m_arBtnNumRule[i].SetNum((i+1)*11);
		    }
		    m_picBack6Rule.Add(m_arBtnNumRule[0], 319,19);
		    m_picBack6Rule.Add(m_arBtnNumRule[1], 319,123);
		    m_picBack6Rule.Add(m_arBtnNumRule[2], 17,217);
		    m_picBack6Rule.Add(m_arBtnNumRule[3], 121,217);
		    m_picBack6Rule.Add(m_arBtnNumRule[4], 225,217);
		    
	    	for (i=0; i<6; i++){
	    		m_aEffRule [i] = new CUiEffect();
	    		uiRule.Add(m_aEffRule [i], 0, 0);
	    	}
	    	    	
	    }
	    
		void CreateGameData(){
        	super.CreateGameData();
        	int i;
 		    CGameMain.modeWin = 17;
 		    m_effSelect.m_isShow = false;
 		    for (i=0; i<9; i++)
 		    	aEffMove [i].m_isShow = false;
 		    
        	m_nSelect = -1;
 		    
 		    
			int lv = CGV.levelSelect;

			// The seed combines mode and level, e.g. mode 2, level 7 gives 20000007.
			cRand.SetRandSeed(CGV.modeSelect * 10000000 + lv);

			boolean isNeedReSetData = true;
			
        	while(isNeedReSetData){
        		isNeedReSetData = false;
        		
        		// Fixed-cell count: mode 0 below level 5 gives 5, mode 0 otherwise gives 4, modes
        		// 1..3 give 3, 2, 1, and higher modes give 0.
        		if(CGV.modeSelect==0 && lv<5)
        			m_nSave = 5;
        		else if(CGV.modeSelect < 4)
        			m_nSave = 4 - CGV.modeSelect;
        		else
        			m_nSave = 0;
        		
        		for(i=0; i<8; i++){
        			m_arBtnNum[i].SetBack(2);
        		}
        		
				// Reset to a known state: identity hint order, empty cells, digits 1..9 in order,
				// every tray digit enabled.
				for(i=0; i<9; i++){
					m_aHelp [i] = i;
					m_aBtnNum [i].SetNum(-1);
					m_aData [i] = i+1;
					m_aBtnNum[i].SetBack(0);
					m_aBtnNum[i].SetFlag(0);
				    m_aBtnDown [i].SetEnable(true);
				}			
				// Each step only swaps two entries, so m_aData stays a permutation of 1..9 and
				// m_aHelp a permutation of cells 0..8; Rand(9) is used as an index, so it must
				// stay in 0..8.
				for(i=0; i<9; i++){
					int n;
					n = cRand.Rand(9);
					if(i!=n){
						int t = m_aData[i]; 
						m_aData[i] = m_aData[n];
						m_aData[n] = t;
					}
					
					n = cRand.Rand(9);
					if(i!=n){
						int t = m_aHelp[i]; 
						m_aHelp[i] = m_aHelp[n];
						m_aHelp[n] = t;
					}					
				}
				// The first m_nSave entries of m_aHelp become fixed cells (back 1) showing their
				// answer, and their digits leave the tray; the remaining entries give the order in
				// which SetHelp reveals cells.
				for (i=0; i<m_nSave; i++){
					int n = m_aHelp[i];
					m_aBtnNum [n].SetBack(1);
					m_aBtnNum[n].SetFlag(2);
					m_aBtnNum [n].SetNum(m_aData [n]);
					m_aBtnDown [m_aData [n] - 1].SetEnable(false);
				}
				
				// row, column and diagonal sums of the 3x3 grid
				m_arData [0] = m_aData [0] + m_aData [1] + m_aData [2];
				m_arData [1] = m_aData [3] + m_aData [4] + m_aData [5];
				m_arData [2] = m_aData [6] + m_aData [7] + m_aData [8];
				m_arData [3] = m_aData [0] + m_aData [3] + m_aData [6];
				m_arData [4] = m_aData [1] + m_aData [4] + m_aData [7];
				m_arData [5] = m_aData [2] + m_aData [5] + m_aData [8];
				// Index 6 is the anti-diagonal 2-4-6 and index 7 the main diagonal 0-4-8, the same
				// cells OnMessage maps through lineCells.
				m_arData [6] = m_aData [2] + m_aData [4] + m_aData [6];
				m_arData [7] = m_aData [0] + m_aData [4] + m_aData [8];

				for(i=0; i<8; i++){
					m_arBtnNum[i].SetNum(m_arData [i]);
				}				
			}
			// Selects the first empty cell, scanning from cell 0.
			CheckSelect(0);
			UpdateData(false);

			// Integer division: with 2 fixed cells the limit is 7/2 = 3; in modes 4 and up, with
			// no fixed cells, it is 9/2-2 = 2.
			btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? (9 - m_nSave)/2 : (9 - m_nSave)/2 - 2,0);
			
			cntShowHelp = 0;
		}
	    
	    /**
	     * n must be -1 or a cell index 0..8; the flashing frame is drawn 5 px above and left of
	     * the cell.
	     */
	    public void SetSelect(int n){
	    	m_nSelect = n;
	    	if(n>=0){
	    		m_effSelect.SetFlash(1, 0, 800000000,m_bmpNumSelect, 400000.0f,
			    		m_aBtnNum[n].m_ptPos.x - 5,m_aBtnNum[n].m_ptPos.y - 5,
			    		m_aBtnNum[n].m_ptPos.x - 5,m_aBtnNum[n].m_ptPos.y - 5, 
			    		255,128,0,0, 1.0f,1.0f,1.0f,1.0f);
	    	}
	    	else{
	    		m_effSelect.m_isShow = false;
	    	}
	    }
	    
	    /**
	     * Modes: 0 flies a number from cell i to cell j, 1 from tray button i to cell j, 2 from
	     * cell i back to tray button j. num is the digit, so an empty cell (num < 1) skips the
	     * animation. A still-running move (state 200) is finished first so its effects and delayed
	     * buttons are not left pending.
	     */
	    public void MoveNum(int mode, int i, int j, int num){
	    	if(num-1>=0 && i>=0 && j>=0){
		    	if(m_flagMain == 200){
		    		ToNext100();
		    		m_flagMain = 100;
		    	}
		    	if(mode==0){
			    	// Each cell owns one move effect, so mode 0 and 2 use the source cell's effect
			    	// and mode 1 the target cell's.
			    	aEffMove[i].SetMoveUi(0, 0, 500, m_aBtnDown[num-1], 
			    			m_picBack9.m_ptPos.x + m_aBtnNum[i].m_ptPos.x,
			    			m_picBack9.m_ptPos.y + m_aBtnNum[i].m_ptPos.y,
			    			m_picBack9.m_ptPos.x + m_aBtnNum[j].m_ptPos.x,
			    			m_picBack9.m_ptPos.y + m_aBtnNum[j].m_ptPos.y);
			    	// The destination is enabled after 500 ms, the same length as the flight.
			    	m_aBtnNum[j].SetDelayEnable(true, 500);	    		
		    	}
		    	else if(mode==1){
			    	aEffMove[j].SetMoveUi(0, 0, 500, m_aBtnDown[i], 
			    			m_aBtnDown[i].m_ptPos.x,m_aBtnDown[i].m_ptPos.y,
			    			m_picBack9.m_ptPos.x + m_aBtnNum[j].m_ptPos.x,
			    			m_picBack9.m_ptPos.y + m_aBtnNum[j].m_ptPos.y);
			    	m_aBtnNum[j].SetDelayEnable(true, 500);	    		
		    	}
		    	else if(mode==2){
			    	aEffMove[i].SetMoveUi(0, 0, 500, m_aBtnDown[num-1], 
			    			m_picBack9.m_ptPos.x + m_aBtnNum[i].m_ptPos.x,
			    			m_picBack9.m_ptPos.y + m_aBtnNum[i].m_ptPos.y,
			    			m_aBtnDown[j].m_ptPos.x,
			    			m_aBtnDown[j].m_ptPos.y);
			    	m_aBtnDown[num-1].SetDelayEnable(true, 500);	    		
		    	}
	    	}
	    }
	    /**
	     * Applies a state requested through m_flagNext and restarts m_ctimeFlag with that state's
	     * duration, e.g. 500 ms for the move state 200.
	     */
	    public void UpdateFlag(){
	    	if(m_flagMain != m_flagNext){	
	    		m_flagMain = m_flagNext;
	    		switch(m_flagMain){
				case 1:
					m_timeFlag = 50;
					break;
				case 2:
					m_timeFlag = 500;
					break;
				case 100:
					m_timeFlag = 100;
					break;
				case 200:
					m_timeFlag = 500;
					break;
				case 9001:
					m_timeFlag = 100;
					break;
				case 10000:
					m_timeFlag = 100;
					CGameMain.m_flagNext = 9999;
					break;
				case 20000:
					CGameMain.m_flagNext = 19999;
					break;
				}
				m_ctimeFlag.Set(0, m_timeFlag);
	    	}
	    }
	    public void Timer(){
	    	int timeNow;
	    	int i;
	    	// Runs only once the current state is settled; when m_ctimeFlag reaches the duration,
	    	// state 1 moves to play (100) and state 200 ends the move animation.
	    	if(m_flagMain == m_flagNext){	
		    	timeNow = m_ctimeFlag.Get();
		    	if(timeNow==m_timeFlag){
		    		switch(m_flagMain){
		    		case 1:
						m_flagNext = 100;
		    			break;
		    		case 200:
		    			m_flagNext = 100;
			    		ToNext100();
		    			// A negative selection after CheckSelect means no empty cell is left; the
		    			// puzzle counts as solved when all eight sums match, even if digits sit in
		    			// different cells than m_aData.
		    			if(m_nSelect<0){
		    				for(i=0; i<8; i++)
		    					if(m_arData[i]!=m_arDataNow[i])
		    						break;
		    				if(i>=8)
			    				m_flagNext = 10000;
		    				else
		    					SetSelect(-1);
		    			}
		    			break;
		    		}
		    	}
	    	}
	    }
	    /**
	     * Cuts any move short: hides all flying effects, enables buttons still waiting on a
	     * delayed enable, and redraws the sums.
	     */
	    public void ToNext100(){
	    	int i;
	    	for(i=0; i<9; i++){
				aEffMove[i].m_isShow = false;
	    		if(m_aBtnNum[i].m_isDelayOn)
	    			m_aBtnNum[i].SetEnable(true);
			}
		    for (i=0; i<9; i++){
				if(m_aBtnDown [i].m_isDelayOn)
					m_aBtnDown [i].SetEnable(true);
		    }
		    UpdateData(false);
	    }
		
	    public void OnPaint(Point pt){
	    	// Re-applies the hint reveal if the help button's state diverged while cells were
	    	// being revealed.
	    	if(cntShowHelp > 0 && m_isShowHelp && m_isShowHelp != btnHelp.isShowHelp){
	    		SetHelp();
	    	}
	    	// With no reveal count, help instead reshuffles the free digits into random cells each
	    	// time ctimeHelp0 reaches its set time.
	    	if(m_isShowHelp && cntShowHelp == 0
	    	&& ctimeHelp0.Get() == ctimeHelp0.GetSetTime()){
	    		SetShowHelp0();
	    		UpdateData(false);
	    	}
	    	
	    	// Timer runs before UpdateFlag so a state it requests takes effect in the same frame.
	    	Timer();
	    	UpdateFlag();
	    	super.OnPaint(pt);
	    }
	    
	    /**
	     * Empty cells count as -1000, so any line holding one sums to at most -982 and falls below
	     * the -100 test, keeping a neutral back. With isMoveEffect, a cell whose delayed enable is
	     * pending is treated as empty so its number stays hidden until the flight lands, and state
	     * 200 starts the animation timer.
	     */
	    public void UpdateData(boolean isMoveEffect){
	    	int i;
	    	for (i=0; i<9; i++){
	    		if(isMoveEffect && m_aBtnNum [i].m_isDelayOn){
	    			aData[i] = -1000;
	    		}else{
	    			aData[i] = m_aBtnNum[i].m_num<0 ? -1000 : m_aBtnNum[i].m_num;
	    		}
	    		if(aData[i]<0)
	    			m_aBtnNum[i].m_isShow = false;
	    		else if(!isMoveEffect)
	    			m_aBtnNum[i].m_isShow = true;
	    	}
	    	m_arDataNow [0] = aData [0] + aData [1] + aData [2];
			m_arDataNow [1] = aData [3] + aData [4] + aData [5];
			m_arDataNow [2] = aData [6] + aData [7] + aData [8];
			m_arDataNow [3] = aData [0] + aData [3] + aData [6];
			m_arDataNow [4] = aData [1] + aData [4] + aData [7];
			m_arDataNow [5] = aData [2] + aData [5] + aData [8];
			m_arDataNow [6] = aData [2] + aData [4] + aData [6];
			m_arDataNow [7] = aData [0] + aData [4] + aData [8];
			
			for(i=0; i<8; i++){
				if(m_arDataNow[i] > -100){
					if(m_arDataNow[i] == m_arData[i]){
						m_arBtnNum[i].SetBack(3);
					}
					else{
						m_arBtnNum[i].SetBack(4);
					}
				}
				else{
					m_arBtnNum[i].SetBack(2);
				}
			}
			if(isMoveEffect)
				m_flagNext = 200;
	    }
	    
	    /**
	     * Turning help on saves every cell and returns each player-placed digit (back 0) to the
	     * tray before showing hints. Turning it off first re-enables the tray digits of hinted
	     * cells, then restores the saved numbers and disables their digits again, so the tray ends
	     * up matching the restored grid.
	     */
	    public void SetHelp(){
	    	int i;
	    	m_isShowHelp = btnHelp.isShowHelp;
	    	if(m_isShowHelp){
	    		for(i=0; i<9; i++){
					m_aDataSave[i] = m_aBtnNum[i].m_num;
	    			if(m_aBtnNum[i].m_idx == 0 && m_aDataSave[i] >0){
	    				m_aBtnNum[i].SetNum(-1);
	    				m_aBtnDown [m_aDataSave[i] - 1].SetEnable(true);
	    			}
				}
	    		m_nSelectSave = m_nSelect;
	    		SetSelect(-1);
	    		if(cntShowHelp==0){
	    			ctimeHelp0.Set(2, 500);
	    			SetShowHelp0();
	    		}
				else{
		    		for(i=0; i<cntShowHelp; i++){
						// Hints come from m_aHelp right after the fixed cells, so cntShowHelp=2
						// reveals m_aHelp[m_nSave] and m_aHelp[m_nSave+1].
						int n = m_aHelp[m_nSave + i];
    					m_aBtnNum[n].SetNum(m_aData[n]);
    					m_aBtnDown [m_aData[n] - 1].SetEnable(false);	    				
		    		}
				}
	    	}
	    	else{
				for(i=m_nSave; i<9; i++){
					int n = m_aHelp[i];
    				m_aBtnNum[n].SetNum(m_aData[n]);
    				m_aBtnDown [m_aData[n] - 1].SetEnable(true);	    				
				}
				
	    		for(i=0; i<9; i++){
	    			m_aBtnNum[i].SetNum(m_aDataSave[i]);
	    			if(m_aDataSave[i] >0){
	    				m_aBtnNum[i].SetNum(m_aDataSave[i]);
	    				m_aBtnDown [m_aDataSave[i] - 1].SetEnable(false);
	    			}

				}
	    		SetSelect(m_nSelectSave);
	    	}
	    	UpdateData(false);
	    }
	    
	    /**
	     * Clears every non-fixed cell, returning its digit to the tray. Then each shown tray digit
	     * is disabled and dropped into a random cell, retrying until the picked cell is empty.
	     */
	    public void SetShowHelp0(){
	    	int i;
	    	int n;
	    	for(i=0; i<9; i++){
	    		if(m_aBtnNum[i].m_idx == 0){
	    			if(m_aBtnNum[i].m_num>-1)
	    				m_aBtnDown[m_aBtnNum[i].m_num-1].SetEnable(true);
	    			m_aBtnNum[i].SetNum(-1);
	    		}
			}
			for(i=0; i<9; i++){
				if(m_aBtnDown[i].m_isShow){
    				m_aBtnDown[i].SetEnable(false);
    				do {
    					n = CGV.RandMath(9);
    				}while(m_aBtnNum[n].m_num>-1);
    				m_aBtnNum[n].SetNum(i+1);
				}
			}
	    }


	    public void OnMessage (Point pt, int message, int param1, int param2) {
	    	// Input is ignored until the game has entered a positive state.
	    	if(m_flagMain <= 0)
	    		return;
	    	super.OnMessage(pt, message, param1, param2);	    	
	    	
	    	// A help-button change takes priority and consumes the event, except in the solved
	    	// state 10000.
	    	if(m_isShowHelp != btnHelp.isShowHelp && m_flagMain !=10000){
				if(btnHelp.isShowHelp)
					cntShowHelp = btnHelp.m_nowHelp;
				else
					cntShowHelp = 0;
				SetHelp();
	    		return;
			}
	    	
	    	
	    	
			int i;
			int j;
		    // Hit tests run in order (grid cells, then sum buttons, then tray) and each hit
		    // returns early, so one press acts on one target.
		    if (message == 2) {
		    	if( m_flagMain == 100 || m_flagMain == 200){
			    	for (i=0; i<9; i++){
			    		if(CGV.IsMouseDown(m_aBtnNum[i])){
			    			if(m_aBtnNum[i].m_num>0){
				    			// With a selection, the clicked number moves into the selected
				    			// cell and the emptied source becomes the selection; without one,
				    			// the number goes back to its tray button, index num-1.
				    			if(m_nSelect>=0){
				    				MoveNum(0, i, m_nSelect, m_aBtnNum[i].m_num);
						    		m_aBtnNum [m_nSelect].SetNum(m_aBtnNum [i].m_num);
									m_aBtnNum [i].SetNum(-1);						    		
						    		UpdateData(true);
				    				SetSelect(i);
				    			}
				    			else{
				    				MoveNum(2, i, m_aBtnNum[i].m_num - 1, m_aBtnNum[i].m_num);
									m_aBtnNum [i].SetNum(-1);						    		
						    		UpdateData(true);
				    				SetSelect(i);
				    			}
			    			}
			    			else{
			    				SetSelect(i);
			    			}
			    			break;
			    		}
			    	}
			    	if(i < 9)
			    		return;
			    	
			    	// Clicking a sum button clears its line, returning each player-placed number
			    	// (back 0) to the tray; fixed cells stay.
			    	for (i=0; i<8; i++){
			    		if(CGV.IsMouseDown(m_arBtnNum[i])){
			    			switch(i){
			    			case 0:
			    				lineCells[0] = 0;
			    				lineCells[1] = 1;
			    				lineCells[2] = 2;
			    				break;
			    			case 1:
			    				lineCells[0] = 3;
			    				lineCells[1] = 4;
			    				lineCells[2] = 5;
			    				break;
			    			case 2:
			    				lineCells[0] = 6;
			    				lineCells[1] = 7;
			    				lineCells[2] = 8;
			    				break;
			    			case 3:
			    				lineCells[0] = 0;
			    				lineCells[1] = 3;
			    				lineCells[2] = 6;
			    				break;
			    			case 4:
			    				lineCells[0] = 1;
			    				lineCells[1] = 4;
			    				lineCells[2] = 7;
			    				break;
			    			case 5:
			    				lineCells[0] = 2;
			    				lineCells[1] = 5;
			    				lineCells[2] = 8;
			    				break;
			    			case 6:
			    				lineCells[0] = 6;
			    				lineCells[1] = 4;
			    				lineCells[2] = 2;
			    				break;
			    			case 7:
			    				lineCells[0] = 0;
			    				lineCells[1] = 4;
			    				lineCells[2] = 8;
			    				break;
			    			}
			    			for(j=0; j<3; j++){
			    				if(m_aBtnNum[lineCells[j]].m_num>0 && m_aBtnNum [lineCells[j]].m_idx==0){
				    				MoveNum(2, lineCells[j], m_aBtnNum[lineCells[j]].m_num - 1, 
				    						m_aBtnNum[lineCells[j]].m_num);
									m_aBtnNum [lineCells[j]].SetNum(-1);						    		
			    				}
			    			}
				    		UpdateData(true);
			    			break;
			    		}
			    	}
			    	// Runs whether or not a sum button was hit, moving the selection to the first
			    	// empty cell at or after the current one.
			    	CheckSelect(m_nSelect);
			    	if(i < 8)
			    		return;
			    	
			    	for (i=0; i<9; i++){
			    		// A tray digit is placed only when a cell is selected; the tray button is
			    		// then disabled so each digit is used at most once.
			    		if(m_nSelect>=0 && CGV.IsMouseDown(m_aBtnDown[i])){
			    			MoveNum(1, i, m_nSelect,i+1);
			    			m_aBtnNum [m_nSelect].SetNum(i+1);
			    			m_aBtnDown [i].SetEnable (false);
				    		UpdateData(true);
			    			break;
			    		}
			    	}
			    	if(i >= 9)
			    		return;
			    	// The just-filled cell is no longer empty, so the scan moves the selection on
			    	// to the next empty cell.
			    	CheckSelect(m_nSelect);
			    	
		    	}
		    }
		    if (CGV.IsMouseUp(btnRe)) {
		    	for(i=0; i<8; i++){
			    	m_arBtnNum[i].SetBack(2);
				}

			    // Entries from m_nSave on are exactly the non-fixed cells, so this returns every
			    // placed digit to the tray and leaves fixed cells alone.
			    for(i=m_nSave; i<9; i++){
			    	int n = m_aHelp[i];
		    		if(m_aBtnNum[n].m_num>0){
		    			MoveNum(2, n, m_aBtnNum[n].m_num - 1, m_aBtnNum[n].m_num);
						m_aBtnNum [n].SetNum(-1);
		    		}
			    }
		    	CheckSelect(0);
		    	UpdateData(true);
		    	return;
		    }
	    	 
	    }
	    
	    /**
	     * Scans cyclically from idx, e.g. idx=7 checks cells 7, 8, 0, 1 … and selects the first
	     * empty one; with no empty cell the selection stays -1, and a negative idx starts at 0.
	     */
	    public void CheckSelect(int idx){
	    	if(idx < 0)
	    		idx = 0;
    		SetSelect(-1);
	    	for(int i=0; i<9; i++){
	    		if(m_aBtnNum[(i + idx)%9].m_num<0){
	    			SetSelect((i + idx)%9);
	    			break;
	    		}
	    	}
	    }
	    
    void CreateRuleData(){
	    	super.CreateRuleData();
	    	int i;
	    	for (i=0; i<6; i++){
	    		m_aEffRule [i].m_isShow = false;
	    	}
			// Fixed example grid 2 3 5 / 6 1 4, giving row sums 10 and 11 and column sums 8, 4 and
			// 9.
			aDataRule [0] = 2;
			aDataRule [1] = 3;
			aDataRule [2] = 5;
			aDataRule [3] = 6;
			aDataRule [4] = 1;
			aDataRule [5] = 4;
			arDataRule [0] = aDataRule [0] + aDataRule [1] + aDataRule [2];
			arDataRule [1] = aDataRule [3] + aDataRule [4] + aDataRule [5];
			arDataRule [2] = aDataRule [0] + aDataRule [3];
			arDataRule [3] = aDataRule [1] + aDataRule [4];
			arDataRule [4] = aDataRule [2] + aDataRule [5];
			for(i=0; i<5; i++){
				m_arBtnNumRule[i].SetNum(arDataRule[i]);
			}	
	    	// Only cell 4 (value 1) stays fixed; the others are cleared to -1 for the demo to
	    	// fill.
	    	for(i=0; i<6; i++){
	    		m_aBtnNumRule[i].SetNum(aDataRule[i]);
				if(i == 4)
					m_aBtnNumRule [i].SetBack(1);
				else{
					m_aBtnNumRule [i].SetBack(0);
					aDataRule[i] = -1;
				}	    		
	    	}
	    	UpdateDataRule ();
	    	// Demo script of (value, cell) pairs filling cells 0, 1, 2, 3 and 5 in turn.
	    	aaPaintRuleData [0][0] = 2;
	    	aaPaintRuleData [0][1] = 0;
	    	aaPaintRuleData [1][0] = 3;
	    	aaPaintRuleData [1][1] = 1;
	    	aaPaintRuleData [2][0] = 5;
	    	aaPaintRuleData [2][1] = 2;
	    	aaPaintRuleData [3][0] = 6;
	    	aaPaintRuleData [3][1] = 3;
	    	aaPaintRuleData [4][0] = 4;
	    	aaPaintRuleData [4][1] = 5;
	    	cntPaintRule = 5;
	    	flagPaintRule = -1;
	    	ctimePaintRule.Set(0, 2000);	    	
	    }
	    /**
	     * flagPaintRule steps through the script: 0..cntPaintRule-1 plus 1000 means a cell is in
	     * flight, and on the next timer expiry the 1000 is stripped and the value committed. 100
	     * is a pause, 200 the flight back out, and -1 restarts the loop.
	     */
	    void PaintRule(Point pt){
	    	uiRule.OnPaintPre();
	    	Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y - 60);
	    	if(ctimePaintRule.Get() == ctimePaintRule.GetSetTime()){
	    		int i,j;
	    		
	    		if(flagPaintRule>=1000){
	        		flagPaintRule %= 1000;
	        		i = aaPaintRuleData[flagPaintRule][0];
	    			j = aaPaintRuleData[flagPaintRule][1];
	        		aDataRule[j] = i;
	    			UpdateDataRule ();
	    			// Flashes the sum each cell completes: cell 1 with fixed cell 4 finishes
	    			// column sum 3, cell 2 finishes row 0, cell 3 finishes column sum 2 (cells 0
	    			// and 3), and cell 5 finishes row 1 and column sum 4.
	    			switch(j){
	    			case 1:
				    	m_arBtnNumRule[3].m_effFlash.SetMove2(0,0,500, m_aBmpNumBack[2], 
				    			0,0,0,0,255,0,0,0,1f,1f,1f,1f);
	    				break;
	    			case 2:
				    	m_arBtnNumRule[0].m_effFlash.SetMove2(0,0,500, m_aBmpNumBack[2], 
				    			0,0,0,0,255,0,0,0,1f,1f,1f,1f);
	    				break;
	    			case 3:
				    	m_arBtnNumRule[2].m_effFlash.SetMove2(0,0,500, m_aBmpNumBack[2], 
				    			0,0,0,0,255,0,0,0,1f,1f,1f,1f);
	    				break;
	    			case 5:
					    m_arBtnNumRule[1].m_effFlash.SetMove2(0,0,500, m_aBmpNumBack[2], 
				    			0,0,0,0,255,0,0,0,1f,1f,1f,1f);
				    	m_arBtnNumRule[4].m_effFlash.SetMove2(0,0,500, m_aBmpNumBack[2], 
				    			0,0,0,0,255,0,0,0,1f,1f,1f,1f);
	    				break;
	    			default:
	    				break;
	    			}
	        		ctimePaintRule.Set(0, 500);
	    		}
	        	else if(flagPaintRule<cntPaintRule-1){
	        		flagPaintRule++;
	        		i = aaPaintRuleData[flagPaintRule][0];
	    			j = aaPaintRuleData[flagPaintRule][1];
	    			// Each demo cell flies in from the point (200, CGV.hCM + 720) to its slot.
	    			m_aEffRule[j].SetMoveUi(0,0,500, m_aBtnNumRule[j], 
	    					200,CGV.hCM + 720,
	    					m_picBack6Rule.m_ptPos.x + m_aBtnNumRule[j].m_ptPos.x,
	    					m_picBack6Rule.m_ptPos.y + m_aBtnNumRule[j].m_ptPos.y);
	    			ctimePaintRule.Set(0, 500);
	    			flagPaintRule += 1000;
	        	}
	        	else if(flagPaintRule<100){
	        		flagPaintRule = 100;
		    		ctimePaintRule.Set(0, 1500);
	        	}
	        	else if(flagPaintRule<200){
	        		
	        		// Flashes all five sums, sends every scripted cell back to the launch point
	        		// and clears its value so the loop can replay.
	        		for (int n=0; n<5; n++){
	        			m_arBtnNumRule[n].m_effFlash.SetMove2(0,0,1000, m_aBmpNumBack[2],
				    			0,0,0,0,0,255,0,0,1f,1f,1f,1f);
	        			i = aaPaintRuleData[n][0];
		    			j = aaPaintRuleData[n][1];
		    			m_aBtnNumRule[j].m_isShow = false;
		    			m_aEffRule[j].SetMoveUi(0,0,1000, m_aBtnNumRule[j], 
		    					m_picBack6Rule.m_ptPos.x + m_aBtnNumRule[j].m_ptPos.x,
		    					m_picBack6Rule.m_ptPos.y + m_aBtnNumRule[j].m_ptPos.y,
		    					200,CGV.hCM + 720);
		    			aDataRule[j] = -1;
	        		}
	        		flagPaintRule = 200;
		    		ctimePaintRule.Set(0, 1000);
	        	}
	        	else if(flagPaintRule<300){
	    			UpdateDataRule ();
	        		flagPaintRule = -1;
		    		ctimePaintRule.Set(0, 1000);
	        	}
	    	}
	    	
	    	uiRule.OnPaint(ptShow);
	    }

	    /**
	     * Cells with a value are enabled, and each sum turns to back 3 only when it equals the
	     * target stored on its button by CreateRuleData, e.g. row 0 reaches 10 once 2, 3 and 5 are
	     * in place.
	     */
	    void UpdateDataRule(){
	    	int i;
			for(i=0; i<6; i++){
				if(aDataRule[i]>0)
					m_aBtnNumRule[i].SetEnable(true);
				else
					m_aBtnNumRule[i].SetEnable(false);
			}
	    	arDataRule [0] = aDataRule [0] + aDataRule [1] + aDataRule [2];
	    	arDataRule [1] = aDataRule [3] + aDataRule [4] + aDataRule [5];
	    	arDataRule [2] = aDataRule [0] + aDataRule [3];
	    	arDataRule [3] = aDataRule [1] + aDataRule [4];
	    	arDataRule [4] = aDataRule [2] + aDataRule [5];
			for(i=0; i<5; i++){
				if(arDataRule[i] == m_arBtnNumRule[i].m_num)
					m_arBtnNumRule[i].SetBack(3);
				else
					m_arBtnNumRule[i].SetBack(2);
			}
	    }

		/**
		 * Grid cell, tray digit or sum button. m_idx records the last SetBack index and is how the
		 * game tells fixed cells (1) from player cells (0).
		 */
		class CUiNumButton extends CUiButton{
			int m_idx;
			int m_num;
			CUiTextFrame m_txtNum = null;
			CUiText m_txtNums = null;
			CUiEffect m_effFlash = null;
			
			/**
			 * Cells and tray digits get an outlined number; sum buttons get plain text and a
			 * hidden flash effect shown by SetBack(4).
			 */
			public CUiNumButton(boolean isNeedFrame){
				super(R.drawable.g002_000, R.drawable.g002_000, R.drawable.g002_000, false, false);
				if(isNeedFrame){
					m_txtNum = new CUiTextFrame(60, 0xffffffff, 0xff000000, 5, 1);
			    	Add(m_txtNum,40,62);
				}
				else{
					m_effFlash = new CUiEffect();
					m_effFlash.SetFlash(1, 0, 800000000,m_aBmpNumBack[4], 400000.0f,
				    		0,0,0,0, 
				    		128,255,0,0,1f,1f,1f,1f);
					m_effFlash.m_isShow = false;
					Add(m_effFlash,0,0);
					m_txtNums = new CUiText(40, 0xff000000, 1);
			    	Add(m_txtNums,30,45);
				}
			}
			
			/**
			 * A negative number shows as blank text; the game uses -1 for an empty cell.
			 */
			public void SetNum(int num){
				m_num = num;
				if(m_txtNum != null){
					m_txtNum.SetText(m_num<0 ? "" : String.format("%d",m_num));					
				}
				else{
					m_txtNums.SetText(m_num<0 ? "" : String.format("%d",m_num));
				}
			}
			/**
			 * Replaces the button's three state bitmaps with the chosen background; index 4 shows
			 * bitmap 2 and turns the flash on.
			 */
			public void SetBack(int idx){
				int i;
				m_idx = idx;
				for(i=0; i<3; i++)
					m_aBmp[i] = m_aBmpNumBack[idx];
				if(m_effFlash != null){
					if(idx == 4){
						for(i=0; i<3; i++)
							m_aBmp[i] = m_aBmpNumBack[2];
						m_effFlash.m_isShow = true;
					}else{
						m_effFlash.m_isShow = false;
					}
				}
			}
		}
		
	    int cntPaintRule;
	    Bitmap m_bmpNumSelect = ImageHW.GetBmp(R.drawable.num_back_frame);

	    /**
	     * Solution grid: a permutation of 1..9 by cell index.
	     */
	    int	   [] m_aData = new int [9];
	    /**
	     * Target sums in the row, column, diagonal order shared by m_arDataNow and m_arBtnNum.
	     */
	    int	   [] m_arData = new int [8];
	    
	    CUiPic		      m_picBack9 = new CUiPic (R.drawable.g030_100);
	    CUiNumButton 		[] m_aBtnNum = new CUiNumButton [9];
	    CUiNumButton 		[] m_aBtnDown = new CUiNumButton [9];
	    CUiNumButton [] m_arBtnNum = new CUiNumButton [8];

	    
	    CUiEffect			m_effSelect = new CUiEffect ();
	    CUiEffect		[] aEffMove = new CUiEffect [9];
	    
	    int		   			m_nSelect = -1;
	    
	    RandHW cRand = new RandHW();

        int     m_spaceBtnBox = 0;
        
        /**
         * Cell order for fixed cells (first m_nSave) followed by hint order, shuffled in
         * CreateGameData.
         */
        int []				m_aHelp = {0,1,2,3,4,5,6,7,8};
        int					m_nSave = 0;
        /**
         * Cell numbers and selection saved while help is shown and restored when it closes.
         */
        int []				m_aDataSave = new int [9];
        int					m_nSelectSave = 0;
        
        int [] m_arDataNow = new int [8];
        /**
         * Working copy for UpdateData, with -1000 marking empty cells.
         */
        int	   [] aData = new int [9];

        
        CTimeHW	ctimeHelp0 = new CTimeHW ();
        boolean	m_isShowHelp	= false;
        /**
         * Number of cells revealed by help; 0 selects the timed reshuffle mode instead.
         */
        int		cntShowHelp     = 0;
        

        int [] lineCells = new int [3];
        
        
        int						 [] aDataRule = new int [6];
	    int	   [] arDataRule = new int [5];
	    CUiPic		      m_picBack6Rule = new CUiPic (R.drawable.g030_101);
	    CUiNumButton 		[] m_aBtnNumRule = new CUiNumButton [6];
	    CUiNumButton [] m_arBtnNumRule = new CUiNumButton [5];
	    CUiEffect			[] m_aEffRule = new CUiEffect [6];

	    int							[][] aaPaintRuleData = new int [6][2];


}
