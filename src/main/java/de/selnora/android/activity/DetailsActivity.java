/*
 * Detail screen for one PinData item, shown either as a pager of detail pages or as a single
 * DetailsFragment. The item comes from the intent, or else from AREAConnector by index, and is
 * written back into the intent. The chosen mode, kept in mWeb, decides which fragment receives
 * every touch event and whether the pager fragment may consume intents that web content wants to
 * start. Tab and page callbacks are empty.
 */
package de.selnora.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.Window;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.DetailsFragment;
import de.selnora.android.activity.fragment.DetailsPagerFragment;
import de.selnora.android.activity.fragment.PagerCallback;
import de.selnora.android.activity.fragment.callbacks.WebCallback;
import de.selnora.android.map.PinData;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.util.AREAConnector;

public class DetailsActivity extends ActionBarActivityBase implements WebCallback, ActionBar.TabListener, PagerCallback {

    /**
     * Tags used to find the fragments again after the activity is recreated.
     */
    private static final String FRAGMENT_TAG_DETAIL = "detailfragment";
    private static final String FRAGMENT_TAG_WEB = "webfragment";
    public PinData mPinData;
    
    /**
     * True in pager mode; read by dispatchTouchEvent and shouldStartIntent.
     */
    private boolean mWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, and before super.onCreate, whose
        // restored fragments already build the action bar when the activity is recreated, which is
        // why this comes first.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        mPinData = (PinData) getIntent().getSerializableExtra("result object");
        // -1 when the extra is missing; used only when the intent carries no PinData.
        int index = getIntent().getIntExtra("KEY_AR_INDEX", -1);
        if (mPinData == null) {
            mPinData = AREAConnector.get(index);
            // Stored back so later reads of this intent, including after recreation with the same
            // intent, find the item directly.
            getIntent().putExtra("result object", mPinData);
        }
        // Pager mode needs detail pages and Merklist not being shown; otherwise the single detail
        // fragment is used.
        if (mPinData.getPinDataOptions().containsDetailPages() && !MerklistManager.getInstance(this).showMerklist() ) {
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_WEB) == null) {
            setContentView(R.layout.activity_details_pager);
            }
            mWeb = true;
        } else {
          // Also set when the fragment was restored, which needs its holder back.
          setContentView(R.layout.activity_details);
          // Created only when none was restored; after recreation the fragment manager brings back
          // the tagged one, and adding another would stack a duplicate.
          if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL) == null) {
            Bundle extras = new Bundle();
            extras.putSerializable("result object", mPinData);
            DetailsFragment frag = new DetailsFragment();
            frag.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.details_fragment_holder, frag, FRAGMENT_TAG_DETAIL).commit();
          }
          mWeb = false;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Set before super so getIntent returns the new intent from here on; onCreate does not run
        // again, so mPinData keeps the first item.
        this.setIntent(intent);
        super.onNewIntent(intent);
    }


    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The matching fragment sees each event before normal dispatch, whose result is returned.
        if (!mWeb) {
        DetailsFragment frag = (DetailsFragment) getSupportFragmentManager().
                findFragmentByTag(FRAGMENT_TAG_DETAIL);
        frag.dispatchTouchEvent(ev);
        } else {
            DetailsPagerFragment frag = (DetailsPagerFragment) getSupportFragmentManager().
                    findFragmentById(R.id.details_pager_frag);
            frag.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void shouldStartIntent(Intent intent, String url) {
        if (mWeb) {
            DetailsPagerFragment frag = (DetailsPagerFragment) getSupportFragmentManager().
                    findFragmentById(R.id.details_pager_frag);
            // The pager fragment may consume the intent; only otherwise is it started here.
            if (frag.shouldStartIntent(intent, url)) {
                return;
            }
        }
        startActivity(intent);
    }

    @Override
    public void onPageSelected(int position) {
    }
}
