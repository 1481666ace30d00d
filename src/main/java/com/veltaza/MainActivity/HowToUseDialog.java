/*
 * Shows a dialog with no title that lists the usage rules, one per row, and closes only through
 * its submit button.
 */
package com.veltaza.MainActivity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.veltaza.R;

public class HowToUseDialog {
    Context context;

    public HowToUseDialog(Context mcontext){
        context = mcontext;
    }

    public void ShowDialog() {
        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or the window feature
        // request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside the dialog are ignored, so the submit button is the only
        // way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.listviewdialog);

        String[] rules = {"- Click the selected item to perform that task only."," " +
                "- If install the application is selected and user review it without coming back " +
                "to application and selecting review the application then that will not be taken" +
                " into consideration and points will not be given",
        "- If user try to send task for verification without completing the task repeatedly," +
                " then that task will be blocked for that user.","" +
                "- Upto 36 hours will be required to verify your verification request."};

        // Looked up on the dialog, not on an activity, because the list belongs to the layout set
        // just above.
        ListView listView = dialog.findViewById(R.id.listView4);

        // simple_list_item_1 puts each string of the rules array in its own plain text row.
        ArrayAdapter adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, rules);
        listView.setAdapter(adapter);

        Button submitbutton = dialog.findViewById(R.id.submitbutton1);
        submitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
