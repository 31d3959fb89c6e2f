/*
 * Holds one pack's descriptive strings and its sticker list, and carries them between screens as a
 * Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes them:
 * eight strings, then the typed sticker list. A new field must be added at the same position in
 * both, or every later value shifts into the wrong field.
 */
package id.delta.linestickerstowhatsapp.whatsapp_api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A sticker pack as saved in the packs JSON (Gson, plain fields) and served to WhatsApp by
 * StickerContentProvider. Its files live in Constants.STICKERS_DIRECTORY_PATH + identifier.
 */
public class StickerPack implements Parcelable {

    public String identifier;
    public String name;
    public String publisher;
    /** File name of the 96x96 tray icon inside the pack folder. */
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;

    /**
     * Kept private behind an accessor, unlike the other fields. The public constructor leaves it
     * null until setStickers is called, and the provider treats null as no stickers.
     */
    private List<Sticker> stickers;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                       String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    private StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        // Rebuilds each element with Sticker.CREATOR, pairing with writeTypedList below. A list
        // written as null comes back as null.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    /**
     * getParcelableExtra in StickerPackDetailsActivity goes through this creator to rebuild the
     * pack from the intent.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        // Must stay last, matching the read order in the parcel constructor.
        dest.writeTypedList(stickers);
    }
}
