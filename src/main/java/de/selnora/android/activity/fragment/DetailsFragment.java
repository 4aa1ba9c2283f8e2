/*
 * Shows the details of one PinData, taken from the fragment arguments, and fills the hosting
 * activity's views with its text, images, website button and HTML contact, partner and author
 * blocks. The options menu opens the map at the pin, adds the pin to or removes it from the
 * Merkliste, or appends it as a waypoint to the stored routing route. When the pin has an audio
 * guide, the fragment binds to AudioGuideManager in onStart and unbinds in onStop. On connection
 * it either starts preparing the guide's URL or reuses the service's current player, and then
 * attaches the MediaController to it. The current tour string in SharedSettings is set either from
 * a matching Merkliste entry or from a TourLoader download.
 */
package de.selnora.android.activity.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import de.selnora.android.LayoutConfig;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.MapActivity;
import de.selnora.android.activity.RoutingActivity;
import de.selnora.android.activity.WebActivity;
import de.selnora.android.audio.AudioGuideController;
import de.selnora.android.audio.AudioGuideManager;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;
import de.selnora.android.details.PinDataPageItem;
import de.selnora.android.listener.ResponseTourStringListener;
import de.selnora.android.location.LocationLinkRel;
import de.selnora.android.location.LocationText;
import de.selnora.android.location.LocationTextRel;
import de.selnora.android.map.PinData;
import de.selnora.android.map.path.PathInformation;
import de.selnora.android.map.path.PathType;
import de.selnora.android.merkliste.MerklistData;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.WayPoint;
import de.selnora.android.service.TourLoader;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.Utils;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * One instance serves as the TourLoader listener, the service connection passed to bindService and
 * unbindService, and the prepared listener registered on the service, so all of these callbacks
 * arrive here.
 */
