package target;

/**
 * Something that receives values of type T.
 */
public interface Target<T> {
}
