/*
 * Declares an empty final class with no fields or methods.
 */
package app.apps;

public final class EmptyHolderTwo {}
