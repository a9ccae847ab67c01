/*
 * A UI screen that may own an Android layout inflated from a resource id. ViewAdd inflates it once
 * and attaches it to the shared CGU.rlMain. The blend methods toggle whether it and its direct
 * children are enabled, and ViewOff hides and disables it. With the no-argument constructor the id
 * stays -1 and every method does nothing.
 */
package ZenleBex.UiBase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// ここでゲームの全てをまとめます。
public class CGameBase extends CUiBase {
	int	 _id_layout=-1;
	public View _layout=null;

	public CGameBase(){
		_id_layout=-1;
	}
	// コンストラクタ
	public CGameBase(int id_layout){
		_id_layout=id_layout;
	}
	// コンストラクタ End
	// レイアウトをアドする関数
	public void ViewAdd(){
		// The null check keeps repeated calls from inflating and adding the layout twice.
		if(_id_layout!=-1&&_layout==null){
			LayoutInflater inflater=(LayoutInflater)CGU._con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_layout=inflater.inflate(_id_layout,null);
			CGU.rlMain.addView(_layout);
		}
	}
	public void ViewBlendOn(){
		if(_layout!=null){
			_layout.setVisibility(View.VISIBLE);
			_layout.setEnabled(false);
			// enableを全てfalse
			if(_layout instanceof ViewGroup){
				ViewGroup vp=(ViewGroup)_layout; 
				// Only direct children are disabled; nested views keep their own state.
				for(int i=0;i<vp.getChildCount();i++)
					vp.getChildAt(i).setEnabled(false);
			}
			// enableを全てfalse End
		}
	}
	public void ViewBlendOff(){
		if(_layout!=null){
			_layout.setEnabled(true);
			// enableを全て(表示時に)true
			if(_layout instanceof ViewGroup){
				ViewGroup vp=(ViewGroup)_layout; 
				// Hidden children stay disabled.
				for(int i=0;i<vp.getChildCount();i++)
					if(vp.getChildAt(i).getVisibility()==View.VISIBLE)
						vp.getChildAt(i).setEnabled(true);
			}
			// enableを全て(表示時に)true End
		}
	}
	public void ViewOff(){
		if(_layout!=null){
			_layout.setVisibility(View.INVISIBLE);
			_layout.setEnabled(false);
		}
	}
	// レイアウトをアドする関数 End
}
