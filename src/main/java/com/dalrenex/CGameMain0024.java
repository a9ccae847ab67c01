/*
 * Runs a colour-flood puzzle: a board 8 cells wide and 9 tall sits above a row of colour boxes,
 * and dragging a box onto a cell recolours that cell's whole same-colour 4-connected region and
 * uses the box up. CreateGameData asks the inner generator for a board built backwards from one
 * colour, remaps its colours through shuffled palette indices, lays out the boxes and stores the
 * start board in aaData0 and in the undo ring. OnMessage turns press, drag and release into
 * previews and moves. UpdateData redraws the board and reports a one-colour board as a win, while
 * an empty box row without that ends in failure. A second, smaller board plays the generator's own
 * solution as an animated rule demonstration.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0024 extends CGameMainBase {
	/**
	 * MX is the column count. MY counts the box row too, so the playing board uses rows 0 to MY-2
	 * and row MY-1 holds the boxes. GetData caps the colour count at MC.
	 */
	int MX=8;
	int MY=10;
	int MC=8;
	/**
	 * Level generator, reseeded by CreateGameData for each level.
	 */
	CGameData0024 cData=new CGameData0024();
	/**
	 * Cell size in pixels. The shared bitmaps are 4x4, so every fScaled value is a pixel size
	 * divided by 4: space/4 = 15 gives a 60-pixel cell.
	 */
	int space=60;
	/**
	 * Solid palette: indices 0 to 7 are the piece colours, 8 is grey, 9 is the white used by mask
	 * flashes and 10 is the black used for grid lines.
	 */
	Bitmap []aBmpMain=new Bitmap [11];
	CUiPic [][]aaPicBack;
	CUiPic [][][]aaaPicFrame;
	CUiPic [] aPicFram;
	CUiEffect [][]aaPicMask;
	CUiPic picSelect;
	CUiEffect effSelect;
	
	/**
	 * aaData is the live board plus the box row, each value a palette index or -1 for an empty
	 * box. aaData0 is the start layout restored for hints, aaData2 is a copy taken when a drag
	 * starts, and aac holds the flood-fill marks.
	 */
	int [][]aaData;
	int [][]aaData0;
	int [][]aaData2;
	int [][]aac;
	/**
	 * Undo ring of 100 full snapshots; nowSave is the index of the latest one and minSave the
	 * oldest one still kept.
	 */
	int [][][]aaaSave;
	int nowSave;
	int minSave;
	int cntBox=0;
	Point ptNow=new Point();
	
	/**
	 * Shuffled lookup used first to map generator colours to palette indices and then to place the
	 * boxes.
	 */
	int [] aIdxColor=new int[10];
	int m_timePlayPre=-1;

	/**
	 * -1 while no hint is shown, otherwise the help index taken from btnHelp. Value 0 gives random
	 * hints that are redrawn each time ctimeHelp runs out.
	 */
	int flagShowHelp=-1;
	/**
	 * Slot in the box row of the box being dragged, or -1.
	 */
	int nSelect=-1;
	/**
	 * ptDown is the pointer's offset inside the grabbed box, so the dragged copy keeps that
	 * offset. ptCheck is the dragged copy's top-left corner.
	 */
	Point ptDown=new Point();
	Point ptCheck=new Point();

	CTimeHW ctimeHelp=new CTimeHW();
	/**
	 * Box and colour of the last random hint. Starting at 100 puts them outside any real box or
	 * colour, so the first pick is never rejected as a repeat.
	 */
	int lastHintBox=100;
	int lastHintColor=100;

	/**
	 * Board cell the current drag would fill, or (-1,-1); a release applies the move here.
	 */
	Point ptSelect=new Point();
	
	/**
	 * Rule board of 6 columns and 5 rows, the last row again holding boxes, drawn through uiRule
	 * with a 60-pixel left offset.
	 */
	int MXR=6;
	int MYR=5;
	CGameData0024 cDataR=new CGameData0024();
	CUiPic [][]aaPicBackR;
	CUiPic [][][]aaaPicFrameR;
	CUiPic [] aPicFramR;
	CUiEffect [][]aaPicMaskR;
	CUiPic picSelectR;
	CUiEffect effSelectR;
	int [][]aaDataR;
	int [][]aaData2R;
	int [][]aaData0R;
	int [][]aacR;
	/**
	 * Number of solution moves the rule animation plays.
	 */
	int cntPaintRule;
	public CGameMain0024() {
		super(R.drawable.back_load,btnHelp,btnPre,4);
		aaPicBack=new CUiPic[MY][MX];
		aaaPicFrame=new CUiPic[MY][MX][2];
		aPicFram=new CUiPic [4];
		aaPicMask=new CUiEffect[MY][MX];
		picSelect=new CUiPic(-1);
		effSelect=new CUiEffect();
		aaData=new int[MY][MX];
		aaData0=new int[MY][MX];
		aaData2=new int[MY][MX];
		aac=new int[MY][MX];
		aaaSave=new int [100][MY][MX];
		for (int i=0;i<11;i++){
			aBmpMain[i]=ImageHW.CreateBmp(4,4);
		}
		ImageHW.FillBmp(aBmpMain[0],0xFF2E2EE5);
		ImageHW.FillBmp(aBmpMain[1],0xFF2E80E5);
		ImageHW.FillBmp(aBmpMain[2],0xFF2EE5E5);
		ImageHW.FillBmp(aBmpMain[3],0xFF2EE52E);
		ImageHW.FillBmp(aBmpMain[4],0xFFE5E52E);
		ImageHW.FillBmp(aBmpMain[5],0xFFE5802E);
		ImageHW.FillBmp(aBmpMain[6],0xFFE52E56);
		ImageHW.FillBmp(aBmpMain[7],0xFFE52EE5);
		ImageHW.FillBmp(aBmpMain[8],0xFFB0B0B0);
		ImageHW.FillBmp(aBmpMain[9],0xFFFFFFFF);
		ImageHW.FillBmp(aBmpMain[10],0xFF000000);
		
		// The cell at column x, row y is drawn at (60x, 60y+80). The box row uses the same
		// pictures, but CreateGameData moves them.
		for (int y=0;y<MY;y++){
			for (int x=0;x<MX;x++){
				aaPicBack[y][x]=new CUiPic(-1);
				aaPicBack[y][x].fScaledX=space/4;
				aaPicBack[y][x].fScaledY=space/4;
				Add(aaPicBack[y][x],space*x,space*y+80);
			}
		}
		for (int y=0;y<MY;y++){
			for (int x=0;x<MX;x++){
				aaPicMask[y][x]=new CUiEffect();
				// Each cell carries a white mask effect; UpdateData hides it, and hints or drag
				// previews reprogram it.
				aaPicMask[y][x].SetFlash(1,0,800000000,aBmpMain[9],800000,0,0,0,0,0x20,0x60,0,0,space/4,space/4,space/4,space/4);
				Add(aaPicMask[y][x],space*x,space*y+80);
			}
		}
		
		// Two grid lines per cell, a 4x64 vertical one in [0] and a 64x4 horizontal one in [1].
		// Both are placed 2 pixels up and left so they straddle the cell's left and top edges, and
		// UpdateData shows them only where neighbours differ.
		for (int y=0;y<MY;y++){
			for (int x=0;x<MX;x++){
				aaaPicFrame[y][x][0]=new CUiPic(-1);
				aaaPicFrame[y][x][0].m_bmpArea=aBmpMain[10];
				aaaPicFrame[y][x][1]=new CUiPic(-1);
				aaaPicFrame[y][x][1].m_bmpArea=aBmpMain[10];
				aaaPicFrame[y][x][0].fScaledX=1;
				aaaPicFrame[y][x][0].fScaledY=(space+4)/4;
				aaaPicFrame[y][x][1].fScaledX=(space+4)/4;
				aaaPicFrame[y][x][1].fScaledY=1;
				Add(aaaPicFrame[y][x][0],space*x-2,space*y+80-2);
				Add(aaaPicFrame[y][x][1],space*x-2,space*y+80-2);
			}
		}

		for (int i=0;i<4;i++){
			aPicFram[i]=new CUiPic(-1);
			aPicFram[i].m_bmpArea=aBmpMain[10];
		}
		// The top and bottom border lines span MX*60 = 480 pixels and the sides span (MY-1)*60 =
		// 540, so the box row stays outside the border.
		aPicFram[0].fScaledX=space*MX/4;
		aPicFram[1].fScaledY=space*(MY-1)/4;
		aPicFram[2].fScaledX=space*MX/4;
		aPicFram[3].fScaledY=space*(MY-1)/4;
		
		Add(aPicFram[0],0,78);
		Add(aPicFram[1],0-2,80);
		Add(aPicFram[2],0,80+space*(MY-1)-2);
		Add(aPicFram[3],space*MX-2,80);
		
		// Flashing highlight, drawn 5 pixels up and left of a box, that marks the chosen or hinted
		// box.
		effSelect.SetFlash(1,0,800000000,ImageHW.GetBmp(R.drawable.square_60_select0),400000,0,0,0,0,0x80,0xFF,0,0,1,1,1,1);
		Add(effSelect,0,0);
		
		picSelect.fScaledX=space/4;
		picSelect.fScaledY=space/4;
		// Half-transparent copy of a box that follows the pointer while dragging.
		picSelect.m_alpha=128;
		Add(picSelect,0,0);
		// rule demonstration board
		aaPicBackR=new CUiPic[MYR][MXR];
		aaaPicFrameR=new CUiPic[MYR][MXR][2];
		aPicFramR=new CUiPic [4];
		aaPicMaskR=new CUiEffect[MYR][MXR];
		picSelectR=new CUiPic(-1);
		effSelectR=new CUiEffect();
		aaDataR=new int[MYR][MXR];
		aaData2R=new int[MYR][MXR];
		aaData0R=new int[MYR][MXR];
		aacR=new int[MY][MX];

		for (int y=0;y<MYR;y++){
			for (int x=0;x<MXR;x++){
				aaPicBackR[y][x]=new CUiPic(-1);
				aaPicBackR[y][x].fScaledX=space/4;
				aaPicBackR[y][x].fScaledY=space/4;
				// Rule cells sit at (60x+60, 60y+80).
				uiRule.Add(aaPicBackR[y][x],space*x+60,space*y+80);
			}
		}
		for (int y=0;y<MYR;y++){
			for (int x=0;x<MXR;x++){
				aaPicMaskR[y][x]=new CUiEffect();
				aaPicMaskR[y][x].SetFlash(1,0,800000000,aBmpMain[9],800000,0,0,0,0,0x20,0x60,0,0,space/4,space/4,space/4,space/4);
				uiRule.Add(aaPicMaskR[y][x],space*x+60,space*y+80);
			}
		}
		
		for (int y=0;y<MYR;y++){
			for (int x=0;x<MXR;x++){
				aaaPicFrameR[y][x][0]=new CUiPic(-1);
				aaaPicFrameR[y][x][0].m_bmpArea=aBmpMain[10];
				aaaPicFrameR[y][x][1]=new CUiPic(-1);
				aaaPicFrameR[y][x][1].m_bmpArea=aBmpMain[10];
				aaaPicFrameR[y][x][0].fScaledX=1;
				aaaPicFrameR[y][x][0].fScaledY=(space+4)/4;
				aaaPicFrameR[y][x][1].fScaledX=(space+4)/4;
				aaaPicFrameR[y][x][1].fScaledY=1;
				uiRule.Add(aaaPicFrameR[y][x][0],space*x+60-2,space*y+80-2);
				uiRule.Add(aaaPicFrameR[y][x][1],space*x+60-2,space*y+80-2);
			}
		}

		for (int i=0;i<4;i++){
			aPicFramR[i]=new CUiPic(-1);
			aPicFramR[i].m_bmpArea=aBmpMain[10];
		}
		aPicFramR[0].fScaledX=space*MXR/4;
		aPicFramR[1].fScaledY=space*(MYR-1)/4;
		aPicFramR[2].fScaledX=space*MXR/4;
		aPicFramR[3].fScaledY=space*(MYR-1)/4;
		
		uiRule.Add(aPicFramR[0],60,78);
		uiRule.Add(aPicFramR[1],60-2,80);
		uiRule.Add(aPicFramR[2],60,80+space*(MYR-1)-2);
		uiRule.Add(aPicFramR[3],60+space*MXR-2,80);
		
		picSelectR.fScaledX=space/4;
		picSelectR.fScaledY=space/4;
		uiRule.Add(picSelectR,0,0);
		
		effSelectR.SetFlash(1,0,800000000,ImageHW.GetBmp(R.drawable.square_60_select0),400000,0,0,0,0,0x80,0xFF,0,0,1,1,1,1);
		// The rule highlight is a child of the moving box, so it travels with it.
		picSelectR.Add(effSelectR,-5,-5);
	}
	/**
	 * Hides the drag copy and the box highlight; it is called before each new hint, move, undo and
	 * restart.
	 */
	public void SetData0(){
		picSelect.m_isShow=false;
		effSelect.m_isShow=false;	
	}
	/**
	 * Returns the direction of the first neighbour holding colour cr, checked in the order up 0,
	 * left 1, down 2, right 3, or -1 if none matches. The down check only runs up to row MY-3, so
	 * the box row is never a neighbour; the caller must pass a board cell.
	 */
	public int isDataAround(int x,int y,int cr){
		if (y>0 && aaData[y-1][x]==cr)
			return 0;
		if (x>0 && aaData[y][x-1]==cr)
			return 1;
		if (y<MY-2 && aaData[y+1][x]==cr)
			return 2;
		if (x<MX-1 && aaData[y][x+1]==cr)
			return 3;
		return -1;
	}
	/**
	 * Builds a fresh level. The seed is mode*10000000+level, so the same mode and level regenerate
	 * the same board. Mode 0 asks for 3 boxes below level 5 and 4 from then on, mode 4 asks for 7,
	 * and modes 1 to 3 ask for 5 to 7. GetData caps this at MC, and cntBox then takes the
	 * generator's colorCount.
	 */
	@Override
	void CreateGameData(){
		super.CreateGameData();
		SetData0();
		flagShowHelp=-1;
		int ns=CGV.levelSelect;
		cData.SetRandSeed(CGV.modeSelect*10000000+ns);
		if (CGV.modeSelect==0){
			cntBox=ns<5?3:4;
		}else
			cntBox=CGV.modeSelect==4?MX-1:MX-4+CGV.modeSelect;
		cData.GetData(MX,MY-1,cntBox);
		cntBox=cData.colorCount;
		CGV.CopyIntArray2(aaData, cData.aaData, MY-1, MX);
		// Spaces the boxes on y=650 with equal gaps. For 4 boxes dx=(480-240)/5=48, and the first
		// box starts at (480-4*108+48)/2=48. Each next box is 108 further on, so the last one ends
		// at 432 and leaves a 48-pixel gap on the right.
		int dx=(480-cntBox*space)/(cntBox+1);
		int y=MY-1;
		for (int x=0;x<MX;x++){
			if (x>=cntBox){
				aaData[y][x]=-1;
				aaPicBack[y][x].m_isShow=false;
			}else{
				aaPicBack[y][x].m_isShow=true;
				this.SetChildPos(aaPicBack[y][x],(480-cntBox*(space+dx)+dx)/2+(space+dx)*x,650);
			}
		}

		// Maps each generator colour c to palette index aIdxColor[c] across the board, so levels
		// do not always use the same palette colours.
		CGV.SetArray(aIdxColor,MC+1,0);
		CGV.RandArray(aIdxColor,cData.colorCount,cData);
		for (y=0;y<MY-1;y++){
			for (int x=0;x<MX;x++){
				if (aaData[y][x]>=0)
					aaData[y][x]=aIdxColor[aaData[y][x]];
			}
		}
		// Each move's fill colour in aaHelp is mapped the same way, and box slots beyond
		// colorCount stay empty.
		for (int x=0;x<MX;x++){
			if (x<cData.colorCount)
				cData.aaHelp[x][0]=aIdxColor[cData.aaHelp[x][0]];
			else
				aaData[MY-1][x]=-1;
		}
		// A second shuffle puts move i's colour in box slot aIdxColor[i], so the box order does
		// not show the solution order. SetHelp reads this to find the first move's box.
		CGV.SetArray(aIdxColor,cData.colorCount,0);
		CGV.RandArray(aIdxColor,cData.colorCount,cData);
		for (int i=0;i<cData.colorCount;i++)
			aaData[MY-1][aIdxColor[i]]=cData.aaHelp[i][0];
		// aaData0 keeps the start layout with all its boxes, and hints copy it back. nowSave
		// starts at -1, so the first SaveData writes snapshot 0 and leaves undo disabled.
		CGV.CopyIntArray2(aaData0, aaData, MY, MX);
		UpdateData();
		this.btnHelp.SetMaxHelp(1, 0);
		nowSave=-1;
		minSave=0;
		nSelect=-1;
		ptSelect.set(-1,-1);
		SaveData();
	}
	/**
	 * Pushes the current board into the ring. After 105 saves nowSave is 104, minSave becomes
	 * 104-100+1 = 5 and the write goes to slot 4, replacing the oldest snapshot. btnPre gets flag
	 * 2 when no older snapshot is left, otherwise 0.
	 */
	public void SaveData(){
		nowSave++;
		if (minSave<nowSave-aaaSave.length+1)
			minSave=nowSave-aaaSave.length+1;
		int n=nowSave%aaaSave.length;
		CopyData(aaaSave[n],aaData);
		this.btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	/**
	 * Restores snapshot x, clamped up to minSave, and makes it the latest, so the next SaveData
	 * overwrites any newer snapshots. It also drops any drag in progress.
	 */
	public void LoadData(int x){
		if (x<minSave)
			x=minSave;
		nowSave=x;
		x=x%aaaSave.length;
		CopyData(aaData,aaaSave[x]);
		this.btnPre.SetFlag((nowSave==minSave)?2:0);
		nSelect=-1;
		ptSelect.set(-1, -1);
	}
	/**
	 * Copies all MY rows including the box row, so undo brings used boxes back.
	 */
	public void CopyData(int [][]dst,int [][]src){
		for (int y=0;y<MY;y++){
			for (int x=0;x<MX;x++){
				dst[y][x]=src[y][x];
			}
		}
	}
	/**
	 * Flood fill from cell (i,j) over its 4-connected region of the same colour, limited to
	 * cData's width and height. aac holds -1 for other colours, 0 for unvisited candidates, 1 for
	 * the frontier and 2 for done, and each full scan widens the frontier until a scan adds
	 * nothing. Because aac is set before any recolouring, changing aaData during the fill does not
	 * alter the region. With isChangeData false it only marks the region (aac>=1) for previews and
	 * hints; with true it also paints the region colour cr.
	 */
	void SetData(int i,int j,int cr,boolean isChangeData){
		int crT=aaData[j][i];
		for (int y=0;y<cData.height;y++){
			for (int x=0;x<cData.width;x++){
				if (crT==aaData[y][x])
					aac[y][x]=0;
				else
					aac[y][x]=-1;
			}
		}
		aac[j][i]=1;
		boolean isLoop=true;
		while (isLoop){
			isLoop=false;
			for (int y=0;y<cData.height;y++){
				for (int x=0;x<cData.width;x++){
					if (aac[y][x]==1){
						if (isChangeData)
							aaData[y][x]=cr;
						aac[y][x]=2;
						if (y>0 && aac[y-1][x]==0){
							aac[y-1][x]=1;
							isLoop=true;
						}
						if (x>0 && aac[y][x-1]==0){
							aac[y][x-1]=1;
							isLoop=true;
						}
						// Moving down stops at row MY-2, the last board row, which keeps the box
						// row out of the fill.
						if (y<MY-2 && aac[y+1][x]==0){
							aac[y+1][x]=1;
							isLoop=true;
						}
						if (x<MX-1 && aac[y][x+1]==0){
							aac[y][x+1]=1;
							isLoop=true;
						}
					}
				}
			}
		}
	}
	/**
	 * Refreshes every picture from aaData, using null for -1, and hides the masks. A grid line
	 * shows on a board cell only where its left or upper neighbour has another colour. cr0 starts
	 * as the top-left colour and becomes the marker 10 at the first board cell that differs. The
	 * method returns true only when all board cells share one colour, which the caller treats as a
	 * win.
	 */
	public boolean UpdateData(){
		boolean isLoop=true;
		int cr0=aaData[0][0];
		for (int y=0;y<MY;y++){
			for (int x=0;x<MX;x++){
				this.aaPicBack[y][x].m_bmpArea=(aaData[y][x]<0)?null:this.aBmpMain[aaData[y][x]];
				if (cr0<10 && y<MY-1)
					if (cr0!=aaData[y][x])
						cr0=10;
				aaPicMask[y][x].m_isShow=false;
				aaaPicFrame[y][x][0].m_isShow=(y<MY-1)&&(x>0)&&(aaData[y][x-1]!=aaData[y][x]);
				aaaPicFrame[y][x][1].m_isShow=(y<MY-1)&&(y>0)&&(aaData[y-1][x]!=aaData[y][x]);
			}
		}
		if (cr0>=10)
			isLoop=false;
		return isLoop;
	}
	/**
	 * On a state change, state 1 waits 100 before play and state 100 is play with a long timer.
	 * Win (10000) and fail (20000) hand over at once to 9999 and 19999. The timer restarts for
	 * every new state; for 20000 it reuses the previous m_timeFlag.
	 */
	public void UpdateFlag(){//flag切换画面
		if (m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			switch (m_flagMain){
				case 1:
					m_timeFlag=100;
					break;
				case 100:
					m_timeFlag=10000000;
					break;
				case 10000://胜利
					m_timeFlag=100;
					CGameMain.m_flagNext=9999;
					break;
				case 20000://失败
					CGameMain.m_flagNext=19999;
					break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	/**
	 * Acts only when no state change is pending; when state 1's timer reaches its end, it asks for
	 * state 100.
	 */
	public void Timer(){
		if (m_flagMain!=m_flagNext){
			return;
		}
		int t=m_ctimeFlag.Get();
		if (t==m_timeFlag){
			switch (m_flagMain){
				case 1:
					m_flagNext=100;
					break;
				case 100:
					break;
			}
		}
	}
	/**
	 * Moves the dragged copy with the pointer minus the grab offset, steps the state machine and
	 * paints, then handles hints. Once btnHelp stops showing help, the board is reset from aaData0
	 * and the hint is cleared. In random-hint mode, each expired ctimeHelp period resets the board
	 * and draws a new hint.
	 */
	@Override
	public void OnPaint(Point pt) {
		if (nSelect>=0) {
			picSelect.m_isShow=true;
			effSelect.m_isShow=true;
			this.picSelect.m_ptPos.set(
					(CGV.msgPt.x-ptDown.x), 
					(CGV.msgPt.y-ptDown.y));
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
		if (flagShowHelp>=0 && !btnHelp.isShowHelp){
			CGV.CopyIntArray2(aaData, aaData0, MY, MX);
			flagShowHelp=-1;
			SetData0();
			UpdateData();
		}
		if (flagShowHelp==0 && ctimeHelp.Get()==ctimeHelp.GetSetTime()){
			CGV.CopyIntArray2(aaData, aaData0, MY, MX);
			SetHelp();
		}
	}
	/**
	 * Shows one hint without changing aaData: a highlighted box plus the region it would fill,
	 * flashing in that box's colour. Mode 0 picks a random box and a cell of another colour,
	 * retrying while the pair repeats the last hint's box and colour, and restarts ctimeHelp. Any
	 * other mode shows the generator's first solution move: aaHelp[colorCount-1] is the last
	 * carved region, and its colour sits in box slot aIdxColor[colorCount-1].
	 */
	public void SetHelp(){
		int x,y;
		int n;
		if (flagShowHelp==0){
			ctimeHelp.Set(0, 333);
			while (true){
				n=CGV.RandMath(cData.colorCount);
				x=CGV.RandMath(cData.width);
				y=CGV.RandMath(cData.height);
				if (aaData[MY-1][n]==aaData[y][x])
					continue;
				if (lastHintBox==n && lastHintColor==aaData[y][x])
					continue;
				break;
			}
			lastHintBox=n;
			lastHintColor=aaData[y][x];
		}else{
			n=aIdxColor[cData.colorCount-1];
			x=cData.aaHelp[cData.colorCount-1][1];
			y=cData.aaHelp[cData.colorCount-1][2];
		}
		UpdateData();
		SetData(x,y,aaData[MY-1][n],false);
		effSelect.m_isShow=true;
		effSelect.m_ptPos.x=aaPicBack[MY-1][n].m_ptPos.x-5;
		effSelect.m_ptPos.y=aaPicBack[MY-1][n].m_ptPos.y-5;
		for (int y2=0;y2<MY-1;y2++){
			for (int x2=0;x2<MX;x2++){
				if (aac[y2][x2]>=1){
					aaPicMask[y2][x2].SetFlash2(1,0,999000000,aBmpMain[aaData[MY-1][n]],3000000,0,0,0,0,0xB0,0xFF,0,0,space/4,space/4,space/4,space/4);
				}
			}
		}
	}
	/**
	 * Handles input only after the level has started (m_flagMain>0).
	 */
	@Override
	public void OnMessage(Point pt, int message, int p0, int p1) {
		if (m_flagMain>0){
			int x=0,y;
			int n;
			int flag;
			super.OnMessage(pt, message, p0, p1);
			// When help opens and a box has been used, the board goes back to the start layout,
			// which is saved so undo can return from it. The first hint is then shown and input
			// handling stops here.
			if (flagShowHelp<0 && btnHelp.isShowHelp){
				for (n=0;n<cData.colorCount;n++){
					if (aaData[MY-1][n]<0)
						break;
				}
				if (n<cData.colorCount){
					CGV.CopyIntArray2(aaData, aaData0, MY, MX);
					SaveData();
				}
				flagShowHelp=btnHelp.m_nowHelp;
				SetData0();
				nSelect=-1;
				ptSelect.set(-1,-1);
				ctimeHelp.Set(2, 2000);
				SetHelp();
				return;
			}
			// Undo steps back one snapshot and cancels any hint.
			if (CGV.IsMouseUp(btnPre)){
				SetData0();
				flagShowHelp=-1;
				LoadData(nowSave-1);
				UpdateData();
			}else if (m_flagMain==100){
				// 2 = press, 1 = drag, -1 = release
				if (message==2){
					// A press grabs the box under the pointer among the first cntBox slots,
					// skipping used ones, and records the pointer's offset inside it.
					flag=0;
					y=MY-1;
					for (x=0;x<cntBox;x++){
						if (aaData[y][x]>=0 && CGV.IsInRect2(pt.x, pt.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, space, space)){
							flag=1;
							break;
						}
					}
					if (flag>0){
						picSelect.m_bmpArea=aaPicBack[y][x].m_bmpArea;
						ptDown.set(CGV.msgPt.x-aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y-aaPicBack[y][x].m_ptPos.y);
						nSelect=x;
						CopyData(aaData2,aaData);
						effSelect.m_isShow=true;
						effSelect.m_ptPos.x=aaPicBack[y][x].m_ptPos.x-5;
						effSelect.m_ptPos.y=aaPicBack[y][x].m_ptPos.y-5;
					}
				}
				if (message==1 && nSelect>=0){
					// A drag tests the centre of the dragged copy (its top-left plus 30) against
					// each board cell whose colour differs from the box. The first hit in row
					// order becomes ptSelect, and its region is previewed in the box colour. When
					// the centre is over no such cell, ptSelect keeps the last cell hit.
					ptCheck.set(CGV.msgPt.x-ptDown.x,CGV.msgPt.y-ptDown.y);
					flag=0;
					for (y=0;y<MY-1;y++){
						for (x=0;x<MX;x++){
							if (aaData[y][x]!=aaData[MY-1][nSelect] && CGV.IsInRect2(ptCheck.x+space/2, ptCheck.y+space/2, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, space, space)){
								flag=1;
								break;
							}
						}
						if (flag>0)
							break;
					}
					if (flag>0){
						SetData0();
						flagShowHelp=-1;
						UpdateData();
						ptSelect.set(x, y);
						int cr=aaData[MY-1][nSelect];
						SetData(x,y,cr,false);
						for (y=0;y<MY-1;y++){
							for (x=0;x<MX;x++){
								if (aac[y][x]>=1){
									aaPicMask[y][x].SetMove2(1,0,333,aBmpMain[cr],0,0,0,0,0xFF,0xFF,0,0,space/4,space/4,space/4,space/4);
								}
							}
						}
					}
				}else if (message==-1 && nSelect>=0){
					// A release applies the previewed move, empties the box and saves a snapshot;
					// if no cell was chosen, the board is unchanged. A one-colour board wins;
					// otherwise the level fails only once every box has been used.
					SetData0();
					flagShowHelp=-1;
					if (ptSelect.x>=0){
						int cr=aaData[MY-1][nSelect];
						SetData(ptSelect.x,ptSelect.y,cr,true);
						aaData[MY-1][nSelect]=-1;
						aaPicBack[MY-1][nSelect].m_bmpArea=null;
						SaveData();
					}
					if (!UpdateData()){
						for (n=0;n<cntBox;n++){
							if (aaData[MY-1][n]>=0)
								break;
						}
						if (n>=cntBox)
							m_flagNext=20000;
					}else{
						m_flagNext=10000;
					}
					nSelect=-1;
					ptSelect.set(-1, -1);
				}
			}
		}
	}

	/**
	 * After the base failure handling, steps back one snapshot so play resumes from before the
	 * last move.
	 */
	@Override
	void FailToGame() {
		super.FailToGame();
		SetData0();
		flagShowHelp=-1;
		LoadData(nowSave-1);
		this.UpdateData();
	}
	/**
	 * Sets up the rule demonstration with the fixed seed 1743245, so it shows the same 6x4 board
	 * with 4 moves every time. Colours are not remapped and the boxes stay in move order, box i
	 * holding move i's colour, spaced like the game's boxes at y=345. flagPaintRule=-1 arms
	 * PaintRule's animation after a 2000 wait.
	 */
	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		picSelectR.m_isShow=false;
		cDataR.SetRandSeed(1743245);
		cDataR.GetData(MXR,MYR-1,4);
		CGV.CopyIntArray2(aaDataR, cDataR.aaData, MYR-1, MXR);
		int dx=(480-cDataR.colorCount*space)/(cDataR.colorCount+1);
		int y=MYR-1;
		for (int x=0;x<MXR;x++){
			if (x>=cDataR.colorCount){
				aaDataR[y][x]=-1;
				aaPicBackR[y][x].m_isShow=false;
			}else{
				aaPicBackR[y][x].m_isShow=true;
				this.uiRule.SetChildPos(aaPicBackR[y][x],(480-cDataR.colorCount*(space+dx)+dx)/2+(space+dx)*x,345);
			}
		}
		for (int x=0;x<MXR;x++){
			if (x<cDataR.colorCount)
				aaDataR[MYR-1][x]=cDataR.aaHelp[x][0];
			else
				aaDataR[MYR-1][x]=-1;
		}
		CGV.CopyIntArray2(aaData0R, aaDataR, MYR, MXR);

		UpdateDataR();
		cntPaintRule=cDataR.colorCount;
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	/**
	 * Animates the solution on the rule board, driven by flagPaintRule and ctimePaintRule. With 4
	 * moves the flag runs -1, 1000, 0, 1001, 1, 1002, 2, 1003, 3, 100, 200, -1. Each value k+1000
	 * is the flight of move k's box and the plain k after it is the pause once it lands. Then 100
	 * holds the solved board, 200 fades back to the start and -1 begins again. Move k uses
	 * aaHelp[colorCount-1-k], so the last carved region is filled first.
	 */
	@Override
	void PaintRule(Point ptShow) {
		int i,x,y,x2,y2,x3,y3,x4,y4,cr,cr2;
		this.uiRule.OnPaintPre();
		Point pt2=new Point(ptShow.x+this.m_ptPos.x,ptShow.y+this.m_ptPos.y-60);

		if (ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			// When a flight ends, the board is rebuilt from the snapshot taken before the flight
			// and the box is emptied. The target region is then filled for real, and its old
			// colour fades out over 500.
			if (flagPaintRule>=1000){
				flagPaintRule=flagPaintRule%1000;
				i=cDataR.colorCount-1-flagPaintRule;
				cr=cDataR.aaHelp[i][0];
				x=cDataR.aaHelp[i][1];y=cDataR.aaHelp[i][2];
				CGV.CopyIntArray2(aaDataR, aaData2R, MYR, MXR);
				aaDataR[MYR-1][i]=-1;
				cr2=aaDataR[y][x];
				SetDataR(x,y,cr,true);
				UpdateDataR();
				for (y=0;y<cDataR.height;y++){
					for (x2=0;x2<cDataR.width;x2++){
						if (aacR[y][x2]>=1){
							aaPicMaskR[y][x2].SetMove2(0,0,500,aBmpMain[cr2],0,0,0,0,0x40,0x00,0,0,space/4,space/4,space/4,space/4);
						}
					}
				}
				ctimePaintRule.Set(0,500);
			}else if (flagPaintRule<cntPaintRule-1){
				flagPaintRule++;
				CGV.CopyIntArray2(aaData2R, aaDataR, MYR, MXR);
				i=cDataR.colorCount-1-flagPaintRule;
				cr=cDataR.aaHelp[i][0];
				x=cDataR.aaHelp[i][1];y=cDataR.aaHelp[i][2];
				picSelectR.m_bmpArea=aBmpMain[cr];
				x2=aaPicBackR[y][x].m_ptPos.x;
				y2=aaPicBackR[y][x].m_ptPos.y;
				x3=aaPicBackR[MYR-1][i].m_ptPos.x;
				y3=aaPicBackR[MYR-1][i].m_ptPos.y;
				int dt=(int)Math.pow((x3-x2)*(x3-x2)+(y3-y2)*(y3-y2),0.5);
				ctimePaintRule.Set(0,dt*6);
				flagPaintRule+=1000;
			}else if (flagPaintRule<100){
				flagPaintRule=100;
				ctimePaintRule.Set(0,1500);
			}else if (flagPaintRule<200){
				flagPaintRule=200;
				CGV.CopyIntArray2(aaDataR, aaData0R, MYR, MXR);
				UpdateDataR();
				for (x=0;x<cDataR.colorCount;x++){
					aaPicBackR[MYR-1][x].m_bmpArea=null;
				}
				ctimePaintRule.Set(0,1000);
			}else if (flagPaintRule<300){
				UpdateDataR();
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		if (flagPaintRule>=1000){
			// a box is moving from the bottom row towards its target cell
			i=cDataR.colorCount-1-flagPaintRule%1000;
			cr=cDataR.aaHelp[i][0];
			x=cDataR.aaHelp[i][1];y=cDataR.aaHelp[i][2];
			CGV.CopyIntArray2(aaDataR, aaData2R, MYR, MXR);
			aaDataR[MYR-1][i]=-1;
				x2=aaPicBackR[y][x].m_ptPos.x;
				y2=aaPicBackR[y][x].m_ptPos.y;
				x3=aaPicBackR[MYR-1][i].m_ptPos.x;
				y3=aaPicBackR[MYR-1][i].m_ptPos.y;
				// Interpolates linearly from the box (x3,y3) to the cell (x2,y2) by elapsed over
				// total time, then converts to the nearest rule cell. Adding space/2 before
				// dividing rounds, so x4=149 gives (149-60+30)/60 = 1.
				x4=x3+(x2-x3)*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
				y4=y3+(y2-y3)*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
				x=(x4-60+(space/2))/space;
				y=(y4-80+(space/2))/space;
				// Only cells on the rule board get a preview; while the box is over the box row
				// nothing is marked.
				if (y<MYR-1 && x<MXR)
					SetDataR(x,y,cr,false);
				UpdateDataR();
				if (y<MYR-1 && x<MXR){
					for (y=0;y<cDataR.height;y++){
						for (x3=0;x3<cDataR.width;x3++){
							if (aacR[y][x3]>=1){
								aaPicMaskR[y][x3].SetFlash(1,0,800000000,aBmpMain[cr],800000,0,0,0,0,0xB0,0xB0,0,0,space/4,space/4,space/4,space/4);
							}
						}
					}
				}
				// The moving box is painted after the board so it sits on top. It stays hidden
				// outside this call, so uiRule's own paint skips it.
				this.uiRule.OnPaint(pt2);
				picSelectR.m_ptPos.set(x4, y4);
				picSelectR.m_isShow=true;
				picSelectR.OnPaint(pt2);
				picSelectR.m_isShow=false;
		}else if (flagPaintRule==200){
			this.uiRule.OnPaint(pt2);
			// Cross-fade: alpha rises from 0 to 255 over the timer and the boxes are drawn at that
			// alpha. A block of the final colour aaHelp[0][0], inset 2 pixels inside the border,
			// is drawn over the board at the inverse alpha, so the solved look fades into the
			// start board.
			x=ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime();
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(x);
			for (x2=0;x2<cDataR.colorCount;x2++){
				CUiEffect._m_mtx.reset();
			    CUiEffect._m_mtx.postScale(space/4,space/4);
			    CUiEffect._m_mtx.postTranslate(pt2.x+aaPicBackR[MYR-1][x2].m_ptPos.x,pt2.y+ aaPicBackR[MYR-1][x2].m_ptPos.y);
				CGV.cv.drawBitmap(aBmpMain[aaDataR[MYR-1][x2]], CUiEffect._m_mtx, CUiEffect._m_pat);
			}
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(255-x);
			CUiEffect._m_mtx.reset();
		    CUiEffect._m_mtx.postScale((MXR*space-4)/4,((MYR-1)*space-4)/4);
		    CUiEffect._m_mtx.postTranslate(pt2.x+aaPicBackR[0][0].m_ptPos.x+2,pt2.y+ aaPicBackR[0][0].m_ptPos.y+2);
			CGV.cv.drawBitmap(aBmpMain[cDataR.aaHelp[0][0]], CUiEffect._m_mtx, CUiEffect._m_pat);
		}else{
			this.uiRule.OnPaint(pt2);
		}
	}
	/**
	 * Same flood fill as SetData, applied to the rule arrays and bounded by cDataR's size and
	 * MYR/MXR.
	 */
	void SetDataR(int i,int j,int cr,boolean isChangeData){
		int crT=aaDataR[j][i];
		for (int y=0;y<cDataR.height;y++){
			for (int x=0;x<cDataR.width;x++){
				if (crT==aaDataR[y][x])
					aacR[y][x]=0;
				else
					aacR[y][x]=-1;
			}
		}
		aacR[j][i]=1;
		boolean isLoop=true;
		while (isLoop){
			isLoop=false;
			for (int y=0;y<cDataR.height;y++){
				for (int x=0;x<cDataR.width;x++){
					if (aacR[y][x]==1){
						if (isChangeData)
							aaDataR[y][x]=cr;
						aacR[y][x]=2;
						if (y>0 && aacR[y-1][x]==0){
							aacR[y-1][x]=1;
							isLoop=true;
						}
						if (x>0 && aacR[y][x-1]==0){
							aacR[y][x-1]=1;
							isLoop=true;
						}
						if (y<MYR-2 && aacR[y+1][x]==0){
							aacR[y+1][x]=1;
							isLoop=true;
						}
						if (x<MXR-1 && aacR[y][x+1]==0){
							aacR[y][x+1]=1;
							isLoop=true;
						}
					}
				}
			}
		}
	}
	/**
	 * Same redraw as UpdateData for the rule board, without the one-colour test.
	 */
	void UpdateDataR(){
		for (int y=0;y<MYR;y++){
			for (int x=0;x<MXR;x++){
				this.aaPicBackR[y][x].m_bmpArea=(aaDataR[y][x]<0)?null:this.aBmpMain[aaDataR[y][x]];
				aaPicMaskR[y][x].m_isShow=false;
				aaaPicFrameR[y][x][0].m_isShow=(y<MYR-1)&&(x>0)&&(aaDataR[y][x-1]!=aaDataR[y][x]);
				aaaPicFrameR[y][x][1].m_isShow=(y<MYR-1)&&(y>0)&&(aaDataR[y-1][x]!=aaDataR[y][x]);
			}
		}
	}

	/**
	 * Generates a puzzle backwards from a board of colour 0. Each step carves a new region out of
	 * an existing one and records in aaHelp the cell it started from and the colour there, so
	 * replaying aaHelp from last to first refills every region and ends on one colour. aaData
	 * holds cell colours and aaData4 holds region ids; the two differ only after a step reuses an
	 * older colour. aaData0, aaData04 and aCount0 keep the state after the last accepted step,
	 * which is restored whenever a step is rejected. GetData must run before width, height,
	 * colorCount, aaData or aaHelp are read, and its result depends on the seed the caller sets.
	 */
	class CGameData0024 extends RandHW{
		int colorCount;
		int height;
		int width;
		int [][]aaData;
		int [][]aaHelp;
		int [][]aaData0;
		/**
		 * Direction order for growth, shuffled per pass; only the first three entries are tried.
		 */
		int []aRand=new int [4];
		/**
		 * Chosen per GetData: odd values accept a one-cell region, even ones need at least two
		 * cells, and values above 1 allow colour reuse.
		 */
		int mode=0;
		int []aIdxColor2;
		int [][]aaData4;
		int [][]aaData04;
		int [][]aaDataCut;
		int []aCount;
		int []aCount0;
		CGameData0024(){
			aaData=new int[MY-1][MX];
			aaHelp=new int[MC][3];
			aaData0=new int[MY-1][MX];
			aIdxCr=new int[MC+1];
			aIdxCr2=new int[MC+1];
			aIdxColor2=new int[MC+1];
			aaData4=new int[MY-1][MX];
			aaData04=new int[MY-1][MX];
			aaDataCut=new int[MY-1][MX];
			aCount=new int[MC+1];
			aCount0=new int[MC+1];
			aaPos=new int[(MY-1)*MX][2];
			aac=new int[MY-1][MX];
		}
		/**
		 * Clamps the requested size to the board and the colours to MC, then retries _GetData
		 * until it succeeds; from the seventh attempt on, mode is 1.
		 */
		public void GetData(int xx,int yy,int cc){
			height=yy>=(MY-1)?(MY-1):yy;
			width=xx>=MX?MX:xx;
			colorCount=cc>=(MC)?(MC):cc;
			int n=0;
			mode=Rand(4);
			while (true){
				n++;
				if (n>6)
					mode=1;
				if (_GetData())
					break;
			}
		}
		/**
		 * Number of distinct colours touching crCheck, set by _CntColor.
		 */
		int _cntForHelp=0;
		int []aIdxCr;
		int []aIdxCr2;
		/**
		 * Returns how many distinct colours are on the board. It fills aIdxCr with the cell count
		 * per colour and aIdxCr2 with the count of each other colour's cells that touch crCheck.
		 */
		int _CntColor(int crCheck){
			int count=0;
			CGV.FillArrayInt1(aIdxCr,0,colorCount+1);
			CGV.FillArrayInt1(aIdxCr2,0,colorCount+1);
			_cntForHelp=0;
			for (int y=0;y<height;y++){
				for (int x=0;x<width;x++){
					int cr=aaData[y][x];
					if (aIdxCr[cr]==0){
						count++;
					}
					aIdxCr[cr]++;
					if (cr!=crCheck){
						if ((y>0 && aaData[y-1][x]==crCheck) || 
								(x>0 && aaData[y][x-1]==crCheck) || 
								(y<height-1 && aaData[y+1][x]==crCheck) || 
								(x<width-1 && aaData[y][x+1]==crCheck)){
							if (aIdxCr2[cr]==0){
								_cntForHelp++;
							}
							aIdxCr2[cr]++;
						}
					}
				}
			}
			return count;
		}
		/**
		 * Makes one attempt at a whole puzzle. It returns false when colorCount*colorCount step
		 * attempts run out or the finished puzzle fails the final checks.
		 */
		boolean _GetData(){
			CGV.SetArray(aRand,4,0);
			CGV.FillArrayInt2(aaData,0,height,width);
			CGV.FillArrayInt2(aaData0,0,height,width);
			CGV.FillArrayInt2(aaData4,0,height,width);
			CGV.FillArrayInt2(aaData04,0,height,width);
			CGV.FillArrayInt1(aCount,0,colorCount+1);
			int n,i;
			int x,y,x2,y2;
			int len;
			int now=0;
			int cntTry=0;
			
			// Floor on the distinct colour count: a step must leave more colours than this, and
			// the floor rises by one per accepted step unless that step reused an old colour.
			int n2MaxAdd=1;
			aIdxCr[0]=height*width;
			aCount[0]=height*width;
			CGV.CopyIntArray1(aCount0,aCount,colorCount+1);
			while (cntTry<colorCount*colorCount){
				cntTry++;
				// pick a start cell inside an area that can still give up cells
				while (true){
					x=Rand(width);y=Rand(height);
					if (aCount[aaData4[y][x]]>2)
						break;
				}
				// Records the step: its cell and the colour there become move now, and the new
				// region takes id now+1.
				int crFrom=aaData4[y][x];
				aaHelp[now][0]=aaData[y][x];
				aaHelp[now][1]=x;
				aaHelp[now][2]=y;
				int cr=now+1;
				aCount[crFrom]--;
				aCount[cr]++;
				// The growth budget shrinks with each step. On a 9x8 board with 4 colours, step 0
				// gets 72*4/5 = 57 and step 3 gets 72*1/5 = 14. The loop below runs from the
				// region's current size up to this budget, adding at most one cell per pass.
				len=width*height*(colorCount-now)/(colorCount+1);
				aaData4[y][x]=cr;
				aaData[y][x]=cr;
				aaPos[0][0]=x;aaPos[0][1]=y;
				// For the first step, when Rand(3) is not 0, the new region also takes the start
				// cell's whole row, column or one of its two diagonals.
				if (now==0 && Rand(3)>0){
					switch (Rand(4)){
					case 0:
						for (x2=0;x2<width;x2++){
							if (x2!=x){
								y2=y;
								aCount[crFrom]--;
								aaData[y2][x2]=cr;
								aaData4[y2][x2]=cr;
								aaPos[aCount[cr]][0]=x2;aaPos[aCount[cr]][1]=y2;
								aCount[cr]++;
							}
						}
						break;
					case 1:
						for (y2=0;y2<height;y2++){
							if (y2!=y){
								x2=x;
								aCount[crFrom]--;
								aaData[y2][x2]=cr;
								aaData4[y2][x2]=cr;
								aaPos[aCount[cr]][0]=x2;aaPos[aCount[cr]][1]=y2;
								aCount[cr]++;
							}
						}
						break;
					case 2:
						for (i=1;i<height;i++){
							x2=x-i;y2=y-i;
							if (x2>=0&&y2>=0 &&x2<width&&y2<height){
								aCount[crFrom]--;
								aaData[y2][x2]=cr;
								aaData4[y2][x2]=cr;
								aaPos[aCount[cr]][0]=x2;aaPos[aCount[cr]][1]=y2;
								aCount[cr]++;
							}
						}
						for (i=1;i<height;i++){
							x2=x+i;y2=y+i;
							if (x2>=0&&y2>=0 &&x2<width&&y2<height){
								aCount[crFrom]--;
								aaData[y2][x2]=cr;
								aaData4[y2][x2]=cr;
								aaPos[aCount[cr]][0]=x2;aaPos[aCount[cr]][1]=y2;
								aCount[cr]++;
							}
						}
						break;
					default:
						for (i=1;i<height;i++){
							x2=x+i;y2=y-i;
							if (x2>=0&&y2>=0 &&x2<width&&y2<height){
								aCount[crFrom]--;
								aaData[y2][x2]=cr;
								aaData4[y2][x2]=cr;
								aaPos[aCount[cr]][0]=x2;aaPos[aCount[cr]][1]=y2;
								aCount[cr]++;
							}
						}
						for (i=1;i<height;i++){
							x2=x-i;y2=y+i;
							if (x2>=0&&y2>=0 &&x2<width&&y2<height){
								aCount[crFrom]--;
								aaData[y2][x2]=cr;
								aaData4[y2][x2]=cr;
								aaPos[aCount[cr]][0]=x2;aaPos[aCount[cr]][1]=y2;
								aCount[cr]++;
							}
						}
						break;
					}
				}
				// grow the new region from random cells it already owns
				for (i=aCount[cr];i<len;i++){
					CGV.RandArray(aRand,4,this);
					// Tries three of the four directions. A neighbour joins only if it is still in
					// the old area and that area keeps more than two cells.
					for (int j=0;j<3;j++){
						switch (aRand[j]){
						case 0:x2=x;y2=y-1;break;
						case 1:x2=x-1;y2=y;break;
						case 2:x2=x;y2=y+1;break;
						default:x2=x+1;y2=y;break;
						}
						if (y2>=0 && x2>=0 && y2<height && x2<width){
							if (aaData4[y2][x2]==crFrom){
								if (aCount[crFrom]>2){
									aCount[crFrom]--;
									aaData[y2][x2]=cr;
									aaData4[y2][x2]=cr;
									aaPos[aCount[cr]][0]=x2;aaPos[aCount[cr]][1]=y2;
									aCount[cr]++;
									break;
								}
							}
						}
					}
					// Growth continues from a random cell the region owns; the last such cell is
					// also the flood start below.
					n=Rand(aCount[cr]);
					x=aaPos[n][0];y=aaPos[n][1];
				}
				// If the region is big enough for this mode the checks run, otherwise the step is
				// rolled back.
				if (aCount[cr]>1-(mode%2)){
					n=_CntColor(cr);
					// Rejects the step when it did not raise the number of colours past n2MaxAdd.
					if (n<=n2MaxAdd){
						CGV.CopyIntArray2(aaData,aaData0,height,width);
						CGV.CopyIntArray2(aaData4,aaData04,height,width);
						CGV.CopyIntArray1(aCount,aCount0,colorCount+1);
						continue;
					}
					// Floods the old area as it was before this step, starting from the last grown
					// cell. Each reached cell the new region did not take is numbered in aaDataCut
					// in the order found.
					for (int j=0;j<height;j++){
						for (i=0;i<width;i++){
							if (crFrom==aaData04[j][i]){
								aac[j][i]=0;
							}else
								aac[j][i]=-1;
							aaDataCut[j][i]=-1;
						}
					}
					aac[y][x]=1;
					
					int idx=0;
					boolean isLoop;
					
					isLoop=true;
					while (isLoop){
						isLoop=false;
						for (y=0;y<height;y++){
							for (x=0;x<width;x++){
								if (aac[y][x]==1){
									if (aaData4[y][x]!=cr){
										aaDataCut[y][x]=idx++;
									}
									aac[y][x]=2;
									if (y>0 && aac[y-1][x]==0){
										aac[y-1][x]=1;
										isLoop=true;
									}
									if (x>0 && aac[y][x-1]==0){
										aac[y][x-1]=1;
										isLoop=true;
									}
									if (y<MY-2 && aac[y+1][x]==0){
										aac[y+1][x]=1;
										isLoop=true;
									}
									if (x<MX-1 && aac[y][x+1]==0){
										aac[y][x+1]=1;
										isLoop=true;
									}
								}
							}
						}
					}
					
					// count the cells of the old area not connected to its first cell
					isLoop=true;
					int cntCr=0;
					while (isLoop){
						isLoop=false;
						cntCr=0;
						for (y=0;y<height;y++){
							for (x=0;x<width;x++){
								if (aaDataCut[y][x]>0){
									cntCr++;
									// Spreads 0, the first numbered cell, to numbered neighbours
									// until nothing changes; cntCr from the last pass counts the
									// cells still cut off from it.
									if ((y>0&&aaDataCut[y-1][x]==0) ||
											((x>0&&aaDataCut[y][x-1]==0)
													|| (y<height-1&&aaDataCut[y+1][x]==0) || (x<width-1&&aaDataCut[y][x+1]==0))){
										isLoop=true;
										aaDataCut[y][x]=0;
									}
								}
							}
						}
					}
					// Demands at least colorCount-now cut-off cells, for example 4 with 4 colours
					// at step 0, so carving must split the old area.
					if (cntCr<colorCount-now){
						CGV.CopyIntArray2(aaData,aaData0,height,width);
						CGV.CopyIntArray2(aaData4,aaData04,height,width);
						CGV.CopyIntArray1(aCount,aCount0,colorCount+1);
						continue;
					}
					// In the second half of a mode 2 or 3 attempt, when the region touches fewer
					// than n2MaxAdd colours, it is repainted with a random older colour that is
					// present but not adjacent to it. aaData4 keeps the region id.
					if (mode>1 && now>=colorCount/2 && 
							_cntForHelp<=n2MaxAdd-1){
						n=0;
						for (i=1;i<cr;i++){
							if (aIdxCr[i]>0 && aIdxCr2[i]==0){
								aIdxColor2[n++]=i;
							}
						}
						if (n>0){
							int crNew=aIdxColor2[Rand(n)];
							for (y=0;y<height;y++)
							{
								for (x=0;x<width;x++){
									if (aaData[y][x]==cr)
										aaData[y][x]=crNew;
								}
							}
						}else
							n2MaxAdd++;
					}else{
						n2MaxAdd++;
					}
					// Makes the accepted step the new rollback point.
					CGV.CopyIntArray2(aaData0,aaData,height,width);
					CGV.CopyIntArray2(aaData04,aaData4,height,width);
					CGV.CopyIntArray1(aCount0,aCount,colorCount+1);

					now++;
					if (now>=colorCount){
						// reject if an earlier move alone already fills the board
						for (i=0;i<colorCount;i++)
						{
							// _TrySet changes aaData cumulatively, so this replays the solution in
							// order. The board must become one colour on the last move and not
							// before.
							if (_TrySet(aaHelp[colorCount-1-i][1],aaHelp[colorCount-1-i][2],aaHelp[colorCount-1-i][0])){
								if (i<colorCount-1)
									return false;
								CGV.CopyIntArray2(aaData,aaData0,height,width);
								break;
							}
						}
						if (i>=colorCount)
							return false;
						// reject if the moves in another order also fill the board
						n=0;
						CGV.SetArray(aIdxCr,colorCount,0);
						CGV.SetArray(aIdxCr2,colorCount,0);
						while (n<colorCount*colorCount){
							n++;
							CGV.RandArray(aIdxCr,colorCount,this);
							for (i=0;i<colorCount-1;i++)
							{
								// Each random order is replayed until a move whose cell already
								// has its colour. Only the first colorCount-1 moves are tried, so
								// filling the board with any of them rejects the puzzle.
								x=aaHelp[colorCount-1-aIdxCr[i]][1];y=aaHelp[colorCount-1-aIdxCr[i]][2];
								if (aaData[y][x]==aaHelp[colorCount-1-aIdxCr[i]][0])
									break;
								if (_TrySet(x,y,aaHelp[colorCount-1-aIdxCr[i]][0]))
									return false;
							}
							CGV.CopyIntArray2(aaData,aaData0,height,width);
						}
						return true;
					}
					continue;
				}
				CGV.CopyIntArray2(aaData,aaData0,height,width);
				CGV.CopyIntArray2(aaData4,aaData04,height,width);
				CGV.CopyIntArray1(aCount,aCount0,colorCount+1);
			}
			return false;
		}
		/**
		 * aaPos lists the cells owned by the growing region, indexed by aCount[cr]; aac is the
		 * fill scratch grid.
		 */
		int [][]aaPos;
		int [][]aac;
		/**
		 * Flood fills cell (i,j)'s region with cr in aaData, the same way SetData does, and
		 * returns whether the whole board is then colour cr.
		 */
		boolean _TrySet(int i,int j,int cr){
			boolean isOk=false;
			int crT=aaData[j][i];
			for (int y=0;y<height;y++){
				for (int x=0;x<width;x++){
					if (crT==aaData[y][x])
						aac[y][x]=0;
					else
						aac[y][x]=-1;
				}
			}
			aac[j][i]=1;
			boolean isLoop=true;
			while (isLoop){
				isLoop=false;
				for (int y=0;y<height;y++){
					for (int x=0;x<width;x++){
						if (aac[y][x]==1){
							aaData[y][x]=cr;
							aac[y][x]=2;
							if (y>0 && aac[y-1][x]==0){
								aac[y-1][x]=1;
								isLoop=true;
							}
							if (x>0 && aac[y][x-1]==0){
								aac[y][x-1]=1;
								isLoop=true;
							}
							if (y<MY-2 && aac[y+1][x]==0){
								aac[y+1][x]=1;
								isLoop=true;
							}
							if (x<MX-1 && aac[y][x+1]==0){
								aac[y][x+1]=1;
								isLoop=true;
							}
						}
					}
				}
			}
			isOk=true;
			for (int y=0;y<height;y++){
				for (int x=0;x<width;x++){
					if (aaData[y][x]!=cr){
						isOk=false;
						break;
					}
				}
				if (!isOk)
					break;
			}
			return isOk;
		}
	}
}
