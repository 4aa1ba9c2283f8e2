/*
 * Tests the map download service alongside the main and map screens. The first test queues a
 * ten-by-ten block of tiles and starts the service with the tile count. It then follows the
 * download notification to the main screen, where confirming the cancel offer stops the service.
 * The second test checks that a connectivity broadcast still updates ConnectionManager after the
 * main screen is stopped while a download runs. The third points the tile service at an error path
 * and checks that failed tiles stay queued and the notice reports none of three loaded.
 */
package de.selnora.android.offlinemaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.selnora.android.Phone;
import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.MainActivityDrawer;
import de.selnora.android.activity.MapActivity;
import de.selnora.android.map.MapConfig;
import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.util.MapUtils;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** While a map downloads, its notification brings the main screen, which offers to cancel. */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadServiceTest extends WithReplacementServers {

	@Test
	public void theDownloadNotificationOffersToCancel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone.startApp();
		MapDownloadService.mRunning = false;
		// The main screen is set up first, so the notification's intent can later reach it as a
		// new intent through the controller.
		ActivityController<MainActivityDrawer> main = Robolectric.buildActivity(MainActivityDrawer.class).setup();

		// on the map the user queued a region: 100 tiles around Weikersheim
		Robolectric.buildActivity(MapActivity.class).setup();
		// Tiles are computed for the map's active style, read after the map screen has been set
		// up.
		MapStyle style = MapStyles.get(app).getActivateStyle();
		// The corner is the zoom-15 tile holding the given point; the loops add it and the tiles
		// up to nine steps further in x and in y, so (x, y) to (x+9, y+9), 100 tiles.
		OfflineTileInfo corner = MapUtils.getMapTileFromCoordinates(49.48, 9.90, 15, style);
		ArrayList<OfflineTileInfo> tiles = new ArrayList<OfflineTileInfo>();
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				tiles.add(new OfflineTileInfo(corner.x + x, corner.y + y, 15, style));
			}
		}
		// The tiles themselves go through the settings queue; the intent carries only their count,
		// under map_download_tiles_count.
		SettingUtils.setMapDownloadQueue(tiles, app);
		ServiceController<MapDownloadService> download = Robolectric.buildService(MapDownloadService.class,
				new Intent(app, MapDownloadService.class).putExtra("map_download_tiles_count", tiles.size())).create().startCommand(0, 1);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first active notification is taken as the download's, and its saved intent is
		// delivered to the running main screen through newIntent.
		main.newIntent(shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.mapDownload_dialog_cancelDownload), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, so the stop request is recorded
		// before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(MapDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		download.destroy();
	}

	@Test
	public void aDownloadStillHearsTheConnectionAfterTheUserLeavesTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone.startApp();
		// Phone.letGo is called on ConnectionManager before and after this test, around its use of
		// that shared instance.
		Phone.letGo(ConnectionManager.class);
		ActivityController<MainActivityDrawer> main = Robolectric.buildActivity(MainActivityDrawer.class).setup();
		// its download already under way, the service only listens
		MapDownloadService.mRunning = true;
		// This intent carries no tile count.
		ServiceController<MapDownloadService> download = Robolectric.buildService(MapDownloadService.class,
				new Intent(app, MapDownloadService.class)).create().startCommand(0, 1);
		// The main screen is paused and stopped before the broadcast, so the update arrives after
		// the user has left it.
		main.pause().stop();

		// the connection drops
		NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED);
		// The broadcast carries a disconnected Wi-Fi network and the no-connectivity flag, and
		// idling the main looper delivers it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, none)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		ShadowLooper.idleMainLooper();
		assertFalse(ConnectionManager.getInstance(app).isConnected());
		download.destroy();
		Phone.letGo(ConnectionManager.class);
	}

	@Test
	public void tilesThatFailToLoadStayQueuedAndTheNoticeCountsTheLoadedOnes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone.startApp();
		MapDownloadService.mRunning = false;
		Robolectric.buildActivity(MapActivity.class).setup();
		// the tile server answers with an error
		MapConfig.getCurrentConfig().setTileServiceUrl(server.getBaseUrl() + "/notiles");
		MapStyle style = MapStyles.get(app).getActivateStyle();
		// Three tiles in one row: the corner and the next two along x.
		OfflineTileInfo corner = MapUtils.getMapTileFromCoordinates(49.48, 9.90, 15, style);
		ArrayList<OfflineTileInfo> tiles = new ArrayList<OfflineTileInfo>();
		for (int x = 0; x < 3; x++) {
			tiles.add(new OfflineTileInfo(corner.x + x, corner.y, 15, style));
		}
		SettingUtils.setMapDownloadQueue(tiles, app);
		ServiceController<MapDownloadService> download = Robolectric.buildService(MapDownloadService.class,
				new Intent(app, MapDownloadService.class).putExtra("map_download_tiles_count", tiles.size())).create().startCommand(0, 1);
		// The test waits until the service has stopped itself.
		waitFor(() -> shadowOf(download.get()).isStoppedBySelf());
		// All three tiles failed, so all three remain in the queue.
		assertEquals(3, SettingUtils.getMapDownloadQueue(app).size());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice at id 12 is formatted with 0 loaded out of 3.
		assertEquals(app.getString(R.string.mapDownload_notif_cont_count, 0, 3), shadowOf(notifications).getNotification(12).extras.getString("android.text"));
		download.destroy();
	}
}
