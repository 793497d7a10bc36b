/*
 * Runs a live wallpaper whose engine repaints a layered animated scene about every 20 to 25 ms
 * through a Handler loop: a panning background picture, blinking window sprites, timed light
 * sprites, swinging ornament sprites, a drifting two-frame sprite, four sliding characters, a
 * steering sprite and two particle systems. drawFrame reads the display size through
 * initFrameParams, locks the surface canvas and calls pintarWallpaper, which calls pintarFondo1.
 * As pintarFondo1 draws, it sets scaleGlobal, the pan shift and each sprite's screen position.
 * onTouchEvent hit-tests against those stored positions and feeds drag distances back into
 * panning, the drifting sprite and the music toggle, so a touch acts on where things were last
 * drawn. Settings come from the "livewallpapersettings" SharedPreferences through
 * onSharedPreferenceChanged, and all bitmaps live in one slot-indexed array that is filled when
 * the engine is built.
 */
package prinelix.livewallpaper18free;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * The service itself keeps no state; each engine it hands out owns its own bitmaps, players and
 * preference listener.
 */
public class LiveWallpaper extends WallpaperService {
	/**
	 * Name of the private preferences file that the engine constructor opens and listens to for
	 * changes.
	 */
	public static final String SHARED_PREFS_NAME="livewallpapersettings";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each call builds a fresh engine, so every instance decodes all sprites again and registers
	 * its own listener.
	 */
	@Override
	public Engine onCreateEngine() {
		return new TestPatternEngine();
	}

	/**
	 * Holds all scene state and does all drawing. The Handler created below is bound to the looper
	 * of the thread that builds the engine, so the repaint loop runs on that thread.
	 */
	class TestPatternEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private final Handler mHandler = new Handler();
		/**
		 * The animation loop: drawFrame posts this runnable again while mVisible is true, and each
		 * run calls drawFrame once more.
		 */
		private final Runnable mDrawPattern = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Gates the rescheduling in drawFrame and the particle spawning on taps; once false, the
		 * loop stops after the current frame.
		 */
		private boolean mVisible;

		/**
		 * The canvas locked for the frame in progress. drawSprite and draw3DSpriteTr draw on it,
		 * so they may only be called from within pintarWallpaper, between the lock and the unlock.
		 */
		public Canvas engineCanvas;
		
		
		/********************************************************************/
		/*Bitmaps cargados en el motor*/
		public final static int Grafico_foto = 0;
		/**
		 * Slot index of the background art. Its width and height set the scale and the pan range
		 * of the whole scene.
		 */
		public final static int Grafico_fondo = 2;

		
		/**
		 * Set in initFrameParams to true when the display rotation is 90 or 270 degrees.
		 */
		private boolean mHorizontal=false;
	
		/**
		 * Base slots occupy consecutive indices: 6 to 10 are the character and steering sprites,
		 * 13 to 15 are lights, 16 to 19 are ornaments, 20 to 23 are windows and 24 to 25 are the
		 * two frames of the drifting sprite. Code adds offsets to these bases, so the order of the
		 * slots matters.
		 */
		public final static int Grafico_snowman = 6;
		public final static int Grafico_luz = 13;
		public final static int Grafico_bolas = 16;
		public final static int Grafico_ventanas = 20;
		public final static int Grafico_santa = 24;
		
		/**
		 * Maps a music number to a raw resource id. Slots 1 and 2 are filled in the constructor,
		 * and playMusic indexes this array directly.
		 */
		private int [] Music = new int[5];  //Punteros a sonidos 
		private MediaPlayer mPlayer;  //Reproductor de la musica
		/**
		 * True from playMusic until stopMusic. It guards every stop and release of mPlayer, so the
		 * player is never released twice.
		 */
		private boolean musicplaying = false;  //Inidica si hay musica en reproduccion
        /**
         * Alternates between 0 and 1, and playMusic receives nMusic+1. Starting at 1, the first
         * toggle computes (1+1)%2 = 0 and plays slot 1; the next plays slot 2.
         */
        private int nMusic=1;
        private Boolean haveMusic=true;
        GradientDrawable mGradient;
        

		/**
		 * nowTiempo is stamped at the start of each painted frame and drives the time-based drift
		 * in pintaSanta1.
		 */
		long nowTiempo = 0;  //tiempo actual en ms segun reloj de pared 
		long lastTiempo = 0; //tiempo anterior en ms segun reloj de pared 
		/**
		 * Incremented once per painted frame. It is the phase source for most animations: windows
		 * swap every 6 frames, lights step every 2, characters may spawn every 80 and snow follows
		 * a 3-frame cadence.
		 */
		public long contadorCiclos=0;    //cuenta los ciclos completos realizados del bucle principal
		/**
		 * Rebuilt every frame as hours*1000 + minutes*17 + seconds/3. For example, 14:30:45 gives
		 * 14000 + 510 + 15 = 14525.
		 */
		int horaDelDia1000=0;
		
		/**
		 * These four sizes are overwritten by initFrameParams on every frame. AltoDevice holds the
		 * display height enlarged by 100/90, not the raw height.
		 */
		public int AnchoDevice=100; //ancho en pixels del viewport
		public int AltoDevice=100; //altura en pixels del viewport
		public int MaxDevice=100;//maximo(AltoDevice, AnchoDevice)
		public int MinDevice=100; //minimo(AltoDevice, AnchoDevice)
		
		
		
		/**
		 * Size of the Sprites array; any slot index of 50 or more throws.
		 */
		private final static int MaxSprites=50;   //Maximo numero de bitmaps en el motor
		private String miTexto1="";
		/**
		 * 0 selects the star resource, 1 the sample photo resource and 2 the user's photo file
		 * read by cargaFoto1.
		 */
		private int tipoBackgroundInt=1;
		private int numeroStars=1;
		private int speedInt=1;
		private int activarMusica=0;
		private Boolean fairies1=true;
		private Boolean fairies2=true;
		private Boolean sounds=true;
		/**
		 * Values 0 to 2 pick a snow particle shape. Value 3 picks a random shape from 0 to 2 for
		 * each generation batch.
		 */
		private int snowShape=2;   //2 por defecto; 
		/**
		 * Snow is generated on frames where contadorCiclos%3 is below this value: 0 gives none, 1
		 * gives one frame in three, and 3 gives every frame.
		 */
		private int snowCantidad=1; //defecto
		
		/**
		 * The previous touch point. MOVE events measure their deltas from it and then update it.
		 */
		private float lastX=0;
		private float lastY=0;
		
		
		
		
		/**
		 * Target density passed to BitmapFactory. Resource decodes are scaled by this value over
		 * the resource's own density, so art from a 160 dpi resource folder comes out 1.5 times
		 * larger.
		 */
		private int EngineInDensity = 240;       //Para escalar subido los bitmaps usados
		/**
		 * Slot table of every bitmap. removeSprite recycles a bitmap but leaves the reference in
		 * place, so a slot must be reloaded before it is drawn again.
		 */
		private Bitmap  [] Sprites= new Bitmap[MaxSprites];    //Listado de bitmaps usados
		
		/********* Movimiento desplazamiento de la imagen de fondo **************************/
		public volatile boolean usaOldOffset=false;
		/**
		 * Pan target from 0 (left) to 1 (right), where 0.5 is centred. Horizontal drags set it
		 * unless usaOldOffset is true, in which case launcher offsets set it.
		 */
		public volatile float MiXOffset=0.5f; //value for scrolling the background     0-1
		/**
		 * The smoothed pan value that is actually drawn; each frame it moves 10% of the way toward
		 * MiXOffset.
		 */
		public volatile float MiXOffsetAux=0.5f; //value for scrolling the background  0-1
		/**
		 * Passed to myFairies.pintaParticulas as a horizontal shift.
		 */
		int xxGlobal=0; //Usado para scrolls varios
		/**
		 * Ratio of the scaled screen height to the background bitmap height, set each frame in
		 * pintarFondo1. Art coordinates, sprite scales and touch hit radii are all multiplied by
		 * it.
		 */
		double scaleGlobal=1;  //usado para el fondo
		/**
		 * A copy of the background's horizontal pan shift in pixels for the current frame.
		 */
		int xxFondoGlobal=0;//desplazamiento del fondo
		
		/**
		 * sock is the setting that enables this sprite, and sockActivo is true while it is in
		 * flight. x/ySock is its position in art units around the screen centre, vx/vySock its
		 * velocity, dx/dySock its current target, contadorSock the number of targets reached and
		 * giroSock its spin in degrees.
		 */
		boolean sock = true;
		boolean sockActivo = false;
		int xSock=0;
		int ySock=0;
		int vxSock = 0;
		int vySock = 0;
		int dxSock = 0;
		int dySock = 0;
		int contadorSock = 0;
		float giroSock=0;

		
		/**
		 * For each character, the setting flag comes from preferences and the Activo flag is true
		 * while it is on screen. The counter holds frames since spawn; once it passes 120 the
		 * character leaves, which is why a tap sets it to 300.
		 */
		boolean muneco1 = true;
		boolean muneco1Activo = false;
		int xMuneco1=0;
		int yMuneco1=0;
		int contadorMuneco1=0;

		boolean muneco2 = true;
		boolean muneco2Activo = false;
		int xMuneco2=0;
		int yMuneco2=0;
		int contadorMuneco2=0;

		boolean muneco3 = true;
		boolean muneco3Activo = false;
		int xMuneco3=0;
		int yMuneco3=0;
		int contadorMuneco3=0;

		boolean muneco4 = true;
		boolean muneco4Activo = false;
		int xMuneco4=0;
		int yMuneco4=0;
		int contadorMuneco4=0;

