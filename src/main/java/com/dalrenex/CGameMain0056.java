/*
 * Runs one match-three puzzle screen: a board of gems over board tiles and ice, cleared by
 * swapping neighbours, plus a self-playing copy of the same rules on a smaller rule board. Touch
 * input in OnMessage picks a swap and sets m_flagNext. Each paint calls Timer, which leaves a
 * state once m_ctimeFlag reaches exactly m_timeFlag, and then UpdateFlag, which sets up the
 * animations of the state just entered and its length. The inner CGameData014 owns the
 * authoritative grid and does level generation, hint search, match grouping, chained special
 * effects and gravity. m_aaaData is a view copy that lags behind it during the clearing animation
 * and is re-synced in state 400, while PaintRule repeats the same state flow for the rule board
 * using the R-suffixed fields.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiEmpty;
import ZenleBex.UiBase.CUiPic;

import android.graphics.Bitmap;
import android.graphics.Point;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

public class CGameMain0056 extends CGameMainBase
{
	/**
	 * Counts consecutive times the rule board's hint search found no swap. PaintRule state 130
	 * plays its banner only while this is 2 or less, and state 100 resets it to 0 when a swap
	 * exists.
	 */
	int flagNoMoveR;
	/**
	 * CGameData014 also sizes its grids from MX and MY, so the view arrays and the data arrays
	 * change together if these do. Every generated level fits inside this size because GetData
	 * clamps to it.
	 */
	int MX = 8;
	/**
	 * MX and MY must stay above the arrays sized by them, since a field initializer cannot refer
	 * to a field declared later by its simple name. The board is 8 columns by 10 rows.
	 */
