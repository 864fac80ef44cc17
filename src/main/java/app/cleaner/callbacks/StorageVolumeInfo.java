/*
 * Records a storage volume's label, root directory and the free space read when the volume was
 * found. currentFreeSpace is a separate, changeable reading that stays 0 until HomeTask sets it
 * after a cleanup scan. Equality and hashing use only the label, so two volumes with the same
 * label count as equal.
 */
package app.cleaner.callbacks;

import java.io.File;

// Storage volume info holder
public final class StorageVolumeInfo {

    public final String label;
    public final long freeSpace;
    public final File directory;
    public long currentFreeSpace = 0;

    public StorageVolumeInfo(String label, long freeSpace, File directory) {
        this.label = label;
        this.freeSpace = freeSpace;
        this.directory = directory;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof StorageVolumeInfo)) return false;
        StorageVolumeInfo other = (StorageVolumeInfo) object;
        return other.label.equals(this.label);
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }
}