		/**
		 * Screen positions where the four characters (e1 to e4) and the steering sprite (e5) were
		 * last drawn. onTouchEvent hit-tests against them.
		 */
		float px_e1=0;
		float py_e1=0;
		float px_e2=0;
		float py_e2=0;
		float px_e3=0;
		float py_e3=0;
		float px_e4=0;
		float py_e4=0;
		float px_e5=0;
		float py_e5=0;
		
		/**
		 * State of the drifting two-frame sprite: horizontal travel, a vertical nudge from drags,
		 * direction (-1 moves left, 1 moves right), accumulated drag amount used for tilt,
		 * altitude in pixels, and vertical speed.
		 */
		private boolean haveSanta=true;
		private float desplaSantaX=0;
		private float desplaSantaY=0;
		private float santaDireccion=-1;
		private int frecuenciaLanzaRegalo=0;
		private int alturaSanta=200;
		private int velocidadYsanta=0;

		/**
		 * Adjusted by taps in the outer quarters of the screen.
		 */
		int xTest=0;
		int yTest=0;
		
		private boolean treeDecoration =true; 

		
		/**
		 * Path of the last cargaFoto1 attempt. pintarFondo1 reloads the photo whenever the shared
		 * path no longer matches it.
		 */
		String ultimoPathCargado=""; 
		
		
		
		/**
		 * Ornament positions in background art coordinates, drawn relative to x = 600 at the
		 * screen centre. luzX1, luzY1, luzG1, luzRota1, luzRota1aux and both Efecto arrays must
		 * all stay 14 entries long.
		 */
		private int [] luzX1 = new int [] {165,213,141,188,269,125,230,
										   975,920,1030,977,1067,880,1028}; 
		private int [] luzY1 = new int [] {408,472,497,546,564,620,627,
										   395,470,494,550,609,630,682};
		/**
		 * Adds 0 to 3 to Grafico_bolas to pick one of the four ornament sprites.
		 */
		private int [] luzG1 = new int [] {2,0,0,2,0,0,2,1,3,3,1,3,3,1}; 

		/**
		 * Base swing amplitude of each ornament in degrees. A drag over an ornament raises its
		 * luzRota1aux entry to 25, and that boost decays back to the base value.
		 */
		private float [] luzRota1 = new float [] {5f,3f,2f,5f,4f,3f,4f,2f,5f,3f,4f,5f,4f,2f};
		private float [] luzRota1aux = new float [] {0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};
		
        /**
         * Screen positions of the ornaments, written while they are drawn and read by the drag hit
         * test.
         */
        private int [] luzX1Efecto = new int [14];
        private int [] luzY1Efecto = new int [14];
        /**
         * Values 0 to 5 select a lighting style, and 6 draws no lights. It is derived from the
         * tipoCiudad string "1" to "6"; any other string gives 6.
         */
        private int townLights=5;
        private String tipoCiudad="6";

        
		/**
		 * Five ARGB tint multipliers, cycled by light index i%5 in the multicolour styles.
		 */
		private int [] luzMulticolor = new int [] {0xFFFF2222,0xFFFFFF22,0xFF2222FF,0xFFFF8811,0xFF22FF22};
		/**
		 * Values are read in groups of four at index i*4 to i*4+3, so every added light must add
		 * exactly four numbers. The third is divided by 100 to give a scale, and the fourth is
		 * compared with the 0 to 43 blink cycle in pintarFondo1.
		 */
		private int [] luzData = new int []{146,496,70,1,154,503,68,2,161,510,66,3,168,517,64,4,177,524,62,5,186,529,60,6,201,531,58,7,212,526,56,8,225,527,54,9,234,529,52,10,242,530,52,11,251,529,51,12,260,529,51,13,268,527,50,14,275,525,50,15,283,521,49,16,290,517,48,17,297,512,47,18,302,505,46,19,305,499,45,20,315,508,45,21,324,512,44,22,333,516,44,23,342,520,43,24,351,524,43,25,359,527,43,26,
						240,553,55,1,239,549,55,2,256,543,54,3,262,537,54,4,267,531,53,5,272,523,53,6,277,517,52,7,282,512,52,8,285,502,51,9,288,495,51,10,291,486,50,11,292,476,50,12,299,479,49,13,306,481,49,14,312,479,48,15,321,478,48,16,330,477,47,17,339,475,47,18,347,472,46,19,353,469,46,20,360,464,45,21,368,460,45,22,374,454,44,23,380,449,44,24,386,441,43,25,390,434,43,26,394,428,42,27,398,421,42,28,401,412,41,29,404,404,41,30,
						298,469,40,1,305,475,40,2,318,483,40,3,326,486,40,4,333,488,40,5,342,492,40,6,350,494,40,7,
						303,451,30,8,309,445,30,9,311,438,30,10,316,432,30,11,318,423,30,12,319,417,30,13,322,408,30,14,326,413,30,15,333,419,30,16,341,424,30,17,348,430,30,18,354,433,30,19,364,436,30,20,372,440,30,21,381,443,30,22,
						890,454,70,1,887,464,69,2,883,474,68,3,876,484,67,4,870,491,66,5,864,498,65,6,854,504,64,7,846,510,63,8,835,513,62,9,823,512,61,10,813,509,60,11,806,503,60,12,797,495,59,13,792,487,58,14,
						769,495,57,15,762,509,57,16,753,515,56,17,743,522,56,18,733,523,55,19,722,520,55,20,715,512,54,21,709,503,54,22,705,495,53,23,704,486,53,24,702,479,52,25,694,484,52,26,687,487,51,27,681,491,51,28,672,495,50,29,666,497,50,30,658,500,49,31,649,502,49,32,642,504,48,33,633,504,48,34,625,503,47,35,617,502,47,34,610,500,46,35,603,496,46,36,
						774,483,60,1,766,484,58,2,759,482,56,3,753,474,54,4,749,466,52,5,748,458,50,6,740,457,50,7,735,456,48,8,731,453,46,9,728,450,44,10,726,445,42,11,725,440,40,12,724,435,38,13,723,428,36,14,727,426,34,15,731,425,32,16,735,422,31,17,738,420,30,18,741,417,29,19,744,415,28,20,748,411,27,21,751,407,26,22,753,404,25,23,755,401,24,24,759,400,23,25,761,401,22,26,766,400,21,27,769,395,20,28,
						737,462,48,1,735,466,47,2,731,469,46,3,727,472,45,4,723,475,44,5,717,476,43,6,712,476,42,7,708,474,41,8,
						692,479,40,9,686,480,39,10,679,480,39,11,673,480,38,12,667,481,38,13,661,481,37,14,655,479,37,15,650,478,36,16,644,475,36,17,638,473,35,18,632,470,35,19,627,467,34,20,623,463,33,21,619,461,32,22
						};
        /**************************************************************************************************************/
				
		MediaPlayer mp = null;  //Reproductor de efectos de sonido
		
		/**
		 * Registered as a listener in the constructor and unregistered in onDestroy.
		 */
		private SharedPreferences mPreferences;
		
		/**
		 * Latest raw values from onOffsetsChanged.
		 */
		float xOff = 0;
		float yOff = 0;
		float xS = 0;
		float yS = 0;
		float xP = 0;
		float yP = 0;
		
		/**
		 * The camera and matrix are shared scratch objects for draw3DSpriteTr and draw3DSpriteFast
		 * and are overwritten on every call.
		 */
		Camera mCamera = new Camera();

		Matrix mMatrix = new Matrix();
		
		//Motor de particulas para Fairies
		Fairies myFairies = new Fairies(getResources());
		
		//Motor de particulas para Nieve
		Snow mySnow = new Snow(getResources());
		
		/**
		 * Text paint; its typeface is set at the end of the constructor.
		 */
		private Paint MiColor = new Paint();
		/**
		 * Paint for every sprite draw. Its colour filter and alpha persist between draws, so
		 * pintarFondo1 resets them before layers that need plain colours.
		 */
		private Paint FiltroSprite;
		
		Typeface fuente;
		
		/**
		 * Loads every sprite slot and both music ids, then attaches the preference listener.
		 * leerPathFoto must run before the initial onSharedPreferenceChanged, so that background
		 * style 2 finds the photo path already set.
		 */
		TestPatternEngine() 
		{
			super();
			MiColor.setAntiAlias(true);
		    MiColor.setTextSize(10);
		    MiColor.setARGB(255, 255, 255, 255);

			FiltroSprite = new Paint();       //Cambia colores al pintar algunos sprites
		    FiltroSprite.setAntiAlias(true);
		    FiltroSprite.setARGB(255, 255, 255, 255);

			
			
			loadSprite(Grafico_foto,R.drawable.star);  //Background o bitmap de fondo
			loadSprite(Grafico_fondo,R.drawable.fondo);  //Background o bitmap de fondo

			loadSprite(Grafico_snowman,R.drawable.muneco1);  
			loadSprite(7,R.drawable.muneco2);  
			loadSprite(8,R.drawable.muneco3);  
			loadSprite(9,R.drawable.muneco4);  
			loadSprite(10,R.drawable.calzetin);  
			
			loadSprite(Grafico_luz,R.drawable.luz); 
			loadSprite(14,R.drawable.luz4); 
			loadSprite(15,R.drawable.luz3); 
			loadSprite(Grafico_bolas,R.drawable.bolaverde); 
			loadSprite(17,R.drawable.bolaroja); 
			loadSprite(18,R.drawable.bolagrispequena); 
			loadSprite(19,R.drawable.bolagrisgrande); 
			
			// The four window sprites are decoded as ARGB_4444, which uses 16 bits per pixel
			// instead of 32.
			loadSprite4444(Grafico_ventanas,R.drawable.ventana1izq); 
			loadSprite4444(21,R.drawable.ventana2izq); 
			loadSprite4444(22,R.drawable.ventana1der); 
			loadSprite4444(23,R.drawable.ventana2der); 
			
			loadSprite(Grafico_santa,R.drawable.a1); 
			loadSprite(25,R.drawable.a2); 
			
			
			// Only the resource ids are stored here; a player is created when the music starts.
			loadMusic(1,R.raw.jingle); 
			loadMusic(2,R.raw.we); 

			mPreferences = LiveWallpaper.this.getSharedPreferences(
					SHARED_PREFS_NAME, MODE_PRIVATE);
    	    mPreferences.registerOnSharedPreferenceChangeListener(this);
			//Cargar path al fichero a mostrar
    	    leerPathFoto();

            // The method reads every key no matter which key changed, so a null key applies all
            // current settings at once.
            onSharedPreferenceChanged(mPreferences, null);
            
            //Fuente de texto
            fuente = Typeface.createFromAsset(getAssets(), "dum1.ttf");
            // Text drawn with MiColor uses the font from the app's "dum1.ttf" asset.
            MiColor.setTypeface(fuente);
		}

