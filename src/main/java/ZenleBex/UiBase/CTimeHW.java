package ZenleBex.UiBase;

public class CTimeHW {
	int m_mode=0; // Timeモード -1==なし, 0==ずっと(設定時間で丸め), 1==ループ, 2==設定時間で停止
	public boolean m_isNoPauseEffect=false; // ポーズの影響を受けない(_timeSysを使用)

	// 内部変数
	long m_timeStart; // スタート時間
	int m_timeCount; // タイムカウント数

	// コンストラクタ
	public CTimeHW(){ // ダミー
		SetNo();
	}
	public CTimeHW(int mode,int timeCount){
		Set(mode,timeCount);
	}
	// コンストラクタ End
	// 内部関数
	// セット用
	public void SetNo(){
		this.m_mode=-1;
	}
	/**
	 * Integer.MAX_VALUE keeps the int cast in Get() in range.
	 */
	public void Set0Max(){
		Set(0,2147483647);
	}
	public void Set(int mode,int timeCount){
		m_mode=mode; // 挙動設定
		m_timeStart=(this.m_isNoPauseEffect)?CGU._timeSys:CGU._timeNow; // タイマー設定
		m_timeCount=timeCount; // 時間カウント設定
	}
	public void Set(){
		Set(m_mode,m_timeCount);
	}
	// セット用 End
	// 取得用
	public int Get(){
		int ret=0;
		// Until CGU._timeSys is set, every mode returns 0.
		if(CGU._timeSys==0)
			return ret;
		// タイムセット
		do{
			// A start time of 0 means not started, so the first call starts the timer.
			long timeNow;
			if(this.m_isNoPauseEffect)
				timeNow=CGU._timeSys;
			else
				timeNow=CGU._timeNow;
			// 現在時刻
			if(m_timeStart==0)
				m_timeStart=timeNow;
			// 開始時間
			long timeRet=timeNow-m_timeStart;
			// 返り結果
			// タイムセット End
			// 実行時ビヘイビアー
			switch(m_mode){
			case -1:
				timeRet=0;
				break;
			case 1: // ループ
				if(timeRet>=m_timeCount){
					timeRet=0;
					m_timeStart=timeNow;
				}
				break;
			// Returns m_timeCount on the call that reaches it, then restarts, so
			// Get()==GetSetTime() holds once per period.
			case 2: // 戻り値は_timeCount // 停止
				if(timeRet>=m_timeCount){
					timeRet=m_timeCount;
					m_timeStart=timeNow; // 何度チェックしても_timeCountだが、時間のリセットをかける(しておく)	
				}
				break;
			// A count of 0 or less leaves the time uncapped.
			default:
				if(m_timeCount>0)
					if(timeRet>m_timeCount)
						timeRet=m_timeCount; // セットした時間を超えたものは受け付けない
				break;
			}
			// 実行時ビヘイビアー End
			ret=(int)timeRet;
		}while(false);

		return ret;
	}
	/**
	 * Returns -1 when the count is below 1.
	 */
	public int GetSetTime(){
		int ret=-1; // No
		if(m_timeCount>=1)
			ret=m_timeCount;

		return ret;
	}
	// 取得用 End
	// 内部関数 End
	// 内部関数(共有関数)
	public void SetRunTime(int _time){
		// Backdates the start so Get() reports _time as already elapsed.
		this.m_timeStart=((m_isNoPauseEffect)?CGU._timeSys:CGU._timeNow)-_time;
	}
	// 内部関数(共有関数) End
}
