/*
 * Shows the string passed under the launching intent's "message" extra in a single TextView; a
 * missing extra yields null, which setText accepts.
 */
package com.selteza.eg4mobile;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationViewActivity extends AppCompatActivity {
    TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);
        textView=findViewById(R.id.textView);
        String Content=getIntent().getStringExtra("message");
        textView.setText(Content);
    }
}
