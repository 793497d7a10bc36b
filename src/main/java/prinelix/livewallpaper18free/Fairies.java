/*
 * Keeps a pool of 100 sparkles that are spawned at a given or random point, moved by
 * mueveParticulas and drawn by pintaParticulas as one of four fairy bitmaps. Each sparkle gets a
 * random velocity and 40 frames of life. Moving frees it once that life runs out or it passes 20
 * px beyond the bounds from setCoordenadas, which default to 100 by 100. Drawing fades it by its
 * remaining life and spins it about its centre, using a Camera, Matrix and Paint shared by every
 * draw.
 */
package prinelix.livewallpaper18free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Fairies {
	
	public static final int MAXIMO_PARTICULAS = 100;
	// Frames que vive cada chispa
	public static final int VIDA_PARTICULA = 40;
	
	private int EngineInDensity=240;
	
	// Vector de sprites, uno por forma
   private static final int MaxSprites = 4;
   private Bitmap [] Sprites = new Bitmap[MaxSprites];
   
   private Resources r=null;
   
   // Forma de la chispa, 0..3
   public int graficoParticula=2;
   
   // cordenadas fisicas del dispositivo
  	private int AnchoDevice=100;
  	private int AltoDevice=100;
	
	// propiedades globales
	Camera mCamera = new Camera(); 
	Matrix  mMatrix  = new Matrix();
	
	// particulas
	Particula[] particula = new Particula[MAXIMO_PARTICULAS];
   
   // Mi filtro para los efectos de la textura
   private Paint FiltroSprite;
   
   
   Fairies(Resources r ){
 	  // inicializo los recursos
 	  this.r = r;
 	   	  
 	 FiltroSprite = new Paint();
 	 FiltroSprite.setAntiAlias(true);
 	 FiltroSprite.setARGB(255, 255, 255, 255);
 	  
     //Cargar Recursos
 	 loadSprite(0,R.drawable.hada1);
 	 loadSprite(1,R.drawable.hada2);
 	 loadSprite(2,R.drawable.hada3);
 	 loadSprite(3,R.drawable.hada4);
 	   
 	  // inicializando vectores
      for(int i=0;i<MAXIMO_PARTICULAS;i++){
    	  particula[i]=new Particula();
      }
    }
   
   // ITEMS PARA ANIMAR LAS CHISPAS
   
	private int lastParticulaCreada=0;

	
	/**
	 * MinDevice and MaxDevice are ignored; only width and height bound spawning and culling.
	 */
	public  void setCoordenadas(int AnchoDevice,int AltoDevice,int MinDevice,int MaxDevice){
        this.AnchoDevice = AnchoDevice;
        this.AltoDevice = AltoDevice;
	}
	
	void creaParticulaPantalla(){
		creaParticula((int)(Math.random()*AnchoDevice), (int)(Math.random()*AltoDevice));
	}
	
	void creaParticula(int x,int y){
		for(int i=0;i<MAXIMO_PARTICULAS;i++){
				// Same round-robin as Snow: the first free slot takes the sparkle, and a full
				// pool creates nothing.
				lastParticulaCreada=(lastParticulaCreada+1)%MAXIMO_PARTICULAS;
				Particula nuevaParticula = particula[lastParticulaCreada];
				if (nuevaParticula.creada) {
					continue;
				}
				// CREANDO VALORES DE INICIO
				nuevaParticula.x=x;
				nuevaParticula.y=y;

				// vx lies in [-2, 2) and vy in [-3, 1), so sparkles mostly drift upward on screen.
				nuevaParticula.vx = (float) Math.random()*4.0f-2.0f;
				nuevaParticula.vy = (float) Math.random()*4.0f-3.0f;
				nuevaParticula.vida = VIDA_PARTICULA;
				nuevaParticula.creada = true;
				
				break;
		}
	}
	
	void mueveParticulas(long tiempo){
		for(int i=0;i<MAXIMO_PARTICULAS;i++){
			if(particula[i].creada){
				particula[i].x+=particula[i].vx;
				particula[i].y+=particula[i].vy;
				particula[i].vida--;
				// Frees the slot when its life ends or it leaves the screen.
				if(particula[i].vida<=0 || particula[i].x<-20 || particula[i].x>AnchoDevice+20
						|| particula[i].y<-20 || particula[i].y>AltoDevice+20){
					particula[i].creada = false;
				}
			}
		}
	}
	
	void pintaParticulas(Canvas canvas,long tiempo,int xDesplazamiento){
		for(int i=0;i<MAXIMO_PARTICULAS;i++){
			if(particula[i].creada){
				// Alpha falls from 255 to 0 over the sparkle's life.
				FiltroSprite.setAlpha(255*particula[i].vida/VIDA_PARTICULA);
				// The Z angle grows 8 degrees per time unit, and i*17 offsets each slot so the
				// sparkles do not spin in step. Anchors of 0.5 centre the sprite on its point.
				draw3DSpriteTr(canvas, graficoParticula, (int) particula[i].x+xDesplazamiento, (int) particula[i].y, 0.0f, 0.0f, tiempo*8+i*17, 1.0f, 1.0f, 0.5f, 0.5f);
			}
		}
		// Restores full opacity so that later draw3DSpriteTr calls are not drawn with the last
		// sparkle's fade.
		FiltroSprite.setAlpha(255);
	}

	
	//################################################
				private class Particula{
					boolean creada;
					float x;
					float y;
					float vx;
					float vy;
					int vida;
					public Particula(){
						creada=false;
					}
				}
			//################################################
				
   // ITEMS PARA GESTIONAR LOS SPRITES
   
   public boolean loadSprite(int Sprite,int Recurso)
   {
       try
       {
           BitmapFactory.Options opciones = new BitmapFactory.Options();
           // Decodes the bitmap scaled to density 240, whatever the device density.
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
       // Sprite must index a slot that loadSprite filled, 0 to 3.
       int SpriteX = Sprites[Sprite].getWidth();
       int SpriteY = Sprites[Sprite].getHeight();
       
       // save and restore keep these rotations from piling up on the camera across calls.
       mCamera.save();
       mCamera.rotateX(RotacionX);
       mCamera.rotateY(RotacionY);
       mCamera.rotateZ(RotacionZ);        
       mCamera.getMatrix(mMatrix);
       mCamera.restore();
       
       // The anchor shift comes before the rotation, so a 64 px sprite with anchor 0.5 moves by
       // -32 and turns about its centre. It is then scaled and moved to x, y.
       mMatrix.preTranslate(-(int)(SpriteX*AnclaX), -(int)(SpriteY*AnclaY));
       mMatrix.postScale(EscalaX, EscalaY);
       mMatrix.postTranslate(x, y);        
       
       ctx.drawBitmap(Sprites[Sprite], mMatrix,FiltroSprite);
   }

}
