package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Maps a primitive class to its boxed wrapper, so Int::class yields java.lang.Integer rather than
 * int. Non-primitive classes come back unchanged.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> KClass<T>.toJavaClass(): Class<T> {
    val jClass = (this as ClassBasedDeclarationContainer).jClass
    return when {
        !jClass.isPrimitive -> jClass as Class<T>
        jClass.name == "boolean" -> java.lang.Boolean::class.java as Class<T>
        jClass.name == "char" -> java.lang.Character::class.java as Class<T>
        jClass.name == "byte" -> java.lang.Byte::class.java as Class<T>
        jClass.name == "short" -> java.lang.Short::class.java as Class<T>
        jClass.name == "int" -> java.lang.Integer::class.java as Class<T>
        jClass.name == "float" -> java.lang.Float::class.java as Class<T>
        jClass.name == "long" -> java.lang.Long::class.java as Class<T>
        jClass.name == "double" -> java.lang.Double::class.java as Class<T>
        jClass.name == "void" -> java.lang.Void::class.java as Class<T>
        else -> jClass as Class<T>
    }
}
