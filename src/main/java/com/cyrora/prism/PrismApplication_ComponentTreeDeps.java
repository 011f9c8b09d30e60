/*
 * Declares an empty final class with no fields, methods or behaviour of its own.
 */
package com.cyrora.prism;

public final class PrismApplication_ComponentTreeDeps {}
