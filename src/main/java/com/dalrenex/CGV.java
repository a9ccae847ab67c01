/*
 * Holds the game's shared static state, stores it in two SysData objects, and on each OnPaint
 * frame runs two network state machines before the base paint. The rank machine packs up to 20
 * pending best scores into one request. It stores the server's id and rank reply, clears the flags
 * of the scores it sent, and sets a timer for the next batch. The transfer machine, keyed on
 * flagTransCheck, either uploads all level progress in 100-game chunks to get a 16-character
 * transfer code, or downloads 6000 characters of progress for a code and merges it in. Each step
 * waits until the previous NetHW request reports flagNet of at least 100, and base-36 helpers pack
 * progress into fixed-width text for these exchanges.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGU;
import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.NetHW;
import ZenleBex.UiBase.SysData;

import android.graphics.Point;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class CGV extends CGU
{
	/**
	 * MAXGAME games each own five progress ints in sdLevel.an, one per mode, which is why loops
	 * index i*5+1+mode.
	 */
	static final int MAXGAME=500,MAXGAME_OK=60;
	/**
	 * Highest level for each of the five modes, indexed by modeSelect; the last mode is
	 * effectively unbounded.
	 */
	static final int[] AMAX_LEVEL= {
		150,300,600,900,999999999
	};
	static int modeSelect = 0;
	static int levelSelect = 0;
	static int gameSelect = 0;
	static boolean isFirstGameSelectOver = false;

	/**
	 * Server-assigned client id, sent as c= in every request; the rank upload waits while it is
	 * negative.
	 */
	static int server_check = 0;
	/**
	 * Transfer state: 0 is idle and 100 or more is a finished result. From 1 to 99 the units digit
	 * picks the action (1 check, 2 no, 3 delete, 4 upload, 5 download) and a tens digit of 1 means
	 * the request has been sent.
	 */
	static int flagTransCheck = 0;
	static NetHW netTransCheck = new NetHW();
	CTimeHW ctimeTransCheck = new CTimeHW();
	int flagTransAdd = 0;

	static AdView adViewBottom = null;
	static AdRequest adRequest = null;

	static int rank_id_server = 0;
	static int rank_ok_server = 0;

	/**
	 * sd0 slots: ab[0] sound, an[1] to an[3] game, mode and level selection, an[5]
	 * transfer-in-progress flag, an[6] and an[7] rank reply values.
	 */
	static SysData sd0 = new SysData(4, 100, 3, "data0");
	/**
	 * sdLevel slots: an[0] server id, an[i*5+1+mode] progress of game i, ab[i+1] score pending
	 * upload, ab[i+MAXGAME+1] the flag sent with it, aStr[0] user name.
	 */
	static SysData sdLevel = new SysData(500*2+1, 500*5+1, 1, "dataLevel");
	static SysData sdRank = new SysData(0, 500*3, 500, "dataRank");

	static String nameUser = "";

	String strScore = "";
	static String strTransData = "";
	static String strMsgShow = "";

	static boolean m_isFirstPlayOver = false;

	static NetHW netRD = new NetHW();
	static CTimeHW ctimeRD = new CTimeHW();
	/**
	 * flagRD is -1 while waiting, 0 when ready to send a batch and 100 once a batch is sent and
	 * awaiting its reply. flagRDNext starts at 0, so the first batch goes out at once; after that
	 * it is -1 and the timer must expire first.
	 */
	static int flagRD = 0;
	static int flagRDNext = 0;

	public CGV(int idBmpTitle)
	{
		super(idBmpTitle);

		flagTransCheck = 0;
		_isShowFps = false;
	}

	@Override
	public void LoadSysData()
	{
		server_check = -1;

		super.LoadSysData();
		// Restoring flagTransCheck from an[5] turns a transfer that was in progress into state 1,
		// which restarts it with a check request.
		isSoundOn = sd0.ab[0]; 
		gameSelect = sd0.an[1];
		modeSelect = sd0.an[2];
		levelSelect = sd0.an[3];
		flagTransCheck = sd0.an[5];
		rank_id_server = sd0.an[6];
		rank_ok_server = sd0.an[7];

		server_check = sdLevel.an[0];

		nameUser = sdLevel.aStr[0];

		// While flagRDNext is still 0, the first rank upload starts on the next frame whatever the
		// delay.
		SetRDFlag0(10);
	}

	@Override
	public void SaveSysData()
	{
		if(_isTest)
			return;
		// ab[0] only takes the current sound setting when sd0 is already marked for saving.
		if(sd0.isNeedSave)
			sd0.ab[0] = isSoundOn;

		super.SaveSysData();
	}

	@Override
	public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		super.OnMessage(pt, message, wParam, lParam);
	}

	static void SetRDFlag0(int time)
	{
		flagRD = -1;
		ctimeRD.Set(0, time);
	}

	@Override
	public void OnPaint(Point pt)
	{
		// After a batch, the next one is allowed only once the timer set by SetRDFlag0 expires.
		if(flagRD == -1 && flagRDNext == -1 && ctimeRD.Get() == ctimeRD.GetSetTime()) {
			flagRDNext = 0;
			ctimeRD.SetNo();
		}

		if(flagRD == -1 && flagRDNext != -1) {
			flagRD = flagRDNext;
			flagRDNext = -1;
		}

		// Acts only when the last rank request has finished, the state is a multiple of 100 and
		// the server id is known.
		if(flagRD >= 0 && netRD.flagNet >= 100 && flagRD % 100 == 0 && server_check >= 0) {
			if(flagRD / 100 == 0) {
				strScore = "";
				int allNum = 0;
				for(int i=0;i<MAXGAME;i++) {
					if(CGameRank.aScore[i] > 0 && sdLevel.ab[i + 1]) {
						// Each entry is -game-score-flag; game 7 with score 1234 and the flag set
						// gives -7-1234-1. At most 20 entries go in one request.
						strScore += "-" + i + "-" + CGameRank.aScore[i] + "-" + (sdLevel.ab[i+MAXGAME+1] ? 1 : 0);
						allNum++;
					}
					if(allNum >= 20)
						break;
				}

				netRD.StartUrl(String.format(Locale.getDefault(), "http://scores.example/logic/data_rank.php?s=%s&p=0&c=%s&n=%s", strScore, server_check, Encode(nameUser)));

				flagRD = 100;
			} else if(netRD.strResultNoChinese.length() > 2 && netRD.strResultNoChinese.substring(0,2).compareTo("ok") == 0) {
				String[] aData = netRD.strResultNoChinese.split(":");
				if(aData.length == 4) {
					server_check = atoi(aData[1]);
					rank_id_server = atoi(aData[2]);
					rank_ok_server = atoi(aData[3]);

					sdLevel.an[0] = server_check;

					sd0.an[6] = rank_id_server;
					sd0.an[7] = rank_ok_server;

					int allNum = 0;
					// Walks pending games in the same order and with the same limit of 20 as the
					// upload loop, clearing the flags of the games that were sent.
					for(int i=0;i<MAXGAME;i++) {
						if(CGameRank.aScore[i] > 0 && sdLevel.ab[i + 1]) {
							sdLevel.ab[i + 1] = false;
							sdLevel.ab[i+MAXGAME+1] = false;
							allNum++;
						}
						if(allNum >= 20)
							break;
					}

					sd0.isNeedSave = true;
					sdLevel.isNeedSave = true;

					// A full batch of 20 means more may be pending, so the next check comes after
					// 1000 instead of 300000; 25 pending scores go out as 20, then 5.
					SetRDFlag0(allNum < 20 ? 300000 : 1000);
				}
			}
		}

		if(netTransCheck.flagNet >= 100) {
			if(flagTransCheck > 0 && flagTransCheck < 100) {
				// Replies to the check, no and delete requests: del_need wipes local progress and
				// moves to the delete state 3, and the over replies finish as 103 or 105. ok:check
				// moves to 11 (keep polling) when a 16-character code exists, otherwise to 2.
				if(netTransCheck.GetResult().compareTo("ok:del_need") == 0) {
					ClearLevelData();
					flagTransCheck = 3;
				} else if(netTransCheck.GetResult().compareTo("ok:del_over_A") == 0) {
					flagTransCheck = 103;
				} else if(netTransCheck.GetResult().compareTo("ok:del_over") == 0) {
					flagTransCheck = 105;
				} else if(netTransCheck.GetResult().compareTo("ok:check") == 0) {
					flagTransCheck = CGameSystem.strTransCode.length() == 16 ? 11 : 2;
				}

			if(flagTransCheck < 100) {
			// Upload: state 4 sends chunk 0 and becomes 14, each ok:add sends the next chunk and
			// ok:add_re restarts from chunk 0. A 19-character ok reply carries the 16-character
			// transfer code after ok: and ends the upload as 104.
			if(flagTransCheck % 10 == 4) {
				if(flagTransCheck == 4) {
					flagTransAdd = 0;
					flagTransCheck = 14;
					PutDataToServer(flagTransAdd++);
				} else if(netTransCheck.GetResult().compareTo("ok:add") == 0) {
					PutDataToServer(flagTransAdd++);
				} else if(netTransCheck.GetResult().compareTo("ok:add_re") == 0) {
					flagTransAdd = 0;
					PutDataToServer(flagTransAdd++);
				} else if(netTransCheck.GetResult().length() == 19 && netTransCheck.GetResult().substring(0, 2).compareTo("ok") == 0) {
					CGameSystem.strTransCode = netTransCheck.GetResult().substring(3);
					flagTransCheck = 104;
				}
			} else if(flagTransCheck % 10 == 5) {
				// Download: first request the data for the stored code. A 6003-character ok reply
				// then holds 6000 characters, 12 for each of 500 games, and is acknowledged with
				// add_B_ok.
				if(flagTransCheck == 5) {
					flagTransCheck = 15;
					netTransCheck.StartUrl("http://scores.example/logic/data_trans.php?" + String.format(Locale.getDefault(), "c=%d&p=%s&d=add_B", server_check, CGameSystem.strTransCode));
				} else if(netTransCheck.GetResult().length() == 6003 && netTransCheck.GetResult().substring(0, 2).compareTo("ok") == 0) {
					flagTransCheck = 15;
					strTransData = netTransCheck.GetResult().substring(3);
					netTransCheck.StartUrl("http://scores.example/logic/data_trans.php?" + String.format(Locale.getDefault(), "c=%d&p=%s&d=add_B_ok", server_check, CGameSystem.strTransCode));
				} else if(netTransCheck.GetResult().compareTo("ok:add_B_over") == 0) {
					// merge received progress, keeping the higher value of each entry
					for(int i=0;i<MAXGAME;i++) {
						int iCur = 0;

						// Field widths and offsets match PutDataToServer: four 2-character values,
						// then one 4-character value per game.
						iCur = StringToData(strTransData.substring(i*12+0, i*12+2));
						if(sdLevel.an[i*5+1+0] < iCur) sdLevel.an[i*5+1+0] = iCur;
						iCur = StringToData(strTransData.substring(i*12+2, i*12+4));
						if(sdLevel.an[i*5+1+1] < iCur) sdLevel.an[i*5+1+1] = iCur;
						iCur = StringToData(strTransData.substring(i*12+4, i*12+6));
						if(sdLevel.an[i*5+1+2] < iCur) sdLevel.an[i*5+1+2] = iCur;
						iCur = StringToData(strTransData.substring(i*12+6, i*12+8));
						if(sdLevel.an[i*5+1+3] < iCur) sdLevel.an[i*5+1+3] = iCur;
						iCur = StringToData(strTransData.substring(i*12+8, i*12+12));
						if(sdLevel.an[i*5+1+4] < iCur) sdLevel.an[i*5+1+4] = iCur;
					}
					sdLevel.isNeedSave = true;
					flagTransCheck = 115;
				} else if(netTransCheck.GetResult().compareTo("ok:code_error") == 0) {
					// Code errors and any unexpected reply end the download as 116.
					flagTransCheck = 116;
				} else {
					flagTransCheck = 116;
				}
			} else {
				// Units 1 to 3 send their request at once on entry (tens digit 0), then resend
				// every 2000 timer units while the state stays between 11 and 13.
				if(flagTransCheck / 10 == 0 || ctimeTransCheck.Get() == ctimeTransCheck.GetSetTime()) {
					ctimeTransCheck.Set(0, 2000);

					flagTransCheck = flagTransCheck % 10 + 10;
					if(flagTransCheck % 10 == 1) {
						netTransCheck.StartUrl("http://scores.example/logic/data_trans.php?" + String.format(Locale.getDefault(), "c=%d&p=99&d=check", server_check));
					} else if(flagTransCheck % 10 == 2) {
						netTransCheck.StartUrl("http://scores.example/logic/data_trans.php?" + String.format(Locale.getDefault(), "c=%d&p=99&d=no", server_check));
					} else if(flagTransCheck % 10 == 3) {
						netTransCheck.StartUrl("http://scores.example/logic/data_trans.php?" + String.format(Locale.getDefault(), "c=%d&p=99&d=del_A", server_check));
					}
				}
			}
			}
			} else if(CGameSystem.flagTransNext >= 0) {
				// A new transfer starts only when none is in progress, and the stored reply text
				// is emptied first.
				flagTransCheck = CGameSystem.flagTransNext;

				netTransCheck.strResult = "";
				CGameSystem.flagTransNext = -1;
			}

			// Copies whether a transfer is in progress into sd0.an[5], marking a save only on
			// change, so LoadSysData can resume it.
			if(flagTransCheck > 0 && flagTransCheck < 100) {
				if(sd0.an[5] == 0) {
					sd0.an[5] = 1;
					sd0.isNeedSave = true;
				}
			} else {
				if(sd0.an[5] == 1) {
					sd0.an[5] = 0;
					sd0.isNeedSave = true;
				}
			}
		}

		super.OnPaint(pt);
	}

	/**
	 * Sends games n100*100 to n100*100+99 at 12 characters each, so 1200 per request; n100 from 0
	 * to 4 covers all 500 games.
	 */
	void PutDataToServer(int n100)
	{
		String strParam = "";

		for(int i=n100*100;i<(n100+1)*100;i++) {
			for(int j=0;j<5;j++) {
				strParam += String.format(Locale.getDefault(), "%s", j < 4 ? DataToString2(sdLevel.an[i*5+1+j]) : DataToString4(sdLevel.an[i*5+1+j]));
			}
		}

		strParam = String.format(Locale.getDefault(), "c=%d&p=%d&d=%s", server_check, n100, strParam);
		netTransCheck.StartUrl("http://scores.example/logic/data_trans.php?" + strParam);
	}

	static void ClearLevelData()
	{
		for(int i=0;i<CGV.MAXGAME;i++) {
			for(int j=0;j<5;j++) {
				sdLevel.an[i*5+1+j] = 0;
			}
		}
		sdLevel.isNeedSave = true;
	}

	static int[][] linkGrid = new int[100][100];

	/**
	 * Returns the bounding box of non-negative cells as height*10000+width. Cells at row 1 col 2
	 * and row 3 col 5 give 3*10000+4 = 30004, and with no such cell the result is negative.
	 */
	public static int CheckDataWH(int[][] dataWH, int pX, int pY)
	{
		int x0 = 9999;
		int y0 = 9999;
		int x1 = 0;
		int y1 = 0;

		for(int i=0;i<pY;i++) {
			for(int j=0;j<pX;j++) {
				if(dataWH[i][j] >= 0) {
					if(x0 > j) x0 = j;
					if(y0 > i) y0 = i;
					if(x1 < j) x1 = j;
					if(y1 < i) y1 = i;
				}
			}
		}

		return (y1-y0+1)*10000 + (x1-x0+1);
	}

	/**
	 * True only when non-negative cells touch every edge of the pX by pY area; an all-negative
	 * grid gives width 1-pX, so it returns false.
	 */
	public static boolean CheckWHData(int[][] dataWH, int pX, int pY)
	{
		int x0 = pX;
		int y0 = pY;
		int x1 = 0;
		int y1 = 0;

		for(int i=0;i<pY;i++) {
			for(int j=0;j<pX;j++) {
				if(dataWH[i][j] >= 0) {
					if(x0 > j) x0 = j;
					if(y0 > i) y0 = i;
					if(x1 < j) x1 = j;
					if(y1 < i) y1 = i;
				}
			}
		}

		return (x1-x0+1) == pX && (y1-y0+1) == pY;
	}

	// flood fill from the first non-negative cell; true if every non-negative cell is reached
	public static boolean CheckAllLink(int[][] dataWH, int pX, int pY)
	{
		int i,j,k;

		// Marks negative cells -1, the first non-negative cell in row order 1 (the seed) and all
		// others 0. linkGrid is shared and sized 100 by 100, so pX and pY must not exceed 100.
		for(i=0,k=1;i<pY;i++) {
			for(j=0;j<pX;j++) {
				if(dataWH[i][j] < 0) {
					linkGrid[i][j] = -1;
				} else {
					linkGrid[i][j] = k;
					if(k == 1) k = 0;
				}
			}
		}

		// Each pass turns frontier cells (1) into visited ones (2) and marks their unvisited up,
		// left, down and right neighbours as frontier. k records whether any cell was marked, and
		// passes repeat until none is.
		for(k=1;k==1;) {
			for(i=0,k=0;i<pY;i++) {
				for(j=0;j<pX;j++) {
					if(linkGrid[i][j] == 1) {
						linkGrid[i][j] = 2;
						if(i > 0 && linkGrid[i-1][j] == 0) {
							k = linkGrid[i-1][j] = 1;
						}
						if(j > 0 && linkGrid[i][j-1] == 0) {
							k = linkGrid[i][j-1] = 1;
						}
						if(i < pY-1 && linkGrid[i+1][j] == 0) {
							k = linkGrid[i+1][j] = 1;
						}
						if(j < pX-1 && linkGrid[i][j+1] == 0) {
							k = linkGrid[i][j+1] = 1;
						}
					}
				}
			}
		}

		// A cell still at 0 was never reached; a grid with no non-negative cell returns true.
		for(i=0;i<pY;i++) {
			for(j=0;j<pX;j++) {
				if(linkGrid[i][j] == 0) {
					return false;
				}
			}
		}
		return true;
	}

	static char[] twoCharBuf = new char[2];
	static char[] fourCharBuf = new char[4];

	// two-digit base-36 code (0-9, A-Z)
	public static String DataToString2(int n)
	{
		String strResult = "";

		// Values from 1296 up are clipped to ZZ, which decodes to 1295; 100 gives the digits 2 and
		// 28, written 2S.
		if(n >= 36*36) {
			strResult = "ZZ";
		} else {
			// For a digit of 10 or more, (n-10)%36 equals that digit minus 10, so it maps to A
			// onward. twoCharBuf is shared between calls and copied into the result string.
			twoCharBuf[1] = (char)((n % 36) < 10 ? ((n % 36) + 48) : (((n - 10) % 36) + 65));
			n /= 36;
			twoCharBuf[0] = (char)((n % 36) < 10 ? ((n % 36) + 48) : (((n - 10) % 36) + 65));
			strResult = String.valueOf(twoCharBuf);
		}

		return strResult;
	}

	// four-digit base-36 code (0-9, A-Z)
	public static String DataToString4(int n)
	{
		String strResult = "";

		// Clipped at 36^4 = 1679616 to ZZZZ; 1296 gives 0100.
		if(n >= 36*36*36*36) {
			strResult = "ZZZZ";
		} else {
			fourCharBuf[3] = (char)((n % 36) < 10 ? ((n % 36) + 48) : (((n - 10) % 36) + 65));
			n /= 36;
			fourCharBuf[2] = (char)((n % 36) < 10 ? ((n % 36) + 48) : (((n - 10) % 36) + 65));
			n /= 36;
			fourCharBuf[1] = (char)((n % 36) < 10 ? ((n % 36) + 48) : (((n - 10) % 36) + 65));
			n /= 36;
			fourCharBuf[0] = (char)((n % 36) < 10 ? ((n % 36) + 48) : (((n - 10) % 36) + 65));
			strResult = String.valueOf(fourCharBuf);
		}

		return strResult;
	}

	/**
	 * Inverse of both encoders for any width: characters up to 9 count as digits and the rest as
	 * letters from A=10, so 2S gives 2*36+28 = 100. An empty string gives 0.
	 */
	public static int StringToData(String v)
	{
		int n = 0;
		for(int i=0;i<v.length();i++) {
			n = n * 36 + ((v.charAt(i) <= '9') ? (v.charAt(i) - '0') : (v.charAt(i) - 'A' + 10));
		}
		return n;
	}

}
