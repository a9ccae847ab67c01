/*
 * Runs a pipe-routing puzzle on an 8-column, 11-row grid of 60-pixel cells, each with an upper and
 * a lower pipe slot, and an animated tutorial on a smaller board. CreateGameData turns a seeded,
 * generated solution into m_aaaaData, keeping only the entrance pipes and exit stubs and leaving
 * the other slots for the player, who drags out of a coloured pipe to lay pipes cell by cell in
 * OnMessage. After each change UpdateData calls CheckFinish, which retraces every flow from its
 * entrance into aCWater, then refreshes the highlights; all flows at an exit with no empty slot
 * moves the screen to state 10000. SaveData and LoadData keep undo history in a 100-slot ring of
 * board snapshots, read back by the undo button and when help closes. m_flagMain and m_flagNext
 * form a state machine advanced on each paint by Timer and UpdateFlag, and input is handled only
 * in state 100.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGU;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Directions in every cell record are 0 up, 1 left, 2 down, 3 right, so (f+2)%4 is the opposite
 * side; a slot value of -2 marks a slot that cannot hold a pipe and -1 an empty slot the player
 * must fill.
 */
public class CGameMain0018 extends CGameMainBase{
	/**
	 * Number of flows in the current puzzle, 1 to 4 in play; CreateRuleData also sets it to 2.
	 */
	int m_cntLine;
	/**
	 * Column count used to size m_cData and the UI arrays; the per-cell loops below iterate over 8
	 * columns directly.
	 */
	int MX=8;
	/**
	 * Row count: row 0 holds the entrances, row MY-1 the exits and the rows between are playable.
	 */
	int MY=11;
	/**** 底层数据定义 ****/
	CGameData0003 m_cData = new CGameData0003(MX,MY); // 游戏数据
	/** 0-1: 0上层,1下层; [0],[1]: 管道两端方向，0上,1左,2下,3右; [2]: 管道颜色; [3]: 水流连接序号 */
	int[][][][] m_aaaaData;
	/** UI数据定义 */
	CUiButton[][] m_aaBtnPlum = new CUiButton[MY][MX]; // 触控按钮
	/**
	 * Resource ids laid out as [colour row][shape]: row 0 is uncoloured, rows 1 to 4 hold flows 0
	 * to 3 (looked up as colour+1), row 5 is the highlight set; columns 0 to 5 are the shapes from
	 * GetPipeIndex, 6 an entrance and 7 an exit.
	 */
	int[][] m_aaIdxDataBmp; // 曲管索引
	/**
	 * Cell backgrounds, chosen per cell type in CreateGameData; effect slot 2 on them marks
	 * unfilled cells.
	 */
	CUiPic[][] m_aaPicBack = new CUiPic[MY][MX]; // 背景
	/**
	 * Pipe pictures per [row][col][layer]; an alpha of 128 marks pipes cut off by pulling a drag
	 * back, which ClearNoNeedPipes later deletes.
	 */
	CUiPic[][][] m_aaaPicPlum = new CUiPic[MY][MX][2]; // 梅花
	/**
	 * Indices 0 and 1 overlay the two layer pictures with highlights; 2 overlays the background.
	 */
	CUiEffect[][][] m_aaaEffSquare; // 方块特效
	Bitmap bmpSquare,bmpSquare2; // 方块图片
	/**
	 * Index 0 is for cells with no slot and tutorial borders, 2 for double-layer cells, 3 for all
	 * other cells.
	 */
	Bitmap[] abmpBack; // 背景标识
	/**
	 * Bitmaps decoded from m_aaIdxDataBmp, in the same [colour row][shape] layout.
	 */
	Bitmap[][] m_aaBmpDataUse;
	/**** 游戏数据定义 ****/
	CWater[] aCWater = new CWater[4]; // 记录四条水流
	/**
	 * Path of one flow as traced by CheckFinish: aptLink and alayerLink give the cell and layer of
	 * each step from the entrance onward, cntLink counts the steps and ptLast is the last cell
	 * reached, (-1,-1) after a reset.
	 */
	public class CWater {
		Point[] aptLink = new Point[163];
		int[] alayerLink = new int[163];
		int cntLink; // 记录连接点数量
		Point ptLast;
		public CWater() {
			ptLast = new Point();
			cntLink = 0;
			// Points are preallocated so CheckFinish reuses them through set() on every retrace.
			for(int i=0;i<aptLink.length;i++){
				aptLink[i] = new Point();
			}
		}
	}
	/** 存档数组*/
	int[][][][][] m_aaaaaSave = new int[100][MY][8][2][4]; // 存档需要的数据
	/**
	 * Absolute index of the newest snapshot; undo cannot move beyond it.
	 */
	int m_nSaveNext=0; // 下次存档
	/**
	 * Absolute index of the snapshot matching the board now; its ring slot is this value modulo
	 * 100, and it is -1 before the first save of a game.
	 */
	int m_nSaveUse=0; // 使用存档
	/**
	 * Absolute index of the oldest snapshot still held, kept within 99 of m_nSaveNext.
	 */
	int m_nSavePre=0; // 上次存档
	/** 全局变量 */
	int[] ar = new int[8]; // 随机顺序
	/**
	 * Set by CheckFinish when any playable row still has a slot at -1.
	 */
	boolean isNoUse = false; // 是否有未填满的格子
	int m_timePlayPre=-1; // 记录游戏时间
	/**
	 * Colour of the flow being dragged, or -1 with no drag; UpdateData highlights every pipe of
	 * this colour.
	 */
	int nWaterTouch=-1; // 拖动水的颜色
	/**
	 * Cell of the last press, used to spot a second press on the same cell.
	 */
	Point ptTouchDown=new Point(); // 拖动开始点
	/**
	 * Last cell accepted into the drag; pipe moves are measured from it.
	 */
	Point ptTouchPre=new Point(); // 上一个拖动点
	/**
	 * Layer chosen by a press; a second press on the same cell flips it between 0 and 1.
	 */
	int levelTouch=-1;
	/**
	 * Layer of the dragged flow in ptTouchPre.
	 */
	int levelTouchPre=-1;
	/**
	 * Layer of the dragged flow in the cell under the finger, or -1 when none matched.
	 */
	int levelTouchNow=-1;
	/**
	 * While 1, play input is ignored and OnPaint reloads the current snapshot once help closes.
	 */
	int flagHelp=0;// 是否正在帮助，0：不是，1：正在
	// 教学
	CGameData0003 m_cDataRule = new CGameData0003(6,6);
	/**
	 * Tutorial backgrounds are 8 columns wide: columns 0 and 7 are borders and column c+1 shows
	 * tutorial data column c.
	 */
	CUiPic[][] m_aaPicBackRule = new CUiPic[6][8]; // 背景
	// 0,1: 上层管道及高亮; 2,3: 下层管道及高亮
	CUiEffect[][][] m_aaaEffRule = new CUiEffect[6][6][4]; 
	// 注册初始信息 
	public CGameMain0018(){ 
		// Loads every bitmap once, then builds the widget tree: each cell gets a background, two
		// layer pictures and a hidden button at (60*col, 60+60*row), and every effect is added as
		// a child of its picture at offset 0,0 so it moves and shows with that picture.
		super(R.drawable.back004,btnHelp,btnPre);
		m_aaaaData = new int[MY][8][2][4];
		m_aaIdxDataBmp = new int[6][8];
		m_aaBmpDataUse = new Bitmap[6][8];
		m_aaaEffSquare = new CUiEffect[MY][8][3];
		bmpSquare = ImageHW.GetBmp(R.drawable.g003_904);
		bmpSquare2 = ImageHW.GetBmp(R.drawable.g003_904);
		abmpBack = new Bitmap[4];
		m_aaIdxDataBmp[0][0]=R.drawable.g003_007;
		m_aaIdxDataBmp[0][1]=R.drawable.g003_001;
		m_aaIdxDataBmp[0][2]=R.drawable.g003_003;
		m_aaIdxDataBmp[0][3]=R.drawable.g003_005;
		m_aaIdxDataBmp[0][4]=R.drawable.g003_004;
		m_aaIdxDataBmp[0][5]=R.drawable.g003_002;
		m_aaIdxDataBmp[0][6]=-1;
		m_aaIdxDataBmp[0][7]=R.drawable.g003_000;
		m_aaIdxDataBmp[1][0]=R.drawable.g003_407;
		m_aaIdxDataBmp[1][1]=R.drawable.g003_401;
		m_aaIdxDataBmp[1][2]=R.drawable.g003_403;
		m_aaIdxDataBmp[1][3]=R.drawable.g003_405;
		m_aaIdxDataBmp[1][4]=R.drawable.g003_404;
		m_aaIdxDataBmp[1][5]=R.drawable.g003_402;
		m_aaIdxDataBmp[1][6]=R.drawable.g003_406;
		m_aaIdxDataBmp[1][7]=R.drawable.g003_400;
		m_aaIdxDataBmp[2][0]=R.drawable.g003_607;
		m_aaIdxDataBmp[2][1]=R.drawable.g003_601;
		m_aaIdxDataBmp[2][2]=R.drawable.g003_603;
		m_aaIdxDataBmp[2][3]=R.drawable.g003_605;
		m_aaIdxDataBmp[2][4]=R.drawable.g003_604;
		m_aaIdxDataBmp[2][5]=R.drawable.g003_602;
		m_aaIdxDataBmp[2][6]=R.drawable.g003_606;
		m_aaIdxDataBmp[2][7]=R.drawable.g003_600;
		m_aaIdxDataBmp[3][0]=R.drawable.g003_307;
		m_aaIdxDataBmp[3][1]=R.drawable.g003_301;
		m_aaIdxDataBmp[3][2]=R.drawable.g003_303;
		m_aaIdxDataBmp[3][3]=R.drawable.g003_305;
		m_aaIdxDataBmp[3][4]=R.drawable.g003_304;
		m_aaIdxDataBmp[3][5]=R.drawable.g003_302;
		m_aaIdxDataBmp[3][6]=R.drawable.g003_306;
		m_aaIdxDataBmp[3][7]=R.drawable.g003_300;
		m_aaIdxDataBmp[4][0]=R.drawable.g003_107;
		m_aaIdxDataBmp[4][1]=R.drawable.g003_101;
		m_aaIdxDataBmp[4][2]=R.drawable.g003_103;
		m_aaIdxDataBmp[4][3]=R.drawable.g003_105;
		m_aaIdxDataBmp[4][4]=R.drawable.g003_104;
		m_aaIdxDataBmp[4][5]=R.drawable.g003_102;
		m_aaIdxDataBmp[4][6]=R.drawable.g003_106;
		m_aaIdxDataBmp[4][7]=R.drawable.g003_100;
		m_aaIdxDataBmp[5][0]=R.drawable.g003_917;
		m_aaIdxDataBmp[5][1]=R.drawable.g003_911;
		m_aaIdxDataBmp[5][2]=R.drawable.g003_913;
		m_aaIdxDataBmp[5][3]=R.drawable.g003_915;
		m_aaIdxDataBmp[5][4]=R.drawable.g003_914;
		m_aaIdxDataBmp[5][5]=R.drawable.g003_912;
		m_aaIdxDataBmp[5][6]=R.drawable.g003_916;
		m_aaIdxDataBmp[5][7]=R.drawable.g003_910;
		for(int i=0;i<6;i++){
			for(int j=0;j<8;j++){
				m_aaBmpDataUse[i][j] = ImageHW.GetBmp(m_aaIdxDataBmp[i][j]);
			}
		}
		abmpBack[0] = ImageHW.GetBmp(R.drawable.g003_902);
		abmpBack[1] = ImageHW.GetBmp(R.drawable.g003_900);
		abmpBack[2] = ImageHW.GetBmp(R.drawable.g003_903);
		abmpBack[3] = ImageHW.GetBmp(R.drawable.sys_60x60_white_5);
		for(int i=0;i<MY;i++){
			for(int j=0;j<8;j++){
				m_aaPicBack[i][j] = new CUiPic(-1);
				Add(m_aaPicBack[i][j], 0+j*60, 60+i*60);
				for(int k=0;k<2;k++){
					m_aaaPicPlum[i][j][k] = new CUiPic(-1);
					Add(m_aaaPicPlum[i][j][k], 0+j*60, 60+i*60);
				}
				// Hidden button whose focus tells OnMessage which cell a touch is over.
				m_aaBtnPlum[i][j] = new CUiButton(R.drawable.pb0,R.drawable.pb0,R.drawable.pb0,false,false);
				m_aaBtnPlum[i][j].m_isShow = false;
				Add(m_aaBtnPlum[i][j], 0+j*60, 60+i*60);
			}
		}
		for(int i=0;i<MY;i++){
			for(int j=0;j<8;j++){
				int k;
				for(k=0;k<2;k++){
					m_aaaEffSquare[i][j][k] = new CUiEffect();
					m_aaaPicPlum[i][j][k].Add(m_aaaEffSquare[i][j][k], 0, 0); 
					// Each effect starts with the same long flash on a placeholder bitmap;
					// UpdateData later swaps _aBmp[0] and toggles m_isShow.
					m_aaaEffSquare[i][j][k].SetFlash(1, 0, 900000000, m_aaBmpDataUse[5][7], 900000.0F, 0, 0, 0, 0, 0, 160, 0, 0, 1, 1, 1, 1);
				}
				k=2; // 背景层特效
				m_aaaEffSquare[i][j][k] = new CUiEffect();
				m_aaPicBack[i][j].Add(m_aaaEffSquare[i][j][k], 0, 0); 
				m_aaaEffSquare[i][j][k].SetFlash(1, 0, 900000000, m_aaBmpDataUse[5][7], 900000.0F, 0, 0, 0, 0, 0, 160, 0, 0, 1, 1, 1, 1);
			}
		}
		for(int i=0;i<4;i++){
			aCWater[i] = new CWater();
		}
		// 帮助管道
		for(int i=0;i<6;i++){
			for(int j=0;j<8;j++){
				m_aaPicBackRule[i][j] = new CUiPic(-1); // 背景
				uiRule.Add(m_aaPicBackRule[i][j], j*60+0,i*60+0);
				// Only columns 1 to 6 carry effects, stored at column index j-1 so they line up
				// with the 6-column tutorial data.
				if(j>0 && j<7){
					for(int k=0;k<4;k++){
						m_aaaEffRule[i][j-1][k] = new CUiEffect();
						m_aaPicBackRule[i][j].Add(m_aaaEffRule[i][j-1][k],0,0);
					}
				}
			}
		}
	}
	/** 开始新游戏，生成底层数据 */
	@Override
	void CreateGameData(){
		// The generator is seeded once from mode and level before the retry loop, so each retry
		// continues the same random sequence.
		super.CreateGameData();
		m_cData.SetRandSeed(CGV.modeSelect*10000000+CGV.levelSelect+1000);
		// Modes 0 to 3 give 1 to 4 flows; any higher mode draws 3 or 4.
		m_cntLine = CGV.modeSelect<4?CGV.modeSelect+1:m_cData.Rand(2)+3;
		// Regenerates until the layout has at least two double-layer cells per flow and, with more
		// than one flow, each flow index below m_cntLine has been marked with 100 by a crossing of
		// two different colours. Example: 3 flows need m>=6 and ar[0], ar[1] and ar[2] all at 100.
		while(true){
			CGV.SetArray(ar, 8, 0);
			CGV.RandArray(ar, 8, m_cData);
			// 不使用的水流置为-1
			for(int i=m_cntLine;i<4;i++){
				ar[i] = -1;
			}
			// Difficulty argument is level/30+4 capped at 10; level 95 gives 7 and level 200 gives
			// 10.
			m_cData.GetData((CGV.levelSelect/30+4)>10?10:(CGV.levelSelect/30+4), ar[0],ar[1],ar[2],ar[3]);
			int m=0;
			// Only interior cells count, skipping the outer rows and columns of the generated
			// grid.
			for(int i=1;i<m_cData.H-1;i++){
				for(int j=1;j<m_cData.W-1;j++){
					if(m_cData.m_aaaaData[i][j][0][0]>=0 && m_cData.m_aaaaData[i][j][1][0]>=0){
						m++;
						if(m_cData.m_aaaaData[i][j][0][2]!=m_cData.m_aaaaData[i][j][1][2]){
							ar[m_cData.m_aaaaData[i][j][0][2]]=100;
							ar[m_cData.m_aaaaData[i][j][1][2]]=100;
						}
					}
				}
			}
			if(m>=m_cntLine*2){
				if(m_cntLine>1){
					int j=0;
					for(;j<m_cntLine;j++){
						if(ar[j]<100){
							break;
						}
					}
					if(j<m_cntLine){
						continue; 
					}
				}
				break;
			}
		}
		// 转为题数据
		for(int i=0;i<m_cData.H;i++){
			for(int j=0;j<m_cData.W;j++){
				// Link indices are reset so CheckFinish starts from a clean trace.
				m_aaaaData[i][j][0][3] = -1;
				m_aaaaData[i][j][1][3] = -1;
				m_aaPicBack[i][j].m_bmpArea = abmpBack[3];
				if(m_cData.m_aaaaData[i][j][0][0]<0){ // 无管道
					m_aaaaData[i][j][0][0] = -2;
					m_aaaaData[i][j][0][1] = -2;
					m_aaaaData[i][j][0][2] = -2;
					m_aaaaData[i][j][1][0] = -2;
					m_aaaaData[i][j][1][1] = -2;
					m_aaaaData[i][j][1][2] = -2;
					m_aaPicBack[i][j].m_bmpArea = abmpBack[0];
					continue;
				}else{ // 有管道
					if(i==0 || i==m_cData.H-1){ // 入口或出口
						m_aaaaData[i][j][0][0] = i==0?m_cData.m_aaaaData[i][j][0][0]:0;
						m_aaaaData[i][j][0][1] = i==0?m_cData.m_aaaaData[i][j][0][1]:2;
						m_aaaaData[i][j][0][2] = i==0?m_cData.m_aaaaData[i][j][0][2]:-1;
						m_aaaaData[i][j][1][0] = -2;
						m_aaaaData[i][j][1][1] = -2;
						m_aaaaData[i][j][1][2] = -2;
						continue;
					}else{ // 非入口或出口
						if(m_cData.m_aaaaData[i][j][1][0]>=0){ // 双层管道
							for(int k=0;k<2;k++){
								m_aaaaData[i][j][k][0] = -1;
								m_aaaaData[i][j][k][1] = -1;
								m_aaaaData[i][j][k][2] = -1;
							}
							m_aaPicBack[i][j].m_bmpArea = abmpBack[2];
							continue;
						}else{ // 单层管道
							m_aaaaData[i][j][0][0] = -1;
							m_aaaaData[i][j][0][1] = -1;
							m_aaaaData[i][j][0][2] = -1;
							m_aaaaData[i][j][1][0] = -2;
							m_aaaaData[i][j][1][1] = -2;
							m_aaaaData[i][j][1][2] = -2;
							continue;
						}
					}
				}
			}
		}
		// 更新数据
		UpdateData();
		// Draws each slot from the converted board; slots with no direction get no bitmap.
		for(int i=0;i<MY;i++){
			for(int j=0;j<8;j++){
				for(int k=0;k<2;k++){
					m_aaaEffSquare[i][j][k].m_isShow = false;
					m_aaaPicPlum[i][j][k].m_alpha = 255;
					int d = GetPipeIndex(m_aaaaData,j,i,k);
					if(d<0){
						m_aaaPicPlum[i][j][k].m_bmpArea = null;
					}else{
						m_aaaPicPlum[i][j][k].m_bmpArea = m_aaBmpDataUse[m_aaaaData[i][j][k][2]+1][d];
					}
				}
			}
		}
		// Help allowance: all pieces of the first m_cntLine/2 flows, plus half of the next flow
		// plus one when the count is odd. Example: 3 flows with 10 and 7 pieces give 10 + 7/2 + 1
		// = 14.
		int n=0;
		int i;
		for(i=0;i<m_cntLine/2;i++){
			n+=m_cData.m_aCntLineData[i];
		}
		if(m_cntLine%2==1){
			n+=m_cData.m_aCntLineData[i]/2+1;
		}
		btnHelp.SetMaxHelp(n,0);
		// 本地变量初始化
		nWaterTouch=-1;
		ptTouchPre.set(-1,-1);
		ptTouchDown.set(-1,-1);
		// Undo history restarts: with m_nSaveUse at -1 the first SaveData writes slot 0 and
		// compares it with slot 99.
		m_nSaveNext=0;m_nSavePre=0;m_nSaveUse=-1;
		SaveData();
		flagHelp=0;
	}
	/** 检查是否通水 */
	public boolean CheckFinish(){
		// Drops the previous trace first: each flow's last cell has its link index reset when it
		// still equals that flow's final step, then every flow is emptied.
		int cntFinish = 0;
		for(int i=0;i<4;i++){
			if(aCWater[i].ptLast.x>=0){
				if(m_aaaaData[aCWater[i].ptLast.y][aCWater[i].ptLast.x][0][3]==aCWater[i].cntLink-1){
					m_aaaaData[aCWater[i].ptLast.y][aCWater[i].ptLast.x][0][3] = -1;
				}
				if(m_aaaaData[aCWater[i].ptLast.y][aCWater[i].ptLast.x][1][3]==aCWater[i].cntLink-1){
					m_aaaaData[aCWater[i].ptLast.y][aCWater[i].ptLast.x][1][3] = -1;
				}
			}
			aCWater[i].ptLast.set(-1,-1);
			aCWater[i].cntLink=0;
		}
		// Exit stubs lose their colour and are drawn in the colour of a pipe above whose exit side
		// points down, from either layer, or uncoloured otherwise; a flow that really reaches the
		// exit recolours it below.
		for(int i=0;i<8;i++){
			if(m_aaaaData[m_cData.H-1][i][0][0]>-2){
				m_aaaaData[m_cData.H-1][i][0][2] = -1;
				if(m_aaaaData[m_cData.H-2][i][0][1]==2){ // 根据上个管道出口方向，判断图片
					m_aaaPicPlum[m_cData.H-1][i][0].m_bmpArea = m_aaBmpDataUse[m_aaaaData[MY-2][i][0][2]+1][7];
				}else if(m_aaaaData[m_cData.H-2][i][1][1]==2){ // 根据上个管道出口方向，判断图片
					m_aaaPicPlum[m_cData.H-1][i][0].m_bmpArea = m_aaBmpDataUse[m_aaaaData[MY-2][i][1][2]+1][7];
				}else{
					m_aaaPicPlum[m_cData.H-1][i][0].m_bmpArea = m_aaBmpDataUse[0][7];
				}
			}
		}
		// Flows are walked from colour 3 down to 0; a colour with no entrance in row 0 is skipped.
		for(int d=3;d>=0;d--){ // 四条水流
			int x=0;
			int y=1; // 从0,1开始检测
			int i=0;
			for(;i<8;i++){
				if(m_aaaaData[0][i][0][2]==d){
					x = i;
					break;
				}
			}
			if(i>=8){
				continue;
			}
			// The cell below the entrance is logged as step 0 before the walk, and when it
			// continues the flow the first pass logs it again as step 1, so aptLink[0] and
			// aptLink[1] name the same cell.
			m_aaaaData[y][x][0][3] = aCWater[d].cntLink;
			aCWater[d].alayerLink[aCWater[d].cntLink]=0;
			aCWater[d].aptLink[aCWater[d].cntLink++].set(x,y);
			aCWater[d].ptLast.set(x,y);
			// f is the side through which the walk enters the current cell; 0 means it came from
			// above.
			int f = 0;
			while((m_aaaPicPlum[y][x][0].m_isShow) || 
					!m_aaaPicPlum[y][x][0].m_isDelayEnable || 
					m_aaaPicPlum[y][x][0].m_ctimeDelayEnable.Get()>=m_aaaPicPlum[y][x][0].m_ctimeDelayEnable.GetSetTime()){ // 找到水流
				i=-1;
				// The upper layer is tried first: a layer continues the flow when it has colour d
				// and one end on side f; its ends are swapped so [0] is the entry and [1] the
				// exit, which OnMessage relies on when it extends a path.
				if(m_aaaaData[y][x][0][2]==d && m_aaaaData[y][x][0][0]>=0 && (m_aaaaData[y][x][0][0]==f || m_aaaaData[y][x][0][1]==f)){
					if(m_aaaaData[y][x][0][1]==f){
						int t= m_aaaaData[y][x][0][0];
						m_aaaaData[y][x][0][0] = m_aaaaData[y][x][0][1];
						m_aaaaData[y][x][0][1] = t;
					}
					f = m_aaaaData[y][x][0][1];
					i=0;
				}else if(m_aaaaData[y][x][1][2]==d && m_aaaaData[y][x][1][0]>=0 && (m_aaaaData[y][x][1][0]==f || m_aaaaData[y][x][1][1]==f)){
					if(m_aaaaData[y][x][1][1]==f){
						int t= m_aaaaData[y][x][1][0];
						m_aaaaData[y][x][1][0] = m_aaaaData[y][x][1][1];
						m_aaaaData[y][x][1][1] = t;
					}
					f = m_aaaaData[y][x][1][1];
					i=1;
				}
				// No layer connects through side f, so the flow ends here.
				if(i<0){
					break;
				}
				m_aaaaData[y][x][i][3] = aCWater[d].cntLink;
				aCWater[d].alayerLink[aCWater[d].cntLink]=i;
				aCWater[d].aptLink[aCWater[d].cntLink++].set(x,y);
				aCWater[d].ptLast.set(x,y);
				// 到达出口
				if(y==MY-2 && m_aaaaData[y][x][i][1]==2 && m_aaaaData[MY-1][x][0][0]==0){
					m_aaaaData[MY-1][x][0][2] = d;
					m_aaaPicPlum[MY-1][x][0].m_bmpArea = m_aaBmpDataUse[d+1][7];
					cntFinish++;
					break;
				}
				// 移动到下一个
				switch(f){
				case 0:
					y--;
					f=2;
					break;
				case 1:
					x--;
					f=3;
					break;
				case 2:
					y++;
					f=0;
					break;
				case 3:
				default:
					x++;
					f=1;
					break;
				}
				// Stops on leaving the grid; y<1 keeps the walk out of the entrance row.
				if(x<0 || y<1 || x>=8 || y>MY-1 || y>MY-1){
					break;
				}
			}
		}
		// Only slots at -1 in the playable rows count as unfilled; slots at -2 never do.
		isNoUse = false;
		for(int i=1;i<MY-1;i++){
			for(int j=0;j<8;j++){
				if((m_aaaaData[i][j][0][0]!=-2 && m_aaaaData[i][j][0][0]<0) ||
						(m_aaaaData[i][j][1][0]!=-2 && m_aaaaData[i][j][1][0]<0)){
					isNoUse=true;
					i=MY;
					break;
				}
			}
		}
		return cntFinish==m_cntLine;
	}
	/** 根据转向和数据内容，得到曲管索引 */
	public int GetPipeIndex(int[][][][] aaaaData,int i,int j,int k){
		// Arguments are column i and row j, the reverse of the array order. Returns -1 for an
		// empty slot, 6 anywhere in row 0, 7 anywhere in row MY-1, else a shape from the unordered
		// pair of ends, so swapping [0] and [1] never changes it: left-right 0, up-down 1,
		// left-down 2, up-right 3, down-right 4, up-left 5. Equal ends give -1.
		int d;
		if(aaaaData[j][i][k][0]<0){
			d=-1;
		}else{
			if(j==0){
				d=6;
			}else if(j==MY-1){
				d=7;
			}else{
				switch(aaaaData[j][i][k][0]){
				case 0:
					switch(aaaaData[j][i][k][1]){
					case 1:d=5;break;
					case 2:d=1;break;
					case 3:d=3;break;
					default:
						d=-1;
						break;
					}
					break;
				case 1:
					switch(aaaaData[j][i][k][1]){
					case 0:d=5;break;
					case 2:d=2;break;
					case 3:d=0;break;
					default:
						d=-1;
						break;
					}
					break;
				case 2:
					switch(aaaaData[j][i][k][1]){
					case 0:d=1;break;
					case 1:d=2;break;
					case 3:d=4;break;
					default:
						d=-1;
						break;
					}
					break;
				case 3:
					switch(aaaaData[j][i][k][1]){
					case 0:d=3;break;
					case 1:d=0;break;
					case 2:d=4;break;
					default:
						d=-1;
						break;
					}
					break;
				default:
					d=-1;
					break;
				}
			}
		}
		return d;
	}
	/** 更新数据 */
	public void UpdateData(){
		// Does nothing once the state reaches 10000. Otherwise it retraces flows with CheckFinish,
		// hides every effect and then shows only the ones the new board calls for.
		if(m_flagMain<10000){
			boolean isFinish = CheckFinish();
			for(int i=0;i<MY;i++){
				for(int j=0;j<8;j++){
					for(int k=0;k<3;k++){
						m_aaaEffSquare[i][j][k].m_isShow = false;
					}
				}
			}
			// All flows connected and no empty slot: this screen moves to state 10000 and
			// CGameMain.m_flagNext is set to 9999.
			if(isFinish && !isNoUse){
				// 设置过程动画等显示
				m_flagNext = 10000;
				CGameMain.m_flagNext=9999;
			}else if(isNoUse && isFinish){
				for(int i=1;i<MY;i++){
					for(int j=0;j<8;j++){
						if(m_aaaaData[i][j][0][0]!=-2){
							if(m_aaaaData[i][j][1][0]!=-2 && 
									(m_aaaaData[i][j][0][0]<0 || m_aaaaData[i][j][1][0]<0)){ // 双层格子未填满
								m_aaaEffSquare[i][j][2]._aBmp[0] = bmpSquare2;
								m_aaaEffSquare[i][j][2].m_isShow = true;
							}else if(m_aaaaData[i][j][1][0]==-2 && (m_aaaaData[i][j][0][0]<0)){ // 单层格子未填满
								m_aaaEffSquare[i][j][2]._aBmp[0] = bmpSquare;
								m_aaaEffSquare[i][j][2].m_isShow = true;
							}
						}
					}
				}
			}
			// While a flow is dragged, every pipe of its colour gets the matching highlight shape
			// from row 5.
			if(nWaterTouch>=0){
				for(int i=0;i<MY;i++){
					for(int j=0;j<8;j++){
						for(int k=0;k<2;k++){
							if(nWaterTouch==m_aaaaData[i][j][k][2]){
								int d = GetPipeIndex(m_aaaaData,j,i,k);
								if(d!=-1){
									m_aaaEffSquare[i][j][k]._aBmp[0] = m_aaBmpDataUse[5][d];
									m_aaaEffSquare[i][j][k].m_isShow = true;
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Applies a pending state change and restarts the state timer; states 1, 100 and 10000 set a
	 * duration of 100, others reuse the previous m_timeFlag.
	 */
	public void UpdateFlag(){
		if(m_flagMain != m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain){
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 100;
				break;
			case 10000:
				m_timeFlag = 100;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Advances timed states once the timer has run out and no change is pending: 1 goes to 100 and
	 * 10000 to 10001.
	 */
	public void Timer(){
		if(m_flagMain == m_flagNext){
			if(m_ctimeFlag.Get()==m_ctimeFlag.GetSetTime()){
				switch(m_flagMain){ // 跳转
				case 1:
					m_flagNext=100;
					break;
				case 10000:
					m_flagNext = 10001;
					break;
				}
			}
		}
	}
	/**
	 * Help ending is detected here, and reloading m_nSaveUse removes the solution pieces help
	 * laid. Timer runs before UpdateFlag so a change it requests takes effect in the same frame.
	 */
	@Override
	public void OnPaint(Point pt){
		if(flagHelp==1 && !btnHelp.isShowHelp){ // 使用帮助结束
			flagHelp=0;
			LoadData(m_nSaveUse);
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	/**
	 * Deletes every pipe whose picture is not fully opaque, which are the ones OnMessage dimmed to
	 * 128; slots at -2 are skipped. Returns true if any slot was cleared.
	 */
	public boolean ClearNoNeedPipes(){
		boolean r = false;
		for(int i=0;i<MY;i++){
			for(int j=0;j<8;j++){
				for(int k=0;k<2;k++){
					if(m_aaaaData[i][j][k][0]>=-1 && m_aaaPicPlum[i][j][k].m_alpha!=255){
						m_aaaaData[i][j][k][0]=-1;
						m_aaaaData[i][j][k][1]=-1;
						m_aaaaData[i][j][k][2]=-1;
						m_aaaaData[i][j][k][3]=-1;
						m_aaaPicPlum[i][j][k].m_alpha=255;
						m_aaaPicPlum[i][j][k].m_bmpArea=null;
						r=true;
					}
				}
			}
		}
		return r;
	}
	/** 系统信息处理函数 */
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2){
		// Messages 2 and 1 are treated as a press and a drag over cells and -1 as the end of a
		// drag; the cell comes from which hidden button holds focus.
		if(m_flagMain==100){
			super.OnMessage(pt,message,p1,p2);
			boolean isNeedUpdateData = false;
			Point ptTouchNow = new Point(-1,-1);
			// On the first message after help opens, an active drag is committed and saved, then
			// every placed pipe in the playable rows loses its directions and the first m_nowHelp
			// solution pieces are laid in flow order; flagHelp then blocks play until OnPaint
			// reloads the snapshot.
			if(flagHelp==0 && btnHelp.isShowHelp){ // 使用帮助
				if(nWaterTouch>=0){
					ClearNoNeedPipes();
					SaveData();
					nWaterTouch=-1;
					ptTouchPre.set(-1, -1);
				}
				flagHelp=1;
				// 帮助，消除现有的管道
				int n = 0;
				int m=0;
				int d=0;
				for(int i=1;i<MY-1;i++){
					for(int j=0;j<8;j++){
						for(int k=0;k<2;k++){
							if(m_aaaaData[i][j][k][0]>=0){
								m_aaaaData[i][j][k][0]=-1;
								m_aaaaData[i][j][k][1]=-1;
								m_aaaPicPlum[i][j][k].m_bmpArea=null;
							}
						}
					}
				}
				// m indexes a piece inside flow d and wraps to the next flow after
				// m_aCntLineData[d] pieces. Example: flows of 4 and 6 pieces with m_nowHelp 6 show
				// all of flow 0 and two pieces of flow 1.
				for(;n<btnHelp.m_nowHelp;n++){
					int i=m_cData.m_aaaLineData[d][m][0];
					int j=m_cData.m_aaaLineData[d][m][1];
					int k=m_cData.m_aaaLineData[d][m][2];
					m_aaaaData[j][i][k][0]=m_cData.m_aaaaData[j][i][k][0];
					m_aaaaData[j][i][k][1]=m_cData.m_aaaaData[j][i][k][1]; 
					m_aaaaData[j][i][k][2]=d; 
					m_aaaPicPlum[j][i][k].m_alpha=255;
					int f = GetPipeIndex(m_aaaaData,i,j,k);
					if(f>=0){
						m_aaaPicPlum[j][i][k].m_bmpArea = m_aaBmpDataUse[m_aaaaData[j][i][k][2]+1][f];
					}
					m++;
					if(m>=m_cData.m_aCntLineData[d]){ // 下一条水流
						d++;
						m=0;
					}
				}
				UpdateData();
				return;
			}
			if(flagHelp!=1){
				// Ending a drag deletes pipes cut off by pulling back, records a snapshot and
				// clears the selection.
				if(message == -1 && nWaterTouch>=0){
					ClearNoNeedPipes();
					SaveData();
					nWaterTouch=-1;
					ptTouchPre.set(-1, -1);
					UpdateData();
				}
				if(m_flagMain==100 && (message==2 || message==1)){
					levelTouchNow=-1;
					boolean isDownSamePos = false;
					// Finds the focused cell, skipping cells with no slot; a press also records
					// the cell and flips levelTouch when it repeats the last press position.
					for(int i=0;i<MY;i++){
						for(int j=0;j<8;j++){
							if(m_uiFocus==m_aaBtnPlum[i][j] && m_aaaaData[i][j][0][0]!=-2){
								if(message==2){
									levelTouchPre=-1;
									levelTouchNow=-1;
									if(j == ptTouchDown.x && i == ptTouchDown.y){
										isDownSamePos = true;
										levelTouch = (levelTouch+1)%2;
									}
									ptTouchDown.set(j, i);
								}
								// 记录拖动位置
								ptTouchNow.set(j,i);
								i=MY; // 找到，退出
								break;
							}
						}
					}
					// 检测是否滑动到不同的点
					if((ptTouchPre.x!=ptTouchNow.x || ptTouchPre.y!=ptTouchNow.y) && ptTouchNow.x!=-1){
						// 确定手指按下的管道
						if(message==2 && nWaterTouch==-1){
							// A press with nothing selected picks the flow: one filled layer gives
							// its colour; two layers of one colour pick the layer with the higher
							// link index, the later step; two colours pick the lower layer unless
							// the same cell was pressed again, when the flipped levelTouch
							// decides.
							if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]>=0 && m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]<0){
								// 只有上层有管道
								nWaterTouch = m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2];
								levelTouch = 0;
								isNeedUpdateData = true;
							}else if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]>=0 && m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]<0){
								// 只有下层有管道
								nWaterTouch = m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2];
								levelTouch = 1;
								isNeedUpdateData = true;
							}else if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]>=0 && m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]>=0){
								// 两层都有管道，重复确定情况
								if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]==m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]){
									levelTouch = m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3]>m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3]?0:1;
								}else if(!isDownSamePos) // 两次按下不在同一个点，优先下管道
									levelTouch = 1;
								nWaterTouch = m_aaaaData[ptTouchNow.y][ptTouchNow.x][levelTouch][2];
								isNeedUpdateData=true;
							}
							levelTouchNow = levelTouch;
							// Resetting every highlight's start time keeps the new highlights
							// flashing in step.
							if(isNeedUpdateData){
								for(int i=0;i<MY;i++){
									for(int j=0;j<8;j++){
										for(int k=0;k<2;k++){
											m_aaaEffSquare[i][j][k].m_timeStart = CGU._timeNow;
										}
									}
								}
							}
						}else{
							// 选中管道信息
							if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]>=0 && m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]<0){
								// Outside a fresh press only the layer under the finger is worked
								// out, by the same rules, and becomes levelTouchPre for the next
								// move.
								levelTouchNow = 0;
							}else if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]>=0 && m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]<0){
								levelTouchNow = 1;
							}else if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]>=0 && m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]>=0){
								if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]==m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]){
									levelTouchNow = m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3]>m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3]?0:1;
								}else if(!isDownSamePos){
									levelTouchNow = 1;
								}else{
									levelTouchNow = levelTouch;
								}
							}
						}
						if(nWaterTouch>=0){
							boolean isMackPipe = false;
							// 1移动拖动参考点
							if(ptTouchPre.x>=0){
								// 记录到拖入点
								Point ptCheck = new Point(ptTouchPre.x,ptTouchPre.y);
								// 可移动或重新插入管道
								if(message==1){
									// 2判断是否可以转移管道：
									// 1原点可以转移，即原点为本颜色，且原来有管道留下了
									// 2目标点空白，或者为本颜色，且有管道留下
									if(levelTouchPre>-1 && m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][2]==nWaterTouch && Math.abs(ptCheck.x-ptTouchNow.x)+Math.abs(ptCheck.y-ptTouchNow.y)==1){
										// f is the side of the previous cell facing the target and
										// f2 the target's side facing back. Example: dragging from
										// column 3 to column 4 in one row gives f=3 and f2=1.
										int f;
										if(ptTouchNow.x < ptCheck.x){ // 从R到C
											f=1;
										}else if(ptTouchNow.x > ptCheck.x){ // 从L到C
											f=3;
										}else if(ptTouchNow.y<ptCheck.y){ // 从D到C
											f=0;
										}else{ // 从U到C
											f=2;
										}
										int f2 = (f+2)%4;
										// Stepping into the exit row only turns the previous
										// pipe's exit downward, if the other layer there does not
										// already use the bottom side; nothing is placed in the
										// exit cell.
										if(ptTouchNow.y==MY-1 && f==2 && 
												m_aaaaData[ptCheck.y][ptCheck.x][(levelTouchPre+1)%2][0]!=2 && 
												m_aaaaData[ptCheck.y][ptCheck.x][(levelTouchPre+1)%2][1]!=2){
											m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][1] = f;
											int d = GetPipeIndex(m_aaaaData,ptCheck.x,ptCheck.y,levelTouchPre);
											m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea = m_aaBmpDataUse[nWaterTouch+1][d];
											isNeedUpdateData = true;
											isMackPipe=true;
										}else if(f==m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][0] || 
												f==m_aaaaData[ptCheck.y][ptCheck.x][(levelTouchPre+1)%2][0] || 
												f==m_aaaaData[ptCheck.y][ptCheck.x][(levelTouchPre+1)%2][1]){
										}
										else if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0] == -1 && 
												f2!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0] &&
												f2!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]){
											// Reached only when side f is free in the previous
											// cell, used neither by its own entry nor by its other
											// layer. The upper slot of the target is filled if
											// empty and its lower layer does not use f2; the
											// previous pipe's exit is turned toward the target.
											m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][1] = f;
											int d = GetPipeIndex(m_aaaaData,ptCheck.x,ptCheck.y,levelTouchPre);
											if(d<0){
												m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea = null;
											}else{
												m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea = m_aaBmpDataUse[m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][2]+1][d];
												m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_alpha = 255;
											}
											m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0] = f2;
											// The new pipe's exit is provisional, as the next step
											// rewrites it through the previous-cell branch:
											// straight on first, then (f2+1)%4, then (f2+3)%4,
											// skipping sides the lower layer uses. Example:
											// entering from the left (1) exits right (3), or down
											// (2) if the lower layer holds side 3.
											if((f2+2)%4!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0] && 
													(f2+2)%4!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]){
												m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]=(f2+2)%4;
											}else if((f2+1)%4!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0] && 
													(f2+1)%4!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]){
												m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]=(f2+1)%4;
											}else{
												m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]=(f2+3)%4;
											}
											m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]=nWaterTouch;
											levelTouch = 0;
											levelTouchNow=levelTouch;
											d = GetPipeIndex(m_aaaaData,ptTouchNow.x,ptTouchNow.y,levelTouch);
											if(d<0){
												m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_bmpArea = null;
											}else{
												m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_bmpArea = m_aaBmpDataUse[m_aaaaData[ptTouchNow.y][ptTouchNow.x][levelTouch][2]+1][d];
												m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_alpha = 255;
											}
											isNeedUpdateData = true;
											isMackPipe=true;
										}else if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0] == -1 && 
												f2!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0] &&
												f2!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]){
											// Same placement into the lower slot when the upper
											// one is taken or conflicts; levelTouch follows to 1.
											m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][1] = f;
											int d = GetPipeIndex(m_aaaaData,ptCheck.x,ptCheck.y,levelTouchPre);
											if(d<0){
												m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea = null;
											}else{
												m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea = m_aaBmpDataUse[m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][2]+1][d];
												m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_alpha = 255;
											}
											m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0] = f2;
											if((f2+2)%4!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0] && 
													(f2+2)%4!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]){
												m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]=(f2+2)%4;
											}else if((f2+1)%4!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0] && 
													(f2+1)%4!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]){
												m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]=(f2+1)%4;
											}else{
												m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]=(f2+3)%4;
											}
											m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]=nWaterTouch;
											levelTouch = 1;
											levelTouchNow=levelTouch;
											d = GetPipeIndex(m_aaaaData,ptTouchNow.x,ptTouchNow.y,levelTouch);
											if(d<0){
												m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_bmpArea = null;
											}else{
												m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_bmpArea = m_aaBmpDataUse[m_aaaaData[ptTouchNow.y][ptTouchNow.x][levelTouch][2]+1][d];
												m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_alpha = 255;
											}
											isNeedUpdateData = true;
											isMackPipe=true;
										}
									}
								}
							}
							// 更新数据
							if(isMackPipe){ // 放入新管道，清除其他无用管道
								// The dimmed tail is deleted only once a new piece is laid, so
								// pulling back and then forward along the old path can restore it.
								ClearNoNeedPipes();
								UpdateData();
							}else if(isNeedUpdateData){ // 新增新管道
								UpdateData();
							}
							int n;
							// 2恢复指定管道
							// 回收节点
							if(!isMackPipe && ptTouchNow.y<MY-1 && 
									(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]==nWaterTouch || m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]==nWaterTouch)){
								// 首先确定唯一水点
								if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]==nWaterTouch && m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]!=nWaterTouch){
									n = m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3];
								}else if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]==nWaterTouch && m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]!=nWaterTouch){
									n = m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3];
								}else{
									if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3]>m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3]){
										n = m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3];
									}else{
										n = m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3];
									}
								}
								// n is the step index of the touched slot, the higher one when
								// both layers have this colour, and never below 1. All steps are
								// made opaque, then those after n are dimmed to 128 for deletion.
								// Example: with 9 steps and n=4, steps 5 to 8 are dimmed.
								if(n<1){
									n=1;
								}
								for(int i=0;i<aCWater[nWaterTouch].cntLink;i++){
									m_aaaPicPlum[aCWater[nWaterTouch].aptLink[i].y][aCWater[nWaterTouch].aptLink[i].x][aCWater[nWaterTouch].alayerLink[i]].m_alpha=255;
								}
								if(aCWater[nWaterTouch].cntLink-1>n){
									for(int i=aCWater[nWaterTouch].cntLink-1;i>n;i--){
										m_aaaPicPlum[aCWater[nWaterTouch].aptLink[i].y][aCWater[nWaterTouch].aptLink[i].x][aCWater[nWaterTouch].alayerLink[i]].m_alpha=128;
									}
									UpdateData();
								}
							}
						}
						// The anchor only moves onto the exit row or onto cells holding the
						// dragged colour, so passing over a rejected cell keeps the next move
						// measured from the last accepted one.
						if(nWaterTouch>=0 && (ptTouchNow.y==MY-1 || 
								m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]==nWaterTouch || 
								m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]==nWaterTouch)){
							ptTouchPre.x= ptTouchNow.x;
							ptTouchPre.y= ptTouchNow.y;
						}
						if(levelTouchNow>-1)
							levelTouchPre = levelTouchNow;
					}
				}
				// 撤销
				if(CGV.IsMouseUp(btnPre)){
					// Undo steps back one snapshot; LoadData clamps at the oldest one held.
					LoadData(m_nSaveUse-1);
				}
			}
		}
	}
	/** 保存数据 */
	public void SaveData(){
		// Writes the board into the slot after m_nSaveUse and compares it with the slot at
		// m_nSaveUse; the history only advances when something differs, so saving an unchanged
		// board adds no undo step.
		int flag = 2;
		int n = (m_nSaveUse+1)%100;
		int nPre = (n+99)%100;
		boolean isSave = false;
		for(int i=0;i<MY;i++){
			for(int j=0;j<8;j++){
				for(int k=0;k<2;k++){
					for(int m=0;m<4;m++){ 
						if(!isSave && (m_aaaaaSave[nPre][i][j][k][m]!=m_aaaaData[i][j][k][m])){ // 比较旧的信息是否相同
							isSave = true;
						}
						m_aaaaaSave[n][i][j][k][m]=m_aaaaData[i][j][k][m]; // 保存新的信息
					}
				}
			}
		}
		if(isSave){ // 数据有变化时，移动进度
			m_nSaveUse++;
			// Setting the newest index to the new position makes snapshots after it unreachable,
			// since LoadData clamps to m_nSaveNext.
			m_nSaveNext = m_nSaveUse;
			// The undo button gets flag 0 while an older snapshot exists and 2 at the oldest.
			btnPre.SetFlag(m_nSaveNext!=m_nSavePre?0:flag);
			// With 100 ring slots the oldest reachable index trails the newest by at most 99.
			// Example: at m_nSaveNext 150 the oldest becomes 51.
			if(m_nSavePre<m_nSaveNext-99){
				m_nSavePre=m_nSaveNext-99;
			}
		}
	}
	/** 读取数据 */
	public void LoadData(int idx){
		// Clamps idx into the held range [m_nSavePre, m_nSaveNext] before reading slot idx%100,
		// then redraws every slot at full opacity.
		int flag = 2;
		if(idx < m_nSavePre){
			idx = m_nSavePre;
		}else if(idx>m_nSaveNext){
			idx = m_nSaveNext;
		}
		int n = idx%100;
		for(int i=0;i<MY;i++){
			for(int j=0;j<8;j++){
				for(int k=0;k<2;k++){
					for(int m=0;m<4;m++){ 
						m_aaaaData[i][j][k][m]=m_aaaaaSave[n][i][j][k][m]; // 读取存档的信息
					}
					m_aaaPicPlum[i][j][k].m_alpha=255;
					int d = GetPipeIndex(m_aaaaData,j,i,k);
					if(d<0){
						m_aaaPicPlum[i][j][k].m_bmpArea = null;
					}else{
						m_aaaPicPlum[i][j][k].m_bmpArea = m_aaBmpDataUse[m_aaaaData[i][j][k][2]+1][d];
					}
				}
			}
		}
		m_nSaveUse = idx;
		btnPre.SetFlag(idx!=m_nSavePre?0:flag);
		nWaterTouch=-1;
		// Dropping m_flagMain to 0 with m_flagNext at 100 makes the next UpdateFlag re-enter play
		// and restart its timer, and keeps UpdateData below its 10000 cutoff.
		m_flagMain=0;m_flagNext=100;
		UpdateData();
	}
	
	
	/**************** 教学信息 ****************/
	/** 教程 */
	int cntPaintRule;
	/**
	 * Builds the tutorial from a fixed seed with two flows, passing -1 for the last two flows as
	 * CreateGameData does for unused ones; it also overwrites m_cntLine. Columns 0 and 7 are
	 * borders; in columns 1 to 6 effects are hidden, and single-layer cells in row 0 show their
	 * entrance and in row W-1 an uncoloured exit.
	 */
	@Override
	void CreateRuleData(){
		super.CreateRuleData();
		m_cDataRule.SetRandSeed(4282112);
		m_cntLine = 2;
		m_cDataRule.GetData(5,1,4,-1,-1);
		for(int i=0;i<m_cDataRule.H;i++){
			for(int j=0;j<8;j++){
				if(j>0 && j<7){
					for(int k=0;k<4;k++){
						m_aaaEffRule[i][j-1][k].m_isShow=false;
					}
					if(m_cDataRule.m_aaaaData[i][j-1][0][0]<0){
						m_aaPicBackRule[i][j].m_bmpArea = abmpBack[0];
						continue;
					}
					if(m_cDataRule.m_aaaaData[i][j-1][1][0]>=0){
						m_aaPicBackRule[i][j].m_bmpArea = abmpBack[2];
						continue;
					}
					m_aaPicBackRule[i][j].m_bmpArea = abmpBack[3];
					if(i==0){
						m_aaaEffRule[i][j-1][0].SetMove1(1, 0, 900000000, m_aaBmpDataUse[m_cDataRule.m_aaaaData[i][j-1][0][2]+1][6], 0, 0, 0, 0);
						continue;
					}
					if(i==m_cDataRule.W-1){
						m_aaaEffRule[i][j-1][0].SetMove1(1, 0, 900000000, m_aaBmpDataUse[0][7], 0, 0, 0, 0);
						continue;
					}
				}else{
					m_aaPicBackRule[i][j].m_bmpArea = abmpBack[0];
				}
			}
		}
		// Each flow animates as entrance, one step per piece and exit, so the script has cnt0+2
		// plus cnt1+2 steps and cntPaintRule-1 is the final exit's step.
		cntPaintRule = m_cDataRule.m_aCntLineData[0]+m_cDataRule.m_aCntLineData[1]+4;
		// Starting at -1 makes the first increment land on step 0.
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	/**
	 * Runs the tutorial as a timed script keyed by flagPaintRule, acting each time ctimePaintRule
	 * expires: steps below cntPaintRule reveal flow 0 then flow 1, 100 holds, 200 fades everything
	 * out, and the value then returns to -1 to loop.
	 */
	@Override
	void PaintRule(Point pt){
		Point ptShow = new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){ // 时钟到点
			// After an exit step the flag carries +2000; removing it recovers the step, and the
			// flow just finished has its entrance, exit and piece highlights faded out while its
			// coloured exit stays.
			if(flagPaintRule>=2000){
				flagPaintRule%=2000;
				int d;
				if(flagPaintRule < m_cDataRule.m_aCntLineData[0]+2){
					d = 0;
				}else{
					d = 1;
				}
				for(int i=0;i<m_cDataRule.W;i++){
					if(m_cDataRule.m_aaaaData[0][i][0][2]!=d){
						continue;
					}
					m_aaaEffRule[0][i][1].SetMove2(1, 0, 500, m_aaBmpDataUse[5][6], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
				}
				for(int i=0;i<m_cDataRule.W;i++){
					if(m_cDataRule.m_aaaaData[m_cDataRule.H-1][i][0][2]!=d){
						continue;
					}
					m_aaaEffRule[m_cDataRule.H-1][i][0].SetMove2(1, 0, 900000000, m_aaBmpDataUse[d+1][7], 0, 0, 0, 0, 255, 255, 0, 0, 1, 1, 1, 1);
					m_aaaEffRule[m_cDataRule.H-1][i][1].SetMove2(1, 0, 500, m_aaBmpDataUse[5][7], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
					m_aaaEffRule[m_cDataRule.H-1][i][2].m_isShow=false;
				}
				int m = m_cDataRule.m_aCntLineData[d];
				for(int i=0;i<m;i++){
					int n = m_cDataRule.m_aaaLineData[d][i][0];
					int j = m_cDataRule.m_aaaLineData[d][i][1];
					int k = m_cDataRule.m_aaaLineData[d][i][2];
					int b = GetPipeIndex(m_cDataRule.m_aaaaData,n,j,k);
					m_aaaEffRule[j][n][k*2+1].SetMove2(1, 0, 500, m_aaBmpDataUse[5][b], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
				}
				ctimePaintRule.Set(0, 500);
			}
			else if(flagPaintRule>=1000){
				// Values from 1000 to 1999 only keep polling every 100.
				ctimePaintRule.Set(0, 100);
			}else if(flagPaintRule<cntPaintRule-1){
				int d,n;
				flagPaintRule++;
				// Steps 0 to cnt0+1 belong to flow 0 and the rest to flow 1; n is the step within
				// the flow, 0 for the entrance and cnt+1 for the exit. Example: cnt0=5 makes step
				// 6 flow 0's exit and step 7 flow 1's entrance.
				if(flagPaintRule < m_cDataRule.m_aCntLineData[0]+2){
					n = flagPaintRule;
					d = 0;
				}else{
					n = flagPaintRule - (m_cDataRule.m_aCntLineData[0]+2);
					d = 1;
				}
				if(n==0){
					for(int i=0;i<m_cDataRule.W;i++){
						if(m_cDataRule.m_aaaaData[0][i][0][2]!=d){
							continue;
						}
						m_aaaEffRule[0][i][1].SetMove2(1, 0, 500, m_aaBmpDataUse[5][6], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
					}
				}else if(n==m_cDataRule.m_aCntLineData[d]+1){
					for(int i=0;i<m_cDataRule.W;i++){
						if(m_cDataRule.m_aaaaData[m_cDataRule.H-1][i][0][2]!=d){
							continue;
						}
						m_aaaEffRule[m_cDataRule.H-1][i][0].SetMove2(1, 0, 500, m_aaBmpDataUse[0][7], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
						m_aaaEffRule[m_cDataRule.H-1][i][1].SetMove2(1, 0, 500, m_aaBmpDataUse[d+1][7], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
						m_aaaEffRule[m_cDataRule.H-1][i][2].SetMove2(1, 0, 500, m_aaBmpDataUse[5][7], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
					}
					// Adding 2000 sends the next tick into the highlight fade-out branch.
					flagPaintRule+=2000;
				}else{
					// Pieces are counted from 1 in the steps, so n-1 indexes m_aaaLineData.
					n--;
					int i = m_cDataRule.m_aaaLineData[d][n][0];
					int j = m_cDataRule.m_aaaLineData[d][n][1];
					int k = m_cDataRule.m_aaaLineData[d][n][2];
					int b = GetPipeIndex(m_cDataRule.m_aaaaData,i,j,k);
					// Effect k*2 is layer k's coloured pipe and k*2+1 its highlight; both fade in
					// together.
					m_aaaEffRule[j][i][k*2+0].SetMove2(1, 0, 500, m_aaBmpDataUse[d+1][b], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
					m_aaaEffRule[j][i][k*2+1].SetMove2(1, 0, 500, m_aaBmpDataUse[5][b], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
				}
				ctimePaintRule.Set(0, 500);
			}else if(flagPaintRule<100){ // 全部显示完成后等待
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}else if(flagPaintRule<200){ // 淡出全部管道
				// Coloured exits fade back to uncoloured and every piece fades out, leaving the
				// board ready for the next loop.
				flagPaintRule=200;
				for(int i=0;i<m_cDataRule.W;i++){
					if(m_cDataRule.m_aaaaData[m_cDataRule.H-1][i][0][2]<0){
						continue;
					}
					m_aaaEffRule[m_cDataRule.H-1][i][0].SetMove2(1, 0, 1000, m_aaBmpDataUse[m_cDataRule.m_aaaaData[m_cDataRule.H-1][i][0][2]+1][7], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
					m_aaaEffRule[m_cDataRule.H-1][i][1].SetMove2(1, 0, 1000, m_aaBmpDataUse[0][7], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
				}
				for(int d=0;d<2;d++){
					int m = m_cDataRule.m_aCntLineData[d];
					for(int i=0;i<m;i++){
						int n = m_cDataRule.m_aaaLineData[d][i][0];
						int j = m_cDataRule.m_aaaLineData[d][i][1];
						int k = m_cDataRule.m_aaaLineData[d][i][2];
						int b = GetPipeIndex(m_cDataRule.m_aaaaData,n,j,k);
						m_aaaEffRule[j][n][k*2+0].SetMove2(1, 0, 1000, m_aaBmpDataUse[d+1][b], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
					}
				}
				ctimePaintRule.Set(0, 1000);
			}else if(flagPaintRule<300){
				// Returning to -1 restarts the script from the first entrance after one more
				// pause.
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		// uiRule is painted every frame, not only on timer ticks, so running effects keep
		// animating.
		uiRule.OnPaint(ptShow);
	}
}