//numbers -- x-axis	gamedata width
	int MY = 10;			//number -- y-axis

	Point m_ptHole = new Point();
	/**
	 * Combination code set by OnMessage just before entering state 170, which writes it into the
	 * target cell. It is 1066 for two special gems, 1006 plus ten times the other gem for one
	 * special gem, or first*100+second for two effect gems.
	 */
	int m_flagParam=0;
	/**
	 * Pixel pitch of one cell. Every sprite offset is a cell index times this, and a drag commits
	 * a swap at 4/5 of it, which is 48 pixels.
	 */
	int m_spaceGem = 60;
	/**
	 * Width of the rule-screen demo board; together with MYR (6 rows) it is passed straight to
	 * GetData in CreateRuleData.
	 */
	int MXR=7;
	
	//----------------------------------
	//ルール画面
	//----------------------------------
	//画面サイズ ルール画面
	int MYR=6;
    /**
     * Wave of clearing that state 300 plays next.
     */
			//number -- y-axis
	int m_flagDisGem=0;
	/**
	 * Counts consecutive stalls with no possible swap on the game board. State 100 increments it
	 * before going to 130 and zeroes it when CheckMove finds a swap, and 130 plays the banner
	 * animation only while it is at most 2.
	 */
	int flagNoMove=0;
	int m_timePlayPre=-1;
	int m_spaceBtnBox=0;
	
	/**
	 * Maps a gem colour (code % 10) to its base slot in aBmpGem for GetGemBmp; CreateGameData
	 * fills it with the identity 0..5.
	 */
	int[] m_aIdxBmpGem = new int[6];
	/**
	 * Line colour per gem colour index, used when an energy effect in state 300 draws a line from
	 * the special gem to every gem of one colour; index 6 covers the special gem itself.
	 */
	int[] aCrLine = new int[7];
	int []m_anPutLast=new int[3];
	//ブロックの番号から回答番号
	int [] m_aIdxBoxToAnswer=new int[MX];
	//回答番号からブロックの番号
	int [] m_aIdxAnswerToBox=new int[MX];
	/**
	 * Moves used so far. It is also the snapshot slot for SaveData and LoadData, so slot n holds
	 * the board after n completed moves, and UpdateMoves shows cntMoveFinal minus this.
	 */
	int m_nowMove=0;
    /**
     * Local copy of m_cData.aaaData per cell: layer 0 board count, layer 1 gem code, layer 2 ice
     * count. -1 means empty.
     */
	//マップの作業データ
	int [][][]m_aaaData=new int[MY][MX][3];
	//保存用データ
	int [][][][]m_aaaaSaveData=new int[100][MY][MX][3];
	
	//マップのデータ
	CGameData014 m_cData=new CGameData014();
	//マップデータからの再描画用
	CUiBase m_uibAllGem=new CUiBase();
	//ブロック位置の表示枠
	CUiPic [][]m_aaPicHole=new CUiPic[MY][MX];
	//ブロックの表示
	CUiEffect [][][]m_aaaEffGem=new CUiEffect[MY][MX][3];
	/**
	 * Overlay sprite drawn for each gem (effect icons, explosion beams). The constructor creates
	 * only index [..][..][1], so the other two entries stay null and all code reads index 1.
	 */
	CUiEffect [][][]m_aaaEffGem2=new CUiEffect[MY][MX][3];
	//ブロックへの組み合わせ用のエフェクト
	CUiEffect [][]m_aaEffGemDisAll=new CUiEffect[MY][MX];
	//ブロックへの新規表示
	CUiEffect [][]m_aaEffGemNew=new CUiEffect[MY][MX];
	//ブロックの大きくなるエフェクト
	CUiEffect[] m_aEffGemGrow=new CUiEffect[10];
	//矢印の表示
	CUiPic [] m_aPicArrow=new CUiPic[MX];
	//タッチイベントとり
	CUiEmpty empBack =new CUiEmpty(480,720);
	/**
	 * Hint sprite that state 100 shows over the first cell of a swap found by CheckMove;
	 * UpdateFlag hides it on every state change.
	 */
	CUiEffect m_effChange=new CUiEffect();
	
	//マップのデータ
	CGameData014 m_cDataR=new CGameData014();
	//マップデータからの再描画用
	CUiBase m_uibAllGemR=new CUiBase();
	//ブロック位置の表示枠
	CUiPic [][]m_aaPicHoleR=new CUiPic[MYR][MXR];
	//ブロックの表示
	CUiEffect [][][]m_aaaEffGemR=new CUiEffect[MYR][MXR][3];
	CUiEffect [][][]m_aaaEffGem2R=new CUiEffect[MYR][MXR][3];
	//ブロックへの組み合わせ用のエフェクト
	CUiEffect [][]m_aaEffGemDisAllR=new CUiEffect[MYR][MXR];
	//ブロックへの新規表示
	CUiEffect [][]m_aaEffGemNewR=new CUiEffect[MYR][MXR];
	//ブロックの大きくなるエフェクト
	CUiEffect[] m_aEffGemGrowR=new CUiEffect[10];
	/**
	 * View copy of m_cDataR.aaaData for the rule board, with the same three layers as m_aaaData;
	 * PaintRule state 400 re-syncs it after the clearing animation.
	 */
	int [][][]m_aaaDataR=new int[MYR][MXR][3];

	/**
	 * Gem bitmaps indexed by gem code. Slots 0 to 5 are plain colours and 6 the special gem, while
	 * 10+j*10+colour holds that colour with overlay aBmpEff[j] drawn in, for j from 0 to 2. A
	 * code's tens digit therefore picks the overlay, and slots 7 to 9, 16 to 19, 26 to 29 and 36
	 * stay null.
	 */
	Bitmap[] aBmpGem = new Bitmap[37];
	
	/**
	 * bmpGemW flashes over cleared board cells on a win (state 10000) and bmpGemR over remaining
	 * board on a loss (state 20000). bmpNoMove is the no-swap banner of state 130, and aBmpChange
	 * holds the hint images for vertical and horizontal pairs.
	 */
	Bitmap bmpGemR=ImageHW.GetBmp(R.drawable.gem_red),bmpGemW=ImageHW.GetBmp(R.drawable.gem_white),aBmpGemW[]=new Bitmap[10],bmpNoMove=ImageHW.GetBmp(R.drawable.no_move),aBmpChange[]=new Bitmap[2];
	Bitmap[] aBmpGemS = new Bitmap[7];
	Bitmap[] aBmpBoard = new Bitmap[4];
	Bitmap[] aBmpIce = new Bitmap[2];
	Bitmap[] aBmpEff = new Bitmap[3];
	//宝石の爆発画像
	Bitmap aaBmpGemBoom[][]=new Bitmap[7][7];
	//爆発時　消滅時の床
	Bitmap aaBmpBoardBoom[][]=new Bitmap[4][6];
	//爆発時の氷
	Bitmap aaBmpIceBoom[][]=new Bitmap[2][6];
	//爆発
	Bitmap aaBmpBoom[][]=new Bitmap[3][6];

	/**
	 * Length of the rule demo's current state; PaintRule hands it to ctimePaintRule when a state
	 * is entered, as UpdateFlag does with m_timeFlag.
	 */
	int m_timeFlagR;
	/**
	 * Wave index that the rule board's state 300 plays next, the counterpart of m_flagDisGem.
	 */
	int m_flagDisGemR;
	/**
	 * Combination code for the rule board's state 170, encoded like m_flagParam.
	 */
	int m_flagParamR;
	//----------------
	
	int cntPaintRule=0;
	int [][]aaPaintRule=new int[MYR*MXR][2];
	int [][]aaCheckR=new int[MYR][MXR];
	/**
	 * Rule-demo state to enter next. PaintRule compares it with flagPaintRule, and setting
	 * flagPaintRule to 299 while this stays 300 forces state 300 to run its entry again for the
	 * next wave.
	 */
	int flagPaintRuleNext;
	//穴の左上座標
	Point ptHoleLT =new Point();
	/**
	 * Screen position of the dragged gem's cell, recomputed each paint in OnPaint from the paint
	 * offset, m_ptPos, ptHoleLT and the cell index.
	 */
	Point ptShow=new Point();
	Point m_ptTouchSpace=new Point();
	/**
	 * Touch point where the current drag started; the drag vector is m_ptMessageSave minus this.
	 */
	Point m_ptMessageSrc=new Point();
	/**
	 * Latest touch position, stored by OnMessage whenever the reported x is not negative.
	 */
	Point m_ptMessageSave=new Point();
	/**
	 * Cell being dragged and the cell it would swap with, where -1,-1 means none. States 150 and
	 * 170 read both before resetting them, and Timer state 200 passes them to CheckGemNormal.
	 */
	Point m_ptGemMove=new Point();
	Point m_ptGemMoveDst=new Point();
	/**
	 * Rule-board counterparts, filled from the CheckMove result in PaintRule state 100 instead of
	 * from touch.
	 */
	Point m_ptGemMoveR=new Point();
	Point m_ptGemMoveDstR=new Point();
	
	

		//コンストラクタ
	public CGameMain0056(){
		//背景 BACKボタン 戻りボタン
		super(R.drawable.back042,btnMoveBack,btnPre,2);
		// Loads every bitmap once and builds the sprite trees for both boards. The sprites are
		// only positioned here; CreateGameData and CreateRuleData give them their content for each
		// level.
		int i,j,k;
			
			//ハイライトカラー
			aCrLine[0]=0xffff00ff;
			aCrLine[1]=0xffff0000;
			aCrLine[2]=0xffff7f00;
			aCrLine[3]=0xff00fff0;
			aCrLine[4]=0xff01ff00;
			aCrLine[5]=0xff4a57ff;
			aCrLine[6]=0xffffffff;
			
			aBmpGemW[0]=bmpGemW;
			
			for(i=1;i<10;i++){
				aBmpGemW[i]=null;
			}
			//宝石の画像
			int aIdImage[]={R.drawable.gem2_6,R.drawable.gem2_1,R.drawable.gem2_2,R.drawable.gem2_3,R.drawable.gem2_4,R.drawable.gem2_5};
			// Small icons in the same colour order as aIdImage (resource 6 first, then 1 to 5),
			// with index 6 for the special gem. The grow and energy effects index them by gem
			// colour.
			aBmpGemS[0]=ImageHW.GetBmp(R.drawable.gem_s_6);
			aBmpGemS[1]=ImageHW.GetBmp(R.drawable.gem_s_1);
			aBmpGemS[2]=ImageHW.GetBmp(R.drawable.gem_s_2);
			aBmpGemS[3]=ImageHW.GetBmp(R.drawable.gem_s_3);
			aBmpGemS[4]=ImageHW.GetBmp(R.drawable.gem_s_4);
			aBmpGemS[5]=ImageHW.GetBmp(R.drawable.gem_s_5);
			aBmpGemS[6]=ImageHW.GetBmp(R.drawable.gem_s_7);
			//床の爆発画像
			aaBmpBoardBoom[0][0]=ImageHW.GetBmp(R.drawable.board_0);
			aaBmpBoardBoom[0][1]=ImageHW.GetBmp(R.drawable.board_0_boom_0);
			aaBmpBoardBoom[0][2]=ImageHW.GetBmp(R.drawable.board_0_boom_1);
			aaBmpBoardBoom[0][3]=ImageHW.GetBmp(R.drawable.board_0_boom_2);
			aaBmpBoardBoom[0][4]=ImageHW.GetBmp(R.drawable.board_0_boom_3);
			// Each board level n has six frames for SetMovie1 with a frame count of 6: the intact
			// tile, four break frames, and last the tile one level lower. The animation therefore
			// ends on what the decremented level looks like; level 0 ends with null because no
			// tile remains.
			aaBmpBoardBoom[0][5]=null;
			aaBmpBoardBoom[1][0]=ImageHW.GetBmp(R.drawable.board_1);
			aaBmpBoardBoom[1][1]=ImageHW.GetBmp(R.drawable.board_1_boom_0);
			aaBmpBoardBoom[1][2]=ImageHW.GetBmp(R.drawable.board_1_boom_1);
			aaBmpBoardBoom[1][3]=ImageHW.GetBmp(R.drawable.board_1_boom_2);
			aaBmpBoardBoom[1][4]=ImageHW.GetBmp(R.drawable.board_1_boom_3);
			aaBmpBoardBoom[1][5]=ImageHW.GetBmp(R.drawable.board_0);
			aaBmpBoardBoom[2][0]=ImageHW.GetBmp(R.drawable.board_2);
			aaBmpBoardBoom[2][1]=ImageHW.GetBmp(R.drawable.board_2_boom_0);
			aaBmpBoardBoom[2][2]=ImageHW.GetBmp(R.drawable.board_2_boom_1);
			aaBmpBoardBoom[2][3]=ImageHW.GetBmp(R.drawable.board_2_boom_2);
			aaBmpBoardBoom[2][4]=ImageHW.GetBmp(R.drawable.board_2_boom_3);
			aaBmpBoardBoom[2][5]=ImageHW.GetBmp(R.drawable.board_1);
			aaBmpBoardBoom[3][0]=ImageHW.GetBmp(R.drawable.board_3);
			aaBmpBoardBoom[3][1]=ImageHW.GetBmp(R.drawable.board_3_boom_0);
			aaBmpBoardBoom[3][2]=ImageHW.GetBmp(R.drawable.board_3_boom_1);
			aaBmpBoardBoom[3][3]=ImageHW.GetBmp(R.drawable.board_3_boom_2);
			aaBmpBoardBoom[3][4]=ImageHW.GetBmp(R.drawable.board_3_boom_3);
			aaBmpBoardBoom[3][5]=ImageHW.GetBmp(R.drawable.board_2);
			
			aaBmpIceBoom[0][0]=ImageHW.GetBmp(R.drawable.ice_0);
			aaBmpIceBoom[0][1]=ImageHW.GetBmp(R.drawable.ice_0_boom_0);
			aaBmpIceBoom[0][2]=ImageHW.GetBmp(R.drawable.ice_0_boom_1);
			aaBmpIceBoom[0][3]=ImageHW.GetBmp(R.drawable.ice_0_boom_2);
			aaBmpIceBoom[0][4]=ImageHW.GetBmp(R.drawable.ice_0_boom_3);
			// Ice follows the same pattern as the board frames. Level 0 ends with null and level 1
			// ends with the level-0 ice, matching the decrement that state 300 applies right after
			// starting the movie.
			aaBmpIceBoom[0][5]=null;
			
			aaBmpIceBoom[1][0]=ImageHW.GetBmp(R.drawable.ice_1);
			aaBmpIceBoom[1][1]=ImageHW.GetBmp(R.drawable.ice_1_boom_0);
			aaBmpIceBoom[1][2]=ImageHW.GetBmp(R.drawable.ice_1_boom_1);
			aaBmpIceBoom[1][3]=ImageHW.GetBmp(R.drawable.ice_1_boom_2);
			aaBmpIceBoom[1][4]=ImageHW.GetBmp(R.drawable.ice_1_boom_3);
			aaBmpIceBoom[1][5]=ImageHW.GetBmp(R.drawable.ice_0);
			//宝石爆発
			
			aaBmpGemBoom[0][0]=ImageHW.GetBmp(R.drawable.gem2_6);
			// Break frames per colour, seven each: the intact gem followed by six break frames.
			// State 300 plays them with a frame count of 7, indexed by the cleared code's colour
			// (code % 10), where 6 is the special gem.
			aaBmpGemBoom[0][1]=ImageHW.GetBmp(R.drawable.gem_boom_6_1);
			aaBmpGemBoom[0][2]=ImageHW.GetBmp(R.drawable.gem_boom_6_2);
			aaBmpGemBoom[0][3]=ImageHW.GetBmp(R.drawable.gem_boom_6_3);
			aaBmpGemBoom[0][4]=ImageHW.GetBmp(R.drawable.gem_boom_6_4);
			aaBmpGemBoom[0][5]=ImageHW.GetBmp(R.drawable.gem_boom_6_5);
			aaBmpGemBoom[0][6]=ImageHW.GetBmp(R.drawable.gem_boom_6_6);
			
			aaBmpGemBoom[1][0]=ImageHW.GetBmp(R.drawable.gem2_1);
			aaBmpGemBoom[1][1]=ImageHW.GetBmp(R.drawable.gem_boom_1_1);
			aaBmpGemBoom[1][2]=ImageHW.GetBmp(R.drawable.gem_boom_1_2);
			aaBmpGemBoom[1][3]=ImageHW.GetBmp(R.drawable.gem_boom_1_3);
			aaBmpGemBoom[1][4]=ImageHW.GetBmp(R.drawable.gem_boom_1_4);
			aaBmpGemBoom[1][5]=ImageHW.GetBmp(R.drawable.gem_boom_1_5);
			aaBmpGemBoom[1][6]=ImageHW.GetBmp(R.drawable.gem_boom_1_6);
			
			aaBmpGemBoom[2][0]=ImageHW.GetBmp(R.drawable.gem2_2);
			aaBmpGemBoom[2][1]=ImageHW.GetBmp(R.drawable.gem_boom_2_1);
			aaBmpGemBoom[2][2]=ImageHW.GetBmp(R.drawable.gem_boom_2_2);
			aaBmpGemBoom[2][3]=ImageHW.GetBmp(R.drawable.gem_boom_2_3);
			aaBmpGemBoom[2][4]=ImageHW.GetBmp(R.drawable.gem_boom_2_4);
			aaBmpGemBoom[2][5]=ImageHW.GetBmp(R.drawable.gem_boom_2_5);
			aaBmpGemBoom[2][6]=ImageHW.GetBmp(R.drawable.gem_boom_2_6);
			
			aaBmpGemBoom[3][0]=ImageHW.GetBmp(R.drawable.gem2_3);
			aaBmpGemBoom[3][1]=ImageHW.GetBmp(R.drawable.gem_boom_3_1);
			aaBmpGemBoom[3][2]=ImageHW.GetBmp(R.drawable.gem_boom_3_2);
			aaBmpGemBoom[3][3]=ImageHW.GetBmp(R.drawable.gem_boom_3_3);
			aaBmpGemBoom[3][4]=ImageHW.GetBmp(R.drawable.gem_boom_3_4);
			aaBmpGemBoom[3][5]=ImageHW.GetBmp(R.drawable.gem_boom_3_5);
			aaBmpGemBoom[3][6]=ImageHW.GetBmp(R.drawable.gem_boom_3_6);
			
			aaBmpGemBoom[4][0]=ImageHW.GetBmp(R.drawable.gem2_4);
			aaBmpGemBoom[4][1]=ImageHW.GetBmp(R.drawable.gem_boom_4_1);
			aaBmpGemBoom[4][2]=ImageHW.GetBmp(R.drawable.gem_boom_4_2);
			aaBmpGemBoom[4][3]=ImageHW.GetBmp(R.drawable.gem_boom_4_3);
			aaBmpGemBoom[4][4]=ImageHW.GetBmp(R.drawable.gem_boom_4_4);
			aaBmpGemBoom[4][5]=ImageHW.GetBmp(R.drawable.gem_boom_4_5);
			aaBmpGemBoom[4][6]=ImageHW.GetBmp(R.drawable.gem_boom_4_6);
			
			aaBmpGemBoom[5][0]=ImageHW.GetBmp(R.drawable.gem2_5);
			aaBmpGemBoom[5][1]=ImageHW.GetBmp(R.drawable.gem_boom_5_1);
			aaBmpGemBoom[5][2]=ImageHW.GetBmp(R.drawable.gem_boom_5_2);
			aaBmpGemBoom[5][3]=ImageHW.GetBmp(R.drawable.gem_boom_5_3);
			aaBmpGemBoom[5][4]=ImageHW.GetBmp(R.drawable.gem_boom_5_4);
			aaBmpGemBoom[5][5]=ImageHW.GetBmp(R.drawable.gem_boom_5_5);
			aaBmpGemBoom[5][6]=ImageHW.GetBmp(R.drawable.gem_boom_5_6);
			
			aaBmpGemBoom[6][0]=ImageHW.GetBmp(R.drawable.gem2_7);
			aaBmpGemBoom[6][1]=ImageHW.GetBmp(R.drawable.gem_boom_7_1);
			aaBmpGemBoom[6][2]=ImageHW.GetBmp(R.drawable.gem_boom_7_2);
			aaBmpGemBoom[6][3]=ImageHW.GetBmp(R.drawable.gem_boom_7_3);
			aaBmpGemBoom[6][4]=ImageHW.GetBmp(R.drawable.gem_boom_7_4);
			aaBmpGemBoom[6][5]=ImageHW.GetBmp(R.drawable.gem_boom_7_5);
			aaBmpGemBoom[6][6]=ImageHW.GetBmp(R.drawable.gem_boom_7_6);
			
			// Slots 0 to 6 hold the plain gems in the same colour order; GetGemBmp returns slot 6
			// for any code whose last digit is 6 or more.
			aBmpGem[0]=ImageHW.GetBmp(R.drawable.gem2_6);
			aBmpGem[1]=ImageHW.GetBmp(R.drawable.gem2_1);
			aBmpGem[2]=ImageHW.GetBmp(R.drawable.gem2_2);
			aBmpGem[3]=ImageHW.GetBmp(R.drawable.gem2_3);
			aBmpGem[4]=ImageHW.GetBmp(R.drawable.gem2_4);
			aBmpGem[5]=ImageHW.GetBmp(R.drawable.gem2_5);
			aBmpGem[6]=ImageHW.GetBmp(R.drawable.gem2_7);
			
			// Explosion images. Rows 0 and 1 are five-frame movies whose sixth entry is a beam
			// image that state 300 stretches along a column or a row, and row 2 holds one blast
			// image that state 300 rotates and scales.
			aaBmpBoom[0][0]=ImageHW.GetBmp(R.drawable.e_l_00);
			aaBmpBoom[0][1]=ImageHW.GetBmp(R.drawable.boom_0_0);
			aaBmpBoom[0][2]=ImageHW.GetBmp(R.drawable.boom_0_1);
			aaBmpBoom[0][3]=ImageHW.GetBmp(R.drawable.boom_0_2);
			aaBmpBoom[0][4]=ImageHW.GetBmp(R.drawable.boom_0_3);
			aaBmpBoom[0][5]=ImageHW.GetBmp(R.drawable.boom_0_4);
			
			aaBmpBoom[1][0]=ImageHW.GetBmp(R.drawable.e_l_01);
			aaBmpBoom[1][1]=ImageHW.GetBmp(R.drawable.boom_1_0);
			aaBmpBoom[1][2]=ImageHW.GetBmp(R.drawable.boom_1_1);
			aaBmpBoom[1][3]=ImageHW.GetBmp(R.drawable.boom_1_2);
			aaBmpBoom[1][4]=ImageHW.GetBmp(R.drawable.boom_1_3);
			aaBmpBoom[1][5]=ImageHW.GetBmp(R.drawable.boom_1_4);
			aaBmpBoom[2][0]=ImageHW.GetBmp(R.drawable.boom_2_0);
			
			aBmpEff[0]=ImageHW.GetBmp(R.drawable.e_00);
			aBmpEff[1]=ImageHW.GetBmp(R.drawable.e_01);
			aBmpEff[2]=ImageHW.GetBmp(R.drawable.e_02);
			//エフェクトを重ねた宝石画像を作る
			for(j=0;j<3;j++){
				for(i=0;i<6;i++){
					// Each composite starts from a GetBmp(..., true) load of the plain gem and has
					// aBmpEff[j] drawn over it at the origin. The result lands in slot 10+10*j+i,
					// which GetGemBmp reaches through the code's tens digit.
					aBmpGem[j*10+10+i]=ImageHW.GetBmp(aIdImage[i], true);
					ImageHW.DrawBmp( aBmpEff[j], aBmpGem[j*10+10+i],0,0);
				}
			}
			//静止時の床
			aBmpBoard[0]=ImageHW.GetBmp(R.drawable.board_0);
			aBmpBoard[1]=ImageHW.GetBmp(R.drawable.board_1);
			aBmpBoard[2]=ImageHW.GetBmp(R.drawable.board_2);
			aBmpBoard[3]=ImageHW.GetBmp(R.drawable.board_3);
			aBmpIce[0]=ImageHW.GetBmp(R.drawable.ice_0);
			aBmpIce[1]=ImageHW.GetBmp(R.drawable.ice_1);
			
			//追加してゆく
			Add(empBack, 0, 0);
			Add(m_uibAllGem, 0,0);
			// Board sprites are added in one full grid pass per kind: hole frame with board tile,
			// new-gem sprite, gem, line effect, gem overlay, and ice. The ten shared grow effects
			// and the hint follow, and within each pass cell (i,j) sits at (60*i, 60*j).
			k=0;
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					// The hole frame uses alpha 0x40 and is shown only for cells that hold a gem
					// (layer 1 not negative).
					m_aaPicHole[j][i]=new CUiPic(R.drawable.g001_199);
					m_aaPicHole[j][i].m_alpha=0x40;
					//描画座標
					m_uibAllGem.Add(m_aaPicHole[j][i],m_spaceGem*i,m_spaceGem*j);
					m_aaaEffGem[j][i][k]=new CUiEffect();
					m_uibAllGem.Add(m_aaaEffGem[j][i][k],m_spaceGem*i, m_spaceGem*j);
				}
			}
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					m_aaEffGemNew[j][i]=new CUiEffect();
					m_uibAllGem.Add(m_aaEffGemNew[j][i],m_spaceGem*i, m_spaceGem*j);
				}
			}
			k=1;
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					m_aaaEffGem[j][i][k]=new CUiEffect();
					m_uibAllGem.Add(m_aaaEffGem[j][i][k],m_spaceGem*i, m_spaceGem*j);
				}
			}
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					m_aaEffGemDisAll[j][i]=new CUiEffect();
					m_uibAllGem.Add(m_aaEffGemDisAll[j][i],m_spaceGem*i, m_spaceGem*j);
				}
			}
			
			// k is still 1 here, which is why m_aaaEffGem2 exists only at index 1.
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					m_aaaEffGem2[j][i][k]=new CUiEffect();
					m_uibAllGem.Add(m_aaaEffGem2[j][i][k],m_spaceGem*i, m_spaceGem*j);
				}
			}
			k=2;
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					m_aaaEffGem[j][i][k]=new CUiEffect();
					m_uibAllGem.Add(m_aaaEffGem[j][i][k],m_spaceGem*i, m_spaceGem*j);
				}
			}
			// Ten free-floating effects placed at the board origin. State handlers position them
			// with cell-pixel coordinates, and states 300 and 400 hide all ten on entry.
			for(j=0;j<10;j++){
				m_aEffGemGrow[j]=new CUiEffect();
				m_uibAllGem.Add(m_aEffGemGrow[j], 0, 0);
			}
			aBmpChange[0]=ImageHW.GetBmp(R.drawable.change0);
			aBmpChange[1]=ImageHW.GetBmp(R.drawable.change1);
			m_uibAllGem.Add(m_effChange,0,0);
			
			//上部の表示
			Add(uiTopAll,0,1);
			//ルール画面
			k=0;
			// The rule board repeats the same per-kind sprite passes into uiRule with MXR by MYR
			// cells, so its sprites follow the same order as the game board's.
			for(j=0;j<MYR;j++){
				for(i=0;i<MXR;i++){
					m_aaPicHoleR[j][i]=new CUiPic(R.drawable.g001_199);
					m_aaPicHoleR[j][i].m_alpha=0x40;
					//描画座標
					uiRule.Add(m_aaPicHoleR[j][i],m_spaceGem*i,m_spaceGem*j);
					m_aaaEffGemR[j][i][k]=new CUiEffect();
					uiRule.Add(m_aaaEffGemR[j][i][k],m_spaceGem*i, m_spaceGem*j);
				}
			}
			for(j=0;j<MYR;j++){
				for(i=0;i<MXR;i++){
					m_aaEffGemNewR[j][i]=new CUiEffect();
					uiRule.Add(m_aaEffGemNewR[j][i],m_spaceGem*i, m_spaceGem*j);
				}
			}
			k=1;
			for(j=0;j<MYR;j++){
				for(i=0;i<MXR;i++){
					m_aaaEffGemR[j][i][k]=new CUiEffect();
					uiRule.Add(m_aaaEffGemR[j][i][k],m_spaceGem*i, m_spaceGem*j);
				}
			}
			for(j=0;j<MYR;j++){
				for(i=0;i<MXR;i++){
					m_aaEffGemDisAllR[j][i]=new CUiEffect();
					uiRule.Add(m_aaEffGemDisAllR[j][i],m_spaceGem*i, m_spaceGem*j);
				}
			}
			
			
			for(j=0;j<MYR;j++){
				for(i=0;i<MXR;i++){
					 m_aaaEffGem2R[j][i][k]=new  CUiEffect();
					uiRule.Add( m_aaaEffGem2R[j][i][k],m_spaceGem*i, m_spaceGem*j);
				}
			}
			k=2;
			for(j=0;j<MYR;j++){
				for(i=0;i<MXR;i++){
					m_aaaEffGemR[j][i][k]=new CUiEffect();
					uiRule.Add(m_aaaEffGemR[j][i][k],m_spaceGem*i, m_spaceGem*j);
				}
			}
			for(j=0;j<10;j++){
				m_aEffGemGrowR[j]=new CUiEffect();
				uiRule.Add(m_aEffGemGrowR[j], 0, 0);
			}
			

	}

	
	@Override
	void CreateGameData() 
	{
		// Builds the level for CGV.levelSelect and CGV.modeSelect, centres it, and queues the
		// intro where board and ice fade in while gems drop in row by row. It ends with a saved
		// move-0 snapshot so undo can return here.
		super.CreateGameData();
		
		m_uibAllGem.m_isShow = true;
		int lv = CGV.levelSelect;

		//产生关卡数据
		boolean isNeedReSetData = true;
		// nReSetData shifts the seed by 100000 per pass. isNeedReSetData is cleared at the top of
		// the loop and is not set again in the body, so the body runs once with seed
		// modeSelect*10000+level; for example, mode 2 level 7 gives 20007.
		int nReSetData			= 0;
		int cntMoveAdd			= 0;
		int lvBoard				= 1; 
		int lvIce				= 0; 
		int cntColor		= 4;
		while( isNeedReSetData )
		{
			int w = 0;
			int h = 0;
			int cntMove = 0;
		
			isNeedReSetData = false;
			m_cData.SetRandSeed( (CGV.modeSelect*10000 + lv) + 100000*nReSetData++ );
			//为关卡建立数据
			switch( CGV.modeSelect )
			{
			// In mode 0, level 0 is 4 by 4, levels 1 to 29 are 5 by 5, and later levels are 5 wide
			// by 6 high. cntMove is cells/9 (25/9 = 2); it only bounds how many special gems
			// _GetData seeds, because the move count itself is recomputed there.
			case 0:
				w	= lv < 1 ? 4 : 5;
				h	= lv < 1 ? (lv < 5 ? 4 : 5) : (lv < 30 ? 5 : 6);
				cntMove = (w*h)/9 ;
				lvBoard		= 1;
				lvIce		= 0;
				cntColor	= 4;
				cntMoveAdd	= 2;
				break;
				
			// The other modes draw width, height, move target, board and ice levels and colour
			// count from m_cData's seeded generator, counting down from the MX by MY maximum; the
			// seed depends only on mode and level.
			case 1:
				w	= MX - 3 + m_cData.Rand(2);
				h	= MY - 4 + m_cData.Rand(3);
				cntMove = (w*h)/9 + m_cData.Rand(2); 
				lvBoard		= 1 + m_cData.Rand( 1 );
				lvIce		= m_cData.Rand( 2 );
				cntColor	= 5;
				cntMoveAdd = 1;
				break;
				
			case 2:
				w	= MX - 3 + m_cData.Rand(3);
				h	= MY - 3 + m_cData.Rand(3);
				cntMove = (w*h)/9 + m_cData.Rand(2); 
				lvBoard		= 1 + m_cData.Rand( 2 );
				lvIce		= m_cData.Rand( 2 );
				cntColor	= 5;
				cntMoveAdd = 0;
				break;
				
			case 3:
				w	= MX - 3	+ m_cData.Rand(4);
				h	= MY - 5 	+ m_cData.Rand(6);
				cntMove = (w*h)/9 ; 
				lvBoard		= 2 + m_cData.Rand( 3 );
				lvIce		= 2 + m_cData.Rand( 1 );
				cntColor	= 6;
				cntMoveAdd = -2;
				break;
				
			default:
				w	= MX - 2	+ m_cData.Rand(3);
				h	= MY - 4	+ m_cData.Rand(4);
				cntMove = (w*h)/9 ; 
				lvBoard		= 1 + m_cData.Rand( 4 );
				lvIce		= 1 + m_cData.Rand( 2 );
				cntColor= 4 + m_cData.Rand( 3 );
				cntMoveAdd = -2;
				break;
			}//switch
			
			// GetData clamps w and h to MX by MY and may shrink them further while retrying, so
			// the board actually used is read back from wFinal and hFinal below.
			m_cData.GetData( w, h, cntMove, cntColor,  lvBoard, lvIce );
		}
		// A non-negative cntMoveAdd is a flat bonus. A negative one instead cuts about a tenth;
		// for example, 12 moves become 12 - (12/10 + 1) = 10.
		if( cntMoveAdd >= 0 )
			m_cData.cntMoveFinal += cntMoveAdd;
		else
		{
			m_cData.cntMoveFinal -= (m_cData.cntMoveFinal/10 + 1);
			if( m_cData.cntColorFinal >= 20 )
				m_cData.cntMoveFinal += cntMoveAdd;
		}
		
		//计算图片下标
		for( int i = 0; i < m_aIdxBmpGem.length; i++ )
			m_aIdxBmpGem[i] = i;
		
		
		//依照hFinal wFinal设置各关卡住Layout
		int xStart = ( MX - m_cData.wFinal ) * m_spaceGem/2;
		// Centres the used board in the MX by MY area. With wFinal 6 the left edge is (8-6)*60/2 =
		// 60, and with hFinal 8 the top is (10-8)*30+85 = 145; ptHoleLT is also what OnMessage
		// hit-tests against.
		int yStart = ( MY - m_cData.hFinal ) * m_spaceGem/2+85;
		ptHoleLT.set( xStart, yStart );
		SetChildPos( m_uibAllGem, ptHoleLT.x, ptHoleLT.y );

		//初始化 数据
		for( int y = 0; y < m_cData.hFinal;  y++)
		for( int x = 0; x < m_cData.wFinal;  x++ )
		{
			// Copies the generated grid into the view copy. Cells beyond wFinal by hFinal may keep
			// values from an earlier level, so the loops that read m_aaaData check those bounds
			// first.
			m_aaaData[y][x][0] = m_cData.aaaData[y][x][0];	
			m_aaaData[y][x][1] = m_cData.aaaData[y][x][1];
			m_aaaData[y][x][2] = m_cData.aaaData[y][x][2];	
		}
	

		CGV.UpdateTime();
		for( int i = 0; i< 10; i++ )
			m_aEffGemGrow[i].m_isShow = false;
		
		// Intro timing is 150 ms per row, so m_timeFlag becomes hFinal*150 (1200 ms for 8 rows),
		// and the board and ice fades use that whole span.
		int time = 150;
		m_timeFlag = m_cData.hFinal * time;
		for( int y = 0; y < MY; y++ )
		for( int x = 0; x < MX; x++ )
		{
			m_aaEffGemNew[y][x].m_isShow 	= false;
			m_aaEffGemDisAll[y][x].m_isShow	= false;
			m_aaaEffGem2[y][x][1].m_isShow	= false;
			
			// Hole frames appear only where a gem exists; GetData marks removed cells -2 in every
			// layer, so those cells stay blank.
			if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][1] >= 0 )
				m_aaPicHole[y][x].m_isShow = true;
			else
				m_aaPicHole[y][x].m_isShow	= false;
			
			//设置动画
			//board
			if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][0] >= 0 )
				m_aaaEffGem[y][x][0].SetMove2( 2, 0, m_timeFlag, aBmpBoard[m_aaaData[y][x][0]], 0, 0, 0, 0, 0, 255, 0, 0, 1.0F,1.0F, 1.0F,1.0F );
			else
				m_aaaEffGem[y][x][0].m_isShow = false;
			//gem
			if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][1] >= 0 )
			{
				// A gem in row y first fades in one row above the board top in its new-gem sprite,
				// starting at time*(hFinal-y) and lasting time. It then slides down y rows in its
				// own sprite from time*(hFinal+1-y) for time*y. Row 0 takes the single call below,
				// so every row lands at time*(hFinal+1), with the bottom rows starting first.
				if( y > 0 )
				{
					m_aaEffGemNew[y][x].SetMove2( 0, time*(m_cData.hFinal+1-y-1), time, GetGemBmp(x,y), 0, (-y-1)*m_spaceGem, 0, -(y)*m_spaceGem, 0, 255, 0, 0, 1.0F,1.0F, 1.0F,1.0F );
					
					m_aaaEffGem[y][x][1].SetMove1( 2, time*(m_cData.hFinal+1-y), time*(y), GetGemBmp(x,y), 0, (-y)*m_spaceGem, 0, 0 );
				}
				else
					m_aaaEffGem[y][x][1].SetMove2( 2, time*(m_cData.hFinal+1-y-1), time, GetGemBmp(x,y), 0, (-y-1)*m_spaceGem, 0, -(y)*m_spaceGem, 0, 255, 0, 0, 1.0F,1.0F, 1.0F,1.0F );
			}
			else
				m_aaaEffGem[y][x][1].m_isShow = false;
			
			//ice
			if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][2] >= 0 )
				m_aaaEffGem[y][x][2].SetMove2( 2, 0, m_timeFlag, aBmpIce[m_aaaData[y][x][2]], 0, 0, 0, 0, 0, 255, 0, 0, 1.0F,1.0F, 1.0F,1.0F );
			else
				m_aaaEffGem[y][x][2].m_isShow = false;
		}

		// Resets the move count and stores the start position as snapshot 0 before anything can
		// change it. The drag points start as -1 so OnPaint draws no dragged gem.
		m_nowMove	= 0;
		SaveData();
		m_ptGemMove.set( -1, -1 );
		m_ptGemMoveDst.set( -1, -1 );
		UpdateMoves();
	}
	
	public Bitmap GetGemBmp( int v )
	{
			// Negative codes, -1 for an emptied cell and -2 for a removed cell, have no bitmap.
			if( v < 0 )	return null;
			// Any code ending in 6 or more shows the special gem, so energy combinations such as
			// 1066 or 1236 stored on the board draw as slot 6.
			if( (v%10) >= 6 )	return aBmpGem[6];
			// Otherwise the tens digit picks the overlay row. For example, code 23 gives slot
			// m_aIdxBmpGem[3] + 20 = 23, the colour-3 gem with aBmpEff[1] drawn in. Callers must
			// keep such codes below 40, because the slots end at 36.
			return aBmpGem[ m_aIdxBmpGem[v%10] + (v/10)*10 ];
	}
	public Bitmap GetGemBmp( int x, int y )
	{
			return GetGemBmp( m_aaaData[y][x][1] );
	}
	
	public void SaveData() 
	{
		// Snapshots go into slot m_nowMove; slots 0 to 98 are written, and at 99 moves or more
		// nothing is stored.
		int MAX_MOVE_SAVE	= 99;
		if( m_nowMove >= MAX_MOVE_SAVE )	return;
		for( int y = 0; y < m_cData.hFinal;  y++)
			for( int x = 0; x < m_cData.wFinal;  x++ )
			{
				m_aaaaSaveData[ m_nowMove ][y][x][0] = m_aaaData[y][x][0];	
				m_aaaaSaveData[ m_nowMove ][y][x][1] = m_aaaData[y][x][1];	
				m_aaaaSaveData[ m_nowMove ][y][x][2] = m_aaaData[y][x][2];	
			}
		// Called at level start and from Timer state 200 once a swap and all its cascades have
		// settled, so every stored snapshot is a resting board. The back button gets flag 2 at
		// move 0, when there is no earlier snapshot, and 0 otherwise.
		btnPre.SetFlag( m_nowMove <= 0 ? 2 : 0 );
	}
	
	public void UpdateGem()
	{
			//算动画
		{
				// Rebuilds every cell's board, gem and ice sprite as a still image of the current
				// m_aaaData after hiding the transient effects; LoadData uses it to redraw a
				// restored snapshot at once.
				for( int i = 0; i< 10; i++ )
					m_aEffGemGrow[i].m_isShow = false;
				for( int y = 0; y < MY; y++ )
					for( int x = 0; x < MX; x++ )
					{
						m_aaEffGemNew[y][x].m_isShow 	= false;
						m_aaEffGemDisAll[y][x].m_isShow	= false;
						m_aaaEffGem2[y][x][1].m_isShow	= false;
						if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][0] >= 0 )
							m_aaaEffGem[y][x][0].SetMove1( 1, 0, 100, aBmpBoard[m_aaaData[y][x][0]], 0, 0, 0, 0 );
						else
							m_aaaEffGem[y][x][0].m_isShow = false;
						//gem
						if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][1] >= 0 )
							m_aaaEffGem[y][x][1].SetMove1( 1, 0, 100, GetGemBmp(x,y), 0, 0, 0, 0 );
						else
							m_aaaEffGem[y][x][1].m_isShow = false;
						//ice
						if( x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][2] >= 0 )
							m_aaaEffGem[y][x][2].SetMove1( 1, 0, 100, aBmpIce[m_aaaData[y][x][2]], 0, 0, 0, 0 );
						else
							m_aaaEffGem[y][x][2].m_isShow = false;
					}
			}
	}
	public void LoadData( int movePrv )
	{
			// Restores snapshot movePrv into both the view copy and m_cData so the two agree
			// again. Callers pass m_nowMove-1 (or 0) for one step of undo, so the move counter
			// goes back too.
			m_nowMove	= movePrv;
			for( int y = 0; y < m_cData.hFinal;  y++)
				for( int x = 0; x < m_cData.wFinal;  x++ )
				{
					m_aaaData[y][x][0]			= m_aaaaSaveData[movePrv][y][x][0];	
					m_aaaData[y][x][1]			= m_aaaaSaveData[movePrv][y][x][1];	
					m_aaaData[y][x][2]			= m_aaaaSaveData[movePrv][y][x][2];	
					m_cData.aaaData[y][x][0]	= m_aaaaSaveData[movePrv][y][x][0];	
					m_cData.aaaData[y][x][1]	= m_aaaaSaveData[movePrv][y][x][1];	
					m_cData.aaaData[y][x][2]	= m_aaaaSaveData[movePrv][y][x][2];	
					m_aaEffGemDisAll[y][x].m_isShow	= false;
					m_aaEffGemNew[y][x].m_isShow 	= false;
				}
			UpdateGem();
			btnPre.SetFlag( m_nowMove <= 0 ? 2 : 0 );
			// Setting m_flagMain to -1 makes it differ from m_flagNext, so the next UpdateFlag
			// re-enters state 100. That re-runs the finish check and hint even if the game was
			// already idle, and it abandons any animation state in progress.
			m_flagMain = -1;
			m_flagNext = 100;
			
			UpdateMoves();
			CGameMain.SetFlag100();
	}//宝石移动的坐标目的点

    //==================================================================
    public void UpdateFlag()
    {
        //当前状态和下一个状态不同
        if(m_flagMain != m_flagNext)
        {
            //替换状态
            m_flagMain = m_flagNext;
            // The hint is hidden on any state change, and only state 100 shows it again.
            m_effChange.m_isShow = false;

            // Entry actions run only on a state change. Each case sets m_timeFlag to the state's
            // length, and the m_ctimeFlag.Set call after the switch starts that clock, which Timer
            // watches to leave the state.
            switch (m_flagMain) {
                //========================================================
                case 100:
                {
                    // State 100 is the idle state that waits for a drag. Timer has no case for it,
                    // so it ends only through CheckFinish here, through OnMessage, or through
                    // LoadData.
                    m_timeFlag = 100;
                    CheckFinish();
                    if(m_flagNext == 100){
                        // CheckMove packs a found swap as y*100 + x + x2*10000 + y2*1000000. A
                        // negative result means no swap exists anywhere, which leads to state 130.
                        int rs = m_cData.CheckMove();//读取可移动的组合
                        if(rs < 0) {
                            //没有可移动的组合
                            m_flagNext = 130;
                            flagNoMove++;
                        }else{
                            flagNoMove = 0;
                            // Decoding example: 2040203 gives x = 3, y = 20402 % 100 = 2, x2 = 204
                            // % 100 = 4 and y2 = 2, a horizontal swap of (3,2) with (4,2).
                            int x = rs%100,y = rs/100%100;
                            int x2 = rs/10000%100,y2 = rs/1000000%100;
                            // CheckMove pairs a cell only with its right or lower neighbour, so
                            // equal x means a vertical pair and picks aBmpChange[0], otherwise
                            // aBmpChange[1]. The hint sits on the first cell.
                            if(x == x2){
                                m_effChange.SetFlash(1,4000,900000000,aBmpChange[0],900000f, x*m_spaceGem, y*m_spaceGem,
                                        x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            }else{
                                m_effChange.SetFlash(1,4000,900000000,aBmpChange[1],900000f, x*m_spaceGem, y*m_spaceGem,
                                        x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            }
                        }
                    }
                    break;
                }
                //========================================================
                case 130:
                {
                    // State 130 breaks a stalemate. It picks a random cell and walks right, then
                    // down, wrapping to column 0 and row 0, until it finds a cell with board left
                    // (layer 0 not negative). CheckFinish in state 100 has just ruled out a
                    // cleared board, so such a cell exists.
                    int x = CGV.RandMath(m_cData.wFinal);
                    int y = CGV.RandMath(m_cData.hFinal);
                    m_timeFlag = 1000;
                    while(m_aaaData[y][x][0] < 0){
                        if(x + 1 >= m_cData.wFinal){
                            x = 0;
                            if(y + 1 >= m_cData.hFinal){
                                y = 0;
                            }else{
                                y++;
                            }
                        }else{
                            x++;
                        }
                    }
                    // Adding 40000000 to that cell's gem in both copies makes CheckGemNormal treat
                    // it as a forced group, so the state 200 check that follows clears it even
                    // though nothing matched.
                    m_cData.aaaData[y][x][1] += 40000000;
                    m_aaaData[y][x][1] += 40000000;

                    // Banner position is the board centre minus two cells, because the banner is
                    // drawn at scale 5; with wFinal 6 that is 5*60/2 - 120 = 30.
                    int mX = (m_cData.wFinal-1)*m_spaceGem/2 - m_spaceGem*2;
                    int mY = (m_cData.hFinal-1)*m_spaceGem/2 - m_spaceGem*2;
                    // The banner fades in, pulses, shrinks onto the chosen cell and fades out
                    // there, in thirds of the 1000 ms. From the third stall in a row it is skipped
                    // and the state lasts only 100 ms.
                    if(flagNoMove <= 2) {
                        m_aEffGemGrow[0].SetFlash(0, 0, m_timeFlag / 3 / 3,
                                bmpNoMove, 0.5f, mX, mY,
                                mX, mY, 0, 255, 0, 0, 5, 5, 5, 5);
                        m_aEffGemGrow[1].SetFlash(0, m_timeFlag / 3 / 3,
                                m_timeFlag / 3 * 2 / 3,
                                bmpNoMove, 1.0f, mX, mY,
                                mX, mY, 255, 128, 0, 0, 5, 5, 5, 5);
                        m_aEffGemGrow[2].SetMove2(0, m_timeFlag * 1 / 3, m_timeFlag / 3,
                                bmpNoMove, mX, mY,
                                x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 0, 5, 5, 1, 1);
                        m_aEffGemGrow[3].SetMove2(0, m_timeFlag * 2 / 3, m_timeFlag / 3,
                                bmpNoMove, x * m_spaceGem, y * m_spaceGem,
                                x * m_spaceGem, y * m_spaceGem, 255, 0, 0, 0, 1, 1, 1, 1);
                    }else{
                        m_timeFlag = 100;
                    }

                    break;
                }
                //==================================================================
                case 150://移动动画=========================================
                {
                    // State 150 plays a refused swap: each gem starts drawn at the other's cell
                    // and slides back to its own in 300 ms, since OnMessage did not change the
                    // data. Timer then returns to 100.
                    m_timeFlag = 300;
                    m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1]
                            .SetMove1(1, 0, m_timeFlag,
                            GetGemBmp(m_ptGemMove.x, m_ptGemMove.y),
                            (m_ptGemMoveDst.x - m_ptGemMove.x) * m_spaceGem, (m_ptGemMoveDst.y - m_ptGemMove.y) * m_spaceGem, 0, 0);
                    m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1]
                            .SetMove1(1, 0, m_timeFlag,
                            GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y),
                            (m_ptGemMove.x - m_ptGemMoveDst.x) * m_spaceGem, (m_ptGemMove.y - m_ptGemMoveDst.y) * m_spaceGem, 0, 0);
                    m_ptGemMove.set(-1, -1);
                    m_ptGemMoveDst.set(-1, -1);

                    break;
                }
                //========================================================
                case 170:
                {
                    // State 170 applies a special swap whose code is in m_flagParam. The target
                    // cell receives the combination code, the dragged cell keeps a plain code, and
                    // the grow effects show the two gems merging over 500 ms before Timer moves to
                    // 200 to clear it.
                    m_timeFlag = 500;
                    int y = m_ptGemMoveDst.y,x = m_ptGemMoveDst.x;

                    m_aEffGemGrow[0].SetMove2(1,0,m_timeFlag,GetGemBmp(m_aaaData[y][x][1]),
                            x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,
                            255,255,0,0,1,1,1,1);
                    m_aEffGemGrow[1].SetMove2(0,0,m_timeFlag,
                            GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10),
                            x*m_spaceGem,y*m_spaceGem,m_ptGemMove.x*m_spaceGem,m_ptGemMove.y*m_spaceGem,
                            255,255,0,0,1,1,1,1);

                    // save keeps the target's old code so the energy branch can tell which side
                    // held the special gem; save % 10 == 6 means the target held it.
                    int save = m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1];
                    m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                    m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                    // The dragged cell drops to its colour only (code % 10); the branches below
                    // may overwrite this.
                    m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10;
                    m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
                    m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(2,m_timeFlag ,100,
                            GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10),0,0,0,0);
                    m_aaaEffGem2[m_ptGemMove.y][m_ptGemMove.x][1].m_isShow = false;
                    m_aaaEffGem[y][x][1].m_isShow = false;
                    m_aaaEffGem2[y][x][1].m_isShow = false;

                    //设定特殊宝石
                    if(m_flagParam == 1066){//互换能量
                        // For two special gems, the target holds 1066 and the dragged cell becomes
                        // the special gem code 6.
                        m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                        m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                        m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = 6;
                        m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = 6;
                        m_aEffGemGrow[2].SetMove2(1,0,m_timeFlag,aBmpGemS[6],
                                m_spaceGem*x - m_spaceGem/2,m_spaceGem*y - m_spaceGem/2,
                                x*m_spaceGem,y*m_spaceGem,255,255,0,0,2,2,1,1);
                    }else if(m_flagParam%10 == 6){//以能量为一方

                        // For one special gem, the target holds 1006 + 10*other and the dragged
                        // cell gets the other gem's colour, m_flagParam/10%10. For example, with
                        // effect gem 23 the code is 1236, the dragged cell becomes 3, and
                        // 1236%1000 = 236 > 100 adds overlay aBmpEff[236/100 - 1], which is
                        // aBmpEff[1].
                        m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                        m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
                        m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_flagParam/10%10;
                        m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_flagParam/10%10;
                        m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(2,m_timeFlag,100,
                                GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10),0,0,0,0);

                        //有生成能量宝石
                        if(save%10 == 6){
                            m_aEffGemGrow[0].SetMove1(1,0,m_timeFlag ,GetGemBmp(6),x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem);
                            m_aEffGemGrow[1].SetMove1(1,0,m_timeFlag ,GetGemBmp(m_flagParam/10%10),x*m_spaceGem,y*m_spaceGem,m_ptGemMove.x*m_spaceGem,m_ptGemMove.y*m_spaceGem);
                            m_aEffGemGrow[2].SetMove2(1,0,m_timeFlag ,aBmpGemS[m_flagParam/10%10],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            if(m_flagParam%1000 > 100){
                                m_aEffGemGrow[3].SetMove1(1,0,m_timeFlag ,aBmpEff[m_flagParam%1000/100-1],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem);
                            }
                        }else{
                            m_aEffGemGrow[1].SetMove1(1,0,m_timeFlag ,GetGemBmp(6),x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem);
                            m_aEffGemGrow[0].SetMove1(1,0,m_timeFlag ,GetGemBmp(m_flagParam/10%10),x*m_spaceGem,y*m_spaceGem,m_ptGemMove.x*m_spaceGem,m_ptGemMove.y*m_spaceGem);
                            m_aEffGemGrow[2].SetMove2(1,0,m_timeFlag ,aBmpGemS[m_flagParam/10%10],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            if(m_flagParam%1000 > 100){
                                m_aEffGemGrow[3].SetMove2(1,0,m_timeFlag ,aBmpEff[m_flagParam%1000/100-1],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,0,255,0,0,1,1,1,1);
                            }
                        }

                    }else if(m_flagParam > 100){//有效果而且不是能量
                        // The target gem is shown in its plain colour (code % 10) under the merge
                        // effects.
                        m_aaaEffGem[y][x][1].SetMove1(1,0,m_timeFlag , GetGemBmp(m_aaaData[y][x][1]%10),0,0,0,0);

                        // For a code first*100+second, m_flagParam/1000 is the first gem's tens
                        // digit and m_flagParam/10%10 the second's; for example, 1321 gives 1 and
                        // 2. The branches follow the same order as _DisGem2: both at most 2, both
                        // 3, then either 1, then either 2.
                        if(m_flagParam/1000 <= 2 && m_flagParam/10%10 <= 2){
                            //轰炸或者只在一个方向生成火花
                            if(m_flagParam%100/10 == 1){//横着
                                m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag , aBmpEff[0], x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,0,1,1,1,1);
                                m_aEffGemGrow[3].SetMove2(2,0,m_timeFlag  , aBmpEff[1], m_spaceGem*x - m_spaceGem/2,m_spaceGem*y - m_spaceGem/2,x*m_spaceGem,y*m_spaceGem,0,255,0,0,2,2,1,1);
                            }else{//竖着
                                m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag ,aBmpEff[0], m_spaceGem*x - m_spaceGem/2,m_spaceGem*y - m_spaceGem/2,x*m_spaceGem,y*m_spaceGem,0,255,0,0,2,2,1,1);
                                m_aEffGemGrow[3].SetMove2(2,0,m_timeFlag  , aBmpEff[1], x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,0,1,1,1,1);
                            }

                        }else if(m_flagParam/1000 == 3 && m_flagParam/10%10==3){
                            //轰炸
                            m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag  , aBmpEff[2], x*m_spaceGem,y*m_spaceGem,(x-1)*m_spaceGem,(y-1)*m_spaceGem,255,255,0,0,1,1,3,3);
                        }else if(m_flagParam/1000 == 1 || m_flagParam/10%10==1){
                            //横着
                            m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag  , aBmpEff[0], m_spaceGem*x + m_spaceGem/2,m_spaceGem*y + m_spaceGem/2,(x-1)*m_spaceGem,(y-1)*m_spaceGem,0,255,0,0,0,0,3,3);
                        }else if(m_flagParam/1000 == 2 || m_flagParam/10%10==2){
                            //竖着
                            m_aEffGemGrow[2].SetMove2(2,0,m_timeFlag  , aBmpEff[1], m_spaceGem*x + m_spaceGem/2,m_spaceGem*y + m_spaceGem/2,(x-1)*m_spaceGem,(y-1)*m_spaceGem,0,255,0,0,0,0,3,3);
                        }

                    }

                    m_ptGemMove.set(-1, -1);
                    m_ptGemMoveDst.set(-1, -1);

                    break;
                }
                //========================================================
                case 200:
                {
                    // State 200 is a 100 ms pause; the match check runs in Timer when it ends.
                    m_timeFlag = 100;
                    break;
                }
                //========================================================
                case 300:
                {
                    // State 300 plays one wave, m_flagDisGem, of the clearing that CheckGemNormal
                    // prepared. It first plays the trigger animations of gems whose wave+1 equals
                    // it, then removes the gems of that wave and applies the ice or board hits
                    // recorded for it. The view copy is updated wave by wave, while m_cData
                    // already holds the final board.
                    int ts = 500;
                    m_timeFlag = 100;
                    for(int i=0;i<10;i++){
                        m_aEffGemGrow[i].m_isShow = false;
                    }

                    // isBoomEffect delays the removals below by ts (500 ms) so that they start
                    // after the trigger animations.
                    boolean isBoomEffect = false;
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){
                            // aaaDisEffSet per cell holds [0] the code being cleared, [1] the code
                            // that triggered it or -1, [2] its wave, and [3] the gem created
                            // there. A value of -1 in [0] means the cell is not cleared.
                            if(m_cData.aaaDisEffSet[y][x][0] >= 0){//消除动画不为-1
                                if(m_cData.aaaDisEffSet[y][x][2] >= 0 && m_cData.aaaDisEffSet[y][x][2]+1 == m_flagDisGem){
                                    // Only special gems animate as triggers: codes of 10 and above
                                    // (effect gems and combinations) or 6.
                                    if(m_cData.aaaDisEffSet[y][x][0]/10 > 0 || m_cData.aaaDisEffSet[y][x][0] == 6){
                                        m_aaaEffGem[y][x][1].m_isShow = false;
                                        m_aaaEffGem2[y][x][1].m_isShow = false;
                                        isBoomEffect = true;
                                        if(m_timeFlag < ts){
                                            m_timeFlag = ts;
                                        }
                                        int n;
                                        // For a code ending in 6 with no trigger recorded, n =
                                        // code/10 is the partner gem; for example, 236 gives 23
                                        // and 46 gives 4, while 66 means two special gems.
                                        if(m_cData.aaaDisEffSet[y][x][0]%10 == 6 && m_cData.aaaDisEffSet[y][x][1] == -1){//是能量，且没有特殊效果
                                            n = m_cData.aaaDisEffSet[y][x][0]/10;

                                            // For 66, a special gem grows to twice the larger
                                            // board side, centred on the board, then fades, and
                                            // the state stretches to 2000 ms. For example, a 6 by
                                            // 8 board gives n = 16 and mX = (6-16)*60/2 = -300.
                                            if(m_cData.aaaDisEffSet[y][x][0] == 66){
                                                if(m_cData.wFinal > m_cData.hFinal){
                                                    n = m_cData.wFinal;
                                                }else{
                                                    n = m_cData.hFinal;
                                                }
                                                n *= 2;
                                                int mX = (m_cData.wFinal-n)*m_spaceGem/2;
                                                int mY = (m_cData.hFinal-n)*m_spaceGem/2;
                                                m_aEffGemGrow[0].SetMove2(0,0,1000,aBmpGemS[6],
                                                        x*m_spaceGem,y*m_spaceGem,
                                                        mX,mY,
                                                        255,255,0,0,1,1,n,n);
                                                m_aEffGemGrow[1].SetMove2(0,1000,1000,aBmpGemS[6],
                                                        mX,mY,
                                                        mX,mY,255,0,0,0,n,n,n,n);
                                                if(m_timeFlag < 2000){
                                                    m_timeFlag = 2000;
                                                }
                                            }else {
                                                m_aEffGemGrow[0].SetMove2(0, 0, ts,
                                                        aBmpGem[n %10], x * m_spaceGem, y * m_spaceGem,
                                                        x * m_spaceGem, y * m_spaceGem, 255, 0, 0, 0, 1, 1, 1, 1);
                                                // An effect partner also shows its overlay,
                                                // aBmpEff[n/10 - 1].
                                                if(n >= 10){
                                                    m_aEffGemGrow[1].SetMove2(0, 0, ts,
                                                            aBmpEff[n/10-1], x * m_spaceGem, y * m_spaceGem,
                                                            x * m_spaceGem, y * m_spaceGem, 255, 0, 0, 0, 1, 1, 1, 1);
                                                }

                                                // Draws a line from the special gem to every gem of
                                                // the partner's colour. When n is an effect gem,
                                                // plain gems of that colour become n in the view
                                                // copy and get its overlay, matching what _DisGem2
                                                // did to the data.
                                                for(int mY=0;mY<m_cData.hFinal;mY++){
                                                    for(int mX=0;mX<m_cData.wFinal;mX++){
                                                        if(m_aaaData[mY][mX][1] >= 0 && n%10 == m_aaaData[mY][mX][1]%10){
                                                            m_aaEffGemDisAll[mY][mX].SetLine1(0,0,ts,aCrLine[m_aaaData[mY][mX][1]%10],10,(x-mX)*m_spaceGem + m_spaceGem/2,(y-mY)*m_spaceGem + m_spaceGem/2,
                                                                    m_spaceGem/2,m_spaceGem/2,255,0);
                                                            if(n >= 10 && m_aaaData[mY][mX][1] < 10){
                                                                m_aaaEffGem2[mY][mX][1].SetMove2(1, 0, ts, aBmpEff[n/10-1],0,0,0,0,0,255,0,0,1,1,1,1);
                                                                m_aaaData[mY][mX][1] = n;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }else if(m_cData.aaaDisEffSet[y][x][0] > 1000){//有效果

                                            // Combination bursts mirror _DisGem2: a cross when
                                            // both tens digits are 2 or less, the large rotating
                                            // blast for two 3s, three column beams when either
                                            // digit is 1, and three row beams when either is 2.
                                            if((m_cData.aaaDisEffSet[y][x][0]/1000 <= 2 && m_cData.aaaDisEffSet[y][x][0]/10%10<=2)){//横竖轰炸
                                                m_aEffGemGrow[0].SetMovie1(0,0,250, aaBmpBoom[0],5,1f,  x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem);
                                                m_aEffGemGrow[1].SetMove2(0,250,250,  aaBmpBoom[0][5], x * m_spaceGem,0, x * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal,1,m_cData.hFinal);
                                                m_aEffGemGrow[2].SetMovie1(0,0,250, aaBmpBoom[1],5,1f,  x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem);
                                                m_aEffGemGrow[3].SetMove2(0,250,250,  aaBmpBoom[1][5], 0, y * m_spaceGem,  0, y * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal,1, m_cData.wFinal,1);
                                            }else if(m_cData.aaaDisEffSet[y][x][0]/1000 == 3 && m_cData.aaaDisEffSet[y][x][0]/10%10==3){//3*3轰炸
                                                m_aEffGemGrow[0].SetMove2(0,0,250,  aaBmpBoom[2][0],
                                                        (x-1)*m_spaceGem, (y-1) * m_spaceGem,
                                                        (x-1)*m_spaceGem, (y-1) * m_spaceGem,
                                                        255, 255, 0, 360,
                                                        3,3,3,3);
                                                m_aEffGemGrow[1].SetMove2(0,250,250,  aaBmpBoom[2][0],
                                                        (x-1)*m_spaceGem, (y-1) * m_spaceGem,
                                                        (x-4)*m_spaceGem, (y-4) * m_spaceGem,
                                                        255, 0, 0, 0,
                                                        3,3,9,9);
                                            }else if(m_cData.aaaDisEffSet[y][x][0]/1000 == 1 || m_cData.aaaDisEffSet[y][x][0]/10%10==1){//横着轰炸
                                                 m_aEffGemGrow[0].SetMovie3(0,0,250, aaBmpBoom[0],5,1f,  (x-1) * m_spaceGem, (y-1) * m_spaceGem,(x-1) * m_spaceGem, (y-1)  * m_spaceGem, 255,255,0,0,3,3,3,3);
                                                m_aEffGemGrow[1].SetMove2(0,250,250, aaBmpBoom[0][5],(x-1) * m_spaceGem, 0, (x-1)  * m_spaceGem, 0, 255, 0, 0,0, 1,m_cData.hFinal,1,m_cData.hFinal);
                                                m_aEffGemGrow[2].SetMove2(0,250,250,  aaBmpBoom[0][5], x * m_spaceGem,0, x * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal,1,m_cData.hFinal);
                                                m_aEffGemGrow[3].SetMove2(0,250,250,  aaBmpBoom[0][5], (x+1) * m_spaceGem,0, (x+1) * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal,1,m_cData.hFinal);
                                            }else if(m_cData.aaaDisEffSet[y][x][0]/1000 == 2 || m_cData.aaaDisEffSet[y][x][0]/10%10==2){//竖着轰炸
                                                m_aEffGemGrow[0].SetMovie3(0,0,250, aaBmpBoom[1],5,1f,  (x-1) * m_spaceGem, (y-1) * m_spaceGem,(x-1) * m_spaceGem, (y-1)  * m_spaceGem, 255,255,0,0,3,3,3,3);
                                                m_aEffGemGrow[1].SetMove2(0,250,250, aaBmpBoom[1][5],0, (y-1) * m_spaceGem, 0, (y-1)  * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal,1, m_cData.wFinal,1);
                                                m_aEffGemGrow[2].SetMove2(0,250,250,  aaBmpBoom[1][5], 0, y * m_spaceGem, 0, y * m_spaceGem, 255, 0, 0, 0,  m_cData.wFinal,1, m_cData.wFinal,1);
                                                m_aEffGemGrow[3].SetMove2(0,250,250,  aaBmpBoom[1][5], 0, (y+1) * m_spaceGem, 0, (y+1) * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal,1, m_cData.wFinal,1);
                                            }

                                        }else if(m_cData.aaaDisEffSet[y][x][0] == 6){//特殊宝石特效，做动画
                                            // A special gem set off by another effect clears its
                                            // trigger's colour, so lines go to every gem sharing
                                            // the last digit of the trigger code.
                                            m_aaaEffGem2[y][x][1].SetMove2(0, 0, ts,
                                                    aBmpGemS[m_cData.aaaDisEffSet[y][x][1]%10], 0,0,0,0,
                                                    255,0,0,0,1,1,1,1);
                                            for(int mY=0;mY<m_cData.hFinal;mY++){
                                                for(int mX=0;mX<m_cData.wFinal;mX++){
                                                    if(m_aaaData[mY][mX][1] >= 0 && m_cData.aaaDisEffSet[y][x][1]%10 == m_aaaData[mY][mX][1]%10){
                                                        m_aaEffGemDisAll[mY][mX].SetLine1(0,0,ts,aCrLine[m_aaaData[mY][mX][1]%10],10,(x-mX)*m_spaceGem + m_spaceGem/2,(y-mY)*m_spaceGem + m_spaceGem/2,
                                                                m_spaceGem/2,m_spaceGem/2,255,0);

                                                    }
                                                }
                                            }
                                        }else {
                                            // A single effect gem with tens digit 1 plays the beam
                                            // along its column, scaled to hFinal rows and shifted
                                            // up by y cells. Tens digit 2 plays it along its row,
                                            // and tens digit 3 plays a rotating blast growing to 7
                                            // cells around the gem.
                                            switch (m_cData.aaaDisEffSet[y][x][0] / 10) {
                                                case 1://横向爆炸
                                                    m_aaaEffGem[y][x][1].SetMovie1(0,0,250, aaBmpBoom[0],5,1,0,0,0,0);
                                                    m_aaaEffGem2[y][x][1].SetMove2(0,250,250,  aaBmpBoom[0][5], 0,-m_spaceGem*y,  0, -m_spaceGem*y, 255, 0, 0, 0, 1, m_cData.hFinal,1,m_cData.hFinal);
                                                    break;
                                                case 2://竖向爆炸
                                                    m_aaaEffGem[y][x][1].SetMovie1(0,0,250, aaBmpBoom[1],5,1,0,0,0,0);
                                                    m_aaaEffGem2[y][x][1].SetMove2(0,250,250,  aaBmpBoom[1][5], -m_spaceGem*x, 0, -m_spaceGem*x, 0, 255, 0, 0, 0, m_cData.wFinal,1, m_cData.wFinal,1);
                                                    break;
                                                case 3:
                                                    m_aaaEffGem[y][x][1].SetMove2(0,0,250,  aaBmpBoom[2][0], 0, 0,  0, 0, 255,255, 0, 360,1,1,1,1);
                                                    m_aaaEffGem2[y][x][1].SetMove2(0,250,250,  aaBmpBoom[2][0], 0, 0,  m_spaceGem*-3, m_spaceGem*-3,255,0, 0, 0,1,1,7,7);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // With trigger animations the removals start at 500 ms. After a 66 burst,
                    // which makes the state 2000 ms long, they start at 1500 so they finish
                    // together with it.
                    int timeStart;
                    if(isBoomEffect){
                        timeStart = ts;
                    }else{
                        timeStart = 0;
                    }
                    if(timeStart == ts && m_timeFlag == 2000){
                        timeStart = m_timeFlag - ts;
                    }
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){

                            // Ice is hit before board: a cell's ice level drops first, and its
                            // board level drops only when it has no ice, as _BoomGem does in the
                            // data.
                            if(m_cData.aaaIsBoom[y][x][m_flagDisGem]){
                                //冰
                                if(m_aaaData[y][x][2] >= 0){
                                    if(m_timeFlag < timeStart + ts){
                                        m_timeFlag = timeStart + ts;
                                    }
                                    // The six-frame movie ends on the next-lower image (see
                                    // aaBmpIceBoom), and the view level is decremented right after
                                    // to match.
                                    m_aaaEffGem[y][x][2].SetMovie1(1,timeStart,ts, aaBmpIceBoom[m_aaaData[y][x][2]],6,1f, 0,0,0,0);
                                    m_aaaData[y][x][2] --;
                                }else if(m_aaaData[y][x][0] >= 0){//没有冰再管底板
                                    if(m_timeFlag < timeStart + ts){
                                        m_timeFlag = timeStart + ts;
                                    }
                                    m_aaaEffGem[y][x][0].SetMovie1(1,timeStart,ts, aaBmpBoardBoom[m_aaaData[y][x][0]],6,1f, 0,0,0,0);
                                    m_aaaData[y][x][0] --;
                                }
                            }
                            //宝石
                            if(m_cData.aaaDisEffSet[y][x][0] >= 0 && m_cData.aaaDisEffSet[y][x][2] == m_flagDisGem){
                                if(m_timeFlag < timeStart + ts){
                                    m_timeFlag = timeStart + ts;
                                }

                                //移动效果
                                if(m_cData.aaaDisGem[y][x][0] >= 0){
                                    // If CheckGemNormal creates a special gem in this cell, it
                                    // fades in to alpha 128 over the breaking gem.
                                    m_aaEffGemNew[y][x].SetMove2(1,timeStart,ts, GetGemBmp(m_cData.aaaDisGem[y][x][0]) , 0,0,0,0,0,128,0,0,1,1,1,1);
                                }
                                // The break frames are chosen by the last digit of the cleared
                                // code, so a 66 from a double special swap uses the special gem's
                                // frames.
                                m_aaaEffGem[y][x][1].SetMovie1(3,timeStart,ts, aaBmpGemBoom[m_cData.aaaDisEffSet[y][x][0]%10],7,1f,0,0,0,0);

                                //特殊宝石
                                if(m_cData.aaaDisEffSet[y][x][0]%10 == 6 && m_cData.aaaDisEffSet[y][x][1] == -1){//是能量，且没有特殊效果
                                    if(m_cData.aaaDisEffSet[y][x][0] == 66){
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts,  aBmpGemS[6],
                                            x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,
                                            255,255,0,360,1,1,1,1);
                                    }else {
                                        m_aEffGemGrow[0].SetMove2(1, timeStart, ts,
                                                aBmpGemS[m_cData.aaaDisEffSet[y][x][0] / 10 % 10], x * m_spaceGem, y * m_spaceGem,
                                                x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 360, 1, 1, 1, 1);
                                        if(m_cData.aaaDisEffSet[y][x][0] > 100){
                                            m_aEffGemGrow[1].SetMove2(1,timeStart,ts,  aBmpEff[m_cData.aaaDisEffSet[y][x][0]/100-1],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,0,1,1,1,1);
                                        }
                                    }
                                }else if(m_cData.aaaDisEffSet[y][x][0] > 1000) {
                                    if ((m_cData.aaaDisEffSet[y][x][0] / 1000 <= 2 && m_cData.aaaDisEffSet[y][x][0] / 10 % 10 <= 2)) {//横竖轰炸
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts,  aBmpEff[0],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,360,1,1,1,1);
                                        m_aEffGemGrow[1].SetMove2(1,timeStart,ts,  aBmpEff[1],x*m_spaceGem,y*m_spaceGem,x*m_spaceGem,y*m_spaceGem,255,255,0,360,1,1,1,1);
                                    }else if(m_cData.aaaDisEffSet[y][x][0] / 1000 == 3 && m_cData.aaaDisEffSet[y][x][0] / 10 % 10 == 3) {//3*3轰炸
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts, aBmpEff[2],(x-1)*m_spaceGem,(y-1)*m_spaceGem,(x-1)*m_spaceGem,(y-1)*m_spaceGem,255,255,0,360,3,3,3,3);
                                    }else if(m_cData.aaaDisEffSet[y][x][0] / 1000 <= 2) {
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts,  aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 1000-1],
                                                (x-1)*m_spaceGem,(y-1)*m_spaceGem,(x-1)*m_spaceGem,(y-1)*m_spaceGem,255,255,0,0,3,3,3,3);
                                    }else if(m_cData.aaaDisEffSet[y][x][0] / 10 % 10<=2){
                                        m_aEffGemGrow[0].SetMove2(1,timeStart,ts,  aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 10 % 10-1],
                                                (x-1)*m_spaceGem,(y-1)*m_spaceGem,(x-1)*m_spaceGem,(y-1)*m_spaceGem,255,255,0,0,3,3,3,3);
                                    }
                                }else {
                                    if (m_cData.aaaDisEffSet[y][x][0] / 10 > 0) {
                                        m_aaaEffGem2[y][x][1].SetMove1(1, timeStart, ts, aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 10 - 1], 0, 0, 0, 0);
                                    }else if(m_cData.aaaDisEffSet[y][x][0] == 6){//特殊宝石消除，做动画
                                        m_aaaEffGem2[y][x][1].SetMove2(1,timeStart, ts,
                                                aBmpGemS[m_cData.aaaDisEffSet[y][x][1]%10], 0,0,0,0,
                                                0,255,0,360,1,1,1,1);
                                    }
                                }

                                // Marks the gem gone in the view copy so that later waves skip it.
                                m_aaaData[y][x][1] = -1;

                            }
                        }
                    }
                    // Timer compares this with numDisEffSet + 1 to decide whether another wave
                    // follows.
                    m_flagDisGem ++;
                    break;
                }
                //========================================================
                case 400:
                {
                    //所有的效果归零
                    int ts = 100;
                    // State 400 syncs the two copies and animates gravity. Board and ice go from
                    // the view to m_cData because the view was decremented wave by wave, and gems
                    // go from m_cData to the view because CheckGemNormal already dropped and
                    // refilled them there.
                    m_timeFlag = ts;

                    for(int i=0;i<10;i++){//flash的停用
                        m_aEffGemGrow[i].m_isShow = false;
                    }
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){

                            //与中心数据同步
                            m_cData.aaaData[y][x][0] = m_aaaData[y][x][0];
                            m_aaaData[y][x][1] = m_cData.aaaData[y][x][1];
                            m_cData.aaaData[y][x][2] = m_aaaData[y][x][2];

                            //所有消除和爆炸效果
                            m_aaEffGemDisAll[y][x].m_isShow = false;
                            // Overlays of cleared cells and the half-alpha new gems are hidden,
                            // because the gem sprite now shows the final codes.
                            if(m_cData.aaaDisEffSet[y][x][0] >= 0){
                                m_aaaEffGem2[y][x][1].m_isShow = false;
                            }

                            //移动来的或者新的
                            if(m_cData.aaaDisGem[y][x][0] >= 0) {
                                m_aaEffGemNew[y][x].m_isShow = false;
                            }
                            //移动
                            if(m_cData.aaaDisGem[y][x][2] > 0){
                                // aaaDisGem[..][2] is how many rows the gem now in this cell fell.
                                // If its source row is on the board, the gem slides down that many
                                // rows at ts per row.
                                if(y-m_cData.aaaDisGem[y][x][2]>=0){//原来的位置
                                    m_aaaEffGem[y][x][1].SetMove1(2, 0, ts*m_cData.aaaDisGem[y][x][2], GetGemBmp(x,y), 0,-m_cData.aaaDisGem[y][x][2]*m_spaceGem,0,0);
                                }else if(y > 0){//新位置/入场
                                    // A refilled gem with no source row enters from above. Its
                                    // new-gem sprite fades in one row above the top and ends at
                                    // ts*(drop-y), then the gem slides down y rows and ends at
                                    // ts*drop, the same bound that m_timeFlag is raised to below.
                                    m_aaEffGemNew[y][x].SetMove2(0,ts*(m_cData.aaaDisGem[y][x][2]-y-1),ts, GetGemBmp(x,y), 0,(-y-1)*m_spaceGem,0,-y*m_spaceGem,
                                            0,255,0,0,1,1,1,1);
                                    m_aaaEffGem[y][x][1].SetMove1(2,ts*(m_cData.aaaDisGem[y][x][2]-y),ts*y,GetGemBmp(x,y), 0,-y*m_spaceGem,0,0);
                                }else{//新位置/入场
                                    // In row 0, the fade-in leg alone brings the gem onto its
                                    // cell, ending at ts*drop.
                                    m_aaaEffGem[y][x][1].SetMove2(2, ts * (m_cData.aaaDisGem[y][x][2] - y - 1),ts, GetGemBmp(x, y), 0, (-y-1) * m_spaceGem, 0, -y * m_spaceGem,
                                            0, 255, 0, 0, 1, 1, 1, 1);
                                }
                                if(m_timeFlag < m_cData.aaaDisGem[y][x][2]*ts){
                                    m_timeFlag = m_cData.aaaDisGem[y][x][2]*ts;
                                }
                            }else{//不掉不入
                                // Special gems that did not move are redrawn, so a gem created in
                                // place by this clearing shows its new bitmap.
                                if(m_aaaData[y][x][1]/10 > 0 || m_aaaData[y][x][1] == 6){
                                    m_aaaEffGem[y][x][1].SetMove1(1, 0, ts, GetGemBmp(x, y), 0, 0, 0, 0);
                                }
                            }

                        }
                    }
                    break;
                }
                //========================================================
                case 9001:
                {
                    m_timeFlag = 100;
                    break;
                }
                //========================================================
                case 10000:
                {
                    // On a win, CGameMain.m_flagNext is set to 9999 and the cells whose board was
                    // cleared (layer 0 exactly -1) flash with a stagger of (x+y)*100 ms. Removed
                    // cells hold -2 and do not flash, and Timer then moves to 10001, which falls
                    // to the default case.
                    CGameMain.m_flagNext = 9999;
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){
                            if(m_aaaData[y][x][0] == -1){
                                m_aaEffGemNew[y][x].SetFlash(0,(x+y)*100,90000000,bmpGemW,45000f,0,0,0,0,
                                        0,128,0,0,1,1,1,1);
                            }
                        }
                    }
                    m_timeFlag = 500;
                    break;
                }
                //========================================================
                case 20000:
                {
                    m_timeFlag = 500;
                    CGameMain.m_flagNext = 19999;
                    for(int y=0;y<m_cData.hFinal;y++){
                        for(int x=0;x<m_cData.wFinal;x++){
                            // On a loss, every cell that still has board flashes red.
                            if(m_aaaData[y][x][0] >= 0){
                                m_aaEffGemDisAll[y][x].SetFlash(0,0,90000000,bmpGemR,90000f,0,0,0,0,
                                        0,255,0,0,1,1,1,1);
                            }
                        }
                    }
                    break;
                }
                //========================================================
                default:
                    break;
            }
            //初始化效果的时间和结束时间
            m_ctimeFlag.Set(0, m_timeFlag);
        }//初始化状态
    }

	public void UpdateMoves()
	{
		// The move counter is coloured by remaining moves in four bands: below 5, 5 to 9, 10 to
		// 19, and 20 or more. For example, 12 allowed with 4 used leaves 8, the second band.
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
		// A cleared board wins even on the last move, because it is tested before the move limit.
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
    	// After the base handling, undoes one move by going back to snapshot m_nowMove-1, or 0.
    	LoadData(m_nowMove>0?m_nowMove-1:0);
    }
    public void UpdateDataR()
  	{
  	}

	@Override
	void CreateRuleData()
	{
		super.CreateRuleData();
		
		// The seed is a constant, and 7 by 6 is within MX by MY, so GetData does not clamp the
		// demo board's requested size.
		m_cDataR.SetRandSeed(1383543);
		m_cDataR.GetData(MXR, MYR, 7, 4, 2, 2);
		for (int y=0; y<m_cDataR.hFinal; y++){
	        for (int x=0; x<m_cDataR.wFinal; x++){
	            // The demo shows gems only: board and ice are cleared to -1 in both copies. This
	            // is why the rule version of state 130 walks by the gem layer instead of the board
	            // layer.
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
		// With 6 rows this is 60 ms, so the demo board appears in place rather than dropping in
		// like the game board.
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
					m_aaaEffGemR[y][x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(x, y), 0, 0, 0, 0);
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
	    // Starts the demo in state 0 headed for 1; state 1's 2000 ms pause then leads to 200 and
	    // the first match check.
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
		if (v%10>=6){
			return aBmpGem[6];
		}
		// Unlike GetGemBmp, this skips m_aIdxBmpGem; the two agree while that table is the
		// identity.
		return aBmpGem[v%10 + v/10*10];
	}
	public Bitmap GetGemBmpR(int x, int y)
	{
		return GetGemBmpR(m_aaaDataR[y][x][1]);
	}	
	/**
	 * Runs every paint before UpdateFlag and picks the next state once the current one's clock
	 * equals m_timeFlag. States without a case here (100, 10001, 20001) wait for input or stay
	 * put.
	 */
	public void Timer(){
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
						// Checks the board after a swap or after gravity. The drag endpoints are
						// passed so that a created special gem lands on a swapped cell; after
						// gravity they are already -1, so a random cell of the group is used.
						int cnt = m_cData.CheckGemNormal(m_ptGemMove.x, m_ptGemMove.y, m_ptGemMoveDst.x, m_ptGemMoveDst.y);
						m_ptGemMove.set(-1, -1);
						m_ptGemMoveDst.set(-1, -1);
						if (cnt>0){
							m_flagDisGem = 0;
							m_flagNext = 300;
						}else{
							// No match means the swap or cascade has settled, so the resting board
							// is saved for undo and play returns to idle.
							SaveData();
							m_flagNext = 100;
						}
						break;
					case 300:
						if (m_flagDisGem<m_cData.numDisEffSet+1){
							// Dropping m_flagMain to 299 while m_flagNext stays 300 makes
							// UpdateFlag run state 300's entry again for the next wave. With a
							// single wave, m_flagDisGem plays 0 and then 1, and state 400 follows.
							m_flagMain = 299;
							m_flagNext = 300;
						}else{
							m_flagNext = 400;
						}
						break;
					case 400:
						// Cascades loop back to 200 until no group forms, and a finished board
						// goes straight to the win state.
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
	  // Advances the state machine before drawing, so any state entered this frame already has its
	  // sprites set.
	  Timer();
	  UpdateFlag();
      super.OnPaint(ptOffsetLT);
      // During a drag in state 100, the dragged gem, whose sprite OnMessage hid, is drawn here by
      // hand, following the touch by m_ptMessageSave minus m_ptMessageSrc.
      if (m_ptGemMove.x>=0 && m_flagMain==100){
    	  ptShow.set(ptOffsetLT.x+m_ptPos.x+ptHoleLT.x+m_ptGemMove.x*m_spaceGem, ptOffsetLT.y+m_ptPos.y+ptHoleLT.y+m_ptGemMove.y*m_spaceGem);
    	  if (m_ptGemMoveDst.x>=0 && (m_ptGemMove.x!=m_ptGemMoveDst.x || m_ptGemMove.y!=m_ptGemMoveDst.y) ){
    		  // If at least one of the two is a plain colour gem and neither is the special 6, the
    		  // target gem also slides toward the dragged one by the drag distance, as in an
    		  // ordinary swap. For two effect gems, or when a special gem is involved, the target
    		  // stays put and only the dragged gem moves.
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
        	  // When there is no target yet, or the target is the dragged cell itself, the gem is
        	  // drawn still at its own cell.
        	  CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x, ptShow.y, null); 
    	  }
      }
	}
	@Override
	public void OnMessage(Point ptOffsetLT, int flagMsgParam, int idBtn, int idBtnOld){
		// Ignores input while m_flagMain is not positive, which includes the -1 set by LoadData
		// until UpdateFlag runs.
		if (m_flagMain>0){ 
		  super.OnMessage(ptOffsetLT, flagMsgParam, idBtn, idBtnOld);
		  if (ptOffsetLT.x>=0)
			  m_ptMessageSave.set(ptOffsetLT.x, ptOffsetLT.y);
		  
		  if (CGV.IsMouseUp(btnPre)){	
			  LoadData(m_nowMove>0?m_nowMove-1:0);  
			  return;
		  }
		  // flagMsgParam -1 ends a drag without a swap. The hidden sprites are shown again, the
		  // points are reset, and state 100 is re-entered through m_flagMain -1 to restore the
		  // hint.
		  if (flagMsgParam==-1){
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
	      // A drag is taken only in the idle state and while moves remain; flagMsgParam 2 starts a
	      // drag and 1 updates it.
	      if (m_flagMain==100 && m_nowMove<m_cData.cntMoveFinal){	
		      if (flagMsgParam==2){
		    	  //first look for a gem under the touch point, then retry with a doubled hit area
				  for (int y=0; y<m_cData.hFinal; y++){
					  for (int x=0; x<m_cData.wFinal; x++){
						  // Only a gem with no ice can be picked. The first pass needs the touch
						  // inside the cell; the second, tried only if the first found nothing,
						  // accepts a square twice the cell size centred on it, and the first hit
						  // in row order wins.
						  if (m_aaaData[y][x][1]>=0 && m_aaaData[y][x][2]<0 && CGV.IsInRect2(ptOffsetLT.x, ptOffsetLT.y, ptHoleLT.x+m_spaceGem*x, ptHoleLT.y+m_spaceGem*y, m_spaceGem, m_spaceGem) ){
							  m_ptGemMove.set(x, y);
							  m_ptGemMoveDst.set(-1, -1);
							  m_ptTouchSpace.set(ptOffsetLT.x - ptHoleLT.x + m_spaceGem*x, ptHoleLT.y + m_spaceGem*y);
							  // The press point is the origin of the drag vector used by OnPaint
							  // and by the move handling below.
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
		    	  // Drag vector from the press point. A component pointing toward a neighbour with
		    	  // no gem or with ice is zeroed, so the swap falls to the other axis or to none.
		    	  int xMove = m_ptMessageSave.x-m_ptMessageSrc.x;
		    	  int yMove = m_ptMessageSave.y-m_ptMessageSrc.y;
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
				  // The larger component picks the neighbour, and a tie goes vertical.
				  if (xMove==0 && yMove==0){
			    	  adsX = m_ptGemMove.x;
			    	  adsY = m_ptGemMove.y;			   			  
				  }else if (Math.abs(xMove)>Math.abs(yMove)){
					  if (xMove<0){
				    	  adsX = m_ptGemMove.x-1>=0?m_ptGemMove.x-1:0;
				    	  adsY = m_ptGemMove.y;
					  }else{
						  // At the right or bottom edge these ternaries give wFinal or hFinal, one
						  // past the board, so the SetRange calls against 0..wFinal-1 and
						  // 0..hFinal-1 must run before any indexing.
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
				  // A target with no gem or with ice falls back to the dragged cell, which means
				  // no swap.
				  if (m_aaaData[adsY][adsX][1]<0 || m_aaaData[adsY][adsX][2]>=0){
			    	  adsX = m_ptGemMove.x;
			    	  adsY = m_ptGemMove.y;			    		  
				  }
				  // The target's sprite is hidden because OnPaint draws it by hand. When the
				  // target changes, the previous one is shown again unless it was the dragged
				  // cell.
				  if (m_ptGemMoveDst.x<0){
					  m_ptGemMoveDst.set(adsX, adsY);
					  m_aaaEffGem[adsY][adsX][1].m_isShow = false;
				  }else{
					  if (m_ptGemMove.y!=m_ptGemMoveDst.y || m_ptGemMove.x!=m_ptGemMoveDst.x)
							  m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1].m_isShow = true;
					  m_ptGemMoveDst.set(adsX, adsY);
					  m_aaaEffGem[adsY][adsX][1].m_isShow = false;
				  }
				  //the swap only happens once the drag covers 4/5 of a cell
				  if ((adsX!=m_ptGemMove.x && (Math.abs(m_ptMessageSave.x-m_ptMessageSrc.x)>=m_spaceGem*4/5 ))
						  || (adsY!=m_ptGemMove.y && (Math.abs(m_ptMessageSave.y-m_ptMessageSrc.y)>=m_spaceGem*4/5 )) 
						  ){
	    			  // Commits once the drag along the chosen axis reaches 4/5 of a cell (48
	    			  // pixels), then classifies the swap. Two special gems give 1066, one gives
	    			  // 1006 plus ten times the other code, two effect gems give first*100+second,
	    			  // equal colours are refused, and anything else is tried on m_cData.
	    			  int flagEff = -1;
	    			  if (m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]==6 && m_aaaData[adsY][adsX][1]==6){
	    				  flagEff = 1000 + 66;
	    			  }else if (m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]==6){
	    				  // For example, dragging a special gem onto colour 4 gives 1046, and onto
	    				  // effect gem 23 gives 1236.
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
	                      // Trial swap in m_cData only. CheckGemSimple scans the whole board, and
	                      // the gems are swapped back right after, leaving the data as it was.
	                      m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[adsY][adsX][1];
	                      m_cData.aaaData[adsY][adsX][1] = temp;
	    				  if (m_cData.CheckGemSimple()>=0){
	    					  flagEff = 100;
	    				  }
	                      temp = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
	                      m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[adsY][adsX][1];
	                      m_cData.aaaData[adsY][adsX][1] = temp;
	    			  }
	    			  // A matching swap is made in both copies and the sprites are redrawn still;
	    			  // state 200 then clears it. The move counts from here, and m_ptGemMove stays
	    			  // set so Timer can pass the endpoints to CheckGemNormal.
	    			  if (flagEff==100){
	                      int temp = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
	                      m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[adsY][adsX][1];
	                      m_cData.aaaData[adsY][adsX][1] = temp;
	                      m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
	                      m_aaaData[adsY][adsX][1] = m_cData.aaaData[adsY][adsX][1];
	        	    	  m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(1, 0, 100, GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 0, 0, 0, 0);	
	        	    	  m_aaaEffGem[adsY][adsX][1].SetMove1(1, 0, 100, GetGemBmp(adsX, adsY), 0, 0, 0, 0);
	        	    	  m_flagNext = 200;
	        	    	  m_nowMove++;
	      	    		  UpdateMoves();
		  			  }else if (flagEff>0){
		  				  // Special swaps also use a move; state 170 writes the code into the
		  				  // board.
		  				  m_flagParam = flagEff;
	        	    	  m_flagNext = 170;
	        	    	  m_nowMove++;
	      	    		  UpdateMoves();		  				  
	        	      }else{
	        	    	  // A refused swap uses no move; state 150 animates it back and reads
	        	    	  // m_ptGemMove before resetting it.
	        	    	  m_flagNext = 150;
	        	      }
				  }
		      }
	      }
		}
	}

	@Override
	void PaintRule(Point pt)
	{
		Point ptShow;
		// Plays the rules on the 7 by 6 board with no input. The first switch picks the next state
		// when ctimePaintRule's time is up, the second runs the entry actions of a newly entered
		// state as UpdateFlag does, and the board is then painted 30 pixels right of pt plus
		// m_ptPos.
		ptShow=new Point(pt.x+m_ptPos.x+30, pt.y+m_ptPos.y+0);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			
			switch(flagPaintRule)
			{
				case 1:

					flagPaintRuleNext=200;
				break;
				case 100://自动寻找可交换的宝石
				{
					int x,y,x2,y2;
					// The demo plays the swap that CheckMove found, with the decoded (x2,y2) as
					// the moving gem and (x,y) as the target. No swap leads to the stalemate state
					// 130.
					int dir=m_cDataR.CheckMove();
					if(dir<0)
					{
						flagPaintRuleNext=130;
						flagNoMoveR++;

					}
					else
					{
						flagNoMoveR=0;
						x=dir%100;
						dir=dir/100;
						y=dir%100;
						dir=dir/100;
						x2=dir%100;
						dir=dir/100;
						y2=dir%100;
						m_ptGemMoveR.set(x2,y2);
						m_ptGemMoveDstR.set(x,y);
						flagPaintRuleNext=110;
					}
				}
				break;
				case 110://两个宝石预交换
				{
					int x,y;
					int dir=-1;
					x=m_ptGemMoveDstR.x;
					y=m_ptGemMoveDstR.y;
					// The swap is classified exactly as OnMessage does for a drag, giving 100 for
					// an ordinary match, a combination code, or -1 for a refused swap.
					if(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]==6&&m_aaaDataR[y][x][1]==6)
					{
						dir=1066;
					}
					else if(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]==6)
					{
						dir=1006+m_aaaDataR[y][x][1]*10;
					}
					else if(m_aaaDataR[y][x][1]==6)
					{
						dir=1006+m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]*10;
					}
					else if(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]/10>0&&m_aaaDataR[y][x][1]/10>0)
					{
						dir=m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]*100+m_aaaDataR[y][x][1];
					}
					else 
					{
						if(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10==m_aaaDataR[y][x][1]%10)
						{
							dir=-1;
						}
						else
						{
							int tt;
							tt=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
							m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[y][x][1];
							m_cDataR.aaaData[y][x][1]=tt;
							if(m_cDataR.CheckGemSimple()>=0)
								dir=100;
							tt=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
							m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[y][x][1];
							m_cDataR.aaaData[y][x][1]=tt;
						}
					}
					// Unlike the game, the data swap happens when the preview ends, because the
					// 110 entry already animated both gems into each other's cells.
					if(dir==100)//可以交换
					{
						int tt;
						tt=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
						m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[y][x][1];
						m_cDataR.aaaData[y][x][1]=tt;
						
						m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
						m_aaaDataR[y][x][1]=m_cDataR.aaaData[y][x][1];
						m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(1, 0, 100, GetGemBmpR(m_ptGemMoveR.x,m_ptGemMoveR.y), 0, 0, 0, 0);
						m_aaaEffGemR[y][x][1].SetMove1(1, 0, 100, GetGemBmpR(x,y), 0, 0, 0, 0);
						flagPaintRuleNext=200;
					}
					else
					{
						if(dir>0)
						{
							m_flagParamR=dir;
							flagPaintRuleNext=170;
						}
						else
							flagPaintRuleNext=150;
					}
				}
				break;
				case 130:
				{
					flagPaintRuleNext=200;
				}
				break;
				case 150://无效宝石交换
				{
					flagPaintRuleNext=100;
				}
				break;
				case 170:
					flagPaintRuleNext=200;
				break;
				case 200://宝石消除结算
				{
					// Same settle check as Timer state 200, but with no snapshot and no finish
					// check, so the demo keeps cycling between searching, swapping and clearing.
					int dir=m_cDataR.CheckGemNormal(m_ptGemMoveR.x, m_ptGemMoveR.y, m_ptGemMoveDstR.x, m_ptGemMoveDstR.y);
					m_ptGemMoveR.set(-1,-1);
					m_ptGemMoveDstR.set(-1,-1);
					if(dir>0)
					{
						m_flagDisGemR=0;
						flagPaintRuleNext=300;
					}
					else
						flagPaintRuleNext=100;
				}
				break;
				case 300://消除界面播放
				{
					// Same wave replay as Timer: flagPaintRule 299 forces the 300 entry to run
					// again.
					if(m_flagDisGemR<(m_cDataR.numDisEffSet+1))
					{
						flagPaintRule=299;
						flagPaintRuleNext=300;
					}
					else
					{
						
						flagPaintRuleNext=400;
					}
				}
				break;
				case 400://重力掉落
				{
					// After gravity the demo goes straight back to the match check, with no finish
					// test.
					flagPaintRuleNext=200;
				}
				break;
				default:break;
			}
		}
		if(flagPaintRule!=flagPaintRuleNext)
		{
			
			flagPaintRule=flagPaintRuleNext;
			// 100 ms is the default length for states that set none.
			m_timeFlagR=100;
			switch(flagPaintRule)
			{
				case 1:
					m_timeFlagR=2000;
				break;
				case 110:
				{
					m_timeFlagR=500;
					// Preview of the swap. With a plain gem involved and no special gem, both
					// sprites show the other gem sliding in; otherwise the target stays and the
					// moving gem slides onto it.
					if(((m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]<10&&m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]!=6)||(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]<10&&m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]!=6))&&m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]!=6&&m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]!=6)
					{


						m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveDstR.x, m_ptGemMoveDstR.y), (m_ptGemMoveDstR.x-m_ptGemMoveR.x)*m_spaceGem, (m_ptGemMoveDstR.y-m_ptGemMoveR.y)*m_spaceGem, 0, 0);
						m_aaaEffGemR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveR.x, m_ptGemMoveR.y), (m_ptGemMoveR.x-m_ptGemMoveDstR.x)*m_spaceGem, (m_ptGemMoveR.y-m_ptGemMoveDstR.y)*m_spaceGem, 0, 0);
					}
					else
					{
						m_aaaEffGemR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveDstR.x, m_ptGemMoveDstR.y), 0,0, 0, 0);
						m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveR.x, m_ptGemMoveR.y), 0,0, (m_ptGemMoveDstR.x-m_ptGemMoveR.x)*m_spaceGem, (m_ptGemMoveDstR.y-m_ptGemMoveR.y)*m_spaceGem);
					}
				}
				break;
				case 130://无可移动宝石，随机标记一个宝石并提示
				{
					// Same stalemate break as game state 130, but the walk stops at a gem rather
					// than a board tile, because CreateRuleData cleared every board tile to -1 and
					// a board-based walk would not stop.
					int dir=CGV.RandMath(m_cDataR.wFinal);
					int i=CGV.RandMath(m_cDataR.hFinal);
					m_timeFlagR=1000;
					
					// Walks row by row from the random cell, wrapping to column 0 and to row 0,
					// until it reaches a cell whose layer 1 (gem) is not negative.
					while(m_aaaDataR[i][dir][1]<0)
					{
						if(dir+1>=m_cDataR.wFinal)
						{
							dir=0;
							if(i+1>=m_cDataR.hFinal)
								i=0;
							else
								i++;
						}
						else
							dir++;
					}
					m_cDataR.aaaData[i][dir][1]+=40000000;
					m_aaaDataR[i][dir][1]+=40000000;
					int count;
					count=(m_cDataR.wFinal-1)*m_spaceGem/2-m_spaceGem*2;
					int count2=(m_cDataR.hFinal-1)*m_spaceGem/2-m_spaceGem*2;
					if(flagNoMoveR<=2)
					{
						m_aEffGemGrowR[0].SetFlash(0, 0, m_timeFlagR/3/3, bmpNoMove, 0.5f, count, count2, count, count2, 0,255,0,0, 5, 5, 5, 5);
						m_aEffGemGrowR[1].SetFlash(0, m_timeFlagR/3/3, m_timeFlagR/3*2/3, bmpNoMove, 1.0f, count, count2, count, count2, 255,128,0,0,5, 5, 5, 5);
						m_aEffGemGrowR[2].SetMove2(0, m_timeFlagR/3, m_timeFlagR/3, bmpNoMove, count, count2, dir*m_spaceGem, i*m_spaceGem, 255,255,0,0, 5, 5, 1, 1);
						m_aEffGemGrowR[3].SetMove2(0, m_timeFlagR*2/3, m_timeFlagR/3, bmpNoMove, dir*m_spaceGem, i*m_spaceGem, dir*m_spaceGem, i*m_spaceGem, 255,0,0,0, 1, 1, 1, 1);
					}
					else
					{
						m_timeFlagR=100;
					}
					
				}
				break;
				case 150:
				{
					// The refused demo swap slides both gems back in 300 ms, and then state 100
					// searches again.
					m_timeFlagR=300;
					m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveR.x, m_ptGemMoveR.y), (m_ptGemMoveDstR.x-m_ptGemMoveR.x)*m_spaceGem, (m_ptGemMoveDstR.y-m_ptGemMoveR.y)*m_spaceGem, 0, 0);
					m_aaaEffGemR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_ptGemMoveDstR.x, m_ptGemMoveDstR.y), (m_ptGemMoveR.x-m_ptGemMoveDstR.x)*m_spaceGem, (m_ptGemMoveR.y-m_ptGemMoveDstR.y)*m_spaceGem, 0, 0);
					m_ptGemMoveR.set(-1,-1);
					m_ptGemMoveDstR.set(-1,-1);
				}
				break;
				case 170:
				{
					// Mirrors game state 170 for the demo, with the same code layout in
					// m_flagParamR.
					m_timeFlagR=500;
					int x,y;
					y=m_ptGemMoveDstR.y;
					x=m_ptGemMoveDstR.x;
					m_aEffGemGrowR[0].SetMove2(1, 0, m_timeFlagR, GetGemBmpR(m_aaaDataR[y][x][1]), x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 255, 255, 0, 0,1.0f,1.0f,1.0f,1.0f);
					m_aEffGemGrowR[1].SetMove2(0, 0, m_timeFlagR, GetGemBmpR(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10), x*m_spaceGem, y*m_spaceGem, m_ptGemMoveR.x*m_spaceGem, m_ptGemMoveR.y*m_spaceGem, 255, 255, 0, 0,1.0f,1.0f,1.0f,1.0f);
					int tttt;
					tttt=m_cDataR.aaaData[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1];
					m_cDataR.aaaData[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
					m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
					m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10;
					m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1];
					m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(2, m_timeFlagR, 100, GetGemBmpR(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10), 0, 0, 0, 0);

					m_aaaEffGem2R[m_ptGemMoveR.y][m_ptGemMoveR.x][1].m_isShow=false;
					m_aaaEffGemR[y][x][1].m_isShow=false;
					m_aaaEffGem2R[y][x][1].m_isShow=false;
					if(m_flagParamR==1066)
					{
						m_cDataR.aaaData[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
						m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
						m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=6;
						m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=6;
						m_aEffGemGrowR[2].SetMove2(1, 0, m_timeFlagR, aBmpGemS[6], m_spaceGem*x-m_spaceGem/2, m_spaceGem*y-m_spaceGem/2, x*m_spaceGem, y*m_spaceGem, 255, 255, 0, 0,2,2,1,1);
					}
					else if(m_flagParamR%10==6)
					{
						m_cDataR.aaaData[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
						m_aaaDataR[m_ptGemMoveDstR.y][m_ptGemMoveDstR.x][1]=m_flagParamR;
						m_cDataR.aaaData[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_flagParamR/10%10;
						m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]=m_flagParamR/10%10;
						m_aaaEffGemR[m_ptGemMoveR.y][m_ptGemMoveR.x][1].SetMove1(2, m_timeFlagR, 100, GetGemBmpR(m_aaaDataR[m_ptGemMoveR.y][m_ptGemMoveR.x][1]%10), 0, 0, 0, 0);
						if(tttt%10==6)
						{
							m_aEffGemGrowR[0].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(6), x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
							m_aEffGemGrowR[1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_flagParamR/10%10), x*m_spaceGem, y*m_spaceGem, m_ptGemMoveR.x*m_spaceGem, m_ptGemMoveR.y*m_spaceGem);
							m_aEffGemGrowR[2].SetMove2(1, 0, m_timeFlagR, aBmpGemS[m_flagParamR/10%10], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,1,1,1,1);
							if(m_flagParamR%1000>100)
								m_aEffGemGrowR[3].SetMove1(1, 0, m_timeFlagR, aBmpEff[m_flagParamR%1000/100-1], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
						}
						else
						{
							m_aEffGemGrowR[1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(6), x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
							m_aEffGemGrowR[0].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_flagParamR/10%10), x*m_spaceGem, y*m_spaceGem, m_ptGemMoveR.x*m_spaceGem, m_ptGemMoveR.y*m_spaceGem);
							m_aEffGemGrowR[2].SetMove2(1, 0, m_timeFlagR, aBmpGemS[m_flagParamR/10%10], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,1,1,1,1);
							if(m_flagParamR%1000>100)
								m_aEffGemGrowR[3].SetMove2(1, 0, m_timeFlagR, aBmpEff[m_flagParamR%1000/100-1], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,1,1,1,1);
						}
					}
					else if(m_flagParamR>100)
					{
						m_aaaEffGemR[y][x][1].SetMove1(1, 0, m_timeFlagR, GetGemBmpR(m_aaaDataR[y][x][1]%10), 0, 0, 0, 0);
						if(m_flagParamR/1000<=2&&m_flagParamR/10%10<=2)
						{
							if(m_flagParamR%100/10==1)
							{
								m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[0], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 255, 255, 0, 0,1,1,1,1);
								m_aEffGemGrowR[3].SetMove2(2, 0, m_timeFlagR, aBmpEff[1], m_spaceGem*x-m_spaceGem/2, m_spaceGem*y-m_spaceGem/2, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,2,2,1,1);
							}
							else
							{
								m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[0], m_spaceGem*x-m_spaceGem/2, m_spaceGem*y-m_spaceGem/2, x*m_spaceGem, y*m_spaceGem, 0, 255, 0, 0,2,2,1,1);
								m_aEffGemGrowR[3].SetMove2(2, 0, m_timeFlagR, aBmpEff[1], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 255, 255, 0, 0,1,1,1,1);
							}
						}
						else if(m_flagParamR/1000==3&&m_flagParamR/10%10==3)
						{
							m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[2], x*m_spaceGem, y*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 255, 255, 0, 0,1,1,3,3);
						}
						else if(m_flagParamR/1000==1||m_flagParamR/10%10==1)
						{
							m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[0], m_spaceGem*x+m_spaceGem/2, m_spaceGem*y+m_spaceGem/2, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 0, 255, 0, 0,0,0,3,3);
						}
						else if(m_flagParamR/1000==2||m_flagParamR/10%10==2)
						{
							m_aEffGemGrowR[2].SetMove2(2, 0, m_timeFlagR, aBmpEff[1], m_spaceGem*x+m_spaceGem/2, m_spaceGem*y+m_spaceGem/2, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 0, 255, 0, 0,0,0,3,3);
						}
					}
					m_ptGemMoveR.set(-1,-1);
					m_ptGemMoveDstR.set(-1,-1);
				}
				break;
				case 200:
					m_timeFlagR=100;
				break;
				case 300://播放各种宝石消除动画
				{
					int i,j,x,y;
					int timeEff;
					
					
					// Mirrors game state 300 for wave m_flagDisGemR. The continue tests below
					// select the same trigger cells: wave+1 equal to the current wave, and a code
					// of 10 or more, or 6.
					boolean isBoomEffect=false;

					timeEff=500;
					m_timeFlagR=100;
					for(i=0;i<10;i++)
						m_aEffGemGrowR[i].m_isShow=false;
					for(i=0;i<m_cDataR.hFinal;i++)
					{
						for(j=0;j<m_cDataR.wFinal;j++)
						{
							if(m_cDataR.aaaDisEffSet[i][j][0]<0||m_cDataR.aaaDisEffSet[i][j][2]<0||m_cDataR.aaaDisEffSet[i][j][2]+1!=m_flagDisGemR)
								continue;
							if((m_cDataR.aaaDisEffSet[i][j][0]/10<=0&&m_cDataR.aaaDisEffSet[i][j][0]!=6))
								continue;
							m_aaaEffGemR[i][j][1].m_isShow=false;
							m_aaaEffGem2R[i][j][1].m_isShow=false;
							isBoomEffect=true;
							if(m_timeFlagR<timeEff)
								m_timeFlagR=timeEff;
							x=j;
							y=i;
							if(m_cDataR.aaaDisEffSet[i][j][0]%10==6&&m_cDataR.aaaDisEffSet[i][j][1]==-1)
							{
								// scaleGem is the partner code n of the game version. For 66 it
								// becomes twice the larger board side, so 7 by 6 gives 14.
								int scaleGem=m_cDataR.aaaDisEffSet[i][j][0]/10;
								if(m_cDataR.aaaDisEffSet[i][j][0]==66)
								{
									if(m_cDataR.wFinal>m_cDataR.hFinal)
										scaleGem=m_cDataR.wFinal;
									else
										scaleGem=m_cDataR.hFinal;
									scaleGem*=2;
									int X,Y;
									X=(m_cDataR.wFinal-scaleGem)*m_spaceGem/2;
									Y=(m_cDataR.hFinal-scaleGem)*m_spaceGem/2;
									m_aEffGemGrowR[0].SetMove2(0, 0, 1000, aBmpGemS[6], x*m_spaceGem, y*m_spaceGem, X, Y, 255, 255, 0, 0,1,1,scaleGem,scaleGem);
									m_aEffGemGrowR[1].SetMove2(0, 1000, 1000, aBmpGemS[6], X,Y, X,Y, 255, 0, 0, 0,scaleGem,scaleGem,scaleGem,scaleGem);
									if(m_timeFlagR<2000)
										m_timeFlagR=2000;

								}
								else
								{
									
									m_aEffGemGrowR[0].SetMove2(0, 0, timeEff, aBmpGem[scaleGem%10], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem,255, 0, 0, 0,1,1,1,1);
									if(scaleGem>=10)
									{
										m_aEffGemGrowR[1].SetMove2(0, 0, timeEff, aBmpEff[scaleGem/10-1], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem,255, 0, 0, 0,1,1,1,1);
									}
									for(int k=0;k<m_cDataR.hFinal;k++)
									{
										for(int p=0;p<m_cDataR.wFinal;p++)
										{
											if(m_aaaDataR[k][p][1]<0)
												continue;
											if(scaleGem%10==m_aaaDataR[k][p][1]%10)
											{
												m_aaEffGemDisAllR[k][p].SetLine1(0, 0, timeEff, aCrLine[m_aaaDataR[k][p][1]%10], 10, m_spaceGem*(x-p)+m_spaceGem/2, m_spaceGem*(y-k)+m_spaceGem/2, m_spaceGem/2, m_spaceGem/2, 255, 0);
												if(scaleGem>=10&&m_aaaDataR[k][p][1]<10)
												{
													m_aaaEffGem2R[k][p][1].SetMove2(1, 0, timeEff, aBmpEff[scaleGem/10-1], 0, 0, 0, 0, 0, 255, 0, 0,1,1,1,1);
													m_aaaDataR[k][p][1]=scaleGem;
												}
											}
										}
									}
								}
							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]>1000)
							{
								if(m_cDataR.aaaDisEffSet[i][j][0]/1000<=2&&m_cDataR.aaaDisEffSet[i][j][0]/10%10<=2)
								{
									m_aEffGemGrowR[0].SetMovie1(0, 0,250, aaBmpBoom[0], 5, 1, x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
									m_aEffGemGrowR[1].SetMove2(0, 250,250, aaBmpBoom[0][5], x*m_spaceGem, 0, x*m_spaceGem, 0, 255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
									m_aEffGemGrowR[2].SetMovie1(0, 0,250, aaBmpBoom[1], 5, 1, x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
									m_aEffGemGrowR[3].SetMove2(0, 250,250, aaBmpBoom[1][5], 0, y*m_spaceGem, 0, y*m_spaceGem, 255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000==3&&m_cDataR.aaaDisEffSet[i][j][0]/10%10==3)
								{
									m_aEffGemGrowR[0].SetMove2(0,  0,250, aaBmpBoom[2][0], (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem,255,255,0,360,3,3,3,3);
									m_aEffGemGrowR[1].SetMove2(0, 250,250, aaBmpBoom[2][0], (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-4)*m_spaceGem, (y-4)*m_spaceGem,255,0,0,0,3,3,9,9);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000==1||m_cDataR.aaaDisEffSet[i][j][0]/10%10==1)
								{
									m_aEffGemGrowR[0].SetMovie3(0, 0,250, aaBmpBoom[0], 5, 1, (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem,255,255,0,0,3,3,3,3);
									m_aEffGemGrowR[1].SetMove2(0, 250,250, aaBmpBoom[0][5], (x-1)*m_spaceGem, 0, (x-1)*m_spaceGem, 0, 255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
									m_aEffGemGrowR[2].SetMove2(0, 250,250, aaBmpBoom[0][5], x*m_spaceGem, 0, x*m_spaceGem, 0, 255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
									m_aEffGemGrowR[3].SetMove2(0, 250,250, aaBmpBoom[0][5], (x+1)*m_spaceGem, 0, (x+1)*m_spaceGem, 0, 255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
									
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000==2||m_cDataR.aaaDisEffSet[i][j][0]/10%10==2)
								{
									m_aEffGemGrowR[0].SetMovie3(0, 0,250, aaBmpBoom[1], 5, 1, (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem,255,255,0,0,3,3,3,3);
									m_aEffGemGrowR[1].SetMove2(0, 250,250, aaBmpBoom[1][5], 0, (y-1)*m_spaceGem, 0, (y-1)*m_spaceGem, 255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
									m_aEffGemGrowR[2].SetMove2(0, 250,250, aaBmpBoom[1][5], 0, y*m_spaceGem, 0, y*m_spaceGem, 255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
									m_aEffGemGrowR[3].SetMove2(0, 250,250, aaBmpBoom[1][5], 0, (y+1)*m_spaceGem, 0, (y+1)*m_spaceGem, 255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
								}
							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]==6)
							{
								m_aaaEffGem2R[i][j][1].SetMove2(0, 0, timeEff, aBmpGemS[m_cDataR.aaaDisEffSet[i][j][1]%10], 0, 0, 0,0, 255, 0, 0,0,1,1,1,1);
								for(int k=0;k<m_cDataR.hFinal;k++)
								{
									for(int p=0;p<m_cDataR.wFinal;p++)
									{
										if(m_aaaDataR[k][p][1]<0)
											continue;
										if(m_cDataR.aaaDisEffSet[i][j][1]%10==m_aaaDataR[k][p][1]%10)
										{
											m_aaEffGemDisAllR[k][p].SetLine1(0, 0, timeEff, aCrLine[m_aaaDataR[k][p][1]%10], 10, m_spaceGem*(x-p)+m_spaceGem/2, m_spaceGem*(y-k)+m_spaceGem/2, m_spaceGem/2, m_spaceGem/2, 255, 0);
										}
									}
								}
							}
							else
							{
								switch(m_cDataR.aaaDisEffSet[i][j][0]/10)
								{
									case 1:
										m_aaaEffGemR[i][j][1].SetMovie1(0, 0,250, aaBmpBoom[0], 5, 1, 0, 0, 0, 0);
										m_aaaEffGem2R[i][j][1].SetMove2(0, 250,250, aaBmpBoom[0][5], 0, -m_spaceGem*i, 0,  -m_spaceGem*i,255, 0, 0,0,1,m_cDataR.hFinal,1,m_cDataR.hFinal);
										break;
									case 2:
										m_aaaEffGemR[i][j][1].SetMovie1(0, 0,250, aaBmpBoom[1], 5, 1, 0, 0, 0, 0);
										m_aaaEffGem2R[i][j][1].SetMove2(0, 250,250, aaBmpBoom[1][5], -m_spaceGem*j, 0, -m_spaceGem*j,  0,255, 0, 0,0,m_cDataR.wFinal,1,m_cDataR.wFinal,1);
										break;
									case 3:
										m_aaaEffGemR[i][j][1].SetMove2(0, 0,250, aaBmpBoom[2][0], 0, 0, 0, 0, 255, 255, 0, 360, 1, 1, 1, 1);
										m_aaaEffGem2R[i][j][1].SetMove2(0, 250,250, aaBmpBoom[2][0], 0, 0, m_spaceGem*-3, m_spaceGem*-3, 255, 0, 0,0, 1, 1,  7, 7);
										break;
									default:
										break;
								}
							}
						}
					}
					// x is reused here as the removal start time: 500 ms after triggers, or 1500
					// when a 66 burst made the state 2000 ms long.
					if(isBoomEffect)
						x=timeEff;
					else
						x=0;
					if(x==timeEff&&m_timeFlagR==2000)
						x=m_timeFlagR-timeEff;
					for(i=0;i<m_cDataR.hFinal;i++)
					{
						for(j=0;j<m_cDataR.wFinal;j++)
						{
							// Ice is hit first, then board, as in the game.
							if(m_cDataR.aaaIsBoom[i][j][m_flagDisGemR])
							{
								if(m_aaaDataR[i][j][2]>=0)
								{
									if(m_timeFlagR<x+timeEff)
										m_timeFlagR=x+timeEff;
									m_aaaEffGemR[i][j][2].SetMovie1(1,x, timeEff, aaBmpIceBoom[m_aaaDataR[i][j][2]], 6, 1,0,0,  0, 0);
									m_aaaDataR[i][j][2]--;
								}
								else if(m_aaaDataR[i][j][0]>=0)
								{
									if(m_timeFlagR<x+timeEff)
										m_timeFlagR=x+timeEff;
									m_aaaEffGemR[i][j][0].SetMovie1(1,x, timeEff, aaBmpBoardBoom[m_aaaDataR[i][j][0]], 6, 1,0,0,  0, 0);
									m_aaaDataR[i][j][0]--;
								}
							}
							if(m_cDataR.aaaDisEffSet[i][j][0]<0||m_cDataR.aaaDisEffSet[i][j][2]!=m_flagDisGemR)
								continue;
							if(m_timeFlagR<x+timeEff)
								m_timeFlagR=x+timeEff;
							if(m_cDataR.aaaDisGem[i][j][0]>=0)
									m_aaEffGemNewR[i][j].SetMove2(1, x, timeEff,GetGemBmpR(m_cDataR.aaaDisGem[i][j][0]), 0, 0,0,0,  0,128,0,0,1,1,1,1);
							m_aaaEffGemR[i][j][1].SetMovie1(3, x, timeEff, aaBmpGemBoom[m_cDataR.aaaDisEffSet[i][j][0]%10], 7, 1, 0, 0, 0, 0);
							if(m_cDataR.aaaDisEffSet[i][j][0]%10==6&&m_cDataR.aaaDisEffSet[i][j][1]==-1)
							{
								if(m_cDataR.aaaDisEffSet[i][j][0]==66)
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpGemS[6], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,360,1,1,1,1);
								}
								else
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpGemS[m_cDataR.aaaDisEffSet[i][j][0]/10%10], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,360,1,1,1,1);
									if(m_cDataR.aaaDisEffSet[i][j][0]>100)
										m_aEffGemGrowR[1].SetMove2(1, x, timeEff, aBmpEff[m_cDataR.aaaDisEffSet[i][j][0]/100-1], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,0,1,1,1,1);
								}
							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]>1000)
							{
								if(m_cDataR.aaaDisEffSet[i][j][0]/1000<=2&&m_cDataR.aaaDisEffSet[i][j][0]/10%10<=2)//直线消除
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpEff[0], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,360,1,1,1,1);
									m_aEffGemGrowR[1].SetMove2(1, x, timeEff, aBmpEff[1], j*m_spaceGem, i*m_spaceGem, j*m_spaceGem, i*m_spaceGem,255,255,0,360,1,1,1,1);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000==3&&m_cDataR.aaaDisEffSet[i][j][0]/10%10==3)//炸弹
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpEff[2], (j-1)*m_spaceGem, (i-1)*m_spaceGem,(j-1)*m_spaceGem, (i-1)*m_spaceGem, 255,255,0,360,3,3,3,3);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/1000<=2)//直线消除
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpEff[m_cDataR.aaaDisEffSet[i][j][0]/1000-1], (j-1)*m_spaceGem, (i-1)*m_spaceGem,(j-1)*m_spaceGem, (i-1)*m_spaceGem, 255,255,0,0,3,3,3,3);
								}
								else if(m_cDataR.aaaDisEffSet[i][j][0]/10%10<=2)//直线消除
								{
									m_aEffGemGrowR[0].SetMove2(1, x, timeEff, aBmpEff[m_cDataR.aaaDisEffSet[i][j][0]/10%10-1], (j-1)*m_spaceGem, (i-1)*m_spaceGem,(j-1)*m_spaceGem, (i-1)*m_spaceGem, 255,255,0,0,3,3,3,3);
								}
							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]/10>0)//效果宝石播放
							{
								m_aaaEffGem2R[i][j][1].SetMove1(1, x, timeEff, aBmpEff[m_cDataR.aaaDisEffSet[i][j][0]/10-1], 0, 0, 0, 0);
								

							}
							else if(m_cDataR.aaaDisEffSet[i][j][0]==6)//特效宝石大爆炸
							{
								m_aaaEffGem2R[i][j][1].SetMove2(1, x, timeEff, aBmpGemS[m_cDataR.aaaDisEffSet[i][j][1]%10], 0, 0, 0, 0,0,255,0,360, 1,1,1,1);

							}
							m_aaaDataR[i][j][1]=-1;
						}
					}
					m_flagDisGemR++;
				}
				break;
				case 400://补齐空位
				{
					int i,j;
					int timeEff=100;
					// Mirrors game state 400: board and ice go from the view into m_cDataR, gems
					// come back from m_cDataR, and then the drop animations run.
					m_timeFlagR=timeEff;

					for(i=0;i<10;i++)
						m_aEffGemGrowR[i].m_isShow=false;
					for(i=0;i<m_cDataR.hFinal;i++)
					{
						for(j=0;j<m_cDataR.wFinal;j++)
						{
							m_cDataR.aaaData[i][j][0]=m_aaaDataR[i][j][0];
							m_aaaDataR[i][j][1]=m_cDataR.aaaData[i][j][1];
							m_cDataR.aaaData[i][j][2]=m_aaaDataR[i][j][2];
							m_aaEffGemDisAllR[i][j].m_isShow=false;
							if(m_cDataR.aaaDisEffSet[i][j][0]>=0)
							{
								m_aaaEffGem2R[i][j][1].m_isShow=false;
							}
							if(m_cDataR.aaaDisGem[i][j][0]>=0)
							{
								m_aaEffGemNewR[i][j].m_isShow=false;
							}
							if(m_cDataR.aaaDisGem[i][j][2]>0)
							{

								if(i-m_cDataR.aaaDisGem[i][j][2]>=0)//从上面补齐宝石
								{
									m_aaaEffGemR[i][j][1].SetMove1(2, 0, timeEff*m_cDataR.aaaDisGem[i][j][2], GetGemBmpR(j,i), 0,
											-m_cDataR.aaaDisGem[i][j][2]*m_spaceGem, 0, 0);
								}
								else if(i>0)
								{
									m_aaEffGemNewR[i][j].SetMove2(0, timeEff*(m_cDataR.aaaDisGem[i][j][2]-i-1), timeEff, GetGemBmpR(j,i), 0,
											(-i-1)*m_spaceGem, 0, -i*m_spaceGem,0, 255, 0, 0,1,1,1,1);
									m_aaaEffGemR[i][j][1].SetMove1(2, timeEff*(m_cDataR.aaaDisGem[i][j][2]-i), timeEff*i, GetGemBmpR(j,i), 0,
											-i*m_spaceGem, 0, 0);
								}
								else
								{
									m_aaaEffGemR[i][j][1].SetMove2(2, timeEff*(m_cDataR.aaaDisGem[i][j][2]-i-1), timeEff, GetGemBmpR(j,i), 0,
											(-i-1)*m_spaceGem, 0, -i*m_spaceGem,0, 255, 0, 0,1,1,1,1);
								}
								if(m_timeFlagR<timeEff*m_cDataR.aaaDisGem[i][j][2])
								{
									m_timeFlagR=timeEff*m_cDataR.aaaDisGem[i][j][2];
								}
							}
							else if(m_aaaDataR[i][j][1]/10>0||m_aaaDataR[i][j][1]==6)
							{
								m_aaaEffGemR[i][j][1].SetMove1(1, 0, timeEff, GetGemBmpR(j,i), 0, 0, 0, 0);
							}
						}
					}
				}
				break;
				default:break;
			}
			// Starts the new state's clock; the first block of the next call compares it with
			// GetSetTime to know the state is over.
			ctimePaintRule.Set(0, m_timeFlagR);
		}
		uiRule.OnPaint(ptShow);
	}
	
	/**
	 * Holds the authoritative grid and all rule logic. Its grids are sized MX by MY from the outer
	 * class, and wFinal and hFinal bound every loop, so only the top-left wFinal by hFinal part is
	 * in use.
	 */
	public class CGameData014 extends RandHW
	{
		/**
		 * Upper bound on the move target that GetData passes to _GetData.
		 */
		int MBOX = 99;
		int cntMoveFinal;
		int hFinal;
		int wFinal;

		/** 桌面数据 */
		int[][][] aaaData;

		/** 颜色数量 */
		int cntColorFinal;
		
		int cntTry = 0;//当前尝试次数
		int m_lvBoard;
		int m_lvIce;
		/**
		 * Per cell, the number of its four neighbours that have board; _GetData uses it to reject
		 * layouts.
		 */
		int[][] aaCheck;
		
		/**
		 * Per cell and per clearing wave, whether the cell's ice or board was hit in that wave;
		 * state 300 reads the slot for the wave it plays, and 100 waves fit.
		 */
		boolean[][][] aaaIsBoom;
		
		/**
		 * Per cell: [0] the special gem created here or -1, [1] the match group id, and [2] how
		 * many rows the gem now here fell, or -1.
		 */
		int[][][] aaaDisGem;
		/**
		 * Per group: [0] is the number of member addresses listed after it, or 1000 when a swapped
		 * cell is pinned; the addresses that follow are y*100+x.
		 */
		int[][] aaLinkDis;
		int cntDisLink;
		
		/**
		 * Per group: [0] is the group it was merged into (itself if not merged), and [1] its
		 * priority. The priority is 0 to 5 from the run shape, 7777 for forced clears, or
		 * code+30000000 for a two-bomb combination.
		 */
		int[][] aaDisSet;

		int[][][] aaaDisEffSet;
		/**
		 * Ends as the number of waves _DisGem produced; state 300 plays waves 0 up to it.
		 */
		int numDisEffSet;

		public CGameData014()
		{
			aaaData = new int[MY][MX][3];
			cntMoveFinal = 0;
			cntColorFinal = 0;
			m_lvBoard = 0;
			m_lvIce = 0;
			aaCheck = new int[MY][MX];
			aaaIsBoom = new boolean[MY][MX][100];
			aaaDisGem = new int[MY][MX][4];
			aaLinkDis = new int[100][MY * MX];
			aaDisSet = new int[MY * MX][2];
			cntDisLink = 0;
			aaaDisEffSet = new int[MY][MX][4];
			numDisEffSet = 0;
		}

		/**
		 * Fills a w by h grid with random colours and no board or ice, and sets 10 moves.
		 * _GetLogoData returns true on its first call, so the loop body never runs.
		 */
		public void GetLogoData(int w, int h, int cntColor)
		{
			wFinal = w;
			hFinal = h;

			cntColorFinal = cntColor;

			cntMoveFinal = 10;

			while (!_GetLogoData(w, h))
			{
			}
		}

		public boolean _GetLogoData(int x, int y)
		{
			for (int h = 0; h < y; h++)
			{
				for (int w = 0; w < x; w++)
				{
					aaaData[h][w][0] = -1;
					aaaData[h][w][1] = Rand(cntColorFinal);
					aaaData[h][w][2] = -1;
				}
			}

			return true;
		}

		/** 生成关卡: 宽高、步数、颜色数量、硬板等级、冰块等级 */
		public void GetData(int w, int h, int cntMove, int cntColor, int lvBoard, int lvIce)
		{
			// 格子数
			int sx;
			int sy;
			
			// The requested size is clamped to MX by MY, and the move target to MBOX.
			if (w < MX)
				sx = w;
			else
				sx = MX;
			
			if (h < MY)
				sy = h;
			else
				sy = MY;
			
			// 最大步数
			int mo;

			if (cntMove < MBOX)
				mo = cntMove;
			else
				mo = MBOX;
			
			// 颜色数量
			cntColorFinal = cntColor;

			// Board levels are capped at 4 and ice at 2.
			m_lvBoard = lvBoard >= 4 ? 4 : lvBoard;
			m_lvIce = lvIce >= 2 ? 2 : lvIce;

			// Retries _GetData with a shrinking board until it accepts one.
			cntTry = 0;

			while (true)
			{
				cntTry++;

				// 尝试次数越多, 宽度和步数越小
				int tw;
				int th;
				int m;

				// Every 30 attempts take a column off (attempt 30 uses sx-1), from attempt 50
				// every 30 attempts take a move off the target, and every 50 attempts take a row
				// off. For example, attempt 60 uses sx-2, mo-1 and sy-1.
				int sxr = cntTry / 10;
				if (sxr < 0)
					tw = sx;
				else
					tw = sx - sxr / 3;

				if (sxr >= 1)
				{
					int twPrev = sx - (sxr - 1) / 3;
				}

				if (sxr < 2)
					m = mo;
				else
					m = mo - (sxr - 2) / 3;

				th = sy - cntTry / 50;

				// None of the three goes below half plus one; for example, 8 columns never drop
				// below 5.
				if (tw < sx / 2 + 1)
					tw = sx / 2 + 1;
				if (th < sy / 2 + 1)
					th = sy / 2 + 1;
				if (m < mo / 2 + 1)
					m = mo / 2 + 1;

				// wFinal and hFinal are set before _GetData because it reads them for its line
				// cuts and neighbour bounds; there they equal tw and th.
				wFinal = tw;
				hFinal = th;
				cntMoveFinal = m;

				if (_GetData(tw, th, m))
					break;

			}
		}

		/**
		 * Builds one candidate board of s columns by s2 rows and returns false to ask for a retry.
		 * It deals board and ice levels, cuts holes, applies symmetry, checks the shape, deals
		 * colours, seeds special gems, breaks up runs of three, and requires at least one swap. It
		 * also sets cntMoveFinal from the board's total hardness.
		 */
		public boolean _GetData(int s, int s2, int cntMove)
		{
			int i;

			int cnt = s * s2;

			int iSetNBlock = 0;

			int mx;
			int my;

			for (my = 0; my < s2; my++)
				for (mx = 0; mx < s; mx++)
				{
					// Board levels come from Rand(m_lvBoard) and ice from Rand(m_lvIce+1)-1, where
					// -1 means no ice.
					aaaData[my][mx][0] = Rand(m_lvBoard);
					aaaData[my][mx][2] = Rand(m_lvIce + 1) - 1;
					aaCheck[my][mx] = 0;
				}
			
			// When Rand(4) is 0, an inner full column or row is removed plus s2/3 random cells;
			// otherwise s2 random cells are removed. Random picks can repeat, so fewer holes may
			// result.
			if (Rand(4) == 0)
			{
				int xss;
				int yss;

				if (Rand(2) == 0)
				{
					// 竖直
					
					xss = Rand(wFinal - 2) + 1;
					for (i = 0; i < hFinal; i++)
						aaaData[i][xss][0] = -1;
				}
				else
				{
					yss = Rand(hFinal - 2) + 1;
					for (i = 0; i < wFinal; i++)
						aaaData[yss][i][0] = -1;
				}
				
				for (i = 0; i < s2 / 3; i++)
				{
					yss = Rand(cnt);
					aaaData[yss / s][yss % s][0] = -1;
				}
			}
			else
			{
				// 随机
				for (i = 0; i < s2; i++)
				{
					iSetNBlock = Rand(cnt);
					aaaData[iSetNBlock / s][iSetNBlock % s][0] = -1;
				}
			}
			// 变化
			
			for (int xs = 0; xs < 3 ; xs++)
			{
				// Three random symmetry passes. Case 1 mirrors the right half onto the left, 2 the
				// bottom half onto the top, and 3 does both. Cases 4 and 5 copy each cell's
				// reflection through the board centre into the first cnt/2 in-range cells of a
				// diagonal walk from the top-left or top-right corner, and 0 leaves the board
				// alone.
				int r = Rand(6);
				switch (r)
				{
				case 1:
				{
					// 水平
					for (my = 0; my < s2; my++)
					{
						for (mx = 0; mx < s / 2; mx++)
						{
							int dd = my;
							int dx = s - mx - 1;

							aaaData[dd][mx][0] = aaaData[dd][dx][0];
							aaaData[dd][mx][2] = aaaData[dd][dx][2];
						}

					}

				}
					break;
				case 2:
				{
					// 垂直
					for (my = 0; my < s2 / 2; my++)
					{
						int dy = s2 - my - 1;
						for (mx = 0; mx < s; mx++)
						{

							aaaData[my][mx][0] = aaaData[dy][mx][0];
							aaaData[my][mx][2] = aaaData[dy][mx][2];
						}

					}
				}
					break;
					case 3:
					{
						// 全
						for (my = 0; my < s2; my++)
						{
							for (mx = 0; mx < s / 2; mx++)
							{
								int dd = my;
								int dx = s - mx - 1;

								aaaData[dd][mx][0] = aaaData[dd][dx][0];
								aaaData[dd][mx][2] = aaaData[dd][dx][2];
							}

						}
						
						for (my = 0; my < s2 / 2; my++)
						{
							int dy = s2 - my - 1;
							for (mx = 0; mx < s; mx++)
							{

								aaaData[my][mx][0] = aaaData[dy][mx][0];
								aaaData[my][mx][2] = aaaData[dy][mx][2];
							}

						}
					}
						break;
						// 右下
					case 4:
					{
						int xd = 0;
						int yd = 0;
						
						for (int pd = 0; pd < cnt / 2; pd++)
						{
							// The walk runs along anti-diagonals, going down-left until x is 0 and
							// then starting the next diagonal at the top. Positions outside the
							// board are stepped over without counting, so exactly cnt/2 cells are
							// copied, 12 on a 5 by 5 board.
							if ((xd >= s)||( yd >= s2))
							{
								pd--;
							}
							else
							{
								aaaData[yd][xd][0] = aaaData[s2 - yd - 1][s - xd - 1][0];
								aaaData[yd][xd][2] = aaaData[s2 - yd - 1][s - xd - 1][2];
							}
							
							if (xd == 0)
							{
								xd = yd + 1;
								yd = 0;
							}
							else
							{
								xd--;
								yd++;
							}
						}
					}
						break;
						// 右上(对角)
					case 5:
					{
						int xd = 0;
						int yd = 0;
						
						for (int pd = 0; pd < cnt / 2; pd++)
						{
							if ((xd >= s)||( yd >= s2))
							{
								pd--;
							}
							else
							{
								aaaData[yd][s - xd - 1][0] = aaaData[s2 - yd - 1][xd][0];
								aaaData[yd][s - xd - 1][2] = aaaData[s2 - yd - 1][xd][2];
							}

							if (xd == 0)
							{
								xd = yd + 1;
								yd = 0;
							}
							else
							{
								xd--;
								yd++;
							}
						}
					}
						break;
					default:
						break;
					}

			}

			// 统计每格相邻的硬板数
			for (my = 0; my < s2; my++)
				for (mx = 0; mx < s; mx++)
				{
					// aaCheck ends as the number of orthogonal neighbours with board for each
					// cell; the bounds use hFinal and wFinal, which equal s2 and s here.
					if (aaaData[my][mx][0] >= 0)
					{
						if (my - 1 >= 0)
						{
							aaCheck[my - 1][mx] = aaCheck[my - 1][mx] + 1;

						}
						
						if (my + 1 < hFinal)
						{
							aaCheck[my + 1][mx] = aaCheck[my + 1][mx] + 1;
						}
						
						if (mx - 1 >= 0)
						{
							aaCheck[my][mx - 1] = aaCheck[my][mx - 1] + 1;
						}
						
						if (mx + 1 < wFinal)
						{
							aaCheck[my][mx + 1] = aaCheck[my][mx + 1] + 1;
						}
					}
				}
			
			int ares = 0;
			int ares2 = 0;
			
			for (my = 0; my < s2; my++)
				for (mx = 0; mx < s; mx++)
				{
					{
						// ares counts board cells with no board neighbour and ares2 board cells
						// with all four. More than 2 isolated cells, or fewer fully surrounded
						// cells than (s-1)*(s2-1)/3 (5 on a 5 by 5 board), reject the layout.
						if (aaaData[my][mx][0] >= 0 && aaCheck[my][mx] == 0)
						{
							ares++;

						}
						
						if (aaaData[my][mx][0] >= 0 && aaCheck[my][mx] == 4)
						{
							ares2++;
						}
					}
				}
			
			if (ares > 2)
			{
				return false;
			}
			
			if (ares2 < (s - 1) * (s2 - 1) / 3)
			{
				return false;
			}

			// Hardness score: 10 per isolated cell, plus for each board cell its board level + 1
			// and twice (ice level + 1). For example, 20 cells at level 0 with no ice score 20.
			int cnts = ares * 10;

			// 随机颜色;
			for (my = 0; my < s2; my++)
				for (mx = 0; mx < s; mx++)
				{
					if (aaaData[my][mx][0] >= 0)
					{
						aaaData[my][mx][1] = Rand(cntColorFinal);
						cnts = cnts + aaaData[my][mx][0] + 1 + (aaaData[my][mx][2] + 1) * 2;
					}
					else
					{
						// A cell without board becomes -2 in every layer. Gravity fills only -1
						// cells and lets falling gems pass over -2, so these stay permanent holes.
						aaaData[my][mx][1] = -2;
						aaaData[my][mx][0] = -2;
						aaaData[my][mx][2] = -2;
					}
				}
			// The score is scaled by the colour count: 20 * 4 / (10 - 4) = 13 with 4 colours, and
			// more colours raise it.
			cnts = cnts * 4 / (10 - cntColorFinal);
			
			int cntsr = cnts;

			// 特殊格子
			int cra,crb;
			crb = 4;
			// Seeds special gems while the budget cntsr exceeds cntMoveFinal, which here is the
			// move target set by GetData. Each placement costs 10 in its case (15 for a special
			// gem) plus 10 after, and picks that land on a hole or an existing effect gem are
			// retried at no cost.
			while (cntsr > cntMoveFinal)
			{

				int xx = Rand(cnt);
				int yy = xx / s;
				int uu = xx % s;
				
				if (aaaData[yy][uu][1] >= 0 && aaaData[yy][uu][1] < 10)
				{
					// Rand(crb) of 0, 1 or 2 adds a tens digit of 1, 2 or 3 to a colour gem,
					// leaving a special gem unchanged; any other value turns the cell into the
					// special gem 6.
					cra = Rand(crb);

					switch (cra)
					{
					case 0:
						if (aaaData[yy][uu][1] == 6) { } else aaaData[yy][uu][1] = aaaData[yy][uu][1] + 10;
						cntsr = cntsr - 10;
						break;
					case 1:
						if (aaaData[yy][uu][1] == 6) { } else aaaData[yy][uu][1] = aaaData[yy][uu][1] + 20;
						cntsr = cntsr - 10;
						break;
					case 2:
						if (aaaData[yy][uu][1] == 6) { } else aaaData[yy][uu][1] = aaaData[yy][uu][1] + 30;
						cntsr = cntsr - 10;
						break;
					default:
						aaaData[yy][uu][1] = 6;
						cntsr = cntsr - 15;
						break;
					}
						cntsr = cntsr - 10;
				}
			}
			// The move count comes from the score. For example, 13/4 + 3 = 6, and the last step
			// below takes a sixth off, leaving 5.
			cntMoveFinal = cnts / 4;
			
			cntMoveFinal = cntMoveFinal + 3;

			// 消除初始就能连成的宝石
			while (true)
			{
				i = CheckGemSimple();
				if (i >= 0)
				{
					// Breaks each initial run of three by redealing the colour of its first cell
					// until CheckGemSimple finds none; the result i decodes as row i/100 and
					// column i%100.
					aaaData[i / 100][i % 100][1] = Rand(cntColorFinal);
				}
				else
					break;
			}
			
			// A board with no possible swap is rejected, so GetData retries.
			i = CheckMove();
			if (i < 0)
			{
				// no place left to move
				return false;
			}
			else
			{
				cntMoveFinal = cntMoveFinal - cntMoveFinal / 6;
			}
			
			return true;
		}

		/** 检查可移位置, 返回 y * 100 + x + xTo * 10000 + yTo * 1000000 */
		public int CheckMove()
		{

			// Searches for a playable swap from a random cell and a random first direction,
			// visiting each of the hFinal*wFinal cells once in row order with wrap-around. Cells
			// without a gem or with ice are skipped; for the others, the right and the lower
			// neighbour are tried in an order set by dirGo.
			int dirGo = Rand(4);
			int count = 0;
			
			int xx = Rand(wFinal);
			int yy = Rand(hFinal);
			
			int xxto = 0;
			int yyto = 0;
			
			int wxGo;
			
			wxGo = 0;

			int cntsearch = hFinal * wFinal;

			while (count < cntsearch)
			{
				// wxGo counts the directions tried at this cell; after two, or at once for a
				// skipped cell, the search moves to the next cell.
				if (aaaData[yy][xx][1] >= 0 && aaaData[yy][xx][2] < 0)
				{
					// 每格依次试右边和下边
					if ((wxGo + dirGo) %2 == 0)
					{
						xxto = xx + 1;
						yyto = yy;
					}
					else 
					{
						xxto = xx;
						yyto = yy + 1;	
					}
					
					if (xxto >= 0 && xxto < wFinal && yyto >= 0 && yyto < hFinal && aaaData[yyto][xxto][1] >= 0 && aaaData[yyto][xxto][2] < 0)
					{
						// A swap involving a special gem, or one between two effect gems, counts
						// as playable without a match check, just as OnMessage accepts such swaps.
						if (aaaData[yy][xx][1] == 6 || aaaData[yyto][xxto][1] == 6)
						{
							return yy * 100 + xx + xxto * 10000 + 1000000 * yyto;
						}
						else if (aaaData[yy][xx][1] >= 10 && aaaData[yyto][xxto][1] >= 10)
						{
							return yy * 100 + xx + xxto * 10000 + 1000000 * yyto;
						}
						else
						{
							// Trial swap: CheckGemSimple looks at the whole board, and the gems
							// are swapped back before returning so the data is unchanged; wxGo 100
							// only flags the hit.
							int temp;
							
							temp = aaaData[yyto][xxto][1];
							aaaData[yyto][xxto][1] = aaaData[yy][xx][1];
							aaaData[yy][xx][1] = temp;
							
							if (CheckGemSimple() >= 0)
							{
								wxGo = 100;
							}
							
							temp = aaaData[yyto][xxto][1];
							aaaData[yyto][xxto][1] = aaaData[yy][xx][1];
							aaaData[yy][xx][1] = temp;
							
							if (wxGo == 100)
							{
								return yy * 100 + xx + xxto * 10000 + 1000000 * yyto;
							}						
						}
					}
					wxGo = wxGo + 1;
				}
				else
				{
					wxGo = 2;
				}
				
				if (wxGo == 2)
				{
					wxGo = 0;
				
					count++;
					
					if (xx + 1 < wFinal)
						xx++;
					else
					{
						xx = 0;
						
						if (yy + 1 < hFinal)
							yy++;
						else
							yy = 0;
					}
				}
			}
			 
			// -1 means no cell offered a swap.
			return -1;
		}

		/** 是否已无硬板 */
		public boolean IsFinish()
		{
			// Returns false as soon as any cell in the used area still has board (layer 0 not
			// negative), and true when none does.
			boolean board = false;
			for (int h = 0; h < hFinal; h++)
			{
				for (int w = 0; w < wFinal; w++)
				{
					if (aaaData[h][w][0] >= 0)
						return board;
				}
			}
			return true;
		}
		
		/**
		 * Expands the wave-0 cells prepared by CheckGemNormal into chained waves. Each _DisGem2
		 * call processes wave numDisEffSet-1 and schedules the cells it reaches into wave
		 * numDisEffSet, and the loop stops after a call schedules nothing; with no chain,
		 * numDisEffSet ends at 1.
		 */
		public void _DisGem()
		{
			int h;
			int w;


			for (h = 0; h < hFinal; h++)
			{
				for (w = 0; w < wFinal; w++)
				{
						// Clears all 100 wave flags of every used cell before the waves are worked
						// out.
						for (int k = 0; k < 100; k++)
						{
							aaaIsBoom[h][w][k] = false;
						}
				}
			}
			
			do
			{
				numDisEffSet = numDisEffSet + 1;
			}
			while (_DisGem2());
			
		}

		/**
		 * Hits one cell in wave o. The ice level drops first and the board level only when no ice
		 * remains, the hit is recorded for wave o, and a gem there is removed (set to -1); holes
		 * (-2) are left as they are.
		 */
		public void _BoomGem(int x, int y, int o)
		{
			if (aaaData[y][x][2] >= 0)
			{
				aaaData[y][x][2]--;
			}
			else if (aaaData[y][x][0] >= 0)
			{
				aaaData[y][x][0]--;
			}
			
			aaaIsBoom[y][x][o] = true;

			if (aaaData[y][x][1] >= 0)
			{
			aaaData[y][x][1] = -1;
			}

		}
		
		/**
		 * Processes every cell scheduled in wave numDisEffSet-1. It hits the cell and then,
		 * depending on the cleared code, schedules more cells into wave numDisEffSet, storing the
		 * cleared code in [0] and the trigger code in [1]. Cells already scheduled are hit instead
		 * of rescheduled, and the method returns whether anything was scheduled.
		 */
		public boolean _DisGem2()
		{
			boolean isDisGem = false;
			int h;
			int w;


			for (h = 0; h < hFinal; h++)
			{
				for (w = 0; w < wFinal; w++)
				{
					if (aaaDisEffSet[h][w][0] >= 0)
					{
						if (aaaDisEffSet[h][w][2] == numDisEffSet - 1)
						{
						_BoomGem(w, h, numDisEffSet - 1);
							
							if (aaaDisEffSet[h][w][0] >= 0)
							{
								int i, j;
								int dialInt = aaaDisEffSet[h][w][0];
								int dialIntEff = aaaDisEffSet[h][w][0];
	
								// Codes ending in 6 act on colours. A special gem set off by
								// another effect clears the trigger's colour, 66 clears every gem,
								// and 6 plus ten times a partner (for example 236) turns each gem
								// of the partner's colour into the partner code, so those effects
								// fire in the next wave.
								if (dialIntEff % 10 == 6)
								{
									// 消除同色
									if (dialIntEff == 6 && aaaDisEffSet[h][w][1] != -1)
									{
										for (j = 0; j < hFinal; j++)
										{
											for (i = 0; i < wFinal; i++)
											{
												if (aaaData[j][i][1] >= 0)
												if (aaaDisEffSet[h][w][1] != 66 && aaaDisEffSet[h][w][1] % 10 == aaaData[j][i][1] % 10)
												if ((j != h || i != w))
												{
													aaaDisEffSet[j][i][0] = aaaData[j][i][1];
													aaaDisEffSet[j][i][1] = dialInt;
													aaaDisEffSet[j][i][2] = numDisEffSet;
													
													isDisGem = true;
												}
											}
										}
										continue;
									}
									if (dialIntEff == 66)
									{
										for (j = 0; j < hFinal; j++)
										{
											for (i = 0; i < wFinal; i++)
											{
												if (aaaData[j][i][1] >= 0 )
												if ((j != h || i != w))
												{
													aaaDisEffSet[j][i][0] = aaaData[j][i][1];
													aaaDisEffSet[j][i][1] = 66;
													aaaDisEffSet[j][i][2] = numDisEffSet;
													
													isDisGem = true;
												}
											}
										}
									}
									else
									{
										// 同色宝石变成特殊宝石
										for (j = 0; j < hFinal; j++)
										{
											for (i = 0; i < wFinal; i++)
											{
												if (aaaData[j][i][1] >= 0)
												if (dialIntEff / 10 % 10 == aaaData[j][i][1] % 10)
												if ((j != h || i != w))
												{
													// An effect gem of that colour keeps its own code,
													// while a plain one takes the partner code; the data
													// changes too, so the gem acts as that effect when
													// its wave is processed. For example, with partner
													// 23, a plain 3 becomes 23.
													aaaDisEffSet[j][i][0] = aaaData[j][i][1] / 10 > 0 ? aaaData[j][i][1] : dialIntEff / 10;
													aaaDisEffSet[j][i][1] = -1;
													aaaDisEffSet[j][i][2] = numDisEffSet;
													aaaData[j][i][1] = aaaDisEffSet[j][i][0];
													
													isDisGem = true;
												}
											}
										}
									}
								}
								else if (dialIntEff > 100)
								{
									// For two swapped effect gems (first*100+second), both tens
									// digits at 2 or less clear the cell's full column and row,
									// and both at 3 clear a 5 by 5 block. Otherwise the swap
									// clears three columns when either digit is 1, or three rows
									// when either is 2.
									if ((dialIntEff / 1000 <= 2) && (dialIntEff / 10 % 10 <= 2))
									{
										// 十字
										for (j = 0; j < hFinal; j++)
										{
											// A gem not yet scheduled joins the next wave; an
											// empty or already scheduled cell is only hit, which
											// still wears down its ice or board.
											if (aaaData[j][w][1] >= 0 && aaaDisEffSet[j][w][0] < 0)
											{
												aaaDisEffSet[j][w][0] = aaaData[j][w][1];
												aaaDisEffSet[j][w][1] = dialIntEff;
												aaaDisEffSet[j][w][2] = numDisEffSet;
												isDisGem = true;
												
											}
											else
											{
												
												_BoomGem(w, j, numDisEffSet);
											}
										}
										for (j = 0; j < wFinal; j++)
										{
											if (aaaData[h][j][1] >= 0  && aaaDisEffSet[h][j][0] < 0)
											{
												aaaDisEffSet[h][j][0] = aaaData[h][j][1];
												aaaDisEffSet[h][j][1] = dialIntEff;
												aaaDisEffSet[h][j][2] = numDisEffSet;
												isDisGem = true;
											}
											else
											{
												_BoomGem(j, h, numDisEffSet);
											}
										}
									}
									else if (dialIntEff / 1000 == 3 && dialIntEff / 10 % 10 == 3)
									{
									// 5x5
										for (j = h - 2; j <= h + 2; j++)
										{
											if (j >= 0 && hFinal - 1 >= j)
												for (i = w - 2; i <= w + 2; i++)
												{
													if (i >= 0 && wFinal - 1 >= i)
													{
														if (aaaData[j][i][1] >= 0 && aaaDisEffSet[j][i][0] < 0)
														{
															aaaDisEffSet[j][i][0] = aaaData[j][i][1];
															aaaDisEffSet[j][i][1] = dialIntEff;
															aaaDisEffSet[j][i][2] = numDisEffSet;
															isDisGem = true;
														}
														else
														{
															
															_BoomGem(i, j, numDisEffSet);
														}
													}
												}
										}
									}
									else if (dialIntEff / 1000 == 1 || dialIntEff / 10 % 10 == 1)
									{
										// 竖排
										for (j = w - 1; j <= w + 1; j++)
										{
											if (j >= 0 && wFinal - 1 >= j)
												for (i = 0; i < hFinal; i++)
												{
													if (aaaData[i][j][1] >= 0 && aaaDisEffSet[i][j][0] < 0)
													{
														aaaDisEffSet[i][j][0] = aaaData[i][j][1];
														aaaDisEffSet[i][j][1] = dialIntEff;
														aaaDisEffSet[i][j][2] = numDisEffSet;
														isDisGem = true;
													}
													else
													{
														
														_BoomGem(j, i, numDisEffSet);
													}
												}
										}
									}
									else if (dialIntEff / 1000 == 2 || dialIntEff / 10 % 10 == 2)
									{
									// 横排
										for (j = h - 1; j <= h + 1; j++)
										{
											if (j >= 0 && hFinal - 1 >= j)
												for (i = 0; i < wFinal; i++)
												{
													if (aaaData[j][i][1] >= 0 && aaaDisEffSet[j][i][0] < 0)
													{
														aaaDisEffSet[j][i][0] = aaaData[j][i][1];
														aaaDisEffSet[j][i][1] = dialIntEff;
														aaaDisEffSet[j][i][2] = numDisEffSet;
														isDisGem = true;
													}
													else
													{
														
														_BoomGem(i, j, numDisEffSet);
													}
												}
										}
									}
									
								}
								else if (dialIntEff / 10 == 1)
								{
									// For single effect gems, tens digit 1 clears the gem's
									// column, 2 its row, and 3 the 3 by 3 block around it, clipped
									// to the board.
									for (i = 0; i < hFinal; i++)
									{
										if (aaaData[i][w][1] >= 0 && aaaDisEffSet[i][w][0] < 0)
										{
											aaaDisEffSet[i][w][0] = aaaData[i][w][1];
											aaaDisEffSet[i][w][1] = dialIntEff;
											aaaDisEffSet[i][w][2] = numDisEffSet;
											isDisGem = true;
										}
										else
										{
											
											_BoomGem(w, i, numDisEffSet);
										}
									}
								}
								else if (dialIntEff / 10 == 2)
								{
									for (i = 0; i < wFinal; i++)
									{
										if (aaaData[h][i][1] >= 0 && aaaDisEffSet[h][i][0] < 0)
										{
											aaaDisEffSet[h][i][0] = aaaData[h][i][1];
											aaaDisEffSet[h][i][1] = dialIntEff;
											aaaDisEffSet[h][i][2] = numDisEffSet;
											isDisGem = true;
										}
										else
										{
											
											_BoomGem(i, h, numDisEffSet);
										}
									}
								}
								else if (dialIntEff / 10 == 3)
								{
									for (j = h - 1; j <= h + 1; j++)
									{
										for (i = w - 1; i <= w + 1; i++)
										{
											if (j >= 0 && j <= hFinal - 1)
											if (i >= 0 && i <= wFinal - 1)
											{
												if (aaaData[j][i][1] >= 0 && aaaDisEffSet[j][i][0] < 0)
												{
													aaaDisEffSet[j][i][0] = aaaData[j][i][1];
													aaaDisEffSet[j][i][1] = dialIntEff;
													aaaDisEffSet[j][i][2] = numDisEffSet;
													isDisGem = true;
												}
												else
												{
													
													_BoomGem(i, j, numDisEffSet);
												}
											}
										}
									}
								}
							}
						}
					}
				}

			}
			return isDisGem;
		}
		
		/**
		 * Returns j*100+i of the first cell in row order that starts a run of three or more of one
		 * colour going right or down, or -1. Only codes whose last digit is below 6 start a run,
		 * and effect gems match by colour (code % 10). Since Java's % keeps the sign, holes and
		 * emptied cells (-2, -1) never equal a colour and end a run.
		 */
		public int CheckGemSimple() {
			int i,j,k;
			int cntLenTmp0,cntLenTmp1;//同行同列连珠个数
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					if(aaaData[j][i][1]<0 || aaaData[j][i][1]%10>=6) continue;
					cntLenTmp0=1;
					cntLenTmp1=1;
					//横
					if(i<wFinal-2) {
						for(k=i+1;k<wFinal;k++) {
							if(aaaData[j][k][1]%10!=aaaData[j][i][1]%10) break;
							cntLenTmp1++;
						}
					}
					//竖
					if(j<hFinal-2) {
						for(k=j+1;k<hFinal;k++) {
							if(aaaData[k][i][1]%10!=aaaData[j][i][1]%10) break;
							cntLenTmp0++;
						}
					}
					if(cntLenTmp0>=3 || cntLenTmp1>=3) {
						return j*100+i;
					}					
				}
			}
			return -1;
		}
		
		
		public int CheckGemNormal() {
			return CheckGemNormal(-1, -1, -1, -1);
		}
		
		/**
		 * Finds everything one check clears and applies it to aaaData. It groups runs of three or
		 * more, adds forced groups, expands special effects into waves through _DisGem, places the
		 * special gems earned by long runs, then drops gems and refills from the top. The swap
		 * endpoints, or -1, choose where a created gem lands, and it returns the number of groups,
		 * so 0 means nothing to clear.
		 */
		public int CheckGemNormal(int xA,int yA,int xB,int yB) {
			int i,j,k,i2,j2;
			int cntLenTmp0,cntLenTmp1;//同行同列连珠个数
			int n;
			cntDisLink=0;
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					// Resets the per-cell results of any earlier check; aaLinkDis and aaDisSet are
					// not cleared here, but every group id is written before it is read.
					aaaDisEffSet[j][i][0]=-1;
					aaaDisEffSet[j][i][1]=-1;
					aaaDisEffSet[j][i][2]=-1;
					aaaDisEffSet[j][i][3]=-1;

					aaaDisGem[j][i][0]=-1;
					aaaDisGem[j][i][1]=-1;
					aaaDisGem[j][i][2]=-1;
				}
			}			
			
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					// A cell marked by stalemate state 130 (40000000 added) becomes a group of its
					// own with priority 7777, which the gem-creation step skips.
					if(aaaData[j][i][1]>=40000000) {
						aaaDisGem[j][i][1]=cntDisLink;
						aaDisSet[cntDisLink][0]=cntDisLink;
						aaDisSet[cntDisLink][1]=7777;//爆炸 +组合
						aaLinkDis[cntDisLink][0]=0;//非自发
						cntDisLink++;
						continue;
					}else if(aaaData[j][i][1]>=66) {//点击消除
						// Codes of 66 and above are combinations left by a special swap (1066,
						// 1006+10*gem, first*100+second) and each becomes its own group. Only a
						// two-bomb combination, with both tens digits 3, gets code+30000000 and so
						// leaves a gem behind.
						aaaDisGem[j][i][1]=cntDisLink;
						aaDisSet[cntDisLink][0]=cntDisLink;
						if((aaaData[j][i][1]/10%10)==3 && (aaaData[j][i][1]/1000%10)==3) {
							aaDisSet[cntDisLink][1]=aaaData[j][i][1]+30000000;//爆炸 +组合
						}else {
							aaDisSet[cntDisLink][1]=7777;//爆炸 +组合
						}
						aaLinkDis[cntDisLink][0]=1;//自发
						aaLinkDis[cntDisLink][1]=j*100+i;//地址点
						cntDisLink++;
						continue;
					}
					// Only gems with a colour, meaning a last digit below 6, take part in runs.
					if(aaaData[j][i][1]<0 || aaaData[j][i][1]%10>=6) continue;
					cntLenTmp0=1;
					cntLenTmp1=1;					
					n=aaaData[j][i][1]%10;
					k=-1;
					//横
					if(i<wFinal) {
						// Measures the full horizontal run through the cell in both directions,
						// and the vertical one likewise; codes of 100 and above break a run. k
						// collects the highest priority already given to any run member's group,
						// read through its merge link.
						for(i2=i+1;i2<wFinal;i2++) {
							if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=n || aaaData[j][i2][1]>=100) break;
							cntLenTmp1++;
							if(aaaDisGem[j][i2][1]>=0 && k<aaDisSet[aaDisSet[aaaDisGem[j][i2][1]][0]][1]) {
								k=aaDisSet[aaDisSet[aaaDisGem[j][i2][1]][0]][1];//优先级提到更高
							}
						}
						for(i2=i-1;i2>=0;i2--) {
							if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=n || aaaData[j][i2][1]>=100) break;
							cntLenTmp1++;
							if(aaaDisGem[j][i2][1]>=0 && k<aaDisSet[aaDisSet[aaaDisGem[j][i2][1]][0]][1]) {
								k=aaDisSet[aaDisSet[aaaDisGem[j][i2][1]][0]][1];//最高优先级
							}
						}							
					}
					//竖
					if(j<hFinal) {
						for(j2=j+1;j2<hFinal;j2++) {
							if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=n || aaaData[j2][i][1]>=100) break;
							cntLenTmp0++;
							if(aaaDisGem[j2][i][1]>=0 && k<aaDisSet[aaDisSet[aaaDisGem[j2][i][1]][0]][1]) {
								k=aaDisSet[aaDisSet[aaaDisGem[j2][i][1]][0]][1];//优先级提到更高
							}							
						}
						for(j2=j-1;j2>=0;j2--) {
							if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=n || aaaData[j2][i][1]>=100) break;
							cntLenTmp0++;		
							if(aaaDisGem[j2][i][1]>=0 && k<aaDisSet[aaDisSet[aaaDisGem[j2][i][1]][0]][1]) {
								k=aaDisSet[aaDisSet[aaaDisGem[j2][i][1]][0]][1];//最高优先级
							}														
						}
					}					
					n=-1;
					// Priority comes from the run shape: 5 for a line of five, 4 for a horizontal
					// and a vertical run crossing here, 2 for a vertical four, and 3 for a
					// horizontal four. A vertical or horizontal three gives 0 or 1, and no run
					// gives -1.
					if(cntLenTmp0>=5 || cntLenTmp1>=5) {
						n=5;//爆珠 5
					}else {
						if(cntLenTmp0>=3 && cntLenTmp1>=3) {
							n=4;//爆炸 4
						}else {
							if(cntLenTmp0>=4) {
								n=2;//清条
							}else if(cntLenTmp1>=4) {
								n=3;
							}else if(cntLenTmp0>=3) {
								n=0;
							}else if(cntLenTmp1>=3) {
								n=1;
							}
						}						
					}
					// A cell in a run inherits the highest priority of the groups it touches, so
					// crossing runs merge under the strongest shape.
					if(n>=0 && n<k) n=k;//最高优先级
					
					// A new group is made when the cell is ungrouped, or grouped at a lower
					// priority, and the members of its runs are moved into it with their old
					// groups redirected to it. Otherwise, a positive n pulls the run members into
					// the cell's existing group.
					if((aaaDisGem[j][i][1]<0 && n>=0) || (aaaDisGem[j][i][1]>=0 && aaDisSet[aaaDisGem[j][i][1]][1]<n)) {//优先级最高，一样不处理
						if(aaaDisGem[j][i][1]>=0) {
							aaDisSet[aaaDisGem[j][i][1]][0]=cntDisLink;//替换掉原组合
						}
						aaaDisGem[j][i][1]=cntDisLink;
						if(cntLenTmp1>=3) {
							for(i2=i+1;i2<wFinal;i2++) {
								if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=aaaData[j][i][1]%10 || aaaData[j][i2][1]>=100) break;
								if(aaaDisGem[j][i2][1]>=0) {
									aaDisSet[aaaDisGem[j][i2][1]][0]=cntDisLink;//替换掉原组合
								}							
								aaaDisGem[j][i2][1]=cntDisLink;
							}
							for(i2=i-1;i2>=0;i2--) {
								if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=aaaData[j][i][1]%10 || aaaData[j][i2][1]>=100) break;
								if(aaaDisGem[j][i2][1]>=0) {
									aaDisSet[aaaDisGem[j][i2][1]][0]=cntDisLink;//替换掉原组合
								}
								aaaDisGem[j][i2][1]=cntDisLink;
							}
						}								
						if(cntLenTmp0>=3) {
							for(j2=j+1;j2<hFinal;j2++) {
								if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=aaaData[j][i][1]%10 || aaaData[j2][i][1]>=100) break;
								if(aaaDisGem[j2][i][1]>=0) {
									aaDisSet[aaaDisGem[j2][i][1]][0]=cntDisLink;//替换掉原组合								
								}
								aaaDisGem[j2][i][1]=cntDisLink;
							}
							for(j2=j-1;j2>=0;j2--) {
								if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=aaaData[j][i][1]%10 || aaaData[j2][i][1]>=100) break;
								if(aaaDisGem[j2][i][1]>=0) {
									aaDisSet[aaaDisGem[j2][i][1]][0]=cntDisLink;//替换掉原组合								
								}
								aaaDisGem[j2][i][1]=cntDisLink;
							}
						}													
						aaDisSet[cntDisLink][0]=cntDisLink;
						aaDisSet[cntDisLink][1]=n;//爆珠(优先级)
						aaLinkDis[cntDisLink][0]=0;//非自发
						cntDisLink++;
					}else if(n>0) {	
						k=aaaDisGem[j][i][1];
						if(cntLenTmp1>=3) {
							for(i2=i+1;i2<wFinal;i2++) {
								if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=aaaData[j][i][1]%10 || aaaData[j][i2][1]>=100) break;
								aaaDisGem[j][i2][1]=k;
							}
							for(i2=i-1;i2>=0;i2--) {
								if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=aaaData[j][i][1]%10 || aaaData[j][i2][1]>=100) break;
								aaaDisGem[j][i2][1]=k;
							}
						}
						if(cntLenTmp0>=3) {
							for(j2=j+1;j2<hFinal;j2++) {
								if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=aaaData[j][i][1]%10 || aaaData[j2][i][1]>=100) break;
								aaaDisGem[j2][i][1]=k;
							}
							for(j2=j-1;j2>=0;j2--) {
								if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=aaaData[j][i][1]%10 || aaaData[j2][i][1]>=100) break;
								aaaDisGem[j2][i][1]=k;							
							}
						}						
					}
				}
			}
			
			// Applies the redirects one level deep, so each cell points at the group that replaced
			// its own.
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					if(aaaDisGem[j][i][1]>=0 && aaDisSet[aaaDisGem[j][i][1]][0]!=aaaDisGem[j][i][1]) {//替换掉原组合
						aaaDisGem[j][i][1]=aaDisSet[aaaDisGem[j][i][1]][0];
					}
				}
			}
			
			// Lists each group's cells for placing its new gem. A swapped endpoint in the group
			// pins the list to that cell by setting the count to 1000, which stops further
			// additions.
			numDisEffSet=0;
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					if(aaaDisGem[j][i][1]>=0) {
						if(i==xA && j==yA) {
							aaLinkDis[aaaDisGem[j][i][1]][0]=1000;
							aaLinkDis[aaaDisGem[j][i][1]][1]=j*100+i;
						}else if(i==xB && j==yB) {
							aaLinkDis[aaaDisGem[j][i][1]][0]=1000;
							aaLinkDis[aaaDisGem[j][i][1]][1]=j*100+i;
						}else if(aaLinkDis[aaaDisGem[j][i][1]][0]!=1000) {
							aaLinkDis[aaaDisGem[j][i][1]][0]++;
							aaLinkDis[aaaDisGem[j][i][1]][aaLinkDis[aaaDisGem[j][i][1]][0]]=j*100+i;
						}
						// All grouped cells enter wave 0 with their code. A stalemate mark is
						// stripped back to the real code, and a combination ending in 6 is stored
						// modulo 1000, so 1066 becomes 66 and 1236 becomes 236.
						if(aaaData[j][i][1]>=40000000) {
							aaaDisEffSet[j][i][0]=aaaData[j][i][1]-40000000;//炸弹
						}else {
							aaaDisEffSet[j][i][0]=(aaaData[j][i][1]%10==6 && aaaData[j][i][1]>1000)?aaaData[j][i][1]%1000:aaaData[j][i][1];
						}
						aaaDisEffSet[j][i][1]=-1;//目标
						aaaDisEffSet[j][i][2]=numDisEffSet;//所属连接栈
					}
				}
			}
			// _DisGem runs after wave 0 is fully set, so the chain sees every cell of the initial
			// clear.
			_DisGem();

			for(i=0;i<cntDisLink;i++) {
				// Groups that were not merged away, have priority 2 or more, are not forced
				// clears, and list at least one cell earn a special gem at one cell. That cell is
				// the pinned swap cell (a count of 1000 uses entry 1) or a random member.
				if(aaDisSet[i][0]==i && aaDisSet[i][1]>=2 && aaDisSet[i][1]!=7777 && aaLinkDis[i][0]>0) {//连接初始
					if(aaLinkDis[i][0]==1000) {
						n=1;
					}else {
						n=Rand(aaLinkDis[i][0])+1;
					}
					j=aaLinkDis[i][n]/100;
					i2=aaLinkDis[i][n]%100;
					// Priority 2 (vertical four) makes colour+20, 3 (horizontal four) makes
					// colour+10, 4 (crossing runs) makes colour+30, and 5 (five in a line) makes
					// the special gem 6. The colour is that of the cleared code at the chosen
					// cell.
					switch (aaDisSet[i][1]) {
					case 2://清条
						aaaDisGem[j][i2][0]=aaaDisEffSet[j][i2][0]%10+20;
						break;
					case 3:
						aaaDisGem[j][i2][0]=aaaDisEffSet[j][i2][0]%10+10;
						break;
					case 4:
						aaaDisGem[j][i2][0]=aaaDisEffSet[j][i2][0]%10+30;
						break;
					case 5:
						aaaDisGem[j][i2][0]=6; //爆珠
						break;							
					}
					// A two-bomb combination leaves its last two digits; for example, 3331
					// (priority 30003331) leaves 31.
					if(aaDisSet[i][1]>=30000000) {
						aaaDisGem[j][i2][0]=aaDisSet[i][1]%100;//组合
					}
					aaaDisEffSet[j][i2][3]=aaaDisGem[j][i2][0];
					// The new gem is written into the data at once, so gravity below treats the
					// cell as occupied.
					aaaData[j][i2][1]=aaaDisGem[j][i2][0];
				}
			}
			// 下落并补充新宝石
			int m=Rand(cntColorFinal*10);
			// Gravity runs per column from the bottom. Each emptied cell (-1) takes the nearest
			// gem above it, passing over holes, and records the fall in aaaDisGem[..][2]. With no
			// gem above, the cell is refilled, and i2 counts down from -1 so that refills fall as
			// if from rows -1, -2 and so on; three empty top cells all get a drop of 3.
			k=0;
			for(i=0;i<wFinal;i++) {
				i2=-1;
				for(j2=(hFinal-1);j2>=0;j2--) {
					if(aaaData[j2][i][1]==-1) {
						for(j=j2-1;j>=0;j--) {
							if(aaaData[j][i][1]>=0) {
								aaaData[j2][i][1]=aaaData[j][i][1];
								aaaData[j][i][1]=-1;
								aaaDisGem[j2][i][2]=j2-j;
								break;
							}
						}
						if(j<0) {
							// m, drawn once per call, biases refills. When its last digit is 0, up
							// to five refills across all columns take colour m/10; when it is 5, a
							// refill copies the plain gem just below it if Rand(3) is 0.
							if((m%10)==0 && k<5) {
								aaaData[j2][i][1]=m/10;
								k++;
								aaaDisGem[j2][i][2]=j2-i2;
								i2--;
								continue;
							}
							if((m%10)==5 && j2<hFinal-1 && aaaData[j2+1][i][1]<6 && aaaData[j2+1][i][1]>=0 && Rand(3)==0) {							
								aaaData[j2][i][1]=aaaData[j2+1][i][1];
								aaaDisGem[j2][i][2]=j2-i2;
								i2--;
								continue;							
							}
							aaaData[j2][i][1]=Rand(cntColorFinal);
							aaaDisGem[j2][i][2]=j2-i2;
							i2--;
						}
					}
				}				
			}
			
			// Counts every group made, merged ones included, so any clear at all gives a positive
			// result.
			return cntDisLink;
		}
	}
}
