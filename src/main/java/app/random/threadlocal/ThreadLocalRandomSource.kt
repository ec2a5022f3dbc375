package app.random.threadlocal

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Random source that produces the random
 * instance of the current thread.
 */
class ThreadLocalRandomSource : RandomSource() {
    
    /**
     * Returns the current thread local random.
     * 
     * @return The current thread local random.
     * @see ThreadLocalRandom
     */
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
