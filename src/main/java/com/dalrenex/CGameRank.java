/*
 * Keeps per-game leaderboards of 1000 rows for 60 game slots and shows them 20 rows to a page. One
 * background thread polls every 5 seconds for newer zip files over HTTP, stores them in private
 * app storage and raises a load flag. A second thread polls every 100 ms, parses the most urgent
 * flagged slot through LoadZip, and falls back to a saved copy if parsing fails. LoadZip fills the
 * static tables and calls UpdateJustData, which merges the player's own score into the list and
 * works out the player's rank. The threads and the paint path share state only through static
 * arrays and the isNeedReSetData and isNeedReShowData flags, which OnPaint consumes through
 * UpdateData.
 */
package com.dalrenex;

import ZenleBex.UiBase.CGameBase;
import ZenleBex.UiBase.CUiButton;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.CUiScroll3;
import ZenleBex.UiBase.CUiTextFrame;
import ZenleBex.UiBase.ImageHW;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CGameRank extends CGameBase {

	/**
	 * The constructor sets every slot's flag to 1, so each game is parsed once at startup. After
	 * that, a flag's value acts as a priority: SetEnable raises it to 100 and a finished download
	 * sets it to 2.
	 */
	public class ThreadRankDataLoad extends Thread {
		public ThreadRankDataLoad() {
			for (int i=0; i<aFlagLoadData.length; i++) {
				aFlagLoadData[i] = 1;
			}
		}
		
		@Override public void run() {
			// The loop ends only when the sleep is interrupted.
			while (true) {
				try {
					sleep(100);
				} catch (InterruptedException e) {
				    e.printStackTrace();
				    break;
				}
				
				// Picks the slot with the highest positive flag, and ties go to the lower index.
				// For example, flags {1, 2, 100, 1} pick index 2.
				int idxData = -1;
				for (int i=0; i<aFlagLoadData.length; i++) {
					if (aFlagLoadData[i] <= 0) continue;
					if (idxData == -1) {
						idxData = i;
					} else {
						if (aFlagLoadData[idxData] < aFlagLoadData[i]) idxData = i;
					} 
				}
				
				if (idxData >= 0) {
					// Mode 0 parses the downloaded zip, and a negative result retries with the
					// saved copy. The flag is cleared afterwards whether or not either attempt
					// succeeded.
					if (0 > LoadZip(0, idxData)) {
						LoadZip(1, idxData);
					}
					
					aFlagLoadData[idxData] = 0;
				}
			}
		}
	}
	
	public class ThreadRankDataGet extends Thread {
		@Override public void run() {
			int idxData = -1;
			int idFile = 0;
			// Marks the slots already tried in the current round, so a failing download is not
			// repeated on every pass. When no slot qualifies, all marks are cleared and a new
			// round starts.
			boolean aIsCheckOver[] = new boolean[aFlagLoadData.length];
			for (int i=0; i<aIsCheckOver.length; i++) aIsCheckOver[i] = false;
			
			ConnectivityManager conManager = null;
			NetworkInfo networInfo = null;
			String strFileNameZip;
			URL url;
			HttpURLConnection uc;
			InputStream inStream;
			FileOutputStream outFile;
					
			while (true) {
				uc = null;
				inStream = null;
				outFile = null;
				try {
					sleep(5000);
					
					if (CGV.rank_id_server <= 0) continue;
					
					idxData = -1;
					idFile = 0;
					// Slots up to rank_ok_server expect file id rank_id_server, and later slots
					// expect rank_id_server - 1. With id 7 and ok 3, slot 2 holding 6 is fetched
					// as 7, while slot 5 holding 6 is skipped.
					for (int i=0; i<aFlagLoadData.length; i++) {
						if ((i <= CGV.rank_ok_server) && (aIdFile[i] != CGV.rank_id_server) && (!aIsCheckOver[i])) {
							idxData = i;
							idFile = CGV.rank_id_server;
							break;
						} else if ((i > CGV.rank_ok_server) && (aIdFile[i] != CGV.rank_id_server - 1) && (!aIsCheckOver[i])) {
							idxData = i;
							idFile = CGV.rank_id_server - 1;
							break;
						}
					}
					
					if (idxData < 0) {
						for (int i=0; i<aFlagLoadData.length; i++) aIsCheckOver[i] = false;
						continue;
					}
					
					// Without an active network the slot is not marked, so it is chosen again on
					// the next pass.
					conManager = (ConnectivityManager)CGV._con.getSystemService(Context.CONNECTIVITY_SERVICE);
					networInfo = conManager.getActiveNetworkInfo();
					if ((networInfo != null) && (networInfo.isAvailable())) {
						// The slot is marked before the request, so a failure here is not retried
						// until the round resets.
						aIsCheckOver[idxData] = true;
						
						strFileNameZip = String.format(Locale.getDefault(), "data_%d.zip", idxData);
						url = new URL("http://www.game-server.example/logic/game_data/" + strFileNameZip);
						uc = (HttpURLConnection)url.openConnection();
						uc.setRequestProperty("User-agent", "IE/6.0");
						uc.setReadTimeout(10000);
						uc.connect();
						if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
							inStream = url.openStream();
							if (inStream != null) {
								outFile = CGV._ac.openFileOutput(strFileNameZip, Context.MODE_PRIVATE);
								byte []buf = new byte[1024];
								if (null != outFile) {
									while (true) {
										int readCount = inStream.read(buf);
										// At end of stream, the slot records the new file id and
										// persists it. The flag is then set to 2 so the load
										// thread parses the fresh file.
										if (readCount <= 0) {
											outFile.close();
											aIdFile[idxData] = idFile;
											SaveRankData();
											
											aFlagLoadData[idxData] = 2;
											break;
										}

										// A full buffer is written whole; a short read writes only
										// readCount bytes.
										if (readCount == buf.length) {
											outFile.write(buf);
										} else {
											outFile.write(buf, 0, readCount);
										}
									}
								}
							}
						}
					}
				} catch (InterruptedException e) {
				    e.printStackTrace();
				} catch (Exception e) {
				    e.printStackTrace();
				} finally {
					// Every pass closes its streams and connection, whether it succeeded or threw.
					try { if (outFile != null) outFile.close(); } catch (IOException e) { e.printStackTrace(); }
					try { if (inStream != null) inStream.close(); } catch (IOException e) { e.printStackTrace(); }
					if (uc != null) uc.disconnect();
				}
			}
		}
	}
	
	/**
	 * Holds the player's own score, rank (0 means unknown) and downloaded file id per slot. All
	 * 500 entries are read from sdRank.an at offsets 0, 500 and 1000, but SaveRankData writes back
	 * only the first 60.
	 */
	static int aRank[] = new int[500];
	static int aScore[] = new int[500];
	static int aIdFile[] = new int[500];
	static int aCntMember[] = new int[60];
	static String aStrDate[] = new String[60];
	/**
	 * aaRD holds each game's displayed table, and _aRD is a scratch copy that UpdateJustData
	 * rebuilds from.
	 */
	static RankData aaRD[][] = new RankData[60][1000];
	static RankData _aRD[] = new RankData[1000];
	/**
	 * Counts the non-empty rows after the merge, and this sets the page count.
	 */
	static int aCntRank[] = new int[60];

	static ThreadRankDataLoad threadRDLoad = null;
	static ThreadRankDataGet threadRDGet = null;
	/**
	 * 0 means nothing is pending; a positive value means a parse is pending, and the larger value
	 * is served first.
	 */
	static int aFlagLoadData[] = new int[60];
	/**
	 * isNeedReShowData redraws the current page. isNeedReSetData also refreshes the date and the
	 * page count first.
	 */
	static boolean isNeedReShowData = false;
	static boolean isNeedReSetData = false;
	/**
	 * Becomes true once the scroll position changes, which stops the automatic jump to the
	 * player's page.
	 */
	boolean IsUserControl;
	
	//UI
	CUiButton btnGameIcon = new CUiButton(R.drawable.title_class_1, R.drawable.title_class_1, R.drawable.title_class_1, false, false);
	CUiPic picBarBack = new CUiPic(R.drawable.bar_back);
	CUiScroll3 scrPage3 = new CUiScroll3(0, 460, 0, 50, R.drawable.btn_bar0, R.drawable.btn_bar1, R.drawable.btn_bar2,
																							R.drawable.btn_left0, R.drawable.btn_left1, R.drawable.btn_left2,
																							R.drawable.btn_right0, R.drawable.btn_right1, R.drawable.btn_right2);
	CUiTextFrame txtPage = new CUiTextFrame(35.0f, Color.BLACK, Color.WHITE, 2, 1);
	CUiTextFrame txtDateSrc = new CUiTextFrame(20.0f, Color.BLACK, Color.WHITE, 2, 0);
	CUiTextFrame txtDate = new CUiTextFrame(35.0f, Color.BLACK, Color.WHITE, 2, 1);
	CUiTextFrame txfRank = new CUiTextFrame(35.0f, 0xFF008000, Color.WHITE, 4, 1);
	CUiTextFrame[] []aatxtRank = new CUiTextFrame[20][2];
	CUiTextFrame[] aTxfRank = new CUiTextFrame[2];
	CUiTextFrame[] atxtName = new CUiTextFrame[20];
	CUiTextFrame txfName = null;
	
	/**
	 * The page drawn last; OnPaint compares it with the scroll bar to detect a user scroll.
	 */
	int nBarPosSave = 0;
	
	/**
	 * Mode 0 reads data_N.zip and any other mode reads data_N_save.zip. It parses the first entry
	 * whose name ends in data_N.dat, returns 1 on success, and returns distinct negative codes for
	 * each failure point.
	 */
	public static int LoadZip(int mode, int game_mode) {
		if (CGV._isTest) return -1;
		
		String strFileNameData = String.format(Locale.getDefault(), "data_%d.dat", game_mode);
		String strFileNameZip = String.format(Locale.getDefault(), "data_%d.zip", game_mode);
		String strFileNameZipSave = String.format(Locale.getDefault(), "data_%d_save.zip", game_mode);
		int cntRead = 0, i;
		int bufSet = 0;
		byte []bufZip = null; 
		String []aas;
		ZipInputStream zis;
		FileInputStream fis;
		FileOutputStream outFile;
		String readData;
		
		try {
			if (mode == 0) {
				fis = CGV._ac.openFileInput(strFileNameZip);;
			} else {
				fis = CGV._ac.openFileInput(strFileNameZipSave);;
			}
			if (null == fis) return -111;
			
			zis = new ZipInputStream(new BufferedInputStream(fis));
		} catch (FileNotFoundException e) {
			return -2;
		}
		
		try {
			while (true) {
				ZipEntry entry = zis.getNextEntry(); 
	            if (entry == null) {  
	                break;
	            } 
				if (entry.isDirectory()) {
					continue;
				} 
				
				if (!entry.getName().endsWith(strFileNameData)) continue;
				
				long entrySize = entry.getSize();
				// An unknown size (-1) or an oversized one is rejected.
				if ((entrySize < 0) || (entrySize >= Integer.MAX_VALUE)) return -3;
				int fileSize = (int)entrySize;
								
				// The buffer gets one extra byte, which is set to zero after the read.
				if ((bufSet == 0) || (bufZip.length < fileSize)) bufZip = new byte[fileSize+1];
				
				// read may return fewer bytes than asked, so the loop repeats until fileSize bytes
				// arrive or the stream ends.
				for (i = 0; i < fileSize;) { 
					cntRead = zis.read(bufZip, i, fileSize-i); 
					if (cntRead <= 0) break;
					i += cntRead;
				}
				
				bufZip[fileSize] = 0;
				
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -3;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return -4;
		} finally {
			try { zis.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		
		// bufZip is still null when no entry matched, which gives -5.
		if ((null == bufZip) || (bufZip.length<=0)) return -5;
		
		try {
			readData = new String(bufZip);
			
			// The layout is date, member count, then 1000 triples of score, check and name, so 2 +
			// 3000 = 3002 fields. For example, row 5 uses fields 17, 18 and 19.
			aas = readData.split(":");
			if (aas.length != 3002) return -6;
			
			aStrDate[game_mode]  = aas[0];
			aCntMember[game_mode]  = CGV.atoi(aas[1]);
			for (i = 0; i < 1000; i++) {
				aaRD[game_mode][i].score = CGV.atoi(aas[2 + i*3 + 0]);
				aaRD[game_mode][i].check = CGV.atoi(aas[2 + i*3 + 1]);
				aaRD[game_mode][i].name = aas[2 + i*3 + 2];
			}
			
			// After the downloaded zip parses, its bytes are copied to the save file, so that
			// later failures have a fallback. The copy is sized with available().
			if (mode == 0) {
				if (null != (fis = CGV._ac.openFileInput(strFileNameZip))) {
					cntRead = fis.available();
					if (cntRead >= 2) {
						if ((bufZip == null) || (bufZip.length < cntRead)) bufZip = new byte[cntRead];
						fis.read(bufZip, 0, cntRead);
						if (null != (outFile = CGV._ac.openFileOutput(strFileNameZipSave, Context.MODE_PRIVATE))) {
							outFile.write(bufZip, 0, cntRead);
							outFile.close();
						}
					}
					fis.close();
				}
			}
			
			UpdateJustData(game_mode);
			// Only the slot currently shown triggers a screen refresh.
			if (CGV.gameSelect == game_mode) isNeedReSetData = true;
		    return 1; 
		} catch (OutOfMemoryError e) { 
			return -7;
		}  catch (FileNotFoundException e) {
			return -8;
		} catch (IOException e) {
			return -9;
		}
	}
	
	public void UpdateData() {
		int n;
		
		if (isNeedReSetData) {
			isNeedReSetData = false;
			// The first 12 characters are split 4-2-2-2-2 into a "AAAA-BB-CC DD:EE" layout;
			// shorter strings show a placeholder instead.
			if (aStrDate[CGV.gameSelect].length() >= 12) {
				txtDate.SetText(String.format("%s-%s-%s %s:%s", aStrDate[CGV.gameSelect].substring(0, 4), aStrDate[CGV.gameSelect].substring(4, 6), 
																											aStrDate[CGV.gameSelect].substring(6, 8), aStrDate[CGV.gameSelect].substring(8, 10), 
																											aStrDate[CGV.gameSelect].substring(10, 12)));
			} else {
				txtDate.SetText("Data: --");
			}
			
			// The page count is (rows-1)/20+1, so 45 rows give 3 pages, and 0 rows give (-1)/20 =
			// 0, which becomes 1 page.
			scrPage3.SetPointData((aCntRank[CGV.gameSelect] - 1)/20 + 1);
			isNeedReShowData = true;
		}
		
		if (!isNeedReShowData) return;
		isNeedReShowData = false;
		
		// Unless the user has scrolled, the view jumps to the page holding the player. Rank 45
		// gives page 2, which covers rows 40 to 59.
		if (!IsUserControl && (aRank[CGV.gameSelect] > 0)) scrPage3.SetPosition((aRank[CGV.gameSelect] - 1)/20);
		
		n = scrPage3.GetPosition()*20;
		nBarPosSave = scrPage3.GetPosition();
		
		if (aRank[CGV.gameSelect] == 0) {
			txfRank.SetText(String.format("No. --  Level. %d", aScore[CGV.gameSelect]));
		} else {
			txfRank.SetText(String.format("No. %d  -  Level. %d", aRank[CGV.gameSelect], aScore[CGV.gameSelect]));
		}
		
		aTxfRank[0].SetText("");
		aTxfRank[1].SetText("");
		txfName.SetText("");
		
		for (int i=0; i<20; i++) {
			// A score of 0 marks an empty row, and its frames are blanked.
			if (aaRD[CGV.gameSelect][n+i].score <= 0) {
				aatxtRank[i][0].SetText("");
				aatxtRank[i][1].SetText("");
				atxtName[i].SetText("");
			} else {
				// The player's row is blanked in the normal frames and drawn instead in the green
				// frames, which are moved onto that row's positions.
				if (aRank[CGV.gameSelect] - 1 == n+i) {
					aatxtRank[i][0].SetText("");
					aatxtRank[i][1].SetText("");
					atxtName[i].SetText("");
					
					aTxfRank[0].SetText(String.format("%d.", n+i+1));
					aTxfRank[1].SetText(String.format("%d", aaRD[CGV.gameSelect][n+i].score));
					txfName.SetText(aaRD[CGV.gameSelect][n+i].name);
					
					SetChildPos(aTxfRank[0], aatxtRank[i][0].m_ptPos.x, aatxtRank[i][0].m_ptPos.y);
					SetChildPos(aTxfRank[1], aatxtRank[i][1].m_ptPos.x, aatxtRank[i][1].m_ptPos.y);
					SetChildPos(txfName, atxtName[i].m_ptPos.x, atxtName[i].m_ptPos.y);
				} else {
					aatxtRank[i][0].SetText(String.format("%d.", n+i+1));
					aatxtRank[i][1].SetText(String.format("%d", aaRD[CGV.gameSelect][n+i].score));
					atxtName[i].SetText(aaRD[CGV.gameSelect][n+i].name);
				}
			}
		}

		if (((aCntRank[CGV.gameSelect] - 1)/20 + 1) <= 1) {
			txtPage.SetText("1/1");
		} else {
			txtPage.SetText(String.format("%d/%d", (n/20 + 1), (aCntRank[CGV.gameSelect] - 1)/20 + 1));
		}
	}
	
	/**
	 * Writes the first 60 scores, ranks and file ids into sdRank.an at offsets 0, 500 and 1000,
	 * the same offsets the constructor reads, and flags the data for saving.
	 */
	public static void SaveRankData() {
		int i;
		
		for (i=0; i<60; i++) {
			CGV.sdRank.an[i] = aScore[i];
			CGV.sdRank.an[i+500] = aRank[i];
			CGV.sdRank.an[i+1000] = aIdFile[i];
		}
		
		CGV.sdRank.isNeedSave = true;
	}
	
	/**
	 * Rebuilds the game's table with the player's score inserted. Target index i and source index
	 * n advance separately, so rows after the insertion shift down by one.
	 */
	public static void UpdateJustData(int game) {
		boolean isFind;
		int n, i;
		
		for (i = 0; i < 1000; i++)	{
			if (aaRD[game][i].score > 0)	{
				_aRD[i].score = aaRD[game][i].score;
				_aRD[i].check = aaRD[game][i].check;
				_aRD[i].name = aaRD[game][i].name;
			} else {
				// Empty source rows below the member count get a score of 1, so they still count
				// as ranked rows.
				_aRD[i].score = i <= aCntMember[game]-1 ? 1 : 0;
				_aRD[i].check = 0;
				_aRD[i].name = "";
			}
		}
				
		aCntRank[game] = 0;
		isFind = false;
		aRank[game] = 0;
		
		n = 0;
		for (i = 0; i < 1000; i++) {
			// The player goes in before the first source row they meet or beat, and n is not
			// advanced, so that source row follows. With sources 90, 80, 70 and player 80, the
			// rows become 90, player, 80, 70, and the rank is 2.
			if (aRank[game] == 0 && aScore[game] > 0 && aScore[game] >= _aRD[n].score) {
				aaRD[game][i].score = aScore[game];
				aaRD[game][i].check = CGV.server_check;
				aaRD[game][i].name = CGV.nameUser;
				isFind = true;
				
				aRank[game] = i + 1;
				aCntRank[game]++;
			}
			else if (_aRD[n].score <= 0) {
				aaRD[game][i].score = 0;
				aaRD[game][i].check = 0;
				aaRD[game][i].name = "";
			}
			else {
				aCntRank[game]++;
				// A row carrying the player's check value before the player is placed zeroes
				// server_check and sdLevel.an[0]. It then sets sdLevel.ab[j+1] for every j with a
				// positive aScore.
				if (_aRD[n].check == CGV.server_check && !isFind) {
					CGV.server_check = 0;
					CGV.sdLevel.an[0] = 0;
					for (int j = 0; j < 500; j++) {
						if (aScore[j] > 0) CGV.sdLevel.ab[j + 1] = true;
					}
					CGV.sdLevel.isNeedSave = true;
				}

				// After the insertion, a source row with the same check value is skipped, so it
				// does not appear alongside the inserted row.
				if (_aRD[n].check == CGV.server_check && isFind)	{
					if (n >= 999) {
						n = 999;
					} else {
						n++;
					}
				}
				
				aaRD[game][i].score = _aRD[n].score;
				aaRD[game][i].check = _aRD[n].check;
				aaRD[game][i].name = _aRD[n].name;
				
				// n is capped at 999, so the last source row repeats rather than overrunning the
				// array.
				if (n >= 999) {
					n = 999;
				} else {
					n++;
				}
			}
		}
		
		// Outside the top 1000, the rank is 1001 or is interpolated. With row 999 at 200, the
		// player at 150 and 3000 members, (50/200)*2000 + 1000 = 1500.
		if ((aScore[game] > 0) && (aRank[game] == 0)) {
			if (aCntMember[game] <= 1000) {
				aRank[game] = 1001;
			} else {
				aRank[game] = (int)(((float)(aaRD[game][999].score - aScore[game])/aaRD[game][999].score) * (aCntMember[game]-1000))  + 1000;
			}
		}
		
		CGameOptionN.isNeedReShowData = true;
	}
	
	/**
	 * On showing the screen, it clears user control, forces a full refresh and loads the game's
	 * title icon. If the shown game's parse is still pending, its flag is raised to 100 so it is
	 * parsed next.
	 */
	@Override public void SetEnable(boolean isEnable) {
		if (isEnable) {
			IsUserControl = false;
			isNeedReSetData = true;
			for (int i=0; i<3; i++) btnGameIcon.m_aBmp[i] = ImageHW.GetBmp(CGameTitle.m_anTitleGame[CGV.gameSelect]);
			if (aFlagLoadData[CGV.gameSelect] > 0) aFlagLoadData[CGV.gameSelect] = 100; 
		}

		super.SetEnable(isEnable);
	}	

	@Override public void OnMessage(Point pt, int message, int p1, int p2) {
		super.OnMessage(pt, message, p1, p2);
		
		if (CGV.IsMouseUp(btnGameIcon)) CGV.SetFlagUiNext(300, 0);
	}

	@Override public void OnBack() {
		super.OnBack();
		CGV.SetFlagUiNext(5, 1);
	}

	@Override public void OnPaint(Point pt) {
		// A scroll position that differs from the last drawn page means the user moved the bar.
		if (nBarPosSave != scrPage3.GetPosition()) {
			IsUserControl = true;
			isNeedReShowData = true;
		}
		
		UpdateData();
		
		Point ptShow = new Point(pt.x+m_ptPos.x, pt.y+m_ptPos.y);
		// The option background is drawn when its bitmap exists, and otherwise the default one is
		// used. The background is drawn before the children.
		if (CGameMain.m_gmb.m_picBackOption.m_bmpArea == null) {
			CGameMain.m_gmb.m_picBack.OnPaint(ptShow);
		} else {
			CGameMain.m_gmb.m_picBackOption.OnPaint(ptShow);
		}

		super.OnPaint(pt);
	}
	
	public CGameRank() {
		Add(btnGameIcon, 20, 645);
		Add(picBarBack, 50, 60);
		Add(scrPage3, 10, 46);
		scrPage3.scrPage.m_btnMain.Add(txtPage, 67, 43);
		
		// Restores the persisted score, rank and file id from the same offsets SaveRankData uses.
		for (int i=0; i<aScore.length; i++) {
			aScore[i] = CGV.sdRank.an[i];
			aRank[i]  = CGV.sdRank.an[i+500];
			aIdFile[i] = CGV.sdRank.an[i+1000];
		}
		
		// Every RankData must exist before LoadZip or UpdateJustData write their fields.
		for (int i=0; i<aaRD.length; i++) {
			aStrDate[i] = "";
			for (int j=0; j<1000; j++) {
				aaRD[i][j] = new RankData();
			}
		}
		
		for (int i=0; i<_aRD.length; i++) _aRD[i] = new RankData();
		
		for (int i=0; i<20; i++) {
			aatxtRank[i][0] = new CUiTextFrame(24.0f, Color.BLACK, Color.WHITE, 2, 1);
			aatxtRank[i][1] = new CUiTextFrame(24.0f, Color.BLACK, Color.WHITE, 2, 1);
			
			// The rows form two columns of 10, spaced 220 apart horizontally and 52 apart
			// vertically. For i=13, the rank frame sits at (280, 320) and the name frame at (250,
			// 296).
			Add(aatxtRank[i][0], 60 + i/10*220, 164 + i%10*52);
			Add(aatxtRank[i][1], 160 + i/10*220, 164 + i%10*52);
			
			atxtName[i] = new CUiTextFrame(20.0f, Color.BLACK, Color.WHITE, 2, 0);
			Add(atxtName[i], 30  + i/10*220, 140 + i%10*52);
		}
		
		for (int i=0; i<2; i++) {
			aTxfRank[i] = new CUiTextFrame(24.0f, 0xFF008000, Color.WHITE, 4, 1);
			Add(aTxfRank[i], 0, 0);
		}
		
		txfName = new CUiTextFrame(20.0f, 0xFF008000, Color.WHITE, 4, 0);
		Add(txfName, 0, 0);
		
		Add(txtDateSrc, 90, 660); txtDateSrc.SetText("Server update time:");
		Add(txtDate, 280, 695);
		Add(txfRank, 240, 35);
		
		// The thread fields are static, so the threads start only with the first instance and
		// later instances reuse them.
		if (threadRDLoad == null) {
			threadRDLoad = new ThreadRankDataLoad();
			threadRDLoad.start();
			
			threadRDGet = new ThreadRankDataGet();
			threadRDGet.start();
		}
	}

	/**
	 * One leaderboard row: score, check value and name; a score of 0 or less means the row is
	 * empty.
	 */
	static class RankData {
		int check = 0;
		int score = 0;
		String name = "";

		public RankData() {}
	}
}
