/*
 * Callback for a list result on success or an error message on failure.
 */
package ir.meltefen;

import java.util.ArrayList;

public interface MeltefenListener {
    void onSuccess(ArrayList result);
    void   onError(String error);
}
