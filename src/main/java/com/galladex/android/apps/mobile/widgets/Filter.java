/*
 * Holds one filter option, with a title, a value, an int image and a checked flag, serializable as
 * a whole.
 */
package com.galladex.android.apps.mobile.widgets;

import java.io.Serializable;

public class Filter implements Serializable {

  public String title, value;
  public int image;
  public boolean isChecked;

  public Filter(final String title, final String value, final int image, final boolean isChecked) {
    this.title = title;
    this.image = image;
    this.value = value;
    this.isChecked = isChecked;
  }

  /**
   * Copies through the constructor, because Filter does not implement Cloneable and super.clone()
   * would throw.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new Filter(title, value, image, isChecked);
  }
}
