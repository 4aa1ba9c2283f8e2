/*
 * Drives the action-bar search view: it debounces typing into autocomplete requests, shows the
 * results as suggestions, and turns a submitted phrase into a pin filter request. init must run
 * first, because every other method uses the stored search view. Both web requests report back
 * through onWebServiceStart and onWebServiceFinished, which forward state to the SearchCallback.
 * The class is a lazily created singleton, and the last phrase is stored in SharedSettings so a
 * later init can restore it.
 */
package de.selnora.android.autocomplete;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.mapbox.mapboxsdk.geometry.LatLng;

import de.selnora.android.MainCategories;
import de.selnora.android.QueryType;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.listener.ISearchListener;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.AutoCompleteParams;
import de.selnora.android.service.params.SetPinFilterParams;
import de.selnora.android.util.HiddenSearch;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Handles the search view with auto completion and the pin search.
 */
public class SearchManager implements IWebServiceListener, Runnable, SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener, MenuItemCompat.OnActionExpandListener {

    /**
     * Listener to get notified on state changes
     */
    private SearchCallback mCallback;

    /**
     * View holding all actions
     */
    private MenuItem mSearchItem;

    /**
     * SearcView to set the adapter and listener
     */
    private SearchView mSearchView;

    /**
     * singleton instance
     */
    private static SearchManager mManager;

    /**
     * Current search phrase
     */
    private String mPhrase;

    /**
     * Wires this object in as the query, suggestion and expand listener. If a saved phrase exists,
     * it expands the view and submits the phrase, which calls onQueryTextSubmit and so reruns
     * search() before focus is cleared.
     */
    public void init(MenuItem search, SearchCallback callback) {

        mCallback = callback;

        // init search view
        mSearchItem = search;
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnSuggestionListener(this);
        MenuItemCompat.setOnActionExpandListener(mSearchItem, this);

        // set new search phrase when available
        String phrase = SharedSettings.getInstance(mSearchView.getContext()).getSearch();
        if (!TextUtils.isEmpty(phrase)) {
            MenuItemCompat.expandActionView(search);
            mSearchView.setQuery(phrase, true);
            mSearchView.clearFocus();
        }
    }

    /**
     * Returns the current instance of SearchManager
     *
     * @param ac       activity to implement the actionbar
     * @param listener listener to receive infos from user input
     * @return singleton instance
     */
    public static SearchManager get(Activity ac, ISearchListener listener) {

        // Both accessors create and return the same shared instance; a new instance still needs
        // init before use.
        if (mManager == null) {
            mManager = new SearchManager();
        }

        return mManager;
    }

    /**
     * Returns instance of SearchManager
     *
     * @return instance
     */
    public static SearchManager getInstance() {

        if (mManager == null) {
            mManager = new SearchManager();
        }

        return mManager;
    }

    /**
     * Searches for POI
     */
    public void search() {
        // add filter
        FilterManager.get(mSearchView.getContext()).addFilter(new HiddenSearch("", EnumSet.of(MainCategories.All), QueryType.DEFAULT));
        // The phrase is saved before the request so init can restore it, and the filter is set
        // before the pin filter request is sent.
        SharedSettings.getInstance(mSearchView.getContext()).setSearch(mPhrase);
        FilterManager.get(mSearchView.getContext()).setFilter();
        SetPinFilterParams params = new SetPinFilterParams(mPhrase);
        (new WebServiceExecutor<>(params, this, mSearchView.getContext())).executeTask();
    }

    @Override
    public void run() {
        Log.i("SearchManager", "getAutoCompletes");
        // Emptying the suggestions first hides results for the previous phrase while the new
        // request runs.
        setAdapter(new ArrayList<SearchResult>());
        AutoCompleteParams params = new AutoCompleteParams(mPhrase, 10);
        (new WebServiceExecutor<>(params, this, mSearchView.getContext())).executeTask();
    }


