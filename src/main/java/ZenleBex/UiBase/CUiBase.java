/*
 * A tree of UI nodes: each node keeps its children in an array ordered back to front, a position
 * relative to its parent, its own rectangle and a union rectangle covering itself and all
 * children. Add, Del, SetChildPos and SetSelfArea change the tree or its geometry and then call
 * _CheckArea to rebuild the union rectangles up to the root. OnPaint walks the tree front to back,
 * adding up offsets, and applies any pending delayed enable in OnPaintPre. OnMessage hit-tests
 * children from the topmost down with _IsInArea, moves focus, and forwards the message in the
 * child's local coordinates.
 */
package ZenleBex.UiBase;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class CUiBase {
	
	public CUiBase []	_m_aUiChild = null;
	public int			_m_cntUiChild = 0;
	public CUiBase		_m_uiParent = null;
	
	/**
	 * Own area in local coordinates; an empty rect (right <= left or bottom <= top) means the node
	 * has no area of its own.
	 */
	private Rect _m_rtSelf	= new Rect(0, 0, 0, 0);
	/**
	 * Union of _m_rtSelf and every child's _m_rtAll shifted by that child's m_ptPos; hit tests and
	 * parent unions read this rect.
	 */
	private Rect _m_rtAll	= new Rect(0, 0, 0, 0);
	
	public boolean m_isShow = true;
	public boolean	m_isActive = true;
	public Point m_ptPos = new Point(0, 0);
	
	public CUiBase m_uiFocus = null;
	
	public CTimeHW 	m_ctimeDelayEnable = null;
	public boolean	m_isDelayOn = false;
	public boolean	m_isDelayEnable = false;
	public boolean	m_isNeedOnPaintPre = true;
	public boolean m_isCheckAlpha = false;
	
	/**
	 * With a positive delay, the opposite state is applied at once and isEnable is stored until
	 * the timer expires; OnPaintPre then applies it. SetEnable must run before m_isDelayOn is set,
	 * because SetEnable clears that flag.
	 */
	public void SetDelayEnable( final boolean isEnable, final int timeDelay ) {
		if ( timeDelay > 0 ) {
			SetEnable( !isEnable );
			m_isDelayOn = true;
			m_isDelayEnable = isEnable;
			if ( m_ctimeDelayEnable == null ) {
				m_ctimeDelayEnable = new CTimeHW();
			}
			m_ctimeDelayEnable.Set( 0, timeDelay );
			m_isNeedOnPaintPre = true;
		}else{
			SetEnable( isEnable );
		}
	}
	/**
	 * Drops focus and cancels any pending delayed change, so a direct call overrides an earlier
	 * SetDelayEnable.
	 */
	public void SetEnable( final boolean isEnable ) {
		m_isActive = isEnable;
		m_isShow = isEnable;
		m_uiFocus = null;
		m_isDelayOn = false;
	}
	
	/**
	 *  添加一个可以渲染的对象
	 * @param uiChild 需要添加的对象
	 */
	public void Add( final CUiBase uiChild ) {
		Add( uiChild, 0, 0 );
	}
	
	/**
	 * 添加一个可以渲染的对象
	 * @param uiChild 需要添加的对象
	 * @param x       被添加对象距离父对象X轴的坐标
	 * @param y       被添加对象距离父对象Y轴的坐标
	 */
	public void Add( final CUiBase uiChild, final int x, final int y ) {
		// A child that is already present is removed and appended again, so re-adding moves it to
		// the top of the hit-test order. For example, adding A to [A,B,C] gives [B,C,A].
		final int idxUiChild = GetUiIdx( uiChild );
		boolean isReCheckArea = true;
		if ( idxUiChild == -1 ) {
			// A new child can only enlarge the union, so the cheaper one-child merge is enough; a
			// moved child may have shrunk it, so that case recomputes everything.
			isReCheckArea = false;
		}else{
			--_m_cntUiChild;
			if ( idxUiChild != _m_cntUiChild ) {
				for ( int i = idxUiChild; i < _m_cntUiChild; ++ i ) {
					_m_aUiChild[i] = _m_aUiChild[i+1];
				}
			}
		}
		
		// The array starts at 4 slots and doubles when full, for example 4 to 8 when a fifth child
		// arrives.
		if ( _m_aUiChild == null ) {
			_m_aUiChild = new CUiBase[4];
		}else if ( _m_aUiChild.length <= _m_cntUiChild ) {
			CUiBase []oldArr = _m_aUiChild;
			final int cntData = _m_aUiChild.length;
			_m_aUiChild = new CUiBase[cntData*2];
			for ( int i = 0; i < cntData; ++ i ) {
				_m_aUiChild[i] = oldArr[i];
			}
		}
		_m_aUiChild[ _m_cntUiChild++ ] = uiChild;
		// A child can belong to only one parent, so it is detached from its previous parent first.
		if ( uiChild._m_uiParent != this ) {
			if (uiChild._m_uiParent != null) {
				uiChild._m_uiParent.Del(uiChild);
			}
		}
		uiChild.m_ptPos.x = x;
		uiChild.m_ptPos.y = y;
		uiChild._m_uiParent = this;
		
		if ( isReCheckArea ) {
			_CheckArea();
		}else{
			_CheckArea( uiChild );
		}
	}
	
	public void Del( final CUiBase uiChild ) {
		// If uiChild is not a direct child, the request is passed up through the ancestors;
		// nothing happens if no node in the chain holds it.
		final int idxUiChild = GetUiIdx( uiChild );
		if ( idxUiChild != -1 ) {
			--_m_cntUiChild;
			// j becomes 1 once the removed index is reached, so later entries shift down by one
			// slot.
			int j = 0;
			for ( int i = 0; i < _m_cntUiChild; ++ i ) {
				if ( i == idxUiChild ) {
					++j;
				}
				_m_aUiChild[i] = _m_aUiChild[i+j];
			}
			
			_CheckArea();
			// The parent link is cleared only after the recompute, because the removed child is
			// already out of the array.
			uiChild._m_uiParent = null;
		}else if ( _m_uiParent != null ) {
			_m_uiParent.Del( uiChild );
		}
	}
	
	/**
	 * 设置被添加对象的坐标，并重新计算位置的碰撞
	 * @param uiChild 被设置坐标的对象
	 */
	public void SetChildPos( final CUiBase uiChild ) {
		SetChildPos( uiChild, 0, 0 );
	}

	/**
	 * 设置被添加对象的坐标，并重新计算位置的碰撞
	 * @param uiChild 被设置坐标的对象
	 * @param x 距离X轴的坐标
	 * @param y 距离Y轴的坐标
	 */
	public void SetChildPos( final CUiBase uiChild, final int x, final int y ) {
		if ( GetUiIdx( uiChild ) == -1 ) {
			Add( uiChild, x, y );
		}else if ( uiChild.m_ptPos.x != x || uiChild.m_ptPos.y != y ) {
			uiChild.m_ptPos.x = x;
			uiChild.m_ptPos.y = y;
			_CheckArea();
		}
	}
	
	/**
	 * 通过可以渲染对象，查询当前可以渲染的对象当中对应键值的索引
	 * @param uiChild 可以渲染的对象
	 * @return 索引值
	 */
	public int GetUiIdx( final CUiBase uiChild ) {
		for ( int i = 0; i < _m_cntUiChild; ++ i ) {
			if ( uiChild == _m_aUiChild[i] ) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 重新计算现在所有对象的碰撞
	 */
	public void _CheckArea() {
		// Resets the union to the node's own area and then merges every child. Each node then asks
		// its parent to recompute in full, so the cost grows with the depth of the tree.
		_m_rtAll.set( _m_rtSelf.left, _m_rtSelf.top, _m_rtSelf.right, _m_rtSelf.bottom );
		for ( int i = 0; i < _m_cntUiChild; ++ i ) {
			CUiBase.CheckSetUiRect( this, _m_aUiChild[i] );
		}
		if ( _m_uiParent != null ) {
			_m_uiParent._CheckArea();
		}
	}
	
	/**
	 * 对应可以渲染的对象数组中的一个对象重新计算碰撞.
	 * @param ui 可以渲染的对象中的一个
	 */
	public void _CheckArea( final CUiBase ui ) {
		// Grows this union by one child and passes only this node up to the parent. This is
		// correct only when areas grow and never shrink.
		CUiBase.CheckSetUiRect( this, ui );
		if ( _m_uiParent != null ) {
			_m_uiParent._CheckArea( this );
		}
	}

	/**
	 * Scratch point reused on each hit test, so hit testing on the same node is not reentrant.
	 */
	Point ptCheck = new Point();
	/**
	 * @param pt 判断是否存在于这个碰撞的坐标
	 * @return 返回是否存在
	 */
	public boolean _IsInArea( Point pt ) {
		if ( !IsActive() ) {
			return false;
		}
		// 转换为相对于本对象的坐标
		ptCheck.x = pt.x - m_ptPos.x;
		ptCheck.y = pt.y - m_ptPos.y;
		// 对象中是否存在这个坐标		
		if ( CGU.IsPtInRect( ptCheck, _m_rtAll ) ) {
			// m_isCheckAlpha : 是否逐个检测子对象
			if ( m_isCheckAlpha 
			// _m_cntUiChild ：可以渲染的对象的数量
			&& _m_cntUiChild > 0 ){
				for ( int i = _m_cntUiChild-1; i >= 0; -- i ) {
					if ( _m_aUiChild[i]._IsInArea( ptCheck ) ) {
						return true;
					}
				}
			}else{
				return true;
			}
		}
		return false;
	}
	
	public void SetEffect( final Bitmap bmp ) {
		if ( bmp != null ) {
			SetSelfArea( 0, 0, bmp.getWidth(), bmp.getHeight() );
		}else{
			SetSelfArea( 0, 0, 0, 0 );
		}
	}
	/**
	 * 如果是图片，这个值就是图片的Rect 碰撞
	 * @param l 距离X轴的坐标
	 * @param t 距离Y轴的坐标
	 * @param r X轴加这次碰撞的长
	 * @param b Y轴加这次碰撞高
	 */
	public void	SetSelfArea( final int l, final int t, final int r, final int b ) {
		boolean isNeedReCheck = false;
		// Any empty or inverted rectangle clears the own area and forces a full recompute.
		if  ( b <= t || r <= l ) {
			_m_rtSelf.set( 0, 0, 0, 0 );
			isNeedReCheck = true;
		}else if ( _m_rtSelf.bottom > _m_rtSelf.top 
			&& _m_rtSelf.right > _m_rtSelf.left ) {	
			if (  b > t && r > l ) {
				// If the new rectangle fails to cover the old one on any side, the union may need
				// to shrink, so a full recompute is needed. For example, (0,0,10,10) changed to
				// (0,0,20,10) only grows and is merged in place.
				if (  _m_rtSelf.left < l || _m_rtSelf.top < t 
				   || _m_rtSelf.right > r || _m_rtSelf.bottom > b  ) {
					isNeedReCheck = true;
				}
				_m_rtSelf.set( l, t, r, b );
			}
		}else{
			_m_rtSelf.set( l, t, r, b );
			// An own area appearing for the first time can simply become the union, unless
			// children have already made the union non-empty.
			if ( _m_rtAll.bottom > _m_rtAll.top 
			  && _m_rtAll.right > _m_rtAll.left ){
				isNeedReCheck = true;
			}else{
				_m_rtAll.set( l, t, r, b );
			}
		}
		if ( isNeedReCheck ) {
			_CheckArea();
		}else{
			if ( _m_rtAll.left > _m_rtSelf.left ) {
				_m_rtAll.left = _m_rtSelf.left;
			}
			if ( _m_rtAll.top > _m_rtSelf.top ) {
				_m_rtAll.top = _m_rtSelf.top;
			}
			if ( _m_rtAll.right < _m_rtSelf.right ) {
				_m_rtAll.right = _m_rtSelf.right;
			}
			if ( _m_rtAll.bottom < _m_rtSelf.bottom ) {
				_m_rtAll.bottom = _m_rtSelf.bottom;
			}
			// CheckSetUiRect skips the case where target and source are the same node, so this
			// call only spreads the enlarged union to the ancestors.
			_CheckArea( this );
		}
	}
	public int GetSelfWidth() {
		return _m_rtSelf.right - _m_rtSelf.left;
	}
	public int GetSelfHeight() {		
		return _m_rtSelf.bottom - _m_rtSelf.top;
	}
	
	/**
	 * 设置目标对象的碰撞，在进行添加的时候会使用，设置后碰撞可能会加大
	 * @param uiTarget  目标
	 * @param uiSource  填充
	 * @return 如果有变化返回True
	 */
	public static boolean CheckSetUiRect( CUiBase uiTarget, final CUiBase uiSource ) {
		boolean isChanged = false;
		// The source union is shifted by the source's position before merging. For example, target
		// (0,0,100,50) and source (0,0,20,20) at (90,40) give (0,0,110,60). An empty target takes
		// the shifted source as it is.
		if ( uiTarget == uiSource ) {
			// 填充相同不作处理
		}else if (  uiTarget._m_rtAll.bottom  > uiTarget._m_rtAll.top 
		 	    && uiTarget._m_rtAll.right   > uiTarget._m_rtAll.left ) {
			if (  uiSource._m_rtAll.bottom  <= uiSource._m_rtAll.top 
			   || uiSource._m_rtAll.right   <= uiSource._m_rtAll.left ) {
				// 被填充碰撞不存在，不作处理
			}else {
				if (  uiTarget._m_rtAll.left > uiSource._m_rtAll.left + uiSource.m_ptPos.x ) {
					uiTarget._m_rtAll.left = uiSource._m_rtAll.left + uiSource.m_ptPos.x;
					isChanged = true;
				}
				if (  uiTarget._m_rtAll.top > uiSource._m_rtAll.top + uiSource.m_ptPos.y ) {
					uiTarget._m_rtAll.top = uiSource._m_rtAll.top + uiSource.m_ptPos.y;
					isChanged = true;
				}
				if (  uiTarget._m_rtAll.right < uiSource._m_rtAll.right + uiSource.m_ptPos.x ) {
					uiTarget._m_rtAll.right = uiSource._m_rtAll.right + uiSource.m_ptPos.x;
					isChanged = true;
				}
				if (  uiTarget._m_rtAll.bottom < uiSource._m_rtAll.bottom + uiSource.m_ptPos.y ) {
					uiTarget._m_rtAll.bottom = uiSource._m_rtAll.bottom + uiSource.m_ptPos.y;
					isChanged = true;
				}
			}
		}else{
			uiTarget._m_rtAll.set( uiSource._m_rtAll.left  + uiSource.m_ptPos.x, 
									uiSource._m_rtAll.top    + uiSource.m_ptPos.y,
									uiSource._m_rtAll.right  + uiSource.m_ptPos.x, 
									uiSource._m_rtAll.bottom + uiSource.m_ptPos.y );
			isChanged = true;
		}
		return isChanged;
	}
	
	public void OnPaintPre() {
		if ( m_isNeedOnPaintPre ){
			m_isNeedOnPaintPre = false;
			// Applies the stored state once the timer's Get() equals GetSetTime().
			if ( m_isDelayOn && m_ctimeDelayEnable.Get() == m_ctimeDelayEnable.GetSetTime() ) {
				SetEnable( m_isDelayEnable );
			}
		}
	}
	Point ptShow = new Point();
	public void OnPaint( Point pt ) {
		OnPaintPre();
		
		// OnPaintPre clears the flag; setting it again here makes the delay check run on every
		// frame.
		if ( !m_isNeedOnPaintPre ) {
			m_isNeedOnPaintPre = true;
		}
		
		if ( m_isShow ) {
			ptShow.x = pt.x + m_ptPos.x; 
			ptShow.y = pt.y + m_ptPos.y;
			for ( int i = 0; i < _m_cntUiChild; ++ i ) {
				// Hidden children with a pending delay are still visited, so their OnPaintPre can
				// turn them on when the timer fires.
				if ( _m_aUiChild[i].m_isShow 
				    || _m_aUiChild[i].m_isDelayOn ) {
					_m_aUiChild[i].OnPaint( ptShow );
				}
			}
		}
	}
	
	public void OnBack() {
		
	}
	
	public boolean IsActive() {
		// While a delay is pending, the state applied at once is reported, which is the opposite
		// of the pending state.
		return m_isDelayOn? !m_isDelayEnable : m_isActive;
	}
	
	CUiBase uiFocusPre = null;
	/**
	 * 对层和层的事件进行管理
	 * @param pt  点击的坐标
	 * @param message 消息类型
	 * @param param1  参数1
	 * @param param2  参数2
	 */
	public void OnMessage( Point pt, int message, final int param1, final int param2 ) {
		if ( !IsActive() ) {
			return;
		}
		// The focus goes to the topmost active child under the point, or to no child.
		uiFocusPre = m_uiFocus;
		m_uiFocus = null;
		for ( int i = _m_cntUiChild-1; i >= 0; -- i ) {
			if ( _m_aUiChild[i]._IsInArea( pt ) ) {
				m_uiFocus = _m_aUiChild[i];
				break;
			}
		}
		boolean isFocusPreEvent = m_uiFocus != uiFocusPre && uiFocusPre != null;
		// The previous focus receives message -1 (focus lost) unless the globally pressed button
		// is in its pressed state (m_flag 1), so a held press keeps its button pressed while the
		// pointer leaves it.
		if (    CUiButton.g_btnFocus == null 
			 || CUiButton.g_btnFocus.m_flag != 1 ) {
			if ( isFocusPreEvent ) {	
				Point ptFocus = new Point( pt.x - uiFocusPre.m_ptPos.x, pt.y - uiFocusPre.m_ptPos.y );
				uiFocusPre.OnMessage( ptFocus, -1, param1, param2 );
			}
		}
		if ( m_uiFocus != null ) {
			Point ptFocus = new Point( pt.x - m_uiFocus.m_ptPos.x, pt.y - m_uiFocus.m_ptPos.y );		
			m_uiFocus.OnMessage( ptFocus, message, param1, param2 );
			// Message -1 passed down also clears this node's focus, so the loss spreads through
			// the whole subtree.
			if ( message == -1 ) {
				m_uiFocus = null;
			}
		}
	}
}
