/*
 * Holds the compose_multiplatform drawable, built by init_compose_multiplatform on first access.
 */
package elrotec.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource

internal object CommonMainDrawable0 {
  public val compose_multiplatform: DrawableResource by 
      lazy { init_compose_multiplatform() }
}
