package app.random

import platform.Platforms
import java.io.Serializable

/**
 * Basic int source implementation to get random
 * integer values.
 */
abstract class IntSource {
    
    /**
     * Default int source, which forwards to the int source
     * provided by the platform.
     */
    companion object Default : IntSource(), Serializable {
        
        /**
         * The int source provided by the platform.
         */
        private val instance: IntSource = Platforms.implementation.defaultIntSource()
        
        /**
         * Returns the next integer by the platform's
         * int source.
         * 
         * @return The next random integer value.
         */
        override fun nextInt(): Int =
            instance.nextInt()
    }
    
    /**
     * Calculates the next random int value.
     * 
     * @return The next random int value.
     */
    abstract fun nextInt(): Int
}
