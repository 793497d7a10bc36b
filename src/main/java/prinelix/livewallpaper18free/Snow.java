/*
 * Runs a falling-snow particle effect drawn with bitmap sprites. The constructor loads flake
 * bitmaps into sprite slots 1 to 3 and fills a fixed pool of reusable particles. setCoordenadas
 * supplies the screen size; until it is called, spawning and wrapping use 100 by 100. Each frame
 * the caller spawns at most one flake with generaParticulas, advances flakes with mueveParticulas,
 * then draws them with pintaParticulas. Drawing goes through draw3DSpriteTr, which shares one
 * Camera, one Matrix and the FiltroSprite paint across every draw.
 */
package prinelix.livewallpaper18free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Snow {
	
	public static final int MAXIMO_PARTICULAS = 100;
	public static final int Grafico_particula = 1;
	public static final int POS_UP_LEFT=0;
	public static final int POS_UP_RIGHT=1;
	public static final int POS_DOWN_LEFT=2;
	public static final int POS_DOWN_RIGHT=3;
	public static final int POS_CENTER=4;
	public static final int POS_UP_CENTER=5;
	public static final int POS_DOWN_CENTER=6;
	
	/**
	 * Every sprite is decoded at this target density whatever the device density, so on-screen
	 * bitmap size depends on this value.
	 */
	private int EngineInDensity=240;
	
	// Vector de sprites
   private static final int MaxSprites = 10;
   /**
    * Slots are indexed directly by the sprite number; the constructor fills only 1, 2 and 3.
    */
   private Bitmap [] Sprites = new Bitmap[MaxSprites];
   
   private Resources r=null;
   
   /**
    * Scales both a flake's own sideways speed and the shared wind drift.
    */
   private float fuerzaViento=0.40f;
   
   // cordenadas fisicas del dispositivo
  	private int AnchoDevice=100;
  	private int AltoDevice=100;
  	
  	private int MaxDevice=100;
  	private int MinDevice=100;
  	
  	// viento que desplaza la nieve
	private float vientoNieve = 0.0f;
	
	
	// propiedades globales
	Camera mCamera = new Camera(); 
	Matrix  mMatrix  = new Matrix();
	
	// particulas
	Particula[] particula = new Particula[MAXIMO_PARTICULAS];
	
   private int numeroParticulasActual=MAXIMO_PARTICULAS;
   
   private Paint MiColor;
   
   // Mi filtro para los efectos de la textura
   private Paint FiltroSprite;
   
   
   Snow(Resources r ){
 	  // inicializo los recursos
 	  this.r = r;
 	  
 	  MiColor = new Paint();
 	  MiColor.setAntiAlias(true);
 	  MiColor.setTextSize(10);
 	  MiColor.setARGB(255, 255, 255, 255); 	
 	   	  
 	 FiltroSprite = new Paint();
 	 FiltroSprite.setAntiAlias(true);
 	 FiltroSprite.setARGB(255, 255, 255, 255);
 	  
     //Cargar Recursos
 	 loadSprite(Grafico_particula,R.drawable.nieve2);
 	 loadSprite(2,R.drawable.nieve3);
 	 loadSprite(3,R.drawable.nieve4);

 	   
 	  // inicializando vectores
      for(int i=0;i<MAXIMO_PARTICULAS;i++){
    	  particula[i]=new Particula();
      }
      

    }
   
   // ITEMS PARA ANIMAR EL ESCENARIO
   
	private int lastParticulaCreada=0;

	
	public  void setCoordenadas(int AnchoDevice,int AltoDevice,int MinDevice,int MaxDevice){
        this.AnchoDevice = AnchoDevice;
        this.AltoDevice = AltoDevice;
        this.MinDevice = MinDevice;
        this.MaxDevice = MaxDevice;
        
	}
	
	
	/**
	 * Math.random() is below 1, so each channel truncates to 0..254. Alpha is fixed at 0xFF;
	 * R=200, G=10, B=0 packs to 0xFFC80A00.
	 */
	public  int getRandomColor256(){
	   int R = (int) (Math.random()*255.0);
	   int G = (int) (Math.random()*255.0);
	   int B = (int) (Math.random()*255.0);

	   return(0xFF<<24)|(R<<16)|(G<<8)|(B<<0);
	} 



	
	/**
	 * A round-robin cursor advances one slot per step and claims the first free slot, then stops.
	 * If all 100 are live, the cursor wraps back to its start and nothing spawns. tipoNieve must
	 * be 0 to 2 so that 1+snowShape selects a loaded sprite.
	 */
	void generaParticulas(long tiempo,int tipoNieve){
		for(int i=0;i<numeroParticulasActual;i++){
				lastParticulaCreada=(lastParticulaCreada+1)%MAXIMO_PARTICULAS;
				Particula nuevaParticula = particula[lastParticulaCreada];
				if (nuevaParticula.creada) {
					continue;
				}
				nuevaParticula.snowShape=tipoNieve;
				// CREANDO VALORES DE INICIO
				nuevaParticula.x=(float) Math.random()*AnchoDevice;
				// Starting at -10 places the flake just above the top edge so it slides into view.
				nuevaParticula.y=-10.0f;

				nuevaParticula.vx = (float) Math.random()*2.0f-1.0f;
				// vy falls in [5, 13); it drives fall speed, wind drift and drawn size alike.
				nuevaParticula.vy = (float) Math.random()*8.0f+5.0f;
				nuevaParticula.creada = true;
				
				
				break;
			
		}
	}
	
	void mueveParticulas(long tiempo){
		
	    double tiempod=tiempo;
		vientoNieve=0.0f;
		
		// Summing three sines of unrelated frequencies gives a wind in [-3, 3] that gusts
		// irregularly rather than swinging evenly.
		vientoNieve+=(float) Math.sin((17.0f/1000.0f)*tiempod);
		vientoNieve+=(float) Math.sin((13.0f/1000.0f)*tiempod);
		vientoNieve+=(float) Math.sin((7.0f/1000.0f)*tiempod);
		
		for(int i=0;i<numeroParticulasActual;i++){
			if(particula[i].creada){
				
				particula[i].x+=particula[i].vx*fuerzaViento;
				particula[i].y+=particula[i].vy;
				
				// Drift is weighted by vy, so faster flakes drift further. With wind 2, vy 10 and
				// strength 0.4, x moves 8 px per call.
				particula[i].x+=vientoNieve*particula[i].vy*fuerzaViento;
				// The 10 px margins keep a flake fully off screen before it jumps by the width plus
				// 20, which lands it inside the opposite margin.
				if(particula[i].x<-10){
					particula[i].x+=AnchoDevice+20.0f;
				}else if(particula[i].x>AnchoDevice+10){
					particula[i].x-=AnchoDevice+20.0f;
				}
				// Clearing creada frees the slot for the next generaParticulas call.
				if(particula[i].y>(AltoDevice+10)){
					particula[i].creada = false;
				}
			}
		}
		
	}
	
	void pintaParticulas(Canvas canvas){
		for(int i=0;i<numeroParticulasActual;i++){
			if(particula[i].creada){
				float indice = particula[i].vy;
				// A vy of 5 gives scale 0.2 and a vy of 13 gives 0.52. Faster flakes are drawn
				// larger, which reads as nearer.
				float sca = indice*0.04f;
				// The Z angle is fixed per slot (i*17), so flakes differ in orientation but do not
				// spin. Anchors of 0.5 centre the sprite on x,y.
				draw3DSpriteTr(canvas, 1+particula[i].snowShape, (int) particula[i].x, (int) particula[i].y, 0.0f, 0.0f, i*17, sca, sca, 0.5f, 0.5f);
			}
		}
	}

	
	//################################################
				private class Particula{
					boolean creada;
					float x;
					float y;
					float vx;
					float vy;
					float sizeH;
					int   snowShape;
					int tiempo;
					public Particula(){
						creada=false;
					}
				}
			//################################################
				
   // ITEMS PARA GESTIONAR LOS SPRITES
   
   public boolean removeSprite(int Sprite)
   {
       try
       {           
           // An empty slot makes this throw and return false. loadSprite ignores that result, so a
           // first load still proceeds.
           if(!Sprites[Sprite].isRecycled()) Sprites[Sprite].recycle();   
           return true;
       }
       catch(Exception e)
       {
           return false;   
       }
   }
   
   public int getSpriteWidth(int Sprite)
   {
       return Sprites[Sprite].getWidth();   
   }
   
   public int getSpriteHeight(int Sprite)
   {
       return Sprites[Sprite].getHeight();   
   }

   
   public boolean loadSprite(int Sprite,int Recurso)
   {
       try
       {
           removeSprite(Sprite);

           BitmapFactory.Options opciones = new BitmapFactory.Options();
           opciones.inTargetDensity=EngineInDensity;
           Sprites[Sprite] = BitmapFactory.decodeResource(r, Recurso,opciones);  
                     
           return true;
       }
       catch(Exception e)
       {
           return false;   
       }
   }
   
   
   public void draw3DSpriteTr(Canvas ctx,int Sprite,int x,int y,float RotacionX,float RotacionY,float RotacionZ,float EscalaX,float EscalaY,float AnclaX,float AnclaY)
   {                               
       int SpriteX = Sprites[Sprite].getWidth();
       int SpriteY = Sprites[Sprite].getHeight();
       
       // save/restore keeps the rotations from accumulating in the shared camera between calls.
       mCamera.save();
       mCamera.rotateX(RotacionX);
       mCamera.rotateY(RotacionY);
       mCamera.rotateZ(RotacionZ);        
       mCamera.getMatrix(mMatrix);
       mCamera.restore();
       
       // preTranslate acts first on sprite points and puts the anchor at the origin, so rotation
       // and scale pivot there. A 32x32 sprite with anchors 0.5 shifts by -16,-16 before
       // postTranslate moves that point to x,y.
       mMatrix.preTranslate(-(int)(SpriteX*AnclaX), -(int)(SpriteY*AnclaY));
       
       mMatrix.postScale(EscalaX, EscalaY);
              
       mMatrix.postTranslate(x, y);        
       
       ctx.drawBitmap(Sprites[Sprite], mMatrix,FiltroSprite);
   }
   
   public void draw3DSpriteFast(Canvas ctx,int Sprite,int x,int y,float EscalaX,float EscalaY,float AnclaX,float AnclaY)
   {                                      
       int SpriteX = Sprites[Sprite].getWidth();
       int SpriteY = Sprites[Sprite].getHeight();
              
       // Takes the camera matrix without applying any rotation, skipping the save/rotate/restore
       // steps.
       mCamera.getMatrix(mMatrix);
       
       mMatrix.preTranslate(-(int)(SpriteX*AnclaX), -(int)(SpriteY*AnclaY));       
       mMatrix.postScale(EscalaX, EscalaY);             
       mMatrix.postTranslate(x, y);                   
       
       ctx.drawBitmap(Sprites[Sprite], mMatrix,FiltroSprite);       
   }

   public void setColorFilterMulAdd(int RGBmul,int RGBadd)
   {
	   // Each channel is multiplied by RGBmul's channel and then has RGBadd's added. The filter
	   // stays on FiltroSprite for every later sprite draw until it is reset.
	   LightingColorFilter filterEffect = new LightingColorFilter(RGBmul, RGBadd);
       
       FiltroSprite.setColorFilter(filterEffect);
   }
   
   public void setAlpha(int Alpha)
   {
      // Applies to every later sprite draw, because all sprites share FiltroSprite.
      FiltroSprite.setAlpha(Alpha);   
   }
   
   public void resetColorFilterMulAdd()
   {
       FiltroSprite.setColorFilter(null);
   }
   
   //Anti-aliasing de las primitivas y Texturas
   public void setAntialias(boolean aa){
	   // Changes only MiColor; sprites are drawn with FiltroSprite, whose setting is left as is.
	   MiColor.setAntiAlias(aa);
   }
	


}
