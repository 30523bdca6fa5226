package com.mm.uc;

/**
 * The window component as PlayerManager drives it: cells by window index, pages and marks.
 */
public interface IWindowComponent {

    public void insertCellWindow(int index);

    public void removeCellWindow(int index);

    public void clearCellWindow();

    public IWindow getWindow(int index);

    public int getTotalPageCount();

    public int getCurrentPage();

    public int getPageCellNumber();

    public int getWinIndex(int index);

    public void notifyPlayVideo(int index);

    public void notifyStopVideo(int index);

    public void enableEZoom(int index);

    public void disableEZoom(int index);

    public void notifyPageChangeEnd();
}