		/**
		 * Creates a new player for each sound at a random volume between 0.05 and 0.75. mp keeps
		 * only the latest player.
		 */
		void tocaSonido(int a)
		{
			if (sounds)
			{
				mp = MediaPlayer.create(LiveWallpaper.this.getBaseContext(), a);
	            float v = (float) (Math.random() * 0.70 + 0.05); //Controlar volumen de sonido
	            mp.setVolume(v,v);
	            mp.start();
			}
		}
		
		/**
		 * Returns true only when the file was read and the path contains a '.'. It writes the path
		 * into the static field LiveWallpaperSettings.filePathSeleccionFoto1, which cargaFoto1 and
		 * pintarFondo1 read.
		 */
		public boolean leerPathFoto()
		{
			try 
			{
				FileInputStream myReadFile = LiveWallpaper.this.openFileInput("pathcf1");
				
				InputStreamReader myInputStreamReader = new InputStreamReader(myReadFile);
                char[] text = new char[300];
                // One read call fills at most 300 chars. Any unused part of a new char array stays
                // U+0000, which trim() removes because it strips every char at or below a space.
                myInputStreamReader.read(text);
                LiveWallpaperSettings.filePathSeleccionFoto1 = new String(text);
				myInputStreamReader.close();
				
                //Quedarse solo con la parte del filepath hasta la extension de la imagen
				int pos=LiveWallpaperSettings.filePathSeleccionFoto1.lastIndexOf('.');
		        // Without a '.', the untrimmed buffer text stays in the static field and false is
		        // returned.
		        if (pos == -1)
		        	return false;
		        // Drops the unused tail of the 300-char buffer and keeps the whole extension, so
		        // ".jpg", ".jpeg" and ".webp" all stay.
		        LiveWallpaperSettings.filePathSeleccionFoto1=LiveWallpaperSettings.filePathSeleccionFoto1.trim(); 
		        return true;
			}
			catch (IOException e)
			{
		       return false;
			}
		}
		
        /**
         * Reads every setting on each call. For most keys an unrecognised string keeps the
         * previous value. The call also stops any music and re-decodes background slot 0, so every
         * settings change costs a full bitmap reload.
         */
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
        {        	
        	
        	String AUX1 = prefs.getString("livewallpaper_background","1");
        	if (AUX1.compareToIgnoreCase("0") == 0) {tipoBackgroundInt=0;}
        	else if (AUX1.compareToIgnoreCase("1") == 0) {tipoBackgroundInt=1;}
        	else if (AUX1.compareToIgnoreCase("2") == 0) {tipoBackgroundInt=2;}
        	
        	// For example, "3" gives townLights = 2, a multicolour style without blinking.
        	tipoCiudad = prefs.getString("livewallpaper_lights_0","6");
        	if (tipoCiudad.compareToIgnoreCase("1") == 0) {townLights=0;}
        	else if (tipoCiudad.compareToIgnoreCase("2") == 0) {townLights=1;}
        	else if (tipoCiudad.compareToIgnoreCase("3") == 0) {townLights=2;}
        	else if (tipoCiudad.compareToIgnoreCase("4") == 0) {townLights=3;}
        	else if (tipoCiudad.compareToIgnoreCase("5") == 0) {townLights=4;}
        	else if (tipoCiudad.compareToIgnoreCase("6") == 0) {townLights=5;}
        	else {townLights=6;}
        	
        	AUX1 = prefs.getString("livewallpaper_speed","2");
        	if (AUX1.compareToIgnoreCase("1") == 0) {speedInt=1;}
        	else if (AUX1.compareToIgnoreCase("2") == 0) {speedInt=2;}
        	else if (AUX1.compareToIgnoreCase("3") == 0) {speedInt=3;}
        	
        	// Strings "1" to "4" map to particle graphic 0 to 3; the default "3" gives 2.
        	AUX1 = prefs.getString("livewallpaper_shape","3");
        	if (AUX1.compareToIgnoreCase("1") == 0) {myFairies.graficoParticula=0;}
        	else if (AUX1.compareToIgnoreCase("2") == 0) {myFairies.graficoParticula=1;}
        	else if (AUX1.compareToIgnoreCase("3") == 0) {myFairies.graficoParticula=2;}
        	else if (AUX1.compareToIgnoreCase("4") == 0) {myFairies.graficoParticula=3;}
        	
        	AUX1 = prefs.getString("livewallpaper_snow_shape","3");
        	if (AUX1.compareToIgnoreCase("1") == 0) {snowShape=0;}
        	else if (AUX1.compareToIgnoreCase("2") == 0) {snowShape=1;}
        	else if (AUX1.compareToIgnoreCase("3") == 0) {snowShape=2;}
        	else if (AUX1.compareToIgnoreCase("4") == 0) {snowShape=3;}
        	
        	AUX1 = prefs.getString("livewallpaper_snow_cantidad","3");
        	if (AUX1.compareToIgnoreCase("1") == 0) {snowCantidad=0;}
        	else if (AUX1.compareToIgnoreCase("2") == 0) {snowCantidad=1;}
        	else if (AUX1.compareToIgnoreCase("3") == 0) {snowCantidad=2;}
        	else if (AUX1.compareToIgnoreCase("4") == 0) {snowCantidad=3;}
        	
        	haveSanta=prefs.getBoolean("livewallpaper_santa",true);
        	
        	
        	// One setting switches all four characters together.
        	if (prefs.getBoolean("livewallpaper_characters",true) == true)
        	{
        		muneco1 = true;
        		muneco2 = true;
        		muneco3 = true;
        		muneco4 = true;
        	}else   
        	{
        		muneco1 = false;
        		muneco2 = false;
        		muneco3 = false;
        		muneco4 = false;
        	}
        	
        	haveMusic=prefs.getBoolean("livewallpaper_music",true);
        	sounds=prefs.getBoolean("livewallpaper_sounds",true);
        	sock=prefs.getBoolean("livewallpaper_sock",true);
        	fairies1=prefs.getBoolean("livewallpaper_fairies1",false);
        	fairies2=prefs.getBoolean("livewallpaper_fairies2",false);
        	treeDecoration=prefs.getBoolean("livewallpaper_decoration",true);
        	miTexto1=prefs.getString("livewallpaper_texto1","");
        	        	
        	if(musicplaying) stopMusic();  //Paramos la musica por si acaso
        	
        	// Refills slot 0 from the chosen source. Style 2 decodes the user file and also
        	// records the path in ultimoPathCargado.
        	if (tipoBackgroundInt==0) loadSprite(Grafico_foto,R.drawable.star);
        	if (tipoBackgroundInt==1) loadSprite(Grafico_foto,R.drawable.fotoejemplo);
        	if (tipoBackgroundInt==2) cargaFoto1();

       }
        
	        
        
