/*
 * Builds a title banner from a background picture holding a text line, a game picture and a class
 * picture, and fills them from two lookup tables. The constructor loads the tables and nests the
 * three children inside the background, so SetTitleData can then swap in the pictures for a game
 * slot and a class slot and set the caption. The tables are static, so every instance shares them
 * and each construction writes the same ids again.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiText;

import android.graphics.Color;

public class CGameTitle extends CUiBase {
	CUiText m_txtMain = new CUiText(44,Color.WHITE,1);
	CUiPic m_picBack=new CUiPic(R.drawable.title_back);
	/**
	 * Both pictures start with id -1 and get a real drawable only when SetTitleData runs.
	 */
	CUiPic m_picClass=new CUiPic(-1);
	CUiPic m_picGame=new CUiPic(-1);
	/**
	 * Six class slots: slots 0 to 3 hold the numbered class pictures, slot 4 the endless one and
	 * slot 5 the rank one.
	 */
	static int m_anTitleClass[]=new int[6];
	/**
	 * Sixty game slots, indexed by the game number passed to SetTitleData.
	 */
	static int m_anTitleGame[]=new int[60];
	int m_modeUse=0;
	CGameHelp btnHelp=new CGameHelp();

	public CGameTitle(){
		m_anTitleClass[0]=R.drawable.title_class_1;
		m_anTitleClass[1]=R.drawable.title_class_2;
		m_anTitleClass[2]=R.drawable.title_class_3;
		m_anTitleClass[3]=R.drawable.title_class_4;
		m_anTitleClass[4]=R.drawable.title_class_endless;
		m_anTitleClass[5]=R.drawable.title_class_rank;

		m_anTitleGame[ 0]=R.drawable.title_game_000;
		m_anTitleGame[ 1]=R.drawable.title_game_001;
		m_anTitleGame[ 2]=R.drawable.title_game_002;
		m_anTitleGame[ 3]=R.drawable.title_game_003;
		m_anTitleGame[ 4]=R.drawable.title_game_004;
		m_anTitleGame[ 5]=R.drawable.title_game_005;
		m_anTitleGame[ 6]=R.drawable.title_game_006;
		m_anTitleGame[ 7]=R.drawable.title_game_007;
		m_anTitleGame[ 8]=R.drawable.title_game_008;
		m_anTitleGame[ 9]=R.drawable.title_game_009;
		m_anTitleGame[10]=R.drawable.title_game_010;
		m_anTitleGame[11]=R.drawable.title_game_011;
		m_anTitleGame[12]=R.drawable.title_game_012;
		m_anTitleGame[13]=R.drawable.title_game_013;
		m_anTitleGame[14]=R.drawable.title_game_014;
		m_anTitleGame[15]=R.drawable.title_game_015;
		m_anTitleGame[16]=R.drawable.title_game_016;
		m_anTitleGame[17]=R.drawable.title_game_017;
		m_anTitleGame[18]=R.drawable.title_game_018;
		m_anTitleGame[19]=R.drawable.title_game_019;
		m_anTitleGame[20]=R.drawable.title_game_020;
		m_anTitleGame[21]=R.drawable.title_game_021;
		m_anTitleGame[22]=R.drawable.title_game_022;
		m_anTitleGame[23]=R.drawable.title_game_023;
		m_anTitleGame[24]=R.drawable.title_game_024;
		m_anTitleGame[25]=R.drawable.title_game_025;
		m_anTitleGame[26]=R.drawable.title_game_026;
		m_anTitleGame[27]=R.drawable.title_game_027;
		m_anTitleGame[28]=R.drawable.title_game_028;
		m_anTitleGame[29]=R.drawable.title_game_029;
		m_anTitleGame[30]=R.drawable.title_game_030;
		m_anTitleGame[31]=R.drawable.title_game_031;
		m_anTitleGame[32]=R.drawable.title_game_032;
		m_anTitleGame[33]=R.drawable.title_game_033;
		// A slot number is not always the number in the drawable name: slots 34, 48, 49, 51 and 59
		// point to other pictures, so find a picture by reading this table, not by its name.
		m_anTitleGame[34]=R.drawable.title_game_084;
		m_anTitleGame[35]=R.drawable.title_game_035;
		m_anTitleGame[36]=R.drawable.title_game_036;
		m_anTitleGame[37]=R.drawable.title_game_037;
		m_anTitleGame[38]=R.drawable.title_game_038;
		m_anTitleGame[39]=R.drawable.title_game_039;
		m_anTitleGame[40]=R.drawable.title_game_040;
		m_anTitleGame[41]=R.drawable.title_game_041;
		m_anTitleGame[42]=R.drawable.title_game_042;
		m_anTitleGame[43]=R.drawable.title_game_043;
		m_anTitleGame[44]=R.drawable.title_game_044;
		m_anTitleGame[45]=R.drawable.title_game_045;
		m_anTitleGame[46]=R.drawable.title_game_046;
		m_anTitleGame[47]=R.drawable.title_game_047;
		m_anTitleGame[48]=R.drawable.title_game_068;
		m_anTitleGame[49]=R.drawable.title_game_072;
		m_anTitleGame[50]=R.drawable.title_game_050;
		m_anTitleGame[51]=R.drawable.title_game_034;
		m_anTitleGame[52]=R.drawable.title_game_052;
		m_anTitleGame[53]=R.drawable.title_game_053;
		m_anTitleGame[54]=R.drawable.title_game_054;
		m_anTitleGame[55]=R.drawable.title_game_055;
		m_anTitleGame[56]=R.drawable.title_game_056;
		m_anTitleGame[57]=R.drawable.title_game_057;
		m_anTitleGame[58]=R.drawable.title_game_058;
		m_anTitleGame[59]=R.drawable.title_game_062;

		// The children are placed relative to the background picture, not to this component: the
		// caption at (152,47), the game picture at the origin and the class picture 246 pixels to
		// the right.
		Add(this.m_picBack,0,0);
		m_picBack.Add(m_txtMain, 152, 47);
		m_picBack.Add(m_picGame,0,0);
		m_picBack.Add(m_picClass,246,0);
	}
	/**
	 * nNumGame must be in 0..59 and nNumClass in 0..5, because they index the tables directly and
	 * any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void SetTitleData(int nNumGame,int nNumClass,String strTitle){
		m_picGame.SetBmp(m_anTitleGame[nNumGame]);
		m_picClass.SetBmp(m_anTitleClass[nNumClass]);
		m_txtMain.SetText(strTitle);

	}
	public void SetButton(int modeUse,int nMain){
	}
}
