/*
 * Builds a FrameLayout holding one SurfaceView. The package constructor also records the owning
 * WindowComponent and window index and registers for surface callbacks, so only cells built that
 * way report surface events. A created or changed surface is passed on, with this cell and its
 * index, to whatever listener the component holds at that moment, and destruction is not passed
 * on. The playing and e-zoom flags change only through package-private setters.
 */
package com.mm.uc;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * One cell of the window component, holding the surface that its player renders to. Its
 * surface's creation and changes go to the component's listener.
 */
public class CellWindow extends FrameLayout implements IWindow, SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private WindowComponent component;
    private int winIndex;
    private boolean isPlaying;
    private boolean isEZoomEnabled;

    /**
     * This constructor leaves component null and registers no callback, so the surface events of
     * such a cell never reach a listener.
     */
    public CellWindow(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    CellWindow(WindowComponent component, int winIndex) {
        this(component.getContext());
        this.component = component;
        this.winIndex = winIndex;
        // Registered only after component is set, since each callback reads
        // component.getWindowListener().
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public SurfaceView getDispalyView() {
        return surfaceView;
    }

    public int getWinIndex() {
        return winIndex;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean isEZoomEnabled() {
        return isEZoomEnabled;
    }

    void setEZoomEnabled(boolean isEZoomEnabled) {
        this.isEZoomEnabled = isEZoomEnabled;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        IWindowListener listener = component.getWindowListener();
        if (listener != null) {
            listener.onSurfaceCreated(this, winIndex);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        IWindowListener listener = component.getWindowListener();
        if (listener != null) {
            listener.onSurfaceChanged(this, winIndex, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
