package com.renvinor.math;

/**
 * View frustum built from a projection and a modelview matrix (column-major),
 * as six planes a*x + b*y + c*z + d >= 0 for points inside.
 */
public class Frustum {
	private final double[][] planes = new double[6][4];

	public Frustum(float[] projection, double[] modelView) {
		double[] proj = new double[16];
		for (int i = 0; i < 16; i++) {
			proj[i] = projection[i];
		}
		double[] m = new double[16];
		MatrixUtil.multiply(m, 0, proj, 0, modelView, 0);
		for (int p = 0; p < 6; p++) {
			int row = p / 2;
			double sign = (p % 2 == 0) ? 1 : -1;
			double len = 0;
			for (int c = 0; c < 4; c++) {
				planes[p][c] = m[c * 4 + 3] + sign * m[c * 4 + row];
				if (c < 3) {
					len += planes[p][c] * planes[p][c];
				}
			}
			len = Math.sqrt(len);
			for (int c = 0; c < 4; c++) {
				planes[p][c] /= len;
			}
		}
	}

	private double distance(int p, double x, double y, double z) {
		return planes[p][0] * x + planes[p][1] * y + planes[p][2] * z + planes[p][3];
	}

	/**
	 * 0 when the box is wholly outside, 2 when wholly inside, 1 otherwise.
	 */
	public int classifyBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		int result = 2;
		for (int p = 0; p < 6; p++) {
			double[] pl = planes[p];
			double nearX = pl[0] >= 0 ? maxX : minX, farX = pl[0] >= 0 ? minX : maxX;
			double nearY = pl[1] >= 0 ? maxY : minY, farY = pl[1] >= 0 ? minY : maxY;
			double nearZ = pl[2] >= 0 ? maxZ : minZ, farZ = pl[2] >= 0 ? minZ : maxZ;
			if (distance(p, nearX, nearY, nearZ) < 0) {
				return 0;
			}
			if (distance(p, farX, farY, farZ) < 0) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Clips the segment a-b (3 values each) to the frustum widened by margin,
	 * writing the clipped ends back. False when nothing of it is inside.
	 */
	public boolean clipSegment(double[] a, double[] b, float margin) {
		double t0 = 0, t1 = 1;
		for (int p = 0; p < 6; p++) {
			double da = distance(p, a[0], a[1], a[2]) + margin;
			double db = distance(p, b[0], b[1], b[2]) + margin;
			if (da < 0 && db < 0) {
				return false;
			}
			if (da < 0) {
				t0 = Math.max(t0, da / (da - db));
			} else if (db < 0) {
				t1 = Math.min(t1, da / (da - db));
			}
		}
		if (t0 > t1) {
			return false;
		}
		double ax = a[0], ay = a[1], az = a[2];
		double dx = b[0] - ax, dy = b[1] - ay, dz = b[2] - az;
		a[0] = ax + dx * t0; a[1] = ay + dy * t0; a[2] = az + dz * t0;
		b[0] = ax + dx * t1; b[1] = ay + dy * t1; b[2] = az + dz * t1;
		return true;
	}

	public boolean isSegmentVisible(double[] a, double[] b, float margin) {
		return clipSegment(a, b, margin);
	}
}
