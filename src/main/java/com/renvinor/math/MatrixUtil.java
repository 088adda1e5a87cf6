/*
 * Builds and combines 4x4 transforms stored column-major, with row i and column j of a matrix at
 * offset + j*4 + i, as OpenGL expects. Most routines take array offsets, so several matrices can
 * share one array. The set builders start from the identity and fill only the entries their
 * transform needs, and the copy helpers move whole matrices between double and float storage.
 */
package com.renvinor.math;

import com.renvinor.geometry.Vector3D;

/**
 * 4x4 column-major matrix helpers on double arrays with offsets.
 */
public class MatrixUtil {
	/**
	 * r = a * b.
	 */
	public static void multiply(double[] r, int ro, double[] a, int ao, double[] b, int bo) {
		// The product goes to a temporary first, so r may be the same array as a or b without
		// overwriting inputs that are still being read.
		double[] t = new double[16];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				double s = 0;
				for (int k = 0; k < 4; k++) {
					s += a[ao + k * 4 + i] * b[bo + j * 4 + k];
				}
				t[j * 4 + i] = s;
			}
		}
		System.arraycopy(t, 0, r, ro, 16);
	}

	/**
	 * r = m * v for a 4-component vector v.
	 */
	public static void multiplyMV(double[] r, int ro, double[] m, int mo, double[] v, int vo) {
		double x = v[vo], y = v[vo + 1], z = v[vo + 2], w = v[vo + 3];
		for (int i = 0; i < 4; i++) {
			r[ro + i] = m[mo + i] * x + m[mo + 4 + i] * y + m[mo + 8 + i] * z + m[mo + 12 + i] * w;
		}
	}

	public static void transformVector(double[] r, int ro, double[] m, int mo, double[] v, int vo) {
		multiplyMV(r, ro, m, mo, v, vo);
	}

	/**
	 * r = m * (v, 1) for a 3-component vector v; r gets 4 components.
	 */
	public static void multiplyVector(float[] r, int ro, float[] m, int mo, float[] v, int vo) {
		float x = v[vo], y = v[vo + 1], z = v[vo + 2];
		for (int i = 0; i < 4; i++) {
			// w is taken as 1, so column 3 (m[12..15]) is added unscaled and the translation
			// applies.
			r[ro + i] = m[mo + i] * x + m[mo + 4 + i] * y + m[mo + 8 + i] * z + m[mo + 12 + i];
		}
	}

	/**
	 * Direction v transformed by m (no translation).
	 */
	public static Vector3D transform(Vector3D v, double[] m) {
		return new Vector3D(m[0] * v.x + m[4] * v.y + m[8] * v.z,
				m[1] * v.x + m[5] * v.y + m[9] * v.z,
				m[2] * v.x + m[6] * v.y + m[10] * v.z);
	}

	/**
	 * r = inverse of m; returns false (r unchanged) for a singular matrix.
	 */
	public static boolean invert(double[] r, int ro, double[] m, int mo) {
		// Gauss-Jordan elimination on a copy of m: each row operation is also applied to inv,
		// which starts as the identity and ends as the inverse.
		double[] a = new double[16];
		System.arraycopy(m, mo, a, 0, 16);
		double[] inv = new double[16];
		for (int i = 0; i < 4; i++) {
			inv[i * 5] = 1;
		}
		for (int c = 0; c < 4; c++) {
			// Partial pivoting picks the row from c down with the largest absolute value in column
			// c, to limit rounding error.
			int p = c;
			for (int i = c + 1; i < 4; i++) {
				if (Math.abs(a[c * 4 + i]) > Math.abs(a[c * 4 + p])) {
					p = i;
				}
			}
			// A best pivot of exactly 0 means the matrix is singular; r has not been written yet.
			if (a[c * 4 + p] == 0) {
				return false;
			}
			for (int k = 0; k < 4; k++) {
				double t = a[k * 4 + c]; a[k * 4 + c] = a[k * 4 + p]; a[k * 4 + p] = t;
				t = inv[k * 4 + c]; inv[k * 4 + c] = inv[k * 4 + p]; inv[k * 4 + p] = t;
			}
			double d = a[c * 4 + c];
			for (int k = 0; k < 4; k++) {
				a[k * 4 + c] /= d;
				inv[k * 4 + c] /= d;
			}
			// Clears column c in every other row, so after all four columns a is the identity.
			for (int i = 0; i < 4; i++) {
				double f = a[c * 4 + i];
				if (i != c && f != 0) {
					for (int k = 0; k < 4; k++) {
						a[k * 4 + i] -= f * a[k * 4 + c];
						inv[k * 4 + i] -= f * inv[k * 4 + c];
					}
				}
			}
		}
		System.arraycopy(inv, 0, r, ro, 16);
		return true;
	}

	private static void setIdentity(double[] m) {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	/**
	 * Rotation of deg degrees around the axis (ax, ay, az).
	 */
	public static void setRotation(double[] m, double ax, double ay, double az, double deg) {
		double len = Math.sqrt(ax * ax + ay * ay + az * az);
		double x = ax / len, y = ay / len, z = az / len;
		double a = Math.toRadians(deg), c = Math.cos(a), s = Math.sin(a), t = 1 - c;
		setIdentity(m);
		// The axis-angle rotation formula, written out entry by entry. For axis (0,0,1) and 90
		// degrees, m[0]=0, m[1]=1 and m[4]=-1, so x (1,0,0) maps to y (0,1,0).
		m[0] = t * x * x + c;
		m[1] = t * x * y + s * z;
		m[2] = t * x * z - s * y;
		m[4] = t * x * y - s * z;
		m[5] = t * y * y + c;
		m[6] = t * y * z + s * x;
		m[8] = t * x * z + s * y;
		m[9] = t * y * z - s * x;
		m[10] = t * z * z + c;
	}

	public static void setScale(double[] m, double x, double y, double z) {
		setIdentity(m);
		m[0] = x;
		m[5] = y;
		m[10] = z;
	}

	public static void setTranslation(double[] m, double x, double y, double z) {
		setIdentity(m);
		m[12] = x;
		m[13] = y;
		m[14] = z;
	}

	/**
	 * View matrix looking from eye at target with the given up vector.
	 */
	public static void setLookAt(double[] m, double eyeX, double eyeY, double eyeZ, double targetX, double targetY,
			double targetZ, double upX, double upY, double upZ) {
		// f is the normalized direction from eye to target, s = f x up is the right axis and u = s
		// x f is the recomputed up. So up need not be perpendicular to f, but it must not be
		// parallel to it.
		double fx = targetX - eyeX, fy = targetY - eyeY, fz = targetZ - eyeZ;
		double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
		fx /= fl; fy /= fl; fz /= fl;
		double sx = fy * upZ - fz * upY, sy = fz * upX - fx * upZ, sz = fx * upY - fy * upX;
		double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
		sx /= sl; sy /= sl; sz /= sl;
		double ux = sy * fz - sz * fy, uy = sz * fx - sx * fz, uz = sx * fy - sy * fx;
		setIdentity(m);
		m[0] = sx; m[4] = sy; m[8] = sz;
		m[1] = ux; m[5] = uy; m[9] = uz;
		m[2] = -fx; m[6] = -fy; m[10] = -fz;
		// The translation is the eye rotated and negated, which places the eye at the origin;
		// m[14] has no minus because that row is -f.
		m[12] = -(sx * eyeX + sy * eyeY + sz * eyeZ);
		m[13] = -(ux * eyeX + uy * eyeY + uz * eyeZ);
		m[14] = fx * eyeX + fy * eyeY + fz * eyeZ;
	}

	/**
	 * Perspective projection for the frustum planes, as glFrustum.
	 */
	public static void setFrustum(float[] m, double l, double r, double b, double t, double n, double f) {
		for (int i = 0; i < 16; i++) {
			m[i] = 0;
		}
		m[0] = (float) (2 * n / (r - l));
		m[5] = (float) (2 * n / (t - b));
		m[8] = (float) ((r + l) / (r - l));
		m[9] = (float) ((t + b) / (t - b));
		// m[10] and m[14] map depth n..f to -1..1. For n=1 and f=3, m[10]=-2 and m[14]=-3, so z=-1
		// gives -1/1=-1 and z=-3 gives 3/3=1.
		m[10] = (float) (-(f + n) / (f - n));
		m[11] = -1;
		m[14] = (float) (-2 * f * n / (f - n));
	}

	public static void copyToFloat(float[] dst, int dstOffset, double[] src, int srcOffset) {
		for (int i = 0; i < 16; i++) {
			dst[dstOffset + i] = (float) src[srcOffset + i];
		}
	}

	public static void copyFromFloat(double[] dst, int dstOffset, float[] src, int srcOffset) {
		for (int i = 0; i < 16; i++) {
			dst[dstOffset + i] = src[srcOffset + i];
		}
	}

	public static void copyMatrix(double[] dst, int dstOffset, double[] src, int srcOffset) {
		System.arraycopy(src, srcOffset, dst, dstOffset, 16);
	}

	public static void copyFloats(float[] dst, int dstOffset, float[] src, int srcOffset) {
		System.arraycopy(src, srcOffset, dst, dstOffset, 16);
	}
}
