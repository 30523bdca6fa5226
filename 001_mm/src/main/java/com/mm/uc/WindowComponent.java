/*
 * Keeps the cells in a list sorted by window index, and list position decides page and slot:
 * position p lies on page p / pageCellNumber. showPage hides every cell off the current page and
 * asks for layout. onMeasure and onLayout then give every cell one slot of a grid whose column and
 * row count is the ceiling of the square root of the split. maximizeWindow saves the split and
 * page, sets the split to 1 and goes to the cell's own position; resumeWindow restores both. Each
 * page change sets isPageChanging, and only notifyPageChangeEnd clears it.
 */
package com.mm.uc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The window component: a view group of CellWindows, one for each window index, in ascending
 * index order, shown so many cells to a page in a square grid. Its own changes (split, page,
 * maximise and restore) go to its IWindowListener.
 */
public class WindowComponent extends ViewGroup implements IWindowComponent {

    /**
     * Sorted ascending by window index with no duplicates; insertCellWindow keeps both rules.
     */
    private List<CellWindow> cells = new ArrayList<CellWindow>();
    private IWindowListener windowListener;
    /**
     * Used as a divisor throughout, so it must stay above 0; setSplitNumber refuses 0 or less.
     */
    private int pageCellNumber;
    private int currentPage;
    private boolean isPageChanging;
    /**
     * -1 when no window is maximized; only one can be maximized at a time.
     */
    private int maximizedWinIndex = -1;
    /**
     * Split and page saved by maximizeWindow for resumeWindow.
     */
    private int preCellNumber;
    private int prePage;

    public WindowComponent(Context context, int pageCellNumber) {
        super(context);
        this.pageCellNumber = pageCellNumber;
    }

    public IWindowListener getWindowListener() {
        return windowListener;
    }

    public void setWindowListener(IWindowListener windowListener) {
        this.windowListener = windowListener;
    }

    /**
     * Linear search from window index to list position; -1 when absent.
     */
    private int position(int winIndex) {
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).getWinIndex() == winIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void insertCellWindow(int index) {
        // A window index already present is ignored.
        if (position(index) != -1) {
            return;
        }
        int pos = 0;
        // Stops at the first larger index, e.g. inserting 5 into [2, 7, 9] lands at position 1.
        while (pos < cells.size() && cells.get(pos).getWinIndex() < index) {
            pos++;
        }
        CellWindow cell = new CellWindow(this, index);
        cells.add(pos, cell);
        addView(cell);
        showPage();
    }

    @Override
    public void removeCellWindow(int index) {
        int pos = position(index);
        if (pos == -1) {
            return;
        }
        // Later cells shift down one position and can move onto another page, which showPage then
        // shows.
        removeView(cells.remove(pos));
        showPage();
    }

    @Override
    public void clearCellWindow() {
        // Page goes back to 0 while the split stays.
        cells.clear();
        removeAllViews();
        currentPage = 0;
    }

    @Override
    public CellWindow getWindow(int index) {
        int pos = position(index);
        return pos == -1 ? null : cells.get(pos);
    }

