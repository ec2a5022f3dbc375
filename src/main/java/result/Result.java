package result;

/**
 * The outcome of an operation that yields a T.
 */
public interface Result<T> {
}
