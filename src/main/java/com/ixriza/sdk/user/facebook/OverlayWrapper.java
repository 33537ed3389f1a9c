/*
 * Adapts a view's platform ViewOverlay to ViewOverlayImpl, so drawables added or removed through
 * it are drawn over that view.
 */
package com.ixriza.sdk.user.facebook;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.material.internal.ViewOverlayImpl;

/**
 * View.getOverlay first exists at API 18.
 */
@RequiresApi(18)
public class OverlayWrapper implements ViewOverlayImpl {
  public final ViewOverlay overlay;

  /**
   * The overlay is read once here, and every later call acts on it.
   */
  public OverlayWrapper(@NonNull View view) {
    overlay = view.getOverlay();
  }

  @Override
  public void add(@NonNull Drawable drawable) {
    overlay.add(drawable);
  }

  @Override
  public void remove(@NonNull Drawable drawable) {
    overlay.remove(drawable);
  }
}
