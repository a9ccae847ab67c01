/*
 * A column-sorting puzzle in which numbered pieces, 0 up to hFinal-1, are stacked in columns and a
 * piece may only rest on a smaller one. CreateGameData builds a level over several calls and
 * snapshots it, and OnMessage drags the top piece of one column onto another that accepts it. Each
 * completed move is pushed into a 100-slot undo ring through SaveData, and LoadData and the
 * restart button read it back. UpdateData redraws every cell from aaData after each change. The
 * game ends when every shown column is either empty or full.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.lang.reflect.Array;

public class CGameMain029
	extends CGameMainBase
{
//////////////////////////
	//图片资源
	Bitmap[] aBmpMain = new Bitmap[15];
//////////////////////////
	
	RandHW m_cData = new RandHW();
	
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);

	int MX = 6;	//最大列数
	int MY = 7;	//最大行数
	int wFinal;	//列数
	int hFinal;	//行数
	/**
	 * Grid of cell pictures indexed [column][row]; each column's cells are children of
	 * aPicBack[column], so positioning the background moves the whole column.
	 */
	CUiPic[][] aaPicMain = (CUiPic[][]) Array.newInstance(CUiPic.class, new int[] {MX, MY});
	CUiPic picSelect = new CUiPic(-1);
	CUiPic picSelect2 = new CUiPic(-1);
	
	CUiPic[] aPicBack = new CUiPic[MX];
	CUiEffect effFocus = new CUiEffect();
	
	//数据：每列内容，-1 表示空，最后一项为该列高度
	int[][] aaData = new int[MX][MY + 1];
	//初始备份
	int[][] aaData0 = new int[MX][MY + 1];
	//栈
	int[][][] aaaSave = new int[100][MX][MY + 1];
	//栈区
	int numSave = -1;
	int minSave = -1;
	
	/**
	 * Column-major piece data: indexes 0..MY-1 hold piece values bottom-up, and index MY holds the
	 * height, so the top piece is always at aaData[x][aaData[x][MY] - 1].
	 */
	int m_timePlayPre = -1;
	
	int nSelect = -1;
	int nSelect2 = -1;
	int nSelect0 = -1;
	
	/**
	 * Offset between the touch point and the picked column's origin, so the dragged picture keeps
	 * its grab position under the finger.
	 */
	Point ptSpace = new Point();
	
	public CGameMain029()
	{
		super(R.drawable.back_load);
		
		//添加页面
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g029_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g029_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g029_002);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g029_003);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g029_004);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g029_005);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g029_006);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g029_007);

		aBmpMain[8] = ImageHW.GetBmp(R.drawable.g029_011);
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.g029_012);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g029_013);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g029_014);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g029_015);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g029_016);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g029_017);
		
		for (int nx = 0; nx < MX; nx++) {
			aPicBack[nx] = new CUiPic(R.drawable.g029_000);
			Add(aPicBack[nx], 0, 0);
			for (int ny = 0; ny < MY; ny++) {
				aaPicMain[nx][ny] = new CUiPic(R.drawable.g029_001);
				aPicBack[nx].Add(aaPicMain[nx][ny], 0, 0);
			}
		}
		
		picSelect.m_alpha = 128;
		picSelect2.m_alpha = 128;
		Add(picSelect, 0, 0);
		Add(picSelect2, 0, 0);
		Add(effFocus, 0, 0);
		effFocus.SetFlash(1, 0, 1000 * 800000, aBmpMain[8], 100*4000.f, 0, 0, 0, 0, 191, 64, 0, 0, 1.f, 1.f, 1.f, 1.f);
		
		Add(m_cTitle, 89, 1);
		Add(btnPre, 2, 1);
		Add(btnRe, 392, 1);
	}
	
	//////////////////////////////
	
	@Override
	void CreateGameData()
	{
		if (m_flagDataRun != 0){
			
			// First pass after the start flag is set: generate the level and return; the next
			// call, with the flag at 200, falls through to the backup below.
			if (m_flagDataRun <= 100){
				//创建过程
				m_flagDataRun = 200;
				
				//当前级别
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				
				// Seeded from mode and level, e.g. mode 2 and level 5 give 20005.
				m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
				
				//最终模式
				hFinal = 7;
				//列数从3开始，到6结束
				if (CGV.modeSelect < 4)
					wFinal = CGV.modeSelect + 3;
				else
					wFinal = 6;
				
				//按难度级别创建
				while (true){
					//复位
					for (int nx = 0; nx < MX; nx++){
						//列状态控制
						aPicBack[nx].m_isShow = nx < wFinal;
						//内容
						for (int ny = 0; ny < MY; ny++){
							aaData[nx][ny] = -1;	//空
						}
						aaData[nx][MY] = 0;	//TOP
					}
					//从下向上产生内容
					for (int ny = 0; ny < hFinal; ny++){
						// Every row value ny is placed wFinal-2 times, each in a column whose top
						// is smaller, so values rise strictly up each column; with wFinal 4 that
						// is 2 pieces per value and 14 pieces in all.
						for (int nx = 0; nx < wFinal - 2; nx++){
							int t;
							for (t = 0; t < 10; t++){
								int n = m_cData.Rand(wFinal);
								if (aaData[n][MY] != 0){
									if (aaData[n][aaData[n][MY] - 1] >= ny) continue;
								}
								// For value 1 a column topped by 0 is refused, so the first row
								// does not start already sorted; after 10 failed tries the loop
								// below drops this rule.
								if (ny == 1 && aaData[n][MY] > 0){
									if (aaData[n][aaData[n][MY] - 1] == ny - 1) continue;
								}
								aaData[n][aaData[n][MY]++] = ny;
								break;
							}
							if (t >= 10){
								//不成功随便变换
								while (true){
									int n = m_cData.Rand(wFinal);
									if (aaData[n][MY] != 0){
										if (aaData[n][aaData[n][MY] - 1] >= ny) continue;
									}
									aaData[n][aaData[n][MY]++] = ny;
									break;
								}
							}
						}
					}
					//检查有无残缺
					int nx = 0; while(nx < wFinal && aaData[nx][MY] <= hFinal - 2 && aaData[nx][MY] >= 2) nx++;
					
					if (nx >= wFinal){	//完全满足要求
						break;
					}
				}
				// Column positions per column count, e.g. 3 columns put two side by side and
				// centre the third below.
				switch(wFinal){
					case 3: 
						SetChildPos(aPicBack[0], 0, 170);
						SetChildPos(aPicBack[1], 240, 170);
						SetChildPos(aPicBack[2], 120, 390);
						break;
					case 4:
						SetChildPos(aPicBack[0], 0, 160);
						SetChildPos(aPicBack[1], 240, 160);
						SetChildPos(aPicBack[2], 0, 400);
						SetChildPos(aPicBack[3], 240, 400);
						break;
					case 5:
						SetChildPos(aPicBack[0], 20, 50);
						SetChildPos(aPicBack[1], 250, 50);
						SetChildPos(aPicBack[2], -10, 270);
						SetChildPos(aPicBack[3], 220, 270);
						SetChildPos(aPicBack[4], 240, 490);
						break;
					default:
						SetChildPos(aPicBack[0], 20, 50);
						SetChildPos(aPicBack[1], 250, 50);
						SetChildPos(aPicBack[2], -10, 270);
						SetChildPos(aPicBack[3], 220, 270);
						SetChildPos(aPicBack[4], 20, 490);
						SetChildPos(aPicBack[5], 250, 490);
						break;
				}
				
				
				return;
			}
			
			//正常运行的第一次
			for (int nx = 0; nx < MX; nx++){
				for (int ny = 0; ny < MY + 1; ny++){
					// Snapshot the generated level for the restart button.
					aaData0[nx][ny] = aaData[nx][ny];	//备份
				}
			}

			numSave = -1;
			minSave = -1;
			// Resetting numSave to -1 before SaveData makes the initial layout step 0 of the undo
			// ring.
			SaveData();
			UpdateData();
			
			m_flagDataRun = 0;	//最后一步，转为完成标志
			
			nSelect = -1;
			
			return;
		}
		
		// Idle state: run the base setup, then mark generation as pending for the next call.
		super.CreateGameData();
		
		//游戏开始
		m_flagDataRun = 1;
		
		effFocus.m_isShow = false;
	}
	
	public void SaveData()
	{
		numSave++;
		if (numSave < 100){
			// When numSave reaches 100, minSave becomes 1, so slot 0 is overwritten and steps
			// 1..100 remain; at numSave 105, minSave is 6 and the snapshot goes to slot 5.
			minSave = 0;
		}
		else{
			//只保留最近 100 步，最早一步与当前步共用同一位置
			minSave = numSave - 99;
		}
		
		//保存
		int n = numSave % 100;
		for (int nx = 0; nx < MX; nx++){
			for (int ny = 0; ny < MY + 1; ny++){
				aaaSave[n][nx][ny] = aaData[nx][ny];
			}
		}
		//按钮
		btnPre.SetFlag(numSave == minSave ? 2 : 0);
	}
	
	public void LoadData(int n)
	{
		// Clamp so undo never reads a slot already overwritten; at step 0 LoadData(-1) simply
		// reloads step 0.
		if (n < minSave) n = minSave;
		
		numSave = n;

		//读取
		n = numSave % 100;
		for (int nx = 0; nx < MX; nx++){
			for (int ny = 0; ny < MY + 1; ny++){
				 aaData[nx][ny] = aaaSave[n][nx][ny];
			}
		}
		
		UpdateData();
		//按钮
		btnPre.SetFlag(numSave == minSave ? 2 : 0);
	}
	
	public void UpdateData()
	{
		for (int nx = 0; nx < MX; nx++){
			for (int ny = 0; ny < MY; ny++){
				if (aaData[nx][ny] < 0){	//空
					aaPicMain[nx][ny].m_bmpArea = null;
				}
				else{
					// Piece value v draws aBmpMain[v + 1], i.e. the bitmaps loaded from g029_001
					// upwards; the focus effect uses aBmpMain[v + 8].
					aaPicMain[nx][ny].m_bmpArea = aBmpMain[aaData[nx][ny] + 1];
				}
			}
		}
	}
	
	public void UpdateFlag()
	{
		// Only act on a pending state change; each new state restarts the state timer with its own
		// duration.
		if (m_flagMain == m_flagNext) return;
		
		m_flagMain = m_flagNext;
		
		switch (m_flagMain){
			case 1:	//开始播放
				m_timeFlag = 100;
				break;
			case 100:	//正常操作
				m_timeFlag = 1000000;	//保持长久
				break;
			case 10000:	//结束播放
				m_timeFlag = 100;
				// Entering the end phase also signals the main controller with 9999.
				CGameMain.m_flagNext = 9999;
				break;
		}
		
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	
	public void Timer()
	{
		if (m_flagMain != m_flagNext) return;

		//时间处理
		int timeNow = m_ctimeFlag.Get();
		
		// Advance only once the state timer has reached the duration set in UpdateFlag, e.g. 100
		// for the opening phase, which then moves to 100 for normal play.
		if (timeNow != m_timeFlag) return;
		
		//进入下一个状态
		switch (m_flagMain){
			case 1:	//开始播放
				m_flagNext = 100;
				break;
			case 10000:	//结束播放
				m_flagNext = 10001;
				break;
		}
	}
	
	/////////////////////////////////

	@Override
	public void OnPaint(Point pt)
	{
		//定时器
		Timer();
		
		//更新显示界面与状态
		UpdateFlag();
		
		//有选中，表示正在操作，直接鼠标跟随
		if (nSelect >= 0){
			if (!picSelect.m_isShow) picSelect.m_isShow = true;
			// The dragged copy follows the finger while the second copy sits on the column
			// currently chosen as target.
			picSelect.m_ptPos.set(CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
			picSelect2.m_ptPos.set(effFocus.m_ptPos.x, effFocus.m_ptPos.y);
		}
		else{
			if (picSelect.m_isShow) picSelect.m_isShow = false;
		}
		
		
		// picSelect2 is shown exactly when picSelect is.
		if (picSelect2.m_isShow != picSelect.m_isShow)	picSelect2.m_isShow = picSelect.m_isShow;
		super.OnPaint(pt);
	}
	
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		//处在过渡阶段，不能响应
		if (m_flagMain <= 0) return;

		super.OnMessage(pt, message, p1, p2);
		
		//重来
		if (CGV.IsMouseDown(btnRe)){
			//还原成初始状态
			for (int nx = 0; nx < MX; nx++){
				for (int ny = 0; ny < MY + 1; ny++){
					aaData[nx][ny] = aaData0[nx][ny];	//还原
				}
			}
			//数据处理
			numSave = -1;
			minSave = -1;
			SaveData();
			UpdateData();
			//状态处理
			nSelect = -1;
			effFocus.m_isShow = false;
			//进入正常操作流程
			m_flagNext = 100;
			CGameMain.SetFlag100();
		}
		//回退一步
		else
		if (CGV.IsMouseUp(btnPre)){
			// UpdateData repeats the redraw LoadData already did; any drag in progress is dropped
			// since the snapshot restores the lifted piece.
			LoadData(numSave - 1);	//减一
			UpdateData();
			//状态处理
			nSelect = -1;
			effFocus.m_isShow = false;
			//进入正常操作流程
			m_flagNext = 100;
			CGameMain.SetFlag100();
		}
		else
		if (m_flagMain == 100){	//正常操作阶段
			int nx;
			
			//判断选中的列
			if (message == 2){	//按下事件
				
				for (nx = 0; nx < wFinal; nx++){
					// Hit test of the press against each shown column's 220 by 220 area; nx stays
					// wFinal when no column is hit.
					if (CGV.IsInRect2(pt.x + 10, pt.y + 10, aPicBack[nx].m_ptPos.x + 10, aPicBack[nx].m_ptPos.y + 10, 220, 220)) break;
				}
				//选中内容
				if (nx < wFinal && nSelect == -1){
					if (aaData[nx][MY] > 0){
						nSelect = nx;
						nSelect2 = aaData[nx][aaData[nx][MY] - 1];	//选择内容
						//焦点开启
						effFocus.m_isShow = true;
						effFocus.m_ptPos.set(aPicBack[nx].m_ptPos.x, aPicBack[nx].m_ptPos.y);
						effFocus._aBmp[0] = aBmpMain[nSelect2 + 8];
						//计算坐标差
						ptSpace.set(CGV.msgPt.x - aPicBack[nx].m_ptPos.x, CGV.msgPt.y - aPicBack[nx].m_ptPos.y);
						//删除
						aaData[nx][aaData[nx][MY] - 1] = -1;
						aaData[nx][MY]--;	//高度降低
						//记录原位
						nSelect0 = nx;
						//表现
						picSelect.m_bmpArea = aaPicMain[nx][aaData[nx][MY]].m_bmpArea;	//换成该色
						picSelect2.m_bmpArea = aaPicMain[nx][aaData[nx][MY]].m_bmpArea;	//换成该色
						UpdateData();	//刷新
					}
				}
			}
			else
			if (message == 1){	//移动事件
				for (nx = 0; nx < wFinal; nx++){
					// Uses the centre of the dragged picture (grab offset removed, plus half the
					// 220 size) to find the column under it.
					if (CGV.IsInRect2(CGV.msgPt.x - ptSpace.x + 10 + 110, CGV.msgPt.y - ptSpace.y + 10 + 110, aPicBack[nx].m_ptPos.x + 10, aPicBack[nx].m_ptPos.y + 10, 220, 220)) break;
				}
				//选中内容
				if (nx < wFinal && nSelect >= 0){
					if (nx != nSelect){
						//未满？
						if (aaData[nx][MY] < hFinal){
							// Retarget only to a column with room whose top is smaller than the
							// dragged value; otherwise the last valid target is kept.
							if (aaData[nx][MY] == 0 || aaData[nx][aaData[nx][MY] - 1] < nSelect2){
								nSelect = nx;
								//焦点
								effFocus.m_ptPos.set(aPicBack[nx].m_ptPos.x, aPicBack[nx].m_ptPos.y);
								effFocus._aBmp[0] = aBmpMain[nSelect2 + 8];
							}
						}
					}
				}
			}
			
			//松开
			if (message == -1){
				
				//填入新的列
				if (nSelect >= 0 && nSelect >= 0){
					//未满？
					if (aaData[nSelect][MY] < hFinal){
						// Same rule as during the move, so a piece returned to its own column, or
						// a validated target, is always accepted.
						if (aaData[nSelect][MY] == 0 || aaData[nSelect][aaData[nSelect][MY] - 1] < nSelect2){
							//填入内容
							aaData[nSelect][aaData[nSelect][MY]] = nSelect2;
							aaData[nSelect][MY]++;	//高度提高
							UpdateData();	//刷新
							//保存
							if (nSelect0 != nSelect){
								SaveData();
								//判断游戏结束，每一列满或空
								for (nx = 0; nx < wFinal; nx++){
									// A column counts as finished when empty or holding hFinal
									// pieces; any other height stops the loop before wFinal.
									if (aaData[nx][MY] == 0 || aaData[nx][MY] == hFinal){
									}
									else{
										break;
									}
								}
								if (nx >= wFinal){
									m_flagNext = 10000;
								}
							}
						}
					}
				}
				nSelect = -1;	//取消选中
			}
			
		}

	}
	
}
