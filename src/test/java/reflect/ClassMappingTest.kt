/*
 * Covers both branches: Int maps to java.lang.Integer and String comes back unchanged.
 */
package reflect

import org.junit.Assert.assertEquals
import org.junit.Test

class ClassMappingTest {

    @Test
    fun primitiveGivesBoxedClassAndOtherClassComesBackUnchanged() {
        assertEquals(Integer::class.java, Int::class.toJavaClass())
        assertEquals(String::class.java, String::class.toJavaClass())
    }
}
