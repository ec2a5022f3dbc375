package app.random

import java.util.Random

/**
 * Random source that hands out the random instance
 * kept in its storage.
 **/
class SharedRandomSource : RandomSource() {
    
    /** 
     * Storage that holds the random instance.
     */
    private val storage: RandomStorage = RandomStorage()
    
    /**
     * Returns the random instance held by the storage.
     * 
     * @return The stored random.
     */
    override fun getRandom(): Random = storage.get() as Random
}
