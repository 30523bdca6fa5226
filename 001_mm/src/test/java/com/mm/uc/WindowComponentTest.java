/*
 * Drives a WindowComponent through cell insertion, paging, split, maximize and surface callbacks,
 * and checks the exact sequence of listener calls as text.
 */
package com.mm.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WindowComponentTest {
	private final List<String> heard = new ArrayList<String>();

	/**
	 * A dynamic proxy records every listener call as its method name and arguments, writing a
	 * CellWindow argument as cell; boolean methods answer false and all others null.
	 */
	private IWindowListener listener() {
		return (IWindowListener) Proxy.newProxyInstance(IWindowListener.class.getClassLoader(),
				new Class<?>[] { IWindowListener.class }, (proxy, method, args) -> {
					StringBuilder line = new StringBuilder(method.getName());
					for (Object arg : args) {
						line.append(' ').append(arg instanceof CellWindow ? "cell" : arg);
					}
					heard.add(line.toString());
					return method.getReturnType() == boolean.class ? false : null;
				});
	}

	@Test
	public void cellsPagesAndLayouts() {
		WindowComponent component = new WindowComponent(RuntimeEnvironment.getApplication(), 4);
		component.setWindowListener(listener());
		// Cells go in out of order and a repeat insert at 3 is ignored, leaving six. With the
		// constructor's 4 that makes two pages, and cell 5 starts hidden on the second.
		for (int index : new int[] { 5, 0, 3, 1, 2, 4 }) {
			component.insertCellWindow(index);
		}
		component.insertCellWindow(3);
		assertEquals(6, component.getChildCount());
		assertEquals(2, component.getTotalPageCount());
		assertEquals(4, component.getWinIndex(4));
		assertEquals(-1, component.getWinIndex(6));
		assertNull(component.getWindow(9));
		CellWindow cell = (CellWindow) component.getWindow(5);
		assertEquals(View.GONE, cell.getVisibility());

		component.notifyPlayVideo(5);
		component.enableEZoom(5);
		assertTrue(cell.isPlaying() && cell.isEZoomEnabled());
		component.notifyStopVideo(5);
		component.disableEZoom(5);
		assertFalse(cell.isPlaying() || cell.isEZoomEnabled());

		// The component reports a page change until notifyPageChangeEnd, after which cell 5 shows.
		component.setCurrentPage(1);
		assertTrue(component.isPageChanging());
		component.notifyPageChangeEnd();
		assertFalse(component.isPageChanging());
		assertEquals(View.VISIBLE, cell.getVisibility());
		// Page 2, past the end, reports onNoMorePage false and page -1 reports true. Maximize and
		// resume each report a size change and then a page change, the second with the pages
		// swapped back.
		component.setCurrentPage(2);
		component.setCurrentPage(-1);
		component.setSplitNumber(1);
		component.maximizeWindow(2);
		component.resumeWindow();
		assertEquals(Arrays.asList("onPageChange 1 0", "onNoMorePage false", "onNoMorePage true",
				"onSplitNumber 1 4 4 1", "onMaximineWindowSize 2 4 1", "onPageChange 2 4",
				"onResumeWindowSize 2 4 1", "onPageChange 4 2"), heard);

		// each cell's surface reports to the listener
		heard.clear();
		// Fires every surface callback on cell 5's view; each event must reach the listener once
		// with the cell and index 5, and the change with 320 by 240 but not the format.
		for (SurfaceHolder.Callback callback : Shadows.shadowOf(cell.getDispalyView()).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(cell.getDispalyView().getHolder());
			callback.surfaceChanged(cell.getDispalyView().getHolder(), 0, 320, 240);
		}
		assertEquals(Arrays.asList("onSurfaceCreated cell 5", "onSurfaceChanged cell 5 320 240"), heard);

		component.removeCellWindow(5);
		assertNull(component.getWindow(5));
		// Clearing leaves no cells but still one page.
		component.clearCellWindow();
		assertEquals(0, component.getChildCount());
		assertEquals(1, component.getTotalPageCount());
	}
}
