package com.mm.uc;

import android.view.SurfaceView;

/**
 * A cell that a player renders into.
 */
public interface IWindow {

    public SurfaceView getDispalyView();
}
