/*
 * Shows a start screen with one button that opens AuthActivity, but only when
 * ConstantString.isNetworkAvailable reports a connection; otherwise a long toast asks the user to
 * check connectivity. onCreate sets the content view before addListenerOnButton looks up the
 * button, because findViewById finds nothing until the layout is inflated.
 */
package com.selteza.eg4mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity
{
    Button button;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start1);
        addListenerOnButton();

    }
    public void addListenerOnButton()
    {
        button = findViewById(R.id.btn_verify_num);
        // Holds the activity so the anonymous listener can pass it as the Context to both the
        // network check and the Intent.
        final Context context =this;
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (ConstantString.isNetworkAvailable(context))
                {
                    Intent intent = new Intent(context, AuthActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so pressing back from
                    // AuthActivity does not return here.
                    finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG).show();
                }

            }
        });

    }
}
