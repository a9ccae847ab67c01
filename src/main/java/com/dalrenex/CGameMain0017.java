/*
 * Runs a grid puzzle. Boxes carry hit counts, and each column of the bottom row holds a stack of
 * balls. The player fires one ball diagonally up-left or up-right. It bounces off walls and boxes,
 * takes one hit off every box it bounces on, and stops when its next step would reach the bottom
 * row. The inner class CGameData017 builds a level by tracing random paths from the bottom row and
 * placing boxes where they bounce. It keeps each path's reverse as a planned shot and rejects
 * boards that clear too early or in another order. The outer class replays the same bounce rules
 * in OnMessage (real shot with animations), SetTipLine (aiming preview), SetHelp (planned shots)
 * and PaintRule (rule demo). An undo ring of board snapshots and a state value in m_flagNext,
 * stepped by Timer and UpdateFlag each frame, tie these together.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGU;
import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

/**
 * The live board is aaData. Rows 0..H-3 hold box hit counts, and row H-2 is a gap that CheckDef
 * never treats as blocked. Row MY-1 holds the number of balls waiting in each column. cData
 * supplies the generated puzzle and its planned shots.
 */
public class CGameMain0017 extends CGameMainBase{
	//Data_________________________
	int MX=8,MY=11,MC=11;
	/**
	 * The undo ring keeps MC+2 = 13 snapshots, so SaveData keeps nowSave-minSave at 12 or less and
	 * undo reaches back 12 shots.
	 */
	int MAX_SAVE=MC+2;
	/**
	 * _GetData abandons a board as soon as the total hits it has placed reaches this value.
	 */
	int MAX_BOOM=100;
	
	/**
	 * Slot 3 draws balls, 2 the aiming guide, 20 the hit flash, 21..25 boxes by count and 29 the
	 * red highlight. Slots not loaded in the constructor stay null.
	 */
	Bitmap[] aBmpMain=new Bitmap[30];
	CGameData017 cData=new CGameData017();
	
	//Ui_________________________
	int space=60;
	float fSpace=1.f;
	
	CUiBase uiBack=new CUiBase();
	CUiPic[][] aaPicBack;
	CUiPic[][] aaPicBox;
	CUiText[][] aaTxtBox;
	CUiText[] aTxtBall;
	
	/**
	 * Digit texts 0..9 used by the blend effects to show a box's new count. Counts never exceed 9,
	 * because _AddXYData refuses to raise a cell that is already at 9.
	 */
	CUiText[] aTxtValue;
	/**
	 * Effect pool. Rows are handed out by shot and preview animations, and the last row is the
	 * start marker. Within a row, slot 0 is the moving ball or guide, slot 1 the box image at its
	 * new count, slot 2 the hit flash and slot 3 the new number.
	 */
	CUiEffect[][] aaEffBox;
	
	/**
	 * aaData is the board the player sees. aaData2 keeps a copy of it while help replays the
	 * planned shots from the initial board.
	 */
	int[][] aaData,aaData2;
	/**
	 * Ring of board snapshots indexed by nowSave % MAX_SAVE.
	 */
	int[][][] aaaaSave;
	
	/**
	 * Duration of state 200 in ms. Each fired shot sets it to the time its last animation ends.
	 */
	int m_timeFlag200=500,m_timePlayPre=-1;
	int[] diagDirs={4,7};
	
	CTimeHW ctHelp=new CTimeHW();
	/**
	 * ptCheck is the pointer in board coordinates. ptSave is the screen x of the selected ball's
	 * cell centre plus the pointer y, used as the reference for steering by dragging.
	 */
	Point ptCheck=new Point(),ptSave=new Point();
	
	/**
	 * flagHelp is -1 with no help, 0 for repeated random tips, and above 0 for the number of
	 * planned shots to show. flagHelp2 is the next planned shot SetHelp will draw.
	 */
	int flagHelp,flagHelp2;
	/**
	 * aSelect[0] is the selected ball column or -1 for none. aSelect[1] is its direction, 4 for
	 * up-left or 7 for up-right.
	 */
	int[] aSelect=new int[4];
	/**
	 * Two uses. During a fired shot it holds, per cell, the effect row of that cell's last hit. In
	 * SetTipLine it is a scratch copy of the board the preview breaks boxes on.
	 */
	int[][] aaData3;
	/**
	 * cntLine is the number of guide segments in one preview pass. flagLine stays above 0 while
	 * OnPaint keeps restarting the preview, and SetEffect0 sets it back to -1.
	 */
	int cntLine=0,flagLine=-1;
	CTimeHW ctLine=new CTimeHW();
	
	//rule_________________________
	int MXR=8,MYR=6;
	CGameData017 cDataR=new CGameData017();
	
	CUiPic[][] aaPicBackR,aaPicBoxR;
	CUiText[][] aaTxtBoxR;
	CUiText[] aTxtBallR;
	CUiEffect[][] aaEffBoxR;
	int[][] aaDataR,aaData3R;
	
