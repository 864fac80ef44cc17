/*
 * Runs a storage cleanup screen: it obtains storage access, runs a dry run that only lists and
 * counts files in cache-like folders, then on confirmation asks the system to clear app caches and
 * runs a real pass that deletes those files, and finally shows counts, sizes and a per-file log.
 * Permission and settings results return through three launchers registered in onCreate, and
 * static bridge methods let callback classes reach the private steps. The walk methods
 * scanDirectory and clearDirectory share totalBytes, deletedCount, log, currentPath, simulation
 * and cancelled with the UI methods. The flags resultShown and cleanupFinished record how far the
 * user got, and manageOnBackPressed reads them.
 */
package com.torvizo.cachecleaner;

import android.Manifest;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;

import core.AppState;

import com.cascasoft.admob.AdMob;
import com.cascasoft.admob.BannerRunnable;
import com.cascasoft.admob.MyBanner;
import com.cascasoft.admob.TemplateView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import dialogs.DialogBuilder;

import format.SizeFormatter;

import fragments.BaseFragment;

import ui.DialogUtils;

import app.cleaner.callbacks.HomeClickListener;
import app.cleaner.callbacks.CopyToClipboardListener;
import app.cleaner.callbacks.DialogClickListener;
import app.cleaner.callbacks.HomeTask;
import app.cleaner.callbacks.ScrollSyncListener;
import app.cleaner.callbacks.AnimationEndListener;
import app.cleaner.callbacks.StorageVolumeInfo;

import androidx.core.text.HtmlCompat;

import app.logging.Logger;

import screens.ScreenNames;

import background.BackgroundTasks;

import java.io.File;
import java.util.ArrayList;

/** Home */

public class HomeFragment extends BaseFragment {

    /**
     * View references looked up from rootView in startHome (some again in startSimulation) and
     * released in onDestroy.
     */
    public View progressView, inflatedView, resultView;
    public ViewGroup rootView;
    public MaterialCardView resultCard, progressCard, firstCard;
    public MaterialTextView actionText, progressText, titleText, subtitleText, detailsText, disclaimerText;
    public AppCompatImageView expandIcon, collapseIcon;
    public MaterialButton actionButton;

    /**
     * Written by both walk methods for each directory or file they visit; volatile so a read from
     * another thread sees the latest path.
     */
    public volatile String currentPath;
    /**
     * simulation chooses between listing and deleting in clearDirectory; resultShown is set when
     * the dry-run result appears and cleanupFinished when the real-pass result appears, and
     * startHome resets both.
     */
    public boolean simulation, resultShown, cleanupFinished;

    /**
     * Running totals that clearDirectory increases per listed file in a dry run, or per
     * successfully deleted file in the real pass; showCleanupResult formats them.
     */
    public long totalBytes;
    public int deletedCount;
    /**
     * Both walk methods check this before each entry, so setting it stops a walk at the next file;
     * the cancel button, back press and onDestroy set it, and each new pass clears it.
     */
    public volatile boolean cancelled = false;
    /**
     * One line per visited file: absolute path, '-', formatted size, plus a deleted or not-deleted
     * marker in the real pass.
     */
    public StringBuilder log;
    /**
     * Free-space readings per volume; on Android R and above showCleanupResult reports the gain
     * between freeSpace and currentFreeSpace.
     */
    public ArrayList<StorageVolumeInfo> volumes = new ArrayList<>();
    /**
     * Set when a pass starts; while it is true a back press cancels the pass instead of leaving.
     */
    public boolean running = false;
    /**
     * Raw types, so one launches a permission string and the other two launch Intents.
     */
    public ActivityResultLauncher permissionLauncher, allFilesLauncher, clearCacheLauncher;

