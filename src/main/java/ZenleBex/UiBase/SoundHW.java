/*
 * Plays sound resources through one shared SoundPool that the constructor creates. Each resource
 * id is loaded once and then mapped to its pool id. The first Play of an id starts the load and
 * returns without playing.
 */
package ZenleBex.UiBase;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundHW {
    private static SoundPool _soundPool = null;
 	static int [] _m_aIdSound=null;  
 	static int [] _m_aIdPool=null; 
 	static int _m_maxSound=0;
 	static int _m_cntSound=0;
 	public SoundHW(int max){
        _soundPool=new SoundPool(max,AudioManager.STREAM_MUSIC,0);
        _m_maxSound=max;
 		_m_aIdSound=new int[_m_maxSound];
 		_m_aIdPool=new int[_m_maxSound];
 	}
	//取出播放ID
	public static void Play(int id){
		int tt=CheckPool(id);
		if(tt!=-1){
	        if(CGU.isSoundOn) _soundPool.play(tt,1,1,0,0,1); 
		}
	}
	/**
	 * Returns -1 for a new id after starting its load, and also returns -1 when the table is full
	 * or the id is negative.
	 */
	public static int CheckPool(int idMake){
		for(int t=0;t<_m_cntSound;t++){
			if(_m_aIdSound[t]==idMake) return _m_aIdPool[t];
		}
		if(idMake>=0){
			if(_m_cntSound<_m_maxSound){
			    int soundId=_soundPool.load(CGU._con, idMake, 1);
			    _m_aIdSound[_m_cntSound]=idMake;
			    _m_aIdPool[_m_cntSound++]=soundId;
			    CGU.SetSound(10, idMake);
			}
		}
		return -1;
	}
 	
}
