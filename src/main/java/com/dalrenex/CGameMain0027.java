/*
 * Runs a column-sorting puzzle in which each column owns a background color and each cell stores
 * its color in the ones digit and its remaining moves in the tens digit. The nested generator
 * starts from a solved grid and makes recorded swaps, and the player undoes them by dragging cells
 * that still have moves onto each other; each swap costs both cells one move. CreateGameData sizes
 * and seeds the board, OnMessage turns press, drag and release into a live preview and then a
 * committed swap, and UpdateData redraws the board and reports win or loss. Committed swaps go
 * into a 200-slot undo ring, and a separate rule board replays the generator's swaps backwards as
 * an animation.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0027 extends CGameMainBase{
	/**
	 * Number of swaps the rule demo replays, taken from the demo generator's final C.
	 */
	int cntPaintRule;
	/**
	 * Largest board size; every grid is allocated at this size and only the first W columns and H
	 * rows are used.
	 */
	int MX=6,MY=8;
	CGameData027 cData = new CGameData027();
	/**
	 * Cell size in pixels, recomputed as 480 divided by the board width so the board spans a
	 * 480-wide layout.
	 */
	int space =66;
	Bitmap[] aBmpMain=new Bitmap[40];
	CUiPic[] aPicBack = new CUiPic[MX];
	CUiPic[][][] aaaPicBox = new CUiPic[MY][MX][2];
	//选中框图片,
	CUiPic[] aPicSelect=new CUiPic[2];
	CUiEffect[] aEffFocus = new CUiEffect[2];
	//个位是颜色,十位是剩余可移动次数
	int[][] aaData = new int[MY][MX];
	/**
	 * Copy of aaData taken at press time or before the help view; previews are rebuilt from it,
	 * and release or help restores it.
	 */
	int[][] aaData2 = new int[MY][MX];
	/**
	 * Undo ring: snapshot n lives in slot n%200; nowSave is the current snapshot number and
	 * minSave the oldest one still kept.
	 */
	int aaaSave[][][] = new int[200][MY][MX];
	int nowSave,minSave;
	int[] aColor=new int[MX];
	/**
	 * Non-negative while the help button shows the solved grid; board moves are ignored until
	 * release.
	 */
	int flagHelp = -1;
	int[] aCntNum = new int[20];
	Point ptFocus = new Point(0,0);
	//0是按下的格子,1是拖到的格子,分别存x,y,值
	int[][] aaSelect = new int[2][3];
	/**
	 * Offset from the grabbed cell's corner to the press point, so the dragged copy keeps its grip
	 * point under the pointer.
	 */
	Point ptSpace = new Point(),ptCheck = new Point();
	//规则演示
	int MXR=6,MYR=4;
	CUiPic[] aPicBackR = new CUiPic[MX];
	CGameData027 cDataR = new CGameData027();
	CUiPic[][][] aaaPicBoxR = new CUiPic[MY][MX][2];
	CUiEffect[] aEffMoveR = new CUiEffect[8];
	int[][] aaDataR = new int[MY][MX];
	/**
	 * 480/6 gives 80-pixel cells for the demo board.
	 */
	int spaceR = 480/MXR;

	/**
	 * Builds every bitmap and picture once at full MX by MY size; CreateGameData and
	 * CreateRuleData later only reposition, rescale, recolor and hide them.
	 */
	public CGameMain0027() {
		super(-1,btnHelp,btnPre,2);
		
		aColor[0]=0xFF2E2EE5;
		aColor[1]=0xFF2EE5E5;
		aColor[2]=0xFF4EC54E;
		aColor[3]=0xFFE5E52E;
		aColor[4]=0xFFE58A2E;
		aColor[5]=0xFFE52E8A;
		//0-5颜色,10黑色,11-15次数,18-19锁,20-21选中框,30-35规则背景
		for(int i=0;i<MX;i++){
			// Color tiles are 4x4 bitmaps, later scaled by cell size/4 so they fill a cell.
			aBmpMain[i]=ImageHW.CreateBmp(4,4);
			aBmpMain[i+30]=ImageHW.CreateBmp(4,4);
			ImageHW.FillBmp(aBmpMain[i],aColor[i]);
		}
		aBmpMain[10]=ImageHW.CreateBmp(4,4);
		ImageHW.FillBmp(aBmpMain[10],0xFF000000);
		aBmpMain[11]=ImageHW.GetBmp(R.drawable.g027_001);
		aBmpMain[12]=ImageHW.GetBmp(R.drawable.g027_002);
		aBmpMain[13]=ImageHW.GetBmp(R.drawable.g027_003);
		aBmpMain[14]=ImageHW.GetBmp(R.drawable.g027_004);
		aBmpMain[15]=ImageHW.GetBmp(R.drawable.g027_005);
		//锁图
		aBmpMain[18]=ImageHW.GetBmp(R.drawable.g027_008);
		aBmpMain[19]=ImageHW.GetBmp(R.drawable.g027_009);
		aBmpMain[20]=ImageHW.GetBmp(R.drawable.square_60_select4);
		aBmpMain[21]=ImageHW.GetBmp(R.drawable.square_60_select0);
		//设置背景图
		for(int i=0;i<MX;i++){
			aPicBack[i]=new CUiPic(-1);
			aPicBack[i].m_bmpArea=aBmpMain[i];
			m_picBack.Add(aPicBack[i],0,0);
		}
		//0是颜色块,1是次数图标
		for(int y=0;y<MY;y++){
			for(int x=0;x<MX;x++){
				aaaPicBox[y][x][0]=new CUiPic(-1);
				aaaPicBox[y][x][0].m_bmpArea=aBmpMain[2];
				this.Add(aaaPicBox[y][x][0],0,100);
				aaaPicBox[y][x][1]=new CUiPic(R.drawable.g027_001);
				aaaPicBox[y][x][1].m_bmpArea=aBmpMain[MX+1];
				aaaPicBox[y][x][0].Add(aaaPicBox[y][x][1],0,0);
				aaaPicBox[y][x][0].m_alpha=0xFF;
			}
		}
		//拖动时跟随的图,0是颜色块,1是次数图标
		for(int i=0;i<2;i++){
			aPicSelect[i]=new CUiPic(-1);
		}
		this.Add(aPicSelect[0],0,100);
		aPicSelect[0].Add(aPicSelect[1],0,0);
		for(int i=0;i<2;i++){
			aEffFocus[i]=new CUiEffect();
			this.Add(aEffFocus[i],0,0);
		}
		
		m_picBackOption.m_bmpArea=aBmpMain[30];
		// space briefly holds the demo cell size for the rule background stripes; CreateGameData
		// overwrites it.
		space = 480/MXR;
		//规则界面背景
		for(int i=0;i<MX;i++){
			ImageHW.FillBmp(aBmpMain[i+30],aColor[i]);
			aPicBackR[i]=new CUiPic(-1);
			aPicBackR[i].m_bmpArea=aBmpMain[i+30];
			aPicBackR[i].fScaledX=space/4;
			aPicBackR[i].fScaledY=CGV.hDesk/4;
			this.m_picBackOption.Add(aPicBackR[i],space*i,0);
		}
		//0是颜色块,1是次数图标
		for(int y=0;y<MYR;y++){
			for(int x=0;x<MXR;x++){
				aaaPicBoxR[y][x][0]=new CUiPic(-1);
				aaaPicBoxR[y][x][0].m_bmpArea=aBmpMain[2];
				this.uiRule.Add(aaaPicBoxR[y][x][0],0,100);
				aaaPicBoxR[y][x][1]=new CUiPic(R.drawable.g027_001);
				aaaPicBoxR[y][x][1].m_bmpArea=aBmpMain[x];
				aaaPicBoxR[y][x][0].Add(aaaPicBoxR[y][x][1],0,20);
				aaaPicBoxR[y][x][0].m_alpha=0xFF;
			}
		}
		for(int i=0;i<8;i++){
			aEffMoveR[i]=new CUiEffect();
			this.uiRule.Add(aEffMoveR[i],0,0);
		}
	}
	/**
	 * Hides both focus frames and the dragged copy.
	 */
	public void SetData0(){
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		aPicSelect[0].m_isShow=false;
	}
	@Override
	void CreateGameData(){
		super.CreateGameData();
		CGameMain.modeWin=17;
		aPicSelect[0].m_alpha=0x80;
		aPicSelect[1].m_alpha=0x40;
		CGameMain.modeWin=24;
		int lv=CGV.levelSelect;
	//取改模板大小
		int wFinal=CGV.modeSelect==4?6:3+CGV.modeSelect,
				hFinal=0;
		// Width is 3 plus the mode (6 for mode 4), and height grows by one past a level threshold
		// per mode: mode 0 gives 3 by 3 at level 10 and 3 by 4 at level 30.
		switch(CGV.modeSelect){
			case 0:{
				hFinal=lv<30?3:4;
			}break;
			case 1:{
				hFinal=lv<150?4:5;
			}break;
			case 2:{
				hFinal=lv<300?5:6;
			}break;
			case 3:{
				hFinal=lv<300?6:7;
			}break;
			default:{
				hFinal=MY;
			}break;
		}
		// Swap count is a third of the cells plus one per 30 levels, capped at three quarters of
		// the cells: 3 by 3 at level 10 gives min(3+0, 6) = 3, and GetData may lower it further.
		int cnt=wFinal*hFinal/3+lv/30<wFinal*hFinal*3/4?
				wFinal*hFinal/3+lv/30:wFinal*hFinal*3/4;
		cData.SetRandSeed(CGV.modeSelect*10000+lv);
		cData.GetData(wFinal,hFinal,cnt);
		CGV.CopyIntArray2(aaData,cData.aaData,cData.H,cData.W);
		// The focus frames are scaled by (2*add+space)/70 and offset by -add so they overhang the
		// cell: width 3 gives space 160, add 8, scale about 2.51.
		space = 480/wFinal;
		int add = space/20;
		float fScaled=(add*2+space)/70f;
		aEffFocus[0].SetMove2(1,0,100, 
			ImageHW.GetBmp(R.drawable.square_60_select), -add,-add,-add,-add,
			0xFF,0xFF,0,0,fScaled,fScaled,fScaled,fScaled);
		aEffFocus[1].SetMove2(1,0,100, 
			ImageHW.GetBmp(R.drawable.square_60_select0), -add,-add,-add,-add,
			0xFF,0xFF,0,0,fScaled,fScaled,fScaled,fScaled);
		SetData0();
		aPicSelect[0].fScaledX=space/4;
		aPicSelect[0].fScaledY=space/4;
		aPicSelect[0].SetChildPos(aPicSelect[1],(space-40)/2,(space-40)/2);
		// Board is centered horizontally in 480 and vertically in a 660 band pushed down 60; a 3
		// by 3 board gives x0 = 0 and y0 = 150.
		int x0=(480-space*wFinal)/2,y0=(660-space*hFinal)/2+60;
		for(int x=0;x<MX;x++){
			for(int y=0;y<MY;y++){
				//在棋盘范围内的才显示
				if(y<hFinal&&x<wFinal){
					aaaPicBox[y][x][0].m_isShow=true;
					aaaPicBox[y][x][0].fScaledX=space/4;
					aaaPicBox[y][x][0].fScaledY=space/4;
					this.SetChildPos(aaaPicBox[y][x][0],space*x+x0,space*y+y0);
					aaaPicBox[y][x][0].SetChildPos(aaaPicBox[y][x][1],
							(space-40)/2,(space-40)/2);
				}else{
					aaaPicBox[y][x][0].m_isShow=false;
				}
			}
			//背景图
			if(x<wFinal){
				aPicBack[x].m_isShow=true;
				aPicBack[x].fScaledX=space/4;
				aPicBack[x].fScaledY=CGV.hDesk/4;
				m_picBack.SetChildPos(aPicBack[x],space*x+x0,0);
			}else{
				aPicBack[x].m_isShow=false;
			}
		}
		// Draws the start board, then resets the undo ring so snapshot 0 holds the start position
		// and nowSave equals minSave.
		UpdateData();
		//帮助，备份
		btnHelp.SetNoHelp();
		nowSave=-1;
		minSave=0;
		SaveData();
		flagHelp = -1;
		aaSelect[0][0]=-1;
	}
	/**
	 * Cells already in their own column show no tile, so the column background shows through;
	 * cells with no moves get a lock icon, hidden when they are home, and the rest show the icon
	 * for their move count. Returns 1 when every cell is home, -1 when some are not but none has
	 * moves left, else 0.
	 */
	public int UpdateData(){
		int isWin=1,cnt1 = 0,cnt2 = 0;
		for(int y=0;y<cData.H;y++){
			for(int x=0;x<cData.W;x++){
				aaaPicBox[y][x][1].m_alpha=0xB0;
				if(aaData[y][x]%10!=x){
					aaaPicBox[y][x][0].m_bmpArea=aBmpMain[aaData[y][x]%10];
					cnt1++;
				}
				else{
					aaaPicBox[y][x][0].m_bmpArea=null;
				}
				if(aaData[y][x]/10==0){
					if(aaData[y][x]%10!=x){
						aaaPicBox[y][x][1].m_bmpArea=aBmpMain[19];
					}
					else{
						aaaPicBox[y][x][1].m_bmpArea=aBmpMain[18];
						aaaPicBox[y][x][1].m_alpha=0;
					}
				}
				else {
					cnt2++;
					aaaPicBox[y][x][1].m_bmpArea=aBmpMain[aaData[y][x]/10+10];
				}
			}
		}
		if(cnt1!=0)isWin=0;
		if(cnt1!=0&&cnt2==0)isWin=-1;
		return isWin;
	}
	/**
	 * Raises minSave so at most 200 snapshots stay reachable: snapshot 250 gives minSave 51 and
	 * goes into slot 50. btnPre gets flag 2 when nothing older is kept.
	 */
	public void SaveData(){
		nowSave++;
		if(minSave<nowSave-199)minSave=nowSave-199;
		int nSave=nowSave%200;
		CopyData(aaaSave[nSave],aaData);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	/**
	 * Clamps to the oldest kept snapshot, so undo at the start reloads the start; also drops any
	 * help view or drag in progress.
	 */
	public void LoadData(int nSave){
		nSave=nSave<minSave?minSave:nSave;
		nowSave=nSave;
		nSave=nSave%200;
		CopyData(aaData,aaaSave[nSave]);
		btnPre.SetFlag(nowSave==minSave?2:0);
		flagHelp = -1;
		SetData0();
		aaSelect[0][0]=-1;
		UpdateData();
	}
	/**
	 * Copies only the live W by H area; the destination is the first argument.
	 */
	public void CopyData(int[][] aaData1,int[][] aaData2){
		for(int y=0;y<cData.H;y++){
			for(int x=0;x<cData.W;x++){
				aaData1[y][x]=aaData2[y][x];
			}
		}
	}
	/**
	 * Acts once per change of m_flagNext: enters the new state and restarts m_ctimeFlag with that
	 * state's duration; win (10000) and loss (20000) also queue states 9999 and 19999 on
	 * CGameMain.
	 */
	public void UpdateFlag(){
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			switch(m_flagMain){
				case 1:{
					m_timeFlag=100;
				}break;
				case 100:{
					m_timeFlag=10000000;
				}break;
				case 10000:{
					m_timeFlag=100;
					CGameMain.m_flagNext=9999;
				}break;
				case 20000:{
					m_timeFlag=100;
					CGameMain.m_flagNext=19999;
				}break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Only state 1 expires here: after its 100-unit timer it moves to state 100, the only state in
	 * which board moves are accepted.
	 */
	public void Timer(){
		if(m_flagMain==m_flagNext){
			int timeNow=m_ctimeFlag.Get();
			if(timeNow==m_timeFlag){
				switch(m_flagMain){
					case 1:{
						m_flagNext=100;
					}break;
				}
			}
		}
	}
	/**
	 * While dragging, the source frame always shows and the target frame only once the target
	 * differs; each frame uses bitmap 21 if its cell is home, else 20. Timer runs before
	 * UpdateFlag so an expiry takes effect in the same frame.
	 */
	@Override
	public void OnPaint(Point pt){
		if(aaSelect[0][0]>=0){
			aEffFocus[0].m_isShow=true;
			if(aaSelect[0][0]!=aaSelect[1][0]||aaSelect[0][1]!=aaSelect[1][1]){
				aEffFocus[1].m_isShow=true;
			}
			else {
				aEffFocus[1].m_isShow=false;
			}
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x,CGV.msgPt.y-ptSpace.y);
			aEffFocus[0].m_ptPos.set(aaaPicBox[aaSelect[0][1]][aaSelect[0][0]][0].m_ptPos.x,aaaPicBox[aaSelect[0][1]][aaSelect[0][0]][0].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(aaaPicBox[aaSelect[1][1]][aaSelect[1][0]][0].m_ptPos.x,aaaPicBox[aaSelect[1][1]][aaSelect[1][0]][0].m_ptPos.y);
			aEffFocus[0]._aBmp[0]=aaData[aaSelect[0][1]][aaSelect[0][0]]%10==aaSelect[0][0]?
				aBmpMain[21]:aBmpMain[20];
			aEffFocus[1]._aBmp[0]=aaData[aaSelect[1][1]][aaSelect[1][0]]%10==aaSelect[1][0]?
					aBmpMain[21]:aBmpMain[20];
		}
		else if(aEffFocus[0].m_isShow){
			aEffFocus[0].m_isShow=false;
			aEffFocus[1].m_isShow=false;
			aPicSelect[0].m_isShow=false;
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt,int msg,int key,int keyCode){
		if(m_flagMain>0){
			super.OnMessage(pt,msg,key,keyCode);
			//松开后取消帮助显示
			if(flagHelp>=0&&msg==-1){
				flagHelp = -1;
				CopyData(aaData,aaData2);
				UpdateData();
			}
			else if(CGV.IsMouseUp(btnPre)){
				LoadData(nowSave-1);
			}
			else if((flagHelp<0&&CGV.IsMouseDown(btnHelp))){
				// Backs up the board and shows every cell at its column value, the solved grid;
				// the return keeps this press from selecting a cell.
				CopyData(aaData2,aaData);
				for(int y=0;y<cData.H;y++){
					for(int x=0;x<cData.W;x++){
						aaData[y][x]=x;
					}
				}
				flagHelp = 1;
				UpdateData();
				return;
			}
			else if(m_flagMain==100&&flagHelp<0){
				int XLocate,YLocate;
				if(msg==-1){
					if(aaSelect[0][0]>=0)
					{
						SetData0();
						// Previews changed aaData, so the press-time board is restored before the
						// real swap is applied once.
						CopyData(aaData,aaData2);
						//取消选择
						if(aaSelect[0][0]==aaSelect[1][0]&&
								aaSelect[0][1]==aaSelect[1][1])
							UpdateData();
						else {
							XLocate=aaSelect[1][0];YLocate=aaSelect[1][1];
							// Each value moves to the other cell and loses one move: 23 (color 3,
							// two moves) becomes 13, and if it lands in column 3 it is reset to
							// plain 3, home with no moves.
							aaData[YLocate][XLocate]=(aaSelect[0][2]/10-1)*10+aaSelect[0][2]%10;
							aaData[aaSelect[0][1]][aaSelect[0][0]]=(aaSelect[1][2]/10-1)*10+aaSelect[1][2]%10;
							if(aaData[YLocate][XLocate]%10==XLocate)aaData[YLocate][XLocate]=XLocate;
							if(aaData[aaSelect[0][1]][aaSelect[0][0]]%10==aaSelect[0][0])
								aaData[aaSelect[0][1]][aaSelect[0][0]]=aaSelect[0][0];
							// Snapshot after the swap so undo steps back one move; a win leads to
							// state 10000 and no moves left to 20000.
							SaveData();
							int outLose=UpdateData();
							if(outLose==1){
								m_flagNext=10000;
							}
							else if(outLose==-1){
								m_flagNext=20000;
							}
						}
						aaSelect[0][0]=-1;
					}
				}
				else if(msg==2){
					// Press picks the first cell under the pointer that still has moves; cells
					// with tens 0 cannot be grabbed.
					ptCheck.set(pt.x,pt.y);
					tag_block:{
						for(int y=0;y<cData.H;y++){
							for(int x=0;x<cData.W;x++){
								if(aaData[y][x]/10<=0||
										!CGV.IsInRect2(ptCheck.x,ptCheck.y,
												aaaPicBox[y][x][0].m_ptPos.x,
												aaaPicBox[y][x][0].m_ptPos.y,space,space))continue;
								XLocate=x;YLocate=y;
								aaSelect[0][0]=XLocate;
								aaSelect[0][1]=YLocate;
								aaSelect[0][2]=aaData[YLocate][XLocate];
								aaSelect[1][0]=XLocate;
								aaSelect[1][1]=YLocate;
								aaSelect[1][2]=aaData[YLocate][XLocate];
								ptSpace.set(ptCheck.x-aaaPicBox[YLocate][XLocate][0].m_ptPos.x,
										ptCheck.y-aaaPicBox[YLocate][XLocate][0].m_ptPos.y);
								//复制选中的图
								aPicSelect[0].m_isShow=true;
								aPicSelect[0].m_bmpArea=aaaPicBox[YLocate][XLocate][0].m_bmpArea;
								aPicSelect[1].m_bmpArea=aaaPicBox[YLocate][XLocate][1].m_bmpArea;
								CopyData(aaData2,aaData);
								break tag_block;
							}
						}
					}
				}
				else if(msg==1&&aaSelect[0][0]>-1){
					// Hit point is the center of the dragged copy (pointer minus grip offset plus
					// half a cell), tested against the press-time board so a preview never changes
					// which cells are valid targets.
					ptCheck.set(pt.x-ptSpace.x+space/2,pt.y-ptSpace.y+space/2);
					tag_block:{
						for(int y=0;y<cData.H;y++){
							for(int x=0;x<cData.W;x++){
								XLocate=x;YLocate=y;
								if(aaData2[y][x]/10<=0||
										!CGV.IsInRect2(ptCheck.x,ptCheck.y,
												aaaPicBox[y][x][0].m_ptPos.x,
												aaaPicBox[y][x][0].m_ptPos.y,space,space))continue;
								if(XLocate==aaSelect[1][0]&&YLocate==aaSelect[1][1])break tag_block;
								// The preview is rebuilt from the backup each time the target
								// changes; hovering back over the source just restores the board.
								CopyData(aaData,aaData2);
								SetData0();
								aPicSelect[0].m_isShow=true;
								aaSelect[1][0]=XLocate;
								aaSelect[1][1]=YLocate;
								aaSelect[1][2]=aaData[YLocate][XLocate];
								if(XLocate == aaSelect[0][0]&&YLocate == aaSelect[0][1]){}
								else {
									//交错计算
									aaData[YLocate][XLocate] = (aaSelect[0][2]/10-1)*10+aaSelect[0][2]%10;
									aaData[aaSelect[0][1]][aaSelect[0][0]]=(aaSelect[1][2]/10-1)*10+aaSelect[1][2]%10;
									if(aaData[YLocate][XLocate]%10==XLocate)aaData[YLocate][XLocate]=XLocate;
									if(aaData[aaSelect[0][1]][aaSelect[0][0]]%10==aaSelect[0][0])
										aaData[aaSelect[0][1]][aaSelect[0][0]]=aaSelect[0][0];
								}
								UpdateData();
								break tag_block;
							}
						}
					}
				}
			}
		}
	}
	/**
	 * After a failure, reloads the snapshot before the last swap so play resumes from there.
	 */
	@Override
	void FailToGame(){
		super.FailToGame();
		LoadData(nowSave-1);
	}
	/**
	 * Demo board is 6 by 4 with a fixed seed and 12 requested swaps, centered in a 320 band
	 * shifted down 70; the replay starts at state -1 after a 2000 wait.
	 */
	@Override
	void CreateRuleData(){
		super.CreateRuleData();
		cDataR.SetRandSeed(62341324);
		cDataR.GetData(MXR,MYR,12);
		CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.H,cDataR.W);
		int add = spaceR/20;
		float fScaled=(add*2+spaceR)/70f;
		for(int i=0;i<8;i++){
			aEffMoveR[i].m_isShow=false;
		}
		int x0=(480-spaceR*MXR)/2,y0=(320-spaceR*MYR)/2+70;
		for(int x=0;x<MXR;x++){
			for(int y=0;y<MYR;y++){
				aaaPicBoxR[y][x][0].m_isShow=true;
				aaaPicBoxR[y][x][0].fScaledX=spaceR/4;
				aaaPicBoxR[y][x][0].fScaledY=spaceR/4;
				uiRule.SetChildPos(aaaPicBoxR[y][x][0],spaceR*x+x0,spaceR*y+y0);
				aaaPicBoxR[y][x][0].SetChildPos(aaaPicBoxR[y][x][1],
						(spaceR-40)/2,(spaceR-40)/2);
			}
		}
		UpdateDataR();
		cntPaintRule=cDataR.C;
		flagPaintRule=-1;
		ctimePaintRule.Set(0,2000);
	}
	/**
	 * flagPaintRule is the step being shown, plus 1000 while its slide runs. Steps walk aaHelp
	 * backwards, so the scrambled demo is solved swap by swap; then 100 holds 1500, 200 restores
	 * the scrambled data and fades it in, and 300 redraws and returns to -1 to loop.
	 */
	@Override
	void PaintRule(Point pt){
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			//移动动画结束,按帮助步骤倒序交换数据
			if(flagPaintRule>=1000){
				flagPaintRule%=1000;
				int idx=cntPaintRule-1-flagPaintRule;
				int x2=cDataR.aaHelp[idx][0],y2=cDataR.aaHelp[idx][1],
						x=cDataR.aaHelp[idx][2],y=cDataR.aaHelp[idx][3];
				// Undoes a generator swap: the values trade places and each loses the move the
				// generator added, so 13 becomes 3.
				int tmpA=aaDataR[y][x],tmpB=aaDataR[y2][x2];
				aaDataR[y][x]=(tmpB/10-1)*10+tmpB%10;
				aaDataR[y2][x2]=(tmpA/10-1)*10+tmpA%10;
				UpdateDataR();
				ctimePaintRule.Set(0,500);
			}
			//开始下一步的移动动画
			else if(flagPaintRule<cntPaintRule-1){
				flagPaintRule++;
				int idx=cntPaintRule-1-flagPaintRule;
				int x2=cDataR.aaHelp[idx][0],y2=cDataR.aaHelp[idx][1],
						x=cDataR.aaHelp[idx][2],y=cDataR.aaHelp[idx][3];
				int x3=aaaPicBoxR[y][x][0].m_ptPos.x,y3=aaaPicBoxR[y][x][0].m_ptPos.y;
				int x4=aaaPicBoxR[y2][x2][0].m_ptPos.x,y4=aaaPicBoxR[y2][x2][0].m_ptPos.y;
				// Slide time is five times the pixel distance: neighbours 80 apart take 400,
				// diagonal ones int(113.1)*5 = 565.
				int timeMove=(int)Math.pow((x3-x4)*(x3-x4)+(y3-y4)*(y3-y4),0.5)*5;
				int off=(spaceR-40)/2;
				// Black squares cover both cells while colored copies slide in opposite
				// directions.
				aEffMoveR[0].SetMove2(0,0,timeMove,aBmpMain[10],x3,y3,x3,y3,
						0xFF,0xFF,0,0,spaceR/4,spaceR/4,spaceR/4,spaceR/4);
				aEffMoveR[1].SetMove2(0,0,timeMove,aBmpMain[10],x4,y4,x4,y4,
						0xFF,0xFF,0,0,spaceR/4,spaceR/4,spaceR/4,spaceR/4);
				aEffMoveR[2].SetMove2(0,0,timeMove,aBmpMain[aaDataR[y][x]%10],x3,y3,x4,y4,
						0xFF,0xFF,0,0,spaceR/4,spaceR/4,spaceR/4,spaceR/4);
				// If the value keeps at least one move after this swap, its icon switches to
				// count-1 halfway; otherwise the icon fades out over the slide.
				if(aaDataR[y][x]/10-1>0){
					aEffMoveR[3].SetMove2(0,0,timeMove/2,aBmpMain[aaDataR[y][x]/10+10],
							x3+off,y3+off,(x3+x4)/2+off,(y3+y4)/2+off,
							0xB0,0xB0,0,0,1f,1f,1f,1f);
					aEffMoveR[4].SetMove2(0,timeMove/2,timeMove/2,aBmpMain[aaDataR[y][x]/10+10-1],
							(x3+x4)/2+off,(y3+y4)/2+off,x4+off,y4+off,
							0xB0,0xB0,0,0,1f,1f,1f,1f);
				}
				else{
					aEffMoveR[3].SetMove2(0,0,timeMove,aBmpMain[aaDataR[y][x]/10+10],
							x3+off,y3+off,x4+off,y4+off,
							0xB0,0,0,0,1f,1f,1f,1f);
				}
				aEffMoveR[5].SetMove2(0,0,timeMove,aBmpMain[aaDataR[y2][x2]%10],x4,y4,x3,y3,
						0xFF,0xFF,0,0,spaceR/4,spaceR/4,spaceR/4,spaceR/4);
				if(aaDataR[y2][x2]/10-1>0){
					aEffMoveR[6].SetMove2(0,0,timeMove/2,aBmpMain[aaDataR[y2][x2]/10+10],
							x4+off,y4+off,(x3+x4)/2+off,(y3+y4)/2+off,
							0xB0,0xB0,0,0,1f,1f,1f,1f);
					aEffMoveR[7].SetMove2(0,timeMove/2,timeMove/2,aBmpMain[aaDataR[y2][x2]/10+10-1],
							(x3+x4)/2+off,(y3+y4)/2+off,x3+off,y3+off,
							0xB0,0xB0,0,0,1f,1f,1f,1f);
				}
				else{
					aEffMoveR[6].SetMove2(0,0,timeMove,aBmpMain[aaDataR[y2][x2]/10+10],
							x4+off,y4+off,x3+off,y3+off,
							0xB0,0,0,0,1f,1f,1f,1f);
				}
				ctimePaintRule.Set(0,timeMove);
				// Marks the slide as running so the next expiry applies the data swap.
				flagPaintRule+=1000;
			}
			else if(flagPaintRule<100){
				flagPaintRule=100;
				ctimePaintRule.Set(0,1500);
			}
			//恢复初始数据,渐显
			else if(flagPaintRule<200){
				CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.H,cDataR.W);
				flagPaintRule=200;
				ctimePaintRule.Set(0,1000);
			}
			else if(flagPaintRule<300){
				UpdateDataR();
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		uiRule.OnPaint(ptShow);
		// In state 200 the restored scrambled cells (value 10 or more) are drawn over the
		// still-solved pictures with alpha rising with the timer, icons scaled by 176/255 to match
		// their 0xB0 alpha: halfway through 1000 gives 127 and 87.
		if(flagPaintRule==200){
			int alpha=ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime();
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(alpha);
			for(int y=0;y<cDataR.H;y++){
				for(int x=0;x<cDataR.W;x++){
					if(aaDataR[y][x]>=10){
						CUiEffect._m_mtx.reset();
						CUiEffect._m_mtx.postScale(spaceR/4,spaceR/4);
						CUiEffect._m_mtx.postTranslate(ptShow.x+aaaPicBoxR[y][x][0].m_ptPos.x,
								ptShow.y+aaaPicBoxR[y][x][0].m_ptPos.y);
						CGV.cv.drawBitmap(aBmpMain[aaDataR[y][x]%10],CUiEffect._m_mtx,CUiEffect._m_pat);
					}
				}
			}
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(alpha*176/255);
			for(int y=0;y<cDataR.H;y++){
				for(int x=0;x<cDataR.W;x++){
					if(aaDataR[y][x]>=10){
						CUiEffect._m_mtx.reset();
						CUiEffect._m_mtx.postTranslate(ptShow.x+aaaPicBoxR[y][x][0].m_ptPos.x+(spaceR-40)/2,
								ptShow.y+aaaPicBoxR[y][x][0].m_ptPos.y+(spaceR-40)/2);
						CGV.cv.drawBitmap(aBmpMain[aaDataR[y][x]/10+10],CUiEffect._m_mtx,CUiEffect._m_pat);
					}
				}
			}
		}
	}
	/**
	 * Same picture sync and result code as UpdateData, applied to the demo board.
	 */
	public int UpdateDataR(){
		int isWin=1,cnt1 = 0,cnt2 = 0;
		for(int y=0;y<cDataR.H;y++){
			for(int x=0;x<cDataR.W;x++){
				aaaPicBoxR[y][x][1].m_alpha=0xB0;
				if(aaDataR[y][x]%10!=x){
					aaaPicBoxR[y][x][0].m_bmpArea=aBmpMain[aaDataR[y][x]%10];
					cnt1++;
				}
				else{
					aaaPicBoxR[y][x][0].m_bmpArea=null;
				}
				if(aaDataR[y][x]/10==0){
					if(aaDataR[y][x]%10!=x){
						aaaPicBoxR[y][x][1].m_bmpArea=aBmpMain[19];
					}
					else{
						aaaPicBoxR[y][x][1].m_bmpArea=aBmpMain[18];
						aaaPicBoxR[y][x][1].m_alpha=0;
					}
				}
				else {
					cnt2++;
					aaaPicBoxR[y][x][1].m_bmpArea=aBmpMain[aaDataR[y][x]/10+10];
				}
			}
		}
		if(cnt1!=0)isWin=0;
		if(cnt1!=0&&cnt2==0)isWin=-1;
		return isWin;
	}
	/**
	 * Builds a puzzle by scrambling a solved grid; aaData holds the result, aaHelp the swaps in
	 * order as xA, yA, xB, yB, and C how many were made.
	 */
	public class CGameData027 extends RandHW{
		int C;
		int W,H;
		int[][] aaData,aaData2;
		int[] aRand;
		int[][] aaHelp;
		public CGameData027(){
			aaData = new int[MY][MX];
			aaData2 = new int[MY][MX];
			aRand = new int[MY*MX];
			aaHelp = new int[MY*MX][4];
			}
		/**
		 * Clamps size to MX by MY and C to half the cells, then retries _GetData until it accepts;
		 * every third try lowers C by one while it exceeds a third of the cells, so 6 by 4 with C
		 * 12 may drop to 8.
		 */
		void GetData(int _W,int _H,int _C){
			this.W=_W>MX?MX:_W;
			this.H=_H>MY?MY:_H;
			this.C=_C>=W*H/2?W*H/2:_C;
			CGV.FillArrayInt2(aaData, -1, MY, MX);
			int cntCan=0;
			do{
				cntCan++;
				if(cntCan%3==0){
					this.C=this.C>W*H/3?this.C-1:this.C;
				}
			}while(!_GetData());
		}
		/**
		 * Each round picks a cell A and swaps it with partner B up to cntMove times; B then
		 * becomes A, so one value can travel through several cells.
		 */
		boolean _GetData(){
			int cntCan=0,w1=W-1,cntG1=0,cntOne=0;
			//各机个颜色种一个
			for(int x=0;x<W;x++){
				for(int y=0;y<H;y++){
					aaData[y][x]=x;
				}
			}
			CGV.SetArray(aRand,W*H,0);
			//随机破序
			CGV.RandArray(aRand,W*H,this);
			int CLeft=W*H;
			cntCan=0;
			while(cntCan<W*H&&CLeft>=3){
				cntCan++;
				//保证不超出
				int cntMove=Rand(w1)+1;
				
				cntMove=cntMove>5?5:cntMove;
				// Chain length is capped at 5, at the swaps still allowed and at CLeft-2.
				cntMove=cntMove>C-cntG1?C-cntG1:cntMove;
				cntMove=cntMove>CLeft-2?CLeft-2:cntMove;
				int selectA=Rand(CLeft-1);
				int xA=aRand[selectA]%W,yA=aRand[selectA]/W;
				int selectB=0,xB=0,yB=0,fnlCnt=0;
				for(int c=0;c<cntMove;c++){
					boolean isLarge=true;
					int cntTmp=0;
					while(cntTmp<CLeft*2){
						cntTmp++;
						selectB=Rand(CLeft-1);
						//尝试除去自己所在地方值
						if(selectA==selectB)continue;
						xB=aRand[selectB]%W;yB=aRand[selectB]/W;
						if(xA==xB&&yA==yB)continue;
						if(aaData[yB][xB]%10==aaData[yA][xA]%10)continue;
						if(aaData[yA][xA]/10>4)continue;
						if(aaData[yB][xB]/10>4)continue;
						if(aaData[yB][xB]%10==xA||aaData[yA][xA]%10==xB)continue;
						if(aaData[yB][xB]>=10&&aaData[yA][xA]>=10)continue;
						isLarge=false;
						break;
					}
					if(isLarge)break;
					//交换
					int tmpA=aaData[yA][xA],tmpB=aaData[yB][xB];
					// An unmoved B holds color xB; if column xB already has a once-moved cell of
					// color xA, it would pair with A into two cells one direct swap solves, so the
					// swap is skipped and half the time retried. p is 100 only after a match.
					if(tmpB<10){
						int p=100;
						for(p=0;p<H;p++){
							for(int p2=0;p2<W;p2++){
								if(aaData[p][p2]/10!=1)continue;
								if(tmpB==p2&&aaData[p][p2]%10==xA){
									p=100;
									break;
								}
							}
						}
						if(p>=100){
							if(Rand(2)==0)c--;
							continue;
						}
					}
					// Each value moves to the other cell and gains one move: unmoved 2 becomes 12,
					// and 13 becomes 23.
					aaData[yA][xA]=(tmpB/10+1)*10+tmpB%10;
					aaData[yB][xB]=(tmpA/10+1)*10+tmpA%10;
					//保存交换位置
					aaHelp[cntG1][0]=xA;aaHelp[cntG1][1]=yA;
					aaHelp[cntG1][2]=xB;aaHelp[cntG1][3]=yB;
					cntG1++;
					//除去用完值
					if(selectA<CLeft-1){
						aRand[selectA]=aRand[CLeft-1];
						CLeft--;
					}
					//转换
					selectA=selectB;xA=xB;yA=yB;fnlCnt++;
				}
				if(fnlCnt==1)cntOne++;
				//除去用完值
				if(fnlCnt>0){
					if(selectA<CLeft-1)aRand[selectA]=aRand[CLeft-1];
					CLeft--;
				}
				//达到最大交换,退出
				if(cntG1>=C){
					C=cntG1;
					cntMove=0;
					CGV.CopyIntArray2(aaData2, aaData,H,W);
					for(int y=0;y<H;y++){
						for(int x=0;x<W;x++){
							if(aaData2[y][x]/10!=1)continue;
							for(int y2=0;y2<H;y2++){
								for(int x2=0;x2<W;x2++){
									if(aaData2[y2][x2]/10==1&&
											aaData2[y][x]%10==x2&&aaData2[y2][x2]%10==x){
										aaData2[y][x]=x;
										aaData2[y2][x2]=x2;
										y2=H;
										cntMove++;
										break;
									}
								}
							}
						}
					}
					return cntMove<=cntOne;
				}
			}
			// The pool ran out or fell below 3 cells before reaching C, so GetData retries.
			return false;
		}
	}
}
