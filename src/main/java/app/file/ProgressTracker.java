/*
 * Tracks one operation by id and size and passes each new byte total to a listener, together with
 * the change since the last update. The cancelled flag and most setters are synchronized, so a
 * worker thread can poll and report while another thread sets them.
 */
package app.file;

public class ProgressTracker {


    public interface ProgressListener{

        /**
         * Called with the current progress of an operation.
         * @param name of file being copied
         * **/
        void onProgress(String name, int id, int state, long totalBytes, long copiedBytes, int delta);

    }

    long lastTotal;
    int state;
    int lastDelta;
    ProgressListener listener;
    String name;
    int id;
    long size;
    public boolean active;

    private boolean cancelled;


    public ProgressTracker(int id, long size){
        this.lastTotal = 0;
        this.state = 0;
        this.lastDelta = 0;
        this.id = id;
        this.cancelled = false;
        this.size = size;
        this.active = false;
    }


    public synchronized void updateProgress(long total){
        // E.g. totals of 1000 then 3500 give a delta of 2500; the difference is cast to int.
        lastDelta = (int) (total - lastTotal);
        lastTotal = total;
        // A listener must be set before the first update; it is called while this object's lock is
        // held.
        listener.onProgress(name, id, state, size, total, lastDelta);
    }


    public synchronized boolean isCancelled(){
        return cancelled;
    }

    public synchronized  String getName(){
        return name;
    }


    public synchronized void setCancelled(boolean item){
        cancelled = item;
    }


     public synchronized void setName(String name){
        this.name = name;
     }


     public void setListener(ProgressListener listener){
        this.listener = listener;
     }

     public synchronized void setState(int state){
        this.state = state;
     }

     public synchronized void setSize(long size){
        this.size = size;
     }


}
