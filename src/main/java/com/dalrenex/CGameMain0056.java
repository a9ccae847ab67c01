package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiEmpty;
import ZenleBex.UiBase.CUiPic;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Fields ending in R parallel the same-named fields without R, such as m_cData and m_cDataR.
 */
public class CGameMain0056 extends CGameMainBase
{
	int flagNoMoveR;
	int MX = 8;//numbers -- x-axis	gamedata width
	int MY = 10;			//number -- y-axis

	/**
	 * Created at construction, so it is never null here, unlike the Point fields at the end, which
	 * stay null until assigned.
	 */
	Point m_ptHole = new Point();
	int m_flagParam;
	int m_spaceGem = 60;

	/**
	 * These start at zero, unlike MX and MY, which default to 8 and 10.
	 */
	int MXR;//numbers -- x-axis	gamedata width
	int MYR;			//number -- y-axis

	int m_flagDisGem;
	int flagNoMove;
	int m_timePlayPre;
	int m_spaceBtnBox;
	
	int[] m_aIdxBmpGem = new int[6];
	int[] aCrLine = new int[7];
	int[] m_anPutLast;
	int[] m_aIdxBoxToAnswer;
	int[] m_aIdxAnswerToBox;
	
	int m_nowMove;
	int[][][] m_aaaData;
	int[][][][] m_aaaaSaveData;

	CGameData014 m_cData;
	
	CUiBase m_uibAllGem;
	CUiPic[][] m_aaPicHole;

	CUiEffect[][][] m_aaaEffGem;
	CUiEffect[][][] m_aaaEffGem2;	
	CUiEffect[][] m_aaEffGemDisAll;
	CUiEffect[][] m_aaEffGemNew;
	CUiEffect[] m_aEffGemGrow;
	CUiPic[] m_aPicArrow;
	CUiEmpty empBack;
	CUiEffect m_effChange;

	CGameData014 m_cDataR;

	CUiBase m_uibAllGemR;
	CUiPic[][] m_aaPicHoleR;

	CUiEffect[][][] m_aaaEffGemR;
	CUiEffect[][][] m_aaaEffGem2R;	
	CUiEffect[][] m_aaEffGemDisAllR;
	CUiEffect[][] m_aaEffGemNewR;
	CUiEffect[] m_aEffGemGrowR;
	int[][][] m_aaaDataR;

	/**
	 * Fixed-length bitmap arrays start with every slot null. Arrays declared without a size are
	 * themselves null until assigned.
	 */
	Bitmap[] aBmpGem = new Bitmap[37];
	Bitmap bmpGemR;
	Bitmap bmpGemW;
	Bitmap[] aBmpGemW;
	Bitmap[] aBmpGemS = new Bitmap[7];
	Bitmap[] aBmpBoard = new Bitmap[4];
	Bitmap[] aBmpIce = new Bitmap[2];
	Bitmap[] aBmpEff = new Bitmap[3];
	Bitmap[][] aaBmpGemBoom;
	Bitmap[][] aaBmpBoardBoom;
	Bitmap[][] aaBmpIceBoom;
	Bitmap[][] aaBmpBoom;
	Bitmap bmpNoMove;
	Bitmap[] aBmpChange;

	int m_timeFlagR;
	int m_flagDisGemR;
	int m_flagParamR;

	//----------------
	int cntPaintRule;
	int[][] aaPaintRule;
	int[][] aaCheckR;
	int flagPaintRuleNext;
	//----------------
	Point ptHoleLT;
	Point ptShow;
	Point m_ptTouchSpace;
	Point m_ptMessageSrc;
	Point m_ptMessageSave;
	Point m_ptGemMove;
	Point m_ptGemMoveDst;
	Point m_ptGemMoveR;
	Point m_ptGemMoveDstR;
}
