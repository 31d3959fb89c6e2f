package id.delta.linestickerstowhatsapp.model

/**
 * A menu entry: its title and its icon's drawable id.
 */
class ItemCrop(val name: String, val icon: Int)
