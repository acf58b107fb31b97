/*
 * Looks up public methods on a CSDKManager by name with Java reflection and invokes them, for use
 * when a typed call fails at runtime. Both invoke methods validate their inputs, resolve a Method,
 * call it on the given manager and return its boxed result. invokeWithArgs first maps each
 * argument to a parameter type via toParameterType, so boxed primitives match primitive
 * signatures. Every lookup or invocation failure is logged and turned into null, so null covers
 * missing methods, thrown targets and void or null returns alike.
 */
package com.ralrilin.elrarex.utils.csdk

import android.app.csdk.CSDKManager
import app.logging2.Logger
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Class that handles the required CSDK operations, which fail to run(like [NoSuchMethodError])
 * as the API is hidden, through reflections based workaround
 */
class CsdkReflectionAdapter: CsdkReflectionInvoker {

    private val logTag = "CsdkReflectionAdapter"

    /**
     * getMethod finds public methods only, including inherited ones, and this variant matches only
     * the zero-parameter overload.
     */
    private fun findMethod(
        csdkManager: CSDKManager?,
        methodName: String?
    ): Method? {
        // A null manager, a null name or an empty name skips the lookup, logs the arguments and
        // returns null.
        if (csdkManager != null && methodName != null && methodName.isNotEmpty()) {
            try {
                // to fetch methods with no arguments
                return csdkManager.javaClass.getMethod(methodName)
            } catch (exception: NoSuchMethodException) {
                Logger.errorWithThrowable(
                    logTag,
                    "getMethodViReflection: method not found!",
                    exception
                )
            } catch (exception: SecurityException) {
                Logger.errorWithThrowable(
                    logTag,
                    "getMethodViReflection: security exception occurred!",
                    exception
                )
            } catch (exception: Exception) {
                Logger.errorWithThrowable(
                    logTag,
                    "getMethodViReflection: exception occurred!",
                    exception
                )
            }
        } else {
            Logger.error(logTag, "getMethodViReflection: invalid arguments! | csdkManager: $csdkManager | methodName: $methodName")
        }
        return null
    }

    /**
     * Same contract as findMethod, but the overload must match paramTypes exactly, so a boxed
     * Boolean type would not match a boolean parameter.
     */
    private fun findMethodWithParams(
        csdkManager: CSDKManager?,
        methodName: String?,
        vararg paramTypes: Class<*>?
    ): Method? {
        if (csdkManager != null && methodName != null && methodName.isNotEmpty()) {
            try {
                // to fetch methods with the given parameter types
                return csdkManager.javaClass.getMethod(methodName, *paramTypes)
            } catch (exception: NoSuchMethodException) {
                Logger.errorWithThrowable(
                    logTag,
                    "getMethodViReflection: method not found!",
                    exception
                )
            } catch (exception: SecurityException) {
                Logger.errorWithThrowable(
                    logTag,
                    "getMethodViReflection: security exception occurred!",
                    exception
                )
            } catch (exception: Exception) {
                Logger.errorWithThrowable(
                    logTag,
                    "getMethodViReflection: exception occurred!",
                    exception
                )
            }
        } else {
            Logger.error(logTag, "getMethodViReflection: invalid arguments! | csdkManager: $csdkManager | methodName: $methodName")
        }
        return null
    }

