/*
 * Runs a tile-turning route puzzle. Each board cell holds up to two path pieces, and each piece is
 * stored as two end directions (0 up, 1 left, 2 down, 3 right); the player turns cells until every
 * line entering on the top row leaves below the bottom row. CreateGameData builds a seeded level
 * from CGameData0003, grows dead-end distractor pieces and scrambles the turns. UpdateData is
 * shared by all steps: it traces the lines from the top, picks each piece's bitmap and crossfades
 * colour changes. OnMessage turns tapped cells and enters state 200, which Timer and UpdateFlag
 * close from OnPaint before UpdateData's last test raises solved state 10000. A separate 6x6 board
 * is scrambled in CreateRuleData and replayed step by step by PaintRule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0003 extends CGameMainBase{
	/**
	 * Level generator; its m_aaaaData holds the solved layout in the same [y][x][layer][field]
	 * form as the working board.
	 */
	CGameData0003 m_cData;
	
	/**
	 * Board size in cells. Row 0 holds the entrances and row MY-1 the exits, so only rows 1..MY-2
	 * can be turned. The bitmap loop and UpdateData also hard-code 8 and 11, so those must stay
	 * equal to these values.
	 */
	int MY=11;//默认显示11*8
	int MX=8;
	CUiPic[][][] m_aaaaPicPlum;
	//[y][x][层]: 0,1两端方向 2线路编号 3图片索引 4旋转中标记
	//方向 0:上 1:左 2:下 3:右
	int[][][][] m_aaaaData;
	/**
	 * Keeps fields 0..2 per layer. After generation it holds the solved ends, used to undo a trial
	 * turn; while help is held it holds the player's current ends.
	 */
	int[][][][] m_aaaaData0;
	//每层两个特效：旧图淡出，新图淡入
	CUiEffect[][][][] m_aaaaEffPlum;
	/**
	 * Resource ids as [colour row][shape column]. Row 0 is the uncoloured set and row d+1 colours
	 * line d. Columns 0..5 are the shapes UpdateData picks from an end pair (0 left-right, 1
	 * up-down, 2 left-down, 3 up-right, 4 down-right, 5 up-left); 6 is the top entrance and 7 the
	 * bottom exit.
	 */
	int[][] m_aaIdxDataBmp;
	/**
	 * Number of lines that must reach the bottom for UpdateData to report the board solved.
	 */
	int m_cntLine;
	
	//5*8
	Bitmap[][] m_aaBmpDataUse;
	CUiButton[][] m_aaBtnPlum;//长花朵选定区域
	
	/**
	 * Scratch array, used first for the four line slots passed to GetData (unused slots -1) and
	 * later for candidate direction orders when placing extra pieces.
	 */
	int[] ar=new int[8];
	/**
	 * Solved pieces recorded during generation, one row per inner cell with a piece: x, y, then
	 * both ends of layer 0 and of layer 1. Help reveals the first m_nowHelp rows. It holds 100
	 * rows, and the inner board has 9*8 = 72 cells.
	 */
	int[][] aaHelpData;
	int cntHelpData;
	/**
	 * Line numbers from before the latest UpdateData trace, compared afterwards to choose which
	 * layers crossfade.
	 */
	int[][][] aaaUpdate;
	int m_timePlayPre;
	/**
	 * 1 while the help view replaces the board, -1 otherwise.
	 */
	int flagHelp;
	CGameData0003 m_cDataRule;
	CUiPic[][][] m_aaaaPicPlumRule;
	int[][][][] m_aaaaDataRule;
	CUiEffect[][][][] m_aaaaEffPlumRule;
	/**
	 * Demo steps for PaintRule: x, y and the number of quarter turns; cntDataRule counts them.
	 */
	int[][] aaDataRule;
	int cntDataRule;
	
	/**
	 * Builds every widget up front. It loads the 5x8 bitmap table; then, for each main cell, it
	 * adds two picture layers, each with two effects, plus a hidden button that OnMessage
	 * hit-tests as the tap area. Cells are 60 pixels square and the main board starts 60 pixels
	 * down. The 6x6 rule board gets the same layers on uiRule, with no offset and no buttons.
	 */
	public CGameMain0003(){
		super(R.drawable.back004,btnHelp,btnRe);
		m_cData=new CGameData0003(MX,MY);
		
		m_aaBtnPlum=new CUiButton[MY][MX];
		m_aaaaPicPlum=new CUiPic[MY][MX][2];
		m_aaaaData=new int[MY][MX][2][5];
		m_aaaaData0=new int[MY][MX][2][3];
		m_aaaaEffPlum=new CUiEffect[MY][MX][2][2];
		m_aaIdxDataBmp=new int[5][MX];
		m_cntLine=0;
		
		int j,i,k,m;
		
		m_aaBmpDataUse=new Bitmap[5][MX];
		
		cntHelpData=0;
		aaHelpData=new int[100][6];
		
		aaaUpdate=new int[MY][MX][2];
		m_timePlayPre=-1;
		flagHelp=-1;
		
		m_cDataRule=new CGameData0003(6,6);
		m_aaaaPicPlumRule=new CUiPic[6][6][2];
		m_aaaaDataRule=new int[6][6][2][5];
		m_aaaaEffPlumRule=new CUiEffect[6][6][2][2];
		aaDataRule=new int[100][3];
		cntDataRule=0;
		
		m_aaIdxDataBmp[0][0]=R.drawable.g003_007;
		m_aaIdxDataBmp[0][1]=R.drawable.g003_001;
		m_aaIdxDataBmp[0][2]=R.drawable.g003_003;
		m_aaIdxDataBmp[0][3]=R.drawable.g003_005;
		m_aaIdxDataBmp[0][4]=R.drawable.g003_004;
		m_aaIdxDataBmp[0][5]=R.drawable.g003_002;
		m_aaIdxDataBmp[0][6]=-1;
		m_aaIdxDataBmp[0][7]=R.drawable.g003_000;
		
		m_aaIdxDataBmp[1][0]=R.drawable.g003_607;
		m_aaIdxDataBmp[1][1]=R.drawable.g003_601;
		m_aaIdxDataBmp[1][2]=R.drawable.g003_603;
		m_aaIdxDataBmp[1][3]=R.drawable.g003_605;
		m_aaIdxDataBmp[1][4]=R.drawable.g003_604;
		m_aaIdxDataBmp[1][5]=R.drawable.g003_602;
		m_aaIdxDataBmp[1][6]=R.drawable.g003_606;
		m_aaIdxDataBmp[1][7]=R.drawable.g003_600;
		
		m_aaIdxDataBmp[2][0]=R.drawable.g003_307;
		m_aaIdxDataBmp[2][1]=R.drawable.g003_301;
		m_aaIdxDataBmp[2][2]=R.drawable.g003_303;
		m_aaIdxDataBmp[2][3]=R.drawable.g003_305;
		m_aaIdxDataBmp[2][4]=R.drawable.g003_304;
		m_aaIdxDataBmp[2][5]=R.drawable.g003_302;
		m_aaIdxDataBmp[2][6]=R.drawable.g003_306;
		m_aaIdxDataBmp[2][7]=R.drawable.g003_300;
		
		m_aaIdxDataBmp[3][0]=R.drawable.g003_757;
		m_aaIdxDataBmp[3][1]=R.drawable.g003_751;
		m_aaIdxDataBmp[3][2]=R.drawable.g003_753;
		m_aaIdxDataBmp[3][3]=R.drawable.g003_755;
		m_aaIdxDataBmp[3][4]=R.drawable.g003_754;
		m_aaIdxDataBmp[3][5]=R.drawable.g003_752;
		m_aaIdxDataBmp[3][6]=R.drawable.g003_756;
		m_aaIdxDataBmp[3][7]=R.drawable.g003_750;
		
		m_aaIdxDataBmp[4][0]=R.drawable.g003_807;
		m_aaIdxDataBmp[4][1]=R.drawable.g003_801;
		m_aaIdxDataBmp[4][2]=R.drawable.g003_803;
		m_aaIdxDataBmp[4][3]=R.drawable.g003_805;
		m_aaIdxDataBmp[4][4]=R.drawable.g003_804;
		m_aaIdxDataBmp[4][5]=R.drawable.g003_802;
		m_aaIdxDataBmp[4][6]=R.drawable.g003_806;
		m_aaIdxDataBmp[4][7]=R.drawable.g003_800;
		
		// Each id is resolved to a bitmap once, so UpdateData only swaps references. Entry [0][6]
		// is -1, but UpdateData draws entrances only in a line colour, so it never picks that
		// entry.
		for(j=0;j<5;j++){
			for(i=0;i<8;i++){
				m_aaBmpDataUse[j][i]=ImageHW.GetBmp(m_aaIdxDataBmp[j][i]);
			}
		}
		
		for(j=0;j<MY;j++){
			for(i=0;i<MX;i++){
			for(k=0;k<2;k++){
				m_aaaaPicPlum[j][i][k]=new CUiPic(-1);
				Add(m_aaaaPicPlum[j][i][k],i*60,60+j*60);
				
				for(m=0;m<2;m++){
					m_aaaaEffPlum[j][i][k][m]=new CUiEffect();
					Add(m_aaaaEffPlum[j][i][k][m],
							i*60, 
							60+j*60);
				}
			}
			m_aaBtnPlum[j][i]=new CUiButton(
					R.drawable.pb0,R.drawable.pb0,R.drawable.pb0,false,false);
			m_aaBtnPlum[j][i].m_isShow=false;//不显示按钮
			Add(m_aaBtnPlum[j][i],i*60,60+j*60);
			
			}
		}
		
		for(j=0;j<6;j++){
			for(i=0;i<6;i++){
			for(k=0;k<2;k++){
				m_aaaaPicPlumRule[j][i][k]=new CUiPic(-1);
				uiRule.Add(m_aaaaPicPlumRule[j][i][k],i*60,j*60);
				for(m=0;m<2;m++){
					m_aaaaEffPlumRule[j][i][k][m]=new CUiEffect();
					uiRule.Add(m_aaaaEffPlumRule[j][i][k][m],i*60,j*60);
				}
			}
			}
		}
	}
	
	/**
	 * Generates a level in four stages. It takes a solved layout from m_cData and builds a new one
	 * (subject to a Rand test) when one extra quarter turn of a two-piece corner cell also solves
	 * it. It then grows distractor pieces back from each bottom exit and turns pieces at random
	 * until the board is no longer solved. The seed is built only from the mode and level
	 * selection.
	 */
	@Override
	void CreateGameData(){
		super.CreateGameData();
		int j,i,k,m;
		// Mode and level are packed into one seed; for example, mode 2 and level 15 give 20000015.
		m_cData.SetRandSeed(CGV.modeSelect*10000000+CGV.levelSelect);
		// Modes 0..3 give 1..4 lines; any higher mode takes Rand(2)+3.
		m_cntLine=CGV.modeSelect<4?CGV.modeSelect+1:m_cData.Rand(2)+3;
		CGV.SetArray(ar,8,0);
		CGV.RandArray(ar,8,m_cData);
		// Slots from m_cntLine up to 3 become -1, so with m_cntLine = 2 only ar[0] and ar[1] reach
		// GetData as lines.
		for(i=m_cntLine;i<4;i++){
			ar[i]=-1;
		}
		
		// UpdateData's solved test writes CGameMain.m_flagNext = 9999 even during generation
		// trials, so the outer value is saved here and restored when generation ends.
		int flagMainPre=CGameMain.m_flagNext;
		int cntTry=0;
		do{
			cntTry++;
			// The difficulty argument starts at 4, grows by one every 30 levels and is capped at
			// 10. Level 95 gives 95/30+4 = 7; level 210 gives 11, which becomes 10.
			if(CGV.levelSelect/30+4>10){
				m_cData.GetData(10,ar[0],ar[1],ar[2],ar[3]);
			}else{
				m_cData.GetData(
				CGV.levelSelect/30+4,ar[0],ar[1],ar[2],ar[3]);
			}
			// Help data is rebuilt from zero on every retry of the layout.
			cntHelpData=0;
			
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					// Help records only cells in rows 1..MY-2, the rows the player can turn, and
					// only where layer 0 has a piece.
					if(j>0&& j<MY-1&&m_cData.m_aaaaData[j][i][0][0]>=0){
						aaHelpData[cntHelpData][0]=i;
						aaHelpData[cntHelpData][1]=j;
						
						aaHelpData[cntHelpData][2]=
							m_cData.m_aaaaData[j][i][0][0];
						aaHelpData[cntHelpData][3]=
									m_cData.m_aaaaData[j][i][0][1];
						aaHelpData[cntHelpData][4]=
							m_cData.m_aaaaData[j][i][1][0];
						aaHelpData[cntHelpData][5]=
										m_cData.m_aaaaData[j][i][1][1];
						cntHelpData++;
					}
					// The working board takes only the ends from the solution; an empty layer gets
					// -1 in its ends and line number.
					for(k=0;k<2;k++){
						if(m_cData.m_aaaaData[j][i][k][0]<0){
							m_aaaaData[j][i][k][0]=-1;
							m_aaaaData[j][i][k][1]=-1;
							m_aaaaData[j][i][k][2]=-1;
						}else{
							m_aaaaData[j][i][k][0]
							=m_cData.m_aaaaData[j][i][k][0];
							m_aaaaData[j][i][k][1]
							=m_cData.m_aaaaData[j][i][k][1];
						}
						// This copy lets a trial turn below be undone exactly.
						for(m=0;m<3;m++){
							m_aaaaData0[j][i][k][m]=
									m_aaaaData[j][i][k][m];
						}
					}
					// Row 0 carries the entrance line numbers. UpdateData reads them as the start
					// of each trace and never clears them.
					if(j==0){
						m_aaaaData[j][i][0][2]=m_cData.m_aaaaData[j][i][0][2];
					}
				}
			}
			//若只转一格就能完成，则重新生成
			for(j=1;j<MY-1;j++){
				for(i=0;i<MX;i++){
					// Only cells with two pieces whose layer 0 is a corner are tried. Adjacent
					// directions have an odd sum (up 0 + left 1 = 1), while straights have an even
					// one (0+2, 1+3). An end equal to 0 fails the >0 test.
					if(m_aaaaData[j][i][0][0]>0&&m_aaaaData[j][i][1][0]>0
						&&(m_aaaaData[j][i][0][0]+m_aaaaData[j][i][0][1])%2==1
					){
						// Trial quarter turn: each end plus one, wrapping 3 to 0, so ends 1,2
						// become 2,3. This is the reverse of the player's turn.
						m_aaaaData[j][i][0][0]=m_aaaaData[j][i][0][0]+1>=4?0:m_aaaaData[j][i][0][0]+1;
						m_aaaaData[j][i][0][1]=m_aaaaData[j][i][0][1]+1>=4?0:m_aaaaData[j][i][0][1]+1;
						
						m_aaaaData[j][i][1][0]=m_aaaaData[j][i][1][0]+1>=4?0:m_aaaaData[j][i][1][0]+1;
						m_aaaaData[j][i][1][1]=m_aaaaData[j][i][1][1]+1>=4?0:m_aaaaData[j][i][1][1]+1;
						
						// UpdateData runs its solved test only while m_flagNext is 100, and
						// changes it to 10000 when every line reaches the bottom.
						m_flagNext=100;
						UpdateData(false,MX,MY,m_aaaaData,m_aaaaPicPlum,m_aaaaEffPlum,false);
						// If the trial solves the board and the Rand test passes, j is set to 100
						// and the column loop is left. The row loop's j++ then ends the scan with
						// j at 101, so the do-while builds a new layout. Otherwise the trial is
						// undone from m_aaaaData0.
						if(m_flagNext==10000
							&&m_cData.Rand(cntTry+1)<5
						){
							j=100;
							break;
						}else{
							m_aaaaData[j][i][0][0]=m_aaaaData0[j][i][0][0];
							m_aaaaData[j][i][0][1]=m_aaaaData0[j][i][0][1];
							
							m_aaaaData[j][i][1][0]=m_aaaaData0[j][i][1][0];
							m_aaaaData[j][i][1][1]=m_aaaaData0[j][i][1][1];
						}
					}
				}
			}
		}while(j>=100);
		// Traces the final layout so the walk below can tell which cells carry a line (line number
		// >= 0).
		UpdateData(false,MX,MY,m_aaaaData,m_aaaaPicPlum,m_aaaaEffPlum,false);
		CGV.SetArray(ar,4,0);
		//从底部每个出口往回补充干扰线路
		for(i=0;i<MX;i++){
			// Distractors start only under exits that have a piece; d is the line number reaching
			// that exit, or -1.
			if(m_aaaaData[MY-1][i][0][0]<0){
				continue;
			}
			// (y0,x0) is the current cell and f0 the side the walk enters from; the walk starts in
			// the last inner row, entered from below. (y0s,x0s,k0s,f0s) remember the previous cell
			// and the layer added there (k0s -1 if none), so one step can be undone. fno is a
			// direction barred after such an undo, (yr,xr,fr) is one saved resume point with fr -1
			// when unset, and p counts passes.
			int d=m_aaaaData[MY-1][i][0][2];
			int y0=MY-2;
			int x0=i;
			int f0=2;
			int y0s=y0;
			int x0s=x0;
			int k0s=0;
			int f0s=0;
			int fno=-1;
			int p=0;
			int xr=-1;
			int yr=-1;
			int fr=-1;
			while(true){
				p++;
				// k records what this pass added: -1 nothing, 0 a new layer-0 piece, 1 a crossing
				// in layer 1.
				k=-1;
				int f;
				// A piece with an end facing f0 is followed, and f becomes its other end; nothing
				// is added.
				if(m_aaaaData[y0][x0][0][0]==f0){
					f=m_aaaaData[y0][x0][0][1];
				}else if(m_aaaaData[y0][x0][0][1]==f0){
					f=m_aaaaData[y0][x0][0][0];
				}else if(m_aaaaData[y0][x0][1][0]==f0){
					f=m_aaaaData[y0][x0][1][1];
				}else if(m_aaaaData[y0][x0][1][1]==f0){
					f=m_aaaaData[y0][x0][1][0];
				}else{
					f=-1;
					// Empty cell. A first pass over a random direction order looks for an exit to
					// a neighbour already on a line. Neighbours must lie in rows 1..MY-2 and, by
					// these tests, columns 1..MX-2.
					if(m_aaaaData[y0][x0][0][0]<0){
						//空格子：先找通向已连通格子的方向
						CGV.RandArray(ar,4,m_cData);
						for(j=0;j<4;j++){
							f=ar[j];
							if(f!=fno&&f!=f0
								&&(f!=0||y0-1>0
									&&(m_aaaaData[y0-1][x0][0][2]>=0||m_aaaaData[y0-1][x0][1][2]>=0))
								&&(f!=1||x0-1>0
									&&(m_aaaaData[y0][x0-1][0][2]>=0||m_aaaaData[y0][x0-1][1][2]>=0))
								&&(f!=2||y0+1<MY-1
									&&(m_aaaaData[y0+1][x0][0][2]>=0||m_aaaaData[y0+1][x0][1][2]>=0))
								&&(f!=3||x0+1<MX-1
									&&(m_aaaaData[y0][x0+1][0][2]>=0||m_aaaaData[y0][x0+1][1][2]>=0))){
								k=0;
								m_aaaaData[y0][x0][0][0]=f;
								m_aaaaData[y0][x0][0][1]=f0;
								break;
							}
						}
						// No such direction: a second pass drops the neighbour-on-line test and
						// keeps only the bounds.
						if(j>=4){
							CGV.RandArray(ar,4,m_cData);
							for(j=0;j<4;j++){
								f=ar[j];
								if(f!=fno&&f!=f0&&(f!=0||y0-1>0)&&(f!=1||x0-1>0)
									&&(f!=2||y0+1<MY-1)&&(f!=3||x0+1<MX-1)){
									k=0;
									m_aaaaData[y0][x0][0][0]=f;
									m_aaaaData[y0][x0][0][1]=f0;
									break;
								}
							}
						}
						// Still nothing: the walk resumes from the saved point if one exists, else
						// it ends for this exit.
						if(j>=4){
							if(fr>=0){
								y0=yr;
								x0=xr;
								f0=fr;
								k0s=-1;
								fr=-1;
								continue;
							}
							break;
						}
					}else{
						// Occupied cell with no end facing f0. A corner cannot take a crossing, so
						// both branches below remove the piece added on the previous pass, bar its
						// outgoing end through fno and step back, but only while p < 40. Otherwise
						// the walk resumes or stops.
						if((m_aaaaData[y0][x0][0][0]+m_aaaaData[y0][x0][0][1])%2!=0){
							if(m_aaaaData[y0][x0][0][2]<0){
								if(k0s>=0){
									fno=m_aaaaData[y0s][x0s][k0s][0];
									m_aaaaData[y0s][x0s][k0s][0]=-1;
									m_aaaaData[y0s][x0s][k0s][1]=-1;
									y0=y0s;
									x0=x0s;
									f0=f0s;
									k0s=-1;
									if(p<40){
										continue;
									}
								}
								if(fr>=0){
									y0=yr;
									x0=xr;
									f0=fr;
									k0s=-1;
									fr=-1;
									continue;
								}
								break;
							}
							if(k0s>=0){
								fno=m_aaaaData[y0s][x0s][k0s][0];
								m_aaaaData[y0s][x0s][k0s][0]=-1;
								m_aaaaData[y0s][x0s][k0s][1]=-1;
								y0=y0s;
								x0=x0s;
								f0=f0s;
								k0s=-1;
								if(p<40){
									continue;
								}
							}
							if(fr>=0){
								y0=yr;
								x0=xr;
								f0=fr;
								k0s=-1;
								fr=-1;
								continue;
							}
							break;
						}
						// A straight piece met right after an undo ends the walk instead of
						// getting a crossing.
						if(fno>-1){
							if(fr>=0){
								y0=yr;
								x0=xr;
								f0=fr;
								k0s=-1;
								fr=-1;
								continue;
							}
							break;
						}
						// A straight piece gets a perpendicular crossing in layer 1 from f0 to the
						// opposite side; f0 = 1 (left) gives f = 3.
						if(f0>=2){
							f=f0-2;
						}else{
							f=f0+2;
						}
						k=1;
						m_aaaaData[y0][x0][1][0]=f;
						m_aaaaData[y0][x0][1][1]=f0;
					}
				}
				// When the walk follows a lone corner carrying d, it turns off it instead: f
				// becomes the side opposite the corner's exit, and no piece is added here. If that
				// side leads into rows 0..MY-2, a resume point is saved at the neighbour beyond
				// the corner's first end, entered from the facing side; a neighbour in row 0
				// leaves none. If the side leads off the board, f is flipped back and the walk
				// follows the corner.
				if(k==-1&&m_aaaaData[y0][x0][0][2]==d&&m_aaaaData[y0][x0][1][0]<0
					&&(m_aaaaData[y0][x0][0][0]+m_aaaaData[y0][x0][0][1])%2==1){
					if(f>=2){
						f=f-2;
					}else{
						f=f+2;
					}
					int x;
					int y;
					switch(f){
					case 0:{
						x=x0;y=y0-1;break;
					}
					case 1:{
						x=x0-1;y=y0;break;
					}
					case 2:{
						x=x0;y=y0+1;break;
					}
					default:{
						x=x0+1;y=y0;break;
					}
					}
					if(x>=0&&y>=0&&x<MX&&y<MY-1){
						f0=m_aaaaData[y0][x0][0][0];
						switch(f0){
						case 0:{
							xr=x0;yr=y0-1;
							break;
						}
						case 1:{
							xr=x0-1;yr=y0;
							break;
						}
						case 2:{
							xr=x0;yr=y0+1;
							break;
						}
						default:
							xr=x0+1;yr=y0;
							break;
						}
						if(yr==0){
							fr=-1;
						}else if(f0>=2){
							fr=f0-2;
						}else{
							fr=f0+2;
						}
					}else if(f>=2){
						f=f-2;
					}else{
						f=f+2;
					}
				}
				// Neighbour in direction f; the default case covers 3 (right).
				int x;
				int y;
				switch(f){
				case 0:{
					x=x0;y=y0-1;break;
				}
				case 1:{
					x=x0-1;y=y0;break;
				}
				case 2:{
					x=x0;y=y0+1;break;
				}
				default:{
					x=x0+1;y=y0;break;
				}
				}
				// The current cell becomes the undo point before moving.
				k0s=k;
				y0s=y0;
				x0s=x0;
				f0s=f0;
				// The next cell must lie in rows 1..MY-2. It is entered from the opposite of f, so
				// leaving right (3) means entering from left (1).
				if(x>=0&&y>0&&x<MX&&y<MY-1){
					fno=-1;
					y0=y;
					x0=x;
					if(f>=2){
						f0=f-2;
					}else{
						f0=f+2;
					}
					continue;
				}
				// The walk left the turnable area, so a piece just added here would point off the
				// board and is removed; then the walk resumes or stops.
				if(k0s>=0){
					m_aaaaData[y0s][x0s][k0s][0]=-1;
					m_aaaaData[y0s][x0s][k0s][1]=-1;
				}
				if(fr<0){
					break;
				}
				y0=yr;
				x0=xr;
				f0=fr;
				k0s=-1;
				fr=-1;
			}
		}
		//随机旋转打乱
		do{
			// Scrambles inner pieces. k counts the left, up, right and down neighbours whose
			// layer-0 first end is above 0. Three or more, or two plus a Rand(2) pass, give
			// Rand(4) turns; fewer give none. Turns add up over repeats until UpdateData no longer
			// reports the board solved.
			for(j=1;j<MY-1;j++){
				for(i=0;i<MX;i++){
					if(m_aaaaData[j][i][0][0]>=0){
						k=0;
						if(i>0){
							if(m_aaaaData[j][i-1][0][0]>0){
								k++;
								}
						}
						if(m_aaaaData[j-1][i][0][0]>0){
							k++;
						}
						if(i<MX-1
							&&m_aaaaData[j][i+1][0][0]>0){
							k++;
						}
						if(j<MY-1
							&&m_aaaaData[j+1][i][0][0]>0){
							k++;
						}
						
						if(k==2){
							if(m_cData.Rand(2)==0){
							k++;
							}
						}
						if(k>2){
							k=m_cData.Rand(4);
						}else{
							k=0;
						}
						
						for(m=0;m<2;m++){
							if(k>0&&m_aaaaData[j][i][m][0]>=0){
								// Both ends drop by k modulo 4, the player's turn direction; ends
								// 0,3 with k = 1 become 3,2.
								m_aaaaData[j][i][m][0]
										=m_aaaaData[j][i][m][0]-k<0?
											m_aaaaData[j][i][m][0]+4-k:
												m_aaaaData[j][i][m][0]-k;
								m_aaaaData[j][i][m][1]
										=m_aaaaData[j][i][m][1]-k<0?
											m_aaaaData[j][i][m][1]+4-k:
												m_aaaaData[j][i][m][1]-k;
							}
						}
					}
				}
			}
			m_flagNext=100;
			UpdateData(false,MX,MY,m_aaaaData,m_aaaaPicPlum,m_aaaaEffPlum,false);
		}while(m_flagNext==10000);
		// State 1 starts the short startup wait in UpdateFlag, after which Timer enters play state
		// 100.
		m_flagNext=1;
		CGameMain.m_flagNext=flagMainPre;
		
		// One help entry shows at first. The maximum is half the recorded pieces plus one, so 30
		// entries allow 16.
		btnHelp.SetMaxHelp(cntHelpData/2+1,1);
		btnHelp.m_nowHelp=1;

		// Clearing line numbers and turn flags makes the next UpdateData treat every traced layer
		// as newly coloured, so the starting lines fade in.
		for(j=1;j<MY;j++){
			for(i=0;i<MX;i++){
			for(k=0;k<2;k++){
				m_aaaaData[j][i][k][2]=-1;
				m_aaaaData[j][i][k][4]=0;
				}
			}
		}
		
		UpdateData(true,
				MX,MY,m_aaaaData,m_aaaaPicPlum,m_aaaaEffPlum,true);
		flagHelp=-1;
	}

	/**
	 * Shared by both boards. It saves the old line numbers, retraces the lines and, when
	 * isNeedUpdatePic is set, picks bitmaps; isRunEffect adds crossfades. The solved test at the
	 * end is skipped when pictures are updated without effects. It needs the full board height and
	 * m_flagNext at 100, and then sets m_flagNext to 10000 and CGameMain.m_flagNext to 9999.
	 */
	public void UpdateData(boolean isNeedUpdatePic,int maxX,int maxY,
	int[][][][] aaaaData,CUiPic[][][] aaaaPicPlum,CUiEffect[][][][] aaaaEffPlum,boolean isRunEffect){
		int j,i,k,m;
		// Rows from 1 lose their line number and shape index; row 0 keeps its entrance numbers.
		for(j=1;j<maxY;j++){
			for(i=0;i<maxX;i++){
			for(k=0;k<2;k++){
				aaaUpdate[j][i][k]=aaaaData[j][i][k][2];
				aaaaData[j][i][k][2] = -1;
				aaaaData[j][i][k][3] = -1;
			}
			}
		}
		int y0;
		int x0;
		int f0;
		int d;
		int cntFinish=0;
		//从顶部每个入口沿线路追踪，标记线路编号
		for(d=3;d>=0;d--){
			for(i=0; i<maxX
				&&aaaaData[0][i][0][2]!=d;i++){
				
			}
			if(i>=maxX){
				continue;
			}
			x0=i;
			y0=1;
			f0=0;
	do{
		// A cell mid-turn (field 4 of layer 0 set) stops the trace, so a line breaks while a piece
		// animates.
		if(aaaaData[y0][x0][0][4]==1){
			break;
		}
			// The layer with an end facing f0 joins line d, and the trace leaves through its other
			// end.
			if(aaaaData[y0][x0][0][0]==f0
			||aaaaData[y0][x0][0][1]==f0){
				aaaaData[y0][x0][0][2]=d;
								
				if(aaaaData[y0][x0][0][0]==f0){
					f0=aaaaData[y0][x0][0][1];
				}else{
					f0=aaaaData[y0][x0][0][0];
				}
			}else
				if(aaaaData[y0][x0][1][0]==f0
			||aaaaData[y0][x0][1][1]==f0){
				aaaaData[y0][x0][1][2]=d;
				if(aaaaData[y0][x0][1][0]==f0){
					f0=aaaaData[y0][x0][1][1];
				}else{
					f0=aaaaData[y0][x0][1][0];
				}
			}else{
				break;
			}
			// Moving in direction f0 turns f0 into the side facing back; leaving down (2) enters
			// the next cell from up (0).
			switch(f0){
			case 0:{
				y0=y0-1;
				f0=2;
				break;
			}
			case 1:{
				x0=x0-1;
				f0=3;
				break;
			}
			case 2:{
				y0=y0+1;
				f0=0;
				break;
			}
			default:{
				x0=x0+1;
				f0=1;
				break;
			}
			}
			// The trace stops when it leaves the board or passes row 10. Only a trace leaving
			// below row 10 (y0 = 11) counts as finished, which the 6x6 board never reaches.
			if(x0<0||y0<1||x0>=maxX||y0>maxY-1||y0>10){
				break;
			}
		}while(true);
		if(y0>=11){
			cntFinish++;
		}
		}
		// Entrances are always drawn in their line colour; exits are drawn in the colour of the
		// line that reached them, or uncoloured.
		if(isNeedUpdatePic){
		for(i=0;i<maxX;i++){
			if(aaaaData[0][i][0][2]>=0){
				aaaaPicPlum[0][i][0].m_bmpArea=
						m_aaBmpDataUse[aaaaData[0][i][0][2]+1][6];
				aaaaData[0][i][0][3] = 6;
			}else{
				aaaaPicPlum[0][i][0].m_bmpArea=null;
			}
			if(aaaaData[maxY-1][i][0][0]<0){
				aaaaPicPlum[maxY-1][i][0].m_bmpArea=null;
			}else if(aaaaData[maxY-1][i][0][2]>=0){
				aaaaPicPlum[maxY-1][i][0].m_bmpArea
				=m_aaBmpDataUse[aaaaData[maxY-1][i][0][2]+1][7];
				aaaaData[maxY-1][i][0][3] = 7;
			}else{
				aaaaPicPlum[maxY-1][i][0].m_bmpArea
				=m_aaBmpDataUse[0][7];
				aaaaData[maxY-1][i][0][3] = 7;
			}
		}
		//按两端方向选图片
		for(j=1;j<maxY-1;j++){
		for(i=0;i<maxX;i++){
		for(k=0;k<2;k++){
			if(aaaaData[j][i][k][0]<0){
				aaaaPicPlum[j][i][k].m_bmpArea=null;
			}else{
				// The shape column comes from the unordered end pair; a pair naming one direction
				// twice maps to -1 and draws nothing.
				switch(aaaaData[j][i][k][0]){
				case 0:{
					switch(aaaaData[j][i][k][1]){
					case 1:{
						x0=5;
						break;
					}
					case 2:{
						x0=1;
						break;
					}
					case 3:{
						x0=3;
						break;
					}
					default:{
						x0=-1;
						break;
					}
					}
					break;
				}
				case 1:{
					switch(aaaaData[j][i][k][1]){
					case 0:{
						x0=5;
						break;
					}
					case 2:{
						x0=2;
						break;
					}
					case 3:{
						x0=0;
						break;
					}
					default:{
						x0=-1;
						break;
					}
					}
					break;
				}
				case 2:{
					switch(aaaaData[j][i][k][1]){
					case 0:{
						x0=1;
						break;
					}
					case 1:{
						x0=2;
						break;
					}
					case 3:{
						x0=4;
						break;
					}
					default:{
						x0=-1;
						break;
					}
					}
					break;
				}
				case 3:{
					switch(aaaaData[j][i][k][1]){
					case 0:{
						x0=3;
						break;
					}
					case 1:{
						x0=0;
						break;
					}
					case 2:{
						x0=4;
						break;
					}
					default:{
						x0=-1;
						break;
					}
					}
					break;
				}
				default:{
					x0=-1;
					break;
				}
				}
				// The shape index is kept in field 3, so the next turn can fade from this shape's
				// uncoloured bitmap.
				if(x0==-1){
					aaaaPicPlum[j][i][k].m_bmpArea=null;
										
				}else{
					aaaaData[j][i][k][3] = x0;
				if(aaaaData[j][i][k][2]>=0){
					aaaaPicPlum[j][i][k].m_bmpArea=
							m_aaBmpDataUse[aaaaData[j][i][k][2]+1][x0];
				}else{
					aaaaPicPlum[j][i][k].m_bmpArea
					=m_aaBmpDataUse[0][x0];
				}
				}
			}
		}
		}
		}
		// Without effects the method returns here and skips the solved test, so the help view,
		// which redraws without effects, never counts as solved.
		if(isRunEffect){
			
		}else{
			return;
		}
		
		// Crossfade length: 333 on the 11-row board, 500 otherwise.
		if(maxY==11){
			x0=333;
		}else{
			x0=500;
		}
		for(j=1;j<maxY;j++){
			
			for(i=0;i<maxX;i++){
				// Cells still turning get no crossfade.
				if(aaaaData[j][i][0][4] == 1){
					continue;
				}
				for(m=0;m<2;m++){
				if(aaaaData[j][i][m][3]<0){
					continue;
				}
				// Only layers whose line number changed crossfade, between the uncoloured and
				// coloured bitmaps of the same shape.
				if(aaaUpdate[j][i][m]
						!=aaaaData[j][i][m][2]){
				if(aaaUpdate[j][i][m]==-1){
					//bk->car
					aaaaPicPlum[j][i][m].SetDelayEnable(true,x0);
					aaaaEffPlum[j][i][m][0].SetMove2(0, 0,
					x0,m_aaBmpDataUse[0][aaaaData[j][i][m][3]],
					0,0, 0,0,255,0 ,0,0,1, 1,1,1);
					aaaaEffPlum[j][i][m][1].SetMove2(0, 0,
					x0,m_aaBmpDataUse[aaaaData[j][i][m][2]+1][aaaaData[j][i][m][3]],
					0,0, 0,0,0,255 ,0,0,1, 1,1,1);
				}else if(aaaaData[j][i][m][2]==-1){
					//car->bk
					aaaaPicPlum[j][i][m].SetDelayEnable(true,x0);
					aaaaEffPlum[j][i][m][0].SetMove2(0, 0,
					x0,m_aaBmpDataUse[0][aaaaData[j][i][m][3]],
					0,0, 0,0,0,255 ,0,0,1, 1,1,1);
					aaaaEffPlum[j][i][m][1].SetMove2(0, 0,
					x0,m_aaBmpDataUse[aaaUpdate[j][i][m]+1][aaaaData[j][i][m][3]],
					0,0, 0,0,255,0 ,0,0,1, 1,1,1);
				}else{
					//car1->car2
					aaaaPicPlum[j][i][m].SetDelayEnable(true,x0);
					aaaaEffPlum[j][i][m][0].SetMove2(0, 0,
					x0,m_aaBmpDataUse[aaaUpdate[j][i][m]+1][aaaaData[j][i][m][3]],
					0,0, 0,0,255,0 ,0,0,1, 1,1,1);
					aaaaEffPlum[j][i][m][1].SetMove2(0, 0,
					x0,m_aaBmpDataUse[aaaaData[j][i][m][2]+1][aaaaData[j][i][m][3]],
					0,0, 0,0,0,255 ,0,0,1, 1,1,1);
				}
				}					
				}
			}
		}
		}
	// Taps set state 200 before calling, and Timer restores 100 only after the turn animation, so
	// this test fires on settled boards only.
	if(m_flagNext==100&&maxY>=MY&&cntFinish==m_cntLine
	){
		m_flagNext=10000;
		CGameMain.m_flagNext=9999;		
	}
}
	
	/**
	 * Applies a pending state change: it sets the timer length for the new state and restarts the
	 * timer. State 1 waits 100, turn state 200 waits 333, 10000 waits 100 and play state 100 waits
	 * 1000000; Timer has no action for 100 or 10000.
	 */
	public void UpdateFlag(){
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			switch(m_flagMain){
			case 1:{
				m_timeFlag=100;
				break;
			}
			case 100:{
				m_timeFlag=999999+1;
				break;
			}
			case 200:{
				m_timeFlag=333;
				break;
			}
			case 10000:{
				m_timeFlag=100;
				break;
			}
			}
			m_ctimeFlag.Set(0, m_timeFlag );
		}

	}
	/**
	 * Acts once the current state's timer reaches its length. State 1 moves to play. State 200
	 * clears every turn flag, returns to play and retraces with effects, which also runs the
	 * solved test.
	 */
	public void Timer(){
		int j,i,k;
		if(m_flagMain==m_flagNext){
			int timeNow=m_ctimeFlag.Get();
			if(timeNow==m_timeFlag){
				switch(m_flagMain){
				case 1:{
					m_flagNext=100;
					break;
				}
				case 200:{
					for(j=1;j<MY-1;j++){
					for(i=0;i<MX;i++){
						for(k=0;k<2;k++){
							m_aaaaData[j][i][k][4]=0;
						}
					}
					}
					m_flagNext=100;
					UpdateData(true,MX,MY,m_aaaaData,m_aaaaPicPlum,m_aaaaEffPlum,true);
				 	break;
				}
				}
			}
		}

	}
	/**
	 * Timer runs before UpdateFlag, so a state set by Timer gets its timer in the same frame.
	 */
	@Override
	public void OnPaint(Point pt){
	
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	/**
	 * Input counts only in play state 100, so taps during a turn animation or after solving are
	 * ignored.
	 */
	@Override
	public void OnMessage(Point pt,int message,int keyCode,int iPoint){
		int j,i,k,x,y;
		if(m_flagMain==100){
		super.OnMessage(pt,message,keyCode,iPoint);

		// btnRe turns every inner piece one step at once: ends minus one modulo 4, so left becomes
		// up, up becomes right and so on.
		if(CGV.IsMouseUp(btnRe)){
			for(j=1;j<MY-1;j++){
			for(i=0;i<MX;i++){
				for(k=0;k<2;k++){
					if(m_aaaaData[j][i][k][0]>=0){
					m_aaaaData[j][i][k][0]=m_aaaaData[j][i][k][0]==0?3:m_aaaaData[j][i][k][0]-1;
					m_aaaaData[j][i][k][1]=m_aaaaData[j][i][k][1]==0?3:m_aaaaData[j][i][k][1]-1;
					m_aaaaPicPlum[j][i][k].SetDelayEnable(true,333);
					m_aaaaData[j][i][k][4]=1;
					// A piece on a line fades from its coloured bitmap to the uncoloured bitmap of
					// its old shape (field 3 still holds it) while turning; an uncoloured piece
					// only turns its current bitmap.
					if(m_aaaaData[j][i][k][2]>=0){
						m_aaaaEffPlum[j][i][k][0].
							SetMove2(0, 0, 333,m_aaaaPicPlum[j][i][k].m_bmpArea, 
									   0, 0,0,0,
									   255,0,0,90, 1, 1,1,1); 
						m_aaaaEffPlum[j][i][k][1].
							SetMove2(0, 0, 333,m_aaBmpDataUse[0][m_aaaaData[j][i][k][3]], 
									   0, 0,0,0,
									   0,255,0,90, 1, 1,1,1); 
					}else{
						m_aaaaEffPlum[j][i][k][0].
							SetMove2(0, 0, 333,m_aaaaPicPlum[j][i][k].m_bmpArea, 
									   0, 0,0,0,
									   255,255,0,90, 1, 1,1,1); 
					}
					// State 200 lets Timer end the turn after 333 and retrace.
					m_flagNext=200;
					}
				}
			}
			}
			UpdateData(true,MX,MY,m_aaaaData,m_aaaaPicPlum,m_aaaaEffPlum,true);
		}else if(CGV.IsMouseDown(btnHelp)){
					//按住帮助时只显示提示的格子
					for(j=1;j<MY-1;j++){
					for(i=0;i<MX;i++){
						for(k=0;k<2;k++){
							// Current ends are parked in m_aaaaData0 and the board is cleared. The
							// first m_nowHelp recorded solution cells are then written in, so only
							// those pieces show.
							m_aaaaData0[j][i][k][0]=m_aaaaData[j][i][k][0];
							m_aaaaData0[j][i][k][1]=m_aaaaData[j][i][k][1];
							m_aaaaData[j][i][k][0]=-1;
						m_aaaaData[j][i][k][1]=-1;
						}
					}
					}
					for(i=0;i<btnHelp.m_nowHelp;i++){
						x=aaHelpData[i][0];
						y=aaHelpData[i][1];
						
						m_aaaaData[y][x][0][0]=aaHelpData[i][2];
						m_aaaaData[y][x][0][1]=aaHelpData[i][3];
					
						m_aaaaData[y][x][1][0]=aaHelpData[i][4];
						m_aaaaData[y][x][1][1]=aaHelpData[i][5];
					}
				// flagHelp marks that the parked board must be restored on message -1.
				flagHelp=1;
				UpdateData(true,MX,MY,m_aaaaData,
				m_aaaaPicPlum,m_aaaaEffPlum,false);
		}else{
			// Message -1 with help showing puts the parked ends back and redraws without effects.
			if(message==-1){
			if(flagHelp>0){
				flagHelp=-1;
				for(j=1;j<MY-1;j++){
				for(i=0;i<MX;i++){
					for(k=0;k<2;k++){
						m_aaaaData[j][i][k][0]=m_aaaaData0[j][i][k][0];
						m_aaaaData[j][i][k][1]=m_aaaaData0[j][i][k][1];
					}
				}
				}
				UpdateData(true,MX,MY,m_aaaaData,
							m_aaaaPicPlum,m_aaaaEffPlum,false);
			}}
		// Message 2 turns the tapped cell the same way as btnRe turns all cells; the break ends
		// the column scan for that row.
		if(m_flagMain==100&&message==2){
			for(j=1;j<MY-1;j++){
			for(i=0;i<MX;i++){
				if(CGV.IsMouseDown(m_aaBtnPlum[j][i])){
				for(k=0;k<2;k++){
					if(m_aaaaData[j][i][k][0]>=0){
					m_aaaaData[j][i][k][0]=m_aaaaData[j][i][k][0]==0?3:m_aaaaData[j][i][k][0]-1;
					m_aaaaData[j][i][k][1]=m_aaaaData[j][i][k][1]==0?3:m_aaaaData[j][i][k][1]-1;
					m_aaaaPicPlum[j][i][k].SetDelayEnable(true,333);
					m_aaaaData[j][i][k][4]=1;
					if(m_aaaaData[j][i][k][2]>=0){
					m_aaaaEffPlum[j][i][k][0].
					SetMove2(0, 0, 333,m_aaaaPicPlum[j][i][k].m_bmpArea, 
							   0, 0,0,0,
							   255,0,0,90, 1, 1,1,1); 
					m_aaaaEffPlum[j][i][k][1].
					SetMove2(0, 0, 333,m_aaBmpDataUse[0][m_aaaaData[j][i][k][3]], 
					   0, 0,0,0,
					   0,255,0,90, 1, 1,1,1); 
					}else{
						m_aaaaEffPlum[j][i][k][0].
							SetMove2(0, 0, 333,m_aaaaPicPlum[j][i][k].m_bmpArea, 
									   0, 0,0,0,
									   255,255,0,90, 1, 1,1,1); 
					}
					m_flagNext=200;
					}
				}
				UpdateData(true,MX,MY,m_aaaaData,
							m_aaaaPicPlum,m_aaaaEffPlum,true);
				break;
			}
			}
			}

					}
	}
	}
	
	}
	/**
	 * Builds the demo board. It uses a fixed seed, a 6x6 layout from GetData with two line slots,
	 * extra pieces beside traced cells, then random turns recorded in aaDataRule for PaintRule to
	 * replay. The whole build repeats until at least 7 steps are recorded.
	 */
	@Override
	void CreateRuleData() {
		super.CreateRuleData();
		int j,i,k,n;
		m_cDataRule.SetRandSeed(34682112);
		cntDataRule=0;
		while(cntDataRule<7){
		
		// Only two line slots are filled; -1 marks unused slots, as in CreateGameData.
		m_cDataRule.GetData(5,1,4,-1,-1);
	
		for(j=0;j<6;j++){
			for(i=0;i<6;i++){
				for(k=0;k<2;k++){
					if(m_cDataRule.m_aaaaData[j][i][k][0]<0){
						m_aaaaDataRule[j][i][k][0]=-1;
						m_aaaaDataRule[j][i][k][1]=-1;
					}else{
						m_aaaaDataRule[j][i][k][0]=m_cDataRule.m_aaaaData[j][i][k][0];
						m_aaaaDataRule[j][i][k][1]=m_cDataRule.m_aaaaData[j][i][k][1];
					}
					m_aaaaDataRule[j][i][k][4]=0;
				}
				if(j==0){
					m_aaaaDataRule[j][i][0][2]=m_cDataRule.m_aaaaData[j][i][0][2];
				}
			}
		}
		// Traces the solved layout so cells on a line get a line number; the 6x6 size keeps the
		// solved test off.
		UpdateData(false,6,6,m_aaaaDataRule,m_aaaaPicPlumRule,m_aaaaEffPlumRule,false);
		CGV.SetArray(ar,4,0);
		cntDataRule=0;
		// Cells in rows 1..4 beside a traced cell get extras unless Rand(3) < 1 or they already
		// have two layers; a skipped cell is also not turned.
		for(j=1;j<5;j++){
		for(i=0;i<6;i++){
			if( (i>0&&m_aaaaDataRule[j][i-1][0][2]>=0)||
				(j>0&&m_aaaaDataRule[j-1][i][0][2]>=0)||
				(i<6-1&&m_aaaaDataRule[j][i+1][0][2]>=0)||
				(j<6-1&&m_aaaaDataRule[j+1][i][0][2]>=0)){
				
				if(m_cDataRule.Rand(3)<1
						||m_aaaaDataRule[j][i][1][0]>=0){
					continue;
				}
					// An empty cell gets the first two entries of ar as its ends.
					if(m_aaaaDataRule[j][i][0][0]<0){
							CGV.RandArray(ar,4,m_cDataRule);
							m_aaaaDataRule[j][i][0][0]=ar[0];
							m_aaaaDataRule[j][i][0][1]=ar[1];
					}else{
						// A straight piece gets the perpendicular straight: a vertical one (first
						// end even) adds 1,3, a horizontal one adds 0,2.
						if((m_aaaaDataRule[j][i][0][0]+m_aaaaDataRule[j][i][0][1])%2==0){
							m_aaaaDataRule[j][i][1][0]
							=m_aaaaDataRule[j][i][0][0]%2==0?1:0;
							m_aaaaDataRule[j][i][1][1]
							=m_aaaaDataRule[j][i][0][0]%2==0?3:2;
						}else{
							// A corner gets the opposite corner. Sum 1 (up-left) adds down-right
							// 2,3, and sum 5 (down-right) adds 0,1; sum 3 is left-down or up-right
							// and adds the other.
							k=m_aaaaDataRule[j][i][0][0]+m_aaaaDataRule[j][i][0][1];
							switch(k){
							case 1:{
								m_aaaaDataRule[j][i][1][0]=
								2;
								m_aaaaDataRule[j][i][1][1]=
								3;
								break;
							}
							case 3:{
								if(m_aaaaDataRule[j][i][0][0]==1
						|| m_aaaaDataRule[j][i][0][0]==2){
									m_aaaaDataRule[j][i][1][0]=
									0;
									m_aaaaDataRule[j][i][1][1]=
									3;
								}else{
									m_aaaaDataRule[j][i][1][0]=
									1;
									m_aaaaDataRule[j][i][1][1]=
									2;
								}
								break;
							}
							case 5:{
								m_aaaaDataRule[j][i][1][0]=
								0;
								m_aaaaDataRule[j][i][1][1]=
								1;
								break;
							}
							}
							
						}
					}
			}
			// n decides whether a cell turns. Interior cells of the 6x4 area need a neighbour
			// piece, the four area corners never turn, and edge cells turn only when layer 0 is a
			// corner.
			n=0;
			if(i!=0&&i!=6-1&&j!=1&&j!=5-1){
				if(m_aaaaDataRule[j][i-1][0][0]>=0
					|| m_aaaaDataRule[j][i+1][0][0]>=0
					|| m_aaaaDataRule[j-1][i][0][0]>=0
					|| m_aaaaDataRule[j+1][i][0][0]>=0){
					n=1;
				}
			}else if((i==0&&j==1)||(i==0&&j==4)||(i==5&&j==1)||(i==5&&j==4)){
				n=0;
			}else if((m_aaaaDataRule[j][i][0][0]+m_aaaaDataRule[j][i][0][1])%2!=0){
				n=1;
			}
				// The turn count becomes Rand(3)+1; only cells with a piece in the generated
				// solution are recorded as steps.
				if(n>0){
					n=m_cDataRule.Rand(3);
					n++;
				if(n>0){
					if(m_cDataRule.m_aaaaData[j][i][0][0]>=0){
						aaDataRule[cntDataRule][0]=i;
						aaDataRule[cntDataRule][1]=j;
						// Steps are kept only for pieces of the generated lines, counting turns
						// that change the picture. A cross never changes, a lone straight and a
						// double corner repeat every two turns (n%2), and a lone corner needs 4-n.
						// Zero-turn steps are dropped.
						if((m_aaaaDataRule[j][i][0][0]+m_aaaaDataRule[j][i][0][1])%2==0){
							if(m_aaaaDataRule[j][i][1][0]>=0){
								aaDataRule[cntDataRule][2]=0;
							}else{
								aaDataRule[cntDataRule][2]=n%2;
							}
						}else if(m_aaaaDataRule[j][i][1][0]>=0){
							aaDataRule[cntDataRule][2]=(n%2);
						}else{
							aaDataRule[cntDataRule][2]=(4-n);
						}
							if(aaDataRule[cntDataRule][2]>0){
							cntDataRule++;
							}
					}
					// Both layers turn by n in the player's direction; the replay adds the step's
					// count, so the total brings the piece back to its solved picture.
					for(k=0;k<2;k++){
						if(m_aaaaDataRule[j][i][k][0]>=0){
							m_aaaaDataRule[j][i][k][0]=m_aaaaDataRule[j][i][k][0]-n<0?
								m_aaaaDataRule[j][i][k][0]+4-n:m_aaaaDataRule[j][i][k][0]-n;
							m_aaaaDataRule[j][i][k][1]=m_aaaaDataRule[j][i][k][1]-n<0?
								m_aaaaDataRule[j][i][k][1]+4-n:m_aaaaDataRule[j][i][k][1]-n;
						}
					}
				}
				}
		}
		}
		}
		// Line numbers are cleared so the redraw below fades the starting lines in.
		for(j=1;j<6;j++){
			for(i=0;i<6;i++){
				for(k=0;k<2;k++){
					m_aaaaDataRule[j][i][k][2]=-1;
					}
				}
			}
		UpdateData(true,6,6,m_aaaaDataRule,m_aaaaPicPlumRule,m_aaaaEffPlumRule,true);
		
		// The demo starts in state -1 after a 2000 wait.
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);

	}

	/**
	 * Replays the demo on each paint once ctimePaintRule runs out. flagPaintRule holds the last
	 * played step index, plus 1000 while that step turns; 100 is a pause after the last step, 200
	 * undoes all steps, and then the state returns to -1. A step of count x runs for x*500 with
	 * angle x*90, so 3 turns take 1500.
	 */
	@Override
	void PaintRule(Point pt){
		int j,i,k,n,x,x0,k0s;
		Point ptShow=new Point(
				pt.x+m_ptPos.x+60,
				pt.y+m_ptPos.y);
		if(ctimePaintRule.Get()
			==ctimePaintRule.GetSetTime()){
			// Step finished: clear the turn flags, retrace with effects, drop the 1000 offset and
			// wait 500.
			if(flagPaintRule>=1000){
				for(j=1;j<5;j++){
				for(i=0;i<6;i++){
					for(k=0;k<2;k++){
						m_aaaaDataRule[j][i][k][4]=0;
					}
				}
				}
				UpdateData(true,6,6,m_aaaaDataRule,
							m_aaaaPicPlumRule,m_aaaaEffPlumRule,true);
				flagPaintRule=flagPaintRule%1000;
				ctimePaintRule.Set(0, 500);
			}else if(flagPaintRule<cntDataRule-1){
				//逐个演示旋转
				flagPaintRule++;
				i=aaDataRule[flagPaintRule][0];
				j=aaDataRule[flagPaintRule][1];
				x=aaDataRule[flagPaintRule][2];
				// Adding 1000 marks the step as running without losing its index.
				flagPaintRule+=1000;
				ctimePaintRule.Set(0, x*500);
				for(k=0;k<2;k++){
					if(m_aaaaDataRule[j][i][k][0]>=0){
						for(n=0;n<x;n++){
							m_aaaaDataRule[j][i][k][0]=m_aaaaDataRule[j][i][k][0]==0?3:m_aaaaDataRule[j][i][k][0]-1;
							m_aaaaDataRule[j][i][k][1]=m_aaaaDataRule[j][i][k][1]==0?3:m_aaaaDataRule[j][i][k][1]-1;
						}
						m_aaaaPicPlumRule[j][i][k].SetDelayEnable(true,x*500);
						m_aaaaDataRule[j][i][k][4]=1;
						if(m_aaaaDataRule[j][i][k][2]>=0){
							m_aaaaEffPlumRule[j][i][k][0].
								SetMove2(0, 0, x*500,m_aaaaPicPlumRule[j][i][k].m_bmpArea, 
										   0, 0,0,0,
										   255,0,0,x*90, 1, 1,1,1); 
							m_aaaaEffPlumRule[j][i][k][1].
								SetMove2(0, 0, x*500,m_aaBmpDataUse[0][m_aaaaDataRule[j][i][k][3]], 
										   0, 0,0,0,
										   0,255,0,x*90, 1, 1,1,1); 
						}else{
							m_aaaaEffPlumRule[j][i][k][0].
								SetMove2(0, 0, x*500,m_aaaaPicPlumRule[j][i][k].m_bmpArea, 
										   0, 0,0,0,
										   255,255,0,x*90, 1, 1,1,1); 
						}
						}
					}
				UpdateData(true,6,6,m_aaaaDataRule,
						m_aaaaPicPlumRule,m_aaaaEffPlumRule,true);
			}else if(flagPaintRule<100){
				for(j=1;j<5;j++){
				for(i=0;i<6;i++){
					for(k=0;k<2;k++){
						m_aaaaDataRule[j][i][k][4]=0;
					}
				}
				}
				// Pause of 1000 after the last step before undoing.
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1000);
			}else if(flagPaintRule<200){
				//全部转回初始状态
				flagPaintRule=200;
				// x0 tracks the largest count, so the wait covers the longest undo; the Set inside
				// the loop is overwritten by the one after it.
				x0=0;
				for(k0s=0;k0s<cntDataRule;k0s++){
				i=aaDataRule[k0s][0];
				j=aaDataRule[k0s][1];
				x=aaDataRule[k0s][2];
				ctimePaintRule.Set(0, x*500);
				if(x0<x){
					x0=x;
				}
				for(k=0;k<2;k++){
					if(m_aaaaDataRule[j][i][k][0]>=0){
						for(n=0;n<x;n++){
							// Undo turns the ends plus one modulo 4, the reverse of the step
							// turns, with a negative angle.
							m_aaaaDataRule[j][i][k][0]=m_aaaaDataRule[j][i][k][0]==3?0:m_aaaaDataRule[j][i][k][0]+1;
							m_aaaaDataRule[j][i][k][1]=m_aaaaDataRule[j][i][k][1]==3?0:m_aaaaDataRule[j][i][k][1]+1;
						}
						m_aaaaPicPlumRule[j][i][k].SetDelayEnable(true,x*500);
						m_aaaaDataRule[j][i][k][4]=1;
						if(m_aaaaDataRule[j][i][k][2]>=0){
							m_aaaaEffPlumRule[j][i][k][0].
								SetMove2(0, 0, x*500,m_aaaaPicPlumRule[j][i][k].m_bmpArea, 
										   0, 0,0,0,
										   255,0,0,-x*90, 1, 1,1,1); 
							m_aaaaEffPlumRule[j][i][k][1].
								SetMove2(0, 0, x*500,m_aaBmpDataUse[0][m_aaaaDataRule[j][i][k][3]], 
										   0, 0,0,0,
										   0,255,0,-x*90, 1, 1,1,1); 
						}else{
							m_aaaaEffPlumRule[j][i][k][0].
								SetMove2(0, 0, x*500,m_aaaaPicPlumRule[j][i][k].m_bmpArea, 
										   0, 0,0,0,
										   255,255,0,-x*90, 1, 1,1,1); 
							
						}
						}
					}
				}
				UpdateData(true,6,6,m_aaaaDataRule,
						m_aaaaPicPlumRule,m_aaaaEffPlumRule,true);
								
				ctimePaintRule.Set(0, x0*500);
			}else if(flagPaintRule<300){
				for(j=1;j<5;j++){
					for(i=0;i<6;i++){
						for(k=0;k<2;k++){
							m_aaaaDataRule[j][i][k][4]=0;
						}
					}
					}
				
				UpdateData(true,6,6,m_aaaaDataRule,
							m_aaaaPicPlumRule,m_aaaaEffPlumRule,true);
				
				// Back to -1, so after a 1000 wait the first step plays again.
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		// The rule board is drawn 60 pixels right of the given point plus m_ptPos.
		uiRule.OnPaint(ptShow);
	}
}
