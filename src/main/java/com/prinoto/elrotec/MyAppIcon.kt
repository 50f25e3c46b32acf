/*
 * Paints an icon from three overlapping ovals, sized relative to the draw area, with a 256-by-256
 * intrinsic size.
 */
package com.prinoto.elrotec

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

object MyAppIcon : Painter() {

    override val intrinsicSize = Size(256f, 256f)

    /**
     * Later ovals cover earlier ones: a tall green, a wide blue, then a centered red; at 256
     * pixels, red spans 64 to 192.
     */
    override fun DrawScope.onDraw() {
        drawOval(Color.Green, Offset(size.width / 4, 0f), Size(size.width / 2f, size.height))
        drawOval(Color.Blue, Offset(0f, size.height / 4), Size(size.width, size.height / 2f))
        drawOval(Color.Red, Offset(size.width / 4, size.height / 4), Size(size.width / 2f, size.height / 2f))
    }
}
