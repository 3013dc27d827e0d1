/*
 * Tests the page scanner against a synthetic frame: a page in four light colours, warped onto
 * known corners in a dark 300x400 frame. It checks that findQuad finds those corners in a BGR
 * frame and in a landscape I420 frame, and that a plain dark frame gives a zero quad. It checks
 * that scan straightens the page with its quadrant colours kept. It also checks that the crop
 * screen saves the straightened page as a PNG and opens the grid. OpenCV and the native
 * jot_scanner library are loaded before each test.
 */
package com.dallero.jot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallero.jot.activities.CropActivity;
import com.dallero.jot.activities.PagesGridActivity;
import com.dallero.jot.managers.JotScanner;
import com.dallero.jot.models.Quad;
import com.dallero.jot.utils.ImageUtils;
import com.dallero.jot.utils.ScanHolder;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    // The page's corners in the 300x400 portrait frame: tl, tr, br, bl. Straightened it is
    // 240 (bottom side) by 321 (left/right sides) pixels.
    private static final float[] QUAD = {50, 40, 250, 40, 270, 360, 30, 360};
    // Light quadrants of the page, RGB: top left, top right, bottom left, bottom right.
    private static final int[] COLORS = {0xff8080, 0x80ff80, 0x8080ff, 0xffffff};

    @Before
    public void loadLibraries() {
        assertTrue(OpenCVLoader.initDebug());
        System.loadLibrary("jot_scanner");
    }

    /** A dark BGR portrait frame with the page warped onto QUAD. */
    private static Mat frame() {
        // The page is 320 rows by 240 columns. i / 2 picks the row half and i % 2 the column half:
        // i = 3 fills rows 160 to 320 and columns 120 to 240 with white.
        Mat page = new Mat(320, 240, CvType.CV_8UC3);
        for (int i = 0; i < 4; i++) {
            int c = COLORS[i];
            page.submat(i / 2 * 160, i / 2 * 160 + 160, i % 2 * 120, i % 2 * 120 + 120)
                    .setTo(new Scalar(c & 0xff, c >> 8 & 0xff, c >> 16));
        }
        Mat quad = new MatOfPoint2f(new Point(QUAD[0], QUAD[1]), new Point(QUAD[2], QUAD[3]),
                new Point(QUAD[4], QUAD[5]), new Point(QUAD[6], QUAD[7]));
        Mat corners = new MatOfPoint2f(new Point(0, 0), new Point(240, 0), new Point(240, 320),
                new Point(0, 320));
        Mat frame = new Mat();
        // The transform maps the page's own corners onto QUAD in a frame 300 wide and 400 tall.
        // Pixels outside the quad get warpPerspective's default black border.
        Imgproc.warpPerspective(page, frame, Imgproc.getPerspectiveTransform(corners, quad),
                new Size(300, 400));
        return frame;
    }

    /** The frame as the camera gives it: turned to landscape, as planar YUV (I420). */
    private static Mat yuvFrame() {
        Mat landscape = new Mat();
        // Transposing and then flipping about the x axis turns the portrait frame a quarter turn
        // into a 400x300 landscape frame.
        Core.flip(frame().t(), landscape, 0);
        Mat yuv = new Mat();
        // I420 packs the frame into one channel, 1.5 times as tall: 450 rows by 400 columns.
        Imgproc.cvtColor(landscape, yuv, Imgproc.COLOR_BGR2YUV_I420);
        return yuv;
    }

    private static Quad quad() {
        return new Quad(new PointF(QUAD[0], QUAD[1]), new PointF(QUAD[2], QUAD[3]),
                new PointF(QUAD[4], QUAD[5]), new PointF(QUAD[6], QUAD[7]));
    }

    private static void assertQuad(Quad quad) {
        PointF[] corners = {quad.getTl(), quad.getTr(), quad.getBr(), quad.getBl()};
        for (int i = 0; i < 4; i++) {
            // Corners are compared in tl, tr, br, bl order within 4 px. For the YUV frame this
            // means findQuad must return portrait coordinates.
            assertEquals(QUAD[2 * i], corners[i].x, 4);
            assertEquals(QUAD[2 * i + 1], corners[i].y, 4);
        }
    }

    private static void assertPage(Bitmap page) {
        assertEquals(240, page.getWidth());
        assertEquals(321, page.getHeight());
        for (int i = 0; i < 4; i++) {
            // Samples each quadrant's centre: (60, 80), (180, 80), (60, 240), (180, 240). With 321
            // rows these still fall well inside each quadrant.
            int pixel = page.getPixel(60 + i % 2 * 120, 80 + i / 2 * 160);
            for (int shift = 0; shift <= 16; shift += 8)
                assertEquals(COLORS[i] >> shift & 0xff, pixel >> shift & 0xff, 12);
        }
    }

    @Test
    public void findsThePageInYuvAndBgrFrames() {
        assertQuad(JotScanner.findQuad(yuvFrame()));
        assertQuad(JotScanner.findQuad(frame()));
        // A uniform dark 300x400 frame has no page to find.
        assertTrue(JotScanner.findQuad(new Mat(400, 300, CvType.CV_8UC3, new Scalar(40, 40, 40))).isZero());
    }

    @Test
    public void scanStraightensThePage() {
        assertPage(ImageUtils.matToBitmap(JotScanner.scan(frame(), quad())));
    }

    @Test
    public void cropScreenSavesTheStraightenedPageAndOpensTheGrid() throws Exception {
        // The crop screen gets its frame and corners from the shared ScanHolder, which is filled
        // before the activity is built.
        ScanHolder.getHolder().setStartingMat(yuvFrame());
        ScanHolder.getHolder().setQuad(quad());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();

        // Laid out: the handles are placed through the image matrix, a handle's width apart
        // from the image's corners at least.
        View tl = activity.findViewById(R.id.topLeftControlPoint);
        View br = activity.findViewById(R.id.bottomRightControlPoint);
        assertTrue(tl.getWidth() > 0 && tl.getX() > 0 && br.getX() > tl.getX());

        // Runs AsyncTask work inline, so the save is done before the folder is listed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();

        File[] files = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Boogie Board Jot").listFiles();
        // Exactly one new file is expected in the pictures subfolder.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        assertPage(BitmapFactory.decodeFile(files[0].getPath()));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagesGridActivity.class.getName(), next.getComponent().getClassName());
        // The grid is opened with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // The grid then lists the new page first.
        TestHost.writePage("older.png", 40, 60, Color.RED, 1000);
        TestHost.setUp();
        RecyclerView grid = Robolectric.buildActivity(PagesGridActivity.class, next).setup().get()
                .findViewById(R.id.recyclerView);
        TestHost.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // The scanned page is newer than older.png (1000), so it comes first. Its description
        // lacks the .png extension.
        assertEquals(files[0].getName(), grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.imageView).getContentDescription() + ".png");
    }
}
