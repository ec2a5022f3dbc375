package app.random

import java.util.Random

/**
 * Hands out the java.util.Random instance that random values are drawn from.
 */
abstract class RandomSource {

    /**
     * @return The random to draw from.
     */
    abstract fun getRandom(): Random
}
