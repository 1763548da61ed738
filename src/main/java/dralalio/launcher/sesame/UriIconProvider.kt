/*
 * Turns a contact's image URI, name and component into a launcher icon, and maps call, email and
 * sms actions to tinted badge icons. getContactIcon first tries loadUriDrawable. That handles
 * android.resource URIs by resolving the authority's package context and a resource id, and
 * content URIs by decoding a MediaStore bitmap. If no image results, getContactIcon falls back to
 * a character icon, then a placeholder avatar badge. Action icons and themed resource icons go
 * through wrapIcon, tinted with the component's color override or the default foreground color.
 */
package dralalio.launcher.sesame

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore

import androidx.core.graphics.drawable.DrawableCompat

import app.purchase.BadgedDrawable
import app.purchase.CharacterIconDrawable
import app.purchase.ColorSpec
import app.purchase.ColorUtils
import app.purchase.LabelCleaner
import androidx.appcompat.content.res.AppCompatResources
import app.purchase.ResourceUtils
import app.purchase.ScaledBitmapDrawable
import app.purchase.ScaledDrawable

import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.util.SwitchCaseException

internal object UriIconProvider {
    private fun resolveResourceIdFromSegments(context: Context, uri: Uri): Int {
        val pathSegments = uri.pathSegments
        val authority = uri.authority

        val type: String = pathSegments[0]
        val name: String = pathSegments[1]

        var resId = context.resources.getIdentifier(name, type, authority)
        if (resId == 0) {
            resId = Resources.getSystem().getIdentifier(name, type, "android")
        }

        if (resId == 0) {
            throw IllegalArgumentException("Failed to find resource id for: $uri")
        }
        return resId
    }

    /**
     * Handles the numeric /id form, so "/42" yields 42; a non-numeric segment is rethrown as
     * IllegalArgumentException, like the other format errors.
     */
    private fun parseIdFromPath(uri: Uri): Int {
        val pathSegments = uri.pathSegments

        try {
            return pathSegments[0].toInt()
        } catch (t: NumberFormatException) {
            throw IllegalArgumentException("Unrecognized Uri format: $uri", t)
        }
    }

    // Accepts either a numeric id (/id) or a type and name pair (/type/name) as the path.
    private fun resolveResourceId(context: Context, uri: Uri): Int {
        val pathSegments = uri.pathSegments
        val size = pathSegments.size

        // The segment count picks the form; zero segments, or three or more, are rejected.
        return when (size) {
            2 -> resolveResourceIdFromSegments(context, uri)
            1 -> parseIdFromPath(uri)
            else -> throw IllegalArgumentException("Unrecognized Uri format: $uri")
        }
    }