    /**
     * Invoke API with help of Reflections API, calling a method with no arguments
     */
    override fun invokeNoArgs(csdkManager: CSDKManager?, methodName: String?): Any? {
        // Repeats the argument check from findMethod so invalid input is logged here too, before
        // any reflection.
        if (csdkManager != null && methodName != null && methodName.isNotEmpty()) {
            try {
                // first fetching the method by reflection
                val methodToBeInvoked = findMethod(csdkManager, methodName)
                // successfully found the method!
                if (methodToBeInvoked != null) {
                    // Method.invoke boxes a primitive return, so a boolean getter comes back as a
                    // Boolean, and a void method yields null.
                    return methodToBeInvoked.invoke(csdkManager)
                } else {
                    Logger.error(logTag, "invokeMethodViaReflection: method not found!")
                }
            } catch (exception: IllegalAccessException) {
                Logger.errorWithThrowable(
                    logTag,
                    "invokeMethodViaReflection: illegal access",
                    exception
                )
            } catch (exception: InvocationTargetException) {
                // An exception thrown inside the invoked SDK method arrives wrapped in
                // InvocationTargetException and is logged, not rethrown, so callers see only null.
                Logger.errorWithThrowable(
                    logTag,
                    "invokeMethodViaReflection: invocation target exception",
                    exception
                )
            } catch (exception: Exception) {
                Logger.errorWithThrowable(
                    logTag,
                    "invokeMethodViaReflection: exception occurred!",
                    exception
                )
            }
        } else {
            Logger.error(logTag, "invokeMethodViaReflection: invalid arguments! | csdkManager: $csdkManager | methodName: $methodName")
        }
        // Reached on invalid arguments, a missing method or any caught exception.
        return null
    }

    /**
     * Invoke API with help of Reflections API, calling a method with the arguments
     *
     * @param csdkManager csdk manager instance
     * @param methodName name of the method
     * @param arguments supported primitive types can be used as method input
     * @return result after invoking the method with arguments
     */
    override fun invokeWithArgs(csdkManager: CSDKManager?, methodName: String?, vararg arguments: Any?): Any? {
        if (csdkManager != null && methodName != null && methodName.isNotEmpty()) {
            try {
                // step 1: resolving the parameter types of the arguments
                val wrapperClass = arrayOfNulls<Class<*>>(arguments.size)
                // A null argument leaves its type slot null, since its class cannot be known.
                for (index in arguments.indices) {
                    arguments[index]?.let {
                        wrapperClass[index] = toParameterType(it)
                    }
                }
                // step 2: fetching the method by reflection
                val methodToBeInvoked = findMethodWithParams(csdkManager, methodName, *wrapperClass)
                // successfully found the method!
                if (methodToBeInvoked != null) {
                    // The spread passes the original boxed values; Method.invoke unboxes them for
                    // primitive parameters, for example true for a boolean parameter.
                    return methodToBeInvoked.invoke(csdkManager, *arguments)
                } else {
                    Logger.error(logTag, "invokeMethodViaReflection: method not found!")
                }
            } catch (exception: IllegalAccessException) {
                Logger.errorWithThrowable(
                    logTag,
                    "invokeMethodViaReflection: illegal access",
                    exception
                )
            } catch (exception: InvocationTargetException) {
                Logger.errorWithThrowable(
                    logTag,
                    "invokeMethodViaReflection: invocation target exception",
                    exception
                )
            } catch (exception: Exception) {
                Logger.errorWithThrowable(
                    logTag,
                    "invokeMethodViaReflection: exception Occurred!",
                    exception
                )
            }
        } else {
            Logger.error(logTag, "invokeMethodViaReflection: invalid arguments! | csdkManager: $csdkManager | methodName: $methodName")
        }
        return null
    }

    /**
     * Maps the eight boxed primitive wrappers to their primitive classes and every other object to
     * its runtime class; for example true gives boolean, 5 gives int, and a String gives String.
     */
    fun toParameterType(obj: Any): Class<*> {
        // javaPrimitiveType is nullable in Kotlin, and the cast asserts the non-null result, which
        // holds for these eight primitive types.
        return when (obj) {
            is Boolean -> Boolean::class.javaPrimitiveType
            is Byte -> Byte::class.javaPrimitiveType
            is Char -> Char::class.javaPrimitiveType
            is Short -> Short::class.javaPrimitiveType
            is Int -> Int::class.javaPrimitiveType
            is Long -> Long::class.javaPrimitiveType
            is Float -> Float::class.javaPrimitiveType
            is Double -> Double::class.javaPrimitiveType
            else -> obj.javaClass
        } as Class<*>
    }
}
