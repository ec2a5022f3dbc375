/*
 * Target of T that also exposes a Target receiving Result<T> values.
 */
package app.ui.callback;

import result.Result;

import target.Target;

public interface TypedTarget<T> extends Target<T> {

	Target<Result<T>> getTargets();
}
