package com.prinoto.elrotec

import androidx.compose.ui.window.application

fun main() = application {
    ComposableSingletonsMainKt3.invoke(this)
}
