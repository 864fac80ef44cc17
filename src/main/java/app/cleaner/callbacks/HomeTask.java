/*
 * Runs Home screen work chosen by an action code. Action 5 fills the fragment's log, byte total
 * and deletion count by calling scanDirectory on each storage volume, then clears running and
 * hands action 3 to runOnUiThread to show the outcome. Action 2 reschedules itself every 500 ms to
 * copy currentPath into the progress text until cancelled is set. Action 4 works out how far the
 * results ScrollView must move to reveal the report card, then scrolls smoothly by that amount.
 */
package app.cleaner.callbacks;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.ScrollView;

import app.logging.Logger;

import core.AppState;

import com.torvizo.cachecleaner.HomeFragment;
import com.torvizo.cachecleaner.R;

import debug.LifecycleDebug;

import ui.DialogUtils;

import java.io.File;
import java.util.ArrayList;

// Runnable tasks scheduled from the Home screen, selected by action:
//   0 syncScrollWidths, 1 pre-cleanup step 2, 2 progress-text tick,
//   3 post-cleanup UI, 4 scroll report into view, 5 storage scan worker.
public final class HomeTask implements Runnable {

    public final int action;
    public final HomeFragment fragment;

    public HomeTask(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                fragment.syncScrollWidths();
                break;
            case 1:
                HomeFragment.bridgePrePuliziaSub2AfterAd(fragment);
                break;
            case 2: // progress-text tick (every 500ms until cancelled)
                // A tick that sees cancelled set neither updates the text nor schedules another
                // tick; no other condition ends the loop.
                if (!fragment.cancelled) {
                    fragment.progressText.setText(fragment.currentPath);
                    DialogUtils.runDelayed(500, new HomeTask(fragment, 2));
                }
                break;
            case 3:
                HomeFragment.bridgePostPulizia(fragment);
                break;
            case 4: { // scroll report into view
                fragment.syncScrollWidths();
                ScrollView targetScroll = fragment.rootView.findViewById(R.id.results_scroll_view);
                View targetView = fragment.resultCard;
                // If the scroll view or the card is missing, the task ends without scrolling.
                if (targetScroll == null || targetView == null) break;

                Rect scrollBounds = new Rect();
                // The card's bounds start in its own coordinates. offsetDescendantRectToMyCoords
                // shifts them into the ScrollView's coordinates, which
                // computeScrollDeltaToMakeVisible compares against its scroll window.
                targetView.getDrawingRect(scrollBounds);
                targetScroll.offsetDescendantRectToMyCoords(targetView, scrollBounds);

                Rect preferredHighlightRect = scrollBounds;

                int scrollDelta = computeScrollDeltaToMakeVisible(
                        targetScroll,
                        preferredHighlightRect);
                if (scrollDelta != 0) {
                    targetScroll.smoothScrollBy(0, scrollDelta);
                }
                break;
            }
            default: { // 5 storage scan worker (simulation or cleanup)
                Logger.debugRemoteMessage("pulizia, isSimulation=" + fragment.simulation);
                // Without an activity, nothing is scanned, running stays set and the post-cleanup
                // task is never posted.
                if (AppState.activity != null) {
                    // The totals are reset at the start of every pass, so a simulation and the
                    // cleanup after it each report their own figures.
                    fragment.log = new StringBuilder();
                    fragment.totalBytes = 0L;
                    fragment.deletedCount = 0;
                    if (Build.VERSION.SDK_INT >= 30) {
                        // A simulation finds the mounted volumes and records each one with its
                        // free space. A real cleanup only walks the fragment.volumes list, so
                        // without an earlier simulation the list is empty and nothing is scanned.
                        if (fragment.simulation) {
                            StorageManager storageManager = (StorageManager) AppState.activity
                                    .getSystemService(Context.STORAGE_SERVICE);
                            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                                if (volume.getState().equals(Environment.MEDIA_MOUNTED)) {
                                    fragment.volumes.add(new StorageVolumeInfo(volume.getDescription(AppState.activity),
                                            volume.getDirectory().getFreeSpace(), volume.getDirectory()));
                                    Logger.debugMessage("Volume: " + volume.getDescription(AppState.activity) + " directory="
                                            + volume.getDirectory().getAbsolutePath() + " free space="
                                            + volume.getDirectory().getFreeSpace());
                                    fragment.scanDirectory(volume.getDirectory());
                                }
                            }
                        } else {
                            // freeSpace keeps the reading taken during the simulation, and
                            // currentFreeSpace gets the reading taken after this scan.
                            ArrayList<StorageVolumeInfo> volumes = fragment.volumes;
                            int size = volumes.size();
                            for (int i = 0; i < size; i++) {
                                StorageVolumeInfo info = volumes.get(i);
                                fragment.scanDirectory(info.directory);
                                File directory = info.directory;
                                info.currentFreeSpace = directory.getFreeSpace();
                                Logger.debugMessage("Volume: " + info.label + " free space=" + directory.getFreeSpace());
                            }
                        }
                    } else if (fragment.simulation) {
                        // Below API 30, the primary external storage root stands in as the
                        // internal memory volume.
                        long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
                        File internalDir = Environment.getExternalStorageDirectory().getAbsoluteFile();
                        fragment.volumes.add(new StorageVolumeInfo("Internal memory", freeSpace, internalDir));
                        Logger.debugMessage("Volume: Internal memory directory=" + internalDir + " free space=" + freeSpace);
                        fragment.scanDirectory(internalDir);
                        File[] externalFilesDirs = AppState.activity.getExternalFilesDirs(null);
                        // Entry 0 of getExternalFilesDirs is on the primary storage already
                        // scanned above. Later entries are on other volumes, and an entry can be
                        // null when its volume is unavailable.
                        if (externalFilesDirs.length > 1) {
                            for (int i = 1; i < externalFilesDirs.length; i++) {
                                if (externalFilesDirs[i] != null) {
                                    Logger.debugRemoteMessage(externalFilesDirs[i].getAbsolutePath());
                                    File root = externalFilesDirs[i];
                                    // climb four levels up from the app's files dir to the volume root
                                    try {
                                        // A path such as /storage/ABCD-1234/Android/data/pkg/files
                                        // climbs through pkg, data and Android to
                                        // /storage/ABCD-1234. Each step has its own try, so a
                                        // failure is logged and the later steps still run.
                                        root = root.getParentFile();
                                        Logger.debugRemoteMessage("getParentFile(1)");
                                    } catch (Exception e) {
                                        Logger.logRemoteException("getParentFile(1)", e);
                                    }
                                    try {
                                        root = root.getParentFile();
                                        Logger.debugRemoteMessage("getParentFile(2)");
                                    } catch (Exception e) {
                                        Logger.logRemoteException("getParentFile(2)", e);
                                    }
                                    try {
                                        root = root.getParentFile();
                                        Logger.debugRemoteMessage("getParentFile(3)");
                                    } catch (Exception e) {
                                        Logger.logRemoteException("getParentFile(3)", e);
                                    }
                                    try {
                                        root = root.getParentFile();
                                        Logger.debugRemoteMessage("getParentFile(4)");
                                    } catch (Exception e) {
                                        Logger.logRemoteException("getParentFile(4)", e);
                                    }
                                    // The label is built from the loop index i, which starts at 1
                                    // for the first volume other than the primary one.
                                    String label = LifecycleDebug.concat(i, "SD CARD N.");
                                    long sdFreeSpace = root.getFreeSpace();
                                    fragment.volumes.add(new StorageVolumeInfo(label, sdFreeSpace, root));
                                    Logger.debugRemoteMessage("Volume: " + label + " directory=" + root + " free space=" + sdFreeSpace);
                                    fragment.scanDirectory(root);
                                }
                            }
                        }
                    } else {
                        ArrayList<StorageVolumeInfo> volumes = fragment.volumes;
                        int size = volumes.size();
                        for (int i = 0; i < size; i++) {
                            StorageVolumeInfo info = volumes.get(i);
                            fragment.scanDirectory(info.directory);
                            File directory = info.directory;
                            info.currentFreeSpace = directory.getFreeSpace();
                            Logger.debugRemoteMessage("Volume: " + info.label + " free space=" + directory.getFreeSpace());
                        }
                    }
                    // running is cleared before action 3 is posted, so the post-cleanup UI already
                    // sees the scan as finished.
                    fragment.running = false;
                    AppState.activity.runOnUiThread(new HomeTask(fragment, 3));
                }
                break;
            }
        }
    }

    /**
     * Returns how far to scroll vertically so that rect becomes visible, or 0 when it already fits
     * or the ScrollView has no child. The visible window runs from scrollY to scrollY plus height,
     * shrunk by the fading edge on each side unless rect touches that end of the content. For
     * example, height 800, scrollY 0, no fading edge, rect 1000 to 1300 and child bottom 3000 give
     * bottom 800. The rect fits, so the delta is 1300 - 800 = 500, capped at 3000 - 800 = 2200,
     * which gives 500. A rect above the window scrolls up by the mirror rule, capped at -scrollY.
     */
    private static int computeScrollDeltaToMakeVisible(ScrollView scrollView, Rect rect) {
        if (scrollView.getChildCount() == 0) {
            return 0;
        }
        int height = scrollView.getHeight();
        int top = scrollView.getScrollY();
        int bottom = top + height;

        int verticalFadingEdge = scrollView.getVerticalFadingEdgeLength();
        if (rect.top > 0) {
            top += verticalFadingEdge;
        }
        if (rect.bottom < scrollView.getChildAt(0).getHeight()) {
            bottom -= verticalFadingEdge;
        }

        int scrollDelta;

        if (rect.bottom > bottom && rect.top > top) {
            if (rect.height() > height) {
                scrollDelta = rect.top - top;
            } else {
                scrollDelta = rect.bottom - bottom;
            }
            scrollDelta = Math.min(scrollDelta, scrollView.getChildAt(0).getBottom() - bottom);
        } else if (rect.top < top && rect.bottom < bottom) {
            scrollDelta = rect.height() > height ? 0 - (bottom - rect.bottom) : 0 - (top - rect.top);
            scrollDelta = Math.max(scrollDelta, -scrollView.getScrollY());
        } else {
            scrollDelta = 0;
        }
        return scrollDelta;
    }

}
