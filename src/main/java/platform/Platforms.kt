package platform

import app.random.IntSource
import app.random.SharedRandomSource

/**
 * The platform the app runs on; it provides the default int source.
 */
class Platform {

    /**
     * Each call builds a new IntSource with its own SharedRandomSource.
     */
    fun defaultIntSource(): IntSource = object : IntSource() {
        private val source = SharedRandomSource()

        override fun nextInt(): Int = source.getRandom().nextInt()
    }
}

object Platforms {
    /**
     * Built once, when Platforms is first used.
     */
    val implementation: Platform = Platform()
}
