/*
 * Stand-in for an OpenGL ES 1.x context (GL10/GL11), which cannot run here. It draws nothing and
 * keeps no framebuffer: it hands out ids for generated textures and buffers, answers size queries
 * (GL_MAX_TEXTURE_SIZE, GL_VIEWPORT), keeps the matrix stacks and counts, per frame, the draw
 * calls and the textures bound, so a frame's work can be seen. For the map's colour picking,
 * glReadPixels gives the colour of the last triangle drawn since glClear that covers the pixel.
 * surface() and frame() call a GLSurfaceView's renderer with it, as the view's GL thread would.
 */
package gl;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class StandInGL implements InvocationHandler {
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class[] { GL10.class, GL11.class }, this);
	/** Draw calls of the current frame. */
	public int draws;
	/** Textures bound in the current frame. */
	public final Set<Integer> textures = new TreeSet<Integer>();
	/** Textures generated in the current frame. */
	public int uploads;

	private int nextId = 1;
	private final int[] viewport = new int[4];
	private final float[] clearColor = new float[4];
	private final float[] color = { 1, 1, 1, 1 };
	private final List<float[]> modelview = new ArrayList<float[]>(), projection = new ArrayList<float[]>();
	private List<float[]> stack = modelview;
	private Buffer vertices, colors;
	private int vertexSize, colorSize;
	private boolean colorArray;
	/** Triangles since glClear: window x, y of the three corners, then r, g, b, a. */
	private final List<float[]> triangles = new ArrayList<float[]>();

	public StandInGL() {
		modelview.add(identity());
		projection.add(identity());
	}

	/** The renderer the view hands its GL thread. */
	public static GLSurfaceView.Renderer rendererOf(GLSurfaceView view) throws Exception {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (GLSurfaceView.Renderer) field.get(view);
	}

	public void surface(GLSurfaceView.Renderer renderer, int width, int height) {
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
	}

	/** Draws one frame; returns what it drew. */
	public String frame(GLSurfaceView.Renderer renderer) {
		draws = 0;
		uploads = 0;
		textures.clear();
		renderer.onDrawFrame(gl);
		return draws + " draw calls, textures bound " + textures + ", textures uploaded " + uploads;
	}

	private static float[] identity() {
		return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	}

	private static float[] multiply(float[] a, float[] b) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					r[j * 4 + i] += a[k * 4 + i] * b[j * 4 + k];
				}
			}
		}
		return r;
	}

	private float[] top() {
		return stack.get(stack.size() - 1);
	}

	private void setTop(float[] m) {
		stack.set(stack.size() - 1, m);
	}

	private static float get(Buffer buffer, int index) {
		if (buffer instanceof FloatBuffer) {
			return ((FloatBuffer) buffer).get(buffer.position() + index);
		}
		return (((ByteBuffer) buffer).get(buffer.position() + index) & 0xff) / 255f;
	}

	private int index(Buffer indices, int i) {
		if (indices instanceof ShortBuffer) {
			return ((ShortBuffer) indices).get(indices.position() + i) & 0xffff;
		}
		return ((ByteBuffer) indices).getShort(indices.position() + i * 2) & 0xffff;
	}

	/** Keeps the triangles of a draw call in window coordinates, with their first corner's colour. */
	private void record(int mode, int first, int count, Buffer indices) {
		draws++;
		// Unlike OpenGL, points, lines and vertices not held in float buffers are counted but
		// leave nothing to read back. A triangle with a corner at w ≤ 0 is dropped whole rather
		// than clipped. Each triangle keeps only its first corner's colour.
		if (!(vertices instanceof FloatBuffer) || mode < GL10.GL_TRIANGLES) {
			return;
		}
		float[] mvp = multiply(projection.get(projection.size() - 1), modelview.get(modelview.size() - 1));
		for (int t = 0; t + 2 < count; t += mode == GL10.GL_TRIANGLES ? 3 : 1) {
			float[] tri = new float[10];
			for (int c = 0; c < 3; c++) {
				int n = mode == GL10.GL_TRIANGLE_FAN && c == 0 ? 0 : t + c;
				int v = indices != null ? index(indices, n) : first + n;
				float x = get(vertices, v * vertexSize), y = get(vertices, v * vertexSize + 1);
				float z = vertexSize > 2 ? get(vertices, v * vertexSize + 2) : 0;
				float w = mvp[3] * x + mvp[7] * y + mvp[11] * z + mvp[15];
				if (w <= 0) {
					tri = null;
					break;
				}
				tri[c * 2] = viewport[0] + ((mvp[0] * x + mvp[4] * y + mvp[8] * z + mvp[12]) / w + 1) / 2 * viewport[2];
				tri[c * 2 + 1] = viewport[1] + ((mvp[1] * x + mvp[5] * y + mvp[9] * z + mvp[13]) / w + 1) / 2 * viewport[3];
				if (c == 0) {
					for (int k = 0; k < 4; k++) {
						tri[6 + k] = colorArray && colors != null ? get(colors, v * colorSize + k) : color[k];
					}
				}
			}
			if (tri != null) {
				triangles.add(tri);
			}
		}
	}

	private static boolean covers(float[] t, float x, float y) {
		float d1 = (x - t[2]) * (t[1] - t[3]) - (t[0] - t[2]) * (y - t[3]);
		float d2 = (x - t[4]) * (t[3] - t[5]) - (t[2] - t[4]) * (y - t[5]);
		float d3 = (x - t[0]) * (t[5] - t[1]) - (t[4] - t[0]) * (y - t[1]);
		return !((d1 < 0 || d2 < 0 || d3 < 0) && (d1 > 0 || d2 > 0 || d3 > 0));
	}

	private void readPixel(int x, int y, ByteBuffer out) {
		float[] rgba = clearColor;
		// The last triangle drawn wins, whatever OpenGL's depth test or blending would give.
		for (int i = triangles.size() - 1; i >= 0; i--) {
			if (covers(triangles.get(i), x + 0.5f, y + 0.5f)) {
				rgba = new float[] { triangles.get(i)[6], triangles.get(i)[7], triangles.get(i)[8], triangles.get(i)[9] };
				break;
			}
		}
		for (int k = 0; k < 4; k++) {
			// Only one pixel's four bytes are written, whatever width, height, format and type
			// were asked for.
			out.put(out.position() + k, (byte) Math.round(rgba[k] * 255));
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] a) {
		String name = method.getName();
		if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
			for (int i = 0; i < (Integer) a[0]; i++) {
				((int[]) a[1])[(Integer) a[2] + i] = nextId++;
			}
			if (name.equals("glGenTextures")) {
				// Generating texture names counts as an upload here, though OpenGL uploads nothing
				// until image data is given.
				uploads += (Integer) a[0];
			}
		} else if (name.equals("glBindTexture") && (Integer) a[1] != 0) {
			textures.add((Integer) a[1]);
		} else if (name.equals("glGetIntegerv") && a[1] instanceof int[]) {
			int pname = (Integer) a[0];
			// GL_MAX_TEXTURE_SIZE always answers 2048, not a device's own limit.
			if (pname == GL11.GL_VIEWPORT) {
				System.arraycopy(viewport, 0, (int[]) a[1], (Integer) a[2], 4);
			} else if (pname == GL10.GL_MAX_TEXTURE_SIZE) {
				((int[]) a[1])[(Integer) a[2]] = 2048;
			}
		} else if (name.equals("glGetString")) {
			// Every glGetString query gets this one fixed string, whatever name is asked for.
			return "stand-in";
		} else if (name.equals("glViewport")) {
			for (int i = 0; i < 4; i++) {
				viewport[i] = (Integer) a[i];
			}
		} else if (name.equals("glClearColor") || name.equals("glColor4f")) {
			float[] target = name.equals("glColor4f") ? color : clearColor;
			for (int i = 0; i < 4; i++) {
				target[i] = (Float) a[i];
			}
		} else if (name.equals("glClear") && ((Integer) a[0] & GL10.GL_COLOR_BUFFER_BIT) != 0) {
			triangles.clear();
		} else if (name.equals("glMatrixMode")) {
			stack = (Integer) a[0] == GL10.GL_PROJECTION ? projection : modelview;
		} else if (name.equals("glLoadIdentity")) {
			setTop(identity());
		} else if (name.equals("glLoadMatrixf") && a[0] instanceof float[]) {
			float[] m = new float[16];
			System.arraycopy((float[]) a[0], (Integer) a[1], m, 0, 16);
			setTop(m);
		} else if (name.equals("glPushMatrix")) {
			stack.add(top().clone());
		} else if (name.equals("glPopMatrix") && stack.size() > 1) {
			// Popping the last matrix is silently ignored, where OpenGL records
			// GL_STACK_UNDERFLOW.
			stack.remove(stack.size() - 1);
		} else if (name.equals("glTranslatef") || name.equals("glScalef")) {
			float[] m = identity();
			for (int i = 0; i < 3; i++) {
				if (name.equals("glTranslatef")) {
					m[12 + i] = (Float) a[i];
				} else {
					m[i * 5] = (Float) a[i];
				}
			}
			setTop(multiply(top(), m));
		} else if ((name.equals("glEnableClientState") || name.equals("glDisableClientState"))
				&& (Integer) a[0] == GL10.GL_COLOR_ARRAY) {
			colorArray = name.equals("glEnableClientState");
		} else if (name.equals("glVertexPointer") && a[3] instanceof Buffer) {
			vertexSize = (Integer) a[0];
			vertices = (Buffer) a[3];
		} else if (name.equals("glColorPointer") && a[3] instanceof Buffer) {
			colorSize = (Integer) a[0];
			colors = (Buffer) a[3];
		} else if (name.equals("glDrawArrays")) {
			record((Integer) a[0], (Integer) a[1], (Integer) a[2], null);
		} else if (name.equals("glDrawElements")) {
			if (a[3] instanceof Buffer) {
				record((Integer) a[0], 0, (Integer) a[1], (Buffer) a[3]);
			} else {
				draws++;
			}
		} else if (name.equals("glReadPixels") && a[6] instanceof ByteBuffer) {
			readPixel((Integer) a[0], (Integer) a[1], (ByteBuffer) a[6]);
		}
		Class<?> type = method.getReturnType();
		// Calls not handled above do nothing and return 0, false or null, so glGetError always
		// reports no error.
		return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
	}
}
