/*
 * Base class for server-call classes: it keeps the Context each was built with and resolves string
 * resources through it for messages and request keys.
 */
package ir.obsanor.data.api.remote;

import android.content.Context;

public abstract class Remote {
    private Context context;

    public Remote(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected String getString3(int res) {
        return context.getResources().getString(res);
    }

}
