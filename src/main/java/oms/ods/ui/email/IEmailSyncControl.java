package oms.ods.ui.email;

/**
 * Interface for controlling the status of email sync button.
 */
public interface IEmailSyncControl {
    
    public enum Status {
        NoneSelected,
        AccountSelected,
        FolderSelected,
    }

    /**
     * Implementers set the sync button's state from the given selection status.
     */
    public void updateSyncControl(Status status);
}
