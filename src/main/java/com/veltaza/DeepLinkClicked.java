package com.veltaza;

import android.content.Context;

public class DeepLinkClicked {
Context context;


    public DeepLinkClicked(Context mcontext) {
        context = mcontext;
    }

    public void Storing_Total_Clicks(String app_name) {

    }

}
