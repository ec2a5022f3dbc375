package app.random

import java.util.Random

/**
 * Keeps the one Random instance shared by a SharedRandomSource.
 */
class RandomStorage {

    /**
     * Declared as Any, so a user must cast it to java.util.Random.
     */
    private val random: Any = Random()

    fun get(): Any = random
}
