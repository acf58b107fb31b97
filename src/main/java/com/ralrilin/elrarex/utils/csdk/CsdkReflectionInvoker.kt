package com.ralrilin.elrarex.utils.csdk

import android.app.csdk.CSDKManager

/**
 * Implementations return null both on failure and when the invoked method yields nothing, so
 * callers must type-check the result, as CsdkAdapter does for Boolean.
 */
interface CsdkReflectionInvoker {

    /**
     * Invoke API with help of Reflections API, calling a method with no arguments
     *
     * @return result after invoking the method with no arguments
     */
    fun invokeNoArgs(csdkManager: CSDKManager?, methodName: String?): Any?

    /**
     * Invoke API with help of Reflections API, calling a method with the arguments
     *
     * @param csdkManager csdk manager instance
     * @param methodName name of the method
     * @param arguments supported primitive types can be used as method input
     * @return result after invoking the method with arguments
     */
    fun invokeWithArgs(csdkManager: CSDKManager?, methodName: String?, vararg arguments: Any?): Any?
}
