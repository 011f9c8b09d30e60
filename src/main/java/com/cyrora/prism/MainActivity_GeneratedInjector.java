/*
 * Declares one method that accepts a MainActivity and returns nothing.
 */
package com.cyrora.prism;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
