/*
 * Runs a path-drawing puzzle on a grid of at most 7 by 9 cells with up to 10 colours. The nested
 * generator lays out random self-avoiding paths that together cover a connected region, and the
 * board shows only each path's start cell with the number of cells still to draw. CreateGameData
 * sizes the puzzle from mode and level, seeds the generator from them and copies the start cells
 * into aaData. OnMessage edits aaData as the player extends paths, UpdateData renders it, and each
 * changed stroke is pushed into a snapshot ring that btnPre and FailToGame roll back through. Help
 * parks the board in aaData2 while SetHelp shows hints, and a smaller grid replays a fixed-seed
 * puzzle as an animated demo in PaintRule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGU;
import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0042 extends CGameMainBase {
	/**
	 * Board limits: 7 columns, 9 rows and 10 path colours; MAX_SAVE gives one undo slot per cell
	 * of the largest board, 63.
	 */
	int MX=7, MY=9, MC=10;
	int MAX_SAVE=MY*MX;
	/**
	 * Slots 0 to 9 hold the colour tiles, 18 the highlight tile and 19 the focus frame; the other
	 * slots stay null.
	 */
	Bitmap[] aBmpMain=new Bitmap[21];
	CGameData010 cData=new CGameData010();
	
	/**
	 * Pixel step between cells, 66, so a full 7-column board is 462 pixels wide.
	 */
	int space=7*9+3;
	float fSpace=1.1f;
	CUiBase uiBack=new CUiBase();
	CUiPic[][] aaPicBack=new CUiPic[MY][MX], aaPicBox=new CUiPic[MY][MX];
	CUiEffect[][] aaEffBox=new CUiEffect[MY][MX];
	CUiTextFrame[][] aaTxtBox=new CUiTextFrame[MY][MX];
	CUiTextFrame txtFocus=new CUiTextFrame(58,0xff000000,0xffffffff,0,1);
	CUiEffect[] aEffFocus=new CUiEffect[3];
	/**
	 * Example: a colour-2 path started from 205 reads 10205, 10204, 10203, 202 after three moves,
	 * and its head shows 2 cells to go.
	 */
	int[][] aaData=new int[MY][MX], aaData2=new int[MY][MX];//-1 - nothing, else color*100 + remaining length (+10000 once the path went on from this cell)
	Point ptNow=new Point();
	/**
	 * Undo ring: slot nowSave % MAX_SAVE holds the latest snapshot, and only indices from minSave
	 * up to nowSave are still valid.
	 */
	int[][][] aaaSave=new int[MAX_SAVE][MY][MX];
	/**
	 * Maps a path index to a colour slot of aBmpMain; it is shuffled for each new puzzle.
	 */
	int[] aCrIdx=new int[MC];
	int m_timePlayPre=-1, nowSave, minSave;
	
	/**
	 * aaBox[i] stores path i as its length at [0] followed by x,y pairs at [2k+1] and [2k+2],
	 * start first and end last; okBox counts the cells covered so far.
	 */
	class CGameData010 extends RandHW {
		int W, H, C, okBox;
		int[][] aaData=new int[MY][MX], aaData0=new int[MY][MX];//-1 - nothing, while generating: path index, +100 marks a path end
		int[][] aaBox=new int[MC][41];
		int isTooSlow=0;
		int[] dirOrder=new int[4], linkSeen=new int[MC];
		
		/**
		 * Clamps the size, then retries until _GetData succeeds, the path ends can be stretched
		 * into one 4-connected region and, during the first ten tries, no path borders exactly one
		 * other path. The result is cropped to its bounding box.
		 */
		public void GetData(int w, int h, int c) {
			W=CGV.SetRange(w,0,MX); H=CGV.SetRange(h,0,MY); C=CGV.SetRange(c,0,MC);
			for(int cntTry=0,i,j; ; cntTry++) {
				//init
				CGV.FillArrayInt2(aaData,-1,MY,MX);
				CGV.FillArrayInt2(aaData0,-1,MY,MX);
				isTooSlow=cntTry<10?0:1;
				//rand data
				if(_GetData()) {
					//extend the path ends into free neighbours
					int cntGet=0,x,y;
					// Each round moves every path's end one step into a random free neighbour,
					// skipping each direction with chance 1/3; rounds stop the first time no path
					// grows, so free cells can remain.
					do {
						cntGet=0;
						for(i=0; i<C; i++) {
							int len=aaBox[i][0]; x=aaBox[i][2*len-1]; y=aaBox[i][2*len]; aaData[y][x]=i;
							CGV.RandArray(dirOrder,4,this);
							for(j=0; j<4; j++) {
								int f=dirOrder[j],_x,_y;
								switch(f) {
								case 0:  _x=x;   _y=y-1; break;
								case 1:  _x=x-1; _y=y; break;
								case 2:  _x=x;   _y=y+1; break;
								default: _x=x+1; _y=y; break;
								}
								if(_x<0 || _y<0 || _x>=W || _y>=H) continue;
								if(aaData[_y][_x]>=0) continue;
								if(Rand(3)==0) continue;
								x=_x; y=_y; aaData[y][x]=100+i; aaBox[i][2*len+1]=x; aaBox[i][2*len+2]=y;
								cntGet++; aaBox[i][0]=len+1;
								break;
							}
						}
					} while(cntGet>0);
					//check that all used cells are connected
					CGV.CopyIntArray2(aaData0,aaData,H,W);
					for(y=0; y<H; y++) for(x=0; x<W; x++) if(aaData[y][x]>=0) aaData[y][x]=0;
					x=aaBox[0][1]; y=aaBox[0][2]; aaData[y][x]=1;
					do {
						cntGet=0;
						for(y=0; y<H; y++) for(x=0; x<W; x++) if(aaData[y][x]==0 && (
								(x>0 && aaData[y][x-1]>0) || (y>0 && aaData[y-1][x]>0)
							   || (x<W-1 && aaData[y][x+1]>0) || (y<H-1 && aaData[y+1][x]>0) )) {
							aaData[y][x]=1; cntGet++;
						}
					} while(cntGet>0);
					// A used cell still at 0 was never reached, so the layout is split and the
					// outer loop retries.
					cntGet=0;
					for(y=0; y<H; y++) for(x=0; x<W; x++) if(aaData[y][x]==0) cntGet++;
					if(cntGet<=0) {
						// linkSeen records which other paths touch any cell of path i; a path
						// bordering exactly one other path breaks out early and leaves i<C, so the
						// whole layout is retried.
						if(isTooSlow==0) {	for(i=0; i<C; i++) {
							CGV.FillArrayInt1(linkSeen,0,C);
							for(j=0; j<aaBox[i][0]; j++) {
								x=aaBox[i][2*j+1]; y=aaBox[i][2*j+2];
								for(int f=0,_x,_y; f<4; f++) {
									switch(f) {
									case 0:  _x=x;   _y=y-1; break;
									case 1:  _x=x-1; _y=y; break;
									case 2:  _x=x;   _y=y+1; break;
									default: _x=x+1; _y=y; break;
									}
									if(_x<0 || _y<0 || _x>=W || _y>=H) continue;
									// This test reads the path indices kept in aaData0, where -1
									// marks free cells and path ends carry +100.
									if(aaData0[_y][_x]<0 || aaData0[_y][_x]%100==i) continue;
									linkSeen[aaData0[_y][_x]%100]=1;
								}
							}
							cntGet=0;
							for(j=0; j<C; j++) if(linkSeen[j]>0) cntGet++;
							if(cntGet==1) break;
						}	if(i<C) continue; }
						
						// W and H shrink to the bounding box of the used cells; if that box is not
						// at the origin, the grid and the path coordinates are shifted by x0,y0.
						int x0=99,y0=99, x1=0,y1=0;
						for(y=0; y<H; y++) for(x=0; x<W; x++) if(aaData0[y][x]>=0) {
							if(x0>x) x0=x; if(y0>y) y0=y;
							if(x1<x) x1=x; if(y1<y) y1=y;
						} W=x1-x0+1; H=y1-y0+1;
						if(x0!=0 || y0!=0) {
							CGV.FillArrayInt2(aaData,-1,MY,MX);
							for(y=0; y<H; y++) for(x=0; x<W; x++) aaData[y][x]=aaData0[y+y0][x+x0];
							CGV.CopyIntArray2(aaData0,aaData,MY,MX);
							for(i=0; i<C; i++) for(j=0; j<aaBox[i][0]; j++) {
								aaBox[i][2*j+1]-=x0; aaBox[i][2*j+2]-=y0;
							}
						}
						// Start state holds only each path's first cell, valued colour*100 plus
						// the cells still to draw; path 3 of length 6 gives 305.
						CGV.FillArrayInt2(aaData,-1,H,W);
						for(i=0; i<C; i++) {
							x=aaBox[i][1]; y=aaBox[i][2]; aaData[y][x]=(aaBox[i][0]-1+i*100);
						}
						
						break;
					}
				}
			}
		}
		/**
		 * Builds the paths one by one in aaData, with aaData0 as the last accepted snapshot, so a
		 * rejected path is undone by copying that snapshot back.
		 */
		public boolean _GetData() {//>=100 the last link
			int x=0,y=0, i=0,j, now=0;
			CGV.SetArray(dirOrder,4,0);
			okBox=0;
			int cntPat=0;//only one path may end next to its start
			for(int cntTry=0; cntTry<H*2; ) {
				cntTry++;
				// With W=7, H=9, C=10 and nothing placed, Rand(9)+5 gives 5 to 13, capped at
				// 63/10+2=8.
				int fx=Rand(H)+H/2+1;
				if(fx>(W*H-okBox)/(C-now)+2) fx=(W*H-okBox)/(C-now)+2;
				i=0;
				// Self-avoiding walk: i==0 picks the start, and later steps take the first free
				// neighbour in shuffled order; j reaching 4 means no neighbour was free and ends
				// the walk.
				for(int cntTry2=0,_x,_y; cntTry2<H*2; ) {
					if(i!=0) {
						CGV.RandArray(dirOrder,4,this);
						for(j=0,_x=0; j<4; j++) {
							int f=dirOrder[j];
							switch(f) {
							case 0:  _x=x;   _y=y-1; break;
							case 1:  _x=x-1; _y=y; break;
							case 2:  _x=x;   _y=y+1; break;
							default: _x=x+1; _y=y; break;
							}
							if(_x<0 || _y<0 || _x>=W || _y>=H) continue;
							if(aaData[_y][_x]>=0) continue;
							x=_x; y=_y; break;
						}
					} else {
						// A start next to an existing path end is refused with chance 2/3 for each
						// such neighbour.
						for(x=Rand(W),y=Rand(H);; x=Rand(W),y=Rand(H)) {
							if(aaData[y][x]>=0) continue;
							if(x>0 && aaData[y][x-1]>=100 && Rand(3)<2) continue;
							if(y>0 && aaData[y-1][x]>=100 && Rand(3)<2) continue;
							if(x<W-1 && aaData[y][x+1]>=100 && Rand(3)<2) continue;
							if(y<H-1 && aaData[y+1][x]>=100 && Rand(3)<2) continue;
							break;
						}
						j=0;
					}
					if(j>=4) break;
					aaData[y][x]=now; aaBox[now][2*i-1+2]=x; aaBox[now][2*i+2]=y;
					i++; aaBox[now][0]=i;
					if(i>=fx) break;
				}
				// A path whose end lies next to its own start is allowed once; later ones are
				// refused by forcing i to 0.
				if(Math.abs(aaBox[now][2*aaBox[now][0]-1]-aaBox[now][1])
				  +Math.abs(aaBox[now][2*aaBox[now][0]]-aaBox[now][2])==1) {
					if(cntPat>=1) i=0;
					else cntPat++;
				}
				// Paths shorter than H/2+1 (5 on 9 rows) are discarded. Kept paths get both ends
				// marked +100, and each neighbour already marked as an end cancels the path with
				// chance 2/3.
				if(i>=H/2+1) {
					x=aaBox[now][1]; y=aaBox[now][2];
					j=aaBox[now][0]; int _x=aaBox[now][2*j-1], _y=aaBox[now][2*j];
					aaData[y][x]=now+100; aaData[_y][_x]=now+100;
					if(x>0 && aaData[y][x-1]>=100 && Rand(3)<2) {CGV.CopyIntArray2(aaData,aaData0,H,W); continue;}
					if(y>0 && aaData[y-1][x]>=100 && Rand(3)<2) {CGV.CopyIntArray2(aaData,aaData0,H,W); continue;}
					if(x<W-1 && aaData[y][x+1]>=100 && Rand(3)<2) {CGV.CopyIntArray2(aaData,aaData0,H,W); continue;}
					if(y<H-1 && aaData[y+1][x]>=100 && Rand(3)<2) {CGV.CopyIntArray2(aaData,aaData0,H,W); continue;}
					if(_x>0 && aaData[_y][_x-1]>=100 && Rand(3)<2) {CGV.CopyIntArray2(aaData,aaData0,H,W); continue;}
					if(_y>0 && aaData[_y-1][_x]>=100 && Rand(3)<2) {CGV.CopyIntArray2(aaData,aaData0,H,W); continue;}
					if(_x<W-1 && aaData[_y][_x+1]>=100 && Rand(3)<2) {CGV.CopyIntArray2(aaData,aaData0,H,W); continue;}
					if(_y<H-1 && aaData[_y+1][_x]>=100 && Rand(3)<2) {CGV.CopyIntArray2(aaData,aaData0,H,W); continue;}
					// Once all C paths exist, success needs more than 3/5 of the area covered.
					CGV.CopyIntArray2(aaData0,aaData,H,W); okBox+=i;
					now++; if(now>=C) return okBox>W*H*3/5;
					cntTry=0;
				} else CGV.CopyIntArray2(aaData,aaData0,H,W);
			}
			// If the tries run out but at least 6/7 of the area is covered, C is cut to the paths
			// already built.
			if(okBox>=W*H*6/7) C=now;
			return okBox>=W*H*6/7;
		}
	}
	
	/**
	 * Loads the tiles, then builds three layers per cell on the main board (faint back, colour
	 * tile with an effect, number text), and the same layers for the 6 by 5 demo grid inside
	 * uiRule at offset 45,70.
	 */
	public CGameMain0042() {
		super(R.drawable.back042, btnHelp, btnPre, 2);
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g001_206); aBmpMain[1]=ImageHW.GetBmp(R.drawable.g001_205);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g001_209); aBmpMain[3]=ImageHW.GetBmp(R.drawable.g001_204);
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.g001_208); aBmpMain[5]=ImageHW.GetBmp(R.drawable.g001_203);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g001_202); aBmpMain[7]=ImageHW.GetBmp(R.drawable.g001_201);
		aBmpMain[8]=ImageHW.GetBmp(R.drawable.g001_211); aBmpMain[9]=ImageHW.GetBmp(R.drawable.g001_207);
		aBmpMain[18]=ImageHW.GetBmp(R.drawable.g001_220);
		aBmpMain[19]=ImageHW.GetBmp(R.drawable.s60_0);
		//initBack
		Add(uiBack);
		for(int j=0; j<MY; j++) for(int i=0; i<MX; i++) {
			aaPicBack[j][i]=new CUiPic(R.drawable.g001_220); aaPicBack[j][i].fScaledX=fSpace; aaPicBack[j][i].fScaledY=fSpace; aaPicBack[j][i].m_alpha=64; uiBack.Add(aaPicBack[j][i],space*i,space*j);
		}
		for(int j=0; j<MY; j++) for(int i=0; i<MX; i++) {
			aaPicBox[j][i]=new CUiPic(R.drawable.g001_000); aaPicBox[j][i].fScaledX=fSpace; aaPicBox[j][i].fScaledY=fSpace; uiBack.Add(aaPicBox[j][i],space*i,space*j);
			aaEffBox[j][i]=new CUiEffect(); aaPicBox[j][i].Add(aaEffBox[j][i]);
			aaTxtBox[j][i]=new CUiTextFrame(50,0xff000000,0xffffffff,0,1); aaPicBox[j][i].Add(aaTxtBox[j][i],space/2,51);
		}
		for(int k=0; k<3; k++) {aEffFocus[k]=new CUiEffect(); uiBack.Add(aEffFocus[k],0,0);}
		//initRule
		MXR=6; MYR=5;
		aBmpMainR=new Bitmap[10];
		cDataR=new CGameData010();
		aaPicBackR=new CUiPic[MYR][MXR]; aaPicBoxR=new CUiPic[MYR][MXR];
		aaEffBoxR=new CUiEffect[MYR][MXR]; aaTxtBoxR=new CUiTextFrame[MYR][MXR];
		txtFocusR=new CUiTextFrame(50,0xff000000,0xffffffff,0,1);
		aEffFocusR=new CUiEffect[3];
		aaDataR=new int[MYR][MXR];
		ptR=new Point();
		for(int j=0; j<MYR; j++) for(int i=0; i<MXR; i++) {
			aaPicBackR[j][i]=new CUiPic(R.drawable.g001_220); aaPicBackR[j][i].fScaledX=fSpace; aaPicBackR[j][i].fScaledY=fSpace; aaPicBackR[j][i].m_alpha=64; uiRule.Add(aaPicBackR[j][i],45+space*i,70+space*j);
		}
		for(int j=0; j<MYR; j++) for(int i=0; i<MXR; i++) {
			aaPicBoxR[j][i]=new CUiPic(R.drawable.g001_000); aaPicBoxR[j][i].fScaledX=fSpace; aaPicBoxR[j][i].fScaledY=fSpace; uiRule.Add(aaPicBoxR[j][i],45+space*i,70+space*j);
			aaTxtBoxR[j][i]=new CUiTextFrame(50,0xff000000,0xffffffff,0,1); aaPicBoxR[j][i].Add(aaTxtBoxR[j][i],space/2,51);
			aaEffBoxR[j][i]=new CUiEffect(); aaPicBoxR[j][i].Add(aaEffBoxR[j][i]);
		}
		for(int k=0; k<3; k++) {aEffFocusR[k]=new CUiEffect(); uiRule.Add(aEffFocusR[k],0,0);}
	}
	
	@Override
	void CreateGameData() {
		super.CreateGameData();
		int x,y,c;
		int lv=CGV.levelSelect;
		// Seeding from mode and level makes each level produce the same puzzle every time.
		cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		// Size and colour count grow with mode and level; mode 1 below level 150 gives 5 by 6 with
		// 5 colours. In mode 3 the grid gets 9 rows from level 300, and GetData clamps any larger
		// value.
		switch(CGV.modeSelect) { case 0:
			if(lv<5) {x=MX-3; y=MY-5; c=MC-7;
			} else {x=MX-3; y=lv<30?MY-4:MY-3; c=MC-6;}
			break;
		case 1:
			x=MX-2; y=lv<150?MY-3:MY-2; c=lv<150?MC-5:MC-4;
			break;
		case 2:
			x=MX-1; y=lv<300?MY-2:MY-1; c=lv<300?MC-3:MC-2;
			break;
		case 3:
			x=MX; y=MY-1+lv/300; c=lv<300?MC-1:MC;
			break;
		default:
			x=MX; y=MY-cData.Rand(2); c=MC;
			break;
		}
		cData.GetData(x,y,c);
		aEffFocus[2].SetFlash(1, 0, 800000000, aBmpMain[19], 400000.0f,-5,-5,-5,-5,208,255,0,0,(space+10)/70.f,(space+10)/70.f,(space+10)/70.f,(space+10)/70.f);
		SetEffect0();
		// Centres the cropped board in a 480 by 660 area lowered by 60 pixels; W=7, H=9 gives x=9
		// and y=33+60.
		x=(480-cData.W*space)/2; y=(660-cData.H*space)/2;
		SetChildPos(uiBack, x, y+60);
		CGV.CopyIntArray2(aaData,cData.aaData,MY,MX);
		for(y=0; y<MY; y++)for(x=0; x<MX; x++) {
			aaPicBack[y][x].m_isShow=cData.aaData0[y][x]>=0; aaPicBox[y][x].m_isShow=cData.aaData0[y][x]>=0;
			aaTxtBox[y][x].SetText("");
		}
		CGV.SetArray(aCrIdx,MC,0); CGV.RandArray(aCrIdx,MC,cData);
		UpdateData();
		aSelect[0]=-1;
		// Hints allowed: a third of the paths in mode 4, half in the other modes.
		btnHelp.SetMaxHelp(CGV.modeSelect==4?cData.C/3:cData.C/2,0);
		flagHelp=-1;
		// With nowSave at -1, SaveData stores the start position at index 0 as the oldest undo
		// point.
		nowSave=-1; minSave=0; SaveData();
	}
	
	/**
	 * Returns 1 if some puzzle cells hold exactly 0 and no others are filled, -1 if both kinds
	 * occur, and 0 if no cell is 0.
	 */
	int CheckEnd() {
		int cntZero=0, cntLine=0;
		for(int x,y=0; y<cData.H; y++) for(x=0; x<cData.W; x++) if(aaData[y][x]>=0) {
			if(aaData[y][x]==0) cntZero++;
			else cntLine++;
		}
		return (cntZero>0 && cntLine==0)?1:(cntZero>0 && cntLine>0)?-1:0;
	}
	/**
	 * Cells below 10000 with a non-zero count show that count on their tile, while passed-through
	 * cells such as 10204 show only the tile.
	 */
	public void UpdateData() {
		for(int y=0,x; y<cData.H; y++) for(x=0; x<cData.W; x++) {
			if(aaData[y][x]<0) {
				aaPicBox[y][x].m_bmpArea=null; aaTxtBox[y][x].SetText("");
			} else if(aaData[y][x]<10000 && aaData[y][x]%100!=0){
				aaPicBox[y][x].m_bmpArea=aBmpMain[aCrIdx[aaData[y][x]%10000/100]]; aaTxtBox[y][x].SetInt(aaData[y][x]%100);
			} else {
				aaPicBox[y][x].m_bmpArea=aBmpMain[aCrIdx[aaData[y][x]%10000/100]]; aaTxtBox[y][x].SetText("");
			}
		}
	}
	/**
	 * Applies a pending state and restarts its timer, 500 ms for state 200 and 100 ms otherwise;
	 * states 10000 and 20000 queue 9999 and 19999 straight away.
	 */
	void UpdateFlag() {
		if(m_flagMain!=m_flagNext) {
			m_flagMain=m_flagNext;
			m_timeFlag=100;
			switch(m_flagMain) {
			case 200: m_timeFlag=500; break;
			case 10000: CGameMain.m_flagNext=9999; break;
			case 20000: CGameMain.m_flagNext=19999; break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	/**
	 * When the state timer runs out, state 1 moves to 100, and state 200 clears effects, redraws
	 * and returns to 100.
	 */
	void Timer() {
		if(m_flagMain==m_flagNext) {
			int timeNow=m_ctimeFlag.Get();
			if(timeNow==m_timeFlag)
			switch(m_flagMain) {
			case 1: m_flagNext=100; break;
			case 200: SetEffect0(); UpdateData(); m_flagNext=100; break;
			}
		}
	}
	private void SetEffect0() {
		ptNow.set(-1,-1);
		int y,x;
		for(y=0; y<3; y++) aEffFocus[y].m_isShow=false;
		for(y=0; y<MY; y++) for(x=0; x<MX; x++)
			aaEffBox[y][x].m_isShow=false;
	}
	CTimeHW ctHelp=new CTimeHW();
	int flagHelp;//-1 nothing, 0 animated random hint, >0 number of solved paths shown
	Point ptCheck=new Point();
	int[] aSelect=new int[4];//[0] selected cell value, [1] cell hit, [2] cell value when pressed
	int[] dirOrder={0,1,2,3};
	/**
	 * Overwrites aaData with a hint. flagHelp 0 draws one random path by a random walk, which
	 * OnPaint redraws every 333 ms; a positive flagHelp shows that many generator paths complete,
	 * in path order.
	 */
	void SetHelp() {
		if(flagHelp==0) {
			ctHelp.Set(0,333);
			int x,y,i;
			CGV.FillArrayInt2(aaData, -1, cData.H, cData.W);
			//init
			int index=CGV.RandMath(cData.C);
			for(i=0; i<cData.C; i++) {
				x=cData.aaBox[i][1]; y=cData.aaBox[i][2];
				if(i!=index) aaData[y][x]=cData.aaBox[i][0]-1+i*100;
				else aaData[y][x]=index*100;
			}
			x=cData.aaBox[index][1]; y=cData.aaBox[index][2]; i=cData.aaBox[index][0]-1;
			// Walks up to length-1 steps over empty puzzle cells; when stuck, the current cell
			// shows i-j, the steps still missing.
			for(int j=0,f,_x=0,_y=0; j<i; j++) {
				CGV.RandArray(dirOrder,4,null);
				for(f=0; f<4; f++) {
					int fx=dirOrder[f];
					switch(fx) {
					case 0:  _x=x;   _y=y-1; break;
					case 1:  _x=x-1; _y=y; break;
					case 2:  _x=x;   _y=y+1; break;
					default: _x=x+1; _y=y; break;
					}
					if(_x<0 || _y<0 || _x>=cData.W || _y>=cData.H) continue;
					if(aaData[_y][_x]>=0 || cData.aaData0[_y][_x]<0) continue;
					break;
				}
				if(f<4) {x=_x; y=_y; aaData[y][x]=index*100;}
				else {aaData[y][x]=(i-j)+index*100; break;}
			}
			SetEffect0();
			UpdateData();
		} else {
			// t equals flagHelp, so paths 0 to t-1 are filled with i*100 in every cell.
			int x,y,i,t=flagHelp-1+1;
			CGV.FillArrayInt2(aaData, -1, cData.H, cData.W);
			for(i=0; i<cData.C; i++) {
				x=cData.aaBox[i][1]; y=cData.aaBox[i][2];
				if(i>=t) aaData[y][x]=cData.aaBox[i][0]-1+i*100;
				else {
					aaData[y][x]=i*100;
					for(int j=1; j<cData.aaBox[i][0]; j++) {
						x=cData.aaBox[i][2*j+1]; y=cData.aaBox[i][2*j+2];
						aaData[y][x]=i*100;
					}
				}
			}
			SetEffect0();
			UpdateData();
		}
	}
	
	@Override
	public void OnPaint(Point pt) {
		// Help was closed, so the player's board comes back from aaData2.
		if(flagHelp>=0 && !btnHelp.isShowHelp) {
			flagHelp=-1;
			CGV.CopyIntArray2(aaData,aaData2,cData.H,cData.W);
			SetEffect0();
			UpdateData();
		}
		if(flagHelp==0 && ctHelp.Get()==ctHelp.GetSetTime()) {
			SetHelp();
		}
		Timer(); UpdateFlag();	super.OnPaint(pt);
	}
	@Override
	public void OnMessage(Point pt, int message, int param1, int param2) {
		if(m_flagMain<=0) return;
		super.OnMessage(pt,message,param1,param2);
		if(CGV.IsMouseUp(btnPre)) {
			LoadData(nowSave-1);
		} else if((m_flagMain==100||m_flagMain==200) && flagHelp<0 && btnHelp.isShowHelp) {
			m_flagNext=100; flagHelp=btnHelp.m_nowHelp;
			CGV.CopyIntArray2(aaData2,aaData,cData.H,cData.W); SetHelp();
		} else if((m_flagMain==100||m_flagMain==200) && btnPre.m_flag!=1 && !btnHelp.isShowHelp) {
			// Hit-tests against the cells in uiBack coordinates: message 2 on a filled cell
			// selects it, and message 1 on an empty neighbour of the head extends the path.
			if(message==2 || message==1) {
				ptCheck.set(pt.x-uiBack.m_ptPos.x, pt.y-uiBack.m_ptPos.y);
				aSelect[1]=0;
				for(int y=0,x; y<cData.H; y++) for(x=0; x<cData.W; x++) if(CGV.IsInRect2(ptCheck.x,ptCheck.y,
						aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y, space, space)) {
					if(message==2 && aaData[y][x]>=0) {
						SetEffect0(); aSelect[2]=aaData[y][x];
						// Selecting cuts the path back to this cell: the +10000 mark is dropped
						// and same-colour cells with lower counts are cleared. Pressing 10204 in
						// 10205, 10204, 10203, 202 leaves 10205, 204.
						if(aaData[y][x]>=10000) aaData[y][x]=aaData[y][x]%10000;
						aSelect[0]=aaData[y][x]; aSelect[1]=1;
						int index=aSelect[0]/100;
						ptNow.set(x,y);
						for(int j=0,i; j<cData.H; j++) for(i=0; i<cData.W; i++) if((aaData[j][i]%10000/100)==index && aaData[j][i]%100<aaData[y][x]%100) {
							aaData[j][i]=-1;
						}
						UpdateData();
					}
					// The old head gets +10000, and the new cell gets the count reduced by one.
					if(message==1 && aaData[y][x]<0 && cData.aaData0[y][x]>=0 && aSelect[0]%100>0 && (ptNow.x!=x||ptNow.y!=y)
							&& Math.abs(ptNow.x-x)+Math.abs(ptNow.y-y)==1) {
						aSelect[0]--; aaData[ptNow.y][ptNow.x]+=10000; ptNow.set(x,y); aaData[y][x]=aSelect[0];
						aSelect[1]=1;
						UpdateData();
					}
					y=100;//leave both loops
					break;
				}
				// Highlights every cell of the selected colour and, around a head with steps left,
				// each empty puzzle cell it could move into.
				if(aSelect[0]>=0 && aSelect[1]>0) {
					int x,y,_x,_y; for(y=0; y<cData.H; y++) for(x=0; x<cData.W; x++) aaEffBox[y][x].m_isShow=false;
					for(y=0; y<cData.H; y++) for(x=0; x<cData.W; x++) if(aaData[y][x]>=0 && aaData[y][x]%10000/100==aSelect[0]/100) {
						aaEffBox[y][x].SetMove2(1, 0, 100, aBmpMain[18], 0,0,0,0, 64,64,0,0, fSpace,fSpace, fSpace,fSpace);
						if(aSelect[0]%100<=0 || aaData[y][x]%100<=0 || aaData[y][x]>=10000) continue;
						for(int f=0; f<4; f++) {
							switch(f) {
							case 0:  _x=x;   _y=y-1; break;
							case 1:  _x=x-1; _y=y; break;
							case 2:  _x=x;   _y=y+1; break;
							default: _x=x+1; _y=y; break;
							}
							if(_x<0 || _y<0 || cData.W<=_x || cData.H<=_y) continue;
							if(aaData[_y][_x]>=0 || cData.aaData0[_y][_x]<0) continue;
							aaEffBox[_y][_x].SetMove2(1, 0, 100, aBmpMain[18], 0,0,0,0, 64,64,0,0, fSpace,fSpace, fSpace,fSpace);
						}
					}
				}
			}
			// A snapshot is saved only if the selection's value differs from the cell's value at
			// press; a board with no empty puzzle cell left moves to state 10000.
			if(message==-1) {
				SetEffect0();
				if(aSelect[0]>=0 && aSelect[2]!=aSelect[0]) {
					SaveData();
					// aaData0 is -1 off the puzzle, and -1 % 100 stays -1 in Java, so only empty
					// puzzle cells are counted.
					int cntEnd=0; for(int y=0,x; y<cData.H; y++) for(x=0; x<cData.W; x++) if(aaData[y][x]<0 && (cData.aaData0[y][x]%100>=0)) cntEnd++;
					if(cntEnd==0) m_flagNext=10000;
				}aSelect[0]=-1;
			}
		}
	}
	
	/**
	 * Once more than MAX_SAVE snapshots exist, minSave moves up; nowSave 63 gives minSave 1 and
	 * overwrites slot 0. btnPre gets flag 2 when no older snapshot remains.
	 */
	private void SaveData() {
		int no=++nowSave;
		if(minSave<no-MAX_SAVE+1) minSave=no-MAX_SAVE+1; no%=MAX_SAVE;
		CGV.CopyIntArray2(aaaSave[no],aaData,MY,MX);
		btnPre.SetFlag(nowSave==minSave?2:0);
	} private void LoadData(int no) {
		// Clamping to minSave makes an undo at the oldest snapshot reload it again; selection and
		// effects are then cleared and state 100 forced.
		if(no<minSave) no=minSave; nowSave=no; no%=MAX_SAVE; CGV.CopyIntArray2(aaData,aaaSave[no],MY,MX);
		btnPre.SetFlag(nowSave==minSave?2:0);
		UpdateData(); SetEffect0();
		m_flagNext=m_flagMain=100; CGameMain.SetFlag100(); aSelect[0]=-1;
	}
	/**
	 * A failed game also steps back one snapshot.
	 */
	@Override
	void FailToGame() {super.FailToGame(); LoadData(nowSave-1);}
	
	Bitmap[] aBmpMainR;
	CGameData010 cDataR;
	int MXR,MYR;
	CUiPic[][] aaPicBackR, aaPicBoxR;
	CUiEffect[][] aaEffBoxR;
	CUiTextFrame[][] aaTxtBoxR;
	CUiTextFrame txtFocusR;
	CUiEffect[] aEffFocusR;
	int[][] aaDataR;
	int cntPaintRule;
	Point ptR;
	/**
	 * A fixed seed with 5 paths gives the same demo layout every time; the sequence starts from
	 * flag -1 after 2000 ms.
	 */
	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		cDataR.SetRandSeed(26182342);
		cDataR.GetData(MXR, MYR, 5);
		CGV.CopyIntArray2(aaDataR,cDataR.aaData,MYR,MXR); int x,y;
		for(y=0; y<MYR; y++) for(x=0; x<MXR; x++) {
			aaPicBackR[y][x].m_isShow=(cDataR.aaData0[y][x]>=0); aaPicBoxR[y][x].m_isShow=(cDataR.aaData0[y][x]>=0);
			aaTxtBoxR[y][x].SetText("");
		}
		SetEffect0R(); UpdateDataR();
		txtFocusR.SetInt(0);
		cntPaintRule=cDataR.C; flagPaintRule=-1; ctimePaintRule.Set(0, 1500+500);
	}
	/**
	 * Advances flagPaintRule each time its timer runs out: i+2000 after the focus fades in on path
	 * i's start, i+1000 while the head slides along for (length-1)*500 ms, and i once the path is
	 * filled. Then 100 waits, 200 fades all tiles and resets the board, and -1 starts over.
	 */
	@Override
	void PaintRule(Point pt){
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()) {
			if(flagPaintRule>=2000) {
				flagPaintRule%=2000; int i=flagPaintRule;
				int index=cDataR.aaBox[i][0]-1;
				int x=cDataR.aaBox[i][1],y=cDataR.aaBox[i][2];
				aaTxtBoxR[y][x].SetText("");
				ctimePaintRule.Set(0,index*500);
				flagPaintRule+=1000;
			} else if(flagPaintRule>=1000) {
				flagPaintRule%=1000; int i=flagPaintRule,f;
				int index=cDataR.aaBox[i][0]; int x,y;
				for(f=0; f<index; f++) {
					x=cDataR.aaBox[i][2*f+1]; y=cDataR.aaBox[i][2*f+2];
					aaDataR[y][x]=i*100;
				} SetEffect0R(); UpdateDataR();
				x=cDataR.aaBox[i][2*index-1]; y=cDataR.aaBox[i][2*index];
				aEffFocusR[0].SetMove2(0,0,500,aBmpMain[19], aaPicBoxR[y][x].m_ptPos.x-5, aaPicBoxR[y][x].m_ptPos.y-5, aaPicBoxR[y][x].m_ptPos.x-5, aaPicBoxR[y][x].m_ptPos.y-5,
						255,0, 0,0, (space+10)/70.f,(space+10)/70.f, (space+10)/70.f,(space+10)/70.f);
				aEffFocusR[1].m_ptPos.set(aaPicBoxR[y][x].m_ptPos.x+space/2, aaPicBoxR[y][x].m_ptPos.y+51);
				aEffFocusR[1].SetTxtFBlend(0, 0, 500, txtFocusR, 255, 0);
				ctimePaintRule.Set(0,500);
			} else if(flagPaintRule<cntPaintRule-1) {
				flagPaintRule++; int i=flagPaintRule;
				int x=cDataR.aaBox[i][1],y=cDataR.aaBox[i][2];
				aEffFocusR[0].SetMove2(0,0,500,aBmpMain[19], aaPicBoxR[y][x].m_ptPos.x-5, aaPicBoxR[y][x].m_ptPos.y-5, aaPicBoxR[y][x].m_ptPos.x-5, aaPicBoxR[y][x].m_ptPos.y-5,
						0,255, 0,0, (space+10)/70.f,(space+10)/70.f, (space+10)/70.f,(space+10)/70.f);
				ctimePaintRule.Set(0,500); flagPaintRule+=2000;
			} else if(flagPaintRule<100) {
				flagPaintRule=100; ctimePaintRule.Set(0,1500);
			} else if(flagPaintRule<200) {
				SetEffect0R();
				for(int y=0,x; y<cDataR.H; y++) for(x=0; x<cDataR.W; x++) {
					if(cDataR.aaData0[y][x]<0) continue;
					// Demo tiles use the path index directly, without aCrIdx.
					aaEffBoxR[y][x].SetMove2(0,0,1000,aBmpMain[aaDataR[y][x]/100], 0,0,0,0, 255,0, 0,0, fSpace,fSpace, fSpace,fSpace);
				}
				CGV.CopyIntArray2(aaDataR,cDataR.aaData,cDataR.H,cDataR.W);
				UpdateDataR(); flagPaintRule=200; ctimePaintRule.Set(0, 1000);
			} else if(flagPaintRule<300) {
				flagPaintRule=-1; ctimePaintRule.Set(0,1000);
			}
		}
		uiRule.OnPaint(ptShow);
		//move effect
		if(flagPaintRule>=1000 && flagPaintRule<2000) {
			int index=ctimePaintRule.Get()/500,f=0,x,y,i=flagPaintRule%1000;
			for(; f<index; f++) {
				x=cDataR.aaBox[i][2*(f+1)+1]; y=cDataR.aaBox[i][2*(f+1)+2];
				CUiEffect._m_mtx.reset(); CUiEffect._m_mtx.setScale(fSpace,fSpace);
				CUiEffect._m_mtx.postTranslate(ptShow.x+uiRule.m_ptPos.x+aaPicBoxR[y][x].m_ptPos.x, ptShow.y+uiRule.m_ptPos.y+aaPicBoxR[y][x].m_ptPos.y);
				CGV.cv.drawBitmap(aBmpMain[i], CUiEffect._m_mtx, null);
			}
			x=cDataR.aaBox[i][2*index+1]; y=cDataR.aaBox[i][2*index+2];
			int x2=cDataR.aaBox[i][2*index+3], y2=cDataR.aaBox[i][2*index+4];
			int delta=ctimePaintRule.Get()%500, deltaX, deltaY;
			deltaX=ptShow.x+uiRule.m_ptPos.x+aaPicBoxR[y][x].m_ptPos.x+(aaPicBoxR[y2][x2].m_ptPos.x-aaPicBoxR[y][x].m_ptPos.x)*delta/500;
			deltaY=ptShow.y+uiRule.m_ptPos.y+aaPicBoxR[y][x].m_ptPos.y+(aaPicBoxR[y2][x2].m_ptPos.y-aaPicBoxR[y][x].m_ptPos.y)*delta/500;
			CUiEffect._m_mtx.reset(); CUiEffect._m_mtx.setScale(fSpace,fSpace);
			CUiEffect._m_mtx.postTranslate(deltaX,deltaY);
			CGV.cv.drawBitmap(aBmpMain[i], CUiEffect._m_mtx, null);
			CUiEffect._m_mtx.reset(); CUiEffect._m_mtx.setScale((space+10)/70.f,(space+10)/70.f);
			CUiEffect._m_mtx.postTranslate(deltaX-5,deltaY-5);
			CGV.cv.drawBitmap(aBmpMain[19], CUiEffect._m_mtx, null);
			CGU.cv.drawText(String.format("%d", (cDataR.aaBox[i][0]-index-1)), space/2+deltaX, deltaY+51, txtFocusR.m_pntShow);
		}
	}
	/**
	 * Renders the demo grid: a count of 0 shows no number, and colours come straight from the path
	 * index.
	 */
	public void UpdateDataR() {
		for(int y=0,x; y<cDataR.H; y++) for(x=0; x<cDataR.W; x++) {
			if(aaDataR[y][x]<0) {
				aaPicBoxR[y][x].m_bmpArea=null; aaTxtBoxR[y][x].SetText("");
			} else if(aaDataR[y][x]%100==0){
				aaPicBoxR[y][x].m_bmpArea=aBmpMain[aaDataR[y][x]/100]; aaTxtBoxR[y][x].SetText("");
			} else {
				aaPicBoxR[y][x].m_bmpArea=aBmpMain[aaDataR[y][x]/100]; aaTxtBoxR[y][x].SetInt(aaDataR[y][x]%100);
			}
		}
	}
	private void SetEffect0R() {
		int y,x;
		for(y=0; y<3; y++) aEffFocusR[y].m_isShow=false;
		for(y=0; y<MYR; y++) for(x=0; x<MXR; x++)
			aaEffBoxR[y][x].m_isShow=false;
	}
}
