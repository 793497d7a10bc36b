package prinelix.livewallpaper18free;

import android.graphics.Camera;
import android.graphics.Matrix;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's native android.graphics.Camera, whose native side Robolectric leaves
 * empty (getMatrix wrote nothing, so the sprite matrices piled up). It keeps the rotations on a
 * save/restore stack and getMatrix hands them on, seen from a camera 576 px away as on a phone.
 * Robolectric loads it through src/test/resources/robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowCamera {
	private static final float DISTANCIA = 576f;
	private final ArrayDeque<float[]> pila = new ArrayDeque<>();
	private float[] r = {1, 0, 0, 0, 1, 0, 0, 0, 1};

	@Implementation
	protected void save() { pila.push(r.clone()); }

	@Implementation
	protected void restore() { r = pila.pop(); }

	@Implementation
	protected void rotateX(float grados) { gira(1, 2, grados); }

	@Implementation
	protected void rotateY(float grados) { gira(2, 0, grados); }

	@Implementation
	protected void rotateZ(float grados) { gira(1, 0, grados); }

	/** Turns axes a and b of every row by the angle: r = r * rotation. */
	private void gira(int a, int b, float grados) {
		double rad = Math.toRadians(grados);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
		for (int fila = 0; fila < 9; fila += 3) {
			float va = r[fila + a], vb = r[fila + b];
			r[fila + a] = c * va - s * vb;
			r[fila + b] = s * va + c * vb;
		}
	}

	@Implementation
	protected void getMatrix(Matrix matrix) {
		matrix.reset();
		matrix.setValues(new float[] {r[0], r[1], 0, r[3], r[4], 0, r[6] / DISTANCIA, r[7] / DISTANCIA, 1});
	}
}
