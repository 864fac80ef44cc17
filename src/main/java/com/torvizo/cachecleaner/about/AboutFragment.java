/*
 * Runs the about screen. On attach it publishes itself in AppState.aboutFragment, sets
 * AppState.mode to 2 and inflates the about layout, and it clears that slot again on destroy. Each
 * transition animation gets an AnimationEndListener, and once the enter animation ends startSetup
 * turns the bottom navigation back on, writes the app version into the version text and makes the
 * info button open a dialog.
 */
package com.torvizo.cachecleaner.about;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.cleaner.callbacks.AnimationEndListener;
import app.cleaner.callbacks.InfoDialog;
import app.logging.Logger;

import com.google.android.material.textview.MaterialTextView;
import com.torvizo.cachecleaner.R;

import core.AppState;

import fragments.BaseFragment;

import screens.ScreenNames;

/** About */

public class AboutFragment extends BaseFragment {

    @Override
    public void onAttach(Context context) {
        Logger.traceLifecycle();
        super.onAttach(context);
        // Cleared again in onDestroy, so the field points at this fragment only between attach and
        // destroy.
        AppState.aboutFragment = this;
        Logger.verbose("setCurrent(" + ScreenNames.nameOf(2) + ")");
        AppState.mode = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.traceLifecycle();
        return inflater.inflate(R.layout.about, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.traceLifecycle();
        // Cleared before super.onDestroy, so other code stops finding this fragment in AppState
        // before its destruction finishes.
        AppState.aboutFragment = null;
        super.onDestroy();
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The animation is loaded with AppState.activity as its context, not with this fragment's
        // own context.
        Animation anim = AnimationUtils.loadAnimation(AppState.activity, nextAnim);
        // This fragment and the enter flag go to the listener, with 1 as its last argument.
        anim.setAnimationListener(new AnimationEndListener(this, enter, 1));
        return anim;
    }

    /**
     * Runs when the enter animation ends: the bottom items work again and the screen is bound.
     */
    public static void startSetup(AboutFragment fragment) {
        Logger.trace();
        AppState.activity.setNavigationEnabled(true);
        View view = fragment.getView();
        // getView is null before onCreateView and after the view is destroyed; navigation was
        // already re-enabled above, so only the binding is skipped.
        if (view == null) return;
        String version = "";
        // If the lookup throws, version stays empty and the version text is still set, with an
        // empty argument.
        try {
            version = fragment.requireContext().getPackageManager().getPackageInfo(fragment.requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning("WARNING: versione non trovata", e);
        }
        ((MaterialTextView) view.findViewById(R.id.version)).setText(fragment.getString(R.string.version, version));
        view.findViewById(R.id.info).setOnClickListener(v -> InfoDialog.showInfoDialog(AppState.activity,
                fragment.getString(R.string.info_title), fragment.getString(R.string.info_message)));
    }
}
