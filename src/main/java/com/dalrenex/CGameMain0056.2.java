package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiEmpty;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0056 extends CGameMainBase {
	//画面サイズ
	int MX=8;
	/**
	 * MX and MY must stay above the arrays sized by them, since a field initializer cannot refer
	 * to a field declared later by its simple name. The board is 8 columns by 10 rows.
	 */
	int MY=10;
	/**
	 * Pixel pitch of one cell. Cell (i,j) is placed at (60*i, 60*j), so 8 columns span 480, the
	 * width of empBack.
	 */
	int m_spaceGem=60;
	//単色のハイライトカラー
	int []aCrLine=new int[7];
	//宝石の画像
	Bitmap aBmpGem [] =new Bitmap[37];
	/**
	 * Small gem images, filled in the same colour order as aBmpGem, so index 0 is the gem_s_6
	 * image and index 6 is gem_s_7.
	 */
	Bitmap aBmpGemS []=new Bitmap[7];
	//　静止時の床
	Bitmap aBmpBoard[]=new Bitmap[4];
	//爆発時　消滅時の床
	Bitmap aaBmpBoardBoom[][]=new Bitmap[4][6];
	//　静止時の氷
	Bitmap aBmpIce[]=new Bitmap[2];
	//爆発時の氷
	Bitmap aaBmpIceBoom[][]=new Bitmap[2][6];
	//エフェクトの画像
	Bitmap []aBmpEff=new Bitmap[3];
	//宝石の爆発画像
	Bitmap aaBmpGemBoom[][]=new Bitmap[7][7];
	
	//マップのデータ
	CGameData014 m_cData=new CGameData014();
	//マップデータからの再描画用
	CUiBase m_uibAllGem=new CUiBase();
	//ブロック位置の表示枠
	CUiPic [][]m_aaPicHole=new CUiPic[MY][MX];
	//ブロックの表示
	CUiEffect [][][]m_aaaEffGem=new CUiEffect[MY][MX][3];
	/**
	 * Only slot 1 of the last dimension is ever created below; slots 0 and 2 stay null.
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
	//ブロックの番号から回答番号
	int [] m_aIdxBoxToAnswer=new int[MX];
	//回答番号からブロックの番号
	int [] m_aIdxAnswerToBox=new int[MX];
	//タッチイベントとり
	CUiEmpty empBack =new CUiEmpty(480,720);
	int m_nowMove=0;
	//マップの作業データ
	int [][][]m_aaaData=new int[MY][MX][3];
	//保存用データ
	int [][][][]m_aaaaSaveData=new int[100][MY][MX][3];
	//穴の左上座標
	Point ptHoleLT =new Point();
	//爆発
	Bitmap aaBmpBoom[][]=new Bitmap[3][6];
	int m_flagParam=0;
	
	/**
	 * Only aBmpGemW[0] is set in the constructor; indices 1 to 9 are explicitly null.
	 */
	Bitmap bmpGemR=ImageHW.GetBmp(R.drawable.gem_red),bmpGemW=ImageHW.GetBmp(R.drawable.gem_white),aBmpGemW[]=new Bitmap[10],bmpNoMove=ImageHW.GetBmp(R.drawable.no_move),aBmpChange[]=new Bitmap[2];
	CUiEffect m_effChange=new CUiEffect();
	int m_spaceBtnBox=0;
	int m_flagDisGem=0;
	int flagNoMove=0;
	int m_timePlayPre=-1;
	int []m_anPutLast=new int[3];
	Point ptShow=new Point();
	Point m_ptGemMove=new Point();
	Point m_ptGemMoveDst=new Point();
	Point m_ptTouchSpace=new Point();
	Point m_ptMessageSrc=new Point();
	Point m_ptMessageSave=new Point();
	
	//----------------------------------
	//ルール画面
	//----------------------------------
	//画面サイズ ルール画面
	int MYR=6;
	/**
	 * The rule screen uses a 7 by 6 grid at the same 60 pixel pitch, which is 420 by 360 pixels.
	 */
	int MXR=7;
	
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
	int [][][]m_aaaDataR=new int[MYR][MXR][3];
	Point m_ptGemMoveR=new Point();
	Point m_ptGemMoveDstR=new Point();
	
	int cntPaintRule=0;
	/**
	 * One row per rule-screen cell, 6*7=42 rows, each holding two ints.
	 */
	int [][]aaPaintRule=new int[MYR*MXR][2];
	int [][]aaCheckR=new int[MYR][MXR];
	
	

		//コンストラクタ
	public CGameMain0056(){
		//背景 BACKボタン 戻りボタン
		super(R.drawable.back042,btnMoveBack,btnPre,2);
		int i,j,k;
			
			//ハイライトカラー
			aCrLine[0]=0xffff00ff;
			// Colours are ARGB with alpha 0xff, so every highlight is fully opaque.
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
			// Slot 5 is the floor left after the blast, one level down: board_1 leaves board_0,
			// board_3 leaves board_2. Level 0 has nothing beneath it, so its slot is null.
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
			// Same rule as the floor: ice_1 leaves ice_0, and ice_0 leaves nothing.
			aaBmpIceBoom[0][5]=null;
			
			aaBmpIceBoom[1][0]=ImageHW.GetBmp(R.drawable.ice_1);
			aaBmpIceBoom[1][1]=ImageHW.GetBmp(R.drawable.ice_1_boom_0);
			aaBmpIceBoom[1][2]=ImageHW.GetBmp(R.drawable.ice_1_boom_1);
			aaBmpIceBoom[1][3]=ImageHW.GetBmp(R.drawable.ice_1_boom_2);
			aaBmpIceBoom[1][4]=ImageHW.GetBmp(R.drawable.ice_1_boom_3);
			aaBmpIceBoom[1][5]=ImageHW.GetBmp(R.drawable.ice_0);
			//宝石爆発
			
			aaBmpGemBoom[0][0]=ImageHW.GetBmp(R.drawable.gem2_6);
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
			
			aBmpGem[0]=ImageHW.GetBmp(R.drawable.gem2_6);
			aBmpGem[1]=ImageHW.GetBmp(R.drawable.gem2_1);
			aBmpGem[2]=ImageHW.GetBmp(R.drawable.gem2_2);
			aBmpGem[3]=ImageHW.GetBmp(R.drawable.gem2_3);
			aBmpGem[4]=ImageHW.GetBmp(R.drawable.gem2_4);
			aBmpGem[5]=ImageHW.GetBmp(R.drawable.gem2_5);
			aBmpGem[6]=ImageHW.GetBmp(R.drawable.gem2_7);
			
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
					// Overlay variants are stored at j*10+10+i, giving indices 10-15, 20-25 and
					// 30-35 for effects 0, 1 and 2. For example, effect 2 on gem index 5 lands at
					// 35, which the 37-slot array still holds.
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
			// From here on the sequence of Add calls fixes the order of children in m_uibAllGem:
			// hole frame with layer 0, then new-gem, layer 1, combine, second layer 1, layer 2,
			// the grow effects and m_effChange. Moving a loop changes which layer sits above
			// which.
			k=0;
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					m_aaPicHole[j][i]=new CUiPic(R.drawable.g001_199);
					// 0x40 is 64 of 255, so the hole frame is drawn at about one quarter opacity.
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
			
			for(j=0;j<MY;j++){
				for(i=0;i<MX;i++){
					// k is still 1 here, so m_aaaEffGem2 gets only its slot-1 effect, added
					// between the combine effects and layer 2.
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
			// All ten grow effects are added at the origin of m_uibAllGem, not at a cell position.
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
}