    @Override
    public int getTotalPageCount() {
        // Ceiling division with a floor of one page, e.g. 10 cells at 4 a page give (10 + 3) / 4 =
        // 3 pages, and no cells still give 1.
        return Math.max(1, (cells.size() + pageCellNumber - 1) / pageCellNumber);
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageCellNumber() {
        return pageCellNumber;
    }

    /** The window index at a cell position; -1 where there is no cell. */
    @Override
    public int getWinIndex(int index) {
        return index >= 0 && index < cells.size() ? cells.get(index).getWinIndex() : -1;
    }

    @Override
    public void notifyPlayVideo(int index) {
        CellWindow cell = getWindow(index);
        if (cell != null) {
            cell.setPlaying(true);
        }
    }

    @Override
    public void notifyStopVideo(int index) {
        CellWindow cell = getWindow(index);
        if (cell != null) {
            cell.setPlaying(false);
        }
    }

    @Override
    public void enableEZoom(int index) {
        CellWindow cell = getWindow(index);
        if (cell != null) {
            cell.setEZoomEnabled(true);
        }
    }

    @Override
    public void disableEZoom(int index) {
        CellWindow cell = getWindow(index);
        if (cell != null) {
            cell.setEZoomEnabled(false);
        }
    }

    @Override
    public void notifyPageChangeEnd() {
        isPageChanging = false;
    }

    public boolean isPageChanging() {
        return isPageChanging;
    }

    /** Shows another page; past either end the listener hears onNoMorePage. */
    public void setCurrentPage(int page) {
        // An out-of-range page changes nothing; the listener only learns which end was hit.
        if (page < 0 || page >= getTotalPageCount()) {
            if (windowListener != null) {
                windowListener.onNoMorePage(page < 0);
            }
            return;
        }
        // Asking for the page already shown does nothing, so no onPageChange.
        if (page != currentPage) {
            changePage(page);
        }
    }

    /* reported even when the page stays, as after a maximise or restore */
    private void changePage(int page) {
        int pre = currentPage;
        currentPage = page;
        // Stays true until the owner calls notifyPageChangeEnd.
        isPageChanging = true;
        showPage();
        if (windowListener != null) {
            windowListener.onPageChange(page, pre);
        }
    }

    /** Cells per page; the new page is the one holding the first cell of the old one. */
    public void setSplitNumber(int cellNumber) {
        int preCells = pageCellNumber;
        int pre = currentPage;
        // A split of 0 or less, or the same split, is refused without a report.
        if (cellNumber <= 0 || cellNumber == preCells) {
            return;
        }
        pageCellNumber = cellNumber;
        // Integer division keeps the old page's first cell on the new page, e.g. page 3 at 4 cells
        // starts at position 12, and 3 * 4 / 9 = 1 at 9 cells holds positions 9 to 17.
        currentPage = pre * preCells / cellNumber;
        showPage();
        if (windowListener != null) {
            windowListener.onSplitNumber(cellNumber, currentPage, preCells, pre);
        }
    }

    /** Shows the cell of one window alone. */
    public void maximizeWindow(int winIndex) {
        int pos = position(winIndex);
        // Unknown windows and a second maximize before resumeWindow are ignored.
        if (pos == -1 || maximizedWinIndex != -1) {
            return;
        }
        maximizedWinIndex = winIndex;
        preCellNumber = pageCellNumber;
        prePage = currentPage;
        pageCellNumber = 1;
        if (windowListener != null) {
            windowListener.onMaximineWindowSize(winIndex, prePage, preCellNumber);
        }
        // With one cell a page, the page number equals the cell's list position, e.g. the cell at
        // position 5 is on page 5.
        changePage(pos);
    }

    /** Back to the split and page before maximizeWindow. */
    public void resumeWindow() {
        if (maximizedWinIndex == -1) {
            return;
        }
        int winIndex = maximizedWinIndex;
        maximizedWinIndex = -1;
        // The split is back before the listener hears of it and before changePage shows the saved
        // page.
        pageCellNumber = preCellNumber;
        if (windowListener != null) {
            windowListener.onResumeWindowSize(winIndex, prePage, preCellNumber);
        }
        changePage(prePage);
    }

    private void showPage() {
        for (int i = 0; i < cells.size(); i++) {
            // E.g. at 4 cells a page on page 1, positions 4 to 7 are VISIBLE and all others GONE.
            cells.get(i).setVisibility(i / pageCellNumber == currentPage ? View.VISIBLE : View.GONE);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every cell, shown or not, is measured to one slot, e.g. 1000x600 at split 4 gives 2
        // columns and 500x300 cells.
        int columns = columns();
        for (CellWindow cell : cells) {
            cell.measure(MeasureSpec.makeMeasureSpec(width / columns, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / columns, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        int cellWidth = (r - l) / columns;
        int cellHeight = (b - t) / columns;
        for (int i = 0; i < cells.size(); i++) {
            // Slot counts from the current page's first cell; cells of other pages get negative or
            // too-large slots, but they are GONE.
            int slot = i - currentPage * pageCellNumber;
            // Fills row by row, e.g. with 3 columns slot 4 sits at column 1, row 1.
            int x = slot % columns * cellWidth;
            int y = slot / columns * cellHeight;
            cells.get(i).layout(x, y, x + cellWidth, y + cellHeight);
        }
    }

    private int columns() {
        // Columns and rows are both this number, so a split of 6 gives a 3x3 grid with 3 slots
        // unused.
        return (int) Math.ceil(Math.sqrt(pageCellNumber));
    }
}
