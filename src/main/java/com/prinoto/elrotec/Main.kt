/*
 * Starts the Compose desktop application, whose whole content comes from ApplicationContent.
 */
package com.prinoto.elrotec

import androidx.compose.ui.window.application

fun main() = application {
    ApplicationContent.invoke(this)
}
