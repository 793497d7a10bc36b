/*
 * Runs the whole wallpaper through WallpaperHost and checks its behaviour from outside. It covers
 * what each frame draws, counted by drawable name in the draw history, and how the frame loop
 * follows visibility and the surface. It also checks how taps and drags move characters, the
 * background and ornaments, when music starts and stops, and how the snow, light and photo
 * settings take effect. Frames are paced by idling the main looper 25 ms each, some tests set
 * engine fields directly, and the two NATIVE tests read real pixels instead of the history.
 */
package prinelix.livewallpaper18free;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prinelix.livewallpaper18free.WallpaperHost.*;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LiveWallpaperTest {

	@Test
	public void theStartDrawsTheScene() {
		LiveWallpaper.TestPatternEngine engine = arranca();
		String d = dibujado(engine);
		// The frame drawn during arranca already holds every part listed here.
		for (String parte : new String[] {"fondo", "ventana1izq", "ventana1der", "bolaverde", "bolaroja", "a1", "nieve4"})
			assertTrue(parte, veces(d, parte) > 0);
	}

	@Test
	public void framesFollowOnlyWhileVisibleWithASurface() {
		LiveWallpaper.TestPatternEngine engine = arranca();
		long antes = engine.contadorCiclos;
		frames(10);
		// Each frame's 25 ms of looper time gives exactly one cycle.
		assertEquals(antes + 10, engine.contadorCiclos);
		engine.onVisibilityChanged(false);
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		frames(10);
		// While hidden, ten frames add only one cycle in all, so the loop has stopped.
		assertEquals(antes + 11, engine.contadorCiclos);
		engine.onVisibilityChanged(true);
		frames(10);
		// Becoming visible again gives 11 cycles over ten frames.
		assertEquals(antes + 22, engine.contadorCiclos);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		frames(10);
		// With the surface gone, nothing more is drawn even though the engine is visible.
		assertEquals(antes + 22, engine.contadorCiclos);
	}

	@Test
	public void aSettingsChangeIsAppliedAtOnceAndStopsTheMusic() {
		// Robolectric's MediaPlayer shadow needs media info for a source before it can prepare and
		// play; here every source reports 60 s.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		LiveWallpaper.TestPatternEngine engine = arranca();
		tap(engine, 270, 480);
		MediaPlayer musica = ReflectionHelpers.getField(engine, "mPlayer");
		assertTrue(musica.isPlaying());
		engine.muneco1Activo = true;
		engine.xMuneco1 = -400;
		frames(1);
		String d = dibujado(engine);
		assertTrue(veces(d, "muneco1") > 0 && veces(d, "luz3") > 0);
		int copos = veces(d, "nieve");
		ajustes().edit().putString("livewallpaper_lights_0", "7").putBoolean("livewallpaper_characters", false)
				.putString("livewallpaper_snow_cantidad", "1").commit();
		// Committing the change stops the music at once, before any frame runs.
		assertFalse(musica.isPlaying());
		frames(3);
		d = dibujado(engine);
		assertEquals(0, veces(d, "muneco1") + veces(d, "luz3"));
		// Snow already falling is kept: three frames after the amount is lowered, the flake count
		// is unchanged.
		assertEquals(copos, veces(d, "nieve"));
	}

	@Test
	public void tappingACharacterSendsItOffAndTappingTheSockSendsItUp() {
		LiveWallpaper.TestPatternEngine engine = arranca();
		engine.muneco1Activo = true;
		engine.xMuneco1 = -400;
		engine.sockActivo = true;
		engine.ySock = -400;
		engine.dySock = 400;
		frames(15);
		// A tap away from the character leaves it on screen; by this point it has reached x 0.
		tap(engine, 500, 900);
		frames(1);
		assertTrue(engine.muneco1Activo);
		assertEquals(0, engine.xMuneco1);
		tap(engine, engine.px_e1, engine.py_e1);
		frames(30);
		// A tap on its point px_e1, py_e1 sends it off within 30 frames.
		assertFalse(engine.muneco1Activo);
		tap(engine, engine.px_e5, engine.py_e5);
		int ySock = engine.ySock;
		frames(5);
		// The sock climbs 200 px in five frames, 40 per frame.
		assertEquals(ySock - 200, engine.ySock);
		frames(20);
		assertFalse(engine.sockActivo);
	}

	@Test
	public void aDragPansTheBackgroundPushesSantaAndSwingsTheOrnaments() {
		LiveWallpaper.TestPatternEngine engine = arranca();
		for (int i = 0; i < 3; i++) {
			toca(engine, ACTION_DOWN, 0, 500);
			toca(engine, ACTION_MOVE, 540, 500);
		}
		// Three left-to-right drags across the full width leave the offset at its lower end, 0.
		assertEquals(0f, engine.MiXOffset, 0);
		toca(engine, ACTION_MOVE, 540, 1500);
		// Moves far below and far above the touch both stop at 300 in size, so Santa's push is
		// capped at ±300.
		assertEquals(300f, (float) ReflectionHelpers.getField(engine, "desplaSantaY"), 0);
		toca(engine, ACTION_MOVE, 540, 0);
		assertEquals(-300f, (float) ReflectionHelpers.getField(engine, "desplaSantaY"), 0);
		frames(60);
		int[] x = ReflectionHelpers.getField(engine, "luzX1Efecto");
		int[] y = ReflectionHelpers.getField(engine, "luzY1Efecto");
		assertTrue(x[0] > 0 && x[0] < 540);
		toca(engine, ACTION_MOVE, x[0], y[0]);
		float[] giro = ReflectionHelpers.getField(engine, "luzRota1aux");
		// Touching ornament 0 where it hangs after 60 frames swings it by 25, while ornament 13
		// stays still.
		assertEquals(25f, giro[0], 0);
		assertEquals(0f, giro[13], 0);
		for (int i = 0; i < 6; i++) {
			toca(engine, ACTION_DOWN, 540, 500);
			toca(engine, ACTION_MOVE, 0, 500);
		}
		// Six right-to-left drags bring the offset to its upper end, 1.
		assertEquals(1f, engine.MiXOffset, 0);
	}

	@Test
	public void aShortTapInTheCentrePlaysJingleThenStopsThenPlaysWe() {
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		LiveWallpaper.TestPatternEngine engine = arranca();
		tap(engine, 270, 480);
		MediaPlayer primera = ReflectionHelpers.getField(engine, "mPlayer");
		// The first centre tap plays jingle, the second stops it, and the third plays we in a new
		// player.
		assertEquals(sonido(R.raw.jingle), shadowOf(primera).getDataSource());
		assertTrue(primera.isPlaying());
		tap(engine, 270, 480);
		assertFalse(primera.isPlaying());
		tap(engine, 270, 480);
		MediaPlayer segunda = ReflectionHelpers.getField(engine, "mPlayer");
		assertEquals(sonido(R.raw.we), shadowOf(segunda).getDataSource());
		assertTrue(segunda.isPlaying());
	}

	@Test
	public void noMusicAfterADragAnOffCentreTapACharacterOrWithMusicOff() {
		LiveWallpaper.TestPatternEngine engine = arranca();
		toca(engine, ACTION_DOWN, 270, 480);
		toca(engine, ACTION_MOVE, 290, 480);
		toca(engine, ACTION_UP, 290, 480);
		tap(engine, 50, 480);
		engine.muneco1Activo = true;
		engine.xMuneco1 = -400;
		frames(12);
		tap(engine, engine.px_e1 + 150, engine.py_e1);
		assertTrue(engine.contadorMuneco1 > 120);
		ajustes().edit().putBoolean("livewallpaper_music", false).commit();
		tap(engine, 270, 480);
		// With music off, no player exists after the centre tap; this also shows that the drag,
		// the tap at x 50 and the tap beside the character made none.
		assertNull(ReflectionHelpers.getField(engine, "mPlayer"));
	}

	@Test
	public void snowIsBornAtTheTopAtTheSetRateFallsAndFreesItsSlot() {
		LiveWallpaper.TestPatternEngine engine = arranca();
		int copos = copos(engine, "1", 15);
		// After 15 frames, amount 2 gives five more live flakes than amount 1, and amount 4 gives
		// twenty more.
		assertEquals(copos, copos(engine, "2", 15) - 5);
		assertEquals(copos + 20, copos(engine, "4", 15));
		copos(engine, "2", 400);
		Object[] particulas = ReflectionHelpers.getField(engine.mySnow, "particula");
		Object nuevo = particulas[(int) ReflectionHelpers.getField(engine.mySnow, "lastParticulaCreada")];
		// The newest flake, in the last slot filled, sits near the top, so flakes are born there.
		assertTrue((float) ReflectionHelpers.getField(nuevo, "y") < 30);
		// Amount 1 makes no new flakes, and within 230 frames every earlier flake has freed its
		// slot.
		assertEquals(0, copos(engine, "1", 230));
		ajustes().edit().putString("livewallpaper_snow_shape", "4").commit();
		copos(engine, "4", 40);
		String d = dibujado(engine);
		// Shape 4 mixes three flake sprites in a single frame.
		assertTrue(veces(d, "nieve2") > 0 && veces(d, "nieve3") > 0 && veces(d, "nieve4") > 0);
	}

	@Test
	public void theTownLightsFollowTheirMode() {
		LiveWallpaper.TestPatternEngine engine = arranca();
		// Mode 5 lights everything at step 0 and nothing at 36. Mode 1 shows none at step 1, some
		// at 2, none at 36 and all again at 37. Mode 4 still shows some at 36, and mode 7 shows
		// none at 37.
		int todas = luces(engine, "5", 0);
		assertTrue(todas > 0);
		assertEquals(0, luces(engine, "5", 36));
		assertEquals(0, luces(engine, "1", 1));
		int algunas = luces(engine, "1", 2);
		assertTrue(algunas > 0 && algunas < todas);
		assertEquals(0, luces(engine, "1", 36));
		assertEquals(todas, luces(engine, "1", 37));
		assertTrue(luces(engine, "4", 36) > 0);
		assertEquals(0, luces(engine, "7", 37));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theTownLightsTakeTheColoursOfTheirMode() {
		ajustes().edit().putString("livewallpaper_snow_cantidad", "1").putBoolean("livewallpaper_santa", false)
				.putBoolean("livewallpaper_characters", false).putBoolean("livewallpaper_sock", false)
				.putBoolean("livewallpaper_decoration", false).commit();
		LiveWallpaper.TestPatternEngine engine = arranca();
		Set<Integer> blancas = colores(engine, "2");
		// Mode 2 yields pure white and mode 1 the pale yellow 0xFFFFFFB8, each without the other's
		// colour; mode 3 shows all five listed colours.
		assertTrue(blancas.contains(0xFFFFFFFF) && !blancas.contains(0xFFFFFFB8));
		Set<Integer> amarillas = colores(engine, "1");
		assertTrue(amarillas.contains(0xFFFFFFB8) && !amarillas.contains(0xFFFFFFFF));
		Set<Integer> multicolor = colores(engine, "3");
		for (int color : new int[] {0xFFFF5555, 0xFFFFFF55, 0xFF5555FF, 0xFFFFBB44, 0xFF55FF55})
			assertTrue(Integer.toHexString(color), multicolor.contains(color));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePhotoBackgroundLoadsPathcf1HalvedOrQuartered() throws Exception {
		File foto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "foto.jpeg");
		guarda(foto, 400, 300);
		// The file pathcf1 in the app's files holds the photo's path as plain bytes.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("pathcf1", 0)) {
			out.write(foto.getPath().getBytes());
		}
		ajustes().edit().putString("livewallpaper_background", "2").commit();
		LiveWallpaper.TestPatternEngine engine = arranca();
		assertEquals(foto.getPath(), LiveWallpaperSettings.filePathSeleccionFoto1);
		Bitmap[] sprites = ReflectionHelpers.getField(engine, "Sprites");
		// A 400 px wide photo is halved to 200.
		assertEquals(200, sprites[0].getWidth());
		guarda(foto, 2400, 2000);
		ajustes().edit().putString("livewallpaper_speed", "3").commit();
		// Changing another setting reloads the photo: at 2400 px it is quartered to 600, and the
		// same array now holds the new bitmap.
		assertEquals(600, sprites[0].getWidth());
		// filePathSeleccionFoto1 is static and outlives this test, so it is emptied for the tests
		// that follow.
		LiveWallpaperSettings.filePathSeleccionFoto1 = "";
	}

	private static void tap(LiveWallpaper.TestPatternEngine engine, float x, float y) {
		toca(engine, ACTION_DOWN, x, y);
		toca(engine, ACTION_UP, x, y);
	}

	private static DataSource sonido(int raw) {
		return DataSource.toDataSource("android.resource://prinelix.livewallpaper18free/" + raw);
	}

	/** Live flakes after n frames with that amount of snow. */
	private static int copos(LiveWallpaper.TestPatternEngine engine, String cantidad, int n) {
		ajustes().edit().putString("livewallpaper_snow_cantidad", cantidad).commit();
		frames(n);
		return veces(dibujado(engine), "nieve");
	}

	/** Light sprites drawn in the one frame at that step of the lights' cycle. */
	private static int luces(LiveWallpaper.TestPatternEngine engine, String modo, int paso) {
		ajustes().edit().putString("livewallpaper_lights_0", modo).commit();
		// One frame adds one cycle, so starting at 2·paso−1 puts the counter at 2·paso; for
		// example, paso 36 gives 72.
		engine.contadorCiclos = 2L * paso - 1;
		frames(1);
		return veces(dibujado(engine), "luz3");
	}

	private static Set<Integer> colores(LiveWallpaper.TestPatternEngine engine, String modo) {
		ajustes().edit().putString("livewallpaper_lights_0", modo).commit();
		// As in luces, the single frame moves the counter from 73 to 74.
		engine.contadorCiclos = 73;
		frames(1);
		Bitmap pantalla = pantalla(engine);
		int[] pixels = new int[pantalla.getWidth() * pantalla.getHeight()];
		pantalla.getPixels(pixels, 0, pantalla.getWidth(), 0, 0, pantalla.getWidth(), pantalla.getHeight());
		Set<Integer> colores = new HashSet<>();
		// The set keeps each distinct ARGB value only once, so the checks ask only whether a
		// colour appears.
		for (int pixel : pixels) colores.add(pixel);
		return colores;
	}

	private static void guarda(File foto, int ancho, int alto) throws Exception {
		try (FileOutputStream out = new FileOutputStream(foto)) {
			// PNG ignores the quality argument, so the file keeps the bitmap's exact pixels and
			// size.
			Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
