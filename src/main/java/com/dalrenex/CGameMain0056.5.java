package com.dalrenex;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;

import android.graphics.Bitmap;
import android.graphics.Point;

//石头迷
public class CGameMain0056 extends CGameMainBase {

	int m_spaceGem = 60;	
	Bitmap aBmpGem[] = new Bitmap[37];
	Bitmap aBmpBoard[] = new Bitmap[4];
	Bitmap aBmpIce[] = new Bitmap[2];
	
	CGameData014 m_cData;
	
	CUiEffect m_aaaEffGem[][][];
	
	int m_nowMove;
	int m_aaaData[][][];
	Point ptHoleLT;
	int m_flagParam;
	int m_flagDisGem;
	Point m_ptGemMove;
	Point m_ptGemMoveDst;
	Point m_ptTouchSpace;
	Point m_ptMessageSrc;
	Point m_ptMessageSave;

	public void UpdateMoves()
	{
		// The remaining moves pick the colour. For example, 30 allowed with 27 made leaves 3,
		// shown red; 20 or more is cyan.
		int moves = m_cData.cntMoveFinal-m_nowMove;
		if (moves<5){
			txtMove.SetColor(0xffff0000);
		}else if (moves<10){
			txtMove.SetColor(0xffffff00);
		}else if (moves<20){
			txtMove.SetColor(0xff00ff00);			
		}else{
			txtMove.SetColor(0xff00ffff);
		}
		txtMove.SetText(String.format("%d", moves));
	}
	public void CheckFinish()
	{
		// Finishing is checked first, so clearing the board on the last allowed move gives 10000,
		// not 20000.
		if (m_cData.IsFinish()){
			m_flagNext = 10000;
			return;
		}
		if (m_nowMove>=m_cData.cntMoveFinal){
			m_flagNext = 20000;
			return;
		}
	}	

    @Override
    void FailToGame()
    {
    	super.FailToGame();
    	// Steps back one saved move, never below 0.
    	LoadData(m_nowMove>0?m_nowMove-1:0);
    }
    public void UpdateDataR()
  	{
  	}
	
	int flagPaintRuleNext;

