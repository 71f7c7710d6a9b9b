/*
 * Implements the androidx Function interface as an identity mapping returning its input unchanged.
 */
package app.arch;

import androidx.arch.core.util.Function;

public final class ArchFunctionAdapter implements Function {

    @Override
    public Object apply(Object input) {
        return input;
    }
}
