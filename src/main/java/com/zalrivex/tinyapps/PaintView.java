/*
 * A touch-drawn canvas. Each press starts a stroke with its own Paint, later motion extends it,
 * and onDraw paints the loaded picture first and the strokes over it. paths and paints are
 * parallel lists, so every method adds to or removes from both together. save renders the view
 * itself to a PNG, and load swaps the picture while dropping all strokes.
 */
package com.zalrivex.tinyapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Canvas of the Paint window. Each touch drag is one stroke in the current colour, drawn over the
 * picture last loaded. Pictures are PNG files under "Tiny Apps/Tiny Paint" on external storage.
 */
public class PaintView extends View {
	ArrayList<Path> paths = new ArrayList<Path>();
	/**
	 * The paint type is written out in full because this package has its own class named Paint.
	 */
	ArrayList<android.graphics.Paint> paints = new ArrayList<android.graphics.Paint>();
	Bitmap picture;
	/**
	 * Copied into a new Paint only on ACTION_DOWN, so a colour change affects the next stroke and
	 * never one already drawn.
	 */
	int color = Color.WHITE;

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void changeColor(String hex) {
		color = Color.parseColor(hex);
	}

	/** Removes the last stroke only. */
	public void undo() {
		if (!paths.isEmpty()) {
			paths.remove(paths.size() - 1);
			paints.remove(paints.size() - 1);
			invalidate();
		}
	}

	/** Clears the strokes and the loaded picture. */
	public void putze() {
		paths.clear();
		paints.clear();
		picture = null;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			paint.setStyle(android.graphics.Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
			Path path = new Path();
			path.moveTo(event.getX(), event.getY());
			paths.add(path);
			paints.add(paint);
		} else if (!paths.isEmpty()) {
			paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (picture != null) {
			canvas.drawBitmap(picture, 0, 0, null);
		}
		for (int i = 0; i < paths.size(); i++) {
			canvas.drawPath(paths.get(i), paints.get(i));
		}
	}

	/**
	 * For name "sky" this is the external storage path followed by "/Tiny Apps/Tiny
	 * Paint/sky.png"; the name itself is not checked.
	 */
	static File file(String name) {
		return new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Paint/" + name + ".png");
	}

	public boolean doesExist(String name) {
		return file(name).exists();
	}

	public void delete(String name) {
		file(name).delete();
	}

	public void save(String name) {
		File target = file(name);
		target.getParentFile().mkdirs();
		// Bitmap.createBitmap rejects a zero width or height, so a view that has not been measured
		// still saves as a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// A failed write is only printed; the caller gets no result.
			e.printStackTrace();
		}
	}

	/** The PNG at the full path becomes the canvas's picture, without strokes over it. */
	public void load(String path) {
		paths.clear();
		paints.clear();
		// decodeFile gives null for a file it cannot decode, which leaves a blank canvas with no
		// strokes.
		picture = BitmapFactory.decodeFile(path);
		invalidate();
	}
}
