/*
 * Rotates a view about the vertical axis through (cX, cY) by up to 180 degrees over 800 ms,
 * mirrored when reverse is set, and reports each interpolated time to an optional listener.
 */
package com.solrifen.mooccloud.longzhi.phone.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕中心点 (cX, cY) 的 Y 轴翻转半圈，像翻一张卡片；reverse 为 true 时反向翻转。
 */
public class TrunAnimation extends Animation {
	private final float cX, cY;
	private final boolean reverse;
	private final Camera camera = new Camera();
	private InterpolatedTimeListener listener;

	public TrunAnimation(float cX, float cY, boolean reverse) {
		this.cX = cX;
		this.cY = cY;
		this.reverse = reverse;
		setDuration(800);
	}

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degrees = 180f * interpolatedTime;
		// 过了一半之后转回正面，内容不会左右颠倒
		if (interpolatedTime > 0.5f) {
			// At 0.75 the angle is 135, shifted to -45, so the second half turns from -90 back to
			// 0.
			degrees -= 180f;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(reverse ? -degrees : degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before the rotation and back after it centres the turn on
		// (cX, cY) instead of the view's corner.
		matrix.preTranslate(-cX, -cY);
		matrix.postTranslate(cX, cY);
	}
}
