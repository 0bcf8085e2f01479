/*
 * Describes the generic type List<clz> at runtime, for reflection-based code that needs a list
 * type built from a class object.
 */
package com.gartatec.soft.swhy.common

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(val clz: Class<*>) : ParameterizedType {

    override fun getRawType(): Type {
        return List::class.java
    }

    override fun getOwnerType(): Type? {
        return null
    }

    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf(clz)
    }
}