	Point ptR=new Point();
	
	
	/**
	 * Builds every picture, text and effect once. Later games only change images, enabling and
	 * alpha.
	 */
	public CGameMain0017(){
		super(R.drawable.back042, btnHelp, btnPre, 2);
		
		aaPicBack=new CUiPic[MY][MX];
		aaPicBox=new CUiPic[MY][MX];
		aaTxtBox=new CUiText[MY][MX];
		aTxtBall=new CUiText[MX];
		
		aTxtValue=new CUiText[10];
		// A fired shot runs at most 1000 steps plus one final segment, so it uses rows 0..1000 at
		// most and leaves the last row free for the start marker.
		aaEffBox=new CUiEffect[1002][4];
		
		aaData=new int[MY][MX];
		aaData2=new int[MY][MX];
		
		aaaaSave=new int[MAX_SAVE][MY][MX];
		
		aaData3=new int[MY][MX];
		
		aaPicBackR=new CUiPic[MYR][MXR];
		aaPicBoxR=new CUiPic[MYR][MXR];
		aaTxtBoxR=new CUiText[MYR][MXR];
		aTxtBallR=new CUiText[MXR];
		// 102 rows for the smaller rule board. Its fade-in stage uses up to two rows per cell.
		aaEffBoxR=new CUiEffect[102][4];
		
		aaDataR=new int[MYR][MXR];
		aaData3R=new int[MYR][MXR];
		
		if(true){
			aBmpMain[0]=ImageHW.GetBmp(R.drawable.g017_000);
			aBmpMain[1]=ImageHW.GetBmp(R.drawable.g017_001);
			aBmpMain[2]=ImageHW.GetBmp(R.drawable.g017_002);
			aBmpMain[3]=ImageHW.GetBmp(R.drawable.g017_003);
			
			aBmpMain[20]=ImageHW.GetBmp(R.drawable.g017_020);
			aBmpMain[21]=ImageHW.GetBmp(R.drawable.g017_025);
			aBmpMain[22]=ImageHW.GetBmp(R.drawable.g017_024);
			aBmpMain[23]=ImageHW.GetBmp(R.drawable.g017_023);
			aBmpMain[24]=ImageHW.GetBmp(R.drawable.g017_022);
			aBmpMain[25]=ImageHW.GetBmp(R.drawable.g017_021);
			
			aBmpMain[29]=ImageHW.GetBmp(R.drawable.square_red);
			
			for(int i=0;i<10;i++){
				aTxtValue[i]=new CUiText(space/2,Color.BLACK, 1);
				aTxtValue[i].SetInt(i);
			}
			
			//back&box&ball
			Add(uiBack);
			int i,j;
			// Background tiles cover every row, including the ball row.
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					aaPicBack[j][i]=new CUiPic(R.drawable.g001_220);
					uiBack.Add(aaPicBack[j][i], space*i, space*j);
				}
			}
			// Box pictures and their count text exist for rows 0..MY-2. The text sits centred
			// horizontally at two thirds of the cell height.
			for(j=0;j<MY-1;j++){
				for(i=0;i<MX;i++){
					aaPicBox[j][i]=new CUiPic(-1);
					uiBack.Add(aaPicBox[j][i], space*i, space*j);
					aaTxtBox[j][i]=new CUiText(space/2, Color.BLACK, 1);
					uiBack.Add(aaTxtBox[j][i], space*i+space/2, space*j+space*2/3);
				}
			}
			// All effect rows but the last are added here, before the ball row pictures are
			// created.
			for(j=0;j<aaEffBox.length-1;j++){
				for(i=0;i<4;i++){
					aaEffBox[j][i]=new CUiEffect();
					uiBack.Add(aaEffBox[j][i]);
				}
			}
			// The ball row gets its own pictures. Each count text is a child of its picture,
			// placed relative to it.
			j=MY-1;
			for(i=0;i<MX;i++){
				aaPicBox[j][i]=new CUiPic(-1);
				uiBack.Add(aaPicBox[j][i], space*i, space*j);
				
				aTxtBall[i]=new CUiText(space/2,Color.BLACK,1);
				aaPicBox[j][i].Add(aTxtBall[i], space/2, space*2/3);
			}
			// The start-marker row is added last, after the ball row.
			j=aaEffBox.length-1;
			for(i=0;i<4;i++){
				aaEffBox[j][i]=new CUiEffect();
				uiBack.Add(aaEffBox[j][i]);
			}
		}
		
		//rule
		if(true){
			int i,j;
			// Rule tiles are laid out 60 px lower. PaintRule draws with a matching 60 px upward
			// shift.
			for(j=0;j<MYR;j++){
				for(i=0;i<MXR;i++){
					aaPicBackR[j][i]=new CUiPic(R.drawable.g001_220);
					uiRule.Add(aaPicBackR[j][i], space*i, space*j+60);
				}
			}
			for(j=0;j<MYR;j++){
				for(i=0;i<MXR;i++){
					aaPicBoxR[j][i]=new CUiPic(-1);
					uiRule.Add(aaPicBoxR[j][i], space*i, space*j+60);
					aaTxtBoxR[j][i]=new CUiText(space/2, Color.BLACK, 1);
					uiRule.Add(aaTxtBoxR[j][i], space*i+space/2, (space*j+60)+space*2/3);
				}
			}
			// As on the game board, each rule ball count text rides on the ball row picture of its
			// column.
			for(i=0;i<MXR;i++){
				aTxtBallR[i]=new CUiText(space/2,Color.BLACK,1);
				aaPicBoxR[MYR-1][i].Add(aTxtBallR[i], space/2, space*2/3);
			}
			for(j=0;j<aaEffBoxR.length;j++){
				for(i=0;i<4;i++){
					aaEffBoxR[j][i]=new CUiEffect();
					uiRule.Add(aaEffBoxR[j][i]);
				}
			}
		}
	}
	
	//save_________________________
	int nowSave,minSave;
	/**
	 * Advances nowSave and stores the board in its slot. Example: CreateGameData sets nowSave=-1
	 * and minSave=0, so the first call writes slot 0 with nowSave=0. After 13 more shots
	 * nowSave=13, minSave rises to 1 and slot 0 is overwritten.
	 */
	private void SaveData(){
		int i=nowSave%MAX_SAVE;
		nowSave++;
		// Keeps at most MAX_SAVE-1 steps of undo behind the newest snapshot.
		if(minSave<nowSave-MAX_SAVE+1){
			minSave=nowSave-MAX_SAVE+1;
		}
		i=nowSave%MAX_SAVE;
		CGV.CopyIntArray2(aaaaSave[i], aaData, MY, MX);
		
		// The undo button gets flag 2 when nothing older than the current snapshot is kept, and 0
		// otherwise.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	/**
	 * Reloads snapshot nSave, clamped up to the oldest one kept. Undo at nowSave=0 asks for -1, is
	 * clamped to 0 and reloads the initial board. A later SaveData overwrites the slot after the
	 * restored one.
	 */
	private void LoadData(int nSave){
		SetEffect0();
		if(nSave<minSave){
			nSave=minSave;
		}
		nowSave=nSave;
		nSave=nowSave%MAX_SAVE;
		CGV.CopyIntArray2(aaData,aaaaSave[nSave],MY,MX);
		btnPre.SetFlag(nowSave==minSave?2:0);
		UpdateData();
		
		// Setting both state values to 100 makes UpdateFlag see no change, so any running shot
		// state 200 is abandoned without its Timer end check.
		m_flagMain=100;m_flagNext=100;
		CGameMain.SetFlag100();
		
		aSelect[0]=-1;
	}
	
	/**
	 * Hides every game effect and stops the looping aim preview. Callers use it before drawing any
	 * new set of effects.
	 */
	private void SetEffect0(){
		int i,j;
		for(j=0;j<aaEffBox.length;j++){
			for(i=0;i<4;i++){
				aaEffBox[j][i].m_isShow=false;
			}
		}
		flagLine=-1;
	}
	
	
	/**
	 * Level generator and rule simulator. It is an inner class, because its arrays are sized from
	 * the outer MX, MY and MC. RandHW provides the seeded Rand stream, so a given seed always
	 * yields the same board.
	 */
	public class CGameData017 extends RandHW{
		int W,H,C;
		int xd,yd;
		/**
		 * aaData is the working board and aaData0 the snapshot of the last accepted state.
		 * aaBox[k] holds {column, direction, hits} of the k-th accepted path in generation order.
		 */
		int[][] aaData,aaData0,aaBox;
		int[] aTest;
		int[] diagDirs={4,7};
		int[] colOrder;
		boolean[] aDef;
		/**
		 * isTooSlow is 0 for strict generation and 1 once GetData relaxes the limits. okBoom is
		 * the total number of hits placed on the board.
		 */
		int isTooSlow,okBoom;
		
		public CGameData017(){
			aaData=new int[MY][MX];
			aaData0=new int[MY][MX];
			aaBox=new int[MC][3];
			aTest=new int[MC];
			colOrder=new int[MX];
			aDef=new boolean[9];
			_ptGetXY=new Point();
		}
		
		/**
		 * Clamps the size, then retries whole generations until one passes every check. Each retry
		 * continues the random stream, so attempts differ.
		 */
		public void GetData(int w,int h,int c){
			W=CGV.SetRange(w, 0, MX);
			H=CGV.SetRange(h, 0, MY);
			
			// There is no retry limit. The loop only exits through the accepting break below.
			for(int cntTry=0;true;){
				C=CGV.SetRange(c, 0, MC);
				// Rows 0..H-2 start empty at -1, and the ball row starts with 0 balls in each
				// column.
				CGV.FillArrayInt2(aaData, -1, H-1, W);
				CGV.FillArrayInt1(aaData[H-1], 0, W);
				CGV.CopyIntArray2(aaData0, aaData, H, W);
				diagDirs[0]=4;diagDirs[1]=7;
				CGV.SetArray(colOrder, W, 0);
				// The first 8 attempts run strict. From the ninth on, isTooSlow=1 loosens the path
				// filters and halves the order check.
				isTooSlow=cntTry<8?0:1;
				cntTry++;
				if(isTooSlow>0){
					isTooSlow++;
					isTooSlow--;
				}
				
				if(_GetData()){
					int i;
					//the planned shots must clear the board exactly with the last ball
					for(i=0;i<C;i++){
						// The planned order is the reverse of generation, aaBox[C-1-i], so each
						// shot undoes the boxes of the path generated after the ones still on the
						// board. Run changes aaData as it goes.
						if(Run(aaData,aaBox[C-1-i][0],aaBox[C-1-i][1])==0){
							break;
						}
					}
					// i==C-1 means the board first reaches zero on the last shot. If it never
					// clears, i ends at C and the attempt fails.
					if(i==C-1){
						int n=0;
						// Each shot is played alone on the fresh board. okBoom minus the remaining
						// count is the number of hits that shot takes when fired first, and these
						// are summed.
						for(i=0;i<C;i++){
							CGV.CopyIntArray2(aaData, aaData0, H, W);
							n+=okBoom-Run(aaData,aaBox[C-1-i][0],aaBox[C-1-i][1]);
						}
						// Rejects boards where shots fired first take many more hits than the plan
						// gives them. Example: okBoom=20 and C=5 allow n up to 22.
						if(n<=okBoom+C/2){
							CGV.CopyIntArray2(aaData, aaData0, H, W);
							CGV.SetArray(aTest, C, 0);
							//reject boards that other shot orders can also clear
							for(n=0;n<C*(2-isTooSlow)*2;){
								CGV.RandArray(aTest, C, this);
								for(i=0;i<C-1;i++){
									// Compares the shuffled order with aaBox[0..C-2] by column and
									// direction. A shuffle that matches is not counted and not
									// played.
									if(aaBox[aTest[i]][0]!=aaBox[i][0] || aaBox[aTest[i]][1]!=aaBox[i][1]){
										break;
									}
								}
								if(i<C-1){
									n++;
									for(i=0;i<C-1;i++){
										// Fires the first C-1 shots of the shuffled order. If the
										// board is already clear within them, the level has a
										// shorter solution.
										if(Run(aaData,aaBox[aTest[i]][0],aaBox[aTest[i]][1])==0){
											break;
										}
									}
									// The board survived C-1 shots in this order. Restore it and
									// try another shuffle.
									if(i>=C-1){
										CGV.CopyIntArray2(aaData, aaData0, H, W);
										continue;
									}
									// A sentinel value above any trial count marks the board as
									// rejected.
									n=10000;
									break;
								}
							}
							if(n<10000){
								// Accepted. aaData0 and aaData now both hold the final puzzle.
								CGV.CopyIntArray2(aaData0, aaData, H, W);
								break;
							}
						}
					}
				}
			}
		}
		
		/**
		 * Simulates one shot from ball-row column x in direction f on aad and returns the sum of
		 * the hit counts still positive in rows 0..H-3. The first cell x+xd must lie inside the
		 * board. Callers pick 7 at column 0 and 4 at the last column.
		 */
		int Run(int[][] aad,int x,int f){
			int y=H-1,x2,y2;
			fxyd(f);
			int n,m;
			// The step cap bounds the loop even if a path keeps bouncing.
			for(n=0;n<1000;n++){
				// Stops before stepping onto the ball row. The ball lands at column x+xd of row
				// H-1.
				if(yd+y==H-1){
					break;
				}
				x2=x+xd;
				y2=y+yd;
				
				CheckDef(aad,x2,y2);
				m=-1;
				// aDef[xd+2] is the side neighbour in the direction of travel (xd=-1 gives index
				// 1, the cell on the left). aDef[yd+1] is the vertical one (yd=-1 gives index 0,
				// the cell above). aDef[8] means the target cell itself is a box.
				if(aDef[8]){
					m=3;
				}else if(aDef[xd+2] && aDef[yd+1]){
					m=0;
				}else if(aDef[xd+2]){
					m=1;
				}else if(aDef[yd+1]){
					m=2;
				}
				
				switch(m){
				case 0:
					if(x2+xd>=0 && x2+xd<W){
						aad[y2][x2+xd]--;
					}
					if(y2+yd>=0 && y2+yd<H){
						aad[y2+yd][x2]--;
					}
					
					{
						// Reverses a diagonal. 4 becomes 6, 7 becomes 5, 5 becomes 7 and 6 becomes
						// 4.
						f=(f%4+2)%4+4;
						fxyd(f);	
					}
					break;
				case 1:
					if(x2+xd>=0 && x2+xd<W){
						aad[y2][x2+xd]--;
					}
					
					// Side hit flips only the horizontal part: 4 and 7 swap when going up, 5 and 6
					// swap when going down.
					if(yd<0){
						if(f==4){
							f=7;
						}else{
							f=4;
						}
					}else{
						if(f==5){
							f=6;
						}else{
							f=5;
						}
					}
					fxyd(f);
					break;
				case 2:
					if(y2+yd>=0 && y2+yd<H){
						aad[y2+yd][x2]--;
					}
					
					// Vertical hit flips only the vertical part: 4 and 5 swap when going left, 7
					// and 6 swap when going right.
					if(xd<0){
						if(f==4){
							f=5;
						}else{
							f=4;
						}
					}else{
						if(f==7){
							f=6;
						}else{
							f=7;
						}
					}
					fxyd(f);	
					break;
				case 3:
					// Corner hit on the target cell itself. That box loses one hit and the ball
					// reverses.
					aad[y2][x2]--;
					{
						f=(f%4+2)%4+4;
						fxyd(f);	
					}
					break;
				default:
					break;
				}
				// The ball always moves into the target cell, including after a corner hit, and
				// continues from there in its new direction.
				x=x2;
				y=y2;
			}
			
			// Only positive counts add up. Empty cells hold -1 or 0.
			for(n=0,y=0;y<H-2;y++){
				for(x=0;x<W;x++){
					if(aad[y][x]>0){
						n+=aad[y][x];
					}
				}
			}
			
			return n;
		}
		
		/**
		 * Sets the step (xd,yd). Codes 0..3 are up, left, down and right, and 4..7 are the
		 * diagonals up-left, down-left, down-right and up-right. Any other code means no motion.
		 */
		public void fxyd(int f){
			switch(f){
			case 0:xd=0;yd=-1;break;
			case 1:xd=-1;yd=0;break;
			case 2:xd=0;yd=1;break;
			case 3:xd=1;yd=0;break;
			case 4:xd=-1;yd=-1;break;
			case 5:xd=-1;yd=1;break;
			case 6:xd=1;yd=1;break;
			case 7:xd=1;yd=-1;break;
			default:xd=0;yd=0;break;
			}
		}
		/**
		 * Fills aDef[0..7] for the eight neighbours of (x,y), in the same code order as fxyd, and
		 * aDef[8] for the cell itself. Cells outside the board count as blocked. Inside cells
		 * block only when their count is above 0 and they lie above row H-2, so the gap row and
		 * the ball row never block.
		 */
		public void CheckDef(int[][] aa,int x,int y){
			int x2,y2;
			for(int f=0;f<9;f++){
				switch(f){
				case 0:x2=x;y2=y-1;break;
				case 1:x2=x-1;y2=y;break;
				case 2:x2=x;y2=y+1;break;
				case 3:x2=x+1;y2=y;break;
				case 4:x2=x-1;y2=y-1;break;
				case 5:x2=x-1;y2=y+1;break;
				case 6:x2=x+1;y2=y+1;break;
				case 7:x2=x+1;y2=y-1;break;
				default:x2=x;y2=y;break;
				}
				if(x2<0 || y2<0 || x2>=W || y2>=H){
					aDef[f]=true;
				}else{
					aDef[f]=aa[y2][x2]>0 && y2<H-2;
				}
			}
		}
		
		//_____________________
		Point _ptGetXY;
		
		/**
		 * Stores the cell at offset (xd,yd) in _ptGetXY and returns true, or stores (-1,-1) and
		 * returns false when that cell lies outside W by H.
		 */
		public boolean GetXYData(int x,int y,int xd,int yd){
			if(x+xd<0 || y+yd<0 || x+xd>=W || y+yd>=H){
				_ptGetXY.set(-1, -1);
				return false;
			}
			_ptGetXY.set(x+xd, y+yd);
			return true;
		}
		/**
		 * Adds one hit to a box cell. An empty cell at -1 becomes 1. It returns the new count, 0
		 * for cells outside the box rows, which stay untouched, or -1 when the cell is already at
		 * 9.
		 */
		public int _AddXYData(int x,int y){
			int n=0;
			if(x>=0 && y>=0 && x<W && y<H && y<H-2){
				if(aaData[y][x]>=9){
					n=-1;
				}else{
					if(aaData[y][x]<0){
						aaData[y][x]=1;
					}else{
						aaData[y][x]++;
					}
					n=aaData[y][x];
				}
			}
			return n;
		}
		
		/**
		 * Builds up to C shots by tracing paths upward from ball-row columns. Random bounces add
		 * hits where the ball turns, and each kept path is stored reversed. It returns true once C
		 * paths are accepted, and false when 4 passes in a row accept nothing or okBoom reaches
		 * MAX_BOOM.
		 */
		public boolean _GetData(){
			int x,y,n,n2,m,i,j,k,t,t2,f;
			int now=0;
			int nTry=0;
			okBoom=0;
			// nTry counts full passes over all columns that accepted no path. An accepted path
			// resets it.
			while(nTry<4){
				nTry++;
				CGV.RandArray(colOrder, W, this);
				CGV.RandArray(diagDirs, 2, this);
				for(j=0;j<W;j++){
					for(i=0;i<2;i++){
						x=colOrder[j];
						y=H-1;
						f=diagDirs[i];
						// Edge columns can only fire inward: 7 from column 0 and 4 from the last
						// column.
						if(x==0 && f!=7){
							continue;
						}
						if(x==W-1 && f!=4){
							continue;
						}
						
						fxyd(f);
						n=0;
						// This loop only ends through a break. n2 is set to 0 to mark a path
						// aborted by the 9-hit cap.
						for(n2=1;n2>0;n2++){
							x+=xd;
							y+=yd;
							// Reaching the ball row ends the path. x is then the landing column.
							if(y==H-1){
								break;
							}
							CheckDef(aaData,x,y);
							m=-1;
							// m of 10..13 marks bounces forced by boxes or walls already in place.
							// Values 0..3 are random bounces that add new boxes.
							if(aDef[8]){
								m=13;
							}else if(aDef[xd+2] && aDef[yd+1]){
								m=10;
							}else if(aDef[xd+2]){
								m=11;
								// When Rand(5) returns 0, a forced side or vertical hit becomes a
								// corner bounce. Both neighbours must then lie in box rows.
								if(y<H-2 && yd+y<H-2 && Rand(5)==0){
									m=0;
								}
							}else if(aDef[yd+1]){
								m=12;
								if(y<H-2 && yd+y<H-2 && Rand(5)==0){
									m=0;
								}
							}else{
								if(n2<H){
									t=Rand(30);
								}else{
									t=Rand(30);
								}
								// On an open cell, t==2 adds a corner bounce, t of 11..12 a side
								// bounce, t of 13..14 a vertical bounce and t==5 a hit on the
								// current cell. Any other t lets the ball pass straight on.
								if(1<t && t<=2 && y<H-2 && yd+y<H-2){
									m=0;
								}else if(10<t && t<=12){
									m=1;
								}else if(12<t && t<=14 && yd+y<H-2){
									m=2;
								}else if(4<t && t<=5 && y<H-2){
									m=3;
								}
							}
							// m%10 lets forced and random bounces of the same kind share one case.
							switch(m%10){
							case 0:
								// A random bounce is dropped when its boxes would fall outside the
								// box rows. A forced one always turns the ball, even where
								// _AddXYData returns 0 for a wall.
								if(m<10 && (y>=H-2 || yd+y>=H-2)){
									break;
								}
								t=_AddXYData(xd+x, y);
								t2=_AddXYData(x, yd+y);
								// A neighbour already at 9 aborts the whole path.
								if(t<0 || t2<0){
									n2=0;
									break;
								}else{
									if(t>0){n++;}
									if(t2>0){n++;}
								}
								
								f=(f%4+2)%4+4;
								fxyd(f);	
								break;
							case 1:
								if(m<10 && y>=H-2){
									break;
								}
								t=_AddXYData(xd+x, y);
								if(t<0){
									n2=0;
									break;
								}else if(t>0){n++;}
								
								if(yd<0){
									if(f==4){
										f=7;
									}else{
										f=4;
									}
								}else{
									if(f==5){
										f=6;
									}else{
										f=5;
									}
								}
								fxyd(f);
								break;
							case 2:
								if(m<10 && yd+y>=H-2){
									break;
								}
								t2=_AddXYData(x, yd+y);
								if(t2<0){
									n2=0;
									break;
								}else if(t2>0){n++;}
								
								if(xd<0){
									if(f==4){
										f=5;
									}else{
										f=4;
									}
								}else{
									if(f==7){
										f=6;
									}else{
										f=7;
									}
								}
								fxyd(f);
								break;
							case 3:
								if(m<10 && y>=H-2){
									break;
								}
								t=_AddXYData(x, y);
								if(t<0){
									n2=0;
									break;
								}else if(t>0){n++;}
								
								{
									f=(f%4+2)%4+4;
									fxyd(f);
								}
								break;
							default:
								break;
							}
							if(n2==0){
								break;
							}
						}
						
						// An aborted path that already placed hits is rolled back to the last
						// accepted snapshot.
						if(n2==0){
							if(n>0){
								CGV.CopyIntArray2(aaData, aaData0, H, W);
							}
						}else if(n!=0){
							// Short paths are filtered out. With one hit the path is always
							// rejected when strict, and rejected when Rand(5)<4 when relaxed. With
							// two hits it is rejected when Rand(5) is below 4-isTooSlow.
							if(n==1 && (isTooSlow==0 || Rand(5)<4)){
								CGV.CopyIntArray2(aaData, aaData0, H, W);
								continue;
							}
							if(n==2 && Rand(5)<4-isTooSlow){
								CGV.CopyIntArray2(aaData, aaData0, H, W);
								continue;
							}
							//store the reverse direction: the shot from the landing column
							if(f==5){
								f=7;
							}else{
								f=4;
							}
							if(isTooSlow==0){
								// Strict mode skips a path whose column, direction and hit count
								// equal a stored shot, or whose column and direction are already
								// used twice.
								for(t=0,t2=0,k=0;k<now;k++){
									if(aaBox[k][0]==x&&aaBox[k][1]==f && aaBox[k][2]==n){
										t++;
									}
									if(aaBox[k][0]==x && aaBox[k][1]==f){
										t2++;
									}
								}
								if(t>0 || t2>1){
									continue;
								}
							}
							okBoom+=n;
							if(okBoom>=MAX_BOOM){
								return false;
							}
							aaBox[now][0]=x;
							aaBox[now][1]=f;
							aaBox[now][2]=n;
							// The landing column gains the ball for this shot, and the board after
							// the path becomes the new rollback point.
							aaData[H-1][x]++;
							CGV.CopyIntArray2(aaData0, aaData, H, W);
							now++;
							break;
						}
					}
					// After an accepted path, both loops restart with fresh shuffles.
					if(i<2){
						break;
					}
				}
				if(j<W){
					nTry=0;
				}
				if(now>=C){
					return true;
				}
			}
			return false;
		}
	}
	
	
	//Paint & Message_________________________
	@Override
	void CreateGameData(){
		super.CreateGameData();
		
		// The seed mixes mode and level, so the same mode and level always give the same board.
		int lv=CGV.levelSelect;
		cData.SetRandSeed(CGV.modeSelect*10000000 +lv);
		
		switch(CGV.modeSelect){
		case 0:
			// Ball count by mode. Mode 0 gives 3 below level 5, 4 below 30 and 5 after that. Mode
			// 1 gives 5 or 6, mode 2 gives 7 or 8, mode 3 gives 9 or 10. Other modes use MC minus
			// Rand(2).
			lv=lv<5?MC-8:(lv<30?MC-7:MC-6);
			break;
		case 1:
			lv=lv<150?MC-6:MC-5;
			break;
		case 2:
			lv=lv<300?MC-4:MC-3;
			break;
		case 3:
			lv=lv<300?MC-2:MC-1;
			break;
		default:
			lv=MC-cData.Rand(2);
			break;
		}
		cData.GetData(MX, MY, lv);
		SetEffect0();
		// Centres the board in a 480 by 660 area. With W=8, H=11 and space=60 both offsets are 0,
		// so the board sits at (0, 65).
		int x=(480-cData.W*space)/2;
		int y=(660-cData.H*space)/2;
		SetChildPos(uiBack, x, y+65);
		
		CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		for(y=0;y<cData.H-1;y++){
			for(x=0;x<cData.W;x++){
				// Checkerboard alpha for the box and gap rows.
				aaPicBack[y][x].m_alpha=(y+x)%2==0?0x10:0x20;
			}
		}
		for(x=0;x<cData.W;x++){
			// y equals cData.H-1 after the loop above. Ball cells keep the checkerboard, and
			// columns without balls are fully transparent.
			aaPicBack[MY-1][x].m_alpha=aaData[MY-1][x]<=0?0:((y+x)%2==0?0x10:0x20);
		}
		
		UpdateData();
		aSelect[0]=-1;
		// Mode 4 allows C/3 helps and other modes C/2. With C=10 that is 3 or 5.
		btnHelp.SetMaxHelp(CGV.modeSelect==4?cData.C/3:cData.C/2, 0);
		flagHelp=-1;
		
		// Restarts the undo ring so the first snapshot is slot 0 and undo starts out disabled.
		nowSave=-1;
		minSave=0;
		SaveData();
	}
	
	/**
	 * Counts box cells still holding hits. 0 means the board is cleared.
	 */
	int CheckEnd(){
		int n=0;
		for(int y=0;y<cData.H-2;y++){
			for(int x=0;x<cData.W;x++){
				if(aaData[y][x]>0)n++;
			}
		}
		return n;
	}
	/**
	 * Redraws the static pictures from aaData. Box rows pick image 21..24 for counts 1..4 and 25
	 * from 5 up, with a number only above 1. Ball cells show the ball image, with a number only
	 * for stacks above 1.
	 */
	void UpdateData(){
		int x,y,n;
		for(y=0;y<cData.H-2;y++){
			for(x=0;x<cData.W;x++){
				n=aaData[y][x];
				aaPicBox[y][x].SetEnable(true);
				aaTxtBox[y][x].SetEnable(true);
				aaTxtBox[y][x].SetText("");
				if(n<=0){
					aaPicBox[y][x].m_bmpArea=null;
				}else{
					aaPicBox[y][x].m_bmpArea=aBmpMain[n<5?20+n:25];
					if(n>1){
						aaTxtBox[y][x].SetInt(n);
					}
				}
			}
		}
		
		y=MY-1;
		for(x=0;x<cData.W;x++){
			n=aaData[y][x];
			aaPicBox[y][x].SetEnable(true);
			if(n<=0){
				aaPicBox[y][x].m_bmpArea=null;
				aTxtBall[x].SetText("");
			}else{
				aaPicBox[y][x].m_bmpArea=aBmpMain[3];
				if(n<=1){
					aTxtBall[x].SetText("");
				}else{
					aTxtBall[x].SetInt(n);
				}
			}
		}
	}
	
	/**
	 * Applies a pending state change once and restarts the state timer. 200 runs for the shot's
	 * animation time, and every other state for 100 ms.
	 */
	void UpdateFlag(){
		if(m_flagMain==m_flagNext){
			return;
		}
		m_flagMain=m_flagNext;
		m_timeFlag=100;
		switch(m_flagMain){
		case 200:m_timeFlag=m_timeFlag200;break;
		// Entering 10000 or 20000 writes the matching earlier state, 9999 or 19999, into
		// CGameMain.m_flagNext.
		case 10000:CGameMain.m_flagNext=9999;break;
		// Out of balls with boxes left. Each remaining box gets a red flash that effectively never
		// ends.
		case 19999:
			int x,y;
			SetEffect0();
			int n=0;
			for(y=0;y<cData.H-2;y++){
				for(x=0;x<cData.W;x++){
					if(aaData[y][x]<=0)continue;
					aaEffBox[n][0].SetFlash(1,0,800000000,aBmpMain[29],800000.f, 
							aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
							aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,
							192,0xff,0,0,fSpace,fSpace,fSpace,fSpace);
					n++;
				}
			}
			break;
		case 20000:CGameMain.m_flagNext=19999;break;
		default:break;
		}
		
		m_ctimeFlag.Set(0,m_timeFlag);
	}
	
	/**
	 * Acts only when no change is pending and the state timer has run its full time. After a shot,
	 * 200 runs the end check in SetFlag100. 9999 and 19999 step on to 10000 and 20000.
	 */
	void Timer(){
		if(m_flagMain==m_flagNext){
			int timeNow=m_ctimeFlag.Get();
			if(timeNow!=m_timeFlag){
				return;
			}
			
			switch(m_flagMain){
			case 1:m_flagNext=100;break;
			case 200:SetFlag100();break;
			
			case 9999:m_flagNext=10000;break;
			case 10000:break;
			
			case 19999:m_flagNext=20000;break;
			case 20000:break;
			default:break;
			}
		}
	}
	
	/**
	 * With flagHelp 0 it draws a random legal shot as a tip, and OnPaint calls it again every 333
	 * ms. Otherwise it draws planned shot flagHelp2 as arrows from the initial board and advances
	 * flagHelp2 each second.
	 */
	void SetHelp(){
		SetEffect0();
		int f;
		if(flagHelp==0){
			//tip
			ctHelp.Set(0, 333);
			int x;
			// Loops until it draws a column with balls. Callers only start help after SetFlag100
			// has confirmed balls remain.
			while(true){
				x=CGV.RandMath(cData.W);
				if(aaData[MY-1][x]>0){
					break;
				}
			}
			if(x==0){
				f=7;
			}else if(x>=cData.W-1){
				f=4;
			}else{
				f=CGV.RandMath(2)==0?4:7;
			}
			SetTipLine(x, f);
			return;
		}
		
		int x,y;
		if(flagHelp2==0){
			// The first planned step resets the view to the initial puzzle, since planned shots
			// only make sense from there.
			CGV.CopyIntArray2(aaData, cData.aaData, cData.H, cData.W);
			UpdateData();
		}
		
		x=cData.aaBox[cData.C-1-flagHelp2][0];
		y=MY-1;
		f=cData.aaBox[cData.C-1-flagHelp2][1];
		cData.fxyd(f);
		int x0=aaPicBox[y][x].m_ptPos.x;
		int y0=aaPicBox[y][x].m_ptPos.y;
		// Screen position of the first diagonal cell of the planned shot.
		int x2p=aaPicBox[cData.yd+y][cData.xd+x].m_ptPos.x;
		int y2p=aaPicBox[cData.yd+y][cData.xd+x].m_ptPos.y;
		
		aaEffBox[aaEffBox.length-1][0].SetMove2(0, 0, 1000, aBmpMain[2],
				x0,y0,x0,y0, 128,128, 0,0, fSpace,fSpace,fSpace,fSpace);
		// Three arrow images reach 1/3, 2/3 and all of the way to that cell.
		for(int i=0;i<3;i++){
			aaEffBox[i][0].SetMove2(0, 0, 1000, aBmpMain[2],
					x0,y0,x0+(x2p-x0)*(i+1)/3,y0+(y2p-y0)*(i+1)/3, 96,96, 0,0, fSpace,fSpace,fSpace,fSpace);
		}
		
		flagHelp2++;
		ctHelp.Set(0, 1000);
	}
	@Override
	public void OnPaint(Point pt){
		// Help was closed, so the player's board saved in aaData2 comes back.
		if(flagHelp>=0 && !btnHelp.isShowHelp){
			flagHelp=-1;
			CGV.CopyIntArray2(aaData, aaData2, cData.H, cData.W);
			SetEffect0();
			UpdateData();
		}
		
		if(flagHelp==0 && ctHelp.Get()==ctHelp.GetSetTime()){
			SetHelp();
		}else if(flagHelp>0 && ctHelp.Get()==ctHelp.GetSetTime()){
			// Once all flagHelp planned shots have been drawn, the effects are cleared and the
			// timer is parked very long.
			if(flagHelp2<flagHelp){
				SetHelp();
			}else{
				SetEffect0();
				ctHelp.Set(0, 99999999);
			}
		}
		
		// Restarts the looping preview. Every copy becomes visible again and its start moves
		// forward by one full period, and then the period timer rearms.
		if(flagLine>0 && ctLine.Get()==ctLine.GetSetTime()){
			int nt=ctLine.GetSetTime();
			for(int i=0;i<10;i++){
				for(int j=0;j<cntLine;j++){
					aaEffBox[cntLine*i+j][0].m_isShow=true;
					aaEffBox[cntLine*i+j][0].m_timeStart+=nt;
				}
			}
			flagLine=1;
			ctLine.Set(0, nt);
		}
		
		// Timer runs before UpdateFlag so a state change it requests is applied in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	/**
	 * Returns to state 100 after a shot. The state becomes 9999 when no box has hits left, and
	 * 19999 when boxes remain but every ball column is empty.
	 */
	void SetFlag100(){
		SetEffect0();
		UpdateData();
		
		m_flagNext=100;
		int n=0;
		if(CheckEnd()==0){
			m_flagNext=9999;
		}else{
			for(int x=0;x<MX;x++){
				if(aaData[MY-1][x]>0)n++;
			}
			if(n==0){
				m_flagNext=19999;
			}
		}
	}
	
	/**
	 * Caps a 20+count image index at 25, so counts of 5 or more share one box image.
	 */
	int GetBoxBmpInt(int n){
		return n>25?25:n;
	}
	
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2){
		// Undo, help and aiming are handled here. Message -1 fires the selected shot.
		if(m_flagMain<=0){
			return;
		}
		super.OnMessage(pt, message, p1, p2);
		
		if(CGV.IsMouseUp(btnPre)){
			LoadData(nowSave-1);
			return;
		}else if((m_flagMain==100 || m_flagMain==200) && flagHelp<0 && btnHelp.isShowHelp){
			SetFlag100();
			if(m_flagNext==100){
				flagHelp=btnHelp.m_nowHelp;
				CGV.CopyIntArray2(aaData2, aaData, cData.H, cData.W);
				flagHelp2=0;
				SetHelp();
				aSelect[0]=-1;
			}
			return;
		}
		
		int x,y,n,n2,f=0;
		// Aiming is allowed only while idle or animating, with the undo button not at flag 1 and
		// help hidden.
		if((m_flagMain==100 || m_flagMain==200) && btnPre.m_flag!=1 && !btnHelp.isShowHelp){
			y=MY-1;
			if(message==2 || message==1){
				if(m_flagMain!=100){
					SetFlag100();
				}
				// A finished game ignores aiming.
				if(m_flagMain>=9999){//finish game
					return;
				}
				ptCheck.set(pt.x-uiBack.m_ptPos.x,pt.y-uiBack.m_ptPos.y);
				for(x=0;x<cData.W;x++){
					if(aaData[y][x]<=0){
						continue;
					}
					// Hit test on ball cells only. Columns without balls are skipped.
					if(CGV.IsInRect2(ptCheck.x, ptCheck.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, space, space)){
						n=x;
						
						// Edge columns force the inward diagonal. Elsewhere the left half of the
						// cell picks 4 and the right half picks 7.
						if(x==0){
							n2=7;
						}else if(x==MX-1){
							n2=4;
						}else{
							n2=ptCheck.x<aaPicBack[y][x].m_ptPos.x+space/2?4:7;
						}
						
						// The preview is rebuilt only when the column or direction changes.
						if(n!=aSelect[0] || n2!=aSelect[1]){
							aSelect[0]=n;
							aSelect[1]=n2;
							ptSave.set(uiBack.m_ptPos.x + aaPicBack[y][x].m_ptPos.x + space/2,pt.y);
							SetTipLine(aSelect[0],aSelect[1]);
						}
						// y=100 marks that the pointer is over a ball and also ends the column
						// loop.
						y=100;break;
					}
				}
			}
			// With message 1 and the pointer off the balls, dragging left or right of the saved
			// ball centre steers the shot. Edge columns keep their inward direction.
			if(message==1 && aSelect[0]>=0 && y<100){
				if(pt.x-ptSave.x<0){
					if(aSelect[0]>0){
						f=4;
					}else{
						f=aSelect[1];
					}
				}else if(pt.x-ptSave.x>0){
					if(aSelect[0]<MX-1){
						f=7;
					}else{
						f=aSelect[1];
					}
				}else{
					f=aSelect[1];
				}
				
				if(aSelect[1]!=f){
					aSelect[1]=f;
					SetTipLine(aSelect[0],aSelect[1]);
				}
			}
		}
		// Fires the selected shot. The ball is taken from its column and the shot is simulated on
		// aaData with Run's rules, while timed effects are scheduled. nt counts elapsed ms along
		// the path.
		if(message==-1 && aSelect[0]>=0){
			SetEffect0();
			
			int nt=0,nanim=0,nmove=0,ntEnd=0;
			int x0,y0,x2,y2,x22,y22,nt2,nprev,m;
			x=aSelect[0];
			y=MY-1;
			aaData[y][x]--;
			if(aaData[y][x]<=0){
				aaPicBox[y][x].SetEnable(false);
				aTxtBall[x].SetText("");
			}else if(aaData[y][x]<=1){
				aTxtBall[x].SetText("");
			}else{
				aTxtBall[x].SetInt(aaData[y][x]);
			}
			f=aSelect[1];
			cData.fxyd(f);
			x0=aaPicBox[y][x].m_ptPos.x;
			y0=aaPicBox[y][x].m_ptPos.y;
			//effect slot of the last hit on each cell, -1 if none
			CGV.FillArrayInt2(aaData3,-1, MY, MX);
			
			// Same step, stop and bounce logic as Run, on the live board.
			for(n=0;n<1000;n++){
				if(cData.yd+y==MY-1){
					break;
				}
				
				x2=x+cData.xd;
				y2=y+cData.yd;
				x22=aaPicBox[y2][x2].m_ptPos.x;
				y22=aaPicBox[y2][x2].m_ptPos.y;
				
				cData.CheckDef(aaData, x2, y2);
				m=-1;
				if(cData.aDef[8]){
					m=3;
				}else if(cData.aDef[cData.xd+2] && cData.aDef[cData.yd+1]){
					m=0;
				}else if(cData.aDef[cData.xd+2]){
					m=1;
				}else if(cData.aDef[cData.yd+1]){
					m=2;
				}
				
				switch(m){
				case 0:
					// Travel time is 1 ms per pixel. A diagonal step of 60 px on each axis takes
					// sqrt(7200), about 84 ms.
					nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
					if(x2+cData.xd>=0 && x2+cData.xd<MX){
						aaData[y2][x2+cData.xd]--;
						// The static box and number vanish exactly when the ball arrives, and the
						// effects below show the new state from that moment.
						aaPicBox[y2][x2+cData.xd].SetDelayEnable(false,nt+nt2);
						aaTxtBox[y2][x2+cData.xd].SetDelayEnable(false,nt+nt2);
						
						if(aaData[y2][x2+cData.xd]>0){
							// Slot 1 shows the box image at its reduced count. Slot 3 shows the
							// new number, or fades out the old one when the count drops to 1.
							aaEffBox[nanim][1].SetMove2(2, nt+nt2, 500, 
									aBmpMain[GetBoxBmpInt(20+aaData[y2][x2+cData.xd])], aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y, 
									aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y,
									255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
							if(aaData[y2][x2+cData.xd]>1){
								aaEffBox[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaData[y2][x2+cData.xd]],
										aaTxtBox[y2][x2+cData.xd].m_ptPos.x,aaTxtBox[y2][x2+cData.xd].m_ptPos.y,
										aaTxtBox[y2][x2+cData.xd].m_ptPos.x,aaTxtBox[y2][x2+cData.xd].m_ptPos.y, 255,255);
							}else if(aaData[y2][x2+cData.xd]==1){
								aaEffBox[nanim][3].SetTxtBlend(0, nt+nt2, 500, aTxtValue[aaData[y2][x2+cData.xd]],
										aaTxtBox[y2][x2+cData.xd].m_ptPos.x,aaTxtBox[y2][x2+cData.xd].m_ptPos.y,
										aaTxtBox[y2][x2+cData.xd].m_ptPos.x,aaTxtBox[y2][x2+cData.xd].m_ptPos.y, 255,0);
							}
						}
						
						// If this cell was already hit during this shot, its earlier image and
						// number effects are cut off at the new hit time so they do not overlap.
						nprev=aaData3[y2][x2+cData.xd];
						if(nprev>=0){
							aaEffBox[nprev][1].m_modeShow=0;
							aaEffBox[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
							if(aaData[y2][x2+cData.xd]>0){
								aaEffBox[nprev][3].m_modeShow=0;
								aaEffBox[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
							}
						}
						aaData3[y2][x2+cData.xd]=nanim;
						// Slot 2 flashes the hit, fading from 255 to 0 over 500 ms.
						aaEffBox[nanim++][2].SetMove2(0, nt+nt2, 500, 
								aBmpMain[20], aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y, 
								aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y,
								255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
						// ntEnd tracks when the latest flash finishes.
						ntEnd=nt+nt2+500;
					}
					
					if(y2+cData.yd>=0 && y2+cData.yd<MY){
						aaData[y2+cData.yd][x2]--;
						aaPicBox[y2+cData.yd][x2].SetDelayEnable(false,nt+nt2);
						aaTxtBox[y2+cData.yd][x2].SetDelayEnable(false,nt+nt2);
						
						if(aaData[y2+cData.yd][x2]>0){
							aaEffBox[nanim][1].SetMove2(2, nt+nt2, 500, 
									aBmpMain[GetBoxBmpInt(20+aaData[y2+cData.yd][x2])], aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y, 
									aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y,
									255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
							if(aaData[y2+cData.yd][x2]>1){
								aaEffBox[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaData[y2+cData.yd][x2]],
										aaTxtBox[y2+cData.yd][x2].m_ptPos.x,aaTxtBox[y2+cData.yd][x2].m_ptPos.y,
										aaTxtBox[y2+cData.yd][x2].m_ptPos.x,aaTxtBox[y2+cData.yd][x2].m_ptPos.y, 255,255);
							}else if(aaData[y2+cData.yd][x2]==1){
								aaEffBox[nanim][3].SetTxtBlend(0, nt+nt2, 500, aTxtValue[aaData[y2+cData.yd][x2]],
										aaTxtBox[y2+cData.yd][x2].m_ptPos.x,aaTxtBox[y2+cData.yd][x2].m_ptPos.y,
										aaTxtBox[y2+cData.yd][x2].m_ptPos.x,aaTxtBox[y2+cData.yd][x2].m_ptPos.y, 255,0);
							}
						}
						
						nprev=aaData3[y2+cData.yd][x2];
						if(nprev>=0){
							aaEffBox[nprev][1].m_modeShow=0;
							aaEffBox[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
							if(aaData[y2+cData.yd][x2]>0){
								aaEffBox[nprev][3].m_modeShow=0;
								aaEffBox[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
							}
						}
						aaData3[y2+cData.yd][x2]=nanim;
						aaEffBox[nanim++][2].SetMove2(0, nt+nt2, 500, 
								aBmpMain[20], aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y, 
								aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y,
								255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
						ntEnd=nt+nt2+500;
					}
					
					// Slot 0 moves the ball from the previous turning point to this cell over nt2.
					aaEffBox[nmove++][0].SetMove2(0, nt, nt2, aBmpMain[3],
							x0,y0,x22,y22, 255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
					
					f=(f%4+2)%4+4;
					cData.fxyd(f);
					x0=x22;
					y0=y22;
					nt+=nt2;
					
					break;
				case 1:
					nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
					if(x2+cData.xd>=0 && x2+cData.xd<MX){
						aaData[y2][x2+cData.xd]--;
						aaPicBox[y2][x2+cData.xd].SetDelayEnable(false,nt+nt2);
						aaTxtBox[y2][x2+cData.xd].SetDelayEnable(false,nt+nt2);
						
						if(aaData[y2][x2+cData.xd]>0){
							aaEffBox[nanim][1].SetMove2(2, nt+nt2, 500, 
									aBmpMain[GetBoxBmpInt(20+aaData[y2][x2+cData.xd])], aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y, 
									aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y,
									255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
							if(aaData[y2][x2+cData.xd]>1){
								aaEffBox[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaData[y2][x2+cData.xd]],
										aaTxtBox[y2][x2+cData.xd].m_ptPos.x,aaTxtBox[y2][x2+cData.xd].m_ptPos.y,
										aaTxtBox[y2][x2+cData.xd].m_ptPos.x,aaTxtBox[y2][x2+cData.xd].m_ptPos.y, 255,255);
							}else if(aaData[y2][x2+cData.xd]==1){
								aaEffBox[nanim][3].SetTxtBlend(0, nt+nt2, 500, aTxtValue[aaData[y2][x2+cData.xd]],
										aaTxtBox[y2][x2+cData.xd].m_ptPos.x,aaTxtBox[y2][x2+cData.xd].m_ptPos.y,
										aaTxtBox[y2][x2+cData.xd].m_ptPos.x,aaTxtBox[y2][x2+cData.xd].m_ptPos.y, 255,0);
							}
						}
						
						nprev=aaData3[y2][x2+cData.xd];
						if(nprev>=0){
							aaEffBox[nprev][1].m_modeShow=0;
							aaEffBox[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
							if(aaData[y2][x2+cData.xd]>0){
								aaEffBox[nprev][3].m_modeShow=0;
								aaEffBox[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
							}
						}
						aaData3[y2][x2+cData.xd]=nanim;
						aaEffBox[nanim++][2].SetMove2(0, nt+nt2, 500, 
								aBmpMain[20], aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y, 
								aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y,
								255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
						ntEnd=nt+nt2+500;
					}
					
					aaEffBox[nmove++][0].SetMove2(0, nt, nt2, aBmpMain[3],
							x0,y0,x22,y22, 255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
					
					if(cData.yd<0){
						if(f==4){
							f=7;
						}else{
							f=4;
						}
					}else{
						if(f==5){
							f=6;
						}else{
							f=5;
						}
					}
					cData.fxyd(f);
					
					x0=x22;
					y0=y22;
					nt+=nt2;
					
					break;
				case 2:
					nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
					if(y2+cData.yd>=0 && y2+cData.yd<MY){
						aaData[y2+cData.yd][x2]--;
						aaPicBox[y2+cData.yd][x2].SetDelayEnable(false,nt+nt2);
						aaTxtBox[y2+cData.yd][x2].SetDelayEnable(false,nt+nt2);
						
						if(aaData[y2+cData.yd][x2]>0){
							aaEffBox[nanim][1].SetMove2(2, nt+nt2, 500, 
									aBmpMain[GetBoxBmpInt(20+aaData[y2+cData.yd][x2])], aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y, 
									aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y,
									255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
							if(aaData[y2+cData.yd][x2]>1){
								aaEffBox[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaData[y2+cData.yd][x2]],
										aaTxtBox[y2+cData.yd][x2].m_ptPos.x,aaTxtBox[y2+cData.yd][x2].m_ptPos.y,
										aaTxtBox[y2+cData.yd][x2].m_ptPos.x,aaTxtBox[y2+cData.yd][x2].m_ptPos.y, 255,255);
							}else if(aaData[y2+cData.yd][x2]==1){
								aaEffBox[nanim][3].SetTxtBlend(0, nt+nt2, 500, aTxtValue[aaData[y2+cData.yd][x2]],
										aaTxtBox[y2+cData.yd][x2].m_ptPos.x,aaTxtBox[y2+cData.yd][x2].m_ptPos.y,
										aaTxtBox[y2+cData.yd][x2].m_ptPos.x,aaTxtBox[y2+cData.yd][x2].m_ptPos.y, 255,0);
							}
						}
						
						nprev=aaData3[y2+cData.yd][x2];
						if(nprev>=0){
							aaEffBox[nprev][1].m_modeShow=0;
							aaEffBox[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
							if(aaData[y2+cData.yd][x2]>0){
								aaEffBox[nprev][3].m_modeShow=0;
								aaEffBox[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
							}
						}
						aaData3[y2+cData.yd][x2]=nanim;
						aaEffBox[nanim++][2].SetMove2(0, nt+nt2, 500, 
								aBmpMain[20], aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y, 
								aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y,
								255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
						ntEnd=nt+nt2+500;
					}
					
					aaEffBox[nmove++][0].SetMove2(0, nt, nt2, aBmpMain[3],
							x0,y0,x22,y22, 255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
					
					if(cData.xd<0){
						if(f==4){
							f=5;
						}else{
							f=4;
						}
					}else{
						if(f==7){
							f=6;
						}else{
							f=7;
						}
					}
					cData.fxyd(f);	
					
					x0=x22;
					y0=y22;
					nt+=nt2;
					
					break;
				case 3:
					// A corner hit turns before the box centre. The shift is space*xd*5/7 = ±42
					// px, so the ball travels only 18 px on each axis, about 25 ms, and then comes
					// back.
					x22-=space*cData.xd*5/7;
					y22-=space*cData.yd*5/7;
					nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
					aaData[y2][x2]--;
					aaPicBox[y2][x2].SetDelayEnable(false,nt+nt2);
					aaTxtBox[y2][x2].SetDelayEnable(false,nt+nt2);
					
					if(aaData[y2][x2]>0){
						aaEffBox[nanim][1].SetMove2(2, nt+nt2, 500,
								aBmpMain[GetBoxBmpInt(20+aaData[y2][x2])], aaPicBox[y2][x2].m_ptPos.x, aaPicBox[y2][x2].m_ptPos.y, 
								aaPicBox[y2][x2].m_ptPos.x, aaPicBox[y2][x2].m_ptPos.y,
								255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
						if(aaData[y2][x2]>1){
							aaEffBox[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaData[y2][x2]],
									aaTxtBox[y2][x2].m_ptPos.x,aaTxtBox[y2][x2].m_ptPos.y,
									aaTxtBox[y2][x2].m_ptPos.x,aaTxtBox[y2][x2].m_ptPos.y, 255,255);
						}else if(aaData[y2][x2]==1){
							aaEffBox[nanim][3].SetTxtBlend(0, nt+nt2, 500, aTxtValue[aaData[y2][x2]],
									aaTxtBox[y2][x2].m_ptPos.x,aaTxtBox[y2][x2].m_ptPos.y,
									aaTxtBox[y2][x2].m_ptPos.x,aaTxtBox[y2][x2].m_ptPos.y, 255,0);
						}
					}
					
					nprev=aaData3[y2][x2];
					if(nprev>=0){
						aaEffBox[nprev][1].m_modeShow=0;
						aaEffBox[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
						if(aaData[y2][x2]>0){
							aaEffBox[nprev][3].m_modeShow=0;
							aaEffBox[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBox[nprev][1].m_timeStart);
						}
					}
					aaData3[y2][x2]=nanim;
					aaEffBox[nanim++][2].SetMove2(0, nt+nt2, 500,
							aBmpMain[20], aaPicBox[y2][x2].m_ptPos.x, aaPicBox[y2][x2].m_ptPos.y, 
							aaPicBox[y2][x2].m_ptPos.x, aaPicBox[y2][x2].m_ptPos.y,
							255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
					ntEnd=nt+nt2+500;
					
					aaEffBox[nmove++][0].SetMove2(0, nt, nt2, aBmpMain[3],
							x0,y0,x22,y22, 255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
					
					f=(f%4+2)%4+4;
					cData.fxyd(f);
					
					x0=x22;
					y0=y22;
					nt+=nt2;
					
					break;
				default:
					break;
				}
				
				x=x2;
				y=y2;
			}
			
			// Final segment from the last cell down to the landing cell in the ball row, fading
			// out.
			x2=x+cData.xd;
			y2=y+cData.yd;
			
			x22=aaPicBox[y2][x2].m_ptPos.x;
			y22=aaPicBox[y2][x2].m_ptPos.y;
			
			nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
			aaEffBox[nmove++][0].SetMove2(0,nt, nt2, aBmpMain[3],
					x0,y0,x22,y22, 255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
			
			nt+=nt2;
			// State 200 lasts until both the ball's path and the last flash are done.
			if(nt>=ntEnd){
				ntEnd=nt;
			}
			m_timeFlag200=ntEnd;
			
			m_flagNext=200;
			aSelect[0]=-1;
			// The snapshot is taken after the shot, so undo returns to the board before it.
			SaveData();
		}
	}
	
	/**
	 * Draws an aiming preview for column x and direction f. It runs up to 10 steps on a scratch
	 * copy, so boxes the path breaks stop blocking it, then repeats the guide 10 times 500 ms
	 * apart and keeps that loop going through OnPaint.
	 */
	void SetTipLine(int x,int f){
		SetEffect0();
		
		//simulate the shot on a copy of the board
		CGV.CopyIntArray2(aaData3, aaData, MY, MX);
		int x0,y0,x2,y2,x22,y22,nt2;
		int nt=0,nmove=0;
		int y=MY-1;
		int n,m;
		
		cData.fxyd(f);
		x0=aaPicBox[y][x].m_ptPos.x;
		y0=aaPicBox[y][x].m_ptPos.y;
		// Marks the chosen ball with the start-marker row.
		aaEffBox[aaEffBox.length-1][0].SetMove2(1, 0, 100, aBmpMain[2],
				x0,y0,x0,y0, 128,128, 0,0, fSpace,fSpace,fSpace,fSpace);
		
		// The preview stops after 10 steps. Its last segment then goes only to the next cell along
		// the current direction.
		for(n=0;n<10;n++){
			if(cData.yd+y==MY-1){
				break;
			}
			x2=x+cData.xd;
			y2=y+cData.yd;
			x22=aaPicBox[y2][x2].m_ptPos.x;
			y22=aaPicBox[y2][x2].m_ptPos.y;
			
			cData.CheckDef(aaData3, x2, y2);
			m=-1;
			if(cData.aDef[8]){
				m=3;
			}else if(cData.aDef[cData.xd+2] && cData.aDef[cData.yd+1]){
				m=0;
			}else if(cData.aDef[cData.xd+2]){
				m=1;
			}else if(cData.aDef[cData.yd+1]){
				m=2;
			}
			
			switch(m){
			case 0:
				nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
				if(x2+cData.xd>=0 && x2+cData.xd<MX){
					aaData3[y2][x2+cData.xd]--;
					// Hit markers use rows indexed by the step number n, while guide segments use
					// nmove. Both stay far below the repeated copies' row range only when nmove*10
					// allows it.
					aaEffBox[n][1].SetFlash(2, nt+nt2, 800000000, aBmpMain[20],800000.f,
							aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y, 
							aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y,
							96,128, 0,0, fSpace,fSpace,fSpace,fSpace);
				}
				
				if(y2+cData.yd>=0 && y2+cData.yd<MY){
					aaData3[y2+cData.yd][x2]--;
					aaEffBox[n][2].SetFlash(2, nt+nt2, 800000000, aBmpMain[20],800000.f,
							aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y, 
							aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y,
							96,128, 0,0, fSpace,fSpace,fSpace,fSpace);
				}
				
				aaEffBox[nmove++][0].SetMove2(0,nt, nt2, aBmpMain[2],
						x0,y0,x22,y22, 96,96, 0,0, fSpace,fSpace,fSpace,fSpace);
				
				f=(f%4+2)%4+4;
				cData.fxyd(f);
				
				x0=x22;
				y0=y22;
				nt+=nt2;
				
				break;
			case 1:
				nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
				if(x2+cData.xd>=0 && x2+cData.xd<MX){
					aaData3[y2][x2+cData.xd]--;
					aaEffBox[n][1].SetFlash(2, nt+nt2, 800000000, aBmpMain[20],800000.f,
							aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y, 
							aaPicBox[y2][x2+cData.xd].m_ptPos.x, aaPicBox[y2][x2+cData.xd].m_ptPos.y,
							96,128, 0,0, fSpace,fSpace,fSpace,fSpace);
				}
				
				aaEffBox[nmove++][0].SetMove2(0,nt, nt2, aBmpMain[2],
						x0,y0,x22,y22, 96,96, 0,0, fSpace,fSpace,fSpace,fSpace);
				
				if(cData.yd<0){
					if(f==4){
						f=7;
					}else{
						f=4;
					}
				}else{
					if(f==5){
						f=6;
					}else{
						f=5;
					}
				}
				cData.fxyd(f);
				
				x0=x22;
				y0=y22;
				nt+=nt2;
				
				break;
			case 2:
				nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
				if(y2+cData.yd>=0 && y2+cData.yd<MY){
					aaData3[y2+cData.yd][x2]--;
					aaEffBox[n][1].SetFlash(2, nt+nt2, 800000000, aBmpMain[20],800000.f,
							aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y, 
							aaPicBox[y2+cData.yd][x2].m_ptPos.x, aaPicBox[y2+cData.yd][x2].m_ptPos.y,
							96,128, 0,0, fSpace,fSpace,fSpace,fSpace);
				}
				
				aaEffBox[nmove++][0].SetMove2(0,nt, nt2, aBmpMain[2],
						x0,y0,x22,y22, 96,96, 0,0, fSpace,fSpace,fSpace,fSpace);
				
				if(cData.xd<0){
					if(f==4){
						f=5;
					}else{
						f=4;
					}
				}else{
					if(f==7){
						f=6;
					}else{
						f=7;
					}
				}
				cData.fxyd(f);
				
				x0=x22;
				y0=y22;
				nt+=nt2;
				
				break;
			case 3:
				x22-=space*cData.xd*5/7;
				y22-=space*cData.yd*5/7;
				nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
				aaEffBox[n][1].SetFlash(2, nt+nt2, 800000000, aBmpMain[20],800000.f,
						aaPicBox[y2][x2].m_ptPos.x, aaPicBox[y2][x2].m_ptPos.y, 
						aaPicBox[y2][x2].m_ptPos.x, aaPicBox[y2][x2].m_ptPos.y,
						96,128, 0,0, fSpace,fSpace,fSpace,fSpace);
				aaData3[y2][x2]--;
				
				aaEffBox[nmove++][0].SetMove2(0,nt, nt2, aBmpMain[2],
						x0,y0,x22,y22, 96,96, 0,0, fSpace,fSpace,fSpace,fSpace);
				
				f=(f%4+2)%4+4;
				cData.fxyd(f);
				
				x0=x22;
				y0=y22;
				nt+=nt2;
				
				break;
			default:
				break;
			}
			
			x=x2;
			y=y2;
		}
		
		x2=x+cData.xd;
		y2=y+cData.yd;
		x22=aaPicBox[y2][x2].m_ptPos.x;
		y22=aaPicBox[y2][x2].m_ptPos.y;
		nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*1.);
		aaEffBox[nmove++][0].SetMove2(0,nt, nt2, aBmpMain[2],
				x0,y0,x22,y22, 96,0, 0,0, fSpace,fSpace,fSpace,fSpace);
		nt+=nt2;
		
		//repeat the tip line nine more times, 500 ms apart
		for(n=1;n<10;n++){
			for(m=0;m<nmove;m++){
				// Copies n=1..9 reuse the first copy's start, duration and coordinates with n*500
				// ms added. They take rows nmove*n+m.
				aaEffBox[nmove*n+m][0].SetMove2(0, (int) (aaEffBox[m][0].m_timeStart-CGU._timeNow +n*500),
						aaEffBox[m][0].m_timeCount, aBmpMain[2],
						aaEffBox[m][0]._an[0],aaEffBox[m][0]._an[1],aaEffBox[m][0]._an[2],aaEffBox[m][0]._an[3], 
						aaEffBox[m][0]._an[4],aaEffBox[m][0]._an[5], 0,0, fSpace,fSpace,fSpace,fSpace);
			}
		}
		
		cntLine=nmove;
		flagLine=1;
		// Loop period: the path length plus 5 s. OnPaint restarts the copies each time it elapses.
		ctLine.Set(0, nt+5000);
	}
	
	@Override
	void FailToGame(){
		// A failed game steps back one snapshot.
		super.FailToGame();
		LoadData(nowSave-1);
	}
	
	//Rule_________________________________
	int cntPaintRule;
	@Override
	void CreateRuleData(){
		super.CreateRuleData();
		// The fixed seed gives the same demo board every time. It asks for 4 shots on the 8 by 6
		// board.
		cDataR.SetRandSeed(26182342);
		cDataR.GetData(MXR, MYR, 4);
		
		SetEffect0R();
		CGV.CopyIntArray2(aaDataR, cDataR.aaData, MYR, MXR);
		int x,y;
		for(y=0;y<cDataR.H-1;y++){
			for(x=0;x<cDataR.W;x++){
				aaPicBackR[y][x].m_alpha=(y+x)%2==0?0x10:0x20;
			}
		}
		for(x=0;x<cDataR.W;x++){
			// y equals cDataR.H-1 after the loop above, the ball row.
			aaPicBackR[MYR-1][x].m_alpha=aaDataR[MYR-1][x]<=0?0:((y+x)%2==0?0x10:0x20);
		}
		
		UpdateDataR();
		
		// The demo plays cntPaintRule shots, indices 0..C-1, in planned order.
		cntPaintRule=cDataR.C;
		// Starting at -1 makes the first expiry play shot 0 on the freshly copied board after 2 s.
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	@Override
	void PaintRule(Point pt){
		uiRule.OnPaintPre();
		
		// Shifted up 60 px to offset the 60 px added when the rule tiles were laid out.
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			// Adding 1000 marks a shot being animated. On expiry it is stripped back to the shot
			// index and a 500 ms pause follows.
			if(flagPaintRule>=1000){
				flagPaintRule%=1000;
				ctimePaintRule.Set(0, 500);
			}else if(flagPaintRule<cntPaintRule-1){
				//play the next planned shot
				SetEffect0R();
				UpdateDataR();
				// The demo advances to the next planned shot and replays it as in OnMessage, but
				// on the rule board.
				flagPaintRule++;
				int i=flagPaintRule,x,y,x2,y2,x0,y0,n,m,nt,nt2,nprev,x22,y22;
				// Planned order is the reverse of generation, as in GetData's check.
				x=cDataR.aaBox[cDataR.C-1-i][0];
				int f=cDataR.aaBox[cDataR.C-1-i][1];
				y=MYR-1;
				nt=0;
				int nanim=0,nmove=0;
				
				aaDataR[y][x]--;
				if(aaDataR[y][x]<=0){
					aaPicBoxR[y][x].SetEnable(false);
					aTxtBallR[x].SetText("");
				}else if(aaDataR[y][x]<=1){
					aTxtBallR[x].SetText("");
				}else{
					aTxtBallR[x].SetInt(aaDataR[y][x]);
				}
				
				cDataR.fxyd(f);
				x0=aaPicBoxR[y][x].m_ptPos.x;
				y0=aaPicBoxR[y][x].m_ptPos.y;
				CGV.FillArrayInt2(aaData3R,-1, MYR, MX);
				
				for(n=0;n<1000;n++){
					if(cDataR.yd+y==MYR-1){
						break;
					}
					
					x2=x+cDataR.xd;
					y2=y+cDataR.yd;
					x22=aaPicBoxR[y2][x2].m_ptPos.x;
					y22=aaPicBoxR[y2][x2].m_ptPos.y;
					
					cDataR.CheckDef(aaDataR, x2, y2);
					m=-1;
					if(cDataR.aDef[8]){
						m=3;
					}else if(cDataR.aDef[cDataR.xd+2] && cDataR.aDef[cDataR.yd+1]){
						m=0;
					}else if(cDataR.aDef[cDataR.xd+2]){
						m=1;
					}else if(cDataR.aDef[cDataR.yd+1]){
						m=2;
					}
					
					switch(m){
					case 0:
						// The demo moves at 2 ms per pixel, twice as slow as real shots.
						nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*2.);
						if(x2+cDataR.xd>=0 && x2+cDataR.xd<MX){
							aaDataR[y2][x2+cDataR.xd]--;
							aaPicBoxR[y2][x2+cDataR.xd].SetDelayEnable(false,nt+nt2);
							aaTxtBoxR[y2][x2+cDataR.xd].SetDelayEnable(false,nt+nt2);
							
							if(aaDataR[y2][x2+cDataR.xd]>0){
								aaEffBoxR[nanim][1].SetMove2(2, nt+nt2, 500, 
										aBmpMain[GetBoxBmpInt(20+aaDataR[y2][x2+cDataR.xd])], aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.x, aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.y, 
										aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.x, aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.y,
										255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
								if(aaDataR[y2][x2+cDataR.xd]>1){
									aaEffBoxR[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaDataR[y2][x2+cDataR.xd]],
											aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.x,aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.y,
											aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.x,aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.y, 255,255);
								}else if(aaDataR[y2][x2+cDataR.xd]==1){
									aaEffBoxR[nanim][3].SetTxtBlend(0, nt+nt2, 500, aTxtValue[aaDataR[y2][x2+cDataR.xd]],
											aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.x,aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.y,
											aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.x,aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.y, 255,0);
								}
							}
							
							nprev=aaData3R[y2][x2+cDataR.xd];
							if(nprev>=0){
								aaEffBoxR[nprev][1].m_modeShow=0;
								aaEffBoxR[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
								aaEffBoxR[nprev][3].m_modeShow=0;
								aaEffBoxR[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
							}
							aaData3R[y2][x2+cDataR.xd]=nanim;
							aaEffBoxR[nanim++][2].SetMove2(0, nt+nt2, 500, 
									aBmpMain[20], aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.x, aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.y, 
									aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.x, aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.y,
									255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
						}
						
						if(y2+cDataR.yd>=0 && y2+cDataR.yd<MY){
							aaDataR[y2+cDataR.yd][x2]--;
							aaPicBoxR[y2+cDataR.yd][x2].SetDelayEnable(false,nt+nt2);
							aaTxtBoxR[y2+cDataR.yd][x2].SetDelayEnable(false,nt+nt2);
							
							if(aaDataR[y2+cDataR.yd][x2]>0){
								aaEffBoxR[nanim][1].SetMove2(2, nt+nt2, 500, 
										aBmpMain[GetBoxBmpInt(20+aaDataR[y2+cDataR.yd][x2])], aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.x, aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.y, 
										aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.x, aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.y,
										255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
								if(aaDataR[y2+cDataR.yd][x2]>1){
									aaEffBoxR[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaDataR[y2+cDataR.yd][x2]],
											aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.x,aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.y,
											aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.x,aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.y, 255,255);
								}else if(aaDataR[y2+cDataR.yd][x2]==1){
									aaEffBoxR[nanim][3].SetTxtBlend(0, nt+nt2, 500, aTxtValue[aaDataR[y2+cDataR.yd][x2]],
											aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.x,aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.y,
											aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.x,aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.y, 255,0);
								}
							}
							
							nprev=aaData3R[y2+cDataR.yd][x2];
							if(nprev>=0){
								aaEffBoxR[nprev][1].m_modeShow=0;
								aaEffBoxR[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
								aaEffBoxR[nprev][3].m_modeShow=0;
								aaEffBoxR[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
							}
							aaData3R[y2+cDataR.yd][x2]=nanim;
							aaEffBoxR[nanim++][2].SetMove2(0, nt+nt2, 500, 
									aBmpMain[20], aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.x, aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.y, 
									aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.x, aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.y,
									255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
						}
						
						aaEffBoxR[nmove++][0].SetMove2(0, nt, nt2, aBmpMain[3],
								x0,y0,x22,y22, 255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
						
						f=(f%4+2)%4+4;
						cDataR.fxyd(f);
						x0=x22;
						y0=y22;
						nt+=nt2;
						break;
					case 1:
						nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*2.);
						if(x2+cDataR.xd>=0 && x2+cDataR.xd<MX){
							aaDataR[y2][x2+cDataR.xd]--;
							aaPicBoxR[y2][x2+cDataR.xd].SetDelayEnable(false,nt+nt2);
							aaTxtBoxR[y2][x2+cDataR.xd].SetDelayEnable(false,nt+nt2);
							
							if(aaDataR[y2][x2+cDataR.xd]>0){
								aaEffBoxR[nanim][1].SetMove2(2, nt+nt2, 500, 
										aBmpMain[GetBoxBmpInt(20+aaDataR[y2][x2+cDataR.xd])], aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.x, aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.y, 
										aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.x, aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.y,
										255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
								if(aaDataR[y2][x2+cDataR.xd]>1){
									aaEffBoxR[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaDataR[y2][x2+cDataR.xd]],
											aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.x,aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.y,
											aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.x,aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.y, 255,255);
								}else if(aaDataR[y2][x2+cDataR.xd]==1){
									aaEffBoxR[nanim][3].SetTxtBlend(0, nt+nt2, 500, aTxtValue[aaDataR[y2][x2+cDataR.xd]],
											aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.x,aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.y,
											aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.x,aaTxtBoxR[y2][x2+cDataR.xd].m_ptPos.y, 255,0);
								}
							}
							
							nprev=aaData3R[y2][x2+cDataR.xd];
							if(nprev>=0){
								aaEffBoxR[nprev][1].m_modeShow=0;
								aaEffBoxR[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
								aaEffBoxR[nprev][3].m_modeShow=0;
								aaEffBoxR[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
							}
							aaData3R[y2][x2+cDataR.xd]=nanim;
							aaEffBoxR[nanim++][2].SetMove2(0, nt+nt2, 500, 
									aBmpMain[20], aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.x, aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.y, 
									aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.x, aaPicBoxR[y2][x2+cDataR.xd].m_ptPos.y,
									255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
						}
						
						aaEffBoxR[nmove++][0].SetMove2(0, nt, nt2, aBmpMain[3],
								x0,y0,x22,y22, 255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
						
						if(cDataR.yd<0){
							if(f==4){
								f=7;
							}else{
								f=4;
							}
						}else{
							if(f==5){
								f=6;
							}else{
								f=5;
							}
						}
						cDataR.fxyd(f);
						
						x0=x22;
						y0=y22;
						nt+=nt2;
						break;
					case 2:
						nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*2.);
						if(y2+cDataR.yd>=0 && y2+cDataR.yd<MY){
							aaDataR[y2+cDataR.yd][x2]--;
							aaPicBoxR[y2+cDataR.yd][x2].SetDelayEnable(false,nt+nt2);
							aaTxtBoxR[y2+cDataR.yd][x2].SetDelayEnable(false,nt+nt2);
							
							if(aaDataR[y2+cDataR.yd][x2]>0){
								aaEffBoxR[nanim][1].SetMove2(2, nt+nt2, 500, 
										aBmpMain[GetBoxBmpInt(20+aaDataR[y2+cDataR.yd][x2])], aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.x, aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.y, 
										aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.x, aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.y,
										255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
								if(aaDataR[y2+cDataR.yd][x2]>1){
									aaEffBoxR[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaDataR[y2+cDataR.yd][x2]],
											aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.x,aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.y,
											aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.x,aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.y, 255,255);
								}else if(aaDataR[y2+cDataR.yd][x2]==1){
									aaEffBoxR[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaDataR[y2+cDataR.yd][x2]],
											aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.x,aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.y,
											aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.x,aaTxtBoxR[y2+cDataR.yd][x2].m_ptPos.y, 255,0);
								}
							}
							
							nprev=aaData3R[y2+cDataR.yd][x2];
							if(nprev>=0){
								aaEffBoxR[nprev][1].m_modeShow=0;
								aaEffBoxR[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
								aaEffBoxR[nprev][3].m_modeShow=0;
								aaEffBoxR[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
							}
							aaData3R[y2+cDataR.yd][x2]=nanim;
							aaEffBoxR[nanim++][2].SetMove2(0, nt+nt2, 500, 
									aBmpMain[20], aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.x, aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.y, 
									aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.x, aaPicBoxR[y2+cDataR.yd][x2].m_ptPos.y,
									255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
						}
						
						aaEffBoxR[nmove++][0].SetMove2(0, nt, nt2, aBmpMain[3],
								x0,y0,x22,y22, 255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
						if(cDataR.xd<0){
							if(f==4){
								f=5;
							}else{
								f=4;
							}
						}else{
							if(f==7){
								f=6;
							}else{
								f=7;
							}
						}
						cDataR.fxyd(f);	
						x0=x22;
						y0=y22;
						nt+=nt2;
						break;
					case 3:
						x22-=space*cDataR.xd*5/7;
						y22-=space*cDataR.yd*5/7;
						nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*2.);
						aaDataR[y2][x2]--;
						aaPicBoxR[y2][x2].SetDelayEnable(false,nt+nt2);
						aaTxtBoxR[y2][x2].SetDelayEnable(false,nt+nt2);
						
						if(aaDataR[y2][x2]>0){
							aaEffBoxR[nanim][1].SetMove2(2, nt+nt2, 500,
									aBmpMain[GetBoxBmpInt(20+aaDataR[y2][x2])], aaPicBoxR[y2][x2].m_ptPos.x, aaPicBoxR[y2][x2].m_ptPos.y, 
									aaPicBoxR[y2][x2].m_ptPos.x, aaPicBoxR[y2][x2].m_ptPos.y,
									255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
							if(aaDataR[y2][x2]>1){
								aaEffBoxR[nanim][3].SetTxtBlend(2, nt+nt2, 500, aTxtValue[aaDataR[y2][x2]],
										aaTxtBoxR[y2][x2].m_ptPos.x,aaTxtBoxR[y2][x2].m_ptPos.y,
										aaTxtBoxR[y2][x2].m_ptPos.x,aaTxtBoxR[y2][x2].m_ptPos.y, 255,255);
							}else if(aaDataR[y2][x2]==1){
								aaEffBoxR[nanim][3].SetTxtBlend(0, nt+nt2, 500, aTxtValue[aaDataR[y2][x2]],
										aaTxtBoxR[y2][x2].m_ptPos.x,aaTxtBoxR[y2][x2].m_ptPos.y,
										aaTxtBoxR[y2][x2].m_ptPos.x,aaTxtBoxR[y2][x2].m_ptPos.y, 255,0);
							}
						}
						
						nprev=aaData3R[y2][x2];
						if(nprev>=0){
							aaEffBoxR[nprev][1].m_modeShow=0;
							aaEffBoxR[nprev][1].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
							aaEffBoxR[nprev][3].m_modeShow=0;
							aaEffBoxR[nprev][3].m_timeCount=(int) (CGU._timeNow + nt+nt2 - aaEffBoxR[nprev][1].m_timeStart);
						}
						aaData3R[y2][x2]=nanim;
						aaEffBoxR[nanim++][2].SetMove2(0, nt+nt2, 500,
								aBmpMain[20], aaPicBoxR[y2][x2].m_ptPos.x, aaPicBoxR[y2][x2].m_ptPos.y, 
								aaPicBoxR[y2][x2].m_ptPos.x, aaPicBoxR[y2][x2].m_ptPos.y,
								255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
						
						aaEffBoxR[nmove++][0].SetMove2(0, nt, nt2, aBmpMain[3],
								x0,y0,x22,y22, 255,255, 0,0, fSpace,fSpace,fSpace,fSpace);
						
						f=(f%4+2)%4+4;
						cDataR.fxyd(f);
						x0=x22;
						y0=y22;
						nt+=nt2;
						break;
					default:
						break;
					}
					
					x=x2;
					y=y2;
				}
				
				x2=x+cDataR.xd;
				y2=y+cDataR.yd;
				
				x22=aaPicBoxR[y2][x2].m_ptPos.x;
				y22=aaPicBoxR[y2][x2].m_ptPos.y;
				
				nt2=(int)(Math.pow(((x22-x0)*(x22-x0)+(y22-y0)*(y22-y0)),0.5)*2.);
				aaEffBoxR[nmove++][0].SetMove2(0, nt, nt2, aBmpMain[3],
						x0,y0,x22,y22, 255,0, 0,0, fSpace,fSpace,fSpace,fSpace);
				
				nt+=nt2;
				// The next stage waits until this shot's path time has passed. Flash ends are not
				// waited for.
				ctimePaintRule.Set(0, nt);
				flagPaintRule+=1000;
			}else if(flagPaintRule<100){
				//init
				SetEffect0R();
				UpdateDataR();
				
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}else if(flagPaintRule<200){
				//addboxes,addballs
				flagPaintRule=200;
				int x,y;
				int n;
				n=0;
				// The initial board is restored in data only. The static pictures still show it
				// cleared, so only these fade-ins, two rows per box cell at most, show the boxes
				// and balls appearing over 1 s.
				CGV.CopyIntArray2(aaDataR, cDataR.aaData, cDataR.H, cDataR.W);
				for(y=0;y<cDataR.H-1;y++){
					for(x=0;x<cDataR.W;x++){
						if(aaDataR[y][x]>0){
							aaEffBoxR[n++][0].SetMove2(1, 0, 1000, aBmpMain[GetBoxBmpInt(20+aaDataR[y][x])], aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y, 
									aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y, 0,255, 0,0, fSpace,fSpace,fSpace,fSpace);
						}
						if(aaDataR[y][x]>1){
							aaEffBoxR[n++][0].SetTxtBlend(1, 0, 1000, aTxtValue[aaDataR[y][x]],
									aaTxtBoxR[y][x].m_ptPos.x,aaTxtBoxR[y][x].m_ptPos.y,
									aaTxtBoxR[y][x].m_ptPos.x,aaTxtBoxR[y][x].m_ptPos.y, 0,255);
						}
					}
				}
				for(x=0;x<cDataR.W;x++){
					if(aaDataR[y][x]>0){
						aaEffBoxR[n++][0].SetMove2(1, 0, 1000, aBmpMain[3],
								aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y, 
								aaPicBackR[y][x].m_ptPos.x,aaPicBackR[y][x].m_ptPos.y, 
								0,255, 0,0, fSpace,fSpace,fSpace,fSpace);
					}
					if(aaDataR[y][x]>1){
						aTxtBallR[x].SetInt(aaDataR[y][x]);
						// The ball count text is set for real and also faded in through a blend
						// effect at the same spot.
						aaEffBoxR[n++][0].SetTxtBlend(1, 0, 1000, aTxtBallR[x], 
								aaPicBackR[y][x].m_ptPos.x+space/2,aaPicBackR[y][x].m_ptPos.y+space*2/3, 
								aaPicBackR[y][x].m_ptPos.x+space/2,aaPicBackR[y][x].m_ptPos.y+space*2/3, 
								0,255);
					}
				}
				
				ctimePaintRule.Set(0, 1000);
			}else if(flagPaintRule<300){
				//remove
				SetEffect0R();
				// The static pictures take over from the fade-ins, and flagPaintRule=-1 restarts
				// the shot cycle after 1 s.
				UpdateDataR();
				
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
	
	/**
	 * Mirror of UpdateData for the rule board. Box rows get images and numbers from aaDataR, and
	 * the ball row gets ball images and counts.
	 */
	void UpdateDataR(){
		int x,y,n;
		for(y=0;y<cDataR.H-2;y++){
			for(x=0;x<cDataR.W;x++){
				n=aaDataR[y][x];
				aaPicBoxR[y][x].SetEnable(true);
				aaTxtBoxR[y][x].SetEnable(true);
				aaTxtBoxR[y][x].SetText("");
				if(n<=0){
					aaPicBoxR[y][x].m_bmpArea=null;
				}else{
					aaPicBoxR[y][x].m_bmpArea=aBmpMain[n<5?20+n:25];
					if(n>1){
						aaTxtBoxR[y][x].SetInt(n);
					}
				}
			}
		}
		
		y=MYR-1;
		for(x=0;x<cDataR.W;x++){
			n=aaDataR[y][x];
			aaPicBoxR[y][x].SetEnable(true);
			if(n<=0){
				aaPicBoxR[y][x].m_bmpArea=null;
				aTxtBallR[x].SetText("");
			}else{
				aaPicBoxR[y][x].m_bmpArea=aBmpMain[3];
				if(n<=1){
					aTxtBallR[x].SetText("");
				}else{
					aTxtBallR[x].SetInt(n);
				}
			}
		}
	}
	
	/**
	 * Hides every rule effect. Unlike SetEffect0 it leaves flagLine alone.
	 */
	private void SetEffect0R(){
		int i,j;
		for(j=0;j<aaEffBoxR.length;j++){
			for(i=0;i<4;i++){
				aaEffBoxR[j][i].m_isShow=false;
			}
		}
	}
}