        //LLamar a las inicializaciones necesarias
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this call the engine receives no onTouchEvent calls.
			setTouchEventsEnabled(true);
		}

		//LLamar a las funciones de liberacion de memoria
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removing the pending runnable stops the repaint loop before the engine goes away.
			mHandler.removeCallbacks(mDrawPattern);
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
		}

		//Llamar A las pausas
		@Override
		public void onVisibilityChanged(boolean visible) {
			// Any visibility change stops music. Becoming visible paints at once, which re-arms
			// the loop, and seeds 25 particles when fairies1 is set. Becoming hidden removes the
			// pending runnable, and because mVisible is now false, drawFrame will not post it
			// again.
			mVisible = visible;
			if (musicplaying) stopMusic();
			if (visible) {
				drawFrame();
				if (fairies1)
					for (int i=0; i<25;i++)
						myFairies.creaParticulaPantalla();
			} else {
				mHandler.removeCallbacks(mDrawPattern);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The size is re-read before the immediate redraw so the first frame on the new
			// surface uses the new dimensions.
			initFrameParams();
			drawFrame();
		}

		@Override
		public void onSurfaceCreated( SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible first ensures that any later drawFrame call does not restart the
			// loop on a dead surface.
			mVisible = false;
			mHandler.removeCallbacks(mDrawPattern);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			
			// Launcher offsets drive panning only in usaOldOffset mode; otherwise drags in
			// onTouchEvent do.
			if (usaOldOffset)MiXOffset = xOffset; //value for scrolling the background  0-1
			
			xOff = xOffset;
			this.yOff = yOffset;
			this.xS = xStep;
			this.yS = yStep;
			this.xP = xPixels;
			this.yP = yPixels;
			// drawFrame removes the pending runnable before posting it again, so these extra
			// redraws do not create a second loop.
			drawFrame();
		}

		/**
		 * A press hit-tests the characters and the steering sprite, a move pans the view, rocks
		 * touched ornaments and nudges the drifting sprite, and a release toggles music only after
		 * a short gesture in the central area.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) 
		{
			// The music toggle area is the central box from 20% to 80% of the width and of the
			// scaled height.
			float LimiteIzq = this.AnchoDevice*0.2f;
			float LimiteDer = this.AnchoDevice*0.80f;
			float LimiteSup = this.AltoDevice*0.2f;	
			float LimiteInf = this.AltoDevice*0.80f;
			float x = event.getX();
			float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			if (x>AnchoDevice*3/4) xTest=xTest+1;    //testing
    			if (x<AnchoDevice*1/4) xTest=xTest-1;    //testing
    			if (y>AltoDevice*3/4) yTest=yTest+1;    //testing
    			if (y<AltoDevice*1/4) yTest=yTest-1;    //testing
            	// Reset on every press. A hit on a character, the steering sprite or an ornament
            	// sets it to 100, and dragging adds the distance moved. A release toggles music
            	// only when it is below 15; for example, moving 6 px right and 5 px down gives 11,
            	// which still toggles.
            	activarMusica=0;
            	this.lastX=x;
            	this.lastY=y;
    			if (mVisible && fairies2)
    			{
    				int tapLimit=2;
    				for (int i=0; i<tapLimit;i++)
    					myFairies.creaParticula((int)(x), (int)(y));
    			}
    			//Chequeo Muneco1
				int radioX=(int)(270*this.scaleGlobal);
				int radioY=(int)(270*this.scaleGlobal);
        		if (muneco1Activo && x>(px_e1-radioX) && x<(px_e1+radioX) && y>(py_e1-radioY) && y<(py_e1+radioY))
        		{
        			// 300 is already above 120, so the next frame starts moving the character off
        			// screen.
        			this.contadorMuneco1=300;
        			activarMusica=100;
        		}
				radioX=(int)(270*this.scaleGlobal);
				radioY=(int)(270*this.scaleGlobal);
        		if (muneco2Activo && x>(px_e2-radioX) && x<(px_e2+radioX) && y>(py_e2-radioY) && y<(py_e2+radioY))
        		{
        			this.contadorMuneco2=300;
        			activarMusica=100;
        		}
				radioX=(int)(270*this.scaleGlobal);
				radioY=(int)(270*this.scaleGlobal);
        		if (muneco3Activo && x>(px_e3-radioX) && x<(px_e3+radioX) && y>(py_e3-radioY) && y<(py_e3+radioY))
        		{
        			this.contadorMuneco3=300;
        			activarMusica=100;
        		}
				radioX=(int)(270*this.scaleGlobal);
				radioY=(int)(270*this.scaleGlobal);
        		if (muneco4Activo && x>(px_e4-radioX) && x<(px_e4+radioX) && y>(py_e4-radioY) && y<(py_e4+radioY))
        		{
        			this.contadorMuneco4=300;
        			activarMusica=100;
        		}
        		// radioX and radioY still hold the values computed for muneco4, the same 270*scale
        		// half-size.
        		if (sockActivo && x>(px_e5-radioX) && x<(px_e5+radioX) && y>(py_e5-radioY) && y<(py_e5+radioY))
        		{
        			// The target is placed far above, the sprite gets an immediate upward speed of
        			// 40, and the counter is set above 7 so that every later arrival also sends it
        			// upward.
        			this.dySock=-1000;
        			this.contadorSock=100;
        			this.vySock=-40;
        			activarMusica=100;
        		}
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            	if(!usaOldOffset)
            	{
            		// A drag of one full screen width moves the pan target by 0.2. For example, a
            		// 270 px drag to the right on a 1080 px wide screen lowers it by 0.05, and the
            		// result is clamped to 0 to 1.
            		MiXOffset=MiXOffset-(x-this.lastX)/AnchoDevice*0.2f;
            		if (MiXOffset < 0) MiXOffset =0;
            		if (MiXOffset > 1) MiXOffset =1;
            	}
				if (treeDecoration)
				{
					// Each ornament is hit within 60*scaleGlobal pixels of its last drawn
					// position.
					int tap2=(int)(60*(this.scaleGlobal));
					for (int i=0;i<this.luzX1Efecto.length;i++)
					{
						if (x>(luzX1Efecto[i]-tap2) && x<(luzX1Efecto[i]+tap2) && y>(luzY1Efecto[i]-tap2) && y<(luzY1Efecto[i]+tap2))
						{
							luzRota1aux[i]=25;
							activarMusica=100;
						}
					}
				}
    			
            	
    			if (mVisible && fairies2)
    			{
    				int tapLimit=2;
    				for (int i=0; i<tapLimit;i++)
    					myFairies.creaParticula((int)(x), (int)(y));
    			}
            	
        		// Adds the horizontal plus vertical distance moved, so a drag quickly rises past
        		// 15 and will not toggle music on release.
        		activarMusica=activarMusica+(int)(Math.abs(x-this.lastX)+Math.abs(y-this.lastY));
        		// Drags also push the drifting sprite. The vertical push is clamped to ±300, and
        		// pintaSanta1 eases it back by 3 per frame.
        		this.desplaSantaX=this.desplaSantaX+(x-this.lastX);
        		this.desplaSantaY=this.desplaSantaY+(y-this.lastY);
        		// Grows by 25 per pixel dragged and is reduced nowhere in this code. It feeds the
        		// tilt in pintaSanta1, where 400 px of drag (10000) already reaches the tilt cap.
        		frecuenciaLanzaRegalo=frecuenciaLanzaRegalo+(int)(Math.abs(x-this.lastX)*25);
        		frecuenciaLanzaRegalo=frecuenciaLanzaRegalo+(int)(Math.abs(y-this.lastY)*25);
        		if (this.desplaSantaY>300) this.desplaSantaY=300;
        		if (this.desplaSantaY<-300) this.desplaSantaY=-300;
        		this.lastX=x;
        		this.lastY=y;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) 
            {
            	if (activarMusica<15 && haveMusic && x>LimiteIzq && x<LimiteDer && y>LimiteSup && y<LimiteInf)
            	{
            		if (musicplaying) stopMusic();  //Control par play/stop
            		else
            		{
	            		// Flips between 0 and 1 before playing, so consecutive toggles alternate
	            		// between music slots 1 and 2.
	            		nMusic=(nMusic+1) % 2;  //Proximo nMusic, 1 o 2
	            		playMusic(nMusic+1,false,255);
            		}

            	}
            }
            
            //LLama a la funcion padre
            super.onTouchEvent(event);
		}

		/**
		 * Paints one frame and then re-arms the loop. The runnable is always removed before
		 * posting, so at most one stays pending, even when drawFrame is also called from offset,
		 * surface or visibility callbacks.
		 */
		@SuppressWarnings("deprecation")
		void drawFrame() {
			initFrameParams();
			
			final SurfaceHolder holder = getSurfaceHolder();
			
			// lockHardwareCanvas exists only from API 26, so older systems use the software canvas
			// and a 20 ms delay instead of 25 ms.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 
			{
				engineCanvas = null;
				// lockCanvas can return null when the surface is not ready; painting is then
				// skipped, but the loop is still re-armed.
				try { engineCanvas = holder.lockCanvas();  //Para versiones inferiores a Android Oreo
					if (engineCanvas != null) {pintarWallpaper(engineCanvas);}
				} finally {
					try {
						// The canvas is unlocked in finally, so an exception during painting still
						// releases the surface.
						if (engineCanvas != null) holder.unlockCanvasAndPost(engineCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.removeCallbacks(mDrawPattern);
				if (mVisible) mHandler.postDelayed(mDrawPattern, 20);
		    } 
			else   //Android Oreo
			{
				engineCanvas = null;
				try {
					
					engineCanvas = holder.lockHardwareCanvas();
					if (engineCanvas != null) {pintarWallpaper(engineCanvas);}
				} finally {
					try {
						if (engineCanvas != null) holder.unlockCanvasAndPost(engineCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.removeCallbacks(mDrawPattern);
				if (mVisible) mHandler.postDelayed(mDrawPattern, 25);
			} 
		}
		
		/**
		 * Stamps time, advances the frame counter and the clock value, then draws the whole
		 * background layer, which includes snow, with the particle system on top.
		 */
		void  pintarWallpaper(Canvas canvas)
		{  
			this.lastTiempo=this.nowTiempo;
			this.nowTiempo=System.currentTimeMillis();
			
			this.contadorCiclos++;
	    	   Date dateNow = new Date();
			   this.horaDelDia1000=dateNow.getHours()*1000;
			   this.horaDelDia1000=this.horaDelDia1000+dateNow.getMinutes()*17;
			   this.horaDelDia1000=this.horaDelDia1000+dateNow.getSeconds()/3;

	    	// save and restore keep any canvas transform or clip from leaking into the next frame.
	    	canvas.save();

			this.pintarFondo1(canvas);
    	 	myFairies.mueveParticulas(this.contadorCiclos);
    	 	myFairies.pintaParticulas(canvas, this.contadorCiclos,this.xxGlobal);

			canvas.restore();
			
		}  //Fin de pintar wallpaper
		
		/**
		 * Decodes the user photo into slot 0 in two passes. The first reads only the size; the
		 * second decodes with inSampleSize 2, or 4 when the source exceeds 1,000,000 pixels. For
		 * example, a 1200x1000 source (1.2 million pixels) decodes as 300x250.
		 */
		void cargaFoto1()
		{
            try
            {    		
				removeSprite(Grafico_foto);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize =2;
				options.inTargetDensity = EngineInDensity;
				
				
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight
				// are filled, with the source's unscaled size.
				BitmapFactory.decodeFile(LiveWallpaperSettings.filePathSeleccionFoto1, options);
				int pixels=options.outHeight*options.outWidth;
				if (pixels >1000*1000) 
				{ 
					options.inSampleSize =4;
					Log.e("","Reduciendo tamao Imagen");
				}
				
				
				options.inJustDecodeBounds = false;
				// decodeFile returns null on failure, which leaves slot 0 empty; pintarFondo1 then
				// retries every 100 frames.
				Sprites[Grafico_foto] = BitmapFactory.decodeFile( LiveWallpaperSettings.filePathSeleccionFoto1, options);  //Cargar imagen de un fichero

				Log.w("","Imagen cargada: "+options.outWidth+" "+options.outHeight);
            }	
            catch (Exception e) 
            {
            }
            // Recorded even when loading failed, so the path-change check does not re-decode on
            // every frame.
            ultimoPathCargado=LiveWallpaperSettings.filePathSeleccionFoto1;
			
		}
		
		/**
		 * Draws the scene in order: fill, background, windows, city lights, ornaments, the
		 * drifting sprite, characters, steering sprite and snow. The scale is set so the
		 * background's height fills AltoDevice, and any extra width becomes the pan range.
		 */
		void pintarFondo1(Canvas canvas)
		{
			/**************** Matiz de fondo ******************************/
        	canvas.drawColor(0xFF000744);		
        	//Chequear si hay alguna imagen ya cargada; sino cargar
        	

			if (ultimoPathCargado.compareTo(LiveWallpaperSettings.filePathSeleccionFoto1)!= 0)
				cargaFoto1();
			// Retries the photo every 100 frames while style 2 is active, the path is longer than
			// 5 chars and slot 0 is empty.
			if (this.contadorCiclos%100==0 && LiveWallpaperSettings.filePathSeleccionFoto1.length()>5 && tipoBackgroundInt==2 && Sprites[Grafico_foto]==null)
				cargaFoto1();
			/***********************************************************************/

    	    double anchoAlto = 854;
    	    // If the background slot is empty, the catch paints a fill colour and these defaults
    	    // keep the scale math finite.
    	    double altoAlto = 854;
    	    try {
    			anchoAlto = Sprites[Grafico_fondo].getWidth();
    			altoAlto = Sprites[Grafico_fondo].getHeight();
    		} catch (Exception e) {
    			canvas.drawColor(0xFF000088);
    		}

    		// For example, AltoDevice 2133 and art of 1200x1000 give xRatio 2.133, a scaled width
    		// of 2560 and, on a 1080 px wide screen, 1480 px of pan range.
    		double xRatio=AltoDevice/altoAlto;
    		double anchoEXT=anchoAlto*xRatio;
    		double xPermitido=anchoEXT-AnchoDevice;
    		
    		//calcula desplazamiento    	   
    		MiXOffsetAux=MiXOffsetAux*0.9f+MiXOffset*0.1f;
    		int xFull=0;
    		// With 10 px or less of spare width there is no panning. Otherwise a smoothed value of
    		// 1.0 with 1480 px of range gives xFull = -740, shifting the art left so its right
    		// side shows.
    		if (xPermitido>10)
    		{
    			xFull=(-(int)((MiXOffsetAux-0.5f)*(xPermitido)));
    		}
    		this.xxFondoGlobal=xFull;
    		this.scaleGlobal=xRatio;
    		
    		try {
    			// Pivot (0.5, 1.0) anchors the art's bottom centre at the shifted screen centre on
    			// the bottom edge.
    			draw3DSpriteTr(Grafico_fondo, AnchoDevice/2+xFull, AltoDevice,0,0,0,(float)xRatio, (float)xRatio,0.5f,1.0f);	//Fondo apilado debajo del resto
        		int ventana1x=(int)(-316*(this.scaleGlobal));
        		int ventana1y=(int)(414*(this.scaleGlobal));
    			// Alternates 0 and 1 every 6 frames, swapping slots 20/21 and 22/23 so the windows
    			// blink.
    			int vs1=(int)(this.contadorCiclos/6%2);  			
    			draw3DSpriteTr(Grafico_ventanas+vs1, AnchoDevice/2+ventana1x+xFull, ventana1y,0,0,0,(float)xRatio, (float)xRatio,0.5f,0.5f);

    			ventana1x=(int)(2*(this.scaleGlobal));
        		ventana1y=(int)(399*(this.scaleGlobal));
    			vs1=(int)(this.contadorCiclos/6%2);  			
    			draw3DSpriteTr(22+vs1, AnchoDevice/2+ventana1x+xFull, ventana1y,0,0,0,(float)xRatio, (float)xRatio,0.5f,0.5f);
    			
    			//Efectos ciudad 
    			this.resetColorFilterMulAdd();
    			this.setAlpha(255);


    			int LucesEnCiudad=this.luzData.length/4;  //Cuatro datos por cada luz: x, y, escala y tiempo de encendido
    			// Cycles from 0 to 43, advancing every second frame, for an 88-frame blink cycle.
    			int tiempoci1=(int)(this.contadorCiclos/2) %44;

    			if (this.townLights<6)
            	{
					for (int i=0; i<LucesEnCiudad; i++)
	    			{
	    				int densidad1=luzData[i*4+3];
	    				// The empty branch skips the light. Styles 0 to 2 draw a light once the
	    				// cycle passes its fourth value, and draw none at steps 36, 38, 40 and 42.
	    				// Style 3 draws a light once the cycle passes its value, with no dark
	    				// steps. Styles 4 and 5 draw every light except at those four steps. For
	    				// example, style 0 at step 10 draws only lights whose value is below 10.
	    				if ((this.townLights!=4 && this.townLights!=5 || tiempoci1==36 || tiempoci1==38 || tiempoci1==40 || tiempoci1==42) && (densidad1>=tiempoci1 || this.townLights!=3 && (tiempoci1==36 || tiempoci1==38 || tiempoci1==40 || tiempoci1==42))) {}
	    	    		else
	    				{
		        			// Style 1 uses an untinted multiplier, styles 0, 3 and 4 a warm
		        			// multiplier with reduced blue, and styles 2 and 5 the multicolour
		        			// table.
		        			if (this.townLights==1) {this.setColorFilterMulAdd(0xFFFFFFFF,0);}
		        			else if ((this.townLights==0) || (this.townLights==3) || (this.townLights==4)) {this.setColorFilterMulAdd(0xFFFFFFB8,0);}
		        			else  if (this.townLights==2 || this.townLights==5) 
		        			{
		        				int nc1=i%this.luzMulticolor.length;
			        			this.setColorFilterMulAdd(this.luzMulticolor[nc1],0);
		        			}
		        			

	        	        	if (this.townLights==3 || this.townLights == 4 || this.townLights == 5)
	        	        	{
		        	        	// Styles 3 to 5 also pulse alpha. Neighbouring lights differ by 10
		        	        	// input units and each frame adds 10, so with a 60-unit period
		        	        	// each light repeats every 6 frames.
		        	        	int tdelay1=(int)(this.contadorCiclos*10);
		        	        	int alfamuta = alphaCiclico1(i*10+tdelay1);
		        	        	this.setAlpha(alfamuta);
	        	        	}
	    					
	    					//Calculo de Posicion
	    					float luzx=luzData[i*4+0]/0.81126f;
	    					// luzData values are converted into background art coordinates and
	    					// then placed with the same centre-at-600 mapping as the ornaments.
	    					float luzy=(luzData[i*4+1]-161.182f)/0.81126f;
	    					// For example, a stored 70 gives a scale of 0.70, which is then
	    					// multiplied by xRatio.
	    					float luzescala=luzData[i*4+2]*0.01f;
	    					
		    				int Xf=AnchoDevice/2+xFull+(int)((luzx-600)*scaleGlobal);
		    				int Yf=(int)(luzy*scaleGlobal);
		    				float escalaFin=(float)xRatio*luzescala;
		    				
			    			// The first pass draws the full-size tinted light; the second draws a
			    			// half-size core at full alpha, brightened by adding 0x333333 in the
			    			// multicolour styles.
			    			draw3DSpriteTr(15, Xf,Yf,0,0,0,escalaFin, escalaFin,0.5f,0.5f);
							if (this.townLights==2 || this.townLights==5)   //Montar los brillos de otros colores
							{
			        			int nc1=i%this.luzMulticolor.length;
			        			this.setColorFilterMulAdd(this.luzMulticolor[nc1],0x333333);
							}
							this.setAlpha(255);
			    			draw3DSpriteTr(15, Xf,Yf,0,0,0,0.5f*escalaFin, 0.5f*escalaFin,0.5f,0.5f);
	    				}
	    			}
            	}
    			
				// Resets the tint and alpha left by the lights so the ornaments draw in their own
				// colours.
				this.resetColorFilterMulAdd();
				this.setAlpha(255);
				if (treeDecoration)
				{ 
					for (int i=0;i<luzX1.length;i++)
					{
						this.luzX1Efecto[i]=AnchoDevice/2+xFull+(int)((luzX1[i]-600)*scaleGlobal);
						this.luzY1Efecto[i]=(int)(luzY1[i]*scaleGlobal);
						// Phases are offset by 5 frames per ornament. The swing is
						// amplitude*2*sin(0.12*phase) degrees, a period of about 52 frames; a base
						// of 5 swings ±10 degrees, and a boosted 25 swings ±50.
						double faseBola=this.contadorCiclos+(i*5);
						float rotaBola=this.luzRota1[i];
						if (this.luzRota1aux[i]>this.luzRota1[i])
						{
							rotaBola=this.luzRota1aux[i];
							// The boost falls by 0.2 per frame, so a boost from 25 back to a base
							// of 5 lasts 100 frames.
							this.luzRota1aux[i]=this.luzRota1aux[i]-0.2f;
						}
						float giroBola=rotaBola*2*(float)Math.sin(faseBola*0.12);
						// A pivot near the top edge (0.15) makes the ornament swing from its top.
						draw3DSpriteTr(Grafico_bolas+this.luzG1[i], this.luzX1Efecto[i],this.luzY1Efecto[i],0,0,giroBola , 1.0f*(float)scaleGlobal, 1.0f*(float)scaleGlobal,0.5f,0.15f);
					}
				}

				this.resetColorFilterMulAdd();
				this.setAlpha(255);
				//Cara de Santa
				if (haveSanta)
				 pintaSanta1(canvas);
				
				//Entran munecos
				if((this.contadorCiclos%80)==0) 
				{
					// Produces 0 to 5, where 5 is slightly less likely (0.95 out of 5.95). Values
					// 0 to 3 launch one character, 5 launches all four and 4 launches the steering
					// sprite; a sprite already active is not restarted.
					int aparecemuneco=(int)(5.95*Math.random());
					if ((aparecemuneco==0 || aparecemuneco==5) && !muneco1Activo)
					{
						muneco1Activo=true;
						// Character 1 starts 400 art units past the left edge and moves in 40 per
						// frame, reaching 0 after 10 frames. It stays until frame 120, then moves
						// out and is deactivated beyond ±1000.
						xMuneco1=-400;
						// The offset from the middle is a random value from -149 to 150.
						yMuneco1=150-(int)(300*Math.random());
						contadorMuneco1=0;
					}
					if ((aparecemuneco==1 || aparecemuneco==5) && !muneco2Activo) 
					{
						muneco2Activo=true;
						xMuneco2=400;
						yMuneco2=150-(int)(300*Math.random());
						contadorMuneco2=0;
					}
					if ((aparecemuneco==2 || aparecemuneco==5) && !muneco3Activo)
					{
						muneco3Activo=true;
						xMuneco3=150-(int)(300*Math.random());
						yMuneco3=-400;
						contadorMuneco3=0;
					}
					if ((aparecemuneco==3 || aparecemuneco==5) && !muneco4Activo) 
					{
						muneco4Activo=true;
						xMuneco4=150-(int)(300*Math.random());
						yMuneco4=400;
						contadorMuneco4=0;
					}
					if (aparecemuneco==4 && !sockActivo) 
					{
						sockActivo=true;
						xSock=200-(int)(400*Math.random());
						ySock=-400;
						vxSock=0;
						vySock = 0;
						giroSock=0;
						contadorSock=0;
						dxSock = 500-(int)(1000*Math.random());
						dySock = 100+(int)(650*Math.random());
					}
				}
				if (this.muneco1 && this.muneco1Activo)
				{
					this.contadorMuneco1++;
					if (this.contadorMuneco1>120) this.xMuneco1=this.xMuneco1-40;
					else if (this.xMuneco1<0) this.xMuneco1=this.xMuneco1+40;
					// The wobble is ±10 units with a period of about 12.6 frames along the travel
					// axis and ±50 units with a period of about 63 frames across it.
					double fase=this.contadorMuneco1*0.5;
					float bamboleoX=10*(float)(Math.sin(fase));
					fase=this.contadorMuneco1*0.1;
					float bamboleoY=50*(float)(Math.sin(fase));
					// Characters are pinned to screen edges (1 left, 2 right, 3 top, 4 bottom) and
					// ignore the pan shift, unlike the steering sprite.
					this.px_e1=(int)((this.xMuneco1+bamboleoX)*(scaleGlobal))+0;
					this.py_e1=this.AltoDevice/2+(int)((bamboleoY+this.yMuneco1)*(scaleGlobal));
	    			// The pivot sits near the sprite's left side, so the anchor stored for the hit
	    			// test is there too.
	    			draw3DSpriteTr(Grafico_snowman, (int)(this.px_e1),(int)(this.py_e1),0,0,0,1.0f*(float)scaleGlobal, 1.0f*(float)scaleGlobal,0.15f,0.5f);
					if (this.xMuneco1<(-1000) || this.xMuneco1>(1000)) this.muneco1Activo=false;
				}
				if (this.muneco2 && this.muneco2Activo)
				{
					this.contadorMuneco2++;
					if (this.contadorMuneco2>120) this.xMuneco2=this.xMuneco2+40;
					else if (this.xMuneco2>0) this.xMuneco2=this.xMuneco2-40;
					double fase=this.contadorMuneco2*0.5;
					float bamboleoX=10*(float)(Math.sin(fase));
					fase=this.contadorMuneco2*0.1;
					float bamboleoY=50*(float)(Math.sin(fase));
					this.px_e2=this.AnchoDevice+(int)((bamboleoX+this.xMuneco2)*(scaleGlobal));
					this.py_e2=this.AltoDevice/2+(int)((bamboleoY+this.yMuneco2)*(scaleGlobal));
	    			// Characters 2, 3 and 4 draw slots 8, 9 and 7 respectively, not in slot order.
	    			draw3DSpriteTr(this.Grafico_snowman+2, (int)(this.px_e2),(int)(this.py_e2),0,0,0,1.0f*(float)scaleGlobal, 1.0f*(float)scaleGlobal,0.85f,0.5f);	
					if (this.xMuneco2<(-1000) || this.xMuneco2>(1000)) this.muneco2Activo=false;
				}
				if (this.muneco3 && this.muneco3Activo)
				{
					this.contadorMuneco3++;
					if (this.contadorMuneco3>120) this.yMuneco3=this.yMuneco3-40;
					else if (this.yMuneco3<0) this.yMuneco3=this.yMuneco3+40;
					double fase=this.contadorMuneco3*0.1;
					float bamboleoX=50*(float)(Math.sin(fase));
					fase=this.contadorMuneco3*0.5;
					float bamboleoY=10*(float)(Math.sin(fase));
					this.px_e3=this.AnchoDevice/2+(int)((bamboleoX+this.xMuneco3)*(scaleGlobal));
					this.py_e3=(int)((bamboleoY+this.yMuneco3)*(scaleGlobal));
	    			draw3DSpriteTr(this.Grafico_snowman+3, (int)(this.px_e3),(int)(this.py_e3),0,0,0,1.0f*(float)scaleGlobal, 1.0f*(float)scaleGlobal,0.5f,0.15f);	
					if (this.yMuneco3<(-1000) || this.yMuneco3>(1000)) this.muneco3Activo=false;
				}  
				if (this.muneco4 && this.muneco4Activo)   
				{
					this.contadorMuneco4++;  
					if (this.contadorMuneco4>120) this.yMuneco4=this.yMuneco4+40;
					else if (this.yMuneco4>0) this.yMuneco4=this.yMuneco4-40;
					double fase=this.contadorMuneco4*0.1;
					float bamboleoX=50*(float)(Math.sin(fase));
					fase=this.contadorMuneco4*0.5;
					float bamboleoY=10*(float)(Math.sin(fase));
					this.px_e4=this.AnchoDevice/2+(int)((bamboleoX+this.xMuneco4)*(scaleGlobal));
					this.py_e4=this.AltoDevice+(int)((bamboleoY+this.yMuneco4)*(scaleGlobal));
   			    	draw3DSpriteTr(this.Grafico_snowman+1, (int)(this.px_e4),(int)(this.py_e4),0,0,0,1.0f*(float)scaleGlobal, 1.0f*(float)scaleGlobal,0.5f,0.85f);	
					if (this.yMuneco4<(-1000) || this.yMuneco4>(1000)) this.muneco4Activo=false;
				}
				if (this.sock && this.sockActivo)   
				{
					// Velocity steps by 2 per frame toward the target, up to ±16 horizontally and
					// ±14 vertically. Each horizontal step also adds ±10 degrees of spin, which
					// decays by 5% per frame.
					if (xSock<dxSock && vxSock<16) {vxSock = vxSock + 2;  giroSock = giroSock + 10;}
		    		if (xSock>dxSock && vxSock>-16) {vxSock = vxSock - 2;  giroSock = giroSock - 10;}
					if (ySock<dySock && vySock<14) vySock = vySock + 2;
					if (ySock>dySock && vySock>-14) vySock = vySock - 2;
					this.giroSock=this.giroSock*0.95f;
					
					xSock = xSock + vxSock;
					ySock = ySock + vySock;
					
					// Unlike the characters, the steering sprite is shifted by xFull and so moves
					// with the panned background.
					this.px_e5=this.AnchoDevice/2+xFull+(int)(xSock*scaleGlobal);
					this.py_e5=(int)(ySock*(scaleGlobal));
					draw3DSpriteTr(this.Grafico_snowman+4,(int)this.px_e5,(int)this.py_e5,0,0,giroSock, 1.0f*(float)scaleGlobal, 1.0f*(float)scaleGlobal,0.5f,0.5f);
					// Within 100 units (horizontal plus vertical distance) of its target, it picks
					// a new random target. On the 8th arrival the target moves to -2000, so the
					// sprite flies up and is deactivated once ySock drops below -500.
					if (((Math.abs(xSock-this.dxSock)+Math.abs(ySock-this.dySock))<100)) 
					{
						dxSock = 500-(int)(1000*Math.random());
						dySock = 100+(int)(650*Math.random());
						contadorSock++;
						if (contadorSock>7) dySock=-2000;
					}
	    				
					if (this.xSock<(-1000) || this.xSock>(1000) || this.ySock<(-500) || this.ySock>(1500)) this.sockActivo=false;
				}  
    		}catch (Exception e) 
    		{
    			// Any exception in the layers above, such as an empty sprite slot, repaints the
    			// whole canvas with a dark fill, hiding everything drawn so far in this frame.
    			canvas.drawColor(0xFF000022);
    			
    		}


    		
			
    		 //Secuencia de nevada
    		if ((this.contadorCiclos%3)<this.snowCantidad)  
    		{ 
    			int snChar=this.snowShape;
    			
    			// Style 3 picks a random shape from 0 to 2 for each batch.
    			if (snChar==3) snChar=(int)(Math.random()*2.95); 
    			mySnow.generaParticulas(this.contadorCiclos,snChar);
    		}
    		
    	 	// Existing snow moves and is drawn on every frame, even on frames that generate none.
    	 	mySnow.mueveParticulas(this.contadorCiclos);
    	 	mySnow.pintaParticulas(canvas);
			

		    // Resets the text paint to size 20 and opaque white at the end of every frame.
		    this.MiColor.setTextSize(20);  
			this.MiColor.setARGB(255, 255, 255, 255);
			
		} //Fin de pintar fondo	

		/**
		 * Moves the sprite 5 units per frame along santaDireccion. Past ±1000 it reverses,
		 * restarts at ∓950, and takes a new random altitude and a vertical speed of 0 to 4 toward
		 * the middle; it then adds drag offset, sine drift and a rocking tilt.
		 */
		void pintaSanta1(Canvas canvas)
		{
			// The compound assignment updates desplaSantaX and gives despla the new value in one
			// step.
			float despla=this.desplaSantaX+=santaDireccion*5;
			if (despla>1000 || despla<-1000)
			{
				this.santaDireccion=-this.santaDireccion;
				if (this.santaDireccion<0) this.desplaSantaX=950;
				else this.desplaSantaX=-950;
				// The altitude is 0% to 79% of AltoDevice; for example, a random 40 on a height of
				// 2133 gives 853.
				this.alturaSanta=(int)(AltoDevice*((int)(80*Math.random()))/100);
				// Screen y grows downward, so a start in the upper half gets a positive (downward)
				// speed and a start in the lower half a negative one.
				if (alturaSanta < AltoDevice/2) this.velocidadYsanta=(int)(4.95*Math.random());
				else this.velocidadYsanta=-(int)(4.95*Math.random());
			}
			despla=this.desplaSantaY;
			if (despla>3) this.desplaSantaY=this.desplaSantaY-3;
			else if (despla<-3) this.desplaSantaY=this.desplaSantaY+3;
  
	   	int xNave=this.AnchoDevice*5/10+(int)this.desplaSantaX;
	   	
	   	
			this.alturaSanta+=this.velocidadYsanta;
			// Reverses vertical speed when the altitude leaves the range -10 to AltoDevice, so the
			// sprite bounces between the edges.
			if (this.alturaSanta < -10 || this.alturaSanta > AltoDevice) this.velocidadYsanta=-this.velocidadYsanta;
	   	
	    //Bandazos determinados por reloj de pared (this.nowTiempo)
			double Xbanda=0;  //Suma de senos par algo aleatorio
			double Ybanda=0;  //Suma de senos par algo aleatorio
			// Each axis sums four sines of wall-clock time, giving at most ±4, then scales by
			// 10*scaleGlobal, so the drift is at most ±40*scaleGlobal px. With milliseconds
			// divided by 5, the periods range from about 35 s for the 0.0009 rate to about 7.7 s
			// for the 0.0041 rate.
			double naveDeriva=nowTiempo/5.0;
			Xbanda+=Math.sin(naveDeriva*0.0009f);
			Xbanda+=Math.sin(naveDeriva*0.0013f);
			Xbanda+=Math.sin(naveDeriva*0.0023f);
			Xbanda+=Math.sin(naveDeriva*0.0041f);	
			Ybanda+=Math.sin(naveDeriva*0.001f);
			Ybanda+=Math.sin(naveDeriva*0.0017f);
			Ybanda+=Math.sin(naveDeriva*0.0021f);
			Ybanda+=Math.sin(naveDeriva*0.0037f);
			Xbanda=Xbanda*scaleGlobal*10;
			Ybanda=Ybanda*scaleGlobal*10;
			
			//Sección inclinación
			
			int yNave=this.alturaSanta+(int)this.desplaSantaY + (int)Ybanda;  //Climb + bandazos
			xNave=xNave+(int)Xbanda; //Bandazos
			 		
			//Inclinación de la nave en funcion de regalos lanzados y desplazamiento vertical
	        float inclinacion=  (Math.abs(this.frecuenciaLanzaRegalo/1000f)+Math.abs(this.desplaSantaY/15));
	        if (inclinacion>10) inclinacion=10;
	        inclinacion+=3;
	        // Rocks with a period of about 31 frames (2π/0.2).
	        float giroNave=(float)(inclinacion*Math.sin(this.contadorCiclos*(double)0.2f));
			
			float giroY=0;
			// A 180 degree Y rotation mirrors the sprite about its pivot when it travels right.
			if (santaDireccion<0) giroY=0;
			else giroY=180;
			
			//Pintar Santa aqui
			int spChar=Grafico_santa; 
			float xescala=(float)this.scaleGlobal;
			
			// Alternates slots 24 and 25 every 4 frames.
			int hojasC=(int)contadorCiclos/4%2;
			spChar+=hojasC;
			draw3DSpriteTr(spChar, xNave, yNave, 0, giroY, giroNave, xescala,xescala,0.5f,0.3f);
		}
		  
		//Funcion para dar tiempos de alfa  80 a 255
		 private int alphaCiclico1(int angulo30)
        {
            // Triangle wave with a period of 60 input units, from 80 up to 254 and back. For
            // example 0 gives 80, 29 gives 254, 45 gives (60-45)*6+80 = 170, and 30
            // gives 260, which is clamped to 255. A negative input gives a negative remainder, so
            // it lands below 80 and is clamped to 80.
            if (angulo30 % 60 < 30) angulo30 = angulo30 % 60 * 6+80;
            else angulo30 = (60-angulo30 % 60) * 6+80;
            if (angulo30 < 80) angulo30 = 80;
            else if (angulo30 > 255) angulo30 = 255;
            return angulo30;
        }
		 /**
		  * Same triangle shape as alphaCiclico1, rising by 5 from 120: 0 gives 120, 27 gives 255,
		  * 29 gives 265 clamped to 255, and 45 gives 15*5+120 = 195.
		  */
		 private int alphaCiclico2(int angulo30)
        {
            if (angulo30 % 60 < 30) angulo30 = angulo30 % 60 * 5+120;
            else angulo30 = (60-angulo30 % 60) * 5+120;
            if (angulo30 < 120) angulo30 = 120;
            else if (angulo30 > 255) angulo30 = 255;
            return angulo30;
        }
    	/**
    	 * Runs on every frame from drawFrame and again on surface changes. It recomputes the
    	 * screen sizes and orientation and passes them to both particle systems, so their bounds
    	 * follow rotation at once.
    	 */
    	void initFrameParams() {
    	    DisplayMetrics metrics = new DisplayMetrics();
    	    
    	    Display disp = ((WindowManager) LiveWallpaper.this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	    disp.getMetrics(metrics);
    	    
    	    AnchoDevice = metrics.widthPixels;
    	    AltoDevice = metrics.heightPixels;
			// Integer math: a 1920 px height becomes 192000/90 = 2133, so the scene is laid out
			// taller than the display.
			AltoDevice=AltoDevice*100/90;
    	    
    	    if (AnchoDevice >= AltoDevice) 
    	    {
    	    	MinDevice=AltoDevice;
    	    	MaxDevice=AnchoDevice;
    	    }
    	    else
    	    {
    	    	MinDevice=AnchoDevice;
    	    	MaxDevice=AltoDevice;
    	    }

		   	int displayMode = disp.getOrientation();
		   	if (displayMode == Surface.ROTATION_0 || displayMode == Surface.ROTATION_180) 
		   		mHorizontal = false;
		    else  mHorizontal = true;  // displayMode == Surface.ROTATION_90 || displayMode == Surface.ROTATION_270

    	    this.myFairies.setCoordenadas(AnchoDevice, AltoDevice, MinDevice, MaxDevice);
    	    this.mySnow.setCoordenadas(AnchoDevice, AltoDevice, MinDevice, MaxDevice);
    	}


    	/**
    	 * Replaces slot numero with a blank bitmap. createBitmap throws IllegalArgumentException
    	 * for a width or height of zero or less, which is caught and reported as false.
    	 */
    	public boolean createSprite (int numero, int ancho0, int alto0)  //Creates in memory an empty bitmap opauque
    	{
    		try
    		{
				removeSprite(numero);//Remove from memory
    			Bitmap contenedorSprite = Bitmap.createBitmap(ancho0,alto0,Bitmap.Config.ARGB_8888);
	    		Sprites[numero] = contenedorSprite;
	    		return true;
    		}
    		catch (Exception SinMemoria)
    		{
    			return false;
    		}
    	}
    	
    	/**
    	 * Fills slots numero to numero+cantidad-1 and stops at the first failure, leaving earlier
    	 * slots created. A cantidad of 0 returns true.
    	 */
    	public boolean createSprites (int numero, int cantidad, int ancho0, int alto0) 
    	{
    		for (int i=0;i<cantidad;i++)
    		{
    			if (!createSprite(numero+i,ancho0,alto0)) return false;
    		}
    		return true;
    	}
    	
    	public boolean removeSprite(int n)
    	{
    		try
    		{
    			// An empty slot or an out-of-range index throws inside the try and returns false.
    			// The recycled bitmap stays in the slot, and Canvas throws if asked to draw it.
    			if (!Sprites[n].isRecycled()) Sprites[n].recycle();  
    			return true;
    		} catch (Exception NoSpr)
    		{return false;}
    	}
    	
    	public int getSpriteWidth(int n)
    	{
    		// Throws on an empty slot.
    		return Sprites[n].getWidth();
    	}

    	public int getSpriteHeight(int n)
    	{
    		return Sprites[n].getHeight();
    	}
      
		/**
		 * The true result only means no exception escaped. decodeResource can still return null
		 * and leave the slot empty.
		 */
		public boolean loadSprite(int numero, int IDrsc)  //Cargar imagen a un puntero en memoria ya creado
    	{
    		try
    		{
				removeSprite(numero);  //Remove from memory
	    		BitmapFactory.Options opcion = new BitmapFactory.Options();
				opcion.inTargetDensity = EngineInDensity;
	    		Sprites[numero] = BitmapFactory.decodeResource(getResources(), IDrsc,opcion);
	    		return true;
    		}
    		catch (Exception SinMemoria)
    		{
    			return false;
    		}
    	}

		public boolean loadSprite4444(int numero, int IDrsc)  //Cargar imagen a un puntero en memoria ya creado
    	{
    		try
    		{
				removeSprite(numero);  //Remove from memory
	    		BitmapFactory.Options opcion = new BitmapFactory.Options();
				opcion.inTargetDensity = this.EngineInDensity;
				// Halves the memory per pixel compared with loadSprite, at the cost of 4 bits per
				// channel.
				opcion.inPreferredConfig = Bitmap.Config.ARGB_4444;
	    		Sprites[numero] = BitmapFactory.decodeResource(getResources(), IDrsc,opcion);
	    		return true;
    		}
    		catch (Exception SinMemoria)
    		{
    			return false;
    		}
    	}
    	
    	public boolean loadScaledSprite(int numero, int IDrsc, int escalado)  //Cargar imagen a un puntero en memoria ya creado
    	{
    		try
    		{
				removeSprite(numero);  //Remove from memory
	    		BitmapFactory.Options opcion = new BitmapFactory.Options();
	    		// For example, escalado 2 halves each dimension before density scaling.
	    		opcion.inSampleSize =escalado;
				opcion.inTargetDensity = EngineInDensity;
				
	    		Sprites[numero] = BitmapFactory.decodeResource(getResources(), IDrsc,opcion);
	    		return true;
    		}
    		catch (Exception SinMemoria)
    		{
    			return false;
    		}

    	}

    	public void drawSprite(int ID_bitmap, int xx , int yy)
    	{
    		// Draws at the top-left corner using FiltroSprite's current filter and alpha. Valid
    		// only while engineCanvas is locked.
    		engineCanvas.drawBitmap(Sprites[ID_bitmap], xx, yy,FiltroSprite);
    	}

    	public void drawSprite(int ID_bitmap, int xx , int yy, int alineacion)  //local (0,0); center, abajo-centro, arriba-centro,...
    	{
    		// Codes shift the anchor: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4
    		// centre, 5 top-centre, 6 bottom-centre; other codes shift nothing. For example, a
    		// 100x40 sprite drawn with code 6 at (500, 300) is placed at (450, 260).
    		switch (alineacion)
   		 	{
                case 0:
                    break;
                case 1:
                    xx -= Sprites[ID_bitmap].getWidth();
                    break;
                case 2:
                    yy -= Sprites[ID_bitmap].getHeight();
                    break;
                case 3:
                    xx -= Sprites[ID_bitmap].getWidth();
                    yy -= Sprites[ID_bitmap].getHeight();
                    break;
                case 4:  //Centrado Horizontal and Vertical
                    xx -= Sprites[ID_bitmap].getWidth()/2;
                    yy -= Sprites[ID_bitmap].getHeight()/2;
                    break;
                case 5:   //Centrado Horizontal only xD
                   xx -= Sprites[ID_bitmap].getWidth()/2;
                   break;
                case 6:   //Centrado Horizontal pero abajo xD
                   xx -= Sprites[ID_bitmap].getWidth()/2;
                   yy -= Sprites[ID_bitmap].getHeight();
                   break;
    		 }
    		this.drawSprite(ID_bitmap, xx, yy);
    	}

    	
    	
    	/**Funcion de dibujado con opción de rotar, escalar y centrar el sprite*/
       	public void draw3DSpriteTr(int ID_bitmap, int xO, int yO, float angleX, float angleY, float angleZ, float AmpliXX, float AmpliYY, float CXSprite, float CYSprite)
       	{
			// Points are moved so the pivot (CXSprite*width, CYSprite*height) sits at the origin,
			// then rotated by the camera, scaled, and moved to (xO, yO), so the pivot lands
			// exactly there. Rotation happens before scaling, and a 180 degree Y turn mirrors the
			// sprite about its pivot.
			int WH = Sprites[ID_bitmap].getWidth();
            int HH = Sprites[ID_bitmap].getHeight();
            mCamera.save();
            mCamera.rotateX(angleX);
            mCamera.rotateY(angleY);
            mCamera.rotateZ(angleZ);
            mCamera.getMatrix(mMatrix);
            // Restoring right after reading the matrix leaves the shared camera unrotated for the
            // next call.
            mCamera.restore();

            mMatrix.preTranslate(-(int)(CXSprite * WH), -(int)(CYSprite * HH));
            mMatrix.postScale(AmpliXX, AmpliYY);
            mMatrix.postTranslate(xO, yO);
    	   
            engineCanvas.drawBitmap(Sprites[ID_bitmap] , mMatrix, FiltroSprite);
      }

       	/**Como draw3DSpriteTr pero sin rotacion: usa la matriz actual de la camara*/
       	public void draw3DSpriteFast(int ID_bitmap, int xO, int yO, float AmpliXX, float AmpliYY, float CXSprite, float CYSprite)
       	{
			int WH = Sprites[ID_bitmap].getWidth();
            int HH = Sprites[ID_bitmap].getHeight();
            // Because draw3DSpriteTr always restores the camera, the matrix read here carries no
            // rotation.
            mCamera.getMatrix(mMatrix);

            mMatrix.preTranslate(-(int)(CXSprite * WH), -(int)(CYSprite * HH));
            mMatrix.postScale(AmpliXX, AmpliYY);
            mMatrix.postTranslate(xO, yO);
    	   
            engineCanvas.drawBitmap(Sprites[ID_bitmap] , mMatrix, FiltroSprite);
      }
    	
    	public void setColor(int a, int r,int g,int b) {MiColor.setARGB(a,r,g,b);}
    	/**
    	 * Splits a packed ARGB int; for example, 0xFF8800FF gives a 255, r 136, g 0, b 255.
    	 */
    	public void setColor(int colorHEX) {MiColor.setARGB((colorHEX>>24) & 255,(colorHEX>>16) & 255,(colorHEX>>8) & 255,(colorHEX>>0) & 255);}
    	public void setColorFilterMulAdd(int colorMultiplica,int brillo)
    	{
      	    // Each colour channel becomes source*mul/255 + add, clamped to 255, and the alpha
      	    // bytes of both values are ignored. For example, a multiplier of 0xFFFFFFB8 keeps red
      	    // and green and scales blue to 184/255.
      	    FiltroSprite.setColorFilter(new LightingColorFilter(colorMultiplica,brillo));
    	}
    	public void setColorFilterMulAdd(int rmul, int gmul, int bmul, int radd, int gadd, int badd)
    	{
    	   // Packs components into 0xRRGGBB, so each should be 0 to 255; for example, 255, 128, 0
    	   // gives 0xFF8000.
    	   int multi=rmul*65536+gmul*256+bmul;
      	   int add=radd*65536+gadd*256+badd;
    	   FiltroSprite.setColorFilter(new LightingColorFilter(multi,add));
    	}

    	public void setColorFilterMul(int colorMultiplica)
    	{
      	   FiltroSprite.setColorFilter(new LightingColorFilter(colorMultiplica,0));
     	}
    	
    	/**
    	 * The value stays on FiltroSprite and applies to every later sprite draw until it is
    	 * changed again.
    	 */
    	public void setAlpha(int valor) {FiltroSprite.setAlpha(valor);}
      
      	public void resetColorFilterMulAdd()
      	{
    	   FiltroSprite.setColorFilter(null);
      	}
      
      public void setAntialias(boolean a) {MiColor.setAntiAlias(a);}
      public boolean loadMusic(int n, int recurso)
      {
    	  try 
    	  { 
    		  // Stores only the resource id; the player is built in playMusic.
    		  Music[n] = recurso;
    		  return true;
    	  }
    	  catch (Exception no) {return false;}
      }
      public void playMusic(int n, boolean isloop, int volume)
      {
    	   // Any current player is stopped and released first, because each call builds a new
    	   // player from Music[n].
    	   if(musicplaying) {this.mPlayer.stop(); this.mPlayer.release();}
			this.mPlayer = MediaPlayer.create(getBaseContext(), Music[n]);
			this.mPlayer.setVolume(volume, volume);
		    this.mPlayer.setLooping(isloop);
    	    this.mPlayer.start();
    	    this.musicplaying=true;
      }
      
      public void stopMusic()
      {
    	  // After release the old player cannot be reused, so the next playMusic creates a fresh
    	  // one.
    	  if(musicplaying) {this.mPlayer.stop(); this.mPlayer.release();}
    	  this.musicplaying=false;
      }
		
      
	}

}
