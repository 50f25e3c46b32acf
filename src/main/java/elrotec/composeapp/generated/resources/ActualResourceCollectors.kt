/*
 * Exposes maps of the generated resources, keyed by resource name, as extension properties on Res.
 * Each map is built lazily on first access; the drawable collector fills the drawable map, and the
 * string, string-array, plural and font maps stay empty.
 */
@file:OptIn(InternalResourceApi::class)

package elrotec.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The collector reads CommonMainDrawable0.compose_multiplatform while filling this map, so that
 * drawable's own lazy initializer also runs here.
 */
private val drawableResources by lazy { mutableMapOf<String, DrawableResource>().apply { _collectCommonMainDrawable0Resources(this) } }

private val stringResources by lazy { mutableMapOf<String, StringResource>().apply {  } }

private val stringArrayResources by lazy { mutableMapOf<String, StringArrayResource>().apply {  } }

private val pluralStringResources by lazy { mutableMapOf<String, PluralStringResource>().apply {  } }

private val fontResources by lazy { mutableMapOf<String, FontResource>().apply {  } }

/**
 * Each getter returns the same mutable map typed as read-only Map, so all callers share one
 * instance.
 */
@ExperimentalResourceApi
public val Res.allDrawableResources: Map<String, DrawableResource>
    get() = drawableResources

@ExperimentalResourceApi
public val Res.allStringResources: Map<String, StringResource>
    get() = stringResources

@ExperimentalResourceApi
public val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = stringArrayResources

@ExperimentalResourceApi
public val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = pluralStringResources

@ExperimentalResourceApi
public val Res.allFontResources: Map<String, FontResource>
    get() = fontResources
