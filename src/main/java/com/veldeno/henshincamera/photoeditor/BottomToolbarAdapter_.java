package com.veldeno.henshincamera.photoeditor;

import android.content.Context;

public final class BottomToolbarAdapter_ extends BottomToolbarAdapter {
  private Context context_;

  private BottomToolbarAdapter_(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Returns a new instance on each call; nothing is shared.
   */
  public static BottomToolbarAdapter_ getInstance_(Context context) {
    return new BottomToolbarAdapter_(context);
  }

  private void init_() {
  }

  /**
   * init_ injects nothing, so only the stored context changes.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
