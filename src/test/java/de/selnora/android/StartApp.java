/*
 * Drives the app from the launcher screen to the main screen against the replacement servers, then
 * prints what the main screen shows and saves a picture of it. The intro screen is advanced by the
 * looper's clock until it starts the next screen, whose intent builds the main screen. waitFor
 * then holds until every loading has finished, and fails the test after 20 s. Output goes to
 * standard out and to target/start-screen.png.
 */
package de.selnora.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.selnora.android.activity.IntroActivity;
import de.selnora.android.activity.MainActivityDrawer;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.MapConfig;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (see README): with the replacement servers up, the launcher starts as on the phone and
 * the main screen is shown once the configuration is loaded from them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends WithReplacementServers {

	@Test
	public void start() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Moves the main looper's clock 2.5 s on, so whatever the intro screen posted with a delay
		// up to then runs before its started intent is read.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(intro).getNextStartedActivity();
		MainActivityDrawer main = Robolectric.buildActivity(MainActivityDrawer.class, next).setup().get();
		waitFor(() -> EventLoadingStatus.getInstance().isAllLoaded());

		System.out.println("Configuration loaded from " + server.getBaseUrl() + ": " + MapConfig.isInit());
		System.out.println("Title: " + main.getSupportActionBar().getTitle());
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_frag).getView();
		ListAdapter entries = list.getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			// Each row is built by the adapter without a convert view, so the label is read from a
			// fresh view.
			TextView label = (TextView) entries.getView(i, null, list).findViewById(R.id.TextView_item);
			System.out.println("Entry: " + label.getText());
		}
		// The menu is built by hand and passed through create and prepare in that order, as the
		// action bar does, so the visibility printed below is the one prepare left.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println("Menu: " + item.getTitle() + (item.isVisible() ? "" : " (hidden)"));
		}

		View screen = main.getWindow().getDecorView();
		// With the qualifiers above a full screen is 360 by 640 dp at xhdpi, 2 px per dp, so 720
		// by 1280 px.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start-screen.png");
	}
}
