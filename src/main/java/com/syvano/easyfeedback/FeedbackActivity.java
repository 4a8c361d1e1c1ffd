package com.syvano.easyfeedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The feedback screen: the user writes a message and sends it, which opens the mail app with the
 * message, the app's name and version and the device in it. The address comes from the extra
 * {@link #EXTRA_EMAIL}; without one the user fills it in.
 */
public class FeedbackActivity extends AppCompatActivity {
    /** String extra: the address the feedback goes to. */
    public static final String EXTRA_EMAIL = "email";

    private EditText messageField;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        messageField = new EditText(this);
        messageField.setHint("Your feedback");
        messageField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageField.setMinLines(5);
        messageField.setGravity(Gravity.TOP | Gravity.START);
        root.addView(messageField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> sendFeedback());
        root.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void sendFeedback() {
        String message = messageField.getText().toString().trim();
        if (message.isEmpty()) {
            messageField.setError("Write your feedback first");
            return;
        }
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        String body = message + "\n\n----\n" + appName + " " + version + "\n" + Build.MANUFACTURER + " "
                + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName)
                .putExtra(Intent.EXTRA_TEXT, body);
        String address = getIntent() != null ? getIntent().getStringExtra(EXTRA_EMAIL) : null;
        if (address != null && !address.isEmpty()) {
            mail.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        }
        try {
            startActivity(mail);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No e-mail app found", Toast.LENGTH_LONG).show();
        }
    }
}
