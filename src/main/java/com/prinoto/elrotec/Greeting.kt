/*
 * Builds a greeting string from the JVM platform's name.
 */
package com.prinoto.elrotec

class Greeting {
    private val platform = getPlatform()

    fun greet(): String {
        return "Hello, ${platform.name}!"
    }
}
