/*
 * Holds a card's number, expiry date and security code, and passes them between Android components
 * as a Parcelable. Setting the number also derives the brand and a masked form, so both stay in
 * step with it.
 */
package com.ixrerex.netswipe.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerex.netswipe.sdk.util.CardNumberHelper;
import com.ixrerex.netswipe.sdk.model.CardBrand;

public class NetswipeCardInformation implements Parcelable {

    private String cardNumber, maskedNumber, expiryDate, securityCode;
    /**
     * Stays UNKNOWN until setCardNumber or the Parcel constructor assigns a brand.
     */
    private CardBrand cardType = CardBrand.UNKNOWN;

    public NetswipeCardInformation() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side would
     * put values into the wrong fields.
     */
    public NetswipeCardInformation(Parcel in) {
        cardNumber = in.readString();
        maskedNumber = in.readString();
        cardType = (CardBrand) in.readSerializable();
        expiryDate = in.readString();
        securityCode = in.readString();
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        // Brand is detected before masking because maskCardNumber takes the brand as input.
        cardType = CardNumberHelper.detectCardBrand(cardNumber);
        maskedNumber = CardNumberHelper.maskCardNumber(cardNumber, cardType);
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public CardBrand getCardType() {
        return cardType;
    }

    public void setSecurityCode(String code) {
        securityCode = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cardNumber);
        out.writeString(maskedNumber);
        out.writeSerializable(cardType);
        out.writeString(expiryDate);
        out.writeString(securityCode);
    }

    public static final Parcelable.Creator CREATOR = new CardInformationCreator();
}
