package prinelix.livewallpaper18free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Pantalla de ajustes del fondo: guarda en las preferencias LiveWallpaper.SHARED_PREFS_NAME,
 * que el motor vuelve a leer en cada cambio.
 */
public class LiveWallpaperSettings extends PreferenceActivity {
	// Path de la foto elegida; el motor lo lee del fichero pathcf1
	public static String filePathSeleccionFoto1="";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
