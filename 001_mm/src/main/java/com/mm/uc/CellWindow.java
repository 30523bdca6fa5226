package com.mm.uc;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * One cell of the window component, holding the surface that its player renders to.
 */
public class CellWindow extends FrameLayout implements IWindow {

    private SurfaceView surfaceView;

    public CellWindow(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    @Override
    public SurfaceView getDispalyView() {
        return surfaceView;
    }
}
