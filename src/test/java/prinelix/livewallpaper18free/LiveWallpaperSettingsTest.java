/*
 * Opens the settings screen beside a running engine and checks that its stored values, its rows
 * and its list choices reach the engine. A click on a row changes what the next frame draws, and
 * each list value is read back from the engine field it sets.
 */
package prinelix.livewallpaper18free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prinelix.livewallpaper18free.WallpaperHost.*;

import android.preference.ListPreference;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LiveWallpaperSettingsTest {

	@Test
	public void theScreenShowsTheSettingsAndARunningEngineTakesUpAChange() {
		LiveWallpaper.TestPatternEngine engine = arranca();
		LiveWallpaperSettings pantalla = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		// Going through a TreeMap sorts the keys, so the expected text does not depend on the
		// map's own order.
		assertEquals("{livewallpaper_characters=true, livewallpaper_decoration=true, livewallpaper_fairies1=false,"
				+ " livewallpaper_fairies2=false, livewallpaper_lights_0=6, livewallpaper_music=true,"
				+ " livewallpaper_santa=true, livewallpaper_shape=3, livewallpaper_snow_cantidad=3,"
				+ " livewallpaper_snow_shape=3, livewallpaper_sock=true}", new TreeMap<>(ajustes().getAll()).toString());
		ListView lista = pantalla.getListView();
		assertEquals(11, lista.getAdapter().getCount());
		// Santa's sprite a1 is drawn before the change, so its absence later comes from the click.
		assertTrue(veces(dibujado(engine), "a1") > 0);
		// The row is found by comparing each adapter item with the preference itself, so the click
		// does not rest on the row's position in the list.
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (lista.getAdapter().getItem(i) == pantalla.findPreference("livewallpaper_santa"))
				lista.performItemClick(null, i, i);
		assertFalse(ajustes().getBoolean("livewallpaper_santa", true));
		frames(1);
		String d = dibujado(engine);
		// Neither Santa sprite is drawn once the next frame has run.
		assertEquals(0, veces(d, "a1") + veces(d, "a2"));
	}

	@Test
	public void eachListOffersTheValuesThatTheEngineReads() {
		LiveWallpaper.TestPatternEngine engine = arranca();
		LiveWallpaperSettings pantalla = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		// Each list's values map in order to consecutive indices from 0 in the engine field they
		// set.
		assertEquals(List.of(0, 1, 2, 3, 4, 5, 6), leidos(pantalla, "livewallpaper_lights_0", () -> ReflectionHelpers.getField(engine, "townLights")));
		assertEquals(List.of(0, 1, 2, 3), leidos(pantalla, "livewallpaper_snow_cantidad", () -> ReflectionHelpers.getField(engine, "snowCantidad")));
		assertEquals(List.of(0, 1, 2, 3), leidos(pantalla, "livewallpaper_snow_shape", () -> ReflectionHelpers.getField(engine, "snowShape")));
		assertEquals(List.of(0, 1, 2, 3), leidos(pantalla, "livewallpaper_shape", () -> engine.myFairies.graficoParticula));
	}

	/** What the engine holds after each of the list's values is chosen in turn. */
	private static List<Object> leidos(LiveWallpaperSettings pantalla, String clave, Supplier<Object> motor) {
		ListPreference lista = (ListPreference) pantalla.findPreference(clave);
		// Equal lengths mean each shown entry has a stored value to go with it.
		assertEquals(lista.getEntries().length, lista.getEntryValues().length);
		List<Object> leidos = new ArrayList<>();
		for (CharSequence valor : lista.getEntryValues()) {
			lista.setValue(valor.toString());
			// The engine is read right after setValue with no frame run, so the change has to
			// reach it during that call.
			leidos.add(motor.get());
		}
		return leidos;
	}
}
