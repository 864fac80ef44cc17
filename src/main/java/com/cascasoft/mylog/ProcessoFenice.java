package com.cascasoft.mylog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.cleaner.callbacks.DialogClickListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.torvizo.cachecleaner.R;

import ui.DialogUtils;

/**
 * Opened by CrashHandler after a crash: a dialog says that the app stopped, and its button closes
 * this screen.
 */
public class ProcessoFenice extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.crash_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogClickListener(this, 7));
        DialogUtils.show(builder);
    }
}
