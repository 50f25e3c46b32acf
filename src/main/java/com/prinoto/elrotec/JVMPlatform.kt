/*
 * Names the platform as Java plus the running JVM's java.version property.
 */
package com.prinoto.elrotec

class JVMPlatform {
    val name: String = "Java ${System.getProperty("java.version")}"
}
