/*
 * Shows a list of image Uris in a RecyclerView, using a row layout that the caller chooses through
 * resource. onBindViewHolder sets each row's image from uries and then branches on that layout.
 * For item_imageview it colors the card by position and reports taps as a position to
 * LocalInterface. For any other layout it lists the files in Constants.LINE_DIRECTORY_PATH and
 * starts LineCreatorActivity, passing a fileId extra taken from the file at the same position.
 * That second branch assumes uries and the directory listing line up by index.
 */
package id.delta.linestickerstowhatsapp.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.activities.LineCreatorActivity
import id.delta.linestickerstowhatsapp.presenter.LocalInterface
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.FileUtils

import java.io.File

class AdapterLocal(private val resource: Int, private val context: Context, internal val uries: ArrayList<Uri>, private val localInterface: LocalInterface) : RecyclerView.Adapter<AdapterLocal.ImageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(LayoutInflater.from(context).inflate(resource, parent, false))
    }

    override fun getItemCount(): Int {
        return uries.size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.imageView.setImageURI(uries[position])
        if (resource == R.layout.item_imageview) {
            // Items from position 30 on get a different background
            when {
                // Example: with 35 uris, positions 0 to 29 get the light color and positions 30 to
                // 34 get bg_row_background. Both branches set a color, so a recycled holder never
                // keeps the previous row's color.
                position >= 30 -> holder.mCarHolder.setCardBackgroundColor(context.resources.getColor(R.color.bg_row_background))
                else -> {
                    holder.mCarHolder.setCardBackgroundColor(context.resources.getColor(R.color.light))
                }
            }
            holder.mCarHolder.setOnClickListener {
                localInterface.onRowClicked(position)
            }
        } else {
            // The directory is listed again on every bind. filename[position] is read only when
            // the card is tapped, so at that moment the listing must have at least position + 1
            // files.
            val filename = FileUtils.listFilesInDir(File(Constants.LINE_DIRECTORY_PATH))
            holder.mCarHolder.setOnClickListener {
                context.startActivity(Intent(context,
                        LineCreatorActivity::class.java).putExtra("fileId",
                        FileUtils.getFileName(filename[position])))
            }
            // This branch always uses the light color, so the position-based coloring applies only
            // to item_imageview rows.
            holder.mCarHolder.setCardBackgroundColor(context.resources.getColor(R.color.light))
        }
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: SimpleDraweeView
        var mCarHolder: CardView

        init {
            imageView = itemView.findViewById(R.id.mStickerPreview)
            mCarHolder = itemView.findViewById(R.id.mCardHolder)
        }
    }
}