    /**
     * Returns the caller's own context when the authority is this app; another package needs its
     * own package context so resource lookups hit that package. If that package is not found, it
     * falls back to the own context only when LabelCleaner.containsText accepts the name pair, and
     * otherwise throws.
     */
    private fun resolvePackageContext(context: Context, uri: Uri, packageName: String): Context {
        if (packageName == context.packageName) {
            return context
        }

        return try {
            context.createPackageContext(packageName, 0)
        } catch (t: PackageManager.NameNotFoundException) {
            if (!LabelCleaner.containsText(packageName, context.packageName)) {
                throw IllegalArgumentException("Failed to obtain context or unrecognized Uri format for: $uri", t)
            }
            context
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun loadResourceDrawable(context: Context, uri: Uri): Drawable? {
        // A URI without an authority gives null, which getContactIcon treats as having no image.
        val packageName = uri.authority ?: return null
        val packageContext = resolvePackageContext(context, uri, packageName)

        val resId = resolveResourceId(packageContext, uri)
        return AppCompatResources.getDrawable(packageContext, resId)
    }

    /**
     * Returns null when there is no component or when the override is 0, so callers fall back to
     * the foreground color.
     */
    private fun loadColorOverride(launcher: Launcher, componentName: String?): Int? {
        if (componentName == null) {
            return null
        }

        return launcher.iconSettings
            .colors
            .getColorOverride(componentName, launcher.iconSettings.getDefaultColor())
            ?.takeUnless { it == 0 }
    }

    /**
     * Any Exception or OutOfMemoryError while loading becomes null, so a bad or huge image falls
     * back to the letter or placeholder icon instead of failing. Resource and content images share
     * one scale factor.
     */
    private fun loadUriDrawable(launcher: Launcher, uri: Uri, componentName: String?): Drawable? {
        val context = launcher.context
        return try {
            when (uri.scheme) {
                ContentResolver.SCHEME_ANDROID_RESOURCE -> {
                    val icon = loadResourceDrawable(context, uri) ?: return null
                    // With commonIcon=true, the resource icon is tinted and badged like action
                    // icons; otherwise it keeps its own colors and is only scaled.
                    val isThemedIcon = uri.getBooleanQueryParameter("commonIcon", false)
                    if (isThemedIcon) {
                        wrapIcon(launcher, icon, componentName)
                    } else ScaledDrawable(icon, 0.9166667f)
                }
                ContentResolver.SCHEME_CONTENT -> {
                    @Suppress("DEPRECATION")
                    val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                        ?: return null
                    ScaledBitmapDrawable(bitmap, 0.9166667f)
                }
                else -> null
            }
        } catch (e: Exception) {
            null
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    /**
     * Fallback order is the image from uri, then a character icon when
     * LabelCleaner.singleCharOrNull gives one for fullName, then the placeholder avatar.
     */
    fun getContactIcon(
        launcher: Launcher,
        uri: Uri?,
        fullName: CharSequence,
        componentName: String?,
    ): Drawable {
        val context = launcher.context
        val backgroundColor = ResourceUtils.getColor(context, R.color.sesame_icon_background)
        uri?.let { imageUri ->
            loadUriDrawable(launcher, imageUri, componentName)?.let {
                return it
            }
        }

        LabelCleaner.singleCharOrNull(fullName)?.let { ch ->
            val color = loadColorOverride(launcher, componentName) ?:
                    ResourceUtils.getColor(context, R.color.sesame_icon_foreground)
            val colorState = ColorSpec(color).colorStateList

            return CharacterIconDrawable(context, ch, colorState, color)
        }

        return BadgedDrawable(
            context = context,
            baseDrawable = context.getDrawable(R.drawable.avatar_placeholder),
            foregroundColor = ResourceUtils.getColor(context, R.color.sesame_icon_foreground),
            backgroundColor = backgroundColor
        )
    }

    /**
     * Any scheme other than call, email or sms throws SwitchCaseException, which is not caught
     * here.
     */
    fun getActionIcon(launcher: Launcher, scheme: String, componentName: String?): Drawable {
        val context = launcher.context
        return when (scheme) {
            "call" -> wrapIcon(
                launcher = launcher,
                icon = ResourceUtils.getDrawable(context,
                    R.drawable.sesame_icon_phone_crop_24
                ),
                componentName = componentName,
            )
            "email" -> wrapIcon(
                launcher = launcher,
                icon = ResourceUtils.getDrawable(context,
                    R.drawable.sesame_icon_email_crop_24
                ),
                componentName = componentName,
            )
            "sms" -> wrapIcon(
                launcher = launcher,
                icon = ResourceUtils.getDrawable(context,
                    R.drawable.sesame_icon_sms_crop_24
                ),
                componentName = componentName,
            )
            else -> throw SwitchCaseException(scheme)
        }
    }

    fun wrapIcon(launcher: Launcher, icon: Drawable, componentName: String?): Drawable {
        val context = launcher.context
        // Wrapping and mutating gives this badge its own drawable state, so tinting it does not
        // change other users of the same resource.
        val iconMutated = DrawableCompat.wrap(icon).mutate()
        val color = loadColorOverride(launcher, componentName) ?:
                ResourceUtils.getColor(context, R.color.sesame_icon_foreground)
        val backgroundColor = ResourceUtils.getColor(context, R.color.sesame_icon_background)
        return BadgedDrawable(
            context = context,
            baseDrawable = iconMutated,
            foregroundColor = ColorUtils.blend(color, backgroundColor, true, 2.0),
            backgroundColor = backgroundColor
        )
    }
}