	@Override
	void CreateRuleData()
	{
		super.CreateRuleData();
		
		// A fixed seed makes the rule demo board the same every time.
		m_cDataR.SetRandSeed(1383543);
		m_cDataR.GetData(MXR, MYR, 7, 4, 2, 2);
		for (int y=0; y<m_cDataR.hFinal; y++){
	        for (int x=0; x<m_cDataR.wFinal; x++){
	            // The board and ice layers are cleared, so the demo shows gems only.
	            m_cDataR.aaaData[y][x][0] = -1;
	            m_cDataR.aaaData[y][x][2] = -1;
	            m_aaaDataR[y][x][0] = m_cDataR.aaaData[y][x][0];
	            m_aaaDataR[y][x][1] = m_cDataR.aaaData[y][x][1];
	            m_aaaDataR[y][x][2] = m_cDataR.aaaData[y][x][2];
	        }
	    }
		
		for (int i=0; i<10; i++){
			m_aEffGemGrowR[i].m_isShow = false;
		}
		
		int ts = 10;
		// Ten time units per row, e.g. 7 rows give 70.
		m_timeFlagR = m_cDataR.hFinal*(1)*ts;
		for (int y=0; y<MYR; y++){
			for (int x=0; x<MXR; x++){
				m_aaEffGemNewR[y][x].m_isShow = false;
				m_aaEffGemDisAllR[y][x].m_isShow = false;
		
				m_aaaEffGem2R[y][x][1].m_isShow = false;
				if (x<m_cDataR.wFinal && y<m_cDataR.hFinal && m_aaaDataR[y][x][1]>=0){
					m_aaPicHoleR[y][x].m_isShow = true;
				}else{
					m_aaPicHoleR[y][x].m_isShow = false;
				}
				if (x<m_cDataR.wFinal && y<m_cDataR.hFinal && m_aaaDataR[y][x][0]>=0){
					m_aaaEffGemR[y][x][0].SetMove2(2, 0, m_timeFlagR, aBmpBoard[m_aaaDataR[y][x][0]], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
				}else{
					m_aaaEffGemR[y][x][0].m_isShow = false;
				}				
				if (x<m_cDataR.wFinal && y<m_cDataR.hFinal && m_aaaDataR[y][x][1]>=0){
					m_aaaEffGemR[y][x][1].SetMove1(1, 0, m_timeFlag, GetGemBmpR(x, y), 0, 0, 0, 0);
				}else{
					m_aaaEffGemR[y][x][1].m_isShow = false;
				}				
				if (x<m_cDataR.wFinal && y<m_cDataR.hFinal && m_aaaDataR[y][x][2]>=0){
					m_aaaEffGemR[y][x][2].SetMove2(2, 0, m_timeFlagR, aBmpIce[m_aaaDataR[y][x][2]], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
				}else{
					m_aaaEffGemR[y][x][2].m_isShow = false;
				}											
			}					
		}	
		m_ptGemMoveR.set(-1, -1);
		m_ptGemMoveDstR.set(-1, -1);
	    flagPaintRule = 0;
	    flagPaintRuleNext = 1;
	    ctimePaintRule.Set(0, 2000); //互动说明 时间2000
	}

	//gem bitmap for a value of the rule board; special gems (type 6 and up) share one bitmap
	public Bitmap GetGemBmpR(int v)
	{
		if (v<0){
			return null;
		}
		// For example, 16 and 26 both give aBmpGem[6].
		if (v%10>=6){
			return aBmpGem[6];
		}
		// For v>=0 this index equals v, e.g. 23 gives aBmpGem[23], so values must stay below 37.
		return aBmpGem[v%10 + v/10*10];
	}
	public Bitmap GetGemBmpR(int x, int y)
	{
		return GetGemBmpR(m_aaaDataR[y][x][1]);
	}

	CGameData014 m_cDataR;
	int MXR;
	int MYR;
  	CUiPic m_aaPicHoleR[][];		
	CUiEffect m_aaaEffGemR[][][];
	int m_timeFlagR;
  	CUiEffect m_aaaEffGem2R[][][];
	CUiEffect m_aaEffGemDisAllR[][];
	CUiEffect m_aaEffGemNewR[][];
	CUiEffect m_aEffGemGrowR[];  
  	int m_aaaDataR[][][];
  	Point m_ptGemMoveR;
  	Point m_ptGemMoveDstR;	
	public void Timer(){
		// A step fires only once the state has settled (main equals next) and the flag timer has
		// reached m_timeFlag.
		if (m_flagMain==m_flagNext){
			int timeNow = m_ctimeFlag.Get();
			if (timeNow==m_timeFlag){
				switch (m_flagMain){
					case 1:
						m_flagNext = 200;
						break;
					case 130:
						m_flagNext = 200;
						break;
					case 150: 
						m_flagNext = 100;
						break;
					case 170: 
						m_flagNext = 200;
						break;
					case 200:
						// The move points are cleared after this check, so a later pass from 400
						// back into 200 hands -1 coordinates to CheckGemNormal.
						int cnt = m_cData.CheckGemNormal(m_ptGemMove.x, m_ptGemMove.y, m_ptGemMoveDst.x, m_ptGemMoveDst.y);
						m_ptGemMove.set(-1, -1);
						m_ptGemMoveDst.set(-1, -1);
						if (cnt>0){
							m_flagDisGem = 0;
							m_flagNext = 300;
						}else{
							// Saving only once nothing more matches means each saved state is a
							// settled board.
							SaveData();
							m_flagNext = 100;
						}
						break;
					case 300:
						if (m_flagDisGem<m_cData.numDisEffSet+1){
							// Dropping m_flagMain to 299 while m_flagNext stays 300 makes state
							// 300 start again on the next update. So one pass runs per dissolve
							// effect set: with numDisEffSet 2 there are three passes before 400.
							m_flagMain = 299;
							m_flagNext = 300;
						}else{
							m_flagNext = 400;
						}
						break;
					case 400:
						if (m_cData.IsFinish()){
							m_flagNext = 10000;
						}else{
							m_flagNext = 200;
						}
						break;
					case 10000: 
						m_flagNext = 10001;
						break;
					case 20000: 
						m_flagNext = 20001;
						break;
				}
			}
		}
	}
    @Override
    public void OnPaint(Point ptOffsetLT) {
	  Timer();
	  UpdateFlag();
      super.OnPaint(ptOffsetLT);
      if (m_ptGemMove.x>=0 && m_flagMain==100){
    	  ptShow.set(ptOffsetLT.x+m_ptPos.x+ptHoleLT.x+m_ptGemMove.x*m_spaceGem, ptOffsetLT.y+m_ptPos.y+ptHoleLT.y+m_ptGemMove.y*m_spaceGem);
    	  if (m_ptGemMoveDst.x>=0 && (m_ptGemMove.x!=m_ptGemMoveDst.x || m_ptGemMove.y!=m_ptGemMoveDst.y) ){
    		  // When neither gem is type 6 and at least one is below 10, the target gem slides
    		  // against the drag as a live preview. Otherwise it stays in its own cell and only
    		  // the dragged gem moves.
    		  if (((m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1]<10 && m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1]!=6) || (m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]<10 && m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]!=6)) && m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]!=6 && m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1]!=6) {
    			  if (m_ptGemMove.x!=m_ptGemMoveDst.x){
    				  if (m_ptGemMove.x<m_ptGemMoveDst.x){
    	    			  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x+m_spaceGem-(m_ptMessageSave.x-m_ptMessageSrc.x), ptShow.y, null);  
    				  } else{
    	    			  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x-m_spaceGem-(m_ptMessageSave.x-m_ptMessageSrc.x), ptShow.y, null);  
    				  }
    	    		  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x + m_ptMessageSave.x-m_ptMessageSrc.x, ptShow.y, null);
    			  }else{
    	    		  if (m_ptGemMove.y<m_ptGemMoveDst.y){
    	    			  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x, ptShow.y+m_spaceGem-(m_ptMessageSave.y-m_ptMessageSrc.y), null);  
    	    		  }else{
    	    			  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x, ptShow.y-m_spaceGem-(m_ptMessageSave.y-m_ptMessageSrc.y), null);  
    	    		  }
    	    		  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x, ptShow.y + m_ptMessageSave.y-m_ptMessageSrc.y, null);
    			  }
    		  }else{
    			  if (m_ptGemMove.x!=m_ptGemMoveDst.x){
    				  if (m_ptGemMove.x<m_ptGemMoveDst.x){
    	    			  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x+m_spaceGem, ptShow.y, null);  
    				  }else{
       	    			  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x-m_spaceGem, ptShow.y, null);  				  
    				  }
    	    		  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x + m_ptMessageSave.x-m_ptMessageSrc.x, ptShow.y, null);
    			  }else{
    	    		  if (m_ptGemMove.y<m_ptGemMoveDst.y){
    	    			  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x, ptShow.y+m_spaceGem, null);  
    	    		  }else{
    	    			  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x, ptShow.y-m_spaceGem, null);  
    	    		  }
    	    		  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x, ptShow.y + m_ptMessageSave.y-m_ptMessageSrc.y, null);
    			  }
    		  }
    	  }else{
        	  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x, ptShow.y, null); 
    	  }
      }
	}
	Point ptShow;
	@Override
	public void OnMessage(Point ptOffsetLT, int flagMsgParam, int idBtn, int idBtnOld){
		if (m_flagMain>0){ 
		  super.OnMessage(ptOffsetLT, flagMsgParam, idBtn, idBtnOld);
		  // Only non-negative offsets update the last touch point that drag distances are measured
		  // from.
		  if (ptOffsetLT.x>=0)
			  m_ptMessageSave.set(ptOffsetLT.x, ptOffsetLT.y);
		  
		  if (CGV.IsMouseUp(btnPre)){	
			  // Same one-step undo as FailToGame, clamped at 0.
			  LoadData(m_nowMove>0?m_nowMove-1:0);  
			  return;
		  }
		  if (flagMsgParam==-1){
			  // On -1, any hidden target and dragged gem are shown again. Setting main to -1 with
			  // next 100 makes state 100 start afresh.
			  if (m_ptGemMoveDst.x>=0 && m_flagMain==100){
				  m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1].m_isShow = true;
				  m_ptGemMoveDst.set(-1, -1);  
			  }
			  if (m_ptGemMove.x>=0 && m_flagMain==100){
				  m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].m_isShow = true;
				  m_ptGemMove.set(-1, -1);  
			  	  m_flagMain = -1;
			  	  m_flagNext = 100;
			  }
		  }    	
	      // Input is taken only in state 100 and while moves remain.
	      if (m_flagMain==100 && m_nowMove<m_cData.cntMoveFinal){	
		      if (flagMsgParam==2){
		    	  //first look for a gem under the touch point, then retry with a doubled hit area
				  for (int y=0; y<m_cData.hFinal; y++){
					  for (int x=0; x<m_cData.wFinal; x++){
						  // Only cells with a gem and no ice can be picked. The break leaves only
						  // the inner loop; the check after it ends the search.
						  if (m_aaaData[y][x][1]>=0 && m_aaaData[y][x][2]<0 && CGV.IsInRect2(ptOffsetLT.x, ptOffsetLT.y, ptHoleLT.x+m_spaceGem*x, ptHoleLT.y+m_spaceGem*y, m_spaceGem, m_spaceGem) ){
							  m_ptGemMove.set(x, y);
							  m_ptGemMoveDst.set(-1, -1);
							  m_ptTouchSpace.set(ptOffsetLT.x - ptHoleLT.x + m_spaceGem*x, ptHoleLT.y + m_spaceGem*y);
							  m_ptMessageSrc.set(m_ptMessageSave.x, m_ptMessageSave.y);
			                  m_aaaEffGem[y][x][1].m_isShow = false;
	    					  break;
						  }
					  }					
					  if (m_ptGemMove.x>=0){
						  return;
					  }
				  }
				  for (int y=0; y<m_cData.hFinal; y++){
					  for (int x=0; x<m_cData.wFinal; x++){
						  // The second pass widens each cell by half a cell on every side, so a
						  // touch between cells still picks a gem; the first match in row order
						  // wins.
						  if (m_aaaData[y][x][1]>=0 && m_aaaData[y][x][2]<0 && CGV.IsInRect2(ptOffsetLT.x, ptOffsetLT.y, ptHoleLT.x+m_spaceGem*x - m_spaceGem/2, ptHoleLT.y+m_spaceGem*y - m_spaceGem/2, m_spaceGem*2, m_spaceGem*2) ){
							  m_ptGemMove.set(x, y);
							  m_ptGemMoveDst.set(-1, -1);
							  m_ptTouchSpace.set(ptOffsetLT.x - ptHoleLT.x + m_spaceGem*x, ptHoleLT.y + m_spaceGem*y);
							  m_ptMessageSrc.set(m_ptMessageSave.x, m_ptMessageSave.y);
			                  m_aaaEffGem[y][x][1].m_isShow = false;
	    					  break;
						  }
					  }					
					  if (m_ptGemMove.x>=0){
						  return;
					  }
				  }
		      }else if (flagMsgParam==1 && m_ptGemMove.x>=0){
		    	  int xMove = m_ptMessageSave.x-m_ptMessageSrc.x;
		    	  int yMove = m_ptMessageSave.y-m_ptMessageSrc.y;
		    	  // A neighbour that is empty or iced blocks the drag that way, so its offset is
		    	  // zeroed before the dominant axis is picked.
		    	  if (xMove<0 && m_ptGemMove.x>0 && (m_aaaData[m_ptGemMove.y][m_ptGemMove.x-1][1]<0 || m_aaaData[m_ptGemMove.y][m_ptGemMove.x-1][2]>=0)){
		    		  xMove = 0;
		    	  }else if(xMove>0 && m_ptGemMove.x+1<m_cData.wFinal && (m_aaaData[m_ptGemMove.y][m_ptGemMove.x+1][1]<0 || m_aaaData[m_ptGemMove.y][m_ptGemMove.x+1][2]>=0)){
		    		  xMove = 0;
		    	  }
		    	  if (yMove<0 && m_ptGemMove.y>0 && (m_aaaData[m_ptGemMove.y-1][m_ptGemMove.x][1]<0 || m_aaaData[m_ptGemMove.y-1][m_ptGemMove.x][2]>=0)){
		    		  yMove = 0;
		    	  }else if(yMove>0 && m_ptGemMove.y+1<m_cData.hFinal && (m_aaaData[m_ptGemMove.y+1][m_ptGemMove.x][1]<0 || m_aaaData[m_ptGemMove.y+1][m_ptGemMove.x][2]>=0)){
		    		  yMove = 0;
		    	  }
		    	  int adsX = 0;
		    	  int adsY = 0;
				  if (xMove==0 && yMove==0){
			    	  adsX = m_ptGemMove.x;
			    	  adsY = m_ptGemMove.y;			   			  
				  }else if (Math.abs(xMove)>Math.abs(yMove)){
					  if (xMove<0){
				    	  adsX = m_ptGemMove.x-1>=0?m_ptGemMove.x-1:0;
				    	  adsY = m_ptGemMove.y;
					  }else{
						  // This can yield wFinal; the SetRange below pulls it back to wFinal-1.
						  adsX = m_ptGemMove.x+1<m_cData.wFinal?m_ptGemMove.x+1:m_cData.wFinal;
				    	  adsY = m_ptGemMove.y;			    		  
					  }
				  }else{
					  if (yMove<0){
				    	  adsX = m_ptGemMove.x;
				    	  adsY = m_ptGemMove.y-1>=0?m_ptGemMove.y-1:0;
					  }else{
						  adsX = m_ptGemMove.x;
				    	  adsY = m_ptGemMove.y+1<m_cData.hFinal?m_ptGemMove.y+1:m_cData.hFinal;			    		  
					  }				  
				  }
				  adsX = CGV.SetRange(adsX, 0, m_cData.wFinal-1);
				  adsY = CGV.SetRange(adsY, 0, m_cData.hFinal-1);
				  // An empty or iced target falls back to the dragged cell, so nothing is swapped.
				  if (m_aaaData[adsY][adsX][1]<0 || m_aaaData[adsY][adsX][2]>=0){
			    	  adsX = m_ptGemMove.x;
			    	  adsY = m_ptGemMove.y;			    		  
				  }
				  if (m_ptGemMoveDst.x<0){
					  m_ptGemMoveDst.set(adsX, adsY);
					  m_aaaEffGem[adsY][adsX][1].m_isShow = false;
				  }else{
					  // The previous target is shown again, unless it was the dragged cell itself,
					  // which stays hidden while OnPaint draws it under the touch.
					  if (m_ptGemMove.y!=m_ptGemMoveDst.y || m_ptGemMove.x!=m_ptGemMoveDst.x)
							  m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1].m_isShow = true;
					  m_ptGemMoveDst.set(adsX, adsY);
					  m_aaaEffGem[adsY][adsX][1].m_isShow = false;
				  }
				  //the swap only happens once the drag covers 4/5 of a cell
				  if ((adsX!=m_ptGemMove.x && (Math.abs(m_ptMessageSave.x-m_ptMessageSrc.x)>=m_spaceGem*4/5 ))
						  || (adsY!=m_ptGemMove.y && (Math.abs(m_ptMessageSave.y-m_ptMessageSrc.y)>=m_spaceGem*4/5 )) 
						  ){
	    			  int flagEff = -1;
	    			  // flagEff encodes the pair. Two type-6 gems give 1066. One type-6 gives 1006
	    			  // plus ten times the other value, e.g. 3 gives 1036. Two specials give
	    			  // first*100+second, e.g. 12 and 23 give 1223.
	    			  if (m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]==6 && m_aaaData[adsY][adsX][1]==6){
	    				  flagEff = 1000 + 66;
	    			  }else if (m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]==6){
	    				  flagEff = 1000 + 6 + m_aaaData[adsY][adsX][1]*10; 
	    			  }else if (m_aaaData[adsY][adsX][1]==6){
	    				  flagEff = 1000 + 6 + m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]*10; 
	    			  }else if(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]/10>0 && m_aaaData[adsY][adsX][1]/10>0){
	    				  flagEff = m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]*100 + m_aaaData[adsY][adsX][1];
	    			  }else if (m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10 == m_aaaData[adsY][adsX][1]%10){
	    				  flagEff = -1;
	    			  }else{
	    				  //swap on trial to see whether the move makes a match, then swap back
	                      int temp = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
	                      m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[adsY][adsX][1];
	                      m_cData.aaaData[adsY][adsX][1] = temp;
	    				  if (m_cData.CheckGemSimple()>=0){
	    					  flagEff = 100;
	    				  }
	                      temp = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
	                      m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[adsY][adsX][1];
	                      m_cData.aaaData[adsY][adsX][1] = temp;
	    			  }
	    			  if (flagEff==100){
	                      int temp = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
	                      m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[adsY][adsX][1];
	                      m_cData.aaaData[adsY][adsX][1] = temp;
	                      m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
	                      m_aaaData[adsY][adsX][1] = m_cData.aaaData[adsY][adsX][1];
	        	    	  m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(1, 0, 100, GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 0, 0, 0, 0);	
	        	    	  m_aaaEffGem[adsY][adsX][1].SetMove1(1, 0, 100, GetGemBmp(adsX, adsY), 0, 0, 0, 0);
	        	    	  m_flagNext = 200;
	        	    	  // Only an accepted swap counts as a move; a refused one (150) does not.
	        	    	  m_nowMove++;
	      	    		  UpdateMoves();
		  			  }else if (flagEff>0){
		  				  // m_flagParam carries the pair code into state 170.
		  				  m_flagParam = flagEff;
	        	    	  m_flagNext = 170;
	        	    	  m_nowMove++;
	      	    		  UpdateMoves();		  				  
	        	      }else{
	        	    	  m_flagNext = 150;
	        	      }
				  }
		      }
	      }
		}
	}	


}
