package com.mm.pc.playerManager;

import com.mm.uc.IWindowListener;

/**
 * 播放窗口主用户界面回调接口。
 * 
 * 集成播放窗口事件回调接口和播放事件回调接口
 * 
 * @see IWindowListener
 * @see IPlayerListenerWithIndex
 *
 */
public interface IEventListener extends IPlayerListenerWithIndex, IWindowListener {

}
