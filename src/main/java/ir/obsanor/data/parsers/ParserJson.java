package ir.obsanor.data.parsers;

import android.content.Context;

/**
 * All json parser abstract class
 *
 */
public abstract class ParserJson
{
    /**
     * Kept private and final, so subclasses reach it only through getContext().
     */
    private final Context context;

    /**
     * Constructor
     * @param context Context
     */
    public ParserJson(Context context) {
        this.context = context;
    }

    /**
     * Return the context given to the constructor
     * @return Context
     */
    protected Context getContext() {
        return context;
    }
}
