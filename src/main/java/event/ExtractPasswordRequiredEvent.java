package event;

import cv.x.file.manager.fileexplorer.system.service.ExtractService;

/**
 * Posted when an archive needs a (correct) password; carries the task so it can be started again
 * with one.
 */
public class ExtractPasswordRequiredEvent {
    /**
     * The task that stopped for want of a password, to be run again.
     */
    public final ExtractService.ExtractTask task;

    public ExtractPasswordRequiredEvent(ExtractService.ExtractTask task) {
        this.task = task;
    }
}
