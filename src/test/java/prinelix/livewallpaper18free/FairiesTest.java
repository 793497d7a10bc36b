/*
 * Drives the Fairies sparkles both through the started wallpaper and directly. Sprite draws are
 * counted in each frame's draw history, and the particle pool is read by reflection. The tests
 * check that a touch places sparkles where it lands, that they expire after their life, that a
 * full pool takes no more, and that the shape setting picks the sprite.
 */
package prinelix.livewallpaper18free;

import static android.view.MotionEvent.ACTION_DOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prinelix.livewallpaper18free.WallpaperHost.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class FairiesTest {

	@Test
	public void aTouchMakesSparklesThereThatAreDrawnAndExpire() {
		ajustes().edit().putBoolean("livewallpaper_fairies2", true).commit();
		LiveWallpaper.TestPatternEngine engine = arranca();
		toca(engine, ACTION_DOWN, 100, 200);
		frames(1);
		// With no shape set, graficoParticula 2 picks Sprites[2], which the constructor loaded
		// from hada3.
		assertEquals(2, veces(dibujado(engine), "hada3"));
		for (Object chispa : (Object[]) ReflectionHelpers.getField(engine.myFairies, "particula")) {
			if (ReflectionHelpers.getField(chispa, "creada")) {
				// The bounds follow one move from the touch: vx comes from [-2,2) and vy from
				// [-3,1), so x stays within 2 of 100 and y lands in [197,201), written here as 199
				// ± 2.
				assertEquals(100f, ReflectionHelpers.getField(chispa, "x"), 2f);
				assertEquals(199f, ReflectionHelpers.getField(chispa, "y"), 2f);
			}
		}
		frames(Fairies.VIDA_PARTICULA);
		// Each sparkle starts with vida 40 and loses one per move, so by now every slot is freed;
		// the prefix hada counts all four shapes.
		assertEquals(0, veces(dibujado(engine), "hada"));
	}

	@Test
	public void becomingVisibleSeedsSparklesWithFairies1() {
		ajustes().edit().putBoolean("livewallpaper_fairies1", true).commit();
		LiveWallpaper.TestPatternEngine engine = arranca();
		frames(1);
		assertEquals(25, veces(dibujado(engine), "hada"));
	}

	@Test
	public void aFullPoolCreatesNothingNew() {
		Fairies hadas = new Fairies(RuntimeEnvironment.getApplication().getResources());
		hadas.setCoordenadas(540, 1066, 540, 1066);
		// These calls fill every slot, so the next call walks all 100 slots, finds none free and
		// places nothing; every x therefore stays 100.
		for (int i = 0; i < Fairies.MAXIMO_PARTICULAS; i++) hadas.creaParticula(100, 100);
		hadas.creaParticula(400, 400);
		Bitmap pantalla = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
		hadas.pintaParticulas(new Canvas(pantalla), 0, 0);
		assertEquals(Fairies.MAXIMO_PARTICULAS, veces(shadowOf(pantalla).getDescription(), "hada"));
		for (Object chispa : (Object[]) ReflectionHelpers.getField(hadas, "particula"))
			assertEquals(100f, ReflectionHelpers.getField(chispa, "x"), 0f);
	}

	@Test
	public void theShapeSettingChoosesTheSprite() {
		ajustes().edit().putBoolean("livewallpaper_fairies2", true).putString("livewallpaper_shape", "1").commit();
		LiveWallpaper.TestPatternEngine engine = arranca();
		toca(engine, ACTION_DOWN, 100, 200);
		frames(1);
		assertEquals(2, veces(dibujado(engine), "hada1"));
		// pintaParticulas reads graficoParticula at each draw, so sparkles already alive switch to
		// hada4 on the next frame.
		ajustes().edit().putString("livewallpaper_shape", "4").commit();
		frames(1);
		String d = dibujado(engine);
		assertTrue(veces(d, "hada4") == 2 && veces(d, "hada1") == 0);
	}
}
