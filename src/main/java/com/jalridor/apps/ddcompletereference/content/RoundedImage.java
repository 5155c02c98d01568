/*
 * Image view that clips its drawing to a rounded rectangle inset five pixels from each edge before
 * the normal image drawing runs.
 */
package com.jalridor.apps.ddcompletereference.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundedImage extends AppCompatImageView {

	/**
	 * Static, so a change applies to every RoundedImage on its next draw.
	 */
	public static float cornerRadius = 180;
	private RectF rect = new RectF();
	private Path path = new Path();
	
	public RoundedImage (Context context, AttributeSet attrSet)
		{
		super (context, attrSet);
		}

	@Override
	protected void onDraw (Canvas canvas)
		{
		rect.set (5, 5, getWidth () -5, getHeight () -5);
		path.addRoundRect (rect, cornerRadius, cornerRadius, Path.Direction.CW);
		// Clipping before super.onDraw makes the image itself take the rounded outline.
		canvas.clipPath (path);
		super.onDraw (canvas);
		}

	}
