package pelvanex.fanny.face.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The editor's canvas: a base picture, shown through a mesh that warping drags, and movable
 * pictures (stickers, text) over it. The touch flag picks what a drag does: 0 warps, 1 moves
 * the selected picture, 2 paints on the base picture.
 */
public class ImageWarping extends View {
	private static final int MESH = 20;

	private Bitmap base;
	private final float[] verts = new float[(MESH + 1) * (MESH + 1) * 2];
	private final Matrix toView = new Matrix(), toBase = new Matrix();
	private final ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	private final ArrayList<PointF> positions = new ArrayList<PointF>();
	private int selected = -1;
	private int touchFlag;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;

	public ImageWarping(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(8);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnTouchPaintFLAG(int flag) {
		touchFlag = flag;
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
	}

	/**
	 * A null bitmap changes nothing. With asBase, or while there is no picture yet, the bitmap
	 * becomes the base picture; else it becomes the selected movable picture, in the middle.
	 * Returns how many movable pictures there are.
	 */
	public int loadImages(Context context, Bitmap bitmap, boolean asBase) {
		if (bitmap != null) {
			if (asBase || base == null) {
				setBase(bitmap);
			} else {
				images.add(bitmap);
				positions.add(new PointF((getWidth() - bitmap.getWidth()) / 2f,
						(getHeight() - bitmap.getHeight()) / 2f));
				selected = images.size() - 1;
				invalidate();
			}
		}
		return images.size();
	}

	public void loadImageforwarp(Context context, Bitmap bitmap) {
		if (bitmap != null)
			setBase(bitmap);
	}

	/** Removes the selected movable picture; returns how many remain. */
	public int deleteSelectedImage() {
		if (selected >= 0) {
			images.remove(selected);
			positions.remove(selected);
			selected = images.size() - 1;
			invalidate();
		}
		return images.size();
	}

	/** The picture as it shows becomes the base picture, with no movable pictures left. */
	public void makeitfreeze() {
		Bitmap frozen = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(frozen));
		setBase(frozen);
	}

	/** The snapshots handed in already show the movable pictures, so those go. */
	private void setBase(Bitmap bitmap) {
		base = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		images.clear();
		positions.clear();
		selected = -1;
		resetMesh();
	}

	/** Fits the base picture in the middle of the view and lays the mesh flat on it. */
	private void resetMesh() {
		if (base == null)
			return;
		toView.setRectToRect(new RectF(0, 0, base.getWidth(), base.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		for (int y = 0, i = 0; y <= MESH; y++)
			for (int x = 0; x <= MESH; x++, i += 2) {
				verts[i] = x * base.getWidth() / (float) MESH;
				verts[i + 1] = y * base.getHeight() / (float) MESH;
			}
		toView.mapPoints(verts);
		toView.invert(toBase);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMesh();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (base != null)
			canvas.drawBitmapMesh(base, MESH, MESH, verts, 0, null, 0, null);
		for (int i = 0; i < images.size(); i++)
			canvas.drawBitmap(images.get(i), positions.get(i).x, positions.get(i).y, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (touchFlag == 1)
				selected = pictureAt(x, y);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (touchFlag == 0)
				warp(x - lastX, y - lastY);
			else if (touchFlag == 1 && selected >= 0)
				positions.get(selected).offset(x - lastX, y - lastY);
			else if (touchFlag == 2 && base != null)
				paintLine(x, y);
			invalidate();
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/** The topmost movable picture under (x, y), or -1. */
	private int pictureAt(float x, float y) {
		for (int i = images.size() - 1; i >= 0; i--) {
			PointF p = positions.get(i);
			if (new RectF(p.x, p.y, p.x + images.get(i).getWidth(), p.y + images.get(i).getHeight())
					.contains(x, y))
				return i;
		}
		return -1;
	}

	/** Moves the mesh points near the last touch along by (dx, dy), less the farther they are. */
	private void warp(float dx, float dy) {
		float radius = Math.min(getWidth(), getHeight()) / 4f;
		for (int i = 0; i < verts.length; i += 2) {
			float pull = 1 - (float) Math.hypot(verts[i] - lastX, verts[i + 1] - lastY) / radius;
			if (pull > 0) {
				verts[i] += pull * dx;
				verts[i + 1] += pull * dy;
			}
		}
	}

	/** Draws from the last touch to (x, y) on the base picture, in its own coordinates. */
	private void paintLine(float x, float y) {
		float[] line = { lastX, lastY, x, y };
		toBase.mapPoints(line);
		new Canvas(base).drawLine(line[0], line[1], line[2], line[3], paint);
	}
}
