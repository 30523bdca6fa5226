/*
 * Lists the events a window component sends to one listener, from taps and gestures to paging,
 * split, maximize and restore and each cell's surface. The four enums declare no constants.
 */
package com.mm.uc;

/**
 * Events of the window component: selection, pages, split, maximise / restore, gestures and
 * the cells' surfaces.
 */
public interface IWindowListener {

    public enum Direction {
    }

    public enum ControlType {
    }

    public enum EventType {
    }

    public enum ZoomType {
    }

    public void onWindowSelected(int nIndex);

    public void onWindowUnSelected(int nIndex);

    public boolean onWindowDBClick(int index, int nType);

    /**
     * WindowComponent calls it before moving to the maximized cell's page, passing the page and
     * split in force before.
     */
    public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber);

    /**
     * Gets the page and split saved at maximize, which become current right after; onPageChange
     * follows.
     */
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber);

    public boolean onWindowLongPressed(int nIndex);

    /**
     * Also fires when a maximize or restore lands on the page already shown.
     */
    public void onPageChange(int newPage, int prePage);

    /**
     * true when the page asked for was below 0, false when it was past the last page.
     */
    public void onNoMorePage(boolean isHead);

    /**
     * New split and page come first, then the old ones; e.g. page 2 at 4 cells going to 9 gives
     * (9, 0, 4, 2).
     */
    public void onSplitNumber(int nNewCellNumber, int newPage, int nPreCellNumber, int nPrePage);

    public void onMoveWindowBegin(int winIndex);

    public void onMovingWindow(int winIndex, float x, float y);

    public boolean onMoveWindowEnd(int winIndex, float x, float y);

    public void onPTZZoomBegin(int winIndex);

    public void onPTZZooming(int winIndex, float scale);

    public void onPTZZoomEnd(int winIndex, ZoomType zoomType);

    public void onEZoomBegin(int index);

    public void onEZooming(int index, float scale);

    public void onEZoomEnd(int index);

    public void onSlippingBegin(Direction em);

    public void onSlippingEnd(Direction em);

    public boolean onDirectionEvent(Direction dic);

    public void onTranslate(int wIndex, float dx, float dy);

    public boolean onTranslateBegin(int wIndex);

    public boolean onTranslateEnd(int wIndex);

    /**
     * Sent by a CellWindow built with its component when its surface is created; index is the
     * cell's window index.
     */
    public void onSurfaceCreated(CellWindow win, int index);

    public void onSurfaceChanged(CellWindow win, int index, int width, int height);

    public void onControlClick(int nWinIndex, ControlType type);

    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex);

    public void onSwapCell(int moveWinIndex, int desWinIndex);

    public boolean onEvent(EventType eventCode, String param1, String parem2);
}
