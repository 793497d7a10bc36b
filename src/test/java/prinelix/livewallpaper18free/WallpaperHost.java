package prinelix.livewallpaper18free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's wallpaper host, with Robolectric as the phone: it builds the
 * LiveWallpaper service, takes its engine and gives it a surface over a Bitmap the size of the
 * display, then makes it visible, as the wallpaper system does. The start runs it alone
 * (mvn test -Dtest=WallpaperHost); the tests use its arranca.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class WallpaperHost {

	/** The surface: every lock hands out a Canvas over the same Bitmap. */
	static class Superficie extends BaseSurfaceHolder {
		final Bitmap pantalla;
		Superficie(Bitmap pantalla) { this.pantalla = pantalla; }
		@Override public Canvas lockCanvas() {
			// Under LEGACY graphics the Bitmap keeps the draw history of this frame alone.
			if (Shadow.extract(pantalla) instanceof ShadowLegacyBitmap) shadowOf(pantalla).setDescription("");
			return new Canvas(pantalla);
		}
		@Override public Canvas lockHardwareCanvas() { return lockCanvas(); }
		@Override public void unlockCanvasAndPost(Canvas canvas) {}
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, pantalla.getWidth(), pantalla.getHeight()); }
		@Override public boolean onAllowLockCanvas() { return true; }
		@Override public void onUpdateSurface() {}
		@Override public void onRelayoutContainer() {}
		@Override public boolean isCreating() { return false; }
		@Override public void setKeepScreenOn(boolean screenOn) {}
	}

	/** Starts the wallpaper on a screen-sized Bitmap and returns its visible engine. */
	static LiveWallpaper.TestPatternEngine arranca() {
		LiveWallpaper servicio = Robolectric.buildService(LiveWallpaper.class).create().get();
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) servicio.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		Superficie holder = new Superficie(Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
		LiveWallpaper.TestPatternEngine engine = (LiveWallpaper.TestPatternEngine) servicio.onCreateEngine();
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mSurfaceHolder", holder);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static Bitmap pantalla(WallpaperService.Engine engine) {
		return ((Superficie) engine.getSurfaceHolder()).pantalla;
	}

	static SharedPreferences ajustes() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Lets n frames of the engine's own loop run. */
	static void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25L * n));
	}

	/** What the last frame drew (LEGACY graphics). */
	static String dibujado(WallpaperService.Engine engine) {
		return shadowOf(pantalla(engine)).getDescription();
	}

	/** How many times a drawable whose name starts so was drawn in that text. */
	static int veces(String dibujado, String drawable) {
		return dibujado.split("drawable/" + drawable, -1).length - 1;
	}

	static void toca(WallpaperService.Engine engine, int accion, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		LiveWallpaper.TestPatternEngine engine = arranca();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		System.out.println("Frames drawn: " + engine.contadorCiclos);
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			pantalla(engine).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wallpaper written to target/wallpaper.png");
	}
}
