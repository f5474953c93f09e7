/*
 * Takes the Java class behind a KClass and, for a primitive, swaps in its boxed wrapper by
 * matching the primitive's name.
 */
package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Maps a primitive class to its boxed wrapper, so Int::class yields java.lang.Integer rather than
 * int. Non-primitive classes come back unchanged.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> KClass<T>.toJavaClass(): Class<T> {
    // This relies on the KClass implementing ClassBasedDeclarationContainer; any other
    // implementation fails this cast with ClassCastException.
    val jClass = (this as ClassBasedDeclarationContainer).jClass
    return when {
        !jClass.isPrimitive -> jClass as Class<T>
        jClass.name == "boolean" -> Boolean::class.javaObjectType as Class<T>
        jClass.name == "char" -> Char::class.javaObjectType as Class<T>
        jClass.name == "byte" -> Byte::class.javaObjectType as Class<T>
        jClass.name == "short" -> Short::class.javaObjectType as Class<T>
        // Int::class holds the primitive int, so the name "int" selects java.lang.Integer.
        jClass.name == "int" -> Int::class.javaObjectType as Class<T>
        jClass.name == "float" -> Float::class.javaObjectType as Class<T>
        jClass.name == "long" -> Long::class.javaObjectType as Class<T>
        jClass.name == "double" -> Double::class.javaObjectType as Class<T>
        // Kotlin has no boxed type for void, so java.lang.Void itself is returned.
        jClass.name == "void" -> Void::class.java as Class<T>
        else -> jClass as Class<T>
    }
}
