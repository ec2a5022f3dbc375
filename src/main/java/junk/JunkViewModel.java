package junk;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import model.CacheGroup;

/**
 * Keeps the junk scan across view recreation: the groups, the total size and the screen state
 * (0 scanning, 1 results shown, 2 cleaned). The scan thread sets groups and total, so they are
 * posted.
 */
public class JunkViewModel extends ViewModel {

    private final MutableLiveData<List<CacheGroup>> results = new MutableLiveData<>();
    private final MutableLiveData<Long> total = new MutableLiveData<>();
    /**
     * A plain field, unlike the posted values: 0 scanning, 1 results shown, 2 cleaned.
     */
    private int state;

    /** The scanned groups; its value is null until a scan has finished. */
    public LiveData<List<CacheGroup>> getResults() {
        return results;
    }

    public void setParents(ArrayList<CacheGroup> parents) {
        // postValue lets the scan thread call this; the value reaches observers later, on the main
        // thread.
        results.postValue(parents);
    }

    public void setTotal(long bytes) {
        total.postValue(bytes);
    }

    public long getTotalBytes() {
        Long value = total.getValue();
        // Gives 0 before any total has been posted, or before a posted one arrives.
        return value == null ? 0 : value;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