    @Override
    public void onWebServiceStart(ServiceCommand id) {
        // Only the autocomplete request reports its start, letting the callback show progress for
        // suggestions.
        if (id == ServiceCommand.AUTOCOMPLETE) {
            mCallback.onGetSuggestions();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void onWebServiceFinished(T results, ServiceCommand id, Throwable e) {
        if (id == ServiceCommand.AUTOCOMPLETE) {
            // The callback hears that loading ended even on failure; with null results the
            // previous cursor stays in place.
            mCallback.onShowSuggestions();
            if (results != null) {
                setAdapter((ArrayList<SearchResult>) results);
            }

        } else if (id == ServiceCommand.SETPINFILTER) {
            // Finishing the pin filter is reported as a click with no location.
            mCallback.onSuggestionClicked(null);
        }
    }

    public void reset() {
    }

    public void setAdapter(ArrayList<SearchResult> results) {
        // The _id column is what CursorAdapter requires; coordinates are stored as text so
        // onSuggestionClick can read them back. For example, a result "Museum" with count 3 at
        // 52.5, 13.4 becomes the row [hash, "Museum", "3", "52.5", "13.4"].
        String[] columns = new String[]{"_id", "term", "count", "lat", "lng"};
        MatrixCursor cursor = new MatrixCursor(columns);
        String[] temp = new String[5];
        for (SearchResult res : results) {
            temp[0] = Integer.toString(res.getLocation().hashCode());
            temp[1] = res.getTerm();
            temp[2] = Integer.toString(res.getCount());
            temp[3] = Double.toString(res.getLocation().getLatitude());
            temp[4] = Double.toString(res.getLocation().getLongitude());
            cursor.addRow(temp);
        }

        // After the first call the adapter is reused and only its cursor is replaced; the first
        // call creates an adapter that shows the term and count columns.
        if (mSearchView.getSuggestionsAdapter() != null) {
            mSearchView.getSuggestionsAdapter().swapCursor(cursor);
        } else {
            String[] columnsToView = new String[]{"term", "count"};
            int[] viewIds = new int[]{R.id.txtAutoCompleteTerm, R.id.txtAutoCompleteCount};
            mSearchView.setSuggestionsAdapter(new SimpleCursorAdapter(mSearchView.getContext(),
                    R.layout.autocomplete_1line, cursor, columnsToView, viewIds, 0));
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // remove callback if new one is already available
        mSearchView.removeCallbacks(this);
        mPhrase = query;

        // schedule new auto completion
        mSearchView.postDelayed(this, 1500);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Cancelling the pending autocomplete stops a late suggestion request from following the
        // submitted search.
        mSearchView.removeCallbacks(this);
        mPhrase = query;

        mSearchView.clearFocus();
        search();
        return true;
    }

    @Override
    public boolean onSuggestionClick(int index) {
        Cursor c = mSearchView.getSuggestionsAdapter().getCursor();
        // read the row that has been clicked
        c.moveToPosition(index);
        double lat, lng;
        // A row whose latitude and longitude are both nonzero moves the map to that point. If
        // either is 0, for example 0.0 and 13.4, the term is submitted as a query instead, which
        // runs search().
        if (c.getDouble(3) != 0 && c.getDouble(4) != 0) {
            lat = c.getDouble(3);
            lng = c.getDouble(4);
            // collapse search first before setting location
            MenuItemCompat.collapseActionView(mSearchItem);
            mCallback.onSuggestionClicked(new LatLng(lat, lng));
        } else {
            mSearchView.setQuery(c.getString(1), true);
        }
        // Returning false lets the search view also apply its default click handling.
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int index) {
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Do something when collapsed
        if (item.getItemId() == R.id.action_search) {
            // Closing the view clears the phrase and searches with it empty, which restores all
            // pins and saves the empty phrase so init restores nothing.
            mPhrase = "";
            // get all pois again, when user clicks on x
            search();
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the view expand.
        return true;
    }
}
