package de.selnora.android.listener;

import android.content.Context;
import android.widget.AbsListView;

import de.selnora.android.MapConstants;
import de.selnora.android.merkliste.MerklistManager;

/**
 * Klasse für das Result-Listener von EndlessScrolls
 *
 */

public class EndlessScrollListener implements AbsListView.OnScrollListener {

	// The minimum amount of items to have below your current scroll position
	// before loading more.
	private int visibleThreshold = 5;
	// The current offset index of data you have loaded
	private int currentPage = 0;
	// The total number of items in the dataset after the last load
	private int previousTotal = 0;
	private EndlessCallback mCallback;
	private Context mContext;

	public EndlessScrollListener() {
	}

	/**
	 * onScroll uses the callback and the context, and only this constructor sets them.
	 */
	public EndlessScrollListener(int visibleThreshold, EndlessCallback mCallback, Context context) {
		this.visibleThreshold = visibleThreshold;
		this.mCallback = mCallback;
		this.mContext = context;
	}

	public interface EndlessCallback {
		public void onScrollUpdate(int currentPage);
	}
	
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * previousTotal should equal the number of items already loaded, so the 15-item rule counts
	 * from there.
	 */
	public void setCurrentPage(int currentPage, int previousTotal) {
		this.currentPage = currentPage;
		this.previousTotal = previousTotal;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load the next page once the visibleThreshold is breached, at least
		// 15 new items have arrived since the last load and the Merkliste
		// is not shown.
		int diff = totalItemCount - visibleItemCount - firstVisibleItem;
		
		// Once a load adds fewer than 15 items, no further page is requested until setCurrentPage
		// lowers previousTotal.
		if (totalItemCount != 0 && diff < visibleThreshold && (totalItemCount - previousTotal) >= MapConstants.RESULT_PAGE_SIZE && !MerklistManager.getInstance(mContext).showMerklist()) {
			currentPage++;
			previousTotal = totalItemCount;
			mCallback.onScrollUpdate(currentPage);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
