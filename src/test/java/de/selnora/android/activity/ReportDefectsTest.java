/*
 * Drives the defect-report screen with a fake camera app and a fake media-store provider, then
 * checks the mail request it starts and how it keeps its photos. The static fields of Media carry
 * state between the test and the provider: call records the file the app wants indexed, and query
 * answers with the file the test put in picked. cameraApp must run before the activity is built so
 * that the capture intent resolves and the provider is registered. add taps the photo button and
 * returns the pending request, which the test answers with receiveResult after photo has written a
 * real JPEG. The second test rebuilds the activity from saved state to check that a photo taken
 * meanwhile still arrives.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.selnora.android.Phone;
import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.fragment.PhotoMakerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** A defect report with topic, message, position and photos goes to the mail app. */
@RunWith(RobolectricTestRunner.class)
public class ReportDefectsTest extends WithReplacementServers {

	/**
	 * Shared application context, used for the assets, the package manager and the external files
	 * directory.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The phone's media store: it indexes the camera's new file and knows the picked photo. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test reads scanned
		 * after a camera request and must set picked before it returns a gallery result.
		 */
		static File scanned, picked;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// The path the app hands to call is recorded as the camera's target file, and the test
			// later writes the photo there.
			scanned = new File(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, projection and selection and returns one row with a single DATA
			// column, so any Uri the app resolves maps to picked; picked must be set first, or
			// getPath throws a NullPointerException.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo as the camera or the gallery would store it. */
	private void photo(File file) throws Exception {
		// Creates missing parent directories, because neither the camera target nor the Pictures
		// folder need exist yet.
		file.getParentFile().mkdirs();
		// Copies a bundled asset so the file holds real image bytes; try-with-resources closes
		// both streams even if the copy fails.
		try (InputStream in = app.getAssets().open("PhotoGallery/03_Tauber-bei-Wertheim.jpg");
				FileOutputStream out = new FileOutputStream(file)) {
			IOUtils.copy(in, out);
		}
	}

	/** The phone has a camera app, and a media store. */
	private void cameraApp() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Without this ResolveInfo the package manager reports no activity for
		// ACTION_IMAGE_CAPTURE.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// Registers Media under MediaStore.AUTHORITY so that the app's resolver calls for that
		// authority reach it.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
	}

	/** Taps the add button and picks the photo source; returns the app's request. */
	private static ShadowActivity.IntentForResult add(ReportDefectsActivity report, int source) {
		((LinearLayout) report.findViewById(R.id.photo_maker_holder)).getChildAt(0).performClick();
		// Dialog item 0 is the camera and 1 is the gallery, as the tests' action checks confirm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		ShadowActivity.IntentForResult request = shadowOf(report).getNextStartedActivityForResult();
		// Robolectric records a for-result start in both queues; taking it off the plain queue too
		// keeps the test's later getNextStartedActivity pointed at the send request.
		shadowOf(report).getNextStartedActivity();
		return request;
	}

	@Test
	public void theReportGoesToTheMailAppWithPositionAndPhotos() throws Exception {
		// the phone has a camera app
		cameraApp();
		Phone.startApp();
		ReportDefectsActivity report = Robolectric.buildActivity(ReportDefectsActivity.class).setup().get();

		Phone.fix(49.4796, 9.8985);
		// The expected text comes from the same string resource, so it matches however the locale
		// formats the numbers.
		assertEquals(report.getString(R.string.reportDefects_txt_position, 49.4796, 9.8985, 8f),
				((TextView) report.findViewById(R.id.txtReportDefectsPosition)).getText().toString());
		((Spinner) report.findViewById(R.id.spinnerReportDefectsTopic)).setSelection(2);
		((EditText) report.findViewById(R.id.edTxtReportDefectsMessage)).setText("Umgestürzter Baum am Radweg");

		// the camera app stores its photo where the app asked, through the media store
		ShadowActivity.IntentForResult shot = add(report, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The file the app asked the media store to index while building the capture request.
		File taken = Media.scanned;
		photo(taken);
		// The result Intent is empty, so the activity has to use the path it chose itself; the
		// photo is written first so the file exists when it is read.
		shadowOf(report).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

		ShadowActivity.IntentForResult pick = add(report, 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(app.getExternalFilesDir(null), "Pictures/weg.jpg");
		photo(picked);
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		Media.picked = picked;
		// The gallery result carries only a content Uri, which the activity turns into a path
		// through Media.query.
		shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		// Child 0 is the add button that add taps, so 3 means two photos.
		assertEquals(3, ((LinearLayout) report.findViewById(R.id.photo_maker_holder)).getChildCount());

		shadowOf(report).clickMenuItem(R.id.action_send_report);
		// The mail request arrives wrapped under EXTRA_INTENT, as with a chooser.
		Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] { "maengelmelder@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Mängelmeldung", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Spinner position 2 shows as this topic label in the body.
		assertEquals(report.getString(R.string.reportDefects_email_body, "Hindernis auf dem Weg", 49.4796, 9.8985, 8f,
				"Umgestürzter Baum am Radweg"), mail.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// File Uris in the order the photos were added, camera shot first.
		assertEquals(Arrays.asList(Uri.fromFile(taken), Uri.fromFile(picked)), attached);
	}

	@Test
	public void aPhotoPickedTwiceShowsOnceAndAPhotoTakenWhileTheAppWasEndedIsAdded() throws Exception {
		cameraApp();
		Phone.startApp();
		ActivityController<ReportDefectsActivity> screen = Robolectric.buildActivity(ReportDefectsActivity.class).setup();
		ReportDefectsActivity report = screen.get();

		// the user picks the same photo from the gallery twice
		File picked = new File(app.getExternalFilesDir(null), "Pictures/weg.jpg");
		photo(picked);
		Media.picked = picked;
		// The same content Uri is returned twice, so both results resolve to the same path.
		for (int i = 0; i < 2; i++) {
			ShadowActivity.IntentForResult pick = add(report, 1);
			shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		}
		// The add button plus one photo: the second pick of the same file was not added.
		assertEquals(2, ((LinearLayout) report.findViewById(R.id.photo_maker_holder)).getChildCount());

		// the phone ends the app while the camera app is open; the user comes back with the photo
		ShadowActivity.IntentForResult shot = add(report, 0);
		File taken = Media.scanned;
		photo(taken);
		Bundle saved = new Bundle();
		// Takes the screen through to destroy after saving its state, as when the system ends the
		// app while the camera is open.
		screen.pause().saveInstanceState(saved).stop().destroy();
		ReportDefectsActivity again = Robolectric.buildActivity(ReportDefectsActivity.class).setup(saved).get();
		// The result goes to the new instance with the original request, so the pending camera
		// path must have survived in the saved state.
		shadowOf(again).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		assertEquals(3, ((LinearLayout) again.findViewById(R.id.photo_maker_holder)).getChildCount());
		PhotoMakerFragment photos = (PhotoMakerFragment) again.getSupportFragmentManager().findFragmentById(R.id.frag_photo_maker);
		// Absolute paths in the order they were added, gallery photo before camera shot.
		assertEquals(Arrays.asList(picked.getAbsolutePath(), taken.getAbsolutePath()), photos.getImagePaths());
	}
}
