package com.veltaza;

import android.content.Context;

public class Generating_Referral_Code {
    Context context;


    public Generating_Referral_Code(Context mcontext) {
        context = mcontext;
    }

    public String Generating(String name, String number, String imei) {

        String referral_code = name.toUpperCase().substring(0, 3) + number.substring(7, 10) + imei.substring(2, 7);

        return referral_code;
    }
}
