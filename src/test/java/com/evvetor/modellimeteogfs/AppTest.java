/*
 * Robolectric tests that drive the app's two chart screens end to end against a local HTTP server.
 * Before any test runs, serveCharts writes one blank GIF per entry of CHARTS, starts ChartServer
 * on that folder and routes the JVM's HTTP traffic to it through the proxy properties. Because
 * each GIF's width encodes its index, shownChart can tell which chart the app fetched. The helpers
 * choose, click and update work menus, spinners and buttons, then drain the main looper before a
 * test asserts. One server is shared by all tests and stopped after the last one.
 */
package com.evvetor.modellimeteogfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import chartserver.ChartServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    /** The charts that the stand-in server has; the one at index i is 10 + i pixels wide. */
    static final String[] CHARTS = {
        "weather.unisys.com/gfs/init/gfs_500_init_eur.gif",
        "weather.unisys.com/gfs/24h/gfs_700_24h_easia.gif",
        "weather.unisys.com/gfs/9panel/gfs_850_9panel.gif",
        "images.intellicast.com/WxImages/Satellite/hieusat.gif",
        "images.intellicast.com/WxImages/Satellite/hiusa.gif",
    };

    /**
     * Set once by serveCharts and read by stopServer; every test in the class shares it.
     */
    static HttpServer server;

    @BeforeClass
    public static void serveCharts() throws Exception {
        Path folder = Files.createTempDirectory("charts");
        for (int i = 0; i < CHARTS.length; i++) {
            File chart = folder.resolve(CHARTS[i]).toFile();
            chart.getParentFile().mkdirs();
            // The width 10 + i lets shownChart recover the index: CHARTS[3], hieusat.gif, is 13
            // pixels wide, which gives 3. Every chart is 8 pixels high.
            ImageIO.write(new BufferedImage(10 + i, 8, BufferedImage.TYPE_INT_RGB), "gif", chart);
        }
        // Port 0 lets the system choose a free port, and the proxy port property below reads the
        // chosen port back from getAddress.
        server = ChartServer.start(folder, 0);
        // Java applies the http.* proxy properties only to plain HTTP URLs, so only http chart
        // addresses reach this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Which chart the ImageView shows, by its index in CHARTS, or -1 when it shows none. */
    static int shownChart(Activity activity, int imageView) {
        // The view must hold a BitmapDrawable, or the cast fails. The result is -1 only when that
        // drawable's bitmap is null.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(imageView)).getDrawable()).getBitmap();
        // A bitmap 14 pixels wide gives 4, which is hiusa.gif.
        return shown == null ? -1 : shown.getWidth() - 10;
    }

    /** Picks an item of the screen's own options menu and answers the intent that it starts. */
    static Intent choose(Activity activity, int item) {
        // The PopupMenu only supplies an empty Menu, so the activity can fill it through its own
        // onCreateOptionsMenu without an action bar.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
        // This returns the intent the activity asked to start, or null if it started none. The
        // target is not opened here; callers hand the intent to StartApp.start.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Idling runs the tasks posted to the main looper, including AsyncTask results, since
        // StartApp.start runs background work inline. Assertions therefore see the finished
        // download.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The arguments are spinner positions, so their meaning depends on the order of ssploc, sspgio
     * and sspalt.
     */
    static void update(MainActivity main, int region, int day, int level) {
        ((Spinner) main.findViewById(R.id.spinnerm1)).setSelection(region);
        ((Spinner) main.findViewById(R.id.spinnerm2)).setSelection(day);
        ((Spinner) main.findViewById(R.id.spinnerm3)).setSelection(level);
        click(main, R.id.buttonm1);
    }

    static List<Object> entries(Activity activity, int spinner) {
        Spinner view = activity.findViewById(spinner);
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            entries.add(view.getItemAtPosition(i));
        }
        return entries;
    }

    static File saved(String name) {
        // The relative name goes inside the folder the app saves into. An empty name gives the
        // folder itself.
        return new File(Environment.getExternalStorageDirectory(), "Modelli Meteo GFS/" + name);
    }

    /** The file holds a JPEG of what the view draws. */
    static void assertJpegOfView(File saved, View view) throws IOException {
        // outMimeType comes from the decoded stream, so the check reads the real format, whatever
        // the file name says. Matching the view's height, not the chart's 8 pixels, shows that the
        // view's drawing was saved.
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (FileInputStream in = new FileInputStream(saved)) {
            Bitmap jpeg = BitmapFactory.decodeStream(in, null, options);
            assertEquals("image/jpeg", options.outMimeType);
            assertEquals(view.getHeight(), jpeg.getHeight());
        }
    }

    @Test
    public void launcherOpensTheChartScreenWithItsSpinnersAndDefaultChart() throws Exception {
        MainActivity main = (MainActivity) StartApp.start(StartApp.launcherIntent());
        assertEquals(Arrays.asList(main.ssploc), entries(main, R.id.spinnerm1));
        assertEquals(Arrays.asList(main.sspgio), entries(main, R.id.spinnerm2));
        assertEquals(Arrays.asList(main.sspalt), entries(main, R.id.spinnerm3));
        // At launch, with no button pressed, the screen already shows CHARTS[0], the 500 init eur
        // chart.
        assertEquals(0, shownChart(main, R.id.imageViewm1));
    }

    @Test
    public void optionsMenuOpensEitherScreenFromBoth() throws Exception {
        Activity main = StartApp.start(StartApp.launcherIntent());
        Activity satellite = StartApp.start(choose(main, R.id.satellite));
        assertEquals(Satellite.class, satellite.getClass());
        // Only the first intent is started. The others only need to name the right class.
        assertEquals(Satellite.class.getName(), choose(satellite, R.id.satellite).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), choose(satellite, R.id.modellogfs).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), choose(main, R.id.modellogfs).getComponent().getClassName());
    }

    @Test
    public void updateButtonShowsTheChartOfTheChosenRegionDayAndLevel() throws Exception {
        MainActivity main = (MainActivity) StartApp.start(StartApp.launcherIntent());
        // Positions 3, 1, 1 must give CHARTS[1], the 24h 700 easia chart. Positions 1, 10, 2 must
        // give CHARTS[2], the 9panel 850 chart, whose file name carries no region.
        update(main, 3, 1, 1);
        assertEquals(1, shownChart(main, R.id.imageViewm1));
        assertEquals("gfs_easia_700_" + main.fdate + ".jpg", main.n_file);
        update(main, 1, 10, 2);
        assertEquals(2, shownChart(main, R.id.imageViewm1));
        assertEquals("gfs_850_" + main.fdate + ".jpg", main.n_file);
    }

    @Test
    public void saveButtonWritesTheShownChartAsJpeg() throws Exception {
        MainActivity main = (MainActivity) StartApp.start(StartApp.launcherIntent());
        click(main, R.id.buttonm2);
        File saved = saved("gfs_eur_500_" + main.fdate + ".jpg");
        assertFalse("FAT storage takes no colon in a name", main.n_file.contains(":"));
        assertEquals("Immagine salvata in " + saved, ShadowToast.getTextOfLatestToast());
        assertJpegOfView(saved, main.findViewById(R.id.imageViewm1));
    }

    @Test
    public void saveButtonTellsOfAnErrorWhereTheFolderCannotBeMade() throws Exception {
        MainActivity main = (MainActivity) StartApp.start(StartApp.launcherIntent());
        // A plain file at the folder's own path means the folder cannot be created, which drives
        // the save down its error branch.
        assertTrue(saved("").createNewFile());
        click(main, R.id.buttonm2);
        assertEquals("Errore nel salvataggio dell'immagine!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void satelliteScreenShowsUpdatesAndSavesItsChart() throws Exception {
        Satellite satellite = (Satellite) StartApp.start(choose(StartApp.start(StartApp.launcherIntent()), R.id.satellite));
        // The satellite screen opens on CHARTS[3]. Spinner position 1, "USA", then leads to
        // CHARTS[4].
        assertEquals(3, shownChart(satellite, R.id.imageViews1));
        Spinner regions = (Spinner) satellite.findViewById(R.id.spinners1);
        assertEquals(12, regions.getCount());
        regions.setSelection(1);
        assertEquals("USA", regions.getSelectedItem());
        click(satellite, R.id.buttons1);
        assertEquals(4, shownChart(satellite, R.id.imageViews1));
        click(satellite, R.id.buttons2);
        assertFalse("FAT storage takes no colon in a name", satellite.n_file.contains(":"));
        assertJpegOfView(saved("sat_usa_" + satellite.fdate + ".jpg"), satellite.findViewById(R.id.imageViews1));
    }

    @Test
    public void aChartTheServerLacksClearsTheImageAndTheScreenGoesOn() throws Exception {
        MainActivity main = (MainActivity) StartApp.start(StartApp.launcherIntent());
        // These positions ask for a chart the server does not hold, so it answers 404 and the
        // bitmap ends up null. The update that follows shows the activity keeps working.
        update(main, 4, 0, 0);
        assertEquals(-1, shownChart(main, R.id.imageViewm1));
        update(main, 3, 1, 1);
        assertEquals(1, shownChart(main, R.id.imageViewm1));
    }
}
