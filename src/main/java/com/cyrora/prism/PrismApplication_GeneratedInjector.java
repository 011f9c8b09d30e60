/*
 * Declares one method that accepts a PrismApplication and returns nothing.
 */
package com.cyrora.prism;

public interface PrismApplication_GeneratedInjector {
  void injectPrismApplication(PrismApplication prismApplication);
}
