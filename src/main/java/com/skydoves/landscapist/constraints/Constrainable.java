/*
 * Declares a single method that receives layout constraints packed into one long value.
 */
package com.skydoves.landscapist.constraints;

public interface Constrainable {

  /**
   * Sets the layout constraints, passed as a packed value.
   */
  void setConstraints_BRTryo0(long constraints);
}
