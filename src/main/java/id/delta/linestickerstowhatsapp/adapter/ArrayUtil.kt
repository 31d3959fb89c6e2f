/*
 * Builds fixed menus of ItemCrop entries, each pairing a title from a string resource with a
 * drawable resource id. Every call reads its strings through Konteks.getContext() and returns a
 * new ArrayList, so callers may change the result without affecting later calls. The order in
 * which entries are added sets their indexes, so reordering lines here changes which entry each
 * index refers to.
 */
package id.delta.linestickerstowhatsapp.adapter

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.model.ItemCrop
import id.delta.linestickerstowhatsapp.utils.Konteks

object ArrayUtil {

    /**
     * Index 0 is line_shop with ic_unduh, and index 1 is input_id with ic_created.
     */
    fun getPickerLine(): ArrayList<ItemCrop> {
        val list = ArrayList<ItemCrop>()
        list.add(ItemCrop(Konteks.getContext().resources.getString(R.string.line_shop), R.drawable.ic_unduh))
        list.add(ItemCrop(Konteks.getContext().resources.getString(R.string.input_id), R.drawable.ic_created))
        return list
    }

    fun getPickerHome(): ArrayList<ItemCrop> {
        val list = ArrayList<ItemCrop>()
        list.add(ItemCrop(Konteks.getContext().resources.getString(R.string.expert), R.drawable.ic_imgedit))
        list.add(ItemCrop(Konteks.getContext().resources.getString(R.string.simple), R.drawable.ic_image))
        return list
    }

    /**
     * This has the same titles as the first two entries of getListItemPicker, but index 0 uses
     * ic_cut instead of ic_image.
     */
    fun getPickerCreate(): ArrayList<ItemCrop> {
        val list = ArrayList<ItemCrop>()
        list.add(ItemCrop(Konteks.getContext().resources.getString(R.string.pick_edit), R.drawable.ic_cut))
        list.add(ItemCrop(Konteks.getContext().resources.getString(R.string.pick_album), R.drawable.ic_image))
        return list
    }

    /**
     * This is the one three-entry menu here, and all three entries share ic_image, so they differ
     * only by title.
     */
    fun getListItemPicker(): ArrayList<ItemCrop> {
        val list = ArrayList<ItemCrop>()
        list.add(ItemCrop(Konteks.getContext().resources.getString(R.string.pick_edit), R.drawable.ic_image))
        list.add(ItemCrop(Konteks.getContext().resources.getString(R.string.pick_album), R.drawable.ic_image))
        list.add(ItemCrop(Konteks.getContext().resources.getString(R.string.pick_gallery), R.drawable.ic_image))
        return list
    }
}
