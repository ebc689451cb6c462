/*
 * Activity shown after a call that reads the last call number from CallerSettings, displays it,
 * and offers to dial it back or close.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;

/**
 * Shown after a call: the number of the last call, a call-back button and a close button.
 */
public class CallEndDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_end_dialog);

        String number = CallerSettings.getLastCallNumber(this);
        TextView numberText = findViewById(R.id.call_end_number);
        numberText.setText(number);

        findViewById(R.id.call_end_call_back).setOnClickListener(view -> {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // the dialog finishes right after, either way.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
            finish();
        });
        findViewById(R.id.call_end_close).setOnClickListener(view -> finish());
    }
}
