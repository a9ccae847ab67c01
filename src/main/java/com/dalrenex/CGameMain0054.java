/*
 * Runs a tile-clearing puzzle on a grid of up to 8 rows by 7 columns. The player drags from one
 * tile to another of the same color along any of eight straight lines, and on release every tile
 * of that color on that segment is removed; empty cells are skipped and tiles of other colors
 * block. The inner generator builds each level from a seed as an ordered list of colored lines,
 * and that order is the solution that drives both the hint replay and the self-playing rules demo.
 * UpdateData works out which tiles still have a partner and sets the win or fail state, which
 * Timer and UpdateFlag advance on timers from OnPaint. Each board change made by play or a hint
 * goes through SaveData into a 100-entry undo ring that FailToGame rewinds.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0054 extends CGameMainBase {
	
	/**
	 * Largest board is MX columns by MY rows. MC sizes the generator's line table and MColor its
	 * raw color candidates; tile colors end up 0..7 after a mod 8.
	 */
	int MX=7,MY=8;
	int MC=40;
	int MColor=24;
	/**
	 * Must stay below MX, MY, MC and MColor. The inner generator sizes its arrays from those outer
	 * fields when it is constructed, and field initializers run in textual order, so an earlier
	 * declaration would see zeros.
	 */
	CGameData0054 cData=new CGameData0054();
	
	/**
	 * Cell pitch in pixels. The 4x4 checker bitmaps are scaled by space/4 = 17 to fill a 68-pixel
	 * cell, and tiles sit 4 pixels inside it.
	 */
	int space=68;
	Bitmap bmpError=ImageHW.GetBmp(R.drawable.square_red);
	/**
	 * Indexed by value: 0..7 are tile colors, so a board value picks its picture directly; 11..13
	 * are markers, 15 and 16 the checker squares, and 19 the flash shown on stuck tiles.
	 */
	Bitmap[] aBmpMain=new Bitmap[20];
	CUiPic[][] aaPicBack=new CUiPic[MY][MX];
	/**
	 * Two effect layers per cell, both indexed MX*y+x, so a cell's effect slot does not depend on
	 * the current board width.
	 */
	CUiEffect[] aEffMain=new CUiEffect[MY*MX];
	CUiEffect[] aEffMain2=new CUiEffect[MY*MX];
	CUiPic[][] aaPicBox=new CUiPic[MY][MX];
	
	/**
	 * Undo ring: snapshot k lives in aaaSave[k%MSAVE], so only the newest MSAVE snapshots stay
	 * reachable.
	 */
	int MSAVE=100;
	int[][] aaData=new int[MY][MX];//的地图
	int[][] aaData2=new int[MY][MX];//选中后 ，消掉，如果再加入操作，按之查看。
	int[][][] aaaSave=new int[MSAVE][MY][MX];
	CUiBase uiBack=new CUiBase();
	Point ptNow=new Point();
	/**
	 * Set to 1 by UpdateData where the tile has a same-colored partner on some line; read to
	 * reject touches, pick hints and flash stuck tiles.
	 */
	int[][] aaCheck=new int[MY][MX];
	int m_timePlayPre=-1;
	CTimeHW ctHelp=new CTimeHW();
	int flagHelp=-1;
	boolean isNewData=false;
	int timeFlag100=1000;
	/**
	 * [0],[1] hold the last tile touched, with [0] < 0 meaning no drag is in progress; [2],[3]
	 * hold the anchor tile where the drag began.
	 */
	int[] anSelect=new int[5];
	/**
	 * Tiles to clear on release, as (x,y); row 0 is the anchor.
	 */
	int[][] aaSelect=new int[MY*2][2];
	/**
	 * Every same-colored tile the anchor can reach, as (x,y,direction), highlighted during the
	 * drag.
	 */
	int[][] aaSelectCheck=new int[MY*2][3];
	int cntCheck,cntSelect,cntSelectCheck;
	
	public CGameMain0054(){
		super(R.drawable.back014,CGameMainBase.btnHelp,CGameMainBase.btnPre,2);
		int i,j;
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g054_100);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g054_101);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g054_102);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g054_103);
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.g054_104);
		aBmpMain[5]=ImageHW.GetBmp(R.drawable.g054_105);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g054_106);
		aBmpMain[7]=ImageHW.GetBmp(R.drawable.g054_107); 
		
		aBmpMain[11]=ImageHW.GetBmp(R.drawable.g054_120);//ok
		aBmpMain[12]=ImageHW.GetBmp(R.drawable.g054_121);//error
		aBmpMain[13]=ImageHW.GetBmp(R.drawable.g054_122);//help
		
		aBmpMain[19]=ImageHW.GetBmp(R.drawable.g054_129);
		
		aBmpMain[15]=ImageHW.CreateBmp(4, 4);//白色
		ImageHW.FillBmp(aBmpMain[15], 0xffffffff);
		aBmpMain[16]=ImageHW.CreateBmp(4, 4);//黑色
		ImageHW.FillBmp(aBmpMain[16], 0xff000000);
		
		// The play grid and its effect layers are children of uiBack, so moving uiBack in
		// CreateGameData recenters all of them together.
		Add(uiBack, 0, 80);
		for(j=0;j<MY;j++){
			for(i=0;i<MX;i++){
				aaPicBack[j][i]=new CUiPic(-1);
				// (j%2+i)%2 alternates white and black along a row and shifts by one per row,
				// which gives a checkerboard.
				aaPicBack[j][i].m_bmpArea=(j%2+i)%2==0?aBmpMain[15]:aBmpMain[16];
				aaPicBack[j][i].fScaledX=space/4;
				aaPicBack[j][i].fScaledY=space/4;
				aaPicBack[j][i].m_alpha=32;
				uiBack.Add(aaPicBack[j][i], space*i, space*j);
				aaPicBox[j][i]=new CUiPic(-1);
				// The tile picture is a child of its checker cell, offset by 4 pixels; UpdateData
				// only swaps its bitmap.
				aaPicBack[j][i].Add(aaPicBox[j][i], 4, 4);
			}
		}
		for(i=0;i<aEffMain.length;i++){
			aEffMain[i]=new CUiEffect();
			uiBack.Add(aEffMain[i],0,0);
		}
		for(i=0;i<aEffMain2.length;i++){
			aEffMain2[i]=new CUiEffect();
			uiBack.Add(aEffMain2[i],0,0);
		}
		// Same layout for the smaller rules-demo grid under uiRule. Its arrays are declared
		// further down but already exist here, because all field initializers run before the
		// constructor body.
		for(j=0;j<MYR;j++){
			for(i=0;i<MXR;i++){
				aaPicBackR[j][i]=new CUiPic(-1);
				aaPicBackR[j][i].m_bmpArea=(j%2+i)%2==0?aBmpMain[15]:aBmpMain[16];
				aaPicBackR[j][i].fScaledX=space/4;
				aaPicBackR[j][i].fScaledY=space/4;
				aaPicBackR[j][i].m_alpha=32;
				uiRule.Add(aaPicBackR[j][i], space*i, space*j);
				aaPicBoxR[j][i]=new CUiPic(-1);
				aaPicBackR[j][i].Add(aaPicBoxR[j][i], 4, 4);
			}
		}
		for(i=0;i<aEffMainR.length;i++){
			aEffMainR[i]=new CUiEffect();
			uiRule.Add(aEffMainR[i],0,0);
		}
		for(i=0;i<aEffMain2R.length;i++){
			aEffMain2R[i]=new CUiEffect();
			uiRule.Add(aEffMain2R[i],0,0);
		}
	}
	/**
	 * Hides every effect and makes the active tiles opaque and enabled, so no marker from an
	 * earlier action lingers after a hint, undo or new level.
	 */
	public void SetData0(){
		int i,j;
		for(i=0;i<aEffMain.length;i++){ aEffMain[i].m_isShow=false; }
		for(i=0;i<aEffMain2.length;i++){ aEffMain2[i].m_isShow=false; }
		for(j=0;j<cData.H;j++){
			for(i=0;i<cData.W;i++){
				aaPicBox[j][i].m_alpha=255;
				aaPicBox[j][i].SetEnable(true);
			}
		}
	}
	@Override
	void CreateGameData(){
		super.CreateGameData();
		int i,j,n;
		int lv=CGV.levelSelect,H,W;
		// The seed mixes mode and level, so a given mode and level always regenerate the same
		// board.
		cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		switch(CGV.modeSelect){
			case 0:
				// The board grows with mode and level. Mode 0 is 4 wide and 4 high below level 5,
				// then 5 high; mode 3 is 7 wide and 7 or 8 high.
				if(lv<5) H=MY-4; else H=MY-3;
				W=MX-3;
				break;
			case 1:
				if(lv<150) H=MY-3; else H=MY-2;
				W=MX-2;
				break;
			case 2:
				if(lv<300) H=MY-2; else H=MY-1;
				W=MX-1;
				break;
			case 3:
				if(lv<300) H=MY-1; else H=MY;
				W=MX;
				break;
			default:
				H=MY; W=MX;
		}
		cData.GetData(W, H);
		// Centers the board. For W=4, n=(480-272)/2+2=106; for H=4, the top is (660-272)/2+70=264.
		n=(480-space*cData.W)/2+2;
		SetChildPos(uiBack, n, (660-space*cData.H)/2+70);
		// Cells outside W x H stay built but hidden.
		for(j=0;j<MY;j++){
			for(i=0;i<MX;i++){
				if(j<cData.H&&i<cData.W){
					aaPicBack[j][i].m_isShow=true;
				}else aaPicBack[j][i].m_isShow=false;
			}
		}
		CopyData(aaData, cData.aaData);
		nowSave=-1; minSave=0;
		// Hint levels allowed are half the solution's lines in modes 0..3 and a quarter otherwise;
		// C=10 gives 5 or 2.
		btnHelp.SetMaxHelp(CGV.modeSelect<4?cData.C/2:cData.C/4,0);
		SetData0();
		// nowSave is -1 here, so SaveData stores the starting board as snapshot 0 and flags btnPre
		// as having nothing to undo.
		SaveData();
		UpdateData();
		flagHelp=-1; anSelect[0]=-1;
	}
	/**
	 * Copies the full MY x MX arrays, including cells outside the current board.
	 */
	public void CopyData(int[][] aa,int[][] bb){
		int i,j;
		for(j=0;j<MY;j++){
			for(i=0;i<MX;i++){
				aa[j][i]=bb[j][i];
			}
		}
	}
	int nowSave,minSave;
	public void SaveData(){
		int i,j,n;
		isNewData=false;
		// Skips saving when the board equals the current snapshot, so a release or call that
		// changed nothing adds no undo step.
		if(nowSave>=0){
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					// j=1000 is a sentinel that ends both loops and tells the test below that a
					// difference was found.
					if(aaaSave[nowSave%MSAVE][j][i]!=aaData[j][i]){ j=1000; break; }
				}
			}
			if(j<1000){//都等同于 已经保存了
				btnPre.SetFlag(nowSave==0?2:0);
				return;
			}
		}
		// Moving forward replaces the snapshot after nowSave, so states stepped back over by
		// LoadData are overwritten.
		nowSave++;
		// Keeps at most MSAVE snapshots reachable. At nowSave=150, minSave becomes 51, whose slot
		// 51 is not overwritten until snapshot 151.
		if(minSave<nowSave-MSAVE+1) minSave=nowSave-MSAVE+1;
		n=nowSave%MSAVE;
		CopyData(aaaSave[n], aaData);
		// Flag 2 when the new snapshot is also the oldest reachable one, meaning there is nothing
		// to undo.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	public void LoadData(int nn){
		// Clamps to the oldest snapshot still in the ring, so stepping back past it reloads that
		// snapshot.
		if(nn<minSave) nn=minSave;
		nowSave=nn;
		int n=nowSave%MSAVE;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	/**
	 * A tile is connected (aaCheck=1) when a tile of its color lies further along any of the 8
	 * directions, empty cells skipped and no tile of another color between.
	 */
	public void UpdateData(){
		// flag counts tiles, and flag2 becomes 1 once any tile has a partner. Every tile's bitmap
		// is also refreshed here, so this must run after any change to aaData.
		int i,j,n;
		int flag=0,flag2=0;
		for(j=0;j<cData.H;j++){
			for(i=0;i<cData.W;i++){
				aaCheck[j][i]=0;
				if(aaData[j][i]>=0){
					aaPicBox[j][i].m_bmpArea=aBmpMain[aaData[j][i]];
					flag++;
					for(n=0;n<8;n++){
						int addX,addY,xx,yy,now=0;
						switch(n){
							case 0: addX=0; addY=-1; break;
							case 1: addX=-1; addY=0; break;
							case 2: addX=0; addY=1; break;
							case 3: addX=1; addY=0; break;
							case 4: addX=-1; addY=-1; break;
							case 5: addX=-1; addY=1; break;
							case 6: addX=1; addY=1; break;
							default: addX=1; addY=-1; break;
						}
						for(now=1;now<100;now++){
							xx=i+now*addX;
							yy=j+now*addY;
							if(xx<0||yy<0||xx>=cData.W||yy>=cData.H){ break; }
							// Empty cells are skipped, so partners can have gaps between them.
							if(aaData[yy][xx]<0) continue;
							if(aaData[yy][xx]!=aaData[j][i]) break;
							if(aaData[yy][xx]==aaData[j][i]){
								aaCheck[j][i]=1;
								// n=100 ends the direction loop early and marks this tile as
								// connected for the test below.
								n=100;
								break;
							}
						}
					}
					if(n>=100) flag2=1;
				}else aaPicBox[j][i].m_bmpArea=null;
			}
		}
		// Fail is checked before win: tiles remain, but none has a partner to be cleared with.
		if(flag>0&&flag2==0){
			m_flagNext=1999;//fail
		}else if(flag==0){
			m_flagNext=999;//win
		}
	}
	
	public void UpdateFlag(){//需要保证每帧都会更新
		// Acts only when the state changes: it sets that state's duration and restarts
		// m_ctimeFlag, and Timer moves on once the duration has elapsed.
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			switch(m_flagMain){
				case 1://test
					m_timeFlag=100;
					break;
				case 100://hand
					// Play state, with effectively no timeout.
					m_timeFlag=10000000;
					break;
				case 999://win
					m_timeFlag=timeFlag100;
					break;
				case 1999://lose
					m_timeFlag=timeFlag100;
					break;
				case 10000://win1
					m_timeFlag=100;
					CGameMain.m_flagNext=9999;
					break;
				case 20000:
					// i counts stuck tiles and takes effects from aEffMain in order, not by cell
					// index.
					int i=0;
					for(int j=0;j<cData.H;j++){
						for(int i2=0;i2<cData.W;i2++){
							if(aaData[j][i2]>=0&&aaCheck[j][i2]==0){
								// Flashes each remaining tile that has no partner.
								aEffMain[i].SetFlash(2,0, 800000000, aBmpMain[19], 400000.0F,
										aaPicBack[j][i2].m_ptPos.x+4, aaPicBack[j][i2].m_ptPos.y+4, 
										aaPicBack[j][i2].m_ptPos.x+4, aaPicBack[j][i2].m_ptPos.y+4, 
										64, 192,0,0, 1,1, 1,1);
								i++;
							}
						}
					}
					m_timeFlag=100;
					CGameMain.m_flagNext=19999;
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	public void Timer(){
		// Waits until UpdateFlag has entered m_flagNext and that state's timer has run to its set
		// length.
		if(m_flagMain!=m_flagNext) return;
		int now=m_ctimeFlag.Get();
		if(now!=m_timeFlag) return;
		// Only timed states advance here: 1 goes to play, and 999 and 1999 go to 10000 and 20000.
		// Play state 100 is left when UpdateData sets win or fail.
		switch(m_flagMain){
			case 1://test
				m_flagNext=100;//hand
				break;
			case 999://win
				m_flagNext=10000;
				break;
			case 1999://fail
				m_flagNext=20000;
				break;
		}
	}
	@Override
	public void OnPaint(Point pt){
		// Once the help panel closes, the hint state is dropped; a repeating hint (flagHelp 0)
		// also clears its markers.
		if(flagHelp>=0&&!btnHelp.isShowHelp){
			if(flagHelp==0){
				SetData0();
			}
			flagHelp=-1;
		}
		// Hint level 0 picks a new random hint each time the 300 set in SetHelp runs out.
		if(flagHelp==0&&ctHelp.Get()==ctHelp.GetSetTime()){
			SetHelp();
		}
		// Timer runs before UpdateFlag, so a transition it requests is applied in the same frame,
		// before drawing.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	/**
	 * Hint level 0 marks one random tile that has a partner, plus every tile it can reach. A
	 * higher level replays that many solution lines from the starting board.
	 */
	public void SetHelp(){
		int i,j,x,y,n,xx,yy,nn;
		if(flagHelp==0){
			SetData0();
			// Retries random cells until one has aaCheck set and at least one partner to mark.
			while(true){
				x=CGV.RandMath(cData.W);
				y=CGV.RandMath(cData.H);
				if(aaCheck[y][x]!=0){
					n=0;
					for(i=0;i<8;i++){
						int addX,addY;
						switch(i){
							case 0: addX=0; addY=-1; break;
							case 1: addX=-1; addY=0; break;
							case 2: addX=0; addY=1; break;
							case 3: addX=1; addY=0; break;
							case 4: addX=-1; addY=-1; break;
							case 5: addX=-1; addY=1; break;
							case 6: addX=1; addY=1; break;
							default: addX=1; addY=-1; break;
						}
						for(j=1;j<100;j++){
							xx=x+j*addX;
							yy=y+j*addY;
							if(xx<0||yy<0||xx>=cData.W||yy>=cData.H){ break; }
							if(aaData[yy][xx]<0) continue;
							if(aaData[yy][xx]!=aaData[y][x]) break;
							// Marks every same-colored tile in this direction, up to the first
							// tile of another color.
							aEffMain[MX*yy+xx].SetMove1(1,0, 100, aBmpMain[11], 
									aaPicBack[yy][xx].m_ptPos.x, aaPicBack[yy][xx].m_ptPos.y, 
									aaPicBack[yy][xx].m_ptPos.x, aaPicBack[yy][xx].m_ptPos.y);
							n++;
						}
					}
					if(n==0) continue;
					i=x; j=y;
					aEffMain[MX*j+i].SetMove1(1,0, 100, aBmpMain[11], 
							aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y, 
							aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y);
					aEffMain2[MX*j+i].SetMove2(1,0,100, aBmpMain[12], aaPicBack[j][i].m_ptPos.x-10, aaPicBack[j][i].m_ptPos.y-10, 
							aaPicBack[j][i].m_ptPos.x-10, aaPicBack[j][i].m_ptPos.y-10, 
							255,255, 0, 0, 1, 1, 1, 1);
					// Restarts the hint timer that OnPaint watches for the next random hint.
					ctHelp.Set(0, 300);
					return;
				}
			}
		}else{
			// Starts from the generated board, not the current one, so hint level k always shows
			// the first k solution moves.
			CopyData(aaData, cData.aaData);
			for(n=0;n<flagHelp;n++){
				// Lines were generated in order 0..C-1 and the solution clears them last first, so
				// move n is line C-1-n.
				i=cData.C-1-n;
				x=cData.aaHelp0[i][0];
				y=cData.aaHelp0[i][1];
				// aaData0 holds each cell's line index, so nn selects every cell of that line; xx
				// is that line's color, used for the fading picture.
				nn=cData.aaData0[y][x];
				xx=aaData[y][x];
				for(y=0;y<cData.H;y++){
					for(x=0;x<cData.W;x++){
						if(cData.aaData0[y][x]==nn){
							// Each move is delayed a further 250, and each of its cells fades out
							// together with the hint marker.
							aEffMain[MX*y+x].SetMove2(3,n*250, 500, aBmpMain[xx], 
									aaPicBack[y][x].m_ptPos.x+4, aaPicBack[y][x].m_ptPos.y+4, 
									aaPicBack[y][x].m_ptPos.x+4, aaPicBack[y][x].m_ptPos.y+4, 
									255,0, 0, 0, 1, 1, 1, 1);
							aEffMain2[MX*y+x].SetMove2(3,n*250, 500, aBmpMain[13], aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 
									aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 
									255,0, 0, 0, 1, 1, 1, 1);
							aaData[y][x]=-1;
						}
					}
				}
			}
			// The hinted board becomes an undo step.
			SaveData();
			UpdateData();
		}
	}
	@Override
	public void OnMessage(Point pt,int message,int xxx,int yyy){
		if(m_flagMain<=0) return;//忽略了动画
		super.OnMessage(pt, message, xxx, yyy);
		// Opening the help panel during play takes its level as flagHelp and runs the hint;
		// touches stay ignored until the panel closes.
		if(m_flagNext==100&&flagHelp<0&&btnHelp.isShowHelp){
			flagHelp=btnHelp.m_nowHelp;
			SetData0();
			CopyData(aaData2, aaData);
			SetHelp();
			return;
		}else if(CGV.IsMouseUp(btnPre)){
			FailToGame();
			return;
		}
		if(flagHelp>=0) return;
		if(m_flagMain!=100) return;
		int i=0,j=0,x,y,n,xx,yy,x2,y2,addX,addY;
		if(message==2||message==1){//hand
			x=-1; y=-1; i=-1;
			// Finds the non-empty tile under the touch, in uiBack's coordinates.
			for(j=0;j<cData.H;j++){
				for(i=0;i<cData.W;i++){
					if(aaData[j][i]>=0){
						if(CGV.IsInRect2(pt.x-uiBack.m_ptPos.x,pt.y-uiBack.m_ptPos.y, 
								aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y, space,space)){
							x=i; y=j;
							break;
						}
					}
				}
				// The inner loop only ends early on a hit, so i<W means a tile was found.
				if(i<cData.W) break;
			}
			if(x<0||y<0) i=-1;
			else{
				// Ignores repeated events over the tile already handled.
				if(y==anSelect[1]&&x==anSelect[0]){
					return;
				}
				// Clears the markers on all tiles before drawing the new selection.
				for(y=0;y<cData.H;y++){
					for(x=0;x<cData.W;x++){
						if(aaData[y][x]>=0){
							aEffMain[MX*y+x].m_isShow=false;
							aEffMain2[MX*y+x].m_isShow=false;
						}
					}
				}
				// A tile without a partner cannot start or extend a selection. It gets the error
				// marker, and anSelect is left as it was.
				if(aaCheck[j][i]==0){
					aEffMain[MX*j+i].SetMove1(1,0, 100, aBmpMain[11], 
							aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y, 
							aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y);
					aEffMain2[MX*j+i].SetMove2(1,0,100, aBmpMain[12], aaPicBack[j][i].m_ptPos.x-10, aaPicBack[j][i].m_ptPos.y-10, 
							aaPicBack[j][i].m_ptPos.x-10, aaPicBack[j][i].m_ptPos.y-10, 
							255,255, 0, 0, 1, 1, 1, 1);
					return;
				}
				x=i; y=j;
				// First touch: the tile becomes the anchor and the only selected tile, and all its
				// reachable partners are collected for highlighting.
				if(anSelect[0]<0){
					anSelect[0]=x;
					anSelect[1]=y;
					anSelect[2]=x;
					anSelect[3]=y;
					cntSelect=0;
					aaSelect[cntSelect][0]=x;
					aaSelect[cntSelect][1]=y;
					cntSelect++;
					CGV.FillArrayInt2(aaSelectCheck, 0, MY*2, 3);
					cntSelectCheck=0;
					for(i=0;i<8;i++){//8个方向
						switch(i){
							case 0: addX=0; addY=-1; break;
							case 1: addX=-1; addY=0; break;
							case 2: addX=0; addY=1; break;
							case 3: addX=1; addY=0; break;
							case 4: addX=-1; addY=-1; break;
							case 5: addX=-1; addY=1; break;
							case 6: addX=1; addY=1; break;
							default: addX=1; addY=-1; break;
						}
						for(j=1;j<100;j++){
							xx=x+j*addX;
							yy=y+j*addY;
							if(xx<0||yy<0||xx>=cData.W||yy>=cData.H){ break; }
							if(aaData[yy][xx]<0) continue;
							// A same-colored tile does not stop the scan, so several partners can
							// be collected in one direction.
							if(aaData[yy][xx]!=aaData[y][x]) break;
							aaSelectCheck[cntSelectCheck][0]=xx;
							aaSelectCheck[cntSelectCheck][1]=yy;
							aaSelectCheck[cntSelectCheck][2]=i;
							cntSelectCheck++;
						}
					}
				}else{
					// Later touch: finds the direction from the anchor in which the touched tile
					// is reached, and rebuilds the selection from the anchor along that line.
					n=0;
					anSelect[0]=x;
					anSelect[1]=y;
					xx=anSelect[2];
					yy=anSelect[3];
					cntSelect=1;
					for(i=0;i<8;i++){//8个方向
						switch(i){
							case 0: addX=0; addY=-1; break;
							case 1: addX=-1; addY=0; break;
							case 2: addX=0; addY=1; break;
							case 3: addX=1; addY=0; break;
							case 4: addX=-1; addY=-1; break;
							case 5: addX=-1; addY=1; break;
							case 6: addX=1; addY=1; break;
							default: addX=1; addY=-1; break;
						}
						for(j=1;j<100;j++){
							x2=xx+j*addX;
							y2=yy+j*addY;
							if(x2<0||y2<0||x2>=cData.W||y2>=cData.H){ break; }
							if(aaData[y2][x2]<0) continue;
							// Walking from the anchor, any tile of a color other than the touched
							// one blocks the line.
							if(aaData[y2][x2]!=aaData[y][x]) break;
							if(y2==y&&x2==x){
								n=j;
								break;
							}
						}
						if(n>0){
							for(j=1;j<=n;j++){
								x2=xx+j*addX;
								y2=yy+j*addY;
								// Only tiles of the anchor's color are added, so touching a tile
								// of another color leaves just the anchor selected.
								if(aaData[y2][x2]==aaData[yy][xx]){
									aaSelect[cntSelect][0]=x2;
									aaSelect[cntSelect][1]=y2;
									cntSelect++;
								}
							}
							// Stops at the first direction that reaches the touched tile.
							break;
						}
					}
				}
				// Partners get the plain marker, and selected tiles then get both markers.
				for(n=0;n<cntSelectCheck;n++){
					x2=aaSelectCheck[n][0];
					y2=aaSelectCheck[n][1];
					aEffMain[MX*y2+x2].SetMove1(1,0, 100, aBmpMain[11], 
							aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 
							aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y);
				}
				for(n=0;n<cntSelect;n++){
					x2=aaSelect[n][0];
					y2=aaSelect[n][1];
					aEffMain[MX*y2+x2].SetMove1(1,0, 100, aBmpMain[11], 
							aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y, 
							aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y);
					aEffMain2[MX*y2+x2].SetMove2(1,0,100, aBmpMain[12], 
							aaPicBack[y2][x2].m_ptPos.x-10, aaPicBack[y2][x2].m_ptPos.y-10, 
							aaPicBack[y2][x2].m_ptPos.x-10, aaPicBack[y2][x2].m_ptPos.y-10, 
							255,255, 0, 0, 1, 1, 1, 1);
				}
				return;
			}
		}
		// A release with at least two selected tiles clears them.
		if(message==-1&&anSelect[0]>=0&&cntSelect>1){//hand
			// Copied first so the fade effects below can still read the colors of the removed
			// tiles.
			CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
			for(n=0;n<cntSelect;n++){
				x=aaSelect[n][0];
				y=aaSelect[n][1];
				aaData[y][x]=-1;
			}
			// UpdateData may set win or fail; SaveData then records the cleared board as a new
			// undo step.
			UpdateData();
			SaveData();
			for(n=0;n<cntSelect;n++){
				x=aaSelect[n][0];
				y=aaSelect[n][1];
				aEffMain[MX*y+x].SetMove2(1,0,timeFlag100, aBmpMain[aaData2[y][x]], 
						aaPicBack[y][x].m_ptPos.x+4, aaPicBack[y][x].m_ptPos.y+4, 
						aaPicBack[y][x].m_ptPos.x+4, aaPicBack[y][x].m_ptPos.y+4, 
						255,0, 0, 0, 1, 1, 1, 1);
				aEffMain2[MX*y+x].SetMove2(1,0,timeFlag100, aBmpMain[12], aaPicBack[y][x].m_ptPos.x-10, aaPicBack[y][x].m_ptPos.y-10, 
						aaPicBack[y][x].m_ptPos.x-10, aaPicBack[y][x].m_ptPos.y-10, 
						255,0, 0, 0, 1, 1, 1, 1);
			}
			// Hides markers on the remaining tiles; only removed cells keep their fading effects.
			for(y=0;y<cData.H;y++){
				for(x=0;x<cData.W;x++){
					if(aaData[y][x]>=0){
						aEffMain[MX*y+x].m_isShow=false;
						aEffMain2[MX*y+x].m_isShow=false;
					}
				}
			}
			anSelect[0]=-1;
			return;
		}
		// A release without a valid selection just clears the markers and the drag.
		if(message==-1){
			for(y=0;y<cData.H;y++){
				for(x=0;x<cData.W;x++){
					if(aaData[y][x]>=0){
						aEffMain[MX*y+x].m_isShow=false;
						aEffMain2[MX*y+x].m_isShow=false;
					}
				}
			}
			anSelect[0]=-1;
			return;
		}
	}
	@Override
	void FailToGame(){
		// Undo: steps back one snapshot (clamped to the oldest), resets effects and the drag, then
		// recomputes partners and the win or fail state.
		super.FailToGame();
		SetData0();
		anSelect[0]=-1;
		LoadData(nowSave-1);
		UpdateData();
	}
	/**
	 * Number of solution lines the demo plays.
	 */
	int cntPaintRule;
	
	CGameData0054 cDataR=new CGameData0054();
	/**
	 * Must stay above the arrays below, which are sized from these values when the field
	 * initializers run in order.
	 */
	int MYR=5,MXR=6;
	CUiPic[][] aaPicBackR=new CUiPic[MYR][MXR];
	CUiEffect[] aEffMainR=new CUiEffect[MYR*MXR];
	CUiEffect[] aEffMain2R=new CUiEffect[MYR*MXR];
	CUiPic[][] aaPicBoxR=new CUiPic[MYR][MXR];
	int[][] aaDataR=new int[MYR][MXR];//的地图
	int[][] aaData2R=new int[MYR][MXR];//选中后 ，消掉，.
	@Override
	void CreateRuleData(){
		super.CreateRuleData();
		int j;
		// A fixed seed, so the demo always shows the same 6 x 5 board and solution.
		cDataR.SetRandSeed(0*10000000+1383543);
		for(j=0;j<aEffMainR.length;j++){ aEffMainR[j].m_isShow=false; }
		for(j=0;j<aEffMain2R.length;j++){ aEffMain2R[j].m_isShow=false; }
		cDataR.GetData(MXR, MYR);
		// Centers horizontally: (480-68*6)/2 = 36.
		uiRule.m_ptPos.set((480-space*cDataR.W)/2,10);
		CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.H,cDataR.W);
		UpdateDataR();
		// The demo starts 2000 after setup, with flagPaintRule at -1.
		cntPaintRule=cDataR.C;
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	public void UpdateDataR(){
		int i,j;
		for(j=0;j<cDataR.H;j++){
			for(i=0;i<cDataR.W;i++){
				if(aaDataR[j][i]<0){
					aaPicBoxR[j][i].m_bmpArea=null;
				}else{
					aaPicBoxR[j][i].m_bmpArea=aBmpMain[aaDataR[j][i]];
				}
			}
		}
	}
	@Override
	void PaintRule(Point pt){
		int i,x,y,nn,n,xx;
		// Screen position of the demo; its negation places the background fade at the origin.
		Point ptShow=new Point(pt.x+m_ptPos.x+0, pt.y+m_ptPos.y+0);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			// Values of 1000 and above mean line flagPaintRule%1000 has been marked and is now
			// cleared with a 500 fade.
			if(flagPaintRule>=1000){
				flagPaintRule%=1000;
				i=cDataR.C-1-flagPaintRule;
				x=cDataR.aaHelp0[i][0];
				y=cDataR.aaHelp0[i][1];
				nn=cDataR.aaData0[y][x];
				xx=aaDataR[y][x];
				for(y=0;y<cDataR.H;y++){
					for(x=0;x<cDataR.W;x++){
						if(cDataR.aaData0[y][x]==nn){
							aEffMainR[MXR*y+x].SetMove2(0,0, 500, aBmpMain[xx], 
									aaPicBackR[y][x].m_ptPos.x+4, aaPicBackR[y][x].m_ptPos.y+4, 
									aaPicBackR[y][x].m_ptPos.x+4, aaPicBackR[y][x].m_ptPos.y+4, 
									255,0, 0, 0, 1, 1, 1, 1);
							aEffMain2R[MXR*y+x].SetMove2(0,0,500, aBmpMain[12], aaPicBackR[y][x].m_ptPos.x-10, aaPicBackR[y][x].m_ptPos.y-10, 
									aaPicBackR[y][x].m_ptPos.x-10, aaPicBackR[y][x].m_ptPos.y-10, 
									255,0, 0, 0, 1, 1, 1, 1);
							aaDataR[y][x]=-1;
						}
					}
				}
				UpdateDataR();
				ctimePaintRule.Set(0, 500);
			}else if(flagPaintRule<cntPaintRule-1){
				flagPaintRule++;
				CGV.CopyIntArray2(aaData2R,aaDataR,cDataR.H,cDataR.W);
				
				i=cDataR.C-1-flagPaintRule;
				x=cDataR.aaHelp0[i][0];
				y=cDataR.aaHelp0[i][1];
				nn=cDataR.aaData0[y][x];
				xx=aaDataR[y][x];
				n=0;
				for(y=0;y<cDataR.H;y++){
					for(x=0;x<cDataR.W;x++){
						if(cDataR.aaData0[y][x]==nn){
							aEffMain2R[MXR*y+x].SetMove2(2,n*500, 500, aBmpMain[12], 
									aaPicBackR[y][x].m_ptPos.x-10, aaPicBackR[y][x].m_ptPos.y-10, 
									aaPicBackR[y][x].m_ptPos.x-10, aaPicBackR[y][x].m_ptPos.y-10, 
									0,255, 0, 0, 1, 1, 1, 1);
							n++;
						}
					}
				}
				flagPaintRule+=1000;
				ctimePaintRule.Set(0, 500+n*500);
			}else if(flagPaintRule<100){
				flagPaintRule=100;
				ctimePaintRule.Set(0, 2000);
			}else if(flagPaintRule<200){
				flagPaintRule=200;
				ctimePaintRule.Set(0, 500);
				aEffMainR[0].SetMove2(1,0,500, m_picBack.m_bmpArea, -ptShow.x, -ptShow.y, 
						-ptShow.x, -ptShow.y, 
						0,255, 0,0, 2,2, 2,2);
			}else if(flagPaintRule<250){
				flagPaintRule=250;
				ctimePaintRule.Set(0, 500);
				aEffMainR[0].SetMove2(0,0,500, m_picBack.m_bmpArea, -ptShow.x, -ptShow.y, 
						-ptShow.x, -ptShow.y, 
						255,0, 0,0, 2,2, 2,2);
				// Restores the generated board while it is covered.
				CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.H,cDataR.W);
				UpdateDataR();
			}else if(flagPaintRule<300){
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
	
	/**
	 * Seeded level generator. _GetData lays colored straight lines one by one, and GetData keeps
	 * the best of several runs and maps raw colors to the 8 tile colors.
	 */
	public class CGameData0054 extends RandHW{
		/**
		 * C is the line count of the current or kept run and C0 that of the best run; cntBox0 is
		 * the best run's filled-cell count.
		 */
		int cntBox0,C,C0,H,W,isTooSlow;
		
		int[][] aaData=new int[MY][MX];
		int[] dirOrder=new int[8];
		
		/**
		 * The sixth column counts the line's cells: 2 when it is placed, more as interior cells
		 * are filled.
		 */
		int[][] aaHelp=new int[MC][6];//x,y,ndir,len,color
		int[][] aaHelp0=new int[MC][6];//x,y,ndir,len,color
		/**
		 * The best run's board, holding line indices rather than colors; hints use it to find all
		 * cells of one line.
		 */
		int[][] aaData0=new int[MY][MX];
		
		int[] colorUsed=new int[MY>MX?MY:MX];
		int[] colorCandidates=new int[MColor];
		/**
		 * Empty interior cells of placed lines, tried first as start points for new lines.
		 */
		int[][] aarData=new int[MY*MX][2];
		
		public CGameData0054(){
		}
		void GetData(int w,int h){
			int x,y,n,n2,nt,cnt;
			W=w>MX?MX:w; H=h>MY?MY:h;
			cnt=0;
			CGV.FillArrayInt2(aaData, -1, MY, MX);
			cntBox0=0;
			while(true){
				// Runs at least five attempts, then continues only until some attempt has produced
				// a board.
				isTooSlow= ++cnt<5?0:1;
				if(_GetData()){
					n=0;
					for(y=0;y<H;y++){for(x=0;x<W;x++){
						if(aaData[y][x]>=0){ n++; }
					}}
					// Keeps the run with the most filled cells.
					if(cntBox0<n){
						cntBox0=n;
						CGV.CopyIntArray2(aaData0, aaData,H,W);
						CGV.CopyIntArray2(aaHelp0, aaHelp,MC,6);
						C0=C;
					}
				}
				if(isTooSlow<=0||cntBox0<=0) continue;
				break;
			}
			CGV.CopyIntArray2(aaHelp, aaHelp0,MC,6);
			CGV.SetArray(colorCandidates, MColor, 0);
			CGV.FillArrayInt1(colorUsed, 0, 8);
			C=C0;
			n2=0;
			for(y=0;y<H;y++){
				for(x=0;x<W;x++){
					// n2 becomes the number of different raw colors below 8 that the best run
					// uses.
					if(aaData0[y][x]>=0&&aaHelp[aaData0[y][x]][4]<8){
						colorUsed[aaHelp[aaData0[y][x]][4]]=1;
					}
				}
			}
			for(y=0;y<8;y++){ n2+=colorUsed[y]; }
			nt=0;
			while(true){
				// Tries random color remaps: each line's raw color goes through the shuffled
				// candidates and then mod 8, so different raw colors can merge.
				CGV.RandArray(colorCandidates, MColor,this);
				CGV.FillArrayInt1(colorUsed, 0, 8);
				CGV.CopyIntArray2(aaData, aaData0,H,W);
				for(y=0;y<H;y++){
					for(x=0;x<W;x++){
						if(aaData[y][x]>=0){
							n=colorCandidates[aaHelp[aaData[y][x]][4]];
							aaData[y][x]=n%8;
							colorUsed[aaData[y][x]]=1;
						}
					}
				}
				n=0;
				for(y=0;y<8;y++){ n+=colorUsed[y]; }
				// Accepts a remap only if it keeps at least n2 tile colors and no tile has too
				// many same-colored neighbors.
				if(n>=n2){
					for(y=0;y<H;y++){
						for(x=0;x<W;x++){
							if(aaData[y][x]>=0){
								n=0;
								if(x>0&&aaData[y][x-1]==aaData[y][x]) n++;
								if(y>0&&aaData[y-1][x]==aaData[y][x]) n++;
								if(x<W-1&&aaData[y][x+1]==aaData[y][x]) n++;
								if(y<H-1&&aaData[y+1][x]==aaData[y][x]) n++;
								if(x>0&&y>0&&aaData[y-1][x-1]==aaData[y][x]) n++;
								if(x>0&&y<H-1&&aaData[y+1][x-1]==aaData[y][x]) n++;
								if(x<W-1&&y<H-1&&aaData[y+1][x+1]==aaData[y][x]) n++;
								if(x<W-1&&y>0&&aaData[y-1][x+1]==aaData[y][x]) n++;
								// The limit is 4 same-colored neighbors for the first ten
								// rejections (nt/10 = 0), then 5, then 6, so repeated failures
								// relax the rule.
								if(n>=5-(1-nt/10)){//越多次得到这个style 越简单些
									// y=100 ends both loops and signals a rejection.
									y=100;
									break;
								}
							}
						}
					}
					if(y<100) break;
					nt++;
				}
			}
		}
		/**
		 * Lays lines until ten tries in a row fail or the line ends cover more than 70% of the
		 * board. It returns true only in the second case, after filling each line's interior.
		 */
		boolean _GetData(){
			int i,j,k,x=0,y=0,xx,yy,now=0,n=0,nn,nt,tt,mpam,addX=0,addY=0,color=0,dir,
				posStart=0,cnt0=0,cntData=0;
			CGV.SetArray(dirOrder, 8, 0);
			CGV.FillArrayInt2(aaData, -1, H, W);
			nt=0;
			// nt counts consecutive failed placements and is reset after each placed line.
			while(nt<10){
				tt=0;
				// For the first three failures, starts come from a narrower window with
				// (W-3)*(H-4) tries, e.g. 9 on a 6 x 7 board; after that any cell, with W*H tries.
				if(nt<3){
					mpam=(W-3)*(H-4);
				}else{
					mpam=W*H;
				}
				do{
					// Pending interior cells are tried first, in order, from posStart on.
					if(posStart<cnt0){
						for(j=posStart;j<cnt0;j++){
							x=aarData[j][0]; y=aarData[j][1];
							if(aaData[y][x]<0) break;
						}
						tt=0; posStart=j+1;
					}else{
						if(nt<3){//start have 3
							x=Rand(W-3)+1+Rand(2); y=Rand(H-4)+2+Rand(2);
						}else{
							x=Rand(W); y=Rand(H);
						}
					}
					tt++;
				}while(tt<mpam&&aaData[y][x]>=0);//某点等于-1时跳出
				if(tt>=mpam){
					nt++;
					continue;
				}
				// Directions come in random order. 0..3 are orthogonal and 4..7 diagonal, so dir/4
				// tells the two groups apart.
				CGV.RandArray(dirOrder,8, this);//8个方向,已经随机
				for(i=0;i<8;i++){
					switch(dirOrder[i]){
						case 0: addX=0; addY=-1; break;
						case 1: addX=-1; addY=0; break;
						case 2: addX=0; addY=1; break;
						case 3: addX=1; addY=0; break;
						case 4: addX=-1; addY=-1; break;
						case 5: addX=-1; addY=1; break;
						case 6: addX=1; addY=1; break;
						default: addX=1; addY=-1; break;
					}
					CGV.SetArray(colorCandidates, MColor, 0);
					// Walks outward while cells are empty, excluding the colors of lines in the
					// same direction group that touch the path.
					for(n=1;n<100;n++){
						xx=x+n*addX;
						yy=y+n*addY;
						if(xx<0||yy<0||xx>=W||yy>=H){ break; }
						if(aaData[yy][xx]>=0){ break;
						}else{//同向排斥
							if(xx>0&&aaData[yy][xx-1]>=0
									&&aaHelp[aaData[yy][xx-1]][2]/4==dirOrder[i]/4)
										colorCandidates[aaHelp[aaData[yy][xx-1]][4]]=-1;
							if(yy>0&&aaData[yy-1][xx]>=0
									&&aaHelp[aaData[yy-1][xx]][2]/4==dirOrder[i]/4)
										colorCandidates[aaHelp[aaData[yy-1][xx]][4]]=-1;
							if(xx<W-1&&aaData[yy][xx+1]>=0
									&&aaHelp[aaData[yy][xx+1]][2]/4==dirOrder[i]/4)
										colorCandidates[aaHelp[aaData[yy][xx+1]][4]]=-1;
							if(yy<H-1&&aaData[yy+1][xx]>=0
									&&aaHelp[aaData[yy+1][xx]][2]/4==dirOrder[i]/4)
										colorCandidates[aaHelp[aaData[yy+1][xx]][4]]=-1;
							if(xx>0&&yy>0&&aaData[yy-1][xx-1]>=0
									&&aaHelp[aaData[yy-1][xx-1]][2]/4==dirOrder[i]/4)
										colorCandidates[aaHelp[aaData[yy-1][xx-1]][4]]=-1;
							if(xx>0&&yy<H-1&&aaData[yy+1][xx-1]>=0
									&&aaHelp[aaData[yy+1][xx-1]][2]/4==dirOrder[i]/4)
										colorCandidates[aaHelp[aaData[yy+1][xx-1]][4]]=-1;
							if(xx<W-1&&yy<H-1&&aaData[yy+1][xx+1]>=0
									&&aaHelp[aaData[yy+1][xx+1]][2]/4==dirOrder[i]/4)
										colorCandidates[aaHelp[aaData[yy+1][xx+1]][4]]=-1;
							if(xx<W-1&&yy>0&&aaData[yy-1][xx+1]>=0
									&&aaHelp[aaData[yy-1][xx+1]][2]/4==dirOrder[i]/4)
										colorCandidates[aaHelp[aaData[yy-1][xx+1]][4]]=-1;
						}
						// & rather than && evaluates Rand(2) on every step, so each seeded level
						// depends on that draw being made.
						if(n>=3&Rand(2)==0) break;//random stop
					}
					// n becomes the far end's offset. n<=1 would leave no cell between the ends,
					// so that direction is skipped.
					n--;
					if(n<=1) continue;
					for(j=0;j<now;j++){//不得与前同向
						if(aaHelp[j][2]/4==dirOrder[i]/4)
										colorCandidates[aaHelp[j][4]]=-1;
					}
					// A line also never takes the previous line's color.
					if(now>0) colorCandidates[aaHelp[now-1][4]]=-1;
					for(j=0;j<MColor;j++){
						if(colorCandidates[j]>=0){ color=colorCandidates[j]; break; }
					}
					// Stops at the first direction that still has a free color.
					if(j<MColor) break;
				}
				if(i>=8){
					nt++;
					continue;
				}
				nt=0;//have new
				posStart=0;
				CGV.SetArray(colorUsed,n,1);
				CGV.RandArray(colorUsed, n, this);
				// Only the two ends are claimed now; each interior cell is recorded once in
				// aarData.
				aaData[y+addY*0][x+addX*0]=now;
				aaData[y+addY*n][x+addX*n]=now;
				cntData+=2;
				nn=2;
				for(j=1;j<n;j++){
					xx=x+j*addX;
					yy=y+j*addY;
					if(aaData[yy][xx]<0){
						for(k=0;k<cnt0;k++){
							if(aarData[k][0]==xx&&aarData[k][1]==yy) break;
						}
						if(k>=cnt0){
							aarData[cnt0][0]=xx; aarData[cnt0][1]=yy;
							cnt0++;
						}
					}
				}
				aaHelp[now][0]=x;
				aaHelp[now][1]=y;
				aaHelp[now][2]=dirOrder[i];
				aaHelp[now][3]=n;
				aaHelp[now][4]=color;
				aaHelp[now][5]=nn;
				now++;
				// Finishes once more than 70% of the cells are line ends, e.g. more than 17 on a 5
				// x 5 board.
				if(cntData>W*H*7/10){//在过程中已经很合格
					C=now;
					// Fills interiors from the last line back. The solution clears the last line
					// first, so later lines claim shared cells and an earlier line is cleared
					// after them.
					for(i=C-1;i>=0;i--){
						x=aaHelp[i][0]; y=aaHelp[i][1]; dir=aaHelp[i][2];
						n=aaHelp[i][3]; color=aaHelp[i][4]; nn=aaHelp[i][5]-2;//已经有2点有色块
						switch(dir){
							case 0: addX=0; addY=-1; break;
							case 1: addX=-1; addY=0; break;
							case 2: addX=0; addY=1; break;
							case 3: addX=1; addY=0; break;
							case 4: addX=-1; addY=-1; break;
							case 5: addX=-1; addY=1; break;
							case 6: addX=1; addY=1; break;
							default: addX=1; addY=-1; break;
						}
						if(n==2){
							xx=x+2*addX/2;
							yy=y+2*addY/2;
							if(aaData[yy][xx]<0){ aaData[yy][xx]=i; nn++; }
						}
						for(j=1;j<n;j++){
							xx=x+j*addX;
							yy=y+j*addY;
							if(xx<0||yy<0||xx>=W||yy>=H) break;
							if(aaData[yy][xx]<0){ aaData[yy][xx]=i; nn++; }
						}
						// A line that got no interior cell tries one extra cell past its far end,
						// then one before its start. Each must be empty and not next to another
						// line of the same raw color; otherwise the line keeps just its two ends.
						if(nn>0) continue;
						n++;
						if(n<100){
							xx=x+n*addX;
							yy=y+n*addY;
							//同颜色免疫
							if(xx>=0&&yy>=0&&xx<W&&yy<H&&aaData[yy][xx]<0
							&&!((xx>0&&aaData[yy][xx-1]>=0&&aaData[yy][xx-1]!=i&&aaHelp[aaData[yy][xx-1]][4]==color)
							||(yy>0&&aaData[yy-1][xx]>=0&&aaData[yy-1][xx]!=i&&aaHelp[aaData[yy-1][xx]][4]==color)
							||(xx<W-1&&aaData[yy][xx+1]>=0&&aaData[yy][xx+1]!=i&&aaHelp[aaData[yy][xx+1]][4]==color)
							||(yy<H-1&&aaData[yy+1][xx]>=0&&aaData[yy+1][xx]!=i&&aaHelp[aaData[yy+1][xx]][4]==color)
							||(xx>0&&yy>0&&aaData[yy-1][xx-1]>=0&&aaData[yy-1][xx-1]!=i&&aaHelp[aaData[yy-1][xx-1]][4]==color)
							||(xx>0&&yy<H-1&&aaData[yy+1][xx-1]>=0&&aaData[yy+1][xx-1]!=i&&aaHelp[aaData[yy+1][xx-1]][4]==color)
							||(xx<W-1&&yy<H-1&&aaData[yy+1][xx+1]>=0&&aaData[yy+1][xx+1]!=i&&aaHelp[aaData[yy+1][xx+1]][4]==color)
							||(xx<W-1&&yy>0&&aaData[yy-1][xx+1]>=0&&aaData[yy-1][xx+1]!=i&&aaHelp[aaData[yy-1][xx+1]][4]==color)
							)){ aaData[yy][xx]=i; nn++; }
						}
						if(nn>0) continue;
						n=-1;
						if(n<=-100) continue;
						xx=x+n*addX;
						yy=y+n*addY;
						if(xx<0||yy<0||xx>=W||yy>=H) continue;
						if(aaData[yy][xx]>=0) continue;
						if((xx>0&&aaData[yy][xx-1]>=0&&aaData[yy][xx-1]!=i&&aaHelp[aaData[yy][xx-1]][4]==color)
						||(yy>0&&aaData[yy-1][xx]>=0&&aaData[yy-1][xx]!=i&&aaHelp[aaData[yy-1][xx]][4]==color)
						||(xx<W-1&&aaData[yy][xx+1]>=0&&aaData[yy][xx+1]!=i&&aaHelp[aaData[yy][xx+1]][4]==color)
						||(yy<H-1&&aaData[yy+1][xx]>=0&&aaData[yy+1][xx]!=i&&aaHelp[aaData[yy+1][xx]][4]==color)
						||(xx>0&&yy>0&&aaData[yy-1][xx-1]>=0&&aaData[yy-1][xx-1]!=i&&aaHelp[aaData[yy-1][xx-1]][4]==color)
						||(xx>0&&yy<H-1&&aaData[yy+1][xx-1]>=0&&aaData[yy+1][xx-1]!=i&&aaHelp[aaData[yy+1][xx-1]][4]==color)
						||(xx<W-1&&yy<H-1&&aaData[yy+1][xx+1]>=0&&aaData[yy+1][xx+1]!=i&&aaHelp[aaData[yy+1][xx+1]][4]==color)
						||(xx<W-1&&yy>0&&aaData[yy-1][xx+1]>=0&&aaData[yy-1][xx+1]!=i&&aaHelp[aaData[yy-1][xx+1]][4]==color)
						){ continue; }
						aaData[yy][xx]=i; nn++;
					}
					return true;
				}
			}
			return false;
		}
	}
}
