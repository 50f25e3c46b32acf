/*
 * Registers and exposes the compose_multiplatform drawable: one function adds it to a collector
 * map, a Res.drawable property returns it, and another function builds it.
 */
@file:OptIn(InternalResourceApi::class)

package elrotec.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("compose_multiplatform", CommonMainDrawable0.compose_multiplatform)
}

public val Res.drawable.compose_multiplatform: DrawableResource
  get() = CommonMainDrawable0.compose_multiplatform

/**
 * A single item with an empty qualifier set, so the same XML file serves every configuration.
 */
internal fun init_compose_multiplatform(): DrawableResource = DrawableResource(
  "drawable:compose_multiplatform", setOf(
    ResourceItem(emptySet(),
    "composeResources/elrotec.composeapp.generated.resources/drawable/compose-multiplatform.xml",
    -1, -1),
  )
)
