package unnamed;

/**
 * Implemented by an Application that decides whether the purchase backup (BGNBackupAgent) runs;
 * an Application that does not implement it gets the backup.
 */
public interface BackupConfigurable {
    boolean isBackupRequired();
}
