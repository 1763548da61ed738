/*
 * Loads an image from a content URI as a rounded-corner drawable that is shrunk to thumbnail size.
 * The image is read twice: first only its dimensions, then its pixels, using a power-of-two sample
 * size worked out from the longer side.
 */
package dralalio.launcher.notification

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import dralalio.launcher.R
import java.io.IOException

internal object ThumbnailLoader {
  /**
   * Rounds the ratio down to a whole number, then down to a power of two, and never goes below 1.
   * For example, 4.17 gives 4, 3.125 gives 2 and 1.0 gives 1.
   */
  private fun calculateSampleSize(largeness: Double): Int {
    val sampleSize = Math.floor(largeness).toInt()
    return Math.max(1, Integer.highestOneBit(sampleSize))
  }

  @Throws(IOException::class)
  private fun decodeBounds(uri: Uri, context: Context): BitmapFactory.Options? {
    val inputStream = context.contentResolver.openInputStream(uri) ?: return null
    val options = BitmapFactory.Options().apply {
      inJustDecodeBounds = true
    }
    BitmapFactory.decodeStream(inputStream, null, options)
    inputStream.close()
    return options
  }

  @Throws(IOException::class)
  fun loadThumbnail(uri: Uri, context: Context): Drawable? {
    val bounds = decodeBounds(uri, context)

    // A width or height of -1 means the bounds pass could not read the image.
    if (bounds == null || bounds.outWidth == -1 || bounds.outHeight == -1) {
      return null
    }

    // Downsample so that the longer side ends up around 480 px.
    val largeness = 480
    // For example, 2000 by 1000 gives 2000/480 ≈ 4.17, a sample size of 4, and a 500 by 250
    // bitmap; sides up to 480 keep a ratio of 1.0.
    val size = Math.max(bounds.outWidth, bounds.outHeight).let { size ->
      size.takeIf {
        size > largeness
      }?.let {
        it.toDouble() / largeness
      } ?: 1.0
    }
    val options = BitmapFactory.Options().apply {
      inSampleSize = calculateSampleSize(size)
    }
    // A new stream is opened because the first one was read and closed.
    val stream = context.contentResolver.openInputStream(uri) ?: return null
    val bitmap = BitmapFactory.decodeStream(stream, null, options)
    stream.close()

    val drawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
    drawable.cornerRadius = context.resources.getDimension(R.dimen.notification_thumbnail_corner_radius)
    return drawable
  }
}
