/*
 * Answers WhatsApp's content queries for the saved packs. onCreate registers four path shapes in a
 * UriMatcher, and every other entry point dispatches on the matched code. query builds in-memory
 * cursors from the pack list, and openAssetFile opens a pack file read-only only after checking
 * that the pack lists that file name. getType reports cursor types for the three query shapes and
 * an image type for files. insert only parses the pack and sends a change notice.
 */
package id.delta.linestickerstowhatsapp.whatsapp_api

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor

import com.google.gson.Gson

import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.StickerPacksManager

import java.io.File
import java.io.FileNotFoundException

/**
 * Serves the saved packs to WhatsApp with the queries its documentation lists:
 * metadata, metadata/<id>, stickers/<id> and stickers_asset/<id>/<file>.
 * The packs are read from StickerPacksManager on every call, so a newly saved pack is seen at once.
 */
class StickerContentProvider : ContentProvider() {

    /**
     * Filled once in onCreate, which the system runs before any query. Unregistered uris yield
     * NO_MATCH.
     */
    private val matcher = UriMatcher(UriMatcher.NO_MATCH)

    override fun onCreate(): Boolean {
        matcher.addURI(AUTHORITY, METADATA, METADATA_ALL)
        // A star matches a single segment, so metadata/abc maps to METADATA_ONE while
        // metadata/abc/x matches nothing.
        matcher.addURI(AUTHORITY, "$METADATA/*", METADATA_ONE)
        matcher.addURI(AUTHORITY, "$STICKERS/*", STICKERS_ONE)
        // The two segments after stickers_asset are the pack identifier and then the file name,
        // which openAssetFile reads back by index.
        matcher.addURI(AUTHORITY, "$STICKERS_ASSET/*/*", STICKER_FILE)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val cursor = when (matcher.match(uri)) {
            METADATA_ALL -> metadataCursor(packs())
            // Filters the full list instead of calling findPack, so an unknown identifier gives an
            // empty cursor rather than an error.
            METADATA_ONE -> metadataCursor(packs().filter { it.identifier == uri.lastPathSegment })
            // When findPack returns null, stickersCursor still returns the columns but no rows.
            STICKERS_ONE -> stickersCursor(findPack(uri.lastPathSegment))
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
        // Registers the cursor for change notices on the queried uri.
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        if (matcher.match(uri) != STICKER_FILE) throw FileNotFoundException("Unknown URI: $uri")
        val segments = uri.pathSegments
        // Segment 0 is stickers_asset, so for stickers_asset/p1/a.webp the identifier is p1 and
        // the file name is a.webp.
        val identifier = segments[1]
        val fileName = segments[2]
        // Only the files the pack names are served.
        val pack = findPack(identifier)
        // Only the pack's tray icon or one of its listed sticker files is served. Any other name
        // is refused before a path is built.
        if (pack == null || (fileName != pack.trayImageFile && pack.stickers.orEmpty().none { it.imageFileName == fileName })) {
            throw FileNotFoundException("No such sticker file: $uri")
        }
        // The folder is found by identifier, so the pack's files must sit in a directory named
        // exactly after it.
        val file = File(Constants.STICKERS_DIRECTORY_PATH + identifier + "/" + fileName)
        // Starts at offset 0 with unknown length, so the reader takes the whole file.
        return AssetFileDescriptor(
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
            AssetFileDescriptor.UNKNOWN_LENGTH
        )
    }

    override fun getType(uri: Uri): String? {
        return when (matcher.match(uri)) {
            METADATA_ALL -> "vnd.android.cursor.dir/vnd.$AUTHORITY.$METADATA"
            METADATA_ONE -> "vnd.android.cursor.item/vnd.$AUTHORITY.$METADATA"
            STICKERS_ONE -> "vnd.android.cursor.dir/vnd.$AUTHORITY.$STICKERS"
            // Decides by extension alone: a.png gives image/png, and anything else, such as
            // a.webp, gives image/webp.
            STICKER_FILE -> if (uri.lastPathSegment!!.endsWith(".png")) "image/png" else "image/webp"
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    /**
     * Takes the pack's Gson JSON under "stickerPack". The pack is already saved by then, so this
     * only answers its metadata uri and tells observers.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Null values throws here. A missing key makes Gson return null, and the next line then
        // throws.
        val stickerPack = Gson().fromJson(values!!.getAsString("stickerPack"), StickerPack::class.java)
        val packUri = Uri.withAppendedPath(AUTHORITY_URI, stickerPack.identifier)
        // Notifies the metadata uri as a whole, not the returned pack uri.
        context!!.contentResolver.notifyChange(AUTHORITY_URI, null)
        return packUri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not supported")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not supported")
    }

    private fun packs(): List<StickerPack> = StickerPacksManager.getStickerPacks(context)

    /**
     * Returns the first pack with that identifier, or null; a later pack with the same identifier
     * is never served.
     */
    private fun findPack(identifier: String?): StickerPack? = packs().firstOrNull { it.identifier == identifier }

    private fun metadataCursor(packs: List<StickerPack>): MatrixCursor {
        // MatrixCursor pairs values with columns by position, so each row below must keep this
        // exact order.
        val cursor = MatrixCursor(arrayOf(
            "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
            "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website",
            "image_data_version", "whatsapp_will_not_cache_stickers"
        ))
        for (pack in packs) {
            // Every pack gets the same values for the store link, an empty iOS link, image data
            // version "1", and 0 for the no-cache flag.
            cursor.addRow(arrayOf<Any?>(
                pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                Constants.PLAYSTORE_LINK, "", pack.publisherEmail, pack.publisherWebsite,
                pack.privacyPolicyWebsite, pack.licenseAgreementWebsite, "1", 0
            ))
        }
        return cursor
    }

    private fun stickersCursor(pack: StickerPack?): MatrixCursor {
        val cursor = MatrixCursor(arrayOf("sticker_file_name", "sticker_emoji"))
        // A null pack or a null sticker list gives no rows. Emojis are joined with commas, so [a,
        // b] becomes "a,b".
        for (sticker in pack?.stickers.orEmpty()) {
            cursor.addRow(arrayOf<Any?>(sticker.imageFileName, sticker.emojis.orEmpty().joinToString(",")))
        }
        return cursor
    }

    companion object {
        const val AUTHORITY = "id.delta.linestickerstowhatsapp.stickercontentprovider"
        val AUTHORITY_URI: Uri = Uri.parse("content://$AUTHORITY/metadata")

        private const val METADATA = "metadata"
        private const val STICKERS = "stickers"
        private const val STICKERS_ASSET = "stickers_asset"

        /**
         * Match codes returned by the matcher; they only need to be distinct and differ from
         * NO_MATCH.
         */
        private const val METADATA_ALL = 1
        private const val METADATA_ONE = 2
        private const val STICKERS_ONE = 3
        private const val STICKER_FILE = 4
    }
}
