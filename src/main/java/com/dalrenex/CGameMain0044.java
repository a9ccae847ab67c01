/*
 * Runs a hex-grid puzzle: linked pieces are shuffled, and the player drags one piece onto another
 * to swap them until every link meets a matching link again. The inner generator grows groups from
 * seed cells and records each link on both cells it joins. It keeps the solution in aaaData0 and
 * shuffles a copy, which the screen class copies into aaaData, shows through one CUiBox per cell,
 * and checks with isOk after each release. Odd rows hold one cell fewer and are drawn half a cell
 * to the right. A second 5x5 board with a fixed seed replays recorded swaps in reverse to animate
 * the rules.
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

import java.lang.reflect.Array;

public class CGameMain0044 extends CGameMainBase{
	/**
	 * Slots 0..2 hold piece bodies by color, and 20+10*color+z holds the link overlay for
	 * direction z. Slots 11 and 12 are drawn over the picked and target cells, and 13 is a scratch
	 * bitmap the size of a piece, used for the drag image.
	 */
	Bitmap aBmpMain[];

	/**
	 * MX and MY bound the board in columns and rows, MC caps the number of groups, and MColor is
	 * how many colors the groups are folded into.
	 */
	int MX=6;
	int MY=8;
	int MC=8;
	int MColor=3;
	/**
	 * Horizontal cell pitch in pixels; rows are space-10 apart and odd rows shift by space/2.
	 */
	int space=80;
	
	CUiBase uiBack=new CUiBase();

	CUiBox aaCBox[][];
	/**
	 * aaaData is the board as played, and aaaData2 is a snapshot used while dragging or while help
	 * is shown. Each cell holds [0], a color or -1 for empty, and [1..6], a link flag per
	 * direction.
	 */
	int aaaData[][][];
	int aaaData2[][][];
	/**
	 * Created here, so MX, MY and MC must be set above this line, because its constructor sizes
	 * arrays from them.
	 */
	CGameData0044 cData=new CGameData0044();
	/**
	 * Cells use the same layout as aaaData. Directions z and (z+3)%6 are opposite, e.g. 0 is the
	 * left neighbor in the same row and 3 the right one.
	 */
	public class CGameData0044 extends RandHW{
		int isTooSlow;
		/**
		 * aaSet[c] holds [0] the group index, [1] the cell count, then x,y pairs of its cells, the
		 * first pair being the seed; MY*MX*2+2 entries fit a group covering the whole board.
		 */
		int[][] aaSet;
		int[][][] aaaData;
		int[][][] aaaData0;
		public CGameData0044() {
			int[] dims = new int[] { MY, MX,7};
			aaaData= (int[][][]) Array.newInstance(int.class, dims);
			aaaData0= (int[][][]) Array.newInstance(int.class, dims);
			
			dims = new int[] { MC, MY*MX*2+2};
			aaSet =  (int[][]) Array.newInstance(int.class, dims);
			
			aColor=new int[MC];
		}

		/**
		 * Clamps the size to MX by MY and retries _GetData on a cleared board until it succeeds.
		 * It then folds groups into colors, saves the solved board in aaaData0, and shuffles
		 * aaaData until it no longer passes isOk.
		 */
		public void GetData(int _W,int _H) {
			int cntTry=0;
			H=_H>=MY?MY:_H;
			W=_W>=MX?MX:_W;
			isTooSlow=0;
			do {
				CGV.FillArrayInt3(aaaData, -1, MY, MX, 7);
				cntTry++;
				// From the tenth try on, isTooSlow=1 makes _GetData leave C more cells empty and
				// accept one more single-cell group.
				if(cntTry>=10)
					isTooSlow=1;
			}while(_GetData()==false);
			
			//随机换颜色
			
			CGV.SetArray(aColor, MC, 0);
			CGV.RandArray(aColor, MC, this);
			// Each group index c becomes aColor[c]%MColor, so several groups share a color when C
			// exceeds MColor.
			for(int y=0;y<H;y++)
				for(int x=0;x<W;x++)
					if(aaaData[y][x][0]>=0)
						aaaData[y][x][0]=aColor[aaaData[y][x][0]]%MColor;
			// The solved layout with final colors; help and the rule demo read it later.
			CGV.CopyIntArray3(aaaData0, aaaData, MY, MX, 7);
			
			// Each occupied cell swaps with a random cell only if that cell is occupied too, so
			// empty cells never move; the pass repeats while the board still passes isOk, so play
			// never starts solved.
			do {
			for(int y=0;y<H;y++)
				for(int x=0;x<W;x++) {
					if(aaaData[y][x][0]>=0) {
						int x2=Rand(W);
						int y2=Rand(H);
						if(aaaData[y2][x2][0]>=0)
							ChangeData(aaaData, x, y, x2, y2);
					}
				}
			}while(isOk(aaaData)==true);
		}
		/**
		 * True only when every link on every occupied cell points to an in-bounds, occupied
		 * neighbor carrying the opposite link; colors are not compared, and a link running off the
		 * board or into an empty cell fails at once.
		 */
		public boolean isOk(int aaa[][][]) {
			boolean ret=false;
			for(int y=0;y<H;y++) {
				for(int x=0;x<W;x++) {
					if(aaa[y][x][0]>=0) {
						for(int z=0;z<6;z++)
							if(aaa[y][x][z+1]>=1) {
								int x2,y2;
								// Even rows are unshifted, so their upper and lower neighbors sit
								// at x-1 and x; odd rows are shifted right, so theirs sit at x and
								// x+1.
								if(y%2==0) {
									switch(z) {
									default:
									case 5:
										y2=y-1;
										x2=x-1;
										break;
									case 4:
										x2=x;
										y2=y-1;
										break;
									case 3:
										x2=x+1;
										y2=y;
										break;
									case 2:
										y2=y+1;
										x2=x;
										break;
									case 1:
										y2=y+1;
										x2=x-1;
										break;
									case 0:
										x2=x-1;
										y2=y;
										break;
									}
								}
								else {
									switch(z) {
									default:
									case 5:
										y2=y-1;
										x2=x;
										break;
									case 4:
										x2=x+1;
										y2=y-1;
										break;
									case 3:
										x2=x+1;
										y2=y;
										break;
									case 2:
										y2=y+1;
										x2=x+1;
										break;
									case 1:
										y2=y+1;
										x2=x;
										break;
									case 0:
										x2=x-1;
										y2=y;
										break;
									}
								}
								// W-y2%2 is the row length, since odd rows hold W-1 cells.
								if(x2>=0&&y2>=0&&x2<W-y2%2&&y2<H) {
									// E.g. a link in direction 3 must be matched by direction 0 on
									// the neighbor.
									int z2=(z+3)%6;
									if(aaa[y2][x2][0]>=0&&aaa[y2][x2][z2+1]>=1) {
										;
									}else {
										return ret;
									}
								}else {
									return ret;
								}
							}
					}
				}
			}
			ret=true;
			return ret;
		}
		
		int[] aColor;
		int C;
		int H,W;
		/**
		 * Places C seeds, grows each group by random links until all but C cells (2C when
		 * isTooSlow) are taken, and reports whether the groups came out large enough. Relies on H
		 * and W set by GetData.
		 */
		public boolean _GetData() {
			int cnt=0;
			// E.g. W=4, H=3 gives tmp=2 and C in 1..3; the full 6x8 board gives tmp=9 and C in
			// 4..6.
			int tmp=H*W/5;
			C=Rand(3)+tmp/2;
			if(C>MC)
				C=MC;
			cnt=0;
			for(int c=0;c<C;c++) {
				int x,y;
				while(true) {
					y=Rand(H);
					tmp=y%2==0?W:W-1;
					x=Rand(tmp);
					int i=0;
					for(i=0;i<c;i++) {
						int xd=Math.abs(x-aaSet[i][2]);
						int yd=Math.abs(y-aaSet[i][3]);
						int d=xd+yd;
						// A seed within Manhattan distance 2 of an earlier seed is rejected.
						if(d<3)
							break;
					}
					if(i<c) {
						// c-- with the loop's c++ retries the same group; after more than 2*C
						// rejections, every seed is cleared and placement restarts at group 0.
						c--;
						//too many retries: clear and place all start positions again
						if(cnt>C*2) {
							cnt=0;
							c=-1;
							CGV.FillArrayInt3(aaaData, -1, H, W, 7);
						}else
							cnt++;
						break;
					}
					aaSet[c][0]=c;			//color
					aaSet[c][1]=1;			//数量
					aaSet[c][2]=x;			//起始位置
					aaSet[c][3]=y;
					aaaData[y][x][0]=c;		//color
					break;
				}
			}

			cnt=C;
			int xStart,yStart;
			// W*H-H/2 is the cell count because H/2 rows are short; e.g. W=4, H=3, C=2 gives 11
			// cells, and growth stops at 9 taken.
			while(cnt<W*H-H/2-C-C*isTooSlow) {
				for(int c=0;c<C;c++) {
					int z=Rand(6);
					// A random direction from a random cell already in group c; if that link
					// exists, the same group retries with even odds, otherwise the turn passes on.
					int n=Rand(aaSet[c][1]);
					xStart=aaSet[c][n*2+2+0];
					yStart=aaSet[c][n*2+2+1];
					if(aaaData[yStart][xStart][z+1]>0) {
						if(Rand(2)==0)
							c--;						
						continue;
					}
					int x,y;
					if(yStart%2==0) {
						switch(z) {
						default:
						case 5:
							y=yStart-1;
							x=xStart-1;
							break;
						case 4:
							x=xStart;
							y=yStart-1;
							break;
						case 3:
							x=xStart+1;
							y=yStart;
							break;
						case 2:
							y=yStart+1;
							x=xStart;
							break;
						case 1:
							y=yStart+1;
							x=xStart-1;
							break;
						case 0:
							x=xStart-1;
							y=yStart;
							break;
						}
					}
					else {
						switch(z) {
						default:
						case 5:
							y=yStart-1;
							x=xStart;
							break;
						case 4:
							x=xStart+1;
							y=yStart-1;
							break;
						case 3:
							x=xStart+1;
							y=yStart;
							break;
						case 2:
							y=yStart+1;
							x=xStart+1;
							break;
						case 1:
							y=yStart+1;
							x=xStart;
							break;
						case 0:
							x=xStart-1;
							y=yStart;
							break;
						}
					}
					if(x<0||y<0||x>=W-y%2||y>=H)
						continue;
					// Links are made only into an empty cell, which joins the group and is
					// appended to aaSet, or into a cell of the same group, so links never join two
					// groups.
					if(aaaData[y][x][0]==c||aaaData[y][x][0]<0) {
						if(aaaData[y][x][0]<0) {
							aaaData[y][x][0]=c;
							cnt++;
							int nn=aaSet[c][1]*2+2;
							aaSet[c][nn+0]=x;
							aaSet[c][nn+1]=y;
							aaSet[c][1]++;
						}
						// Both ends record the link in opposite directions, which is what isOk
						// checks.
						aaaData[yStart][xStart][z+1]=1;
						aaaData[y][x][(z+3)%6+1]=1;
					}
				}
			}
			
			// Counts single-cell groups; at most one is allowed, or two when isTooSlow.
			cnt=0;
			for(int c=0;c<C;c++) {
				if(aaSet[c][1]<1+1)   //不能孤立，至少要有2个
					cnt++;
			}
			
			if(cnt<=isTooSlow+1)
				return true;
			return false;
		}
		
		/**
		 * Swaps all seven values, so a cell's color and links move together.
		 */
		public void ChangeData(int[][][] aaa,int x1,int y1,int x2,int y2) {
			int t;
			for(int k=0;k<7;k++) {
				t=aaa[y1][x1][k];
				aaa[y1][x1][k]=aaa[y2][x2][k];
				aaa[y2][x2][k]=t;
			}
		}
		
	}
	public CGameMain0044(){
		super(R.drawable.back014,
				btnHelp,
				 btnRe,
				 2);
		int[] dims = new int[] { MY, MX};
		aaCBox = (CUiBox[][]) Array.newInstance(CUiBox.class, dims);
		aEffBox=new CUiEffect[3];
		
		dims = new int[] { MY, MX, 7};
		aaaData= (int[][][]) Array.newInstance(int.class, dims);
		aaaData2= (int[][][]) Array.newInstance(int.class, dims);
		
		
		aBmpMain=new Bitmap[50];

		dims = new int[] { MY*MY,2};
		aaDataHelp =  (int[][]) Array.newInstance(int.class, dims);
		m_timePlayPre=-1;
		ctHelp=new CTimeHW();
		isShowHelp=false;
		ptDown=new Point();
		ptSpace=new Point();
		anSelect=new int[4];
		dims = new int[] { 2,5};
		aaaDataSelect =  (int[][]) Array.newInstance(int.class, dims);
		
		
		flagHelp=0;
		ptCheck=new Point();
		
		cDataR=new CGameData0044();
		int[] dims1 = new int[] { MYR, MXR, 7};
		aaaDataR= (int[][][]) Array.newInstance(int.class, dims1);
		
		dims1 = new int[] { MY, MX};
		aaCBoxR = (CUiBox[][]) Array.newInstance(CUiBox.class, dims1);
		aEffBoxR=new CUiEffect[3];

		cntPaintRule=0;

		dims = new int[] { MYR*MXR,4};
		aaRuleData= (int[][]) Array.newInstance(int.class, dims);

		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g044_071);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g044_072);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g044_073);
		
		aBmpMain[20]=ImageHW.GetBmp(R.drawable.g044_031);
		aBmpMain[21]=ImageHW.GetBmp(R.drawable.g044_032);
		aBmpMain[22]=ImageHW.GetBmp(R.drawable.g044_033);
		aBmpMain[23]=ImageHW.GetBmp(R.drawable.g044_034);
		aBmpMain[24]=ImageHW.GetBmp(R.drawable.g044_035);
		aBmpMain[25]=ImageHW.GetBmp(R.drawable.g044_036);
		
		aBmpMain[30]=ImageHW.GetBmp(R.drawable.g044_041);
		aBmpMain[31]=ImageHW.GetBmp(R.drawable.g044_042);
		aBmpMain[32]=ImageHW.GetBmp(R.drawable.g044_043);
		aBmpMain[33]=ImageHW.GetBmp(R.drawable.g044_044);
		aBmpMain[34]=ImageHW.GetBmp(R.drawable.g044_045);
		aBmpMain[35]=ImageHW.GetBmp(R.drawable.g044_046);
		
		aBmpMain[40]=ImageHW.GetBmp(R.drawable.g044_051);
		aBmpMain[41]=ImageHW.GetBmp(R.drawable.g044_052);
		aBmpMain[42]=ImageHW.GetBmp(R.drawable.g044_053);
		aBmpMain[43]=ImageHW.GetBmp(R.drawable.g044_054);
		aBmpMain[44]=ImageHW.GetBmp(R.drawable.g044_055);
		aBmpMain[45]=ImageHW.GetBmp(R.drawable.g044_056);
		
		aBmpMain[11]=ImageHW.GetBmp(R.drawable.g044_021);
		aBmpMain[12]=ImageHW.GetBmp(R.drawable.g044_022);
		aBmpMain[13]=ImageHW.CreateBmp(aBmpMain[0].getWidth(), aBmpMain[0].getHeight());
		
	
		// Cell (x,y) sits at x*space, plus space/2 on odd rows, and y*(space-10) down; e.g. (2,1)
		// is at (200,70).
		for (int j = 0; j < MY; j++){
			for (int i = 0; i < MX; i++){
				aaCBox[j][i] = new CUiBox();
				uiBack.Add(aaCBox[j][i],
						(j%2==0?0:space/2)+i * space,
						j * (space-10)
						);
			}
		}
		//画面加入背景
		Add(uiBack);
		
		// [0] frames the picked cell, [1] the target, and [2] is the drag image following the
		// pointer.
		for (int j = 0; j < aEffBox.length; j++) {
			aEffBox[j] = new CUiEffect();
			uiBack.Add(aEffBox[j]);
		}
		
		//通用规则
		for (int j = 0; j < MYR; j++){
			for (int i = 0; i < MXR; i++){
				aaCBoxR[j][i] = new CUiBox();
				uiRule.Add(aaCBoxR[j][i],
						(j%2==0?0:space/2)+i * space,
						j * (space-10)
						);
			}
		}
		for (int j = 0; j < aEffBoxR.length; j++){			
			aEffBoxR[j] = new CUiEffect();
			uiRule.Add(aEffBoxR[j]);
		}
		
	}
	public void SetEffect0() {
		for (int j = 0; j < aEffBox.length; j++){
			aEffBox[j].m_isShow=false;
		}
	}
	@Override
	void CreateGameData(){
		super.CreateGameData();
		SetEffect0();
		
		// The seed is built from level plus mode*10000000; the mode and level choose the board
		// size.
		int Num=CGV.levelSelect;
		int Level=Num;
		int W,H;
		cData.SetRandSeed(Level+CGV.modeSelect*10000000);
		switch(CGV.modeSelect) {
		case 0:
			W=4;
			if(Num<5)
				H=MY-5;
			else
				H=MY-4;
			break;
		case 1:
			W=4;
			H=MY-3;
			break;
		case 2:
			W=5;
			if(Num<300)
				H=MY-3;
			else
				H=MY-2;
			break;
		case 3:
			W=6;
			if(Num<300)
				H=MY-2;
			else
				H=MY-1;
			break;
		default:
			W=MX;
			H=MY;
			break;
		}
		cData.GetData(W,H);
		CGV.CopyIntArray3(aaaData, cData.aaaData, MY, MX, 7);
		
		// Centers the used part; e.g. W=4, H=3 shifts it by (80, 305).
		SetChildPos(uiBack, (MX-cData.W)*space/2, (MY-cData.H)*space/2+105);
		UpdateData();
		// Help steps are half the group count, at least 1 in modes 0..3, and fixed at 2 otherwise.
		int H2=cData.C/2;
		if(CGV.modeSelect<4)
			H2=H2>=1?H2:1;
		else
			H2=2;
		btnHelp.SetMaxHelp(H2,0);
		// -1 in anSelect[0] means nothing is picked; flagHelp -1 means no help is shown.
		anSelect[0]=-1;
		flagHelp=-1;
	}
	void UpdateData(){
		for (int j = 0; j < MY; j++){
			for (int i = 0; i < MX; i++){
				aaCBox[j][i].Set(aaaData[j][i]);
			}
		}
	}
	public class CUiBox extends CUiBase {
		CUiPic aPicBox[] = new CUiPic[7];

		public CUiBox() {
			for (int i = 0; i < 7; i++) {
				aPicBox[i] = new CUiPic(-1);
				Add(aPicBox[i]);
			}
		}

		public void Set(int a[]) {
			// Empty cells hold -1 in every slot, so all seven pictures clear; a link in direction
			// i on color k uses image k*10+20+i.
			aPicBox[0].m_bmpArea = a[0] >= 0 ? aBmpMain[a[0]] : null;
			for (int i = 0; i < 6; i++) {
				aPicBox[i+1].m_bmpArea = a[i+1] > 0 ? aBmpMain[a[0] * 10 + 20 + i] : null;
			}
		}
	}

	/**
	 * On a state change, starts that state's timer: 1 is a short lead-in, 100 is play with a very
	 * long timer, and 10000 is the win, which also sets CGameMain.m_flagNext to 9999.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 10000000;
				break;
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext=9999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	public void Timer() {
		if (m_flagMain == m_flagNext) {
			int timeNow;
			timeNow = m_ctimeFlag.Get();
			// When the timer ends, state 1 moves to play (100) and 10000 moves to 10001.
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				case 10000:
					m_flagNext=10001;
					break;
				}
			}
		}
	}
	@Override
	public void OnPaint(Point pt) {
		// Help was dismissed, so the board saved before help is restored.
		if (!btnHelp.isShowHelp&&flagHelp>=0) {
			flagHelp=-1;
			CGV.CopyIntArray3(aaaData, aaaData2, MY, MX, 7);
			UpdateData();
		}
		// Help level 0 reshuffles each time ctHelp runs out, and SetHelp restarts it at 300.
		if(flagHelp==0) {
			if(ctHelp.Get()==ctHelp.GetSetTime()) {
				SetHelp();
			}
		}
		if (anSelect[0]>=0) {
			aEffBox[0].m_isShow=true;
			if(anSelect[0] ==anSelect[2]&&anSelect[1] ==anSelect[3]) 
				aEffBox[1].m_isShow=false;
			else
				aEffBox[1].m_isShow=true;
				
			// The drag image keeps the pointer-to-cell offset recorded at press.
			aEffBox[2].m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
		}else {
			if (aEffBox[0].m_isShow){
				SetEffect0();
			}
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	void SetHelp() {
		// With flagHelp 0 the board is scrambled by random swaps; with n the board is cleared and
		// only groups 0..n-1 are redrawn in solved place from aaaData0, e.g. n=2 shows two groups.
		if(flagHelp==0) {
			int w2,h2;
			for(int y1=0;y1<cData.H;y1++) {
				for(int x1=0;x1<cData.W;x1++) {
				if(aaaData[y1][x1][0]>=0) {
					int x2=CGV.RandMath(cData.W);
					int y2=CGV.RandMath(cData.H);
					w2=x2;
					h2=y2;
					if(aaaData[h2][w2][0]>=0) {
						cData.ChangeData(aaaData, x1, y1, x2, y2);
					}
				}
			}}
			ctHelp.Set(0, 300);
		}else {
			CGV.FillArrayInt3(aaaData, -1, MY, MX, 7);
			for(int i=0;i<flagHelp;i++) {
				int n=cData.aaSet[i][1];
				for(int j=0;j<n;j++) {
					int x1=cData.aaSet[i][j*2+2+0];
					int y1=cData.aaSet[i][j*2+2+1];
					for(int z=0;z<7;z++)
						aaaData[y1][x1][z]=cData.aaaData0[y1][x1][z];
				}
			}
		}
		UpdateData();
	}
	@Override
	public void OnMessage(Point pt, int message, int wParam, int lParam) {
		// Input counts only in play state 100.
		if (m_flagMain == 100) {
			super.OnMessage(pt, message, wParam, lParam);
		}else
			return;
		if (message==-1) {
			isShowHelp=false;
		}
		if(CGV.IsMouseUp(btnRe)){
			SetEffect0();
			// Reset restores the shuffled start from cData.aaaData, not the solution.
			CGV.CopyIntArray3(aaaData, cData.aaaData, MY, MX, 7);
			UpdateData();
			
			anSelect[0]=-1;
			
			m_flagMain=100;
			m_flagNext=100;
			CGameMain.SetFlag100();
		}else
		if (btnHelp.isShowHelp&&flagHelp<0) {
			flagHelp=btnHelp.m_nowHelp;
			SetEffect0();
			// Saves the board; OnPaint restores it when help closes.
			CGV.CopyIntArray3(aaaData2, aaaData, MY, MX, 7);
			SetHelp();
		}else
		if (flagHelp<0&&(message==1||message==2)) {
			for (int y = 0; y < MY; y++){
				for (int x = 0; x < MX; x++){
					// Empty cells can be neither picked nor targeted.
					if (aaaData[y][x][0]<0)
						continue;
					// Hit test in uiBack coordinates against the cell's space by space-10 box,
					// with y nudged by 5.
					if (CGV.IsInRect2(pt.x-uiBack.m_ptPos.x, pt.y-uiBack.m_ptPos.y+5, aaCBox[y][x].m_ptPos.x, aaCBox[y][x].m_ptPos.y, space, space-10)){
						if(anSelect[0]<0) {
							anSelect[0]=x;
							anSelect[1]=y;
							anSelect[2]=x;
							anSelect[3]=y;
							ptSpace.set(CGV.msgPt.x-aaCBox[y][x].m_ptPos.x, CGV.msgPt.y-aaCBox[y][x].m_ptPos.y);
							aEffBox[0].SetMove1(1, 0, 100, aBmpMain[11], aaCBox[y][x].m_ptPos.x-5, aaCBox[y][x].m_ptPos.y-5, aaCBox[y][x].m_ptPos.x-5, aaCBox[y][x].m_ptPos.y-5);
							// Snapshot at press; every later move restores it before swapping, so
							// only one swap, the origin with the current cell, is ever previewed.
							CGV.CopyIntArray3(aaaData2, aaaData, MY, MX, 7);
							//遮罩图
							ImageHW.FillBmpUseDst(aBmpMain[13], 0);
							ImageHW.DrawBmp(aBmpMain[aaaData[y][x][0]], aBmpMain[13], 0, 0);
							for(int z=0;z<6;z++) {
								if(aaaData[y][x][z+1]>0) {
									ImageHW.DrawBmp(aBmpMain[aaaData[y][x][0]*10+20+z], aBmpMain[13], 0, 0);
								}
							}
							aEffBox[2].SetMove2(1, 0, 100, aBmpMain[13], 0,0, 0, 0,
									128, 128, 0, 0,
									1f, 1f, 1f, 1f);
						}else {
							CGV.CopyIntArray3(aaaData, aaaData2, MY, MX, 7);
							anSelect[2]=x;
							anSelect[3]=y;
							aEffBox[1].SetMove1(1, 0, 100, aBmpMain[12], aaCBox[y][x].m_ptPos.x-5, aaCBox[y][x].m_ptPos.y-5, aaCBox[y][x].m_ptPos.x-5, aaCBox[y][x].m_ptPos.y-5);
							// Moving back onto the origin swaps a cell with itself, leaving the
							// snapshot unchanged.
							cData.ChangeData(aaaData, anSelect[0], anSelect[1], x, y);
							UpdateData();
						}
						// Ends both loops after the first hit.
						x=MX;
						y=MY;
					}
				}
			}
		}else
		if (message==-1) {
			// Release keeps the previewed swap and wins when isOk passes.
			if(anSelect[0]>=0) {
				SetEffect0();
				anSelect[0]=-1;
				
				if (cData.isOk(aaaData))
				{
					m_flagNext=10000;
				}
			}
			
		}
	}


	@Override
	void PaintRule(Point pt) {
		Point ptShow=new Point(pt.x+m_ptPos.x+40,pt.y+m_ptPos.y-5);
		
		// Each time the timer ends, flagPaintRule steps through the recorded swaps, then 100, 200
		// and 250 for the pause and fades, then back to -1; +1000 marks a swap still animating.
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()) {
			if(flagPaintRule>=1000) {
				flagPaintRule=flagPaintRule%1000;
				UpdateDataR();
				ctimePaintRule.Set(0, 500);
				aEffBoxR[0].m_isShow=false;
				aEffBoxR[1].m_isShow=false;
			}else
			if(flagPaintRule<cntPaintRule-1) {
				flagPaintRule++;
				// Replays newest first, undoing the scramble: from -1, the first step uses
				// i=cntPaintRule-1 and the last uses i=0.
				int i=(cntPaintRule-1)-flagPaintRule;
				int x1=aaRuleData[i][0];
				int y1=aaRuleData[i][1];
				int x2=aaRuleData[i][2];
				int y2=aaRuleData[i][3];

				cDataR.ChangeData(aaaDataR, x1, y1, x2, y2);
				// Duration is 250*n with n=floor(sqrt(|x1²-x2²|+|y1²-y2²|)); e.g. (1,0) with (3,2)
				// gives sqrt(12), so n=3 and the duration is 750. The cells always differ, so n is
				// at least 1.
				int w=(int)Math.abs(x1*x1-x2*x2);
				int h=Math.abs(y1*y1-y2*y2);
				int n=(int)Math.pow(w+h,0.5d);
				aEffBoxR[0].SetMoveUi(1, 0, 250*n, aaCBoxR[y1][x1], aaCBoxR[y1][x1].m_ptPos.x, aaCBoxR[y1][x1].m_ptPos.y, aaCBoxR[y2][x2].m_ptPos.x, aaCBoxR[y2][x2].m_ptPos.y);
				aEffBoxR[1].SetMoveUi(1, 0, 250*n, aaCBoxR[y2][x2], aaCBoxR[y2][x2].m_ptPos.x, aaCBoxR[y2][x2].m_ptPos.y, aaCBoxR[y1][x1].m_ptPos.x, aaCBoxR[y1][x1].m_ptPos.y);
				aaCBoxR[y1][x1].SetDelayEnable(true, 250*n);
				aaCBoxR[y2][x2].SetDelayEnable(true, 250*n);
				flagPaintRule+=1000;
				ctimePaintRule.Set(0, 250*n);
			}else
			if(flagPaintRule<100) {
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}else
			if(flagPaintRule<200) {
				flagPaintRule=200;
				ctimePaintRule.Set(0, 500);
	            
	            aEffBoxR[2].SetMove2(1, 0, 500, m_picBack.m_bmpArea, -ptShow.x, -ptShow.y, -ptShow.x, -ptShow.y,
	            		0, 255, 0, 0,
	            		2f, 2f, 2f, 2f);
	            
        	}else
        	if(flagPaintRule<250) {
        		flagPaintRule=250;
				ctimePaintRule.Set(0, 500);
				aEffBoxR[2].SetMove2(0, 0, 500, m_picBack.m_bmpArea, -ptShow.x, -ptShow.y, -ptShow.x, -ptShow.y,
	            		255, 0, 0, 0,
	            		2f, 2f, 2f, 2f);
				
				// The scrambled board returns during the second fade, so the loop can replay.
				CGV.CopyIntArray3(aaaDataR, cDataR.aaaData, MYR, MXR, 7);
				UpdateDataR();
				
        	}else
        	if(flagPaintRule<300) {
        		flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
        	}
		}

		uiRule.OnPaint(ptShow);
	
	}
	CGameData0044 cDataR;
	int MXR=5;
	int MYR=5;
	Point ptCheck;

	Point ptDown;

	Point ptSpace;

	CUiEffect aEffBox[];

	int flagHelp;

	int[][] aaDataHelp;

	int m_timePlayPre;

	CTimeHW ctHelp;

	int[] anSelect;

	int[][] aaaDataSelect;

	boolean isShowHelp;
	///////////////////////////////////////////////////////////////////
	//通用规则
	int aaaDataR[][][];
	CUiBox aaCBoxR[][];
	CUiEffect aEffBoxR[];

	@Override
    void CreateRuleData(){
		super.CreateRuleData();
		// Starts from the solved board and scrambles it by swaps, recording each in aaRuleData for
		// PaintRule to undo.
		cDataR.SetRandSeed(1214967);
		cDataR.GetData(MXR,MYR);
		
		for (int j = 0; j < aEffBoxR.length; j++) {
			aEffBoxR[j].m_isShow=false;
		}
		CGV.CopyIntArray3(aaaDataR, cDataR.aaaData0, MYR, MXR, 7);
		cntPaintRule=0;
		int x,y;
		int x2,y2,tmp;
		for(y=MYR-1;y>=0;y--){
			if(y%2==0)
				x=MXR-1;
			else
				x=MXR-1-1;
			for(;x>=0;x--) {
				if(aaaDataR[y][x][0]>=0) {
					// n starts at the cell's own index MXR*y+x; y2<H and x2<W-y2%2-1 filter it, so
					// a row's last cell is never a partner.
					tmp=MYR*MXR-MXR*y+x;	
					int n=cDataR.Rand(tmp)+MXR*y+x;
					y2=n/MXR;
					x2=n%MXR;
					if(y2<cDataR.H&&(y2!=y||x2!=x)&&x2<cDataR.W-y2%2-1) {
						if(aaaDataR[y2][x2][0]>=0) {
							int z;
							for(z=0;z<7;z++) {
								// Identical cells are neither swapped nor recorded.
								if(aaaDataR[y][x][z]!=aaaDataR[y2][x2][z])
									break;
							}
							if(z<7) {
								cDataR.ChangeData(aaaDataR, x, y, x2, y2);
								aaRuleData[cntPaintRule][0]=x;
								aaRuleData[cntPaintRule][1]=y;
								aaRuleData[cntPaintRule][2]=x2;
								aaRuleData[cntPaintRule][3]=y2;
								cntPaintRule++;
							}
							
						}
					}
				}
			}
		}
		// cDataR.aaaData keeps the scrambled start for each replay loop.
		CGV.CopyIntArray3(cDataR.aaaData, aaaDataR, MYR, MXR, 7);
		UpdateDataR();
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	
	void UpdateDataR(){
		for (int j = 0; j < MYR; j++){
			for (int i = 0; i < MXR; i++){
				aaCBoxR[j][i].Set(aaaDataR[j][i]);
			}
		}
	}
	int cntPaintRule;
	/**
	 * One row (x,y,x2,y2) per swap; each cell records at most one, so MYR*MXR rows suffice.
	 */
	int[][] aaRuleData;

}
