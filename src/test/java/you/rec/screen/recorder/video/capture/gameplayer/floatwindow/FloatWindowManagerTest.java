/*
 * Exercises the floating camera preview window under Robolectric with two shadow cameras, a front
 * one with id 1 and a back one with id 0. Tests open the window through FloatWindowManager or
 * through the float ball's camera menu item, hand the TextureView a surface, then run both the
 * main looper and Camera2Controller's background looper so the camera opens and its capture
 * session starts. The controller's private fields backgroundThread, cameraDevice, captureSession
 * and textureView are read by reflection to tell which camera is open and whether a preview runs.
 * Both managers are singletons, so every test ends by hiding the window.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.HandlerThread;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.daltedex.screen.floatball.Position;
import com.daltedex.screen.floatball.floatwindow.FloatWindow;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionRequestActivity;
import you.rec.screen.recorder.video.capture.gameplayer.floatball.FloatBallManager;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.CameraItem;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    private final FloatWindowManager manager = FloatWindowManager.getInstance();
    /**
     * The same singleton the manager drives, inspected only through its private fields.
     */
    private final Camera2Controller camera = Camera2Controller.getInstance();

    @Before
    public void setUp() {
        // Camera and overlay permission let open() show the window; the overlay test revokes the
        // latter.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
    }

    @After
    public void tearDown() {
        // The managers are singletons that outlive a test; the window detaches on the next idle.
        ShadowLooper.idleMainLooper();
        manager.hide();
        ShadowLooper.idleMainLooper();
    }

    private void addCamera(String id, int facing) {
        // Each camera reports two PRIVATE output sizes, 640x480 and 480x480, plus a 270 sensor
        // orientation and a 1920x1080 active array.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(640, 480)).addOutputSize(ImageFormat.PRIVATE, new Size(480, 480)).build());
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        // Registering with the shadow CameraManager is what makes the id visible to the
        // controller.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private FloatWindow window() {
        // Returns null when no preview window is attached; a second attached FloatWindow fails the
        // assertion, which is how a duplicate open would show up.
        FloatWindow found = null;
        for (View v : windows())
            if (v instanceof FloatWindow) {
                assertNull("one window only", found);
                found = (FloatWindow) v;
            }
        return found;
    }

    private void open() {
        // As RecordService opens it for the notification's camera button.
        manager.showPreview(app);
        ShadowLooper.idleMainLooper();
    }

    /**
     * On a device the texture becomes available once the window is drawn; here the test hands it
     * in, then lets the camera open and its session start.
     */
    private TextureView surfaceReady() {
        TextureView textureView = window().findViewById(R.id.texture_view);
        // Texture name 0 is enough for the shadow; the listener call with 300x300 is what lets the
        // controller open the camera.
        SurfaceTexture texture = new SurfaceTexture(0);
        textureView.setSurfaceTexture(texture);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 300, 300);
        settle();
        return textureView;
    }

    private void settle() {
        ShadowLooper.idleMainLooper();
        // Camera callbacks run on the controller's background thread; when the field is null only
        // the main looper is idled.
        HandlerThread background = ReflectionHelpers.getField(camera, "backgroundThread");
        if (background != null)
            shadowOf(background.getLooper()).idle();
    }

    private String openCameraId() {
        CameraDevice device = ReflectionHelpers.getField(camera, "cameraDevice");
        // Null once the device is closed, which the close and screen-off tests use to see the
        // camera released.
        return device == null ? null : device.getId();
    }

    private boolean previewRunning() {
        return ReflectionHelpers.getField(camera, "captureSession") != null;
    }

    private void touch(FloatWindow window, int action, int x, int y) {
        // Down and event time are both 0, so no duration separates DOWN from UP.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A single MOVE goes straight to the target; with equal start and end points the gesture is a
     * tap.
     */
    private void gesture(FloatWindow window, int fromX, int fromY, int toX, int toY) {
        touch(window, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(window, MotionEvent.ACTION_MOVE, toX, toY);
        touch(window, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Menu items are recognised by the MenuItem stored as each child view's tag; only direct
     * children of window roots are searched, and the first match is clicked.
     */
    private void tapMenuItem(Class<?> type) {
        for (View root : windows())
            if (root instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    View item = ((ViewGroup) root).getChildAt(i);
                    if (type.isInstance(item.getTag())) {
                        item.performClick();
                        return;
                    }
                }
        fail("no menu item " + type.getSimpleName());
    }

    @Test
    public void menuCameraItemShowsPreviewAtSavedPositionAndASecondOpenDoesNothing() {
        // The saved Position(30, 40, 200) is expected to come back as window x 30, y 40 and width
        // 200.
        SharedPreferencesHelper.putPreference(app, "key:live_float_position", new Position(30, 40, 200));
        // Stopped first, so a ball another test built on its own context is not reused.
        FloatBallManager.getInstance().stop();
        FloatBallManager.getInstance().start();
        FloatBallManager.getInstance().getFloatBall().onFloatBallClick();
        ShadowLooper.idleMainLooper();
        tapMenuItem(CameraItem.class);
        ShadowLooper.idleMainLooper();
        FloatBallManager.getInstance().stop();

        FloatWindow window = window();
        assertNotNull(window);
        assertTrue(manager.isShowing());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(40, params.y);
        assertEquals(200, params.width);
        surfaceReady();
        assertEquals("1", openCameraId());
        assertTrue(previewRunning());

        // A second open keeps the same window and the front camera rather than creating another.
        open();
        assertEquals(window, window());
        assertEquals("1", openCameraId());
    }

    @Test
    public void switchesCameraAndTogglesEditModeOnTap() {
        open();
        surfaceReady();
        FloatWindow window = window();
        View switchButton = window.findViewById(R.id.iv_camera_exchange);
        assertEquals(View.GONE, switchButton.getVisibility());

        // A tap at (75, 75) enters edit mode, showing the switch and close buttons; another tap
        // leaves it.
        gesture(window, 75, 75, 75, 75);
        assertTrue(window.isEditMode());
        assertEquals(View.VISIBLE, switchButton.getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.iv_close).getVisibility());

        // Each click alternates between back (0) and front (1), and a capture session is running
        // again after the switch.
        switchButton.performClick();
        settle();
        assertEquals("0", openCameraId());
        assertTrue(previewRunning());
        switchButton.performClick();
        settle();
        assertEquals("1", openCameraId());

        gesture(window, 75, 75, 75, 75);
        assertFalse(window.isEditMode());
        assertEquals(View.GONE, switchButton.getVisibility());
    }

    @Test
    public void movesResizesWithinBoundsAndCloseSavesPositionAndReleasesCamera() {
        open();
        surfaceReady();
        FloatWindow window = window();
        // Largest window size, 240 dp in pixels: density 1.0 gives 240, density 2.0 gives 480.
        int max = Math.round(240 * app.getResources().getDisplayMetrics().density);
        int size = window.getCurrentPosition().getSize();
        // Dragging from (10, 10) to (60, 80) moves the window by (+50, +70); the asserts below
        // show it ends at (50, 70).
        gesture(window, 10, 10, 60, 80);
        // A tap at the moved window's centre enters edit mode, which the resize needs.
        gesture(window, 50 + size / 2, 70 + size / 2, 50 + size / 2, 70 + size / 2);
        assertTrue(window.isEditMode());
        // Dragging from 2 px inside the bottom-right corner 2000 px further out resizes it; the
        // size clamps at max while the top-left stays at (50, 70).
        gesture(window, 50 + size - 2, 70 + size - 2, 50 + size + 2000, 70 + size + 2000);
        Position position = window.getCurrentPosition();
        assertEquals(50, position.x);
        assertEquals(70, position.y);
        assertEquals(max, position.getSize());

        // Closing hides the window, closes the device, drops the TextureView reference and saves
        // the position that the reopen below restores.
        window.findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isShowing());
        assertNull(window());
        assertNull(openCameraId());
        assertNull(ReflectionHelpers.getField(camera, "textureView"));

        open();
        Position reopened = window().getCurrentPosition();
        assertEquals(50, reopened.x);
        assertEquals(70, reopened.y);
        assertEquals(max, reopened.getSize());
    }

    @Test
    public void opensTheFrontCameraWhateverItsId() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).removeCamera("1");
        shadowOf(cameras).removeCamera("0");
        addCamera("5", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("7", CameraCharacteristics.LENS_FACING_FRONT);
        open();
        surfaceReady();
        assertEquals("7", openCameraId());
    }

    @Test
    public void cameraThatFailsToOpenClosesWindowWithToast() {
        // Only the back camera 0 remains, yet the window closes with the open-error toast instead
        // of using it.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).removeCamera("1");
        open();
        surfaceReady();
        assertNull(window());
        assertFalse(manager.isShowing());
        assertEquals(app.getString(R.string.str_open_camera_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenOffStopsCameraAndScreenOnStartsIt() {
        // Screen off closes the device; screen on reopens the front camera with a running session.
        open();
        surfaceReady();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertNull(openCameraId());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        assertEquals("1", openCameraId());
        assertTrue(previewRunning());
    }

    @Test
    public void withoutOverlayPermissionOnlyAsksForIt() {
        // Without overlay permission open() only starts PermissionRequestActivity asking for
        // SYSTEM_ALERT_WINDOW, and the final null check shows no other activity was queued.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        assertNull(window());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Manifest.permission.SYSTEM_ALERT_WINDOW, request.getStringExtra("key:permission"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