    @Override
    public void onAttach(Context context) {
        Logger.traceLifecycle();
        super.onAttach(context);
        // Publishes this instance app-wide and sets mode 1 as soon as the fragment attaches;
        // onDestroy clears the reference again.
        AppState.homeFragment = this;
        Logger.verbose("setCurrent(" + ScreenNames.nameOf(1) + ")");
        AppState.mode = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.traceLifecycle();
        super.onCreate(savedInstanceState);

        // The Activity Result API requires registration before the fragment starts, hence
        // onCreate; each launcher hands its result to one private handler.
        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
        this.clearCacheLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onClearCacheResult);
        this.allFilesLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAllFilesResult);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.traceLifecycle();
        // Keeps the container, not the inflated layout, as rootView; once the fragment manager
        // adds the layout to it, rootView.findViewById finds the home views inside.
        this.rootView = container;


        return inflater.inflate(R.layout.home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.traceLifecycle();
    }

    @Override
    public void onStart() {
        Logger.traceLifecycle();
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.traceLifecycle();
        super.onResume();

    }

    @Override
    public void onPause() {
        Logger.traceLifecycle();
        MyBanner myBanner = AdMob.banner;
        if (myBanner!=null) {
            Logger.info("MyBanner in pausa");
            // Drops every pending callback and message of the banner's handler so queued banner
            // work does not run while the screen is not in front.
            myBanner.handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.traceLifecycle();
        MyBanner myBanner = AdMob.banner;
        if (myBanner!=null) {
            Logger.info("MyBanner in pausa");
            myBanner.handler.removeCallbacksAndMessages(null);
        }
        super.onStop();

    }

    @Override
    public void onDestroy() {
        Logger.traceLifecycle();
        // Set first so that a walk still in progress stops at its next entry check.
        cancelled = true;
        volumes.clear();
        volumes = null;
        // Each launcher is unregistered so no result is delivered to this fragment after
        // destruction.
        permissionLauncher.unregister();
        permissionLauncher = null;
        clearCacheLauncher.unregister();
        clearCacheLauncher = null;
        allFilesLauncher.unregister();
        allFilesLauncher = null;
        // Listeners are removed before the references are dropped so the views no longer hold
        // lambdas that point at this fragment.
        View button = this.actionButton;
        if (button != null) {
            button.setOnClickListener(null);
        }
        this.actionButton = null;
        View expand = this.expandIcon;
        if (expand != null) {
            expand.setOnClickListener(null);
        }
        this.expandIcon = null;
        View details = this.detailsText;
        if (details != null) {
            details.setOnClickListener(null);
        }
        this.detailsText = null;
        View collapse = this.collapseIcon;
        if (collapse != null) {
            collapse.setOnClickListener(null);
        }
        this.collapseIcon = null;
        View action = this.actionText;
        if (action != null) {
            action.setOnClickListener(null);
        }
        this.actionText = null;
        View title = this.titleText;
        if (title != null) {
            title.setOnClickListener(null);
        }
        this.titleText = null;
        subtitleText = null;
        disclaimerText = null;
        firstCard = null;
        resultCard = null;
        inflatedView = null;
        progressCard = null;
        progressView = null;
        resultView = null;
        rootView = null;
        AdMob.destroyBanner();
        AppState.homeFragment = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.traceLifecycle();
        super.onDetach();
    }

    /**
     * Boolean.TRUE.equals treats a null result as a denial.
     */
    private void onPermissionResult(Boolean isGranted) {
        Logger.debug("permissionLauncher.launch()");
        if (Boolean.TRUE.equals(isGranted)) {
            Logger.debug("ha dato i permessi");
            startAnalysis();
        } else {
            Logger.debug("non ha dato i permessi");
            showExitDialog();
        }
    }
    private void onClearCacheResult(Object result) {
        // Whatever the system cache screen returns, the real file pass follows.
        startRealCleanup();
    }
    private void onAllFilesResult(Object result) {
        // the result code is ignored, the access is checked again
        verifyStorageAccess();
    }

    private void verifyStorageAccess() {
        // On R and above only all-files access counts; below R the normal permission check runs
        // again and may ask once more.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                Logger.debug("Permesso MANAGE_ALL_FILES concesso");
                startAnalysis();
            } else {
                Logger.error("Permesso MANAGE_ALL_FILES NON concesso");
                showExitDialog();
            }
        }
        else{
            checkPermissions();
        }
    }

    private void startHome() {
        Logger.traceLifecycle();
        // Resetting both flags makes manageOnBackPressed treat the screen as fresh again.
        cleanupFinished = false;
        resultShown = false;
        Context context = getContext();
        // Needs the fragment view to exist and the template's parent to have a LayoutTransition.
        TemplateView templateView = getView().findViewById(R.id.template);
        AdMob.destroyBanner();
        LayoutTransition bannerTransition = ((ViewGroup) templateView.getParent()).getLayoutTransition();
        // LayoutTransition leaves CHANGING animations off by default; enabling them lets the
        // container animate its size over 600 ms when the banner appears.
        bannerTransition.enableTransitionType(LayoutTransition.CHANGING);
        bannerTransition.setDuration(600);
        final MyBanner banner = new MyBanner(context, templateView);
        AdMob.banner = banner;
        // A banner whose view is not ready yet is handled by a BannerRunnable posted on the main
        // looper 500 ms later; otherwise the existing view is reloaded at once.
        if (banner.view ==null) {
            final int DELAY = 500;
            new Handler(Looper.getMainLooper()).postDelayed(new BannerRunnable(banner,2), DELAY);
        }
        else
            banner.ricarica();

        progressText = rootView.findViewById(R.id.progressText);
        resultCard = rootView.findViewById(R.id.resultCard);

        titleText = rootView.findViewById(R.id.title);
        subtitleText = rootView.findViewById(R.id.subtitle);
        expandIcon = rootView.findViewById(R.id.expand);
        firstCard = rootView.findViewById(R.id.aCard);
        detailsText = rootView.findViewById(R.id.details);
        disclaimerText = rootView.findViewById(R.id.disclaimer);
        collapseIcon = rootView.findViewById(R.id.collapse);
        progressView = rootView.findViewById(R.id.progressBar);
        progressCard = rootView.findViewById(R.id.progressCard);
        actionText = rootView.findViewById(R.id.action);
        resultView = rootView.findViewById(R.id.view);

        actionButton = rootView.findViewById(R.id.clear);
        actionButton.setText(R.string.clear);
        actionButton.setIconResource(R.drawable.ic_waves);
        // The button starts as "clear" and leads to confirmCleanup; both passes later rebind it to
        // cancel, and the dry-run result rebinds it to back.
        actionButton.setOnClickListener(v -> confirmCleanup());

        resultCard.setChecked(true);

        firstCard.setChecked(true);
        progressCard.setChecked(true);
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
        // The disclaimer text is HTML; LinkMovementMethod makes its links clickable.
        disclaimerText.setText(HtmlCompat.fromHtml(getString(R.string.disclaimer), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Tapping expand or details starts the permission flow, which leads to the dry run.
        View.OnClickListener expandListener = v -> checkPermissions();
        expandIcon.setOnClickListener(expandListener);
        detailsText.setOnClickListener(expandListener);
        // Tapping collapse or the action text rebuilds the screen from scratch through startHome.
        View.OnClickListener collapseListener = v -> startHome();
        collapseIcon.setOnClickListener(collapseListener);
        actionText.setOnClickListener(collapseListener);
        ViewGroup viewContainer = rootView.findViewById(R.id.viewContainer);
        LayoutTransition layoutTransition = viewContainer.getLayoutTransition();
        // The view container also animates its size changes, over 1500 ms.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.setDuration(1500);
        AppState.activity.setNavigationEnabled(true);
    }

    /**
     * Asks for confirmation before the dry run; the positive handler calls AdMob.showAd and then
     * startSimulation in the same click.
     */
    private void startAnalysis() {
        Logger.trace();
        // Without an activity no dialog can be built, so the request is dropped silently.
        MainActivity a=AppState.activity;if (a==null) return;
        final DialogBuilder builder = new DialogBuilder(a);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.confirm_analysis);
        builder.setNegativeAction(null);
        builder.setPositiveButton(R.string.proceed, (dialog, which) -> {
            AdMob.showAd(AppState.activity);
            startSimulation();
        });
        DialogUtils.show(builder);
    }

    /**
     * Order of checks: on R and above, all-files access leads to the analysis, otherwise the
     * rationale; below R, a granted WRITE_EXTERNAL_STORAGE leads to the analysis, otherwise the
     * rationale or a direct request.
     */
    private void checkPermissions() {
        Logger.trace();

        if (AppState.activity == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (Environment.isExternalStorageManager()) {
                startAnalysis();
            } else {
                showPermissionRationale();
            }
        } else if (DialogUtils.checkPermission(AppState.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startAnalysis();
        } else {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {
                //Provide an additional rationale to the user. This would happen if the user denied the
                //request previously, but didn't make the "Don't ask again".
                showPermissionRationale();
            } else {
                // Finally, request the permission.
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

    }

    /**
     * Opens the app-specific all-files settings screen; its result comes back through
     * onAllFilesResult to verifyStorageAccess.
     */
    private void requestStoragePermissions() {
        Logger.trace();
        if (AppState.activity == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent allFiles = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                allFiles.setData(Uri.fromParts("package", AppState.activity.getPackageName(), null));
                allFilesLauncher.launch(allFiles);
            } catch (Exception e) {
                Logger.warning("WARNING: ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION non funziona", e);
                Intent allFiles = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                try {
                    allFilesLauncher.launch(allFiles);
                } catch (Exception e2) {
                    Logger.warning("WARNING: manco ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION non funziona", e2);
                }
            }
        }
        else
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showPermissionRationale() {
        Logger.trace();

        MainActivity activity = AppState.activity;if (activity == null) return;
        // Inflated without a parent because the dialog hosts the view through setView.
        final View v = LayoutInflater.from(activity).inflate(R.layout.permission, null);
        final MaterialTextView permissionRationale = v.findViewById(R.id.permissionRationale);
        permissionRationale.setMovementMethod(LinkMovementMethod.getInstance());
        Context context = AppState.activity;
        // The files string is passed as the format argument of the rationale text.
        String s = context.getString(R.string.permission_rationale, context.getString(R.string.files));
        permissionRationale.setText(HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_LEGACY));
        DialogBuilder builder = new DialogBuilder(AppState.activity);
        builder.setView(v);
        // The user must choose: the negative action shows the exit dialog, the positive one
        // requests the permission.
        builder.setCancelable(false);//Sets whether the dialog is cancelable or not.
        builder.setNegativeAction((dialog, which) -> showExitDialog());
        builder
                .setPositiveButton(R.string.continue_now, (dialog, which) -> requestStoragePermissions());
        DialogUtils.show(builder);
    }

    private void showExitDialog() {
        Logger.trace();
        if (AppState.activity == null) return;

        Drawable icon = AppState.activity.getDrawable(android.R.drawable.ic_dialog_alert);
        // The two-argument getColor, which resolves against the theme, exists from Android M;
        // older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            icon.setTint(AppState.activity.getResources().getColor(R.color.danger, AppState.activity.getTheme()));
        } else {
            icon.setTint(AppState.activity.getResources().getColor(R.color.danger));
        }
        DialogBuilder builder = new DialogBuilder(AppState.activity);
        builder.setTitle(R.string.app_name);
        builder.setIcon(icon);
        builder.setMessage(R.string.no_permission);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, null);
        DialogUtils.show(builder);
    }

    private void startRealCleanup() {
        // Returns if the view hierarchy has already been released.
        if (rootView == null) return;
        Logger.trace();


        // With simulation false, clearDirectory deletes files instead of only listing them.
        simulation = false;
        cancelled = false;//serve per farlo ripartire

        progressView.setVisibility(View.GONE);
        actionButton.setText(R.string.cancel);
        actionButton.setIcon(null);
        // Here the cancel button sets the flag directly, unlike the dry run, which uses
        // HomeClickListener(this, 5).
        actionButton.setOnClickListener(v -> cancelled = true);
        progressText.setVisibility(View.VISIBLE);
        running = true;
        // The same two tasks start both passes: HomeTask(this, 2) after 500 ms through
        // DialogUtils.runDelayed, and HomeTask(this, 5) through BackgroundTasks.start; only the
        // simulation flag tells them apart.
        DialogUtils.runDelayed(500, new HomeTask(this, 2));
        BackgroundTasks.start(new HomeTask(this, 5), "puliziavera");
    }

    private void startSimulation() {
        if (rootView == null) return;
        Logger.trace();

        simulation = true;
        cancelled = false;

        // Looks up the button and progress text again from rootView rather than relying on the
        // fields bound in startHome.
        actionButton = rootView.findViewById(R.id.clear);
        actionButton.setText(R.string.cancel);
        actionButton.setIcon(null);
        actionButton.setOnClickListener(new HomeClickListener(this, 5));

        progressText = rootView.findViewById(R.id.progressText);
        progressText.setVisibility(View.VISIBLE);
        running = true;
        DialogUtils.runDelayed(500, new HomeTask(this, 2));
        BackgroundTasks.start(new HomeTask(this, 5), "puliziafinta");
    }

    /**
     * Confirmation before the real cleanup; the positive handler calls AdMob.showAd and then
     * clearSystemCache.
     */
    private void confirmCleanup() {
        Logger.trace();

        MainActivity a=AppState.activity;if (a == null ) return;

        final DialogBuilder builder = new DialogBuilder(a);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.confirm_cleanup);
        builder.setNegativeAction(null);
        builder.setPositiveButton(R.string.proceed, (dialog, which) -> {
            AdMob.showAd(AppState.activity);
            clearSystemCache();
        });
        DialogUtils.show(builder);
    }

    public final void syncScrollWidths() {
        // setOnScrollChangeListener exists from Android M, so older versions skip this; it also
        // waits for inflatedView, which the result layout sets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && inflatedView != null) {
            HorizontalScrollView sxGroup1 = inflatedView.findViewById(R.id.sxGroup1);
            MaterialTextView rowValue1 = inflatedView.findViewById(R.id.rowValue1);
            // getWidth returns 0 until the label has been laid out, so the value copied here
            // depends on when this runs.
            rowValue1.setWidth(inflatedView.findViewById(R.id.rowLabel1).getWidth());
            rowValue1.setMinimumWidth(inflatedView.findViewById(R.id.rowLabel1).getWidth());
            HorizontalScrollView sxGroup2 = inflatedView.findViewById(R.id.sxGroup2);

            // Scroll changes of sxGroup2 are passed to a ScrollSyncListener built with sxGroup1.
            sxGroup2.setOnScrollChangeListener(new ScrollSyncListener(sxGroup1));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // setScrollBarSize exists from Android Q; size 0 hides the second group's scroll
                // bar.
                sxGroup2.setScrollBarSize(0);
            }
        }
    }

    private void showCleanupResult() {
        if (rootView == null) {
            return;
        }
        Logger.trace();

        progressText.setVisibility(View.GONE);
        // Dry run: the progress card is replaced by the result layout and the log; real pass: the
        // first card is replaced and volume details are shown.
        if (simulation) {
            resultShown = true;
            progressCard.removeAllViews();
            // The inflater is created on first use and kept in layoutInflater for later results.
            if (layoutInflater==null) layoutInflater = onGetLayoutInflater(null);
            inflatedView = layoutInflater.inflate(R.layout.result, progressCard);
            final MaterialTextView rowValue = inflatedView.findViewById(R.id.rowLabel1);
            MaterialButton copyButton = inflatedView.findViewById(R.id.copy);
            copyButton.setOnClickListener(new CopyToClipboardListener(this, rowValue));
            // The header takes the count and formatted size, e.g. deletedCount 12 and totalBytes
            // 3145728 give "12" and the formatter's text for 3145728 bytes.
            Object[] args = {Integer.toString(deletedCount), SizeFormatter.format(totalBytes)};
            final String text = requireContext().getResources().getString(R.string.cleanupResult, args);
            final StringBuilder logWithHeader = (new StringBuilder(text ));
            // the shown log is cut after 25000 characters
            if (log.length() > 25000) logWithHeader.append(log.substring(0, 25000)).append( "\n+...");
            else {
                logWithHeader.append(log);
            }
            if (rowValue == null) return;
            rowValue.setText(logWithHeader);
            resultView.setVisibility(View.GONE);

            progressView.setVisibility(View.VISIBLE);

            // The button turns into back and gets HomeClickListener(this, 0).
            actionButton.setText(R.string.back);
            actionButton.setIconResource(R.drawable.ic_waves);
            actionButton.setOnClickListener(new HomeClickListener(this, 0));
        } else {
            cleanupFinished = true;
            titleText.setText(R.string.come);
            subtitleText.setText(R.string.cleaned);
            firstCard.removeAllViews();
            if (layoutInflater==null) layoutInflater = onGetLayoutInflater(null);

            inflatedView = layoutInflater.inflate(R.layout.result, firstCard);
            // HomeTask(this, 0) is posted to run after this method returns, once the new result
            // layout is attached.
            DialogUtils.post(new HomeTask(this, 0));
            MaterialTextView rowValue1 = inflatedView.findViewById(R.id.rowLabel1);
            MaterialButton copyButton1 = inflatedView.findViewById(R.id.copy);
            copyButton1.setOnClickListener(new CopyToClipboardListener(this, rowValue1));

            detailsText.setText( R.string.details);

            final StringBuilder details = new StringBuilder();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {

                long space = 0;
                for (StorageVolumeInfo volumeEntry : volumes) {
                    // Per volume, freed space is currentFreeSpace minus freeSpace, never below 0;
                    // e.g. 10.0 GB free before and 10.5 GB after gives 0.5 GB.
                    space = Math.max(0, volumeEntry.currentFreeSpace - volumeEntry.freeSpace);
                    // When free space did not grow, for example because other writes used it, the
                    // volume line shows totalBytes instead.
                    if (space <= 0) {
                        space = totalBytes;
                    }
                    details.append(getString(R.string.allocated)).append(' ').append(volumeEntry.label).append(": ").append(SizeFormatter.format(space)).append('\n');
                }


            } else
            {
                // Below R a single summary line with count and total size replaces the per-volume
                // lines.
                Object[] args2 = new Object[]{Integer.toString(deletedCount), SizeFormatter.format(totalBytes)};
                details.append(requireContext().getResources().getString(R.string.details_cleanup,args2));
            }
            Logger.debug(details.toString());
            if (log.length() > 25000) details.append(log.substring(0, 25000)).append("\n+...");
            else {
                details.append(log);
            }

            rowValue1.setText(details);


            progressView.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            // After the real pass the button is hidden; only the collapse and action-text taps
            // restart the screen.
            actionButton.setVisibility(View.GONE);
        }
        Logger.info("Elaborazione finita, isSimulation=" + simulation);
    }

    /**
     * Depth-first walk that visits only directories; plain files at this level are ignored, and
     * /sys/ and /proc/ subtrees are skipped.
     */
    public final void scanDirectory(File file) {
        if (cancelled || !file.exists() || file.getAbsolutePath().startsWith("/sys/") || file.getAbsolutePath().startsWith("/proc/")) {
            return;
        }
        final File[] children = file.listFiles();
        // listFiles returns null for unreadable paths or non-directories; both that and an empty
        // folder end this branch.
        if (children == null || children.length == 0) {
            return;
        }
        for (File child : children) {
            if (cancelled) {
                return;
            } else if (child != null && child.isDirectory()) {
                // Updated for each directory before it is examined, so currentPath follows the
                // walk.
                currentPath = child.getAbsolutePath();
                // Names are lowercased, so "Cache" and ".Thumbnails" match while "cache2" does
                // not.
                final String name = child.getName().toLowerCase();
                // cache-like folders are emptied, all other folders are searched further
                if (name.equals( "cache") || name.startsWith( ".thumb") || name.startsWith( ".thrash") || name.startsWith(".shared")) {
                    clearDirectory(child);
                } else {
                    scanDirectory(child);
                }
            }
        }
    }

    /**
     * Empties a directory tree file by file; the directories themselves are kept, since only files
     * reach delete.
     */
    public final void clearDirectory(File dir) {
        if (cancelled) {
            return;
        }
        // Each recursion level has its own try, so an exception inside a subdirectory ends only
        // that subdirectory and the parent continues with its next entry.
        try {
            final File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (cancelled) {
                        return;
                    }
                    if (file == null) continue;
                    else if (file.isDirectory()) {
                        clearDirectory(file);
                    } else {

                        // Length is read before deletion, because a deleted file reports 0.
                        long fileSize = file.length();
                        currentPath = file.getAbsolutePath();
                        log.append(file.getAbsolutePath()).append('-').append(SizeFormatter.format(fileSize));

                        if (simulation) {
                            // in a simulation the files are only listed and counted
                            log.append('\n');
                            totalBytes+=fileSize;
                            deletedCount++;
                        }
                        else if (!file.getName().contains("nomedia")) {
                            // Totals grow only when delete returns true; failed files are still
                            // logged with the not-deleted marker.
                            if (file.delete()) {
                                log.append('-').append(getString(R.string.deleted));
                                totalBytes+=fileSize;
                                deletedCount++;
                            } else {
                                log.append('-').append(getString(R.string.not_deleted));
                            }
                        }
                        // Ends each real-pass entry, skipped nomedia files included, so every file
                        // takes exactly one line.
                        if (!simulation) log.append('\n');
                    }
                }
            }
        } catch (Exception e) {
            Logger.warning("WARNING: ", e);
        }


    }

    private void clearSystemCache() {
        Logger.trace();
        if (AppState.activity == null) return;

        // On R and above the system clear-cache screen is launched and its result leads through
        // onClearCacheResult to startRealCleanup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent clearCacheIntent = new Intent(StorageManager.ACTION_CLEAR_APP_CACHE);
            try {
                clearCacheLauncher.launch(clearCacheIntent);
            } catch (Exception e) {
                Logger.warning("WARNING: intent StorageManager.ACTION_CLEAR_APP_CACHE non trovato", e);

                // When no activity handles that intent, or below R, HomeTask(this, 1) runs on the
                // UI thread instead.
                AppState.activity.runOnUiThread(new HomeTask(this, 1));
            }
        } else {
            AppState.activity.runOnUiThread(new HomeTask(this, 1));
        }
    }

    /**
     * Returns true when the back press is consumed here and false when default back handling
     * should continue.
     */
    public boolean manageOnBackPressed() {
        Logger.trace();
        // A rewarded ad that is showing consumes the press without any other effect.
        if (AdMob.rewarded != null? AdMob.rewarded.showing:false) return true;

        // a running scan is interrupted instead of leaving
        if (running) {cancelled = true;Logger.debug("Interrotto");return true;}
        MainActivity a=AppState.activity;if (a == null)
            return false;
        // Before a dry-run result the exit dialog uses DialogClickListener(this, 2) as its
        // negative action; after it but before cleanup it uses (this, 3); once both are done, back
        // proceeds normally.
        if (!resultShown) {

            DialogBuilder builder = new DialogBuilder(a);

            builder.setTitle(R.string.exit_title);
            builder.setMessage(R.string.exit_no_analysis);
            builder.setNegativeAction(new DialogClickListener(this, 2));
            builder.setPositiveButton(R.string.ok, null );
            DialogUtils.show(builder);
        }else if (!cleanupFinished) {

            DialogBuilder builder = new DialogBuilder(a);
            builder.setTitle(R.string.exit_title);
            builder.setMessage(R.string.exit_no_cleanup);
            builder.setNegativeAction(new DialogClickListener(this, 3));
            builder.setPositiveButton(R.string.ok, null);
            DialogUtils.show(builder);
        }
        else return false;
        return true;
    }
    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Loads the animation passed by the transaction and adds an AnimationEndListener that
        // receives the enter flag.
        Animation outAnim = AnimationUtils.loadAnimation(AppState.activity,nextAnim);
        outAnim.setAnimationListener(new AnimationEndListener(this, enter,0));
        return outAnim;
    }

    /**
     * Static entry points so that the listeners and tasks of app.cleaner.callbacks can run the
     * private steps.
     */
    public static void bridgeAvvio(HomeFragment f) { f.startHome(); }
    /**
     * Each bridge only forwards to one private step.
     */
    public static void bridgePrePulizia(HomeFragment f) { f.confirmCleanup(); }
    public static void bridgeCheckPermessi(HomeFragment f) { f.checkPermissions(); }
    public static void bridgePrePuliziaSub1AfterAd(HomeFragment f) { f.clearSystemCache(); }
    public static void bridgePrePuliziaSub2(HomeFragment f) { f.startRealCleanup(); }
    /**
     * This and bridgePrePuliziaSub2 both lead to the same real pass.
     */
    public static void bridgePrePuliziaSub2AfterAd(HomeFragment f) { f.startRealCleanup(); }
    public static void bridgeAnalisiSub1AfterAd(HomeFragment f) { f.startSimulation(); }
    public static void bridgePostPulizia(HomeFragment f) { f.showCleanupResult(); }
    public static void bridgeExitWithoutPermissions(HomeFragment f) { f.showExitDialog(); }
    public static void bridgeChiediPermessi(HomeFragment f) { f.requestStoragePermissions(); }
    /**
     * Static overloads with a fragment parameter forward to the private instance methods of the
     * same name.
     */
    public static void onPermissionResult(HomeFragment f, Boolean isGranted) { f.onPermissionResult(isGranted); }
    public static void verifyStorageAccess(HomeFragment f) { f.verifyStorageAccess(); }
}
