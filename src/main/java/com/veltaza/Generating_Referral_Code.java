/*
 * Builds a referral code from parts of a name, a phone number and a device identifier.
 */
package com.veltaza;

import android.content.Context;

public class Generating_Referral_Code {
    Context context;


    public Generating_Referral_Code(Context mcontext) {
        context = mcontext;
    }

    public String Generating(String name, String number, String imei) {

        // Takes up to three upper-cased letters of the name, number characters 7 to 9 and imei
        // characters 2 to 6, so "river", "9876543210" and "abcdefgh" give "RIV210cdefg"; the imei
        // needs at least 7 characters.
        return name.toUpperCase().substring(0, Math.min(3, name.length()))
                + number.substring(Math.min(7, number.length()), Math.min(10, number.length())) + imei.substring(2, 7);
    }
}