public class DetailsFragment extends Fragment implements
		ResponseTourStringListener, ServiceConnection,
		MediaPlayer.OnPreparedListener {

	/**
	 * Read in onCreate from the arguments key "result object", the same key onSaveInstanceState
	 * writes.
	 */
	private PinData mPinData;
	/**
	 * Created once in onCreate. handleMediaController gives it a player and anchor,
	 * dispatchTouchEvent shows it and onStop hides it.
	 */
	private MediaController mController;
	private Intent mAudioIntent;
	/**
	 * Holds the binder between onServiceConnected and onServiceDisconnected, and is null
	 * otherwise.
	 */
	private AudioGuideManager.LocalBinder mBinder;
	/**
	 * Used as the controller's anchor and as the view whose message queue runs the deferred show.
	 */
	private View mDetailsView;

	/**
	 * MediaController.show takes milliseconds, so the controller stays visible for 2.5 seconds
	 * after each show.
	 */
	private final int MEDIACONTROLLER_TIMEOUT = 2500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mPinData = (PinData) getArguments().getSerializable(
					"result object");
		}
		// Kept in a field so each onStart binds with the same intent.
		mAudioIntent = new Intent(getActivity(), AudioGuideManager.class);
		mController = new MediaController(getActivity());
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Bound on every start, since onStop unbinds. The bind runs only when an audio guide
		// exists. The unbind in onStop checks the same condition, because unbinding a connection
		// that was never bound throws.
		if (mPinData != null && mPinData.getAudioGuide() != null) {
			getActivity().bindService(mAudioIntent, DetailsFragment.this,
					Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_details, root, false);
		mDetailsView = view.findViewById(R.id.DetailsPageView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setValues searches the activity's view tree, which works here because onActivityCreated
		// runs after onCreateView has returned the layout.
		if (mPinData != null) {
			setValues(mPinData, getActivity());
			// A Merkliste entry with the same hash link supplies the tour string directly.
			// Otherwise a tour pin is downloaded, and onDownloadComplete stores the result. A
			// non-tour pin with no entry leaves the current tour string unchanged.
			MerklistData data = MerklistManager.getInstance(getActivity())
					.getMerklistDataByHash(mPinData.getHashLink());
			if (data != null) {
				SharedSettings.getInstance(getActivity()).setCurrentTourString(
						data.getTourString());
			} else if (Utils.isTour(mPinData)) {
				TourLoader tourLoader = new TourLoader(DetailsFragment.this,
						getActivity());
				tourLoader.executeTask(new PathInformation(mPinData,
						mPinData.getLocalId(), null, PathType.Tour, false));
			}
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items are added only to an empty menu, so a menu that already shows visible items is
		// left as it is.
		if (!menu.hasVisibleItems()) {
			inflater.inflate(R.menu.activity_details, menu);

			final MenuItem merk = menu.findItem(R.id.action_merkliste);
			// A filled star means the pin is already in the Merkliste, and onOptionsItemSelected
			// flips this icon on each toggle.
			if (merk != null) {
				merk.setIcon(MerklistManager.getInstance(getActivity())
						.isAlreadyAdded(mPinData) ? R.drawable.action_bar_star
						: R.drawable.action_bar_star_empty);
			}

			if (!MerklistManager.getInstance(getActivity()).showMerklist()) {
				// Each detail page gets an item whose id is page.hashCode(). onOptionsItemSelected
				// has no branch for these ids, so selecting one falls through to super.
				for (PinDataPageItem page : mPinData.getPinDataOptions()
						.getDetailPages(false)) {
					menu.add(0, page.hashCode(), 0, page.getTitle());
				}
			}

			// The icon is set first and the item removed afterwards, so a disabled Merkliste
			// simply drops the item.
			if (!LayoutConfig.getInstance(getActivity()).isMerklistActivated()) {
				menu.removeItem(R.id.action_merkliste);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		if (item.getItemId() == R.id.action_map) {
			Bundle extras = new Bundle();
			// The map receives a flag marking the call as coming from details, plus the pin's
			// coordinates and content id. REORDER_TO_FRONT brings an existing MapActivity instance
			// forward instead of stacking a new one.
			extras.putBoolean("from details", true);
			extras.putDouble("latitude", mPinData.getLatitude());
			extras.putDouble("longitude", mPinData.getLongitude());
			extras.putString("contentId", mPinData.getContentId());
			Intent intent = new Intent(getActivity(), MapActivity.class);
			intent.putExtras(extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

			result = true;

		} else if (item.getItemId() == R.id.action_merkliste) {
			MerklistManager man = MerklistManager.getInstance(getActivity());
			// Removal happens at once, but adding runs in the background. The icon and toast
			// change immediately in both branches, before the background add has finished.
			if (man.isAlreadyAdded(mPinData)) {
				man.removeData(mPinData);
				item.setIcon(R.drawable.action_bar_star_empty);
				android.widget.Toast.makeText(getActivity(),
						R.string.merklist_toast_removed, Toast.LENGTH_SHORT)
						.show();
			} else {
				man.addDataInBackground(mPinData);
				item.setIcon(R.drawable.action_bar_star);
				android.widget.Toast.makeText(getActivity(),
						R.string.merklist_toast_added, Toast.LENGTH_SHORT)
						.show();
			}

			result = true;

		} else if (item.getItemId() == R.id.action_tourenplaner) {
			RoutingRoute route = SettingUtils.getRoutingResult(getActivity());
			// The waypoint subtitle joins city and category with a comma, e.g. "Berlin" and
			// "Museum" give "Berlin, Museum". The route is saved before RoutingActivity starts.
			route.getWayPoints().add(
					new WayPoint(mPinData.getLatitude(), mPinData
							.getLongitude(), mPinData.getTitle(), mPinData
							.getCity() + ", " + mPinData.getCategory(),
							mPinData.isGeoCoded(), mPinData.getId()));
			SettingUtils.setRoutingResult(route, getActivity());

			startActivity(new Intent(getActivity(), RoutingActivity.class));

			result = true;

		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * This is not a Fragment callback, so it runs only if the host activity forwards its touches
	 * here. The event itself is ignored and every touch re-shows the controller for the timeout.
	 */
	public void dispatchTouchEvent(MotionEvent ev) {
		if (mController != null) {
			mController.show(MEDIACONTROLLER_TIMEOUT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key that onCreate reads from the arguments.
		outState.putSerializable("result object", mPinData);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mController != null) {
			// Hiding here prevents the controller from staying on screen after the fragment stops.
			mController.hide();
		}
		// Must mirror the bind condition in onStart.
		if (mPinData.getAudioGuide() != null) {
			getActivity().unbindService(this);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Reached only after onServiceConnected has registered this fragment and started
		// preparePlaying for a different pin.
		handleMediaController(mp);
	}

	/**
	 * ServiceConnection functions
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires the local binder of AudioGuideManager running in this process.
		mBinder = (AudioGuideManager.LocalBinder) service;
		// The service is compared before setPinData runs, so the check uses the pin the service
		// held before this connection. For the same pin, the running player is reused and the
		// controller is attached now. For a different pin, playback is cancelled and the new URL
		// is prepared, and the controller is attached later in onPrepared.
		boolean same = mBinder.getService().isSameData(mPinData);
		// Auto-play is set before preparePlaying, so the new preparation sees this pin's setting.
		mBinder.getService().setAutoPlay(
				mPinData.getPinDataOptions().isAutoPlay());
		if (!same) {
			mBinder.getService().cancelCurrentPlayback();
			mBinder.getService().setOnPreparedListener(DetailsFragment.this);
			mBinder.getService().preparePlaying(
					mPinData.getAudioGuide().getUrl());
		} else {
			handleMediaController(mBinder.getService().getMediaPlayer());
		}
		mBinder.getService().setPinData(mPinData);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mBinder = null;
	}

	public void handleMediaController(MediaPlayer mp) {
		if (mController != null) {
			// MediaController needs a MediaPlayerControl, so the raw MediaPlayer is wrapped in
			// AudioGuideController.
			mController.setMediaPlayer(new AudioGuideController(mp));
			mController.setAnchorView(mDetailsView);
			// Posting to the anchor view enables and shows the controller on the UI thread once
			// pending work on that view has run, so showing happens after the anchor has been set.
			mDetailsView.post(new Runnable() {
				public void run() {
					mController.setEnabled(true);
					mController.show(MEDIACONTROLLER_TIMEOUT);
				}
			});
		}
	}

	/**
	 * ResponseTourStringListener functions
	 */
	public void onTourNotExist() {
	};

	public void onDownloadComplete(PathInformation infos) {
		// This stores the same kind of value that onActivityCreated takes from a Merkliste entry.
		SharedSettings.getInstance(getActivity()).setCurrentTourString(
				infos.path);
	}

	/**
	 * Setzt alle Werte des übergebenen <code>PinData</code> in der View.
	 */
	private void setValues(final PinData data, Activity parent) {
		// Every view is looked up in the parent activity and skipped when missing. Text values
		// pass through isEmpty, so null, "" or "null" count as absent and usually hide the
		// matching view.
		TextView txt = null;

		// Titel
		txt = (TextView) parent.findViewById(R.id.txtDetailsTitle);
		if (txt != null) {
			txt.setText(data.getTitle());
		}

		// Ort:
		txt = (TextView) parent.findViewById(R.id.txtDetailsSubTitle);
		if (txt != null) {
			// A city stored as the string "null" is shown as an empty subtitle.
			txt.setText(!isEmpty(data.getCity()) ? data.getCity() : "");
		}

		// Distanz:
		txt = (TextView) parent.findViewById(R.id.txtDetailsDistance);
		if (txt != null) {
			txt.setText(Utils.formatDistance(data.getDistance(), getActivity(),
					data.getLatitude(), data.getLongitude()));
		}

		// Detailtext
		final WebView wbvDetails = (WebView) parent
				.findViewById(R.id.wbvDetails);
		// Order of choice: the pin's HTML details, then the "no details" string resource, and only
		// when both are empty the WebView is hidden.
		if (wbvDetails != null && !isEmpty(data.getDetails())) {
			wbvDetails.loadDataWithBaseURL("about:blank", data.getDetails(),
					"text/html", "utf-8", null);
		} else if (wbvDetails != null
				&& !isEmpty(getResources().getString(
						R.string.detailsView_NoDetails))) {
			wbvDetails.loadDataWithBaseURL("about:blank", getResources()
					.getString(R.string.detailsView_NoDetails), "text/html",
					"utf-8", null);
		} else if (wbvDetails != null) {
			wbvDetails.setVisibility(View.GONE);
		}

		// Öffnungszeiten-Tage
		txt = (TextView) parent.findViewById(R.id.txtDetailsOpeningDaysOff);
		if (txt != null) {
			// Entries are appended in list order, and entries with a null rel are skipped. An
			// openings entry "9-17" becomes the bold openings label, a non-breaking space and the
			// escaped text, followed by two line breaks. A dayoff entry adds its label and text
			// without a break. Escaping keeps characters such as "<" literal when Html.fromHtml
			// parses the result.
			String text = "";

			for (LocationText lTxt : data.getTextList()) {
				if (lTxt.getRel() != null) {
					if (lTxt.getRel().equals(LocationTextRel.openings)) {
						if (!isEmpty(lTxt.getText())) {
							text += "<strong>"
									+ getResources().getString(
											R.string.detailsView_openings)
									+ "</strong>"
									+ "&nbsp;"
									+ StringEscapeUtils.escapeHtml(lTxt
											.getText()) + "<br /><br />";
						}
					} else if (lTxt.getRel().equals(LocationTextRel.dayoff)) {
						if (!isEmpty(lTxt.getText())) {
							text += "<strong>"
									+ getResources().getString(
											R.string.detailsView_daysoff)
									+ "</strong>"
									+ "&nbsp;"
									+ StringEscapeUtils.escapeHtml(lTxt
											.getText());
						}
					}
				}
			}

			if (!isEmpty(text)) {
				txt.setText(Html.fromHtml(text));
			} else {
				txt.setVisibility(View.GONE);
			}
		}

		// Kategorie
		txt = (TextView) parent.findViewById(R.id.txtDetailsSubTitleImg);
		if (txt != null) {
			// Valid event data puts its string form and a space in front of the category.
			if (data.getPinDataEventData().isValid()) {
				txt.setText(data.getPinDataEventData().toString() + " "
						+ data.getCategory());
			} else {
				txt.setText(data.getCategory());
			}
		}

		// URL:
		ImageView img = (ImageView) parent.findViewById(R.id.imgDetailsTitle);
		if (img != null) {
			CachingManager.getInstance(getActivity()).setImgForView(img,
					data.getUrl(getActivity()), CachingTypes.Image, false, true,
					null);
		}

		// CategoryImage:
		ImageView imgCategory = (ImageView) parent
				.findViewById(R.id.imgDetailsIcon);
		if (imgCategory != null) {
			CachingManager.getInstance(getActivity()).setImgForView(
					imgCategory,
					data.getCategoryImage(),
					CachingTypes.Pin,
					MerklistManager.getInstance(getActivity()).showMerklist(),
					true, data.getMainCategory());
		}

		Button btnWebsite = (Button) parent.findViewById(R.id.btnWebsite);
		// With no link found, both the button and the separator line above it are hidden.
		boolean show = setBtnWebsite(btnWebsite, data);
		if (show == false && btnWebsite != null) {
			btnWebsite.setVisibility(View.GONE);
			parent.findViewById(R.id.view_line_above_btnWebsite).setVisibility(
					View.GONE);
		}

		final WebView wbvDetailsKontaktBlock = (WebView) parent
				.findViewById(R.id.wbvDetailsKontaktBlock);
		// Only an empty block hides the WebView and its separator line.
		String kontaktBlock = getContactBlock(data);
		if (wbvDetailsKontaktBlock != null && !isEmpty(kontaktBlock)) {
			wbvDetailsKontaktBlock.loadData(kontaktBlock, "text/html", "UTF-8");
		} else if (wbvDetailsKontaktBlock != null) {
			wbvDetailsKontaktBlock.setVisibility(View.GONE);
			parent.findViewById(R.id.view_line_above_kontatkBlock)
					.setVisibility(View.GONE);
		}

		final WebView wbvDetailsKontaktPartnerBlock = (WebView) parent
				.findViewById(R.id.wbvDetailsKontaktPartnerBlock);
		// Follows the same show-or-hide rule as the contact block, with its own separator line.
		String kontaktPartnerBlock = getContactPartnerBlock(data);
		if (wbvDetailsKontaktPartnerBlock != null
				&& !isEmpty(kontaktPartnerBlock)) {
			wbvDetailsKontaktPartnerBlock.loadData(kontaktPartnerBlock,
					"text/html", "UTF-8");
		} else if (wbvDetailsKontaktPartnerBlock != null) {
			wbvDetailsKontaktPartnerBlock.setVisibility(View.GONE);
			parent.findViewById(R.id.view_line_above_kontatkPartnerBlock)
					.setVisibility(View.GONE);
		}

		TextView txtAutorBlock = (TextView) parent
				.findViewById(R.id.txtDetailsAutorBlock);
		String autorBlock = getAuthorBlock(data);
		if (txtAutorBlock != null && !isEmpty(autorBlock)) {
			txtAutorBlock.setText(Html.fromHtml(autorBlock));
		} else if (txtAutorBlock != null) {
			txtAutorBlock.setVisibility(View.GONE);
		}
	}

	/**
	 * The link comes from the tag set in setBtnWebsite. String.valueOf turns a missing tag into
	 * the text "null".
	 */
	private View.OnClickListener mOnWebsiteBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnWebsite) {
				String link = String.valueOf(v.getTag());
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", link);
				startActivity(intent);
			}
		}
	};

	/**
	 * Links are tried in the order mobile, pages and homepage, then the pin's plain link, and the
	 * first non-empty one wins. The result is true only when the button exists and a link was
	 * found, and the caller hides the button on false.
	 */
	private boolean setBtnWebsite(Button btn, PinData data) {
		boolean result = false;

		if (btn != null && data != null) {
			String link = Utils.getLinkByRel(data.getLinks(),
					LocationLinkRel.mobile);
			if (isEmpty(link)) {
				link = Utils.getLinkByRel(data.getLinks(),
						LocationLinkRel.pages);
			}
			if (isEmpty(link)) {
				link = Utils.getLinkByRel(data.getLinks(),
						LocationLinkRel.homepage);
			}
			if (isEmpty(link)) {
				link = data.getLink();
			}
			if (!isEmpty(link)) {
				btn.setOnClickListener(mOnWebsiteBtnClickListener);
				btn.setTag(link);
				result = true;
			}
		}

		return result;
	}

	private String getContactBlock(PinData data) {
		String block = "";

		String linkHome = Utils.getLinkByRel(data.getLinks(),
				LocationLinkRel.homepage);
		String linkBooking = Utils.getLinkByRel(data.getLinks(),
				LocationLinkRel.booking);

		// A booking link alone does not open the block, but it is listed once any of these fields
		// opens it. City is not in the condition, because the postcode line below needs both
		// postcode and city, e.g. "10115" and "Berlin" give "10115 Berlin".
		if (!isEmpty(data.getName()) || !isEmpty(data.getStreet())
				|| !isEmpty(data.getPlz()) || !isEmpty(linkHome)
				|| !isEmpty(data.getTel()) || !isEmpty(data.getEmail())) {
			block += "<strong>"
					+ getString(R.string.detailsView_lbl_contact)
					+ ":</strong><br />";
			if (!isEmpty(data.getName())) {
				block += StringEscapeUtils.escapeHtml(data.getName())
						+ "<br />";
			}
			if (!isEmpty(data.getStreet())) {
				block += StringEscapeUtils.escapeHtml(data.getStreet())
						+ "<br />";
			}
			if (!isEmpty(data.getPlz()) && !isEmpty(data.getCity())) {
				block += StringEscapeUtils.escapeHtml(data.getPlz()) + " "
						+ StringEscapeUtils.escapeHtml(data.getCity())
						+ "<br />";
			}
			// The blank line separates the address part from the link part.
			block += "<br />";
			if (!isEmpty(data.getTel())) {
				block += getString(R.string.detailsView_telephone)
						+ ": <a href='tel:"
						+ StringEscapeUtils.escapeHtml(data.getTel()) + "'>"
						+ StringEscapeUtils.escapeHtml(data.getTel())
						+ "</a><br />";
			}
			if (!isEmpty(linkHome)) {
				String linkHomeText = linkHome.replace("http://", "");
				block += getString(R.string.detailsView_homepage)
						+ ": <a href='"
						+ StringEscapeUtils.escapeHtml(linkHome) + "'>"
						+ StringEscapeUtils.escapeHtml(linkHomeText)
						+ "</a><br />";
			}
			if (!isEmpty(linkBooking)) {
				block += getString(R.string.detailsView_booking)
						+ ": <a href='"
						+ StringEscapeUtils.escapeHtml(linkBooking) + "'>"
						+ getString(R.string.detailsView_booking_now)
						+ "</a><br />";
			}
			if (!isEmpty(data.getEmail())) {
				block += getString(R.string.detailsView_mail)
						+ ": <a href='mailto:"
						+ StringEscapeUtils.escapeHtml(data.getEmail()) + "'>"
						+ StringEscapeUtils.escapeHtml(data.getEmail())
						+ "</a><br />";
			}
		}

		return block;
	}

	private String getContactPartnerBlock(PinData data) {
		String block = "";

		// Unlike the contact block, city by itself opens this block, yet the city line still
		// prints only together with the postcode.
		if (!isEmpty(data.getContactName())
				|| !isEmpty(data.getContactStreet())
				|| !isEmpty(data.getContactPlz())
				|| !isEmpty(data.getContactCity())
				|| !isEmpty(data.getContactTel())
				|| !isEmpty(data.getContactEmail())) {
			block += "<strong>"
					+ getString(R.string.detailsView_lbl_contact_person)
					+ ":</strong><br />";
			if (!isEmpty(data.getContactName())) {
				block += StringEscapeUtils.escapeHtml(data.getContactName())
						+ "<br />";
			}
			if (!isEmpty(data.getContactStreet())) {
				block += StringEscapeUtils.escapeHtml(data.getContactStreet())
						+ "<br />";
			}
			if (!isEmpty(data.getContactPlz())
					&& !isEmpty(data.getContactCity())) {
				block += StringEscapeUtils.escapeHtml(data.getContactPlz())
						+ " "
						+ StringEscapeUtils.escapeHtml(data.getContactCity())
						+ "<br />";
			}
			block += "<br />";
			if (!isEmpty(data.getContactTel())) {
				block += getString(R.string.detailsView_telephone)
						+ ": <a href='tel:"
						+ StringEscapeUtils.escapeHtml(data.getContactTel())
						+ "'>"
						+ StringEscapeUtils.escapeHtml(data.getContactTel())
						+ "</a><br />";
			}
			if (!isEmpty(data.getContactEmail())) {
				block += getString(R.string.detailsView_mail)
						+ ": <a href='mailto:"
						+ StringEscapeUtils.escapeHtml(data.getContactEmail())
						+ "'>"
						+ StringEscapeUtils.escapeHtml(data.getContactEmail())
						+ "</a><br />";
			}
		}

		return block;
	}

	/**
	 * Up to three optional sections are built: author and organisation, then creator and source,
	 * then the last-changed date. Every result ends with the "ID:" line holding the hash link.
	 */
	private String getAuthorBlock(PinData data) {
		String block = "";

		if (!isEmpty(data.getAutorName())
				|| !isEmpty(data.getOrganisationName())) {
			block += "<br /><strong>"
					+ getString(R.string.detailsView_lbl_author)
					+ ":</strong><br />";
			if (!isEmpty(data.getAutorName())) {
				block += StringEscapeUtils.escapeHtml(data.getAutorName())
						+ "<br />";
			}
			if (!isEmpty(data.getOrganisationName())) {
				block += StringEscapeUtils.escapeHtml(data.getOrganisationName())
						+ "<br />";
			}
			block += "<br />";
		}

		String sourceName = "";
		// A missing source leaves sourceName empty, so only the creator can open the source
		// section.
		if (data.getSource() != null) {
			sourceName = data.getSource().getText();
		}
		if (!isEmpty(data.getCreator()) || !isEmpty(sourceName)) {
			block += "<br /><strong>"
					+ getString(R.string.detailsView_lbl_source)
					+ ":</strong><br />";
			if (!isEmpty(data.getCreator())) {
				block += StringEscapeUtils.escapeHtml(data.getCreator())
						+ "<br />";
			}
			if (!isEmpty(sourceName)) {
				block += StringEscapeUtils.escapeHtml(sourceName) + "<br />";
			}
			block += "<br />";
		}

		if (!isEmpty(data.getChanged())) {
			// The changed value is parsed from the date string format used by Utils. A null parse
			// result leaves the calendar at the current time, but the check below also needs a
			// non-null date, so nothing is printed in that case.
			Date dateChanged = Utils.dateFromDotNetJSONString(data.getChanged());
			Calendar cal = Calendar.getInstance();
			if (dateChanged != null) {
				cal.setTime(dateChanged);
			}

			// YEAR minus 1900 above 80 means a year after 1980, so 1981 passes and 1970 is
			// dropped. The date is shown as two-digit day, month and year separated by dots.
			if (dateChanged != null && (cal.get(Calendar.YEAR) - 1900) > 80) {
				// datum ist sinnvoll
				block += getString(R.string.detailsView_last_changed)
						+ " "
						+ DateFormat.format("dd.MM.yy", dateChanged)
						+ "<br />";
			}
		}

		block += "ID: " + data.getHashLink() + "<br />";

		return block;
	}

	/**
	 * Returns true for null, for "" and for "null" in any letter case, e.g. "NULL". Every field
	 * check in this class relies on it.
	 */
	private boolean isEmpty(String value) {
		return !TextUtils.isEmpty(value) ? value.toLowerCase().equals("null")
				: true;
	}
}
