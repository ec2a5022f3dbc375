package app.pinstate;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.security.pin.LoadResult;
import app.security.pin.PinStoreProvider;

/**
 * Asks the PIN store whether a PIN is set; the answer arrives through LiveData.
 */
public class PinStateLoader {

    public LiveData<LoadResult<Boolean>> load() {
        MutableLiveData<LoadResult<Boolean>> data = new MutableLiveData<>();
        // postValue lets the store answer from any thread; until it does, the LiveData holds no
        // value.
        PinStoreProvider.getInstance().getStore().hasPin(data::postValue);
        return data;
    }
}
