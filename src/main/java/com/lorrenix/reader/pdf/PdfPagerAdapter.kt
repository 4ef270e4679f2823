/*
 * Binds each list position to one page of the shared MemoryPdfRenderer. It shows the renderer's
 * cached bitmap at once, or renders the page in a coroutine whose Job is kept on the holder so
 * that rebinding or recycling can cancel it. The item count follows the renderer's page count.
 */
package com.lorrenix.reader.pdf

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * RecyclerView adapter for PDF pages.
 * Each item is a TouchImageView.
 * Renders PDF pages lazily via MemoryPdfRenderer coroutine.
 * Passes the onSingleTap callback to every page view.
 * Night mode via Color Inversion Filter.
 */
class PdfPagerAdapter(
    private val memoryPdfRenderer: MemoryPdfRenderer,
    private val displayWidth: Int,
    private val onSingleTap: () -> Unit
) : RecyclerView.Adapter<PdfPagerAdapter.PdfViewHolder>() {

    var isNightMode: Boolean = false
        set(value) {
            field = value
            // Rebinds every item, since the color filter is only set in onBindViewHolder.
            notifyDataSetChanged()
        }

    inner class PdfViewHolder(val imageView: TouchImageView) : RecyclerView.ViewHolder(imageView) {
        var renderJob: Job? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PdfViewHolder {
        val imageView = TouchImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setOnSingleTapListener(onSingleTap)
        }
        return PdfViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: PdfViewHolder, position: Int) {
        // A reused holder may still be rendering its previous position, and cancelling stops that
        // result from landing in this view.
        holder.renderJob?.cancel()
        holder.imageView.setImageBitmap(null)

        if (isNightMode) {
            // Each RGB channel becomes 255 minus its value and alpha is kept, so white paper turns
            // black and black text turns white.
            val inverseMatrix = ColorMatrix(
                floatArrayOf(
                    -1f,  0f,  0f,  0f,  255f,
                     0f, -1f,  0f,  0f,  255f,
                     0f,  0f, -1f,  0f,  255f,
                     0f,  0f,  0f,  1f,  0f
                )
            )
            holder.imageView.colorFilter = ColorMatrixColorFilter(inverseMatrix)
        } else {
            holder.imageView.clearColorFilter()
        }

        val memoryBitmap = memoryPdfRenderer.getCachedPage(position)
        if (memoryBitmap != null) {
            holder.imageView.setImageBitmap(memoryBitmap)
            holder.imageView.resetZoom()
        } else {

            // Rendering runs on Dispatchers.Default and the bitmap is set back on the main thread.
            // A null result, as on failure, leaves the page blank.
            holder.renderJob = CoroutineScope(Dispatchers.Main).launch {
                val bitmap = withContext(Dispatchers.Default) {
                    memoryPdfRenderer.renderPage(position, displayWidth)
                }
                if (bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap)
                    holder.imageView.resetZoom()
                }
            }
        }
    }

    override fun onViewRecycled(holder: PdfViewHolder) {
        super.onViewRecycled(holder)
        holder.renderJob?.cancel()
        holder.imageView.setImageBitmap(null) // free bitmap memory
    }

    /**
     * Reads 0 once the renderer is closed.
     */
    override fun getItemCount(): Int = memoryPdfRenderer.pageCount
}
